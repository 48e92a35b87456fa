/*
 * Pulls environment configuration and policy-document metadata from the product API and keeps it
 * in key-value stores, then serves version checks and content lookups. syncEnvInfo writes config
 * values and each policy's resourceId and latest version into a store chosen by the selected
 * environment's appUrl. syncPoliciesIfNeeded compares those latest versions with the confirmed
 * ones and downloads only the changed documents. confirmPolicyVersions then copies latest into
 * current, so calls should run in that order with the same isOverseas flag. Company contact
 * details are pushed to CompanyInfoProvider after a sync, or straight from the stored values.
 */
package com.dratanex.care.repo

import com.dratanex.care.domain.repo.AppSyncRepository
import com.dratanex.care.domain.repo.EnvRepository
import com.dratanex.network.client.ApiClient
import prefs.CompanyInfoProvider
import app.storage.read
import app.storage.write
import logging.AppLogger
import org.koin.core.annotation.Singleton
import org.koin.core.context.GlobalContext
import app.storage.KeyValueStore
import policy.PolicyStoreConfig
import upgrade.VersionCheckResult
import app.userdata.AccountMergeLinkKey
import app.userdata.CurPersonalInfoCollectionListOverseasVersionKey
import app.userdata.CurPersonalInfoCollectionListVersionKey
import app.userdata.CurPersonalInfoSharingListOverseasVersionKey
import app.userdata.CurPersonalInfoSharingListVersionKey
import app.userdata.CurPrivacyPolicyOverseasVersionKey
import app.userdata.CurPrivacyPolicyVersionKey
import app.userdata.CurUserAgreementOverseasVersionKey
import app.userdata.CurUserAgreementVersionKey
import app.userdata.FeedbackLinkKey
import app.userdata.HomeEmailKey
import app.userdata.HomeEmailUrlKey
import app.userdata.HomeMobileKey
import app.userdata.HomeMobileUrlKey
import app.userdata.HomeWebsiteKey
import app.userdata.HomeWebsiteUrlKey
import app.userdata.IntConfigKey
import app.userdata.PersonalInfoCollectionListKey
import app.userdata.PersonalInfoCollectionListUrlKey
import app.userdata.PersonalInfoCollectionListVersionKey
import app.userdata.PersonalInfoCollectionOverseasKey
import app.userdata.PersonalInfoCollectionOverseasListKey
import app.userdata.PersonalInfoCollectionOverseasVersionKey
import app.userdata.PersonalInfoSharingListKey
import app.userdata.PersonalInfoSharingListOverseasKey
import app.userdata.PersonalInfoSharingListOverseasUrlKey
import app.userdata.PersonalInfoSharingListOverseasVersionKey
import app.userdata.PersonalInfoSharingListUrlKey
import app.userdata.PersonalInfoSharingListVersionKey
import app.userdata.PrivacyPolicyKey
import app.userdata.PrivacyPolicyOverseasKey
import app.userdata.PrivacyPolicyOverseasUrlKey
import app.userdata.PrivacyPolicyOverseasVersionKey
import app.userdata.PrivacyPolicyUrlKey
import app.userdata.PrivacyPolicyVersionKey
import app.userdata.ProductGroupListKey
import app.userdata.ProductListKey
import app.userdata.ProductNameListKey
import app.userdata.StringConfigKey
import app.userdata.UserAgreementKey
import app.userdata.UserAgreementOverseasKey
import app.userdata.UserAgreementOverseasUrlKey
import app.userdata.UserAgreementOverseasVersionKey
import app.userdata.UserAgreementUrlKey
import app.userdata.UserAgreementVersionKey

/**
 * Koin singleton; its only state is the lazily built store and lookup maps, while envStore is
 * resolved again on every access.
 */
@Singleton
class AppConfigRepositoryImpl : AppSyncRepository {

    private companion object {
        /**
         * Used as the log tag for every log line in this class.
         */
        const val TAG = "AppConfigRepo"

        /**
         * 已退役的产品配置键。
         * env-config 仍可能在配置列表中下发它们；识别为退役键后仅以 debug 级别记录，
         * 而不是当作未知 confKey 以 info 级别记录。
         */
        private val RETIRED_PRODUCT_CONFIG_KEYS = setOf(
            ProductListKey.key,
            ProductNameListKey.key,
            ProductGroupListKey.key,
        )
    }

