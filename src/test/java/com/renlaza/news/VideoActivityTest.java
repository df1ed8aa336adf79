/*
 * Tests the video path of the article screen. openVideoPage serves a page for news id 3 whose
 * player block carries a data-playable JSON attribute, then opens that page. When that JSON has a
 * url, a play button is shown; tapping it starts VideoActivity, whose video view plays that url
 * and keeps a fixed ratio. When the JSON has no url, the play button is expected to stay hidden.
 */
package com.renlaza.news;

import android.content.Intent;
import android.view.View;

import com.renlaza.news.article.ArticleActivity;
import com.renlaza.news.view.RatioVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import static com.renlaza.news.TestServer.news;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
    }

    private ArticleActivity openVideoPage(String playable) throws Exception {
        // The placeholder image points at the TestServer, so a request for /img/3.png shows that
        // the page has been parsed and its player block handled.
        server.serve("/content?id=3", 200, "<html><body><div class=\"story-inner\"><div class=\"player-with-placeholder\">"
                + "<img class=\"player-with-placeholder__image\" src=\"" + server.url("/img/3.png") + "\">"
                + "<div class=\"js-media-player-unprocessed media-player\" data-playable='" + playable + "'></div></div>"
                + "<p>Harbour</p></div></body></html>");
        Intent intent = new Intent(App.getContext(), ArticleActivity.class).putParcelableArrayListExtra("list", news("3"));
        ArticleActivity activity = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        // Waiting on the image request rather than on a view gives a point at which the play
        // button's visibility is expected to be settled.
        TestServer.waitFor(() -> server.requests.stream().anyMatch(r -> r.getPath().equals("/img/3.png")));
        return activity;
    }

    @Test
    public void playButtonOpensVideoActivityPlayingTheUrl() throws Exception {
        String video = server.url("/video/3.mp4");
        // The attribute is single-quoted in the markup, so this JSON can carry double quotes.
        ArticleActivity article = openVideoPage("{\"url\":\"" + video + "\"}");
        View play = article.findViewById(R.id.ivPlay);
        assertEquals(View.VISIBLE, play.getVisibility());

        play.performClick();
        Intent intent = shadowOf(article).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        VideoActivity videoActivity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        RatioVideoView videoView = videoActivity.findViewById(R.id.videoView);
        assertEquals(video, shadowOf(videoView).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
        // A height spec of 0 is UNSPECIFIED with size 0, so the height comes from the width alone:
        // 1600 wide is expected to measure 900 high, a 16:9 ratio.
        videoView.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY), 0);
        assertEquals(900, videoView.getMeasuredHeight());
    }

    @Test
    public void playerWithoutUrlShowsNoPlayButton() throws Exception {
        // An empty JSON object gives the player no url.
        ArticleActivity article = openVideoPage("{}");
        assertEquals(View.GONE, article.findViewById(R.id.ivPlay).getVisibility());
    }
}
