/*
 * Holds the connection details of one VPN node, decoded from JSON with log_id and game_type mapped
 * from snake-case keys, and lets it pass between Android components as a Parcelable. writeToParcel
 * and Creator.createFromParcel must stay in step: every field is written and read back in the same
 * order. The nullable protocol and vpnConfig fields are each preceded by a presence flag of 1 or
 * 0.
 */
package com.velnelin.fastkitty.api.node

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VpnNode(
    val host: String,
    val port: String,
    val username: String,
    val password: String,
    @SerializedName(
        value = "log_id"
    ) val logId: Int,
    val type: Int = 0,
    @SerializedName(
        value = "game_type"
    ) val gameType: Int,
    var routeList: MutableList<String>?,
    var protocol: Int? = 2,
    var dnsList: MutableList<String>?,
    var vpnConfig: HashMap<String, String>?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order of writes here defines the parcel layout, so any change must be mirrored in
     * createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(host); dest.writeString(port); dest.writeString(username); dest.writeString(
        password
    ); dest.writeInt(logId); dest.writeInt(type); dest.writeInt(gameType); dest.writeStringList(
        routeList
    ); if (protocol != null) {
            // Protocol 2 is written as 1 then 2, while null is written as a single 0.
            dest.writeInt(1); dest.writeInt(protocol!!)
        } else {
            dest.writeInt(0)
        }; dest.writeStringList(
        dnsList
    ); if (vpnConfig != null) {
            // A map with two entries is written as 1, then 2, then key and value strings
            // alternating.
            dest.writeInt(1); dest.writeInt(vpnConfig!!.size); for (entry in vpnConfig!!) {
                dest.writeString(entry.key); dest.writeString(
                entry.value
            )
            }
        } else {
            dest.writeInt(0)
        }
    }

    class Creator : Parcelable.Creator<VpnNode> {
        override fun createFromParcel(source: Parcel): VpnNode {
            return VpnNode(
                host = source.readString()!!,
                port = source.readString()!!,
                username = source.readString()!!,
                password = source.readString()!!,
                logId = source.readInt(),
                type = source.readInt(),
                gameType = source.readInt(),
                routeList = source.createStringArrayList(),
                protocol = if (source.readInt() != 0) source.readInt() else null,
                dnsList = source.createStringArrayList(),
                vpnConfig = if (source.readInt() != 0) {
                    // t is the entry count written by writeToParcel. The map is presized to t and
                    // filled with t key-value pairs.
                    val t = source.readInt(); HashMap<String, String>(t).apply {
                    for (i in 0 until t) put(
                        source.readString()!!, source.readString()!!
                    )
                }
                } else {
                    null
                }
            )
        }

        override fun newArray(size: Int): Array<VpnNode?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a parcel.
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VpnNode> = Creator()
    }
}
