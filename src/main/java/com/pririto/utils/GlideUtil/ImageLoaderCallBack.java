/*
 * Callbacks reporting, for the given view, that an image load completed or failed.
 */
package com.pririto.utils.GlideUtil;

import android.graphics.Bitmap;
import android.view.View;

public interface ImageLoaderCallBack {
    void ImageLoadComplete(View img, Bitmap mBitmap);

    void ImageLoadFail(View img, Bitmap mBitmap);
}
