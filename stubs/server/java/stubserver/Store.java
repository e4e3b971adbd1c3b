// Stand-in backend's data store: the files under stubs/server/data (words, word roots, spellings,
// users, VIP cards, server settings), read at start, and the users' state kept in memory by uid.
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class Store {
    public static class Word {
        public String title, uk, us, meaning, exampleEn, exampleZh, etyma;
        public List<String> vocabularies = new ArrayList<>();
        public List<String> variants = new ArrayList<>();
    }

    public static class User {
        public String uid, name, nickname, email, openid, hash;
        public String wx = "", qq = "", telephone = "", address = "";
        public int vip;
    }

    public static class Card {
        public String password;
        public int days;
        public String usedBy;
    }

    public final Path dir = Paths.get(System.getProperty("stub.data", "stubs/server/data"));
    public final Properties settings = new Properties();
    public final List<Word> words = new ArrayList<>();
    public final Map<String, String> etyma = new LinkedHashMap<>();
    public final List<String[]> eye = new ArrayList<>();
    public final Map<String, User> users = new LinkedHashMap<>();
    /** The highest uid given so far. */
    private int lastUid = 1000;
    public final Map<String, Card> cards = new LinkedHashMap<>();

    Store() {
        try (InputStream in = Files.newInputStream(dir.resolve("server.properties"))) {
            settings.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
            for (String[] f : rows("words.tsv")) {
                Word w = new Word();
                w.title = f[0];
                w.uk = f[1];
                w.us = f[2];
                w.meaning = f[3];
                w.exampleEn = f[4];
                w.exampleZh = f[5];
                w.vocabularies = list(f, 6);
                w.variants = list(f, 7);
                w.etyma = f.length > 8 ? f[8] : "";
                words.add(w);
            }
            for (String[] f : rows("etyma.tsv")) etyma.put(f[0], f[1]);
            eye.addAll(rows("eye.tsv"));
            for (String[] f : rows("users.tsv")) {
                User u = new User();
                u.uid = f[0];
                u.name = f[1];
                u.nickname = f[2];
                u.email = f[3];
                u.vip = Integer.parseInt(f[4]);
                u.openid = f[5];
                u.hash = UUID.nameUUIDFromBytes(f[0].getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
                users.put(u.uid, u);
                lastUid = Math.max(lastUid, Integer.parseInt(u.uid));
            }
            for (String[] f : rows("cards.tsv")) {
                Card c = new Card();
                c.password = f[1];
                c.days = Integer.parseInt(f[2]);
                cards.put(f[0], c);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String> list(String[] f, int i) {
        List<String> l = new ArrayList<>();
        if (f.length > i && !f[i].isEmpty()) l.addAll(Arrays.asList(f[i].split(",")));
        return l;
    }

    /** The tab-separated rows of a data file, without its comment lines. */
    public List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(dir.resolve(file), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            rows.add(line.split("\t", -1));
        }
        return rows;
    }

    public int setting(String key) {
        return Integer.parseInt(settings.getProperty(key, "0"));
    }

    public synchronized User user(String uid) {
        return users.get(uid);
    }

    /** The user of a WeChat openid; a new openid makes a new user. */
    public synchronized User userByOpenid(String openid) {
        for (User u : users.values()) {
            if (openid.equals(u.openid)) return u;
        }
        User u = new User();
        // a uid is never given twice, not even once its user is deleted
        u.uid = String.valueOf(++lastUid);
        u.name = u.nickname = "wx" + u.uid;
        u.email = "";
        u.openid = openid;
        u.hash = UUID.randomUUID().toString().replace("-", "");
        users.put(u.uid, u);
        return u;
    }

    /** True when uid and hash name a user of the store. */
    public synchronized boolean signedIn(String uid, String hash) {
        User u = users.get(uid);
        return u != null && u.hash.equals(hash);
    }

    public Word word(String title) {
        for (Word w : words) {
            if (w.title.equalsIgnoreCase(title)) return w;
        }
        return null;
    }
}
