package com.sollario.reader_sdk.component.images.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Makes Glide's annotation processor generate GlideApp, GlideRequests and GlideRequest here.
 */
@GlideModule
public final class PSGlideModule extends AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        // Off, so Glide doesn't scan the manifest for older modules and this module alone
        // configures it.
        return false;
    }
}
