/*
 * Stand-in for the app's server (test sources, not part of the app): its whole state, in memory, seeded from
 * seed.json beside this file, and the auction rules both the HTTP commands and the bidding socket use.
 * Tests reach it through State.get(); its maps and fields are public so that a test can, from test code alone,
 * mark a deposit (User.bondPaid) or an order (Order.status) paid and read the SMS codes (smsCodes).
 * Hold the lock (synchronized (State.get())) while changing it.
 */
package wanpaiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class State {

    public static class User {
        public String id, phone, password, nickName, headImage, signDay = "";
        public int gold, bondId;
        public boolean bondPaid;
        public final Set<String> applied = new HashSet<>();   // lot ids signed up for
        public final Set<String> shared = new HashSet<>();    // "type:shareId" already rewarded
        public final List<Address> addresses = new ArrayList<>();
        public final List<GoldRecord> goldRecords = new ArrayList<>();
        public final List<Message> messages = new ArrayList<>();
    }

    /** Field names are the JSON keys of ReceiveAddressModelListBean. */
    public static class Address {
        public int id, cityId, countryId;
        public String isDefault, areaAddress, receiveName, phone, detailAddress;
    }

    public static class GoldRecord {
        public String remark, createTime, amount, status;   // status "1" = spent
    }

    public static class Message {
        public int id;
        public String title, content, createTime, isRead = "0";
    }

    public static class Bid {
        public String userId, userNum;
        public long price, time;
    }

    public static class Lot {
        public int id;
        public String city, name, auctionWay, auctionType, cover;   // auctionWay "0" rising, "1" falling
        public long start, end, startPrice, step, lowPrice, marketPrice, postage;   // ms; prices in cents
        public long day;                            // its sessions' day: 0 today, 1 tomorrow (the seed's "day")
        public JsonObject data;                     // the lot's seed entry (display-only fields)
        public final List<Bid> bids = new ArrayList<>();   // rising: ascending prices
        public boolean settled;
        public String buyerId;                      // null = not sold
        public long dealPrice, dealTime;
    }

    public static class Order {
        public int id, receiveAddressId;
        public String userId, auctionId, name, imageUrl, auctionType, orderNumber;
        public String status = "0";                 // orders.md 1.0: 0 unpaid, 1 to ship, 2 shipped, 3 to use, 4 done, 5 expired
        public long price, postage, addTime, deadline, payTime, shipTime, receiveTime;
        public String cdkey, billId, courierNumber, reviceName = "", reviceAddress = "", phone = "";
    }

    private static State instance;

    public static synchronized State get() {
        if (instance == null) instance = new State();
        return instance;
    }

    public final long startedAt = System.currentTimeMillis();
    public final JsonObject seed;
    public final String host;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String> tokens = new HashMap<>();          // userId -> login token
    public final Map<String, String> smsCodes = new HashMap<>();        // phone -> last code "sent"
    public final Map<String, String> successTokens = new HashMap<>();   // phone -> token from user.sms.check
    public final Map<String, Lot> lots = new LinkedHashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final Map<String, String> pendingPay = new HashMap<>();      // userId -> trade number being paid
    public final Map<String, byte[]> uploads = new HashMap<>();         // picture name -> bytes
    public final List<String[]> opinions = new ArrayList<>();           // {userId, contactMode, text}
    final List<Lot> ended = new ArrayList<>();                          // settled, end push not yet sent
    final Random random = new Random();
    int nextUser = 1, nextBond = 1, nextOrder = 1, nextAddress = 1, nextMessage = 1;

    private State() {
        File dir = new File("stubs/server");
        try {
            seed = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server: can't read " + dir + "/seed.json", e);
        }
        host = str(seed, "host");
        for (JsonElement e : seed.getAsJsonArray("lots")) {
            JsonObject o = e.getAsJsonObject();
            Lot l = new Lot();
            l.data = o;
            l.id = o.get("id").getAsInt();
            l.city = str(o, "city");
            l.name = str(o, "name");
            l.auctionWay = str(o, "auctionWay");
            l.auctionType = str(o, "auctionType");
            l.cover = url(str(o, "cover"));
            l.day = o.has("day") ? o.get("day").getAsLong() : 0;
            l.start = startedAt + o.get("start").getAsLong() * 1000;
            l.end = startedAt + o.get("end").getAsLong() * 1000;
            l.startPrice = cents(str(o, "startPrice"));
            l.step = cents(str(o, "reangePrice"));
            l.lowPrice = cents(str(o, "lowPrice"));
            l.marketPrice = cents(str(o, "marketPrice"));
            l.postage = cents(str(o, "postage"));
            if (o.has("bids")) for (JsonElement be : o.getAsJsonArray("bids")) {
                JsonObject bo = be.getAsJsonObject();
                Bid b = new Bid();
                b.userId = str(bo, "userId");
                b.userNum = str(bo, "userNum");
                b.price = cents(str(bo, "price"));
                b.time = startedAt + bo.get("at").getAsLong() * 1000;
                l.bids.add(b);
            }
            lots.put("" + l.id, l);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = addUser(str(o, "phone"), str(o, "password"));
            u.nickName = str(o, "nickName");
            u.headImage = url(str(o, "headImage"));
            for (JsonElement ae : o.getAsJsonArray("addresses")) {
                JsonObject a = ae.getAsJsonObject();
                saveAddress(u, null, a.get("areaId").getAsInt(), str(a, "receiveName"), str(a, "phone"),
                        str(a, "detailAddress"), str(a, "isDefault"));
            }
        }
        settle(startedAt);
        ended.clear();
    }

    // ---- helpers ----

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The address the app's host name resolves to (the hosts file points it at this machine). */
    InetAddress address() throws IOException {
        return InetAddress.getByName(URI.create(host).getHost());
    }

    public String url(String path) {
        return path.isEmpty() || path.startsWith("http") ? path : host + path;
    }

    static long cents(String price) {
        return Math.round(Double.parseDouble(price) * 100);
    }

    static String money(long cents) {
        return String.format("%d.%02d", cents / 100, cents % 100);
    }

    static String fmt(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    static ZonedDateTime zoned(long ms) {
        return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault());
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    // ---- users ----

    public User addUser(String phone, String password) {
        User u = new User();
        u.id = "" + nextUser++;
        u.phone = phone;
        u.password = password;
        u.bondId = nextBond++;
        u.nickName = "玩拍" + phone.substring(Math.max(0, phone.length() - 4));
        u.headImage = url(str(seed, "defaultHead"));
        users.put(u.id, u);
        return u;
    }

    public User userByPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    /** The user when userId and token match a login, else null. */
    public User auth(String userId, String token) {
        String t = tokens.get(userId);
        return t != null && !t.isEmpty() && t.equals(token) ? users.get(userId) : null;
    }

    public Map<String, Object> area(int id) {
        for (JsonElement e : seed.getAsJsonArray("areas")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("id").getAsInt() == id) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", id);
                m.put("cityId", a.get("cityId").getAsInt());
                m.put("country", str(a, "country"));
                m.put("city", str(a, "city"));
                m.put("area", str(a, "area"));
                return m;
            }
        }
        return null;
    }

    /** Adds (a == null) or changes an address; null when the area is unknown. */
    public Address saveAddress(User u, Address a, int areaId, String name, String phone, String detail, String isDefault) {
        Map<String, Object> area = area(areaId);
        if (area == null) return null;
        if (a == null) {
            a = new Address();
            a.id = nextAddress++;
            u.addresses.add(a);
        }
        a.countryId = areaId;
        a.cityId = (Integer) area.get("cityId");
        a.areaAddress = "" + area.get("country") + area.get("city") + area.get("area");
        a.receiveName = name;
        a.phone = phone;
        a.detailAddress = detail;
        a.isDefault = "1".equals(isDefault) ? "1" : "0";
        if (a.isDefault.equals("1")) for (Address o : u.addresses) if (o != a) o.isDefault = "0";
        return a;
    }

    public Address address(User u, int id) {
        for (Address a : u.addresses) if (a.id == id) return a;
        return null;
    }

    void gold(User u, int amount, String remark) {
        u.gold += amount;
        GoldRecord g = new GoldRecord();
        g.remark = remark;
        g.createTime = fmt(System.currentTimeMillis());
        g.amount = "" + Math.abs(amount);
        g.status = amount < 0 ? "1" : "0";
        u.goldRecords.add(0, g);
    }

    void message(User u, String title, String content) {
        Message m = new Message();
        m.id = nextMessage++;
        m.title = title;
        m.content = content;
        m.createTime = fmt(System.currentTimeMillis());
        u.messages.add(0, m);
    }

    // ---- auctions ----

    /** The price now: the highest bid (rising), the price dropped by the step each second down to the floor (falling). */
    public long price(Lot l, long now) {
        if (l.buyerId != null) return l.dealPrice;
        if (l.auctionWay.equals("0")) return l.bids.isEmpty() ? l.startPrice : l.bids.get(l.bids.size() - 1).price;
        long t = Math.min(now, l.end);
        if (t < l.start) return l.startPrice;
        return Math.max(l.lowPrice, l.startPrice - l.step * ((t - l.start) / 1000));
    }

    /** "0" not started, "1" live, "2" sold, "3" ended unsold (call settle first). */
    public String status(Lot l, long now) {
        if (l.buyerId != null) return "2";
        if (l.settled) return "3";
        return now < l.start ? "0" : "1";
    }

    /** Ends the lots whose time is up (the highest bidder of a rising lot wins) and lets unpaid orders lapse. */
    public void settle(long now) {
        for (Lot l : lots.values()) {
            if (l.settled || now < l.end) continue;
            if (l.auctionWay.equals("0") && !l.bids.isEmpty()) {
                Bid top = l.bids.get(l.bids.size() - 1);
                win(l, top.userId, top.price, l.end);
            } else {
                l.settled = true;
                l.dealTime = l.end;
            }
            ended.add(l);
        }
        for (Order o : orders.values()) if (o.status.equals("0") && now >= o.deadline) o.status = "5";
    }

    /** The lot is sold: an unpaid order for the winner, and a message for the winner's message centre. */
    public Order win(Lot l, String userId, long price, long time) {
        l.settled = true;
        l.buyerId = userId;
        l.dealPrice = price;
        l.dealTime = time;
        Order o = new Order();
        o.id = nextOrder++;
        o.userId = userId;
        o.auctionId = "" + l.id;
        o.name = l.name;
        o.imageUrl = l.cover;
        o.auctionType = l.auctionType;
        o.price = price;
        o.postage = l.auctionType.equals("2") ? 0 : l.postage;
        o.addTime = time;
        o.deadline = time + seed.get("payMinutes").getAsLong() * 60000;
        o.orderNumber = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(time)) + String.format("%04d", o.id);
        orders.put("" + o.id, o);
        User u = users.get(userId);
        if (u != null) {
            for (Address a : u.addresses) if (a.isDefault.equals("1") && !o.auctionType.equals("2")) useAddress(o, a);
            message(u, "竞拍成功", "恭喜您以" + money(price) + "元拍得「" + l.name + "」，请在"
                    + seed.get("payMinutes").getAsInt() + "分钟内完成支付。");
        }
        return o;
    }

    void useAddress(Order o, Address a) {
        o.receiveAddressId = a.id;
        o.reviceName = a.receiveName;
        o.reviceAddress = a.areaAddress + a.detailAddress;
        o.phone = a.phone;
    }

    public Lot lot(String id) {
        return id == null ? null : lots.get(id);
    }

    int signUps(Lot l) {
        int n = 0;
        for (User u : users.values()) if (u.applied.contains("" + l.id)) n++;
        return n;
    }

    List<Lot> lotsOf(String city, long day) {
        List<Lot> r = new ArrayList<>();
        for (Lot l : lots.values()) if (l.city.equals(city) && l.day == day) r.add(l);
        r.sort((a, b) -> Long.compare(a.start, b.start));
        return r;
    }

    static JsonArray arr(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }
}
