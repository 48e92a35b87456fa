package policy

/**
 * Names one key-value store; policyId is the store's id (one MMKV file each).
 */
sealed class PolicyStoreConfig(val policyId: String) {
    /** The app-wide store: settings, session and user data. */
    object Default : PolicyStoreConfig("default")

    /** The store of one environment (server), named by its app URL. */
    data class PolicyStoreUrl(val appUrl: String) : PolicyStoreConfig(appUrl)
}
