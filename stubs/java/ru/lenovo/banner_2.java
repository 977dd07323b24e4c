// Stand-in for the ru.lenovo ad banner: shows nothing, logs one line.
package ru.lenovo;

import android.app.Activity;
import android.util.Log;

public class banner_2 {
    public static void lenovo(Activity activity) {
        Log.i("banner_2", "lenovo banner skipped for " + activity.getClass().getName());
    }
}
