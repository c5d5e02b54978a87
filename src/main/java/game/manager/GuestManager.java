/*
 * Keeps four guest slots across the top quarter-columns of the screen, but only the first guestNum
 * of them, starting at one and raised by GameManager, are drawn and can be picked. A touch in the
 * upper half selects the guest under that column until the finger lifts or leaves. After each
 * answer the guest is given a new random sushi order.
 */
package game.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.MotionEvent;

import game.object.Guest;
import game.object.Sushi;

import elberel.sushiumai.R;

public class GuestManager {
	public static final int NUMBER_OF_GUEST = 4;
	private Guest selectedGuest;
	private Guest[] guest = new Guest[NUMBER_OF_GUEST];

	private float topOfGuest;

	private final Context context;

	private final int viewW, viewH;
	private GameManager gameMgr;
	private boolean isPlaying;

	private int guestNum ;
	private int prevSushi = 0;

	public GuestManager(GameManager game) {

		this.gameMgr = game;
		viewW = game.viewW;
		viewH = game.viewH;
		this.context = game.getContext();
		this.topOfGuest = viewH / 8;
		this.guestNum=1;
		Bitmap bmp = BitmapFactory.decodeResource(game.getContext().getResources(), R.drawable.guest);
		// Each guest takes four fifths of a quarter column, for example 216 px on a 1080 px view,
		// with its height scaled to keep the image's proportions.
		int dstWidth = viewW / 4 * 4 / 5;
		int dstHeight = bmp.getHeight() * dstWidth / bmp.getWidth();


		bmp = Bitmap.createScaledBitmap(bmp, dstWidth, dstHeight, false);

		for (int i = 0; i < guest.length; i++)
			guest[i] = new Guest(gameMgr, getLeft(i), topOfGuest, bmp);

	}

	public void drawGuest(Canvas canvas) {
		for (int i = 0; i < guestNum; i++) {
			guest[i].draw(canvas);
			if (isPlaying) {
			}
		}
		try {
			selectedGuest.drawSelected(canvas);
		} catch (NullPointerException e) {
			// no guest selected
		}
	}

	private float getLeft(int n) {
		return n * viewW / 4 ;
	}

	private int getGuestNo(int coordinatesX) {
		// For example, x = 1079 on a 1080 px view gives 3; the clamp keeps x = viewW in column 3
		// as well.
		int no = coordinatesX * 4 / viewW;
		if (no >= NUMBER_OF_GUEST) no = NUMBER_OF_GUEST - 1;
		return no;
	}

	public int getGuestNum() {
		return guestNum;
	}

	public int addGuest() {

		return ++guestNum;
	}


	public Guest getSelectedGuest() {
		return selectedGuest;
	}

	public Guest[] getGuest() {
		return guest;
	}

	public void onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {

			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// Clearing first means a move outside the upper half, or onto a column with no
				// active guest, leaves nothing selected.
				selectedGuest = null;
				if (e.getY() < viewH / 2) {
					int no = getGuestNo((int) e.getX());
					if (no < guestNum)selectedGuest = guest[no];
				}
				break;
			case MotionEvent.ACTION_UP:
				selectedGuest = null;
				break;
		}
	}

	public void setIsPlaying(boolean is) {
		isPlaying = is;
	}

	/**
	 * All four guests are scaled, including those not yet shown, so later guests start at the
	 * current pace.
	 */
	public void changeSpeed(float rate) {
		for (int i = 0; i < NUMBER_OF_GUEST; i++) {
			guest[i].changeShowMax(rate);
			guest[i].changeWaitMax(rate);
		}
	}

	public void changeSushi(boolean isCorrect, Guest _guest) {
		_guest.changeSushi(isCorrect, getNextSushi());
	}

	private int getNextSushi() {
		// A value in [0, 10) taken modulo SUSHI_MAX; when it equals the previous pick it is rolled
		// once more, so repeats are less likely but still possible.
		int sushi = (int) ((Math.random() * 10) % Sushi.SUSHI_MAX);
		if (sushi == prevSushi) sushi = (int) ((Math.random() * 10) % Sushi.SUSHI_MAX);

		prevSushi = sushi;

		return sushi;
	}
}
