package com.quatafen.book_reader.tools

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * Lets Glide's annotation processor generate GlideApp in this package.
 */
@GlideModule
class ReaderGlideModule : AppGlideModule()
