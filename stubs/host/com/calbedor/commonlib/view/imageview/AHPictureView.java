// Stand-in for the host library's picture view (com.calbedor.commonlib.view.imageview.AHPictureView):
// setPictureUrl loads the picture off the main thread, shows it, and reports to the load callback
// on the main thread. Only the latest setPictureUrl reports; a still-picture load has no Animatable.
package com.calbedor.commonlib.view.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AHPictureView extends ImageView {

    private LoadCallback<ImageInfo, Animatable> loadCallback;
    private int loadSerial;

    public AHPictureView(Context context) {
        super(context);
    }

    public AHPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadCallback(LoadCallback<ImageInfo, Animatable> callback) {
        loadCallback = callback;
    }

    public void setPictureUrl(final String url) {
        final int serial = ++loadSerial;
        final Uri uri = url == null ? null : Uri.parse(url);
        if (TextUtils.isEmpty(url)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (serial == loadSerial && loadCallback != null) {
                        loadCallback.onFailure(uri, AHPictureView.this, new IllegalArgumentException("empty picture url"));
                    }
                }
            });
            return;
        }
        ImageFetcher.fetch(url, new ImageFetcher.Result() {
            @Override
            public void done(Bitmap bitmap, Throwable error) {
                if (serial != loadSerial) {
                    return;
                }
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                    if (loadCallback != null) {
                        loadCallback.onSuccess(uri, AHPictureView.this,
                                new ImageInfo(bitmap.getWidth(), bitmap.getHeight()), null);
                    }
                } else if (loadCallback != null) {
                    loadCallback.onFailure(uri, AHPictureView.this, error);
                }
            }
        });
    }
}
