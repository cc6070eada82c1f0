/*
 * Lazily builds one process-wide Volley RequestQueue, backed by a 10 MB disk cache, and an
 * ImageLoader backed by a small in-memory bitmap cache. getInstance is synchronized, so concurrent
 * first calls still create only one instance. The Context passed on the first call is kept, and
 * later contexts are ignored.
 */
package app.session;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.BasicNetwork;

public class VolleyManager {

    private static VolleyManager instance;
    private static Context appContext;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private VolleyManager(Context context) {
        appContext = context;
        // requestQueue is still null here, so this call builds and starts the queue before the
        // ImageLoader needs it.
        requestQueue = getRequestQueue();
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // LruCache's default sizeOf counts entries, so this holds at most 20 bitmaps and
            // evicts the least recently used.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);
            @Override public Bitmap getBitmap(String url) { return cache.get(url); }
            @Override public void putBitmap(String url, Bitmap bitmap) { cache.put(url, bitmap); }
        });
    }

    public static synchronized VolleyManager getInstance(Context context) {
        if (instance == null) instance = new VolleyManager(context);
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // 10 * 1024 * 1024 = 10,485,760 bytes of disk cache in the app's cache directory.
            DiskBasedCache cache = new DiskBasedCache(appContext.getCacheDir(), 10 * 1024 * 1024);
            BasicNetwork network = new BasicNetwork(new HurlStack());
            requestQueue = new RequestQueue(cache, network);
            // start launches the dispatcher threads; without it, queued requests would never run.
            requestQueue.start();
        }
        return requestQueue;
    }
}
