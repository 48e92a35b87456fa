/*
 * Turns a product list DTO into an immutable two-level catalog of groups, subgroups and items,
 * plus lookup indexes. A first pass walks groups, subgroups and products, drops products whose
 * code is blank and records a semantic key for each node in draft objects. A second pass hashes
 * every distinct key, in sorted order, to a positive Int id. A third pass turns the drafts into
 * domain objects and fills the name, id, serial and supplement indexes as it builds each item,
 * reading ids with getValue, so the id map must be complete first.
 */
package app.catalog

import com.dratanex.care.domain.model.ProductGroup
import com.dratanex.care.domain.model.ProductItem
import com.dratanex.care.domain.model.ProductSubGroup
import com.dratanex.care.domain.model.ProductSupplement
import com.dratanex.network.dto.ProductListV2Dto
import java.security.MessageDigest
import java.util.Collections

/**
 * Copies into a fresh LinkedHashMap, so the read-only view keeps insertion order and does not
 * follow later writes to the builder's map.
 */
fun <K, V> LinkedHashMap<K, V>.unmodifiableCopy(): Map<K, V> = Collections.unmodifiableMap(LinkedHashMap(this))

/**
 * A null DTO or an empty type list yields an empty catalog; a subgroup with children of its own
 * throws IllegalArgumentException and nothing is returned.
 */
