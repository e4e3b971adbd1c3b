/*
 * Shows the bookshelf as a pull-to-refresh, load-more list and also hosts a built-in file browser
 * for importing a local text file. The shelf side works like the history panel: the refresh
 * gesture and the load-more callback call loadData, which fills the shared list shown by
 * mSimpleAdapter. The browser keeps currentParent, fileList and selectedPos as shared state.
 * openFile shows it at "/", tapping a directory descends, back climbs to the parent, tapping a
 * file highlights it, and ok hands the chosen path to LoadLocalTxt. inflateListView rebuilds the
 * browser rows and reorders fileList so row positions and array indices stay aligned.
 */
package com.galvifen.pannel;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvifen.en.R;
import com.galvifen.reader.LoadLocalTxt;
import com.galvifen.reader.LoadMoreListView;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.Util;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书架
 */
public class PannelMeShelfView extends PannelBase {
    private LoadMoreListView listView;
    private ContentListSimpleAdapter mSimpleAdapter;
    private List<HashMap<String, Object>> list;
    private Button openFileBt;
    private View selectFileView;
    private int type = 5;
    private ListView fileListView;
    private ImageButton backBt;
    private TextView pathTv;
    /**
     * Directory whose children are listed; back moves it up and tapping a non-empty subdirectory
     * moves it down.
     */
    private File currentParent;
    /**
     * Children of currentParent in the same order as the displayed rows, so a row position indexes
     * the matching File.
     */
    private File[] fileList;
    /**
     * Position of the highlighted file row, or -1 when none; reset whenever the listing changes or
     * another row is tapped.
     */
    private int selectedPos = -1;
    private SwipeRefreshLayout swip;
    private Button cancelBt;
    private Button okBt;
    private String selectedFilePath;
    /**
     * Guards the one-time inflation and listener wiring in initData.
     */
    private  boolean isInit=false;
    /**
     * Adapter for the browser rows, built over listItems, where each entry holds an icon resource
     * id and a file name.
     */
    SimpleAdapter simpleAdapter;
    List<Map<String, Object>> listItems;

