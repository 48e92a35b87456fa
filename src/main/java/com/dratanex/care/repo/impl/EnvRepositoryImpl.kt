/*
 * Keeps the list of selectable server environments and the chosen one, and exposes both as
 * StateFlows. At construction it builds the list from a cached JSON copy, or from defaultEnvList()
 * when no copy is cached. Dev and test entries go in front of that list while
 * LocaleManager.appInitialized is false. It then restores the saved selection, or falls back to
 * the system locale. performRefresh replaces the list with network data, caches it and selects
 * again. Every change to the selection goes through applyEnv, which saves the environment fields
 * and clears the token when the server URL changes.
 */
package com.dratanex.care.repo.impl

import app.storage.KeyValueStore
import app.userdata.CountryEnKey
import app.userdata.CountryIdKey
import app.userdata.CountryKey
import app.userdata.EnvKey
import app.userdata.EnvListKey
import app.userdata.TokenKey
import care.model.EnvDataListTypeToken
import localconfig.LocalSystemConfig
import env.CountryInfo2
import com.dratanex.care.domain.model.EnvData
import com.dratanex.care.domain.repo.BaseRefreshingRepository
import com.dratanex.care.domain.repo.EnvRepository
import com.dratanex.care.repo.LocaleManager
import com.dratanex.iot.connect.ui.user.defaultEnvList
import com.dratanex.iot.connect.ui.user.toJsonString
import com.dratanex.network.api.UserApi
import com.dratanex.network.client.ApiClient
import app.storage.read as readStoredValue
import app.storage.write as writeStoredValue
import logging.AppLogger as Logcat
import json.types.GsonProvider
import policy.PolicyStoreConfig
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.koin.core.annotation.Single
import java.util.Locale

/**
 * Registered as a Koin single, so the app shares one instance and runs its init once.
 */
@Single
class EnvRepositoryImpl: BaseRefreshingRepository(), EnvRepository {

    companion object {
        private const val TAG = "EnvRepositoryImpl"
    }

    /**
     * Set only at the end of initLocalEnvList, so a second call to it returns at once.
     */
    private var isInitialized = false

    // 使用惰性初始化存储实例
    private val store: KeyValueStore by lazy { KeyValueStore.of(PolicyStoreConfig.Default) }

    // 可选择的环境列表，包含开发环境、测试环境、预发布环境和其他国家环境
    private var _devEnvList = emptyList<CountryInfo2>()
    /**
     * Holds dev entries first and product entries after them. updateSelect,
     * findAndApplyEnvByLocale and setEnv all search this list.
     */
    private val _envList = MutableStateFlow<List<CountryInfo2>>(emptyList())
    private val _select = MutableStateFlow<CountryInfo2?>(null)
    override val envList: StateFlow<List<CountryInfo2>> = _envList.asStateFlow()
    override val select: StateFlow<CountryInfo2?> = _select.asStateFlow()

    /**
     * Runs at construction, so envList and select hold values before any caller reads them.
     */
    init {
        initLocalEnvList()
    }

    /**
     * 应用选择的环境，如果与当前环境不同，则清除登录信息并更新用户数据。
     *
     * @param env 要应用的环境信息
     */
    private fun applyEnv(env: CountryInfo2) {
        // Reads the stored URL before the next line overwrites it. If the stored URL is the dev
        // one and env has the test URL, the token is cleared. If the URLs match, the token is
        // kept.
        if (env.appUrl != EnvKey.ENV.readStoredValue(store)) TokenKey.writeStoredValue( store, "")
        EnvKey.ENV.writeStoredValue( store, env.appUrl)
        CountryKey.COUNTRY.writeStoredValue( store, env.country)
        CountryEnKey.COUNTRY_EN.writeStoredValue( store, env.countryEn)
        CountryIdKey.COUNTRY_ID.writeStoredValue( store, env.countryId)
        // The selection is published only after all stored fields are written.
        _select.value = env
    }

