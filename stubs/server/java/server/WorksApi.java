/*
 * Part of the replacement backend (see ReplacementServer): works (detail, lists, hits, likes),
 * comments and their praises, favourites, play lists, the home page, styles, activities,
 * music spaces and the share page.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class WorksApi extends Store {

    WorksApi(JsonObject data) {
        super(data);
    }

    @Override
    void routes(Map<String, Handler> r) {
        r.put("works/view/", this::detail);
        r.put("works/hits/edit/", q -> {
            JsonObject w = work(q.arg);
            if (w == null) return fail("作品不存在");
            w.addProperty("hits", w.get("hits").getAsInt() + 1);
            return ok();
        });
        r.put("works/next/", q -> step(q.arg, 1));
        r.put("works/previous/", q -> step(q.arg, -1));
        r.put("works/flowers/save", q -> {
            String wid = q.has("work_id") ? q.get("work_id") : q.get("works_id"), uid = q.get("user_id");
            if (user(uid) == null) return fail("请先登录");
            if (work(wid) == null) return fail("作品不存在");
            boolean love = count("loves", l -> is(l, "works_id", wid) && is(l, "users_id", uid)) == 0;
            if (love) add("loves", obj("works_id", wid, "users_id", uid, "createtime", now()));
            else remove("loves", l -> is(l, "works_id", wid) && is(l, "users_id", uid));
            JsonObject o = ok();
            o.addProperty("love", love);
            return o;
        });
        r.put("works/index", this::ranking);
        r.put("works/all", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject w : newest(works(q.get("style")))) rows.add(workRow(w));
            return page(ok(), "worksList", rows, q);
        });
        r.put("works/classify", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject w : newest(works(q.get("style")))) {
                JsonObject row = workRow(w);
                row.addProperty("path", s(w, "audio"));
                rows.add(row);
            }
            return page(ok(), "worksList", rows, q);
        });
        r.put("works/style/view", q -> {
            JsonObject o = ok();
            o.add("worksList", arr("styles"));
            return o;
        });
        r.put("works/comments/save", q -> {
            String target = q.has("works_id") ? q.get("works_id") : q.get("work_id");
            if (user(q.get("user_id")) == null) return fail("请先登录");
            if (work(target) == null && first("playLists", "play_list_id", target) == null) return fail("作品不存在");
            if (q.get("content").isEmpty()) return fail("评论内容不能为空");
            add("comments", obj("works_comment_id", newId(), "target_id", target, "users_id", q.get("user_id"),
                    "content", q.get("content"), "createtime", now()));
            return ok();
        });
        r.put("works/comments/", q -> {
            List<JsonObject> rows = comments(q.arg, q.get("user_id"));
            JsonObject o = ok();
            o.addProperty("commentCount", rows.size());
            return page(o, "pd", rows, q);
        });
        r.put("works/best_comments/", q -> {
            List<JsonObject> rows = comments(q.arg, q.get("user_id"));
            rows.removeIf(c -> c.get("love").getAsInt() == 0);
            rows.sort(Comparator.comparing((JsonObject c) -> -c.get("love").getAsInt()));
            rows = rows.subList(0, Math.min(3, rows.size()));
            JsonObject o = ok();
            o.addProperty("commentCount", rows.size());
            o.add("pd", array(rows));
            return o;
        });
        r.put("works/", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject w : newest(where("works", w -> is(w, "user_id", q.arg)))) rows.add(workRow(w));
            return page(ok(), "worksList", rows, q);
        });
        r.put("comments/save", q -> {
            String cid = q.get("comment_id"), uid = q.get("user_id");
            if (user(uid) == null) return fail("请先登录");
            if (first("comments", "works_comment_id", cid) == null) return fail("评论不存在");
            boolean praised = count("praises", p -> is(p, "comment_id", cid) && is(p, "users_id", uid)) == 0;
            if (praised) add("praises", obj("comment_id", cid, "users_id", uid, "createtime", now()));
            else remove("praises", p -> is(p, "comment_id", cid) && is(p, "users_id", uid));
            JsonObject o = ok();
            o.addProperty("praised", praised);
            return o;
        });

        r.put("favorite/save", q -> {
            String target = q.get("works_id"), uid = q.get("user_id");
            if (user(uid) == null) return fail("请先登录");
            if (work(target) == null && first("playLists", "play_list_id", target) == null) return fail("作品不存在");
            boolean fav = !favorite(target, uid);
            if (fav) add("favorites", obj("users_id", uid, "target_id", target, "createtime", now()));
            else remove("favorites", f -> is(f, "target_id", target) && is(f, "users_id", uid));
            JsonObject o = ok();
            o.addProperty("favorite", fav);
            return o;
        });
        r.put("favorite/view/", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject f : newest(where("favorites", f -> is(f, "users_id", q.arg)))) {
                String id = s(f, "target_id");
                JsonObject w = work(id), pl = first("playLists", "play_list_id", id);
                if (w == null && pl == null) continue;
                JsonObject row = w != null ? workRow(w) // a play list (list 1) as a favourites row
                        : obj("works_id", id, "work_title", s(pl, "play_list_title"), "path", s(pl, "cover"));
                if (w == null) {
                    row.add("hits", pl.get("hits"));
                    row.addProperty("commentCount", comments(id));
                    row.addProperty("favoriteCount", favorites(id));
                }
                row.addProperty("list", w != null ? 0 : 1);
                rows.add(row);
            }
            return page(ok(), "favoriteList", rows, q);
        });
        r.put("play_list/view/", q -> {
            JsonObject pl = first("playLists", "play_list_id", q.arg);
            if (pl == null) return fail("歌单不存在");
            JsonObject pd = pick(pl, "play_list_id", "play_list_title", "bz", "cover");
            pd.addProperty("favoriteCount", favorites(q.arg));
            pd.addProperty("commentCount", comments(q.arg));
            pd.add("share_count", pl.get("share_count"));
            pd.add("hits", pl.get("hits"));
            pd.addProperty("worksCount", pl.getAsJsonArray("works").size());
            pd.addProperty("favorite", favorite(q.arg, q.get("user_id")));
            List<JsonObject> rows = new ArrayList<>();
            pl.getAsJsonArray("works").forEach(id -> {
                JsonObject w = work(id.getAsString());
                if (w != null) rows.add(workRow(w));
            });
            JsonObject o = ok();
            o.add("pd", pd);
            o.add("worksList", array(rows));
            return o;
        });

        r.put("index/list", q -> {
            JsonObject o = ok();
            o.add("adList", arr("ads"));
            o.add("tjList", section(w -> w.has("tj") && w.get("tj").getAsBoolean()));
            o.add("artistList", section(w -> is(user(s(w, "user_id")), "type_name", "艺人")));
            o.add("usersList", section(w -> is(user(s(w, "user_id")), "type_name", "歌手")));
            o.add("newUsersList", section(w -> is(user(s(w, "user_id")), "type_name", "新人")));
            return o;
        });
        r.put("love/view", q -> {
            JsonObject o = ok();
            o.add("loveList", arr("styles"));
            return o;
        });
        r.put("activity/view", q -> {
            int type = q.num("type", 0);
            List<JsonObject> l = where("activities", a -> type == 0 || a.get("type").getAsInt() == type);
            l.sort(Comparator.comparing((JsonObject a) -> s(a, "startdate") + s(a, "starttime")).reversed());
            return page(ok(), "activityList", l, q);
        });
        r.put("space/view", this::space);
        r.put("share/work_share/", q -> {
            JsonObject w = work(q.arg);
            if (w == null) return "<html><body>作品不存在</body></html>";
            String author = s(user(s(w, "user_id")), "nick_name");
            return "<html><head><meta charset=\"UTF-8\"><title>" + s(w, "work_title") + "</title></head><body><h1>"
                    + s(w, "work_title") + "</h1><p>" + author + "</p><img src=\"../../../" + s(w, "cover")
                    + "\"><audio controls src=\"../../../" + s(w, "audio") + "\"></audio></body></html>";
        });
    }

    private JsonObject work(String id) {
        return id.isEmpty() ? null : first("works", "works_id", id);
    }

    private List<JsonObject> works(String style) {
        return where("works", w -> style.isEmpty() || is(w, "style", style));
    }

    private JsonObject detail(Req q) {
        JsonObject w = work(q.arg);
        if (w == null) return fail("作品不存在");
        String me = q.get("user_id");
        JsonObject author = user(s(w, "user_id"));
        JsonObject pd = pick(w, "works_id", "user_id", "work_title", "detail", "createtime", "cover", "style", "lyrics");
        for (String k : new String[]{"image", "nick_name", "sex", "type_name"}) pd.addProperty(k, s(author, k));
        pd.addProperty("path", s(w, "audio"));
        pd.add("hits", w.get("hits"));
        pd.addProperty("commentsCount", comments(q.arg));
        pd.addProperty("flowerCount", loves(q.arg));
        pd.addProperty("favoriteCount", favorites(q.arg));
        pd.addProperty("love", count("loves", l -> is(l, "works_id", q.arg) && is(l, "users_id", me)) > 0);
        pd.addProperty("favorite", favorite(q.arg, me));
        pd.addProperty("attention", String.valueOf(following(me, s(w, "user_id"))));
        JsonArray photos = new JsonArray();
        w.getAsJsonArray("photos").forEach(p -> photos.add(obj("path", p.getAsString())));
        pd.add("photos", photos);
        JsonArray flowers = new JsonArray();
        for (JsonObject l : newest(where("loves", l -> is(l, "works_id", q.arg)))) {
            JsonObject f = obj("send_user_id", s(l, "users_id"), "image", s(user(s(l, "users_id")), "image"));
            f.addProperty("flowerCount", 1);
            flowers.add(f);
        }
        pd.add("flowerUsers", flowers);
        JsonObject o = ok();
        o.add("pd", pd);
        return o;
    }

    /** The work after (or before) this one in the store's order, wrapping around. */
    private JsonObject step(String id, int by) {
        JsonArray a = arr("works");
        for (int i = 0; i < a.size(); i++) {
            if (is(a.get(i).getAsJsonObject(), "works_id", id)) {
                JsonObject o = ok();
                o.addProperty("work_id", s(a.get(Math.floorMod(i + by, a.size())).getAsJsonObject(), "works_id"));
                return o;
            }
        }
        return fail("作品不存在");
    }

    /** Ranking: by style; nearest author first when lat/lng are sent (distance filled), else by hits. */
    private JsonObject ranking(Req q) {
        Double lat = q.dbl("lat"), lng = q.dbl("lng");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject w : works(q.get("style"))) {
            JsonObject row = workRow(w), u = user(s(w, "user_id"));
            double m = lat == null || lng == null || u == null || !u.has("lat") ? Double.MAX_VALUE
                    : metres(lat, lng, d(u, "lat"), d(u, "lng"));
            if (m < Double.MAX_VALUE) row.addProperty("distance", distance(m));
            row.addProperty("metres", m);
            rows.add(row);
        }
        rows.sort(Comparator.comparing((JsonObject o) -> o.get("metres").getAsDouble())
                .thenComparing(o -> -o.get("hits").getAsInt()));
        rows.forEach(o -> o.remove("metres"));
        return page(ok(), "worksList", rows, q);
    }

    private JsonArray section(java.util.function.Predicate<JsonObject> p) {
        List<JsonObject> l = where("works", p);
        l.sort(Comparator.comparing((JsonObject w) -> -w.get("hits").getAsInt()));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject w : l) rows.add(pick(workRow(w), "works_id", "path", "work_title", "nick_name"));
        return array(rows);
    }

    /** The comments on a work (or play list), newest first, with praises and the viewer's own. */
    private List<JsonObject> comments(String target, String me) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : newest(where("comments", c -> is(c, "target_id", target)))) {
            String cid = s(c, "works_comment_id");
            JsonObject row = pick(c, "works_comment_id", "content", "createtime");
            row.addProperty("user_id", s(c, "users_id"));
            JsonObject u = user(s(c, "users_id"));
            for (String k : new String[]{"image", "nick_name", "sex"}) row.addProperty(k, s(u, k));
            row.addProperty("love", count("praises", p -> is(p, "comment_id", cid)));
            row.addProperty("praised", count("praises", p -> is(p, "comment_id", cid) && is(p, "users_id", me)) > 0);
            rows.add(row);
        }
        return rows;
    }

    /** The space nearest to lat/lng (the first without them), with its pictures and activities. */
    private JsonObject space(Req q) {
        Double lat = q.dbl("lat"), lng = q.dbl("lng");
        List<JsonObject> spaces = all("spaces");
        if (spaces.isEmpty()) return fail("没有乐王空间");
        if (lat != null && lng != null) spaces.sort(Comparator.comparing(s -> metres(lat, lng, d(s, "lat"), d(s, "lng"))));
        JsonObject sp = spaces.get(0);
        String id = s(sp, "yuewangkongjian_id");
        JsonObject info = pick(sp, "yuewangkongjian_id", "dorvitra_name", "address", "phone");
        JsonArray pics = new JsonArray();
        sp.getAsJsonArray("pics").forEach(p -> pics.add(obj("logo", p.getAsString(), "yuewangkongjian_id", id)));
        info.add("pics", pics);
        JsonObject o = ok();
        o.add("spaceInfo", info);
        o.add("activityList", array(where("activities", a -> is(a, "space_id", id))));
        return o;
    }
}
