/*
 * Shows a pull-to-refresh grid of content items, each cell an image with a title, loaded from a
 * server and opened through the hosting activity when tapped. When type is 1 (short video), a
 * fresh load first posts a check request, records the returned id in the local database on a
 * background task, then asks the database for ids and fetches those items by a comma-separated id
 * list; a load-more fetches the ids the database returns for lastReadId. Any other type pages by
 * offset through a list endpoint, and the search button replaces the grid with keyword results.
 * The list field backs the adapter and is mutated by every network callback. The loading flag only
 * gates the short-video path. initView must run before initData or loadData, since it creates the
 * grid, list and adapter.
 */
package com.galvifen.pannel;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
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
 * The readerActivity used throughout is inherited from PannelBase; this class never declares it.
 */
public class PannelContentManagePager extends PannelBase {
    /**
     * Selects the loading path in loadData: 1 goes to the short-video flow, any other value to
     * loadOtherData; it is also sent as the "t" parameter.
     */
    private int type;
    /**
     * Sent as "subt" only by loadOtherData; it stays 0 unless the three-argument constructor is
     * used.
     */
    private int sub_type = 0;

    /**
     * Makes initView build the layout and listeners only once, so repeated calls do not re-inflate
     * into this view.
     */
    private boolean isInit = false;
    /**
     * Set by initData after its first load so that later calls do nothing.
     */
    private boolean isInitData = false;

    /**
     * Set true before a short-video request and cleared when it ends; loadNewShortVideo and
     * loadMoreShortVideo return early while it is true, but loadOtherData and loadSearchData
     * neither check nor set it.
     */
    private boolean loading = false;
    /**
     * Smallest id in the last short-video batch, passed to getMoreShortVideoIds on the next
     * load-more; it is reset to 0 before each batch is scanned.
     */
    private int lastReadId = 0;

    private GridView _gridView;
    /**
     * The pull-to-refresh wrapper; _gridView above is the plain GridView inside it, which holds
     * the adapter and click listener.
     */
    private PullToRefreshGridView gridView;
    private ContentGridSimpleAdapter mSimpleAdapter;
    /**
     * Backing data for mSimpleAdapter; callbacks add to or clear it, then call
     * notifyDataSetChanged so the grid redraws.
     */
    private List<HashMap<String, Object>> list;
    private ImageButton searchKeBt;
    private EditText searchKeEt;

    private TextView emptyTv;

    public PannelContentManagePager(ReaderActivity context, int t) {
        super(context);
        type = t;
        // Created here rather than in initView so it exists before the layout is built; initView
        // styles it and makes it the grid's empty view.
        emptyTv = new TextView(context);
    }

    public PannelContentManagePager(ReaderActivity context, int t, int subt) {
        super(context);
        type = t;
        sub_type = subt;
        emptyTv = new TextView(context);
    }

    /**
     * Inflates the pager layout into this view and wires pull-down, pull-up, item click and
     * search; the isInit guard makes later calls no-ops.
     */
    public void initView() {
        if (!isInit) {
            inflate(readerActivity, R.layout.pannel_05_manager_pager, this);

            gridView = (PullToRefreshGridView) findViewById(R.id.gridView_pager);
            _gridView = gridView.getRefreshableView();
            gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
                @Override
                public void onPullDownToRefresh(
                        PullToRefreshBase<GridView> refreshView) {
                    // Offset 0 means a fresh load: the short-video path fetches new ids and the
                    // other path clears the list before adding.
                    loadData(0);
                }

                @Override
                public void onPullUpToRefresh(
                        PullToRefreshBase<GridView> refreshView) {
                    // Passes the current item count as the offset, so 20 shown items request from
                    // offset 20; for type 1 any nonzero count means load-more, while a count of 0
                    // acts like a pull-down.
                    loadData(mSimpleAdapter.getCount());
                }
            });
            emptyTv.setGravity(Gravity.CENTER);
            emptyTv.setText("加载数据 ...");
            // The grid shows emptyTv only while the adapter is empty, so the status texts set by
            // the callbacks are visible only then.
            gridView.setEmptyView(emptyTv);
            _gridView.setOnItemClickListener(onListItemClickListener);

            list = new ArrayList<HashMap<String, Object>>();
            mSimpleAdapter = new ContentGridSimpleAdapter(readerActivity,
                    list, R.layout.item_content_grid,
                    new String[] { "title" }, new int[] {
                    R.id.tv_title });
            _gridView.setAdapter(mSimpleAdapter);