    /**
     * 从网络获取环境列表数据。
     *
     * @return Result<EnvDataList> 环境列表数据的结果
     */
    private suspend fun fetchRemoteEnvDataList(): Result<List<EnvData>> {
        // The return inside map leaves this function with the converted list. A failed call passes
        // through map as the same failure.
        return ApiClient.userApi.getCountryList().map {
            return Result.success(it.map { info ->
                EnvData(countryEn = info.countryEn, country = info.country, phoneCode = info.phoneCode, appUrl = info.appUrl, countryId = info.countryId, iso3 = info.iso3, serverNodeCode = info.serverNodeCode)
            })
        }
    }

    /**
     * 初始化本地环境列表。
     */
    private fun initLocalEnvList() {
        if (isInitialized) return
        val initStart = System.currentTimeMillis()
        val devStart = System.currentTimeMillis()
        // Dev and test environments are offered only while LocaleManager.appInitialized is
        // false. mergeWithDevEnv checks the same flag, so both places must agree.
        _devEnvList = if (!LocaleManager.appInitialized) {
            listOf(
                EnvData(countryEn = "CN_DEV", country = "国内开发", phoneCode = "86", appUrl = "https://api-dev.devicecloud.example", countryId = "CN", iso3 = "AFG"),
                EnvData(countryEn = "CN_TEST", country = "国内测试", phoneCode = "86", appUrl = "https://api-test.devicecloud.example", countryId = "CN", iso3 = "AFG"),
                EnvData(countryEn = "CN_PRE", country = "国内预发布", phoneCode = "86", appUrl = "https://api-pre.devicecloud.example", countryId = "CN", iso3 = "AFG"),
                EnvData(countryEn = "overseas_TEST", country = "海外测试", phoneCode = "1", appUrl = "https://api-us-test.devicecloud.example", countryId = "US", iso3 = "USA"),
                EnvData(countryEn = "overseas_SG_TEST", country = "新加坡测试", phoneCode = "1", appUrl = "https://api-sg-do.devicecloud.example", countryId = "SG", iso3 = "SGP"),
            )
        } else {
            emptyList()
        }
        Logcat.log(TAG, "initLocalEnvList.createDevEnvList cost: ${System.currentTimeMillis() - devStart}ms")
        val readStart = System.currentTimeMillis()
        val fromStart = System.currentTimeMillis()
        // This cache lives in LocalSystemConfig.store, not in store. performRefresh writes it.
        val envListJson = EnvListKey.ENV_LIST.readStoredValue(LocalSystemConfig.store)
        Logcat.log("LocalSystemConfig", "EnvKeys.EnvList.from cost: ${System.currentTimeMillis() - fromStart}ms")
        // 空白内容视为没有本地缓存
        val localEnvList = envListJson.takeUnless { it.isBlank() }?.let { json ->
            val parseStart = System.currentTimeMillis()
            // The type token lets Gson build a List<EnvData> instead of a raw list.
            GsonProvider.gson.fromJson<List<EnvData>>(json, EnvDataListTypeToken().type).also {
                Logcat.log("LocalSystemConfig", "parseJson<List<EnvData>> cost: ${System.currentTimeMillis() - parseStart}ms")
            }
        }
        Logcat.log(TAG, "initLocalEnvList.readLocalSystemConfig.envList cost: ${System.currentTimeMillis() - readStart}ms")
        val productStart = System.currentTimeMillis()
        // Without a non-blank cached copy, the built-in default list is used.
        val productEnvList = localEnvList ?: defaultEnvList()
        Logcat.log(TAG, "initLocalEnvList.productList cost: ${System.currentTimeMillis() - productStart}ms")
        // The list must be set before updateSelect, because updateSelect searches _envList.value.
        _envList.value = logElapsed("initLocalEnvList.mergeEnvList") { mergeWithDevEnv(productEnvList) }
        logElapsed("initLocalEnvList.updateSelect") { updateSelect() }
        Logcat.log(TAG, "initLocalEnvList cost: ${System.currentTimeMillis() - initStart}ms")
        isInitialized = true
    }
    /**
     * Runs block, logs the elapsed milliseconds under label, and returns the block's value
     * unchanged.
     */
    private inline fun <T> logElapsed(label: String, block: () -> T): T {
        val start = System.currentTimeMillis()
        return block().also {
            Logcat.log(TAG, "$label cost: ${System.currentTimeMillis() - start}ms")
        }
    }

