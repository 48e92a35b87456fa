/*
 * Carries optional device and user startup info and writes it into a Parcel by hand. Each field is
 * preceded by an int flag, 0 for null and 1 for present. createFromParcel reads the flags and
 * fields back in the same order.
 */
package com.dratanex.rnmodule.data

import android.os.Parcel
import android.os.Parcelable
import com.dratanex.care.domain.model.BaseBean
import kotlinx.parcelize.parcelableCreator

/**
 * 原生初始化配置
 */
data class NativeInitialPropsData(
    val deviceInfo: DeviceInitInfoData? = null,
    val userInfo: UserInitInfoData? = null
) : Parcelable, BaseBean {
    /**
     * The write order must match createFromParcel: deviceInfo flag and data first, then userInfo
     * flag and data. Swapping them would misread every later byte.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (deviceInfo == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            deviceInfo.writeToParcel(dest, flags)
        }
        if (userInfo == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            userInfo.writeToParcel(dest, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NativeInitialPropsData> {
        override fun createFromParcel(parcel: Parcel): NativeInitialPropsData {
            // Any nonzero flag counts as present. The device creator comes from parcelableCreator,
            // while user info uses its CREATOR directly.
            val deviceInfo = if (parcel.readInt() == 0) {
                null
            } else {
                parcelableCreator<DeviceInitInfoData>().createFromParcel(parcel)
            }
            val userInfo = if (parcel.readInt() == 0) {
                null
            } else {
                UserInitInfoData.CREATOR.createFromParcel(parcel)
            }
            return NativeInitialPropsData(deviceInfo, userInfo)
        }

        /**
         * Returns an all-null array of the requested size for the platform to fill.
         */
        override fun newArray(size: Int): Array<NativeInitialPropsData?> {
            return arrayOfNulls(size)
        }
    }
}
