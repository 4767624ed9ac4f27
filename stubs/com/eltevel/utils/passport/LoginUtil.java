/*
 * Plain stand-in for the sign-in service: the user id is read from the request's "uid" cookie.
 * With no such cookie it throws, as a failed login does. The salt is not checked.
 */
package com.eltevel.utils.passport;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class LoginUtil {

	public static Login checkLogin(HttpServletRequest request, String salt, String domain) {
		if (request.getCookies() != null) {
			for (Cookie cookie : request.getCookies()) {
				if ("uid".equals(cookie.getName())) {
					return new Login(Integer.parseInt(cookie.getValue()));
				}
			}
		}
		throw new IllegalStateException("not logged in");
	}

	public static class Login {
		private final int userId;

		Login(int userId) {
			this.userId = userId;
		}

		public int getUserId() {
			return userId;
		}
	}
}