fun buildCatalog(dto: ProductListV2Dto?): ProductCatalogV2Candidate {

    // Semantic key collection
    val semanticKeys = linkedSetOf<String>()
    val groupDrafts = mutableListOf<GroupDraft>()
    // Counts products dropped because their code normalizes to empty, under groups and subgroups
    // alike, and is reported in the result.
    var blankCodeSkippedCount = 0

    dto?.productTypeList.orEmpty().forEachIndexed { gi, groupDto ->
        val groupKey = buildKey("group", normalizeName(groupDto.productTypeName))
        // The set collapses duplicates, so two groups with the same normalized name share one key
        // and therefore one id.
        semanticKeys.add(groupKey)
        val directProducts = mutableListOf<ProductDraft>()

        groupDto.productList.orEmpty().forEach { pDto ->
            val code = normalizeCode(pDto.productCode)
            if (code.isEmpty()) {
                blankCodeSkippedCount++
                return@forEach
            }
            // Product keys depend only on the code, so a code listed under several parents gets
            // one id, and its later item overwrites the earlier one in the indexes.
            val key = buildKey("product", code)
            semanticKeys.add(key)
            directProducts.add(ProductDraft(pDto, code, key))
        }

        val subgroups = mutableListOf<SubgroupDraft>()
        groupDto.children.orEmpty().forEachIndexed { si, subDto ->
            if (!subDto.children.isNullOrEmpty()) {
                throw IllegalArgumentException("Product list V2 only supports group and subgroup levels")
            }
            // Subgroup keys carry the parent group's name, so equally named subgroups under
            // different groups get different ids.
            val subKey = buildKey(
                "subgroup",
                normalizeName(groupDto.productTypeName),
                normalizeName(subDto.productTypeName)
            )
            semanticKeys.add(subKey)
            val subDrafts = arrayListOf<ProductDraft>()
            subDto.productList.orEmpty().forEach { pDto ->
                val code = normalizeCode(pDto.productCode)
                if (code.isEmpty()) {
                    blankCodeSkippedCount++
                    return@forEach
                }
                val key = buildKey("product", code)
                semanticKeys.add(key)
                subDrafts.add(ProductDraft(pDto, code, key))
            }
            subgroups.add(SubgroupDraft(subDto, subKey, si, subDrafts))
        }

        // The direct-product flag comes from the raw list, so a group whose direct products all
        // had blank codes still gets an empty direct subgroup later.
        groupDrafts.add(GroupDraft(groupDto, groupKey, gi, !groupDto.productList.isNullOrEmpty(), directProducts, subgroups))
    }

    // SHA-256 ID generation
    val sha256 = MessageDigest.getInstance("SHA-256")
    val usedIds = linkedSetOf<Int>()
    val keyToId = mutableMapOf<String, Int>()

    // Sorting makes ids depend only on the set of keys, not on input order, because collisions are
    // salted in the same key order on every run.
    for (key in semanticKeys.toSortedSet()) {
        var salt = 0
        while (true) {
            // The first attempt hashes the bare key; retries append an increasing salt, so a key
            // keeps its id as long as no earlier-sorted key claimed it.
            val input = if (salt == 0) key else "$key|salt=$salt"
            val digest = sha256.digest(input.toByteArray(Charsets.UTF_8))
            if (digest.size < 4) {
                throw IllegalArgumentException("SHA-256 digest prefix requires at least four bytes")
            }
            // First four digest bytes, big-endian, with the sign bit cleared
            val portion = ((digest[0].toInt() and 0xff) shl 24) or
                    ((digest[1].toInt() and 0xff) shl 16) or
                    ((digest[2].toInt() and 0xff) shl 8) or
                    (digest[3].toInt() and 0xff)
            // For example, leading bytes 80 00 00 01 give the negative portion Int.MIN_VALUE + 1,
            // and masking leaves 1.
            val id = portion and 0x7FFFFFFF
            // Zero or already used ids are retried with the next salt
            if (id != 0 && usedIds.add(id)) {
                keyToId[key] = id
                break
            }
            salt++
        }
    }

    // Index maps
    val productsByName = linkedMapOf<String, ProductItem>()
    val productsById = linkedMapOf<Int, ProductItem>()
    val productsBySerialNo = linkedMapOf<String, ProductItem>()
    val supplementByProductCode = linkedMapOf<String, ProductSupplement>()

    // Build ProductItem helper
    fun ProductDraft.toProductItem(parentId: Int): ProductItem {
        val pDto = this.dto
        val code = this.normalizedProductCode

        // Build custom config map
        val configMap = pDto.customConfig?.items.orEmpty().mapNotNull { item ->
            val key = item.configKey?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            key to (item.configValue ?: "")
        }.toMap()

        // isShowCcc is true only for the text true in any letter case, and a blank cccWebUrl
        // becomes null.
        val item = ProductItem(
            id = keyToId.getValue(this.semanticKey),
            categoryId = parentId,
            serialNo = code,
            name = pDto.productName ?: "",
            image = pDto.imageUrl ?: "",
            cccWebUrl = configMap["cccWebUrl"]?.takeIf { it.isNotBlank() },
            isShowCcc = configMap["isShowCcc"]?.equals("true", ignoreCase = true) ?: false
        )
        productsByName[item.name] = item
        productsById[item.id] = item
        productsBySerialNo[code] = item

        // Build supplement
        val imageColors = pDto.imageColors.orEmpty().map { ic ->
            ProductSupplement.ImageColors(
                imageIdentifier = ic.imageIdentifier,
                imageName = ic.imageName,
                description = ic.description,
                colors = ic.colors.orEmpty().map { c ->
                    ProductSupplement.ImageColor(
                        colorIdentifier = c.colorIdentifier,
                        colorName = c.colorName,
                        defaultColor = c.defaultColor,
                        url = c.url,
                        fileName = c.fileName,
                        defaultImage = c.defaultImage
                    )
                }.unmodifiableCopy()
            )
        }.unmodifiableCopy()

        // nodeTypes and guideSteps stay null when absent, while imageColors and colors become
        // empty lists.
        val nodeTypes = pDto.nodeTypes?.unmodifiableCopy()
        val conn = pDto.connection?.let {
            ProductSupplement.Connection(
                wifiBand = it.wifiBand,
                companyId = it.companyId,
                broadcastProtocolVersion = it.broadcastProtocolVersion,
                communicationProtocolFlag = it.communicationProtocolFlag,
                skipWifiSupported = it.skipWifiSupported,
                guestModeSupported = it.guestModeSupported,
                localEncryptStrategy = it.localEncryptStrategy
            )
        }

        val colors = pDto.colors.orEmpty().map { c ->
            ProductSupplement.Color(
                colorIdentifier = c.colorIdentifier,
                colorName = c.colorName,
                defaultColor = c.defaultColor,
                images = c.images.orEmpty().map { img ->
                    ProductSupplement.ColorImage(
                        imageIdentifier = img.imageIdentifier,
                        imageName = img.imageName,
                        description = img.description,
                        url = img.url,
                        fileName = img.fileName,
                        defaultImage = img.defaultImage
                    )
                }.unmodifiableCopy()
            )
        }.unmodifiableCopy()

        val guideSteps = pDto.guideSteps?.map { g ->
            ProductSupplement.GuideStep(
                stepNo = g.stepNo, title = g.title, content = g.content,
                imageUrl = g.imageUrl, imageFileName = g.imageFileName,
                helpUrl = g.helpUrl, confirmButtonText = g.confirmButtonText
            )
        }?.unmodifiableCopy()

        val failureGuide = pDto.failureGuide?.let {
            ProductSupplement.FailureGuide(
                promptText = it.promptText, imageUrl = it.imageUrl, imageFileName = it.imageFileName
            )
        }

        val suppl = ProductSupplement(
            productCode = code,
            productName = pDto.productName,
            imageUrl = pDto.imageUrl,
            imageColors = imageColors,
            cloudVendor = pDto.cloudVendor,
            nodeTypes = nodeTypes,
            communicationType = pDto.communicationType,
            connection = conn,
            colors = colors,
            guideSteps = guideSteps,
            failureGuide = failureGuide,
            minRnVersion = pDto.minRnVersion,
            rnAppCode = pDto.rnAppCode,
            minVersion = pDto.minVersion
        )
        // Keyed by the normalized code, matching productsBySerialNo.
        supplementByProductCode[code] = suppl
        return item
    }

    // Materialize groups
    val groups = groupDrafts.map { gd ->
        val groupId = keyToId.getValue(gd.semanticKey)
        val hasDirect = gd.hasDirectProductList
        val subGroups = mutableListOf<ProductSubGroup>()

        if (hasDirect) {
            val directProducts = gd.directProducts.map { it.toProductItem(groupId) }
            // Direct products form a nameless subgroup that reuses the group's id as both id and
            // parentId and takes sort 0.
            subGroups.add(
                ProductSubGroup(
                    id = groupId, parentId = groupId, name = "",
                    items = directProducts, sort = 0
                )
            )
        }

        gd.subgroups.forEach { sd ->
            val subId = keyToId.getValue(sd.semanticKey)
            val items = sd.products.map { it.toProductItem(subId) }
            // Real subgroups shift their sort by one when a direct subgroup exists: subgroups at
            // indexes 0 and 1 then get sorts 1 and 2.
            subGroups.add(
                ProductSubGroup(
                    id = subId, parentId = groupId,
                    name = sd.dto.productTypeName ?: "",
                    items = items, sort = sd.originalIndex + if (hasDirect) 1 else 0
                )
            )
        }

        ProductGroup(
            id = groupId,
            name = gd.dto.productTypeName ?: "",
            subGroups = subGroups,
            sort = gd.originalIndex
        )
    }.unmodifiableCopy()

    return ProductCatalogV2Candidate(
        groups = groups,
        productsByName = productsByName.unmodifiableCopy(),
        productsById = productsById.unmodifiableCopy(),
        productsBySerialNo = productsBySerialNo.unmodifiableCopy(),
        supplementIndex = supplementByProductCode.unmodifiableCopy(),
        skippedBlankProductCodeCount = blankCodeSkippedCount
    )
}
