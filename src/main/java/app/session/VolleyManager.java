package app.session;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import http.HttpRequestQueue;
import httptoolbox.DiskCache;
import httptoolbox.HttpStack;
import httptoolbox.NetworkAdapter;

public class VolleyManager {

    /**
     * The first caller's context is kept for the process lifetime; later contexts are ignored.
     */
    private static VolleyManager instance;
    private static Context appContext;
    private HttpRequestQueue requestQueue;
    private ImageLoader imageLoader;

    private VolleyManager(Context context) {
        // Must be set before getRequestQueue, which reads it to find the cache directory.
        appContext = context;
        requestQueue = getRequestQueue();
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // Without a sizeOf override the limit counts entries, so 20 bitmaps are kept whatever
            // their size.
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

    public HttpRequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // 10 * 1024 * 1024 = 10,485,760 bytes of disk cache.
            DiskCache cache = new DiskCache(appContext.getCacheDir(), 10 * 1024 * 1024);
            NetworkAdapter network = new NetworkAdapter(new HttpStack());
            requestQueue = new HttpRequestQueue(cache, network);
            // The queue is started once, when it is first created.
            requestQueue.start();
        }
        return requestQueue;
    }
}
