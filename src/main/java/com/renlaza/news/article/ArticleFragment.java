/*
 * Shows one article. It takes a News or a link from its arguments and gets the HTML from the local
 * cache, from the network by news id, or from the link. Jsoup then strips the HTML, moves the
 * title and head image into native views, and loads the rest into a WebView with a bundled
 * stylesheet and script. Inline figures become placeholder blocks whose image urls are collected
 * in imageUrls by index; images are fetched either when the page finishes loading, if network
 * settings allow, or when page script calls downloadImg through the "control" interface, and each
 * file path is passed back to the page's showImg. Becoming visible to the user marks the news read
 * in the database, records a statistic and posts an event, with hints that come before onCreate
 * parked in resumeRequested. All network subscriptions share one CompositeSubscription that is
 * unsubscribed in onDestroy.
 */
package com.renlaza.news.article;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.renlaza.news.R;
import com.renlaza.news.VideoActivity;
import com.renlaza.news.engine.ImageLoader;
import com.renlaza.news.engine.PreferenceHelper;
import com.renlaza.news.engine.StatisticManager;
import com.renlaza.news.engine.api.ApiClient;
import com.renlaza.news.engine.cache.NewsDatabase;
import com.renlaza.news.model.Article;
import com.renlaza.news.model.News;
import com.renlaza.news.model.Placeholder;
import com.renlaza.news.model.base.BaseModel;
import com.renlaza.news.util.LogUtils;
import com.renlaza.news.util.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.jsoup.Jsoup;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.select.Elements;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

@SuppressLint("JavascriptInterface")
public class ArticleFragment extends Fragment {

    private News news;
    private String link;
    private WebView webView;
    private ViewStub networkErrStub;
    private View errorView;
    private ImageView headImage;
    private TextView titleView;
    private ImageView playButton;
    private View progressBar;
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * True once onCreate has read the arguments; before that setUserVisibleHint can only park the
     * request.
     */
    private boolean loaded = false;
    /**
     * Remembers a visible hint that came before onCreate so the read can be recorded there.
     */
    private boolean resumeRequested = false;
    /**
     * Inline image urls in page order; an index here matches the img_N and p_N ids written by
     * buildImageHtml.
     */
    private List<String> imageUrls = new ArrayList<>();

    /**
     * Only one of KEY_NEWS or KEY_LINK is set by each factory; onActivityCreated branches on
     * whether news is null.
     */
    public static ArticleFragment newInstance(News news) {
        Bundle args = new Bundle();
        args.putParcelable("KEY_NEWS", news);
        ArticleFragment fragment = new ArticleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static ArticleFragment newInstanceFromLink(String link) {
        Bundle args = new Bundle();
        args.putString("KEY_LINK", link);
        ArticleFragment fragment = new ArticleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        news = getArguments().getParcelable("KEY_NEWS");
        link = getArguments().getString("KEY_LINK");
        // Set before replaying the parked hint, so later hints go straight to recordRead or
        // logReadEnd.
        loaded = true;
        // Trigger 1 marks a read recorded at creation, 2 one recorded on a visibility change.
        if (resumeRequested) recordRead(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.fragment_article, container, false);
        // Built in code with the application context and added to the container frame below, not
        // inflated from the layout.
        webView = new WebView(getActivity().getApplicationContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // The preference stores the size as a string with default "16"; a non-numeric value throws
        // NumberFormatException here.
        int fontSize = Integer.parseInt(PreferenceHelper.getInstance().getString(getString(R.string.key_font_size), "16"));
        webView.getSettings().setDefaultFontSize(fontSize);
        webView.addJavascriptInterface(this, "control");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links under a fixed site prefix open a new ArticleActivity in single-url mode
                // instead of navigating this WebView; other links get the default handling.
                if (url.startsWith("http://www.bbc.com/zhongwen/simp/")) {
                    Intent intent = new Intent(getActivity(), ArticleActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stay);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Images load by themselves on Wi-Fi or when the Wi-Fi-only preference is off;
                // otherwise the placeholders wait for a tap.
                if (NetworkUtils.isWifi() || !PreferenceHelper.getInstance().getBoolean(getString(R.string.key_pic_only_wifi))) {
                    loadPendingImages();
                }
            }
        });
        ((FrameLayout) root.findViewById(R.id.fl_wv_container)).addView(webView);
        headImage = root.findViewById(R.id.ivHead);
        titleView = root.findViewById(R.id.tvTitle);
        playButton = root.findViewById(R.id.ivPlay);
        progressBar = root.findViewById(R.id.progressBar);
        networkErrStub = root.findViewById(R.id.vs_network_err);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null news means the fragment was built from a link.
        if (news == null) {
            fetchArticle(link);
        } else {
            LogUtils.log("id", news.getNewsId() + " " + resumeRequested);
            // Cached bodies are keyed by news id, the same key fetchAndCache stores them under.
            Article article = NewsDatabase.getArticle(news.getNewsId());
            if (article == null) {
                LogUtils.log("from remote");
                fetchAndCache(news.getNewsId());
            } else {
                renderArticle(article.getBody());
            }
        }
    }

