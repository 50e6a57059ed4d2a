/*
 * Draws a read-only preview of a chart grid from a flat byte array of symbol ids. showPreview
 * decodes the array into a rows-by-columns Symbol matrix, flags whether decoding succeeded, and
 * calls invalidate. onDraw then sizes square cells to fit, centers the grid on a white background
 * and draws each symbol. When the flag is false it draws a placeholder text instead.
 */
package knitting.chart.maker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import knitting.chart.maker.chart.Symbol;
import knitting.chart.maker.chart.SymbolFactory;

public class PreviewChart extends View{

	private boolean 	initialized = false;
	private Paint 		paint;
	private Symbol[][]	symbols;
	private int 		rowNum		= 1;
	private int 		colNum 		= 1;
	private Context 	context;
	/**
	 * Cell height and width in pixels, recomputed on every draw.
	 */
	int 			h;
	int 			w;
	public PreviewChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context		= context;
		paint				= new Paint();
		paint.setTextSize(25);
		paint.setColor(Color.BLACK);
	}
	
	public PreviewChart(Context context, AttributeSet attrs, int defStyle){
		this(context, attrs);
	}
	
	public void showPreview(byte[] data, int rowNum, int colNum){
		this.rowNum = rowNum;
		this.colNum = colNum;
		symbols		= new Symbol[rowNum][colNum];
		if(data != null){
			for(int r = 0; r < rowNum; r++){
				initialized = true;
				for(int c = 0; c < colNum; c++){
					// Ids are stored row by row; for example, with 4 columns, cell (2,1) is read
					// from index 9.
					int index = (r * colNum) + c;
					try{
						int  id = data[index];
						if(id <0){
							/* Empty slot for special symbol. */
							Symbol s = new Symbol(context,  id,  null,  null,  null,  0,  null);
							setSymbol(r, c, s);
						}else{
							Symbol s = SymbolFactory.getInstance().getSymbolWithId(id);
							setSymbol(r, c, s);
						}
					}catch(ArrayIndexOutOfBoundsException e){
						// A data array shorter than rowNum*colNum leaves the preview marked
						// unusable, since every later row throws at its first cell.
						initialized = false;
					}
				}
			}
		}else{
			initialized = false;
		}
		
		invalidate();
	}
	
	private void setSymbol(int r, int c, Symbol symbol){
		symbols[r][c] = symbol;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(initialized){
			/**
			 * Calculate height and width
			 */
		
			
			if(rowNum >= colNum){
				// Cells are square and sized so the longer dimension fits. For example, a 300x200
				// canvas with 4 rows and 2 columns gives 50-pixel cells, making a 100x200 grid
				// shifted 100 pixels right to center it.
				w = h  = canvas.getHeight()/rowNum;
			}else{
				w = h = canvas.getWidth()/colNum;	
			}
			int transX = (canvas.getWidth() - w * colNum)/2;
			int transY = (canvas.getHeight() - h * rowNum)/2;
			canvas.translate(transX, transY);
			
			/**
			 * Draw background
			 */
			Rect r = new Rect(0,0,w*colNum,h*rowNum);
			Paint p = new Paint();
			p.setColor(Color.WHITE);
			canvas.drawRect(r, p);
			
			/**
			 * Draw all symbols
			 */
			for(int i= 0; i < rowNum; i++){
				for(int j = 0; j < colNum; j++){
					Symbol symbol = symbols[i][j];
					//if current symbol is an extend symbol, j will be set back to the index of current symbol 
					if(symbol.getId() <0){
						// A negative id -n points to the symbol stored n columns to the right.
						// That symbol is drawn from this cell with a width of its column span, and
						// j jumps to its index so the loop moves past it. For example, id -2 at
						// column 3 draws symbols[i][5] at x = 3w and resumes at column 6.
						int k = j - symbol.getId();
						symbols[i][k].getDrawable().setBounds(0, 0, w * symbols[i][k].getWidth(), h );
						symbols[i][k].draw(canvas, w * j, h * i);
						j -= symbol.getId();
					}else{
						symbols[i][j].getDrawable().setBounds(0, 0, w * symbols[i][j].getWidth(), h );
						symbols[i][j].draw(canvas, w * j, h * i);
					}
				}
			}
		}else{
			canvas.drawText("No Preview Available", 100,canvas.getHeight()/2, paint);
		}
	}
}
