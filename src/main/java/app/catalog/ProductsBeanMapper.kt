/*
 * Maps a catalog ProductItem onto the network ProductsBean field by field, with name going into
 * productName and every other field, from id through the instruction fields, copied under the same
 * name.
 */
package app.catalog

import com.dratanex.care.domain.model.ProductItem
import com.dratanex.network.dto.ProductsBean

/**
 * Convert [ProductItem] to [ProductsBean].
 */
fun ProductItem.toProductsBean(): ProductsBean {
    return ProductsBean(
        id = this.id,
        serialNo = this.serialNo,
        categoryId = this.categoryId,
        productName = this.name,
        image = this.image,
        deviceType = this.deviceType,
        productType = this.productType,
        instructionZhSid = this.instructionZhSid,
        instructionZhName = this.instructionZhName,
        instructionEnSid = this.instructionEnSid,
        instructionEnName = this.instructionEnName
    )
}
