/*
 * Static facade that forwards each document read, write and delete call unchanged to the
 * iBatis-backed attribute, attachment, category, body, CRUD and segment DAOs and returns their
 * results as they come. It holds no state of its own, so the delegates decide the return values
 * and the error handling.
 */
package com.zaldavan.cms.document.dao;

import com.zaldavan.cms.document.DocAttachment;
import com.zaldavan.cms.document.DocAttribute;
import com.zaldavan.cms.document.DocBody;
import com.zaldavan.cms.document.Document;

import java.util.Map;

/**
 * DocumentDAO provides the access to DocumentDB. It's a facade interface of IBatis based document CRUD
 */

public class DocumentDAO {

  public static DocAttribute[] getDocAttributes(long id) {
    return IbatisDocAttributeDAO.getDocAttributes(id);
  }

  public static DocAttribute[] getDocAttributes(long id, String[] attrNames) {
    return IbatisDocAttributeDAO.getDocAttributes(id, attrNames);
  }

  public static DocAttachment[] getDocAttachment(long id) {
    return IbatisDocAttachmentDAO.getByParentId(id);
  }

  public static long[] getDocCategories(long id) {
    return IbatisDocCategoryDAO.getDocCategories(id);
  }

  public static DocBody getDocBody(long id) {
    return IbatisDocBodyDAO.getDocBody(id);
  }

  /**
   * Passes the raw SQL text straight to the CRUD layer; nothing here checks it or builds it.
   */
  public static boolean execute(String sql) {
    return IbatisDocumentCRUD.execute(sql);
  }

  public static boolean insert(Document doc) {
    return IbatisDocumentCRUD.insert(doc);
  }

  public static boolean copy(Document doc) {
    return IbatisDocumentCRUD.copy(doc);
  }

  public static boolean update(Document doc) {
    return IbatisDocumentCRUD.update(doc);
  }

  public static boolean updateAttributes(long id,Map attrs){
    return IbatisDocAttributeDAO.updateAttributes(id,attrs);
  }

  public static boolean updateAttributes(long[] ids,Map attrs){
    return IbatisDocAttributeDAO.updateAttributes(ids,attrs);
  }


  public static boolean delete(long docId){
    return IbatisDocumentCRUD.delete(docId);
  }

  /**
   * Deletes the ids one at a time through delete(long). The call sits to the left of && so it
   * still runs for every id after an earlier failure. Example: ids {4, 7, 9} with 7 failing
   * attempts all three and returns false. A null or empty array deletes nothing and returns true.
   */
  public static boolean delete(long[] ids) {
     boolean result = true;
     if(ids!=null&&ids.length>0){
       for(int i =0 ; i < ids.length ; i++){
          result = delete(ids[i]) && result;
       }
     }
     return result;
  }

   public static boolean deleteAttribute(long id,String[] attrNames){
     return IbatisDocumentCRUD.deleteAttribute(id,attrNames);
   }

   public static boolean deleteCategory(long id,long[] catids){
     return IbatisDocumentCRUD.deleteCategory(id,catids);
   }


  public static boolean deleteAttachment(long[] ids){
     return IbatisDocumentCRUD.deleteAttachment(ids);
  }

   public static boolean insertAttachment(long id, DocAttachment attach) {
     return IbatisDocumentCRUD.insertAttachment(id,attach);
   }

   /**
    * index and count are handed unchanged to the segment DAO to page the rows that the SQL
    * selects.
    */
   public static Document[] extractAttribute(String sql,int index , int count) {
    return IbatisDocumentSegmentDAO.extractAttribute(sql,index,count);
    }

   public static long[] extractDocId(String sql , int index, int count) {
    return IbatisDocumentSegmentDAO.extractDocId(sql,index,count);
    }

  public static Document[] extractCategoryIN(Document[] docs){
    return IbatisDocumentSegmentDAO.extractCategoryIN(docs);
  }

  public static byte[] selectContent(long docId){
    return IbatisDocBodyDAO.selectContent(docId);
  }

}
