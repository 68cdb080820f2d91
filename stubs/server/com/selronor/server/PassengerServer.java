/*
 * Stand-in for the passenger app's server, which cannot be had: a small HTTP server (the JDK's
 * com.sun.net.httpserver and Gson) on 127.0.0.1 that answers every call of the app's
 * com.selronor.passenger.api interfaces in the {"code":0,"message":"","data":...} envelope, with
 * its state in memory (see Store). SMS codes are written to its log, not sent. Driver-side calls
 * (accept, offer drivers, arrive, late, overdue, start, finish, cancel) move orders on and queue
 * the push messages that the push stand-in polls from push/poll; a driver rates the passenger of
 * a finished order (driver/rate), and the pay provider's notice (pay/notify) pays a trade.
 *
 * Start (after mvn test-compile; it needs only Gson): java -cp
 *   target/test-classes:$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar
 *   com.selronor.server.PassengerServer
 * Port: system property server.port, else environment SERVER_PORT, else 8090.
 */
package com.selronor.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import static com.selronor.server.Store.*;

public class PassengerServer {

    /** A failed envelope: code and message. */
    public static class Fail extends RuntimeException {
        public final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Route {
        Object handle(Req r);
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Store db = new Store();
    private final Map<String, Route> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private ExecutorService executor;
    private String baseUrl;

    public static void main(String[] args) throws IOException {
        start();
    }

    /** Starts a server with fresh seeded state on the port of the setting. */
    public static PassengerServer start() throws IOException {
        String port = System.getProperty("server.port", System.getenv("SERVER_PORT"));
        return start(port == null ? 8090 : Integer.parseInt(port));
    }

    public static PassengerServer start(int port) throws IOException {
        PassengerServer server = new PassengerServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "passenger-server");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server::handle);
        server.http.start();
        server.baseUrl = "http://127.0.0.1:" + port + "/";
        log("listening on " + server.baseUrl);
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        log("stopped");
    }

    private PassengerServer() {
        route("sms/send", r -> sendVerifyCode(r.need("phone"), r.integer("type")));
        route("user/login", r -> login(r.need("phone"), r.need("code"), r.str("pushToken"), r.integer("type")));
        route("user/logout", r -> {
            user(r);
            return db.tokens.remove(r.token) != null;
        });
        route("user/score", r -> score(user(r)));
        route("user/update", r -> updateUser(user(r), r.str("nickName"), r.str("age"), r.str("gender")));
        route("user/info", r -> userInfo(user(r), r.need("phone")));
        route("upload/image", r -> {
            User u = user(r);
            u.pic = upload(r).get(0);
            return u.pic;
        });
        route("upload/images", r -> {
            user(r);
            List<String> urls = new ArrayList<>();
            for (String name : upload(r)) urls.add(baseUrl + "files/" + name);
            return urls;
        });
        route("wallet/records", r -> walletRecords(user(r), r.integer("page"), r.integer("size")));
        route("wallet/transfer", r -> transfer(user(r), r.need("to"), r.number("amount"), r.str("payPassword"), r.str("remark")));
        route("wallet/password/set", r -> {
            user(r).payPassword = r.need("password");
            return true;
        });
        route("wallet/password/verify", r -> checkPayPassword(user(r), r.str("password")));
        route("wallet/password/reset", r -> resetPayPassword(r.need("phone"), r.need("code"), r.integer("type"), r.need("password")));
        route("message/affiches", r -> {
            user(r);
            return page(db.affiches, r, a -> true, PassengerServer::afficheJson);
        });
        route("message/notices", r -> {
            User u = user(r);
            return page(db.notices, r, n -> n.passengerId == null || n.passengerId == u.id, PassengerServer::noticeJson);
        });
        route("message/drivers", r -> page(myDrivers(user(r)), r, d -> true, PassengerServer::driverJson));
        route("config", r -> {
            String page = db.pages.get(r.need("key"));
            if (page == null) throw new Fail(404, "没有该页面");
            return page;
        });
        route("config/contact", r -> db.contact);
        route("app/version", r -> db.appVersion);
        route("feedback", r -> feedback(user(r), r.need("type"), r.need("content"), r.str("driverId"), r.str("urls")));
        route("order/price", r -> expectJson(point(r.need("start")), point(r.need("end"))));
        route("order/call", r -> callCar(user(r), r));
        route("order/info", r -> orderJson(order(user(r), r.integer("orderId"))));
        route("order/uncompleted", r -> uncompleted(user(r)));
        route("order/driver-position", r -> {
            user(r);
            Driver d = driver(r.integer("driverId"));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("latitude", d.latitude);
            m.put("longitude", d.longitude);
            return m;
        });
        route("order/cancel-info", r -> cancelInfo(order(user(r), r.integer("orderId"))));
        route("order/cancel", r -> cancelOrder(order(user(r), r.integer("orderId")), r.need("cancelMoney")));
        route("order/cancel-reasons", r -> {
            user(r);
            int type = r.integer("type");
            List<Object> list = new ArrayList<>();
            for (Reason reason : db.reasons) {
                if (type == 0 || reason.type == type) list.add(reason);
            }
            return list;
        });
        route("order/cancel-reason", r -> commitCancelReason(user(r), r.integer("cancelId"), r.integer("reasonId")));
        route("order/costs", r -> costsJson(order(user(r), r.integer("orderId"))));
        route("order/trips", r -> trips(user(r), r));
        route("order/evaluate", r -> evaluate(order(user(r), r.integer("orderId")), r.integer("driverId"),
                (float) r.number("score"), r.str("content")));
        route("order/wait-timeout", r -> waitTimeout(user(r), r.integer("orderId")));
        route("recharge/create", r -> {
            User u = user(r);
            int cents = r.integer("amount");
            if (cents <= 0) throw new Fail(400, "请输入正确的金额");
            Payment p = payment(u, 1, null, r.integer("payType"), cents / 100.0, "R");
            Map<String, Object> envelope = envelope(0, "", null);
            envelope.put("orderNo", p.no);
            return envelope;
        });
        route("pay/request", r -> requestPay(user(r), r.need("id"), r.integer("kind"), r.integer("payType")));
        route("pay/balance", r -> payByBalance(user(r), order(user(r), r.integer("orderId")), r.str("password")));
        route("pay/status", r -> {
            User u = user(r);
            Payment p = db.payments.get(r.str("outTradeNo"));
            if (p == null || p.userId != u.id) throw new Fail(404, "没有该支付记录");
            return p.paid;
        });
        route("pay/notify", r -> payNotify(r.need("outTradeNo")));
        route("push/poll", r -> poll(r.need("token")));
        // driver side and operator
        route("driver/accept", r -> accept(r.integer("orderId"), r.integer("driverId")));
        route("driver/offer", r -> {
            String[] ids = r.need("driverIds").split(",");
            long[] list = new long[ids.length];
            for (int i = 0; i < ids.length; i++) list[i] = Long.parseLong(ids[i].trim());
            return offerDrivers(r.integer("orderId"), list);
        });
        route("driver/arrive", r -> arrive(r.integer("orderId")));
        route("driver/late", r -> late(r.integer("orderId")));
        route("driver/overdue", r -> overdue(r.integer("orderId")));
        route("driver/start", r -> startTrip(r.integer("orderId")));
        route("driver/finish", r -> finish(r.integer("orderId")));
        route("driver/rate", r -> ratePassenger(r.integer("orderId"), r.integer("score")));
        route("driver/cancel", r -> driverCancel(r.integer("orderId"), r.number("fee")));
        route("driver/position", r -> moveDriver(r.integer("driverId"), r.number("latitude"), r.number("longitude")));
        route("admin/notice", r -> notice(r.need("phone"), r.need("title"), r.need("content")));
    }

