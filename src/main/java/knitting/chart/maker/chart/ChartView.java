/*
 * A zoomable, pannable view that paints a Chart with row and column rulers and reports touched
 * cells to a ChartViewCellClickedListener. Every touch feeds a tap detector and a pinch detector.
 * In hand mode a drag pans the view and a confirmed tap reports a cell; otherwise each press or
 * drag reports the cell under the finger. offset and mScaleFactor together map screen points to
 * chart cells, and both setChartSymbolImage and onDraw depend on them. resetChart or
 * loadBinaryData must run before the first draw, since they create the chart and contentSize;
 * getBinaryData and loadBinaryData share a layout of one byte per cell, row by row.
 */
package knitting.chart.maker.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.io.ByteArrayOutputStream;

import knitting.chart.maker.Constants;

public class ChartView extends View{
	private Context context;
	private GestureDetector detector;
	private Chart chart;
	private PointF offset;
	/**
	 * True means hand mode: drags move the view and only confirmed taps report cells.
	 */
	private boolean handBtn = true;
	/**
	 * Set during a non-hand drag, so repeated moves within one cell do not report it again.
	 */
	private boolean inMove = false;

	private float lastTouchX;
	private float lastTouchY;
	private static final int INVALID_POINTER_ID = -1;



	/**
	 * While true, onDraw re-anchors offset so the chart's bottom-right corner meets the view's;
	 * the first touch clears it.
	 */
	private boolean first = false;
	private Paint paint;
	
	private int selectedRow = 0;
	private int selectedCol = 0;

	/**
	 * 9999 lies outside any chart, so the first computed cell never matches it.
	 */
	private int lastRow = 9999;
	private int lastCol = 9999;

	private int rowNum = 1;
	private int colNum = 1;

	/**
	 * Chart size in screen pixels at the current zoom, including 10 units of margin and 32 for the
	 * rulers; panning is clamped against it.
	 */
	private PointF contentSize;

	private float canvasW;
	private float canvasH;
	private int mActivePointerId = INVALID_POINTER_ID;

	private ScaleGestureDetector mScaleDetector;
	private float mScaleFactor = 1.F;

	private ChartViewCellClickedListener chartListener;
	public ChartView(Context context) {
		this(context, null);
	}

	public ChartView(Context context, AttributeSet attrs, int defStyle)
	{
		this(context , attrs);
	}
	
	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		SymbolFactory.getInstance().initialize(context);

		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(20.0F);
		paint.setStyle(Paint.Style.FILL);
		
