/*
 * Executes HTTP requests through a call factory, wrapping each call with
 * FirebasePerfOkHttpClient.execute. The constructor taking a directory and a maximum size builds
 * its own client with a disk cache and clears sharedClient, while a client passed in directly
 * leaves it true.
 */
package unnamed;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.squareup.picasso.o;

import java.io.File;
import java.io.IOException;

public final class OkHttpDownloader implements Downloader {

    public final HttpCall.Factory callFactory;

    public final HttpCache cache;

    public boolean sharedClient = true;

    public OkHttpDownloader(final Context context) {
        this(o.e(context));
    }

    public OkHttpDownloader(final File cacheDir) {
        this(cacheDir, o.a(cacheDir));
    }

    public OkHttpDownloader(final File cacheDir, final long maxSize) {
        this(new HttpClientConfig.Builder()
                .cache(new HttpCache(cacheDir, maxSize))
                .build());
        // Assigned after delegation because this() has to come first; it marks the client as one
        // built here.
        sharedClient = false;
    }

    public OkHttpDownloader(final HttpClientConfig client) {
        this.callFactory = client;
        this.cache = client.getCache();
    }

    @Override
    public HttpResponse2 load(HttpRequest2 request) throws IOException {
        // The call runs synchronously on the caller's thread, and any IOException from it
        // propagates to the caller.
        return FirebasePerfOkHttpClient.execute(this.callFactory.newCall(request));
    }
}