    private void route(String path, Route route) {
        routes.put(path, route);
    }

    // ---------------------------------------------------------------- methods for tests

    /** The last SMS code sent to the phone, or null. */
    public synchronized String smsCode(String phone) {
        return db.lastCodes.get(phone);
    }

    /** The id of the passenger's newest order, or 0. */
    public synchronized int latestOrder(String phone) {
        User u = findUser(phone);
        for (int i = db.orders.size() - 1; u != null && i >= 0; i--) {
            if (db.orders.get(i).passengerId == u.id) return db.orders.get(i).id;
        }
        return 0;
    }

    // ---------------------------------------------------------------- driver side

    /** The driver takes the waiting order: status 2, push type 1. */
    public synchronized boolean accept(int orderId, long driverId) {
        Order o = order(orderId, 1);
        Driver d = driver(driverId);
        for (Order other : db.orders) {
            if (other.driverId == d.id && other.status >= 2 && other.status <= 4) throw new Fail(400, "司机正在服务中");
        }
        o.driverId = d.id;
        o.status = 2;
        push(o, 1, "司机已接单", d.name + "正在赶来", null);
        return true;
    }

    /** Offers drivers for the waiting order to choose from: push type 2 with the drivers. */
    public synchronized boolean offerDrivers(int orderId, long... driverIds) {
        Order o = order(orderId, 1);
        List<Object> list = new ArrayList<>();
        for (long id : driverIds) list.add(driverJson(driver(id)));
        push(o, 2, "请选择司机", "附近有" + list.size() + "位司机可选", GSON.toJsonTree(list));
        return true;
    }

    /** The driver is at the pickup point: status 3, push type 3. */
    public synchronized boolean arrive(int orderId) {
        Order o = order(orderId, 2);
        o.status = 3;
        o.arriveTime = System.currentTimeMillis();
        Driver d = driver(o.driverId);
        d.latitude = o.startLatitude;
        d.longitude = o.startLongitude;
        push(o, 3, "司机已到达", "司机已到达上车地点，请尽快上车", null);
        return true;
    }

