/*
 * Holds an empty constructor and a static getter that always returns null.
 */
package game.manager;

import android.content.Context;
import android.graphics.Bitmap;

public class BitmapManager {
	
	public BitmapManager(Context context) {
	}
	
	public static Bitmap getSizedBitmap() {
		return null;
	}
	
}
