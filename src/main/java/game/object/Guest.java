package game.object;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import game.manager.GameManager;

/**
 * One customer: wants a sushi, shows it in a speech bubble and runs a wait bar that drains each
 * draw while the game state is STATE_PLAY.
 */
public class Guest
{
	private int sushi;			//求めるすし
	private GameManager gameMgr; //ゲーム進行
	private Bitmap bitmap; //お客表示
	private float left,top;	//表示位置
	private int width,height;	//サイズ

	private Message message; //ふきだし

	private int showCount;			//表示カウント
	private int waitCount;			//待ちカウント
	private float showCountMax = 34;	//表示最大(出現->退場まで)
	private float waitCountMax = 150; 	//待ちカウント（選択->退場まで）
	private Paint paint = new Paint();	//通常色
	private Paint pRed = new Paint();	//赤色
	private Paint pBlue = new Paint();	//青色
	private Paint pSelected = new Paint();	//選択色

	int count = 0;

	public Guest(GameManager game,float left,float top,Bitmap bitmap)
	{
		//いろいろ初期化
		gameMgr = game;
		this.left = left;
		this.top = top;
		this.bitmap = bitmap;
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		// Always 0 to SUSHI_MAX-1, e.g. random 0.57 gives 5.7 % 4 = 1.7, cast to 1.
		sushi= (int)(Math.random()*10 % Sushi.SUSHI_MAX);

		// The bubble is square, sized from width only, and sits at y 0 rather than at top.
		int messageWidth = width * 2/3;
		int messageHeight = width * 2/3;
		float messageLeft = width * 2/3 + left;
		message = new Message(game,messageWidth,messageHeight,messageLeft, 0);
		message.setSushi(sushi);

		paint.setARGB(255, 0, 0, 0);
		pRed.setARGB(100, 255, 0, 0);
		pBlue.setARGB(100, 0, 0, 255);
		pSelected.setARGB(50, 0, 0, 0);
	}

	/*
	 * 描画
	 */
	public void draw(Canvas canvas)
	{
		//お客服描画
		canvas.drawBitmap(bitmap, left, top, paint);

		/*
		 * Game Play
		 */
		if(gameMgr.getState() == GameManager.STATE_PLAY)
		{
			//メッセージ表示
			if(showCount < 0)
			{
				//退場
				canvas.drawRect(left, top - width/10, left + width, top + height, pBlue);
			}
			else if(showCount < showCountMax)
			{
				//メッセージの表示
				message.showMessage(canvas);
			}

			//色つきバー描画
			if(waitCount > waitCountMax)
			{
				//時間切れ 画面にMissポイント表示
				int point = gameMgr.miss();
				// The miss score appears one tenth of the view height below the customer's top.
				gameMgr.addPoint(new Point(point,left, top+gameMgr.viewH/10 , gameMgr.viewW));

				// A false call keeps the current sushi and only restarts both counters.
				changeSushi(false, 0);
			}
			else
			{
				// With height 100, at waitCount 0 the top is 150; at 75 of 150 it is 150 - 75 =
				// 75; it reaches 0 at waitCountMax.
				int barTop = (int)(height * 3 / 2 - height * 3 / 2 *  waitCount/waitCountMax);
				canvas.drawRect(left,barTop,left + width, top + height,pRed);
			}

			//かうんとあっぷ
			waitCount++;
			// Both counters count draw calls and advance only while the state is STATE_PLAY.
			showCount++;
		}
	}

	//選択中の表示を描画
	public void drawSelected(Canvas canvas)
	{
		if(gameMgr.getSelectedSushi() == null)
		{
			message.showMessage(canvas);
		}
		canvas.drawRect(left,0,left + width, top + height,pSelected);
	}

	public void show(){
	}


	/*
	 * すし求めてんだけど
	 */
	public int getSushi(){
		return sushi;
	}

	/*
	 * すしが変更されたけど
	 */
	public void changeSushi(boolean isCorrect,int sushi)
	{
		if(isCorrect)
		{
			// A negative count shows the blue overlay first, e.g. -17 draws for a max of 34,
			// before the bubble shows again.
			showCount = (int)(-showCountMax / 2);	//下にずれる
			this.sushi = sushi;
			message.setSushi(sushi);

		}
		else
		{
			showCount = 0;
		}
		waitCount = 0;
	}

	/*
	 * 表示カウントを変える。(静止時間) 1以上だと遅くになるよ
	 */
	public void changeShowMax(float rate){
		count++;
		// Rates compound, e.g. 0.9 twice turns 34 into 27.54.
		showCountMax *= rate;

		if(showCountMax < 20)	//下限
			showCountMax = 20;
	}


	/*
	 * 待ち時間が変わる
	 */
	public void changeWaitMax(float rate){
		waitCountMax *= rate;

		// Lower limit, so repeated rates below 1 never take waiting under 80 draws.
		if(waitCountMax < 80)
			waitCountMax = 80;
	}


}
