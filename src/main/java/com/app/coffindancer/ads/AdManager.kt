package com.app.coffindancer.ads

import android.app.Activity
import android.content.Context
import com.app.coffindancer.util.SharedPreferencesManager
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

class AdManager {
    companion object {
        fun initBannerAds(activity: Activity, adView: AdView?) {
            adView?.loadAd(getAdRequest(activity))
        }

        /** Every ad load's request: non-personalized when the user turned personalized ads off. */
        fun getAdRequest(context: Context): AdRequest =
            AdRequest(!SharedPreferencesManager.loadBoolean(context, "personalizedAds", true))
    }
}
