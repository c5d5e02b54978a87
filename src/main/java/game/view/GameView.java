/*
 * Hosts the game on a SurfaceView: a background loop waits through TimeManager.sleepN, locks the
 * canvas, clears it and lets GameManager draw, and touches go straight to GameManager. Surface
 * callbacks drive the loop: the first size change builds a new game through reset, later ones
 * restart the thread and the game, and destruction pauses the game and joins the thread. At game
 * end, showDialogResult shows the result on the UI thread and posts the best score.
 */
package game.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import game.manager.GameManager;
import game.manager.TimeManager;

import elberel.sushiumai.GameActivity;
import elberel.sushiumai.R;
import elberel.sushiumai.Setting;

import manager.RankingManager;
import manager.ReceiveManager;

/*
 * GameView
 */
public class GameView extends SurfaceView {
	public final static long sleep = 50;

	//srv
	protected ReceiveManager receiveMgr;
	protected RankingManager manager ;

	public enum state{
		running,idle
	}

	//handler
	private Handler handler;
	/**
	 * Stays 0 until the first reset; surfaceChanged uses it to tell a first layout from a return
	 * to a game in progress.
	 */
	private int startCount;

	//thread
	private Thread thread;
	private SurfaceHolder holder;
	/**
	 * Starts null, so start() launches nothing until stop() has set it to idle; reset() relies on
	 * this by stopping first.
	 */
	private state threadState;
	/**
	 * Checked once per frame by the loop thread; clearing it ends the loop after the frame in
	 * progress.
	 */
	protected boolean isLooping;

	protected GameManager gameManager;
	protected TimeManager timeMgr;
	protected GameActivity gameAct;

	protected int viewH;
	protected int viewW;

	public GameView(Context context) {
		super(context);
		init();
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
    	// The cast means this view must be created with a GameActivity as its context.
    	gameAct = (GameActivity)getContext();

    	// Bound to the looper of the constructing thread, so posted dialog code runs on the UI
    	// thread.
    	handler = new Handler();
    	manager = new RankingManager(getContext());
    	receiveMgr = new ReceiveManager();
    	startCount = 0;

		getHolder().addCallback(new SurfaceHolder.Callback(){

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				Log.v("GameView","surfaceDestroyed");
				// Pause first, then join the loop thread so no frame is drawn after the surface is
				// gone.
				gameManager.pause();
				stop();
			}
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				Log.v("GameView","surfaceCreated");
			}
			@Override
			public void surfaceChanged(SurfaceHolder h, int format, int width,
					int height) {
				Log.v("GameView","surfaceChanged:" + width +  "x" + height);
				// Size is stored before reset so the new GameManager gets the real view size.
				holder = h;
				viewH = height;
				viewW = width;


				if(startCount == 0){
					reset();
				}
				else{
					start();
					gameManager.restart();
				}

			}
		});
    }

	public void draw(){
		// lockCanvas returns null when the surface isn't ready; that frame is then skipped.
		Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
        	canvas.drawARGB(255,240, 240, 240);
        	gameManager.draw(canvas);
            holder.unlockCanvasAndPost(canvas);

        }
	}

	@Override
	public boolean onTouchEvent(MotionEvent e){
		gameManager.onTouchEvent(e);
		return true;
	}

	public void start()
	{
		isLooping = true;

		//スレッド起動
		if(threadState == state.idle){
			thread = new Thread(){
				@Override
				public void run() {
					while(isLooping)
					{
						timeMgr.sleepN(sleep);
						draw();
					}
				}
			};
			thread.start();
			threadState = state.running;
		}

	}

	public void stop(){
		isLooping = false;
		try {
			// join blocks until the loop sees isLooping false; an interrupt is only printed and
			// the thread fields are cleared anyway.
			if(thread != null)
				thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		thread = null;

		threadState = state.idle;
	}

	public void reset() {
		stop();//スレッド停止

		startCount++;
		//初期化
		timeMgr = new TimeManager();
		gameManager = new GameManager(this,viewW,viewH);
		//ゲーム開始！！！！！！
		gameManager.restart();

		start();
	}

	public void destroy()
	{
		gameManager.destroy();
		gameAct.finish();
	}

	public void showDialogResult(final Bundle bundle)
	{
		//結果ダイアログ表示
		handler.post(new Runnable(){
			@Override
			public void run() {
				final Dialog dialog = new Dialog(getContext());
		 		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);		//タイトル表示しない
		 		dialog.setCancelable(false);		//Backボタンおしても戻れない
				dialog.setContentView(R.layout.dialog_game_gameover);
				TextView tv_rank = (TextView)dialog.findViewById(R.id.tv_rank);
				TextView tv_correct = (TextView)dialog.findViewById(R.id.tv_correct);
				TextView tv_combo = (TextView)dialog.findViewById(R.id.tv_combo);
				TextView tv_score = (TextView)dialog.findViewById(R.id.tv_score);
		 		int rank = bundle.getInt("Rank");


		 		tv_rank.setText(rank + "位");
				// Ranks over 100 show 残念 instead of a number; ranks 1 to 3 each get their own
				// plate drawable below and every other rank reuses the rank-3 one, e.g. rank 150
				// shows 残念 on that plate.
				if(rank > 100){
					tv_rank.setText("残念");
				}

		 		//さら表示
				if(rank == 1)
					tv_rank.setBackgroundResource(R.drawable.sara_kin);
				else if(rank == 2)
					tv_rank.setBackgroundResource(R.drawable.sara_gin);
				else if(rank == 3)
					tv_rank.setBackgroundResource(R.drawable.sara_dou);
				else
					tv_rank.setBackgroundResource(R.drawable.sara_dou);

				tv_correct.setText(bundle.getInt("Correct")+ " 皿");
				tv_combo.setText(bundle.getInt("Combo") + " ｺﾝﾎﾞ");
				tv_score.setText(bundle.getInt("Score") + "");

				/*
				 * ダイアログ閉じる
				 * ・おかわり
				 * ・おわり
				 */
				Button btn_restart = (Button)dialog.findViewById(R.id.button_restart);
				btn_restart.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Restart builds a whole new game through reset, which also raises
						// startCount.
						reset();
					}

				});
				Button btn_finish = (Button)dialog.findViewById(R.id.button_finish);
				btn_finish.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						gameAct.finish();
					}

				});

				dialog.show();
			}
		});//ダイアログ



		//score送信
		manager.postBestData(handler, new Runnable(){
			// The completion callback does nothing, and the score is posted without waiting for
			// the dialog.
			@Override
			public void run() {
			}
		},receiveMgr);

	}

	public void stopLoop()
	{
		// Ends the loop without joining or setting threadState to idle, so start() won't launch a
		// new thread until stop() runs.
		isLooping = false;
	}


	public TimeManager getTimeManager()
	{
		return timeMgr;
	}

    public void vibrate(long milliseconds){
    	SharedPreferences pref = getContext().getSharedPreferences(Setting.KEY_PREF, Context.MODE_PRIVATE);
    	// Vibration stays on unless the setting was saved as false.
    	boolean isVibrate = pref.getBoolean(Setting.KEY_PREF_VIB, true);
    	if(isVibrate){
    		Vibrator vib = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);
    		vib.vibrate(milliseconds);
    	}
    }
}