    /**
     * Built once on first use with the Default config, so it does not follow environment switches;
     * policy URLs are kept here while policy versions go to the environment store.
     */
    private val curInfoStore: KeyValueStore by lazy { KeyValueStore.of(PolicyStoreConfig.Default) }

    /**
     * versionKey holds the latest version reported by the server and curVersionKey the version
     * last confirmed; resourceIdKey.key is also the routing key in resourceGroupByRaw and the name
     * returned for a changed policy.
     */
    private class PolicyGroup(
        val resourceIdKey: StringConfigKey,
        val urlKey: StringConfigKey,
        val versionKey: IntConfigKey,
        val curVersionKey: IntConfigKey,
    )

    // ── 协议分组 ──
    // 每组包含：resourceId 键（存最新 resourceId）、URL 键（存最新下载地址）、版本 ID 键、当前版本号键
    //
    // 国内版同步的 4 项协议
    private val domesticPolicies = listOf(
        PolicyGroup(PrivacyPolicyKey, PrivacyPolicyUrlKey, PrivacyPolicyVersionKey, CurPrivacyPolicyVersionKey),
        PolicyGroup(UserAgreementKey, UserAgreementUrlKey, UserAgreementVersionKey, CurUserAgreementVersionKey),
        PolicyGroup(PersonalInfoCollectionListKey, PersonalInfoCollectionListUrlKey.PERSONAL_INFO_COLLECTION_LIST_URL, PersonalInfoCollectionListVersionKey.PERSONAL_INFO_COLLECTION_LIST_VERSION, CurPersonalInfoCollectionListVersionKey),
        PolicyGroup(PersonalInfoSharingListKey.PERSONAL_INFO_SHARING_LIST, PersonalInfoSharingListUrlKey, PersonalInfoSharingListVersionKey, CurPersonalInfoSharingListVersionKey),
    )
    // 海外版同步的 4 项协议
    private val overseasPolicies = listOf(
        PolicyGroup(PrivacyPolicyOverseasKey, PrivacyPolicyOverseasUrlKey, PrivacyPolicyOverseasVersionKey, CurPrivacyPolicyOverseasVersionKey),
        PolicyGroup(UserAgreementOverseasKey, UserAgreementOverseasUrlKey, UserAgreementOverseasVersionKey, CurUserAgreementOverseasVersionKey),
        PolicyGroup(PersonalInfoCollectionOverseasListKey, PersonalInfoCollectionOverseasKey, PersonalInfoCollectionOverseasVersionKey.PERSONAL_INFO_COLLECTION_OVERSEAS_VERSION, CurPersonalInfoCollectionListOverseasVersionKey),
        PolicyGroup(PersonalInfoSharingListOverseasKey.PERSONAL_INFO_SHARING_LIST_OVERSEAS, PersonalInfoSharingListOverseasUrlKey.PERSONAL_INFO_SHARING_LIST_OVERSEAS_URL, PersonalInfoSharingListOverseasVersionKey.PERSONAL_INFO_SHARING_LIST_OVERSEAS_VERSION, CurPersonalInfoSharingListOverseasVersionKey),
    )

    /** 根据当前选中环境的 appUrl 动态获取对应的 KeyValueStore */
    private val envStore: KeyValueStore get() {
        // Looks up EnvRepository through Koin's GlobalContext on every read, so Koin must be
        // started and each access reflects the environment selected at that moment.
        val appUrl = GlobalContext.get().get<EnvRepository>().select.value?.appUrl.orEmpty()
        return KeyValueStore.of(PolicyStoreConfig.PolicyStoreUrl(appUrl))
    }

