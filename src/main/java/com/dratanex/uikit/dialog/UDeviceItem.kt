/*
 * Holds one discovered device's mac, display name, optional image URL and fallback drawable, and
 * flattens them to a Parcel so that device lists can travel in Bundles.
 */
package com.dratanex.uikit.dialog

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import androidx.annotation.DrawableRes

/**
 * 设备发现弹窗的数据模型。
 *
 * - [mac] 用作设备稳定标识。
 * - [name] 直接展示在弹窗里。
 * - [imageSource] 是可选的远程图片地址；没有时回退到 [imageRes]。
 * - [imageRes] 为本地兜底图片资源。
 */
data class UDeviceItem constructor(
    val mac: String,
    val name: CharSequence,
    val imageSource: String?,
    @param:DrawableRes
    val imageRes: Int
) : Parcelable {
    /**
     * 在列表与 dialog 参数之间传递设备信息时可以序列化。
     */
    override fun describeContents(): Int {
        // Zero, because no field holds a file descriptor.
        return 0
    }

    /**
     * The write order here must match the read order in createFromParcel. name goes through
     * TextUtils so that its supported spans survive.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(mac)
        TextUtils.writeToParcel(name, dest, flags)
        dest.writeString(imageSource)
        dest.writeInt(imageRes)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UDeviceItem> {
            override fun createFromParcel(parcel: Parcel): UDeviceItem {
                // mac is asserted non-null because it was written from a non-null field, while
                // imageSource may come back null.
                return UDeviceItem(
                    parcel.readString()!!,
                    TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel),
                    parcel.readString(),
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<UDeviceItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
