// Stand-in for the Mobile Ads SDK, which no registry serves here. There is no ad network.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
