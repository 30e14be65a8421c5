/*
 * Part of the replacement backend (see ReplacementServer): users, captchas (the "SMS" is
 * printed to stdout: the SMS gateway stand-in), passwords, follows, dynamics, photos,
 * private messages, account and payments, nearby people and the radar service.
 */
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class UsersApi extends Store {

    private final Random random = new Random();

    UsersApi(JsonObject data) {
        super(data);
    }

    @Override
    void routes(Map<String, Handler> r) {
        r.put("users/login", this::login);
        r.put("users/isReg_other", q -> {
            JsonObject u = user(q.get("user_id"));
            JsonObject o = ok();
            o.addProperty("isReg", String.valueOf(u != null));
            o.addProperty("avatar", s(u, "image"));
            return o;
        });
        r.put("users/getCode", q -> user("mobile", q.get("mobile")) != null ? fail("该手机号已注册") : code(q.get("mobile")));
        r.put("users/getCode2", q -> user("mobile", q.get("mobile")) == null ? fail("该手机号未注册") : code(q.get("mobile")));
        r.put("users/reg", this::register);
        r.put("users/reg_other", this::registerOther);
        r.put("password/login/find/", this::findLoginPassword);
        r.put("password/pay/find/", q -> {
            JsonObject u = user(q.arg);
            if (u == null) return fail("用户不存在");
            if (q.get("password").isEmpty()) return fail("密码不能为空");
            if (!is(u, "mobile", q.get("mobile"))) return fail("手机号与账号不符");
            if (!checkCode(q.get("mobile"), q.get("code"))) return fail("验证码错误");
            account(q.arg).addProperty("paypass", q.get("password"));
            return ok();
        });
        r.put("password/login/edit/", q -> {
            JsonObject u = user(q.arg);
            if (u == null) return fail("用户不存在");
            if (!is(u, "password", q.get("old_password"))) return fail("原密码错误");
            if (q.get("password").isEmpty()) return fail("密码不能为空");
            u.addProperty("password", q.get("password"));
            return ok();
        });
        r.put("password/pay/edit/", q -> {
            if (user(q.arg) == null) return fail("用户不存在");
            JsonObject a = account(q.arg);
            if (!s(a, "paypass").isEmpty() && !is(a, "paypass", q.get("old_password"))) return fail("原密码错误");
            if (q.get("password").isEmpty()) return fail("密码不能为空");
            a.addProperty("paypass", q.get("password"));
            return ok();
        });

        r.put("users/view/", this::userView);
        r.put("users/edit/", this::edit);
        r.put("users/location/upload/", q -> {
            JsonObject u = user(q.arg);
            Double lat = q.dbl("lat"), lng = q.dbl("lng");
            if (u == null) return fail("用户不存在");
            if (lat == null || lng == null) return fail("位置无效");
            u.addProperty("lat", lat);
            u.addProperty("lng", lng);
            return ok();
        });
        r.put("users/avatar/edit/", q -> image(q, "image"));
        r.put("users/bg/edit/", q -> image(q, "index_image"));
        r.put("users/photo/add/", this::addPhotos);
        r.put("users/photo/delete/", q -> {
            List<String> ids = Arrays.asList(q.arg.split(","));
            if (count("photos", p -> ids.contains(s(p, "user_pics_id"))) == 0) return fail("照片不存在");
            remove("photos", p -> ids.contains(s(p, "user_pics_id")));
            return ok();
        });
        r.put("users/photo/", q -> {
            JsonObject o = ok();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : newest(where("photos", p -> is(p, "users_id", q.arg)))) rows.add(pick(p, "user_pics_id", "path", "createtime"));
            o.add("photoList", array(rows));
            return o;
        });
        r.put("users/attentions/save", q -> {
            String me = q.get("user_id"), other = q.get("user2_id");
            if (user(me) == null) return fail("请先登录");
            if (user(other) == null) return fail("用户不存在");
            if (me.equals(other)) return fail("不能关注自己");
            boolean follow = !following(me, other);
            if (follow) add("attentions", obj("user_id", me, "user2_id", other, "createtime", now()));
            else remove("attentions", a -> is(a, "user_id", me) && is(a, "user2_id", other));
            JsonObject o = ok();
            o.addProperty("attention", follow);
            return o;
        });
        r.put("attention/view/", q -> people(q, "attentionsList", "user_id", "user2_id"));
        r.put("attention/fans/", q -> people(q, "fansList", "user2_id", "user_id"));
        r.put("attention/dynamic/", q -> page(ok(), "dynamicList", dynamics(u -> following(q.arg, u), true), q));
        r.put("users/hot_dynamic", q -> {
            List<JsonObject> l = dynamics(u -> true, false);
            l.sort(Comparator.comparing((JsonObject o) -> -o.get("hits").getAsInt() - o.get("loveCount").getAsInt()));
            return page(ok(), "dynamicList", l, q);
        });
        r.put("users/dynamic/", q -> page(ok(), "dynamicList", dynamics(u -> u.equals(q.arg), true), q));

        r.put("message/get/", this::conversations);
        r.put("message/view/", this::conversation);
        r.put("message/save", q -> {
            String from = q.get("send_user_id"), to = q.get("accept_user_id"), text = q.get("content");
            if (user(from) == null) return fail("请先登录");
            if (user(to) == null) return fail("用户不存在");
            if (text.isEmpty()) return fail("内容不能为空");
            JsonObject m = add("messages", obj("message_id", newId(), "send_user_id", from, "accept_user_id", to,
                    "content", text, "createtime", now()));
            m.addProperty("read", false);
            return ok();
        });
        r.put("message/count/", q -> {
            JsonObject o = ok();
            o.addProperty("messageCount", String.valueOf(count("messages", m -> is(m, "accept_user_id", q.arg) && !m.get("read").getAsBoolean())));
            return o;
        });

        r.put("gift/list", q -> {
            JsonObject o = ok();
            o.add("giftList", arr("gifts"));
            return o;
        });
        r.put("gift/view/", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject g : newest(where("userGifts", g -> is(g, "accept_user_id", q.arg)))) {
                JsonObject row = pick(user(s(g, "send_user_id")), "users_id", "image", "nick_name", "sex");
                JsonObject gift = first("gifts", "gift_id", s(g, "gift_id"));
                row.addProperty("gift_image", s(gift, "gift_image"));
                row.addProperty("gift_name", s(gift, "gift_name"));
                row.addProperty("createtime", s(g, "createtime"));
                rows.add(row);
            }
            return page(ok(), "giftList", rows, q);
        });
        r.put("account/view/", q -> {
            if (user(q.arg) == null) return fail("用户不存在");
            JsonObject o = ok();
            o.add("account", account(q.arg));
            return o;
        });
        r.put("account/pay/", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : newest(where("payRecords", p -> is(p, "users_id", q.arg)))) {
                JsonObject row = pick(p, "pay_type", "createtime");
                row.add("amount", p.get("amount"));
                rows.add(row);
            }
            return page(ok(), "payList", rows, q);
        });
        r.put("pay/bi_product", q -> {
            JsonObject gift = first("gifts", "gift_id", q.get("gift_id"));
            if (user(q.get("send_user_id")) == null) return fail("请先登录");
            if (user(q.get("accept_user_id")) == null) return fail("用户不存在");
            if (gift == null) return fail("礼物不存在");
            int price = gift.get("price").getAsInt();
            if (!pay(q.get("send_user_id"), price, "送礼物", "")) return fail("余额不足");
            add("userGifts", obj("user_gift_id", newId(), "gift_id", q.get("gift_id"), "send_user_id", q.get("send_user_id"),
                    "accept_user_id", q.get("accept_user_id"), "createtime", now())).addProperty("price", price);
            return ok();
        });
        r.put("pay/bi_scan", q -> {
            JsonObject order = first("orders", "order_id", q.get("order_id"));
            if (user(q.get("user_id")) == null) return fail("请先登录");
            if (order == null) return fail("订单不存在");
            if (order.get("paid").getAsBoolean()) return fail("订单已支付");
            if (!pay(q.get("user_id"), order.get("price").getAsInt(), "扫码支付", q.get("order_id"))) return fail("余额不足");
            order.addProperty("paid", true);
            return ok();
        });

        r.put("specialty/view", q -> {
            JsonObject o = ok();
            o.add("specList", arr("specialties"));
            return o;
        });
        r.put("nearby/image", q -> {
            JsonObject o = ok();
            o.add("listImage", arr("nearbyImages"));
            return o;
        });
        r.put("nearby/view/", q -> nearby(q, false));
        r.put("nearby/like/", q -> nearby(q, true));
        r.put("nearby/find/upload/", q -> {
            JsonObject u = user(q.arg);
            if (u == null) return fail("用户不存在");
            u.addProperty("find", q.get("find"));
            return ok();
        });

        r.put("radar/upload", q -> {
            Double lat = q.dbl("lat"), lng = q.dbl("lng");
            if (q.get("userID").isEmpty()) return fail("no userID");
            if (lat == null || lng == null) return fail("no position");
            remove("radar", p -> is(p, "userID", q.get("userID")));
            JsonObject p = add("radar", obj("userID", q.get("userID"), "comments", q.get("comments"), "createtime", now()));
            p.addProperty("lat", lat);
            p.addProperty("lng", lng);
            return ok();
        });
        r.put("radar/nearby", this::radar);
    }

    JsonObject user(String key, String val) {
        return val.isEmpty() ? null : first("users", key, val);
    }

    private JsonObject login(Req q) {
        String name = q.get("userName"), pw = md5(q.get("password"));
        for (JsonObject u : where("users", u -> (is(u, "nick_name", name) || is(u, "mobile", name)) && is(u, "password", pw))) {
            JsonObject o = ok();
            o.addProperty("users_id", s(u, "users_id"));
            o.addProperty("avatar", s(u, "image"));
            return o;
        }
        return fail("用户名或者密码错误");
    }

    /** Makes a captcha for the mobile and "sends" it: printed to stdout, and in the reply as code. */
    private JsonObject code(String mobile) {
        if (!mobile.matches("1\\d{10}")) return fail("手机号格式不正确");
        String code = String.format("%06d", random.nextInt(1000000));
        remove("captchas", c -> is(c, "mobile", mobile));
        add("captchas", obj("mobile", mobile, "code", code, "createtime", now()));
        System.out.println("[SMS to " + mobile + "] 您的验证码是 " + code);
        JsonObject o = ok();
        o.addProperty("code", code);
        return o;
    }

    /** True when code is the captcha last sent to mobile; the captcha is then used up. */
    private boolean checkCode(String mobile, String code) {
        if (code.isEmpty() || count("captchas", c -> is(c, "mobile", mobile) && is(c, "code", code)) == 0) return false;
        remove("captchas", c -> is(c, "mobile", mobile));
        return true;
    }

    private JsonObject register(Req q) {
        String nick = q.get("nick_name"), mobile = q.get("mobile");
        if (nick.isEmpty() || mobile.isEmpty() || q.get("password").isEmpty()) return fail("请填写完整信息");
        if (user("nick_name", nick) != null) return fail("昵称已被使用");
        if (user("mobile", mobile) != null) return fail("该手机号已注册");
        if (!checkCode(mobile, q.get("code"))) return fail("验证码错误");
        return registered(newUser(newId(), nick, mobile, q.get("password"), q.get("sex"), "", ""));
    }

    private JsonObject registerOther(Req q) {
        String id = q.get("user_id"), nick = q.get("nick_name");
        if (id.isEmpty() || nick.isEmpty()) return fail("请填写完整信息");
        if (user(id) != null) return fail("该账号已注册");
        if (user("nick_name", nick) != null) return fail("昵称已被使用");
        return registered(newUser(id, nick, "", "", q.get("sex"), q.get("platform"), q.get("avatar")));
    }

    private JsonObject newUser(String id, String nick, String mobile, String password, String sex, String platform, String image) {
        return add("users", obj("users_id", id, "nick_name", nick, "mobile", mobile, "password", password, "image", image,
                "index_image", "", "sex", sex, "sign", "", "type_name", "新人", "specialty", "", "love", "", "find", "",
                "platform", platform, "createtime", now()));
    }

    private JsonObject registered(JsonObject u) {
        JsonObject o = ok();
        o.addProperty("users_id", s(u, "users_id"));
        o.addProperty("avatar", s(u, "image"));
        return o;
    }

    private JsonObject findLoginPassword(Req q) {
        JsonObject u = user("nick_name", q.arg);
        if (u == null) return fail("用户不存在");
        if (q.get("password").isEmpty()) return fail("密码不能为空");
        if (!is(u, "mobile", q.get("mobile"))) return fail("手机号与账号不符");
        if (!checkCode(q.get("mobile"), q.get("code"))) return fail("验证码错误");
        u.addProperty("password", q.get("password"));
        return ok();
    }

    private JsonObject userView(Req q) {
        JsonObject u = user(q.arg);
        if (u == null) return fail("用户不存在");
        String id = q.arg;
        JsonObject info = pick(u, "users_id", "image", "index_image", "nick_name", "type_name", "sign", "sex", "specialty", "love", "find");
        info.addProperty("dynamicCount", dynamics(id::equals, true).size());
        info.addProperty("giftCount", count("userGifts", g -> is(g, "accept_user_id", id)));
        info.addProperty("fansCount", count("attentions", a -> is(a, "user2_id", id)));
        info.addProperty("attentionCount", count("attentions", a -> is(a, "user_id", id)));
        info.addProperty("photoCount", count("photos", p -> is(p, "users_id", id)));
        info.addProperty("worksCount", count("works", w -> is(w, "user_id", id)));
        info.addProperty("attention", following(q.get("local_user_id"), id));
        JsonObject o = ok();
        o.add("userInfo", info);
        o.addProperty("attention", info.get("attention").getAsBoolean());
        return o;
    }

    private JsonObject edit(Req q) {
        JsonObject u = user(q.arg);
        if (u == null) return fail("用户不存在");
        if (q.has("nick_name")) {
            JsonObject other = user("nick_name", q.get("nick_name"));
            if (q.get("nick_name").isEmpty()) return fail("昵称不能为空");
            if (other != null && other != u) return fail("昵称已被使用");
        }
        for (String k : new String[]{"nick_name", "sign", "love", "sex", "find"}) if (q.has(k)) u.addProperty(k, q.get(k));
        if (q.has("spec")) u.addProperty("specialty", q.get("spec"));
        if (q.has("specialty")) u.addProperty("specialty", q.get("specialty"));
        return ok();
    }

    /** Avatar or background upload (multipart "file"): stored under files/, the user's field set. */
    private JsonObject image(Req q, String field) {
        JsonObject u = user(q.arg);
        Upload f = q.files.get("file");
        if (u == null) return fail("用户不存在");
        if (f == null) return fail("没有上传文件");
        String path = save(f);
        u.addProperty(field, path);
        JsonObject o = ok();
        o.addProperty("path", path);
        return o;
    }

    private JsonObject addPhotos(Req q) {
        if (user(q.arg) == null) return fail("用户不存在");
        if (q.files.isEmpty()) return fail("没有上传文件");
        String batch = newId(), time = now();
        for (Upload f : q.files.values()) {
            add("photos", obj("user_pics_id", newId(), "users_id", q.arg, "path", save(f), "batch_id", batch, "createtime", time));
        }
        return ok();
    }

    /** Users on one side of the follows whose other side is the path's user, latest follow first. */
    private JsonObject people(Req q, String key, String side, String other) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : newest(where("attentions", a -> is(a, side, q.arg)))) {
            JsonObject u = user(s(a, other));
            if (u != null) rows.add(person(u));
        }
        return page(ok(), key, rows, q);
    }

    private JsonObject conversations(Req q) {
        Map<String, JsonObject> last = new LinkedHashMap<>();
        for (JsonObject m : newest(where("messages", m -> is(m, "send_user_id", q.arg) || is(m, "accept_user_id", q.arg)))) {
            String other = is(m, "send_user_id", q.arg) ? s(m, "accept_user_id") : s(m, "send_user_id");
            if (last.containsKey(other) || user(other) == null) continue;
            JsonObject row = pick(user(other), "nick_name", "image", "sex");
            row.addProperty("send_user_id", other);
            row.addProperty("content", s(m, "content"));
            row.addProperty("createtime", s(m, "createtime"));
            row.addProperty("unread", count("messages", x -> is(x, "send_user_id", other) && is(x, "accept_user_id", q.arg) && !x.get("read").getAsBoolean()));
            last.put(other, row);
        }
        return page(ok(), "messageList", new ArrayList<>(last.values()), q);
    }

    private JsonObject conversation(Req q) {
        String me = q.arg, other = q.get("user2_id");
        List<JsonObject> l = newest(where("messages", m -> is(m, "send_user_id", me) && is(m, "accept_user_id", other)
                || is(m, "send_user_id", other) && is(m, "accept_user_id", me)));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : l) {
            JsonObject row = pick(m, "message_id", "send_user_id", "accept_user_id", "content", "createtime");
            JsonObject from = user(s(m, "send_user_id"));
            row.addProperty("nick_name", s(from, "nick_name"));
            row.addProperty("image", s(from, "image"));
            rows.add(row);
            if (is(m, "accept_user_id", me)) m.addProperty("read", true);
        }
        // pages from the newest, each page in time order
        JsonObject o = page(ok(), "messageList", rows, q);
        java.util.Collections.reverse(o.getAsJsonArray("messageList").asList());
        return o;
    }

    JsonObject account(String uid) {
        JsonObject a = first("accounts", "users_id", uid);
        if (a == null) {
            a = add("accounts", obj("users_id", uid, "paypass", ""));
            a.addProperty("balance", 0);
        }
        return a;
    }

    /** Takes price 乐王币 from the user's balance and records it; false when the balance is short. */
    private boolean pay(String uid, int price, String type, String orderId) {
        JsonObject a = account(uid);
        if (d(a, "balance") < price) return false;
        a.addProperty("balance", (long) d(a, "balance") == d(a, "balance") ? (Number) ((long) d(a, "balance") - price) : d(a, "balance") - price);
        add("payRecords", obj("pay_id", newId(), "users_id", uid, "pay_type", type, "createtime", now(), "order_id", orderId)).addProperty("amount", price);
        return true;
    }

    /** The path's users in its order, filtered by sex, nick_name (contained) and instrument (a specialty). */
    private JsonObject nearby(Req q, boolean like) {
        String[] likes = s(user(q.get("user_id")), "love").split(",");
        List<JsonObject> rows = new ArrayList<>();
        for (String id : q.arg.split(",")) {
            JsonObject u = user(id);
            if (u == null || !q.get("sex").isEmpty() && !is(u, "sex", q.get("sex"))
                    || !s(u, "nick_name").contains(q.get("nick_name"))
                    || !q.get("instrument").isEmpty() && !Arrays.asList(s(u, "specialty").split(",")).contains(q.get("instrument"))) continue;
            JsonObject row = pick(u, "users_id", "image", "nick_name", "sex", "specialty", "find", "sign");
            row.addProperty("fansCount", count("attentions", a -> is(a, "user2_id", id)));
            row.addProperty("worksCount", count("works", w -> is(w, "user_id", id)));
            row.addProperty("giftCount", count("userGifts", g -> is(g, "accept_user_id", id)));
            if (like) {
                List<String> shared = new ArrayList<>(Arrays.asList(s(u, "love").split(",")));
                shared.retainAll(Arrays.asList(likes));
                shared.remove("");
                row.addProperty("tag", String.join(",", shared));
            } else {
                row.addProperty("tag", "");
            }
            rows.add(row);
        }
        JsonObject o = ok();
        o.add("nearbyList", array(rows));
        return o;
    }

    /** Radar search: last positions within radius of lat/lng, nearest (or farthest) first, paged from 0. */
    private JsonObject radar(Req q) {
        Double lat = q.dbl("lat"), lng = q.dbl("lng");
        if (lat == null || lng == null) return fail("no position");
        int radius = q.num("radius", 100000), cap = Math.max(1, q.num("pageCapacity", 10)), page = Math.max(0, q.num("pageNum", 0));
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject p : where("radar", p -> !is(p, "userID", q.get("userID")))) {
            long m = Math.round(metres(lat, lng, d(p, "lat"), d(p, "lng")));
            if (m > radius) continue;
            JsonObject h = pick(p, "userID", "comments");
            h.addProperty("lat", d(p, "lat"));
            h.addProperty("lng", d(p, "lng"));
            h.addProperty("distance", m);
            hits.add(h);
        }
        Comparator<JsonObject> near = Comparator.comparing(h -> h.get("distance").getAsLong());
        hits.sort(q.get("sort").equals("far") ? near.reversed() : near);
        if (page * cap >= hits.size()) return fail("no result");
        JsonObject o = ok();
        o.addProperty("totalNum", hits.size());
        o.addProperty("pageNum", page);
        o.addProperty("totalPage", (hits.size() + cap - 1) / cap);
        o.add("list", array(hits.subList(page * cap, Math.min(hits.size(), (page + 1) * cap))));
        return o;
    }
}
