/*
 * Reads documents back from the CMS database through iBatis, taking caller-supplied SQL that
 * selects document rows. extractAttribute runs that SQL inside a paged mapped statement and turns
 * each row into a DBDocument holding the single-valued attributes listed in AttrHelper's attribute
 * group. extractCategoryIN then fills the category ids of those documents with one query over all
 * their ids. extractDocId runs the same kind of paged query but keeps only doc_id. The page window
 * is passed as beginNum = start index and endNum = start index + count.
 */
package com.zaldavan.cms.document.dao;

import com.zaldavan.attr.impl.DefaultAttr;
import com.zaldavan.cms.document.DBDocument;
import com.zaldavan.cms.document.DocAttribute;
import com.zaldavan.cms.document.Document;
import com.zaldavan.cms.document.util.AttrHelper;
import com.zaldavan.cms.document.util.DocumentUtil;
import com.zaldavan.log.Logger;
import com.zaldavan.persistence.ibatis.SqlMapConfig;
import com.ibatis.sqlmap.client.SqlMapClient;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Document DQL 查询处理器
 */
public class IbatisDocumentSegmentDAO {

	private static SqlMapClient sqlMap;
	
	static {
		// One SqlMapClient for the "cms" configuration, shared by every static method.
		sqlMap = SqlMapConfig.getSqlMapInstance("cms");
	}
	
	protected static Logger log = null;
	static{
		try {
	        log = Logger.getLogger("cms");
	    } catch (Throwable t) {
	        log = Logger.getLogger();
	    }
	}
	
	/**
	 * 分页获取 Document 的 DocAttribute 
	 * 
	 * @param String sql , int firstIndex , int numberOfDocument 
	 * @return Document[]
	 */
	public static Document[] extractAttribute(String sql , int firstIndex , int numberOfDocument ){
		List list = null;
		HashMap map =new HashMap();
		// The caller's SQL goes under EXTRACT_SQL together with the window. For example,
		// firstIndex 20 and numberOfDocument 10 give beginNum 20 and endNum 30.
		map.put("EXTRACT_SQL",sql);
		map.put("beginNum", new Integer(firstIndex));
		map.put("endNum", new Integer(numberOfDocument+firstIndex));
		try{
			// A failed query is logged and treated as no rows, so the caller gets an empty array
			// instead of an exception.
			list = sqlMap.queryForList("DocAttribute.extractAttribute", map);
		}catch(SQLException e){
			log.error(e);
			list = null;
		}
		int size = 0;
		if(list!=null)
			size = list.size();
		if(size==0){
			return new Document[0];
		}
		// The columns to read come from the attribute group entry for the single-value attribute
		// table. When that list is missing or empty, no attribute can be mapped, so the method
		// throws a RuntimeException.
		Map ref = AttrHelper.getAttrGroup();
		ArrayList attrList = (ArrayList)ref.get(DBDocument.CMS_DOC_SINGLE_ATTR_TABLENAME);
		int len=0;
		if(attrList!=null)
			len=attrList.size();
		if(len==0){
			String err = "没有发现单值属性表["+DBDocument.CMS_DOC_SINGLE_ATTR_TABLENAME+"]属性,请检查";
			log.error(err);
			throw new RuntimeException(err);
		}
		// A null row leaves a null slot at the same index in docs.
		Document[] docs = new Document[size];
		for(int i=0;i<size;i++){
			HashMap result = (HashMap)list.get(i);
			if(result!=null){
				Object tmpObj=null;
				StringBuffer debug = new StringBuffer();
				ArrayList _list = new ArrayList();
				DefaultAttr attr =null;
				for(int j=0;j<len;j++){
					attr =(DefaultAttr)attrList.get(j);
					// Column keys are looked up in upper case, as doc_id is below.
					String colName = attr.getColName().toUpperCase();
					try{
						tmpObj = result.get(colName);
					}catch(Exception e){
						continue;
					}
					// value2Attr converts the raw column value. A null result is dropped, so each
					// document carries only the attributes that have values.
					tmpObj = AttrHelper.value2Attr(attr,tmpObj);
					if(tmpObj!=null){
						DocAttribute docAttr = new DocAttribute(attr.getName(),tmpObj,attr.getType(),attr.isMulti());
						_list.add(docAttr);
						debug.append("{"+attr.getName()+" ," +tmpObj+"} ");
					}
				}
				long docId;
				try{
					tmpObj = result.get("doc_id".toUpperCase());
				}catch(Exception e){
					String err = "读取字段[doc_id]错误,请检查";
					log.error(e);
					throw new RuntimeException(err);
				}
				// doc_id is required: a missing value makes this cast throw a
				// NullPointerException.
				docId = ((Number)tmpObj).longValue();
				
				docs[i]=new DBDocument(docId);
				// The collected attributes are copied into a typed array through a Vector and set
				// on the new document.
				DocAttribute[] docAttrs = new DocAttribute[_list.size()];
				(new Vector(_list)).copyInto(docAttrs);
				docs[i].setAttributes(docAttrs);
			}
		}
		return docs;
	}
	
