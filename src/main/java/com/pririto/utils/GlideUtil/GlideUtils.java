/*
 * Wraps Glide requests for the app's images. Many methods first rewrite an http address to ask for
 * webp output, then pass it through judgeIslineImageToHead, which wraps network addresses in a
 * GlideUrl carrying a fixed referer header. Because webp runs first, the header wrap sees the
 * final address. The request then either goes into an ImageView, usually with the boypic drawable
 * as placeholder and error image, or blocks the caller until a Bitmap or a cached File is ready.
 * The class holds no state, and each call builds a new request from the Context it is given.
 */
package com.pririto.utils.GlideUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.pririto.R;

import java.io.File;
import java.util.concurrent.ExecutionException;

public class GlideUtils {
    /**
     * The load is bound to the application context, so it is not paused or cleared with an
     * Activity or Fragment lifecycle. asBitmap decodes a single still image, so an animated source
     * shows one frame.
     */
    private void loadImageSimpleTargetApplicationContext(Context mContext,String path, final ImageView imageView){
        Glide.with(mContext.getApplicationContext()).load(judgeIslineImageToHead(path))
                .asBitmap()
                .into(imageView);
    }

    /**
     * @param imagePath  图片的路径
     * @param mNearbyImg 图片所显示的ImageView
     */
    public void loadImageThumbnailRequest(Context mContext,String imagePath, ImageView mNearbyImg) {
        // The thumbnail request loads imagePath as a plain String, with neither the webp step nor
        // the referer wrap. Glide shows it while the full request below is still running.
        DrawableRequestBuilder<String> thumbnailRequest = Glide
                .with(mContext)
                .load(imagePath);
        // The full request loads the same path, wrapped with the referer header when it is a
        // network address.
        Glide
                .with(mContext)
                .load(judgeIslineImageToHead(imagePath))
                .thumbnail(thumbnailRequest)
                .into(mNearbyImg);
    }

    /**
     * An http address asks for webp output: as a query parameter, or, when it already has an
     * x-oss-process chain, as one more step of that chain. Other addresses are returned as they are.
     */
    public static String webp(String uri) {
        // Only the plain http scheme is matched, so an https address comes back unchanged. A null
        // uri throws NullPointerException here.
        if (uri.startsWith("http://")) {
            if (!uri.contains("x-oss-process")) {
                uri += (uri.contains("?") ? "&" : "?") + "x-oss-process=image/format,webp";
            } else {
                uri += "/format,webp";
            }
        }
        return uri;
    }

