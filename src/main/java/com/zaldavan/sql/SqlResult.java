package com.zaldavan.sql;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * What a statement gave: the rows of a query, read into memory (a CLOB as String, a BLOB as
 * byte[]), or the count of rows a change touched. For a change, getRowCount is that count too.
 */
public class SqlResult {
	private final String[] columns;

	private final List rows;

	private final int effectedRowCount;

	/**
	 * A change result has no columns and no rows, and getRowCount returns its count.
	 */
	SqlResult(int effectedRowCount) {
		this.columns = new String[0];
		this.rows = null;
		this.effectedRowCount = effectedRowCount;
	}

	/**
	 * Reads count rows (all when count is below 0) after skipping index rows.
	 */
	SqlResult(ResultSet rs, int index, int count) throws SQLException {
		ResultSetMetaData meta = rs.getMetaData();
		columns = new String[meta.getColumnCount()];
		for (int i = 0; i < columns.length; i++) {
			// Labels, so a column alias names the field.
			columns[i] = meta.getColumnLabel(i + 1);
		}
		rows = new ArrayList();
		// Skips by moving the cursor. If there are fewer than index rows, the result is empty;
		// index 20 with count 10 reads rows 21 to 30.
		for (int i = 0; i < index; i++) {
			if (!rs.next()) break;
		}
		// count 0 reads no rows.
		while ((count < 0 || rows.size() < count) && rs.next()) {
			Object[] row = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				row[i] = read(rs.getObject(i + 1));
			}
			rows.add(row);
		}
		// For a query, this is the number of rows read, not the number the query matches.
		effectedRowCount = rows.size();
	}

	private static Object read(Object value) throws SQLException {
		if (value instanceof Clob) {
			Clob clob = (Clob) value;
			// Read whole now, because the ResultSet closes once this result is built. Positions
			// start at 1.
			return clob.getSubString(1, (int) clob.length());
		}
		if (value instanceof Blob) {
			Blob blob = (Blob) value;
			return blob.getBytes(1, (int) blob.length());
		}
		return value;
	}

	public int getRowCount() {
		return (rows == null) ? effectedRowCount : rows.size();
	}

	public int getEffectedRowCount() {
		return effectedRowCount;
	}

	/**
	 * The value of the named column, whatever its case; null when there is no such column.
	 */
	public Object getField(int row, String name) {
		for (int i = 0; i < columns.length; i++) {
			// The first column whose label matches wins.
			if (columns[i].equalsIgnoreCase(name)) return getField(row, i);
		}
		return null;
	}

	public Object getField(int row, int index) {
		return ((Object[]) rows.get(row))[index];
	}

	/**
	 * Sets the bean's properties from the row, a column DOC_ID setting docId.
	 */
	public void buildObject(int row, Object bean) {
		for (int i = 0; i < columns.length; i++) {
			// Columns with no matching writable property are passed over.
			BeanHelper.setValue(bean, columns[i], getField(row, i));
		}
	}
}
