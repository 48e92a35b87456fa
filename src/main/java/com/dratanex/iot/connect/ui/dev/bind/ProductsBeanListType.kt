package com.dratanex.iot.connect.ui.dev.bind

import com.google.gson.reflect.TypeToken
import com.dratanex.network.dto.ProductsBean

/**
 * [ProductsBean] 列表的 TypeToken
 */
class ProductsBeanListType : TypeToken<List<ProductsBean>>()
