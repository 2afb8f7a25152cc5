/*
 * Carries a game area's id and title across Android components by flattening both into a Parcel.
 */
package com.velnelin.fastkitty.api.game

import android.os.Parcel
import android.os.Parcelable

data class GameArea(
    val id: Int,
    val title: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
    }

    companion object CREATOR : Parcelable.Creator<GameArea> {
        override fun createFromParcel(parcel: Parcel): GameArea {
            // Reads in the write order, id then title; the !! throws if the parceled title is
            // null.
            return GameArea(parcel.readInt(), parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<GameArea?> {
            return arrayOfNulls(size)
        }

    }

}
