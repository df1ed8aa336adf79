/*
 * Shows the news list and opens the article pager when an item is tapped. onCreate first decides
 * whether images are shown and sets up the adapter and its click handler. It then registers on the
 * event bus and starts the first fetch. A successful fetch replaces the list, sets the read marks
 * from the database and collapses the loading view. A failure shows an error view, and tapping
 * that view retries. onDestroy releases both the bus registration and the pending requests, so no
 * callback reaches a destroyed activity.
 */
package com.renlaza.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import com.renlaza.news.adapter.BaseRecyclerAdapter;
import com.renlaza.news.adapter.NewsAdapter;
import com.renlaza.news.article.ArticleActivity;
import com.renlaza.news.engine.PreferenceHelper;
import com.renlaza.news.engine.api.ApiClient;
import com.renlaza.news.engine.cache.NewsDatabase;
import com.renlaza.news.model.News;
import com.renlaza.news.model.base.BaseModel;
import com.renlaza.news.model.response.NewsListResponse;
import com.renlaza.news.util.NetworkUtils;
import com.renlaza.news.view.MainLoadingView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

public class MainActivity extends FragmentActivity {

    private NewsAdapter adapter;
    private List<News> newsList = new ArrayList<>();
    private MainLoadingView loadingView;
    private ViewStub networkErrStub;
    private View errorView;
    private CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        loadingView = findViewById(R.id.loadingView);
        networkErrStub = findViewById(R.id.vs_network_err);
        // Images show on Wi-Fi, or on any network while the images-only-on-Wi-Fi setting is off.
        // An unset key reads as false, so by default images always show.
        boolean showImages = NetworkUtils.isWifi() || !PreferenceHelper.getInstance().getBoolean(getString(R.string.key_pic_only_wifi));
        adapter = new NewsAdapter(this, showImages);
        adapter.setListener(new BaseRecyclerAdapter.ItemClickListener<News>() {
            @Override
            public void onItemClick(News news, List dataSet, int position) {
                Intent intent = new Intent(MainActivity.this, ArticleActivity.class);
                // The whole data set is copied into an ArrayList of Parcelable News, so the
                // article page gets every item plus the tapped position and can page through them.
                intent.putParcelableArrayListExtra("list", new ArrayList<News>(dataSet));
                intent.putExtra("position", position);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.stay);
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Must stay paired with unregister in onDestroy, since the bus keeps a reference to this
        // activity until then.
        EventBus.getDefault().register(this);
        fetchNews();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    private void fetchNews() {
        // The subscription goes into the composite so onDestroy can cancel a request still in
        // flight. ApiClient delivers results on the main thread, so the callbacks may touch views.
        subscriptions.add(ApiClient.getInstance().fetchNews().subscribe(new Subscriber<NewsListResponse>() {

            public void onNext(NewsListResponse response) {
                // Kept in the field so onNewsRead can reload the read marks on the same list
                // later.
                newsList = response.getList();
                // Marks are set before the items reach the adapter, so read items look read on
                // their first bind.
                NewsDatabase.loadReadMarks(newsList);
                adapter.clearItems();
                adapter.addItems(newsList);
                loadingView.startCollapse();
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // A ViewStub can be inflated only once. The first failure therefore inflates it
                // and keeps the view, and later failures only make it visible again.
                if (errorView == null) {
                    errorView = networkErrStub.inflate();
                    errorView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener is set once, at inflation, and each tap hides the
                            // error, resets the loading view and starts exactly one new fetch.
                            errorView.setVisibility(View.GONE);
                            loadingView.reset();
                            fetchNews();
                        }
                    });
                } else {
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        }));
    }

    /**
     * An article page marked its news read: the read marks are read again, so the item greys.
     */
    @Subscribe
    public void onNewsRead(BaseModel event) {
        // Only the marks are refreshed; nothing is fetched again, and the whole adapter is
        // redrawn.
        NewsDatabase.loadReadMarks(newsList);
        adapter.notifyDataSetChanged();
    }
}
