package com.meltatec.ibms.transformation;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * A Glide transformation that rounds the top-left, top-right and bottom-left corners by their own
 * radii (pixels) inside a margin; the bottom-right corner stays square.
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    private static final String ID = "com.meltatec.ibms.transformation.RoundedCornersTransformation";

    private final int topLeftRadius;
    private final int margin;
    private final int topRightRadius;
    private final int bottomLeftRadius;

    public RoundedCornersTransformation(int topLeftRadius, int margin, int topRightRadius, int bottomLeftRadius) {
        this.topLeftRadius = topLeftRadius;
        this.margin = margin;
        this.topRightRadius = topRightRadius;
        this.bottomLeftRadius = bottomLeftRadius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setHasAlpha(true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float tl = topLeftRadius, tr = topRightRadius, bl = bottomLeftRadius;
        Path path = new Path();
        path.addRoundRect(new RectF(margin, margin, width - margin, height - margin),
                new float[]{tl, tl, tr, tr, 0, 0, bl, bl}, Path.Direction.CW);
        new Canvas(bitmap).drawPath(path, paint);
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoundedCornersTransformation)) {
            return false;
        }
        RoundedCornersTransformation other = (RoundedCornersTransformation) o;
        return other.topLeftRadius == topLeftRadius && other.margin == margin
                && other.topRightRadius == topRightRadius && other.bottomLeftRadius == bottomLeftRadius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + topLeftRadius * 1000003 + margin * 10007 + topRightRadius * 101 + bottomLeftRadius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
        messageDigest.update(ByteBuffer.allocate(16).putInt(topLeftRadius).putInt(margin)
                .putInt(topRightRadius).putInt(bottomLeftRadius).array());
    }
}
