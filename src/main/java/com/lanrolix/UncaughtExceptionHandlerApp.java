/*
 * Crash handler that prints a report with the time, app version and stack trace to standard error.
 * It then passes the same thread and exception to the handler that was the default when this
 * object was built.
 */
package com.lanrolix;

import com.lanrolix.Util.Utility;

import java.io.PrintWriter;
import java.io.StringWriter;

public class UncaughtExceptionHandlerApp implements Thread.UncaughtExceptionHandler {
	private volatile Thread thread;
	private volatile Throwable throwable;
	
	StringBuilder builder = null;
	
	Thread.UncaughtExceptionHandler defaultHandler;

	    public UncaughtExceptionHandlerApp(){
	           // Captured once at construction, so installing this object afterwards lets the
	           // earlier handler still run after the report.
	           defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	    }
	    
	    private String stackTraceToString(Throwable throwable) {
	        StringWriter sw = new StringWriter();
	        PrintWriter pw = new PrintWriter(sw);
	        // Walks the cause chain and appends each throwable's trace into one string.
	        for (Throwable t = throwable; t != null; t = t.getCause()) {
	            t.printStackTrace(pw);
	        }
	        String str = sw.toString();
	        pw.close();
	        return str;
	    }

	    @Override
	    public void uncaughtException(Thread t, Throwable ex) 
	    {
	        this.thread = t;
	        this.throwable = ex;
	        
			builder = new StringBuilder();
			builder.append("Error 발생 시간 : ").append(Utility.getDateFormat(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")).append("\n")
							.append(" Version : " +StaticObj.VERSION).append("\n")
							.append(stackTraceToString(ex));

			System.err.println(builder.toString());
			// Null when there was no default at construction; printing the report is then the only
			// handling.
			if (defaultHandler != null) {
				defaultHandler.uncaughtException(t, ex);
			}
	    }	
	
}
