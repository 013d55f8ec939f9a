/*
 * Integer codes for user status and login type. The two groups reuse 0 and 1, so a value only has
 * meaning in its own group.
 */
package com.bravoto.wanpai.util;

public class Constants
{

    public static final int STATUS_WRONG_PASSWORD = 0;//密码不匹配
    public static final int STATUS_ONLINE = 1;
    public static final int STATUS_NO_USERNAME = 2;//用户名不存在
    public static final int STATUS_OFFLINE = 3;//离线

    public static final int LOGIN_MANAGE = 0;//管理端登录标记
    public static final int LOGIN_NORMAL = 1;//普通登录标记

}
