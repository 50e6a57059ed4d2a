/*
 * Holds a rows-by-columns grid of symbols and paints it onto a canvas at 32 units per cell, inset
 * by MARGIN. Cells start as the factory symbol with id 0. draw first paints the grid lines, then
 * each cell's drawable, treating a negative id as a cell whose drawing comes from another column.
 */
package knitting.chart.maker.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class Chart {
	public static final float MARGIN = 5f;
	private int row;
	private int col;
	private Symbol[][] symbols;
	public Chart(Context context, int row, int col)
	{
		this.col = col;
		this.row = row;
		symbols = new Symbol[row][col];
		
		for (int i = 0; i < row; i++) {
			for (int j = 0; j < col; j++) {
				symbols[i][j] = SymbolFactory.getInstance().getSymbolWithId(0);
			}
		}
	}
	
	public void setSymbol(int row, int col, Symbol symbol) { 
		symbols[row][col] = symbol;
	}
	
	public Symbol getSymbol(int row, int col) {
		return symbols[row][col];
	}
	
	public void draw(Canvas canvas)
	{
		Paint paint = new Paint();
		paint.setColor(Color.argb(225, 210, 210, 210));
		
		//draw horizontal grid lines
		for(int i = 0; i < this.row+1; i++)
			canvas.drawLine(MARGIN , i*32f+MARGIN , col*32f+MARGIN , i*32f+MARGIN, paint );
		
		//draw vertical grid lines
		for(int j = 0; j < this.col+1; j++)
			canvas.drawLine( j*32f+MARGIN , MARGIN , j*32f+MARGIN , row*32f+MARGIN, paint );
		
		//draw each symbol
		canvas.translate(MARGIN, MARGIN);
		for (int i = 0; i < row; i++) {
			for (int j = 0; j < col; j++) {
				Symbol symbol = symbols[i][j];
				// Worked case: id -2 at j=3 draws column 5's symbol at column 3's position,
				// getWidth()*32 wide; j then becomes 5, and the loop's j++ moves on to 6.
				if(symbol.getId() < 0){
					// a negative id marks a cell covered by a wider symbol
					int index = j - symbol.getId();
					symbols[i][index]
							.getDrawable()
							.setBounds(
									0,
									0,
									symbols[i][index].getWidth()
											* 32,
									32);
					symbols[i][index].draw(canvas,
							j * 32f, i * 32f);
					j -= symbol.getId();
				}else{
					// Bounds are set before every draw because the factory hands out one shared
					// instance per id; width counts cells.
					symbols[i][j].getDrawable().setBounds(0, 0, symbols[i][j].getWidth()*32,32);
					symbols[i][j].draw(canvas, j * 32f, i * 32f);
				}
			}
		}
	}
}
