/*
 * Customizes a WebView in two ways: each selection ActionMode, from either startActionMode
 * overload, passes through actionMode(), which swaps the system menu for custom items when it
 * finds the matching item, and each scroll change is classified as bottom, top or middle and
 * reported to the registered OnScrollChangeListener. Custom menu clicks call back into an
 * OnGetCustomSelectedText set by the caller. A boolean setter decides whether a second custom item
 * is added; it only affects menus started after it is set.
 */
package com.galvifen.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

public class ScrollX5WebView extends WebView {

    public OnScrollChangeListener listener;
    private int off;
    private OnGetCustomSelectedText onGetCustomSelectedText;
    private boolean addBaiduFanyiMenu = false;

    public ScrollX5WebView(Context context) {
        super(context);
    }

    public ScrollX5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollX5WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public ActionMode startActionMode(android.view.ActionMode.Callback callback) {
        // Both overloads route the mode the superclass created through actionMode(), so the menu
        // is edited before the mode reaches the caller.
        return actionMode(super.startActionMode(callback));
    }

    @Override
    public ActionMode startActionMode(android.view.ActionMode.Callback callback, int type) {
        return actionMode(super.startActionMode(callback, type));
    }

    // Replaces the selection menu with custom entries, keeping only the copy item
    private ActionMode actionMode(ActionMode mode) {
        // When no action mode was started there is no menu to edit, so the null is passed straight
        // back.
        if (mode == null) return mode;
        Menu menu = mode.getMenu();
        MenuItem copy = null;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Only an item with exactly this title counts; if none matches, the menu below is
            // left as the system built it.
            if ("复制".equals(String.valueOf(item.getTitle()))) {
                copy = item;
                break;
            }
        }
        if (copy != null) {
            // The clear runs only when a match was found.
            menu.clear();
            // Order 0 puts this item first, and it reuses the matched item's group id so all added
            // items share one group.
            MenuItem i = menu.add(copy.getGroupId(), 0, 0, "释义");
            i.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            i.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (onGetCustomSelectedText != null)
                        onGetCustomSelectedText.getExplain();
                    // Returning false leaves the click unconsumed, so the ActionMode callback can
                    // still process it after the listener runs.
                    return false;
                }
            });
            if (addBaiduFanyiMenu) {
                MenuItem i1 = menu.add(copy.getGroupId(), 0, 1, "百度翻译");
                i1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                i1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (onGetCustomSelectedText != null)
                            onGetCustomSelectedText.baiduFanyi();
                        return false;
                    }
                });
            }
            // Re-adds the matched item last (order 2) with its original item id, so the mode's
            // callback can still recognise a click on it by that id, while the custom items use
            // item id 0.
            menu.add(copy.getGroupId(), copy.getItemId(), 2, "复制").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return mode;
    }

    private void addMenuItem(Menu menu, MenuItem item, int order) {
        MenuItem i = menu.add(item.getGroupId(), item.getItemId(), order, item.getTitle());
        i.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Converts the content height to on-screen pixels; for example 1000 content units at scale
        // 2.0 give 2000.
        float webViewContentHeight = getContentHeight() * getScale();//webview内容的高度
        float webViewCurrentHeight = (getHeight() + getScrollY());//当前webview的高度
        if (listener != null) {
            // Bottom is tested before top: with view height 800 and scrollY 1200, 800 + 1200 =
            // 2000 is within 1 pixel of 2000, so onPageEnd fires, and a page that exactly fits the
            // view at scrollY 0 also reports the end rather than the top.
            if (Math.abs(webViewContentHeight - webViewCurrentHeight) < 1) {
                //已经处于底端
                listener.onPageEnd(l, t, oldl, oldt);
            } else if (getScrollY() == 0) {
                //已经处于顶端
                listener.onPageTop(l, t, oldl, oldt);
            } else
                listener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangeListener(OnScrollChangeListener l) {
        this.listener = l;
    }

    public void setOnGetCustomSelectedText(OnGetCustomSelectedText onGetCustomSelectedText) {
        this.onGetCustomSelectedText = onGetCustomSelectedText;
    }

    /**
     * A concrete class with empty methods, so a caller overrides only the callbacks it needs; if
     * none is set, the null checks in the menu clicks skip it.
     */
    public static class OnGetCustomSelectedText {
        public void getExplain() {
        }

        public void baiduFanyi() {
        }
    }

    /**
     * Exactly one of these three methods is called for each scroll change, as chosen in
     * onScrollChanged.
     */
    public interface OnScrollChangeListener {
        void onPageEnd(int l, int t, int oldl, int oldt);

        void onPageTop(int l, int t, int oldl, int oldt);

        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public void setAddBaiduFanyiMenu(boolean addBaiduFanyiMenu) {
        this.addBaiduFanyiMenu = addBaiduFanyiMenu;
    }
}
