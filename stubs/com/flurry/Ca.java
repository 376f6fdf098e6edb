// Stand-in for an ad and analytics service's call, which is not rebuilt here: it shows nothing.
package com.flurry;

import android.app.Activity;

public class Ca {
    public static void rmpjtmfs(Activity activity) {
    }
}
