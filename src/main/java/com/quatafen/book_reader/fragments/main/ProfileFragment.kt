package com.quatafen.book_reader.fragments.main

/**
 * Request code for gallery results; must differ from other request codes.
 */
const val REQUEST_CODE_GALLERY = 12
