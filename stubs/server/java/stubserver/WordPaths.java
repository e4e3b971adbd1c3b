// Stand-in backend, part 4: words, sentences and the AI area. The real AI service runs a language
// model and image and speech engines that can't be had; here each answer is composed from the
// request and the store's words, in the shapes the code parses ("response" holds a chat-completion
// JSON string whose message content carries a ```json block).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

public class WordPaths {
    static final Store store = StubServer.store;
    /** The file names of the word pictures made so far. */
    static final java.util.Set<String> wordImages = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** The store's words named in a text, in order, once each. */
    static List<Store.Word> wordsIn(String text) {
        List<Store.Word> l = new ArrayList<>();
        for (String t : text.toLowerCase().split("[^a-z]+")) {
            Store.Word w = store.word(t);
            if (w != null && !l.contains(w)) l.add(w);
        }
        return l;
    }

    static JSONObject chat(Object content) throws Exception {
        JSONObject message = new JSONObject().put("role", "assistant").put("content", "```json\n" + content + "\n```");
        return new JSONObject().put("choices", new JSONArray().put(new JSONObject().put("index", 0).put("message", message)));
    }

    /** AI answers given to each user without VIP; past the free ones (setting ai.free) they are refused. */
    static final java.util.Map<String, Integer> aiUsed = new java.util.HashMap<>();

    static Reply ai(Request r, Object content) throws Exception {
        if (!store.signedIn(r.get("uid"), r.get("hash"))) return Reply.json(new JSONObject().put("r", "access error"));
        synchronized (aiUsed) {
            if (store.user(r.get("uid")).vip == 0 && aiUsed.merge(r.get("uid"), 1, Integer::sum) > store.setting("ai.free")) {
                return Reply.json(new JSONObject().put("r", "access error"));
            }
        }
        return Reply.json(new JSONObject().put("r", "success").put("response", chat(content).toString()));
    }

