// Stand-in for the host library's network image view
// (com.calbedor.commonlib.view.imageview.AHImageView): setImageUrl loads the picture off the main
// thread and shows it; until then (or on failure) the view keeps whatever drawable it had.
package com.calbedor.commonlib.view.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.LruCache;
import android.widget.ImageView;

public class AHImageView extends ImageView {

    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(64);

    /** The last URL asked for; a load that finishes after another URL was set is dropped. */
    private String currentUrl;

    public AHImageView(Context context) {
        super(context);
    }

    public AHImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(final String url) {
        currentUrl = url;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Bitmap cached = CACHE.get(url);
        if (cached != null) {
            setImageBitmap(cached);
            return;
        }
        ImageFetcher.fetch(url, new ImageFetcher.Result() {
            @Override
            public void done(Bitmap bitmap, Throwable error) {
                if (bitmap == null) {
                    return;
                }
                CACHE.put(url, bitmap);
                if (url.equals(currentUrl)) {
                    setImageBitmap(bitmap);
                }
            }
        });
    }
}
