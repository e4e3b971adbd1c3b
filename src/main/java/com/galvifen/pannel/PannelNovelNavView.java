/*
 * Shows a table-of-contents list for the reader and keeps its highlighted row in step with the
 * page being read. loadData takes the current item's map. For types 4 and 5 the rows come from the
 * local database; for type 12 they come from a POST request whose JSON reply is turned into rows.
 * Both paths fill the one list the adapter was built over, then set the adapter's selected index
 * and scroll to it. curPageMap remembers the previous item, so a call for the same book or reading
 * can move the highlight instead of reloading. Tapping a row hands its map to ReaderActivity and
 * hides the panel.
 */
package com.galvifen.pannel;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galvifen.en.R;
import com.galvifen.reader.DataItem;
import com.galvifen.reader.ReaderActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这里是导航栏
 *
 */
public class PannelNovelNavView extends PannelBase {

    /**
     * Rows shown by the list. The adapter keeps a reference to this same instance, so every refill
     * clears and adds in place rather than assigning a new list. Row clicks index into it by
     * position.
     */
    private List<HashMap<String, Object>> list;
    private MuluSimpleAdapter mMuluSimpleAdapter;
    /**
     * Copy of the last item given to loadData, compared with the next one to choose between moving
     * the highlight and reloading rows. It starts empty, so on the first call each get returns
     * null. String.valueOf turns that into "null", which matches no real type and forces a load.
     */
    private HashMap<String, Object> curPageMap;
    private ListView muluListView;
    private TextView titleTv;

    public PannelNovelNavView(ReaderActivity readerActivity) {
        super(readerActivity);
        inflate(readerActivity, R.layout.pannel_01_nav, this);

        curPageMap = new HashMap<>();

        ImageButton bt_back = (ImageButton) findViewById(R.id.bt_back);
        bt_back.setOnClickListener(bt_pannel_1_back);

        titleTv = findViewById(R.id.title);

        //mulu list
        muluListView = (ListView) findViewById(R.id.listView_mulu);
        muluListView.setOnItemClickListener(onMuluItemClickListener);
        list = new ArrayList<>();
        // Binds each row's "show" value into the item layout's text view; the selection marker is
        // handled separately in MuluSimpleAdapter.getView.
        mMuluSimpleAdapter = new MuluSimpleAdapter(readerActivity, list, R.layout.item_mulu,
                new String[] { "show" }, new int[] { R.id.textView });
        muluListView.setAdapter(mMuluSimpleAdapter);
    }

