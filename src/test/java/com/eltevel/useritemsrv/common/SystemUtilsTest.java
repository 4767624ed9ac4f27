package com.eltevel.useritemsrv.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.eltevel.utils.bean.IdName;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class SystemUtilsTest {

	private static HttpServletRequest request(Cookie... cookies) {
		// Every call on the proxy returns the cookie array, which is what getCookies needs; with
		// no arguments it is an empty array.
		return (HttpServletRequest) Proxy.newProxyInstance(SystemUtilsTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> cookies);
	}

	@Test
	public void urlsFollowTheEnvironment() {
		// With no system property, env comes from the bundle (www), giving the production prefix.
		assertEquals("http://www.video.example/albumtop/", SystemUtils.getUrlPrefix());
		try {
			System.setProperty("env", "test");
			assertEquals("http://reg.corp.video.example:9110/albumtop/person/m5-c0-p1.html", SystemUtils.getUrlPerson(5));
			System.setProperty("env", "wwwtest");
			assertEquals("http://wwwtest.video.example/albumtop/", SystemUtils.getUrlPrefix());
		} finally {
			// Clearing in finally keeps a failed assert from leaving env set for later tests in
			// the same JVM.
			System.clearProperty("env");
		}
		// The & in the keyword is percent-encoded as %26 inside the search path.
		assertEquals("http://so.video.example/nisearch/a%26b/", SystemUtils.getUrlSearch("a&b"));
	}

	@Test
	public void settingsAndLoginUserId() {
		assertEquals("www", Constants.getConstants("env"));
		assertEquals(Constants.getConstants("secretLoginSalt"), SystemUtils.getConstantsString("secretLoginSalt"));
		// The uid cookie becomes the login id; a request without cookies gives 0.
		assertEquals(42, SystemUtils.getLoginUserId(request(new Cookie("uid", "42"))));
		assertEquals(0, SystemUtils.getLoginUserId(request()));
	}

	@Test
	public void escapeEachSpecialCharacter() {
		// Each of < > ' " { } & @ maps to its own entity, while the plain x passes through.
		assertEquals("&lt;&gt;&#39;&quot;&#123;&#125;&amp;&#64;x", SystemUtils.escape("<>'\"{}&@x"));
		assertEquals("&nbsp;", SystemUtils.escape(" "));
	}

	@Test
	public void truncateByGbkBytes() {
		// GBK counts 中 and 文 as two bytes each. Limit 4 takes a, b and 中 exactly, and limit 5
		// cannot fit 文, so it still stops at 中. With the dots flag, limit 5 gives "ab...", five
		// characters. The whole string is 8 bytes, so limit 9 returns it unchanged, and null gives
		// an empty string.
		assertEquals("ab中", SystemUtils.truncateStrByByte("ab中文cd", 4, false));
		assertEquals("ab中", SystemUtils.truncateStrByByte("ab中文cd", 5, false));
		assertEquals("ab...", SystemUtils.truncateStrByByte("ab中文cd", 5, true));
		assertEquals("ab中文cd", SystemUtils.truncateStrByByte("ab中文cd", 9, true));
		assertEquals("", SystemUtils.truncateStrByByte(null, 5, true));
		// Truncation counts the raw < as one byte and escaping runs afterwards: "a<b..." becomes
		// "a&lt;b...", though the escaped text is longer than 5.
		assertEquals("a&lt;b...", SystemUtils.trimAndEscape("a<b中文", 5));
		assertEquals("a&lt;b", SystemUtils.trimAndEscape("a<b中文", 4, false));
	}

	@Test
	public void truncateNamesAndText() {
		List<IdName<Object>> names = Arrays.asList(new IdName<Object>(1, "A<"), new IdName<Object>(2, "Bb"), new IdName<Object>(3, "C"));
		// "A<,Bb" is 5 bytes, so adding ",C" would pass the limit; names are escaped after the
		// cut.
		assertEquals("A&lt;,Bb", SystemUtils.truncateIdName(names, 5, ","));
		assertEquals("<a href=\"http://www.video.example/albumtop/person/m1-c0-p1.html\" target=\"_blank\">A&lt;</a>,"
				+ "<a href=\"http://www.video.example/albumtop/person/m2-c0-p1.html\" target=\"_blank\">Bb</a>",
				SystemUtils.truncateIdNameHref(names, 5, ","));
		assertEquals("", SystemUtils.truncateIdName(Collections.<IdName<Object>> emptyList(), 5, ","));
		assertEquals("a<br>b", SystemUtils.newLine2Br("a\nb"));
		// Both quote kinds get a backslash and the newline is dropped.
		assertEquals("\\'a\\\"b", SystemUtils.replaceQuot("'a\"\nb"));
	}

	@Test
	public void encodings() throws Exception {
		assertEquals("中", SystemUtils.iso2utf8(new String("中".getBytes("UTF-8"), "ISO-8859-1")));
		assertEquals("中", SystemUtils.iso2GBK(new String("中".getBytes("GBK"), "ISO-8859-1")));
		// A blank input gives an empty string.
		assertEquals("", SystemUtils.iso2utf8(" "));
		// The non-ASCII character becomes a double-backslash u escape with its lowercase hex code,
		// while ASCII stays as it is.
		assertEquals("\\\\u4e2da", SystemUtils.tdUCode("中a"));
		assertEquals("z", SystemUtils.id2Code(35));
	}

	@Test
	public void listsAndPages() {
		// Counts round up: 21 items at 10 a page give 3 pages, and 0 items give 0.
		assertEquals(0, SystemUtils.getPageCount(0, 10));
		assertEquals(1, SystemUtils.getPageCount(5, 10));
		assertEquals(2, SystemUtils.getPageCount(20, 10));
		assertEquals(3, SystemUtils.getPageCount(21, 10));
		List<Integer> list = Arrays.asList(1, 2, 3);
		assertEquals(Arrays.asList(2, 3), SystemUtils.safeSublist(list, 1, 9));
		// An end past the size is clipped (1..9 gives [2, 3]); a start at the size returns the
		// same list object.
		assertSame(list, SystemUtils.safeSublist(list, 3, 4));
		// Parts that are not numbers, and zero, are dropped.
		assertEquals(Arrays.asList(3, 5), SystemUtils.splitIds("3,x,0,5"));
		assertTrue(SystemUtils.splitIds(" ").isEmpty());
		assertTrue(SystemUtils.isIds("1,22"));
		assertFalse(SystemUtils.isIds("1,"));
		assertFalse(SystemUtils.isIds(""));
	}

	@Test
	public void itemTimeAdStatAndJson() {
		// The input is milliseconds: 3723000 is 1 h 2 min 3 s. Under an hour the hours are left
		// out, so 65000 prints 01:05.
		assertEquals("01:02:03", SystemUtils.formatItemTime(3723000));
		assertEquals("01:05", SystemUtils.formatItemTime(65000));
		assertFalse(SystemUtils.needAdStat(1));
		// Integers come back as Long, and a blank string gives null.
		assertEquals(1L, SystemUtils.parse2JSONObject("{\"a\":1}").get("a"));
		assertNull(SystemUtils.parse2JSONObject(""));
		// Malformed JSON throws IllegalArgumentException, and its message must include the input.
		try {
			SystemUtils.parse2JSONObject("{a");
			throw new AssertionError("bad JSON parsed");
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().contains("{a"));
		}
	}
}
