// Part of the stand-ins for the host library's image views: fetches picture bytes on worker
// threads (URL passed through AHNetConfigs.route) and hands the decoded bitmap to the main thread.
package com.calbedor.commonlib.view.imageview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.calbedor.net.AHNetConfigs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

class ImageFetcher {

    interface Result {
        /** On the main thread: bitmap, or null with the error. */
        void done(Bitmap bitmap, Throwable error);
    }

    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "image-fetch");
            t.setDaemon(true);
            return t;
        }
    });

    static void fetch(final String url, final Result result) {
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Throwable error = null;
                try {
                    byte[] bytes = download(AHNetConfigs.route(url));
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap == null) {
                        error = new IOException("not a picture: " + url);
                    }
                } catch (Throwable e) {
                    error = e;
                }
                final Bitmap b = bitmap;
                final Throwable err = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        result.done(b, err);
                    }
                });
            }
        });
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
