package com.quatafen.book_reader.tools

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

class Tools {
    companion object{

        fun generateIdByName(name : String) : String {
            var id = name.replace(" ", "_")

            if(id.contains("@"))
                id = id.replace("@", "")

            return "@" + id.toLowerCase()
        }

        /**
         * Reads the DATA column of the first row only, and closes the cursor. Returns null when the
         * resolver returns no cursor or no row.
         */
        fun getPath(uri: Uri, context: Context): String? {
            val projection = arrayOf(MediaStore.Images.Media.DATA)
            val cursor = context.applicationContext.contentResolver.query(uri, projection, null, null, null)

                    if (cursor != null) cursor.use {
                        val column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                        if (cursor.moveToFirst()) return cursor.getString(column_index)
                    }
                    return  null
        }




    }
}
