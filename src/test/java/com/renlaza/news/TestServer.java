/*
 * Wraps a MockWebServer that uses this object as its dispatcher. serve() stores a canned response
 * per exact request path, and dispatch() logs every request and answers from that map, or with 404
 * when the path is absent. Because the constructor writes the base URL, a TestServer must be
 * created before any activity that reads the preference. waitFor polls a condition while driving
 * Robolectric's main looper, which is how asynchronous results reach the views in every test here.
 */
package com.renlaza.news;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.renlaza.news.model.News;

import java.io.IOException;
import java.util.ArrayList;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.robolectric.Shadows.shadowOf;

/**
 * A local backend for the tests: answers each path with what serve() gave it, and the app's
 * API base URL setting points at it.
 */
public class TestServer extends Dispatcher {

    public final MockWebServer server = new MockWebServer();
    /**
     * dispatch runs on the server's thread while tests read this log on the test thread, hence the
     * concurrent collections.
     */
    public final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    /**
     * Keys are full paths including the query, such as "/content?id=2". A later serve() for the
     * same path replaces the earlier response, which the retry tests rely on.
     */
    private final Map<String, MockResponse> responses = new ConcurrentHashMap<>();

    public TestServer() throws IOException {
        server.setDispatcher(this);
        server.start();
        Context context = App.getContext();
        // commit() writes synchronously, so the URL is stored before the constructor returns.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.key_api_base_url), url("/")).commit();
    }

    public String url(String path) {
        return server.url(path).toString();
    }

    public void serve(String path, int code, String body) {
        responses.put(path, new MockResponse().setResponseCode(code).setBody(body));
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        requests.add(request);
        MockResponse response = responses.get(request.getPath());
        return response != null ? response : new MockResponse().setResponseCode(404);
    }

    /**
     * Builds each News through Gson with title "T" plus the id and an empty image; for example,
     * news("7") gives id "7" titled "T7".
     */
    public static ArrayList<News> news(String... ids) {
        ArrayList<News> list = new ArrayList<>();
        for (String id : ids) {
            list.add(new Gson().fromJson("{\"newsId\":\"" + id + "\",\"title\":\"T" + id + "\",\"image\":\"\"}", News.class));
        }
        return list;
    }

    /** Runs the main looper until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The 10-second limit runs from the first check. The condition is tested before any looper
        // work, so a condition that already holds returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Advances the main looper 20 ms so posted and delayed tasks run, then sleeps briefly
            // so background work such as HTTP calls can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }
}
