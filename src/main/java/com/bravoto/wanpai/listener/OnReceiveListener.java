/*
 * Callback that receives one text message delivered by a socket handler.
 */
package com.bravoto.wanpai.listener;

public interface OnReceiveListener {


    public void handleReceive(String str);

}