		offset = new PointF(0,0);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());

		// Detect single tap
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{

			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				if(handBtn){
					inMove = false;
					setChartSymbolImage(e.getX(), e.getY() , mScaleFactor);
					return true;
				}else
					return false;
					
			}

		});
	}

	/**
	 * Cells at or past rowNum or colNum are ignored rather than passed to the chart.
	 */
	public void setSymbol(int row, int col, Symbol symbol) {
		if (row < rowNum && col < colNum) {
			chart.setSymbol(row, col, symbol);
		}
	}

	/**
	 * Cells at or past rowNum or colNum give null instead of reaching the chart.
	 */
	public Symbol getSymbol(int row, int col) {
		if (row < rowNum && col < colNum) {
			return chart.getSymbol(row, col);
		}

		return null;
	}

	/**
	 * Zoom goes back to 1, so contentSize is the unscaled size: 10 columns give 10*32+10+32 = 362.
	 */
	public void resetChart(Context context, int row, int col) {
		chart = null;
		rowNum = row;
		colNum = col;
		first = true;
		mScaleFactor = 1.F;
		lastRow = 9999;
		lastCol = 9999;
		contentSize = new PointF(colNum*32f+10+32, rowNum*32f+10+32);
		chart = new Chart(context, row, col);
	}

	public void toggleHandBtnSelection(boolean selected) {
		handBtn = selected;
	}

	/**
	 * Ids are cast to byte, so negative ids survive as signed bytes; loadBinaryData reads cell (i,
	 * j) back from index i*col+j.
	 */
	public byte[] getBinaryData() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		for (int i = 0; i < rowNum; i++) {
			for (int j = 0; j < colNum; j++) {
				Symbol symbol = getSymbol(i, j);
				baos.write((byte) symbol.getId());
			}
		}

		return baos.toByteArray();
	}

	public boolean loadBinaryData(byte[] data, int row, int col) {
		chart = null;
		rowNum = row;
		colNum = col;
		first = true;
		// The zoom stays, so the content size is the scaled one, as zoomByScale keeps it.
		contentSize = new PointF((colNum*32f+10+32) * mScaleFactor, (rowNum*32f+10+32) * mScaleFactor);
		chart = new Chart(context, rowNum, colNum);
		// If data holds fewer than row*col bytes, the lookup throws and the method returns false,
		// leaving the chart only partly filled.
		for(int i = 0 ; i < row ; i++)
			for(int j = 0; j < col ; j++)
			{
				try{
					int id = data[i*col+j];
					if(id < 0){// negative ids restore cells covered by wider symbols
						// These placeholders have no drawable and width 0; Chart.draw never paints
						// them itself, it paints the symbol in the column their id points to.
						Symbol invalidSymbol = new Symbol(context, id, null, null, null, 0, null);
						setSymbol(i, j, invalidSymbol);
					}else{
						Symbol symbol = SymbolFactory.getInstance().getSymbolWithId(id);
						setSymbol(i, j, symbol);
					}
				}catch(ArrayIndexOutOfBoundsException e)
				{
					return false;
				}
			}

		invalidate();
		
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Any touch stops onDraw from re-anchoring the chart, so the user's pan and zoom are kept.
		first = false;

        final int action = ev.getAction();
        // Both detectors see every event before the switch, so taps and pinches are recognised
        // even for actions the switch ignores.
        detector.onTouchEvent(ev);
        mScaleDetector.onTouchEvent(ev);

        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: {
            final float x = ev.getX();
            final float y = ev.getY();

            lastTouchX = x;
            lastTouchY = y;
            mActivePointerId = ev.getPointerId(0);
        	if(!mScaleDetector.isInProgress()){//no zooming
        		if(!handBtn){//change mode
        			// Saving the previous cell lets setChartSymbolImage skip a report only when a
        			// drag stays in one cell; a fresh press on the same cell still reports, since
        			// inMove is false then.
        			lastRow = selectedRow;
        			lastCol = selectedCol;
        			setChartSymbolImage(x, y, mScaleFactor);
        		}
        	}
        	
            break;
        }

        case MotionEvent.ACTION_MOVE: {
            final int pointerIndex = ev.findPointerIndex(mActivePointerId);
            final float x = ev.getX(pointerIndex);
            final float y = ev.getY(pointerIndex);
            if (!mScaleDetector.isInProgress()) {

                // Calculate the distance moved
                final float dx = x - lastTouchX;
                final float dy = y - lastTouchY;

                // Move the object
                if(!handBtn){//change mode
                	inMove = true;
        			lastRow = selectedRow;
        			lastCol = selectedCol;
                	setChartSymbolImage(x, y, mScaleFactor);
                }else{
                	// Clamp: offset never goes positive, and the content's far edge never moves
                	// inside the view's far edge; when the content is smaller than the view, the
                	// second check wins and pins it to the right or bottom.
                	offset.x += dx;
                    offset.y += dy;

                    if (offset.x > 0.F)
                        offset.x = 0.F;
                    if (offset.y > 0.F)
                        offset.y = 0.F;
                	
                    if (contentSize.x < canvasW - offset.x)
                        offset.x = canvasW - contentSize.x;
                    if (contentSize.y < canvasH - offset.y)
                        offset.y = canvasH - contentSize.y;
                    
                    invalidate();// request a redraw so onDraw is called
                }

                // Remember this touch position for the next move event
                lastTouchX = x;
                lastTouchY = y;
            }

        	break;
        }

        case MotionEvent.ACTION_UP: {
        	inMove = false;
            mActivePointerId = INVALID_POINTER_ID;
            break;
        }

        case MotionEvent.ACTION_CANCEL: {
            mActivePointerId = INVALID_POINTER_ID;
            break;
        }

        case MotionEvent.ACTION_POINTER_UP: {
        	inMove = false;
            // Index of the lifted pointer, taken from the action's pointer-index bits.
            final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                    >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            final int pointerId = ev.getPointerId(pointerIndex);
            if (pointerId == mActivePointerId) {
                // This was our active pointer going up. Choose a new
                // active pointer and adjust accordingly.
                final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                lastTouchX = ev.getX(newPointerIndex);
                lastTouchY = ev.getY(newPointerIndex);
                mActivePointerId = ev.getPointerId(newPointerIndex);
            }
            break;
        }
        }       

        return true;
    
	
	}
	/**
	 * Maps a screen point to a cell by removing the pan offset and 10 units of margin, then
	 * dividing by the scaled cell size. Example: touchY 150, offset.y -100 and scale 1 give
	 * (150+100-10)/32 = 7.5, so row 7. The listener hears only of cells inside the chart.
	 */
	private void setChartSymbolImage(float touchX, float touchY, float mScaleFactor){
			selectedRow = (int) ((touchY - offset.y - 10) / (32*mScaleFactor));
			selectedCol = (int) ((touchX - offset.x - 10) / (32*mScaleFactor));

			if (chartListener != null && selectedRow < rowNum && selectedRow >= 0 && selectedCol < colNum && selectedCol >= 0) {
				if(lastRow == selectedRow && lastCol == selectedCol){// don't update the same cell again while moving over it
					if(!inMove){
						chartListener.onChartCellClicked(selectedRow, selectedCol);
					}
				}else{
					chartListener.onChartCellClicked(selectedRow, selectedCol);
				}
				
			}
	}



	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvasW = canvas.getWidth();
		canvasH = canvas.getHeight();

		if(first) {
			// Anchors the content's bottom-right corner: a canvas 400 wide with content 362 wide
			// gives offset.x 38.
			offset.x = canvasW - contentSize.x;
			offset.y = canvasH - contentSize.y;
		}

		canvas.save();
		canvas.translate(offset.x, offset.y);                
		canvas.scale(mScaleFactor, mScaleFactor);

		chart.draw(canvas);
		
		//translate : vertical and horizontal ruler lines
		canvas.translate(0f, -Chart.MARGIN);
		canvas.scale(1F / mScaleFactor,  1F / mScaleFactor);
		
		// The row ruler sits at the view's right edge and the column ruler at its bottom edge,
		// wherever the chart is panned.
		int x1 = (int)(canvasW - offset.x - 32 - Chart.MARGIN * mScaleFactor);
		int y1 = (int)(canvasH - offset.y);
		
		Rect r = new Rect(x1, 0, x1 + 32, 
				(int)((rowNum + 1) * 32f * mScaleFactor));
		paint.setColor(Color.LTGRAY);
		canvas.drawRect(r, paint);
		
		Rect r2 = new Rect(-32, (int)(y1 - 32f), (int)((colNum + 1) * 32f * mScaleFactor) + 100, y1);
		canvas.drawRect(r2, paint);
		
		
		paint.setColor(Color.BLACK);
		// Numbers count from the bottom and the right, and only odd ones are drawn: with rowNum 5,
		// rows 0, 2 and 4 show 5, 3 and 1.
		for(int i = 0; i < rowNum; i++){
			int c = (rowNum - i);
			if(c % 2 != 0){
				canvas.drawText("" + c, x1, (i * 32f - Chart.MARGIN + 32f) * mScaleFactor, paint);
			}
		}
		
		for(int i = 0; i < colNum; i++){
			int c = (colNum - i);
			if(c % 2 != 0)
				canvas.drawText("" + c, 
					(i * 32f - Chart.MARGIN - 16f + 32f) * mScaleFactor, 
					y1 - 8f, paint);
		}

		canvas.restore();
	}


	private class ScaleListener extends
	ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scaleFactor = detector.getScaleFactor();

			return zoomByScale(scaleFactor);
		}
	}

	/**
	 * Clamps the step so mScaleFactor stays within ZOOMSCALE_MIN..ZOOMSCALE_MAX, rescales
	 * contentSize, and moves offset so the point under the last touch stays put. Example: touch x
	 * 200, offset.x -100 and step 2 give 200 - 300*2 = -400. The pan limits are then applied
	 * again.
	 */
	private boolean zoomByScale(float scaleFactor)
	{
		if (mScaleFactor * scaleFactor < Constants.ZOOMSCALE_MIN)
			scaleFactor = Constants.ZOOMSCALE_MIN / mScaleFactor;
		if (mScaleFactor * scaleFactor > Constants.ZOOMSCALE_MAX)
			scaleFactor = Constants.ZOOMSCALE_MAX / mScaleFactor;

		mScaleFactor *= scaleFactor;
		contentSize.x *= scaleFactor;
		contentSize.y *= scaleFactor;

		float xx = lastTouchX - offset.x;
		float yy = lastTouchY - offset.y;
		xx *= scaleFactor;
		yy *= scaleFactor;

		offset.x = lastTouchX - xx;
		offset.y = lastTouchY - yy;

		if (offset.x > 0)
			offset.x = 0;
		if (offset.y > 0)
			offset.y = 0;

		if (contentSize.x < canvasW - offset.x)
			offset.x = canvasW - contentSize.x;
		if (contentSize.y < canvasH - offset.y)
			offset.y = canvasH - contentSize.y;

		invalidate();

		return true;
	}
	
	public void setOnChartCellClickListener(ChartViewCellClickedListener listener) {
		this.chartListener = listener;
	}
}
