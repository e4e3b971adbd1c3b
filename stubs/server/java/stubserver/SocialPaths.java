// Stand-in backend, part 3: coins and sign-ins kept per uid, orders (never paid here: payment is an
// absent service), voice chat and dubbings (uploaded mp3s kept and served under chatmp3/), no ads,
// and the logs the app sends.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

public class SocialPaths {
    static final Map<String, Integer> coins = new HashMap<>();
    /** Sign-ins by uid: [id, unix seconds, settled 0/1]. */
    static final Map<String, List<long[]>> signins = new HashMap<>();
    /** Orders by code: uid, product, fee, channel. */
    static final Map<String, String[]> orders = new LinkedHashMap<>();
    /** Voice messages and dubbings: cid, from uid, to uid, from (chat, d_video, d_reading), type, page_id, url, sen_num, sentence, score, mp3, digs, time. */
    static final List<Map<String, String>> messages = new ArrayList<>();
    /**
     * What the app has reported (logs, reward-ad unlocks, ad requests, blocks), a "path form" line
     * each, in a file of this JVM: every class loader's copy of this class reads the one the serving
     * copy writes.
     */
    static final java.nio.file.Path LOG = java.nio.file.Paths.get(System.getProperty("java.io.tmpdir"),
            "stub-server-" + ProcessHandle.current().pid() + ".log");

