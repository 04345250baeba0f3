/*
 * Bean for a row with an id, a title and a large text field nr that is read lazily. getNr fetches
 * nr through TestClobController.selectNr on its first call and caches it. setNr stores a value and
 * marks it loaded, so no fetch follows.
 */
package com.zaldavan.cms.document.dao;

public class TestClob {
	private long id;
	private String title;
	private boolean _flagNr=false;
	private String nr;
	
	public long getId(){
		return id;
	}
	
	public String getTitle(){
		return title;
	}
	
	public String getNr(){

		if(! _flagNr){
			this._flagNr = true;
			this.nr = TestClobController.selectNr(this.id);
		}
		return nr;
	}
	
	public void setId(long id){
		this.id = id;
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
	public void setNr(String nr){
		this.nr = nr;
		
		_flagNr = true;
	}
}
