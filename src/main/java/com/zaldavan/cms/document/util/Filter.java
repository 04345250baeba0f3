/*
 * Plain text utilities: splitting a string on delimiter characters into a list, removing tag-like
 * runs between "<" and ">", and finding the smallest non-negative int in an array. No method keeps
 * state.
 */
package com.zaldavan.cms.document.util;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class Filter {
	/**
	 * Each character is its own delimiter: full-width plus, space, semicolon, comma, vertical bar
	 * and ASCII plus.
	 */
	private final static String defaultDelim = "＋ ;,|+";
	
	/**
	 *  利用StringTokenizer来按默认的分隔符过滤原始字符串，得到过滤后的结果集
	 * @param source 原始字符串
	 * @return 过滤后的清单
	 */
	public static ArrayList delimitFilter(String source){
		return delimitFilter(source,defaultDelim);
	}
	public static ArrayList delimitFilter(String source,String delimit){
		ArrayList target = new ArrayList();		
		String token =null;
		if(delimit==null) delimit = defaultDelim;
		StringTokenizer tokens = new StringTokenizer(source,delimit);
		while(tokens.hasMoreTokens()){
			token = tokens.nextToken();
			// Tokens made only of whitespace are dropped, so "a;\t;b" yields [a, b]; source must
			// not be null.
			if(token!=null && !token.trim().equals("")){
				target.add(token);
			}
		}
		return target;
	}
	
	/**
	 * 过滤掉HTML标签
	 * @return 过滤掉HTML标签后的文本
	 */
	public static String htmlFilter(String source){
		String htmlStr = source;
		String returnStr = "";
		StringBuffer buffer = new StringBuffer();
		String tmpS = null;
		int i = 0;
		int j = 0;
		// Each pass keeps the text before the next "<" and drops everything through the matching
		// ">"; "a<b>c<d" gives "ac<d" because an unclosed "<" and the text after it are kept.
		while ( (i=htmlStr.indexOf("<")) >= 0 ){
			tmpS = htmlStr.substring(0,i);
			buffer.append(tmpS);
			j = htmlStr.indexOf(">", i);
			if ( j!=-1) {
				htmlStr = htmlStr.substring(j+1,htmlStr.length());
			} else {
				// 未闭合的"<"按普通文本保留
				buffer.append(htmlStr.substring(i));
				htmlStr = "";
			}
		}
		if (htmlStr.length() > 0) {
			buffer.append(htmlStr);
		}
		if (buffer.length() != 0) {
			returnStr = buffer.toString();
		} 
		return returnStr;
	}

	/**
	 * 求一个整形数组中大于等于0的最小值
	 * @param obj 待求的数组
	 * @return 返回大于等于0的最小值,如果数组为空则返回MIN_VALUE,没有大于等于0的元素则返回MAX_VALUE
	 */
	public static int minInt(int[] obj){
		int len = obj.length;
		// An empty array returns Integer.MIN_VALUE, and an array with no non-negative element
		// returns Integer.MAX_VALUE; {-1, 4, 2} gives 2.
		if(len == 0) return Integer.MIN_VALUE;
		int min = Integer.MAX_VALUE;
		for(int i=0;i<len;i++){
			if(obj[i]<0) continue;
			if(min>obj[i])
				min = obj[i];
		}
		return min;
	}

}
