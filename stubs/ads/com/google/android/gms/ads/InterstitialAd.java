// Stand-in for Google's ads SDK (not served by any registry here): it never has an ad loaded.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
  public InterstitialAd(Context context) {
  }

  public void setAdUnitId(String adUnitId) {
  }

  public void setAdListener(AdListener adListener) {
  }

  /** No ad is ever fetched, and the listener is told nothing. */
  public void loadAd(AdRequest adRequest) {
  }

  public boolean isLoaded() {
    return false;
  }

  public void show() {
  }
}