    /**
     * Because dev entries come first, any first-match search prefers them. With locale country CN,
     * the locale fallback picks CN_DEV before a product CN entry.
     */
    private fun mergeWithDevEnv(productEnvList: List<CountryInfo2>): List<CountryInfo2> {
        return if (LocaleManager.appInitialized) {
            productEnvList
        } else {
            _devEnvList + productEnvList
        }
    }

    /**
     * 更新当前选择的环境。
     *
     * 根据存储的环境配置更新选择的环境信息。
     */
    private fun updateSelect() {
        val env = EnvKey.ENV.readStoredValue( store)
        val country = CountryKey.COUNTRY.readStoredValue( store)
        val countryEn = CountryEnKey.COUNTRY_EN.readStoredValue( store)
        val countryID = CountryIdKey.COUNTRY_ID.readStoredValue( store)
        // A saved environment is restored only if countryId, country and appUrl all match one
        // entry.
        val select = _envList.value.find { it.countryId == countryID && it.country == country && it.appUrl == env } ?: run {
            // 未匹配到已保存的环境时，按系统区域查找
            val locale = Locale.getDefault()
            // Matches the display country name against country or countryEn, or the ISO country
            // code against countryId. The first entry in list order wins, and nothing is applied
            // if none match.
            val localeCountry = locale.country
            val displayCountry = locale.displayCountry
            _envList.value.find {
                it.country == displayCountry ||
                it.countryEn == displayCountry ||
                it.countryId == localeCountry
            }
        }
        select?.let { applyEnv(it) }
    }

    override suspend fun findAndApplyEnvByLocale(
        countryName: String,
        countryCode: String
    ): CountryInfo2? {
        // Substring match. An empty countryName or countryCode matches the first entry, because
        // contains("") is true. If nothing matches, null is returned and the selection stays as it
        // was.
        val select = _envList.value.find {
            it.country.contains(countryName) || it.countryId.contains(countryCode)
        }
        select?.let { applyEnv(it) }
        return select
    }

    /**
     * 执行刷新操作，从网络获取最新的环境列表数据。
     *
     * @return Result<Unit> 刷新操作的结果
     */
    override suspend fun performRefresh(): Result<Unit> {
        // The returns inside fold leave performRefresh. On success the cache is written, the list
        // is rebuilt and the selection re-run. On failure the list and selection stay as they
        // were.
        fetchRemoteEnvDataList().fold(
            onSuccess = { envDataList ->
                EnvListKey.ENV_LIST.writeStoredValue( LocalSystemConfig.store, envDataList.toJsonString())
                _envList.value = mergeWithDevEnv(envDataList)
                updateSelect()
                return Result.success(Unit)
            },
            onFailure = { return Result.failure(it) }
        )
    }

    /**
     * 设置新的环境。
     *
     * @param env 要设置的新环境
     * @return Result<Unit> 设置操作的结果
     * @throws IllegalArgumentException 如果指定的环境不在可用环境列表中
     */
    override suspend fun setEnv(env: CountryInfo2): Result<Unit> {
        // Only an entry from the current list can be applied, including dev entries while they are
        // present. Any other env throws instead of returning a failed Result.
        if (!_envList.value.contains(env)) {
            throw IllegalArgumentException("env not found")
        }
        applyEnv(env)
        return Result.success(Unit)
    }
}