    static void register() {
        // explanations of words: the meaning in <strong>, then an example, as the code parses them;
        // keys as the code reads them (its blank keys stay blank)
        StubServer.path("terms/getwords", r -> {
            JSONArray data = new JSONArray();
            for (Store.Word w : wordsIn(r.get("text"))) {
                data.put(new JSONObject().put("", w.uk).put("title", w.title)
                        .put("detail", "<strong>" + w.meaning + "</strong><h3>例句与用法</h3><ul><li>" + w.exampleEn + "<div>" + w.exampleZh + "</div></li></ul>"));
            }
            return Reply.json(new JSONObject().put("", "success").put("data", data));
        });
        StubServer.prefix("term/sentence2/", r -> {
            Store.Word w = store.word(java.net.URLDecoder.decode(r.path.substring("term/sentence2/".length()), StandardCharsets.UTF_8));
            if (w == null) return Reply.html("<html><body></body></html>");
            return Reply.html("<html><head><meta charset=\"utf-8\"></head><body><ul><li><p>" + w.exampleEn + "</p><p>" + w.exampleZh
                    + "</p></li></ul></body></html>");
        });
        // the hard words of a table: the longest ones
        StubServer.path("terms/getdiff30", r -> {
            String v = r.get("level_str").replace("vocabulary_", "");
            StringBuilder sb = new StringBuilder();
            for (Store.Word w : store.words) {
                if (w.vocabularies.contains(v) && w.title.length() >= 7) sb.append(sb.length() == 0 ? "" : ",").append(WordData.q(w.title));
            }
            return Reply.json(new JSONObject().put("r", "success").put("data", sb.toString()));
        });
        // two groups of a level's words: those of a lower level first, then its own
        StubServer.prefix("terms/group/", r -> {
            int level = ContentPaths.number(r.path.substring("terms/group/".length()));
            String[] names = {"zhk", "gk", "cet4", "cet6"};
            int[] levels = {3, 6, 7, 8};
            StringBuilder first = new StringBuilder(), second = new StringBuilder();
            for (Store.Word w : store.words) {
                int lowest = 99;
                for (int i = 0; i < names.length; i++) {
                    if (w.vocabularies.contains(names[i])) lowest = Math.min(lowest, levels[i]);
                }
                if (lowest > level) continue;
                StringBuilder g = lowest < level ? first : second;
                g.append(g.length() == 0 ? "" : ",").append(w.title);
            }
            return Reply.text(first + "@" + second);
        });
        // the example sentences of a level's words, each with the words it uses
        StubServer.path("oral/getsentence", r -> {
            JSONArray data = new JSONArray();
            for (int i = 0; i < store.words.size(); i++) {
                Store.Word w = store.words.get(i);
                StringBuilder ws = new StringBuilder();
                for (Store.Word u : wordsIn(w.exampleEn)) ws.append(ws.length() == 0 ? "" : ",").append(u.title);
                data.put(new JSONObject().put("eid", i + 1).put("en", w.exampleEn).put("zh", w.exampleZh).put("words", ws.toString()));
            }
            return Reply.json(new JSONObject().put("r", "success").put("teacher", "0").put("rev", 1).put("ciku_rev", 1)
                    .put("pid", Integer.parseInt(store.settings.getProperty("vip.product_id"))).put("price", store.settings.getProperty("vip.fee"))
                    .put("ac", "").put("ad", "").put("data", data));
        });
        StubServer.path("essay/get_oral", r -> {
            JSONArray data = new JSONArray();
            for (int i = 0; i < store.words.size(); i++) {
                Store.Word w = store.words.get(i);
                if (wordsIn(w.exampleEn).contains(store.word(r.get("word")))) data.put(new JSONObject().put("sen", w.exampleEn).put("eid", i + 1));
            }
            return Reply.json(new JSONObject().put("r", "success").put("data", data));
        });
        StubServer.prefix("oral/exercise/", r -> {
            int eid = ContentPaths.number(r.path.split("/")[2]);
            if (eid < 1 || eid > store.words.size()) return Reply.notFound();
            Store.Word w = store.words.get(eid - 1);
            return Reply.html("<html><head><meta charset=\"utf-8\"></head><body><p class=\"en\">" + w.exampleEn + "</p><p class=\"zh\">" + w.exampleZh
                    + "</p></body></html>");
        });
        StubServer.path("oral/get_correct_checked", r -> Reply.json(new JSONObject().put("r", "success").put("user_checked", 1)));

        // a reading on the given words, one paragraph per sentence group, at the asked length
        StubServer.path("ai/reading", r -> {
            List<Store.Word> words = wordsIn(r.get("vocabulary"));
            JSONArray content = new JSONArray();
            StringBuilder para = new StringBuilder(), zh = new StringBuilder();
            for (int i = 0; i < words.size(); i++) {
                para.append(words.get(i).exampleEn).append(' ');
                zh.append(words.get(i).exampleZh);
                if (i % 3 == 2 || i == words.size() - 1) {
                    content.put(new JSONObject().put("paragraph", para.toString().trim()).put("translation", zh.toString()));
                    para.setLength(0);
                    zh.setLength(0);
                }
            }
            String topic = words.isEmpty() ? "Words" : words.get(0).title.substring(0, 1).toUpperCase() + words.get(0).title.substring(1);
            return ai(r, new JSONObject().put("title", new JSONObject().put("english", "A Story of " + topic).put("translation", "关于" + topic + "的故事"))
                    .put("content", content));
        });
        // sentences to translate, one per given word
        StubServer.path("ai/writing", r -> {
            JSONArray tasks = new JSONArray();
            for (Store.Word w : wordsIn(r.get("vocabulary"))) {
                tasks.put(new JSONObject().put("english", w.exampleEn).put("translation", w.exampleZh).put("grammar", "用上单词 " + w.title));
            }
            return ai(r, tasks);
        });
        // a written sentence against its prompt: the prompt's sentence's words that are missing
        StubServer.path("ai/check", r -> {
            String model = "";
            for (Store.Word w : store.words) {
                if (w.exampleZh.equals(r.get("zh"))) model = w.exampleEn;
            }
            List<String> missing = new ArrayList<>();
            String said = " " + r.get("sentence").toLowerCase().replaceAll("[^a-z']+", " ") + " ";
            for (String t : model.toLowerCase().split("[^a-z']+")) {
                if (!t.isEmpty() && !said.contains(" " + t + " ")) missing.add(t);
            }
            return ai(r, new JSONObject().put("check", missing.isEmpty() ? "正确" : "需要修改")
                    .put("suggestion", missing.isEmpty() ? model : "参考：" + model + "（缺少：" + String.join(", ", missing) + "）"));
        });
        // the words of a text, with phonetics and meanings
        StubServer.path("ai/getwords", r -> {
            JSONArray words = new JSONArray();
            for (Store.Word w : wordsIn(r.get("text"))) words.put(new JSONObject().put("word", w.title).put("IPS", "[" + w.uk + "]").put("explain", w.meaning));
            return ai(r, words);
        });
        // pictures and films: a task id that resolves to a stored placeholder
        for (String[] p : new String[][]{{"ai/imagetask", "image"}, {"ai/videotask", "video"}}) {
            StubServer.path(p[0], r -> {
                if (!store.signedIn(r.get("uid"), r.get("hash"))) return Reply.json(new JSONObject().put("r", "access error"));
                String id = p[1] + "-" + Integer.toHexString(r.get("content").hashCode());
                return Reply.json(new JSONObject().put("r", "success").put("task_id", id).put("image_style", r.get("image_style")));
            });
        }
        StubServer.path("ai/queryimage", r -> Reply.json(new JSONObject().put("r", "success")
                .put("image_url", "https://www.reader-app.example/sites/default/files/ai/" + r.get("task_id") + ".png")));
        StubServer.path("ai/queryvideo", r -> Reply.json(new JSONObject().put("r", "success").put("video_url", "http://video.learn-app.example/v/" + r.get("task_id") + ".mp4")));
        StubServer.path("ai/wordimagetask", r -> {
            wordImages.add(r.get("image_file_name"));
            return Reply.json(new JSONObject().put("r", "success").put("task_id", "word-" + r.get("image_file_name")).put("title", r.get("title")));
        });
        StubServer.path("ai/querywordimage", r -> Reply.json(new JSONObject().put("r", "success").put("image_file_name", r.get("image_file_name"))));
        // speech of a text: espeak-ng's PCM, made into an mp3 with the project's lame binding
        StubServer.path("ai/xunfeitts", r -> {
            Process p = new ProcessBuilder("espeak-ng", "-v", "en", "--stdout", r.get("text")).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            byte[] wav = p.getInputStream().readAllBytes();
            p.waitFor();
            // 22050 Hz from espeak-ng, 16000 Hz for the encoder
            int rate = java.nio.ByteBuffer.wrap(wav, 24, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt();
            int n = (wav.length - 44) / 2, m = (int) ((long) n * 16000 / rate);
            java.nio.ByteBuffer in = java.nio.ByteBuffer.wrap(wav, 44, n * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            java.nio.ByteBuffer out = java.nio.ByteBuffer.allocate(m * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < m; i++) out.putShort(in.getShort(44 + (int) ((long) i * rate / 16000) * 2));
            Path pcm = Files.createTempFile("stub-tts", ".pcm");
            Files.write(pcm, out.array());
            byte[] mp3 = new com.galvifen.lamemp3.Pcm2mp3().convertAudioFiles(pcm.toString());
            Files.delete(pcm);
            return Reply.json(new JSONObject().put("r", "success").put("audio", Base64.getEncoder().encodeToString(mp3)));
        });
    }
}
