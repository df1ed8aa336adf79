/*
 * Builds a Retrofit service for the news backend and exposes its calls as Observables. Requests
 * run on the io scheduler, and their results arrive on the Android main thread, so subscribers may
 * touch views. One client is cached and rebuilt only when the base URL setting changes, which lets
 * that setting take effect without a restart.
 */
package com.renlaza.news.engine.api;

import android.content.Context;

import com.renlaza.news.App;
import com.renlaza.news.R;
import com.renlaza.news.engine.PreferenceHelper;
import com.renlaza.news.model.response.NewsListResponse;
import com.renlaza.news.model.statistic.StatisticRequest;

import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ApiClient {

    private static ApiClient instance;

    private final String baseUrl;
    private final Api api;

    interface Api {
        @GET("news")
        Observable<NewsListResponse> fetchNews();

        @GET("content")
        Observable<ResponseBody> fetchContent(@Query("id") String newsId);

        @GET
        Observable<ResponseBody> fetchUrl(@Url String url);

        @POST("statistic")
        Observable<ResponseBody> sendStatistic(@Body StatisticRequest request);
    }

    private ApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
        // Retrofit requires the base URL to end with '/' and throws here otherwise, so the
        // setting's value must keep that form.
        api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .create(Api.class);
    }

    /**
     * The API base URL is the setting key_api_base_url; a changed setting takes a new client.
     */
    public static synchronized ApiClient getInstance() {
        Context context = App.getContext();
        String baseUrl = PreferenceHelper.getInstance().getString(context.getString(R.string.key_api_base_url),
                context.getString(R.string.default_api_base_url));
        // Compared by string value, so an unchanged setting reuses the client. A changed setting
        // builds a fresh Retrofit on the next call, while Observables obtained earlier keep using
        // the old one.
        if (instance == null || !instance.baseUrl.equals(baseUrl)) {
            instance = new ApiClient(baseUrl);
        }
        return instance;
    }

    public Observable<NewsListResponse> fetchNews() {
        // observeOn moves only the delivery to the main thread; the request itself still runs on
        // io through the call adapter.
        return api.fetchNews().observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseBody> fetchContent(String newsId) {
        return api.fetchContent(newsId).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseBody> fetchUrl(String url) {
        return api.fetchUrl(url).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseBody> sendStatistic(StatisticRequest request) {
        return api.sendStatistic(request).observeOn(AndroidSchedulers.mainThread());
    }
}
