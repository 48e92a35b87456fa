/*
 * Stores a wallpaper type and value, made Parcelable as two strings.
 */
package com.dratanex.care.domain.model

import android.os.Parcel
import android.os.Parcelable

import com.dratanex.care.domain.enum_.WallpaperType

data class StoredWallpaper(
    val type: WallpaperType = WallpaperType.PRESET,
    val value: String = "0"
) : BaseBean, Parcelable {

    /**
     * Reads type name then value, matching writeToParcel's order; valueOf throws on unknown names.
     */
    constructor(parcel: Parcel) : this(
        WallpaperType.valueOf(parcel.readString()!!),
        parcel.readString()!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type.name)
        dest.writeString(value)
    }

    override fun describeContents(): Int = 0

    /**
     * The CREATOR companion rebuilds instances via the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<StoredWallpaper> {
        override fun createFromParcel(parcel: Parcel) = StoredWallpaper(parcel)

        override fun newArray(size: Int): Array<StoredWallpaper?> = arrayOfNulls(size)
    }

}
