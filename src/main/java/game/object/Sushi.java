/*
 * One sushi piece on screen: its kind picks the bitmap and size from the SushiManager, the view
 * sets its position and optional plate, and draw or drawWithSara paints it.
 */
package game.object;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import game.manager.GameManager;
import game.manager.SushiManager;

/*
 * 寿司
 */
public class Sushi {
	public static final int MAGURO = 0;
	public static final int IKURA = 1;
	public static final int SAMON = 2;
	public static final int EBI = 3;
	public static final int ANAGO = 4;

	/**
	 * Guests pick requests as random*10 % SUSHI_MAX, which gives 0 to 3, so ANAGO is never
	 * requested by a guest.
	 */
	public static final int SUSHI_MAX = 4;//出現する寿司の種類の数

	private Paint paint = new Paint();
	private GameManager gameMgr;
	private SushiManager sushiMgr;

	private boolean isExist;	//表示、非表示
	private int sushi;			//寿司の種類
	private Bitmap bitmap; 		//寿司の画像

	private float x,y;			//表示x,y座標 x=>左側から y=>上側から
	private int width,height;  	//画像サイズ=>すしのデフォルト
	private float returnX;	//スタート位置...ひだり

	private Sara sara; 	//さら

	/*
	 * コンストラクタ
	 */
	public Sushi(GameManager game,int sushi){
		gameMgr = game;
		sushiMgr = gameMgr.getSushiManager();
		// Sets bitmap, size and isExist, so the piece can be drawn as soon as it is built.
		changeSushi(sushi);
	}

	/*
	 * さらを設定
	 */
	public void setSara(Sara sara)
	{
		this.sara = sara;
	}

	public int getSaraType()
	{

		// Needs setSara first, since sara starts null.
		return sara.getType();
	}

	/*
	 * 寿司のしゅるいの設定
	 */
	public void changeSushi(int sushi)
	{
		this.sushi = sushi;
		setBitmap(sushi);
		// Changing the kind makes the piece visible again even after setIsExist(false).
		isExist = true;
	}

	private void setBitmap(int sushi){
		bitmap = sushiMgr.getBitmap(sushi);
		width = bitmap.getWidth();
		height = bitmap.getHeight();
	}

	/*
	 * すしの位置設定
	 */
	public void setXY(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	public void setReturnX(float x)
	{
		returnX = x;
	}

	public void setX(float x)
	{
		this.x = x;
	}

	/*
	 * すし存在フラグ
	 */
	public void setIsExist(boolean is)
	{
		isExist = is;
	}

	public float getReturnX(){
		return returnX;
	}
	/*
	 * すし座標取得関係
	 */
	public float getX()
	{
		return x;
	}

	public float getY()
	{
		return y;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public int getSushiNo(){
		return sushi;
	}

	public boolean isExist()
	{
		return isExist;
	}

	/*
	 * 寿司描画
	 */
	public void draw(Canvas canvas)
	{
		if(isExist)
		{
			canvas.drawBitmap(bitmap, x, y, paint);
		}
	}

	/**
	 * Ignores isExist and needs setSara first; the plate is drawn first so it sits under the
	 * sushi, shifted width/12 left and height/3 down, e.g. 10 and 30 px for a 120x90 image.
	 */
	public void drawWithSara(Canvas canvas)
	{
		canvas.drawBitmap(sara.getBitmap(), x - width/12, y + height/3, paint);
		canvas.drawBitmap(bitmap, x, y, paint);
	}
}
