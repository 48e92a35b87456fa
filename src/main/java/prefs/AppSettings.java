/*
 * Declares an app settings store with getters for the first version code, the upgrade dialog flag,
 * agreement, visitor agreement, language, home view mode and update file URL. It also has setters
 * for these, plus the BLE OTA, ear page and visitor mode flags, which have no getter here.
 * getOrCreateAppBindId returns a bind id, and getCurrentLanguageOrDefault takes a fallback.
 */
package prefs;

public interface AppSettings {
    int getFirstVersionCode();
    boolean getUpgradeDialogShow();
    boolean isAgreed();
    boolean isVisitorAgreementRequired();
    String getOrCreateAppBindId();
    String getCurrentLanguage();
    String getHomeViewMode();
    String getUpdateFileUrl();
    String getCurrentLanguageOrDefault(String defaultLanguage);
    void setAgreed(boolean agreed);
    void setBleOta(boolean bleOta);
    void setCurrentLanguage(String language);
    void setEarPage(boolean earPage);
    void setFirstVersionCode(int firstVersionCode);
    void setHomeViewMode(String viewMode);
    void setUpdateFileUrl(String updateFileUrl);
    void setUpgradeDialogShow(boolean upgradeDialogShow);
    void setVisitorAgreementRequired(boolean required);
    void setVisitorMode(boolean visitorMode);
}
