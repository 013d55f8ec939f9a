package com.bravoto.wanpai.netty;

import com.bravoto.wanpai.listener.OnReceiveListener;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import org.xutils.common.util.LogUtil;

public class MessageHandler extends SimpleChannelInboundHandler<String> {

    private Channel channel;

    private OnReceiveListener receiveListener;


    private StringBuilder sb=new StringBuilder();

    @Override
    protected void channelRead0(ChannelHandlerContext channelHandlerContext, String s) throws Exception {
        LogUtil.e("jjj"+s);

    }

    @Override
    public void channelRegistered(ChannelHandlerContext ctx) throws Exception {
        // Captured at registration so sendRequest and isConnect can use it later.
        channel = ctx.channel();

        super.channelRegistered(ctx);
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {

        super.channelActive(ctx);
    }

    @Override
    public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {


        super.channelReadComplete(ctx);
    }


    // Messages are separated by a delimiter; a chunk without a trailing delimiter is buffered
    // and handled together with the next chunk.
    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {

        // The cast needs a String decoder earlier in the pipeline; any other message type throws
        // ClassCastException here.
        String buffer=(String) msg;
        LogUtil.e("kkk" +buffer);

        // An empty buffer means no partial message is pending from earlier chunks.
        if(sb.toString().length()==0){
            if(!buffer.endsWith("$254bba3c93de7515f137883b117f1977$")){
                sb.append(buffer);
            }else{
                String [] ss= buffer.split("\\$254bba3c93de7515f137883b117f1977\\$");
                if(receiveListener!=null){
                    for(String str:ss){
                        // Pieces of 20 characters or fewer are skipped. split also drops trailing
                        // empty pieces, so a chunk that ends in the delimiter yields no empty
                        // message.
                        if(str!=null&&str.length()>20){

                            if(!str.startsWith("{")&&!str.endsWith("}")&&str.indexOf("{")>=0&&str.indexOf("{")<str.lastIndexOf("}")){
                                // For a piece with neither brace at its ends, only the text from
                                // the first { to the last } is kept; without such a span it goes
                                // on as it is.
                                str=str.substring(str.indexOf("{"),str.lastIndexOf("}")+1);
                            }
                            receiveListener.handleReceive(str);
                        }
                    }
                }
            }
        }else{
            // With text already buffered, this chunk is appended and the whole text is split; the
            // pieces that end with the delimiter are handled now.
            sb.append(buffer);
            buffer=sb.toString();
            LogUtil.e("sssssssssssssssssssssssssssssss"+buffer);
                String [] ss= buffer.split("\\$254bba3c93de7515f137883b117f1977\\$");
                String rest="";
                if(!buffer.endsWith("$254bba3c93de7515f137883b117f1977$")){
                    // The last piece has no delimiter yet: it stays buffered for the next chunk.
                    rest=ss[ss.length-1];
                    ss[ss.length-1]="";
                }
                if(receiveListener!=null){
                    for(String str:ss){
                        if(str!=null&&str.length()>20){
                            if(!str.startsWith("{")&&!str.endsWith("}")&&str.indexOf("{")>=0&&str.indexOf("{")<str.lastIndexOf("}")){
                                str=str.substring(str.indexOf("{"),str.lastIndexOf("}")+1);
                            }
                            receiveListener.handleReceive(str);
                        }
                    }

                }
                // The handled text leaves the buffer even when no listener is set, so it is dropped.
                sb=new StringBuilder(rest);

        }




        // super hands the message on to channelRead0, which only logs it.
        super.channelRead(ctx, msg);
    }



    public void setReceiveListener(OnReceiveListener receiveListener) {
        this.receiveListener = receiveListener;
    }

    public void sendRequest(String request) {
        // Before registration the request is dropped without notice.
        if (channel != null) {
            channel.writeAndFlush(request);
        }
    }

    /**
     * Netty 是否连接到服务器
     */
    public boolean isConnect() {
        return channel != null && channel.isActive();
    }

}
