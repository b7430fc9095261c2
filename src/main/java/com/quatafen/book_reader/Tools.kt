/*
 * Holds a static helper that queries the content resolver for a URI's MediaStore data column and
 * returns the first row's value as a path.
 */
package com.quatafen.book_reader

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore

class Tools {
    companion object {
        // Resolves a content URI to a file path through its data column
        fun getPath(uri: Uri, context: Context): String? {
            var filePath: String? = null
            val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
            val cursor: Cursor? = context.applicationContext.contentResolver.query(
                uri, filePathColumn, null, null, null
            )

            // use closes the cursor when the block ends; the result stays null if the query
            // returned no cursor or no rows.
            cursor?.use {
                // Throws IllegalArgumentException if the provider's result has no data column.
                val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                if (cursor.moveToFirst()) filePath = cursor.getString(columnIndex)
            }

            return filePath
        }
    }


}
