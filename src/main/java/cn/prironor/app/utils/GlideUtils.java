/*
 * Loads image URLs through Glide. The image either goes into an ImageView, using the view's own
 * context, or is decoded as a Bitmap and handed to a caller-supplied target.
 */
package cn.prironor.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.List;

public class GlideUtils {

    /**
     * The asBitmap call makes Glide deliver a decoded Bitmap to the target callback instead of
     * drawing into a view.
     */
    public static void load(Context context, String url, SimpleTarget<Bitmap> target) {
        Glide.with(context).asBitmap().load(url).into(target);
    }

    public static void load(ImageView imageView, String url) {
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }

    /**
     * Shows the first picture of the list; an empty or null list loads nothing.
     */
    public static void load(ImageView imageView, List<String> urls) {
        if (urls != null && !urls.isEmpty()) {
            load(imageView, urls.get(0));
        }
    }
}
