/*
 * Holds a plate image with its type number; changeType replaces both together so they stay paired.
 */
package game.object;

import android.graphics.Bitmap;

public class Sara
{
	private int type;		//サラの種類
	private Bitmap bitmap; 	//サラの画像

	public Sara(Bitmap bmp, int saraType) 
	{
		bitmap = bmp;
		type = saraType;
	}

	public void changeType(Bitmap bmp,  int saraType)
	{
		bitmap = bmp;
		type = saraType;
	}
	
	public int getType()
	{
		return type;
	}
	
	public Bitmap getBitmap()
	{
		return bitmap;
	}
}
