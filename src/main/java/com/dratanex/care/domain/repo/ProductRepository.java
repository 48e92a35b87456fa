package com.dratanex.care.domain.repo;

import com.dratanex.care.domain.model.ProductGroup;
import com.dratanex.care.domain.model.ProductItem;
import com.dratanex.care.domain.model.ProductSupplement;

import java.util.List;
import java.util.Map;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.s1_2;

/**
 * 产品仓库接口
 *
 * 管理产品相关操作
 */
public interface ProductRepository extends IRefreshingRepository {
    /**
     * Groups come through an s1_2 flow, while the lookups below return directly.
     */
    s1_2<List<ProductGroup>> getProductGroups();

    /**
     * 获取本地设备图标映射
     */
    Object getLocalDeviceIcons(Continuation<? super Map<String, String>> $completion);

    /**
     * 通过序列号查找产品
     * @param serialNumber 序列号
     * @return 产品信息
     */
    ProductItem findProductBySerialNo(String serialNumber);

    /**
     * 通过名称查找产品
     * @param productName 产品名称
     * @return 产品信息
     */
    ProductItem findProductByName(String productName);

    /**
     * Synchronous lookup. ProductImageUtils reads image colors from the returned
     * ProductSupplement.
     */
    ProductSupplement findProductSupplementByProductCode(String productCode);
}