    View.OnClickListener bt_pannel_1_back = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            readerActivity.hideMulu();
        }
    };
    AdapterView.OnItemClickListener onMuluItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {
            // Passes the map found at the same position in list to the activity, then closes this
            // panel.
            readerActivity.showContentByItem(list.get(position), ReaderActivity.from);
            readerActivity.hideMulu();
        }

    };

    //open pannel
    public void loadData(HashMap<String, Object> curItemMap) {
        // Types 4 and 5 use page-based rows from the database, and type 12 uses reading and
        // chapter numbers parsed from URLs. Any other type changes no rows but is still merged
        // into curPageMap at the end.
        String curType = String.valueOf(curItemMap.get("type"));
        if ("4".equals(curType) || "5".equals(curType)) {
            String xId = String.valueOf(curItemMap.get("x_id"));
            String pageId = String.valueOf(curItemMap.get("page_id"));

            String preType = "";
            String preXId = "";
            String prePageId = "";
            if (curPageMap != null) {
                preType = String.valueOf(curPageMap.get("type"));
                preXId = String.valueOf(curPageMap.get("x_id"));
                prePageId = String.valueOf(curPageMap.get("page_id"));
            }

            boolean isNeedLoadData = true;
            // Same type and x_id as the previous call means the rows already loaded still apply,
            // so by default nothing is reloaded. An unchanged page_id also leaves the highlight as
            // it is.
            if (curType.equals(preType) && xId.equals(preXId)) {
                isNeedLoadData = false;
                if (!pageId.equals(prePageId)) {
                    // Chapter i covers pages from its page_id up to, but not including, the next
                    // row's page_id, and the last row ends at its mulu_last_page_id. With page_ids
                    // 1, 10 and 25 and a last page of 40, page 12 selects row 1 and page 40
                    // selects the last row. An empty list falls back to a full reload.
                    try {
                        //如果阅读页不在最后一页
                        int lastPageId = Integer.parseInt(
                                String.valueOf(list.get(list.size() - 1).get("mulu_last_page_id")));
                        int curPageId = Integer.parseInt(pageId);
                        // A page past the last row's mulu_last_page_id falls to the final branch
                        // and reloads. A page before the first row's page_id matches no range and
                        // leaves both rows and highlight unchanged.
                        if (curPageId < lastPageId) {
                            for (int i = 0; i < list.size(); i++) {
                                int start = 0, end = lastPageId;
                                start = Integer.parseInt(String.valueOf(list.get(i).get("page_id")));
                                if (i + 1 < list.size()) {
                                    end = Integer.parseInt(String.valueOf(list.get(i + 1).get("page_id")));
                                }
                                if (curPageId >= start && curPageId < end) {
                                    mMuluSimpleAdapter.setSelectItem(i);
                                    mMuluSimpleAdapter.notifyDataSetChanged();
                                    muluListView.smoothScrollToPosition(i);
                                    isNeedLoadData = false;
                                    break;
                                }
                            }
                        } else if (curPageId == lastPageId) {
                            //如果阅读页在最后一页
                            isNeedLoadData = false;//不需要重新获取数据
                            // A page equal to lastPageId is the one case the loop's half-open
                            // ranges would miss, since the last row's range ends just before it.
                            // This branch therefore selects the last row directly.
                            mMuluSimpleAdapter.setSelectItem(list.size() - 1);
                            mMuluSimpleAdapter.notifyDataSetChanged();
                            muluListView.smoothScrollToPosition(list.size() - 1);
                        } else {
                            isNeedLoadData = true;
                        }
                    } catch (NumberFormatException | IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        // Any non-numeric page id or an empty list falls back to a full reload.
                        isNeedLoadData = true;
                    }
                }
            }

            // Full reload: getNovelMuluList fills list for this type, x_id and page and returns
            // the row index to highlight. The header title comes from the activity's current
            // content title, not from the rows.
            if (isNeedLoadData) {
                try {
                    list.clear();
                    int page_id = Integer.parseInt(pageId);
                    String pageTitle = ReaderActivity.getCurContentTitle();
                    titleTv.setText(pageTitle);
                    int selected = ReaderActivity.getDB().getNovelMuluList(list, curType, xId, page_id, pageTitle);
                    mMuluSimpleAdapter.setSelectItem(selected);
                    mMuluSimpleAdapter.notifyDataSetChanged();
                    muluListView.smoothScrollToPosition(selected);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }


        } else if ("12".equals(curType)) {
            //精读的导航
            String url = String.valueOf(curItemMap.get("url"));
            int reading_id = 0;
            int chapter_num = 0;
            // reading_id and chapter_num are taken from fixed path segments of the url
            if (!TextUtils.isEmpty(url)) {
                if (url.contains("/reading")) {
                    String [] splits = url.split("/");
                    if (splits.length == 6) {
                        try {
                            reading_id = Integer.valueOf(splits[5]);
                        } catch (Exception e) {

                        }
                    }
                } else if (url.contains("/news/ke/index")) {
                    String [] splits = url.split("/");
                    if (splits.length == 9) {
                        try {
                            reading_id = Integer.valueOf(splits[7]);
                            chapter_num = Integer.valueOf(splits[8]);
                        } catch (Exception e) {

                        }
                    }
                } else if (url.contains("/news/ke/detail")) {
                    String [] splits = url.split("/");
                    if (splits.length == 12) {
                        try {
                            reading_id = Integer.valueOf(splits[10]);
                            chapter_num = Integer.valueOf(splits[11]);
                        } catch (Exception e) {

                        }
                    }
                }
            }

            String preType = "";
            String preUrl = "";
            int preReadingId = 0;
            int preChapterNum = 0;
            if (curPageMap != null) {
                preType = String.valueOf(curPageMap.get("type"));
                preUrl = String.valueOf(curPageMap.get("url"));
            }
            // The previous item's URL is read the same way. With no previous URL, String.valueOf
            // gives "null", which matches none of the forms, so both previous values stay 0.
            if (!TextUtils.isEmpty(preUrl)) {
                if (preUrl.contains("/reading")) {
                    String [] splits = preUrl.split("/");
                    if (splits.length == 6) {
                        try {
                            preReadingId = Integer.valueOf(splits[5]);
                        } catch (Exception e) {

                        }
                    }
                } else if (preUrl.contains("/news/ke/index")) {
                    String [] splits = preUrl.split("/");
                    if (splits.length == 9) {
                        try {
                            preReadingId = Integer.valueOf(splits[7]);
                            preChapterNum = Integer.valueOf(splits[8]);
                        } catch (Exception e) {

                        }
                    }
                } else if (preUrl.contains("/news/ke/detail")) {
                    String [] splits = preUrl.split("/");
                    if (splits.length == 12) {
                        try {
                            preReadingId = Integer.valueOf(splits[10]);
                            preChapterNum = Integer.valueOf(splits[11]);
                        } catch (Exception e) {

                        }
                    }
                }
            }
            boolean isNeedLoadData = true;

            // For the same reading after a type-12 item, the rows are kept. An earlier chapter is
            // looked up by chapter_num and highlighted, the same chapter does nothing, and a later
            // chapter reloads. For example, moving from chapter 5 to 3 only moves the highlight,
            // while moving from 5 to 6 fetches the rows again.
            if (reading_id == preReadingId && "12".equals(preType)) {
                isNeedLoadData = false;
                if (chapter_num < preChapterNum) {
                    for (int i = 0; i < list.size(); i++) {
                        HashMap<String, Object> hashMap = list.get(i);
                        int curChapterNum = 0;
                        try {
                            // A row whose chapter_num is missing or not numeric counts as chapter
                            // 0.
                            curChapterNum = Integer.valueOf(String.valueOf(hashMap.get("chapter_num")));
                        } catch (Exception e) {

                        }
                        if (chapter_num == curChapterNum) {
                            mMuluSimpleAdapter.setSelectItem(i);
                            mMuluSimpleAdapter.notifyDataSetChanged();
                            muluListView.smoothScrollToPosition(i);
                            break;
                        }
                    }
                } else if (chapter_num == preChapterNum) {
                    // same chapter: nothing to do
                } else {
                    isNeedLoadData = true;
                }
            }

            // The empty-list check means the rows are requested again whenever none are shown,
            // even for an unchanged chapter.
            if (isNeedLoadData || list.size() == 0) {
                loadIntensiveReadingMulu(reading_id, chapter_num);
            }
        }

        // putAll merges into the stored map instead of replacing it, so a key missing from the new
        // item keeps its value from an earlier item.
        curPageMap.putAll(curItemMap);
    }

    /**
     * Posts reading_id with a fixed code field and rebuilds the rows from the reply
     * asynchronously. Rows and highlight change only in onSuccess, so a failed request leaves the
     * panel as it was.
     */
    private void loadIntensiveReadingMulu(int reading_id, int chapter_num) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("reading_id", String.valueOf(reading_id));
        params.addBodyParameter("code", "MULU_CODE_PLACEHOLDER");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                "https://www.site.example/get/mulu",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        String data = responseInfo.result;

                        try {
                            JSONObject json = new JSONObject(data);
                            String repose = json.getString("r");
                            // Only a reply whose "r" field is "success" updates the panel; any
                            // other value is ignored.
                            if (repose.equals("success")) {
                                String title = json.getString("title");
                                titleTv.setText(title);

                                // Rows are collected in a separate list and copied into list only
                                // after every entry parses. A JSONException part way through
                                // therefore leaves the previous rows in place.
                                List<HashMap<String, Object>> rows = new ArrayList<>();
                                JSONArray data1 = json.getJSONArray("data");
                                int curSelectPos = 0;
                                for (int i = 0; i < data1.length(); i++) {
                                    JSONObject item = data1.getJSONObject(i);
                                    DataItem dataItem = new DataItem();
                                    // Each entry's title serves as its title, display text and
                                    // content. Its URL is parsed with the same piece-count rules
                                    // as in loadData.
                                    dataItem.type = 12;

                                    dataItem.title = item.getString("title");
                                    dataItem.show = item.getString("title");
                                    dataItem.content = item.getString("title");
                                    dataItem.url = item.getString("url");

                                    int itemChapterNum = 0;
                                    int itemReadingId = 0;
                                    if (!TextUtils.isEmpty(dataItem.url)) {
                                        if (dataItem.url.contains("/reading")) {
                                            String [] splits = dataItem.url.split("/");
                                            if (splits.length == 6) {
                                                try {
                                                    itemReadingId = Integer.valueOf(splits[5]);
                                                } catch (Exception e) {

                                                }
                                            }
                                        } else if (dataItem.url.contains("/news/ke/index")) {
                                            String [] splits = dataItem.url.split("/");
                                            if (splits.length == 9) {
                                                try {
                                                    itemReadingId = Integer.valueOf(splits[7]);
                                                    itemChapterNum = Integer.valueOf(splits[8]);
                                                } catch (Exception e) {

                                                }
                                            }
                                        } else if (dataItem.url.contains("/news/ke/detail")) {
                                            String [] splits = dataItem.url.split("/");
                                            if (splits.length == 12) {
                                                try {
                                                    itemReadingId = Integer.valueOf(splits[10]);
                                                    itemChapterNum = Integer.valueOf(splits[11]);
                                                } catch (Exception e) {

                                                }
                                            }
                                        }
                                    }

                                    // x_id carries the reading id from the entry's own URL, and
                                    // page_id is fixed at 0. chapter_num is added to the map from
                                    // getMap so that loadData can later match rows by chapter.
                                    dataItem.x_id = itemReadingId;
                                    dataItem.page_id = 0;
                                    HashMap<String, Object> hashMap = dataItem.getMap();
                                    hashMap.put("chapter_num", itemChapterNum);
                                    rows.add(hashMap);
                                    // There is no break, so if several entries share the requested
                                    // chapter, the last one is highlighted. With no match, the
                                    // first row, index 0, is highlighted.
                                    if (itemChapterNum == chapter_num) {
                                        curSelectPos = i;
                                    }
                                }

                                list.clear();
                                list.addAll(rows);
                                mMuluSimpleAdapter.setSelectItem(curSelectPos);
                                mMuluSimpleAdapter.notifyDataSetChanged();
                                muluListView.smoothScrollToPosition(curSelectPos);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
    }

    /**
     * SimpleAdapter that also shows or hides each row's selcetView marker according to one stored
     * position; -1 means no row is marked.
     */
    public class MuluSimpleAdapter extends SimpleAdapter {
        private LayoutInflater mInflater;
        private int mSelectedItemPosition = -1;
        private int mResource;

        public MuluSimpleAdapter(Context context, List<? extends Map<String, ?>> data,
                                 int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);

            this.mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.mResource = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when there is no view to recycle. The marker is set on every call
            // because a recycled view may still show the marker from another row.
            if (convertView == null) {
                convertView = mInflater.inflate(mResource, null);
            }

            View selectView = convertView.findViewById(R.id.selcetView);
            if (mSelectedItemPosition == position) {
                selectView.setVisibility(View.VISIBLE);
            } else {
                selectView.setVisibility(View.GONE);
            }

            // SimpleAdapter receives the non-null view and binds the row's text into it, so the
            // marker visibility set above is kept.
            return super.getView(position, convertView, parent);
        }

        public int getSelectItem() {
            return mSelectedItemPosition;
        }

        /**
         * 选中item
         *
         * @param id
         */
        public void setSelectItem(Integer id) {
            // Only stores the position. Rows are redrawn when notifyDataSetChanged is called, as
            // every caller here does next.
            mSelectedItemPosition = id;
        }

        /**
         * 取消item选中
         *
         */
        public void setUnSelectItem() {
            mSelectedItemPosition = -1;
        }
    }
}
