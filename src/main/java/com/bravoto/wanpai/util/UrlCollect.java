package com.bravoto.wanpai.util;

/**
 * Server addresses: HOST is the API endpoint, SHRE is the base for share pages, and SOCKET_HOST
 * with PORT_NUMBER gives the socket address.
 */
public class UrlCollect
{
    public static final String HOST        = "https://wan.app.example/api/server.do";
    public static final String SHRE        ="http://wan.app.example/";
    public static final String SOCKET_HOST = "wan.app.example";
    public static final int    PORT_NUMBER = 8001;

}
