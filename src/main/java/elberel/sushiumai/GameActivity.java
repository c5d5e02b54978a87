/*
 * Runs the game screen: onCreate prepares a dialog ad through resetAdView, then makes a GameView
 * the whole content view. A back press builds a non-cancellable dialog that adopts frameAd, the
 * container the ad joins once it loads. In that dialog, resume rebuilds the ad and closes the
 * dialog, and finish closes the activity. The lifecycle callbacks pass pause, resume and destroy
 * to whichever adView is current, and onDestroy also destroys the GameView. onCreateDialog builds
 * either the same back dialog or a game-over dialog filled from a score bundle, whose restart
 * button resets the GameView.
 */
package elberel.sushiumai;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import game.view.GameView;

/**
 * Hosts the GameView as the whole screen. The back key shows a dialog with a medium-rectangle ad.
 * adView and frameAd are rebuilt each time that dialog is resumed from, and the old adView is
 * destroyed.
 */
public class GameActivity extends Activity {
	/**
	 * Replaced by resetAdView, so the lifecycle callbacks always act on the newest instance.
	 */
	private AdView adView;
	/**
	 * Added to a dialog's layout; a view can have only one parent, so a new one is needed before
	 * each new dialog.
	 */
	FrameLayout frameAd;
	GameView gameView;
	/**
	 * Ids for showDialog and onCreateDialog; their values only need to differ.
	 */
	public static final int DIALOG_ID_AD = 85;
	public static final int DIALOG_ID_FINISH = 86;
	/**
	 * Keys of the int values read by the DIALOG_ID_FINISH branch of onCreateDialog.
	 */
	public static final String DIALOG_BUNDLE_KEY_RANK = "Rank";
	public static final String DIALOG_BUNDLE_KEY_CORRECT = "Correct";
	public static final String DIALOG_BUNDLE_KEY_COMBO = "Combo";
	public static final String DIALOG_BUNDLE_KEY_SCORE = "Score";

