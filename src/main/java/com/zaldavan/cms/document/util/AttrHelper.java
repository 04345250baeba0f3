/*
 * Converts dynamic attribute values between raw strings, typed Java objects, display strings and
 * SQL literals, and groups attribute definitions from the AttrManager by the table that stores
 * them. Type codes 1 to 4 select Date, Double, Long and String throughout. SQL output depends on
 * the database provider read once from configuration. The grouping of all attributes is built once
 * into the shared attrGroup map, and sqlBaseAttr and sqlSimpleAttr build their column lists from
 * the single-value table's entry in that map.
 */
package com.zaldavan.cms.document.util;

import com.zaldavan.attr.Attr;
import com.zaldavan.attr.AttrManager;
import com.zaldavan.attr.impl.DefaultAttr;
import com.zaldavan.cms.CMSConfiguration;
import com.zaldavan.cms.CMSFactory;
import com.zaldavan.cms.document.DBDocument;
import com.zaldavan.cms.document.DocAttribute;
import com.zaldavan.cms.document.Document;
import com.zaldavan.log.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 动态属性的类型转换与分组工具<p>
 * 通过AttrManager获得所有动态属性
 */
public class AttrHelper {
	private static Logger log = Logger.getLogger("cms");
	/**
	 * Resolved once when the class loads; every method that lists attribute definitions reads from
	 * this manager.
	 */
	private static AttrManager attrManager = CMSFactory.getAttrManager();
	
	/**
	 * Shared by both private getAttrGroup overloads: whichever runs first fills it, and later
	 * calls return that same map even if the table configuration has changed.
	 */
	private static Map attrGroup = null;
	private static String baseAttrName = null;
	private static String simpleAttrName = null;
	
	/**
	 * Compared by exact, case-sensitive match against "oracle", "mssqlserver" and "mysql"; any
	 * other value takes the unquoted fallbacks in toDate and toChar.
	 */
	protected static final String CURRENT_DATABASE_PROVIDER = CMSConfiguration.getProperty("cms.current.db.provider", "oracle");
	
	/**
	 * 根据属性数据类型进行转换
	 * 	  支持{Date/Double/Long/String},否则记录日志,不进行转换
	 * @param attr
	 * @param value
	 * @return Object
	 */
	public static Object value2Clazz(Attr attr, String value) {
		Object result = null;
		if(attr != null && value != null) {
			// A parse failure is logged and leaves result null, so callers cannot tell bad input
			// apart from null input or an unsupported type.
			switch(attr.getType()) {
				case 1 : // Date
					try {
						result = DocumentUtil.getDate(value);
					} catch (Exception e) {
						log.error(e);
					}
					break;
				case 2 : // Double
					try {
						result = new Double(value);
					} catch (NumberFormatException nfe) {
						log.error(nfe);
					}
					break;
				case 3 : // Long
					try {
						result = new Long(value);
					} catch (NumberFormatException nfe) {
						log.error(nfe);
					}
					break;
				case 4 : // String
					result = value;
					break;
				default :
					log.warn(new StringBuffer("Attr[").append(attr.getName()).append("]数据类型超出支持转换范围{Date/Double/Long/String}").toString());
					break;
			}//swith
			return result;			
		}//if
		return result;
	}
	
	/**
	 * 根据属性数据类型进行反转化
	 * @param attr
	 * @param value
	 * @return Object
	 */
	public static Object value2Attr(Attr attr, Object value) {
		Object result = null;
		if(attr != null && value != null) {
			// Numbers are reparsed from text, so any value whose text is numeric works: an Integer
			// 5 under type 3 becomes Long 5, while a Double 2.5 under type 3 fails to parse and
			// yields null.
			String strValue = String.valueOf(value);
			switch(attr.getType()) {
				case 1 : // Date
					try {
						// A value that is not a Date throws ClassCastException, which is caught
						// here, so the method returns null.
						result = (Date)value;
					} catch (Exception e) {
						log.error(e);
					}
					break;
				case 2 : // Double
					try {
						result = new Double(strValue);
					} catch (NumberFormatException nfe) {
						log.error(nfe);
					}
					break;
				case 3 : // Long
					try {
						result = new Long(strValue);
					} catch (NumberFormatException nfe) {
						log.error(nfe);
					}
					break;
				case 4 : // String
					result = String.valueOf(value);
					break;
				default :
					log.warn(new StringBuffer("Attr[").append(attr.getName()).append("]数据类型超出支持转换范围{Date/Double/Long/String}").toString());
					break;
			}//swith
			return result;			
		}//if
		return result;
	}
	
