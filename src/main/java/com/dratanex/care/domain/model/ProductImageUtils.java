/*
 * Picks product images out of a ProductSupplement's image-color groups. findImageColors selects
 * one group by its identifier string; in the foreign case it falls back to the plain "product_pic"
 * group. The other two methods work inside one chosen group. getDefaultColorIdentifier reads the
 * identifier of the first entry flagged defaultColor 1. findImageColorByIdentifier resolves a
 * requested color to an entry with a usable URL, falling back first to the default and then to the
 * first entry. All three are stateless static lookups that return null when nothing qualifies.
 */
package com.dratanex.care.domain.model;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class ProductImageUtils {
    
    /**
     * Matching ignores case, and the first matching group wins. With isForeign true, a
     * "product_pic_haiwai" group is preferred; if there is none, the first "product_pic" group is
     * returned. With isForeign false, only "product_pic" is tried, so there is no second pass.
     * Returns null when nothing matches.
     */
    public static final ProductSupplement.ImageColors findImageColors(ProductSupplement productSupplement, boolean isForeign) {
        Object found = null;
        String targetIdentifier = isForeign ? "product_pic_haiwai" : "product_pic";

        for (Object element : productSupplement.getImageColors()) {
            if (StringsKt.equals(((ProductSupplement.ImageColors) element).getImageIdentifier(), targetIdentifier, true)) {
                found = element;
                break;
            }
        }

        ProductSupplement.ImageColors result = (ProductSupplement.ImageColors) found;
        // found is still null here because the first loop matched nothing, so reusing it for the
        // second search is harmless.
        if (result == null && isForeign) {
            // 海外需要处理fallback
            for (Object element : productSupplement.getImageColors()) {
                if (StringsKt.equals(((ProductSupplement.ImageColors) element).getImageIdentifier(), "product_pic", true)) {
                    found = element;
                    break;
                }
            }
            result = (ProductSupplement.ImageColors) found;
        }
        return result;
    }

    /**
     * Only a defaultColor of exactly 1 counts, and the first such entry wins. Flags [0, 1, 1]
     * yield the second entry's identifier. Returns null when none match or when the identifier is
     * blank.
     */
    public static final String getDefaultColorIdentifier(ProductSupplement.ImageColors imageColors) {
        List<ProductSupplement.ImageColor> colors = imageColors.getColors();
        Object found = null;

        for (Object element : colors) {
            Integer flag = ((ProductSupplement.ImageColor) element).getDefaultColor();
            if (flag != null && flag == 1) {
                found = element;
                break;
            }
        }

        ProductSupplement.ImageColor payloadColor = (ProductSupplement.ImageColor) found;
        String identifier = (payloadColor != null) ? payloadColor.getColorIdentifier() : null;
        // A whitespace-only identifier such as "  " counts as missing, so callers get null instead
        // of blanks.
        return (identifier == null || StringsKt.isBlank(identifier)) ? null : identifier;
    }

    /**
     * Order is identifier match, then defaultColor 1, then the first entry, all over the URL-filtered list.
     * An entry whose URL fails the check is never returned, even if it is the default.
     */
    public static final ProductSupplement.ImageColor findImageColorByIdentifier(ProductSupplement.ImageColors imageColors, String identifier) {
        // 筛选出有URL的图片
        List<ProductSupplement.ImageColor> imagesWithUrl = new java.util.ArrayList<>();
        // Entries whose URL is null, empty or whitespace-only are dropped before any matching, so
        // every later step chooses only among usable images.
        for (Object element : imageColors.getColors()) {
            String url = ((ProductSupplement.ImageColor) element).getUrl();
            if (url != null && !StringsKt.isBlank(url)) {
                imagesWithUrl.add((ProductSupplement.ImageColor) element);
            }
        }

        // 按颜色标识符查找
        Object targetImage = null;
        for (Object element : imagesWithUrl) {
            // The request is trimmed and compared ignoring case, so " Red " matches "red". A null
            // identifier matches only an entry whose colorIdentifier is also null.
            if (StringsKt.equals(((ProductSupplement.ImageColor) element).getColorIdentifier(),
                     (identifier != null) ? StringsKt.trim((CharSequence) identifier).toString() : null, true)) {
                targetImage = element;
                break;
            }
        }

        // 如果未找到，尝试查找默认图片
        if (targetImage == null) {
            for (Object element : imagesWithUrl) {
                Integer flag = ((ProductSupplement.ImageColor) element).getDefaultColor();
                if (flag != null && flag == 1) {
                    targetImage = element;
                    break;
                }
            }
        }

        // 如果还是未找到，返回第一个可用的图片
        if (targetImage == null) {
            // This is still null when no entry had a usable URL.
            targetImage = CollectionsKt.firstOrNull(imagesWithUrl);
        }

        return (ProductSupplement.ImageColor) targetImage;
    }
}
