/*
 * Checked exception holding an error code, a description, optional info and an optional cause. The
 * set methods never change this instance; each returns a new one built from the same code and
 * description.
 */
package com.zoho.zic.zo;

public class ZException extends Exception {
	
    private static final long serialVersionUID = -1924782762295821298L;
    
    protected String code = null;
	protected String desc = null;
	protected Throwable ex = null;
	protected String info = null;
	
	public ZException(String code, String desc) {
	    this(code, desc, null);
	}
	
	public ZException(String code, String desc, Throwable ex) {
	    this(code, desc, ex, null);
	}
	
	public ZException(String code, String desc, Throwable ex, String info) {
		this.code = code;
		this.desc = desc;
		this.ex = ex;
		this.info = info;
		if(this.ex != null) {
			// Registers the cause so getCause and stack traces report it.
			super.initCause(this.ex);
		}
	}
	
	public ZException setThrowable(Throwable ex){
	    return setThrowableInfo(ex,null);
	}
	
	public ZException setInfo(String info){
	    return setThrowableInfo(null,info);
	}
	
	/**
	 * A null argument stays null in the new exception, so calling setInfo after setThrowable drops
	 * the cause.
	 */
	public ZException setThrowableInfo(Throwable ex,String info){
	    return new ZException(this.code,this.desc,ex,info);
	}
	
	public final String getCode() {
	    return this.code;
	}
	
	@Override
	public final String getMessage() {    
	    // Example: code G101, desc Bad and info x give G101:Bad:x, followed by the cause's message
	    // if there is one.
	    String msg = this.code+":"+this.desc;
	    
	    if(this.info != null){
	        msg=msg+":"+this.info;
	    }
	    
	    if(this.ex != null){
            msg=msg+":"+this.ex.getMessage();
        }
	    return msg;
	}
	
	//Predefined Exceptions
	public static final ZICException G101 = new ZICException(ZICException.ZICErrorCode.G101);
	public static final ZICException G102 = new ZICException(ZICException.ZICErrorCode.G102);
	//Define in-whole ZIC Exceptions here otherwise define in Service specific class
}
