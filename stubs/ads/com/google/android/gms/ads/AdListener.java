// Stand-in for Google's ads SDK (not served by any registry here).
package com.google.android.gms.ads;

public abstract class AdListener {
  public void onAdClosed() {
  }

  public void onAdFailedToLoad(int errorCode) {
  }
}
