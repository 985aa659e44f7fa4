/*
 * Registers the app-wide Glide module without changing any default options.
 */
package com.obrira.android.base

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class MyAppGlideModule : AppGlideModule()