	/**
	 * 根据属性数据类型将属性值转换为字符串,不支持多值属性,否则抛出异常
	 * @param docAttr
	 * @return String
	 */
	public static String value2String(DocAttribute docAttr) {
		if(docAttr == null) return "";
		// A multi-valued attribute has no single value to format, so callers must pass each value
		// through the two-argument overload.
		if(docAttr.isMulti()) {
			String warn = "错误调用,请使用多值属性适用的value2String(docAttr:DocAttribute ,value:Object)";
			log.warn(warn);
			throw new RuntimeException(warn);
		}
		return value2String(docAttr, docAttr.getValue());
	}

	/**
	 * 根据属性数据类型将给定值转换为字符串
	 * @param docAttr
	 * @param value
	 * @return String
	 */
	public static String value2String(DocAttribute docAttr, Object value) {
		String result = null;
		if(docAttr != null && value != null) {
			// Switches on the column type rather than the attribute type; only code 1 is formatted
			// specially, and every other type uses String.valueOf.
			switch(docAttr.getColType()) {
				case 1 : // Date
					try {						
						result = DocumentUtil.date2String((Date)value);
					} catch (Exception e) {
						// On a failed cast or format, result stays null, unlike the "" returned
						// for null input.
						log.error(e);
					}
					break;
				default :
					result = String.valueOf(value);
					break;
			}//swith
			return result;			
		}//if
		return "";
	}

	/**
	 * 根据属性数据类型进行转换成相应sql字符串,支持{Date/Double/Long/String},否则记录日志,不进行转换
	 * @param attr
	 * @return Object
	 */
	public static Object value2SQL(DocAttribute attr) {
		Object result = null;
		if(attr == null) return result;
		
		Object value = attr.getValue();
		// A null value turns into the text "null" here, so the Double and Long cases fall into
		// their catch blocks and yield 0.
		String strValue = String.valueOf(value);
		switch(attr.getColType()) {
			case 1 : // Date
				try {					
					result = toChar((Date)value);
				} catch (Exception e) {
					log.error(e);
				}
				break;
			case 2 : // Double
				try {
					result = new Double(strValue);
				} catch (NumberFormatException nfe) {
					log.error(nfe);
					// Unlike value2Clazz, a bad number becomes 0 rather than null, so the
					// generated SQL always has a numeric literal.
					result = new Double(0);
				}
				break;
			case 3 : // Long
				try {
					result = new Long(strValue);
				} catch (NumberFormatException nfe) {
					log.error(nfe);
					result = new Long(0);
				}
				break;
			case 4 : // String
				if(value != null) {
					// Single quotes are turned into double quotes rather than escaped, so O'Brien
					// is emitted as 'O"Brien'.
					strValue = strValue.replaceAll("'", "\"");
					if(CURRENT_DATABASE_PROVIDER.equals("mysql")) {
						// On MySQL each backslash is doubled so the literal keeps it: a\b becomes
						// 'a\\b'.
						strValue = strValue.replaceAll("\\\\", "\\\\\\\\");
					}
					result = new StringBuffer("'").append(String.valueOf(strValue)).append("'").toString();
				}
				break;
			default :
				log.warn(new StringBuffer("Attr[").append(attr.getName()).append("]数据类型超出支持转换范围{Date/Double/Long/String}").toString());
				break;
		}//swith
		return result;
	}
	
