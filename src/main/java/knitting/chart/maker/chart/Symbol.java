/*
 * One chart symbol: its id, its two side names, its thumbnail name, its width in cells and its
 * drawable. Callers must set the drawable's bounds before draw, as Chart.draw does with width*32
 * by 32; the context argument is not stored.
 */
package knitting.chart.maker.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class Symbol {
	private int id;
	private Drawable drawable;
	private String wrongSideName;
	private String rightSideName;
	private String thumbName;
	private int width;
	
	public Symbol(Context context, int id, String rightSideName, String wrongSideName, String thumbName, int width, Drawable image)
	{
		this.id = id;
		this.wrongSideName = wrongSideName;
		this.rightSideName = rightSideName;
		this.thumbName = thumbName;
		this.width = width;
		this.drawable = image;
	}
	
	public int getId() { return  id;}
	public String getRightSideName() { return rightSideName; }
	public String getThumbName() { return  thumbName; }
	public String getWrongSideName() { return  wrongSideName; }
	
	/**
	 * Shifts the canvas to (x, y), draws, then shifts back, so the canvas ends as it started.
	 */
	public void draw(Canvas canvas, float x, float y)
	{
		canvas.translate(x, y);
		drawable.draw(canvas);
		canvas.translate(-x, -y);
	}
	
	public Drawable getDrawable()
	{
		return  drawable;
	}

	public int getWidth(){
		return this.width;
	}
	
	
}
