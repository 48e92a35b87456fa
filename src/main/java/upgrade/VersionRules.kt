package upgrade

import android.content.Context
import com.dratanex.care.domain.repo.ProductRepository
import org.koin.core.context.GlobalContext

/** Whether the installed app is too old for a product. */
enum class UpgradeRequirement {
    NOT_REQUIRED,
    REQUIRED,
}

/**
 * Per-product app version rules: a product whose supplement names a `minVersion` newer than the
 * installed app's version name needs an app upgrade first. Written from its callers.
 */
object VersionRules {
    fun checkUpgrade(productCode: String?, productRepository: ProductRepository): UpgradeRequirement {
        val minVersion = productCode
            ?.let { productRepository.findProductSupplementByProductCode(it)?.minVersion }
            ?.takeIf { it.isNotBlank() }
            ?: return UpgradeRequirement.NOT_REQUIRED
        val context = GlobalContext.get().get<Context>()
        val current = context.packageManager.getPackageInfo(context.packageName, 0).versionName
            ?: return UpgradeRequirement.NOT_REQUIRED
        return if (compare(current, minVersion) < 0) UpgradeRequirement.REQUIRED else UpgradeRequirement.NOT_REQUIRED
    }

    /** Compares dotted version names number by number ("1.10.0" > "1.9.2"); missing parts count as 0. */
    private fun compare(a: String, b: String): Int {
        val pa = a.split('.').map { it.filter(Char::isDigit).toIntOrNull() ?: 0 }
        val pb = b.split('.').map { it.filter(Char::isDigit).toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(pa.size, pb.size)) {
            val c = pa.getOrElse(i) { 0 }.compareTo(pb.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }
}
