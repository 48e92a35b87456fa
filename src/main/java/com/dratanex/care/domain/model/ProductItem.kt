/*
 * Holds one product entry, mapped from JSON by Gson field names and passed between Android
 * components as a Parcelable. writeToParcel writes the fields into a Parcel and
 * CREATOR.createFromParcel rebuilds them, so both must keep the same field order and encode the
 * nullable Int and the Boolean the same way.
 */
package com.dratanex.care.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import app.device.product.PowerBankModel

/**
 * Every parameter has a default. deviceType's default reads the serialNo passed to the same call,
 * because a Kotlin default can use earlier parameters.
 */
data class ProductItem(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("categoryId") val categoryId: Int = 0,
    @SerializedName("serialNo") val serialNo: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("image") val image: String = "",
    @SerializedName("supportAppOffline") val supportAppOffline: Int = 0,
    @SerializedName("supportIot") val supportIot: Int = 0,
    @SerializedName("productType") val productType: Int? = null,
    @SerializedName("deviceType") val deviceType: String = PowerBankModel.PowerBankModelLookup.findByName(serialNo).getCode(), // 默认按序列号查得设备类型
    @SerializedName("cccWebUrl") val cccWebUrl: String? = null,
    @SerializedName("isShowCcc") val isShowCcc: Boolean = false,
    @SerializedName("instructionZhSid") val instructionZhSid: String? = null, // 说明书中文版本
    @SerializedName("instructionZhName") val instructionZhName: String? = null,
    @SerializedName("instructionEnSid") val instructionEnSid: String? = null, // 说明书英文版本
    @SerializedName("instructionEnName") val instructionEnName: String? = null
) : Parcelable, BaseBean {
    /**
     * Named CREATOR so it is exposed as the static CREATOR field that the platform looks up when
     * unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<ProductItem> {
        /**
         * Reads in write order. The !! reads match fields written from non-null Strings.
         * productType reads a flag first: 0 gives null, and 1 followed by 7 gives 7.
         */
        override fun createFromParcel(parcel: Parcel) = ProductItem(
            parcel.readInt(), parcel.readInt(), parcel.readString()!!,
            parcel.readString()!!, parcel.readString()!!, parcel.readInt(), parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(), parcel.readString()!!,
            parcel.readString(), parcel.readInt() != 0, parcel.readString(),
            parcel.readString(), parcel.readString(), parcel.readString()
        )
        override fun newArray(size: Int) = arrayOfNulls<ProductItem>(size)
    }
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id); dest.writeInt(categoryId); dest.writeString(serialNo); dest.writeString(name)
        dest.writeString(image); dest.writeInt(supportAppOffline); dest.writeInt(supportIot)
        // A presence flag comes before the value because writeInt cannot carry null.
        if (productType == null) { dest.writeInt(0) } else { dest.writeInt(1); dest.writeInt(productType) }
        dest.writeString(deviceType)
        dest.writeString(cccWebUrl); dest.writeInt(if (isShowCcc) 1 else 0)
        dest.writeString(instructionZhSid); dest.writeString(instructionZhName)
        dest.writeString(instructionEnSid); dest.writeString(instructionEnName)
    }
}
