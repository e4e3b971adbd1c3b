/*
 * Builds one icon-and-label entry for the tab panel and ties it to an optional content view. A
 * click on a type 1 tab (the default) asks the owning Tabs to hide every content view, shows its
 * own view, then hides and empties the panel. A click on a type 0 tab finishes the activity
 * instead. setSelected and setUnSelected move the highlight and push this tab's title into the
 * panel header.
 */
package com.galvifen.Navigation;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvifen.en.R;

public class Tab {
    private Tabs tabs;
    private View contentView; //内容视图
    private TextView tabView;
    private String title;
    /**
     * 1 means switch to the content view and 0 means exit; any other value makes a click do
     * nothing.
     */
    private int type=1;

    public Tab(Tabs tabs,View contentView, String name,String title,int resId) {
        init(tabs, contentView, name,title,resId);
    }

    public Tab(int type,Tabs tabs,View contentView, String name,String title,int resId){
        this.type=type;
        init(tabs, contentView, name,title,resId);
    }

    private void init(Tabs tabs,View contentView, String name,String title,int resId) {
        this.tabs = tabs;
        this.contentView=contentView;
        this.title=title;

        // Relies on the owning Tabs already holding readerActivity, which is used here as the
        // Context.
        tabView = new TextView(tabs.readerActivity);
        tabView.setText(name);
        tabView.setPadding(5, 5, 5, 5);
        tabView.setTextColor(Color.CYAN);
        tabView.setCompoundDrawablePadding(5);
        FrameLayout.LayoutParams tlpTxt = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tlpTxt.gravity = Gravity.CENTER;
        tabView.setLayoutParams(tlpTxt);
        tabView.setGravity(Gravity.CENTER);

        Drawable dw = tabs.readerActivity.getDrawable(resId);
        // The icon is a square a sixth of the screen width, so a 1080 px wide screen gives 180 px;
        // explicit bounds are needed because setCompoundDrawables draws with the bounds it is
        // given.
        int len = tabs.readerActivity.getResources().getDisplayMetrics().widthPixels / 6;
        dw.setBounds(1,1, len, len);
        tabView.setCompoundDrawables(null, dw, null, null);
        tabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type==1){
                    // A tab with no content view leaves the current content views as they are and
                    // only closes the panel.
                    if (Tab.this.contentView != null) {
                        Tab.this.tabs.hideAllContentViews();
                        Tab.this.contentView.setVisibility(View.VISIBLE);
                    }
                    // Clearing the list and resetting isSet means the panel has to be rebuilt with
                    // setTabs before it is shown again.
                    Tab.this.tabs.setVisibility(View.GONE);
                    Tab.this.tabs.removeContainerView();
                    Tab.this.tabs.clear();
                }else if(type==0){
                    //退出
                    Tab.this.tabs.readerActivity.finish();
                }
            }
        });
    }

    public TextView getTabView(){
        return  tabView;
    }

    public void setSelected(){
        tabs.setTitle(title);
        tabView.setBackgroundResource(R.drawable.tab_bg_with_corners);
    }

    public void setUnSelected(){
        tabView.setBackground(null);
    }

    public void hideContentView() {
        if(this.contentView!=null){
            this.contentView.setVisibility(View.GONE);
        }
    }
}
