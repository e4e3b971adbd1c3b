/*
 * Runs a one-to-one voice chat screen with the user whose id is in mUid. onResume copies that id
 * from ReaderActivity.FUID, clears the list and loads the newest page. Pulling down loads older
 * pages, and each record becomes a HashMap in mList_Listview, which SessionSimpleAdapter draws on
 * the left or right by sender. Holding the speak button records audio into a temp file, which
 * uploadChat posts with the typed sentence and then appends as a new row. Typing a sentence and
 * searching fetches example sentences into a second list, and tapping one copies it back into the
 * edit box.
 */
package com.galvifen.chat;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvifen.en.R;
import com.galvifen.loader.AsyncUserLoader;
import com.galvifen.loader.AsyncVoicePlayer;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.User;
import com.galvifen.reader.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mList_Listview stays ordered oldest first: older pages are inserted at index 0 and new messages
 * are appended at the end, so index 0 is the oldest and the last index the newest.
 */
public class ChatActivity extends AppCompatActivity {
    /*
1;   //ReaderActivity
2;	 //FriendsActivity
*/
    public static int FROM_WHAT_ACTIVITY = 1;
    /**
     * The application object cast to User; its uid decides whether a message is drawn on the right
     * side (own) or the left side (the other user).
     */
    private User mUser;
    private ListView mListView_Sentence, mListView;
    private AsyncUserLoader asyncUserLoader;
    /**
     * Each row map holds chat_id, uid, mp3_url, content, inline, timestamp (seconds as a string),
     * uid_left, uid_right, name and info, the time label shown above the row or empty to hide it.
     */
    private List<HashMap<String, Object>> mList_Listview;
    /**
     * Rows hold sentence_id, title_en and title_zh; title_en may contain HTML tags, which the
     * click handler strips before use.
     */
    private List<HashMap<String, String>> mList_Sentence;
    private SessionSimpleAdapter mSimpleAdapter_Listview;
    private SentenceListSimpleAdapter mSimpleAdapter_Sentence;

