package com.prisanex.wallpaperzedge.async;

import com.prisanex.wallpaperzedge.gdprads.AdsManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The client for the wallpaper service at AdsManager.SERVER_URL. Each request runs on a
 * background thread, and its callback is called there too, so callers post UI work themselves.
 */
public class Zedge {

    /**
     * Reached as Zedge.Companion.getWallpaperInstance(); every call returns the same INSTANCE.
     */
    public static final Companion Companion = new Companion();

    private static final Zedge INSTANCE = new Zedge();

    /**
     * A cached pool starts concurrent requests at once instead of queueing them, and reuses idle
     * threads.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static final class Companion {
        public Zedge getWallpaperInstance() {
            return INSTANCE;
        }
    }

    public interface Callback<T> {
        /**
         * Called on the pool thread, never the main thread; the Void return means implementations
         * return null.
         */
        Void invoke(T result);
    }

    /**
     * The outcome of one request: the images (search) or the direct URL (directUrl), or the
     * message to show when it failed.
     */
    public static class Result {

        private final boolean successful;
        private final List<Image> images;
        private final String url;
        private final String contentText;

        Result(boolean successful, List<Image> images, String url, String contentText) {
            this.successful = successful;
            this.images = images;
            this.url = url;
            this.contentText = contentText;
        }

        public boolean isSuccessful() {
            return successful;
        }

        public List<Image> getImages() {
            return images;
        }

        public String getUrl() {
            return url;
        }

        public String getContentText() {
            return contentText;
        }
    }

    /**
     * One page (from 1) of wallpapers matching the keyword.
     */
    public void search(String keyword, int page, Callback<Result> callback) {
        request(callback, () -> {
            // URL-encoding keeps spaces and '&' inside the query value. A reply without "images"
            // throws, and request() turns that into a failed Result.
            JSONArray array = get("/search?query=" + URLEncoder.encode(keyword, "UTF-8") + "&page=" + page)
                    .getJSONArray("images");
            List<Image> images = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // A missing or mistyped field throws, so one bad entry fails the whole page rather
                // than being skipped.
                images.add(new Image(obj.getString("id"), obj.getString("title"),
                        obj.getString("imageUrl"), obj.getBoolean("licensed")));
            }
            return new Result(true, images, null, null);
        });
    }

    /**
     * The full-size image URL of one wallpaper.
     */
    public void directUrl(String id, Callback<Result> callback) {
        // Encoding the id keeps a '/' in it from changing the path.
        request(callback, () -> new Result(true, null,
                get("/download/" + URLEncoder.encode(id, "UTF-8")).getString("url"), null));
    }

    private void request(Callback<Result> callback, Callable<Result> call) {
        executor.execute(() -> {
            Result result;
            try {
                result = call.call();
            } catch (Exception e) {
                // Any exception becomes an unsuccessful Result carrying the exception's message,
                // which may be null.
                result = new Result(false, null, null, e.getMessage());
            }
            // The callback runs outside the try, so an exception it throws does not become a
            // failed Result.
            callback.invoke(result);
        });
    }

    /**
     * GETs a path of the server as JSON. An error status throws with the server's "message".
     */
    private static JSONObject get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AdsManager.SERVER_URL + path).openConnection();
        try {
            int status = connection.getResponseCode();
            // getInputStream throws on an error status, so the error body is read from the error
            // stream instead.
            Scanner scanner = new Scanner(status == 200 ? connection.getInputStream() : connection.getErrorStream(), "UTF-8");
            // The "\\A" delimiter makes next() return the whole body. An empty body throws
            // NoSuchElementException, which request() turns into a failed Result.
            JSONObject json = new JSONObject(scanner.useDelimiter("\\A").next());
            if (status != 200) {
                // An error body without "message" throws a JSONException instead, and its text
                // reaches the caller.
                throw new IOException(json.getString("message"));
            }
            return json;
        } finally {
            // Runs on every path: after the body is read, and after a throw.
            connection.disconnect();
        }
    }
}
