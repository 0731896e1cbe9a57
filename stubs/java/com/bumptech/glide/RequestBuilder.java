// Stand-in for Glide's RequestBuilder (Glide is not served here): fetches the image at the url on a
// background thread, decodes it with BitmapFactory and shows it in the ImageView on the main thread. A view
// that has been given another url in the meantime (a recycled list row) keeps the newer image.
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestBuilder {
    public static final ExecutorService LOADER = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "image-loader");
        thread.setDaemon(true);
        return thread;
    });
    public static final Map<ImageView, String> PENDING = new WeakHashMap<>();

    public final String url;

    public RequestBuilder(String url) {
        this.url = url;
    }

    public void into(final ImageView imageView) {
        synchronized (PENDING) {
            PENDING.put(imageView, url);
        }
        imageView.setImageDrawable(null);
        if (url == null || url.isEmpty()) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        LOADER.execute(() -> {
            final Bitmap bitmap = fetch(url);
            if (bitmap == null) {
                return;
            }
            main.post(() -> {
                synchronized (PENDING) {
                    if (!url.equals(PENDING.get(imageView))) {
                        return;
                    }
                    PENDING.remove(imageView);
                }
                imageView.setImageBitmap(bitmap);
            });
        });
    }

    public static Bitmap fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
