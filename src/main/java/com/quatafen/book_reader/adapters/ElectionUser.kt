/*
 * Plain data holder with three mutable strings; generated equality compares all three.
 */
package com.quatafen.book_reader.adapters

data class ElectionUser(var title: String, var description: String, var url_bg: String) {
}
