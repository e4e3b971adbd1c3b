// Stand-in backend, part 2: media. Images are plain placeholders drawn here (one colour per name);
// video and voice files are the small placeholders of data/media; subtitles are written from the
// items' lines in data/content.json.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import stubserver.StubServer.Reply;

public class MediaPaths {
    static void register() {
        // Every matching picture is a 120 by 160 PNG here, whatever is asked for, where an image
        // host returns the stored picture at its own size.
        for (String p : new String[]{"pic/", "sites/default/files/"}) {
            // a word's picture is there once it was made (ai/wordimagetask)
            StubServer.prefix(p, r -> r.path.matches(".*\\.(png|jpg|jpeg)$") && (!r.path.contains("/wordimage/")
                    || WordPaths.wordImages.contains(r.path.substring(r.path.lastIndexOf('/') + 1))) ? Reply.file("image/png", png(r.path, 120, 160)) : Reply.notFound());
        }
        // The name after v/ is ignored: every video is the same clip here, not the named file.
        StubServer.prefix("v/", r -> file("video/mp4", "clip.mp4"));
        // Likewise every .mp3 under these folders is the one clip, so no voice matches its text.
        for (String p : new String[]{"chatmp3/", "novelmp3/", "tingmp3/", "oralmp3/", "bookmp3/"}) {
            StubServer.prefix(p, r -> r.path.endsWith(".mp3") ? file("audio/mpeg", "clip.mp3") : Reply.notFound());
        }
        // subtitles: video-en/<fzm> of an item, as SRT with the English line above the Chinese
        StubServer.prefix("video-en/", r -> {
            String fzm = r.path.substring("video-en/".length());
            for (JSONObject it : ContentPaths.items) {
                if (!fzm.equals(it.optString("fzm"))) continue;
                JSONArray lines = it.getJSONArray("subtitles");
                StringBuilder srt = new StringBuilder();
                for (int i = 0; i < lines.length(); i++) {
                    JSONArray l = lines.getJSONArray(i);
                    srt.append(i + 1).append('\n').append(time(l.getLong(0))).append(" --> ").append(time(l.getLong(1))).append('\n')
                            .append(l.getString(2)).append('\n').append(l.getString(3)).append("\n\n");
                }
                return Reply.text(srt.toString());
            }
            return Reply.notFound();
        });
    }

    static Reply file(String type, String name) throws IOException {
        return Reply.file(type, Files.readAllBytes(StubServer.store.dir.resolve("media").resolve(name)));
    }

    private static String time(long ms) {
        return String.format("%02d:%02d:%02d,%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }

    /** A PNG of one colour, the colour taken from the name. */
    static byte[] png(String name, int w, int h) throws IOException {
        int c = name.hashCode();
        byte[] row = new byte[1 + w * 3];
        for (int x = 0; x < w; x++) {
            row[1 + x * 3] = (byte) (64 + (c & 0x7f));
            row[2 + x * 3] = (byte) (64 + (c >> 8 & 0x7f));
            row[3 + x * 3] = (byte) (64 + (c >> 16 & 0x7f));
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) raw.write(row);
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        byte[] buf = new byte[raw.size() + 64];
        int n = d.deflate(buf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", java.util.Arrays.copyOf(buf, n));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        byte[] t = type.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
