/*
 * Builds HTML fragments from Document data for display: titles with optional color, bold,
 * truncation and link; text content; attachment links; upload dates; category names; and related
 * documents. Titles and content are stripped of tags and cut by byte length through DocumentUtil
 * and Filter. Attribute values are read by name from the document (title_color, title_striking,
 * upload_date, relation) and cast to the types the code expects. Related documents are loaded
 * through a DocumentManager fetched once at class initialization.
 */
package com.zaldavan.cms.document.util;

import com.zaldavan.cms.category.CategoryNode;
import com.zaldavan.cms.category.CategoryTree;
import com.zaldavan.cms.document.DocAttachment;
import com.zaldavan.cms.document.DocAttribute;
import com.zaldavan.cms.document.Document;
import com.zaldavan.cms.document.DocumentManager;
import com.zaldavan.log.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.tree.TreeNode;

public class DocumentHelper {
	/**
	 * Shared manager obtained when the class loads; only getRelationDocs uses it.
	 */
	private static DocumentManager dm = DocumentManager.getDocumentManager();
	//使用cms日志分类
	private static Logger log = Logger.getLogger("cms");
	
	private static final String EMPTY_CONTENT = "";
	
	/**
	 * Escapes the five HTML-significant characters so a value can sit inside a quoted attribute,
	 * e.g. "a&b" becomes "a&amp;b"; s must not be null.
	 */
	private static String escapeAttr(String s){
		StringBuffer sb = new StringBuffer(s.length());
		for(int i=0;i<s.length();i++){
			char c = s.charAt(i);
			switch(c){
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	public static Object getAttrValue(Document doc,String attrName,Object defaultValue){
		// 缺省属性值仅在属性值为null时使用
		Object obj = doc.getAttrValue(attrName);
		if(obj!=null) return obj;
		return defaultValue;
	}
	
	/*
	 * <p>将多值属性拼接成文本,各值之间用指定的字符串分割</p>
	 * <p>若属性不存在或值为null则返回"",不为多值属性则直接返回值的文本</p>
	 * <p>多值属性返回值类型定义为ArrayList,因此,如果属性定义为多值的,而返回值不为ArrayList则认为发生错误</p>
	 * 
	 * @param doc 文档对象
	 * @param attrName 属性名称
	 * @param delimit 分割字符串,如果定义为null则缺省为","
	 * 
	 * @return 返回拼接后的属性值文本
	 */
	public static String getAttrMultiValue(Document doc,String attrName,String delimit){
		// Each element of a multi-valued list is converted by AttrHelper.value2String, and the
		// delimiter is placed between elements but not after the last one.
		DocAttribute docAttr = doc.getAttribute(attrName);
		if(docAttr==null) return "";
		Object obj = docAttr.getValue();
		if(obj==null) return "";
		if(!docAttr.isMulti()) return String.valueOf(obj); //如果不为多值,简单返回文本
		// 检测多值类型
		if( !(obj instanceof ArrayList) ){
			String err = "错误,根据约定多值返回类型为ArrayList";
			log.error(err);
			throw new RuntimeException(err);
		}
		
		if(delimit==null)
			delimit = ",";
		String value="";
		ArrayList list = (ArrayList)obj;
		int len = list.size();
		for(int i=0;i<len;i++){
			value += AttrHelper.value2String(docAttr,list.get(i));
			if(i!=len-1)
				value += delimit;
		}
		return value;
	}

	/**
	 * 获取文档标题
	 */
	public static String getTitle(Document doc){
		if(doc == null)
			return "";
		String title = doc.getTitle();
		String title_color = null;
		// A title_color other than the string "-1" wraps the title in a font tag carrying the
		// escaped color; a title_striking number equal to 1 then wraps the result in <b>, so the
		// font tag ends up inside the bold tag.
		Object obj = doc.getAttrValue("title_color");
		if(obj != null && !"-1".equals(obj)){
			title_color = escapeAttr(String.valueOf(obj));
			title = "<font color='"+title_color+"'>" + title + "</font>";
		}
		obj = doc.getAttrValue("title_striking");
		if(obj != null){
			int striking = ((Number)obj).intValue();
			if(striking==1){
				title = "<b>"+title+"</b>";
			}
		}
		return title;
	}
	
	/**
	 * 获取文档标题,超过指定长度时截取
	 */
	public static String getTitle(Document doc, int length) {
		if (doc == null) {
			return "";
		}
		// A length of 1 or less means no truncation and defers to the one-argument overload.
		if (length <= 1) {
			return getTitle(doc);
		}

		String title = doc.getTitle();
		String newTitle = null;

		// 去掉html标签
		String textTitle = DocumentUtil.html2text(title);

		// 如果超过指定长度则加...
		boolean isCut = false;
		// The byte length of the tag-stripped text decides truncation; only an over-long title is
		// replaced by its truncated plain text plus "...", while a short one keeps its original
		// markup.
		if (textTitle != null && DocumentUtil.strByteLen(textTitle) > length) {
			isCut = true;
			newTitle = DocumentUtil.truncateString(textTitle, length) + "...";
		} else {
			newTitle = title;
		}

		// 加上文档标题的显示效果处理
		String title_color = null;
		Object obj = doc.getAttrValue("title_color");
		if (obj != null && !"-1".equals(obj)) {
			title_color = escapeAttr(String.valueOf(obj));
			newTitle = "<font color='" + title_color + "'>" + newTitle
					+ "</font>";
		}
		obj = doc.getAttrValue("title_striking");
		if (obj != null) {
			int striking = ((Number) obj).intValue();
			if (striking == 1) {
				newTitle = "<b>" + newTitle + "</b>";
			}
		}
		// 如果被截取过标题，则添加span绑定原来的标题
		if (isCut) {
			// The full plain title goes into the span's title attribute so it shows on hover;
			// double quotes are replaced so the attribute value stays closed.
			textTitle = textTitle.replaceAll("\"", "&quot;");
			newTitle = "<span title=\"" + textTitle + "\">" + newTitle
					+ "</span>";
		}

		return newTitle;
	}
	
	/**
	 * 获取文档标题，包括超连接功能
	 */
	public static String getTitle(Document doc, int length, String href){
		String title = getTitle(doc, length);
		// href is inserted as given, and only a non-blank value adds a link that opens in a new
		// window.
		if(href != null && href.trim().length() != 0){
			title = "<a href=\""+href+"\" "+"target=\"_blank\">"+title+"</a>";
		}
		return title;
	}
	/**
	 * 获取文档标题，包括超连接功能。用法如：getTitle(doc,"a.jsp?id="+doc.getId())
	 * @param href 文档的链接url
	 */
	public static String getTitle(Document doc,String href){
		String title = getTitle(doc);
		if(href != null && href.trim().length() != 0){
			title = "<a href=\""+href+"\" "+"target=\"_blank\">"+title+"</a>";
		}
		return title;
	}
	
	/**
	 * 获取去掉HTML标签的文档正文,截取指定长度
	 */
	public static String getContent(Document doc,int length){
		String content = getContent(doc);
		if(content == null)
			return "";
		String newContent = null;
		// Tags are stripped before measuring, so the byte limit applies to visible text only.
		newContent = Filter.htmlFilter(content);
		if(newContent != null && DocumentUtil.strByteLen(newContent)>length){
			newContent = DocumentUtil.truncateString(newContent, length)+"...";
		}
		return newContent;
	}
	
	/**
	 * 获取文档正文
	 */
	public static String getContent(Document doc){
		// Text types are decoded as GBK, and a decoding failure is logged and gives an empty
		// string; other types give a link to the file display page; a null content type gives an
		// empty string.
		String contentType = doc.getContentType();
		String content = EMPTY_CONTENT;
		if(contentType != null){
			if(contentType.startsWith("text/")){
				try {
					content = new String(doc.getContent(),"GBK");
				} catch (Exception e) {
					log.error(e);
					content = EMPTY_CONTENT;
				}
			}
			else{
				//非文本文件
				content = "请点击<a href=\"/ShowDocumentFile.jsp?id="+doc.getId()+"\" target=\"_blank\"><font color=\"blue\">这里</font></a>打开或下载";
			}
		}
		return content;
	}

	/**
	 * 获取文档附件超链接
	 */
	public static String getAttachment(DocAttachment attach){
		String title = EMPTY_CONTENT;
		if(attach != null){
			title = "<a href=\"/ShowDocumentFile.jsp?id="+attach.getId()+"\" target=\"_blank\">"+attach.getTitle()+"</a>";
		}
		return title;
	}

	/**
	 * 获取文档上载日期串
	 */
	public static String getUploadDate(Document doc,String format){
		// The pattern is parsed before the try block, so format must be a valid pattern; a missing
		// upload_date, or a value that is not a Date, returns "-".
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		String EMPTY_DATE_STRING = "-";
		Object obj = doc.getAttrValue("upload_date");
		if(obj == null)
			return EMPTY_DATE_STRING;
		try{
			obj = sdf.format((Date)obj);
		}catch(Exception e){
			log.error(e);
			return EMPTY_DATE_STRING;
		}
		return String.valueOf(obj);
	}

	/**
	 * 获取分类名称，使用默认的","作为文档分类之间分割符，不换行
	 */
	public static String getCategoriesName(CategoryTree catTree,Document doc){
		return getCategoriesName(catTree, doc,",",0);
	}
	/**
	 * 获取分类名称。使用<br/>作为每行行尾标志
	 * @param delim 指定的分割符,如果为null则为","
	 * @param br 指定多少个分类用于换行,小于等于0则不换行
	 */
	public static String getCategoriesName(CategoryTree catTree,Document doc,String delim,int br){
		return getCategoriesName(catTree, doc,Integer.MAX_VALUE,delim,br);
	}
	/**
	 * 获取分类名称。使用<br/>作为每行行尾标志
	 * @param count 指定显示的文档分类数目,0表示不显示,小于0表示全部显示
	 * @param delim 指定的分割符,如果为null则为","
	 * @param br 指定多少个分类用于换行,小于等于0则不换行
	 */
	public static String getCategoriesName(CategoryTree catTree,Document doc,int count,String delim,int br){
		return getCategoriesName(catTree, doc,count,delim,br,"<br/>");
	}
	/**
	 * 获取分类名称
	 * @param count 指定显示的文档分类数目,0表示不显示,小于0表示全部显示
	 * @param delim 指定的分割符,如果为null则为","
	 * @param br 指定多少个分类用于换行,小于等于0则不换行
	 * @param rn 表示换行的行尾标志
	 */
	public static String getCategoriesName(CategoryTree catTree,Document doc,int count,String delim,int br,String rn){
		if(count == 0) return "";
		// A negative count and a br of 0 or less both become Integer.MAX_VALUE, meaning no limit;
		// with three categories A, B, C found, count 2 and br 0, the loop gives "A,B", while
		// unlimited count with br 1 gives "A,<br/>B,<br/>C<br/>".
		if(count<0) count = Integer.MAX_VALUE;
		if(delim==null) delim = ",";
		if(br<=0) br = Integer.MAX_VALUE;
		long[] docCats = doc.getCategories();
		String cats = EMPTY_CONTENT;
		CategoryNode node = null;
		if(docCats != null){
			int len = docCats.length;
			for(int i=0;i<len;i++){
				// An id missing from the tree is skipped, but its index still counts toward count,
				// the delimiter check and the line breaks.
				node = catTree.getCategoryNode(docCats[i]);
				if(node!=null){
					cats += node.getDisplayName();
					if(i>=count-1) break; //达到指定数目则截止
					if(i!=len-1 && i<count)
						cats += delim;
					//增加换行
					if((i+1) % br	==0)
						cats += rn;
				}
			}
		}else{
			return EMPTY_CONTENT;
		}
		return cats;
	}
	/**
	 * 获取关联文档ID清单,以分号分割
	 * @return 关联文档ID的long型数组,doc为null时返回null,无关联文档时返回空数组
	 */
	public static long[] getRelationDocIds(Document doc){
		if(doc==null ) return null;
		long[] relIds = (long[])null;
		Object tmpObj = doc.getAttrValue("relation");
		if(tmpObj != null){
			// Ids are split on semicolons, and any token that does not parse as a long becomes -2,
			// so "12;x;7" gives {12, -2, 7}; a missing relation attribute gives an empty array.
			StringTokenizer st = new StringTokenizer(tmpObj.toString(),";");
			int counter = st.countTokens();
			relIds = new long[counter];
			int i=0;
			while(st.hasMoreElements()){
				String idStr = (String)st.nextElement();
				try{
					relIds[i] = Long.parseLong(idStr);
				}catch(Exception e){
					relIds[i] = -2;
				}
				i++;
			}
		}
		if(relIds == null) return new long[0];
		return relIds;
	}
	/**
	 * 获取关联文档
	 * @return 返回关联文档清单的数组,没有关联文档时返回null
	 */
	public static Document[] getRelationDocs(Document doc){
		Document[] docs = (Document[])null;
		long[] relIds = getRelationDocIds(doc);
		// The manager is only called for a non-empty id list; the result is null both for a null
		// document and when there are no related ids.
		if(relIds!=null && relIds.length>0){			
			docs = dm.getDocument(relIds);
		}
		return docs;
	}
	public static DocAttachment[] getDocAttachments(Document doc){
		if(doc==null ) return null;
		DocAttachment[] attachs = (DocAttachment[])null;
		DocAttachment[] docFiles = doc.getAttachments();
		int len = 0;
		if(docFiles!=null){
			len = docFiles.length;
		}else{
			return attachs;
		}
		ArrayList tmpArray = new ArrayList();
		for(int i=0;i<len;i++){
			String contentSource = docFiles[i].getContentSource();
			// Keeps only attachments whose content source is "document_attachment"; the result is
			// null, not an empty array, when none match or the document has none.
			if(contentSource!=null && "document_attachment".equals(contentSource) ){
				tmpArray.add(docFiles[i]);
			}
		}
		if(tmpArray.isEmpty()) return attachs;
		int size = tmpArray.size();
		attachs = new DocAttachment[size];
		for(int i=0;i<size;i++){
			attachs[i] = (DocAttachment)tmpArray.get(i);
		}
		return attachs;
	}
	public static String getCategoryFullName(CategoryNode cat) {
		if (cat==null) {
			return EMPTY_CONTENT;
		}else{
			 TreeNode[] path = cat.getPath();            
			 String fullName = EMPTY_CONTENT;
	         // Starts at index 1 so the root returned by getPath is left out; a path root > A > B
	         // gives "A>>B".
	         for (int j = 1 ; j < path.length ; j++) {
	        	 fullName+= ((CategoryNode)path[j]).getDisplayName();
	        	 if(j<(path.length-1))
	        	 fullName+= ">>";	 
	        }			
	        return fullName;		
		}
	}
	public static void main(String[] args) {
		// Runs the truncation and span-wrapping steps of getTitle on a hard-coded title with a
		// 5-byte limit and prints the before and after.
		int length = 5;
		String title = "截断<font color=\"red\">标题</font>，仅显示一部分";
		String textTitle = DocumentUtil.html2text(title);
		System.out.println(title);
		String newTitle = null;
		boolean isCut = false;
		if (textTitle != null && DocumentUtil.strByteLen(textTitle) > length) {
			isCut = true;
			newTitle = DocumentUtil.truncateString(textTitle, length) + "...";
		} else {
			newTitle = title;
		}
		if (isCut) {
			textTitle = textTitle.replaceAll("\"", "&quot;");
			newTitle = "<span title=\"" + textTitle + "\">" + newTitle
					+ "</span>";
		}
		
		System.out.println(newTitle);
	}

}