	/**
	 * 根据属性数据类型返回默认值
	 * @param attr
	 * @return Object
	 */
	public static Object getDefaultValue(Attr attr) {
		Object result = null;
		// attr must not be null. An unsupported type logs a warning and returns null.
		switch(attr.getType()) {
			case 1 : // Date
				// The default date is the current time at the moment of the call.
				result = new Date();
				break;
			case 2 : // Double
				result = new Double(0);
				break;
			case 3 : // Long
				result = new Long(0);
				break;
			case 4 : // String
				result = new String("");
				break;
			default :
				log.warn(new StringBuffer("Attr[").append(attr.getName()).append("]数据类型超出支持转换范围{Date/Double/Long/String}").toString());
				break;
		}//swith
		return result;
	}
	
	/**
	 * 按当前数据库将日期字符串转换为sql日期表达式
	 * @param date
	 * @return String
	 */
	public static String toDate(String date) {
		// For Oracle, a string s becomes to_date('s' ,'YYYY-MM-DD HH24:MI:SS'), so s must match
		// that pattern. SQL Server and MySQL take it quoted as is.
		if(CURRENT_DATABASE_PROVIDER.equals("oracle")) {
			return new StringBuffer("to_date('").append(date).append("' ,'YYYY-MM-DD HH24:MI:SS')").toString();
		} else if(CURRENT_DATABASE_PROVIDER.equals("mssqlserver")) {
			return new StringBuffer("'").append(date).append("'").toString();
		}else if(CURRENT_DATABASE_PROVIDER.equals("mysql")) {
			return new StringBuffer("'").append(date).append("'").toString();
		}
		// Any other provider gets the text unquoted.
		return String.valueOf(date);
	}
	
	/**
	 * 按当前数据库将日期转换为sql日期表达式
	 * @param date
	 * @return String
	 */
	public static String toChar(Date date) {
		if(CURRENT_DATABASE_PROVIDER.equals("oracle")) {
			return new StringBuffer("to_date('").append(DocumentUtil.date2String(date)).append("' ,'YYYY-MM-DD HH24:MI:SS')").toString();
		} else if(CURRENT_DATABASE_PROVIDER.equals("mssqlserver")) {
			return new StringBuffer("'").append(DocumentUtil.date2String(date)).append("'").toString();
		}else if(CURRENT_DATABASE_PROVIDER.equals("mysql")) {
			return new StringBuffer("'").append(DocumentUtil.date2String(date)).append("'").toString();
		}
		return String.valueOf(date);
	}
	
	/**
	 * 按属性表名对文档属性分组
	 * @param doc
	 * @return Map
	 */
	public static Map getAttrGroup(Document doc) {
		Map attrRef = new HashMap();
		// Builds a fresh map on every call and does not touch the shared attrGroup cache.
		DocAttribute[] docAttrs = doc.getAttributes();
		int len = 0;
		if(docAttrs != null) {
			len = docAttrs.length;
		} else {
			log.warn("---->docAttrs无有效数据!");
			return attrRef;
		}
		for(int i = 0; i < len; i++) {
			DocAttribute docAttr = docAttrs[i];
			if(docAttr != null) {
				String attrTable = docAttr.getTableName(); 
				// An attribute with no table name is logged and left out of every group.
				if(attrTable == null) {
					log.error(new StringBuffer("属性[").append(docAttr.getName()).append("]涉及的表无效,请检查是否正确构造,see DocAttribute").toString());
				} else {
					// Lists keep the order of doc.getAttributes() within each table.
					ArrayList list = (ArrayList)attrRef.get(attrTable);
					if(list == null) list = new ArrayList();
					list.add(docAttr);
					attrRef.put(attrTable, list);
				}
			}				
		}
		return attrRef;
	}
	
	/**
	 * 返回所有属性组,配置了属性表时按配置的属性表分组
	 * @return Map
	 */
	public static synchronized Map getAttrGroup() {
		// When the property is present, only the configured tables become keys, and attributes
		// stored in other tables are not grouped at all.
		String[] tableRefKey = CMSConfiguration.getProperties("doc.dynamic.attr.table.name", ',');
		if(tableRefKey != null) {
			return getAttrGroup(tableRefKey);
		} else {
			return getAttrGroup(true);
		}		
	}

