/*
 * Carries four strings and parcels them in declaration order, and createFromParcel reads them back
 * positionally. Because every field is a String, reordering either side swaps values without any
 * error.
 */
package com.velnelin.fastkitty.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * This is not a data class, so equals, hashCode and toString are the defaults inherited from Any.
 */
class RegisterGame(
    val js_code: String,
    val register_hint: String,
    val register_url: String,
    val subscribe_url: String
):Parcelable{
    override fun writeToParcel(parcel: Parcel, flags: Int): Unit = with(parcel) {
        writeString(js_code)
        writeString(register_hint)
        writeString(register_url)
        writeString(subscribe_url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RegisterGame> {
        override fun createFromParcel(source: Parcel): RegisterGame {
            return RegisterGame(
                source.readString()!!, source.readString()!!,source.readString()!!,
                source.readString()!!
            )
        }

        override fun newArray(size: Int): Array<RegisterGame?> {
            return arrayOfNulls(size)
        }
    }
}
