/*
 * Stores and reads login state in private SharedPreferences: the "login" file holds a userId and a
 * token, and a separate "weixinLogin" file holds one string under "weixin". Each call opens the
 * preferences file again from the given Context, so the class itself keeps no state. Writes use
 * commit(), which writes synchronously before the method returns.
 */
package com.bravoto.wanpai.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

public class UserUtil {

	public static String getUserId(Context context) {
		SharedPreferences spf = context.getSharedPreferences("login", Context.MODE_PRIVATE);
		String userID = spf.getString("userId", "");
		// The "" default covers a missing key, and this check turns a null into "" as well, so
		// callers always get a non-null string.
		if (TextUtils.isEmpty(userID)) {
			userID = "";
		}
		return userID;
	}

	public static String getToken(Context context) {
		SharedPreferences spf = context.getSharedPreferences("login", Context.MODE_PRIVATE);
		String token = spf.getString("token", "");
		if (TextUtils.isEmpty(token)) {
			token = "";
		}
		return token;
	}

	public static void setUserId(Context context, String userId) {
		SharedPreferences spf = context.getSharedPreferences("login", Context.MODE_PRIVATE);
		Editor et = spf.edit();
		et.putString("userId", userId);
		et.commit();
	}

	public static void setToken(Context context, String token) {
		SharedPreferences spf = context.getSharedPreferences("login", Context.MODE_PRIVATE);
		Editor et = spf.edit();
		et.putString("token", token);
		et.commit();
	}

	/**
	 * Clears every key in the "login" file first, so anything else stored there is dropped, then
	 * writes both values in one commit.
	 */
	public static void setUserName(Context context, String userId, String token) {
		SharedPreferences spf = context.getSharedPreferences("login", Context.MODE_PRIVATE);
		Editor et = spf.edit();
		et.clear();
		et.putString("userId", userId);
		et.putString("token", token);
		et.commit();
	}

	public static void setWeiXinStatus(Context context, String token) {
		SharedPreferences spf = context.getSharedPreferences("weixinLogin", Context.MODE_PRIVATE);
		Editor et = spf.edit();
		et.putString("weixin", token);
		et.commit();
	}

	/**
	 * True when nothing, or an empty string, is stored under "weixin".
	 */
	public static boolean isWeiXinStatusEmpty(Context context) {
		SharedPreferences spf = context.getSharedPreferences("weixinLogin", Context.MODE_PRIVATE);
		String conUserName = spf.getString("weixin", "");
		if (TextUtils.isEmpty(conUserName) || conUserName.equals("")) {
			return true;
		}
		return false;
	}

	/**
	 * Checks the "token" key, not a user name: true when no token is stored or it is empty.
	 */
	public static boolean isUsernameEmpty(Context context) {
		SharedPreferences spf = context.getSharedPreferences("login", Context.MODE_PRIVATE);
		String conUserName = spf.getString("token", "");
		if (TextUtils.isEmpty(conUserName) || conUserName.equals("")) {
			return true;
		}
		return false;
	}
}
