/*
 * Stand-in for the app's server (test sources, not part of the app): the commands of POST /api/server.do, picked
 * by the form field "command", with the reply keys the app's beans and JSON readers use (shared/notes, section 4).
 * It also stands in for the SMS gateway (codes kept in State.smsCodes and printed, never replied), the image store
 * (user.head.upload) and the payment service: only order.pay.alisynchronized with resultStatus 9000 marks a deposit
 * or an order paid.
 */
package wanpaiserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static wanpaiserver.State.fmt;
import static wanpaiserver.State.money;
import static wanpaiserver.State.str;

class Commands {

    private final State s;
    private Map<String, String> p;

    Commands(State s) {
        this.s = s;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> reply(String code, String msg, Object... kv) {
        Map<String, Object> m = obj("responseCode", code, "errorMsg", msg);
        m.putAll(obj(kv));
        return m;
    }

    static Map<String, Object> ok(Object... kv) {
        return reply("0", "成功", kv);
    }

    private String p(String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    Map<String, Object> run(Map<String, String> params) {
        synchronized (s) {
            p = params;
            long now = System.currentTimeMillis();
            s.settle(now);
            try {
                Map<String, Object> r = common(p("command"), now);
                if (r != null) return r;
                State.User u = s.auth(p("userId"), p("token"));
                return u == null ? reply("9003", "登录失效") : forUser(p("command"), u, now);
            } catch (NumberFormatException e) {
                return reply("9999", "参数错误");
            }
        }
    }

    /** Commands that act for nobody: they answer without a token. */
    private Map<String, Object> common(String command, long now) {
        String phone = p("phone");
        State.User u;
        switch (command) {
            case "auction.banner.list": {
                List<Object> list = new ArrayList<>();
                for (JsonElement e : s.seed.getAsJsonArray("banners")) {
                    JsonObject b = e.getAsJsonObject();
                    list.add(obj("imageUrl", s.url(str(b, "imageUrl")), "clickUrl", str(b, "clickUrl"), "type", str(b, "type")));
                }
                return ok("bannerInfoList", list);
            }
            case "auction.arrange.list":
                return arrange(now);
            case "auction.detail":
                return detail(now);
            case "auction.bid.record.list":
                return records(now);
            case "config.advertisement": {
                List<Object> list = new ArrayList<>();
                for (JsonElement e : s.seed.getAsJsonArray("ads")) list.add(obj("adUrl", s.url(str(e.getAsJsonObject(), "adUrl"))));
                return ok("advertisementModelList", list);
            }
            case "config.area.list": {
                List<Object> list = new ArrayList<>();
                for (JsonElement e : s.seed.getAsJsonArray("areas")) list.add(s.area(e.getAsJsonObject().get("id").getAsInt()));
                return ok("areaList", list);
            }
            case "config.app.update.check": {
                JsonObject v = s.seed.getAsJsonObject("appVersion");
                int client = Integer.MAX_VALUE;
                try {
                    client = JsonParser.parseString(p("pubsJson")).getAsJsonObject().get("versionCode").getAsInt();
                } catch (RuntimeException ignored) {
                    // no version sent: nothing to offer
                }
                return ok("isUpdate", client < v.get("versionCode").getAsInt() ? "1" : "0",
                        "versionCode", str(v, "versionCode"), "versionName", str(v, "versionName"),
                        "downloadUrl", str(v, "downloadUrl"), "updateInfo", str(v, "updateInfo"));
            }
            case "user.sms.send": {
                if (!phone.matches("1\\d{10}")) return reply("1001", "手机号格式不正确");
                String code = s.digits(6);
                s.smsCodes.put(phone, code);
                System.out.println("[stand-in SMS] " + phone + " 验证码 " + code);
                return ok();
            }
            case "user.sms.check": {
                if (!codeMatches(phone)) return reply("1002", "验证码错误");
                String token = UUID.randomUUID().toString().replace("-", "");
                s.successTokens.put(phone, token);
                return ok("successToken", token);
            }
            case "user.register": {
                String token = s.successTokens.get(phone);
                if (token == null || !token.equals(p("successToken"))) return reply("1003", "验证已失效，请重新获取验证码");
                if (s.userByPhone(phone) != null) return reply("1004", "该手机号已注册");
                if (p("password").isEmpty()) return reply("1005", "密码不能为空");
                s.successTokens.remove(phone);
                s.smsCodes.remove(phone);
                s.addUser(phone, p("password"));
                return ok();
            }
            case "user.login": {
                u = s.userByPhone(phone);
                if (u == null || !u.password.equalsIgnoreCase(p("password"))) return reply("1011", "手机号或密码错误");
                String token = UUID.randomUUID().toString().replace("-", "");
                s.tokens.put(u.id, token);
                return ok("userId", u.id, "token", token);
            }
            case "user.password.reset": {
                if (!codeMatches(phone)) return reply("1002", "验证码错误");
                u = s.userByPhone(phone);
                if (u == null) return reply("1006", "该手机号未注册");
                if (p("password").isEmpty()) return reply("1005", "密码不能为空");
                u.password = p("password");
                s.smsCodes.remove(phone);
                return ok();
            }
            default:
                return null;
        }
    }

    private boolean codeMatches(String phone) {
        String code = s.smsCodes.get(phone);
        return code != null && code.equals(p("verifyCode"));
    }

    private Map<String, Object> arrange(long now) {
        long day = p("day").isEmpty() ? 0 : Long.parseLong(p("day"));
        State.User viewer = s.users.get(p("userId"));
        Map<Integer, List<State.Lot>> sessions = new LinkedHashMap<>();   // by start hour, in time order
        for (State.Lot l : s.lotsOf(p("city"), day)) {
            sessions.computeIfAbsent(State.zoned(l.start).getHour(), k -> new ArrayList<>()).add(l);
        }
        List<Object> times = new ArrayList<>();
        String live = null, next = null, last = "";
        for (Map.Entry<Integer, List<State.Lot>> e : sessions.entrySet()) {
            Set<String> states = new HashSet<>();
            for (State.Lot l : e.getValue()) states.add(s.status(l, now));
            String state = states.equals(Collections.singleton("0")) ? "0"
                    : states.contains("0") || states.contains("1") ? "1" : states.contains("2") ? "2" : "3";
            last = "" + e.getKey();
            times.add(obj("hour", last, "time", String.format("%02d:00", e.getKey()), "state", state));
            if (state.equals("1") && live == null) live = last;
            if (state.equals("0") && next == null) next = last;
        }
        List<Object> items = new ArrayList<>();
        if (!p("hour").isEmpty()) {
            for (State.Lot l : sessions.getOrDefault(Integer.parseInt(p("hour")), Collections.<State.Lot>emptyList())) {
                items.add(obj("id", l.id, "coverImage", l.cover, "name", l.name, "nowPrice", money(s.price(l, now)),
                        "startTime", fmt(l.start), "marketPrice", money(l.marketPrice), "auctionCycle", cycle(l),
                        "auctionWay", l.auctionWay, "status", s.status(l, now),
                        "isApply", viewer != null && viewer.applied.contains("" + l.id) ? "1" : "0"));
            }
        }
        return ok("hour", live != null ? live : next != null ? next : last, "arrangeTimeList", times,
                "arrangeItemList", items);
    }

    private static String cycle(State.Lot l) {
        long sec = (l.end - l.start) / 1000;
        return sec % 3600 == 0 ? sec / 3600 + "小时" : sec % 60 == 0 ? sec / 60 + "分钟" : sec + "秒";
    }

    private Map<String, Object> detail(long now) {
        State.Lot l = s.lot(p("auctionId"));
        if (l == null) return reply("1021", "拍品不存在");
        State.User viewer = s.users.get(p("userId"));
        Map<String, Object> a = obj("id", l.id, "name", l.name, "nowPrice", money(s.price(l, now)),
                "marketPrice", money(l.marketPrice), "lowerPrice", money(l.lowPrice), "postage", money(l.postage),
                "sumNum", "" + s.signUps(l), "auctionWay", l.auctionWay, "auctionCycle", cycle(l),
                "number", str(l.data, "number"), "status", s.status(l, now), "startTime", fmt(l.start),
                "startTimeStamp", "" + l.start, "endTimeStamp", "" + l.end, "coverImage", l.cover,
                "auctionType", l.auctionType, "cdkey", "");
        for (String k : new String[]{"address", "latitude", "longitude", "linkPhone", "useStartTime", "useEndTime",
                "useRule", "isGold", "goldNumber"}) {
            a.put(k, str(l.data, k));
        }
        a.put("mainVideoUrl", s.url(str(l.data, "mainVideoUrl")));
        List<Object> images = new ArrayList<>(), rich = new ArrayList<>();
        for (JsonElement e : State.arr(l.data, "images")) images.add(obj("url", s.url(e.getAsString())));
        for (JsonElement e : State.arr(l.data, "richText")) {
            rich.add(obj("imgUrl", s.url(str(e.getAsJsonObject(), "imgUrl")), "words", str(e.getAsJsonObject(), "words")));
        }
        a.put("imageList", images);
        a.put("richTextList", rich);
        return ok("isApply", viewer != null && viewer.applied.contains("" + l.id) ? "1" : "0", "nowTime", "" + now,
                "auctionDetail", a);
    }

    private Map<String, Object> records(long now) {
        State.Lot l = s.lot(p("auctionId"));
        if (l == null) return reply("1021", "拍品不存在");
        int page = Math.max(1, p("pageNow").isEmpty() ? 1 : Integer.parseInt(p("pageNow")));
        int size = Math.max(1, p("pageSize").isEmpty() ? 10 : Integer.parseInt(p("pageSize")));
        int n = l.bids.size();
        List<Object> results = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(n, page * size); i++) {
            State.Bid b = l.bids.get(n - 1 - i);   // newest first; the newest is the leader
            results.add(obj("status", i == 0 ? "1" : "0", "userNum", b.userNum, "price", money(b.price),
                    "createTime", fmt(b.time)));
        }
        return ok("nowTime", "" + now, "bidRecordPage", obj("totalCount", "" + n, "pageNow", "" + page, "results", results));
    }

    private State.Order order(State.User u, String id) {
        State.Order o = s.orders.get(id);
        return o != null && o.userId.equals(u.id) ? o : null;
    }

    private static String remain(State.Order o, long now) {
        return o.status.equals("0") ? "" + Math.max(0, (o.deadline - now) / 1000) : "";
    }

    /** Commands that act for the user whose userId and token matched. */
    private Map<String, Object> forUser(String command, State.User u, long now) {
        long deposit = State.cents(str(s.seed, "deposit"));
        State.Order o;
        switch (command) {
            case "user.person.center":
                return ok("userInfoModel", obj("nickName", u.nickName, "goldCoin", "" + u.gold,
                        "deposit", money(u.bondPaid ? deposit : 0), "headImage", u.headImage,
                        "isDeposit", u.bondPaid ? "1" : "0", "phone", u.phone));
            case "user.deposit.query":
                if (u.bondPaid) return reply("1031", "您已缴纳保证金");
                return ok("bondModel", obj("id", u.bondId, "deposit", money(deposit), "orderType", "1"));
            case "user.deposit.refund":
                if (!u.bondPaid) return reply("1032", "您还未缴纳保证金");
                u.bondPaid = false;
                return ok("bondModel", obj("id", u.bondId, "status", "退款中"));
            case "user.sign.in": {
                String today = LocalDate.now().toString();
                if (today.equals(u.signDay)) return reply("2001", "今天已经签到过了");
                u.signDay = today;
                int gold = s.seed.get("signGold").getAsInt();
                s.gold(u, gold, "每日签到");
                return ok("count", "" + gold);
            }
            case "user.share.gold.gain": {
                if (p("shareId").isEmpty() || !u.shared.add(p("type") + ":" + p("shareId"))) {
                    return reply("2002", "已领取过该分享奖励");
                }
                int gold = s.seed.get("shareGold").getAsInt();
                s.gold(u, gold, "分享奖励");
                return ok("count", "" + gold);
            }
            case "user.gold.coin.list":
                return ok("goldInfoModelList", new ArrayList<>(u.goldRecords));
            case "user.info.update":
                if (!p("nickName").trim().isEmpty()) u.nickName = p("nickName").trim();
                if (!p("headImage").isEmpty()) u.headImage = p("headImage");
                return ok();
            case "user.opinion.back.save":
                if (p("context").trim().isEmpty()) return reply("1091", "请输入反馈内容");
                s.opinions.add(new String[]{u.id, p("contactMode"), p("context")});
                return ok();
            case "user.receive.address.update": {
                State.Address a = null;
                if (!p("receiveAddressId").isEmpty()) {
                    a = s.address(u, Integer.parseInt(p("receiveAddressId")));
                    if (a == null) return reply("1052", "地址不存在");
                }
                if (p("receiveName").trim().isEmpty() || p("phone").trim().isEmpty() || p("addressDetail").trim().isEmpty()) {
                    return reply("1051", "请填写完整的收货信息");
                }
                int areaId = p("areaId").isEmpty() ? (a != null ? a.countryId : -1) : Integer.parseInt(p("areaId"));
                a = s.saveAddress(u, a, areaId, p("receiveName").trim(), p("phone").trim(), p("addressDetail").trim(),
                        p("isDefault"));
                return a == null ? reply("1053", "请选择所在地区") : ok("receiveAddressId", a.id);
            }
            case "user.receive.address.list": {
                List<State.Address> list = new ArrayList<>(u.addresses);
                list.sort((x, y) -> y.isDefault.compareTo(x.isDefault));
                return ok("receiveAddressModelList", list);
            }
            case "user.messagecenter.list": {
                List<Object> list = new ArrayList<>();
                for (State.Message m : u.messages) {
                    list.add(obj("id", m.id, "title", m.title, "content", m.content, "createTime", m.createTime, "isRead", m.isRead));
                    m.isRead = "1";
                }
                return ok("messageCenter", list);
            }
            case "user.setting.phone": {
                String phone = p("phone"), token = p("successToken");
                if (!codeMatches(phone)) return reply("1002", "验证码错误");
                if (token.isEmpty() || !token.equals(s.successTokens.get(u.phone)) && !token.equals(s.successTokens.get(phone))) {
                    return reply("1003", "验证已失效，请重新获取验证码");
                }
                if (s.userByPhone(phone) != null) return reply("1004", "该手机号已注册");
                s.smsCodes.remove(phone);
                s.successTokens.remove(u.phone);
                u.phone = phone;
                return ok();
            }
            case "user.head.upload": {
                byte[] img;
                try {
                    img = Base64.getMimeDecoder().decode(p("image"));
                } catch (IllegalArgumentException e) {
                    img = new byte[0];
                }
                boolean png = img.length > 8 && img[1] == 'P' && img[2] == 'N' && img[3] == 'G';
                boolean jpg = img.length > 3 && (img[0] & 0xff) == 0xff && (img[1] & 0xff) == 0xd8;
                if (!png && !jpg) return reply("1061", "图片无效");
                String name = "u" + (s.uploads.size() + 1) + (png ? ".png" : ".jpg");
                s.uploads.put(name, img);
                return ok("url", s.url("/up/" + name));   // the image store only keeps it: user.info.update saves it
            }
            case "auction.bidding.apply": {
                State.Lot l = s.lot(p("auctionId"));
                if (l == null) return reply("1021", "拍品不存在");
                String status = s.status(l, now);
                if (status.equals("2") || status.equals("3")) return reply("1022", "拍卖已结束");
                if (u.applied.contains("" + l.id)) return reply("2011", "不能重复报名");
                if (!u.bondPaid) return reply("1023", "未支付保证金");
                u.applied.add("" + l.id);
                s.message(u, "报名成功", "您已报名「" + l.name + "」，开拍时间" + State.fmt(l.start) + "，请准时参加竞拍。");
                return ok();
            }
            case "auction.order.list": {
                List<Object> list = new ArrayList<>();
                List<State.Order> all = new ArrayList<>(s.orders.values());
                Collections.reverse(all);
                for (State.Order x : all) {
                    if (!x.userId.equals(u.id) || !p("status").isEmpty() && !p("status").equals(x.status)) continue;
                    list.add(obj("id", x.id, "name", x.name, "price", money(x.price), "allPrice", money(x.price + x.postage),
                            "imageUrl", x.imageUrl, "auctionId", x.auctionId, "cdkey", x.cdkey,
                            "payRemainTime", remain(x, now), "status", x.status));
                }
                return ok("auctionOrderModelList", list);
            }
            case "auction.order.detail":
                o = order(u, p("orderId"));
                if (o == null) return reply("1041", "订单不存在");
                return ok("orderDetail", obj("id", o.id, "orderNumber", o.orderNumber, "addTime", fmt(o.addTime),
                        "payTime", o.payTime == 0 ? "" : fmt(o.payTime), "orderMoney", money(o.price + o.postage),
                        "postage", o.postage / 100.0, "auctionType", o.auctionType, "payRemainTime", remain(o, now),
                        "auctionId", o.auctionId, "auctionName", o.name, "auctionImageUrl", o.imageUrl,
                        "imageUrl", o.imageUrl, "cdkey", o.cdkey, "billId", o.billId, "courierNumber", o.courierNumber,
                        "receiveAddressId", o.receiveAddressId, "reviceName", o.reviceName,
                        "reviceAddress", o.reviceAddress, "phone", o.phone, "status", o.status));
            case "auction.order.logistics": {
                o = order(u, p("orderId"));
                if (o == null) return reply("1041", "订单不存在");
                List<Object> traces = new ArrayList<>();   // newest first
                if (o.receiveTime > 0) traces.add(obj("acceptStation", "已签收，感谢使用", "acceptTime", fmt(o.receiveTime)));
                if (o.shipTime > 0) {
                    traces.add(obj("acceptStation", "商家已发货，快递单号：" + o.courierNumber, "acceptTime", fmt(o.shipTime)));
                }
                if (o.payTime > 0) traces.add(obj("acceptStation", "订单已支付，等待商家发货", "acceptTime", fmt(o.payTime)));
                traces.add(obj("acceptStation", "订单已生成", "acceptTime", fmt(o.addTime)));
                String state = o.status.equals("4") ? "3" : o.status.equals("2") ? "2" : "0";
                return ok("logisticsInfo", obj("state", state, "courierNumber", o.courierNumber, "traces", traces));
            }
            case "auction.affrim.receive":
                o = order(u, p("auctionOrderId"));
                if (o == null) return reply("1041", "订单不存在");
                if (!o.status.equals("2")) return reply("1042", "订单状态不符");
                o.status = "4";
                o.receiveTime = now;
                return ok();
            case "order.auction.pay":
                return pay(u, now, deposit);
            case "order.pay.alisynchronized": {
                if (!p("resultStatus").equals("9000")) return reply("1081", "支付未完成");
                // The trade number is read straight out of the result text by pattern, and no
                // signature is checked, so any request with resultStatus 9000 and a matching trade
                // marks a deposit or order paid. Alipay's synchronous result carries a signed
                // response that a merchant server can verify. If the pattern finds no trade
                // number, the trade this user last started in pay() is used.
                Matcher m = Pattern.compile("out_trade_no\\W+([BO]\\d+)").matcher(p("result"));
                String trade = m.find() ? m.group(1) : s.pendingPay.get(u.id);
                if (trade == null) return reply("1041", "订单不存在");
                if (trade.equals("B" + u.bondId)) {
                    u.bondPaid = true;
                } else {
                    o = trade.startsWith("O") ? order(u, trade.substring(1)) : null;
                    if (o == null || !o.status.equals("0")) return reply("1042", "订单状态不符");
                    o.payTime = now;
                    o.billId = trade + now;
                    o.status = o.auctionType.equals("2") ? "3" : "1";
                    if (o.status.equals("3")) o.cdkey = s.digits(8);
                }
                s.pendingPay.remove(u.id);
                return ok();
            }
            default:
                return reply("9998", "未知命令");
        }
    }

    /** Starts a payment (deposit: orderType "1" and the bond's id); it stays unpaid until the pay service confirms. */
    private Map<String, Object> pay(State.User u, long now, long deposit) {
        String trade, subject;
        long amount;
        if (p("orderType").equals("1")) {
            if (!p("orderId").equals("" + u.bondId)) return reply("1041", "订单不存在");
            if (u.bondPaid) return reply("1031", "您已缴纳保证金");
            trade = "B" + u.bondId;
            amount = deposit;
            subject = "竞拍保证金";
        } else {
            State.Order o = order(u, p("orderId"));
            if (o == null) return reply("1041", "订单不存在");
            if (o.status.equals("5")) return reply("1043", "订单已失效");
            if (!o.status.equals("0")) return reply("1042", "订单状态不符");
            if (!o.auctionType.equals("2")) {
                State.Address a = p("receiveAddressId").matches("\\d+") ? s.address(u, Integer.parseInt(p("receiveAddressId"))) : null;
                if (a == null) return reply("1044", "请选择收货地址");
                s.useAddress(o, a);
            }
            trade = "O" + o.id;
            amount = o.price + o.postage;
            subject = o.name;
        }
        s.pendingPay.put(u.id, trade);
        if (p("payWay").equals("0")) {
            String biz = new Gson().toJson(obj("out_trade_no", trade, "total_amount", money(amount), "subject", subject));
            String info;
            try {
                // The order string carries only app_id, method, charset, biz_content and sign, and
                // the sign is the MD5 hex of biz_content alone. An Alipay app-pay order string
                // also carries sign_type, timestamp and version, and its sign is an RSA signature
                // by the merchant's key over all parameters sorted by name.
                info = "app_id=stand-in&method=alipay.trade.app.pay&charset=utf-8&biz_content="
                        + URLEncoder.encode(biz, "UTF-8") + "&sign=" + md5(biz);
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            return ok("command", "order.auction.pay", "payWay", "0", "orderInfoJson", info);
        }
        String nonce = s.digits(16), time = "" + now / 1000;
        // These fields use the names of WeChat Pay's app call but lack appid and package
        // ("Sign=WXPay"). The sign is a lowercase MD5 of trade, nonce and time only, with no key.
        // In WeChat Pay the sign covers all the call's parameters, sorted by name, with the
        // merchant key, and prepayid is issued by WeChat Pay rather than built from the trade
        // number as it is here.
        return ok("command", "order.auction.pay", "payWay", "1", "orderInfoJson", Collections.singletonList(
                obj("partnerid", "stand-in", "prepayid", "wx" + trade, "noncestr", nonce, "timestamp", time,
                        "sign", md5(trade + nonce + time))));
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
