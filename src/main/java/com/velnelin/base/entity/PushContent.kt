package com.velnelin.base.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * A push message as its JSON payload carries it. type 0 is not shown; version and versionTag are
 * the version condition (tag and comparison); jumpType and jumpTag say what a tap opens.
 */
data class PushContent(
    val type: Int = 0,
    val version: String? = null,
    val versionTag: String? = null,
    val logo: String = "",
    val title: String = "",
    val content: String = "",
    val sendTime: Long = 0,
    val jumpType: Int = 0,
    val jumpTag: String = ""
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int): Unit = with(parcel) {
        writeInt(type)
        writeString(version)
        writeString(versionTag)
        writeString(logo)
        writeString(title)
        writeString(content)
        writeLong(sendTime)
        writeInt(jumpType)
        writeString(jumpTag)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PushContent> {
        override fun createFromParcel(source: Parcel): PushContent = PushContent(
            source.readInt(), source.readString(), source.readString(), source.readString() ?: "",
            source.readString() ?: "", source.readString() ?: "", source.readLong(), source.readInt(),
            source.readString() ?: ""
        )

        override fun newArray(size: Int): Array<PushContent?> = arrayOfNulls(size)
    }
}