    /** The passenger is late after the driver arrived: push type 4. */
    public synchronized boolean late(int orderId) {
        Order o = order(orderId, 3);
        o.late = true;
        push(o, 4, "您已迟到", "请尽快到达上车地点", null);
        return true;
    }

    /** The passenger is overdue: the waiting fee applies, push type 5. */
    public synchronized boolean overdue(int orderId) {
        Order o = order(orderId, 3);
        o.late = true;
        o.overdue = true;
        push(o, 5, "您已迟到超过" + fee(db.overdueMinutes) + "分钟", "订单开始计费", null);
        return true;
    }

    /** The trip starts (from status 2 or 3): status 4, push type 6. */
    public synchronized boolean startTrip(int orderId) {
        Order o = order(orderId, 0);
        if (o.status != 2 && o.status != 3) throw new Fail(400, "订单状态不允许开始行程");
        o.status = 4;
        push(o, 6, "行程开始", "祝您旅途愉快", null);
        return true;
    }

    /** The trip ends: the fare is due (status 5), push type 7. */
    public synchronized boolean finish(int orderId) {
        Order o = order(orderId, 4);
        o.costs = costs(o.id, o.expectDistance, o.expectTime, o.overdue);
        o.payMoney = total(o.costs);
        o.status = 5;
        Driver d = driver(o.driverId);
        d.service++;
        d.latitude = o.endLatitude;
        d.longitude = o.endLongitude;
        push(o, 7, "行程结束", "本次行程费用" + fee(o.payMoney) + "元", null);
        return true;
    }

    /** The driver rates the passenger of a finished order (status 5 to 7), 1 to 5, once; answers the new score. */
    public synchronized String ratePassenger(int orderId, int score) {
        Order o = order(orderId, 0);
        if (o.status < 5 || o.status > 7) throw new Fail(400, "行程未结束，不能评价乘客");
        if (o.passengerScore != 0) throw new Fail(400, "已评价该乘客");
        if (score < 1 || score > 5) throw new Fail(400, "请选择1到5分");
        o.passengerScore = score;
        User u = userById(o.passengerId);
        u.ratings.add(score);
        return score(u);
    }

    /**
     * The driver cancels (status 1 to 3): nothing is left for the passenger to pay, and a fee the
     * driver owes goes to the passenger's balance.
     */
    public synchronized boolean driverCancel(int orderId, double fee) {
        Order o = order(orderId, 0);
        if (o.status < 1 || o.status > 3) throw new Fail(400, "订单状态不允许取消");
        o.status = 8;
        o.cancelType = 2;
        o.cancelMoney = money(fee);
        o.payMoney = 0;
        o.paid = true;
        o.costs = new ArrayList<>();
        if (fee > 0) record(userById(o.passengerId), "司机取消补偿", money(fee));
        push(o, 7, "订单已取消", "司机取消了订单", null);
        return true;
    }

    public synchronized boolean moveDriver(long driverId, double latitude, double longitude) {
        Driver d = driver(driverId);
        d.latitude = latitude;
        d.longitude = longitude;
        return true;
    }

    /** A notice to one passenger, pushed as type 1000. */
    public synchronized long notice(String phone, String title, String content) {
        User u = findUser(phone);
        if (u == null) throw new Fail(404, "该用户未注册");
        Notice n = db.notice((long) u.id, title, content, System.currentTimeMillis());
        queue(u, title, content, "{\"type\":1000,\"orderId\":0}");
        return n.id;
    }

    /** Takes the queued push messages of a push token. */
    public synchronized List<Push> poll(String pushToken) {
        List<Push> list = db.pushes.remove(pushToken);
        return list == null ? new ArrayList<>() : list;
    }

    // ---------------------------------------------------------------- account

    /** The mean of the ratings drivers gave the passenger, to 0.1; 0.0 before the first. */
    private static String score(User u) {
        int sum = 0;
        for (int rating : u.ratings) sum += rating;
        return String.format(Locale.US, "%.1f", u.ratings.isEmpty() ? 0 : (double) sum / u.ratings.size());
    }

    private boolean sendVerifyCode(String phone, int type) {
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        db.codes.put(phone + ":" + type, code);
        db.lastCodes.put(phone, code);
        log("SMS to " + phone + " (type " + type + "): code " + code);
        return true;
    }

    private void checkCode(String phone, int type, String code) {
        if (!code.equals(db.codes.get(phone + ":" + type))) throw new Fail(400, "验证码错误");
        db.codes.remove(phone + ":" + type);
    }

    private Map<String, Object> login(String phone, String code, String pushToken, int type) {
        checkCode(phone, type, code);
        User u = findUser(phone);
        if (u == null) {
            u = new User();
            u.id = db.users.size() + 1;
            u.phone = phone;
            u.nickName = "乘客" + phone.substring(Math.max(0, phone.length() - 4));
            db.users.add(u);
            log("new passenger " + u.id + " " + phone);
        }
        if (pushToken != null && !pushToken.isEmpty()) u.pushToken = pushToken;
        String token = UUID.randomUUID().toString().replace("-", "");
        db.tokens.put(token, u);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("passenger", userJson(u, true));
        m.put("token", token);
        return m;
    }

