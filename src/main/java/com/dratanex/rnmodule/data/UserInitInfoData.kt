/*
 * Holds user start-up settings and makes them Parcelable by hand, writing fields in a fixed order
 * that the nested Creator reads back in the same order.
 */
package com.dratanex.rnmodule.data

import android.os.Parcel
import android.os.Parcelable

import com.dratanex.care.domain.model.BaseBean

data class UserInitInfoData(
    val debug: Boolean = false,
    val isGuest: Boolean = false,
    val userId: String? = null,
    val language: String = "",
    val theme: String? = null,
) : Parcelable, BaseBean {

    override fun describeContents() = 0
    /**
     * Booleans go out as ints 1 or 0, and this sequence must match createFromParcel exactly or
     * later fields shift.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeInt(if (debug) 1 else 0)
            writeInt(if (isGuest) 1 else 0)
            writeString(userId)
            writeString(language)
            writeString(theme)
        }
    }

    class Creator : Parcelable.Creator<UserInitInfoData> {
        /**
         * Any nonzero int reads back as true, and language is asserted non-null, matching its
         * non-null write.
         */
        override fun createFromParcel(parcel: Parcel) = UserInitInfoData(
            debug = parcel.readInt() != 0,
            isGuest = parcel.readInt() != 0,
            userId = parcel.readString(),
            language = parcel.readString()!!,
            theme = parcel.readString(),
        )

        override fun newArray(size: Int) = arrayOfNulls<UserInitInfoData>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserInitInfoData> = Creator()
    }

}
