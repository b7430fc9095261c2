/*
 * User holds a profile's identifiers, name, profile and banner URLs, lema text, email, post and
 * follower counts and flags, and is Parcelable. writeToParcel and the Parcel constructor walk the
 * twelve fields in the same order, and CREATOR uses that constructor to rebuild users. toHash
 * builds a map from a subset of the fields.
 */
package com.quatafen.book_reader.models

import android.os.Parcel
import android.os.Parcelable

data class User constructor(
    var _id: String? = null,
    var user_name: String? = null,
    var secondary_id: String? = null,
    var profile_url: String? = null,
    var lema: String? = null,
    var email: String? = null,
    var uid: String? = null,
    var isFanPage: Boolean? = null,
    var totalPost: Int? = null,
    var totalFollowers: Int? = null,
    var isFromSocialMedia: Boolean? = null,
    var banner: String? = null
) : Parcelable {

    constructor(source: Parcel) : this(
        _id = source.readString(),
        user_name = source.readString(),
        secondary_id = source.readString(),
        profile_url = source.readString(),
        lema = source.readString(),
        email = source.readString(),
        uid = source.readString(),
        isFanPage = source.readValue(Boolean::class.java.classLoader) as Boolean?,
        totalPost = source.readValue(Int::class.java.classLoader) as Int?,
        totalFollowers = source.readValue(Int::class.java.classLoader) as Int?,
        isFromSocialMedia = source.readValue(Boolean::class.java.classLoader) as Boolean?,
        banner = source.readString()
    )

    /**
     * Nullable Int and Boolean fields go through writeValue, which also records null, so a
     * totalPost of null comes back as null rather than 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(_id)
        dest.writeString(user_name)
        dest.writeString(secondary_id)
        dest.writeString(profile_url)
        dest.writeString(lema)
        dest.writeString(email)
        dest.writeString(uid)
        dest.writeValue(isFanPage)
        dest.writeValue(totalPost)
        dest.writeValue(totalFollowers)
        dest.writeValue(isFromSocialMedia)
        dest.writeString(banner)
    }

    // user_name, _id, uid and secondary_id are required; profile_url and banner are optional
    fun toHash(): HashMap<String, Any>{
        val hash = HashMap<String, Any>()
        // Each !! throws NullPointerException when its field is null, so call toHash only on a
        // user whose required fields are set.
        hash.put("user_name", this.user_name!!)
        hash.put("_id", this._id!!)
        hash.put("uid", this.uid!!)
        // Optional values are added only when non-null, because the map's value type Any does not
        // allow nulls; email, lema, the counts and the flags are never included.
        this.profile_url?.let {
            hash.put("profile_url", it)
        }

        this.banner?.let {
            hash.put("banner", it)
        }
        hash.put("secondary_id", this.secondary_id!!)

        return hash
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<User> = object : Parcelable.Creator<User> {
            override fun createFromParcel(source: Parcel): User {
                return User(source)
            }

            override fun newArray(size: Int): Array<User?> {
                return arrayOfNulls(size)
            }
        }
    }

}
