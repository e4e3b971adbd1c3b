/*
 * Adjusts the height of the activity's content view as the soft keyboard opens and closes.
 * assistActivity attaches a global layout listener to the first child of android.R.id.content. On
 * each layout pass the listener compares the visible window height with the last value seen. When
 * the height has changed, it sets the child's height to either the space above the keyboard or the
 * full root height.
 */
package com.galvifen.reader;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }
    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass always counts as a change.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout)activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        // The same LayoutParams object is changed later, and requestLayout then applies it.
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {

        //获取当前界面可用高度，键盘弹出后，可用界面高度变小
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {

            //获取界面可用高度（状态栏以下，导航栏以上）
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            //高度差，也就是键盘高度
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // Uses a threshold of a quarter of the root height. With a root of 2000 and a visible
            // height of 1200, the difference of 800 exceeds 500, so the height becomes 1200. With
            // a visible height of 1900, the difference of 100 counts as keyboard closed and the
            // height is 2000.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {

                //键盘高度超过屏幕可用高度的四分之一，变化frame的高度，状态栏以下，键盘以上
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {

                //键盘关闭状态，变化frame的高度，状态栏以下，导航栏以上（覆盖statusbar）
                frameLayoutParams.height = usableHeightSansKeyboard;
            }

            //重新触发Layout对子view进行布局
            mChildOfContent.requestLayout();
            // Recorded only on a change, so later layout passes with the same height do not
            // request layout again, which would otherwise loop.
            usableHeightPrevious = usableHeightNow;
        }
    }

    //当键盘弹出隐藏的时候会 调用此方法。
    private int computeUsableHeight() {
        Rect r = new Rect();
        //获取当前界面可视部分
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        //返回当前界面的高度
        return r.bottom -r.top;
    }
}
