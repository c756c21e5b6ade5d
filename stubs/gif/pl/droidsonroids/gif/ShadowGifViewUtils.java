/*
 * Stand-in for android-gif-drawable's native GIF decoder under Robolectric, where its native
 * library cannot load: a Robolectric shadow that refuses every resource, so GifImageView falls
 * back to showing it as a plain ImageView does.
 */
package pl.droidsonroids.gif;

import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
public class ShadowGifViewUtils {

    @Implementation
    protected static boolean setResource(ImageView view, boolean isSrc, int resId) {
        return false;
    }
}
