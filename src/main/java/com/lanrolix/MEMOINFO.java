/*
 * Holds one memo's id, type, code and text. The two-argument constructor sets only type and text,
 * leaving id at 0 and the code null until the setters run.
 */
package com.lanrolix;

public class MEMOINFO {

	public MEMOINFO(){}
	
	public MEMOINFO(int type, String memo){
		this.type = type;
		this.memo = memo;
	}
	
	int id, type;
	String memoCd, memo;
	
	public int getnID(){
		return id;
	}
	
	public int getnType(){
		return type;
	}
	
	public String getsMemo(){
		return memo;
	}
	
	public String getsMemoCD(){
		return memoCd;
	}
	
	public void setnID(int id){
		this.id = id;
	}
	
	public void setnType(int type){
		this.type = type;
	}
	
	public void setsMemo(String memo){
		this.memo = memo;
	}
	
	public void setsMemoCD(String memoCd){
		this.memoCd = memoCd;
	}
}