    public PannelMeShelfView(ReaderActivity readerActivity) {
        super(readerActivity);
    }
    //读取数据
    SwipeRefreshLayout.OnRefreshListener onRefreshListener =new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {

            loadData(0);
        }
    };
    LoadMoreListView.OnLoadMore onLoadMore=new LoadMoreListView.OnLoadMore() {
        @Override
        public void loadMore() {
            // The adapter count is the number of shelf rows already loaded and serves as the next
            // offset, e.g. 10 rows shown gives loadData(10).
            loadData(mSimpleAdapter.getCount());
        }
    };
    AdapterView.OnItemClickListener onListItemClickListener =new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Unlike the history panel there is no bounds check, so the position must be a valid
            // index into list.
            readerActivity.showContentByItem(list.get(position));
        }
    };
    /**初始化界面
     */
    public void initData() {
        if(!isInit){
            // 初次加载视图
            LayoutInflater.from(readerActivity).inflate(R.layout.pannel_03_me_shelf,this);
            listView=(LoadMoreListView)findViewById(R.id.listView_me_shelf);
            openFileBt=(Button)findViewById(R.id.bt_pannel_03_me_shelf_load);
            selectFileView=(View)findViewById(R.id.bt_pannel_03_me_shelf_select);
            fileListView=(ListView)findViewById(R.id.listView2);
            backBt=(ImageButton)findViewById(R.id.bt_pannel_03_me_shelf_back);
            cancelBt=(Button)findViewById(R.id.bt_pannel_03_me_shelf_cancel);
            okBt=(Button)findViewById(R.id.bt_pannel_03_me_shelf_ok);
            pathTv=(TextView)findViewById(R.id.path);

            swip=(SwipeRefreshLayout)findViewById(R.id.swip_index);
            swip.setOnRefreshListener(onRefreshListener);
            swip.setColorSchemeResources(android.R.color.holo_blue_light,
                    android.R.color.holo_red_light, android.R.color.holo_orange_light,
                    android.R.color.holo_green_light);
            listView.setOnItemClickListener(onListItemClickListener);
            listView.setLoadMoreListen(onLoadMore);

            fileListView.setOnItemClickListener(onFilesItemClickListener);
            openFileBt.setOnClickListener(openFile);
            backBt.setOnClickListener(back);
            cancelBt.setOnClickListener(cancel);
            okBt.setOnClickListener(ok);

            list = new ArrayList<HashMap<String, Object>>();
            mSimpleAdapter = new ContentListSimpleAdapter(readerActivity,
                    list,
                    R.layout.item_shelf_list,
                    new String[]{"title", "subject"},
                    new int[]{R.id.tv_title, R.id.tv_subject});
            listView.setAdapter(mSimpleAdapter);
            // 加载文件列表
            listItems = new ArrayList<>();
            // getView is overridden so the highlight follows selectedPos when rows are recycled
            // during scrolling, not only on the row that was tapped.
            simpleAdapter = new SimpleAdapter(readerActivity,
                    listItems,
                    R.layout.item_file,
                    new String[]{"icon", "fileName"},
                    new int[]{R.id.imageView, R.id.tv_title}) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View row = super.getView(position, convertView, parent);
                    row.setBackgroundColor(position == selectedPos ? Color.CYAN : Color.TRANSPARENT);
                    return row;
                }
            };
            fileListView.setAdapter(simpleAdapter);

            isInit=true;
        }
        // Runs on every call, so reopening the panel reloads the shelf from the first row.
        loadData(0);
    }
    /**
     * 默认,读取数据
     * @param _start 起始位置
     */
    public void loadData(int _start){
        int start=_start;
        // A zero offset replaces the shelf rows and stops the refresh spinner if it is showing.
        if (start==0){
            list.clear();
            list.addAll(ReaderActivity.getDB().loadShelfBooks(start));
            if(swip.isShown()){
                swip.setRefreshing(false);
            }
            mSimpleAdapter.notifyDataSetChanged();
            listView.onLoadComplete();
        }else{
            // Any other offset appends the next batch after the existing rows.
            list.addAll(ReaderActivity.getDB().loadShelfBooks(start));
            mSimpleAdapter.notifyDataSetChanged();
            listView.onLoadComplete();
        }
    }
    //打开文件列表
    View.OnClickListener openFile=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Toggles the browser: showing it always restarts the listing at the filesystem root,
            // while hiding it keeps the last state.
            if (selectFileView.getVisibility() == View.GONE) {
                selectFileView.setVisibility(View.VISIBLE);
                openFileList();
            } else {
                selectFileView.setVisibility(View.GONE);
            }
        }
    };
    View.OnClickListener back=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // Stops at the root; getCanonicalPath can throw IOException, which is only
                // printed, and the listing then stays unchanged.
                if (!"/".equals(currentParent.getCanonicalPath())) {
                    currentParent = currentParent.getParentFile();
                    // The parent's children replace fileList before inflateListView sorts and
                    // shows them.
                    fileList = currentParent.listFiles();
                    inflateListView(fileList);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    };
    View.OnClickListener cancel=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            selectFileView.setVisibility(View.GONE);
        }
    };
    View.OnClickListener ok=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Does nothing until a file row is highlighted; directory taps never set selectedPos,
            // so only a file path reaches LoadLocalTxt.
            if (selectedPos >= 0) {
                selectedFilePath = fileList[selectedPos].getPath();
                selectFileView.setVisibility(View.GONE);
                LoadLocalTxt loadTextBook=new LoadLocalTxt(readerActivity,selectedFilePath);
                loadTextBook.start();
            }
        }
    };
    //文件列表点击
    AdapterView.OnItemClickListener onFilesItemClickListener =new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Clearing first means tapping a directory also drops any earlier file selection, so
            // ok will ignore it.
            selectedPos = -1;
            if (fileList[position].isFile()) {
                // getChildCount covers only rows currently on screen, so this clears visible
                // highlights while the adapter's getView handles rows scrolled back into view.
                int count = fileListView.getChildCount();
                //如果是文件，则添加背景色
                for (int i = 0; i < count; i++) {
                    fileListView.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
                }
                v.setBackgroundColor(Color.CYAN);
                selectedPos = position;
            } else {
                int count = fileListView.getChildCount();
                for (int i = 0; i < count; i++) {
                    fileListView.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
                }
                //如果是目录，则显示子目录
                File[] files = fileList[position].listFiles();
                if (files != null && files.length > 0) {
                    currentParent = fileList[position];
                    fileList = files;
                    inflateListView(fileList);
                } else {
                    //如果目录为空
                    TextView tv = (TextView) v.findViewById(R.id.tv_title);
                    // Removing any earlier marker before appending keeps repeated taps from
                    // stacking the empty-directory note; the listing itself is left as it was.
                    tv.setText(tv.getText().toString().replace("\n空目录", "") + "\n空目录");
                }
            }
        }

    };
    //打开文件视图
    private void openFileList() {
        // The browser always starts at the filesystem root.
        File selectFile = new File("/");
        if (selectFile.exists()) {
            currentParent = selectFile;
            fileList = currentParent.listFiles();
            inflateListView(fileList);
        }
        else{
            Toast.makeText(readerActivity,"获取不到目录，请直接从文件打开！",Toast.LENGTH_SHORT).show();
        }
    }
    /*以列表的形式呈现有序的子目录*/
    private void inflateListView(File[] files) {
        // Any new listing invalidates the previous row selection.
        selectedPos = -1;
        // A null array means the directory could not be listed; the toast is shown and the old
        // rows and path stay on screen.
        if (files == null) {
            Toast.makeText(readerActivity,"获取不到目录，请直接从文件打开！",Toast.LENGTH_SHORT).show();
            return;
        }
        // An empty array also shows the toast and keeps the old rows and path.
        if (files.length == 0) {
            Toast.makeText(readerActivity,"获取不到目录，请直接从文件打开！",Toast.LENGTH_SHORT).show();
        } else {
            // Directories and files go into separate maps keyed by name so each group can be
            // sorted on its own; names within one directory are distinct, so no entry is lost.
            Map<String, File> folders = new HashMap<>();
            Map<String, File> folders2 = new HashMap<>();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory())
                    folders.put(files[i].getName(), files[i]);
                else {
                    folders2.put(files[i].getName(), files[i]);
                }
            }

            /* 排序 */
            List<Map.Entry<String, File>> mapList = new ArrayList<Map.Entry<String, File>>(folders.entrySet());
            // Both sorts use String.compareTo, which compares character codes and is
            // case-sensitive, so "Zeta" sorts before "alpha".
            Collections.sort(mapList, new Comparator<Map.Entry<String, File>>() {
                @Override
                public int compare(Map.Entry<String, File> o1, Map.Entry<String, File> o2) {
                    return o1.getKey().toString().compareTo(o2.getKey());
                }
            });

            List<Map.Entry<String, File>> mapList2 = new ArrayList<Map.Entry<String, File>>(folders2.entrySet());
            Collections.sort(mapList2, new Comparator<Map.Entry<String, File>>() {
                @Override
                public int compare(Map.Entry<String, File> o1, Map.Entry<String, File> o2) {
                    return o1.getKey().toString().compareTo(o2.getKey());
                }
            });
            // Appending the sorted files after the sorted directories puts all folders first; for
            // directories a and c and file B.txt the rows become a, c, B.txt.
            mapList.addAll(mapList2);
            listItems.clear();
            for (int i = 0; i < mapList.size(); i++) {
                Map.Entry<String, File> mapping = mapList.get(i);
                Map<String, Object> listItem = new HashMap<String, Object>();
                File file = mapping.getValue();
                if (file.isDirectory()) {
                    listItem.put("icon", R.drawable.directory);
                } else {
                    listItem.put("icon", R.drawable.file);
                }
                // Writing back into fileList makes its order match the rows; every caller passes
                // fileList itself, so the array has one slot per entry and later taps index the
                // File shown at that position.
                fileList[i] = file;
                listItem.put("fileName", file.getName());
                // 添加列表项
                listItems.add(listItem);
            }
            simpleAdapter.notifyDataSetChanged();
            try {
                // If the canonical path throws, the rows are updated but the previous path text
                // remains.
                pathTv.setText(currentParent.getCanonicalPath());
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
    /**
     * 内容列表
     */
    public class ContentListSimpleAdapter extends SimpleAdapter {

        private LayoutInflater mInflater;
        private int mResource;
        /**
         * -1 means no row is selected; only the accessors below touch it.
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
         * Every line-break style becomes <br /> before HTML parsing, with \r\n handled first so it
         * yields a single break.
         */
        public void setViewText(TextView v, String text) {
            v.setText(Html.fromHtml(text.replace("\r\n", "<br />").replace("\n\r", "<br />").replace("\n", "<br />").replace("\r", "<br />")));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HashMap<String, Object> map = (HashMap<String, Object>) getItem(position);
            // The cast requires the item layout's root to be a LinearLayout; only a null
            // convertView is inflated anew.
            LinearLayout ll = (LinearLayout) convertView;
            if (null == ll) {
                ll = (LinearLayout) mInflater.inflate(mResource, null);
            }
            // 图片读取
            ImageView imgView = ll.findViewById(R.id.imageView);
            // A missing icon becomes the text "null" before Util.checkUrl; Picasso falls back to
            // the noimage drawable while loading and on failure.
            String strImgUrl =  Util.checkUrl(String.valueOf(map.get("icon"))) ;
            Picasso.get().load(strImgUrl).tag(strImgUrl).placeholder(R.drawable.noimage)
                    .error(R.drawable.noimage).fit().centerInside().into(imgView);
            // The parent SimpleAdapter binds title and subject into the reused row through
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
