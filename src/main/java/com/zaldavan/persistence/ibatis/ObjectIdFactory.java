package com.zaldavan.persistence.ibatis;

import com.ibatis.sqlmap.client.SqlMapClient;

import java.sql.SQLException;

/**
 * New ids per key from a counter table of the "cms" instance; each id is taken and the counter
 * advanced in one transaction, so ids of a key never repeat.
 */
public class ObjectIdFactory {
	private ObjectIdFactory() {
	}

	/**
	 * synchronized serializes callers in this JVM. The transaction keeps the increment and the
	 * read together in the database.
	 */
	public static synchronized long getObjectId(String key) {
		SqlMapClient sqlMap = SqlMapConfig.getSqlMapInstance("cms");
		try {
			sqlMap.startTransaction();
			try {
				// A key with no counter row yet updates nothing, so its row is inserted first.
				if (sqlMap.update("ObjectId.increment", key) == 0) {
					sqlMap.update("ObjectId.insert", key);
				}
				Long id = (Long) sqlMap.queryForObject("ObjectId.select", key);
				// Without this commit, endTransaction rolls back and the same id could be handed
				// out again.
				sqlMap.commitTransaction();
				return id.longValue();
			} finally {
				sqlMap.endTransaction();
			}
		} catch (SQLException e) {
			throw new RuntimeException("No new id for [" + key + "]", e);
		}
	}
}
