// Stand-in for Google Mobile Ads' reward item (an outside ad service, not rebuilt here): carries nothing.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
