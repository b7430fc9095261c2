/*
 * Lists the upload kinds, video, image and text, that can succeed.
 */
package com.quatafen.book_reader.models

enum class TypeSuccessUpload{
    VIDEO_UPLOAD,
    IMAGE_UPLOAD,
    TEXT_UPLOAD
}
