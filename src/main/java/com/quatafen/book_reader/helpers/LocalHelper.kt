/*
 * Stores the signed-in client and a list of saved posts as Gson JSON in the default
 * SharedPreferences under the keys "client" and "post", and reads them back. Writes use apply(),
 * so they are saved to disk in the background.
 */
package com.quatafen.book_reader.helpers

import android.content.Context
import android.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quatafen.book_reader.models.Post
import com.quatafen.book_reader.models.User

class LocalHelper(val context: Context) {
    /**
     * Passing null stores the JSON text "null", which the client getter reads back as null.
     */
    fun setClient(user:User?){
        val gson = Gson()
        val json = gson.toJson(user)
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = prefs.edit()
        editor.putString("client",json)
        editor.apply()
    }
    fun setPostSaved(post:ArrayList<Post>?){
        val gson = Gson()
        val json = gson.toJson(post)
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = prefs.edit()
        editor.putString("post",json)
        editor.apply()
    }
    fun getPostSaved():ArrayList<Post>?{
        val gson = Gson()
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val json = prefs.getString("post",null)
        if(json != null){
            // Gson builds an ArrayList for a List type, which matches the declared return type.
            val type = object : TypeToken<List<Post>>(){}.type
            if(type != null){
                return gson.fromJson(json, type)
            }
        }
        return null
    }
    /**
     * Reads and parses the stored JSON on every access; with no stored value, or JSON that fails
     * to parse, it returns null.
     */
    val client: User?
        get() {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val json = prefs.getString("client",null)
            val gson = Gson()
            return try{
                return gson.fromJson(json,User::class.java)
            }catch (e:Exception){
                null
            }
        }
}
