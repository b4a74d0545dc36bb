/*
 * Looks up a message for an error code in a map filled by the constructor. getErrorInfo returns
 * the mapped value as text, or null when the code has no entry.
 */
package com.calbedor.weibo;

import java.util.HashMap;
import java.util.Map;

public class SinaWeiboError {
	private Map errors = new HashMap();


	public SinaWeiboError(){
		errors.put("", "");
		errors.put("", "");
		errors.put("", "");
		errors.put("", "");
		errors.put("", "");
		errors.put("", "");
		errors.put("", "");
		errors.put("", "");
		errors.put("", "");
		errors.put("", "");
		errors.put("", "");
		errors.put("", "");
		errors.put("", "");
	}
	
	public String getErrorInfo(String errorCode){
		Object msg = errors.get(errorCode);
		return msg != null ? msg.toString() : null;
	}
}
