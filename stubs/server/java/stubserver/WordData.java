// Stand-in backend, part 1: the word-data downloads that the init reply leads to, built from the
// store's words in the formats SERVER-NOTES.md gives (record files, SQL lines, SQLite files, zips).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.StubServer.Reply;

public class WordData {
    static void register() {
        final Store store = StubServer.store;
        // the common vocabulary: a record per word, "0" then title, phonetic, meaning, examples, phrases
        StubServer.path("j48f63hb73v55.zip", r -> {
            StringBuilder t = new StringBuilder();
            for (Store.Word w : store.words) {
                t.append("0\n").append(w.title).append('\n').append("[").append(w.uk).append("]\n").append(w.meaning).append('\n')
                        .append(w.exampleEn).append('\n').append(w.exampleZh).append('\n').append('\n');
            }
            return zip("j48f63hb73v55.t", t.toString());
        });
        StubServer.path("e566t88y367m05a.zip", r -> {
            List<String> sql = new ArrayList<>();
            int g = 0;
            for (Map.Entry<String, String> e : store.etyma.entrySet()) {
                g++;
                sql.add("INSERT INTO etyma_group(g,subject) VALUES(" + g + "," + q(e.getValue()) + ");");
                for (Store.Word w : store.words) {
                    if (e.getKey().equals(w.etyma)) {
                        sql.add("INSERT INTO etyma(g,title,subject) VALUES(" + g + "," + q(w.title) + "," + q(w.meaning) + ");");
                    }
                }
            }
            return zip("e566t88y367m05a.t", String.join("\n", sql));
        });
        StubServer.path("8ije8ehcy6ghf67d.zip", r -> {
            List<String> sql = new ArrayList<>();
            for (Store.Word w : store.words) {
                for (String v : w.variants) {
                    sql.add("INSERT INTO variants(title,variant,variant_name) VALUES(" + q(w.title) + "," + q(v) + "," + q(variantName(w.title, v)) + ");");
                }
            }
            return zip("8ije8ehcy6ghf67d.t", String.join("\n", sql));
        });
        StubServer.path("2qdr5fvfh6fdd3ef.zip", r -> {
            // a new revision replaces the whole list
            List<String> sql = new ArrayList<>();
            sql.add("DELETE FROM xye;");
            for (String[] f : store.eye) {
                sql.add("INSERT INTO xye(title,subject,content) VALUES(" + q(f[0]) + "," + q(f[1]) + "," + q(f[2]) + ");");
            }
            return zip("2qdr5fvfh6fdd3ef.t", String.join("\n", sql));
        });
        StubServer.path("5gg6fvreffrt.zip", r -> sqlite("variants.d", "CREATE TABLE variantsAll(id INTEGER PRIMARY KEY AUTOINCREMENT, title VARCHAR, variant VARCHAR)",
                "INSERT INTO variantsAll(title,variant) VALUES(?,?)", rowsOf(store, true)));
        StubServer.path("fenjiciku/ips.zip", r -> sqlite("ips.d", "CREATE TABLE vocabulary_ips(id INTEGER PRIMARY KEY AUTOINCREMENT, title VARCHAR, UK VARCHAR, US VARCHAR)",
                "INSERT INTO vocabulary_ips(title,UK,US) VALUES(?,?,?)", rowsOf(store, false)));
        // one vocabulary table: its words (kept state survives a new revision), the word-root
        // relatives that are not in it, the examples, and the revision
        StubServer.prefix("fenjiciku/vocabulary_", r -> {
            String table = r.path.substring("fenjiciku/".length()).replace(".zip", "");
            if (!store.settings.containsKey("rev." + table)) return Reply.notFound();
            StringBuilder voc = new StringBuilder(), extra = new StringBuilder(), examples = new StringBuilder();
            int n = 0;
            for (Store.Word w : store.words) {
                if (!w.vocabularies.contains(table.substring("vocabulary_".length()))) continue;
                n++;
                voc.append(upsert(table, w, n));
                examples.append("INSERT OR IGNORE INTO vocabulary_example(title,example_en,example_zh) VALUES(").append(q(w.title)).append(',')
                        .append(q(w.exampleEn)).append(',').append(q(w.exampleZh)).append(");\n");
            }
            for (Store.Word w : store.words) {
                if (w.vocabularies.contains(table.substring("vocabulary_".length())) || w.etyma.isEmpty()) continue;
                for (Store.Word in : store.words) {
                    if (w.etyma.equals(in.etyma) && in.vocabularies.contains(table.substring("vocabulary_".length()))) {
                        extra.append(upsert("vocabulary_extra", w, ++n));
                        break;
                    }
                }
            }
            Map<String, String> files = new LinkedHashMap<>();
            files.put("voc.t", voc.toString());
            files.put("voc_extra.t", extra.toString());
            files.put("voc_example.t", examples.toString());
            files.put("rev.t", store.settings.getProperty("rev." + table) + "\n");
            return zip(files);
        });
    }

