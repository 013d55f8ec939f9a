/*
 * Netty handler that logs each string it receives and passes it to the listener stored by
 * holdListener. Each listener is used only once: it is removed when a message reaches it.
 */
package com.bravoto.wanpai.netty;

import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.bravoto.wanpai.listener.OnReceiveListener;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

public class Dispatcher extends SimpleChannelInboundHandler<String> {

    private ArrayMap<String, OnReceiveListener> receiveListenerHolder = new ArrayMap<>();

    @Override
    protected void channelRead0(ChannelHandlerContext channelHandlerContext, String s) throws Exception {
        Log.i("MainActivity",s);

        // With no listener stored, the message is only logged.
        OnReceiveListener listener = receiveListenerHolder.remove("");
        if (listener != null) {
            listener.handleReceive(s);
        }
    }

    public void holdListener(String key, OnReceiveListener onReceiveListener) {

        // Every listener is stored under the same fixed key whatever key is passed, so a new one
        // replaces any listener still waiting.
        receiveListenerHolder.put("", onReceiveListener);
    }
}
