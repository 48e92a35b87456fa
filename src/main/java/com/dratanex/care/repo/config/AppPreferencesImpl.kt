/*
 * Keeps the app's settings in one KeyValueStore built from PolicyStoreConfig.Default. Each getter
 * and setter pair reads or writes a single typed key, and nothing is cached in this class, so a
 * getter returns whatever the store holds at that moment.
 */
package com.dratanex.care.repo.config

import app.storage.KeyValueStore
import app.storage.read
import app.storage.write
import app.userdata.AppDevBindIdKey
import app.userdata.CurrentLanguageKey
import app.userdata.FirstVersionCodeKey
import app.userdata.HomeViewModeKey
import app.userdata.IsAgreedKey
import app.userdata.IsBleOtaKey
import app.userdata.IsEarPageKey
import app.userdata.UpdateFileUrlKey
import app.userdata.UpgradeDialogShowKey
import app.userdata.VisitorAgreementRequiredKey
import app.userdata.VisitorModeKey
import java.util.UUID
import org.koin.core.annotation.Single
import policy.PolicyStoreConfig
import prefs.AppSettings

/**
 * The app settings, kept in the app-wide key-value store, so they survive a restart.
 */
@Single
class AppPreferencesImpl : AppSettings {

    /**
     * Built on first access, so constructing the class does not open the store.
     */
    private val store: KeyValueStore by lazy { KeyValueStore.of(PolicyStoreConfig.Default) }

    override fun getFirstVersionCode(): Int = FirstVersionCodeKey.FIRST_VERSION_CODE.read(store)
    override fun setFirstVersionCode(firstVersionCode: Int) {
        FirstVersionCodeKey.FIRST_VERSION_CODE.write(store, firstVersionCode)
    }

    override fun getUpgradeDialogShow(): Boolean = UpgradeDialogShowKey.read(store)
    override fun setUpgradeDialogShow(upgradeDialogShow: Boolean) {
        UpgradeDialogShowKey.write(store, upgradeDialogShow)
    }

    override fun isAgreed(): Boolean = IsAgreedKey.IS_AGREED.read(store)
    override fun setAgreed(agreed: Boolean) {
        IsAgreedKey.IS_AGREED.write(store, agreed)
    }

    override fun isVisitorAgreementRequired(): Boolean = VisitorAgreementRequiredKey.read(store)
    override fun setVisitorAgreementRequired(required: Boolean) {
        VisitorAgreementRequiredKey.write(store, required)
    }

    /** The id made on first use is stored, so the same id comes back afterwards. */
    override fun getOrCreateAppBindId(): String {
        val saved = AppDevBindIdKey.APP_DEV_BIND_ID.read(store)
        // A blank value, empty or only whitespace, counts as no id yet.
        if (saved.isNotBlank()) return saved
        // UUID text has 36 characters including four hyphens; removing the hyphens leaves 32 hex
        // digits.
        val created = UUID.randomUUID().toString().replace("-", "")
        AppDevBindIdKey.APP_DEV_BIND_ID.write(store, created)
        return created
    }

    override fun getCurrentLanguage(): String = CurrentLanguageKey.CURRENT_LANGUAGE.read(store)
    override fun setCurrentLanguage(language: String) {
        CurrentLanguageKey.CURRENT_LANGUAGE.write(store, language)
    }

    /**
     * Example: a stored "  " with defaultLanguage "en" gives "en"; a stored "de" gives "de".
     */
    override fun getCurrentLanguageOrDefault(defaultLanguage: String): String =
        getCurrentLanguage().ifBlank { defaultLanguage }

    override fun getHomeViewMode(): String = HomeViewModeKey.HOME_VIEW_MODE.read(store)
    override fun setHomeViewMode(viewMode: String) {
        HomeViewModeKey.HOME_VIEW_MODE.write(store, viewMode)
    }

    override fun getUpdateFileUrl(): String = UpdateFileUrlKey.read(store)
    override fun setUpdateFileUrl(updateFileUrl: String) {
        UpdateFileUrlKey.write(store, updateFileUrl)
    }

    /**
     * This class only writes the BLE OTA, ear page and visitor mode keys; it has no matching
     * getter for them.
     */
    override fun setBleOta(bleOta: Boolean) {
        IsBleOtaKey.IS_BLE_OTA.write(store, bleOta)
    }

    override fun setEarPage(earPage: Boolean) {
        IsEarPageKey.IS_EAR_PAGE.write(store, earPage)
    }

    override fun setVisitorMode(visitorMode: Boolean) {
        VisitorModeKey.write(store, visitorMode)
    }
}