    /** The level a word is first met at: 3 junior school, 6 senior school, 7 CET-4, 8 CET-6. */
    static int difficulty(Store.Word w) {
        String[] names = {"zhk", "gk", "cet4", "cet6"};
        int[] levels = {3, 6, 7, 8};
        for (int i = 0; i < names.length; i++) {
            if (w.vocabularies.contains(names[i])) return levels[i];
        }
        return 0;
    }

    private static String upsert(String table, Store.Word w, int order) {
        return "INSERT OR IGNORE INTO " + table + "(title) VALUES(" + q(w.title) + ");\n"
                + "UPDATE " + table + " SET cid=" + order + ",IPS=" + q("[" + w.uk + "]") + ",content=" + q(w.meaning)
                + ",difficulty=" + difficulty(w)
                + ",extend=" + q(String.join(",", w.variants)) + ",orders=" + order + " WHERE title=" + q(w.title) + ";\n";
    }

    private static List<String[]> rowsOf(Store store, boolean variants) {
        List<String[]> rows = new ArrayList<>();
        for (Store.Word w : store.words) {
            if (variants) {
                for (String v : w.variants) rows.add(new String[]{w.title, v});
            } else {
                rows.add(new String[]{w.title, w.uk, w.us});
            }
        }
        return rows;
    }

    /** The kind of a word form, from its ending. */
    static String variantName(String title, String v) {
        if (v.endsWith("ing")) return "现在分词";
        if (v.endsWith("ed") || !v.startsWith(title.substring(0, Math.min(3, title.length())))) return "过去式";
        if (v.endsWith("s")) return "复数/第三人称单数";
        return "变形";
    }

    static String q(String s) {
        return "'" + s.replace("'", "''") + "'";
    }

    private static Reply sqlite(String name, String create, String insert, List<String[]> rows) throws Exception {
        Path dir = Files.createTempDirectory("stub-sqlite");
        Path db = dir.resolve(name);
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db)) {
            try (Statement s = c.createStatement()) {
                s.execute(create);
            }
            try (PreparedStatement p = c.prepareStatement(insert)) {
                for (String[] row : rows) {
                    for (int i = 0; i < row.length; i++) p.setString(i + 1, row[i]);
                    p.executeUpdate();
                }
            }
        }
        byte[] bytes = Files.readAllBytes(db);
        Files.delete(db);
        Files.delete(dir);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry(name));
            z.write(bytes);
            z.closeEntry();
        }
        return Reply.file("application/zip", out.toByteArray());
    }

    private static Reply zip(String name, String text) throws IOException {
        Map<String, String> files = new LinkedHashMap<>();
        files.put(name, text);
        return zip(files);
    }

    static Reply zip(Map<String, String> files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            for (Map.Entry<String, String> f : files.entrySet()) {
                z.putNextEntry(new ZipEntry(f.getKey()));
                z.write(f.getValue().getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
        }
        return Reply.file("application/zip", out.toByteArray());
    }
}
