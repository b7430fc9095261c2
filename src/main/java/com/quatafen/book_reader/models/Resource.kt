/*
 * Resource holds one media item's local and remote paths, video variants, duration, selection
 * flags and an integer percentage, and is Parcelable so it can pass through a Parcel.
 * writeToParcel and the Parcel constructor must walk the fields in the same order, and CREATOR
 * calls that constructor to rebuild each item.
 */
package com.quatafen.book_reader.models

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

data class Resource constructor (
    var ID: String? = null,
    var localPath: String? = null,
    var isSelected: Boolean? = null,
    var isVideo: Boolean? = null,
    var remotePath: String? = null,
    var thumnail: String? = null,
    var hls: String? = null,
    var mp4_360p: String? = null,
    var mp4_720p: String? = null,
    var duration: String? = null,
    var percentage: Int = 0
):Parcelable {
    // An instance made without an ID gets a fresh random one
    init {
        if (this.ID == null) this.ID = UUID.randomUUID().toString()
    }

    /**
     * Reads back the fields in the order writeToParcel wrote them, so the ID and percentage are kept.
     */
    constructor(source: Parcel) : this (
        ID = source.readString(),
        localPath = source.readString(),
        isSelected = source.readValue(Boolean::class.java.classLoader) as Boolean?,
        isVideo = source.readValue(Boolean::class.java.classLoader) as Boolean?,
        remotePath = source.readString(),
        thumnail = source.readString(),
        hls =  source.readString(),
        mp4_360p = source.readString(),
        mp4_720p = source.readString(),
        duration = source.readString(),
        percentage = source.readInt()
    )

    /**
     * Write order must match the Parcel constructor field for field; adding or reordering a field
     * on only one side shifts every later read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // If ID was set to null after construction, null is written here and the restored copy
        // gets a new random ID from init.
        dest.writeString(ID)
        dest.writeString(localPath)
        // writeValue is used for the nullable Booleans so that null survives the round trip as
        // distinct from false.
        dest.writeValue(isSelected)
        dest.writeValue(isVideo)
        dest.writeString(remotePath)
        dest.writeString(thumnail)
        dest.writeString(hls)
        dest.writeString(mp4_360p)
        dest.writeString(mp4_720p)
        dest.writeString(duration)
        dest.writeInt(percentage)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Resource> = object : Parcelable.Creator<Resource> {
            override fun createFromParcel(source: Parcel): Resource {
                return Resource(source)
            }

            override fun newArray(size: Int): Array<Resource?> {
                return arrayOfNulls(size)
            }
        }
    }

}
