/*
 * Shared constants for the service: a "constants" resource bundle loaded once at class
 * initialization with a key lookup, a character-to-HTML-entity table that SystemUtils.escape
 * applies one character at a time, response field names and status flags, the GBK default
 * encoding, the 200-item unit size and the favorites action codes.
 */
package com.eltevel.useritemsrv.common;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class Constants {

	  public final static ResourceBundle CONSTANTS = ResourceBundle.getBundle("constants");
	  
	  public static String getConstants(String key)
	  {
	    // Throws MissingResourceException when the key is absent from the bundle.
	    return CONSTANTS.getString(key);
	  }

	  public static final Map<Character, String> SPECIAL_CHAR = 
		  new HashMap<Character, String>();
	  
	  static {
			SPECIAL_CHAR.put(new Character('<'), "&lt;");
			SPECIAL_CHAR.put(new Character('>'), "&gt;");
			SPECIAL_CHAR.put(new Character('\''), "&#39;");
			SPECIAL_CHAR.put(new Character('"'), "&quot;");
			SPECIAL_CHAR.put(new Character('{'), "&#123;");
			SPECIAL_CHAR.put(new Character('}'), "&#125;");
	        SPECIAL_CHAR.put(new Character('&'), "&amp;");  
	        SPECIAL_CHAR.put(new Character('@'), "&#64;");  
		}
	  
    public static final String SYSTEM = "status";
	public static final String MSG = "msg";

	public static final int EXCEPTION_FLAG = -1;
	
	public static final int RIGHT_FLAG = 1;
	public static final int ERROR_FLAG = 0;
	
	public static final String DEFAULT_ENCODE = "GBK";
	
	/**
	 * Items per cache unit; UserItemTools divides item positions by this to pick a sub key index.
	 */
	public static final int 单元最大节目数200 = 200;
	
	// 对收藏夹的动作功能定义
	public static final int ACT_ADD = 1;
	public static final int ACT_UPDATE = 2;
	public static final int ACT_DELETE = 3;
	public static final int ACT_RESTORE = 4;
	public static final int ACT_SCAN_ADD = 5;
}
