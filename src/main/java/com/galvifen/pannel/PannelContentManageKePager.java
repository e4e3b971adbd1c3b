/*
 * Lists content items in a pull-to-refresh grid, loading them from the server in pages, and opens
 * the tapped item. initView inflates the layout and creates the grid, the shared list and the
 * adapter once. initData triggers the first load, and pulls trigger later loads; every load goes
 * through loadOtherData, which posts type, sub type, an offset and an empty "key". A successful
 * reply with offset 0 replaces the list, while any other offset appends to it. The nested adapter
 * shows each title as HTML with its line breaks kept and fills the image cell from the item's
 * icon.
 */
package com.galvifen.pannel;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.galvifen.en.R;
import com.galvifen.reader.DataItem;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PannelContentManageKePager extends PannelBase {

    /**
     * Sent as "t" and "subt"; sub_type remains 0 unless the three-argument constructor supplies
     * it.
     */
    private int type, sub_type = 0;
    /**
     * isInit and isInitData make initView and initData each do their work at most once.
     */
    private boolean isInit = false, isInitData = false, loading = false;

    private TextView emptyTv;

    private PullToRefreshGridView gridView;
    private GridView _gridView;

    /**
     * The adapter holds this same list object, so loads change it in place and then notify the
     * adapter instead of assigning a new list.
     */
    private List<HashMap<String, Object>> list;
    private ContentGridSimpleAdapter mSimpleAdapter;

    public PannelContentManageKePager(ReaderActivity activity, int t) {
        super(activity);
        type = t;

        // Built in the constructor so initView can attach it and the callbacks can set its text.
        emptyTv = new TextView(activity);
    }

    public PannelContentManageKePager(ReaderActivity activity, int t, int subt) {
        super(activity);
        type = t;
        sub_type = subt;

        emptyTv = new TextView(activity);
    }

    public void initView() {
        if (!isInit) {

            inflate(readerActivity, R.layout.pannel_05_manager_ke_pager, this);

            gridView = (PullToRefreshGridView) findViewById(R.id.gridView_ke_pager);
            // The click listener and adapter go on the inner GridView returned here; the wrapper
            // handles the pulls.
            _gridView = gridView.getRefreshableView();
            gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                    // A zero offset makes a successful reply replace every item.
                    loadData(0);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                    // The current item count is the offset: with 12 items shown, c=12 is posted
                    // and the results are appended after them.
                    loadData(mSimpleAdapter.getCount());
                }
            });
            emptyTv.setGravity(Gravity.CENTER);
            emptyTv.setText("加载数据 ...");
            // The grid shows emptyTv only while the adapter is empty; its text begins as a loading
            // prompt.
            gridView.setEmptyView(emptyTv);


            _gridView.setOnItemClickListener(onListItemClickListener);

            list = new ArrayList<HashMap<String, Object>>();

            // Only "title" is mapped, to tv_title; getView loads the icon itself.
            mSimpleAdapter = new ContentGridSimpleAdapter(readerActivity, list, R.layout.item_content_book_grid, new String[]{"title"}, new int[]{R.id.tv_title});
            _gridView.setAdapter(mSimpleAdapter);

            isInit = true;
        }
    }

    /**
     * Hides the soft keyboard using the window's decor view token.
     */
    protected void hideInput() {
        InputMethodManager imm = (InputMethodManager) readerActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null if the decor view has not been created yet, and then nothing
        // is hidden.
        View v = readerActivity.getWindow().peekDecorView();
        if (null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public void initData(int t) {
        // Does nothing until initView has run, and isInitData then stays false, so a later call
        // still loads; t is ignored.
        if (isInit && !isInitData) {
            loadData(0);

            isInitData = true;
        }
    }

    public void loadData(int c) {
        loadOtherData(c);
    }

    public void loadOtherData(final int c) {
        RequestParams params = new RequestParams();

        params.addBodyParameter("t", String.valueOf(type));
        params.addBodyParameter("subt", String.valueOf(sub_type));
        // xid is always "0"; uid and h come from the static ReaderActivity.mUser each time a
        // request is built.
        params.addBodyParameter("xid", "0");
        params.addBodyParameter("c", String.valueOf(c));
        // "key" is always posted empty here.
        params.addBodyParameter("key", "");
        params.addBodyParameter("uid", ReaderActivity.mUser.uid);
        params.addBodyParameter("h", ReaderActivity.mUser.hash);
        params.addBodyParameter("code", "YOUR_APP_CODE");

        HttpUtils HttpUtils = new HttpUtils();
        // The request runs asynchronously; the callbacks apply its result to list, adapter and
        // emptyTv.
        HttpUtils.send(HttpRequest.HttpMethod.POST, "https://www.reader-service.example/reader/load/kelist", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String responseString = responseInfo.result;

                        try {
                            JSONObject jsonObject = new JSONObject(responseString);

                            String r = jsonObject.getString("r");
                            // Only a "success" reply changes the list; "nomore" or any other value
                            // keeps the current items, and the refresh still ends below.
                            if (r.equals("success")) {
                                // Clearing waits for a successful reply, so a failed pull-down
                                // keeps the old items visible.
                                if (c == 0) {
                                    list.clear();
                                }

                                JSONArray jsonArray = jsonObject.getJSONArray("data");

                                for (int i = 0; i < jsonArray.length(); i ++) {
                                    JSONObject _jsonObject = jsonArray.getJSONObject(i);

                                    // DataItem.getMap produces the map whose "title" and "icon"
                                    // keys the adapter uses and which clickItem later saves and
                                    // opens.
                                    HashMap<String, Object> map = DataItem.getMap(_jsonObject);

                                    list.add(map);
                                }

                                mSimpleAdapter.notifyDataSetChanged();
                            } else if (r.equals("nomore")) {
                            }
                        } catch (JSONException e) {
                            // If parsing stops part way, items appended before the error stay in
                            // the list, but the adapter is not notified here.
                            e.printStackTrace();
                        }

                        // Both branches stop the pull indicator; this also runs after initData's
                        // load, which no pull gesture began.
                        if (c == 0) {
                            gridView.onRefreshComplete();
                        } else {
                            gridView.onRefreshComplete();
                        }

                        // After a finished load that leaves nothing to show, the loading prompt
                        // becomes a pull-down-to-load hint.
                        if (list.isEmpty()) {
                            emptyTv.setText("没有加载到数据，下拉加载");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A failure keeps the list as it is and sets a pull-down-to-retry hint,
                        // which shows only while the grid is empty.
                        emptyTv.setText("没有加载到数据，下拉重试");
                        if (c == 0) {
                            gridView.onRefreshComplete();
                        } else {
                            gridView.onRefreshComplete();
                        }
                    }
                });
    }

    AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            clickItem(position);
        }
    };

    // GridView Item点击
    public void clickItem(int position) {
        // position is an index into the same list the adapter displays.
        HashMap<String, Object> map = list.get(position);

        // The item is stored in the database before the activity shows it.
        ReaderActivity.getDB().saveContentInfo(map);

        readerActivity.showContentByItem(map);
    }

    public class ContentGridSimpleAdapter extends SimpleAdapter {

        /**
         * Kept so that getView can inflate the cell before handing it to SimpleAdapter for
         * binding.
         */
        private LayoutInflater mInflater;
        private int mResource;
        /**
         * -1 means nothing is selected; only the three accessors at the end of this class use it.
         */
        private int mSelectedItemPosition = -1;

        public ContentGridSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);

            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mResource = resource;
        }

        @Override
        public void setViewText(TextView v, String text) {
            // Raw newlines collapse to spaces in Html.fromHtml, so they become <br />. The pairs
            // go first, so "x\n\ry" gives one break, "x<br />y", not two.
            text = text.replace("\r\n", "<br />");
            text = text.replace("\n\r", "<br />");
            text = text.replace("\n", "<br />");
            text = text.replace("\r", "<br />");
            v.setText(Html.fromHtml(text));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HashMap<String, Object> item = (HashMap<String, Object>) getItem(position);

            // Recycled cells are reused as they are, which requires the item layout's root to be a
            // LinearLayout.
            LinearLayout view = (LinearLayout) convertView;
            if (view == null) {
                // Inflated without a parent; SimpleAdapter then receives this view and only binds
                // it.
                view = (LinearLayout) mInflater.inflate(mResource, null);
            }

            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            // A missing "icon" becomes the string "null" through String.valueOf before
            // Util.checkUrl processes it.
            String loadUrl = Util.checkUrl(String.valueOf(item.get("icon")));
            // The noimage drawable covers both the loading time and a failed load;
            // fit().centerInside() scales to the view's size, and the URL is the request tag.
            Picasso.get().load(loadUrl).tag(loadUrl).placeholder(R.drawable.noimage).error(R.drawable.noimage).fit().centerInside().into(imageView);

            // Because the view is non-null, SimpleAdapter binds the title through setViewText
            // without inflating again.
            return super.getView(position, view, parent);
        }

        /*
         * 设置选中项
         */
        public void setSelectItem(Integer position) {
            // Unboxing the Integer means a null argument throws a NullPointerException.
            mSelectedItemPosition = position;
        }

        public int getSelectItem() {
            return mSelectedItemPosition;
        }

        public void setUnSelectItem() {
            mSelectedItemPosition = -1;
        }
    }
}
