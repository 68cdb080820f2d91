/*
 * Stand-in for the passenger app's server (its data side): the in-memory state of the server
 * stand-in and the data it is seeded with at start (two passengers, three drivers, cancel reasons,
 * pages and rules, contact details, announcements and notices, the price rule).
 */
package com.selronor.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Everything the server knows. Not thread safe: {@link PassengerServer} serialises access.
 */
class Store {

    static class User {
        int id;
        String phone;
        String nickName;
        String pic = "";
        String age = "";
        String gender = "";
        double balance;
        String payPassword;
        String pushToken;
        final List<Integer> ratings = new ArrayList<>();
    }

    static class Driver {
        long id;
        String phone, name, pic, gender, carCode, carColor, carName, carBrand;
        float star;
        int rated;
        int service;
        double latitude, longitude;
    }

    static class Cost {
        int id;
        int type;
        String name;
        double money;

        Cost(int id, int type, String name, double money) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.money = money;
        }
    }

    static class Order {
        int id;
        String orderNo;
        int passengerId;
        long driverId;
        int status = 1;
        int type;
        String startPosition, endPosition;
        double startLatitude, startLongitude, endLatitude, endLongitude;
        double expectDistance, expectTime;
        long createTime, arriveTime;
        boolean late, overdue;
        List<Cost> costs = new ArrayList<>();
        double payMoney;
        boolean paid;
        double cancelMoney;
        int cancelType;
        float score;
        String comment;
        int passengerScore;
    }

    static class Record {
        int userId;
        String name;
        double money;
        long time;
    }

    static class CancelLog {
        int id;
        int orderId;
        int reasonId;
    }

    static class Reason {
        int id;
        int type;
        String cancelReason;
        String addTime;
    }

    static class Affiche {
        long id;
        int type;
        String mainTitle, subTitle, thumbnail, browse, content;
        long addTime;
    }

    static class Notice {
        long id;
        Long passengerId;
        String title, content;
        int status = 1;
        long addTime;
    }

    static class Upload {
        String contentType;
        byte[] bytes;
    }

    /** A recharge order, or a WeChat/Alipay payment request (ref: what it pays); paid by the provider's notice. */
    static class Payment {
        String no;
        int userId;
        int kind;
        String ref;
        int payType;
        double amount;
        boolean paid;
    }

    static class Feedback {
        int id;
        int userId;
        String type, content, driverId;
        List<String> urls;
    }

    static class Push {
        String title, content, customContent;

        Push(String title, String content, String customContent) {
            this.title = title;
            this.content = content;
            this.customContent = customContent;
        }
    }

    // the price rule: start fee covering startKm, then per km; time at an average speed
    double startFee = 8, startKm = 3, perKm = 2, perMinute = 0.5, speedKmh = 30;
    // waiting: the passenger is late lateMinutes after the driver arrived, overdue after
    // overdueMinutes, which adds waitFee; cancelling after the driver arrived costs cancelFee
    double waitFee = 5, cancelFee = 5, lateMinutes = 5, overdueMinutes = 10;
    String appVersion = "1.0.0";
    String wechatAppId = "WECHAT_APP_ID_PLACEHOLDER", wechatPartnerId = "1000000001", alipayAppId = "2000000000000001";

    final List<User> users = new ArrayList<>();
    final Map<String, User> tokens = new LinkedHashMap<>();
    final Map<String, String> codes = new LinkedHashMap<>();
    final Map<String, String> lastCodes = new LinkedHashMap<>();
    final List<Driver> drivers = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final List<Record> records = new ArrayList<>();
    final List<CancelLog> cancelLogs = new ArrayList<>();
    final List<Reason> reasons = new ArrayList<>();
    final List<Affiche> affiches = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final Map<String, Upload> uploads = new LinkedHashMap<>();
    final Map<String, Payment> payments = new LinkedHashMap<>();
    final List<Feedback> feedbacks = new ArrayList<>();
    final Map<String, List<Push>> pushes = new LinkedHashMap<>();
    final Map<String, String> pages = new LinkedHashMap<>();
    final Map<String, String> contact = new LinkedHashMap<>();

    Store() {
        long now = System.currentTimeMillis();
        user("13800000001", "张三", "1", "30", 200, 5, 5, 4);
        user("13800000002", "李四", "2", "26", 50, 5, 4, 4, 5);

        driver("13900000001", "王建国", "1", 4.8f, 25, "京A12345", "白色", "帕萨特", "大众", 39.9087, 116.3975);
        driver("13900000002", "李秀英", "2", 4.6f, 12, "京B54321", "黑色", "凯美瑞", "丰田", 39.9150, 116.4040);
        driver("13900000003", "赵志强", "1", 4.9f, 40, "京C88888", "银色", "雅阁", "本田", 39.9000, 116.3900);

        String[] why = {"行程有变，暂时不需要用车", "司机迟到或联系不上", "司机要求我取消", "上车地点填错了", "其他原因"};
        for (String w : why) {
            Reason r = new Reason();
            r.id = reasons.size() + 1;
            r.type = 1;
            r.cancelReason = w;
            r.addTime = "2024-01-01 00:00:00";
            reasons.add(r);
        }

        affiche("新用户首单立减", "注册即享出行优惠", "<h3>新用户首单立减</h3><p>完成注册后的第一笔行程可享受立减优惠。</p>", now - 86400000L * 3);
        affiche("春节期间服务说明", "假期照常接单", "<h3>春节期间服务说明</h3><p>春节期间平台照常提供叫车服务，高峰时段请提前叫车。</p>", now - 86400000L);
        notice(null, "欢迎使用", "感谢您的使用，祝您出行愉快！", now - 86400000L * 2);
        notice(null, "安全提示", "上车前请核对车牌号与司机信息。", now - 3600000L);

        pages.put("count_price_rule", "<h3>计价规则</h3><p>起步价" + startFee + "元（含" + startKm + "公里），超出部分每公里"
                + perKm + "元；时长费每分钟" + perMinute + "元。</p><p>司机到达后您迟到超过" + overdueMinutes
                + "分钟，另收等待费" + waitFee + "元。</p>");
        pages.put("passenger_cancel_rule", "<h3>取消规则</h3><p>司机到达上车地点前取消免费；司机到达后取消需支付取消费"
                + cancelFee + "元。</p><p>司机取消时，由其承担的取消费转入您的余额。</p>");
        pages.put("passenger_reg", "<h3>乘客注册协议</h3><p>使用本服务即表示您同意以手机号注册，并按计价规则支付车费。</p>");
        pages.put("passenger_guide", "<h3>乘车指南</h3><p>1. 选择上车地点与目的地；2. 查看预估价后叫车；3. 司机接单后请在上车点等候；4. 行程结束后支付并评价。</p>");
        contact.put("weixinName", "出行客服");
        contact.put("telephone", "01234567890");
        contact.put("position", "北京市海淀区示例路1号");
    }

    private void user(String phone, String name, String gender, String age, double balance, int... ratings) {
        User u = new User();
        u.id = users.size() + 1;
        u.phone = phone;
        u.nickName = name;
        u.gender = gender;
        u.age = age;
        u.balance = balance;
        for (int rating : ratings) u.ratings.add(rating);
        users.add(u);
    }

    private void driver(String phone, String name, String gender, float star, int service, String code, String color,
                        String car, String brand, double lat, double lng) {
        Driver d = new Driver();
        d.id = drivers.size() + 1;
        d.phone = phone;
        d.name = name;
        d.pic = "driver" + d.id + ".png";
        d.gender = gender;
        d.star = star;
        d.rated = service;
        d.service = service;
        d.carCode = code;
        d.carColor = color;
        d.carName = car;
        d.carBrand = brand;
        d.latitude = lat;
        d.longitude = lng;
        drivers.add(d);
    }

    private void affiche(String title, String sub, String content, long time) {
        Affiche a = new Affiche();
        a.id = affiches.size() + 1;
        a.type = 1;
        a.mainTitle = title;
        a.subTitle = sub;
        a.thumbnail = "affiche" + a.id + ".png";
        a.browse = "0";
        a.content = content;
        a.addTime = time;
        affiches.add(a);
    }

    Notice notice(Long passengerId, String title, String content, long time) {
        Notice n = new Notice();
        n.id = notices.size() + 1;
        n.passengerId = passengerId;
        n.title = title;
        n.content = content;
        n.addTime = time;
        notices.add(n);
        return n;
    }
}
