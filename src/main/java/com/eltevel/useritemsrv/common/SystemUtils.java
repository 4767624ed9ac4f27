/*
 * Static helpers for the web layer: environment-dependent site and search URLs, lookups in the
 * constants bundle, resolving the logged-in user, re-decoding request text, HTML escaping through
 * Constants.SPECIAL_CHAR, truncation by GBK bytes or by characters, time formatting, id list
 * parsing and JSON parsing. The truncation helpers pass their output to escape, so limits are
 * measured on raw text before entities are added. The only state is the logger and the bundle
 * loaded at class initialization.
 */
package com.eltevel.useritemsrv.common;

import com.eltevel.useritemsrv.tool.Tool;
import com.eltevel.util.encry.IdEncrypter;
import com.eltevel.utils.bean.IdName;
import com.eltevel.utils.file.FileTool;
import com.eltevel.utils.lang.StringUtil;
import com.eltevel.utils.passport.LoginUtil;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class SystemUtils {

	private static final Logger logger = Logger.getLogger(SystemUtils.class);

	public static final ResourceBundle CONSTANTS = ResourceBundle
            .getBundle("constants");

	public static String getUrlPrefix() {

		// The checks run in this order, so a Windows host wins over the test flags, and the www
		// prefix is the fallback.
		if (FileTool.isWin()) {
			return "http://127.0.0.1:8080/albumtop/";
		}
		if (Tool.isTest()) {
			return "http://reg.corp.video.example:9110/albumtop/";
		}

		if (Tool.isWwwTest()) {
			return "http://wwwtest.video.example/albumtop/";
		}

		return "http://www.video.example/albumtop/";
	}
	
	public static String getUrlSearch(String name) {
	    // URLEncoder writes spaces as '+', which become %20 before the GBK-encoded text is
	    // HTML-escaped; a null name is treated as empty.
	    return "http://so.video.example/nisearch/" + escape(StringUtils.replace(URLEncoder.encode(StringUtils.defaultString(name), Charset.forName(Constants.DEFAULT_ENCODE)), "+", "%20")) + "/";
	}
	
	public static String getUrlPerson(int personId) {
	    return getUrlPrefix() + "person/m" + personId+ "-c0-p1.html";
	}
	
	public static String getConstantsString(String key)
	  {
	      return CONSTANTS.getString(key);
	  }
	
	  /**
	   * 根据总数及消息页数量计算页数
	   */
	  public static int getPageCount(int totalCount, int countPerPage) {

	    // A zero total returns 0 before any division; otherwise this is a ceiling division, e.g.
	    // 450 items at 200 per page leaves remainder 50, so 3 pages.
	    if (totalCount == 0) {
	      return 0;
	    }
	    if (totalCount < countPerPage) {
	      return 1;
	    }
	    if (totalCount % countPerPage == 0) {
	      return totalCount / countPerPage;
	    }
	    return totalCount / countPerPage + 1;
	  }

    public static int getLoginUserId(HttpServletRequest request) {

        String secretLoginSalt = getConstantsString("secretLoginSalt");

        // Any failure of the login check, including no valid login, is swallowed and reported as
        // user id 0.
        try {
            return LoginUtil.checkLogin(request, secretLoginSalt,
                    "").getUserId();
        } catch (Exception e) {
        }
        return 0;
    }
	
	/**
	 * iso编码转为utf8编码
	 */
	public static String iso2utf8(String str) {

		if (StringUtils.isBlank(str)) {
			return "";
		}
		try {
			// Encoding back to ISO-8859-1 recovers the original bytes one per char, and those
			// bytes are then decoded as UTF-8; iso2GBK does the same with GBK.
			return new String(str.getBytes("iso-8859-1"), "utf-8");
		} catch (UnsupportedEncodingException e) {
			logger.error("iso2utf8 error " , e);
			return "";
		}
	}

	
	/**
     * iso编码转为GBK编码
     */
    public static String iso2GBK(String str) {

        if (StringUtils.isBlank(str)) {
            return "";
        }
        try {
            return new String(str.getBytes("iso-8859-1"), "GBK");
        } catch (UnsupportedEncodingException e) {
            logger.error("iso2GBK error " , e);
            return "";
        }
    }
    
	/**
	 * 安全截取子集，如果起始范围超出集合范围，则返回原集合。
	 * 
	 * @param <T>
	 * @param list
	 * @param start
	 * @param end
	 * @return
	 */
	public static <T> List<T> safeSublist(List<T> list, int start, int end) {
		if (CollectionUtils.isEmpty(list))
			return list;
		int size = list.size();
		// An invalid range returns the whole list, not an empty one; an end past the size is
		// clamped, e.g. size 5 with (2, 10) gives elements 2 to 4. The result is a subList view
		// backed by the argument.
		if (start < 0 || start >= size || end <= 0 || start >= end)
			return list;
		if (end >= size)
			end = size;
		return list.subList(start, end);
	}

	/**
	 * 前台页面的字符串转义，
	 * 防止像 <SCRIPT language=javascript>alert('ok')</SCRIPT> 这样的xss攻击。
	 * @param content
	 * @return
	 */
	public static String escape(String content) {
		// Blank input gives "&nbsp;" so an empty value still fills an HTML cell.
		if(StringUtils.isBlank(content)){
			return "&nbsp;";
		}
		StringBuilder sb = new StringBuilder();
		char[] chars = content.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char value = chars[i];
			// The char is boxed to Character for the lookup; each input char is replaced at most
			// once, so entities produced here are never escaped again.
			String tmp = Constants.SPECIAL_CHAR.get(value);
			sb.append(tmp == null ? value : tmp);
		}
		return sb.toString();
	}

	/**
	 * 对内容按字节长度截断并转义
	 * @see SystemUtils.escape
	 * @param str 原始字符串
	 * @param length 长度
	 * @param addShenglu 是否加省略号
	 * @return
	 */
	public static String trimAndEscape(String str, int length,
			boolean addShenglu){
		// Truncation runs first so the byte limit is measured on raw text; the escaped result can
		// be longer than length.
		String tmp =  truncateStrByByte(str, length, addShenglu);
		if(tmp == null) 
			return tmp ;
		return escape(tmp);
	}
	
	/**
	 * 对内容按字节长度截断并转义
	 * @see SystemUtils.escape
	 * @param str 原始字符串
	 * @param length 长度
	 * @return
	 */
	public static String trimAndEscape(String str, int length){
		String tmp =  truncateStrByByte(str, length, true);
		if(tmp == null) 
			return tmp ;
		return escape(tmp);
	}
	
	/**
	 * 将主演，导演，编剧等字符串进行截断处理，并对结果进行转义。
	 * @param list
	 * @param length 个字符
	 * @param token
	 * @return
	 */
	public static String truncateIdName(Collection<? extends IdName<?>> list, int length, String token) {
		if (CollectionUtils.isEmpty(list)) {
			return "";
		}		
		StringBuilder buf = new StringBuilder();
		for (IdName<?> idName : list) {
			// Each name gets token in front, and the test subtracts one token because the leading
			// one is removed at the end. Example with token "," and length 5: "ab" gives 0+3-1=2
			// and "cd" gives 3+3-1=5, both fit, so the result is "ab,cd". The loop stops at the
			// first name that does not fit.
			String newStr = token + idName.getName();
			if (buf.length() + newStr.length() - token.length() > length) {
				break;
			}			
			buf.append(newStr);
		}		
		// If even the first name does not fit, the buffer is empty and escape returns "&nbsp;".
		return escape(buf.delete(0, token.length()).toString());
	}
	
	/**
	 * 将主演，导演，编剧等字符串进行截断处理，并在超链接中对名字进行转义。
	 * @param list
	 * @param length 个字符
	 * @param token
	 * @return
	 */
	public static String truncateIdNameHref(Collection<? extends IdName<?>> list, int length, String token) {
		if (CollectionUtils.isEmpty(list)) {
			return "";
		}		
		StringBuilder buf = new StringBuilder();
		// buf holds only the visible text, so the limit counts names and separators but not the
		// link markup collected in ret.
		StringBuilder ret = new StringBuilder();
		int i = 0;
		for (IdName<?> idName : list) {
			boolean isFirst =  0 == i++;
			String newStr = (isFirst ? "" : token) + idName.getName();
			if (buf.length() + newStr.length() > length) {
				break;
			}			
			buf.append(newStr);
			// Only the name is escaped; the link target is built by getUrlPerson from the numeric
			// id.
			ret.append((isFirst ? "": token) + "<a href=\"" + getUrlPerson(idName.getId()) + "\" target=\"_blank\">"  + escape(idName.getName()) +"</a>");
		}		
		return ret.toString();
	}
	
	/**
	 * 将长度转化成字节后进行截取字符串，
	 * @param str 初始字符串
	 * @param length 字节数。
	 * @param addShenglu 是否加省略号(...)
	 * @return 如果str为null则返回空串，防止null被输出到页面上
	 */
	public static String truncateStrByByte(String str, int length,
			boolean addShenglu) {
		if (addShenglu) {
			// With an ellipsis the byte limit is lowered by one before the cut, and "..." is
			// appended after it.
			length--;
		}
		try {
			if (str == null) {
				return "";
			}
			if (str.getBytes("GBK").length <= length) {
				return str;
			}
			int count = 0;
			int i = 0;
			// Sums GBK bytes one char at a time and stops at the first index i where the running
			// count reaches length; a two-byte char can push the count past length.
			for (i = 0; i < str.length(); i++) {
				String tmp = str.substring(i, i + 1);
				count += tmp.getBytes("GBK").length;
				if (count >= length)
					break;
			}
			if (addShenglu) {
				return str.substring(0, i) + "...";
			}

			// An exact hit keeps char i and an overshoot drops it, while the ellipsis branch above
			// always drops it. Example "你好ab", each Chinese char two GBK bytes: length 4 stops at
			// i=1 with count 4 and gives "你好"; length 3 also stops at i=1 with count 4 and gives
			// "你".
			if (count == length) {
				return str.substring(0, i + 1);
			}
			return str.substring(0, i);
		} catch (Exception e) {
			return "";
		}
	}
	

	/**
	 * 将换行符(\n)变成<br>
	 * @param content
	 * @return
	 */
	public static String newLine2Br(String content){
		return StringUtils.replace(content, "\n", "<br>");
	}
	
	/**
	 * 将整数的id加密为code
	 * @param id
	 * @return
	 */
	public static String id2Code(int id){
		try {
			return IdEncrypter.encrypt(id);
		} catch (Exception e) {
			return "";
		}
	}
		
	/**
	 * 将毫秒数格式化为 mm:ss 或 hh:mm:ss
	 * @param time
	 * @return
	 */
	public static String formatItemTime(int time){
		// Milliseconds are truncated to whole seconds. Example 3,725,000 ms is 3725 s: 1 hour with
		// 125 s left, i.e. 2 minutes 5 seconds, giving "01:02:05"; under an hour only "mm:ss" is
		// produced.
		int totalSecond = time / 1000;
		int hour = 0;
		int minute = 0;
		int second = 0;
		if(totalSecond >= 3600){
			hour = totalSecond / 3600;
			totalSecond %= 3600;			
		}
		minute = totalSecond / 60;
		second = totalSecond % 60;
		if(hour > 0) {
			return StringUtils.leftPad(hour + "", 2, "0") + ":" + StringUtils.leftPad(minute + "", 2, "0") + ":" + StringUtils.leftPad(second + "", 2, "0");
		} else {
			return StringUtils.leftPad(minute + "", 2, "0") + ":" + StringUtils.leftPad(second + "", 2, "0");
		}
	}
	
	/**
	 * 构建id列表
	 * @param ids
	 * @return
	 */
	public static List<Integer> splitIds(String ids){
	    if(StringUtils.isBlank(ids)){
	        return new ArrayList<Integer>();
	    }
	    String[] tmp = StringUtils.split(ids, ",");
	    List<Integer> result = new ArrayList<Integer>();
	    for(String value:tmp) {
	    	// Parts that are not integers, or are zero, become 0 and are dropped;
	    	// StringUtils.split also skips empty parts, so "3,,a,0,5" gives [3, 5].
	    	int id = NumberUtils.toInt(value, 0);
	    	if (id != 0)
	    		result.add(id);
	    }
	    return result;
	}
	
	/**
	 * 判断字符串中是否全部为逗号分隔的整数列表
	 * @param ids
	 * @return
	 */
	public static boolean isIds(String ids){
		// Accepts digits separated by single commas, e.g. "1,22,3"; rejects empty text, spaces,
		// signs and a trailing comma.
		return Pattern.matches("^(\\d+\\,)*\\d+$", ids);
	}
	
	/**
	 * unicode转化，并对\字符进行转义
	 * @param value
	 * @return
	 */
	public static String tdUCode(String value){
		return StringUtils.replace(StringUtil.tdUCode(value), "\\", "\\\\");
	}
	
	/**
	 * 将单引号转化成\'，双引号转化为\"，并去除\n
	 * @param value
	 * @return
	 */
	public static String replaceQuot(String value){
		value = StringUtils.replace(value, "'", "\\'");
		value = StringUtils.replace(value, "\"", "\\\"");
		value = StringUtils.replace(value, "\n", "");		
		return value;
	}
	
	/**
	 * 是否需要广告统计，默认为false，则不需要。true需要统计
	 * @param itemId
	 * @return
	 */
	public static boolean needAdStat(int itemId){
		return false;
	}
	
	/**
	 * 将json格式的字符串转换成json对象
	 * @param jsonValue
	 */
	public static JSONObject parse2JSONObject(String jsonValue){
		try {
			// Null or empty input yields null; malformed JSON, or JSON whose top level is not an
			// object, ends in an IllegalArgumentException that carries the input text.
			if(StringUtils.isEmpty(jsonValue)){
				return null;
			}
			JSONParser parser=new JSONParser(); 
			return (JSONObject) parser.parse(new StringReader(jsonValue));
		} catch (Exception e) {
			throw new IllegalArgumentException("转换字符串" + jsonValue + "成json对象异常", e);
		}
	}
	
}
