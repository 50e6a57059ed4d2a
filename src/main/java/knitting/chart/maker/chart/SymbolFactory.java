/*
 * Loads the active symbols once from a bundled asset database into a shared list and serves
 * lookups by id or by name. getInstance creates the single instance lazily. initialize must
 * succeed before any lookup: until then every lookup returns null and getSymbolCount returns 0.
 * Each row's image is read from the assets' Symbols folder into a drawable. Lookups scan the list
 * in symbol_order and return the first match, so the same Symbol instance comes back on every
 * call.
 */
package knitting.chart.maker.chart;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import knitting.chart.maker.database.AssetsDataBaseHelper;

public class SymbolFactory {

	private static SymbolFactory factory;
	private Vector<Symbol> symbols;
	private boolean initialized = false;
	private Context context;
	
	private SymbolFactory() 
	{
		symbols = new Vector<Symbol>();
	}
	
	public static SymbolFactory getInstance()
	{
		if(factory == null)
			factory = new SymbolFactory();
		return  factory;
	}
	
	/**
	 * Once loading has finished, later calls do nothing, and the context given first is kept for
	 * resources and assets.
	 */
	public void initialize(Context context)
	{
		if(initialized == false)
		{
			this.context = context;
			
			AssetsDataBaseHelper assetsHelper = new AssetsDataBaseHelper(context);
			Cursor cursor;
			
			// A failure here is logged and leaves the factory uninitialized, so a later call tries again.
			try {
				assetsHelper.createDataBase();
				assetsHelper.openDataBase();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			} catch (SQLException e) {
				e.printStackTrace();
				return;
			}
			
			String q = "select _id, wrong_side_name ,right_side_name , symbol_width,thumb_name, image_name from symbol_tbl where symbol_status = 1 order by symbol_order asc";
			cursor = assetsHelper.exeQuery(q);
			
			while(cursor.moveToNext()) {
				// Database ids are shifted down by one, so _id 1 becomes id 0, the id Chart fills
				// new cells with.
				int id = cursor.getInt(0) - 1;
				String wsName = cursor.getString(1);
				String rightSideName = cursor.getString(2);
				int width = cursor.getInt(3);
				String thumb = cursor.getString(4);
				String imageName = cursor.getString(5);
				Drawable drawable = getDrawableWithFileName(imageName);
				Symbol symbol = new Symbol(context, id, rightSideName, wsName, thumb, width, drawable);
				symbols.add(symbol);
			}
			cursor.close();
			assetsHelper.close();
		}
		
		// Also reached when the factory is already initialized, which keeps the flag set.
		initialized = true;
	}
	
	/**
	 * get symbol with id
	 * @param id
	 * @return instance of Symbol class
	 */
	public Symbol getSymbolWithId(int id)
	{
		if(!initialized)
			return null;
		
		for(int i = 0; i < symbols.size() ; i++)
		{
			Symbol symbol = symbols.elementAt(i);
			
			if(symbol.getId() == id)
				return symbol;
		}
		
		return  null;
	}
	
	public Symbol getSymbolByRightSideName(String name)
	{
		if(!initialized)
			return null;
		
		for(int i = 0; i < symbols.size() ; i++)
		{
			Symbol symbol = symbols.elementAt(i);
			
			if(symbol.getRightSideName().equals(name))
				return symbol;
		}
		
		return  null;
	}

	public Symbol getSymbolByWrongSideName(String name)
	{
		if(!initialized)
			return null;
		
		for(int i = 0; i < symbols.size() ; i++)
		{
			Symbol symbol = symbols.elementAt(i);
			
			if(symbol.getWrongSideName().equals(name))
				return symbol;
		}
		
		return  null;
	}
	
	public int getSymbolCount()
	{
		return initialized == false ? 0 : symbols.size();
	}
	
	private Drawable getDrawableWithFileName(String fileName)
	{
		
		// When the image can't be read the bitmap is null, but the drawable is still created.
		Drawable mImage = new BitmapDrawable(context.getResources(), getBitmapFromAsset(fileName));
		return mImage;
	}
	
	public  Vector<Symbol> getSymbols()
	{
		// Returns the factory's own Vector, so changes made through it affect every later lookup.
		return  initialized == false ? null : symbols;
	}
	
	private Bitmap getBitmapFromAsset(String strName)
	{
	    AssetManager assetManager = context.getAssets();
	    Bitmap bitmap = null;
	    try{
	    	// A failed open leaves bitmap null; the IOException is only printed.
	    	InputStream istr = assetManager.open("Symbols/" + strName);
	    	bitmap = BitmapFactory.decodeStream(istr);
	    	istr.close();
	    }catch (IOException e)
	    {
	    	e.printStackTrace();
	    }
	   
	    return bitmap;
	}
	
	/**
	 * Crops the top-left region of (width-100) by (height-50), then scales it to newWidth by
	 * newHeight. For example, a 200x150 bitmap resized to 32x32 is cropped to 100x100 and scaled
	 * by 0.32. Height comes before width in the parameters.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		int width = bm.getWidth() -100;
		int height = bm.getHeight() -50;
		
		
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);
		
		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(
		bm, 0, 0, width, height, matrix, false);
		return resizedBitmap;
	}
	
}
