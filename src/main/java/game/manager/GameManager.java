/*
 * Runs one timed round of the sushi-matching game. The view calls draw once per frame: it advances
 * frame counters, draws guests, desk, belt, timer, score and floating points, then steps a state
 * machine from countdown to play to finish. During play, touches go to the sushi and guest
 * managers, and the sushi manager calls judge when a drag ends. judge calls correct or miss, which
 * update score, combo, guest count and speeds. When time runs out, gameOver stores the result in
 * the ranking and builds the Bundle that the view shows after the finish banner.
 */
package game.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import game.object.Guest;
import game.object.Point;
import game.object.Sushi;
import game.view.GameView;

import elberel.sushiumai.R;
import elberel.sushiumai.Setting;

import java.util.ArrayList;

import manager.CorrespondManager;
import manager.RankingManager;

public class GameManager {
	protected GameView gameView;
	public final int viewW, viewH;

	protected CorrespondManager correspondMgr;
	protected RankingManager rankMgr;
	protected SushiManager sushiMgr;
	protected GuestManager guestMgr;
	protected TimeManager timeMgr;

	protected Bundle result;

	protected ArrayList<Point> pointList;

	// BGM と効果音
	private MediaPlayer bgm, sound_start, se_ok, se_no;

	/**
	 * state holds one of the STATE_ constants and only ever moves up by one; stateCount counts
	 * frames since the last state change and is reset to zero at each change.
	 */
	private int state, stateCount, drawCount;
	private int score;

	/**
	 * combo goes back to zero on a miss, while maxCombo keeps the highest value reached; maxCombo,
	 * correct and miss go to the ranking at the end.
	 */
	private int combo, maxCombo, correct, miss;

	/**
	 * superBonus multiplies each plate's value; the two counts below are how many gold and silver
	 * plates are still to be queued this round.
	 */
	private float superBonus = 1;
	private int kinSaraCount = 1;
	private int ginSaraCount = 3;

	/**
	 * draw has no case for STATE_COUNT, so once the result is shown, later frames only draw the
	 * board.
	 */
	public static final int STATE_START = 0, STATE_PLAY = 1, STATE_CLEAR = 2, STATE_COUNT = 3;
	Paint paint = new Paint(), pTextS = new Paint(), pText = new Paint(), pCenter = new Paint();

	private boolean isSound, isBGM, isVib;

	/**
	 * For example, viewW 1080 gives M = 43 (text size and combo line offset) and L = 180 (used to
	 * shift centred text left).
	 */
	private final int M, L;
	private final int maxTime = 60000;

	Bitmap bmp_desk;
	Matrix matrix_desk;

