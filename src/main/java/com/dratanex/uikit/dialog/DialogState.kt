/*
 * Models the states a dialog can report as one sealed, covariant Parcelable hierarchy. Every
 * subclass except DataState carries no payload: it writes a single placeholder int 1, and its
 * CREATOR reads and discards that int and returns a new instance. DataState writes its
 * Serializable payload instead. None of the subclasses is a data class, so two instances of the
 * same state are never equal; compare states with `is`.
 */
package com.dratanex.uikit.dialog

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

sealed class DialogState<out D : Any> : Parcelable {

    /**
     * True only for IdleState and DataState; every other subclass returns false.
     */
    fun isSpecialState() = this is IdleState<*> || this is DataState<*>

    class EmptyState<out D : Any> : DialogState<D>() {
        companion object {
            @JvmField
            @Suppress("unused")
            val CREATOR = object : Parcelable.Creator<EmptyState<*>?> {
                override fun createFromParcel(parcel: Parcel): EmptyState<*> {
                    // Must stay paired with writeToParcel's single writeInt; dropping either side
                    // shifts every later read from the same parcel.
                    parcel.readInt() // 读取占位数据
                    return EmptyState<Nothing>()
                }

                // The creators use nullable element types because newArray returns arrayOfNulls.
                override fun newArray(size: Int) = arrayOfNulls<EmptyState<*>>(size)
            }
        }

        // A value of 0 means the parcel carries no file descriptors.
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }

    class LoadingState<out D : Any> : DialogState<D>() {
        companion object {
            @JvmField
            @Suppress("unused")
            val CREATOR = object : Parcelable.Creator<LoadingState<*>?> {
                override fun createFromParcel(parcel: Parcel): LoadingState<*> {
                    parcel.readInt() // 读取占位数据
                    // A new instance is returned each time, so a restored LoadingState is never
                    // the object that was written.
                    return LoadingState<Nothing>()
                }

                override fun newArray(size: Int) = arrayOfNulls<LoadingState<*>>(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }

    class IdleState<out D : Any> : DialogState<D>() {
        companion object {
            @JvmField
            @Suppress("unused")
            val CREATOR = object : Parcelable.Creator<IdleState<*>?> {
                override fun createFromParcel(parcel: Parcel): IdleState<*> {
                    parcel.readInt() // 读取占位数据
                    return IdleState<Nothing>()
                }

                override fun newArray(size: Int) = arrayOfNulls<IdleState<*>>(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }

    /**
     * Unlike the others, D is bounded by Serializable because the payload is written with
     * writeSerializable.
     */
    class DataState<out D : Serializable>(val data: D) : DialogState<D>() {
        companion object {
            @JvmField
            @Suppress("unused")
            val CREATOR = object : Parcelable.Creator<DataState<*>?> {
                override fun createFromParcel(parcel: Parcel): DataState<*> {
                    // The !! throws if the parcel holds null; the value read back is typed only as
                    // Serializable, so the result is a DataState of Serializable whatever type was
                    // written.
                    return DataState(parcel.readSerializable()!!)
                }

                override fun newArray(size: Int) = arrayOfNulls<DataState<*>>(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The payload goes through Java serialization inside the parcel, so its whole object
            // graph must be serializable.
            dest.writeSerializable(data)
        }
    }

    class ErrorState<out D : Any> : DialogState<D>() {
        companion object {
            @JvmField
            @Suppress("unused")
            val CREATOR = object : Parcelable.Creator<ErrorState<*>?> {
                override fun createFromParcel(parcel: Parcel): ErrorState<*> {
                    parcel.readInt() // 读取占位数据
                    return ErrorState<Nothing>()
                }

                override fun newArray(size: Int) = arrayOfNulls<ErrorState<*>>(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }

    class SuccessState<out D : Any> : DialogState<D>() {
        companion object {
            @JvmField
            @Suppress("unused")
            val CREATOR = object : Parcelable.Creator<SuccessState<*>?> {
                override fun createFromParcel(parcel: Parcel): SuccessState<*> {
                    parcel.readInt() // 读取占位数据
                    return SuccessState<Nothing>()
                }

                override fun newArray(size: Int) = arrayOfNulls<SuccessState<*>>(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Uses the same placeholder int as the other payload-free states.
            dest.writeInt(1)
        }
    }

    class CancelState<out D : Any> : DialogState<D>() {
        companion object {
            @JvmField
            @Suppress("unused")
            val CREATOR = object : Parcelable.Creator<CancelState<*>?> {
                override fun createFromParcel(parcel: Parcel): CancelState<*> {
                    parcel.readInt() // 读取占位数据
                    return CancelState<Nothing>()
                }

                override fun newArray(size: Int) = arrayOfNulls<CancelState<*>>(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }

    /**
     * Sent once the dialog's view is set up; showFlow filters it out.
     */
    class ShowState<out D : Any> : DialogState<D>() {
        /**
         * Parceled like the other payload-free states: one placeholder int is written, then read
         * back and discarded.
         */
        companion object {
            @JvmField
            @Suppress("unused")
            val CREATOR = object : Parcelable.Creator<ShowState<*>?> {
                override fun createFromParcel(parcel: Parcel): ShowState<*> {
                    parcel.readInt() // 读取占位数据
                    return ShowState<Nothing>()
                }

                override fun newArray(size: Int) = arrayOfNulls<ShowState<*>>(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }
}
