/*
 * Keeps one iBATIS SqlMapClient per instance name in a static table. The first request for a name
 * reads NAME_sqlmap_config.xml and builds the client; later requests return the same client. The
 * method is synchronized, so two threads asking for a new name at once do not both build one.
 */
package com.zaldavan.persistence.ibatis;

import com.ibatis.common.resources.Resources;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;

import java.io.Reader;
import java.util.Hashtable;

/**
 * One iBATIS client per instance name, built from NAME_sqlmap_config.xml on the class path.
 */
public class SqlMapConfig {
	private static final Hashtable instances = new Hashtable();

	private SqlMapConfig() {
	}

	public static synchronized SqlMapClient getSqlMapInstance(String name) {
		SqlMapClient sqlMap = (SqlMapClient) instances.get(name);
		if (sqlMap == null) {
			String resource = name + "_sqlmap_config.xml";
			try {
				Reader reader = Resources.getResourceAsReader(resource);
				sqlMap = SqlMapClientBuilder.buildSqlMapClient(reader);
				reader.close();
			} catch (Exception e) {
				// The client is cached only after it is built, so a failed name is tried again on
				// the next call.
				throw new RuntimeException("iBATIS configuration [" + resource + "] can not be read", e);
			}
			instances.put(name, sqlMap);
		}
		return sqlMap;
	}
}
