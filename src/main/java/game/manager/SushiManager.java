/*
 * Runs a conveyor of eight sushi slots, each holding its own plate, that moves left by speed on
 * every drawSushi call. A slot that passes the left edge is moved back behind the slot before it
 * and given a plate type: queued gold or silver first, then a chance of bronze, otherwise white.
 * Touch down in the lower half picks the slot under the finger, and move drags it. On release,
 * GameManager.judge is asked, and the sushi goes back to returnX, the belt position it kept
 * advancing while dragged. A correct sushi stays hidden until its slot is recycled.
 */
package game.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;

import game.object.Sara;
import game.object.Sushi;

import elberel.sushiumai.R;

public class SushiManager {
	public static final int NUMBER_OF_SUSHI = 4,
			SARA_TYPE_SIRO = 0, SARA_TYPE_DOU = 1, SARA_TYPE_GIN = 2, SARA_TYPE_KIN = 3;
	/**
	 * Slots are spaced viewW/(sushiMaxLine+2) apart, a sixth of the width, so eight slots span 8/6
	 * of the screen and some are always off to the right.
	 */
	private final int sushiMaxLine = 4, sushiMax = 8;

	private int selectedSushiNo;
	private Sushi selectedSushi;

	private Paint paint = new Paint();

	private Sushi[] sushi;
	private Sara[] sara;
	private int standbyKin = 0, standbyGin = 0;

	private final Bitmap[] bmp_sara;
	private final Bitmap BMP_MAGURO, BMP_IKURA, BMP_SAMON, BMP_EBI,BMP_ANAGO;
	private final Context context;

	private GameManager gameMgr;

	public final int viewW, viewH;
	private final int sushiW;

	private float speed;

	public SushiManager(GameManager game) {
		this.gameMgr = game;
		this.viewW = game.viewW;
		this.viewH = game.viewH;
		this.context = game.getContext();
		// On a 1080 px view, sushiW is 108 and the starting speed is 13 px per frame; changeSpeed
		// caps it at 27.
		this.sushiW = viewW / 10;
		speed = sushiW / 8;
		Log.v("speed", "speed=" + speed);
		sushi = new Sushi[sushiMax];
		sara = new Sara[sushiMax];
		bmp_sara = new Bitmap[4];
		BMP_MAGURO = getScaledBitmap(R.drawable.sushi_maguro, sushiW);
		BMP_IKURA = getScaledBitmap(R.drawable.sushi_ikura, sushiW);
		BMP_SAMON = getScaledBitmap(R.drawable.sushi_samon, sushiW);
		BMP_EBI = getScaledBitmap(R.drawable.sushi_ebi, sushiW);
		BMP_ANAGO = getScaledBitmap(R.drawable.sushi_ebi, sushiW);

		int[] id_sara = {R.drawable.game_sara_siro, R.drawable.game_sara_dou, R.drawable.game_sara_gin, R.drawable.game_sara_kin};
		// Plates are drawn 10/9 as wide as the sushi, for example 120 px for 108 px sushi.
		for (int i = 0; i < bmp_sara.length; i++) bmp_sara[i] = getScaledBitmap(id_sara[i], sushiW * 10 / 9);
	}

	public void initSushi() {
		for (int i = 0; i < sushiMax; i++) {
			sara[i] = new Sara(bmp_sara[SARA_TYPE_SIRO], SARA_TYPE_SIRO);
			// Kinds cycle 0–3 by slot index, and every slot starts on a white plate.
			sushi[i] = new Sushi(gameMgr, i % NUMBER_OF_SUSHI);

			sushi[i].setXY(getCoordinatesX(i), viewH * 5 / 8);

			sushi[i].setReturnX(getCoordinatesX(i));
			sushi[i].setSara(sara[i]);

		}
	}

	public Bitmap getBitmap(int sushi) {
		Bitmap bitmap;
		switch (sushi) {
			case Sushi.MAGURO:
				bitmap = BMP_MAGURO;
				break;
			case Sushi.IKURA:
				bitmap = BMP_IKURA;
				break;
			case Sushi.SAMON:
				bitmap = BMP_SAMON;
				break;
			case Sushi.EBI:
				bitmap = BMP_EBI;
				break;
			case Sushi.ANAGO:
				bitmap = BMP_ANAGO;
				break;
			default:
				bitmap = null;
				break;
		}

		return bitmap;
	}


