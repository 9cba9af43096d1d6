// Stand-in for the hysd app framework: told on the main thread when an image load ends (bitmap null on failure).
package com.hysd.android.platform.net.http.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageLoaderListener {
    void onLoadFinish(Object operation, ImageView imageView, Bitmap loadedImage);
}