	/**
	 * 为缺少的非空属性补充默认值
	 * @param map 文档属性Map
	 */
	public static void checkDocAttribute(Map map) {
		Attr[] attrs = attrManager.getAttrs();
		String debug = "";
		int len = 0;
		if(attrs != null) {
			len = attrs.length;
		}
		for(int i = 0; i < len; i++) {
			// Every entry returned by the manager must be a DefaultAttr, or this cast throws.
			DefaultAttr attr = (DefaultAttr)attrs[i];
			boolean notNull = attr.isNotNull();
			// Only not-null attributes missing from the map get a default; keys present with any
			// value are left alone.
			if(notNull && !map.containsKey(attr.getName())) {
				Object attrValue = getDefaultValue(attr);
				DocAttribute docAttr = new DocAttribute(attr.getName(), attrValue, attr.getColName(), attr.getType(), attr.getTableName(), attr.isMulti(), notNull); 
				map.put(attr.getName(), docAttr);
				debug = new StringBuffer(debug).append("{").append(attr.getName()).append(" ,").append(attrValue).append("} ").toString();
			}//if
		}//for
		// Logged on every call, even when nothing was added and the bracket is empty.
		log.debug(new StringBuffer("---->发现非空值属性,并补充默认值[").append(debug).append("]").toString());
	}

	/**
	 * 返回单值表中基本属性的列名,以逗号分隔
	 * @return String
	 */
	public static String sqlBaseAttr() {
		if(baseAttrName != null) return baseAttrName;
		String baseAttrName = "";
		Map tableMap = AttrHelper.getAttrGroup();		
		// The key must match the single-value table name exactly, because configured grouping keys
		// keep the spelling from the property.
		ArrayList list = (ArrayList)tableMap.get(DBDocument.CMS_DOC_SINGLE_ATTR_TABLENAME);
		if(list == null) {
			String err = new StringBuffer("没有发现单值表[").append(DBDocument.CMS_DOC_SINGLE_ATTR_TABLENAME).append("]属性,请检查").toString();
			log.error(err);
			throw new RuntimeException(err);
		} else {
			int len = list.size();
			for(int i = 0; i < len; i++) {
				DefaultAttr attr = (DefaultAttr)list.get(i);
				String level = attr.getLevel();
				// Columns are appended with a trailing comma: base columns ID and TITLE give
				// "ID,TITLE," and then "ID,TITLE" after the trim below.
				if("base".equals(level)) {
					baseAttrName = new StringBuffer(baseAttrName).append(attr.getColName()).append(",").toString();
				}
			}
			try {
				baseAttrName = baseAttrName.substring(0,baseAttrName.length() - 1);
			} catch(Exception e) {
				String err = "没有发现基本属性,不可思议,请检查配置文件[config_attr_map.xml]的level属性";
				log.error(err);
				throw new RuntimeException(err);
			}
			log.debug(new StringBuffer("发现基本属性:").append(baseAttrName).toString());
		}
		
		
		return baseAttrName;		
	}	
	
	/**
	 * 返回单值表中基本属性及简单属性的列名,以逗号分隔
	 * @return String
	 */
	public static String sqlSimpleAttr() {
		if(simpleAttrName != null) return simpleAttrName;
		String simpleAttrName = "";
		Map tableMap = getAttrGroup();		
		ArrayList list = (ArrayList)tableMap.get(DBDocument.CMS_DOC_SINGLE_ATTR_TABLENAME);
		if(list == null) {
			String err = new StringBuffer("没有发现单值表[").append(DBDocument.CMS_DOC_SINGLE_ATTR_TABLENAME).append("]属性,请检查").toString();
			log.error(err);
			throw new RuntimeException(err);
		} else {
			int len = list.size();
			for(int i = 0; i < len; i++) {
				DefaultAttr attr = (DefaultAttr)list.get(i);
				String level = attr.getLevel();
				// Same as sqlBaseAttr, but level "simple" is included too, so the result is a
				// superset of the base column list.
				if("base".equals(level) || "simple".equals(level)) {
					simpleAttrName = new StringBuffer(simpleAttrName).append(attr.getColName()).append(",").toString();
				}
			}
			try {
				simpleAttrName = simpleAttrName.substring(0,simpleAttrName.length() - 1);
			} catch(Exception e) {
				String err = "没有发现简单属性,不可思议,请检查配置文件[config_attr_map.xml]的level属性";
				log.error(err);
				throw new RuntimeException(err);
			}
			log.debug(new StringBuffer("发现简单属性:").append(simpleAttrName).toString());
		}
		
		return simpleAttrName;	
	}
	
