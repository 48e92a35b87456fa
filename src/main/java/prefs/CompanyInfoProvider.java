package prefs;

public interface CompanyInfoProvider {
    String accountMergeLink();

    String companyEmail();

    String companyPhone();

    String companyWebsite();

    String feedbackLink();

    /**
     * One flag picks between two variants, and the four URL getters take it the same way.
     */
    String personalInfoCollectionUrl(boolean alternate);

    String personalInfoShareUrl(boolean alternate);

    String privacyPolicyUrl(boolean alternate);

    String userAgreementUrl(boolean alternate);

    /**
     * Takes six strings of one type, so argument order must match exactly.
     */
    void saveCompanyContactInfo(String companyEmail, String companyPhone, String companyWebsite, String feedbackLink, String accountMergeLink, String extraInfo);
}
