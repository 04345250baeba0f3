/*
 * Static helpers that split a separator-delimited keyword string into an array, set or vector,
 * join arrays and vectors back into one string, format dates, and rewrite text for quoting or HTML
 * display. No method keeps state, and each can be called on its own. The splitting methods use
 * StringTokenizer, so every character of the separator is a delimiter by itself and empty tokens
 * between adjacent delimiters are dropped. The joining methods default the separator to "+" and
 * skip null elements.
 */
package com.zaldavan.cms.document.util;

import com.zaldavan.cms.document.DocCategory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class CompartKeyWord {
	/**
	 * Private constructor, so the class is only used through its static methods.
	 */
	private CompartKeyWord() {
	}
	
	/**
	 * 把关键字字符串转化成字符串数组
	 * @param keywords 关键字字符串
	 * @param separator 分隔符
	 */
	public static String[] compart_KeyWord(String keywords, String separator) {
		// countTokens is read before any token is consumed, so the array gets exactly one slot per
		// token; "a,,b" with "," counts 2 and yields {"a", "b"}.
		StringTokenizer st = new StringTokenizer(keywords, separator);
		int tokenizernumber = st.countTokens();
		String[] keyWords = new String[tokenizernumber];
		int i = 0;
		while (st.hasMoreTokens()) {
			try {
				keyWords[i] = st.nextToken();
			} catch (NoSuchElementException ex) {
			}
			i++;
		}
		return keyWords;
	}

	/**
	 * 把关键字字符串转化成集合set
	 * @param keywords 关键字字符串
	 * @param separator 分隔符
	 */
	public static HashSet compartKeyWord(String keywords, String separator) {
		StringTokenizer st = new StringTokenizer(keywords, separator);
		// Duplicate keywords collapse into one entry and the set keeps no order, so "a b a" with "
		// " gives two elements.
		HashSet keyWords = new HashSet();
		while (st.hasMoreTokens()) {
			try {
				keyWords.add(st.nextToken());
			} catch (NoSuchElementException ex) {
			}
		}
		return keyWords;
	}
	
	public static Vector compartKeyWordsV(String keywords, String separator) {
		// Unlike the two methods above, a null string or separator returns null here instead of
		// being passed to StringTokenizer.
		if(keywords == null || separator == null) {
			return null;
		}
		StringTokenizer st = new StringTokenizer(keywords, separator);
		Vector keyWords = new Vector();
		while (st.hasMoreTokens()) {
			try {
				keyWords.add(st.nextToken());
			} catch (NoSuchElementException ex) {
			}
		}
		return keyWords;
	}
	/**
	 * 把DocCategory数组转化成字符串
	 * @param objs 目标数组
	 * @param separator 分隔符
	 */
	public static String mergeArray(DocCategory[] objs, String separator) {
		if(objs == null || objs.length < 0) {
			return null;
		}
		if(separator == null) {
			separator = "+";
		}
		String result = "";
		// A separator follows every element except the one at the last index, so three categories
		// a, b, c with "," give "a,b,c"; a null element adds neither a name nor a separator.
		for(int i=0; i<objs.length; i++) {
			if(objs[i] == null) {
				continue;
			}
			result += objs[i].getName();
			if(i<objs.length-1) {
				result += separator;
			}
		}
		return result;
	}

	/**
	 * 把对象数组转化成字符串
	 * @param objs 目标数组
	 * @param separator 分隔符
	 */
	public static String mergeArray(Object[] objs, String separator) {
		if(objs == null || objs.length < 0) {
			return null;
		}
		if(separator == null) {
			separator = "+";
		}
		String result = "";
		for(int i=0; i<objs.length; i++) {
			if(objs[i] == null) {
				continue;
			}
			// Same joining rule as the DocCategory overload, but each element contributes its
			// toString instead of a category name.
			result += objs[i].toString();
			if(i<objs.length-1) {
				result += separator;
			}
		}
		return result;
	}

	/**
	 * 把一个向量转化为字符串,为向量中所有元素(DocCategory取名称,其他取toString())的
	 * 连接
	 * @param vec 目标向量
	 * @param separator String 分隔符,默认为+
	 */
	public static String parseVectorToString(Vector vec, String separator) {
		if(vec == null || vec.size() < 0) {
			return null;
		}
		if(separator == null) {
			separator = "+";
		}
		String result = "";
		for(int i=0; i<vec.size(); i++) {
			if(vec.get(i) == null) {
				continue;
			}
			// DocCategory elements contribute their name and anything else its toString, so a
			// vector holding a category named "news" and the Integer 5 joins to "news+5" with the
			// default separator.
			if(vec.get(i) instanceof DocCategory) {
				result += ((DocCategory)vec.get(i)).getName();
			} else {
				result += vec.get(i).toString();
			}
			if(i<vec.size()-1) {
				result += separator;
			}
		}
		return result;
	}

	/**
	 * 把向量中的对象转化成字符串
	 * @param vec 目标向量
	 * @param separator 分隔符
	 */
	public static String parseObjToString(Vector vec, String separator) {
		if(vec == null || vec.size() < 0) {
			return null;
		}
		if(separator == null) {
			separator = "+";
		}
		String result = "";
		for(int i=0; i<vec.size(); i++) {
			if(vec.get(i) == null) {
				continue;
			}
			result += vec.get(i).toString();
			if(i<vec.size()-1) {
				result += separator;
			}
		}
		return result;
	}

	/**
	 * 将时间日期转换为字符串格式
	 * @param myDate->时间日期
	 * @param dateStyle->格式的形式
	 * @return 将时间日期转换为字符串格式
	 */
	public static String parseDateString(Date myDate, String dateStyle) {
		if(myDate == null)
		{
			return null;
		}
		if(dateStyle == null) {
			// A null pattern falls back to a 24-hour layout down to seconds; a new
			// SimpleDateFormat is built on each call.
			dateStyle = "yyyy-MM-dd HH:mm:ss";
		}
		SimpleDateFormat formatter = new SimpleDateFormat(dateStyle);
		String dateString = formatter.format(myDate);
		return dateString;
	}

	public static String plainToHtml(String input)
	{
		if(input==null){return "";}
		char[] array = input.toCharArray();
		StringBuffer buf = new StringBuffer(array.length + array.length / 2);
		// 单引号转义为两个单引号
		for (int i = 0; i < array.length; i++)
		{
			// Each single quote is doubled and every other character is copied unchanged, so
			// "it's" becomes "it''s"; null input gives an empty string rather than null.
			switch (array[i])
			{
			case '\'':
				buf.append("''");
				break;
			default: 
				buf.append(array[i]);
			}
		}
		return buf.toString();
	}
	
	/**
	 * 将文档正文的空格、回车转换为&nbsp;、<br/>
	 * @param con->文档正文
	 * @return 将文档正文的空格回车转换完的文档内容
	 */
	public static String parseContent(String con) {
		if(con==null)
			return null;
		if(con.equals(""))
			return con;
		String entitystr = " \n";
		// With returnDelims set to true, each space and newline comes back as a one-character
		// token, so "a b\nc" yields "a", " ", "b", "\n", "c"; spaces become &nbsp; and newlines
		// become a space followed by <br/>.
		StringTokenizer tmpst = new StringTokenizer(con, entitystr,true);
		StringBuffer tmpsb = new StringBuffer(con.length()+200);
		String tmps=null;
		while (tmpst.hasMoreTokens()) {
			tmps = tmpst.nextToken();
			if(tmps.length()==1 && entitystr.indexOf(tmps)>=0){
				switch(tmps.charAt(0)){
				case ' ':tmpsb.append("&nbsp;");break;
				case '\n':tmpsb.append(" ");
				          tmpsb.append("<br/>");break;
				case '"':tmpsb.append("&quot;");break;
				default:break;
				}
			}else{
				tmpsb.append(tmps);
			}
		}
		String str = tmpsb.toString();
		char ch =' ';
		StringBuffer sb = new StringBuffer();
		// This second pass turns every double quote in the converted text into &quot;.
		for (int i = 0; i < str.length(); i++) {
			ch = str.charAt(i);
			if (ch == '"') {
				sb.append("&quot;");
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}
	
	
}