    private User user(Req r) {
        User u = r.token == null ? null : db.tokens.get(r.token);
        if (u == null) throw new Fail(401, "请先登录");
        return u;
    }

    private User findUser(String phone) {
        for (User u : db.users) {
            if (u.phone.equals(phone)) return u;
        }
        return null;
    }

    private User userById(int id) {
        return db.users.get(id - 1);
    }

    private Map<String, Object> updateUser(User u, String nickName, String age, String gender) {
        if (nickName != null) u.nickName = nickName;
        if (age != null) u.age = age;
        if (gender != null) u.gender = gender;
        return userJson(u, true);
    }

    private Map<String, Object> userInfo(User me, String phone) {
        User u = findUser(phone);
        if (u == null) throw new Fail(404, "该用户未注册");
        return userJson(u, u == me);
    }

    private boolean checkPayPassword(User u, String password) {
        if (u.payPassword == null) throw new Fail(400, "请先设置支付密码");
        if (!u.payPassword.equals(password)) throw new Fail(400, "支付密码错误");
        return true;
    }

    private boolean resetPayPassword(String phone, String code, int type, String password) {
        User u = findUser(phone);
        if (u == null) throw new Fail(404, "该用户未注册");
        checkCode(phone, type, code);
        u.payPassword = password;
        return true;
    }

    private double transfer(User u, String to, double amount, String password, String remark) {
        if (amount <= 0) throw new Fail(400, "请输入正确的金额");
        User other = findUser(to);
        if (other == null) throw new Fail(404, "该用户未注册");
        if (other == u) throw new Fail(400, "不能给自己转账");
        checkPayPassword(u, password);
        if (u.balance < amount) throw new Fail(400, "余额不足");
        String note = remark == null || remark.isEmpty() ? "" : "（" + remark + "）";
        record(u, "转账给" + other.nickName + note, -amount);
        record(other, "来自" + u.nickName + "的转账" + note, amount);
        return u.balance;
    }

    private void record(User u, String name, double amount) {
        u.balance = money(u.balance + amount);
        Store.Record rec = new Store.Record();
        rec.userId = u.id;
        rec.name = name;
        rec.money = money(amount);
        rec.time = System.currentTimeMillis();
        db.records.add(rec);
    }

