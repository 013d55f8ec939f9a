/*
 * Stand-in for the app's server (test sources, not part of the app): the live-bidding socket on port 8001
 * (shared/notes/bidding.md section 2). Each message, both ways, is one JSON object followed by DELIM.
 * Falling price (auctionWay "1"): the first bid wins at the server's price. Rising price (auctionWay "0"): a bid
 * must reach the current price plus the step (the start price for the first bid); each new high bid is pushed to
 * every watcher of the lot with its new end; at the end the highest bidder wins.
 */
package wanpaiserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static wanpaiserver.Commands.obj;
import static wanpaiserver.Commands.reply;
import static wanpaiserver.State.fmt;
import static wanpaiserver.State.money;
import static wanpaiserver.State.str;

class BidSocket {

    static final String DELIM = "$254bba3c93de7515f137883b117f1977$";
    private static final byte[] DELIM_BYTES = DELIM.getBytes(StandardCharsets.US_ASCII);

    private final State s;
    private final Gson gson;
    private final Set<Conn> conns = ConcurrentHashMap.newKeySet();

    /** One app connection and the lot it watches (from its price query or bid). */
    private class Conn {
        final Socket socket;
        volatile String auctionId;

        Conn(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(Map<String, Object> message) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write((gson.toJson(message) + DELIM).getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            conns.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
                // already gone
            }
        }
    }

    BidSocket(State s, Gson gson) {
        this.s = s;
        this.gson = gson;
    }

    private ServerSocket server;

    /** Binds port 8001 on the address of the app's host, then accepts on a daemon thread. */
    void listen() throws IOException {
        server = new ServerSocket(8001, 50, s.address());
        daemon(() -> {
            while (true) {
                try {
                    Conn c = new Conn(server.accept());
                    conns.add(c);
                    daemon(() -> read(c));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /** Ends the lots whose time is up and pushes their end to their watchers. */
    void tick() {
        synchronized (s) {
            s.settle(System.currentTimeMillis());
            for (State.Lot l : s.ended) pushEnd(l, null);
            s.ended.clear();
        }
    }

    void close() throws IOException {
        server.close();
        for (Conn c : conns) c.close();
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "stand-in bidding");
        t.setDaemon(true);
        t.start();
    }

    private void read(Conn c) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        try {
            InputStream in = c.socket.getInputStream();
            for (int n; (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
                byte[] all = buf.toByteArray();
                int from = 0;
                for (int at; (at = indexOf(all, from)) >= 0; from = at + DELIM_BYTES.length) {
                    handle(c, new String(all, from, at - from, StandardCharsets.UTF_8));
                }
                buf.reset();
                buf.write(all, from, all.length - from);
            }
        } catch (IOException ignored) {
            // the app went away
        }
        c.close();
    }

    private static int indexOf(byte[] all, int from) {
        outer:
        for (int i = from; i <= all.length - DELIM_BYTES.length; i++) {
            for (int j = 0; j < DELIM_BYTES.length; j++) if (all[i + j] != DELIM_BYTES[j]) continue outer;
            return i;
        }
        return -1;
    }

    private void handle(Conn c, String text) {
        JsonObject m;
        try {
            m = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            c.send(reply("9999", "消息格式错误", "command", ""));
            return;
        }
        String command = str(m, "command");
        synchronized (s) {
            long now = System.currentTimeMillis();
            s.settle(now);
            State.Lot l = s.lot(str(m, "auctionId"));
            if (l == null) {
                c.send(reply("9999", "拍品不存在", "command", command));
            } else if (command.equals("auction.bidding.price.query")) {
                c.auctionId = "" + l.id;
                c.send(priceReply(l, now));
            } else if (command.equals("auction.bidding.bid")) {
                bid(c, l, m, now);
            } else {
                c.send(reply("9998", "未知命令", "command", command));
            }
        }
    }

    private Map<String, Object> priceReply(State.Lot l, long now) {
        String state = s.status(l, now);
        return reply("0", "成功", "command", "auction.bidding.price.query", "nowTime", "" + now,
                "auctionPriceData", obj("state", state, "endTimeStamp", "" + l.end, "auctionTime", "" + (l.end - l.start),
                        "startPrice", money(l.startPrice), "currentPrice", money(s.price(l, now)),
                        "lowPrice", money(l.lowPrice), "reangePrice", money(l.step),
                        "endTime", fmt(state.equals("2") || state.equals("3") ? l.dealTime : l.end)));
    }

    private void bid(Conn c, State.Lot l, JsonObject m, long now) {
        String command = "auction.bidding.bid";
        State.User u = s.auth(str(m, "userId"), str(m, "token"));
        if (u == null) {
            c.send(reply("9003", "登录失效", "command", command));
            return;
        }
        c.auctionId = "" + l.id;
        String status = s.status(l, now);
        if (!status.equals("1")) {
            c.send(reply("3003", status.equals("0") ? "拍卖未开始" : "拍卖已结束", "command", command));
            return;
        }
        if (!u.applied.contains("" + l.id)) {
            c.send(reply("3004", "请先报名参拍", "command", command));
            return;
        }
        State.Bid b = new State.Bid();
        b.userId = u.id;
        b.userNum = u.phone.length() == 11 ? u.phone.substring(0, 3) + "****" + u.phone.substring(7) : "No." + u.id;
        b.time = now;
        if (l.auctionWay.equals("1")) {
            b.price = s.price(l, now);
            l.bids.add(b);
            State.Order o = s.win(l, u.id, b.price, now);
            c.send(reply("0", "成功", "command", command, "order", order(o)));
            pushEnd(l, o);
            return;
        }
        long min = l.bids.isEmpty() ? l.startPrice : s.price(l, now) + l.step;
        try {
            b.price = State.cents(str(m, "price"));
        } catch (NumberFormatException e) {
            b.price = -1;
        }
        if (b.price < min) {
            c.send(reply("3001", "出价不能低于" + money(min) + "元", "command", command));
            return;
        }
        l.bids.add(b);
        l.end = Math.max(l.end, now + s.seed.get("bidDelaySeconds").getAsLong() * 1000);
        c.send(reply("0", "成功", "command", command));
        Map<String, Object> push = reply("0", "成功", "command", "user.up.socket.push", "buyerId", u.id,
                "nowPrice", money(b.price), "auctionTime", "" + (l.end - l.start), "endTimeStamp", "" + l.end,
                "nowTime", "" + now);
        for (Conn w : watchers(l)) w.send(push);
    }

    private Map<String, Object> order(State.Order o) {
        return obj("id", "" + o.id, "imageUrl", o.imageUrl, "price", money(o.price), "bidTime", fmt(o.addTime));
    }

    /** The end of a lot, to its watchers: buyerId "0" when unsold, else the order too (a watcher's user is known only once it bids). */
    private void pushEnd(State.Lot l, State.Order o) {
        if (o == null && l.buyerId != null) {
            for (State.Order x : s.orders.values()) if (x.auctionId.equals("" + l.id)) o = x;
        }
        for (Conn w : watchers(l)) {
            Map<String, Object> push = reply("0", "成功", "command", "user.socket.push",
                    "buyerId", l.buyerId == null ? "0" : l.buyerId, "ultimatelyPrice", money(s.price(l, l.dealTime)),
                    "bidTime", fmt(l.dealTime));
            if (o != null) push.put("order", order(o));
            w.send(push);
        }
    }

    private List<Conn> watchers(State.Lot l) {
        List<Conn> r = new ArrayList<>();
        for (Conn c : conns) if (("" + l.id).equals(c.auctionId)) r.add(c);
        return r;
    }
}
