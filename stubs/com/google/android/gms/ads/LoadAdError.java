// Stand-in for the Mobile Ads SDK, which no registry serves here. There is no ad network.
package com.google.android.gms.ads;

public class LoadAdError {
}
