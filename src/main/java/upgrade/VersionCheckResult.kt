package upgrade

/**
 * The server's answer to the app version check: the latest version, where to download it, what
 * changed, and how strongly the upgrade is asked for (upgradeMode).
 */
data class VersionCheckResult(
    val versionCode: Int? = null,
    val versionName: String? = null,
    val fileUrl: String? = null,
    val changeList: String? = null,
    val upgradeMode: Int? = null,
)