    /**
     * runCatching turns any thrown exception, including the one from getOrThrow, into a failed
     * Result instead of letting it escape.
     */
    override suspend fun syncEnvInfo(): Result<Unit> = runCatching {
        // A null payload ends the sync as a success without writing anything.
        val info = ApiClient.productApi.getEnvInfo().getOrThrow() ?: return@runCatching Unit
        // Captured once so that every write in this sync lands in the same environment's store,
        // even if the selection changes partway through.
        val store = envStore

        // 1. 同步 productModelConfigDtoList：将每个 confKey/confValue 写入对应的 StringConfigKey
        //    对于无法识别的 confKey，仅记录日志方便排查，不中断流程
        info.productModelConfigDtoList.forEach { item ->
            val configKey = findRemoteConfigKey(item.confKey)
            // Only whitelisted keys from configKeyByRaw are stored; anything else is logged and
            // skipped, so one bad entry never aborts the loop.
            if (configKey != null) {
                configKey.write(store, item.confValue)
            } else if (isRetiredProductConfigKey(item.confKey)) {
                AppLogger.debug(TAG, "syncEnvInfo: retired product confKey ignored=${item.confKey}")
            } else {
                AppLogger.info(TAG, "syncEnvInfo: unknown confKey=${item.confKey}")
            }
        }

        // 2. 同步 productModelResourceDtoList：将 resourceKey → resourceId / resourceVersion 写入对应的 PolicyGroup
        info.productModelResourceDtoList.forEach { item ->
            val group = resourceGroupByRaw[item.resourceKey]
            // Example: with stored latest 3 and current 3, a resourceVersion of 4 written here
            // makes syncPoliciesIfNeeded treat this policy as changed.
            if (group != null) {
                group.resourceIdKey.write(store, item.resourceId)
                group.versionKey.write(store, item.resourceVersion)
            } else {
                AppLogger.info(TAG, "syncEnvInfo: unknown resourceKey=${item.resourceKey}")
            }
        }

        // 3. 刷新公司联系信息，同步写入三对派生字段
        val homeWebsite = HomeWebsiteKey.read(store)
        // Each pair in the provider receives the same stored value for both the plain and the URL
        // field.
        val homeMobile = HomeMobileKey.read(store)
        val homeEmail = HomeEmailKey.HOME_EMAIL.read(store)
        GlobalContext.get().get<CompanyInfoProvider>().saveCompanyContactInfo(
            website = homeWebsite,
            websiteUrl = homeWebsite,
            mobile = homeMobile,
            mobileUrl = homeMobile,
            email = homeEmail,
            emailUrl = homeEmail,
        )

        Unit
    }

    /**
     * Compares each policy's latest version (written by [syncEnvInfo]) with its current version
     * and downloads only the changed policies.
     *
     * Returns the resourceId key names of the changed policies; the current versions are
     * advanced separately by [confirmPolicyVersions].
     */
    override suspend fun syncPoliciesIfNeeded(isOverseas: Boolean): List<String> {
        // Read once so the version checks and the downloads all use one environment store.
        val store = envStore
        val changedTypes = mutableListOf<String>()

        val policyGroups = if (isOverseas) overseasPolicies else domesticPolicies

        policyGroups.forEach { group ->
            val latestVersion = group.versionKey.read(store)
            val currentVersion = group.curVersionKey.read(store)
            // Example: latest 5 against current 4 marks the policy changed. The name is added
            // before the download, so it is reported even if the download fails or the resourceId
            // is empty.
            if (latestVersion != currentVersion) {
                // 记录发生变化的协议的 resourceId 键名
                changedTypes.add(group.resourceIdKey.key)
                // May overwrite versionKey with the downloaded contentVersionId, and that is the
                // value confirmPolicyVersions later copies.
                syncSinglePolicy(group, store)
            }
        }
        return changedTypes
    }

    /**
     * Copies every latest version into its current key for the chosen region; calling it before
     * syncPoliciesIfNeeded would make pending changes look already applied.
     */
    override fun confirmPolicyVersions(isOverseas: Boolean) {
        val store = envStore
        val policyGroups = if (isOverseas) overseasPolicies else domesticPolicies
        policyGroups.forEach { group ->
            group.curVersionKey.write(store, group.versionKey.read(store))
        }
    }