	public GameManager(GameView gameView, int viewW, int viewH) {

		this.gameView = gameView;
		this.viewW = viewW;
		this.viewH = viewH;

		correspondMgr = new CorrespondManager();
		rankMgr = new RankingManager(gameView.getContext());
		sushiMgr = new SushiManager(this);
		sushiMgr.initSushi();

		guestMgr = new GuestManager(this);
		timeMgr = gameView.getTimeManager();

		pointList = new ArrayList<Point>();

		bgm = MediaPlayer.create(getContext(), R.raw.bgm_sushi);
		sound_start = MediaPlayer.create(getContext(), R.raw.start);
		se_ok = MediaPlayer.create(gameView.getContext(), R.raw.se_seikai);
		se_no = MediaPlayer.create(gameView.getContext(), R.raw.se_hazure);

		se_ok.setVolume(0.85f, 0.85f);

		Setting setting = new Setting(gameView.getContext());
		isSound = setting.isSound();
		isBGM = setting.isBGM();
		isVib = setting.isVibrate();

		this.M = viewW / 25;
		this.L = viewW / 6;
		paint.setColor(0xFF996633);

		pCenter.setColor(0xFFFF0033);
		pCenter.setTextSize(viewW / 6);
		pText.setColor(0xFF00B0DD);
		pText.setTextSize(M);

		bmp_desk = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.desk);
		matrix_desk = new Matrix();
		// The desk is stretched to viewW+5 by viewH/2+5 and moved down to start at half height, so
		// it fills the lower half where the belt runs at 5/8 height.
		matrix_desk.setScale(((float)(viewW + 5) / bmp_desk.getWidth()), ((float)(viewH / 2 + 5) / bmp_desk.getHeight()));
		matrix_desk.postTranslate(0, viewH / 2);
	}

	public void draw(Canvas canvas) {
		drawCount++;
		stateCount++;
		// Before timeMgr.start runs, the elapsed time reads 0, so the countdown frames show the
		// full 60:00.
		long remain = timeMgr.getRemainingTime(maxTime);

		// Later draws cover earlier ones, so the sushi and the text sit on top of the desk.
		guestMgr.drawGuest(canvas);

		canvas.drawBitmap(bmp_desk, matrix_desk, paint);

		sushiMgr.drawSushi(canvas);

		// hyouji

		canvas.drawText(timeMgr.getDisplayTime(remain), viewW / 2 - M, viewH * 99 / 100, pText);

		canvas.drawText("score:" + score, 10, viewH - 10, pText);
		if (combo > 0)
			canvas.drawText("combo:" + combo, 10, viewH - 10 - M, pText);

		// Point
		for (int i = 0; i < pointList.size(); i++) {
			Point p = pointList.get(i);
			// After a removal the next point shifts into index i, so i steps back to avoid
			// skipping it.
			if (p.getAlpha() < 0) {
				pointList.remove(i);
				i--;
				continue;
			}
			p.draw(canvas);
		}

		// state by state
		switch (state) {
			case STATE_START:
				if (stateCount == 1) {
					if (isSound) sound_start.start();
				}
				// Frames 1–14 give 4 (nothing drawn), 15–34 give 3, 35–54 give 2, 55–74 give 1,
				// and from 75 on it gives 0, which shows START.
				long countDown = 4 - (stateCount + 5) / 20;

				if (countDown > 0 && countDown < 4) canvas.drawText("" + countDown, viewW / 2 - L / 4, viewH / 2, pCenter);
				else if (countDown <= 0) canvas.drawText("START", viewW / 2 - L * 3 / 2, viewH / 2, pCenter);

				// The countdown lasts 80 frames; the round clock and the BGM start only here, so
				// the 60 seconds begin after START.
				if (stateCount > 80) {
					state++;
					stateCount = 0;
					if (isSound && isBGM) bgm.start();
					timeMgr.start();
				}
				break;
			case STATE_PLAY:

				// The count goes 3→2 below 45 s, 2→1 below 31 s and 1→0 below 18 s, queuing at
				// most one silver plate per frame; one gold plate follows below 10 s.
				if (remain < 45000 && ginSaraCount == 3) {
					sushiMgr.standbyGinSara();
					ginSaraCount--;
				} else if (remain < 31000 && ginSaraCount >= 2) {
					sushiMgr.standbyGinSara();
					ginSaraCount--;
				} else if (remain < 18000 && ginSaraCount >= 1) {
					sushiMgr.standbyGinSara();
					ginSaraCount--;
				}
				if (remain < 10000 && kinSaraCount == 1) {
					sushiMgr.standbyKinSara();
					kinSaraCount--;
				}

				// getRemainingTime clamps at zero, so this branch is reached; result is built
				// here, before STATE_CLEAR, so the dialog receives it.
				if (remain <= 0) {
					state++;
					stateCount = 0;
					bgm.release();
					gameOver();
				}
				break;
			case STATE_CLEAR:
				canvas.drawText("FINISH!", viewW / 2 - L * 3 / 2, viewH / 2, pCenter);
				// The FINISH banner stays for 60 frames before the result dialog opens.
				if (stateCount > 60) {
					state++;
					stateCount = 0;
					gameView.showDialogResult(result);
				}
				break;
		}
	}

	public void onTouchEvent(MotionEvent e) {

		// Touches are ignored outside play, so nothing can be dragged during the countdown or
		// after the finish.
		if (state == STATE_PLAY) {
			sushiMgr.onTouchEvent(e);
			guestMgr.onTouchEvent(e);
		}
	}

	/**
	 * Returns true only on a match. With no guest or no sushi selected it returns false and
	 * changes nothing; otherwise the guest gets a new order whether the answer was right or wrong.
	 */
	public boolean judge() {
		Guest guest = guestMgr.getSelectedGuest();
		Sushi sushi = sushiMgr.getSelectedSushi();

		if (guest == null || sushi == null) return false;

		int p;

		if (sushi.getSushiNo() == guest.getSushi()) {
			p = correct(sushi);

			pointList.add(new Point(p, sushi.getX(), sushi.getY(), viewW));

			guestMgr.changeSushi(true, guest);

			return true;
		}
		p = miss();

		pointList.add(new Point(p, sushi.getX(), sushi.getY(), viewW));

		guestMgr.changeSushi(false, guest);
		return false;

	}

	public int correct(Sushi sushi) {
		if (isSound) {
			se_ok.seekTo(0);
			se_ok.start();
		}
		correct++;
		// With combo 5 and 2 guests the bonus is 5*10*2 = 100; once combo passes 10, a flat tier
		// replaces this, for example combo 15 with 2 guests gives 100*2 = 200.
		int bonus = combo * 10 * guestMgr.getGuestNum();


		if (combo > 50)

			bonus = guestMgr.getGuestNum() * 300;
		else if (combo > 40)
			bonus = guestMgr.getGuestNum() * 250;
		else if (combo > 30)
			bonus = guestMgr.getGuestNum() * 200;
		else if (combo > 20)
			bonus = guestMgr.getGuestNum() * 150;
		else if (combo > 10)
			bonus = guestMgr.getGuestNum() * 100;

		// These checks use the score before this point is added. Each check needs the exact
		// current guest count, so guests go from 1 to 4 in at most three steps, and each step also
		// speeds up the belt.
		if (guestMgr.getGuestNum() == 1 && score > 1000) {
			guestMgr.addGuest();
			sushiMgr.changeSpeed(1.3f);
		}
		if (guestMgr.getGuestNum() == 2 && score > 10000) {
			guestMgr.addGuest();
			sushiMgr.changeSpeed(1.22f);
		}

		if (guestMgr.getGuestNum() == 3 && score > 50000) {
			guestMgr.addGuest();
			sushiMgr.changeSpeed(1.15f);
		}
		// White is worth 1000, bronze 2000, silver 5000, and any other type (gold) keeps 10000.
		int saraP = 10000;
		if (sushi.getSaraType() == SushiManager.SARA_TYPE_SIRO) saraP = 1000;
		else if (sushi.getSaraType() == SushiManager.SARA_TYPE_DOU) saraP = 2000;
		else if (sushi.getSaraType() == SushiManager.SARA_TYPE_GIN) saraP = 5000;


		// For example, a silver plate with superBonus 1 and a bonus of 200 gives 5000 + 200 = 5200
		// points.
		int point = (int) (saraP * superBonus + bonus);
		// Above 100000 points, each correct answer scales the guests' limits by 0.99 and the belt
		// speed by 1.01, and raises superBonus by 0.1.
		if (score > 100000) {
			guestMgr.changeSpeed(0.99f);
			sushiMgr.changeSpeed(1.01f);
			superBonus += 0.1;
		}


		score += point;
		combo++;
		if (combo > maxCombo) maxCombo = combo;
		return point;

	}

	public int miss() {
		if (isVib) gameView.vibrate(100);
		if (isSound) {
			se_no.seekTo(0);
			se_no.start();
		}
		miss++;
		combo = 0;

		// A miss always costs 100, so the score can go below zero.
		int point = -100;
		score += point;
		// Above 100000 points, a miss moves speeds the other way and resets superBonus to 1.
		if (score > 100000) {
			guestMgr.changeSpeed(1.02f);
			sushiMgr.changeSpeed(0.98f);
			superBonus = 1;
		}
		return point;
	}

	private Bundle gameOver() {
		int rank = rankMgr.addResult(score, maxCombo, correct, miss);

		result = new Bundle();
		result.putInt("Rank", rank);
		result.putInt("Correct", correct);
		result.putInt("Combo", maxCombo);
		result.putInt("Score", score);
		return result;
	}

	public Sushi getSelectedSushi() {
		return sushiMgr.getSelectedSushi();
	}

	public void destroy() {
		bgm.release();
		sound_start.release();
		se_ok.release();
		se_no.release();

	}

	/**
	 * Players are muted rather than stopped; an exception, such as one from a player that was
	 * already released, is only logged.
	 */
	public void pause() {
		try {
			bgm.setVolume(0f, 0f);
			sound_start.setVolume(0f, 0f);
			se_ok.setVolume(0f, 0f);
			se_no.setVolume(0f, 0f);

		} catch (Exception e) {
			Log.v("EXCEPTION", e.toString());
		}
	}

	public void restart() {
		try {
			bgm.setVolume(1f, 1f);
			sound_start.setVolume(1f, 1f);
			// se_ok goes back to 0.85, the level set in the constructor.
			se_ok.setVolume(0.85f, 0.85f);
			se_no.setVolume(1f, 1f);

		} catch (Exception e) {
			Log.v("EXCEPTION", e.toString());
		}

	}

	public int getState() {
		return state;
	}

	public Context getContext() {
		return gameView.getContext();
	}

	public SushiManager getSushiManager() {
		return sushiMgr;
	}

	public void addPoint(Point p) {
		pointList.add(p);
	}
}
