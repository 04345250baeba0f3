package com.zaldavan.sql;

/**
 * A database or configuration failure of the SQL-file layer.
 */
public class SQLError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * cause is null for configuration errors that have no underlying exception.
	 */
	public SQLError(String message, Throwable cause) {
		super(message, cause);
	}
}
