/*
 * Holds a message's title and body text; both stay null until the setters are called.
 */
package com.lanrolix;

public class MESSAGEINFO {

	public MESSAGEINFO(){
		
	}
	
	String title, message;
	
	public String getsMessage(){
		return message;
	}
	
	public String getsTitle(){
		return title;
	}
	
	public void setsMessage(String message){
		this.message = message;
	}
	
	public void setsTitle(String title){
		this.title = title;
	}
}
