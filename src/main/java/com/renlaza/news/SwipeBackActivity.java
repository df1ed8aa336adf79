/*
 * Base activity that adds swipe-to-go-back. The helper prepares the layout in onCreate and
 * attaches it in onPostCreate, and view lookups fall back to that layout.
 */
package com.renlaza.news;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper;

public class SwipeBackActivity extends FragmentActivity {

    private SwipeBackActivityHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new SwipeBackActivityHelper(this);
        helper.onActivityCreate();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        helper.onPostCreate();
    }

    @Override
    public <T extends View> T findViewById(int id) {
        T view = super.findViewById(id);
        // helper is still null during super.onCreate, so a lookup made then returns the plain
        // result.
        if (view == null && helper != null) {
            return (T) helper.findViewById(id);
        }
        return view;
    }
}
