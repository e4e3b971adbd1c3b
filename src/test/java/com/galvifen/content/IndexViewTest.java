/*
 * Opens the content library and checks that each of its seven tabs fills its list from the server.
 * It also checks that search in the web tab finds one item, and that the banner, with no ad, keeps
 * the default picture and is emptied when back is pressed. count unwraps pull-to-refresh lists and
 * leaves out header views. page reads the library's private viewList by reflection, so each tab's
 * page can be searched on its own.
 */
package com.galvifen.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.galvifen.en.AppStart;
import com.galvifen.en.R;
import com.galvifen.pannel.PannelContentManagePager;
import com.galvifen.reader.ReaderActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** Jobs 16 and 69: the content library's seven tabs fill from the server, search finds an item, and its banner shows no ad. */
@RunWith(RobolectricTestRunner.class)
public class IndexViewTest {
    /**
     * With a null adapter this gives 0. A ListView's count includes its header views, so for
     * example 5 rows with 1 header count as 4.
     */
    private static int count(View list) {
        AbsListView l = list instanceof PullToRefreshBase ? (AbsListView) ((PullToRefreshBase<?>) list).getRefreshableView() : (AbsListView) list;
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - (l instanceof android.widget.ListView ? ((android.widget.ListView) l).getHeaderViewsCount() : 0);
    }

    /** The library's page of a tab. */
    private static View page(View library, int i) {
        // Index i is the same index as the tab; a missing field or an index out of range throws.
        try {
            java.lang.reflect.Field f = library.getClass().getDeclaredField("viewList");
            f.setAccessible(true);
            return (View) ((java.util.List<?>) f.get(library)).get(i);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void tabsFillAndSearchFinds() {
        ReaderActivity home = AppStart.home();
        home.findViewById(R.id.content_Button).performClick();
        AppStart.idle();
        // tabs and lists are paired by index. Tabs 2 and 4 both use gridView_book_pager, and tabs
        // 5 and 6 both use gridView_pager; each id is looked up only inside its own page, so
        // repeated ids do not clash.
        int[] tabs = {R.id.textView0, R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5, R.id.textView6};
        int[] lists = {R.id.listView_recommend_pager, R.id.gridView_video_pager, R.id.gridView_book_pager, R.id.gridView_ke_pager,
                R.id.gridView_book_pager, R.id.gridView_pager, R.id.gridView_pager};
        View library = home.findViewById(R.id.content_list);
        for (int i = 0; i < tabs.length; i++) {
            library.findViewById(tabs[i]).performClick();
            AppStart.idle();
            View page = page(library, i);
            View list = page.findViewById(lists[i]);
            // The message names the tab index, so a failure shows which tab stayed empty.
            assertTrue("tab " + i, AppStart.await(() -> count(list) > 0, 100, 100));
        }
        // search in the web tab
        View books = page(library, 6);
        ((EditText) books.findViewById(R.id.editText)).setText("travel");
        // The image button runs the search for the text in editText.
        books.findViewById(R.id.imageButton).performClick();
        AbsListView grid = (AbsListView) ((PullToRefreshBase<?>) books.findViewById(R.id.gridView_pager)).getRefreshableView();
        // The search must give exactly one result, titled "Travel Tips".
        assertTrue(AppStart.await(() -> grid.getAdapter().getCount() == 1
                && "Travel Tips".equals(((HashMap<?, ?>) grid.getAdapter().getItem(0)).get("title")), 100, 100));
    }

    @Test
    public void bannerWithNoAdLeavesTheDefaultPictureAndGoesWithTheLibrary() {
        ReaderActivity home = AppStart.home();
        home.findViewById(R.id.content_Button).performClick();
        AppStart.idle();
        View library = home.findViewById(R.id.content_list);
        android.view.ViewGroup banner = library.findViewById(R.id.bannerContainer);
        // With no ad, the banner container keeps its one child but hides it, and imageView_adv
        // shows the default picture.
        assertEquals(1, banner.getChildCount());
        assertEquals(View.GONE, banner.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, library.findViewById(R.id.imageView_adv).getVisibility());
        home.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        // Pressing back removes the banner child together with the library.
        assertEquals(0, banner.getChildCount());
    }
}