    private SwipeRefreshLayout swip;
    /**
     * A pull-down asks for the page before the oldest loaded row, so repeated pulls walk back
     * through the history.
     */
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadChatDataByPage();
        }
    };

    private Button speakBt;
    private EditText sentenceEt;

    /**
     * The partner's uid; it stays 0 until onResume sees a non-zero ReaderActivity.FUID that
     * differs from it.
     */
    private int mUid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setHomeButtonEnabled(true);
            actionbar.setDisplayHomeAsUpEnabled(true);
        }

        // Requires the manifest's application class to be User, otherwise this cast throws
        // ClassCastException.
        mUser = (User) getApplication();
        asyncUserLoader = new AsyncUserLoader();

        swip = (SwipeRefreshLayout) findViewById(R.id.swip_index);
        swip.setOnRefreshListener(onRefreshListener);
        swip.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        mListView = (ListView) findViewById(R.id.list_view_chat);
        mListView_Sentence = (ListView) findViewById(R.id.list_view);

        sentenceEt = (EditText) findViewById(R.id.editText);
        speakBt = (Button) findViewById(R.id.bt_speak);
        speakBt.setOnTouchListener(speakBtOnTouchListener);

        if (mList_Listview == null)
            mList_Listview = new ArrayList<HashMap<String, Object>>();
        if (mList_Sentence == null)
            mList_Sentence = new ArrayList<HashMap<String, String>>();
        // SimpleAdapter itself binds only the info key into tv_session_info; every other field of
        // a row is applied by SessionSimpleAdapter.getView.
        mSimpleAdapter_Listview = new SessionSimpleAdapter(this, mList_Listview, R.layout.item_session, new String[]{"info"},
                new int[]{R.id.tv_session_info});
        // The ListView receives the fading wrapper, while data changes are still announced on the
        // inner adapter through mSimpleAdapter_Listview.
        AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(mSimpleAdapter_Listview);
        animationAdapter.setAbsListView(mListView);
        // Rows appearing together fade in one after another, 80 ms apart from the start.
        animationAdapter.getViewAnimator().setInitialDelayMillis(80);
        animationAdapter.getViewAnimator().enableAnimations();
        mListView.setAdapter(animationAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, Object> sessionMap = mList_Listview.get(position);
                // The stored mp3_url is a file name, so it is appended to the fixed download base
                // before it is played.
                String mp3_url = (String) sessionMap.get("mp3_url");

                AsyncVoicePlayer.with(ChatActivity.this).playTempUrl("https://download.app.example/chatmp3/" + mp3_url, null);
            }
        });


        mSimpleAdapter_Sentence = new SentenceListSimpleAdapter(this, mList_Sentence, R.layout.item_session_sentence,
                new String[]{"title_en", "title_zh"}, new int[]{R.id.tv_session_title_en, R.id.tv_session_title_zh});
        mListView_Sentence.setAdapter(mSimpleAdapter_Sentence);
        mListView_Sentence.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> map = mList_Sentence.get(position);
                // Removes every tag so only plain text reaches the edit box; for example
                // "<b>How</b> are you" becomes "How are you".
                String content = map.get("title_en").replaceAll("(<[^>]*>)", "");
                sentenceEt.setText(content);
            }
        });

    }

    /**
     * Sends the chat_id of the oldest loaded row as scid, or "0" when the list is empty, so the
     * server can return the page that comes before it.
     */
    private void loadChatDataByPage() {
        String cid = "0";
        if (mList_Listview.size() > 0)
            cid = (String) mList_Listview.get(0).get("chat_id");
        String url = "https://www.app.example/chat/load";
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", mUser.uid);
        params.addBodyParameter("fuid", String.valueOf(mUid));
        params.addBodyParameter("scid", cid);
        params.addBodyParameter("code", "ed83jd");
        // Copied to a final local so the callback can pass it on; addDataToListView treats "0" as
        // the first page.
        final String start = cid;
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject ext = jsonObject.getJSONObject("ext");
                    String r = ext.getString("r");
                    // On a server error the list is left untouched and only the refresh spinner is
                    // stopped.
                    if (r.equals("error")) {
                        if (swip.isShown())
                            swip.setRefreshing(false);
                        return;
                    }
                    addDataToListView(jsonObject, start);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Also reached after a JSONException, so the spinner stops whenever the response
                // cannot be parsed.
                if (swip.isShown())
                    swip.setRefreshing(false);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure changes no data; it only ends the refresh animation.
                if (swip.isShown())
                    swip.setRefreshing(false);
            }

        });
    }

    /**
     * Each record is inserted at index 0, which reverses the array, so a newest-first array ends
     * up oldest first in the list. type is the scid sent for this page.
     */
    private void addDataToListView(JSONObject jsonObject, String type) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject userObject = jsonArray.getJSONObject(i);
                HashMap<String, Object> map = new HashMap<String, Object>();

                String chat_id = userObject.getString("chat_id");
                int cid = Integer.parseInt(chat_id);

                map.put("chat_id", chat_id);
                String uuid = userObject.getString("uid");
                map.put("uid", uuid);
                String mp3_url = userObject.getString("mp3_url");
                map.put("mp3_url", mp3_url);
                String mp3_size = userObject.getString("mp3_size");
                map.put("mp3_size", mp3_size);
                String inline = userObject.getString("inline");
                map.put("inline", inline);
                String content = userObject.getString("con");
                map.put("content", content);
                String time = userObject.getString("timestamp");
                // Timestamps are seconds since the epoch, the unit formatDate expects.
                long currentTime = Long.parseLong(time);
                String timeShow = formatDate(currentTime);
                map.put("timestamp", time);

                // Own messages fill uid_right and leave uid_left empty; getView checks uid_left
                // first, so this choice alone fixes the side.
                if (uuid.equals(mUser.uid)) {
                    map.put("name", "");
                    //set uid to empty to make sure this chat item is on the right side.
                    map.put("uid_left", "");
                    map.put("uid_right", uuid);
                    map.put("info", timeShow);
                } else {
                    map.put("name", "");
                    map.put("uid_left", uuid);
                    map.put("uid_right", "");
                    map.put("info", timeShow);
                }

                // hide the time of the following item when both are within five minutes
                if (mList_Listview.size() > 0) {
                    HashMap<String, Object> chatMap0 = mList_Listview.get(0);
                    String time0 = (String) chatMap0.get("timestamp");
                    long currentTime0 = Long.parseLong(time0);
                    long diff = currentTime0 - currentTime;
                    if (diff < 300) {
                        chatMap0.put("info", "");
                    }
                }

                mList_Listview.add(0, map);

            }
            mSimpleAdapter_Listview.notifyDataSetChanged();

            // Only the first page scrolls to the newest row; older pages keep the reader where
            // they were.
            if ("0".equals(type))
                mListView.setSelection(mList_Listview.size() - 1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows title_en and title_zh as HTML text. The selection index is only stored and queried
     * here; -1 means nothing is selected.
     */
    public class SentenceListSimpleAdapter extends SimpleAdapter {
        private LayoutInflater mInflater;
        private int mResource, mSelectedItemIndex = -1;

        public SentenceListSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                                         String[] from, int[] to) {
            super(context, data, resource, from, to);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mResource = resource;
        }

        /**
         * Rendering through Html.fromHtml turns tags in the server titles into styled text instead
         * of showing them raw.
         */
        public void setViewText(TextView v, String t) {
            v.setText(Html.fromHtml(t));
        }

        /**
         * The row that is returned comes from SimpleAdapter.getView, which binds the two titles
         * through setViewText.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout layout = null;
            if (convertView == null) {
                layout = (LinearLayout) mInflater.inflate(mResource, null);
            } else {
                layout = (LinearLayout) convertView;
            }
            return super.getView(position, convertView, parent);
        }

        public int getSelectItem() {
            return mSelectedItemIndex;
        }

        public void setSelectItem(Integer index) {
            this.mSelectedItemIndex = index;
        }

        public void setUnSelectItem() {
            this.mSelectedItemIndex = -1;
        }

        /**
         * Unboxes index, so a null argument throws NullPointerException.
         */
        public boolean isSelectedItem(Integer index) {
            if (this.mSelectedItemIndex == index.intValue()) {
                return true;
            } else {
                return false;
            }

        }

    }

    /**
     * Draws each chat row as either a left bubble (other user) or a right bubble (own message),
     * with avatar, text and an optional time label on top.
     */
    public class SessionSimpleAdapter extends SimpleAdapter {
        private LayoutInflater mInflater;
        private int mResource, mSelectedItemIndex = -1;

        public SessionSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                                    String[] from, int[] to) {
            super(context, data, resource, from, to);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mResource = resource;
        }

        @Override
        public void setViewText(TextView v, String t) {

            // "\r\n" is replaced first so a Windows line end becomes a single break rather than
            // two; for example "a\r\nb" becomes "a<br />b".
            t = t.replace("\r\n", "<br />");
            t = t.replace("\n\r", "<br />");
            t = t.replace("\n", "<br />");
            t = t.replace("\r", "<br />");
            v.setText(Html.fromHtml(t));

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout layout = null;
            final HashMap<String, Object> map = (HashMap<String, Object>) getItem(position);
            ViewCache viewCache;
            // The ViewCache is kept as the row's tag, so a recycled row reuses the child views it
            // has already found.
            if (convertView == null) {
                layout = (FrameLayout) mInflater.inflate(mResource, parent, false);
                viewCache = new ViewCache(layout);
                layout.setTag(viewCache);

            } else {
                layout = (FrameLayout) convertView;
                viewCache = (ViewCache) layout.getTag();
            }

            String uidLeft = (String) map.get("uid_left");
            String uidRight = (String) map.get("uid_right");

            //only show left or right part;
            View viewLeft = viewCache.getLeftView();
            // Both halves are hidden first because a recycled row keeps the visibility of the row
            // it showed before.
            viewLeft.setVisibility(View.GONE);
            View viewRight = viewCache.getRightView();
            viewRight.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(uidLeft)) {
                //leftView show user info;;
                viewLeft.setVisibility(View.VISIBLE);

                View inline = viewCache.getInlineView();
                inline.setVisibility(View.GONE);

                ImageView imageView = viewCache.getImageView();
                // Tagging the avatar with the uid lets the load callback find it with
                // findViewWithTag, so only a row still showing that uid gets the image, and only
                // the first such row in the list.
                imageView.setTag(uidLeft);
                User user = asyncUserLoader.getUser(uidLeft, new AsyncUserLoader.UserCallback() {
                    @Override
                    public void userLoaded(User user, String uid) {
                        TextView tv_name = (TextView) mListView.findViewWithTag(uid + "name");
                        ImageView imageView = (ImageView) mListView.findViewWithTag(uid);
                        if (imageView != null && user != null) {
                            String iconUrl = Util.checkUrl(user.iconUrl);
                            Picasso.get()
                                    .load(iconUrl)
                                    .tag(iconUrl)
                                    .placeholder(R.drawable.user_default_logo)
                                    .error(R.drawable.user_default_logo)
                                    .fit()
                                    .centerCrop()
                                    .into(imageView);
                        }
                    }
                });
                // A non-null user returned straight away is applied at once; the callback covers a
                // user delivered later.
                if (user != null) {
                    String iconUrl = Util.checkUrl(user.iconUrl);
                    Picasso.get()
                            .load(iconUrl)
                            .tag(iconUrl)
                            .placeholder(R.drawable.user_default_logo)
                            .error(R.drawable.user_default_logo)
                            .fit()
                            .centerCrop()
                            .into(imageView);
                }


                String inlineShow = (String) map.get("inline");
                // Only the value "1" shows the inline marker; rows built locally in this class use
                // "2", which keeps it hidden.
                if (inlineShow.equals("1")) {
                    inline.setVisibility(View.VISIBLE);
                }

                String con = (String) map.get("content");
                //show content;
                TextView content = viewCache.getContent();
                // A voice-only message has empty content, so the bubble shows a prompt to tap and
                // play instead of staying blank.
                if (!TextUtils.isEmpty(con)) {
                    content.setVisibility(View.VISIBLE);
                    content.setText(Html.fromHtml(con));
                } else {
                    content.setVisibility(View.VISIBLE);
                    content.setText(Html.fromHtml("Click to play the voice."));
                }

            } else if (!TextUtils.isEmpty(uidRight)) {
                //rightView show user info;
                viewRight.setVisibility(View.VISIBLE);
                ImageView imageView_right = viewCache.getImageView_right();
                imageView_right.setVisibility(View.VISIBLE);
                imageView_right.setTag(uidRight);
                User user = asyncUserLoader.getUser(uidRight, new AsyncUserLoader.UserCallback() {
                    @Override
                    public void userLoaded(User user, String uid) {
                        ImageView imageView = (ImageView) mListView.findViewWithTag(uid);
                        if (imageView != null && user != null) {
                            String iconUrl = Util.checkUrl(user.iconUrl);
                            Picasso.get()
                                    .load(iconUrl)
                                    .tag(iconUrl)
                                    .placeholder(R.drawable.user_default_logo)
                                    .error(R.drawable.user_default_logo)
                                    .fit()
                                    .centerCrop()
                                    .into(imageView);
                        }
                    }
                });
                if (user != null) {
                    String iconUrl = Util.checkUrl(user.iconUrl);
                    Picasso.get()
                            .load(iconUrl)
                            .tag(iconUrl)
                            .placeholder(R.drawable.user_default_logo)
                            .error(R.drawable.user_default_logo)
                            .fit()
                            .centerCrop()
                            .into(imageView_right);
                }

                String con = (String) map.get("content");
                TextView content_right = viewCache.getContent_right();
                //show content;
                if (!TextUtils.isEmpty(con)) {
                    content_right.setVisibility(View.VISIBLE);
                    content_right.setText(Html.fromHtml(con));
                } else {
                    content_right.setVisibility(View.VISIBLE);
                    // Own messages with no text show a fixed placeholder instead of an empty
                    // bubble.
                    content_right.setText(Html.fromHtml("No content."));
                }
            }


            String info = (String) map.get("info");
            TextView tv_info = viewCache.getInfoText();
            tv_info.setVisibility(View.VISIBLE);

            // An empty info means the row is within 300 seconds of its neighbour, so the time
            // label is hidden.
            if (TextUtils.isEmpty(info))
                tv_info.setVisibility(View.GONE);

            // Passing layout as convertView makes SimpleAdapter bind info into this same row
            // instead of inflating a new one.
            return super.getView(position, layout, parent);
        }

        public int getSelectItem() {
            return mSelectedItemIndex;
        }

        public void setSelectItem(Integer index) {
            this.mSelectedItemIndex = index;
        }

        public void setUnSelectItem() {
            this.mSelectedItemIndex = -1;
        }

        public boolean isSelectedItem(Integer index) {
            if (this.mSelectedItemIndex == index.intValue()) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Item ids come from SimpleAdapter.getItemId, which returns the position.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    /**
     * Looks up each child of a row the first time it is requested and keeps it, so later binds of
     * the same row skip findViewById.
     */
    public class ViewCache {
        private View baseView, view_left, view_right, inlineView;
        private ImageView imageView, imageView_right;
        private TextView content_right,
                infoText,
                content;

        public ViewCache(View baseView) {
            this.baseView = baseView;
        }

        public View getLeftView() {
            if (view_left == null) {
                view_left = (View) baseView.findViewById(R.id.view_left);
            }
            return view_left;
        }

        public View getRightView() {
            if (view_right == null) {
                view_right = (View) baseView.findViewById(R.id.view_right);
            }
            return view_right;
        }

        public ImageView getImageView() {
            if (imageView == null) {
                imageView = (ImageView) baseView.findViewById(R.id.imageView_session_icon_left);
            }
            return imageView;
        }

        public ImageView getImageView_right() {
            if (imageView_right == null) {
                imageView_right = (ImageView) baseView.findViewById(R.id.imageView_session_icon_right);
            }
            return imageView_right;
        }

        public TextView getInfoText() {
            if (infoText == null)
                infoText = (TextView) baseView.findViewById(R.id.tv_session_info);
            return infoText;
        }

        public View getInlineView() {
            if (inlineView == null)
                inlineView = (View) baseView.findViewById(R.id.imageView_session_icon_left_inline);
            return inlineView;
        }

        public TextView getContent() {
            if (content == null)
                content = (TextView) baseView.findViewById(R.id.tv_session_content_left);
            return content;
        }

        public TextView getContent_right() {
            if (content_right == null)
                content_right = (TextView) baseView.findViewById(R.id.tv_session_content_right);
            return content_right;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                // Clears ReaderActivity.showGrid before going back to the reader.
                // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the target forward
                // instead of stacking a new one.
                if (FROM_WHAT_ACTIVITY == 1) {
                    ReaderActivity.showGrid = false;
                    Intent intent = new Intent(ChatActivity.this, ReaderActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                } else if (FROM_WHAT_ACTIVITY == 2) {
                    Intent intent = new Intent(ChatActivity.this, FriendsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }

                // Up is reported as handled for every FROM_WHAT_ACTIVITY value.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops a recording that is still running when the screen closes, so the microphone and
        // recorder are released.
        if (mediaRecorder != null) {
            mediaRecorder.stop();
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }

        // Lets the shared voice player clean up after this activity.
        AsyncVoicePlayer.with(this).onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sentence results are hidden every time the screen returns.
        mListView_Sentence.setVisibility(View.GONE);
        // Reloads only when a partner id is set and it changed, so returning to the same chat
        // keeps the rows already loaded.
        if (ReaderActivity.FUID != 0 && ReaderActivity.FUID != mUid) {
            mUid = ReaderActivity.FUID;

            User user = asyncUserLoader.getUser(String.valueOf(mUid), new AsyncUserLoader.UserCallback() {
                @Override
                public void userLoaded(User user, String uid) {
                    // Sets the title from the loaded user's nickname; the direct return below
                    // covers a user that is already available.
                    getSupportActionBar().setTitle(user.nickname);
                }
            });
            if (user != null) {
                getSupportActionBar().setTitle(user.nickname);
            }

            // Clearing first makes loadChatDataByPage send scid "0", so the new partner's newest
            // page loads and scrolls to the bottom.
            mList_Listview.clear();
            mSimpleAdapter_Listview.notifyDataSetChanged();

            loadChatDataByPage();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes every key to the default handling unchanged.
        return super.onKeyDown(keyCode, event);
    }

    public void search(View view) {
        // Trimmed text is sent even when empty; loadSentence then posts an empty word list.
        String sentence = sentenceEt.getText().toString().trim();
        loadSentence(sentence);
    }

    /**
     * Sends every distinct substring of two or more characters, with whitespace removed, longest
     * first and comma separated. For "a bc" the input becomes "abc", the substrings are ab, abc
     * and bc, and after sorting the word value is "abc,ab,bc,". A text of n characters yields up
     * to n(n-1)/2 substrings.
     */
    private void loadSentence(String sentence) {
        String words = "";
        if (!TextUtils.isEmpty(sentence)) {
            // 去掉所有空格、
            sentence = sentence.replaceAll("\\s", "");

            List<String> single_wordList = new ArrayList<>();
            //获取所有可能的单词集合;;

            for (int i = 0; i < sentence.length(); i++) {
                // j runs up to the length inclusive, so every substring ending at the last
                // character is included.
                for (int j = i; j < sentence.length() + 1; j++) {
                    String single_word = sentence.substring(i, j);
                    if (!single_wordList.contains(single_word) && single_word.length() > 1) {
                        single_wordList.add(single_word);
                    }
                }
            }

            // sort the list by length, longest first
            for (int i = 0; i < single_wordList.size(); i++) {
                // Swaps neighbours until the longest come first. remove(w1) drops the first equal
                // string, which is the one at j because the list holds no duplicates, so this
                // remove and insert acts as a swap.
                for (int j = 0; j < (single_wordList.size() - 1); j++) {
                    String w1 = single_wordList.get(j);
                    if (w1.length() < single_wordList.get(j + 1).length()) {
                        single_wordList.remove(w1);
                        single_wordList.add((j + 1), w1);
                    }
                }
            }

            for (int j = 0; j < single_wordList.size(); j++) {
                words = words + single_wordList.get(j) + ",";
            }
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("word", words);
        params.addBodyParameter("code", "346y");
        HttpUtils http = new HttpUtils();
        // The request goes out even when sentence is empty, with an empty word value.
        http.send(HttpRequest.HttpMethod.POST, "https://www.app.example/chat/getsentence", params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    JSONObject ext = jsonObject.getJSONObject("ext");
                    String r = ext.getString("r");
                    JSONArray data = jsonObject.getJSONArray("topic");
                    if (data != null) {
                        // Previous results are replaced rather than added to.
                        mList_Sentence.clear();
                        boolean hasSuccess = false;
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject sentence = data.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();

                            String sentence_id = sentence.getString("sentence_id");
                            String title_en = sentence.getString("title_en");
                            String title_zh = sentence.getString("title_zh");
                            map.put("sentence_id", sentence_id);
                            map.put("title_en", title_en);
                            map.put("title_zh", title_zh);

                            mList_Sentence.add(map);
                            hasSuccess = true;
                        }
                        // An empty topic array still shows one row; tapping it copies its "No
                        // results." text into the edit box.
                        if (!hasSuccess) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("sentence_id", "0");
                            map.put("title_en", "No results.");
                            map.put("title_zh", "没有合适的结果。");
                            mList_Sentence.add(map);
                        }
                        mSimpleAdapter_Sentence.notifyDataSetChanged();
                        mListView_Sentence.setVisibility(View.VISIBLE);
                        // Returns to the first result, since the list may have been scrolled
                        // during an earlier search.
                        mListView_Sentence.smoothScrollToPositionFromTop(0, 0);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored, so the list keeps whatever it showed before.
            @Override
            public void onFailure(HttpException error, String msg) {

            }

        });

    }


    /**
     * Holds the recorder only between press and release; uploadChat, cancelChat and onDestroy
     * release it and set it to null.
     */
    private MediaRecorder mediaRecorder;
    private File mAudioFile;
    private long speakStartTime;
    private int speakBtMoveY;
    /**
     * Press starts recording and release decides between sending and discarding. Returning true on
     * every event keeps this listener receiving the MOVE and UP events of the same gesture.
     */
    View.OnTouchListener speakBtOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The raw screen Y at press is kept so the release can measure how far the
                    // finger moved.
                    speakBtMoveY = (int) event.getRawY();
                    speakStartTime = System.currentTimeMillis();
                    //1、change BT text and color;
                    speakBt.setPressed(true);
                    speakBt.setText("放开发送");
                    //2、start recording;
                    speak();

                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    //5、设置按钮显示为按住说话
                    speakBt.setPressed(false);
                    speakBt.setText("按住讲话");
                    //6、判断发送声音还是取消发送声音；
                    long end = System.currentTimeMillis();
                    long duration = end - speakStartTime;
                    int speakBtMoveY2 = (int) event.getRawY();
                    int offetY = Math.abs(speakBtMoveY2 - speakBtMoveY);
                    boolean send = false;
                    // Sends only if held longer than 1000 ms and moved less than 80 pixels
                    // vertically. Held for 1500 ms with a 30 px move, it uploads; held for 800 ms,
                    // or moved 120 px, it is discarded.
                    if (duration > 1000 && offetY < 80) {
                        send = true;
                    }
                    if (send) {
                        uploadChat();
                    }
                    if (!send) {
                        cancelChat();
                    }
                    break;
                // A gesture taken over by a parent view discards the recording.
                case MotionEvent.ACTION_CANCEL:
                    speakBt.setPressed(false);
                    speakBt.setText("按住讲话");
                    cancelChat();
                    break;
                default:
                    // Other actions are reported as a click.
                    v.performClick();
                    break;
            }
            return true;
        }
    };


    /**
     * Creates a new recorder on each press. MediaRecorder needs this order: source, output format,
     * encoder, output file, prepare, then start. Recording is capped at 50 KB or 120 seconds.
     */
    private void speak() {
        try {
            mAudioFile = null;
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            mediaRecorder.setMaxFileSize(1024 * 50);
            mediaRecorder.setMaxDuration(1000 * 120);
            // The temp file comes from File.createTempFile in the default temporary directory;
            // every path that ends a recording deletes it.
            mAudioFile = File.createTempFile("record-", ".mp3");
            mediaRecorder.setOutputFile(mAudioFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed setup releases the recorder and deletes any file, and the null file makes a
            // later uploadChat return early.
            cancelChat();
            mAudioFile = null;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            cancelChat();
            mAudioFile = null;
        }
    }

    private void uploadChat() {
        if (mediaRecorder != null) {
            // stop() completes the file before it is uploaded; the recorder is released before
            // anything else is checked.
            mediaRecorder.stop();
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (mAudioFile == null) return;
        final File audioFile = mAudioFile;
        // Falls back to the application object when the shared user is not set yet.
        if (ReaderActivity.mUser == null) {
            ReaderActivity.mUser = (User) getApplication();
        }
        if (ReaderActivity.mUser == null) return;
        // A uid that is empty, "0" or "null" is treated as not logged in, so the recording is
        // deleted and nothing is sent.
        if (TextUtils.isEmpty(ReaderActivity.mUser.uid) || "0".equals(ReaderActivity.mUser.uid)
                || "null".equals(ReaderActivity.mUser.uid)) {
            mAudioFile.delete();
            return;
        }

        mListView_Sentence.setVisibility(View.GONE);
        String uid = ReaderActivity.mUser.uid;
        String sentence = sentenceEt.getText().toString().trim();
        // .check ifcontainsChinese.
        try {
            // The range covers the common CJK Unified Ideographs; one such character is enough to
            // block sending, show an error on the edit box and delete the recording.
            String chinesePattern = "[\u4e00-\u9fa5]";
            Pattern pattern = Pattern.compile(chinesePattern);
            Matcher m = pattern.matcher(sentence);
            boolean hasChineseChar = false;
            while (m.find()) {
                hasChineseChar = true;
            }
            if (hasChineseChar) {
                sentenceEt.setError("不能发送中文");
                mAudioFile.delete();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("from", "chat");
        params.addBodyParameter("type", "1");
        params.addBodyParameter("page_id", "1");
        params.addBodyParameter("url", "");
        params.addBodyParameter("sen_num", String.valueOf(0));
        params.addBodyParameter("score", String.valueOf(0));
        params.addBodyParameter("sen", sentence);
        params.addBodyParameter("uid", uid);
        // The partner's uid goes as tuid, matching the fuid used when loading the history.
        params.addBodyParameter("tuid", String.valueOf(mUid));
        params.addBodyParameter("code", "fy67tf");
        params.addBodyParameter("file", mAudioFile);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "https://www.app.example/chat/upload", params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The temp file is deleted as soon as any response arrives, before the result is
                // read.
                audioFile.delete();

                String result = responseInfo.result;
                try {
                    JSONObject resultObject = new JSONObject(result);

                    // Unlike the history response, the status here is read from the top-level r
                    // field.
                    String r = resultObject.getString("r");
                    if (r.equals("success")) {
                        String cid = resultObject.getString("cid");
                        String mp3Url = resultObject.getString("url");
                        if (mList_Listview != null) {
                            HashMap<String, Object> chatMap = new HashMap<>();
                            int cid_int = Integer.parseInt(cid);

                            chatMap.put("chat_id", cid);
                            String uuid = ReaderActivity.mUser.uid;
                            chatMap.put("uid", uuid);
                            chatMap.put("mp3_url", mp3Url);
                            chatMap.put("inline", "2");
                            chatMap.put("content", sentence);
                            long currentTime = System.currentTimeMillis();
                            // The local clock is divided down to seconds so the row matches the
                            // server timestamps that formatDate expects.
                            long currentTime_seconds = currentTime / 1000;
                            String timeShow = formatDate(currentTime_seconds);
                            chatMap.put("timestamp", String.valueOf(currentTime_seconds));

                            if (uuid.equals(mUser.uid)) {
                                chatMap.put("name", "");
                                //set uid to empty to make sure this chat item is on the right side.
                                chatMap.put("uid_left", "");
                                chatMap.put("uid_right", uuid);
                                chatMap.put("info", timeShow);
                            } else {
                                chatMap.put("name", "");
                                chatMap.put("uid_left", uuid);
                                chatMap.put("uid_right", "");
                                chatMap.put("info", timeShow);
                            }

                            // A new message within 300 seconds of the newest row is shown without
                            // its own time label.
                            if (mList_Listview.size() > 0) {
                                long lastTime = Long.parseLong((String) mList_Listview.get(mList_Listview.size() - 1).get("timestamp"));
                                long diff = currentTime_seconds - lastTime;
                                if (diff < 300) {
                                    chatMap.put("info", "");
                                }
                            }

                            mList_Listview.add(chatMap);
                        }
                        Long to = System.currentTimeMillis() / 1000;
                        // "|" separates fields in the message line, so it is replaced by %A6 in
                        // the name and text; receivedImInfo turns %A6 back into "|".
                        String from_name = ReaderActivity.mUser.nickname.replaceAll("\\|", "%A6");
                        String chat_text = sentence.replaceAll("\\|", "%A6");
                        // Eight fields: command 20, partner uid, sender uid, sender name, seconds,
                        // chat id, text and mp3 url. This is the layout that receivedImInfo splits
                        // and checks.
                        String msg = "20|" + mUid
                                + "|" + ReaderActivity.mUser.uid
                                + "|" + from_name
                                + "|" + to
                                + "|" + cid
                                + "|" + chat_text + "|" + mp3Url;

                        // 更新本地聊天记录；
                        mSimpleAdapter_Listview.notifyDataSetChanged();
                        // Scrolls to the row just appended at the end.
                        mListView.smoothScrollToPosition(mList_Listview.size() - 1);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // The edit box is cleared after any response the server returns, even one whose r
                // is not success.
                sentenceEt.setText("");
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure only the temp file is deleted; the typed sentence stays in the edit
                // box.
                audioFile.delete();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

        });

    }

    /**
     * Discards a recording: reset() drops it without stop(), and the partial file is deleted.
     */
    private void cancelChat() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (mAudioFile != null) {
            mAudioFile.delete();
        }
    }

    /**
     * Takes seconds, not milliseconds. Leading year, month and day parts are dropped only while
     * they match today in order, so a time from today keeps just HH:mm, a time from another day
     * this month keeps the day and time, and a time from another month keeps month, day and time.
     * If formatting throws, the value reached so far is returned, which may be empty.
     */
    public static String formatDate(long currentTime) {
        String date = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy年 MM月 dd日 HH:mm", Locale.getDefault());
            date = format.format(new Date(currentTime * 1000));
            String todayDate = format.format(new Date(System.currentTimeMillis()));
            // The pattern has three spaces, so both arrays have four parts and index 2 is always
            // present.
            String[] dateArr = date.split(" ");
            String[] todayArr = todayDate.split(" ");
            // drop the leading year, month and day parts that match today
            if (dateArr[0].equals(todayArr[0])) {
                date = date.replace(dateArr[0] + " ", "");
                if (dateArr[1].equals(todayArr[1])) {
                    date = date.replace(dateArr[1] + " ", "");
                    if (dateArr[2].equals(todayArr[2])) {
                        date = date.replace(dateArr[2] + " ", "");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Accepts only lines of exactly eight "|"-separated fields whose first field is 20, and
     * ignores anything else. It appends the message as the newest row and then re-broadcasts the
     * raw line with t set to 20.
     */
    private void receivedImInfo(String data) {
        String[] result = data.split("\\|");
        int len = result.length;
        if (len != 8) {
            return;
        }
        String cmd = result[0];
        if (!"20".equals(cmd)) {
            return;
        }

        // Puts back the "|" characters that the sender encoded as %A6 in the text.
        String content = result[6].replaceAll("%A6", "|");

        if (mList_Listview != null) {
            HashMap<String, Object> chatMap = new HashMap<>();
            String cid = result[5];
            int cid_int = Integer.parseInt(cid);

            chatMap.put("chat_id", cid);
            String uuid = result[2];
            chatMap.put("uid", uuid);
            String mp3Url = result[7];
            chatMap.put("mp3_url", mp3Url);
            // The line carries no file size, so it is stored as "0".
            String mp3Size = "0";
            chatMap.put("mp3_size", mp3Size);
            chatMap.put("inline", "2");
            chatMap.put("content", content);
            String time = result[4];
            long currentTime = Long.parseLong(time);
            String timeShow = formatDate(currentTime);
            chatMap.put("timestamp", time);
            // As with loaded rows, a message from the logged-in user goes on the right.
            if (uuid.equals(mUser.uid)) {
                chatMap.put("name", "");
                chatMap.put("uid_left", "");
                chatMap.put("uid_right", uuid);
                chatMap.put("info", timeShow);
            } else {
                chatMap.put("name", "");
                chatMap.put("uid_left", uuid);
                chatMap.put("uid_right", "");
                chatMap.put("info", timeShow);
            }
            // A message within 300 seconds of the newest row hides its time label.
            if (mList_Listview.size() > 0) {
                long lastTime = Long.parseLong((String) mList_Listview.get(mList_Listview.size() - 1).get("timestamp"));
                long diff = currentTime - lastTime;
                if (diff < 300) {
                    chatMap.put("info", "");
                }
            }
            mList_Listview.add(chatMap);
            // 更新本地聊天记录；
            mSimpleAdapter_Listview.notifyDataSetChanged();
            mListView.smoothScrollToPosition(mList_Listview.size() - 1);
        }
        // The broadcast carries the untouched line, so receivers can parse the same fields.
        Intent intent = new Intent("com.3uedu.reader.push.ochgveuhrte");
        intent.putExtra("data", data);
        intent.putExtra("t", 20);
        sendBroadcast(intent);
    }

}
