package knitting.chart.maker;

/**
 * EditAction stores a single action done in trace action stack
 *
 */
public class EditAction {
	
	private int actionRow;
	private int actionCol;
	private int oldSymbol;
	private int newSymbol;
	
	public EditAction(int row, int col, int oldS, int newS) {
		this.actionRow = row;
		this.actionCol = col;
		this.oldSymbol = oldS;
		this.newSymbol = newS;
	}

	/**
	 * @return the row
	 */
	public int getActionRow() {
		return actionRow;
	}

	/**
	 * @param row the row to set
	 */
	public void setActionRow(int row) {
		this.actionRow = row;
	}

	/**
	 * @return the col
	 */
	public int getActionCol() {
		return actionCol;
	}

	/**
	 * @param col the col to set
	 */
	public void setActionCol(int col) {
		this.actionCol = col;
	}

	/**
	 * @return the oldSymbol
	 */
	public int getOldSymbol() {
		return oldSymbol;
	}

	/**
	 * @param oldSymbol the oldSymbol to set
	 */
	public void setOldSymbol(int oldSymbol) {
		this.oldSymbol = oldSymbol;
	}

	/**
	 * @return the newSymbol
	 */
	public int getNewSymbol() {
		return newSymbol;
	}

	/**
	 * @param newSymbol the newSymbol to set
	 */
	public void setNewSymbol(int newSymbol) {
		this.newSymbol = newSymbol;
	}
}
