/*
 * Shows articles in a ViewPager: a swipeable list of News passed under "list", opened at
 * "position", or a single page for the "url" extra when no list is given. While pages scroll, the
 * header images of the current and next pages are shifted in opposite directions for a parallax
 * effect. Those fragments are found through the fragments map, which NewsPagerAdapter fills each
 * time the pager instantiates a page. A first-run guide overlay is inflated once, hidden on tap,
 * and recorded in a preference flag.
 */
package com.renlaza.news.article;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.renlaza.news.R;
import com.renlaza.news.SwipeBackActivity;
import com.renlaza.news.engine.PreferenceHelper;
import com.renlaza.news.model.News;
import com.renlaza.news.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ArticleActivity extends SwipeBackActivity {

    /**
     * Keyed by pager position; entries are added on instantiate and never removed here, and a
     * later instantiate of the same position replaces the entry.
     */
    private SparseArray<ArticleFragment> fragments = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        ViewPager viewPager = findViewById(R.id.vp);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The current page gets the positive pixel offset and the next page its negative;
                // with a 1080-wide header and an offset of 300, the current header moves to x =
                // 150 and the next to x = -(1080 - 300) / 2 = -390.
                if (fragments.get(position) != null) {
                    // curr
                    fragments.get(position).setImageOffset(positionOffsetPixels);
                }
                if(fragments.get(position+1) != null){
                    // next
                    fragments.get(position+1).setImageOffset(-positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // A non-null list selects multi-page mode; the start position defaults to 0.
        ArrayList<News> list = getIntent().getParcelableArrayListExtra("list");
        if (list != null) {
            viewPager.setAdapter(new NewsPagerAdapter(getSupportFragmentManager(), list, this));
            viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
        } else {
            // Without a list, a missing url extra is passed on as null.
            viewPager.setAdapter(new UrlPagerAdapter(getSupportFragmentManager(), getIntent().getStringExtra("url")));
        }

        // The flag is written before the guide is shown, so it appears at most once even if the
        // activity closes while the guide is up.
        if (!PreferenceHelper.getInstance().getBoolean("KEY_SHOWED_GUIDE")) {
            PreferenceHelper.getInstance().putBoolean("KEY_SHOWED_GUIDE", true);
            final View guide = ((ViewStub) findViewById(R.id.vs_guide)).inflate();
            guide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guide.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Pairs the exit with a slide-out animation; the fragment opens this activity with a slide-in.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.stay, R.anim.out_to_right);
    }

    /**
     * SparseArray.append falls back to put when the key is not larger than the last one, so a
     * re-created page overwrites its old entry.
     */
    private void registerFragment(int position, ArticleFragment fragment) {
        fragments.append(position, fragment);
    }

    /**
     * Static nested class holding an explicit activity reference so it can report each page back.
     */
    private static class NewsPagerAdapter extends FragmentStatePagerAdapter {

        private List<News> news;
        private ArticleActivity activity;

        NewsPagerAdapter(FragmentManager fm, List<News> news, ArticleActivity activity) {
            super(fm);
            this.news = news;
            this.activity = activity;
        }

        @Override
        public Fragment getItem(int i) {
            ArticleFragment fragment = ArticleFragment.newInstance(news.get(i));
            LogUtils.log("Fragment create:"+i);
            return fragment;
        }

        /**
         * Runs both for fragments that getItem builds and for ones the fragment manager already
         * holds, so every page shown gets registered; the cast relies on getItem only returning
         * ArticleFragment.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            activity.registerFragment(position, (ArticleFragment) fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return news.size();
        }
    }

    /**
     * One page that loads the given link; it never registers with the activity, so the scroll
     * listener finds no fragments in this mode.
     */
    private static class UrlPagerAdapter extends FragmentStatePagerAdapter {

        private String url;

        public UrlPagerAdapter(FragmentManager fm, String url) {
            super(fm);
            this.url = url;
        }

        @Override
        public Fragment getItem(int position) {
            return ArticleFragment.newInstanceFromLink(url);
        }

        @Override
        public int getCount() {
            return 1;
        }
    }
}
