/*
 * Models a text or photo comment with its date, author and upload flag, and flattens it into a
 * string-keyed map.
 */
package com.quatafen.book_reader.models

import java.util.UUID

data class Comment(
    var _id: String? = null,
    var text: String? = null,
    var source : String? = null,
    var local : String? = null,
    var date: String? = null,
    var user: User? = null,
    var type: Int? = null,
    var isUploading: Boolean = true,
) {

    companion object {
        const val TYPE_TEXT = 15
        const val TYPE_PHOTO = 10
    }

    /**
     * Runs after the constructor; a comment made without an _id gets a fresh random UUID.
     */
    init {
        if (_id == null) _id = UUID.randomUUID().toString()
    }

    /**
     * Puts text, _id, date, the user's own map and type; each is forced non-null, so a missing one
     * throws. Source is added only when set, and local and isUploading are never included.
     */
    fun toHash(): HashMap<String, Any?> {
        val hashMap: HashMap<String, Any?> = HashMap()
        hashMap["text"] = this.text!!
        hashMap["_id"] = this._id!!
        if (this.source != null) {
            hashMap["source"] = this.source!!
        }
        hashMap["date"] = this.date!!
        hashMap["user"] = this.user!!.toHash()
        hashMap["type"] = this.type!!
        return hashMap
    }
}
