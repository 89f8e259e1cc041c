// Stand-in for the app's backend (https://api.recycle.example:8022/renren-admin/app): an in-memory server on port 8022 of the address stubs/hosts gives the host (127.0.0.1),
// over TLS with the certificate in stubs/backend.p12 (the test JVM trusts it as its trust store).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/** Answers every endpoint the app's screens call; tests drive the staff's side through the public methods. */
public class BackendServer {
    public static final String HOST = "https://api.recycle.example:8022";
    private static final String PREFIX = "/renren-admin/app", KEY = "backend.server.stop";
    private static final String[] CAR = {"已取消", "待接单", "待支付", "已完成", "已评价", "已反馈", "开始运输", "运输到达"};
    private static BackendServer instance;

    private final HttpsServer http;
    private final Runnable stopper = this::stop;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>(), sms = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Random random = new Random();
    private JsonObject cat;
    private long seq = 1000;

    interface Route { JsonObject run(Req r) throws Exception; }

    static class Req { final JsonObject p = new JsonObject(); final Map<String, byte[]> files = new HashMap<>(); String token; }

    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    /** Starts the server once and returns it; a copy of this class in another class loader gives up the port. */
    public static synchronized BackendServer start() {
        if (instance == null || System.getProperties().get(KEY) != instance.stopper) {
            Object other = System.getProperties().get(KEY);
            if (other instanceof Runnable) ((Runnable) other).run();
            try { instance = new BackendServer(); } catch (IOException e) { throw new UncheckedIOException(e); }
            System.getProperties().put(KEY, instance.stopper);
        }
        return instance;
    }

    public static void main(String[] args) { start(); }

    private BackendServer() throws IOException {
        http = HttpsServer.create(new InetSocketAddress(java.net.InetAddress.getByName("api.recycle.example"), 8022), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(tls()));
        http.createContext("/", this::serve);
        routes();
        reset();
        http.start();
    }

