@file:JvmName("GalleryActivityKt")

package com.quatafen.book_reader.ui

/**
 * Page size for incremental loading, which fills three rows of the four-column grid.
 */
const val ITEMS_PER_PAGE = 12
/**
 * Request code matched in onRequestPermissionsResult.
 */
const val MY_PERMISSIONS_REQUEST_STORAGE = 9
