/*
 * Registers the app's Glide module so Glide's annotation processor generates the app-level API.
 */
package org.elrofen.tycmemberapp.modules

import com.bumptech.glide.annotation.GlideModule

@GlideModule
class AppGlideModule : com.bumptech.glide.module.AppGlideModule()
