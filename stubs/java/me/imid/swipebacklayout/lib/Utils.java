// Stand-in for the swipe-back library's Utils (the library is not served), written from its one caller.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.os.Build;

public class Utils
{
    /**
     * Makes the activity's window translucent, so the screen below shows during a swipe.
     */
    public static void convertActivityToTranslucent(Activity activity)
    {
        // Below Android R this stub does nothing, unlike the library.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            activity.setTranslucent(true);
        }
    }
}
