/*
 * Floating score label: positive points are blue with a plus, others red with no added sign; each
 * draw lowers alpha by 10, so it shows for 26 draws.
 */
package game.object;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class Point {
	private Paint paint = new Paint();
	public final int point;
	public final float x,y;
	private int alpha;

	private final String sign;
	public Point(int point,float x,float y,int w){
		this.point = point;
		this.x = x;
		this.y = y;

		if(point > 0){
			paint.setColor(Color.BLUE);
			sign = "+";
		}
		else{
			paint.setColor(Color.RED);
			sign = "";
		}
		// A 720-wide view gives text size 24.
		paint.setTextSize(w / 30);
		alpha = 255;
	}

	public void draw(Canvas c){
		if(alpha > 0){
			paint.setAlpha(alpha);
			c.drawText(sign + point, x, y, paint);
			alpha-=10;
		}
	}

	public int getAlpha(){
		return alpha;
	}
}
