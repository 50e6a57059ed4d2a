/*
 * Plain holder for one stored chart. The constructor sets everything but the id, which stays 0
 * until setId. Row count, column count and created date have no setters, while modified date,
 * cells, notes, name and descriptions can be replaced.
 */
package knitting.chart.maker.database;

/**
 * One saved chart: its size, dates, cells (one byte per cell, row-major) and texts.
 */
public class ChartData {
	private int id;
	private int rowNum;
	private int colNum;
	private String createdDate;
	private String modifiedDate;
	/**
	 * Cell (row, col) is byte row * colNum + col, so in a 2 x 3 chart cell (1, 1) is byte 4.
	 */
	private byte[] data;
	private String notes;
	private String name;
	private String descriptions;
	private String version;

	public ChartData(int rowNum, int colNum, String createdDate, String modifiedDate, byte[] data, String notes, String name, String descriptions) {
		this.rowNum = rowNum;
		this.colNum = colNum;
		this.createdDate = createdDate;
		this.modifiedDate = modifiedDate;
		this.data = data;
		this.notes = notes;
		this.name = name;
		this.descriptions = descriptions;
	}

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getRowNum() { return rowNum; }
	public int getColNum() { return colNum; }
	public String getCreatedDate() { return createdDate; }
	public String getModifiedDate() { return modifiedDate; }
	public void setModifiedDate(String modifiedDate) { this.modifiedDate = modifiedDate; }
	public byte[] getData() { return data; }
	public void setData(byte[] data) { this.data = data; }
	public String getNotes() { return notes; }
	public void setNotes(String notes) { this.notes = notes; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescriptions() { return descriptions; }
	public void setDescriptions(String descriptions) { this.descriptions = descriptions; }
	public String getVersion() { return version; }
}
