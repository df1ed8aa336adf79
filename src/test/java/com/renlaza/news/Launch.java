/*
 * Builds whatever activity the package's launch intent names and waits until its list has rows or
 * the network-error view has replaced its stub. It then gives row images time to load and prints
 * each row's title, whether its image appeared and whether the title is greyed as read. Unlike the
 * tests it creates no TestServer, so it talks to whatever backend the API base URL preference
 * already holds. Nothing is asserted, but a timeout in the first wait ends the run with an
 * AssertionError.
 */
package com.renlaza.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The README's start command: the host's part. Starts the launcher activity against the backend
 * that the API base URL setting names (by default the stand-in on this machine) and prints the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class Launch {

    @Test
    public void start() throws Exception {
        Intent launcher = App.getContext().getPackageManager().getLaunchIntentForPackage(App.getContext().getPackageName());
        // Resolving the class through the launch intent ties the run to the manifest's launcher
        // entry rather than to a fixed activity class.
        Class<? extends Activity> activityClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The lookup by vs_network_err returns null once that view has been replaced by the
        // inflated error view, so either a bound row or a shown error ends the wait.
        TestServer.waitFor(() -> list.getChildCount() > 0 || activity.findViewById(R.id.vs_network_err) == null);
        if (list.getChildCount() == 0) {
            System.out.println("The news list could not be fetched: the screen shows the network-error view.");
            return;
        }
        try {
            // A visible image counts as loaded only when it holds a TransitionDrawable. A timeout
            // here is swallowed so that rows whose images never arrive are still printed.
            TestServer.waitFor(() -> {
                for (int i = 0; i < list.getChildCount(); i++) {
                    ImageView image = list.getChildAt(i).findViewById(R.id.imageView);
                    if (image.getVisibility() == View.VISIBLE && !(image.getDrawable() instanceof TransitionDrawable)) {
                        return false;
                    }
                }
                return true;
            });
        } catch (AssertionError e) {
            // an image that did not load shows its placeholder
        }
        System.out.println("News list:");
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            TextView title = item.findViewById(R.id.textView);
            ImageView image = item.findViewById(R.id.imageView);
            String shown = image.getVisibility() != View.VISIBLE ? "no image"
                    : image.getDrawable() instanceof TransitionDrawable ? "image shown" : "image placeholder";
            // Row 0 is labelled as the header without checking colour. Other rows count as read
            // when their title is LTGRAY, the colour MainActivityTest expects after an article has
            // been opened.
            String read = i == 0 ? "header" : title.getCurrentTextColor() == Color.LTGRAY ? "read" : "unread";
            // Numbering is 1-based for display, so child 0 prints as "1.".
            System.out.println("  " + (i + 1) + ". " + title.getText() + "  [" + shown + ", " + read + "]");
        }
    }
}
