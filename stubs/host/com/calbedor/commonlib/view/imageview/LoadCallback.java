// Stand-in for the host library's picture load callback
// (com.calbedor.commonlib.view.imageview.LoadCallback). Both methods are called on the main thread.
package com.calbedor.commonlib.view.imageview;

import android.net.Uri;
import android.view.View;

public interface LoadCallback<I, A> {

    void onSuccess(Uri uri, View view, I imageInfo, A animatable);

    void onFailure(Uri uri, View view, Throwable throwable);
}