    @Override
    public void onDestroy() {
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    /**
     * Asks for every collected image; downloadImg drops indices that are out of range when it
     * runs.
     */
    private void loadPendingImages() {
        for (int i = 0; i < imageUrls.size(); i++) {
            downloadImg(i);
        }
    }

    /**
     * The parameter is the news id, used both for fetchContent and as the cache key.
     */
    private void fetchAndCache(final String url) {
        subscriptions.add(ApiClient.getInstance().fetchContent(url).subscribe(new Subscriber<ResponseBody>() {

            public void onNext(ResponseBody responseBody) {
                try {
                    // OkHttp's string() reads the whole body once, so the same string is rendered
                    // and saved.
                    String body = responseBody.string();
                    renderArticle(body);
                    Article article = new Article();
                    article.setKey(url);
                    article.setBody(body);
                    NewsDatabase.saveArticle(article);
                } catch (IOException e) {
                    // A read failure shows the same error view as a network failure.
                    onError(e);
                }
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
                // A ViewStub can inflate only once, so the inflated error view is kept and later
                // failures just show it again.
                if (errorView == null) {
                    errorView = networkErrStub.inflate();
                    errorView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry shows the progress bar and hides the error view while the new
                            // request runs.
                            fetchAndCache(url);
                            progressBar.setVisibility(View.VISIBLE);
                            errorView.setVisibility(View.GONE);
                        }
                    });
                } else {
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        }));
    }

