/*
 * Turns a Firebase DataSnapshot into a Comment, reading fields from the snapshot's map value and
 * building the nested "user" map into a User. A field is only copied when its key is present,
 * except _id and date. Those two are first set from toString() on the raw value, which in Kotlin
 * yields the text "null" when the key is absent.
 */
package com.quatafen.book_reader.helpers

import com.google.firebase.database.DataSnapshot
import com.quatafen.book_reader.models.Comment
import com.quatafen.book_reader.models.User

object FirebaseParser {
    val TAG = "FirebaseParser"
    fun parseComment(dataSnapshot:DataSnapshot): Comment{
        // Throws ClassCastException if the snapshot's value is not a map, e.g. a plain string or a
        // null value.
        val comment = dataSnapshot.value as HashMap<*,*>
        val new_comment = Comment()
        new_comment._id = comment["_id"].toString()
        new_comment.date = comment["date"].toString()
        new_comment.isUploading = false
        if(comment["text"] != null){
            new_comment.text = comment["text"].toString()
        }
        if(comment["_id"] != null){
            new_comment._id = comment["_id"].toString()
        }
        if(comment["date"] != null){
            new_comment.date = comment["date"].toString()
        }
        if(comment["type"] != null){
            // The type is read back as text and converted, so a value that is not an integer
            // throws NumberFormatException.
            new_comment.type = comment["type"].toString().toInt()
        }
        if(comment["source"] != null){
            new_comment.source = comment["source"].toString()
        }
        if(comment["user"] != null){
            // The nested user must itself be a map, or the cast throws.
            new_comment.user = parseRawUser(comment["user"] as HashMap<*, *>)
        }
        return new_comment
    }

    private fun parseRawUser(userHash: HashMap<*,*>):User{
        val user = User()
        if(userHash["user_name"] != null){
            user.user_name = userHash["user_name"].toString()
        }
        if(userHash["profile_url"] != null){
            user.profile_url = userHash["profile_url"].toString()
        }
        if(userHash["uid"] != null){
            user.uid = userHash["uid"].toString()
        }
        if(userHash["_id"] != null){
            user._id = userHash["_id"].toString()
        }
        if(userHash["secondary_id"] != null){
            user.secondary_id = userHash["secondary_id"].toString()
        }
        return user
    }
}
