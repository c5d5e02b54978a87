/*
 * Draws a customer's speech bubble: the constructor loads and scales the bubble image once,
 * setSushi takes the wanted sushi's image from the SushiManager, and showMessage paints the bubble
 * and then that image over it.
 */
package game.object;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import game.manager.GameManager;

import elberel.sushiumai.R;

public class Message
{
	private GameManager gameMgr;
	private final float left,top;
	private final int width,height;
	private Bitmap bitmap;
	private Bitmap bmp_sushi; 	//寿司の種類
	private final float left_sushi,top_sushi;	//寿司の位置
	private Paint paint = new Paint();

	/*
	 * コンストラクタ
	 */
	public Message(GameManager game, int width, int height, float left, float top)
	{
		this.width = width;
		this.height = height;
		this.left = left;
		this.top = top;
		this.gameMgr = game;

		// Offsets use integer division on width, so an 84-px bubble puts the sushi 12 px right of
		// and 21 px below its corner.
		left_sushi = width / 7 + left;	//サイズは要調整
		top_sushi = width / 4 + top;

		bitmap = BitmapFactory.decodeResource(game.getContext().getResources(), R.drawable.messagebox);
		bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);

	}

	public void setSushi(int sushi)
	{
		// showMessage draws bmp_sushi, which starts null, so this must run before the first
		// showMessage.
		bmp_sushi = gameMgr.getSushiManager().getBitmap(sushi);

	}

	/*
	 * メッセージボックスの表示
	 */
	public void showMessage(Canvas canvas)
	{
		//ふきだしのあたま
		canvas.drawBitmap(bitmap, left, top, paint);

		//すしの種類
		canvas.drawBitmap(bmp_sushi, left_sushi, top_sushi, paint);
	}
}
