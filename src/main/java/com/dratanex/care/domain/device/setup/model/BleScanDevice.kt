/*
 * Models a device found by a Bluetooth scan as one of two Parcelable variants, Default and
 * DeviceTbd, which carry the same fields. Each variant writes its fields to a Parcel in a fixed
 * order, and its nested creator reads them back in that same order. The product info is preceded
 * by a 1 or 0 presence flag. offBindMode returns a copy with inBindMode set to false and leaves
 * the original unchanged.
 */
package com.dratanex.care.domain.device.setup.model

import android.os.Parcel
import android.os.Parcelable
import com.dratanex.care.domain.model.BaseBean
import com.dratanex.care.domain.model.ProductItem

sealed class BleScanDevice : Parcelable {
    abstract val name: String
    abstract val bleMac: String
    abstract val productInfo: ProductItem?
    abstract val localIcon: String?
    abstract val extra: String?
    abstract val inBindMode: Boolean
    abstract val bindId: String?

    abstract fun offBindMode(): BleScanDevice

    data class Default(
        override val name: String,
        override val bleMac: String,
        override val productInfo: ProductItem?,
        override val localIcon: String?,
        override val extra: String? = null,
        override val inBindMode: Boolean = true,
        override val bindId: String? = null,
    ) : BleScanDevice(), BaseBean {

        /**
         * The copy is built by position, so the arguments must follow the constructor order; only
         * inBindMode differs, set to false.
         */
        override fun offBindMode(): BleScanDevice {
            return Default(name, bleMac, productInfo, localIcon, extra, false, bindId)
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.run {
                writeString(name)
                // Qualified so the name resolves to this device's property inside the Parcel
                // receiver of run.
                writeString(this@Default.bleMac)
                // Writes 1 and then the product's own fields, or just 0 when absent; the creator
                // reads this flag to decide whether a ProductItem follows.
                productInfo
                    ?.let {
                        writeInt(1)
                        it.writeToParcel(this, flags)
                    }
                    ?: writeInt(0)
                writeString(localIcon)
                writeString(extra)
                // The Boolean is stored as an Int, and on reading any nonzero value counts as
                // true.
                writeInt(if (inBindMode) 1 else 0)
                writeString(bindId)
            }
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<Default> = DefaultParcelCreator()
        }

        class DefaultParcelCreator : Parcelable.Creator<Default> {
            /**
             * Reads fields in exactly the order writeToParcel wrote them, since reordering either
             * side shifts every later field; a null name or bleMac throws NullPointerException
             * through !!.
             */
            override fun createFromParcel(source: Parcel): Default? = source.run {
                Default(
                    name = readString()!!,
                    bleMac = readString()!!,
                    productInfo = if (readInt() == 0) null else ProductItem.CREATOR.createFromParcel(this),
                    localIcon = readString(),
                    extra = readString(),
                    inBindMode = readInt() != 0,
                    bindId = readString()
                )
            }

            /**
             * Parcelable.Creator requires this for array unmarshalling; every slot starts as null.
             */
            override fun newArray(size: Int): Array<Default?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Unlike Default, bleMac defaults to an empty string and localIcon to null, so a device can be
     * created from a name and product alone.
     */
    data class DeviceTbd(
        override val name: String,
        override val bleMac: String = "",
        override val productInfo: ProductItem?,
        override val localIcon: String? = null,
        override val extra: String? = null,
        override val inBindMode: Boolean = true,
        override val bindId: String? = null,
    ) : BleScanDevice(), BaseBean {

        override fun offBindMode(): BleScanDevice {
            return DeviceTbd(name, bleMac, productInfo, localIcon, extra, false, bindId)
        }

        override fun describeContents(): Int = 0

        /**
         * Uses the same layout as Default, so both creators decode the same byte sequence in the
         * same way.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.run {
                writeString(name)
                writeString(this@DeviceTbd.bleMac)
                productInfo?.let {
                    writeInt(1)
                    it.writeToParcel(this, flags)
                } ?: writeInt(0)
                writeString(localIcon)
                writeString(extra)
                writeInt(if (inBindMode) 1 else 0)
                writeString(bindId)
            }
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<DeviceTbd> = DeviceTbdParcelCreator()
        }

        class DeviceTbdParcelCreator : Parcelable.Creator<DeviceTbd> {
            /**
             * Declares a non-null DeviceTbd, whereas Default's creator is typed to return
             * Default?.
             */
            override fun createFromParcel(source: Parcel): DeviceTbd = source.run {
                DeviceTbd(
                    name = readString()!!,
                    bleMac = readString()!!,
                    productInfo = if (readInt() == 0) null else ProductItem.CREATOR.createFromParcel(this),
                    localIcon = readString(),
                    extra = readString(),
                    inBindMode = readInt() != 0,
                    bindId = readString()
                )
            }

            override fun newArray(size: Int): Array<DeviceTbd?> {
                return arrayOfNulls(size)
            }
        }

    }

}