    static synchronized void note(String line) throws java.io.IOException {
        java.nio.file.Files.writeString(LOG, line + "\n", StandardCharsets.UTF_8,
                java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
    }

    public static List<String> logs() throws java.io.IOException {
        return java.nio.file.Files.exists(LOG) ? java.nio.file.Files.readAllLines(LOG, StandardCharsets.UTF_8) : new ArrayList<>();
    }
    static long nextId = 1;

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static JSONObject ok() throws Exception {
        return new JSONObject().put("r", "success");
    }

    static void register() {
        final Store store = StubServer.store;
        StubServer.path("reward/add", r -> {
            if (store.user(r.get("uid")) == null) return Reply.json(new JSONObject().put("r", "error"));
            synchronized (coins) {
                coins.merge(r.get("uid"), ContentPaths.number(r.get("count")), Integer::sum);
            }
            return Reply.json(ok());
        });
        // a product bought with coins: ok when the balance covers its price, else lack
        StubServer.path("reward/pay", r -> {
            int price = ContentPaths.number(store.settings.getProperty("product." + r.get("pid") + ".coins", "-1"));
            if (store.user(r.get("uid")) == null || price < 0) return Reply.json(new JSONObject().put("r", "error"));
            synchronized (coins) {
                int have = coins.getOrDefault(r.get("uid"), 0);
                if (have < price) return Reply.json(ok().put("pay", "lack"));
                coins.put(r.get("uid"), have - price);
                orders.put(UUID.randomUUID().toString(), new String[]{r.get("uid"), r.get("pid"), String.valueOf(price), "coins", "paid"});
            }
            return Reply.json(ok().put("pay", "ok"));
        });
        StubServer.path("reward/addsignin", r -> {
            if (store.user(r.get("uid")) == null) return Reply.json(new JSONObject().put("r", "error"));
            synchronized (signins) {
                List<long[]> l = signins.computeIfAbsent(r.get("uid"), k -> new ArrayList<>());
                long day = now() / 86400;
                if (l.isEmpty() || l.get(l.size() - 1)[1] / 86400 != day) l.add(new long[]{nextId++, now(), 0});
                return Reply.json(ok().put("now", String.valueOf(now())).put("t", signinTimes(l, false)));
            }
        });
        // the sign-ins, with the coin rates and the user's coins
        StubServer.path("reward/signindata", r -> {
            JSONObject var = new JSONObject();
            for (String k : store.settings.stringPropertyNames()) {
                if (k.startsWith("coins.")) var.put(k.substring(6), Integer.parseInt(store.settings.getProperty(k)));
            }
            synchronized (coins) {
                var.put("total_coins", coins.getOrDefault(r.get("uid"), 0));
            }
            synchronized (signins) {
                return Reply.json(ok().put("now", String.valueOf(now())).put("t", signinTimes(signins.getOrDefault(r.get("uid"), new ArrayList<>()), false))
                        .put("var", var));
            }
        });
        // the sign-ins not settled yet, newest first, as id:time
        StubServer.path("reward/getsigninbalance", r -> {
            synchronized (signins) {
                return Reply.json(ok().put("now", String.valueOf(now())).put("t", signinTimes(signins.getOrDefault(r.get("uid"), new ArrayList<>()), true)));
            }
        });
        // settles the sign-ins up to the given one and pays the count
        StubServer.path("reward/signinbalance", r -> {
            synchronized (signins) {
                List<long[]> l = signins.getOrDefault(r.get("uid"), new ArrayList<>());
                long end = ContentPaths.number(r.get("id"));
                boolean found = false;
                for (long[] s : l) {
                    if (s[0] <= end && s[2] == 0) {
                        s[2] = 1;
                        found = true;
                    }
                }
                if (!found) return Reply.json(new JSONObject().put("r", "error"));
            }
            synchronized (coins) {
                coins.merge(r.get("uid"), ContentPaths.number(r.get("count")), Integer::sum);
            }
            return Reply.json(ok().put("count", r.get("count")));
        });

        // orders: made unpaid, and nothing here pays them
        StubServer.path("pay/wxgetorderdirect", r -> {
            if (store.user(r.get("uid")) == null) return Reply.text("error: no user");
            return Reply.json(weChatOrder(newOrder(r, "wx")));
        });
        StubServer.path("pay/wxby_order_id", r -> {
            String[] o = orders.get(r.get("code"));
            if (o == null) return Reply.text("error: no order");
            return "paid".equals(o[4]) ? Reply.text("paid") : Reply.json(weChatOrder(r.get("code")));
        });
        StubServer.path("pay/getorderdirect/3000", r -> {
            if (store.user(r.get("uid")) == null) return Reply.text("error: no user");
            return Reply.json(aliOrder(newOrder(r, "alipay")));
        });
        StubServer.path("pay/getorderbycode/3000", r -> {
            String[] o = orders.get(r.get("code"));
            if (o == null) return Reply.text("error: no order");
            return "paid".equals(o[4]) ? Reply.text("paid") : Reply.json(aliOrder(r.get("code")));
        });

        // voice chat and dubbings
        StubServer.path("chat/upload", r -> {
            byte[] mp3 = r.files.get("file");
            if (mp3 == null || store.user(r.get("uid")) == null) return Reply.json(new JSONObject().put("r", "error"));
            String name = UUID.randomUUID().toString().replace("-", "") + ".mp3";
            java.nio.file.Path dir = java.nio.file.Files.createDirectories(java.nio.file.Paths.get(System.getProperty("java.io.tmpdir"), "stub-chatmp3"));
            java.nio.file.Files.write(dir.resolve(name), mp3);
            Map<String, String> m = new HashMap<>();
            synchronized (messages) {
                m.put("cid", String.valueOf(nextId++));
                for (String k : new String[]{"uid", "tuid", "from", "type", "page_id", "url", "sen_num", "sen", "score"}) m.put(k, r.get(k));
                m.put("mp3", name);
                m.put("dig", "0");
                m.put("time", String.valueOf(now()));
                messages.add(m);
            }
            return Reply.json(ok().put("cid", m.get("cid")).put("url", name));
        });
        StubServer.path("chat/dig", r -> {
            synchronized (messages) {
                for (Map<String, String> m : messages) {
                    if (m.get("cid").equals(r.get("cid"))) {
                        m.put("dig", String.valueOf(ContentPaths.number(m.get("dig")) + 1));
                        return Reply.json(ok());
                    }
                }
            }
            return Reply.json(new JSONObject().put("r", "error"));
        });
        StubServer.path("chat/forbiden", r -> {
            note("forbid " + r.get("uid") + " " + r.get("fuid"));
            return Reply.json(ok());
        });
        // the voice messages between two users, older than scid
        StubServer.path("chat/load", r -> {
            JSONArray data = new JSONArray();
            long before = r.get("scid").isEmpty() || "0".equals(r.get("scid")) ? Long.MAX_VALUE : ContentPaths.number(r.get("scid"));
            synchronized (messages) {
                for (Map<String, String> m : messages) {
                    boolean between = m.get("uid").equals(r.get("uid")) && m.get("tuid").equals(r.get("fuid"))
                            || m.get("uid").equals(r.get("fuid")) && m.get("tuid").equals(r.get("uid"));
                    if ("chat".equals(m.get("from")) && between && ContentPaths.number(m.get("cid")) < before) {
                        data.put(new JSONObject().put("chat_id", m.get("cid")).put("uid", m.get("uid")).put("mp3_url", m.get("mp3"))
                                .put("mp3_size", "1").put("inline", "1").put("con", m.get("sen")).put("timestamp", m.get("time")));
                    }
                }
            }
            return Reply.json(new JSONObject().put("ext", new JSONObject().put("r", "success")).put("data", data));
        });
        // topic sentences that use the words typed
        StubServer.path("chat/getsentence", r -> {
            JSONArray topic = new JSONArray();
            int n = 0;
            for (String w : r.get("word").split("[,，]")) {
                Store.Word word = store.word(w.trim());
                if (word != null) topic.put(new JSONObject().put("sentence_id", ++n).put("title_en", word.exampleEn).put("title_zh", word.exampleZh));
            }
            return Reply.json(new JSONObject().put("ext", new JSONObject().put("r", topic.length() > 0 ? "success" : "error")).put("topic", topic));
        });
        // the users one has exchanged voice messages with
        StubServer.path("chat/loadfriend", r -> {
            JSONArray data = new JSONArray();
            List<String> seen = new ArrayList<>();
            synchronized (messages) {
                for (Map<String, String> m : messages) {
                    String other = m.get("uid").equals(r.get("uid")) ? m.get("tuid") : m.get("tuid").equals(r.get("uid")) ? m.get("uid") : null;
                    if (other == null || "0".equals(other) || seen.contains(other) || store.user(other) == null) continue;
                    seen.add(other);
                    data.put(new JSONObject().put("id", seen.size()).put("uid", other).put("inline", "1").put("con", store.user(other).name));
                }
            }
            return Reply.json(new JSONObject().put("ext", new JSONObject().put("r", "success")).put("data", data));
        });
        StubServer.path("load/user/d", r -> dubbings(m -> true));
        StubServer.path("load/user/d_video", r -> dubbings(m -> "d_video".equals(m.get("from")) && m.get("page_id").equals(r.get("page_id"))));
        StubServer.path("load/user/d_reading", r -> dubbings(m -> "d_reading".equals(m.get("from")) && m.get("url").equals(r.get("url"))));
        StubServer.path("live/speak/list2", r -> {
            JSONArray data = new JSONArray();
            synchronized (messages) {
                for (Map<String, String> m : messages) {
                    if ("live".equals(m.get("from")) && ContentPaths.number(m.get("cid")) > ContentPaths.number(r.get("first_id"))) {
                        data.put(new JSONObject().put("cid", m.get("cid")).put("uid", m.get("uid")).put("name", store.user(m.get("uid")).name).put("url", m.get("mp3")));
                    }
                }
            }
            return Reply.json(ok().put("data", data));
        });
        StubServer.prefix("chatmp3/", r -> {
            java.nio.file.Path f = java.nio.file.Paths.get(System.getProperty("java.io.tmpdir"), "stub-chatmp3", r.path.substring("chatmp3/".length()));
            return java.nio.file.Files.exists(f) ? Reply.file("audio/mpeg", java.nio.file.Files.readAllBytes(f)) : Reply.notFound();
        });

        // no ads here; ad requests, reward-ad unlocks and the logs are noted
        for (String p : new String[]{"ad/load/text/web", "ad/load/text/novel"}) {
            StubServer.path(p, r -> {
                note(r.path + " " + r.form);
                return Reply.json(new JSONObject().put("r", "none"));
            });
        }
        for (String p : new String[]{"reader/setrewardad", "reader/url/log", "reader/ocr/log", "share/log", "upload/words", "upload/readlog"}) {
            StubServer.path(p, r -> {
                note(r.path + " " + r.form);
                return Reply.json(ok());
            });
        }
    }

    private static Reply dubbings(java.util.function.Predicate<Map<String, String>> pass) throws Exception {
        JSONArray data = new JSONArray();
        synchronized (messages) {
            for (Map<String, String> m : messages) {
                if ("chat".equals(m.get("from")) || "live".equals(m.get("from")) || !pass.test(m)) continue;
                data.put(new JSONObject().put("id", m.get("cid")).put("uid", m.get("uid")).put("type", m.get("type")).put("page_id", m.get("page_id"))
                        .put("url", m.get("url")).put("sen_num", m.get("sen_num")).put("content", m.get("sen")).put("score", m.get("score"))
                        .put("mp3_url", m.get("mp3")).put("dig", m.get("dig")).put("timestamp", m.get("time")));
            }
        }
        return Reply.json(ok().put("data", data));
    }

    private static String signinTimes(List<long[]> l, boolean unsettled) {
        StringBuilder sb = new StringBuilder();
        for (int i = l.size() - 1; i >= 0; i--) {
            if (unsettled && l.get(i)[2] == 1) continue;
            if (sb.length() > 0) sb.append(',');
            sb.append(unsettled ? l.get(i)[0] + ":" + l.get(i)[1] : String.valueOf(l.get(i)[1]));
        }
        return sb.toString();
    }

    private static String newOrder(Request r, String channel) {
        String code = UUID.randomUUID().toString().replace("-", "");
        synchronized (orders) {
            orders.put(code, new String[]{r.get("uid"), r.get("product_id"), r.get("v"), channel, "unpaid"});
        }
        return code;
    }

    /**
     * The sign is only the hex of this code's Java hashCode and prepayid is the stub's own order
     * code, whereas WeChat Pay's app payment takes a prepayid issued by WeChat and a sign made as
     * an MD5 or HMAC-SHA256 digest over the sorted fields with the merchant key.
     */
    private static JSONObject weChatOrder(String code) throws Exception {
        return new JSONObject().put("result_code", "SUCCESS").put("return_code", "SUCCESS").put("appid", "YOUR_WX_APP_ID")
                .put("partnerid", "stub-partner").put("prepayid", code).put("package", "Sign=WXPay")
                .put("noncestr", code.substring(0, 16)).put("timestamp", String.valueOf(now())).put("sign", Integer.toHexString(code.hashCode()))
                .put("is_old_order", 0);
    }

    /**
     * The sign is only the hex of the order text's Java hashCode, whereas an Alipay orderInfo is
     * signed with the merchant's RSA private key.
     */
    private static JSONObject aliOrder(String code) throws Exception {
        String[] o = orders.get(code);
        String info = "out_trade_no=\"" + code + "\"&subject=\"product " + o[1] + "\"&total_fee=\"" + o[2] + "\"";
        return new JSONObject().put("orderInfo", info).put("sign", Integer.toHexString(info.hashCode()));
    }
}