    /** 从本地存储读取公司联系信息并更新 CompanyInfoProvider */
    override fun refreshCompanyContactFromLocal() {
        val store = envStore
        val homeWebsite = HomeWebsiteKey.read(store)
        val homeMobile = HomeMobileKey.read(store)
        val homeEmail = HomeEmailKey.HOME_EMAIL.read(store)

        val provider = GlobalContext.get().get<CompanyInfoProvider>()
        provider.saveCompanyContactInfo(
            website = homeWebsite,
            websiteUrl = homeWebsite,
            mobile = homeMobile,
            mobileUrl = homeMobile,
            email = homeEmail,
            emailUrl = homeEmail,
        )
    }

    /** 获取并保存某个协议资源（获取最新 URL → 保存 URL → 更新最新版本 ID） */
    private suspend fun syncSinglePolicy(
        group: PolicyGroup,
        store: KeyValueStore,
    ) {
        // An empty resourceId returns at once, without a network call or any write.
        val resourceId = group.resourceIdKey.read(store)
        if (resourceId.isEmpty()) return

        // A failed result falls through with nothing written, so the versions stay unequal and the
        // policy is checked again on the next run.
        val result = ApiClient.productApi.getBannerDetail(resourceId = resourceId)
        result.onSuccess { detail ->
            if (detail.resources.isNotEmpty()) {
                // 注意：URL 写入 curInfoStore，而版本 ID 写入传入的 envStore。
                group.urlKey.write(curInfoStore, detail.resources[0].url)
                // Replaces the resourceVersion stored by syncEnvInfo with the content's own
                // version id. The URL is taken from the first resource only, and an empty resource
                // list leaves both keys untouched.
                group.versionKey.write(store, detail.contentVersionId)
            }
        }
    }

    // ── 内部映射表 ──

    /** resourceKey → PolicyGroup，用于 syncEnvInfo() 按 resourceKey 路由写入 */
    private val resourceGroupByRaw by lazy {
        (domesticPolicies + overseasPolicies).associateBy { it.resourceIdKey.key }
    }

    /** 远端配置键名 → 预定义的 StringConfigKey */
    private val configKeyByRaw by lazy {
        // Maps each key's name to its key object; if two keys shared a name, the later put would
        // win.
        buildMap {
                listOf(
                    HomeWebsiteKey,
                    HomeWebsiteUrlKey,
                    HomeMobileKey,
                    HomeMobileUrlKey,
                    HomeEmailKey.HOME_EMAIL,
                    HomeEmailUrlKey,
                    FeedbackLinkKey.FEEDBACK_LINK,
                    AccountMergeLinkKey,
                ).forEach { key -> put(key.key, key) }
            }
        }

    /**
     * Returns null for any name outside the map, which sends syncEnvInfo to the retired-key check.
     */
    internal fun findRemoteConfigKey(raw: String): StringConfigKey? = configKeyByRaw[raw]

    /**
     * Matches the exact names of the retired product keys in the companion set; such keys are
     * logged at debug level and never written.
     */
    internal fun isRetiredProductConfigKey(raw: String): Boolean = raw in RETIRED_PRODUCT_CONFIG_KEYS

    /**
     * Sends a fixed serialNo together with the caller's user and version fields to the OTA API and
     * returns its Result without touching any store.
     */
    override suspend fun versionCheckUpgrade(userNo: String, versionCode: Int, versionName: String): Result<VersionCheckResult>
    {
        val payload = mutableMapOf<String,Any?>(
            "serialNo" to "com.dratanex.iot.connect",
            "userNo" to userNo,
            "versionCode" to versionCode,
            "versionName" to versionName
        )
        val data = ApiClient.otaApi.versionCheckUpgrade(payload)

        return data.map { it }
    }

    /**
     * Calls the same endpoint as syncSinglePolicy but only returns the result; nothing is written
     * to either store.
     */
    suspend fun getContentDetail(resourceId: String): Result<Any>
    {
        val result = ApiClient.productApi.getBannerDetail(resourceId = resourceId)
        return result
    }

    /**
     * Reads from the store of the currently selected environment; syncEnvInfo treats this key as
     * retired and never writes it, so this returns whatever value the store already holds.
     */
    fun getProductNameList() = ProductNameListKey.read(envStore)
}
