/*
 * Gson type token capturing List<ProductGroup> for decoding lists of groups.
 */
package care.model

import com.google.gson.reflect.TypeToken
import com.dratanex.care.domain.model.ProductGroup

class ProductGroupListTypeToken : TypeToken<List<ProductGroup>>()
