/*
 * Glide stream loader for String models. It turns an http or https address into a GlideUrl that
 * carries a fixed referer header. Its Factory gives every loader it builds one shared cache of up
 * to 500 built GlideUrl objects, keyed by model and size.
 */
package com.pririto.utils.GlideUtil;

import android.content.Context;

import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;

import java.io.InputStream;

public class TbxImageLoader extends BaseGlideUrlLoader<String> {
    public TbxImageLoader(Context context, ModelCache<String, GlideUrl> modelCache) {
        super(context, modelCache);
    }

    @Override
    protected String getUrl(String model, int width, int height) {
        // The scheme is matched anywhere in the string. Any other model yields null, so this
        // loader supplies no URL for it.
        if (model.contains("http://") || model.contains("https://")) {
            return model;
        }
        return null;
    }

    @Override
    protected Headers getHeaders(String model, int width, int height) {
        // The same header goes out for every model and size.
        LazyHeaders.Builder builder = new LazyHeaders.Builder();
        builder.addHeader("referer", "http://www.images.example");
        return builder.build();
    }

    public static class Factory implements ModelLoaderFactory<String, InputStream> {
        private final ModelCache<String, GlideUrl> modelCache = new ModelCache<String, GlideUrl>(500);

        @Override
        public ModelLoader<String, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new TbxImageLoader(context, modelCache);
        }

        @Override
        public void teardown() {

        }
    }
}
