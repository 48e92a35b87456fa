/*
 * Declares only an interface: eight getters for contact details and page links, four of them
 * chosen by an isOverseas flag, plus one method that saves the contact fields.
 */
package prefs

/** The company's contact information and policy-page links of the selected environment. */
interface CompanyInfoProvider {
    fun accountMergeLink(): String

    fun companyEmail(): String

    fun companyPhone(): String

    fun companyWebsite(): String

    fun feedbackLink(): String

    fun personalInfoCollectionUrl(isOverseas: Boolean): String

    fun personalInfoShareUrl(isOverseas: Boolean): String

    fun privacyPolicyUrl(isOverseas: Boolean): String

    fun userAgreementUrl(isOverseas: Boolean): String

    /**
     * Each contact item comes as a pair: its shown value and its URL.
     */
    fun saveCompanyContactInfo(
        website: String,
        websiteUrl: String,
        mobile: String,
        mobileUrl: String,
        email: String,
        emailUrl: String,
    )
}