	/** オンクリエイト */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("GameView", "onCreate");
		// Must run first: onResume uses adView, and a back press adds frameAd to a dialog.
		resetAdView();
		gameView = new GameView(this);
		setContentView(gameView);
	}

	/** スタート */
	@Override public void onStart() {
		Log.v("GameView", "onStart");
		super.onStart();
	}

	/** レジューム */
	@Override public void onResume() {
		Log.v("GameView", "onResume");
		super.onResume();
		adView.resume();
	}

	/** ポーズ */
	@Override public void onPause() {
		Log.v("GameView", "onPause");
		// The ad is paused before the superclass pause runs.
		adView.pause();
		super.onPause();
	}

	/** ストップ */
	@Override public void onStop() {
		Log.v("GameView", "onStop");
		super.onStop();
	}

	/** デストロイ */
	@Override public void onDestroy() {
		Log.v("GameView", "onDestroy");
		// Destroys only the current ad; replaced ones were already destroyed in resetAdView.
		adView.destroy();
		gameView.destroy();
		super.onDestroy();
	}

	/** リスタート */
	@Override public void onRestart() {
		Log.v("GameView", "onRestart");
		super.onRestart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key opens the dialog, and each press builds a new Dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Back and outside touches cannot close it, so the player must pick a button.
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.dialog_game_back);
			// 広告を表示するViewGroup
			FrameLayout frame = (FrameLayout) dialog.findViewById(R.id.FrameLayout1);
			// addView throws IllegalStateException if frameAd already has a parent, which is why
			// the resume path calls resetAdView before another back press can happen.
			frame.addView(frameAd);

			dialog.findViewById(R.id.button_resume).setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// The old frameAd stays attached to this dialog's layout after dismiss, so a
					// fresh pair is built for the next dialog.
					resetAdView();
					dialog.dismiss();
				}
			});
			dialog.findViewById(R.id.button_finish).setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					dialog.dismiss();
					// Dismissed before finishing so the dialog window is not left open as the
					// activity goes away.
					GameActivity.this.finish();
				}
			});
			// With cancelling disabled above, this runs only if cancel() is called from code.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override public void onCancel(DialogInterface dialog) {
					resetAdView();
					dialog.dismiss();
				}
			});
			dialog.show();
		}
		// Returns false for every key, back included, without calling super.
		return false;
	}

	// アドビューの再設置
	private void resetAdView() {
		// adView is null only on the call from onCreate.
		if (adView != null) adView.destroy();
		// AdView の準備
		adView = new AdView(this);
		adView.setAdUnitId(MainActivity.ID_AdView_Dialog);
		adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
		// frameAd starts empty; the listener adds adView only after a successful load, so until
		// then the dialog shows an empty area.
		frameAd = new FrameLayout(this);
		// AdView に Listener を設定
		adView.setAdListener(new AdListener() {
			@Override public void onAdLoaded() {
				Log.d("AdViewListener", "onAdLoaded");
				try{
					// Adding an adView that is already in frameAd throws; the catch logs it
					// instead of crashing.
					frameAd.addView(adView);
				}catch(IllegalStateException e){
					// すでに登録されているViewがある場合
					Log.v("Exception:resetView:112", e.toString());
				}
			}
			// Failures are only logged, and frameAd stays empty.
			@Override public void onAdFailedToLoad(int error) {
				String message = "onAdFailedToLoad: " + error;
				Log.d("AdViewListener", message);
			}
		} );
		// AdRequest を作成
		AdRequest adRequest = new AdRequest.Builder().build();
		// AdView に AdRequest を設定
		adView.loadAd(adRequest);
	}

	/** ダイアログ生成
	 * @param id ダイアログタイプ
	 * @param bundle 渡したいデータ */
	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		// Activity keeps and reuses dialogs returned here, so each id's body runs on first show.
		// Restart removes DIALOG_ID_FINISH, so the next game's scores get a new one.
		// Unknown ids return null. DIALOG_ID_FINISH needs a non-null bundle; missing keys read as
		// 0.
		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);

		switch(id) {
		case DIALOG_ID_AD:
		{
			dialog.setContentView(R.layout.dialog_game_back);
			// 広告を表示するViewGroup
			FrameLayout frame = (FrameLayout) dialog.findViewById(R.id.FrameLayout1);
			Button btn_resume = (Button) dialog.findViewById(R.id.button_resume);
			Button btn_finish = (Button) dialog.findViewById(R.id.button_finish);
			frame.addView(frameAd);

			final Dialog dialog1 = dialog;
			btn_resume.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					resetAdView();
					dialog1.dismiss();
				}
			});
			btn_finish.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					dialog1.dismiss();
					GameActivity.this.finish();
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override public void onCancel(DialogInterface dialog) {
					resetAdView();
					dialog.dismiss();
				}
			});
			break;
		}

		case DIALOG_ID_FINISH:
		{
			dialog.setContentView(R.layout.dialog_game_gameover);
			TextView tv_rank = (TextView) dialog.findViewById(R.id.tv_rank);
			TextView tv_correct = (TextView) dialog.findViewById(R.id.tv_correct);
			TextView tv_combo = (TextView) dialog.findViewById(R.id.tv_combo);
			TextView tv_score = (TextView) dialog.findViewById(R.id.tv_score);
			// A null bundle throws here. Ranks 1 to 3 get their own plate backgrounds, and any
			// other rank reuses rank 3's; e.g. rank 5 shows "5位" on that background.
			int rank = bundle.getInt(DIALOG_BUNDLE_KEY_RANK);
			tv_rank.setText(rank + "位");
			if (rank == 1) {
				tv_rank.setBackgroundResource(R.drawable.sara_kin);
			} else if (rank == 2) {
				tv_rank.setBackgroundResource(R.drawable.sara_gin);
			} else if (rank == 3) {
				tv_rank.setBackgroundResource(R.drawable.sara_dou);
			} else {
				tv_rank.setBackgroundResource(R.drawable.sara_dou);
			}
			// Each value is shown as a plain int with a unit suffix; e.g. a combo of 12 shows as
			// "12 ｺﾝﾎﾞ".
			tv_correct.setText(bundle.getInt(DIALOG_BUNDLE_KEY_CORRECT) + " 皿");
			tv_combo.setText(bundle.getInt(DIALOG_BUNDLE_KEY_COMBO) + " ｺﾝﾎﾞ");
			tv_score.setText(bundle.getInt(DIALOG_BUNDLE_KEY_SCORE) + "");
			Button btn_restart = (Button) dialog.findViewById(R.id.button_restart);
			final Dialog dialog1 = dialog;
			btn_restart.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					dialog1.dismiss();
					// Order: close the dialog, drop the cached instance, then restart the game.
					removeDialog(DIALOG_ID_FINISH);
					gameView.reset();
				}
			});
			Button btn_finish = (Button) dialog.findViewById(R.id.button_finish);
			btn_finish.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					dialog1.dismiss();
					GameActivity.this.finish();
				}
			});
			break;
		}
		default:
			dialog = null;
		}

		return dialog;
	}
}
