/*
 * Gson type token capturing List<ProductsBean> for decoding lists of product beans.
 */
package care.model

import com.google.gson.reflect.TypeToken
import com.dratanex.network.dto.ProductsBean

class ProductsBeanListTypeToken : TypeToken<List<ProductsBean>>()
