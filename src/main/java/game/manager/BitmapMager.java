package game.manager;

import android.content.Context;
import android.graphics.Bitmap;

public class BitmapMager {
	
	public BitmapMager(Context context) {
	}
	
	public static Bitmap getSizedBitmap() {
		return null;
	}
	
}