    @JavascriptInterface
    public void downloadImg(final int index) {
        LogUtils.log("downloadImg:" + index);
        // With no activity the fragment is detached and the call is dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (index < 0 || index >= imageUrls.size()) {
                        return;
                    }
                    final String url = imageUrls.get(index);
                    ImageLoader.download(getActivity(), url, new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                            webView.loadUrl("javascript:showImg(" + index + ", 'file://" + resource.getPath() + "')");
                        }
                    });
                }
            });
        }
    }

    /**
     * Same flow as fetchAndCache, but for a link: the response is rendered and never cached.
     */
    private void fetchArticle(final String url) {
        subscriptions.add(ApiClient.getInstance().fetchUrl(url).subscribe(new Subscriber<ResponseBody>() {

            public void onNext(ResponseBody responseBody) {
                try {
                    renderArticle(responseBody.string());
                } catch (IOException e) {
                    onError(e);
                }
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
                if (errorView == null) {
                    errorView = networkErrStub.inflate();
                    errorView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fetchArticle(url);
                            progressBar.setVisibility(View.VISIBLE);
                            errorView.setVisibility(View.GONE);
                        }
                    });
                } else {
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        }));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (loaded) {
            if (isVisibleToUser) {
                recordRead(2);
            } else {
                logReadEnd();
            }
        } else {
            resumeRequested = isVisibleToUser;
        }
    }

    /**
     * Only an item's first read takes effect: isRead guards the database write, the statistic and
     * the BaseModel posted on the default EventBus, and setRead updates the News this fragment
     * holds.
     */
    private void recordRead(int trigger) {
        // Link-mode fragments have no News and record nothing.
        if (news != null) {
            LogUtils.log("read start:" + news.getTitle() + "  " + trigger+"    "+news.isRead());
            if(!news.isRead()) {
                news.setRead(true);
                NewsDatabase.markNewsRead(news);
                StatisticManager.getInstance().record("read_record", news.getNewsId(), trigger);
                EventBus.getDefault().post(new BaseModel());
            }
        }
    }

    private void logReadEnd() {
        if (news != null) {
            LogUtils.log("read end:" + news.getTitle());
        }
    }

    /**
     * A non-negative offset from the current page moves its header right by half the scroll; a
     * negative offset from the next page places its header at minus half of the width still
     * hidden. With a 1080-wide image and offset -300, x = -(1080 - 300) / 2 = -390; at -1080 the
     * page is fully in and x is 0.
     */
    public void setImageOffset(int offset) {
        int x;
        if (offset >= 0) {
            x = offset / 2;
        } else {
            x = -(headImage.getMeasuredWidth() + offset) / 2;
        }
        headImage.setX(x);
    }

    /**
     * Expects a story-body__inner container and falls back to a video-only story-inner layout; if
     * neither exists, only the progress bar is hidden and the WebView gets nothing.
     */
    private void renderArticle(String body) {
        progressBar.setVisibility(View.GONE);
        Document doc = Jsoup.parse(body);
        titleView.setVisibility(View.VISIBLE);
        // remove() detaches the headings and returns them, so the title shows natively and not
        // again in the web body.
        titleView.setText(doc.getElementsByClass("story-body__h1").remove().text());
        Element bodyE = doc.getElementsByClass("story-body__inner").first();
        if (bodyE != null) {
            bodyE.select("script").remove();
            Elements figures = bodyE.select("figure");
            // If the first figure holds a js-image-replace image, it becomes the native header and
            // is removed; start = 1 makes the loop skip that figure, which is still in the list.
            if(figures.size() > 0){
                Elements headLayout = figures.get(0).getElementsByClass("js-image-replace");
                int start = 0;
                if(headLayout.size() > 0) {
                    ImageLoader.load(getActivity(), headLayout.get(0).attr("src")).into(headImage);
                    figures.get(0).remove();
                    start = 1;
                }
                for(int i =start;i<figures.size();i++){
                    Element current = figures.get(i);
                    Elements delayLayout = current.getElementsByClass("js-delayed-image-load");
                    String url = "";
                    String caption = "";
                    // Lazily loaded images keep their url in data-src and plain ones in src;
                    // media-player figures only log data-playable and, with no url, are removed.
                    if(delayLayout.size()>0){
                        url = delayLayout.get(0).attr("data-src");
                        caption = current.getElementsByClass("media-caption__text").text();
                    }else{
                        delayLayout = current.getElementsByClass("js-image-replace");
                        if(delayLayout.size()>0){
                            url = delayLayout.get(0).attr("src");
                            caption = current.getElementsByClass("media-caption__text").text();
                        }else{
                            delayLayout = current.getElementsByClass("js-media-player-unprocessed media-player");
                            if(delayLayout.size()>0) {
                                LogUtils.log("play", delayLayout.get(0).attr("data-playable"));
                            }
                        }
                    }
                    // Each replaced figure appends its url in buildImageHtml, so the first becomes
                    // index 0, the second 1, and so on.
                    if(!url.equals("")) {
                        LogUtils.log("img:" + url);
                        // A DataNode writes its text without escaping, so the built block goes in
                        // as markup, not as text.
                        current.replaceWith(new DataNode(buildImageHtml(url, caption), ""));
                    }else{
                        current.remove();
                    }
                }
            }
            // Prepends the bundled stylesheet and script to the cleaned body and loads it as UTF-8
            // HTML.
            webView.loadDataWithBaseURL(null, "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/style.css\" />" +
                    "<script type=\"text/javascript\" src=\"file:///android_asset/script.js\"></script>" + bodyE.toString(), "text/html", "utf-8", null);
        } else {
            Element videoOnly = doc.getElementsByClass("story-inner").first();
            if (videoOnly != null) {
                videoOnly.select("script").remove();
                // Drops scripts and date lines before the remaining markup goes into the WebView.
                videoOnly.getElementsByClass("date date--v1").remove();
                Element head = videoOnly.getElementsByClass("player-with-placeholder").first();
                String play = "";
                if (head != null) {
                    String headImgUrl = head.getElementsByClass("player-with-placeholder__image").first().attr("src");
                    ImageLoader.load(getActivity(), headImgUrl).into(headImage);
                    Elements playLayout = head.getElementsByClass("js-media-player-unprocessed media-player");
                    if (playLayout.size() > 0) {
                        LogUtils.log(playLayout.get(0).attr("data-playable"));
                        LogUtils.log("play", playLayout.get(0).attr("data-playable"));
                        // data-playable holds JSON that Gson maps onto Placeholder; only its url
                        // is used, and an empty play string means no play button.
                        Placeholder placeholder = new Gson().fromJson(playLayout.get(0).attr("data-playable"), Placeholder.class);
                        if (placeholder.getUrl() != null) play = placeholder.getUrl();
                    }
                    final String videoUrl = play;
                    // The button starts VideoActivity with the video url and no transition
                    // animation.
                    if (!play.equals("")) {
                        playButton.setVisibility(View.VISIBLE);
                        playButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), VideoActivity.class);
                                intent.putExtra("url", videoUrl);
                                startActivity(intent);
                                getActivity().overridePendingTransition(0, 0);
                            }
                        });
                    }
                    // The player block is removed so it is not shown again inside the WebView.
                    head.remove();
                }
                webView.loadDataWithBaseURL(null, "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/style.css\" />" +
                        "<script type=\"text/javascript\" src=\"file:///android_asset/script.js\"></script>" + videoOnly.toString(), "text/html", "utf-8", null);
            }
        }
    }

    /**
     * Stores url at the next index and returns a block whose image and tap-to-load paragraph carry
     * that index; the caption is HTML-escaped, and %% gives a literal percent. With two urls
     * already stored, the ids are img_2 and p_2 and the paragraph calls loadImg(2).
     */
    private String buildImageHtml(String url, String caption) {
        int index = imageUrls.size();
        imageUrls.add(url);
        return String.format("<div class=\"a-div\"><img style=\"width:100%%\" id=\"img_%d\"/><p class=\"a\" id=\"p_%d\" state=0 onclick=\"loadImg(%d)\">点击加载图片</p></div><blockquote>%s</blockquote>",
                index, index, index, Entities.escape(caption));
    }
}
