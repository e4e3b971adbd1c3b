/*
 * Shows the reading history as a pull-to-refresh list that pages in more rows as the user scrolls,
 * and opens an entry in the reader when it is tapped. initData inflates the layout and wires the
 * listeners once, and every call then reloads from the start. The refresh gesture and the
 * load-more callback both go through loadData, which pulls rows from the database into the shared
 * list that the adapter displays. loadData and the listeners use list, swip, listView and
 * mSimpleAdapter, so initData must run before any of them.
 */
package com.galvifen.pannel;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvifen.en.R;
import com.galvifen.reader.LoadMoreListView;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PannelMeHistoryView extends PannelBase {
    private LoadMoreListView listView;
    private ContentListSimpleAdapter mSimpleAdapter;
    private List<HashMap<String, Object>> list;
    private SwipeRefreshLayout swip;
    /**
     * Guards the one-time inflation in initData, so repeated calls do not add the layout to this
     * view a second time.
     */
    private  boolean isInit=false;

    public PannelMeHistoryView(ReaderActivity readerActivity) {
        super(readerActivity);
    }
    //读取数据
    SwipeRefreshLayout.OnRefreshListener onRefreshListener =new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {

            // Offset 0 makes loadData replace the whole list instead of appending to it.
            loadData(0);
        }
    };
    LoadMoreListView.OnLoadMore onLoadMore=new LoadMoreListView.OnLoadMore() {
        @Override
        public void loadMore() {
            // The adapter count is the number of rows already loaded, so it serves as the next
            // offset; with 20 rows shown this calls loadData(20) and appends what the database
            // returns from there.
            loadData(mSimpleAdapter.getCount());
        }
    };
    AdapterView.OnItemClickListener onListItemClickListener =new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The bounds check ignores taps whose position does not map to a loaded row.
            if(list!=null&&position>=0&&position<list.size()){
                readerActivity.showContentByItem(list.get(position),1);
            }
        }
    };
    /**初始化界面
     */
    public void initData() {
        if(!isInit){
            // 初次加载视图
            LayoutInflater.from(readerActivity).inflate(R.layout.pannel_03_me_history,this);
            listView=(LoadMoreListView)findViewById(R.id.listView_me_history);
            swip=(SwipeRefreshLayout)findViewById(R.id.swip_index);
            swip.setOnRefreshListener(onRefreshListener);
            swip.setColorSchemeResources(android.R.color.holo_blue_light,
                    android.R.color.holo_red_light, android.R.color.holo_orange_light,
                    android.R.color.holo_green_light);
            listView.setOnItemClickListener(onListItemClickListener);
            listView.setLoadMoreListen(onLoadMore);

            list = new ArrayList<HashMap<String, Object>>();
            mSimpleAdapter = new ContentListSimpleAdapter(readerActivity,
                    list,
                    R.layout.item_history_list,
                    new String[]{"title", "subject"},
                    new int[]{R.id.tv_title, R.id.tv_subject});
            listView.setAdapter(mSimpleAdapter);


            isInit=true;
        }
        // Runs on every call, so reopening the panel always refreshes the history from the first
        // row.
        loadData(0);
    }
    /**
     * 读取历史记敛数据
     * @param _start 起始位置
     */
    public void loadData(int _start){
        int start=_start;
        // A zero offset resets: old rows are dropped before the first batch is added, and the
        // pull-to-refresh spinner is stopped if it is showing.
        if (start==0){
            list.clear();
            list.addAll(ReaderActivity.getDB().getHistoryList(start));
            if(swip.isShown()){
                swip.setRefreshing(false);
            }
            mSimpleAdapter.notifyDataSetChanged();
            listView.onLoadComplete();
        }else{
            // Any other offset appends the next batch after the existing rows and leaves the
            // spinner alone.
            list.addAll(ReaderActivity.getDB().getHistoryList(start));
            mSimpleAdapter.notifyDataSetChanged();
            listView.onLoadComplete();
        }
    }
    /**
     * 内容列表
     */
    public class ContentListSimpleAdapter extends SimpleAdapter {

        private LayoutInflater mInflater;
        private int mResource;
        /**
         * -1 means no row is selected; the value is only read and written through the three
         * accessors below.
         */
        private int mSelectedItemPosition = -1;

        public ContentListSimpleAdapter(Context context,
                                        List<? extends Map<String, ?>> data, int resource, String[]
                                                from, int[] to) {
            super(context, data, resource, from, to);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mResource = resource;
        }

        /**
         * SimpleAdapter binds each text column through this method; every line-break style becomes
         * <br /> before HTML parsing, which would otherwise drop raw newlines. \r\n is replaced
         * first so it yields one break rather than two, e.g. "a\r\nb" becomes "a<br />b".
         */
        public void setViewText(TextView v, String text) {
            v.setText(Html.fromHtml(text.replace("\r\n", "<br />").replace("\n\r", "<br />").replace("\n", "<br />").replace("\r", "<br />")));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HashMap<String, Object> map = (HashMap<String, Object>) getItem(position);
            // The cast requires the item layout's root to be a LinearLayout; a recycled row is
            // reused and only a null one is inflated.
            LinearLayout ll = (LinearLayout) convertView;
            if (null == ll) {
                ll = (LinearLayout) mInflater.inflate(mResource, null);
            }
            TextView tv = (TextView) ll.findViewById(R.id.tv_subject);
            // Hides the subject line when a row has no subject so it takes no space, and shows it
            // again on recycled rows that had been hidden.
            if (TextUtils.isEmpty((String) map.get("subject"))) {
                tv.setVisibility(TextView.GONE);
            } else {
                tv.setVisibility(TextView.VISIBLE);
            }
            // 图片读取
            ImageView imgView = ll.findViewById(R.id.imageView);
            // String.valueOf turns a missing icon into the text "null" before Util.checkUrl;
            // Picasso shows the noimage drawable while loading and on failure, and the URL doubles
            // as the request tag.
            String strImgUrl =  Util.checkUrl(String.valueOf(map.get("icon"))) ;
            Picasso.get().load(strImgUrl).tag(strImgUrl).placeholder(R.drawable.noimage)
                    .error(R.drawable.noimage).fit().centerInside().into(imgView);
            // The parent SimpleAdapter then binds title and subject into the reused row through
            // setViewText.
            return super.getView(position, ll, parent);
        }
        public int getSelectItem() {
            return mSelectedItemPosition;
        }

        public void setSelectItem(Integer position) {
            mSelectedItemPosition = position;
        }

        public void setUnSelectItem() {
            mSelectedItemPosition = -1;
        }
    }
}
