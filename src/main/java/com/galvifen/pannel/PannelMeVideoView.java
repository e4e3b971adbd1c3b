/*
 * Shows a refreshable, paged list of locally imported videos and lets the user browse the device
 * file system, starting from the root, to pick a folder to import from. initData inflates the
 * layout once, wires the listeners and adapters, and then reloads the first page; later pages are
 * appended when the list asks for more. Browsing keeps currentParent, fileList and the file
 * adapter's rows in step, so a tapped row position indexes straight into fileList. Confirming a
 * folder scans its direct children on a background executor for video files, pairs each with a
 * same-named subtitle when one exists, stores the result in the database and reloads the list.
 */
package com.galvifen.pannel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import java.util.Locale;
import java.util.Map;

public class PannelMeVideoView extends PannelBase {

    private int type = 1;
    private LoadMoreListView listView;
    private Button openFileBt, cancelBt, okBt;
    private ImageButton backBt;
    private View selectFileView;
    private ListView fileListView;
    private TextView pathTv;

    /**
     * Set at the end of the first initData call, so the layout is inflated and the listeners
     * attached only once; later calls only reload data.
     */
    private boolean isInit = false;
    private ContentListSimpleAdapter mSimpleAdapter;
    /**
     * Backing rows of the video list, filled by loadData from the database; the adapter is built
     * over this same list, so a row position indexes it directly.
     */
    private List<HashMap<String, Object>> list;
    private SwipeRefreshLayout swip;
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Offset 0 clears and reloads from the first row, which also stops the refresh
            // spinner.
            loadData(0);
        }
    };
    LoadMoreListView.OnLoadMore onLoadMore = new LoadMoreListView.OnLoadMore() {
        @Override
        public void loadMore() {
            // Uses the number of rows already shown as the offset, so the next page starts after
            // the last one: with 20 rows shown the offset is 20.
            loadData(mSimpleAdapter.getCount());
        }
    };
    /**
     * Rows of the file browser, each holding an "icon" drawable id and a "fileName";
     * inflateListView refills it.
     */
    List<Map<String, Object>> listItems;
    SimpleAdapter simpleAdapter;
    /**
     * Directory whose children are shown in the browser; the back button climbs from it and the ok
     * button scans it.
     */
    File currentParent;
    /**
     * Children of currentParent, rewritten by inflateListView in displayed order so a clicked row
     * position is the matching index here.
     */
    private File[] fileList;
    AlertDialog progressDialog;

    AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            readerActivity.showContentByItem(list.get(position));
        }
    };
    public PannelMeVideoView(ReaderActivity readerActivity) {
        super(readerActivity);
    }


    View.OnClickListener openFile = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The button toggles the picker: hiding it returns early, while showing it always
            // restarts browsing from the root.
            if (selectFileView.getVisibility() == View.GONE) {
                selectFileView.setVisibility(View.VISIBLE);
            } else {
                selectFileView.setVisibility(View.GONE);
                return;
            }
            openFileList();
        }
    };
    AdapterView.OnItemClickListener onFilesItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Taps on plain files do nothing; only directories are opened.
            if (!fileList[position].isFile()) {
                File[] temp = fileList[position].listFiles();
                // listFiles returns null when a directory can't be read, so unreadable folders and
                // empty folders get the same marker.
                if (temp == null || temp.length <= 0) {
                    // getChildAt only reaches rows that currently exist as views, so the click is
                    // ignored when the row is not among them.
                    int childIndex = position - fileListView.getFirstVisiblePosition();
                    if(childIndex < 0 || childIndex >= fileListView.getChildCount()){
                        return;
                    }
                    View itemView = fileListView.getChildAt(childIndex);
                    TextView textView = itemView.findViewById(R.id.tv_title);
                    // The marker is stripped before it is appended, so repeated taps show it once
                    // instead of stacking it.
                    textView.setText(textView.getText().toString().replace("\n空目录", "")+"\n空目录");
                    return;
                }
                // currentParent is set before inflateListView so the path label shows the folder
                // just opened.
                currentParent = fileList[position];
                fileList = temp;
                inflateListView(fileList);
            }
        }
    };

    View.OnClickListener back = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // At the file system root there is no parent to climb to, so the click does
                // nothing there.
                if (!"/".equals(currentParent.getCanonicalPath())) {
                    currentParent = currentParent.getParentFile();
                    File[] temp = currentParent.listFiles();
                    // fileList is replaced only when the parent has children; for a null or empty
                    // array inflateListView shows a toast and leaves the rows as they were.
                    if (temp != null && temp.length > 0) {
                        fileList = temp;
                    }
                    inflateListView(temp);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener cancel = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            selectFileView.setVisibility(View.GONE);
        }
    };
    View.OnClickListener ok = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The scan needs an existing directory; before the picker is first opened
            // currentParent is null and the click is ignored.
            if (currentParent == null || !currentParent.isDirectory()) {
                return;
            }
            progressDialog = new ProgressDialog(readerActivity);
            progressDialog.show();
            // The custom layout is set on the dialog window after show(), replacing the default
            // progress view with alert_progress.
            Window window = progressDialog.getWindow();
            window.setContentView(R.layout.alert_progress);
            TextView tv = window.findViewById(R.id.textView1);
            tv.setText("请稍候  ...");
            progressDialog.setCanceledOnTouchOutside(false);
            AsyncTask<Void, Void, Boolean> loadDataTask = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {

                    // videoNames keeps base names unique: of a.mp4 and a.wmv in one folder, only
                    // the one listFiles returns first is added.
                    List<String> videoNames = new ArrayList<>();
                    List<HashMap<String, String>> videoList = new ArrayList<>();
                    // Stored in upper case; each found extension is upper-cased before the lookup,
                    // so matching ignores case.
                    List<String> exts = new ArrayList<>();
                    exts.add(".MP4");
                    exts.add(".M4V");
                    exts.add(".3GP");
                    exts.add(".3GPP");
                    exts.add(".3G2");
                    exts.add(".3GPP2");

                    exts.add(".WMV");
                    // Only direct children are scanned; subfolders are not searched.
                    File[] files = currentParent.listFiles();
                    if (files != null && files.length > 0) {

                        for (int fileIndex = 0; fileIndex < files.length; fileIndex++) {
                            File item = files[fileIndex];
                            if (item.isFile()) {
                                String absoluteFilePath = item.getName();
                                int extIndex = absoluteFilePath.lastIndexOf(".");
                                String ext;
                                String fileName;
                                // extIndex > 0 skips names with no dot and names whose only dot is
                                // the first character, such as ".mp4" (index 0); "a.b.mp4" gives
                                // ext ".mp4" and base name "a.b".
                                if (extIndex > 0) {
                                    ext = absoluteFilePath.substring(extIndex, absoluteFilePath.length());
                                    fileName = absoluteFilePath.substring(0, extIndex);

                                    if (exts.contains(ext.toUpperCase(Locale.getDefault()))) {
                                        if (!videoNames.contains(fileName)) {
                                            videoNames.add(fileName);
                                            HashMap<String, String> map = new HashMap<>();
                                            map.put("name", fileName);
                                            map.put("video", item.getAbsolutePath());
                                            // An empty "zm" means no subtitle was found; the video
                                            // is still added with only its path.
                                            map.put("zm", "");
                                            // look for a subtitle file with the same base name
                                            for (int i = 0; i < files.length; i++) {
                                                if (fileIndex != i) {
                                                    // item is reused here; the outer loop reads it from
                                                    // files again on its next pass.
                                                    item = files[i];
                                                    if (item.isFile()) {
                                                        absoluteFilePath = item.getName();
                                                        extIndex = absoluteFilePath.lastIndexOf(".");
                                                        if (extIndex > 0) {
                                                            ext = absoluteFilePath.substring(extIndex, absoluteFilePath.length());
                                                            fileName = absoluteFilePath.substring(0, extIndex);
                                                            ext = ext.toLowerCase(Locale.getDefault());

                                                            // Base names must match exactly, case included,
                                                            // while the extension check ignores case; if several
                                                            // subtitles match, the last one in files wins, so
                                                            // movie.srt followed by movie.ass leaves the .ass
                                                            // path.
                                                            if (fileName.equals(map.get("name")) && (".ass".equals(ext) || ".ssa".equals(ext) || ".srt".equals(ext))) {
                                                                map.put("zm", item.getAbsolutePath());
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            if (!map.isEmpty()) {
                                                videoList.add(map);
                                            }

                                        }

                                    }
                                }

                            }
                        }
                        // The database is written only when at least one video was found;
                        // otherwise false leads to the explanatory alert.
                        if (videoNames.size() > 0) {
                            ReaderActivity.getDB().saveLocalVideoList(videoList);
                            return true;
                        }
                    }

                    return false;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // Runs on the UI thread after the scan, so the picker can be hidden and the
                    // list reloaded from the rows just saved.
                    progressDialog.dismiss();
                    if (result) {
                        selectFileView.setVisibility(View.GONE);
                        loadData(0);
                    } else {
                        readerActivity.alertDialog("没有找到视频文件\n支持的格式为：一个视频文件带一个同名的字幕文件；\n字幕文件后缀应该是“.ass”或“.ssa”或“.srt”");
                    }
                }

                @Override
                protected void onCancelled() {
                    progressDialog.dismiss();
                }
            };
            // Runs on the activity's shared executor instead of AsyncTask's default serial one.
            loadDataTask.executeOnExecutor(ReaderActivity.loadDataExecutorService);
        }
    };

    public void initData() {
        if (!isInit) {
            // Inflates the layout into this panel itself; every findViewById below depends on it.
            inflate(readerActivity, R.layout.pannel_03_me_video, this);
            listView = (LoadMoreListView) findViewById(R.id.listView_me_video);
            openFileBt = (Button) findViewById(R.id.bt_pannel_03_me_shelf_load);
            selectFileView = findViewById(R.id.bt_pannel_03_me_shelf_select);
            fileListView = (ListView) findViewById(R.id.listView2);
            backBt = (ImageButton) findViewById(R.id.bt_pannel_03_me_shelf_back);
            cancelBt = (Button) findViewById(R.id.bt_pannel_03_me_shelf_cancel);
            okBt = (Button) findViewById(R.id.bt_pannel_03_me_shelf_ok);
            pathTv = (TextView) findViewById(R.id.path);
            swip = (SwipeRefreshLayout) findViewById(R.id.swip_index);
            swip.setOnRefreshListener(onRefreshListener);

            // 设置加载动画颜色
            swip.setColorSchemeResources( android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);

            listView.setOnItemClickListener(onListItemClickListener);
            listView.setLoadMoreListen(onLoadMore);
            fileListView.setOnItemClickListener(onFilesItemClickListener);
            openFileBt.setOnClickListener(openFile);
            backBt.setOnClickListener(back);
            cancelBt.setOnClickListener(cancel);
            okBt.setOnClickListener(ok);

            list = new ArrayList<>();
            // Binds "title" and "subject" text through setViewText; the "icon" image is loaded
            // separately in getView.
            mSimpleAdapter = new ContentListSimpleAdapter(readerActivity, list, R.layout.item_video_list, new String[]{"title", "subject"}, new int[]{R.id.tv_title, R.id.tv_subject});
            listView.setAdapter(mSimpleAdapter);

            listItems = new ArrayList<>();
            // The "icon" value is a drawable id, which SimpleAdapter sets as the image resource.
            simpleAdapter = new SimpleAdapter(readerActivity, listItems, R.layout.item_file, new String[]{"icon", "fileName"}, new int[]{R.id.imageView, R.id.tv_title});
            fileListView.setAdapter(simpleAdapter);

            isInit = true;
        }

        // Runs on every call, so reopening the panel refreshes the first page.
        loadData(0);
    }

    /**
     * 摘要:
     *     加载数据
     */
    public void loadData(int offset) {
        // Offset 0 means a full refresh: the rows are replaced and the swipe spinner is stopped;
        // any other offset appends the page that loadShelfVideo returns for that offset.
        if(offset == 0) {
            list.clear();
            //获取电影列表
            list.addAll(ReaderActivity.getDB().loadShelfVideo(offset));

            if (swip.isShown()) {
                swip.setRefreshing(false);// 关闭刷新动画
            }
            mSimpleAdapter.notifyDataSetChanged();
            listView.onLoadComplete();
        }else{
            list.addAll(ReaderActivity.getDB().loadShelfVideo(offset));
            mSimpleAdapter.notifyDataSetChanged();
            listView.onLoadComplete();
        }
    }

    /**
     * 摘要:
     *     打开目录列表
     */
    private void openFileList() {
        // Browsing starts at the file system root; listFiles may return null there, which
        // inflateListView reports with a toast.
        File sdcardFile = new File("/");
        if (!sdcardFile.exists()) {
            Toast.makeText(readerActivity, "获取不到目录，请直接从文件打开！", Toast.LENGTH_SHORT).show();
        } else {
            currentParent = sdcardFile;
            fileList = sdcardFile.listFiles();
            inflateListView(fileList);
        }
    }

    /**
     * 摘要:
     *     显示目录列表
     */
    private void inflateListView(File[] files) {
        if (files == null) {
            Toast.makeText(readerActivity, "获取不到目录，请直接从文件打开！", Toast.LENGTH_SHORT).show();
            return;
        } else if (files.length == 0) {
            Toast.makeText(readerActivity, "获取不到目录，请直接从文件打开！", Toast.LENGTH_SHORT).show();
        } else {
            // Directories and files are collected separately, each sorted by name, and the
            // directories are listed first: DCIM, b.txt, Music, a.txt shows as DCIM, Music, a.txt,
            // b.txt.
            HashMap<String, File> directoryHashMap = new HashMap<>();
            HashMap<String, File> fileHashMap = new HashMap<>();
            File item;
            for (File file : files) {
                item = file;
                if (item.isDirectory()) {
                    directoryHashMap.put(item.getName(), item);
                } else {
                    fileHashMap.put(item.getName(), item);
                }
            }
            List<Map.Entry<String, File>> directoryArrayList = new ArrayList<>(directoryHashMap.entrySet());
            // String.compareTo is case-sensitive, so upper-case names sort before lower-case ones.
            Collections.sort(directoryArrayList, new Comparator<Map.Entry<String, File>>() {
                @Override
                public int compare(Map.Entry<String, File> lhs, Map.Entry<String, File> rhs) {
                    return (lhs.getKey().toString().compareTo(rhs.getKey()));
                }
            });
            List<Map.Entry<String, File>> fileArrayList = new ArrayList<>(fileHashMap.entrySet());
            Collections.sort(fileArrayList, new Comparator<Map.Entry<String, File>>() {
                @Override
                public int compare(Map.Entry<String, File> lhs, Map.Entry<String, File> rhs) {
                    return (lhs.getKey().toString().compareTo(rhs.getKey()));
                }
            });
            directoryArrayList.addAll(fileArrayList);

            listItems.clear();
            for (int i = 0; i < directoryArrayList.size(); i++) {
                Map<String, Object> listItem = new HashMap<>();
                item = directoryArrayList.get(i).getValue();
                if (item.isDirectory()) {
                    listItem.put("icon", R.drawable.directory);
                } else {
                    listItem.put("icon", R.drawable.file);
                }
                // Rewrites fileList in displayed order; each caller that reaches here with entries
                // passes fileList itself, so row i and fileList[i] always name the same entry.
                fileList[i] = item;
                listItem.put("fileName", item.getName());
                listItems.add(listItem);
            }
            simpleAdapter.notifyDataSetChanged();
            try {
                // The header shows the resolved path of currentParent; if resolving fails, the old
                // text stays.
                pathTv.setText(currentParent.getCanonicalPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public class ContentListSimpleAdapter extends SimpleAdapter {

        /**
         * -1 means no row is selected; setUnSelectItem restores that value.
         */
        private int mSelectedItemPosition = -1;

        private LayoutInflater mInflater;
        private int mResource;

        public ContentListSimpleAdapter(Context context, List<? extends Map<String, ?>> data,
                                        int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mResource = resource;
        }

        /**
         * Called by SimpleAdapter for each text binding. The two-character line ends are replaced
         * before the single \n and \r, so "a\r\nb" becomes "a<br />b" with one break instead of
         * two.
         */
        public void setViewText(TextView v, String text) {
            text = text.replace("\r\n", "<br />");
            text = text.replace("\n\r", "<br />");
            text = text.replace("\n", "<br />");
            text = text.replace("\r", "<br />");
            v.setText(Html.fromHtml(text));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are the HashMaps held in list.
            HashMap<String, Object> item = (HashMap<String, Object>) getItem(position);
            LinearLayout layout;
            // Recycled rows are reused; a new row is inflated with no parent.
            if (convertView == null) {
                layout = (LinearLayout) mInflater.inflate(mResource, null);
            } else {
                layout = (LinearLayout) convertView;
            }

            ImageView image = layout.findViewById(R.id.imageView);
            // String.valueOf turns a missing icon into the text "null". The value goes through
            // Util.checkUrl before Picasso loads it, using the URL itself as the request tag and
            // showing the noimage drawable while loading or on error.
            String iconUrl = String.valueOf(item.get("icon"));
            iconUrl = Util.checkUrl(iconUrl);
            Picasso.get().load(iconUrl).tag(iconUrl).placeholder(R.drawable.noimage).error(R.drawable.noimage).fit().centerInside().into(image);

            // Passing the prepared layout as convertView makes SimpleAdapter reuse it and only
            // bind the text fields instead of inflating a new row.
            return super.getView(position, layout, parent);
        }

        public int getSelectItem() {
            return mSelectedItemPosition;
        }

        public void setSelectItem(Integer pos) {
            this.mSelectedItemPosition = pos;
        }

        public void setUnSelectItem() {
            this.mSelectedItemPosition = -1;
        }

    }
}
