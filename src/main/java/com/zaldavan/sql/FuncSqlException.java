package com.zaldavan.sql;

/**
 * A named statement that can not be found or run.
 */
public class FuncSqlException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FuncSqlException(String message, Throwable cause) {
		super(message, cause);
	}
}
