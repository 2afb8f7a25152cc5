/*
 * Holds one message record and passes it between Android components as a Parcel. writeToParcel
 * flattens the thirteen fields in declaration order, and CREATOR.createFromParcel rebuilds them
 * positionally in that same order, so the two must stay aligned.
 */
package com.velnelin.fastkitty.entity

import android.os.Parcel
import android.os.Parcelable

data class MessageInfo (
    val desc: String,
    val etime: Int,
    val etime_format: String,
    val id: Int,
    val jump_tag: String,
    val jump_type: Int,
    val preview: String,
    var read: Int,
    val stime: Int,
    val stime_format: String,
    val title: String,
    val type: Int,
    val um_key: String
) : Parcelable {
    /**
     * Because read is a var, the parcel holds whatever value it has at the moment of writing.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int): Unit = with(parcel) {
        writeString(desc)
        writeInt(etime)
        writeString(etime_format)
        writeInt(id)
        writeString(jump_tag)
        writeInt(jump_type)
        writeString(preview)
        writeInt(read)
        writeInt(stime)
        writeString(stime_format)
        writeString(title)
        writeInt(type)
        writeString(um_key)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MessageInfo> {
        override fun createFromParcel(source: Parcel): MessageInfo {
            // Each !! throws NullPointerException if the parcel yields null where a string is
            // expected.
            return MessageInfo(
                source.readString()!!, source.readInt(), source.readString()!!,source.readInt(),
                source.readString()!!, source.readInt(), source.readString()!!, source.readInt(),
                source.readInt(), source.readString()!!, source.readString()!!, source.readInt(), source.readString()!!
            )
        }

        override fun newArray(size: Int): Array<MessageInfo?> {
            return arrayOfNulls(size)
        }
    }
}
