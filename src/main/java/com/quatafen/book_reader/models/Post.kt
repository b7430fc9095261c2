/*
 * Models a post that can be passed between Android components as a Parcelable. The secondary
 * constructor rebuilds a Post by reading fields in exactly the order writeToParcel writes them.
 * CREATOR sends all unparceling through that constructor. The nested post field is never written,
 * so a parceled copy always comes back with post set to null.
 */
package com.quatafen.book_reader.models

import android.os.Parcel
import android.os.Parcelable

data class Post(
        var _id: String? = null,
        var type: Int? = null,
        var text: String? = null,
        var backgroundColor: String? = null,
        var date_mobile: String? = null,
        var source: ArrayList<Resource>? = null,
        var isReacted: Boolean? = null,
        var user: User? = null,
        var isLoading: Boolean = false,
        var isInner: Boolean = false,
        var post: Post? = null
) : Parcelable {



    /**
     * Reads must match the writeToParcel order field for field. Reordering either side shifts
     * every later value.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString(),
            source.readString(),
            source.readString(),
            source.createTypedArrayList(Resource.CREATOR),
            source.readValue(Boolean::class.java.classLoader) as Boolean?,
            source.readParcelable<User>(User::class.java.classLoader),
            1 == source.readInt(),
            1 == source.readInt(),
            null
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(_id)
        // writeValue keeps null apart from any number, which writeInt could not do.
        writeValue(type)
        writeString(text)
        writeString(backgroundColor)
        writeString(date_mobile)
        writeTypedList(source)
        writeValue(isReacted)
        writeParcelable(user, 0)
        // Booleans travel as 1 or 0, and the constructor treats only 1 as true.
        writeInt((if (isLoading) 1 else 0))
        writeInt((if (isInner) 1 else 0))
    }

    override fun describeContents() = 0

    companion object {
        const val TYPE_TEXT =  15
        const val TYPE_GALLERY =  10
        const val TYPE_SHARE =  20
        const val TYPE_VIDEO =  19
        const val TYPE_MAP =  17
        const val TYPE_PHOTO_CHANGE =  25
        const val TYPE_FIND = 35

        @JvmField
        val CREATOR: Parcelable.Creator<Post> = object : Parcelable.Creator<Post> {
            override fun createFromParcel(source: Parcel): Post = Post(source)
            override fun newArray(size: Int): Array<Post?> = arrayOfNulls(size)
        }
    }
}
