/*
 * Keeps one instance per database name, each with its own lazily opened JDBC connection and its
 * own table of statements. accessDatabase finds a statement by key, loading its SQL file on first
 * use. It fills the placeholders from a Map or a bean, runs the statement on the instance's
 * connection and returns the rows or the update count. run is synchronized, so calls on one
 * instance take turns on that single connection.
 */
package com.zaldavan.sql;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A database named in the connection settings (cms_db.properties: NAME.url, NAME.username,
 * NAME.password) and the statements of its SQL files. The statement com.a.Foo_bar is the sql
 * element of key com.a.Foo_bar in the file com/a/SQL_Foo.xml, read when first needed.
 */
public class GeneralDB {
	private static final String SETTINGS = "cms_db.properties";

	/**
	 * Group 1 matches #NAME#, group 2 matches $NAME$; names are letters, digits and underscores
	 * only.
	 */
	private static final Pattern PARAMETER = Pattern.compile("#(\\w+)#|\\$(\\w+)\\$");

	private static final Hashtable databases = new Hashtable();

	private final String url;

	private final String username;

	private final String password;

	private final Hashtable sqls = new Hashtable();

	private final Set loaded = new HashSet();

	private Connection connection = null;

	private GeneralDB(String url, String username, String password) {
		this.url = url;
		this.username = username;
		this.password = password;
	}

	/**
	 * The settings file is read again for each name not yet cached; an unknown name throws and is
	 * not cached.
	 */
	public static synchronized GeneralDB getGDB(String name) {
		GeneralDB gdb = (GeneralDB) databases.get(name);
		if (gdb == null) {
			Properties settings = new Properties();
			try {
				InputStream in = GeneralDB.class.getClassLoader().getResourceAsStream(SETTINGS);
				// A missing file gives a null stream, load then throws, and the catch reports it
				// as SQLError.
				settings.load(in);
				in.close();
			} catch (Exception e) {
				throw new SQLError(SETTINGS + " can not be read", e);
			}
			if (settings.getProperty(name + ".url") == null) {
				throw new SQLError("No database [" + name + "] in " + SETTINGS, null);
			}
			gdb = new GeneralDB(settings.getProperty(name + ".url"), settings.getProperty(name + ".username"),
					settings.getProperty(name + ".password"));
			databases.put(name, gdb);
		}
		return gdb;
	}

	public synchronized void loadParamSql(String resource) {
		InputStream in = GeneralDB.class.getClassLoader().getResourceAsStream(resource);
		if (in == null) throw new SQLError("No SQL file [" + resource + "]", null);
		try {
			NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("sql");
			in.close();
			for (int i = 0; i < list.getLength(); i++) {
				Element e = (Element) list.item(i);
				// A key read later replaces an earlier one with the same name, also across files.
				sqls.put(e.getAttribute("key"), new ParamSql(e.getTextContent().trim()));
			}
		} catch (Exception e) {
			throw new SQLError("SQL file [" + resource + "] can not be read", e);
		}
		// A file is marked only after all its statements are read, so a file that failed is parsed
		// again on the next lookup.
		loaded.add(resource);
	}

	public synchronized ParamSql getParamSql(String key) {
		// For com.a.Foo_bar: dot is the last '.', and the name runs to the next '_', giving
		// com/a/SQL_Foo.xml. A key without a dot, or without '_' after its last dot, makes
		// substring throw.
		int dot = key.lastIndexOf('.');
		String resource = key.substring(0, dot).replace('.', '/') + "/SQL_"
				+ key.substring(dot + 1, key.indexOf('_', dot)) + ".xml";
		// Each file is parsed at most once per instance; the key is then looked up among all
		// statements read so far.
		if (!loaded.contains(resource)) loadParamSql(resource);
		ParamSql sql = (ParamSql) sqls.get(key);
		if (sql == null) throw new FuncSqlException("No SQL statement [" + key + "]", null);
		return sql;
	}

	public SqlResult accessDatabase(String key, Hashtable params) throws SQLException {
		return run(getParamSql(key).getSqlString(), params, 0, -1);
	}

	/**
	 * The statement's names are the bean's properties, DOC_ID being docId.
	 */
	public SqlResult accessDatabase(String key, Object bean) throws SQLException {
		return run(getParamSql(key).getSqlString(), bean, 0, -1);
	}

	/**
	 * Runs the SQL as it is given.
	 */
	public SqlResult accessDatabase(String sql) throws SQLException {
		return run(sql, null, 0, -1);
	}

	/**
	 * The rows from index on, count of them; all of them when count is below 0.
	 */
	public SqlResult accessDatabase(String key, Hashtable params, int index, int count) throws SQLException {
		return run(getParamSql(key).getSqlString(), params, index, count);
	}

	private synchronized SqlResult run(String text, Object params, int index, int count) throws SQLException {
		List values = new ArrayList();
		String sql = text;
		// Without params (the plain-SQL overload), #...# and $...$ stay in the text as written.
		if (params != null) {
			StringBuffer buffer = new StringBuffer();
			Matcher m = PARAMETER.matcher(text);
			while (m.find()) {
				// Each #NAME# becomes '?' and its value is added in order, so the i-th value binds
				// the i-th '?'; setObject indexes from 1.
				if (m.group(1) != null) {
					values.add(value(params, m.group(1)));
					m.appendReplacement(buffer, "?");
				} else {
					// A $NAME$ value goes into the SQL as text ("null" when absent);
					// quoteReplacement keeps '$' or '\' in it from being read as group references.
					m.appendReplacement(buffer, Matcher.quoteReplacement(String.valueOf(value(params, m.group(2)))));
				}
			}
			sql = m.appendTail(buffer).toString();
		}
		// The connection opens on the first run, stays open between calls and is reopened only
		// once closed.
		if (connection == null || connection.isClosed()) {
			connection = DriverManager.getConnection(url, username, password);
		}
		PreparedStatement ps = connection.prepareStatement(sql);
		try {
			for (int i = 0; i < values.size(); i++) {
				ps.setObject(i + 1, values.get(i));
			}
			// execute returns false for an update, whose count is returned. Otherwise SqlResult
			// copies the wanted rows into memory before the finally closes the statement and its
			// result set.
			if (!ps.execute()) return new SqlResult(ps.getUpdateCount());
			return new SqlResult(ps.getResultSet(), index, count);
		} finally {
			ps.close();
		}
	}

	private static Object value(Object params, String name) {
		// A Map is looked up by the exact name; a bean by a property matched case-insensitively
		// with underscores dropped. A Date becomes a Timestamp, so its time of day is bound too.
		Object value = (params instanceof Map) ? ((Map) params).get(name) : BeanHelper.getValue(params, name);
		if (value instanceof Date) value = new Timestamp(((Date) value).getTime());
		return value;
	}
}
