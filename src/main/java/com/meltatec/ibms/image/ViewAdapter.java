/*
 * Static helpers that put remote or resource images into an ImageView through Glide, each choosing
 * its own mix of size override, placeholder, error drawable and transformation (rounded corners,
 * circle crop, blur, or a layout resize after loading). Every URI entry point first checks the
 * string: if it is empty or lacks the substring "http", the error or placeholder resource is
 * loaded with setImageResId instead of a network request. Loads request a 20% thumbnail first
 * where thumbnail is used. Exceptions while starting a request are swallowed, so a failed start
 * leaves the view showing whatever it had.
 */
package com.meltatec.ibms.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.meltatec.ibms.transformation.RoundedCornersTransformation;
import com.meltatec.ibms.util.BlurBitmapUtil;
import com.meltatec.ibms.util.CommonUtils;
import com.meltatec.ibms.util.StringUtil;

import java.security.MessageDigest;

public final class ViewAdapter {
    /**
     * Loads a URI without resizing; when placeholder equals -100, neither a placeholder nor an
     * error drawable is set, so a failed load shows nothing.
     */
    public static void setImageUri(ImageView iv, String imageUri, int placeholder, int errorResId) {
        RequestOptions options = new RequestOptions();
        if (placeholder != -100) {
            options.placeholder(placeholder).error(errorResId);
        }

        // The test is a substring match, so any string containing "http" anywhere, not only at the
        // start, goes to Glide.
        if (StringUtil.isEmpty(imageUri) || !imageUri.contains("http")) {
            // Loading the fallback through Glide rather than setting the resource directly
            // replaces any earlier Glide request on this view, so a slow older load cannot
            // overwrite it later.
            setImageResId(iv, errorResId);
        } else {
            // Glide.with throws for a destroyed activity; catching here keeps such a late call
            // from crashing the caller.
            try {
                Glide.with(iv.getContext())
                        .load(imageUri)
                        .thumbnail(0.2f)
                        .apply(options)
                        .into(iv);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Unlike the other URI methods, the string is not checked, so an empty or non-http value is
     * passed straight to Glide; radius goes to RoundedCorners unconverted, as pixels.
     */
    public static void setRoundeCornersImageUri(ImageView iv, int radius, String imageUri, int placeholder, int errorResId) {
        RequestOptions options = new RequestOptions();
        if (placeholder != -100) {
            options.placeholder(placeholder).error(errorResId);
        }
        // The transform is applied after the -100 check, so rounding is used even when no
        // placeholder or error drawable is set.
        options.transform(new RoundedCorners(radius));

        try {
            Glide.with(iv.getContext())
                    .load(imageUri)
                    .thumbnail(0.2f)
                    .apply(options)
                    .into(iv);
        } catch (Exception ignored) {
        }

    }

    /**
     * Decodes the image at a fixed iconSize square; the placeholder and error drawables are always
     * set here, with no -100 case.
     */
    public static void setImageUri(ImageView view, String imageUri, int placeholder, int error, int iconSize) {
        if (StringUtil.isEmpty(imageUri) || !imageUri.contains("http")) {
            setImageResId(view, error);
        } else {
            if (!TextUtils.isEmpty(imageUri)) {
                final RequestOptions options = new RequestOptions().override(iconSize, iconSize);
                options.placeholder(placeholder).error(error);
                try {
                    Glide.with(view.getContext())
                            .load(imageUri)
                            .thumbnail(0.2f)
                            .apply(options)
                            .into(view);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * The placeholder doubles as the error drawable and as the fallback for a rejected URI.
     */
    public static void setBlurImageUri(ImageView view, String imageUri, int placeholder) {
        if (StringUtil.isEmpty(imageUri) || !imageUri.contains("http")) {
            setImageResId(view, placeholder);
        } else {
            try {
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.placeholder(placeholder).error(placeholder);
                Glide.with(view.getContext())
                        .load(imageUri)
                        .apply(requestOptions)
                        .thumbnail(0.2f)
                        .apply(RequestOptions.bitmapTransform(new GlideBlurTransformation(view.getContext())))
                        .into(view);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Glide模糊投影
     */
    public static class GlideBlurTransformation extends CenterCrop {
        /**
         * Kept for the blur call, so each instance holds the Context passed to the view's loader.
         */
        private Context context;

        public GlideBlurTransformation(Context context) {
            this.context = context;

        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // Center-crops to the target size first, so the blur works on a bitmap already shaped
            // to outWidth by outHeight.
            Bitmap bitmap = super.transform(pool, toTransform, outWidth, outHeight);
            // Passes radius 25 and half the output size; for a 400 by 300 target that is 200 by
            // 150.
            bitmap = BlurBitmapUtil.blurBitmap(context, bitmap, 25f, (int) (outWidth * 0.5), (int) (outHeight * 0.5));

            return bitmap;
        }

        @Override
        public boolean equals(Object o) {
            // Every instance is equal regardless of its Context, so Glide treats all blurred loads
            // of the same source as the same transformation for memory caching.
            return o instanceof GlideBlurTransformation;
        }

        @Override
        public int hashCode() {
            // Matches equals: one constant hash for all instances.
            return GlideBlurTransformation.class.getName().hashCode();
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // Uses only the class name, so the disk cache key is identical for every instance;
            // changing blur parameters would require changing this key or cached results stay
            // stale.
            messageDigest.update(GlideBlurTransformation.class.getName().getBytes(CHARSET));
        }
    }

    /**
     * Loads the image, then resizes the view to the chosen width and the image's aspect ratio;
     * imageWidth of -1 means the screen width.
     */
    public static void setDIYImageUri(ImageView view, String imageUri, int imageWidth, int placeholder, int errorResId) {
        if (StringUtil.isEmpty(imageUri) || !imageUri.contains("http")) {
            setImageResId(view, errorResId);
        } else {
            try {
                // FIT_XY stretches the drawable to the new view bounds set in onResourceReady.
                view.setScaleType(ImageView.ScaleType.FIT_XY);

                RequestOptions options = new RequestOptions();
                options.placeholder(placeholder).error(errorResId);
                Glide.with(view.getContext())
                        .load(imageUri)
                        .apply(options)
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Returning false lets Glide show the error drawable as usual.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                int width = imageWidth == -1 ? getScreenWidth(view.getContext()) : imageWidth;
                                // Height keeps the drawable's aspect ratio; with a 1080-pixel
                                // screen and an 800 by 600 image, 600 / 800 * 1080 gives 810.
                                int height = (int) (((float) resource.getIntrinsicHeight() / (float) resource.getIntrinsicWidth()) * (float) width);

                                // New layout params replace the old ones, so margins, weights or
                                // rules the view had in its parent are dropped; for any other
                                // parent type the size is left as it was.
                                if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                                    // Only an explicit width under a LinearLayout parent adds a 10
                                    // dp bottom margin.
                                    if (imageWidth != -1) {
                                        layoutParams.bottomMargin = CommonUtils.dp2px(10, view.getContext());
                                    }
                                    view.setLayoutParams(layoutParams);
                                } else if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                                    view.setLayoutParams(layoutParams);
                                } else if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
                                    view.setLayoutParams(layoutParams);
                                }
                                // Returning false lets Glide still set the drawable into the view
                                // after the resize.
                                return false;
                            }
                        })
                        .into(view);
            } catch (Exception ignored) {
            }
        }
    }

    public static void setRoundedImageUri(ImageView iv, String imageUri, int placeholder, int error, int corners) {
        // Zero corners falls back to the plain loader, which also honours the -100 placeholder
        // case.
        if (corners == 0) {
            setImageUri(iv, imageUri, placeholder, error);
            return;
        }

        if (StringUtil.isEmpty(imageUri) || !imageUri.contains("http")) {
            setImageResId(iv, error);
        } else {
            if (!TextUtils.isEmpty(imageUri)) {
                // corners is in dp and converted to pixels; the image is decoded at 360 by 360
                // before rounding.
                RequestOptions myOptions = RequestOptions.bitmapTransform(new RoundedCorners(dp2px(corners, iv.getContext())))
                        .override(360, 360)
                        .placeholder(placeholder)
                        .error(error);

                try {
                    Glide.with(iv.getContext())
                            .load(imageUri)
                            .thumbnail(0.2f)
                            .apply(myOptions)
                            .into(iv);
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static void setCenterCropAndRoundedImageUri(
            ImageView iv,
            String imageUri,
            int placeholder, int error,
            int cropROrTopLeftR,
            int topRightR,
            int bottomLeftR) {
        if (StringUtil.isEmpty(imageUri) || !imageUri.contains("http")) {
            setImageResId(iv, error);
        } else {
            if (!TextUtils.isEmpty(imageUri)) {
                // The three radii go to RoundedCornersTransformation with 0 as its second
                // argument; decoding is fixed at 480 by 480.
                RequestOptions myOptions = RequestOptions.bitmapTransform(new RoundedCornersTransformation(cropROrTopLeftR, 0, topRightR, bottomLeftR))
                        .override(480, 480)
                        .placeholder(placeholder)
                        .error(error);

                try {
                    Glide.with(iv.getContext())
                            .load(imageUri)
                            .thumbnail(0.2f)
                            .apply(myOptions)
                            .into(iv);
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static void setDIYRoundedImageUri(ImageView iv, String imageUri, int placeholder, int error, int crop, int r) {
        if (StringUtil.isEmpty(imageUri) || !imageUri.contains("http")) {
            setImageResId(iv, error);
        } else {
            if (!TextUtils.isEmpty(imageUri)) {
                // Same transformation with crop, 0, r and a fixed 1 as arguments, decoded at 480
                // by 800.
                RequestOptions myOptions = RequestOptions.bitmapTransform(new RoundedCornersTransformation(crop, 0, r, 1))
                        .override(480, 800)
                        .placeholder(placeholder)
                        .error(error);

                try {
                    Glide.with(iv.getContext())
                            .load(imageUri)
                            .thumbnail(0.2f)
                            .apply(myOptions)
                            .into(iv);
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static void setCircleImageUri(ImageView iv, String imageUri, int placeholder, int error) {
        if (StringUtil.isEmpty(imageUri) || !imageUri.contains("http")) {
            setImageResId(iv, error);
        } else {
            if (!TextUtils.isEmpty(imageUri)) {
                // Circle-cropped and decoded at 200 by 200.
                final RequestOptions myOptions = RequestOptions.circleCropTransform()
                        .override(200, 200)
                        .placeholder(placeholder)
                        .error(error);
                try {
                    Glide.with(iv.getContext())
                            .load(imageUri)
                            .thumbnail(0.2f)
                            .apply(myOptions)
                            .into(iv);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Shows a drawable resource circle-cropped at 200 by 200, with no placeholder or error
     * drawable.
     */
    public static void setCircleImageUri(ImageView iv, int error) {
        try {
            final RequestOptions myOptions = RequestOptions.circleCropTransform()
                    .override(200, 200);
            Glide.with(iv.getContext())
                    .load(error)
                    .thumbnail(0.2f)
                    .apply(myOptions)
                    .into(iv);
        } catch (Exception ignored) {
        }
    }

    /**
     * A null bitmap starts no request, so the view keeps its current image; otherwise the bitmap
     * is circle-cropped at 400 by 400.
     */
    public static void setImageBitmap(ImageView iv, Bitmap bitmap) {
        if (bitmap != null) {
            final RequestOptions myOptions = RequestOptions.circleCropTransform()
                    .override(400, 400);
            try {
                Glide.with(iv.getContext())
                        .load(bitmap)
                        .thumbnail(0.2f)
                        .apply(myOptions)
                        .into(iv);
            } catch (Exception ignored) {
            }
        }
    }

    // -------------------- Utils --------------------

    public static void setImageResId(ImageView iv, int resId) {
        try {
            Glide.with(iv.getContext())
                    .load(resId)
                    .thumbnail(0.2f)
                    .apply(new RequestOptions())
                    .into(iv);
        } catch (Exception ignored) {
        }
    }

    /**
     * Same as the two-argument form but decoded at iconSize square and without a thumbnail
     * request.
     */
    public static void setImageResId(ImageView iv, int resId, int iconSize) {
        try {
            Glide.with(iv.getContext())
                    .load(resId)
                    .apply(new RequestOptions().override(iconSize, iconSize))
                    .into(iv);
        } catch (Exception ignored) {
        }
    }

    public static int dp2px(int dp, Context context) {
        // The cast truncates; 10 dp at density 2.75 gives 27.5, stored as 27.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Reads the full width of the default display in pixels, not the width of the view or its
        // window.
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }
}
