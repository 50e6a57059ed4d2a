package knitting.chart.maker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import knitting.chart.maker.chart.Symbol;
import knitting.chart.maker.chart.SymbolFactory;
import knitting.chart.maker.database.ChartData;

/**
 * ExportImage is provided to draw all the data in a chart in a buffer drawable
 *
 */
public class ExportImage extends Drawable {
	
	private final int MARGIN = 5;
	private Symbol symbols[][];
	private int rowNum = 0;
	private int colNum = 0;
	private Context context;
	
	private int textHeight = 30;
	private String text;
	
	/**
     * Constructor of <code>ExportImage</code>.
     * @param context, target image context
     * @param row, row number of all cells
     * @param col, col number of all cells
     */
	public ExportImage(Context context, int row, int col) {
		this.rowNum = row;
		this.colNum = col;
		this.context = context;
		/// init the symbols
		symbols = new Symbol[rowNum][colNum];
	}
	
	/**
     * set byte stream from database as the cell data, and set the associated symbol drawables of matrix
     * @param barr is the cell data (null if empty)
     */
	public void setBytes(byte[] barr) {
		if (barr != null) {
			int id;
			Symbol imgSymbol;
			for (int i = 0; i < rowNum; i++) {
				for (int j = 0; j < colNum; j++) {
					id = barr[i * colNum + j];
					if (id < 0) {
						imgSymbol = new Symbol(context, id, null, null, null, 0, null);
						setSymbol(i, j, imgSymbol);
					} else {
						imgSymbol = SymbolFactory.getInstance().getSymbolWithId(id);
						setSymbol(i, j, imgSymbol);
					}
				}
			}
		}
	}

	/**
     * set a single symbol to a cell in matrix
     * @param r : row index
     * @param c : col index
     * @param symbol : new symbol to cell
     */
	private void setSymbol(int r, int c, Symbol symbol) {
		symbols[r][c] = symbol;
	}
	
	/**
     * draw the image
     * @param canvas is the target canvas in draw
     */
	public void draw(Canvas canvas) {
		
		// draw the background color
		canvas.drawARGB(255, 255, 255, 255);

		Paint paint;
		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(Constants.textLineHeight-2);
		paint.setTextAlign(Paint.Align.LEFT);
		TextPaint textPaint = new TextPaint(paint); 

		StaticLayout textLayout = new StaticLayout(text, 
				textPaint,
				canvas.getWidth()-30,
				Layout.Alignment.ALIGN_NORMAL,
				1.3f,
				0f,
				false
		);
		canvas.translate(15,15);  //position the text
		textLayout.draw(canvas);
		canvas.translate(-15,-15);
		
		// draw grid lines for charts
		paint.setColor(Color.argb(225, 210, 210, 210));
		
		for (int i = 1; i < rowNum; i++) {
			canvas.drawLine(MARGIN, MARGIN + i * Constants.CELL_HEIGHT + textHeight, MARGIN + colNum * Constants.CELL_WIDTH, MARGIN + i * Constants.CELL_HEIGHT + textHeight, paint);
		}
		
		for (int i = 1; i < colNum; i++) {
			canvas.drawLine(MARGIN + i * Constants.CELL_WIDTH, MARGIN + textHeight, MARGIN + i * Constants.CELL_WIDTH, MARGIN + rowNum * Constants.CELL_HEIGHT + textHeight, paint);
		}

		canvas.translate(MARGIN, MARGIN);  // set the drawing offset from original coordinate
		
		
		
		// draw all of the icons
		for (int i = 0; i < rowNum; i++) {
			for (int j = 0; j < colNum; j++) {
				
				Symbol symbol = symbols[i][j];
				
				if (symbol.getId() < 0) {
					// negative id points to the wide symbol starting further along the row
					int index = j - symbol.getId();
					symbols[i][index].getDrawable().setBounds(0, 0, symbols[i][index].getWidth() * (int)Constants.CELL_WIDTH, (int) Constants.CELL_HEIGHT);
					symbols[i][index].draw(canvas, j * Constants.CELL_WIDTH, i * Constants.CELL_HEIGHT + textHeight);
					j -= symbol.getId();
				} else {
					symbols[i][j].getDrawable().setBounds(0, 0, symbols[i][j].getWidth() * (int) Constants.CELL_WIDTH, (int)Constants.CELL_HEIGHT);
					symbols[i][j].draw(canvas, j * Constants.CELL_WIDTH, i * Constants.CELL_HEIGHT + textHeight);
				}
			}
		}
		
		// draw indices for rows and cols of step 2
		paint.setColor(Color.BLACK);
		paint.setTextSize(15);
		
		String indexText;
		float x = canvas.getWidth() + MARGIN - Constants.CELL_WIDTH;
		float y = canvas.getHeight() -  (Constants.CELL_HEIGHT / 2);
		
		for (int i = 0; i < rowNum; i++) {
			indexText = (rowNum - i) + "";
			if ((rowNum - i) % 2 != 0) {
				canvas.drawText(indexText, x, Constants.CELL_HEIGHT * i - (int)(Constants.CELL_HEIGHT / 4) + Constants.CELL_HEIGHT + textHeight, paint);
			}
		}
		
		for (int i = 0; i < colNum; i++) {
			indexText = (colNum - i) + "";
			if ((colNum - i) % 2 != 0) {
				canvas.drawText(indexText, Constants.CELL_WIDTH * i - MARGIN - (Constants.CELL_WIDTH / 2) + Constants.CELL_WIDTH, y, paint);
			}
		}

	}

	@Override
	public int getOpacity() {
		return 0;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}
	
	public int setChartData(ChartData data, int height)
	{
		String[] texts = data.getNotes().split("\n");
		for (int i = 0; i < texts.length; i++) {
			height += (texts[i].length() / 57 + 1) * Constants.textLineHeight;
		}
		texts = data.getDescriptions().split("\n");
		for (int i = 0; i < texts.length; i++) {
			height += (texts[i].length() / 57 + 1) * Constants.textLineHeight;
		}
		textHeight = height;
		
		text = "Chart Name: " + data.getName() + "\n";
		text += "Description: " + "\n";
		text += data.getDescriptions() + "\n";
		text += "Notes: " + "\n";
		text += data.getNotes();
		
		return textHeight;
	}

}
