/*
 * Supplies company contact details and legal-document links (privacy policy, user agreement,
 * personal-info collection and sharing lists) from key-value storage, and saves contact details
 * written back by callers. It uses two stores: a fixed default store built once on first use, and
 * an environment store resolved on each access from the appUrl of the environment currently
 * selected in Koin's global container. Each document-link getter picks a storage key from the
 * overseas flag, reads it, and if the value is blank falls back to a hard-coded link. The overseas
 * fallback is chosen when the flag is set or the locale country is not CN. The contact getters
 * return the URL values saved by saveCompanyContactInfo.
 */
package com.dratanex.care.repo.config

import com.dratanex.care.domain.repo.EnvRepository
import com.dratanex.care.repo.LocaleManager
import app.storage.KeyValueStore
import org.koin.core.annotation.Single
import org.koin.core.context.GlobalContext
import prefs.CompanyInfoProvider
import app.storage.read
import app.storage.write
import policy.PolicyStoreConfig
import app.userdata.AccountMergeLinkKey
import app.userdata.CompanyEmailKey
import app.userdata.CompanyEmailUrlKey
import app.userdata.CompanyMobileKey
import app.userdata.CompanyMobileUrlKey
import app.userdata.CompanyWebsiteKey
import app.userdata.CompanyWebsiteUrlKey
import app.userdata.FeedbackLinkKey
import app.userdata.PersonalInfoCollectionListUrlKey
import app.userdata.PersonalInfoCollectionOverseasKey
import app.userdata.PersonalInfoSharingListOverseasUrlKey
import app.userdata.PersonalInfoSharingListUrlKey
import app.userdata.PrivacyPolicyOverseasUrlKey
import app.userdata.PrivacyPolicyUrlKey
import app.userdata.UserAgreementOverseasUrlKey
import app.userdata.UserAgreementUrlKey
import java.util.Locale

@Single
public class PolicyProviderImpl : CompanyInfoProvider {

    private val store: KeyValueStore by lazy { KeyValueStore.of(PolicyStoreConfig.Default) }

    /** 根据环境 env 的 appUrl 读取对应环境存储 */
    private val envStore: KeyValueStore
        get() {
            // Looked up on every access, so a change of the selected environment affects the next
            // read; this needs Koin to have been started, otherwise GlobalContext.get() throws.
            val envRepo = GlobalContext.get().get<EnvRepository>()
            // With no selected environment or a null appUrl, the store is keyed by an empty string
            // instead of failing.
            val appUrl = envRepo.select.value?.appUrl.orEmpty()
            return KeyValueStore.of(PolicyStoreConfig.PolicyStoreUrl(appUrl))
        }

    /**
     * 判断是否为中国大陆地区用户
     */
    private fun isCNCountry(): Boolean {
        // The locale from LocaleManager takes priority; the JVM default is used only when it is
        // null.
        val locale = LocaleManager.currentLocale ?: Locale.getDefault()
        // A language-only locale has an empty country, so it is treated as non-mainland and gets
        // the overseas fallback links.
        return locale.country.contains("CN")
    }

    // 返回账号合并链接
    override fun accountMergeLink(): String {
        // Read from the environment store, so each appUrl keeps its own link.
        return AccountMergeLinkKey.read(envStore)
    }

    /**
     * Returns the URL value, not the display text that saveCompanyContactInfo stores under
     * CompanyEmailKey.
     */
    override fun companyEmail(): String = CompanyEmailUrlKey.read(store)

    override fun companyPhone(): String = CompanyMobileUrlKey.read(store)

    override fun companyWebsite(): String = CompanyWebsiteUrlKey.read(store)

    //  反馈相关链接
    override fun feedbackLink(): String {
        // Like accountMergeLink, this reads from the per-environment store rather than the default
        // store.
        return FeedbackLinkKey.FEEDBACK_LINK.read(envStore)
    }

    override fun personalInfoCollectionUrl(isOverseas: Boolean): String {
        // The flag alone decides which stored key is read; the locale only matters for the
        // fallback.
        val key = if (isOverseas) {
            PersonalInfoCollectionOverseasKey
        } else {
            PersonalInfoCollectionListUrlKey.PERSONAL_INFO_COLLECTION_LIST_URL
        }
        val url = key.read(store)
        // Empty or whitespace-only values trigger the fallback. For example, with
        // isOverseas=false, country "US" and nothing stored, the overseas link is returned; with
        // country "CN", the mainland link is returned.
        return url.ifBlank {
            if (isOverseas || isCNCountry().not()) {
                "https://cms-eu.policy-host.example/prod/home-connect/doc/home-connect-protocol-v1.0.0/collection-list.html"
            } else {
                "https://cms.policy-host.example/prod/home-connect/doc/home-connect-protocol-v1.0.0/collection-list.html"
            }
        }
    }

    override fun personalInfoShareUrl(isOverseas: Boolean): String {
        val key = if (isOverseas) {
            PersonalInfoSharingListOverseasUrlKey.PERSONAL_INFO_SHARING_LIST_OVERSEAS_URL
        } else {
            PersonalInfoSharingListUrlKey
        }
        val url = key.read(store)
        // Same fallback rule as personalInfoCollectionUrl: a stored non-blank value always wins
        // over the locale.
        return url.ifBlank {
            if (isOverseas || isCNCountry().not()) {
                "https://cms-eu.policy-host.example/prod/home-connect/doc/home-connect-protocol-v1.0.0/personal-info-share-list.html"
            } else {
                "https://cms.policy-host.example/prod/home-connect/doc/home-connect-protocol-v1.0.0/personal-info-share-list.html"
            }
        }
    }

    override fun privacyPolicyUrl(isOverseas: Boolean): String {
        val key = if (isOverseas) {
            PrivacyPolicyOverseasUrlKey
        } else {
            PrivacyPolicyUrlKey
        }
        val url = key.read(store)
        return url.ifBlank {
            if (isOverseas || isCNCountry().not()) {
                "https://cms-eu.policy-host.example/prod/home-connect/doc/home-connect-protocol-v1.0.2/privacy-policy.html"
            } else {
                "https://cms.policy-host.example/prod/home-connect/doc/home-connect-protocol-v1.0.2/privacy-policy.html"
            }
        }
    }

    override fun saveCompanyContactInfo(
        website: String,
        websiteUrl: String,
        mobile: String,
        mobileUrl: String,
        email: String,
        emailUrl: String
    ) {
        // Display values and their URLs go under separate keys; the getters in this class read
        // back only the three URL keys.
        CompanyWebsiteKey.write(store, website)
        CompanyWebsiteUrlKey.write(store, websiteUrl)
        CompanyMobileKey.write(store, mobile)
        CompanyMobileUrlKey.write(store, mobileUrl)
        CompanyEmailKey.write(store, email)
        CompanyEmailUrlKey.write(store, emailUrl)
    }

    override fun userAgreementUrl(isOverseas: Boolean): String {
        val key = if (isOverseas) {
            UserAgreementOverseasUrlKey
        } else {
            UserAgreementUrlKey
        }
        val url = key.read(store)
        return url.ifBlank {
            if (isOverseas || isCNCountry().not()) {
                "https://cms-eu.policy-host.example/prod/home-connect/doc/home-connect-protocol-v1.0.2/user-agreement.html"
            } else {
                "https://cms.policy-host.example/prod/home-connect/doc/home-connect-protocol-v1.0.2/user-agreement.html"
            }
        }
    }

}
