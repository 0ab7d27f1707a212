/*
 * Redraws a bitmap at its own size with rounded corners and leaves a band of width margin
 * unpainted on every side, as a Glide transformation. The constructors fix radius, margin and
 * corner type, and transform reads them to choose the shapes it draws. getId puts all three values
 * into the id, so instances with different settings stay distinct.
 */
package com.pririto.utils.GlideUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/** Rounds all corners, or only the top ones, of a bitmap inset by margin. */
public class RoundedCornersTransformation extends BitmapTransformation {

    public enum CornerType {
        ALL, TOP
    }

    private final int radius;
    private final int margin;
    private final CornerType cornerType;

    public RoundedCornersTransformation(Context context, int radius, int margin) {
        this(context, radius, margin, CornerType.ALL);
    }

    public RoundedCornersTransformation(Context context, int radius, int margin, CornerType cornerType) {
        super(context);
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(bitmap);
        float right = width - margin;
        float bottom = height - margin;
        // TOP draws a rounded rectangle only two radii tall, then a plain rectangle from one
        // radius down to bottom that covers its lower rounded corners. With width 200, height 100,
        // margin 10 and radius 20, the rounded part spans y 10 to 50 and the square part y 30 to
        // 90. Math.min keeps both shapes inside bottom when the image is short.
        if (cornerType == CornerType.TOP) {
            canvas.drawRoundRect(new RectF(margin, margin, right, Math.min(bottom, margin + radius * 2)), radius, radius, paint);
            canvas.drawRect(new RectF(margin, Math.min(bottom, margin + radius), right, bottom), paint);
        } else {
            canvas.drawRoundRect(new RectF(margin, margin, right, bottom), radius, radius, paint);
        }
        return bitmap;
    }

    @Override
    public String getId() {
        return "RoundedCornersTransformation(radius=" + radius + ", margin=" + margin + ", cornerType=" + cornerType + ")";
    }
}
