/*
 * A session-scoped pass-through to the product API client. Each suspend method makes exactly one
 * API call and returns its Result unchanged; there are two product-group calls and two
 * product-list calls.
 */
package com.dratanex.care.repo.remote

import com.dratanex.care.repo.di.RepoSessionScope
import com.dratanex.network.client.ApiClient
import com.dratanex.network.dto.ProductGroupDto
import com.dratanex.network.dto.ProductListV2Dto
import com.dratanex.network.dto.Products
import com.dratanex.network.dto.ProductsGroupDto
import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped

/**
 * Koin keeps one instance per RepoSessionScope, so callers in the same session share it.
 */
@Scope(RepoSessionScope::class)
@Scoped
class ProductRemoteDataSource {

    suspend fun fetchNewProductGroups(): Result<ProductsGroupDto> =
        ApiClient.getProductApi().getNewProductGroups()

    suspend fun fetchProductGroups(): Result<List<ProductGroupDto>> =
        ApiClient.getProductApi().getProductGroups()

    suspend fun fetchProductList(): Result<ArrayList<Products>> =
        ApiClient.getProductApi().getProducts()

    suspend fun fetchProductListV2(): Result<ProductListV2Dto> =
        ApiClient.getProductApi().getProductListV2()

}
