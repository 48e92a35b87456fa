package com.dratanex.care.domain.repo

import com.dratanex.care.domain.model.ProductGroup
import com.dratanex.care.domain.model.ProductItem
import com.dratanex.care.domain.model.ProductSupplement
import kotlinx.coroutines.flow.StateFlow

/**
 * 产品仓库接口
 *
 * 管理产品相关操作
 */
interface ProductRepository : IRefreshingRepository {
    /**
     * Groups come through a flow, while the lookups below return directly.
     */
    val productGroups: StateFlow<List<ProductGroup>>

    /**
     * 获取本地设备图标映射
     */
    suspend fun getLocalDeviceIcons(): Map<String, String>

    /**
     * 通过序列号查找产品
     * @param serialNumber 序列号
     * @return 产品信息
     */
    fun findProductBySerialNo(serialNumber: String): ProductItem?

    /**
     * 通过名称查找产品
     * @param productName 产品名称
     * @return 产品信息
     */
    fun findProductByName(productName: String): ProductItem?

    /**
     * Synchronous lookup. ProductImageUtils reads image colors from the returned
     * ProductSupplement.
     */
    fun findProductSupplementByProductCode(productCode: String): ProductSupplement?
}
