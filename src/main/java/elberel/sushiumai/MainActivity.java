/*
 * Shows the start screen, where three buttons open the game, the ranking screen or a Setting
 * dialog, and a banner ad sits in ll_admob. One touch listener serves all three buttons, dimming a
 * button while it is pressed and acting on release according to its view id. On the first launch,
 * tracked by a flag in the "System" preferences, a dialog asks for the player name and stores it
 * through RankingManager. The banner follows the activity's pause, resume and destroy calls.
 */
package elberel.sushiumai;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import manager.RankingManager;

public class MainActivity extends Activity {
/** メイン画面のバナー広告のID */public static final String ID_AdView = "ca-app-pub-XXXXXXXXXXXXXXXX/AAAAAAAAAA";
/** ゲームバック広告のID */public static final String ID_AdView_Dialog = "ca-app-pub-XXXXXXXXXXXXXXXX/BBBBBBBBBB";
/**
 * Created in onCreate; onPause, onResume and onDestroy assume it is set.
 */
private AdView adView;
FrameLayout frame;
private InterstitialAd interstitial;
/**
 * Reads and stores the player name used by changeName.
 */
private RankingManager rankMgr;

	@Override
public void onPause(){
adView.pause();
super.onPause();
}

	@Override
public void onResume(){
super.onResume();
adView.resume();
}

	@Override
public void onDestroy(){
adView.destroy();
super.onDestroy();
}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Button btn_start = (Button)findViewById(R.id.button_start);
		Button btn_rank = (Button)findViewById(R.id.button_ranking);
		Button btn_setting = (Button)findViewById(R.id.button_setting);
		LinearLayout ll_admob = (LinearLayout) findViewById(R.id.ll_admob);
		frame = (FrameLayout) findViewById(R.id.FrameLayout1);

		// マネージャの生成
		rankMgr = new RankingManager(this);


		// AdView の準備
		adView = new AdView(this);
		adView.setAdUnitId(ID_AdView);
		adView.setAdSize(AdSize.BANNER);
		// The banner is placed before loadAd, so it appears in place once the load completes.
		ll_admob.addView(adView);

		// AdRequest を作成
		AdRequest adRequest = new AdRequest.Builder().build();
		// AdView に AdRequest を設定
		adView.loadAd(adRequest);

		// Shared by all three buttons, which it tells apart by v.getId().
		View.OnTouchListener myTouch = new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					// 押されている間は半透明にする
					if(Build.VERSION.SDK_INT >= 11) v.setAlpha(0.5f);
					break;
				// Acts on release; e.g. lifting a finger from button_ranking opens
				// RankingActivity.
				case MotionEvent.ACTION_UP:
					if(Build.VERSION.SDK_INT >= 11) v.setAlpha(1.0f);
					if(v.getId() == R.id.button_start) {
						Intent it = new Intent(MainActivity.this, GameActivity.class);
						startActivity(it);
					}
					if(v.getId() == R.id.button_ranking) {
						//ボタンがクリックされた場合
						Intent it = new Intent(MainActivity.this, RankingActivity.class);
						startActivity(it);
					}
					if(v.getId() == R.id.button_setting) {
						//ボタンがクリックされた場合
						Setting set = new Setting(MainActivity.this);
						set.showDialog();
					}
					break;
				}
				// Leaves the event unconsumed, so the button's own touch handling still runs.
				return false;
			}
		};
		btn_start.setOnTouchListener(myTouch);
		btn_rank.setOnTouchListener(myTouch);
		btn_setting.setOnTouchListener(myTouch);

		// ローカルデータを読み込み
		SharedPreferences pref = getSharedPreferences("System", MODE_PRIVATE);

		// 初回起動時のみ名前を登録する
		if (pref.getBoolean("RankingIsFirst", true)) {
			changeName();
			// The flag is saved as soon as the dialog is shown, not when a name is saved, so a
			// cancelled first dialog is not offered again.
			pref.edit().putBoolean("RankingIsFirst", false).commit();
		}
	}

	/** ユーザ名の変更・登録（カスタムダイアログ表示） */
	private void changeName() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_ranking_name);
		Button cancel = (Button) dialog.findViewById(R.id.button_cancel);
		Button ok = (Button) dialog.findViewById(R.id.button_ok);
		final EditText et = (EditText) dialog.findViewById(R.id.editText1);
		final TextView tv = (TextView) dialog.findViewById(R.id.textView1);

		et.setHint(R.string.ranking_name);
		// Pre-fills the stored name so the player edits rather than retypes it.
		et.setText(rankMgr.getPlayerName());

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String s = et.getText().toString();
				// Checks run in order: empty, then an apostrophe or comma, then one reserved name;
				// e.g. "a,b" fails the second check. On any failure the dialog stays open and
				// textView1 shows the matching message in red; only a name passing all three is
				// saved and closes the dialog.
				if (s.length() > 0) {
					if (s.contains("'") || s.contains(",")) {
						tv.setTextColor(0xffff1100);
						tv.setText(R.string.ranking_message_error2);
					} else if (s.equals("Sample-Maker")) {
						tv.setTextColor(0xffff1100);
						tv.setText(R.string.ranking_message_error3);
					} else {
						rankMgr.setPlayerName(s);
						dialog.dismiss();
					}
				} else {
					tv.setTextColor(0xffff1100);
					tv.setText(R.string.ranking_message_error1);
				}
			}
		});
		// キャンセル時は何もしない
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			// Back or an outside touch closes the dialog without saving.
			@Override
			public void onCancel(DialogInterface dialog) {}
		});

		dialog.show();
	}

	/** 広告を表示する */
	public void displayInterstitial() {
		// Shows nothing if the interstitial has not finished loading.
		if (interstitial.isLoaded()) {
			Log.v("Admob", "Ready");
			interstitial.show();
		}
	}

	/** An inner class, this draws the items on to the screen */
	class MyViewTest extends View{
/** Constructor takes only a context */
		public MyViewTest(Context context) {
			super(context);
			// Requests a first draw.
			invalidate();
		}

/** Draws the view size onto the canvas. */
		@Override
public void draw(Canvas c) {
	/* Create a paint to describe the color and style for the text. */
			Paint paint = new Paint();
			// Text size is given in pixels.
			paint.setTextSize(40);
			/* Draw the string with left bottom corner at (30, 50) */
			c.drawText(getWidth() + "x" + getHeight(), 30, 50, paint);

		}

/** This method is used by the system to notify the view of touch screen events. */
		@Override
		public boolean onTouchEvent(MotionEvent e){
			// Never consumes a touch, so the event goes back up to the parent.
			return false;
		}

	}

}