    private Map<String, Object> walletRecords(User u, int page, int size) {
        Map<String, Object> result = page(db.records, page, size, rec -> rec.userId == u.id, rec -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", rec.name);
            m.put("account", String.format(Locale.US, "%+.2f", rec.money));
            m.put("time", rec.time);
            return m;
        });
        result.put("amount", u.balance);
        return result;
    }

    // ---------------------------------------------------------------- messages and uploads

    private List<Driver> myDrivers(User u) {
        Set<Driver> set = new LinkedHashSet<>();
        for (int i = db.orders.size() - 1; i >= 0; i--) {
            Order o = db.orders.get(i);
            if (o.passengerId == u.id && o.driverId != 0) set.add(driver(o.driverId));
        }
        // page() lists newest first, that is from the end
        List<Driver> list = new ArrayList<>(set);
        java.util.Collections.reverse(list);
        return list;
    }

    /** Keeps the uploaded files; answers their names, which are served under files/. */
    private List<String> upload(Req r) {
        if (r.parts.isEmpty()) throw new Fail(400, "没有文件");
        List<String> names = new ArrayList<>();
        for (Req.Part p : r.parts) {
            String name = (db.uploads.size() + 1) + "-" + p.filename.replaceAll("[^A-Za-z0-9._-]", "_");
            Upload up = new Upload();
            up.contentType = p.contentType;
            up.bytes = p.bytes;
            db.uploads.put(name, up);
            names.add(name);
        }
        return names;
    }

    private int feedback(User u, String type, String content, String driverId, String urls) {
        Feedback f = new Feedback();
        f.id = db.feedbacks.size() + 1;
        f.userId = u.id;
        f.type = type;
        f.content = content;
        f.driverId = driverId;
        f.urls = new ArrayList<>();
        if (urls != null && !urls.isEmpty()) {
            JsonElement json = JsonParser.parseString(urls);
            if (json.isJsonArray()) {
                for (JsonElement e : json.getAsJsonArray()) f.urls.add(e.getAsString());
            } else {
                f.urls.add(json.getAsString());
            }
        }
        db.feedbacks.add(f);
        log("feedback " + f.id + " type " + type + " from " + u.phone + ": " + content);
        return f.id;
    }

    // ---------------------------------------------------------------- orders

    private int callCar(User u, Req r) {
        Order o = null;
        for (Order other : db.orders) {
            if (other.passengerId != u.id) continue;
            if (other.status >= 2 && other.status <= 5) throw new Fail(400, "您有未完成的订单");
            if (other.status == 1) o = other;
        }
        if (o == null) {
            o = new Order();
            o.id = db.orders.size() + 1;
            o.orderNo = "P" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + String.format(Locale.US, "%06d", o.id);
            o.passengerId = u.id;
            db.orders.add(o);
        }
        o.startPosition = r.need("startPosition");
        o.startLatitude = r.number("startLatitude");
        o.startLongitude = r.number("startLongitude");
        o.endPosition = r.need("endPosition");
        o.endLatitude = r.number("endLatitude");
        o.endLongitude = r.number("endLongitude");
        o.type = r.integer("type");
        o.expectDistance = distance(o.startLatitude, o.startLongitude, o.endLatitude, o.endLongitude);
        o.expectTime = minutes(o.expectDistance);
        o.costs = costs(o.id, o.expectDistance, o.expectTime, false);
        o.payMoney = total(o.costs);
        o.createTime = System.currentTimeMillis();
        log("order " + o.id + " waits for a driver: " + o.startPosition + " -> " + o.endPosition);
        return o.id;
    }

    private Order order(User u, int orderId) {
        for (Order o : db.orders) {
            if (o.id == orderId && o.passengerId == u.id) return o;
        }
        throw new Fail(404, "订单不存在");
    }

    /** The order, which must have the status unless it is 0. */
    private Order order(int orderId, int status) {
        if (orderId < 1 || orderId > db.orders.size()) throw new Fail(404, "订单不存在");
        Order o = db.orders.get(orderId - 1);
        if (status != 0 && o.status != status) throw new Fail(400, "订单状态不符");
        return o;
    }

    private Driver driver(long id) {
        if (id < 1 || id > db.drivers.size()) throw new Fail(404, "司机不存在");
        return db.drivers.get((int) id - 1);
    }

    private Map<String, Object> uncompleted(User u) {
        for (int i = db.orders.size() - 1; i >= 0; i--) {
            Order o = db.orders.get(i);
            if (o.passengerId == u.id && o.status >= 2 && o.status <= 5) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("orderId", o.id);
                m.put("type", o.status == 5 ? 2 : 1);
                return m;
            }
        }
        throw new Fail(404, "没有未完成的订单");
    }

    private double cancelFee(Order o) {
        if (o.status < 1 || o.status > 3) throw new Fail(400, o.status == 4 ? "行程已开始，无法取消" : "订单已结束");
        return o.status == 3 ? db.cancelFee : 0;
    }

    private Map<String, Object> cancelInfo(Order o) {
        double fee = cancelFee(o);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("cancelMoney", fee(fee));
        m.put("title", "取消订单");
        m.put("content", fee > 0 ? "司机已到达上车地点，现在取消需支付取消费" + fee(fee) + "元" : "司机正在赶来，现在取消不收费");
        return m;
    }

    private Map<String, Object> cancelOrder(Order o, String cancelMoney) {
        double fee = cancelFee(o);
        if (Math.abs(Double.parseDouble(cancelMoney) - fee) > 0.005) throw new Fail(400, "取消费已变化，请重新取消");
        o.status = 8;
        o.cancelType = 1;
        o.cancelMoney = fee;
        o.payMoney = fee;
        o.paid = fee == 0;
        o.costs = new ArrayList<>();
        if (fee > 0) o.costs.add(new Cost(1, 5, "取消费", fee));
        CancelLog log = new CancelLog();
        log.id = db.cancelLogs.size() + 1;
        log.orderId = o.id;
        db.cancelLogs.add(log);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("cancelId", log.id);
        m.put("orderNo", o.orderNo);
        return m;
    }

    private boolean commitCancelReason(User u, int cancelId, int reasonId) {
        if (cancelId < 1 || cancelId > db.cancelLogs.size()) throw new Fail(404, "取消记录不存在");
        CancelLog log = db.cancelLogs.get(cancelId - 1);
        order(u, log.orderId);
        if (reasonId < 1 || reasonId > db.reasons.size()) throw new Fail(400, "请选择取消原因");
        log.reasonId = reasonId;
        return true;
    }

    private Map<String, Object> trips(User u, Req r) {
        int type = r.integer("type");
        if (type < 1 || type > 3) throw new Fail(400, "未知的行程类型");
        int low = type == 1 ? 2 : type == 2 ? 5 : 7;
        int high = type == 1 ? 4 : type == 2 ? 6 : 8;
        return page(db.orders, r.integer("page"), r.integer("size"),
                o -> o.passengerId == u.id && o.status >= low && o.status <= high, o -> {
                    Driver d = o.driverId == 0 ? null : driver(o.driverId);
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", o.id);
                    m.put("star", d == null ? 0 : d.star);
                    m.put("name", d == null ? "" : d.name);
                    m.put("time", o.createTime);
                    m.put("pic", d == null ? "" : d.pic);
                    m.put("startPosition", o.startPosition);
                    m.put("endPosition", o.endPosition);
                    m.put("status", o.status);
                    return m;
                });
    }

    private float evaluate(Order o, long driverId, float score, String content) {
        if (o.status != 6) throw new Fail(400, "该订单不能评价");
        if (o.driverId != driverId) throw new Fail(400, "司机与订单不符");
        if (score <= 0 || score > 5) throw new Fail(400, "请选择服务星级");
        Driver d = driver(driverId);
        d.star = Math.round((d.star * d.rated + score) / (d.rated + 1) * 10) / 10f;
        d.rated++;
        o.score = score;
        o.comment = content;
        o.status = 7;
        return d.star;
    }

    private boolean waitTimeout(User u, int orderId) {
        Order o = null;
        if (orderId != 0) {
            o = order(u, orderId);
        } else {
            for (Order other : db.orders) {
                if (other.passengerId == u.id && other.status == 3) o = other;
            }
        }
        if (o == null || o.status != 3) throw new Fail(400, "没有等待中的订单");
        double waited = (System.currentTimeMillis() - o.arriveTime) / 60000.0;
        if (waited >= db.overdueMinutes && !o.overdue) {
            overdue(o.id);
        } else if (waited >= db.lateMinutes && !o.late) {
            late(o.id);
        }
        return true;
    }

    // ---------------------------------------------------------------- payments

    private double due(Order o) {
        if (o.status == 5 || (o.status == 8 && !o.paid)) return o.payMoney;
        throw new Fail(400, "该订单无需支付");
    }

    private double payByBalance(User u, Order o, String password) {
        double due = due(o);
        checkPayPassword(u, password);
        if (u.balance < due) throw new Fail(400, "余额不足，请用其他方式支付");
        record(u, o.status == 8 ? "取消费" : "订单支付", -due);
        o.paid = true;
        if (o.status == 5) o.status = 6;
        return u.balance;
    }

    private Payment payment(User u, int kind, String ref, int payType, double amount, String prefix) {
        if (payType != 1 && payType != 2) throw new Fail(400, "不支持的支付方式");
        Payment p = new Payment();
        p.no = prefix + System.currentTimeMillis() + (db.payments.size() + 1);
        p.userId = u.id;
        p.kind = kind;
        p.ref = ref;
        p.payType = payType;
        p.amount = money(amount);
        db.payments.put(p.no, p);
        return p;
    }

    /** Starts a WeChat or Alipay payment of a trip (kind 2) or recharge order (kind 1). */
    private String requestPay(User u, String id, int kind, int payType) {
        double amount;
        String subject;
        if (kind == 2) {
            Order o = order(u, Integer.parseInt(id));
            amount = due(o);
            subject = "行程" + o.orderNo;
        } else {
            Payment recharge = db.payments.get(id);
            if (recharge == null || recharge.userId != u.id || recharge.kind != 1 || recharge.ref != null) {
                throw new Fail(404, "充值订单不存在");
            }
            amount = recharge.amount;
            subject = "余额充值";
        }
        Payment p = payment(u, kind, id, payType, amount, "T");
        Map<String, Object> m = new LinkedHashMap<>();
        if (payType == 1) {
            m.put("appId", db.wechatAppId);
            m.put("partnerid", db.wechatPartnerId);
            m.put("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));
            m.put("nonceStr", Long.toHexString(random.nextLong()));
            m.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            m.put("paySign", sha256(m.toString()));
        } else {
            String order = "app_id=" + db.alipayAppId + "&out_trade_no=" + p.no + "&total_amount=" + fee(amount)
                    + "&subject=" + encode(subject);
            m.put("alipayData", order + "&sign=" + sha256(order));
        }
        m.put("outTradeNo", p.no);
        log("pay request " + p.no + " " + subject + " " + fee(amount) + " by " + (payType == 1 ? "WeChat" : "Alipay"));
        return GSON.toJson(m);
    }

    /** The pay provider's notice that a trade is paid: a recharge goes to the balance, a trip or cancel fee is paid. */
    public synchronized boolean payNotify(String outTradeNo) {
        Payment p = db.payments.get(outTradeNo);
        if (p == null || p.ref == null) throw new Fail(404, "没有该支付记录");
        if (p.paid) return true;
        p.paid = true;
        User u = userById(p.userId);
        if (p.kind == 1) {
            db.payments.get(p.ref).paid = true;
            record(u, "余额充值", p.amount);
        } else {
            Order o = order(u, Integer.parseInt(p.ref));
            o.paid = true;
            if (o.status == 5) o.status = 6;
        }
        log("pay notice " + p.no + ": paid " + fee(p.amount));
        return true;
    }

    // ---------------------------------------------------------------- price

    private Map<String, Object> expectJson(double[] start, double[] end) {
        double km = distance(start[0], start[1], end[0], end[1]);
        double minutes = minutes(km);
        List<Cost> costs = costs(0, km, minutes, false);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("expectDistance", km);
        m.put("costs", costsJson(0, costs));
        m.put("total", total(costs));
        m.put("expectTime", String.valueOf((long) minutes));
        return m;
    }

    private List<Cost> costs(int orderId, double km, double minutes, boolean overdue) {
        List<Cost> list = new ArrayList<>();
        list.add(new Cost(1, 1, "起步价", db.startFee));
        list.add(new Cost(2, 2, "里程费", money(Math.max(0, km - db.startKm) * db.perKm)));
        list.add(new Cost(3, 3, "时长费", money(minutes * db.perMinute)));
        list.add(new Cost(4, 4, "等待费", overdue ? db.waitFee : 0));
        return list;
    }

    private static double total(List<Cost> costs) {
        double sum = 0;
        for (Cost c : costs) sum += c.money;
        return money(sum);
    }

    private double minutes(double km) {
        return Math.ceil(km / db.speedKmh * 60);
    }

    /** Straight-line (haversine) distance in km, to 0.1 km. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return Math.round(6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 10) / 10.0;
    }

    private static double[] point(String text) {
        String[] parts = text.split(",");
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            throw new Fail(400, "位置格式错误: " + text);
        }
    }

    // ---------------------------------------------------------------- push

    private void push(Order o, int type, String title, String content, JsonElement drivers) {
        Map<String, Object> custom = new LinkedHashMap<>();
        custom.put("type", type);
        custom.put("orderId", o.id);
        if (drivers != null) custom.put("drivers", drivers);
        queue(userById(o.passengerId), title, content, GSON.toJson(custom));
    }

    private void queue(User u, String title, String content, String customContent) {
        if (u.pushToken == null) {
            log("push to " + u.phone + " dropped, no push token: " + customContent);
            return;
        }
        db.pushes.computeIfAbsent(u.pushToken, k -> new ArrayList<>()).add(new Push(title, content, customContent));
        log("push to " + u.phone + ": " + title + " " + customContent);
    }

    // ---------------------------------------------------------------- JSON of the app's beans

    private Map<String, Object> userJson(User u, boolean own) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("phone", u.phone);
        m.put("nickName", u.nickName);
        m.put("pic", u.pic);
        m.put("age", u.age);
        m.put("gender", u.gender);
        m.put("balance", own ? u.balance : 0);
        m.put("payPassword", own ? u.payPassword : null);
        return m;
    }

    static Map<String, Object> driverJson(Driver d) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", d.id);
        m.put("phone", d.phone);
        m.put("name", d.name);
        m.put("pic", d.pic);
        m.put("gender", d.gender);
        m.put("star", d.star);
        return m;
    }

    private static Map<String, Object> afficheJson(Affiche a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", a.id);
        m.put("type", a.type);
        m.put("mainTitle", a.mainTitle);
        m.put("subTitle", a.subTitle);
        m.put("thumbnail", a.thumbnail);
        m.put("browse", a.browse);
        m.put("addTime", a.addTime);
        m.put("content", a.content);
        return m;
    }

    private static Map<String, Object> noticeJson(Notice n) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", n.id);
        m.put("passengerId", n.passengerId);
        m.put("title", n.title);
        m.put("content", n.content);
        m.put("status", n.status);
        m.put("addTime", n.addTime);
        return m;
    }

    private Map<String, Object> orderJson(Order o) {
        Driver d = o.driverId == 0 ? null : driver(o.driverId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("orderId", o.id);
        m.put("orderNo", o.orderNo);
        m.put("status", o.status);
        m.put("passengerId", o.passengerId);
        m.put("createTime", o.createTime);
        m.put("startPosition", o.startPosition);
        m.put("startLatitude", o.startLatitude);
        m.put("startLongitude", o.startLongitude);
        m.put("endPosition", o.endPosition);
        m.put("endLatitude", o.endLatitude);
        m.put("endLongitude", o.endLongitude);
        m.put("expectDistance", o.expectDistance);
        m.put("expectTime", o.expectTime);
        m.put("payMoney", o.payMoney);
        m.put("cancelMoney", o.cancelMoney);
        m.put("cancelType", o.cancelType);
        if (d != null) {
            m.put("driverId", d.id);
            m.put("dName", d.name);
            m.put("dPhone", d.phone);
            m.put("dPic", d.pic);
            m.put("dStar", d.star);
            m.put("service", d.service);
            m.put("carBrand", d.carBrand);
            m.put("carCode", d.carCode);
            m.put("carColor", d.carColor);
            m.put("carName", d.carName);
        }
        return m;
    }

    private List<Object> costsJson(Order o) {
        return costsJson(o.id, o.costs);
    }

    private static List<Object> costsJson(int orderId, List<Cost> costs) {
        List<Object> list = new ArrayList<>();
        for (Cost c : costs) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", c.id);
            m.put("orderId", String.valueOf(orderId));
            m.put("type", c.type);
            m.put("name", c.name);
            m.put("money", c.money);
            list.add(m);
        }
        return list;
    }

    interface ToJson<T> {
        Object json(T item);
    }

    private static <T> Map<String, Object> page(List<T> all, Req r, Predicate<T> filter, ToJson<T> json) {
        return page(all, r.integer("page"), r.integer("size"), filter, json);
    }

    /** One page of the matching items, newest (last added) first; page 0 and 1 are the first. */
    private static <T> Map<String, Object> page(List<T> all, int page, int size, Predicate<T> filter, ToJson<T> json) {
        if (size <= 0) throw new Fail(400, "每页条数错误");
        List<T> matching = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (filter.test(all.get(i))) matching.add(all.get(i));
        }
        int first = (Math.max(page, 1) - 1) * size;
        List<Object> items = new ArrayList<>();
        for (int i = first; i < matching.size() && i < first + size; i++) items.add(json.json(matching.get(i)));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("items", items);
        m.put("pageTag", String.valueOf(Math.max(page, 1)));
        m.put("hasMore", first + size < matching.size());
        m.put("amount", 0);
        return m;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        try {
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("files/")) {
                Upload up;
                synchronized (this) {
                    up = db.uploads.get(path.substring(6));
                }
                if (up == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, up.contentType, up.bytes);
                }
                return;
            }
            Route route = routes.get(path);
            Map<String, Object> answer;
            if (route == null) {
                answer = envelope(404, "no such call: " + path, null);
            } else {
                Req r = new Req(ex, body);
                synchronized (this) {
                    try {
                        Object data = route.handle(r);
                        answer = data instanceof Envelope ? envelope(0, "", null) : envelope(0, "", data);
                        if (data instanceof Envelope) answer.putAll((Envelope) data);
                    } catch (Fail f) {
                        answer = envelope(f.code, f.getMessage(), null);
                    } catch (NumberFormatException e) {
                        answer = envelope(400, "参数错误: " + e.getMessage(), null);
                    }
                }
            }
            log(ex.getRequestMethod() + " " + path + " -> " + answer.get("code")
                    + (Integer.valueOf(0).equals(answer.get("code")) ? "" : " " + answer.get("message")));
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            log(path + " failed: " + e);
            send(ex, 500, "application/json; charset=utf-8",
                    GSON.toJson(envelope(500, String.valueOf(e), null)).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A whole answer with keys beside the envelope's own. */
    static class Envelope extends LinkedHashMap<String, Object> {
    }

    private static Map<String, Object> envelope(int code, String message, Object data) {
        Map<String, Object> m = new Envelope();
        m.put("code", code);
        m.put("message", message);
        m.put("data", data);
        return m;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The parameters (query and form), uploaded parts and token of one request. */
    static class Req {
        static class Part {
            String name, filename, contentType;
            byte[] bytes;
        }

        final Map<String, String> params = new HashMap<>();
        final List<Part> parts = new ArrayList<>();
        final String token;

        Req(HttpExchange ex, byte[] body) {
            token = ex.getRequestHeaders().getFirst("token");
            form(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null) return;
            if (type.startsWith("application/x-www-form-urlencoded")) {
                form(new String(body, StandardCharsets.UTF_8));
            } else if (type.startsWith("multipart/form-data")) {
                multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            }
        }

        private void form(String text) {
            if (text == null || text.isEmpty()) return;
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }

        private void multipart(byte[] body, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, delimiter, 0);
            while (at >= 0) {
                int start = at + delimiter.length;
                if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
                int headerEnd = indexOf(body, blank, start);
                int next = indexOf(body, delimiter, headerEnd + 4);
                if (headerEnd < 0 || next < 0) break;
                Part p = new Part();
                for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                    String lower = line.toLowerCase(Locale.US);
                    if (lower.startsWith("content-disposition:")) {
                        p.name = attribute(line, "name");
                        p.filename = attribute(line, "filename");
                    } else if (lower.startsWith("content-type:")) {
                        p.contentType = line.substring(13).trim();
                    }
                }
                p.bytes = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
                if (p.filename != null) {
                    if (p.contentType == null) p.contentType = "application/octet-stream";
                    parts.add(p);
                } else if (p.name != null) {
                    params.put(p.name, new String(p.bytes, StandardCharsets.UTF_8));
                }
                at = next;
            }
        }

        private static String attribute(String header, String name) {
            int i = header.indexOf("; " + name + "=\"");
            if (i < 0) return null;
            int from = i + name.length() + 4;
            return header.substring(from, header.indexOf('"', from));
        }

        private static int indexOf(byte[] data, byte[] what, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
                for (int j = 0; j < what.length; j++) {
                    if (data[i + j] != what[j]) continue outer;
                }
                return i;
            }
            return -1;
        }

        String str(String name) {
            return params.get(name);
        }

        String need(String name) {
            String value = params.get(name);
            if (value == null || value.isEmpty()) throw new Fail(400, "缺少参数: " + name);
            return value;
        }

        int integer(String name) {
            return Integer.parseInt(need(name).trim());
        }

        double number(String name) {
            return Double.parseDouble(need(name).trim());
        }
    }

    // ---------------------------------------------------------------- small helpers

    static double money(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** An amount as the app shows it: "0", "5", "12.5". */
    static String fee(double value) {
        return value == 0 ? "0" : BigDecimal.valueOf(money(value)).stripTrailingZeros().toPlainString();
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static void log(String line) {
        System.out.println("[server] " + line);
    }
}
