/*
 * Callback whose single method returns an Object as its success message.
 */
package com.bravoto.wanpai.listener;

public interface OnSocketConnectListenner
{
    public Object successfulMesage();
}
