/*
 * Queues statistic events and uploads the whole queue after each new event. The DAO runs on
 * NewsDatabase's connection, so the items live in the table that NewsDatabase creates through
 * StatisticItemDao. Items that fail to upload stay stored and go out again with the next record
 * call.
 */
package com.renlaza.news.engine;

import android.content.Context;

import com.renlaza.news.App;
import com.renlaza.news.engine.api.ApiClient;
import com.renlaza.news.engine.cache.NewsDatabase;
import com.renlaza.news.model.DaoSession;
import com.renlaza.news.model.statistic.StatisticItem;
import com.renlaza.news.model.statistic.StatisticItemDao;
import com.renlaza.news.model.statistic.StatisticRequest;
import com.renlaza.news.util.LogUtils;

import org.greenrobot.greendao.database.StandardDatabase;

import java.util.List;

import okhttp3.ResponseBody;
import rx.Subscriber;

public class StatisticManager {

    private static StatisticManager instance;

    private final Context context;
    private final StatisticItemDao dao;

    private StatisticManager(Context context) {
        this.context = context;
        dao = new DaoSession(new StandardDatabase(NewsDatabase.getDatabase())).getStatisticItemDao();
    }

    public static synchronized StatisticManager getInstance() {
        // A new instance is built whenever the application context differs from the stored one, so
        // the DAO always follows the current context.
        if (instance == null || instance.context != App.getContext()) {
            instance = new StatisticManager(App.getContext());
        }
        return instance;
    }

    /**
     * Stores the item, then sends every stored item; they are deleted once the backend accepts them.
     */
    public void record(String code, Object... content) {
        dao.insertOrReplace(new StatisticItem(code, content));
        // Loads every stored item, including items left over from earlier failed uploads, so one
        // request can carry several events.
        final List<StatisticItem> items = dao.loadAll();
        ApiClient.getInstance().sendStatistic(new StatisticRequest(items)).subscribe(new Subscriber<ResponseBody>() {
            @Override
            public void onNext(ResponseBody responseBody) {
                // Deletes only the items loaded for this request; items recorded in the meantime
                // wait for the next upload.
                dao.deleteInTx(items);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Nothing is deleted on failure, so these items are sent again on the next record
                // call.
                LogUtils.log("statistic upload failed: " + e);
            }
        });
    }
}
