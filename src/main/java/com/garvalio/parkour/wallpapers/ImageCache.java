/*
 * Keeps one process-wide LruCache keyed by asset path and sized in kilobytes. getDrawable answers
 * from the cache or queues a decode on a single background thread. The decoded drawable is put
 * into the cache and passed to the request on the main thread, so both the puts and the callbacks
 * happen there. An uncached path asked for twice before its load ends is decoded twice.
 */
package com.garvalio.parkour.wallpapers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A memory-bounded cache of drawables made from asset images. Images that are not cached yet are
 * decoded on a background thread and handed to their ImageRequest on the main thread.
 */
public final class ImageCache {

    private static ImageCache instance;
    private final Resources resources;
    private final LruCache<String, BitmapDrawable> cache;
    /**
     * One thread, so loads run one at a time in the order they were asked for.
     */
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageCache(Context context) {
        // The application's resources, so the singleton holds no activity.
        resources = context.getApplicationContext().getResources();
        // An eighth of the heap, counted in kilobytes, leaves the rest to the app.
        cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // A 1080x1920 ARGB_8888 bitmap is 8294400 bytes, so it counts as 8100 KB.
                return value.getBitmap().getByteCount() / 1024;
            }
        };
    }

    /**
     * @return the app's one cache
     */
    public static synchronized ImageCache getInstance(Context context) {
        // The context is used only by the first call; later calls ignore it.
        if (instance == null) {
            instance = new ImageCache(context);
        }
        return instance;
    }

    /**
     * Returns the cached drawable of the asset, or null after starting to load it for the request.
     *
     * @param path    asset path of the image
     * @param request receives the drawable once it is loaded
     */
    public BitmapDrawable getDrawable(final String path, final ImageRequest request) {
        final BitmapDrawable cached = cache.get(path);
        if (cached != null) {
            return cached;
        }
        loader.execute(new Runnable() {
            @Override
            public void run() {
                final BitmapDrawable drawable = load(path);
                // A failed load posts nothing: the request is never called and the view keeps its
                // tag.
                if (drawable != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cache.put(path, drawable);
                            request.onLoaded(drawable);
                        }
                    });
                }
            }
        });
        return null;
    }

    private BitmapDrawable load(String path) {
        try (InputStream in = resources.getAssets().open(path)) {
            return new BitmapDrawable(resources, BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            Log.w("ImageCache", "Cannot load " + path, e);
            return null;
        }
    }
}