    /** TLS with the key in stubs/backend.p12 (password "backend"), issued to api.recycle.example. */
    private static SSLContext tls() throws IOException {
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("backend.keystore", "stubs/backend.p12")))) {
            java.security.KeyStore store = java.security.KeyStore.getInstance("PKCS12");
            store.load(in, "backend".toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, "backend".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            return tls;
        } catch (java.security.GeneralSecurityException e) { throw new IOException(e); }
    }

    // not synchronized: HttpServer.stop waits for the request thread, which may be waiting for this lock
    public void stop() {
        http.stop(0);
        System.getProperties().remove(KEY, stopper);
    }

    /** Forgets users, orders and everything else, and reloads the catalogue (stubs/catalogue.json). */
    public synchronized void reset() {
        tables.clear(); tokens.clear(); sms.clear(); files.clear();
        try {
            byte[] json = Files.readAllBytes(Paths.get(System.getProperty("backend.catalogue", "stubs/catalogue.json")));
            cat = JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) { throw new UncheckedIOException(e); }
        // a .png entry is a colour to paint, anything else the file's text
        for (Map.Entry<String, JsonElement> f : cat.getAsJsonObject("files").entrySet())
            files.put(f.getKey(), f.getKey().endsWith(".png") ? png(f.getValue().getAsString()) : f.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- calls for tests: what a phone, the staff or the billing side would do ----

    public synchronized String smsCode(String phone) { return sms.get(phone); }

    /** The stored account of this phone, as the server keeps it. */
    public synchronized JsonObject user(String phone) { return byTel(phone).deepCopy(); }

    /** A user who registered with this phone and password 123456, signed in: the login reply's data. */
    public synchronized JsonObject signIn(String phone) {
        JsonObject u = find("users", "memberTel", phone);
        if (u == null) u = add("users", obj("memberTel", phone, "memberPassword", "123456", "memberName", phone, "memberPicture", "", "openid", "", "identity", "0", "balance", "0.00"));
        return session(u);
    }

    public synchronized void addBalance(String phone, String amount) { credit(byTel(phone), money(amount), "余额入账"); }

    public synchronized String addCoupon(String phone, String cid, String name, String amount, String limitAmount) {
        return id(add("coupons", obj("uid", id(byTel(phone)), "cid", cid, "name", name, "amount", amount, "limit_amount", limitAmount,
                "create_time", LocalDate.now().toString(), "end_time", LocalDate.now().plusDays(30).toString(), "status", "1")));
    }

    /** The VIP package bought: the user gets the paid members' discounts from then on. */
    public synchronized void makeVip(String phone) { byTel(phone).addProperty("vip", 1); }

    /** An article the staff publish: in the catalogue until the next reset. */
    public synchronized void addArticle(String type, String title) {
        cat.getAsJsonArray("articles").add(obj("id", next(), "type", type, "newsTitle", title, "label", "", "createDate", LocalDate.now().toString(), "content", "<p>" + title + "</p>"));
    }

    public synchronized void expireCoupon(String id) { find("coupons", "id", id).addProperty("status", "0"); }

    public synchronized String addCarOrder(String phone, String from, String to, String amount, int status) {
        JsonObject o = add("carOrders", obj("uid", id(byTel(phone)), "order_time", now(), "from", from, "to", to, "amount", amount, "driver_mobile", s(cat, "driverMobile")));
        carStatus(o, status);
        return id(o);
    }

    public synchronized String lastOrder(String phone) {
        List<JsonObject> list = mine("orders", byTel(phone));
        return list.isEmpty() ? null : id(list.get(list.size() - 1));
    }

    public synchronized JsonObject order(String id) { return find("orders", "id", id).deepCopy(); }

    public synchronized List<JsonObject> feedbacks(String phone) { return mine("feedbacks", byTel(phone)); }

    public synchronized JsonArray addresses(String phone) { return arr(mine("addresses", byTel(phone))).deepCopy(); }

    public synchronized void dispatch(String orderId, String name, String tel, String lat, String lng) {
        JsonObject o = step(orderId, "0", "3");
        String rid = next();
        o.add("irecyclerUserEntity", obj("id", rid, "recyclerName", name, "recyclerPicture", "", "recyclerTel", tel));
        o.add("icurrentPositionDTO", obj("recyclerId", rid, "recyclerName", name, "recyclerPicture", "", "latitude", lat, "longitude", lng, "weight", weight(o.getAsJsonArray("recoveryGoodsDTO"))));
        notify(o, "已派单，回收员" + name + "将按预约时间上门");
    }

    /** The recycler's scale: the goods' weights in their order. */
    public synchronized void weigh(String orderId, String... kg) {
        JsonObject o = step(orderId, "3", "4");
        JsonArray goods = o.getAsJsonArray("recoveryGoodsDTO");
        for (int i = 0; i < kg.length && i < goods.size(); i++) goods.get(i).getAsJsonObject().addProperty("weight", kg[i]);
        notify(o, "已称重，共" + weight(goods) + "kg");
    }

    public synchronized void complete(String orderId) {
        JsonObject o = step(orderId, "4", "6");
        String name = "voucher-" + orderId + ".png";
        files.put(name, png("#F5F5F5"));
        o.addProperty("voucher", HOST + "/files/" + name);
        notify(o, "已完成回收");
    }

    // ---- endpoints ----

    private void routes() {
        // account
        on("/personnel/sendSmsCode", r -> {
            if (s(r.p, "mobile").length() != 11) throw fail("请输入正确的手机号");
            sms.put(s(r.p, "mobile"), String.format("%06d", random.nextInt(1000000)));
            return ok("验证码已发送");
        });
        Route register = r -> {
            String tel = s(r.p, "memberTel"), openid = s(r.p, "openid"), name = s(r.p, "memberName");
            if (find("users", "memberTel", tel) != null) throw fail("该手机号已注册");
            if (s(r.p, "memberPassword").isEmpty()) throw fail("请输入密码");
            code(tel, r);
            JsonObject u = add("users", obj("memberTel", tel, "memberPassword", s(r.p, "memberPassword"), "memberName", name.isEmpty() ? tel : name,
                    "memberPicture", s(r.p, "memberPicture"), "openid", openid, "identity", "0", "balance", "0.00"));
            return openid.isEmpty() ? ok("注册成功") : ok("注册成功", session(u));
        };
        on("/personnel/imemberUserRegister", register);
        on("/personnel/WXimemberUserRegister", register);
        Route login = r -> {
            String openid = s(r.p, "openid");
            JsonObject u = openid.isEmpty() ? find("users", "memberTel", s(r.p, "memberTel")) : find("users", "openid", openid);
            if (u == null) throw openid.isEmpty() ? fail("该手机号未注册") : new Fail(10001, "该微信未绑定手机号");
            if (openid.isEmpty() && !s(u, "memberPassword").equals(s(r.p, "memberPassword"))) throw fail("密码错误");
            return ok("登录成功", session(u));
        };
        on("/personnel/imemberUserLogin", login);
        on("/personnel/WXimemberUserLogin", login);
        Route password = r -> {
            JsonObject u = find("users", "memberTel", s(r.p, "memberTel"));
            if (u == null) throw fail("该手机号未注册");
            code(s(r.p, "memberTel"), r);
            u.addProperty("memberPassword", s(r.p, "memberPassword"));
            return ok("密码修改成功");
        };
        on("/personnel/forgetPassword", password);
        on("/personnel/updatepassword", r -> {
            if (!s(user(r), "memberTel").equals(s(r.p, "memberTel"))) throw fail("手机号与当前账号不符");
            return password.run(r);
        });
        on("/personnel/updatePicturememberName", r -> {
            JsonObject u = user(r);
            for (String k : new String[]{"memberName", "memberPicture"}) if (r.p.has(k)) u.addProperty(k, s(r.p, k));
            return ok("修改成功");
        });
        on("/api/member/getInfo", r -> {
            JsonObject u = user(r);
            return ok("成功", obj("identity", s(u, "identity"), "nickname", s(u, "memberName"), "header_img", s(u, "memberPicture"),
                    "mobile", s(u, "memberTel"), "balance", s(u, "balance")));
        });
        on("/api/account/real_name", r -> {
            JsonObject u = user(r);
            for (String k : new String[]{"name", "ID_num", "positive_image", "back_image"}) u.addProperty("real_" + k, s(r.p, k));
            return ok("提交成功");
        });
        on("/order/upload", r -> {
            String file = s(r.p, "file"), name = next() + (file.contains(".") ? file.substring(file.lastIndexOf('.')) : ".png");
            if (!r.files.containsKey("file")) throw fail("请选择文件");
            files.put(name, r.files.get("file"));
            return ok("上传成功", obj("src", HOST + "/files/" + name));
        });

        // catalogue
        on("/personnel/selectiCarouselMapHome", r -> ok("成功", Optional.ofNullable(cat.getAsJsonObject("banners").get(s(r.p, "type"))).orElse(new JsonArray())));
        on("/personnel/selectsysDictData", r -> ok("成功", cat.get("newsTypes")));
        on("/personnel/selectiInformationArticlesList", r -> ok("成功", page(articles().filter(a -> s(a, "type").equals(s(r.p, "type"))).collect(Collectors.toList()), r)));
        on("/order/information/index", r -> ok("成功", arr(articles().limit(3).collect(Collectors.toList()))));
        on("/api/index/article", r -> ok("成功", articles().filter(a -> id(a).equals(s(r.p, "cid"))).findFirst().orElseThrow(() -> fail("文章不存在"))));
        on("/article/introduction", r -> {
            JsonElement html = cat.getAsJsonObject("introductions").get(s(r.p, "owner"));
            if (html == null) throw fail("文章不存在");
            return ok("成功", obj("content", html));
        });
        on("/order/recovery/type/list", r -> ok("成功", cat.get("types")));
        on("/order/weight/list", r -> ok("成功", obj("minWeight", s(cat, "minWeight"))));
        on("/order/appointment/time/list", r -> {
            JsonArray days = new JsonArray();
            for (int d = 0; d < 3; d++) {
                JsonArray list = new JsonArray();
                for (JsonElement slot : cat.getAsJsonArray("slots")) // today only the slots still ahead
                    if (d > 0 || LocalTime.parse(slot.getAsString().split("-")[0]).isAfter(LocalTime.now())) list.add(obj("appointmentTime", slot));
                days.add(obj("appointmentDay", LocalDate.now().plusDays(d).toString(), "list", list));
            }
            return ok("成功", days);
        });
        on("/api/index/version", r -> ok("成功", obj("app_version", s(version(), "version"), "app_path", HOST + "/files/" + s(version(), "apk"))));
        on("/api/setting/version", r -> ok("成功", obj("newversion", obj("newversion", s(version(), "version"),
                "content", s(version(), "content"), "downloadurl", HOST + "/files/" + s(version(), "apk")))));

        // addresses
        on("/personnel/address/", r -> {
            JsonObject reply = ok("成功");
            reply.add("datalist", arr(mine("addresses", user(r))));
            return reply;
        });
        on("/personnel/addressAddANDupdate", r -> {
            JsonObject u = user(r), a = s(r.p, "id").isEmpty() ? add("addresses", obj("uid", id(u))) : mine("addresses", u, s(r.p, "id"), "地址不存在");
            for (String k : new String[]{"addressee", "tel", "address", "area", "latitude", "longitude", "houseNum"}) a.addProperty(k, s(r.p, k));
            setDefault(u, a, num(r.p, "isDefault", 0));
            return ok("保存成功");
        });
        on("/personnel/addressdelete", r -> {
            t("addresses").remove(mine("addresses", user(r), s(r.p, "id"), "地址不存在"));
            return ok("删除成功");
        });
        on("/personnel/isDefaultaddress", r -> {
            JsonObject u = user(r);
            setDefault(u, mine("addresses", u, s(r.p, "id"), "地址不存在"), num(r.p, "isDefault", 0));
            return ok("设置成功");
        });

        // recycling orders
        on("/order/addOrder", r -> {
            JsonObject u = user(r), o = obj("uid", id(u), "status", "0", "complaintFlag", "0", "evaluateFlag", "0", "reason", "");
            fill(u, o, r);
            add("orders", o);
            o.addProperty("orderNum", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id(o));
            o.addProperty("qrCodeurl", qr("qr-order-" + id(o) + ".png", s(o, "orderNum")));
            notify(o, "已提交，等待平台审核");
            return ok("预约成功");
        });
        on("/order/updateOrder", r -> {
            JsonObject u = user(r), o = open(mine("orders", u, s(r.p, "id"), "订单不存在"));
            fill(u, o, r);
            notify(o, "已修改");
            return ok("修改成功");
        });
        on("/order/CancelOrder", r -> {
            JsonObject o = open(mine("orders", user(r), s(r.p, "id"), "订单不存在"));
            o.addProperty("status", "2");
            o.addProperty("updateDate", now());
            notify(o, "已取消");
            return ok("取消成功");
        });
        on("/order/recovery/order/list", r -> {
            List<String> set = Arrays.asList(s(r.p, "status").split(","));
            return ok("成功", page(latest(mine("orders", user(r)).stream().filter(o -> set.contains(s(o, "status"))).collect(Collectors.toList())), r));
        });
        on("/order/recovery/order/detail", r -> ok("成功", mine("orders", user(r), s(r.p, "id"), "订单不存在")));
        on("/order/voucher", r -> {
            String voucher = s(mine("orders", user(r), s(r.p, "id"), "订单不存在"), "voucher");
            if (voucher.isEmpty()) throw fail("暂无凭证");
            return ok("成功", new JsonPrimitive(voucher));
        });
        on("/personnel/iOrderComplaint", r -> flag(r, "complaintFlag", "complaints", "您已经投诉过了！", "投诉成功"));
        on("/personnel/iOrderEvaluateAdd", r -> flag(r, "evaluateFlag", "evaluations", "您已经评价过了！", "评价成功"));
        on("/personnel/iOrderFeedbackADD", r -> {
            keep("feedbacks", user(r), r);
            return ok("反馈成功");
        });

        // messages
        on("/order/order/message", r -> ok("成功", page(latest(mine("messages", user(r))), r)));
        on("/order/order/updateMessage", r -> {
            mine("messages", user(r), s(r.p, "id"), "消息不存在").addProperty("status", 1);
            return ok("已读");
        });

        // money
        on("/api/member/myBalance", r -> ok("成功", page(latest(mine("balance", user(r))), r)));
        on("/api/member/myCards", r -> ok("成功", arr(mine("cards", user(r)))));
        on("/api/member/addCard", r -> {
            JsonObject u = user(r);
            if (s(r.p, "bank_name").isEmpty() || s(r.p, "card_number").isEmpty()) throw fail("请填写完整的银行卡信息");
            add("cards", obj("uid", id(u), "name", s(r.p, "name"), "ID_card", s(r.p, "ID_card"), "bank_name", s(r.p, "bank_name"),
                    "bank_num", s(r.p, "card_number"), "mobile", s(r.p, "mobile")));
            return ok("添加成功");
        });
        on("/api/account/bank_card_relieve", r -> {
            t("cards").remove(mine("cards", user(r), s(r.p, "cid"), "银行卡不存在"));
            return ok("解绑成功");
        });
        on("/api/member/myCoupons", r -> {
            String cid = s(r.p, "cid");
            return ok("成功", arr(mine("coupons", user(r)).stream().filter(c -> cid.isEmpty() || "0".equals(cid) || cid.equals(s(c, "cid"))).collect(Collectors.toList())));
        });
        on("/api/member/withdraw", r -> {
            JsonObject u = user(r);
            mine("cards", u, s(r.p, "card_id"), "请选择银行卡");
            credit(u, money(s(r.p, "amount")).negate(), "提现");
            return ok("提现申请已提交");
        });
        on("/api/member/recharge", r -> ok("成功", obj("order_id", id(add("recharges", obj("uid", id(user(r)), "amount", fmt(money(s(r.p, "amount")))))))));
        // WeChat pay: hands back the prepay fields for the WeChat app; the payment itself is never made here
        on("/api/apppay/apppay", r -> {
            JsonObject u = user(r);
            if (!mine("recharges", u).stream().anyMatch(o -> id(o).equals(s(r.p, "order_id")))) mine("carOrders", u, s(r.p, "order_id"), "订单不存在");
            return ok("成功", obj("appid", s(cat, "wxAppId"), "partnerid", s(cat, "wxPartnerId"), "prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""),
                    "noncestr", Long.toHexString(random.nextLong()), "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", Long.toHexString(random.nextLong())));
        });
        on("/api/apppay/accountPay", r -> {
            JsonObject u = user(r), o = mine("carOrders", u, s(r.p, "order_id"), "订单不存在"), c = null;
            if (num(o, "status", 0) != 2) throw fail("订单当前状态不能支付");
            BigDecimal total = dec(s(o, "amount")).add(dec(s(r.p, "add_price")));
            if (!s(r.p, "coupon_id").isEmpty() && !"0".equals(s(r.p, "coupon_id"))) {
                c = mine("coupons", u, s(r.p, "coupon_id"), "优惠券不存在");
                if (!"1".equals(s(c, "status")) || total.compareTo(dec(s(c, "limit_amount"))) < 0) throw fail("优惠券不可用");
                if (dec(s(r.p, "coupon_price")).compareTo(dec(s(c, "amount"))) != 0) throw fail("优惠金额不符");
                total = total.subtract(dec(s(c, "amount"))).max(BigDecimal.ZERO);
            }
            credit(u, total.negate(), "订单支付");
            if (c != null) c.addProperty("status", "2");
            carStatus(o, 6);
            return ok("支付成功");
        });

        // store and member
        on("/api/store/store_detail", r -> {
            JsonObject st = store(s(r.p, "sid"));
            JsonArray relevant = new JsonArray();
            for (JsonElement e : cat.getAsJsonArray("stores"))
                if (e != st) {
                    JsonObject o = shown(e);
                    o.addProperty("distance", distance(r, o));
                    relevant.add(o);
                }
            return ok("成功", obj("info", shown(st), "relevant", relevant));
        });
        on("/api/store/verification", r -> {
            JsonObject u = user(r), st = store(s(r.p, "sid"));
            return ok("成功", obj("food_discount", s(st, "food" + tier(u)), "wine_discount", s(st, "wine" + tier(u)), "is_vip", num(u, "vip", 0), "sid", s(st, "sid")));
        });
        on("/api/store/confirm", r -> {
            JsonObject u = user(r), st = store(s(r.p, "sid"));
            if (!s(st, "code").equals(s(r.p, "code"))) throw fail("验证码错误");
            BigDecimal pay = off(s(r.p, "food_amount"), s(st, "food" + tier(u))).add(off(s(r.p, "wine_amount"), s(st, "wine" + tier(u))));
            if (pay.signum() <= 0) throw fail("请输入消费金额");
            return ok("验证成功", obj("sn", id(add("foodOrders", obj("uid", id(u), "sid", s(st, "sid"), "pay_amount", fmt(pay))))));
        });
        on("/api/store/food_order_confirm", r -> {
            String sn = s(r.p, "sn"); // "" is the VIP package
            JsonObject o = sn.isEmpty() ? obj("pay_amount", s(cat, "vipPrice")) : find("foodOrders", "id", sn);
            if (o == null) throw fail("订单不存在");
            return ok("成功", obj("pay_amount", s(o, "pay_amount"), "enable_wxpay", 1, "enable_alipay", 1, "enable_unionpay", 1));
        });
        on("/api/pay/food_order_pay", r -> payPage(r, mine("foodOrders", user(r), s(r.p, "sn"), "订单不存在")));
        on("/api/pay/package", r -> {
            user(r);
            return payPage(r, obj("id", "vip", "pay_amount", s(cat, "vipPrice")));
        });
        on("/api/boss/index", r -> {
            user(r);
            throw fail("您还不是店老板");
        });

        // sign-in and invite
        on("/api/user/daily_sign", r -> {
            Set<String> days = mine("signs", user(r)).stream().map(o -> s(o, "date")).collect(Collectors.toSet());
            LocalDate today = LocalDate.now(), last = days.contains(today.toString()) ? today : today.minusDays(1);
            int run = 0;
            while (days.contains(last.minusDays(run).toString())) run++;
            JsonArray month = new JsonArray();
            days.stream().map(LocalDate::parse).filter(d -> d.withDayOfMonth(1).equals(today.withDayOfMonth(1))).forEach(d -> month.add(String.valueOf(d.getDayOfMonth())));
            return ok("成功", obj("issign", days.contains(today.toString()) ? "1" : "0", "total_day", String.valueOf(days.size()), "add_days", String.valueOf(run), "day_list", month));
        });
        on("/api/user/click_to_sign_in", r -> {
            JsonObject u = user(r);
            String today = LocalDate.now().toString();
            if (mine("signs", u).stream().anyMatch(o -> s(o, "date").equals(today))) throw fail("今天已经签到过了");
            add("signs", obj("uid", id(u), "date", today));
            return ok("签到成功");
        });
        on("/api/mine/get_extension_info", r -> {
            JsonObject u = user(r);
            return ok("成功", obj("member", obj("header_img", s(u, "memberPicture"), "nickname", s(u, "memberName"), "qr", qr("qr-" + id(u) + ".png", id(u))), "article", cat.get("invite")));
        });

        // car orders
        on("/api/member/horders", r -> ok("成功", page(latest(mine("carOrders", user(r))), r)));
        on("/api/hitchhiking/porderCancel", r -> car(r, "1,2", 0, "订单已取消"));
        on("/api/hitchhiking/confirmarrive", r -> car(r, "6", 7, "已确认送达"));
        on("/api/hitchhiking/pdel", r -> car(r, "0,7", -1, "删除成功"));
    }

    // ---- rules shared by the endpoints ----

    private JsonObject user(Req r) {
        for (String token : new String[]{r.token, s(r.p, "openid"), s(r.p, "token")})
            if (tokens.containsKey(token)) return find("users", "id", tokens.get(token));
        throw new Fail(10002, "token失效");
    }

    private JsonObject session(JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, id(u));
        return obj("token", token, "id", id(u), "userId", id(u), "memberName", s(u, "memberName"), "memberTel", s(u, "memberTel"), "memberPicture", s(u, "memberPicture"));
    }

    /** Checks the SMS code last sent to the phone and uses it up. */
    private void code(String tel, Req r) {
        if (!s(r.p, "msgCode").equals(sms.get(tel))) throw fail("验证码错误");
        sms.remove(tel);
    }

    private JsonObject byTel(String phone) { return Objects.requireNonNull(find("users", "memberTel", phone), "no user " + phone); }

    private void setDefault(JsonObject u, JsonObject address, int isDefault) {
        if (isDefault == 1) mine("addresses", u).forEach(a -> a.addProperty("isDefault", 0));
        address.addProperty("isDefault", isDefault);
    }

    /** Copies an order's address, goods, time and remark from the request. */
    private void fill(JsonObject u, JsonObject o, Req r) {
        JsonObject address = mine("addresses", u, s(r.p, "memberAddressId"), "请选择取件地址");
        JsonArray goods = r.p.has("recoveryGoodsDTO") && r.p.get("recoveryGoodsDTO").isJsonArray() ? r.p.getAsJsonArray("recoveryGoodsDTO") : new JsonArray();
        if (goods.size() == 0) throw fail("请添加物品");
        if (new BigDecimal(weight(goods)).compareTo(dec(s(cat, "minWeight"))) < 0) throw fail("物品总重量需要大于 " + s(cat, "minWeight") + " KG");
        goods.forEach(g -> g.getAsJsonObject().addProperty("id", next()));
        o.add("recoveryGoodsDTO", goods);
        o.add("imemberAddressEntity", address.deepCopy());
        for (String k : new String[]{"appointmentDay", "appointmentTime", "remark"}) o.addProperty(k, s(r.p, k));
        o.addProperty("updateDate", now());
    }

    /** An order can still be changed or cancelled while it waits for the platform or the recycler. */
    private static JsonObject open(JsonObject order) {
        if (!"0".equals(s(order, "status")) && !"3".equals(s(order, "status"))) throw fail("订单当前状态不能修改或取消");
        return order;
    }

    private static String weight(JsonArray goods) {
        BigDecimal w = BigDecimal.ZERO;
        for (JsonElement g : goods) w = w.add(dec(s(g.getAsJsonObject(), "weight")));
        return w.stripTrailingZeros().toPlainString();
    }

    private JsonObject step(String id, String from, String to) {
        JsonObject o = find("orders", "id", id);
        if (o == null || !from.equals(s(o, "status"))) throw new IllegalStateException("order " + id + " is not at status " + from);
        o.addProperty("status", to);
        o.addProperty("updateDate", now());
        return o;
    }

    private void notify(JsonObject order, String text) {
        add("messages", obj("uid", s(order, "uid"), "status", 0, "content", "您的订单" + s(order, "orderNum") + text, "updateDate", now()));
    }

    private JsonObject flag(Req r, String flag, String table, String done, String msg) {
        JsonObject u = user(r), o = mine("orders", u, s(r.p, "irecoveryOrderId"), "订单不存在");
        if (!"6".equals(s(o, "status")) && !"7".equals(s(o, "status"))) throw fail("订单未完成");
        if ("1".equals(s(o, flag))) throw fail(done);
        keep(table, u, r);
        o.addProperty(flag, "1");
        return ok(msg);
    }

    private void keep(String table, JsonObject u, Req r) {
        JsonObject row = r.p.deepCopy();
        row.addProperty("uid", id(u));
        row.addProperty("create_time", now());
        add(table, row);
    }

    private void credit(JsonObject u, BigDecimal amount, String remark) {
        BigDecimal balance = new BigDecimal(s(u, "balance")).add(amount);
        if (balance.signum() < 0) throw fail("余额不足");
        u.addProperty("balance", fmt(balance));
        add("balance", obj("uid", id(u), "remark", remark, "amount", (amount.signum() > 0 ? "+" : "") + fmt(amount), "create_time", now()));
    }

    private static void carStatus(JsonObject o, int status) {
        o.addProperty("status", status);
        o.addProperty("statusTxt", CAR[status]);
    }

    private JsonObject car(Req r, String from, int to, String msg) {
        JsonObject o = mine("carOrders", user(r), s(r.p, "order_id"), "订单不存在");
        if (!Arrays.asList(from.split(",")).contains(s(o, "status"))) throw fail("订单当前状态不能操作");
        if (to < 0) t("carOrders").remove(o); else carStatus(o, to);
        return ok(msg);
    }

    private JsonObject store(String sid) {
        for (JsonElement e : cat.getAsJsonArray("stores")) if (s(e.getAsJsonObject(), "sid").equals(sid)) return e.getAsJsonObject();
        throw fail("店铺不存在");
    }

    /** A store as the app sees it: without the counter code. */
    private static JsonObject shown(JsonElement store) {
        JsonObject o = store.getAsJsonObject().deepCopy();
        o.remove("code");
        return o;
    }

    private static String distance(Req r, JsonObject st) {
        try {
            double la1 = Math.toRadians(Double.parseDouble(s(r.p, "latitude"))), la2 = Math.toRadians(Double.parseDouble(s(st, "latitude")));
            double dl = Math.toRadians(Double.parseDouble(s(st, "longitude")) - Double.parseDouble(s(r.p, "longitude")));
            return String.format("%.1fkm", 6371 * Math.acos(Math.min(1, Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dl))));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /** The discount keys' suffix: paid members (VIP) get the "_charge" discounts, others the free members' "_gratis". */
    private static String tier(JsonObject u) { return num(u, "vip", 0) == 1 ? "_charge" : "_gratis"; }

    /** The amount at a discount of n 折 (n/10 of the price); no discount means full price. */
    private static BigDecimal off(String amount, String discount) {
        return dec(discount).signum() > 0 ? dec(amount).multiply(dec(discount)).divide(BigDecimal.TEN) : dec(amount);
    }

    /** Billing hand-off: the page or mini-program path that would take the payment; nothing is marked paid. */
    private static JsonObject payPage(Req r, JsonObject order) {
        String type = s(r.p, "type").isEmpty() ? s(r.p, "pay_type") : s(r.p, "type");
        return ok("成功", obj("url", "pages/pay/index?sn=" + id(order) + "&amount=" + s(order, "pay_amount") + "&type=" + type));
    }

    // ---- storage ----

    private List<JsonObject> t(String table) { return tables.computeIfAbsent(table, k -> new ArrayList<>()); }

    private String next() { return String.valueOf(++seq); }

    private JsonObject add(String table, JsonObject row) {
        row.addProperty("id", next());
        t(table).add(row);
        return row;
    }

    private JsonObject find(String table, String key, String value) {
        return t(table).stream().filter(o -> s(o, key).equals(value)).findFirst().orElse(null);
    }

    private List<JsonObject> mine(String table, JsonObject u) {
        return t(table).stream().filter(o -> s(o, "uid").equals(id(u))).collect(Collectors.toList());
    }

    private JsonObject mine(String table, JsonObject u, String id, String missing) {
        return mine(table, u).stream().filter(o -> id(o).equals(id)).findFirst().orElseThrow(() -> fail(missing));
    }

    private java.util.stream.Stream<JsonObject> articles() {
        return java.util.stream.StreamSupport.stream(cat.getAsJsonArray("articles").spliterator(), false).map(JsonElement::getAsJsonObject);
    }

    private JsonObject version() { return cat.getAsJsonObject("version"); }

    // ---- HTTP ----

    private void on(String path, Route route) { routes.put(path, route); }

    private synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), type = "application/json;charset=UTF-8";
        byte[] out;
        if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
            out = files.get(path.substring(7));
            type = Optional.ofNullable(URLConnection.guessContentTypeFromName(path)).orElse("application/octet-stream");
        } else {
            JsonObject reply;
            try {
                String key = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path;
                Route route = routes.get(key.startsWith("/personnel/address/") ? "/personnel/address/" : key);
                if (route == null) throw new Fail(404, "接口不存在");
                reply = route.run(parse(ex));
            } catch (Fail f) {
                reply = obj("code", f.code, "msg", f.getMessage());
            } catch (Exception e) {
                reply = obj("code", 500, "msg", e.toString());
            }
            out = reply.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** Query string, then the body: multipart (files kept by part name), a JSON object or form fields. */
    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.token = Optional.ofNullable(ex.getRequestHeaders().getFirst("token")).orElse("");
        form(r.p, ex.getRequestURI().getRawQuery());
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        byte[] body = buf.toByteArray();
        String ct = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse(""), text = new String(body, StandardCharsets.UTF_8).trim();
        if (ct.contains("multipart/form-data")) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(Pattern.quote("--" + ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1")))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = part.substring(0, h), name = attr(head, "name");
                byte[] data = part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                if (head.contains("filename=")) r.files.put(name, data);
                r.p.addProperty(name, head.contains("filename=") ? attr(head, "filename") : new String(data, StandardCharsets.UTF_8));
            }
        } else if (text.startsWith("{")) {
            JsonParser.parseString(text).getAsJsonObject().entrySet().forEach(e -> r.p.add(e.getKey(), e.getValue()));
        } else form(r.p, text);
        return r;
    }

    private static void form(JsonObject p, String query) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String kv : query.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.addProperty(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("\\b" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : "";
    }

    // ---- JSON and values ----

    private static JsonObject ok(String msg) { return obj("code", 0, "msg", msg); }

    private static JsonObject ok(String msg, JsonElement data) {
        JsonObject reply = ok(msg);
        reply.add("data", data);
        return reply;
    }

    private static Fail fail(String msg) { return new Fail(500, msg); }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v == null ? JsonNull.INSTANCE : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static JsonArray arr(Collection<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    private static List<JsonObject> latest(List<JsonObject> rows) {
        Collections.reverse(rows);
        return rows;
    }

    private static JsonArray page(List<JsonObject> rows, Req r) {
        int size = num(r.p, "page_size", 20), from = Math.min(Math.max(num(r.p, "page", 1) - 1, 0) * size, rows.size());
        return arr(rows.subList(from, Math.min(from + size, rows.size())));
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String id(JsonObject o) { return s(o, "id"); }

    private static int num(JsonObject o, String key, int otherwise) {
        try { return Integer.parseInt(s(o, key)); } catch (NumberFormatException e) { return otherwise; }
    }

    private static BigDecimal dec(String v) {
        try { return v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v); } catch (NumberFormatException e) { throw fail("请输入正确的金额"); }
    }

    private static BigDecimal money(String v) {
        if (dec(v).signum() <= 0) throw fail("请输入正确的金额");
        return dec(v);
    }

    private static String fmt(BigDecimal m) { return m.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    /** Stores a QR code of the text, black on white, and returns its URL. */
    private String qr(String name, String text) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++) for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            files.put(name, png(img));
        } catch (WriterException e) { throw new IllegalStateException(e); }
        return HOST + "/files/" + name;
    }

    private static byte[] png(String color) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, 64, 64);
        return png(img);
    }

    private static byte[] png(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new UncheckedIOException(e); }
        return out.toByteArray();
    }
}
