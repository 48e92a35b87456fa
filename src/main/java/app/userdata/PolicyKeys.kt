/*
 * Declares the string and integer keys under which policy documents, contact values and retired
 * product lists are stored. Each object carries only a stored name and the default from its base
 * class, which is 0 for the Int keys. Because each key is an object, readers and writers share a
 * single instance of it.
 */
package app.userdata

// Keys of the environment's configuration (synced by AppConfigRepositoryImpl, read by
// PolicyProviderImpl) that no key file of the tree defines. Stored names follow the tree's key
// files (personal_information_*_URL/_version, dratanex_home_email); they are chosen here.

// Policy resources: resourceId (named as the server's resourceKey), URL, latest and current version.
data object PrivacyPolicyKey : StringConfigKey("privacy_policy")
data object PrivacyPolicyUrlKey : StringConfigKey("privacy_policy_URL")
/**
 * This key holds the latest privacy policy version, and CurPrivacyPolicyVersionKey below holds the
 * current one. Both read as 0 until something is stored, per IntConfigKey's default.
 */
data object PrivacyPolicyVersionKey : IntConfigKey("privacy_policy_version")
data object CurPrivacyPolicyVersionKey : IntConfigKey("cur_privacy_policy_version")
data object UserAgreementKey : StringConfigKey("user_agreement")
data object UserAgreementUrlKey : StringConfigKey("user_agreement_URL")
data object UserAgreementVersionKey : IntConfigKey("user_agreement_version")
data object CurUserAgreementVersionKey : IntConfigKey("cur_user_agreement_version")
/**
 * The domestic collection list has a resource key and a current version here, but no URL or
 * latest-version key.
 */
data object PersonalInfoCollectionListKey : StringConfigKey("personal_information_collection_list")
data object CurPersonalInfoCollectionListVersionKey : IntConfigKey("cur_personal_information_collection_list_version")
/**
 * The sharing list has URL, latest and current version keys, but no resource key.
 */
data object PersonalInfoSharingListUrlKey : StringConfigKey("personal_information_sharing_list_URL")
data object PersonalInfoSharingListVersionKey : IntConfigKey("personal_information_sharing_list_version")
data object CurPersonalInfoSharingListVersionKey : IntConfigKey("cur_personal_information_sharing_list_version")
/**
 * The overseas keys repeat the domestic pattern, with an overseas part in each stored name.
 */
data object PrivacyPolicyOverseasKey : StringConfigKey("privacy_policy_overseas")
data object PrivacyPolicyOverseasUrlKey : StringConfigKey("privacy_policy_overseas_URL")
data object PrivacyPolicyOverseasVersionKey : IntConfigKey("privacy_policy_overseas_version")
data object CurPrivacyPolicyOverseasVersionKey : IntConfigKey("cur_privacy_policy_overseas_version")
data object UserAgreementOverseasKey : StringConfigKey("user_agreement_overseas")
data object UserAgreementOverseasUrlKey : StringConfigKey("user_agreement_overseas_URL")
data object UserAgreementOverseasVersionKey : IntConfigKey("user_agreement_overseas_version")
data object CurUserAgreementOverseasVersionKey : IntConfigKey("cur_user_agreement_overseas_version")
data object PersonalInfoCollectionOverseasListKey : StringConfigKey("personal_information_collection_list_overseas")
/**
 * This object's stored name ends in _URL, although its Kotlin name has no Url part.
 */
data object PersonalInfoCollectionOverseasKey : StringConfigKey("personal_information_collection_list_overseas_URL")
data object CurPersonalInfoCollectionListOverseasVersionKey : IntConfigKey("cur_personal_information_collection_list_overseas_version")
data object CurPersonalInfoSharingListOverseasVersionKey : IntConfigKey("cur_personal_information_sharing_list_overseas_version")

// Remote configuration values (named as the server's confKey).
data object HomeWebsiteKey : StringConfigKey("dratanex_home_website")
/**
 * The website and mobile values each pair a plain key with a _url key; the email has only a URL
 * key.
 */
data object HomeWebsiteUrlKey : StringConfigKey("dratanex_home_website_url")
data object HomeMobileKey : StringConfigKey("dratanex_home_mobile")
data object HomeMobileUrlKey : StringConfigKey("dratanex_home_mobile_url")
data object HomeEmailUrlKey : StringConfigKey("dratanex_home_email_url")
data object AccountMergeLinkKey : StringConfigKey("account_merge_link")

// Retired product configuration keys (still sent by the server, ignored).
data object ProductListKey : StringConfigKey("product_list")
data object ProductGroupListKey : StringConfigKey("product_group_list")
data object ProductNameListKey : StringConfigKey("product_name_list")

// Company contact information (CompanyInfoProvider), plain and URL values.
data object CompanyWebsiteKey : StringConfigKey("company_website")
/**
 * Plain and URL keys come in pairs for website, mobile and email.
 */
data object CompanyWebsiteUrlKey : StringConfigKey("company_website_url")
data object CompanyMobileKey : StringConfigKey("company_mobile")
data object CompanyMobileUrlKey : StringConfigKey("company_mobile_url")
data object CompanyEmailKey : StringConfigKey("company_email")
data object CompanyEmailUrlKey : StringConfigKey("company_email_url")