	/**
	 * 按属性表名对全部动态属性分组,结果缓存
	 * @param flag 仅用于区分重载
	 * @return Map
	 */
	private static Map getAttrGroup(boolean flag) {
		// Callers reach this through the synchronized getAttrGroup(), which keeps the
		// check-then-fill of the shared map from interleaving.
		if(attrGroup != null) return attrGroup;
		attrGroup = new HashMap();	
		Attr[] attrs = attrManager.getAttrs();
		int len = 0;		
		if(attrs != null) {
			len = attrs.length;
		} else {
			return attrGroup;
		}		

		for(int i = 0; i < len; i++) {
			DefaultAttr attr = (DefaultAttr)attrs[i];
			String attrTable = attr.getTableName(); 				
			// Attributes are grouped by exact table name in manager order; a null table name
			// becomes its own null key.
			ArrayList list = (ArrayList)attrGroup.get(attrTable);
			if(list == null) {
				log.debug(new StringBuffer("获取动态属性表[").append(attrTable).append("]").toString());
				list = new ArrayList();
				list.add(attr);
			} else {
				list.add(attr);
			}
			attrGroup.put(attrTable, list);
		}
		return attrGroup;
	}
	
	/**
	 * 按配置的属性表名对动态属性分组,结果缓存
	 * @param tableRef 配置属性表
	 * @return Map
	 */
	private static Map getAttrGroup(String[] tableRef) {
		if(attrGroup != null) return attrGroup;
		attrGroup = new HashMap();
		if(tableRef == null) return attrGroup;
		
		Attr[] attrs = attrManager.getAttrs();
		int len = 0;
		if(attrs != null) {
			len = attrs.length;
		} 
		
		
		int tableCount = tableRef.length;
		for(int j = 0; j < tableCount; j++) {
			// A table named twice in the configuration gets its matching attributes appended twice
			// to the same list.
			ArrayList list = (ArrayList)attrGroup.get(tableRef[j]);
			log.debug(new StringBuffer("获取配置属性表[").append(tableRef[j]).append("]").toString());
			if(list == null) {
				list = new ArrayList();
			}
			for(int i = 0; i < len; i++) {				
				DefaultAttr attr = (DefaultAttr)attrs[i];
				String attrTable = attr.getTableName();
				// Matching ignores case, so a configured "Doc_Attr" collects attributes whose
				// table is "DOC_ATTR".
				if(tableRef[j].toLowerCase().equals(attrTable.toLowerCase())) {
					list.add(attr);				
				}
			}
			// The key is the name as written in the configuration, and a table with no matches
			// still gets an empty list.
			attrGroup.put(tableRef[j], list);
		}
		
		return attrGroup;
	}
	
	/**
	 * 返回所有多值属性名称
	 * @return String[]
	 */
	public static String[] getAllMultiAttrName() {
		String[] multiName = null;
		Attr[] multi = attrManager.getMultiAttrs();
		// Returns null, not an empty array, when there are no multi-valued attributes.
		if(multi == null || multi.length <= 0) return multiName;		
		multiName = new String[multi.length];
		for(int i = 0; i < multiName.length; i++) {
			multiName[i] = multi[i].getName();
		}
		return multiName;
	}
	
}
