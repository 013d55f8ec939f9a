/*
 * Callback pair reporting whether a server connection succeeded or failed.
 */
package com.bravoto.wanpai.listener;

public interface OnServerConnectListener {

    public void onConnectSuccess();

    public void onConnectFailed();
}
