package com.garvarex.saul.mundomanga3.lib;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide's annotation compiler generates GlideApp in this package from this class.
 */
@GlideModule
public final class MyAppGlideModule extends AppGlideModule {
}
