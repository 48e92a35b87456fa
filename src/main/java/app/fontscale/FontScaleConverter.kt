/*
 * Converts font sizes between sp and dp through two parallel lookup tables, interpolating linearly
 * between entries. toDp searches fromSpValues and reads the matching toDpValues, and toSp does the
 * reverse with the same interpolator, so each table must be sorted ascending for its binary
 * search. Equality, hashing and toString all go by array contents rather than identity.
 */
package app.fontscale

import kotlin.math.absoluteValue
import kotlin.math.max
import kotlin.math.min

/**
 * 按查找表处理 sp 与 dp 之间的转换
 */
class FontScaleConverter(val fromSpValues: FloatArray, val toDpValues: FloatArray) :
    PxSpConverter {

    init {
        // Both arrays are indexed with the same position in interpolate, and an empty table would
        // leave no last entry to extrapolate from.
        if (fromSpValues.size != toDpValues.size || fromSpValues.isEmpty())
            throw IllegalArgumentException("Array lengths must match and be nonzero")
    }

    override fun toSp(fontSizePx: Float): Float = Interpolator2.interpolate(fontSizePx, toDpValues, fromSpValues)
    override fun toDp(fontSizeSp: Float): Float = Interpolator2.interpolate(fontSizeSp, fromSpValues, toDpValues)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        if (other !is FontScaleConverter) return false
        return fromSpValues.contentEquals(other.fromSpValues) &&
                toDpValues.contentEquals(other.toDpValues)
    }

    override fun hashCode(): Int {
        return 31 * fromSpValues.contentHashCode() + toDpValues.contentHashCode()
    }

    override fun toString(): String {
        return "FontScaleConverter{" +
                "fromSpValues=" + fromSpValues.contentToString() +
                ", toDpValues=" + toDpValues.contentToString() +
                '}'
    }

    /**
     * 查找表插值工具
     */
    object Interpolator2 {

        /**
         * 在 [x] 的searchKey和[x]的resultKey值之间执行线性插值。
         * 超出两组数组中的（最后一个）end-points，使用线性扩展而不是恒定值进行插值。
         */
        @JvmStatic
        fun interpolate(x: Float, searchKey: FloatArray, resultKey: FloatArray): Float {
            // 注意：我们在正值上执行插值，并在末尾重新应用符号
            val xAbs: Float = x.absoluteValue
            val sign: Float = Math.signum(x)

            // A non-negative index is an exact hit; otherwise binarySearch returns minus the
            // insertion point minus one.
            val lastIndex: Int = searchKey.binarySearch(xAbs)
            if (lastIndex >= 0) {
                return sign * resultKey[lastIndex]
            }
            // nextIndex 是比 'last' 大一个点的区间
            val nextIndex: Int = -lastIndex - 1
            val last: Int = nextIndex - 1
            // Example: keys [8, 10, 12] mapping to [8, 12, 16] with x = 20 give last 2, so the
            // result is 16 / 12 * 20 ≈ 26.67; multiplying by x rather than xAbs keeps the sign.
            if (last >= searchKey.size - 1) {
                // 超出最后一个点时，按最后一个点的比例线性外推
                val lastSearchKey = searchKey[searchKey.size - 1]
                val lastResultKey = resultKey[searchKey.size - 1]
                if (lastSearchKey == 0f) return 0f
                return lastResultKey / lastSearchKey * x
            }
            // 位于第一个点之前时，从原点开始插值
            val prevSearchKey: Float
            val nextSearchKey: Float
            val prevResultKey: Float
            val nextResultKey: Float
            // Example: a first key 8 mapping to 12 with x = 4 gives last -1 and scale 0.5, so the
            // result is 6.
            if (last == -1) {
                prevSearchKey = 0f
                nextSearchKey = searchKey[0]
                prevResultKey = 0f
                nextResultKey = resultKey[0]
            } else {
                prevSearchKey = searchKey[last]
                nextSearchKey = searchKey[nextIndex]

                prevResultKey = resultKey[last]
                nextResultKey = resultKey[nextIndex]
            }
            // 确定在前进到下一个间隔时通过插值增加结果的比例
            val searchScale: Float = if (nextSearchKey == prevSearchKey) 0.0f
            else (xAbs - prevSearchKey) / (nextSearchKey - prevSearchKey)

            // 线性插值结果
            val result: Float =
                (nextResultKey - prevResultKey) * max(0.0f, min(1.0f, searchScale)) + prevResultKey
            // 最后，将符号重新应用到结果中并返回
            return sign * result
        }
    }
}
