package com.zaldavan.sql;

/**
 * A statement of an SQL file: #NAME# marks a bound value, $NAME$ a piece of SQL put in as text.
 */
public class ParamSql {
	private final String sqlString;

	/**
	 * Package-private: made only by GeneralDB as it reads an SQL file.
	 */
	ParamSql(String sqlString) {
		this.sqlString = sqlString;
	}

	public String getSqlString() {
		return sqlString;
	}
}
