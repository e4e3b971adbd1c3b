/*
 * Shows a pull-to-refresh grid of content items fetched from the server in pages, and opens the
 * item the user taps. initView builds the grid, its adapter and the shared backing list once.
 * initData then starts the first load, and each pull starts another, all through loadOtherData.
 * Each request posts the panel's type and sub type with an offset: a zero offset replaces the list
 * on success, and any other offset appends to it. The nested adapter renders each map's title as
 * HTML with its line breaks kept, and loads the map's icon image into the cell.
 */
package com.galvifen.pannel;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class PannelContentManageBookPager extends PannelBase {

    /**
     * type and sub_type are posted as the "t" and "subt" fields; sub_type stays 0 when the
     * two-argument constructor is used.
     */
    private int type, sub_type = 0;
    /**
     * isInit and isInitData make initView and initData each run their bodies at most once.
     */
    private boolean isInit = false, isInitData = false, loading = false;

    private TextView emptyTv;

    private PullToRefreshGridView gridView;
    private GridView _gridView;

    /**
     * Backing list shared with mSimpleAdapter; loads change it in place and then notify the
     * adapter, so replacing the list object would leave the adapter showing the old one.
     */
    private List<HashMap<String, Object>> list;
    private ContentGridSimpleAdapter mSimpleAdapter;

    public PannelContentManageBookPager(ReaderActivity activity, int t) {
        super(activity);
        type = t;

        // Created here so it exists before initView attaches it as the empty view and before any
        // load callback sets its text.
        emptyTv = new TextView(activity);
    }

    public PannelContentManageBookPager(ReaderActivity activity, int t, int subt) {
        super(activity);
        type = t;
        sub_type = subt;

        emptyTv = new TextView(activity);
    }

    public void initView() {
        if (!isInit) {

            inflate(readerActivity, R.layout.pannel_05_manager_book_pager, this);

            gridView = (PullToRefreshGridView) findViewById(R.id.gridView_book_pager);
            // The inner GridView gets the click listener and the adapter; the wrapper only handles
            // the pull gestures.
            _gridView = gridView.getRefreshableView();
            gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                    // Offset 0 makes a successful reply replace the whole list.
                    loadData(0);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                    // The offset is the number of cells already shown, so with 20 cells the
                    // request carries c=20 and the results are appended after them.
                    loadData(mSimpleAdapter.getCount());
                }
            });
            emptyTv.setGravity(Gravity.CENTER);
            emptyTv.setText("加载数据 ...");
            // emptyTv shows only while the adapter has no items; it starts with a loading prompt,
            // and the load callbacks change that text.
            gridView.setEmptyView(emptyTv);


            _gridView.setOnItemClickListener(onListItemClickListener);

            list = new ArrayList<HashMap<String, Object>>();

            // SimpleAdapter binds only the "title" key, to tv_title; the icon is bound separately
            // in getView.
            mSimpleAdapter = new ContentGridSimpleAdapter(readerActivity, list, R.layout.item_content_book_grid, new String[]{"title"}, new int[]{R.id.tv_title});
            _gridView.setAdapter(mSimpleAdapter);

            isInit = true;
        }
    }

    public void initData(int t) {
        // Before initView has run this does nothing and leaves isInitData false, so a later call
        // still loads; the argument t is not used.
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
        // xid is always "0"; uid and h are read from the static ReaderActivity.mUser on every
        // request.
        params.addBodyParameter("xid", "0");
        params.addBodyParameter("c", String.valueOf(c));
        params.addBodyParameter("uid", ReaderActivity.mUser.uid);
        params.addBodyParameter("h", ReaderActivity.mUser.hash);
        params.addBodyParameter("code", "YOUR_APP_CODE");

        HttpUtils HttpUtils = new HttpUtils();
        // The request runs asynchronously; the callbacks below then update list, adapter and
        // emptyTv.
        HttpUtils.send(HttpRequest.HttpMethod.POST, "https://www.reader-service.example/reader/load/list", params,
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
                            // Only "success" changes the list; "nomore" or any other value leaves
                            // it as it is, but the refresh indicator is still ended below.
                            if (r.equals("success")) {
                                // The list is cleared only after a successful reply, not when the
                                // pull starts, so a failed refresh keeps the old items on screen.
                                if (c == 0) {
                                    list.clear();
                                }

                                JSONArray jsonArray = jsonObject.getJSONArray("data");

                                for (int i = 0; i < jsonArray.length(); i ++) {
                                    JSONObject _jsonObject = jsonArray.getJSONObject(i);

                                    // DataItem.getMap builds the map whose "title" and "icon" keys
                                    // the adapter reads and which clickItem later passes on.
                                    HashMap<String, Object> map = DataItem.getMap(_jsonObject);

                                    list.add(map);
                                }

                                mSimpleAdapter.notifyDataSetChanged();
                            } else if (r.equals("nomore")) {
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The adapter is notified here too, because entries parsed before the
                            // bad one may already have been appended.
                            mSimpleAdapter.notifyDataSetChanged();
                        }

                        // Both branches end the pull indicator, including after the first load
                        // from initData, which no pull gesture started.
                        if (c == 0) {
                            gridView.onRefreshComplete();
                        } else {
                            gridView.onRefreshComplete();
                        }

                        // Replaces the loading prompt with a pull-down-to-load hint once a
                        // finished load leaves nothing to show.
                        if (list.isEmpty()) {
                            emptyTv.setText("没有加载到数据，下拉加载");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A failed request leaves the list unchanged and sets the retry hint,
                        // which is visible only while the grid is empty.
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
        // position comes from the grid, which indexes the same list the adapter shows.
        HashMap<String, Object> map = list.get(position);

        // The item is saved to the database before the activity displays it.
        ReaderActivity.getDB().saveContentInfo(map);

        readerActivity.showContentByItem(map);
    }

    public class ContentGridSimpleAdapter extends SimpleAdapter {

        /**
         * The inflater and layout id are kept so that getView can inflate the cell itself before
         * SimpleAdapter binds it.
         */
        private LayoutInflater mInflater;
        private int mResource;
        /**
         * -1 means no selection; only the three methods at the end of this class read or write it.
         */
        private int mSelectedItemPosition = -1;

        public ContentGridSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);

            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mResource = resource;
        }

        @Override
        public void setViewText(TextView v, String text) {
            // Html.fromHtml treats raw newlines as whitespace, so breaks become <br />.
            // Two-character pairs are replaced first, so "a\r\nb" becomes "a<br />b" rather than
            // getting two breaks.
            text = text.replace("\r\n", "<br />");
            text = text.replace("\n\r", "<br />");
            text = text.replace("\n", "<br />");
            text = text.replace("\r", "<br />");
            v.setText(Html.fromHtml(text));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HashMap<String, Object> item = (HashMap<String, Object>) getItem(position);

            // A recycled cell is reused, so the item layout's root must be a LinearLayout for this
            // cast.
            LinearLayout view = (LinearLayout) convertView;
            if (view == null) {
                view = (LinearLayout) mInflater.inflate(mResource, null);
            }

            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            // String.valueOf turns a missing "icon" entry into the text "null" before
            // Util.checkUrl sees it.
            String loadUrl = Util.checkUrl(String.valueOf(item.get("icon")));
            // noimage shows while the image loads and when loading fails; fit().centerInside()
            // scales the image to the ImageView's bounds, and the request is tagged with its URL.
            Picasso.get().load(loadUrl).tag(loadUrl).placeholder(R.drawable.noimage).error(R.drawable.noimage).fit().centerInside().into(imageView);

            // SimpleAdapter gets a non-null view, so it skips inflating and binds the title
            // through setViewText.
            return super.getView(position, view, parent);
        }

        /*
         * 设置选中项
         */
        public void setSelectItem(Integer position) {
            // The Integer is unboxed here, so passing null throws a NullPointerException.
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
