/*
 * Holds an optional MAC address and makes it Parcelable by hand, writing and reading that single
 * string.
 */
package com.dratanex.rnmodule.data

import android.os.Parcel
import android.os.Parcelable

import com.dratanex.care.domain.model.BaseBean

/**
 * 盒子信息
 */
data class BoxInfo(
    val macAddress: String? = null
) : Parcelable, BaseBean {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // createFromParcel reads fields in this same order, and a null address comes back as null.
        dest.writeString(macAddress)
    }

    companion object CREATOR : Parcelable.Creator<BoxInfo> {
        override fun createFromParcel(parcel: Parcel): BoxInfo {
            return BoxInfo(
                macAddress = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<BoxInfo?> {
            return arrayOfNulls(size)
        }
    }
}
