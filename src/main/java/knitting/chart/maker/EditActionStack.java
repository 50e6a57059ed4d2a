/*
 * Undo/redo history where each entry is a batch of EditAction. top counts how many batches are
 * applied, so entries at index top and above are undone batches that redo can reapply in order.
 */
package knitting.chart.maker;

import java.util.ArrayList;
import java.util.Vector;

public class EditActionStack {
	
	private int top;
	private ArrayList<Vector<EditAction>> actions;

	public EditActionStack() {
		top = 0;
		actions = new ArrayList<Vector<EditAction>>();
	}
	
	public boolean hasMoreUndo() {
		if (top > 0)
			return true;
		else 
			return false;
	}
	
	public boolean hasMoreRedo() {
		if (top < actions.size())
			return true;
		else
			return false;
	}
	
	/**
	 * Appends at the end of the list, so call flush first whenever top is below the size;
	 * otherwise the new batch lands after the undone ones.
	 */
	public void push(Vector<EditAction> action) {
		top += 1;
		actions.add(action);
		
	}
	
	public Vector<EditAction> undo()
	{
		Vector<EditAction> vea = null;
		if (top > 0) {
			top -= 1;
			vea = actions.get(top);
		}
		return vea;
		
	}
	
	public Vector<EditAction> redo()
	{
		Vector<EditAction> vea = null;
		if (top < actions.size()) {
			top += 1;
			vea = actions.get(top - 1);
		}
		return vea;
	}
	
	public void flush()
	{
		if (top < actions.size()) {
			while (top < actions.size()) {
				actions.remove(top);
			}
		}
	}
	
	public void clear()
	{
		top = 0;
		actions.clear();
	}
}
