package com.bravoto.wanpai.netty;

import com.bravoto.wanpai.listener.OnReceiveListener;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;

/**
 * The live-bidding socket shared by the bidding screens: one connection at a time, each with its
 * own MessageHandler. Messages go both ways as JSON text followed by DELIMITER.
 */
public class SocketClient {

    private static final String DELIMITER = "$254bba3c93de7515f137883b117f1977$";

    private static SocketClient instance;

    private volatile MessageHandler handler;
    private EventLoopGroup group;

    public static synchronized SocketClient instance() {
        if (instance == null) {
            instance = new SocketClient();
        }
        return instance;
    }

    public boolean isConnect() {
        MessageHandler h = handler;
        return h != null && h.isConnect();
    }

    /**
     * Connects and waits until the connection is made or has failed; onConnect hears either way,
     * onReceive gets every message until shutDown. Does nothing while another connect is under way
     * or open.
     */
    public void connect(int port, String host, ChannelFutureListener onConnect, OnReceiveListener onReceive) throws InterruptedException {
        final MessageHandler h = new MessageHandler();
        final EventLoopGroup g;
        synchronized (this) {
            if (handler != null) {
                return;
            }
            handler = h;
            group = g = new NioEventLoopGroup(1);
        }
        h.setReceiveListener(onReceive);
        Bootstrap bootstrap = new Bootstrap().group(g).channel(NioSocketChannel.class)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(
                                new DelimiterBasedFrameDecoder(1024 * 1024, false,
                                        Unpooled.copiedBuffer(DELIMITER, StandardCharsets.UTF_8)),
                                new StringDecoder(StandardCharsets.UTF_8),
                                new StringEncoder(StandardCharsets.UTF_8),
                                h);
                    }
                });
        ChannelFuture future = bootstrap.connect(host, port);
        future.channel().closeFuture().addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture f) {
                release(h);
            }
        });
        future.addListener(ChannelFutureListener.CLOSE_ON_FAILURE);
        future.addListener(onConnect);
        future.sync();
    }

    /**
     * Sends the map as one JSON object; dropped when not connected.
     */
    public void sendRequest(Map<String, String> params) {
        MessageHandler h = handler;
        if (h != null) {
            h.sendRequest(new Gson().toJson(params) + DELIMITER);
        }
    }

    /**
     * Closes the connection; the next connect starts afresh at once, and the old listener hears
     * nothing more.
     */
    public void shutDown() {
        MessageHandler h = handler;
        if (h != null) {
            h.setReceiveListener(null);
            release(h);
        }
    }

    /** Forgets h's connection and stops its event loop, which closes the channel. */
    private synchronized void release(MessageHandler h) {
        if (handler == h) {
            handler = null;
            group.shutdownGracefully(0, 1, TimeUnit.SECONDS);
            group = null;
        }
    }
}
