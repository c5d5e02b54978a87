/*
 * Shows a button that opens an alert dialog holding a medium-rectangle ad in a frame. resetAdView
 * builds a new AdView and a new frame and starts loading. The ad's listener logs and toasts events
 * and puts the loaded ad into the frame; on failure it colors the frame and adds a plain button.
 * The dialog's negative button rebuilds the ad for the next showing, and the positive button
 * finishes the activity.
 */
package elberel.sushiumai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class Test extends Activity{

	private FrameLayout frameAd;
	private AdView adView;
	private static final String LOG_TAG = "Test";
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		LinearLayout ll = new LinearLayout(this);
		TextView tv = new TextView(this);
		Button btn = new Button(this);
		
		tv.setText("Test1");
		ll.addView(tv);
		ll.addView(btn);
		
		setContentView(ll);
		
		// The ad is requested at startup so it can load before the dialog first opens.
		resetAdView();
		
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAd();
			}
		});
		
	}

	private void showAd() {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
	    adb.setTitle("確認");
	    // Not cancelable, so the dialog closes only through one of its two buttons.
	    adb.setView(frameAd);
	    adb.setCancelable(false);
	    adb.setPositiveButton("閉店", new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int which) {
	        finish();
	      }
	    });
	    adb.setNegativeButton("再開", new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int which) {
	        resetAdView();
	      }
	    });
	    adb.show();
	    
	}
	
	private void resetAdView() {
		// The previous AdView is destroyed before it is replaced. A new frame is made as well, so
		// the next dialog gets a frame that has no parent yet.
		if (adView != null) adView.destroy();
		adView = new AdView(this);
	    adView.setAdUnitId("ca-app-pub-0000000000000000/2222222222");
	    adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
	    
	    frameAd = new FrameLayout(this);
	    //LayoutParams(横,縦)
	    frameAd.setLayoutParams(new FrameLayout.LayoutParams(200, 300));
	    
	    adView.setAdListener(new AdListener() {
	      public void onAdClosed() {
	        Log.d(LOG_TAG, "onAdClosed");
	        Toast.makeText(Test.this, "onAdClosed", Toast.LENGTH_SHORT).show();
	      }
	      public void onAdLoaded() {
	        Log.d(LOG_TAG, "onAdLoaded");
	        // The ad is added to the frame only once loaded, so an early dialog shows an empty
	        // frame. A later load of an ad already in place adds nothing.
	        if (adView.getParent() == null) frameAd.addView(adView);
	      }
	      public void onAdFailedToLoad(int errorCode) {
	        String message = "onAdFailedToLoad: " + getErrorReason(errorCode);
	        Log.d(LOG_TAG, message);
	        Toast.makeText(Test.this, message, Toast.LENGTH_SHORT).show();
	        // On failure the frame gets a solid color and a plain button, so the dialog still
	        // shows something.
	        frameAd.setBackgroundColor(0xFF00FF5F);
	        frameAd.addView(new Button(Test.this));
	      }
	      public void onAdLeftApplication() {
	        Log.d(LOG_TAG, "onAdLeftApplication");
	        Toast.makeText(Test.this, "onAdLeftApplication", Toast.LENGTH_SHORT).show();
	      }
	      public void onAdOpened() {
	        Log.d(LOG_TAG, "onAdOpened");
	        Toast.makeText(Test.this, "onAdOpened", Toast.LENGTH_SHORT).show();
	      }
	    });
	    AdRequest request = new AdRequest.Builder().build();
	    adView.loadAd(request);
	}
	
	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}

	/**
	 * Any code not listed gives an empty string, leaving only the prefix in the logged message.
	 */
	private String getErrorReason(int errorCode) {
        String errorReason = "";
        switch(errorCode) {
          case AdRequest.ERROR_CODE_INTERNAL_ERROR:
            errorReason = "Internal error";
            break;
          case AdRequest.ERROR_CODE_INVALID_REQUEST:
            errorReason = "Invalid request";
            break;
          case AdRequest.ERROR_CODE_NETWORK_ERROR:
            errorReason = "Network Error";
            break;
          case AdRequest.ERROR_CODE_NO_FILL:
            errorReason = "No fill";
            break;
        }
        return errorReason;
    }
	

}
