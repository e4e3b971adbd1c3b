/*
 * Shows a pull-to-refresh grid of short-video items and fills it from a server and a local
 * database. A pull down or the first initData call runs a check request, logs the returned id in
 * the database on a background task, and then reads the new ids back to request their items, which
 * replace the grid contents. A pull up reads more ids below lastReadId from the database and
 * appends their items. A keyword search replaces the grid with matching items. The loading flag
 * blocks overlapping check and load rounds, and initView must run before any data method, because
 * they all use the views it creates.
 */
package com.galvifen.pannel;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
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
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A panel that owns its grid view, its backing list and the adapter that shares that list, so
 * every data method changes the list and then tells the adapter.
 */
public class PannelContentManageVideoPager extends PannelBase {

    /**
     * The pull-to-refresh wrapper that handles refresh gestures. _gridView is the plain GridView
     * inside it, which holds the adapter and the click listener.
     */
    private PullToRefreshGridView gridView;
    private GridView _gridView;
    private ContentGridSimpleAdapter mSimpleAdapter;
    /**
     * Backing data for the adapter. Each map is one item built by DataItem.getMap, and the adapter
     * reads its "title" and "icon" keys.
     */
    private List<HashMap<String, Object>> list;
    private TextView emptyTv;
    /**
     * Sent as the "t" parameter on every load and search request.
     */
    private int type = 1;
    private int sub_type = 0;
    /**
     * isInit guards the one-time view setup. isInitData makes initData load only once after that
     * setup.
     */
    private boolean isInit = false;
    private boolean isInitData = false;
    /**
     * Set when a check or load round starts and cleared in its callbacks, so a second pull while a
     * round is running does nothing.
     */
    private boolean loading = false;

    private ImageButton searchKeBt;
    private EditText searchKeEt;
    /**
     * Smallest id in the last batch of ids sent to the server. The next pull up passes it to the
     * database to get older ids.
     */
    private int lastReadId = 0;

