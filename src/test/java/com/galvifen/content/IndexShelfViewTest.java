/*
 * Checks that each home-screen and menu button shows its screen. The opens helper starts a fresh
 * home for every button, sets the user id, opens the menu when asked, clicks, and asserts that at
 * least one view of the expected class is shown. Two more tests change settings through the
 * screens and check the stored values. One sets the word-list display, and one toggles a content
 * type as a source of review words.
 */
package com.galvifen.content;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.galvifen.en.AppStart;
import com.galvifen.en.R;
import com.galvifen.indexShelf.PannelIndexSetting;
import com.galvifen.indexShelf.PannelRecite;
import com.galvifen.indexShelf.PannelSaved;
import com.galvifen.pannel.PannelReWordsFromSetting;
import com.galvifen.pannel.PannelVocabularySetup;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reward.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import game.StickGameView;

/** Jobs 2-13, 49, 50: each button of the home screen opens its screen; a home setting hides the word list; a content type is set as a source of review words. */
@RunWith(RobolectricTestRunner.class)
public class IndexShelfViewTest {
    /**
     * The assertion message names the button's resource entry, so a failure shows which button did
     * not open its screen.
     */
    private static ReaderActivity opens(boolean menu, int button, Class<?> screen) {
        ReaderActivity home = AppStart.home();
        ReaderActivity.mUser.uid = "1001";
        if (menu) home.findViewById(R.id.fun_bt).performClick();
        home.findViewById(button).performClick();
        AppStart.idle();
        assertTrue(home.getResources().getResourceEntryName(button) + " opens " + screen.getSimpleName(),
                AppStart.shown(home.getWindow().getDecorView(), screen) > 0);
        return home;
    }

    @Test
    public void menuButtonsOpenTheirScreens() {
        opens(true, R.id.fun_bt_signin, SignIn.class);
        opens(true, R.id.fun_bt_1, PannelReWordsFromSetting.class);
        opens(true, R.id.fun_bt_2, PannelIndexSetting.class);
        opens(true, R.id.fun_bt_me, MeView.class);
        opens(true, R.id.fun_bt_dict, DictView.class);
        opens(true, R.id.fun_bt_save, PannelSaved.class);
        opens(true, R.id.fun_bt_help, ContentWebView.class);
        // fun_bt_3 opens no screen but finishes the activity, so it gets its own fresh home.
        ReaderActivity home = AppStart.home();
        home.findViewById(R.id.fun_bt).performClick();
        home.findViewById(R.id.fun_bt_3).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void shelfAndWordListButtonsOpenTheirScreens() {
        opens(false, R.id.content_Button, IndexView.class);
        opens(false, R.id.bt_pannel_50_recite, PannelRecite.class);
        opens(false, R.id.bt_pannel_50_playsetting, PannelVocabularySetup.class);
        // Both the play button and the play-settings button open PannelVocabularySetup.
        opens(false, R.id.bt_pannel_50_play, PannelVocabularySetup.class);
        opens(false, R.id.bt_pannel_50_game, StickGameView.class);
    }

    @Test
    public void homeSettingHidesTheWordListAndKeepsTheChoice() {
        ReaderActivity home = opens(true, R.id.fun_bt_2, PannelIndexSetting.class);
        View words = home.findViewById(R.id.list);
        assertTrue(words.getVisibility() == View.VISIBLE);
        ((android.widget.RadioGroup) home.findViewById(R.id.show_word_list)).check(R.id.radioButton_2);
        // The list is hidden at once when the radio button is checked.
        assertTrue(words.getVisibility() == View.GONE);
        // The choice is stored asynchronously, as config value 2 to match radioButton_2.
        assertTrue(AppStart.await(() -> ReaderActivity.getDB().getConfigValueByKey("showIndexWordsList") == 2, 100, 50));
    }

    @Test
    public void aContentTypeBecomesAReviewSource() {
        ReaderActivity home = opens(true, R.id.fun_bt_1, PannelReWordsFromSetting.class);
        android.widget.ListView types = home.findViewById(R.id.setting_1_list);
        @SuppressWarnings("unchecked")
        int type = Integer.parseInt(String.valueOf(((java.util.Map<String, Object>) types.getAdapter().getItem(0)).get("type")));
        // The starting state is recorded, so the test passes whether the click adds the type or
        // removes it.
        boolean before = ReaderActivity.allowedContentType.contains(type);
        // Item 0 is clicked with a null view and id 0, which is enough for the list's click
        // handling.
        types.performItemClick(null, 0, 0);
        assertTrue(ReaderActivity.allowedContentType.contains(type) != before);
        // Rows in review_setting with ctr_t=2 for this type must exist exactly when they did not
        // before the click.
        assertTrue((Integer.parseInt(AppStart.value("select count(*) from review_setting where ctr_t=2 and type=?", String.valueOf(type))) > 0) != before);
    }
}
