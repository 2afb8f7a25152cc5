/*
 * Discover tab entry holding an id, key and title that can be passed between Android components as
 * a Parcelable.
 */
package com.velnelin.fastkitty.entity

import android.os.Parcel
import android.os.Parcelable

data class DiscoverTab(val id:Int , val key:String , val title:String,):Parcelable {
    /**
     * Reads id, key and title in the order writeToParcel writes them. The !! throws if a null
     * string was read back.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(key)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DiscoverTab> {
        override fun createFromParcel(parcel: Parcel): DiscoverTab {
            return DiscoverTab(parcel)
        }

        override fun newArray(size: Int): Array<DiscoverTab?> {
            return arrayOfNulls(size)
        }
    }
}
