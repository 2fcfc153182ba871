/*
 * Turns an HTML string resource into styled text and supplies tab icons for its image tags.
 */
package com.quadalia.freescan.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import com.quadalia.freescan.R;

public class CustomMessageUtil {

    private static final String SRC_IMG_SYNC = "sync/";
    private static final String SRC_IMG_SETTING = "setting/";

    /**
     * Builds the text of the given message string resource from HTML. Image tags whose source is "sync/" or "setting/"
     * become tab icons, drawn as squares iconDimen pixels wide.
     */
    public static Spanned getHtmlSpanned(final Context context, final int messageStringResId, final int iconDimen) {
        // Only the plain characters of the resource are kept; Html.fromHtml below parses the
        // markup in them.
        CharSequence text = context.getText(messageStringResId);
        String html = text.toString();
        Spanned spanned = Html.fromHtml(html, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable = null;
                // Sources must match exactly, trailing slash included; this getter returns null
                // for any other source.
                if (source.equals(SRC_IMG_SYNC)) {
                    drawable = getSpannableDrawable(context, R.drawable.tab_sync_selected);
                } else if (source.equals(SRC_IMG_SETTING)) {
                    drawable = getSpannableDrawable(context, R.drawable.tab_setting_selected);
                }
                return drawable;
            }

            private Drawable getSpannableDrawable(Context context, int drawableId) {
                Resources resources = context.getResources();
                Drawable d;
                // API 21 added the overload that takes a theme, and passing null loads the
                // drawable without one; older releases use the one-argument form.
                if (Build.VERSION.SDK_INT >= 21)
                    d = resources.getDrawable(drawableId, null);
                else
                    d = resources.getDrawable(drawableId);
                // iconDimen is a dimension resource id, resolved here to whole pixels. The bounds
                // must be set because a drawable with empty bounds is drawn at zero size.
                int dimension = resources.getDimensionPixelOffset(iconDimen);
                d.setBounds(0, 0, dimension, dimension);

                return d;
            }
        }, null);
        return spanned;
    }
}
