/*
 * Loads ads for an activity. loadInterstitial builds a request and an interstitial ad with the
 * unit id from resources and starts loading it. showInterstitial shows that ad only once it has
 * loaded. loadBanner loads a generic request into the layout's adView. loadInterstitial must run
 * before showInterstitial, because interstitialAd stays null until then.
 */
package com.dordevex;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zalneza.facecartoon.R;

public final class AdHelper {

  private Context context;
  private InterstitialAd interstitialAd;
  private AdRequest adRequest;
  private final boolean adsEnabled;

  public AdHelper(Context context) {
    adsEnabled = false;
    this.context = context;
  }

  public final void loadInterstitial() {
    adRequest = new AdRequest.Builder()
            .build();
    // The context passed to the constructor must be an Activity, or this cast throws.
    interstitialAd = new InterstitialAd((Activity) context);
    interstitialAd.setAdListener(new AdListener() {
      @Override
      public final void onAdLoaded() {
        super.onAdLoaded();
      }
    });
    interstitialAd.setAdUnitId(context
            .getString(R.string.ADMOB_RELEASE_INTER));
    interstitialAd.loadAd(adRequest);
  }

  public final void showInterstitial() {
    // Calling this before the ad has finished loading does nothing; the ad is not queued for
    // later.
    if (interstitialAd.isLoaded()) {
      interstitialAd.show();
    }
  }

  public static void loadBanner(Activity activity) {
    // The activity's current layout must contain an AdView with the id adView.
    AdView adView = (AdView) activity.findViewById(R.id.adView);
    // Initiate a generic request to load it with an ad
    AdRequest request = new AdRequest.Builder()
    .build();
    adView.loadAd(request);
  }

}
