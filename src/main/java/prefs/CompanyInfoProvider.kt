package prefs

/** The company's contact information and policy-page links of the selected environment. */
interface CompanyInfoProvider {
    fun accountMergeLink(): String

    fun companyEmail(): String

    fun companyPhone(): String

    fun companyWebsite(): String

    fun feedbackLink(): String

    /**
     * One flag picks between two variants, and the four URL getters take it the same way.
     */
    fun personalInfoCollectionUrl(debug: Boolean): String

    fun personalInfoShareUrl(debug: Boolean): String

    fun privacyPolicyUrl(debug: Boolean): String

    fun userAgreementUrl(debug: Boolean): String

    /**
     * Takes six strings of one type, so argument order must match exactly.
     */
    fun saveCompanyContactInfo(
        uaEmail: String,
        uaWebsite: String,
        cloudEmail: String,
        cloudWebsite: String,
        homeEmail: String,
        homeWebsite: String,
    )
}