    /**
     * Forwards the tapped position, which is also an index into list, to clickItem.
     */
    AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            clickItem(i);
        }
    };

    public PannelContentManageVideoPager(ReaderActivity readerActivity) {
        super(readerActivity);
        // Created here rather than in initView, so the empty-view text can be set before the
        // layout is inflated.
        emptyTv = new TextView(readerActivity);
    }

    public PannelContentManageVideoPager(ReaderActivity readerActivity,int sub_type) {
        super(readerActivity);
        this.sub_type = sub_type;
        emptyTv = new TextView(readerActivity);
    }

    /**
     * Inflates the layout and wires up the refresh gestures, the adapter, the item taps and the
     * search button. The isInit guard keeps a repeat call from inflating the layout twice.
     */
    public void initView() {
        if (!isInit) {
            inflate(readerActivity, R.layout.pannel_05_manager_video_pager, this);
            gridView = (PullToRefreshGridView) findViewById(R.id.gridView_video_pager);
            _gridView = gridView.getRefreshableView();
            gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                    loadData(0);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                    // The adapter count decides the branch in loadData. With items shown, a pull
                    // up loads more, but with an empty grid the count is 0, so a pull up does a
                    // full refresh like a pull down.
                    loadData(mSimpleAdapter.getCount());
                }
            });
            emptyTv.setGravity(Gravity.CENTER);
            emptyTv.setText("加载数据 ...");
            // The empty view is visible only while list is empty, so later calls to
            // emptyTv.setText change the message shown for an empty grid.
            gridView.setEmptyView(emptyTv);
            _gridView.setOnItemClickListener(onListItemClickListener);
            list = new ArrayList<HashMap<String, Object>>();
            mSimpleAdapter = new ContentGridSimpleAdapter(readerActivity, list, R.layout.item_content_grid, new String[]{"title"}, new int[]{R.id.tv_title});
            _gridView.setAdapter(mSimpleAdapter);
            searchKeBt = (ImageButton) findViewById(R.id.imageButton);
            searchKeEt = (EditText) findViewById(R.id.editText);

            searchKeBt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A blank or whitespace-only query sends no request and leaves the keyboard
                    // open.
                    if (TextUtils.isEmpty(searchKeEt.getText().toString().trim())) {
                        return;
                    }
                    hideInput();
                    loadSearchData();
                }
            });
            isInit = true;
        }
    }

    /**
     * Hides the soft keyboard using the window token of the activity's decor view. peekDecorView
     * returns null if no decor view exists yet, and then nothing is done.
     */
    protected void hideInput() {
        InputMethodManager inputManager = (InputMethodManager) readerActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = readerActivity.getWindow().peekDecorView();
        if (null != v) {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Starts the first refresh, but only after initView has run and only once.
     */
    public void initData(int sub_type) {
        if (isInit && !isInitData) {
            loadData(0);
            isInitData = true;
        }
    }

    /**
     * Any nonzero ids value means load more, and the value itself is not used beyond that.
     */
    public void loadData(int ids) {
        if (ids == 0) {
            loadNewShortVideo();
        } else {
            loadMoreShortVideo();
        }
    }

    public void loadNewShortVideo() {
        if (loading) return;
        checkServerShortVideoData();
    }

    public void loadMoreShortVideo() {
        if (loading) return;
        // Asks the database for ids below the smallest id of the previous batch.
        List<Integer> ids = ReaderActivity.getDB().getMoreShortVideoIds(lastReadId);
        if (ids.isEmpty()) {
            // With no ids left, the pull-up spinner must be stopped here, because no request
            // follows to stop it.
            gridView.onRefreshComplete();
            Util.toastMessage(readerActivity, "No More!");
            return;
        }
        // Finds the smallest id while building the comma list. For ids 40, 37, 52 the first id
        // sets lastReadId to 40, 37 then lowers it, and 52 leaves it at 37, so the list is
        // "40,37,52".
        lastReadId = 0;
        String _ids = "";
        for (Integer id : ids) {
            if (lastReadId == 0) lastReadId = id;
            if (lastReadId > id) lastReadId = id;
            _ids = _ids + id + ",";
        }
        // Drops the trailing comma added by the loop. ids is not empty at this point, so _ids has
        // at least one character.
        _ids = _ids.substring(0, _ids.length() - 1).trim();
        loading = true;
        if (_ids.length() > 0) {
            // Act 1 makes the response append to list instead of replacing it.
            loadShortVideoFromServer(_ids, 1);
        }
    }

    /**
     * First step of a refresh. On an "r" value of "success", the integer in "data" goes to
     * SetShortVideoLogTask. On any other result, a parse error or a failed request, it clears
     * loading and stops the spinner so the user can pull again.
     */
    private void checkServerShortVideoData() {
        loading = true;
        RequestParams params = new RequestParams();
        params.addBodyParameter("code", "YOUR_CHECK_CODE");
        HttpUtils http = new HttpUtils();
        String api_mult_shortVideo_simple = "https://www.reader-api.example/shortvideo/check";
        http.send(HttpRequest.HttpMethod.POST,
                api_mult_shortVideo_simple,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String json = responseInfo.result;
                        try {
                            JSONObject jsonObjectData = new JSONObject(json);
                            String res = jsonObjectData.getString("r");
                            if (res.equals("success")) {
                                int _ids = jsonObjectData.getInt("data");
                                // Stores the id in the database off the main thread. The task's
                                // onPostExecute then continues the refresh, so loading stays set
                                // until that second request finishes.
                                new SetShortVideoLogTask(_ids).executeOnExecutor(Executors.newCachedThreadPool());
                            } else {
                                loading = false;
                                gridView.onRefreshComplete();
                            }
                        } catch (JSONException e) {
                            loading = false;
                            gridView.onRefreshComplete();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        loading = false;
                        gridView.onRefreshComplete();
                    }
                });
    }

    /**
     * Requests the items for a comma-separated id list and adds them to the grid. When act is 0
     * the list is cleared first, which gives a replace, and when act is 1 the items are appended.
     */
    private void loadShortVideoFromServer(String ids, int act) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("t", String.valueOf(type));
        params.addBodyParameter("ids", ids);
        params.addBodyParameter("uid", ReaderActivity.mUser.uid);
        params.addBodyParameter("h", ReaderActivity.mUser.hash);
        params.addBodyParameter("code", "YOUR_LOAD_CODE");
        HttpUtils http = new HttpUtils();
        String api_mult_shortVideo_simple = "https://www.reader-api.example/reader/load/mult_shortVideo_simple";
        http.send(HttpRequest.HttpMethod.POST,
                api_mult_shortVideo_simple,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Cleared before parsing, so even a bad response ends the round and lets
                        // the next pull through.
                        loading = false;
                        String json = responseInfo.result;
                        try {
                            JSONObject jsonObjectData = new JSONObject(json);
                            String res = jsonObjectData.getString("r");
                            if (res.equals("success")) {
                                // The list is cleared only after a success reply arrives, so a
                                // failed refresh keeps the items already shown.
                                if (act == 0) list.clear();
                                JSONArray aryData = jsonObjectData.getJSONArray("data");
                                for (int i = 0; i < aryData.length(); i++) {
                                    HashMap<String, Object> mapMain = DataItem.getMap(
                                            aryData.getJSONObject(i)
                                    );
                                    list.add(mapMain);
                                }
                                mSimpleAdapter.notifyDataSetChanged();
                            } else if (res.equals("nomore")) {
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (act == 0) {
                            gridView.onRefreshComplete();
                        } else {
                            gridView.onRefreshComplete();
                        }
                        // Changes the empty-view text from the loading prompt to a message about
                        // pulling down to load. This shows only when nothing has been loaded.
                        if (list.isEmpty()) {
                            emptyTv.setText("没有加载到数据，下拉加载");
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        loading = false;
                        // Set whether or not items are shown, but it is visible only if list is
                        // empty.
                        emptyTv.setText("没有加载到数据，下拉重试");
                        if (act == 0) {
                            gridView.onRefreshComplete();
                        } else {
                            gridView.onRefreshComplete();
                        }
                    }
                });
    }

    /**
     * Searches with the trimmed text from the edit field and an empty id list. It does not read or
     * set loading, so it can overlap a refresh.
     */
    public void loadSearchData() {
        String key = searchKeEt.getText().toString().trim();
        RequestParams params = new RequestParams();
        params.addBodyParameter("t", String.valueOf(type));
        params.addBodyParameter("ids", "");
        params.addBodyParameter("key", key);
        params.addBodyParameter("uid", ReaderActivity.mUser.uid);
        params.addBodyParameter("h", ReaderActivity.mUser.hash);
        params.addBodyParameter("code", "YOUR_LOAD_CODE");
        HttpUtils http = new HttpUtils();
        String api_mult_shortVideo_simple = "https://www.reader-api.example/reader/load/mult_shortVideo_simple";
        http.send(HttpRequest.HttpMethod.POST,
                api_mult_shortVideo_simple,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Clears the list before parsing, so an error reply or a bad body leaves
                        // the grid empty with the no-results message. A failed request keeps the
                        // old items.
                        list.clear();
                        String json = responseInfo.result;
                        try {
                            JSONObject jsonObjectData = new JSONObject(json);
                            String res = jsonObjectData.getString("r");
                            if (res.equals("success")) {
                                JSONArray aryData = jsonObjectData.getJSONArray("data");
                                for (int i = 0; i < aryData.length(); i++) {
                                    HashMap<String, Object> mapMain = DataItem.getMap(
                                            aryData.getJSONObject(i)
                                    );
                                    list.add(mapMain);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        gridView.onRefreshComplete();
                        mSimpleAdapter.notifyDataSetChanged();
                        if (list.isEmpty()) {
                            emptyTv.setText("没有搜索到数据，请修改搜索词再试");
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        emptyTv.setText("没有搜索到数据，请修改搜索词再试");
                        gridView.onRefreshComplete();
                    }
                });
    }

    /**
     * Opens the tapped item. It first stores its info in the database unless the item's "type"
     * value, read as a trimmed string, is "6".
     */
    public void clickItem(int i) {
        HashMap<String, Object> map = list.get(i);
        String type1 = String.valueOf(map.get("type")).trim();
        if (!"6".equals(type1)) {
            ReaderActivity.getDB().saveContentInfo(map);
        }
        readerActivity.showContentByItem(map);
    }


    /**
     * Runs the second half of a refresh. It logs the checked id in the background, then builds the
     * id list and starts the replacing load on the main thread.
     */
    private class SetShortVideoLogTask extends AsyncTask<Void, Void, Boolean> {
        int _id;

        private SetShortVideoLogTask(int id) {
            _id = id;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ReaderActivity.getDB().setShortVideoIdLog(_id);
            return null;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Reads the new ids from the database after the log write has finished, since
            // onPostExecute runs only after doInBackground returns.
            List<Integer> ids = ReaderActivity.getDB().getNewShortVideoIds();
            if (ids.isEmpty()) {
                loading = false;
                gridView.onRefreshComplete();
                Util.toastMessage(readerActivity, "No More!");
                return;
            }
            // Same smallest-id scan as loadMoreShortVideo. Its result becomes the starting point
            // for the next pull up after a refresh.
            lastReadId = 0;
            String _ids = "";
            for (Integer id : ids) {
                if (lastReadId == 0) lastReadId = id;
                if (lastReadId > id) lastReadId = id;
                _ids = _ids + id + ",";
            }
            _ids = _ids.substring(0, _ids.length() - 1).trim();
            if (_ids.length() > 0) {
                // Act 0 makes the response replace the whole list.
                loadShortVideoFromServer(_ids, 0);
            }
        }
    }

    /**
     * A SimpleAdapter that shows the "title" value as HTML and loads the "icon" image into each
     * grid cell.
     */
    public class ContentGridSimpleAdapter extends SimpleAdapter {
        private LayoutInflater mInflater;
        private int mResource;
        /**
         * 用于储存被选择的项的位置
         */
        private int mSelectedItemPosition = -1;

        /**
         * 返回此时选择的项
         */
        public int getSelectItem() {
            return mSelectedItemPosition;
        }

        /**
         * 设置某一项为被选择状态
         */
        public void setSelectItem(Integer i) {
            mSelectedItemPosition = i;
        }

        public void setUnSelectItem() {
            mSelectedItemPosition = -1;
        }

        /**
         * Keeps the inflater and layout id so getView can inflate cells itself before the
         * SimpleAdapter binding runs.
         */
        public ContentGridSimpleAdapter(Context context,
                                        List<? extends Map<String, ?>> data, int resource,
                                        String[] from, int[] to) {
            super(context, data, resource, from, to);
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mResource = resource;

        }

        @Override
        public void setViewText(TextView v, String text) {
            // Turns every line-break form into an HTML break before rendering. "\r\n" is replaced
            // first, so "a\r\nb" becomes "a<br />b" with one break instead of two.
            text = text.replace("\r\n", "<br />").replace("\n\r", "<br />").replace("\n", "<br />").replace("\r", "<br />");
            Spanned spanned = Html.fromHtml(text);
            v.setText(spanned);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row map of the item, used here only for its "icon" value.
            Map<String, Object> m = (Map<String, Object>) this.getItem(position);
            LinearLayout convertViewA = (LinearLayout) convertView;
            if (convertViewA == null) {
                // Inflates a new cell only when none is recycled. Passing it to super.getView
                // below makes SimpleAdapter bind the title into this same view.
                convertViewA = (LinearLayout) mInflater.inflate(mResource, null);
            }
            ImageView imageView = (ImageView) convertViewA.findViewById(R.id.imageView);
            String ImageUrl = Util.checkUrl(String.valueOf(m.get("icon")));
            // Loads the checked icon URL into the cell, scaled to fill and cropped. The noimage
            // drawable shows while loading and on error, and tagging with the URL groups requests
            // for the same image.
            Picasso
                    .get()
                    .load(ImageUrl)
                    .tag(ImageUrl)
                    .placeholder(R.drawable.noimage)
                    .error(R.drawable.noimage)
                    .fit().centerCrop()
                    .into(imageView);
            // The title is bound after the image request is made, and the view returned is the
            // cell prepared above.
            return super.getView(position, convertViewA, parent);
        }
    }
}