	private Bitmap getScaledBitmap(int id, int dstWidth) {
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), id);
		// Keeps the aspect ratio: a 200×150 image scaled to width 108 becomes 108×81.
		int dstH = bmp.getHeight() * dstWidth / bmp.getWidth();
		return Bitmap.createScaledBitmap(bmp, dstWidth, dstH, false);
	}

	public Sushi getSushiRandom() {
		int r = (int) ((Math.random() * 100) % NUMBER_OF_SUSHI);
		return new Sushi(gameMgr, r);
	}

	private int getCoordinatesX(int n) {
		return n * viewW / (sushiMaxLine + 2);
	}

	private int getCoordinatesY() {
		return viewH * 5 / 8;
	}

	private int getSushiNo(int coordinatesX, int coordinatesY) {
		int no = coordinatesX * sushiMax / viewW;
		if (no >= sushiMax) no = sushiMax - 1;
		return no;
	}

	public void standbyKinSara() {
		standbyKin++;
	}

	public void standbyGinSara() {
		standbyGin++;
	}

	public void drawSushi(Canvas canvas) {
		for (int i = 0; i < sushiMax; i++) {
			if (sushi[i] != selectedSushi) {
				// A slot is drawn only while it exists (not yet matched) and its left edge is
				// within one step of the right edge.
				if (sushi[i].getX() < viewW + speed && sushi[i].isExist())
					sushi[i].drawWithSara(canvas);

				sushi[i].setX(sushi[i].getX() - speed);

			}
			// returnX moves even for the dragged sushi, so on release it snaps back to where its
			// slot is now.
			sushi[i].setReturnX(sushi[i].getReturnX() - speed);

			// left the screen: reuse behind the last sushi with a new plate
			if (sushi[i].getReturnX() + sushiW < 0) {
				// Queued gold plates take priority over silver, each used once; otherwise about
				// 15% of recycles get bronze, and the rest are set back to white.
				if (standbyKin > 0) {
					sara[i].changeType(bmp_sara[SARA_TYPE_KIN], SARA_TYPE_KIN);
					standbyKin--;
				} else if (standbyGin > 0) {
					sara[i].changeType(bmp_sara[SARA_TYPE_GIN], SARA_TYPE_GIN);
					standbyGin--;
				} else if (Math.random() > 0.85) {
					sara[i].changeType(bmp_sara[SARA_TYPE_DOU], SARA_TYPE_DOU);
				} else if (sara[i].getType() != SARA_TYPE_SIRO) {
					sara[i].changeType(bmp_sara[SARA_TYPE_SIRO], SARA_TYPE_SIRO);
				}

				// The dragged object stays selected while a new sushi of the slot's kind, on the
				// same plate, takes the slot on the belt.
				if (sushi[i] == selectedSushi) {
					sushi[i] = new Sushi(gameMgr, i % NUMBER_OF_SUSHI);
					sushi[i].setSara(sara[i]);
				}
				// Placed one spacing behind the previous slot, with slot 0 following slot 7, so
				// the belt stays evenly spaced. Slot 7 has not moved yet this frame, so slot 0
				// takes off the step that it is still to make.
				int prev = i - 1;
				if (prev < 0) prev = sushiMax - 1;
				sushi[i].setXY(sushi[prev].getX() + getCoordinatesX(1) - (prev > i ? speed : 0), getCoordinatesY());
				sushi[i].setReturnX(sushi[i].getX());
				sushi[i].setIsExist(true);


			}
		}
		if (selectedSushi != null) {
			selectedSushi.drawWithSara(canvas);
		}
	}

	public void changeSpeed(float rate) {
		speed *= rate;
		// Lowering speed is not limited, but raising it stops at a quarter of the sushi width.
		if (speed > sushiW / 4) speed = sushiW / 4;
	}

	public Sushi getSelectedSushi() {
		return selectedSushi;
	}

	public void onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Slot i covers x from its own left edge minus sushiW/6 up to the next slot's
				// edge, with slot 7 followed by slot 0. The search stops at the first hit even
				// when that slot is hidden, so a touch there selects nothing.
				if (e.getY() > viewH / 2)
					for (int i = sushiMax - 1; i >= 0; i--)
						if (e.getX() > sushi[i].getX() - sushiW / 6
								&& e.getX() < sushi[(i + 1) % sushiMax].getX() - sushiW / 6) {
							if (sushi[i].isExist()) {
								selectedSushi = sushi[i];
								selectedSushiNo = i;
							}
							break;
						}
				break;
			case MotionEvent.ACTION_MOVE:
				if (selectedSushi != null) {
					// Centres the sushi under the finger.
					int _x = (int) e.getX() - selectedSushi.getWidth() / 2;
					int _y = (int) e.getY() - selectedSushi.getHeight() / 2;
					selectedSushi.setXY(_x, _y);

				}
				break;
			case MotionEvent.ACTION_UP:
				if (selectedSushi != null) {
					// judge finds this sushi through getSelectedSushi, so selectedSushi must still
					// be set at this point.
					if (gameMgr.judge()) {
						selectedSushi.setIsExist(false);
					}
					selectedSushi.setXY(selectedSushi.getReturnX(), getCoordinatesY());
					selectedSushi = null;
				}
				break;
		}
	}

}
