/*
 * Static data access for TestClob rows through a GeneralDB handle named cmsdb. Each method puts
 * string parameters into a Hashtable and runs a named statement through accessDatabase. insert
 * takes a new id from ObjectIdFactory, inserts title and nr, then writes nr again through
 * updateNr. select builds a bean from row 0, and selectNr reads only nr, which TestClob.getNr uses
 * for lazy loading. A database failure is logged with its parameters, then rethrown as-is if it is
 * a FuncSqlException, or otherwise wrapped in SQLError.
 */
package com.zaldavan.cms.document.dao;

import com.zaldavan.log.Logger;
import com.zaldavan.sql.FuncSqlException;
import com.zaldavan.sql.GeneralDB;
import com.zaldavan.sql.SQLError;
import com.zaldavan.sql.SqlResult;
import com.zaldavan.persistence.ibatis.ObjectIdFactory;

import java.util.Hashtable;

public class TestClobController {
	/**
	 * 绑定数据库DB资源
	 */
	private static GeneralDB gdb = null;
	
	/**
	 * 配置日志
	 */
	private static Logger log = null;
	static{
		// Falls back to the default logger if the "cms.log" logger cannot be obtained.
		try{
			log = Logger.getLogger("cms.log"); 
		}catch(Throwable t){
			log = Logger.getLogger();
		}
	}
	
	static{
		// This runs during class initialization. If it fails, the thrown SQLError surfaces as an
		// ExceptionInInitializerError and later uses of the class fail.
		try{
			gdb = GeneralDB.getGDB("cmsdb");
		}catch(Throwable t){
			log.error("Error when getGDB (" 
					+"cmsdb"
					+") in class initialize("
					+TestClobController.class.getName()
					+").");
			log.error(t);
			throw new SQLError("Error occurs during Get GDB [" 
					+"cmsdb"
					+"].",t);
		}	
	}

	/**
	* 
	* @param title String
	* @param nr String
	* @return com.zaldavan.cms.document.dao.TestClob
	* @exception SQLError
	* @exception FuncSqlException
	*       input:title,nr
	*       output: com.zaldavan.cms.document.dao.TestClob
	*   if successful: [id,title,nr]
	*/
	public static TestClob insert(String title, String nr)
		   throws SQLError, FuncSqlException{
		   TestClob bean = new TestClob();
		   Hashtable params = new Hashtable();
		
		   //Get pk
		   long id = ObjectIdFactory.getObjectId("com.zaldavan.cms.document.dao.TestClobController");
		   // The generated id is passed as a string and also set on the bean that is returned.
		   params.put("ID" , String.valueOf(id));
		   bean.setId(id);
		
		   //Setup bean
		   if(title!=null)
		   	params.put("TITLE" , title);
		   // A null title or nr is left out of params, but it is still set on the bean.
		   bean.setTitle( title );
		
		   if(nr!=null)
		   	params.put("NR" , nr);
		   bean.setNr( nr );
		
		   //execute insert
		   SqlResult result = null;
		   try{
		   	result = gdb.accessDatabase("com.zaldavan.cms.document.dao.TestClobController_insert",params);		
		   }catch(Throwable t){
		   	log.error("Error when access Database (" 
					+"cmsdb"
					+") in method insert() with paramaters["
					+params.toString() 
					+"] of class "
					+TestClobController.class.getName()
					+".");
			log.error(t);
		   	if(t instanceof FuncSqlException){
		   		 throw (FuncSqlException) t;
		   	}
		    throw new SQLError("Access Database Error.",t);
		   }

		   // Setting nr again marks it loaded, so the returned bean never calls selectNr.
		   bean.setNr(nr);
		   if(nr!=null){
			   // nr is written a second time through updateNr only when it is not null. The row
			   // count is ignored.
			   updateNr(id,nr);
		   }
 
		   return bean;
}
	

	public static String selectNr(long id)throws SQLError, FuncSqlException{
		String nr;

		Hashtable params = new Hashtable();

		params.put("ID" , String.valueOf(id)); 

		SqlResult result = null;
		try{
		   	result = gdb.accessDatabase("com.zaldavan.cms.document.dao.TestClobController_selectNr",params);		
		}catch(Throwable t){
		   	log.error("Error when access Database (" 
					+"cmsdb"
					+") in method selectNr() with paramaters["
					+params.toString() 
					+"] of class "
					+TestClobController.class.getName()
					+".");
			 log.error(t);
			 if(t instanceof FuncSqlException){
			 	throw (FuncSqlException) t;
			 }
			 throw new SQLError("Access Database Error.",t);
		}

		// Returns null when there is no result or no row. Otherwise column 0 of row 0 is cast to
		// String.
		if( result == null || result.getRowCount()<=0 ){
			return null;
		}

		nr = (String) result.getField(0,0);
		return nr;
	}
	
	public static int updateNr(long id,String nr)throws SQLError, FuncSqlException{
		Hashtable params = new Hashtable();

		params.put("ID" , String.valueOf(id)); 

		// A null nr is left out of params.
		if( nr != null ){
			params.put("NR" , nr); 
		}

		SqlResult result = null;
		try{
		   	result = gdb.accessDatabase("com.zaldavan.cms.document.dao.TestClobController_updateNr",params);		
		}catch(Throwable t){
		   	log.error("Error when access Database (" 
					+"cmsdb"
					+") in method updateNr() with paramaters["
					+params.toString() 
					+"] of class "
					+TestClobController.class.getName()
					+".");
			 log.error(t);
			 if(t instanceof FuncSqlException){
			 	throw (FuncSqlException) t;
			 }
			 throw new SQLError("Access Database Error.",t);
		}

		// The number of rows the update statement affected.
		return result.getEffectedRowCount();
	}

    /**
      * 
    * @param id long
    * @return com.zaldavan.cms.document.dao.TestClob
    * @exception SQLError
    * @exception FuncSqlException
    * if successful: [id,title,nr]
    */   
    public static TestClob select(long id)throws SQLError, FuncSqlException{
		Hashtable params = new Hashtable();
		
 		params.put("ID" , String.valueOf(id)); 

		SqlResult result = null;
		try{
		   	result = gdb.accessDatabase("com.zaldavan.cms.document.dao.TestClobController_select",params);		
		}catch(Throwable t){
		   	log.error("Error when access Database (" 
					+"cmsdb"
					+") in method select() with paramaters["
					+params.toString() 
					+"] of class "
					+TestClobController.class.getName()
					+".");
			 log.error(t);
			 if(t instanceof FuncSqlException){
			 	throw (FuncSqlException) t;
			 }
			 throw new SQLError("Access Database Error.",t);
		}

		// Returns null when no row matches the id.
		if( result == null || result.getRowCount()<=0 ){
			return null;
		}

		int i = 0;
		TestClob bean = new TestClob();
		result.buildObject(i,bean);

		return bean;
   }
   
   
   /**
    * Loads the row with id 2 and prints nr. getNr returns the value select filled in, or queries
    * it through selectNr if the bean was built without nr.
    */
   public static void main(String[] args){
   	TestClob tc = TestClobController.select(2l);
   	String nr = tc.getNr();
   	System.out.println(nr);
   }
}
