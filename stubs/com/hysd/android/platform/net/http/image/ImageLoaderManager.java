// Stand-in for the hysd app framework: loads an image from a URL (kept in the cache folder) or a local
// file on a background thread and sets it on the ImageView on the main thread; on failure the view
// gets the fail image, when one is given.
package com.hysd.android.platform.net.http.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.hysd.android.platform.utils.BeanUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoaderManager {
    private static final ImageLoaderManager instance = new ImageLoaderManager();
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String cachePath;

    public static ImageLoaderManager getIntance() {
        return instance;
    }

    public void setCachePath(String dir) {
        cachePath = dir;
    }

    public void display(Object operation, String url, ImageView view) {
        load(operation, url, false, view, 0, 0, null);
    }

    public void display(Object operation, String url, ImageView view, int defaultResId, int failResId) {
        load(operation, url, false, view, defaultResId, failResId, null);
    }

    public void display(Object operation, String url, ImageView view, ImageLoaderListener listener) {
        load(operation, url, false, view, 0, 0, listener);
    }

    public void displayLocal(Object operation, String filePath, ImageView view) {
        load(operation, filePath, true, view, 0, 0, null);
    }

    private void load(final Object operation, final String source, final boolean local, final ImageView view,
                      int defaultResId, final int failResId, final ImageLoaderListener listener) {
        if (defaultResId != 0) {
            view.setImageResource(defaultResId);
        }
        view.setTag(view.getId(), source);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    File file = local ? new File(source) : cached(source);
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                } catch (Exception e) {
                    bitmap = null;
                }
                final Bitmap loaded = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (source != null && !source.equals(view.getTag(view.getId()))) {
                            return;
                        }
                        if (loaded != null) {
                            view.setImageBitmap(loaded);
                        } else if (failResId != 0) {
                            view.setImageResource(failResId);
                        }
                        if (listener != null) {
                            listener.onLoadFinish(operation, view, loaded);
                        }
                    }
                });
            }
        });
    }

    private File cached(String url) throws Exception {
        File dir = new File(cachePath == null ? System.getProperty("java.io.tmpdir") : cachePath);
        File file = new File(dir, BeanUtils.md532(url));
        if (!file.exists()) {
            dir.mkdirs();
            InputStream in = new URL(url).openStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
        }
        return file;
    }
}
