// Stand-in backend, part 1: start-up, the user and the help pages (SERVER-NOTES.md "init", LOGIN,
// PannelMeConfigView, AsyncUserLoader).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

public class UserPaths {
    static void register() {
        final Store store = StubServer.store;
        StubServer.path("reader/init", r -> {
            Store.User u = store.user(r.get("uid"));
            boolean signedIn = u != null && u.hash.equals(r.get("h"));
            int vip = signedIn ? u.vip : 0;
            int version = store.setting("version");
            int appVersion = r.get("v").isEmpty() ? 0 : Integer.parseInt(r.get("v"));
            JSONObject d = new JSONObject();
            // t: 1 a VIP user, 5 a newer app to offer, 0 nothing to tell
            d.put("t", vip == 1 ? 1 : version > appVersion ? 5 : 0);
            d.put("ver", version);
            d.put("c", store.settings.getProperty("version_text"));
            d.put("url", store.settings.getProperty("version_url"));
            // ads on for users without VIP, as the app sets them itself (no ad is ever served)
            d.put("ad", vip == 1 ? 0 : 1);
            d.put("au", 1);
            d.put("ocr", 1);
            d.put("v", vip);
            d.put("sr", "0");
            d.put("ci_v", store.setting("ciku_v"));
            d.put("3ciku_rev", store.setting("rev.vocabulary_zhk"));
            d.put("6ciku_rev", store.setting("rev.vocabulary_gk"));
            d.put("7ciku_rev", store.setting("rev.vocabulary_cet4"));
            d.put("8ciku_rev", store.setting("rev.vocabulary_cet6"));
            d.put("eye_v", store.setting("eye_v"));
            return Reply.json(ext("success").put("data", d));
        });
        StubServer.path("english/getuserbyuid", r -> {
            Store.User u = store.user(r.get("uid"));
            if (u == null) return Reply.json(ext("error"));
            return Reply.json(ext("success").put("data", new JSONObject().put("uid", u.uid).put("name", u.name)
                    .put("iconUrl", "https://www.reader-app.example/sites/default/files/icon/" + u.uid + ".png")));
        });
        // the WeChat authorisation code names the user's openid
        StubServer.path("login/mm", r -> {
            if (r.get("mmcode").isEmpty()) return Reply.json(new JSONObject().put("r", "error"));
            Store.User u = store.userByOpenid(r.get("mmcode"));
            return Reply.json(new JSONObject().put("r", "success").put("uid", u.uid).put("name", u.name)
                    .put("nickname", u.nickname).put("email", u.email)
                    .put("userQQlogo", "https://www.reader-app.example/sites/default/files/icon/" + u.uid + ".png")
                    .put("loghash", u.hash).put("gender", "").put("vip", u.vip));
        });
        StubServer.path("reader/save/user", r -> {
            Store.User u = store.user(r.get("uid"));
            if (u == null || r.get("address").length() > 120) return Reply.json(new JSONObject().put("r", "error"));
            synchronized (store) {
                u.wx = r.get("wx");
                u.qq = r.get("qq");
                u.name = r.get("name");
                u.telephone = r.get("telephone_number");
                u.email = r.get("email");
                u.address = r.get("address");
            }
            return Reply.json(new JSONObject().put("r", "success"));
        });
        StubServer.path("reader/check/uhijmm", r -> {
            String result;
            synchronized (store) {
                Store.User u = store.user(r.get("uid"));
                Store.Card c = store.cards.get(r.get("c"));
                if (u == null || !u.hash.equals(r.get("h"))) result = "1003";
                else if (u.vip == 1) result = "1001";
                else if (c == null || !c.password.equals(r.get("p"))) result = "error";
                else if (c.usedBy != null) result = "1002";
                else {
                    c.usedBy = u.uid;
                    u.vip = 1;
                    result = "success";
                }
            }
            return Reply.json(new JSONObject().put("r", result));
        });
        StubServer.path("reader/mv87nef89/uhijmm", r -> {
            synchronized (store) {
                Store.User u = store.user(r.get("uid"));
                if (u == null || !u.hash.equals(r.get("hash"))) return Reply.json(new JSONObject().put("r", "error"));
                store.users.remove(u.uid);
            }
            return Reply.json(new JSONObject().put("r", "success"));
        });
        // words the store marks as known on a page (deleted.tsv: page url, words)
        StubServer.path("load/deleted/words", r -> {
            JSONArray words = new JSONArray();
            for (String[] f : store.rows("deleted.tsv")) {
                if (f[0].equals(r.get("url"))) {
                    for (String w : f[1].split(",")) words.put(w);
                }
            }
            return Reply.json(new JSONObject().put("r", "success").put("data", words));
        });
        // help, agreement and privacy pages: pages/<path>.html
        StubServer.prefix("news/reader/help/", StubServer::page);
        StubServer.path("client/detail/93", StubServer::page);
    }

    static JSONObject ext(String r) throws org.json.JSONException {
        return new JSONObject().put("ext", new JSONObject().put("r", r));
    }
}
