package product

import app.device.product.PowerBankModel

/** A product serial number's model, looked up by name when first read. */
class ProductModelHolder(val productSerialNo: String?) {
    val lazyModel: Lazy<PowerBankModel> = lazy { PowerBankModel.PowerBankModelLookup.findByName(productSerialNo) }
    val model: PowerBankModel get() = lazyModel.value
}
