package com.gartenex.dinsowmini

import com.bumptech.glide.module.AppGlideModule

/**
 * Glide's default configuration applies because this subclass overrides nothing.
 */
public class MainAppGlideModule : AppGlideModule() {
}
