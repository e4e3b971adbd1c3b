/*
 * Shows a panel with a title line and a row of tabs: an exit tab plus one tab per content view
 * passed to setTabs. setTabs rebuilds the row and makes the panel visible. changeItem moves the
 * highlight through the tabs on each call. The close view, or a click on a content tab, hides the
 * panel, empties tabList and resets isSet, so setTabs must run again before the panel is next
 * used. tabList, containerView and count are shared by these steps, and each Tab calls back into
 * this panel.
 */
package com.galvifen.Navigation;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvifen.content.ContentImageView;
import com.galvifen.content.ContentNovelView;
import com.galvifen.content.ContentVideoView;
import com.galvifen.content.ContentWebView;
import com.galvifen.content.DictView;
import com.galvifen.en.R;
import com.galvifen.pannel.PannelBase;
import com.galvifen.shortVideo.ContentShortView;

import java.util.ArrayList;
import java.util.List;

public class Tabs extends PannelBase {
    /**
     * True between a setTabs call and the next close or tab click.
     */
    private boolean isSet=false;
    private View closeView;
    private LinearLayout containerView;
    private List<Tab> tabList;
    private TextView titleTv;

    /**
     * Falling counter that changeItem turns into a tab index with modulo.
     */
    private int count;


    public Tabs(Context context) {
        super(context);

        // The layout is inflated into this panel, so the lookups below find its close view, title
        // text and tab row.
        inflate(readerActivity, R.layout.pannel_21_tabs,this);
        closeView=findViewById(R.id.view0);
        titleTv=(TextView) findViewById(R.id.textView0);
        containerView=(LinearLayout) findViewById(R.id.view1);
        // Closing clears the row and the list the same way a content tab click does, but leaves
        // content view visibility unchanged.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
                containerView.removeAllViews();
                tabList.clear();
                isSet=false;
            }
        });

        tabList=new ArrayList<>();

        // setTabs replaces this starting value whenever it builds the tabs.
        count=10000;
    }

    public void setTitle(String title){
        titleTv.setText(title);
    }

    //按递减的计数轮流选中标签
    public void changeItem(){
        // Needs at least one tab, since an empty list makes the modulo divide by zero; setTabs
        // always adds the exit tab first.
        int num=tabList.size();
        int m=count%num;


        for (Tab tab1 : tabList) {
            tab1.setUnSelected();
        }

        // Java's % keeps the sign of the dividend, so once count drops below zero m turns negative
        // and no tab gets selected.
        if(m>=0){
            tabList.get(m).setSelected();
        }

        count--;
    }

    public void hideAllContentViews(){
        for (Tab tab1 : tabList) {
            tab1.hideContentView();
        }
    }

    public boolean isSet(){
        return isSet;
    }

    public void clear(){

        tabList.clear();
        isSet=false;
    }

    public void removeContainerView(){
        containerView.removeAllViews();
    }

    public void setTabs(
            ContentVideoView viewMovie,
            ContentShortView viewShortVideo,
            ContentImageView viewImageText,
            ContentImageView viewPpt,
            ContentNovelView viewWordsText,
            ContentNovelView viewWordsLrc,
            ContentWebView viewWeb,
            DictView viewDict){

        containerView.removeAllViews();
        tabList.clear();
        // The exit tab is type 0 with no content view and always sits at index 0.
        Tab exitTab=new Tab(0,this,null,"退出","退出优点英语",R.drawable.tab_quit);
        tabList.add(exitTab);
        containerView.addView(exitTab.getTabView());


        // The short video tab is added even when its view is null; it then has an empty title, and
        // a click only closes the panel.
        if (viewShortVideo == null){
            final Tab tab=new Tab(this,viewShortVideo,"短视频","",R.drawable.tab_short_video);
            tabList.add(tab);
            containerView.addView(tab.getTabView());
        }else {
            String tabTitle=viewShortVideo.getCurTitle();
            final Tab tab=new Tab(this,viewShortVideo,"短视频",tabTitle,R.drawable.tab_short_video);
            tabList.add(tab);
            containerView.addView(tab.getTabView());
        }

        if(viewMovie!=null){
            String tabTitle=viewMovie.getCurTitle();
            final Tab tab=new Tab(this,viewMovie,"视频",tabTitle,R.drawable.tab_video);
            tabList.add(tab);
            containerView.addView(tab.getTabView());
        }


        if(viewImageText!=null){
            String tabTitle=viewImageText.getCurTitle();
            final Tab tab=new Tab(this,viewImageText,"图文",tabTitle,R.drawable.tab_img);
            tabList.add(tab);
            containerView.addView(tab.getTabView());
        }
        if(viewPpt!=null){
            String tabTitle=viewPpt.getCurTitle();
            final Tab tab=new Tab(this,viewPpt,"课程",tabTitle,R.drawable.tab_ke);
            tabList.add(tab);
            containerView.addView(tab.getTabView());
        }
        if(viewWordsText!=null){
            String tabTitle=viewWordsText.getCurTitle();
            final Tab tab=new Tab(this,viewWordsText,"小说",tabTitle,R.drawable.tab_novel);
            tabList.add(tab);
            containerView.addView(tab.getTabView());
        }
        if(viewWordsLrc!=null){
            String tabTitle=viewWordsLrc.getCurTitle();
            // Both novel views use the same label and icon, so they can appear as two identical
            // tabs.
            final Tab tab=new Tab(this,viewWordsLrc,"小说",tabTitle,R.drawable.tab_novel);
            tabList.add(tab);
            containerView.addView(tab.getTabView());
        }

        if(viewWeb!=null){
            String tabTitle=viewWeb.getCurTitle();
            final Tab tab=new Tab(this,viewWeb,"网页",tabTitle,R.drawable.tab_web);
            tabList.add(tab);
            containerView.addView(tab.getTabView());
        }

        if(viewDict!=null){
            // The dictionary tab has a fixed title instead of asking its view for one.
            final Tab tab=new Tab(this,viewDict,"超级词典","超级词典",R.drawable.tab_dict);
            tabList.add(tab);
            containerView.addView(tab.getTabView());
        }

        isSet=true;
        // For 4 tabs count becomes 39999, and 39999 % 4 = 3, so the first changeItem highlights
        // the last tab. Later calls move toward index 0 and wrap around, and 40000 calls run
        // before count goes negative.
        count=tabList.size()*10000-1;
        setVisibility(View.VISIBLE);
    }


}
