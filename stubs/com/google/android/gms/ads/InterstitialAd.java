// Stand-in for Google's ads SDK (not served here): an interstitial that never loads.
package com.google.android.gms.ads;

public class InterstitialAd {
	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