	/**
	 * 获得document的栏目数组
	 */
	public static Document[] extractCategoryIN(Document[] docs){
		// Null or empty input is returned unchanged. Null elements are left out of the lookup, and
		// the documents in the same array are updated in place.
		if(docs!=null&&docs.length>0){
			ArrayList multiCatDoc = new ArrayList();
			int len = docs.length;
			for(int i=0; i<len; i++){
				if(docs[i]!=null)
					multiCatDoc.add(docs[i]);
			}
			IbatisDocumentSegmentDAO.extractMultiCatetories(multiCatDoc);
			return docs;
		}
		return docs;
	}
	
	/**
	 * 获取多栏目文档对应的栏目
	 * @param multiCatDoc ArrayList
	 */
	private static void extractMultiCatetories(ArrayList multiCatDoc) {
		// 文档ID的连接字符
		StringBuffer idbuffer = new StringBuffer();
		// Builds a comma-separated id list, so documents 5, 9 and 12 give "5,9,12".
		if (multiCatDoc != null && !multiCatDoc.isEmpty()) {
			int multiCatCount = multiCatDoc.size();
			for (int i = 0; i < multiCatCount; i++) {
				idbuffer.append(((Document) multiCatDoc.get(i)).getId());
				if (i < multiCatCount - 1)
					idbuffer.append(",");
			}
		}
		String ids = idbuffer.toString();
		if (ids != null && ids.length() > 0) {
			

			// 取得Document所属栏目
			Hashtable params = new Hashtable();
			params.put("DOC_ID", ids);
			List list = null;
			
			try{
				// The joined id string is the parameter of the mapped statement. On an
				// SQLException, or when no rows come back, the method returns and leaves every
				// document's categories as they were.
				list = sqlMap.queryForList("DocCategoryMap.getByDocIds", ids);
			}catch(SQLException e){
				log.error(e);
			}
			int size = 0;
			if(list!=null)
				size = list.size();
			if(size<=0)
				return;
			// Groups rows by document id into lists of category ids. Rows (5,1), (5,3) and (9,2)
			// give {5:[1,3], 9:[2]}.
			Map  mapCatDoc = new HashMap();
			Map tmpMap = null;
			for(int i=0;i<size;i++){
				long docId=-2;
				long catId=-2;
				tmpMap = (Map)list.get(i);
				Object tmpObj = null;
				tmpObj = tmpMap.get("DOC_ID");
				if(tmpObj==null)
					docId=-2;
				docId = ((Number)tmpObj).longValue();
				
				tmpObj = tmpMap.get("CAT_ID");
				if(tmpObj==null)
					catId=-2;
				catId = ((Number)tmpObj).longValue();
				ArrayList  tmpList = (ArrayList)mapCatDoc.get(new Long(docId));
				if(tmpList==null){
					tmpList = new ArrayList();
					mapCatDoc.put(new Long(docId),tmpList);
				}
				tmpList.add(new Long(catId));
			}
			if (multiCatDoc != null && !multiCatDoc.isEmpty()) {
				int multiCatCount = multiCatDoc.size();
				// Once at least one row came back, a document with no rows of its own gets an
				// empty category array in place of its old value.
				for (int i = 0; i < multiCatCount; i++) {
					Document doc = (Document) multiCatDoc.get(i);
					if (doc != null) {
						Long docId = new Long(doc.getId());
						ArrayList tmpList = (ArrayList)mapCatDoc.get(docId);
						if(tmpList!=null)
							doc.setCategories(DocumentUtil.List2LongArray(tmpList));
						else
							doc.setCategories(new long[]{});
					}
				}
			}
		}

	}
		
	
	/**
	 * 分条数获取符合SQL条件的 Document Id
	 * 
	 * @param String sql , int index , int count 
	 * @return long[] 符合条件的Document Id
	 */
	public static long[] extractDocId(String sql , int index , int count ){
		List list =null;
		HashMap map =new HashMap();
		map.put("EXTRACT_SQL",sql);
		map.put("beginNum", new Integer(index));
		// Same window as extractAttribute: index 0 and count 50 give beginNum 0 and endNum 50.
		map.put("endNum", new Integer(count+index));
		try{
			list = sqlMap.queryForList("DocAttribute.extractDocId", map);
		}catch(SQLException e){
			log.error(e);
			list =null;
		}
		int size = 0;
		if(list!=null){
			size =list.size();
		}
		if(size==0){
			return new long[0];
		}
		// The array has one slot per returned row. A null row or a null doc_id leaves 0 in that
		// slot.
		long[] container = new long[size];
		for(int i=0;i<size;i++){
			HashMap result = (HashMap)list.get(i);
			if(result!=null){
				Object tmpObj=null;
				try{
					tmpObj = result.get("doc_id".toUpperCase());
				}catch(Exception e){
					String err = "读取字段[doc_id]错误,请检查";
					log.error(e);
					throw new RuntimeException(err);
				}
				if(tmpObj==null){
					log.warn("属性[doc_id]值[null]无效");
				}else{
					container[i]=((Number)tmpObj).longValue();
				}
				
			}
		}
		return container;
	}
}
