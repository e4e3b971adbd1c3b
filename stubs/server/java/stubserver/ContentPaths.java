// Stand-in backend, part 2: the content lists (shelf, library tabs, recommendations, search), from
// the store's items (data/content.json).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

public class ContentPaths {
    static final int PAGE = 10;
    static final List<JSONObject> items = new ArrayList<>();

    static void register() throws Exception {
        JSONArray all = new JSONObject(Files.readString(StubServer.store.dir.resolve("content.json"))).getJSONArray("items");
        for (int i = 0; i < all.length(); i++) items.add(all.getJSONObject(i));

        // the shelf's first items for a level, and the essay, AI and listening items
        StubServer.path("reader/load/shelfrecommend/4000", r -> list(r, it -> inList(it, "shelf") && level(it) <= Math.max(3, number(r.get("stage")))));
        StubServer.path("reader/load/shelfrecommend/5000", r -> list(r, it -> inList(it, "essay")));
        StubServer.path("reader/load/shelfrecommend/6000", r -> list(r, it -> inList(it, "ai")));
        StubServer.path("reader/load/shelfrecommend/3000", r -> list(r, it -> inList(it, "ting")));
        StubServer.path("reader/load/recommend/1000", r -> list(r, it -> inList(it, "recommend")));
        StubServer.path("reader/load/list", r -> {
            if ("getIcon".equals(r.get("op"))) {
                JSONObject it = item(r.get("type"), r.get("x_id"));
                return Reply.json(it == null ? new JSONObject().put("r", "error") : new JSONObject().put("r", "success").put("icon", it.optString("icon")));
            }
            // t=0: the items beside the one being read (xid), of any type
            if ("0".equals(r.get("t"))) return list(r, it -> !it.optString("x_id").equals(r.get("xid")) && inList(it, "recommend"));
            return list(r, it -> ofType(it, r));
        });
        StubServer.path("reader/load/kelist", r -> list(r, it -> ofType(it, r) && matches(it, r.get("key"))));
        StubServer.path("reader/load/mult_web_image_simple", r -> list(r, it -> ofType(it, r) && matches(it, r.get("key"))));
        // short videos: the newest id, then the items of the ids the app asks for (or a search)
        StubServer.path("shortvideo/check", r -> {
            int max = 0;
            for (JSONObject it : items) {
                if ("1".equals(it.optString("type"))) max = Math.max(max, number(it.optString("x_id")));
            }
            return Reply.json(new JSONObject().put("r", "success").put("data", max));
        });
        for (String p : new String[]{"reader/load/mult_shortVideo", "reader/load/mult_shortVideo_first_v2", "reader/load/mult_shortVideo_simple"}) {
            StubServer.path(p, r -> list(r, it -> "1".equals(it.optString("type"))
                    && (r.get("ids").isEmpty() ? matches(it, r.get("key")) : ("," + r.get("ids") + ",").contains("," + it.optString("x_id") + ","))));
        }
        StubServer.path("reader/load/mult_shortVideo_v3", r -> list(r, it -> "1".equals(it.optString("type")) && matches(it, r.get("keyword"))));
        // an article page of a web item (its text)
        StubServer.prefix("news/detail/", r -> {
            for (JSONObject it : items) {
                if (it.has("text") && it.optString("url").endsWith("/" + r.path)) {
                    return Reply.html("<html><head><meta charset=\"utf-8\"><title>" + it.optString("title") + "</title></head><body><h3>"
                            + it.optString("title") + "</h3><p>" + it.optString("text") + "</p></body></html>");
                }
            }
            return Reply.notFound();
        });
        // a page of a picture book or course: its image and the regions whose clips are read out
        StubServer.path("reader/data/load/image", r -> {
            JSONObject it = item(r.get("type"), r.get("x_id"));
            JSONArray book = it == null ? null : it.optJSONArray("book");
            for (int i = 0; book != null && i < book.length(); i++) {
                JSONObject pg = book.getJSONObject(i);
                if (pg.getInt("page_id") != number(r.get("page_id")) && !(number(r.get("page_id")) <= 1 && i == 0)) continue;
                JSONArray voice = new JSONArray();
                JSONArray regions = pg.getJSONArray("regions");
                for (int k = 0; k < regions.length(); k++) {
                    JSONObject g = regions.getJSONObject(k);
                    JSONArray b = g.getJSONArray("box");
                    String clip = "https://download.reader-app.example/bookmp3/" + it.getString("x_id") + "/" + pg.getInt("page_id") + "/" + (k + 1) + ".mp3";
                    voice.put(new JSONObject().put("x_id", it.getInt("x_id")).put("page_id", pg.getInt("page_id"))
                            .put("location", (k + 1) + "|1|1000|800|" + b.getInt(0) + "|" + b.getInt(1) + "|" + b.getInt(2) + "|" + b.getInt(3) + "|1")
                            .put("voice_mark_1", clip).put("voice_mark_2", clip).put("content", g.getString("en") + "\n" + g.getString("zh"))
                            .put("duration", 1000));
                }
                JSONObject page = new JSONObject().put("x_id", it.getInt("x_id")).put("page_id", pg.getInt("page_id"))
                        .put("pre_id", pg.getInt("pre_id")).put("next_id", pg.getInt("next_id"))
                        .put("content", "<p><img src=\"/" + pg.getString("image") + "\"></p>").put("ci_hui", pg.getString("ci_hui"));
                return Reply.json(new JSONObject().put("r", "success").put("type", number(r.get("type"))).put("page", page).put("voice", voice));
            }
            return Reply.json(new JSONObject().put("r", "error"));
        });
        // the word essay: a short text that uses the home list's words, one sentence each
        StubServer.prefix("essay/", r -> {
            String q = java.net.URLDecoder.decode(r.path.substring("essay/".length()), java.nio.charset.StandardCharsets.UTF_8);
            StringBuilder body = new StringBuilder();
            for (String w : q.split("[\\s,]+")) {
                w = w.replaceAll("^[+-]+", "");
                if (w.isEmpty()) continue;
                Store.Word word = StubServer.store.word(w);
                body.append(word != null && word.exampleEn.toLowerCase().contains(w.toLowerCase()) ? word.exampleEn
                        : "Today I learned the word " + w + ", and I can use " + w + " in a sentence.").append(' ');
            }
            if (body.length() == 0) body.append("Add some words to your list, and an essay will be written with them.");
            return Reply.html("<html><head><meta charset=\"utf-8\"><title>Essay</title></head><body><h3>Essay</h3><p>" + body.toString().trim() + "</p></body></html>");
        });
        // a novel: en.txt and zh.txt with "[n]" paragraph numbers ("#" marks a chapter title), and
        // ch.txt with the store's words of each paragraph
        StubServer.prefix("reader/data/load/novel/hdsfha/", r -> {
            JSONObject it = item("4", r.path.substring(r.path.lastIndexOf('/') + 1));
            if (it == null || !it.has("novel")) return Reply.notFound();
            JSONArray n = it.getJSONArray("novel");
            StringBuilder en = new StringBuilder(), zh = new StringBuilder(), ch = new StringBuilder();
            for (int i = 0; i < n.length(); i++) {
                String e = n.getJSONArray(i).getString(0);
                en.append('[').append(i + 1).append(']').append(e).append('\n');
                zh.append('[').append(i + 1).append(']').append(n.getJSONArray(i).getString(1)).append('\n');
                StringBuilder words = new StringBuilder();
                for (String w : e.toLowerCase().split("[^a-z]+")) {
                    if (StubServer.store.word(w) != null && words.indexOf(w) < 0) words.append(words.length() == 0 ? "" : ",").append(w);
                }
                if (words.length() > 0) ch.append('[').append(i + 1).append(']').append(words).append('\n');
            }
            java.util.Map<String, String> files = new java.util.LinkedHashMap<>();
            files.put("en.txt", en.toString());
            files.put("zh.txt", zh.toString());
            files.put("ch.txt", ch.toString());
            return WordData.zip(files);
        });
        // courses: news/ke/detail/<kid>/<page count>/<page>/<video count>/<reading id>/<chapter>
        StubServer.prefix("news/ke/detail/", r -> {
            String[] f = r.path.split("/");
            JSONArray page = kePage(number(f[7]), number(f[3]), number(f[5]));
            if (page == null) return Reply.notFound();
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < page.length(); i++) {
                body.append("<span class=\"sen\" data-n=\"").append(i + 1).append("\">").append(page.getString(i)).append("</span> ");
            }
            return Reply.html("<html><head><meta charset=\"utf-8\"><title>" + keChapter(number(f[7]), number(f[3])).getString("title")
                    + "</title></head><body><p>" + body + "</p></body></html>");
        });
        // the words of a course page that the store knows, with their meaning and example
        StubServer.path("get/pagewords", r -> {
            JSONArray data = new JSONArray();
            for (JSONObject it : items) {
                if (!it.has("ke")) continue;
                JSONArray page = kePage(number(it.optString("x_id")), number(r.get("kid")), number(r.get("page_num")));
                for (int i = 0; page != null && i < page.length(); i++) {
                    for (String w : page.getString(i).toLowerCase().split("[^a-z]+")) {
                        Store.Word word = StubServer.store.word(w);
                        if (word != null && data.toString().indexOf("\"" + w + "\"") < 0) {
                            data.put(new JSONObject().put("title", word.title).put("note", word.meaning).put("note_detail", word.exampleEn));
                        }
                    }
                }
            }
            return Reply.json(new JSONObject().put("r", "success").put("data", data));
        });
        // a course page count, or the first page of the next chapter ("end" after the last)
        StubServer.path("get/nextpage", r -> {
            for (JSONObject it : items) {
                JSONArray ke = it.optJSONArray("ke");
                for (int c = 0; ke != null && c < ke.length(); c++) {
                    JSONObject ch = ke.getJSONObject(c);
                    if ("__get_page_count__".equals(r.get("op")) && ch.getInt("kid") == number(r.get("kid"))) {
                        return Reply.json(new JSONObject().put("r", "success").put("data", String.valueOf(ch.getJSONArray("pages").length())));
                    }
                    if (it.optString("x_id").equals(r.get("reading_id")) && c + 1 == number(r.get("chapter_num"))) {
                        return Reply.json(new JSONObject().put("r", "success").put("data", c + 1 < ke.length() ? keUrl(it, c + 1, 1) : "end"));
                    }
                }
            }
            return Reply.json(new JSONObject().put("r", "error"));
        });
        StubServer.path("get/mulu", r -> {
            JSONObject it = item("12", r.get("reading_id"));
            if (it == null || !it.has("ke")) return Reply.json(new JSONObject().put("r", "error"));
            JSONArray data = new JSONArray();
            JSONArray ke = it.getJSONArray("ke");
            for (int c = 0; c < ke.length(); c++) {
                data.put(new JSONObject().put("title", ke.getJSONObject(c).getString("title")).put("url", keUrl(it, c, 1)));
            }
            return Reply.json(new JSONObject().put("r", "success").put("title", it.optString("title")).put("data", data));
        });
        // a video may be watched unless the item is for VIP users only and the user isn't one
        StubServer.path("video/access", r -> {
            JSONObject it = item(r.get("type"), r.get("x_id"));
            Store.User u = StubServer.store.user(r.get("uid"));
            boolean vip = u != null && u.hash.equals(r.get("h")) && u.vip == 1;
            return Reply.json(new JSONObject().put("r", it == null ? "error" : !"1".equals(it.optString("isVip")) || vip ? "success" : "limit"));
        });
        for (String p : new String[]{"reader/ffvip", "reader/getvipfee/ffvip"}) {
            StubServer.path(p, r -> {
                java.util.Properties s = StubServer.store.settings;
                return Reply.json(new JSONObject().put("r", "success").put("title", s.getProperty("vip.title")).put("fee", s.getProperty("vip.fee"))
                        .put("peroid", s.getProperty("vip.period")).put("body", s.getProperty("vip.body"))
                        .put("gold_coins_fee", s.getProperty("vip.gold_coins_fee")).put("period_gold", s.getProperty("vip.period_gold"))
                        .put("product_id", Integer.parseInt(s.getProperty("vip.product_id"))));
            });
        }
        // a listening chapter: ting/<level>/<volume>/<chapter>, its lines with their numbers; the
        // lines' voice is tingmp3/<level>/<volume>/<chapter>/<line>.mp3
        StubServer.prefix("ting/", r -> {
            for (JSONObject it : items) {
                if (!it.optString("url").endsWith("/" + r.path) || !it.has("lines")) continue;
                StringBuilder body = new StringBuilder();
                JSONArray lines = it.getJSONArray("lines");
                for (int i = 0; i < lines.length(); i++) {
                    body.append("<p class=\"line\" data-line=\"").append(i).append("\">").append(lines.getString(i)).append("</p>");
                }
                return Reply.html("<html><head><meta charset=\"utf-8\"><title>" + it.optString("title") + "</title></head><body>" + body + "</body></html>");
            }
            return Reply.notFound();
        });
        StubServer.path("reader/load/short/list", r -> list(r, it -> "1".equals(it.optString("type")) && !it.optString("x_id").equals(r.get("pid"))));
    }

    private static JSONObject keChapter(int readingId, int kid) throws Exception {
        JSONObject it = item("12", String.valueOf(readingId));
        JSONArray ke = it == null ? null : it.optJSONArray("ke");
        for (int c = 0; ke != null && c < ke.length(); c++) {
            if (ke.getJSONObject(c).getInt("kid") == kid) return ke.getJSONObject(c);
        }
        return null;
    }

    private static JSONArray kePage(int readingId, int kid, int page) throws Exception {
        JSONObject ch = keChapter(readingId, kid);
        return ch == null || page < 1 || page > ch.getJSONArray("pages").length() ? null : ch.getJSONArray("pages").getJSONArray(page - 1);
    }

    private static String keUrl(JSONObject it, int chapter, int page) throws Exception {
        JSONObject ch = it.getJSONArray("ke").getJSONObject(chapter);
        return "https://www.reader.example/news/ke/detail/" + ch.getInt("kid") + "/" + ch.getJSONArray("pages").length() + "/" + page
                + "/0/" + it.optString("x_id") + "/" + (chapter + 1);
    }

    static JSONObject item(String type, String xid) {
        for (JSONObject it : items) {
            if (it.optString("type").equals(type) && it.optString("x_id").equals(xid)) return it;
        }
        return null;
    }

    static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int level(JSONObject it) {
        return number(it.optString("level"));
    }

    private static boolean inList(JSONObject it, String list) {
        JSONArray l = it.optJSONArray("lists");
        for (int i = 0; l != null && i < l.length(); i++) {
            if (list.equals(l.optString(i))) return true;
        }
        return false;
    }

    private static boolean ofType(JSONObject it, Request r) {
        return it.optString("type").equals(r.get("t")) && (r.get("subt").isEmpty() || it.optString("subtype", "1").equals(r.get("subt"))
                || "0".equals(r.get("subt")) && !it.has("subtype"));
    }

    private static boolean matches(JSONObject it, String key) {
        if (key.trim().isEmpty()) return true;
        String text = (it.optString("title") + " " + it.optString("subject")).toLowerCase();
        for (String k : key.toLowerCase().split("\\s+")) {
            if (!k.isEmpty() && text.contains(k)) return true;
        }
        return false;
    }

    /** A page of the items that pass, from the offset c (or count); nomore past the end. */
    private static Reply list(Request r, Predicate<JSONObject> pass) throws Exception {
        int offset = number(r.get("c").isEmpty() ? r.get("count") : r.get("c"));
        JSONArray data = new JSONArray();
        int n = 0;
        for (JSONObject it : items) {
            if (!pass.test(it)) continue;
            if (n++ >= offset && data.length() < PAGE) data.put(dataItem(it));
        }
        return Reply.json(new JSONObject().put("r", data.length() == 0 ? "nomore" : "success").put("data", data));
    }

    /** The item as the app reads it: every field a string, without the store's own fields. */
    static JSONObject dataItem(JSONObject it) throws Exception {
        JSONObject o = new JSONObject();
        for (Iterator<String> k = it.keys(); k.hasNext(); ) {
            String key = k.next();
            if (!key.equals("lists")) o.put(key, it.optString(key));
        }
        return o;
    }
}
