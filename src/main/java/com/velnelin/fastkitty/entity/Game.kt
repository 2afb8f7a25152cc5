/*
 * Game record parsed from JSON by Gson, with renamed keys mapped through SerializedName, that can
 * also be passed between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel must keep the same field order. areaList goes as a count followed by each
 * GameArea, and the nullable currentArea goes behind a 0/1 flag. isUpgrade is stored as an int.
 */
package com.velnelin.fastkitty.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.velnelin.fastkitty.api.game.GameArea

data class Game(
    val id: Int,
    val title: String,
    val logo: String,
    @SerializedName("pkg_name")
    val packageName: String,
    @SerializedName("node_list")
    val areaList: ArrayList<GameArea>,
    @SerializedName("open_url")
    val url:String? ,
    var currentArea: GameArea?,
    var lastAccTime: Long = 0,
    var version: String?,
    var constraint:Int = 1,
    var status:Int = 0 ,
    @SerializedName("net_auto_change")
    var netAutoChange:Int = 0 ,
    @SerializedName("version_code")
    var versionCode:Long = 0L ,
    var isUpgrade:Boolean = false ,
    val type: Int,
    val domain: String?,
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change on one side must be
     * mirrored on the other or every later field decodes wrongly. The !! on title, logo and
     * packageName throws if a null string was read back.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt().let { count -> ArrayList<GameArea>(count).apply { repeat(count) { add(GameArea.CREATOR.createFromParcel(parcel)) } } },
        parcel.readString(),
        if (parcel.readInt() != 0) GameArea.CREATOR.createFromParcel(parcel) else null,
        parcel.readLong(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.readString()
    ) {}

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(logo)
        parcel.writeString(packageName)
        // Example: with two areas this writes 2 followed by each area's fields, and the
        // constructor reads 2 and calls createFromParcel twice.
        parcel.writeInt(areaList.size)
        areaList.forEach { it.writeToParcel(parcel, 0) }
        parcel.writeString(url)
        // A flag of 1 tells the reader that a GameArea follows. With 0 the reader reads nothing
        // more here and yields null.
        if (currentArea != null) {
            parcel.writeInt(1)
            currentArea!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeLong(lastAccTime)
        parcel.writeString(version)
        parcel.writeInt(constraint)
        parcel.writeInt(status)
        parcel.writeInt(netAutoChange)
        parcel.writeLong(versionCode)
        parcel.writeInt(if (isUpgrade) 1 else 0)
        parcel.writeInt(type)
        parcel.writeString(domain)
    }


    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Game> {
        override fun createFromParcel(parcel: Parcel): Game {
            return Game(parcel)
        }

        override fun newArray(size: Int): Array<Game?> {
            return arrayOfNulls(size)
        }
    }

}