    /**
     * 通过glide加载bitmap
     *
     * @param mContext
     * @param uri
     * @param w
     * @param h
     * @return
     */
    public Bitmap Glide_getBitmap(Context mContext, String uri, int w, int h) {
        uri = webp(uri);
        Bitmap myBitmap = null;
        try {
            // into(w, h) returns a future instead of binding a view. get() blocks the calling
            // thread until the Bitmap is decoded. On an interrupt or a failed load the trace is
            // printed and null is returned, so callers must check for null.
            FutureTarget<Bitmap> target = Glide.with(mContext).load(judgeIslineImageToHead(uri)).asBitmap().into(w, h);
            myBitmap = target.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return myBitmap;
    }

    /**
     * 通过glide获取本地缓存路径
     *
     * @param mContext
     * @param uri
     * @param w
     * @param h
     * @return
     */
    public String Glidde_getLocePath(Context mContext, String uri, int w, int h) {
        String path = "";
        // downloadOnly fetches the source into Glide's disk cache without decoding it, and the
        // future resolves to the cached File. No webp step is applied, so the file holds the
        // address as given. get() blocks the caller, and on failure path stays the empty string it
        // started as.
        FutureTarget<File> future = Glide.with(mContext)
                .load(judgeIslineImageToHead(uri))
                .downloadOnly(w, h);
        File cacheFile = null;
        try {
            cacheFile = future.get();
            path = cacheFile.getAbsolutePath();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * No transformation is set, so Glide picks crop or fit from the ImageView's scale type. The
     * catch only covers errors raised while building the request, such as a null uri reaching
     * webp. A load that fails later shows the boypic error drawable instead of throwing.
     */
    public void Glidde_loadImageBanner(final Context mContext, String uri, final ImageView imageView) {
        try {
            uri = webp(uri);
            Glide.with(mContext).load(judgeIslineImageToHead(uri))
                    .crossFade()
                    .error(R.drawable.boypic)
                    .placeholder(R.drawable.boypic)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * centerCrop fills the whole view and trims the overflow. crossFade fades from the placeholder
     * into the loaded image.
     */
    public void Glidde_loadImage(final Context mContext, String uri, final ImageView imageView) {
        try {
            uri = webp(uri);
            Glide.with(mContext).load(judgeIslineImageToHead(uri))
                    .centerCrop()
                    .crossFade()
                    .error(R.drawable.boypic)
                    .placeholder(R.drawable.boypic)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The chain is the same as in Glidde_loadImageBanner, with no explicit transformation.
     */
    public void Glidde_loadImagefitCenter(final Context mContext, String uri, final ImageView imageView) {
        try {
            uri = webp(uri);
            Glide.with(mContext).load(judgeIslineImageToHead(uri))
                    .crossFade()
                    .error(R.drawable.boypic)
                    .placeholder(R.drawable.boypic)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // Network URLs get wrapped with a referer header; anything else is loaded as is
    private Object judgeIslineImageToHead(String url) {
        // The Object return lets Glide choose its GlideUrl loader for wrapped addresses and its
        // String loader for everything else, such as local paths.
        if (url.contains("http://") || url.contains("https://")) {
            GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                    .addHeader("referer", "http://www.images.example")
                    .build());
            return glideUrl;
        }
        return url;
    }
    /**
     * Overload for a drawable resource id. The id goes straight to Glide with no webp step or
     * header wrap, since neither applies to a resource.
     */
    public void Glidde_loadImage(final Context mContext, int uri, final ImageView imageView) {
        try {

            Glide.with(mContext).load(uri)
                    .centerCrop()
                    .crossFade()
                    .error(R.drawable.boypic)
                    .placeholder(R.drawable.boypic)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No placeholder is set, so no drawable stands in for the image while it loads. A failure
     * still shows the error drawable.
     */
    public void Glidde_loadSplashImage(final Context mContext, String uri, final ImageView imageView) {
        try {
            uri = webp(uri);
            Glide.with(mContext).load(judgeIslineImageToHead(uri))
                    .centerCrop()
                    .crossFade()
                    .error(R.drawable.boypic)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The chain is the same as in Glidde_loadImageBanner.
     */
    public void Glidde_loadImage1(final Context mContext, String uri, final ImageView imageView) {
        try {
            uri = webp(uri);
            Glide.with(mContext).load(judgeIslineImageToHead(uri))
                    .crossFade()
                    .error(R.drawable.boypic)
                    .placeholder(R.drawable.boypic)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * override fixes the decode size at w by h pixels instead of the view's measured size, and
     * centerCrop crops to that size. This path skips the webp step.
     */
    public void Glidde_loadOverrideImage(final Context mContext, String uri, final ImageView imageView, int w, int h) {
        try {
            Glide.with(mContext).load(judgeIslineImageToHead(uri))
                    .centerCrop()
                    .crossFade()
                    .error(R.drawable.boypic)
                    .placeholder(R.drawable.boypic)
                    .override(w, h)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 不使用内存缓存
     *
     * @param mContext
     * @param uri
     * @param imageView
     */
    public void Glidde_load_skipMemoryCache(final Context mContext, String uri, final ImageView imageView) {
        try {
            // The decoded image is neither read from nor written to the memory cache, but the disk
            // cache still serves it. No webp step is applied.
            Glide.with(mContext).load(judgeIslineImageToHead(uri))
                    .centerCrop()
                    .crossFade()
                    .error(R.drawable.boypic)
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.boypic)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 不使用磁盘缓存
     *
     * @param mContext
     * @param uri
     * @param imageView
     */
    public void Glidde_load_diskCacheStrategy(final Context mContext, String uri, final ImageView imageView) {
        try {
            // DiskCacheStrategy.NONE keeps neither source nor result on disk. A repeat load comes
            // from memory when it is still there, and otherwise from the source again.
            Glide.with(mContext).load(judgeIslineImageToHead(uri))
                    .centerCrop()
                    .crossFade()
                    .error(R.drawable.boypic)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.boypic)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 不使用内存缓存和本地缓存
     *
     * @param mContext
     * @param uri
     * @param imageView
     */
    public void Glidde_load_TowNone(final Context mContext, String uri, final ImageView imageView) {
        try {
            // With both caches off, every call fetches and decodes the image from its source
            // again.
            Glide.with(mContext).load(judgeIslineImageToHead(uri))
                    .centerCrop()
                    .crossFade()
                    .error(R.drawable.boypic)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.boypic)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void Glidde_loadRoudImage(final Context mContext, String uri, final ImageView imageView, int radius) {
        try {
            uri = webp(uri);
            // radius and the context go straight to RoundedCornersTransformation, which
            // bitmapTransform applies to the decoded bitmap before display.
            Glide.with(mContext).load(judgeIslineImageToHead(uri))
                    .centerCrop()
                    .crossFade()
                    .error(R.drawable.boypic)
                    .placeholder(R.drawable.boypic)
                    .bitmapTransform(new RoundedCornersTransformation(mContext, radius, 0))
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadImageSimpleTarget(Context mContext,String path, Target target){
        // path goes to Glide as a plain String, without the webp step or header wrap. The decoded
        // Bitmap is delivered to target's callbacks instead of to a view.
        Glide.with(mContext).load(path)
                .asBitmap()
                .into(target);
    }

    public void Glidde_loadRoudImage2(final Context mContext, String uri, final ImageView imageView, int radius) {
        try {
            uri = webp(uri);
            // Differs from Glidde_loadRoudImage only by passing CornerType.TOP to the same
            // transformation.
            Glide.with(mContext).load(judgeIslineImageToHead(uri))
                    .centerCrop()
                    .crossFade()
                    .error(R.drawable.boypic)
                    .placeholder(R.drawable.boypic)
                    .bitmapTransform(new RoundedCornersTransformation(mContext, radius, 0, RoundedCornersTransformation.CornerType.TOP))
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void Glidde_loadCropCircleImage(final Context mContext, String uri, final ImageView imageView) {
        try {
            uri = webp(uri);
            // CropCircleTransformation gets the context and is applied as a bitmap transform. The
            // fetch uses the same webp and header steps as the other loaders.
            Glide.with(mContext).load(judgeIslineImageToHead(uri))
                    .centerCrop()
                    .crossFade()
                    .error(R.drawable.boypic)
                    .placeholder(R.drawable.boypic)
                    .bitmapTransform(new CropCircleTransformation(mContext))
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void Glidde_loadGifImage(final Context mContext, String uri, final ImageView imageView) {
        try {
            // A gif stays a gif: the webp step would give the GIF decoder another format.
            if (!uri.endsWith(".gif")) {
                uri = webp(uri);
            }
            Glide.with(mContext).load(judgeIslineImageToHead(uri))
                    .asGif()
                    .error(R.drawable.boypic)
                    .placeholder(R.drawable.boypic)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void Glidde_loadLocVideo(final Context mContext, String path, final ImageView imageView) {
        try {
            // path must be a local file path. It is turned into a file Uri, and the video shows as
            // a still frame.
            Glide.with(mContext)
                    .load(Uri.fromFile(new File(path)))
                    .asBitmap()
                    .error(R.drawable.boypic)
                    .placeholder(R.drawable.boypic)
                    .into(imageView);
        } catch (Exception e) {
            // Catches errors raised while building the request, such as a null path reaching new
            // File. An unreadable file instead ends in the error drawable.
            e.printStackTrace();
        }
    }

    public Bitmap loadShareBitmap200(final Context mContext, String uri) {
        Bitmap myBitmap = null;
        try {
            uri = webp(uri);
            // Blocks until a 200 by 200 center-cropped Bitmap is ready. Any exception, including
            // an interrupt or a failed load, is printed and null is returned.
            FutureTarget<Bitmap> futureTarget = Glide.with(mContext)
                    .load(judgeIslineImageToHead(uri))
                    .asBitmap()
                    .centerCrop().into(200, 200);
            myBitmap = futureTarget.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myBitmap;
    }

    public void loadBitmapFromGidleFitCenter(final Context mContext, String path, ImageView imageView) {
        try {
            path = webp(path);
            // fitCenter scales the whole image to fit inside the view while keeping its aspect
            // ratio, so parts of the view may stay empty.
            Glide.with(mContext)
                    .load(judgeIslineImageToHead(path))
                    .fitCenter()
                    .crossFade()
                    .error(R.drawable.boypic)
                    .placeholder(R.drawable.boypic)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Bitmap loadBitmap(final Context mContext, String path, int width, int height) {
        Bitmap bitmap = null;
        try {
            path = webp(path);
            // Skipping the memory cache makes each call decode a new Bitmap at width by height,
            // though the disk cache is still used. Like the other blocking loaders, this returns
            // null on any failure.
            FutureTarget<Bitmap> b = Glide.with(mContext)
                    .load(judgeIslineImageToHead(path))
                    .asBitmap()
                    .skipMemoryCache(true)
                    .into(width, height);
            bitmap = b.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
