/*
 * Models product data received as JSON as a tree of immutable data classes that Gson fills by
 * matching keys through @SerializedName. The root holds two separate lists, one of product models
 * and one of product types. Each model nests its own lists of language, config, resource and MAC
 * segment entries, and each type nests language entries. Every property defaults to null, so
 * Kotlin emits a no-argument constructor and Gson leaves absent keys as null instead of failing.
 * @Parcelize on every class generates the Parcelable code, so a whole graph can be passed through
 * a Bundle or Intent.
 */
package com.dratanex.network.dto

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.dratanex.care.domain.model.BaseBean
import kotlinx.parcelize.Parcelize

/**
 * @Description: 产品信息
 */


@Parcelize
data class ProductsGroupDto(
    @SerializedName("productModelDtoList")
    val productModelDtoList: List<ProductModelDto?>?=null,
    @SerializedName("productTypeDtoList")
    val productTypeDtoList: List<ProductTypeDto?>?=null
): Parcelable, BaseBean{

    /**
     * One product model as received. Both the list fields and their elements are nullable, so a
     * reader must handle a null list, an empty list and null entries. For example,
     * productModelConfigDtoList = [null, cfg] leaves one usable entry after filterNotNull. Flags
     * such as status, supportIot and isForbidden stay Int as sent, so their meaning is left to the
     * code that reads them. Parcelize writes every property including the nested lists, so they
     * add to the size of any Bundle carrying a model.
     */
    @Parcelize
    data class ProductModelDto(
        @SerializedName("id")
        val id: Int?=null,
        @SerializedName("createBy")
        val createBy: Int?=null,
        @SerializedName("createTime")
        val createTime: String?=null,
        @SerializedName("updateBy")
        val updateBy: Int?=null,
        @SerializedName("updateTime")
        val updateTime: String?=null,
        @SerializedName("serialNo")
        val serialNo: String?=null,
        @SerializedName("productTypeId")
        val productTypeId: Int?=null,
        @SerializedName("productFirstTypeId")
        val productFirstTypeId: Int?=null,
        @SerializedName("productTypeName")
        val productTypeName: String?=null,
        @SerializedName("name")
        val name: String?=null,
        @SerializedName("remark")
        val remark: String?=null,
        @SerializedName("productKey")
        val productKey: String?=null,
        @SerializedName("image")
        val image: String?=null,
        @SerializedName("status")
        val status: Int?=null,
        @SerializedName("supportAppOffline")
        val supportAppOffline: Int?=null,
        @SerializedName("supportIot")
        val supportIot: Int?=null,
        @SerializedName("isForbidden")
        val isForbidden: Int?=null,
        @SerializedName("saleCountries")
        val saleCountries: List<String?>?=null,
        @SerializedName("productModelLanguageDtoList")
        val productModelLanguageDtoList: List<ProductModelLanguageDto?>?=null,
        @SerializedName("productModelConfigDtoList")
        val productModelConfigDtoList: List<ProductModelConfigDto?>?=null,
        @SerializedName("productModelResourceDtoList")
        val productModelResourceDtoList: List<ProductModelResourceDto?>?=null,
        @SerializedName("productModelMacSegmentDtoList")
        val productModelMacSegmentDtoList: List<ProductModelMacSegmentDto?>?=null,
        @SerializedName("operators")
        val operators: String?=null,
        @SerializedName("productNo")
        val productNo: String?=null,
        @SerializedName("supportOfflineLanguagePack")
        val supportOfflineLanguagePack: Int?=null
    ): Parcelable, BaseBean {

        // Holds only an id, a productModelId and a name. Unlike ProductTypeLanguageDto it has no
        // languageCode field, so no language can be read from this class itself.
        @Parcelize
        data class ProductModelLanguageDto(
            @SerializedName("id")
            val id: Int?=null,
            @SerializedName("productModelId")
            val productModelId: Int?=null,
            @SerializedName("name")
            val name: String?=null
        ): Parcelable, BaseBean

        // Gson reads the key from either "confKey" or "configKey" but always writes "confKey". For
        // example, {"configKey":"a"} parses to configKey = "a" and serializes back as
        // {"confKey":"a"}. If both keys appear in one object, Gson keeps the last one it
        // processes.
        @Parcelize
        data class ProductModelConfigDto(
            @SerializedName("id")
            val id: Int?=null,
            @SerializedName("productModelId")
            val productModelId: Int?=null,
            @SerializedName(value = "confKey", alternate = arrayOf("configKey"))
            val configKey: String?=null,
            @SerializedName(value = "confValue", alternate = arrayOf("configValue"))
            val configValue: String?=null
        ): Parcelable, BaseBean

        // Audit fields keep createBy and updateBy as Int and the times as the raw strings sent, so
        // any date parsing belongs to the caller. resourceType and resourceVersion are plain Ints
        // that nothing here validates.
        @Parcelize
        data class ProductModelResourceDto(
            @SerializedName("id")
            val id: Int?=null,
            @SerializedName("createBy")
            val createBy: Int?=null,
            @SerializedName("createTime")
            val createTime: String?=null,
            @SerializedName("updateBy")
            val updateBy: Int?=null,
            @SerializedName("updateTime")
            val updateTime: String?=null,
            @SerializedName("productModelId")
            val productModelId: Int?=null,
            @SerializedName("resourceLabel")
            val resourceLabel: String?=null,
            @SerializedName("resourceKey")
            val resourceKey: String?=null,
            @SerializedName("resourceType")
            val resourceType: Int?=null,
            @SerializedName("resourceId")
            val resourceId: String?=null,
            @SerializedName("resourceName")
            val resourceName: String?=null,
            @SerializedName("resourceDomainId")
            val resourceDomainId: Int?=null,
            @SerializedName("resourceVersion")
            val resourceVersion: Int?=null
        ): Parcelable, BaseBean

        // macSegment is kept as a raw String. Parsing does no format check, so any string or null
        // passes through unchanged.
        @Parcelize
        data class ProductModelMacSegmentDto(
            @SerializedName("id")
            val id: Int?=null,
            @SerializedName("productModelId")
            val productModelId: Int?=null,
            @SerializedName("macSegment")
            val macSegment: String?=null
        ): Parcelable, BaseBean
    }

    /**
     * parentId, level and sort arrive as plain Ints, and nothing in this class links types to each
     * other or orders them. The enclosing list keeps the order of the JSON array. showInApp is an
     * Int rather than a Boolean, so callers decide which values count as shown.
     */
    @Parcelize
    data class ProductTypeDto(
        @SerializedName("createBy")
        val createBy: Int?=null,
        @SerializedName("createTime")
        val createTime: String?=null,
        @SerializedName("icon")
        val icon: String?=null,
        @SerializedName("id")
        val id: Int?=null,
        @SerializedName("level")
        val level: Int?=null,
        @SerializedName("name")
        val name: String?=null,
        @SerializedName("parentId")
        val parentId: Int?=null,
        @SerializedName("productTypeLanguageDtoList")
        val productTypeLanguageDtoList: List<ProductTypeLanguageDto?>?=null,
        @SerializedName("remark")
        val remark: String?=null,
        @SerializedName("showInApp")
        val showInApp: Int?=null,
        @SerializedName("sort")
        val sort: Int?=null,
        @SerializedName("status")
        val status: Int?=null,
        @SerializedName("updateBy")
        val updateBy: Int?=null,
        @SerializedName("updateTime")
        val updateTime: String?=null
    ) : Parcelable, BaseBean {

        /**
         * Pairs a languageCode with a name for a type. A lookup by code must handle a null
         * languageCode and a null name, since Gson leaves either unset when the key is missing.
         */
        @Parcelize
        data class ProductTypeLanguageDto(
            @SerializedName("createBy")
            val createBy: Int?=null,
            @SerializedName("createTime")
            val createTime: String?=null,
            @SerializedName("id")
            val id: Int?=null,
            @SerializedName("languageCode")
            val languageCode: String?=null,
            @SerializedName("name")
            val name: String?=null,
            @SerializedName("productTypeId")
            val productTypeId: Int?=null,
            @SerializedName("remark")
            val remark: String?=null,
            @SerializedName("updateBy")
            val updateBy: Int?=null,
            @SerializedName("updateTime")
            val updateTime: String?=null
        ) : Parcelable, BaseBean
    }
}