            searchKeBt = (ImageButton) findViewById(R.id.imageButton);
            searchKeEt = (EditText) findViewById(R.id.editText);
            searchKeBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String t = searchKeEt.getText().toString().trim();
                    // A blank or whitespace-only query is ignored and sends no request.
                    if(TextUtils.isEmpty(t)){
                    }
                    else{
                        // Closes the soft keyboard before searching so the results are not
                        // covered.
                        hideInput();
                        loadSearchData();
                    }
                }
            });

            isInit = true;
        }
    }

    /**
     * 隐藏输入法
     */
    protected void hideInput() {
        InputMethodManager imm = (InputMethodManager) readerActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null if the window has no decor view yet; in that case there is no
        // token to hide the keyboard with, so nothing happens.
        View v = readerActivity.getWindow().peekDecorView();
        if (null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Starts the first load only once and only after initView; a call made before initView does
     * nothing and leaves isInitData false, so a later call will still load.
     */
    public void initData(int isAll) {
        if (isInit && (!isInitData)) {
            loadData(0);
            isInitData = true;
        }
    }

    /**
     * Routes by type: for type 1, offset 0 starts a fresh short-video load and any other offset
     * loads more; other types pass the offset straight to the list endpoint.
     */
    public void loadData(int c) {
        if(this.type == 1){
            if(c == 0){
                loadNewShortVideo();
            }
            else{
                loadMoreShortVideo();
            }
        }
        else{
            loadOtherData(c);
        }
    }

    // --------------- 短视频新初始化 --------------------
    public void loadNewShortVideo(){
        // Drops the request while another short-video load is running, so a second pull cannot
        // start a parallel chain.
        if(loading){
            return;
        }
        checkServerShortVideoData();
    }

    public void loadMoreShortVideo(){
        if(loading){
            return;
        }
        List<Integer> list = ReaderActivity.getDB().getMoreShortVideoIds(lastReadId);
        // With no ids left the refresh indicator is stopped and a toast is shown; loading was
        // never set here, so it needs no reset.
        if(list.isEmpty()){
            gridView.onRefreshComplete();
            Util.toastMessage(readerActivity, "No More!");
        }
        else{
            // Scans the ids once for the minimum and the joined list; for ids 12, 9, 15 this gives
            // lastReadId 9 and "12,9,15,".
            lastReadId = 0;
            String idsmit = "";
            for (Integer id : list) {
                if(lastReadId == 0){
                    lastReadId = id;
                }
                if(lastReadId > id){
                    lastReadId = id;
                }
                idsmit += id + ",";
            }
            // Removes the trailing comma; the list is non-empty here, so the string holds at least
            // one "id," and the substring cannot fail.
            idsmit = idsmit.substring(0, idsmit.length() - 1).trim();
            // Set before the request; loadShortVideoFromServer's callbacks clear it.
            loading = true;
            if(idsmit.length() > 0){
                this.loadShortVideoFromServer(idsmit, 1);
            }
        }
    }

    private void checkServerShortVideoData(){
        // Marks the chain as busy from the check request until the final id fetch ends or a
        // failure path clears it.
        loading = true;
        RequestParams params = new RequestParams();
        params.addBodyParameter("code", "rtvfed");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "https://www.reader.example/shortvideo/check", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {}

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        try {
                            JSONObject json = new JSONObject(result);
                            String r = json.getString("r");
                            if (r.equals("success")) {
                                // The check response's "data" is read as an int id and handed to
                                // the background task for recording.
                                int id = json.getInt("data");
                                SetShortVideoLogTask task = new SetShortVideoLogTask(id);
                                // Each check runs the database write on a new cached thread pool,
                                // off the UI thread; onPostExecute then runs on the UI thread.
                                task.executeOnExecutor(Executors.newCachedThreadPool());
                            }
                            else{
                                // Every failed step of the check (non-success reply, bad JSON,
                                // HTTP failure) clears loading and stops the indicator so the user
                                // can pull again.
                                loading = false;
                                emptyTv.setText("没有加载到数据，下拉重试");
                                gridView.onRefreshComplete();
                            }
                        } catch (JSONException e) {
                            loading = false;
                            emptyTv.setText("没有加载到数据，下拉重试");
                            gridView.onRefreshComplete();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        loading = false;
                        emptyTv.setText("没有加载到数据，下拉重试");
                        gridView.onRefreshComplete();
                    }
                });
    }
    /**
     * Writes the checked id to the database in the background, then reads the new ids and starts
     * the id-based fetch with offset 0 so the list is replaced.
     */
    private class SetShortVideoLogTask extends AsyncTask<Void, Void, Boolean> {
        int _id;
        private SetShortVideoLogTask(int id){
            _id = id;
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            ReaderActivity.getDB().setShortVideoIdLog(_id);
            // Returns null as the Boolean result; onPostExecute does not read it.
            return null;
        }
        @Override
        protected void onPostExecute(Boolean v) {
            super.onPostExecute(v);
            // Runs on the UI thread after the write has finished, so the query can see the id just
            // recorded.
            List<Integer> list = ReaderActivity.getDB().getNewShortVideoIds();
            if(list.isEmpty()){
                // No request follows on this branch, so loading must be cleared here or later
                // short-video loads would stay blocked.
                loading = false;
                gridView.onRefreshComplete();
                Util.toastMessage(readerActivity, "No More!");
            }
            else{
                // Same minimum-and-join scan as loadMoreShortVideo; loading stays true until
                // loadShortVideoFromServer's callback.
                lastReadId = 0;
                String idsmit = "";
                for (Integer id : list) {
                    if(lastReadId == 0){
                        lastReadId = id;
                    }
                    if(lastReadId > id){
                        lastReadId = id;
                    }
                    idsmit += id + ",";
                }
                idsmit = idsmit.substring(0, idsmit.length() - 1).trim();

                if(idsmit.length() > 0){
                    loadShortVideoFromServer(idsmit, 0);
                }
            }
        }
    }

    /**
     * Fetches short-video items by comma-separated ids; c of 0 replaces the list and any other
     * value appends to it.
     */
    private void loadShortVideoFromServer(String idsmit, final int c){
        RequestParams params = new RequestParams();
        params.addBodyParameter("t", String.valueOf(type));
        params.addBodyParameter("ids", idsmit);
        params.addBodyParameter("uid", ReaderActivity.mUser.uid);
        params.addBodyParameter("h", ReaderActivity.mUser.hash);
        params.addBodyParameter("code", "fvjh36");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                "https://www.reader.example/reader/load/mult_shortVideo_simple", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Cleared before parsing, so a malformed response still lets the next pull
                        // start.
                        loading = false;
                        String result = responseInfo.result;
                        try {
                            JSONObject json = new JSONObject(result);
                            String r = json.getString("r");
                            // Only "success" changes the list; "nomore" and any other value leave
                            // it as it is.
                            if (r.equals("success")) {
                                if(c == 0){
                                    list.clear();
                                }
                                JSONArray jsonArray = json.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject itemJO = jsonArray.getJSONObject(i);
                                    HashMap<String, Object> map = DataItem.getMap(itemJO);
                                    // 添加到列表中
                                    list.add(map);
                                }
                                mSimpleAdapter.notifyDataSetChanged();
                            }
                            else if(r.equals("nomore")){
                                // none
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (c == 0) {
                            gridView.onRefreshComplete();
                        }
                        else{
                            gridView.onRefreshComplete();
                        }
                        // The empty-view text changes only when nothing is shown, so a failed
                        // load-more leaves existing items visible.
                        if(list.isEmpty()){
                            emptyTv.setText("没有加载到数据，下拉加载");
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        loading = false;
                        emptyTv.setText("没有加载到数据，下拉重试");
                        if (c == 0) {
                            gridView.onRefreshComplete();
                        }
                        else{
                            gridView.onRefreshComplete();
                        }
                    }
                });
    }

    /**
     * Offset-based paging for non-short-video types: c is sent as "c", and a c of 0 clears the
     * list on success before the new page is added.
     */
    public void loadOtherData(final int c) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("t", String.valueOf(type));
        params.addBodyParameter("subt", String.valueOf(sub_type));
        params.addBodyParameter("xid", "0");
        params.addBodyParameter("c", String.valueOf(c));
        params.addBodyParameter("uid", ReaderActivity.mUser.uid);
        params.addBodyParameter("h", ReaderActivity.mUser.hash);
        params.addBodyParameter("code", "fvjh36");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                "https://www.reader.example/reader/load/list", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        try {
                            JSONObject json = new JSONObject(result);
                            String r = json.getString("r");
                            if (r.equals("success")) {
                                if(c == 0){
                                    list.clear();
                                }
                                JSONArray jsonArray = json.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject itemJO = jsonArray.getJSONObject(i);
                                    HashMap<String, Object> map = DataItem.getMap(itemJO);
                                    // 添加到列表中
                                    list.add(map);
                                }
                                mSimpleAdapter.notifyDataSetChanged();
                            }
                            else if(r.equals("nomore")){
                                // none
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (c == 0) {
                            gridView.onRefreshComplete();
                        }
                        else{
                            gridView.onRefreshComplete();
                        }
                        if(list.isEmpty()){
                            emptyTv.setText("没有加载到数据，下拉加载");
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Unlike the short-video path, no loading flag is involved here, so
                        // overlapping pulls may each send a request.
                        emptyTv.setText("没有加载到数据，下拉重试");
                        if (c == 0) {
                            gridView.onRefreshComplete();
                        }
                        else{
                            gridView.onRefreshComplete();
                        }
                    }
                });
    }

    /**
     * Searches by the trimmed text of the search field and replaces the whole grid with the
     * results.
     */
    public void loadSearchData() {
        String keywords = searchKeEt.getText().toString().trim();
        RequestParams params = new RequestParams();
        params.addBodyParameter("t", String.valueOf(type));
        params.addBodyParameter("ids", "");
        params.addBodyParameter("key", keywords);
        params.addBodyParameter("uid", ReaderActivity.mUser.uid);
        params.addBodyParameter("h", ReaderActivity.mUser.hash);
        params.addBodyParameter("code", "iuyggr");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                "https://www.reader.example/reader/load/mult_web_image_simple", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Cleared before parsing, so a non-success reply or bad JSON leaves the
                        // grid empty with the no-results text.
                        list.clear();

                        String result = responseInfo.result;
                        try {
                            JSONObject json = new JSONObject(result);
                            String r = json.getString("r");
                            if (r.equals("success")) {
                                JSONArray jsonArray = json.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject itemJO = jsonArray.getJSONObject(i);
                                    HashMap<String, Object> map = DataItem.getMap(itemJO);
                                    // 添加到列表中
                                    list.add(map);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        gridView.onRefreshComplete();
                        // Notifies after every response, including empty ones, so the grid drops
                        // the previous items.
                        mSimpleAdapter.notifyDataSetChanged();
                        if(list.isEmpty()){
                            emptyTv.setText("没有搜索到数据，请修改搜索词再试");
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // On HTTP failure the list is kept, so the text shows only if the grid was
                        // already empty.
                        emptyTv.setText("没有搜索到数据，请修改搜索词再试");
                        gridView.onRefreshComplete();
                    }
                });
    }

    /**
     * Stored in a field so initView can attach it to the inner GridView.
     */
    AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            clickItem(position);
        }
    };

    public void clickItem(int position) {
        // A plain GridView has no header rows, so the click position indexes list directly.
        HashMap<String, Object> map = list.get(position);
        String t = String.valueOf(map.get("type")).trim();
        // The item is saved to the local database before the activity is asked to show it.
        ReaderActivity.getDB().saveContentInfo(map);
        readerActivity.showContentByItem(map);
    }

    /**
     * SimpleAdapter that binds the "title" key as HTML text and loads each item's "icon" image
     * with Picasso.
     */
    public class ContentGridSimpleAdapter extends SimpleAdapter {
        private LayoutInflater mInflater;
        private int mResource;
        /**
         * -1 means no selection; only the three methods below read or change it.
         */
        private int mSelectedItemPosition = -1;

        public ContentGridSimpleAdapter(Context context,
                                        List<? extends Map<String, ?>> data, int resource, String[] from,
                                        int[] to) {
            super(context, data, resource, from, to);
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mResource = resource;
        }

        /**
         * HTML ignores raw line breaks, so each one becomes <br /> before Html.fromHtml; "\r\n" is
         * replaced first so a CRLF pair yields one break rather than two.
         */
        @Override
        public void setViewText(TextView v, String text) {
            String str = text.replace("\r\n", "<br />")
                    .replace("\n\r", "<br />").replace("\n", "<br />")
                    .replace("\r", "<br />");
            v.setText(Html.fromHtml(str));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each item is one of the HashMaps in list.
            HashMap<String, Object> item = (HashMap<String, Object>) getItem(position);

            // 每个item的布局
            LinearLayout itemLinearLayout = (LinearLayout) convertView;
            // Reuses the recycled cell when the grid supplies one and inflates a new one only when
            // it does not.
            if (itemLinearLayout == null) {
                itemLinearLayout = (LinearLayout) mInflater.inflate(mResource,
                        null);
            }
            ImageView imageView = (ImageView) itemLinearLayout
                    .findViewById(R.id.imageView);
            // String.valueOf turns a missing "icon" entry into the text "null" before it reaches
            // Util.checkUrl.
            final String url = Util.checkUrl(String.valueOf(item.get("icon")));
            // Tagging by URL groups the request under that URL; noimage is shown while loading and
            // on error, and fit with centerCrop scales the image to the ImageView.
            Picasso.get().load(url).tag(url).placeholder(R.drawable.noimage)
                    .error(R.drawable.noimage).fit().centerCrop().into(imageView);
            // The cell is passed on as convertView, so SimpleAdapter binds the title into it
            // instead of inflating a second layout.
            return super.getView(position, itemLinearLayout, parent);
        }

        public int getSelectItem() {
            return mSelectedItemPosition;
        }

        public void setSelectItem(Integer item) {
            this.mSelectedItemPosition = item;
        }

        public void setUnSelectItem() {
            this.mSelectedItemPosition = -1;
        }
    }
}
