/*
 * Tests for the dictionary screen DictView. Words from a camera photo and from typed text are
 * looked up and logged in dict_log. An unknown word's explanation and phonetics are stored from
 * the server, and the history list grows with each lookup. A text-ad request that gets no ad
 * leaves the ad button unchanged. The helper logged reads the server's report log, so each test
 * can check that a report was sent.
 */
package com.galvifen.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.galvifen.en.AppStart;
import com.galvifen.en.R;
import com.galvifen.reader.ReaderActivity;

import org.junit.Test;
import java.util.List;
import stubserver.SocialPaths;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Jobs 38, 39 and 40: words looked up in the dictionary, typed or from a photo, join the history; its text ad is asked for, and none comes. */
@RunWith(RobolectricTestRunner.class)
public class DictViewTest {
    /** Whether the server noted a report of that path after its first `from` lines. */
    private static boolean logged(int from, String path) {
        // The first from entries are skipped, so a test checks only reports made after it started.
        // The path ends with a space, so a longer path with the same start does not match. The
        // IOException is wrapped because the helper is called inside lambdas.
        try {
            List<String> logs = SocialPaths.logs();
            return logs.subList(from, logs.size()).stream().anyMatch(l -> l.startsWith(path));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void photoWordsAreLookedUp() throws Exception {
        // Camera permission is granted before the screen opens, so the OCR button can take a
        // photo.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        ReaderActivity home = AppStart.home();
        home.findViewById(R.id.fun_bt).performClick();
        home.findViewById(R.id.fun_bt_dict).performClick();
        AppStart.idle();
        home.findViewById(R.id.ocr_imageButton).performClick();
        AppStart.cameraTakesThePhoto(home);
        // The photo's text is expected to give two dict_log rows, one for "happy friend" and one
        // for "travel".
        assertTrue(AppStart.await(() -> "2".equals(AppStart.value("select count(*) from dict_log where content in (?, ?)", "happy friend", "travel")), 100, 100));
        // From index 0, any OCR report in the whole log counts.
        assertTrue(AppStart.await(() -> logged(0, "reader/ocr/log "), 100, 50));
    }

    @Test
    public void typedWordsAreExplainedAndKept() {
        ReaderActivity home = AppStart.home();
        home.findViewById(R.id.fun_bt).performClick();
        home.findViewById(R.id.fun_bt_dict).performClick();
        AppStart.idle();
        android.widget.EditText input = AppStart.holder(home.findViewById(R.id.ocr_imageButton), DictView.class).findViewById(R.id.editText);
        input.setText("We travel, and we concentrate.");
        // The image button next to the input sends the typed text for lookup.
        AppStart.holder(input, DictView.class).findViewById(R.id.imageButton).performClick();
        android.widget.ListView words = home.findViewById(R.id.listView_words_dict);
        assertTrue(AppStart.await(() -> {
            // A null adapter is treated like an empty list, so the wait keeps going instead of
            // failing.
            for (int i = 0; words.getAdapter() != null && i < words.getAdapter().getCount(); i++) {
                java.util.Map<?, ?> w = (java.util.Map<?, ?>) words.getAdapter().getItem(i);
                if (w != null && "concentrate".equals(w.get("title"))) return true;
            }
            return false;
        }, 100, 150));
        // The whole typed sentence is logged as exactly one dict_log row.
        assertEquals("1", AppStart.value("select count(*) from dict_log where content=?", "We travel, and we concentrate."));
        // not in the local word data: its explanation comes from the server
        assertTrue(AppStart.await(() -> "v. 集中（注意力）".equals(AppStart.value("select content from vocabulary where title=?", "concentrate")), 100, 100));
        // The phonetic transcription is stored in the ext1 column of the same vocabulary row.
        assertEquals("[ ˈkɒnsntreɪt ]", AppStart.value("select ext1 from vocabulary where title=?", "concentrate"));
        // a sentence whose words fill the list: the history scrolls to it, and the app idles again
        input.setText("Good leaders achieve their vision when they adapt to the world and react calmly.");
        AppStart.holder(input, DictView.class).findViewById(R.id.imageButton).performClick();
        // The sentence has fourteen words, and the list is expected to hold exactly fourteen
        // entries.
        assertTrue(AppStart.await(() -> words.getAdapter().getCount() == 14, 100, 150));
        AppStart.idle();
        // The history holds two entries, one for each lookup in this test.
        assertEquals(2, ((android.widget.ListView) home.findViewById(R.id.list_view_dict)).getAdapter().getCount());
    }

    @Test
    public void noTextAdLeavesTheButtonAsItIs() throws Exception {
        // The log size is taken before the app starts, so only ad requests made by this test are
        // matched.
        int before = SocialPaths.logs().size();
        ReaderActivity home = AppStart.home();
        home.findViewById(R.id.fun_bt).performClick();
        home.findViewById(R.id.fun_bt_dict).performClick();
        AppStart.idle();
        android.widget.TextView ad = home.findViewById(R.id.bt_drag);
        String text = ad.getText().toString();
        assertTrue(AppStart.await(() -> logged(before, "ad/load/text/novel "), 100, 100));
        // The condition is never true and the result is ignored. The call only lets time pass, so
        // that an ad reply arriving late would be handled before the click.
        AppStart.await(() -> false, 100, 5);
        ad.performClick();
        AppStart.idle();
        assertEquals(text, ad.getText().toString());
        // No activity may be started, because there is no ad to open.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
