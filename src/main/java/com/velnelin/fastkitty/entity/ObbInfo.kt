/*
 * Describes a file by url, md5_file string and size. Gson can read it from JSON, and Android can
 * pass it as a Parcel.
 */
package com.velnelin.fastkitty.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ObbInfo(
    val url: String,
    @SerializedName("md5")
    val md5_file: String,
    val size: Long
): Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(url)
        writeString(md5_file)
        writeLong(size)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ObbInfo> {
        override fun createFromParcel(source: Parcel): ObbInfo {
            return ObbInfo(
                source.readString()!!, source.readString()!!, source.readLong()
            )
        }

        override fun newArray(size: Int): Array<ObbInfo?> {
            return arrayOfNulls(size)
        }
    }
}
