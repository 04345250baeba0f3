/*
 * Guards that log a message and then throw a RuntimeException when a style name or SQL string
 * lacks the expected shape. checkWhat accepts only "base" or "simple". The two SQL checks use
 * case-sensitive regular expressions anchored at the start, which require a select from the
 * single-attribute table named by DBDocument. Matching uses find, so text after the table name,
 * such as a where clause, is not checked.
 */
package com.zaldavan.cms.document.util;

import com.zaldavan.cms.document.DBDocument;
import com.zaldavan.log.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DQLHelper {
	//使用cms日志分类
	private static Logger log = Logger.getLogger("cms");
	
	public static void checkWhat(String style){
		if("base".equals(style)||"simple".equals(style)){
			log.debug("---->获取"+style+"式document集 ...");
		}else{
			String err = "返回单值范围无效,仅支持[base ,simple]";
			log.error(err);
			throw new RuntimeException(err);
		}
	}
	
	public static void checkAttrSql(String sql){
		// Accepts "*" or a column list beginning with doc_id, so "select doc_id, title from
		// <table> where ..." passes, while an upper-case "SELECT" fails.
		String regex = "^(select)(\\s+)((\\*){1}|((doc_id){1}.*))(\\s+)(from)(\\s+)"+DBDocument.CMS_DOC_SINGLE_ATTR_TABLENAME;
		Pattern p = Pattern.compile(regex);
		boolean b = false;
		try{
			Matcher m = p.matcher(sql);
			//匹配
			b = m.find();
		}catch(Exception e){
			log.error(e);
		}
		// An exception from the matcher is only logged and leaves b false, so that case also ends
		// in the thrown error.
		if(!b){ 
			String err = "SQL不合法["+regex+"]:"+sql;
			log.error(err);
	    	throw new RuntimeException(err);
		}
		log.debug("---->校验合法["+regex+"]:"+sql);
	}
	
	public static void checkIdSql(String sql){
		//select /*+INDEX(t IDX_CMS_ATTR_SELECT)*/ doc_id from 
		String withIndexHint = "(/\\*\\+.*\\*/\\s+){0,1}";
		// Only doc_id by itself is accepted as the selected column, because whitespace and then
		// from must follow it directly.
		String regex = "^(select)(\\s+)"+withIndexHint+"((doc_id){1})(\\s+)(from)(\\s+)"+DBDocument.CMS_DOC_SINGLE_ATTR_TABLENAME;
		Pattern p = Pattern.compile(regex);
		boolean b = false;
		try{
			Matcher m = p.matcher(sql);
			//匹配
			b = m.find();
		}catch(Exception e){
			log.error(e);
		}
		if(!b){
			String err = "SQL不合法["+regex+"]:"+sql;
			log.error(err);
	    	throw new RuntimeException(err);
		}
		log.debug("---->校验合法["+regex+"]:"+sql);
	}
	
	public static void main(String[] args) {
		// Sample query with an index hint, used as a manual check of checkIdSql.
		String sql = "select /*+INDEX(t IDX_CMS_ATTR_SELECT)*/ doc_id from cms_doc_single_attr t where is_delete=0 and state=0 and doc_type=0 order by upload_date desc ";
		try {
			DQLHelper.checkIdSql(sql);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
