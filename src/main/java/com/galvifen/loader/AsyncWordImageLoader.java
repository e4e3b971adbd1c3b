/*
 * Loads picture illustrations for an English word and hands them to a LoadWordImageCallback.
 * loadWordImage first asks the database for stored bitmaps. On a miss, a worker thread scrapes
 * image URLs with Util.parserWordImage, downloads each one, decodes it to a bitmap and saves the
 * raw bytes back to the database. setWordImage works from files instead: it shows up to three
 * cached image files in the given ImageViews and, when none exist, downloads them through DownImg.
 * Worker threads never call the callback directly; they post msgData messages to a MyHandler,
 * which runs the callback on the thread that created the handler.
 */
package com.galvifen.loader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.galvifen.db.DBHelper;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.htmlparser.util.ParserException;

public class AsyncWordImageLoader
{

    /**
     * Message payload from worker threads to MyHandler: the word, plus its bitmaps for what 20;
     * for what 30 the list stays null.
     */
    private static class msgData
    {
        String title;
        List<Bitmap> list;
    }

    /**
     * Sends bitmaps for title to the callback. A database hit is still posted through the handler
     * rather than delivered directly. Otherwise a worker thread fetches the images and posts only
     * a non-empty result, so the callback never hears about a miss or a failure.
     */
    public void loadWordImage(final String title, final LoadWordImageCallback loadWordImageCallback)
    {
        if(TextUtils.isEmpty(title))
            return;

        // Built on the caller's thread without a Looper argument, so this must run on a thread
        // with a Looper, and results from the worker come back on it.
        final MyHandler handler = new MyHandler(loadWordImageCallback);

        List<Bitmap> fileImage;

        fileImage = ReaderActivity.getDB().getWordImageList(title);

        if (fileImage != null && !fileImage.isEmpty())
        {
            if (loadWordImageCallback != null)
            {
                msgData data = new msgData();
                data.title = title;
                data.list = fileImage;
                handler.sendMessage(handler.obtainMessage(20, data));
            }
            return;
        }

        new Thread()
        {
            @Override
            public void run()
            {
                List<Bitmap> bitmap = loadFromUrl(title);

                if (loadWordImageCallback != null && bitmap != null && !bitmap.isEmpty())
                {
                    msgData data = new msgData();
                    data.title = title;
                    data.list = bitmap;
                    Message message = handler.obtainMessage(20, data);
                    handler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * Checks the database again, since it may have been filled after the caller looked, then
     * scrapes and loads each URL, skipping any that fail. If parsing throws before the new list is
     * made, the database result, null or empty, is returned, so callers must check for both.
     */
    private static List<Bitmap> loadFromUrl(String title)
    {
        List<Bitmap> wordimageList = ReaderActivity.getDB().getWordImageList(title);
        if (wordimageList == null || wordimageList.isEmpty()) {
            try
            {
                List<String> list = Util.parserWordImage("http://cn.bing.com/dict/search?q=" + Util.toURLEncoded(title));

                wordimageList = new ArrayList<>();

                for(int j=0;j<list.size();j++) {
                    Bitmap bitmap = loadImageFromUrl(title, list.get(j));
                    if(bitmap!=null) {
                        wordimageList.add(bitmap);
                    }
                }

            }
            catch (ParserException ex)
            {
            }
        }

        return wordimageList;
    }


    /**
     * Shows the images cached as files title__1 to title__3 in the matching ImageView, making
     * parentView visible if any of them exists. A download starts only when all three are missing.
     * The callback then gets one what-30 message per finished file rather than bitmaps, so the
     * caller has to call this again to display them.
     */
    public static void setWordImage(View parentView, ImageView imageView1, ImageView imageView2, ImageView imageView3, final String title, final LoadWordImageCallback loadWordImageCallback)
    {
        String cache1 = DBHelper.mCurVoiceCachePath+title+"__1.mjj";
        String cache2 = DBHelper.mCurVoiceCachePath+title+"__2.mjj";
        String cache3 = DBHelper.mCurVoiceCachePath+title+"__3.mjj";
        File mp3ttsData1 = new File(cache1);
        File mp3ttsData2 = new File(cache2);
        File mp3ttsData3 = new File(cache3);
        if(mp3ttsData1.exists()) {
            parentView.setVisibility(View.VISIBLE);
            imageView1.setVisibility(View.VISIBLE);
            Picasso.get().load(mp3ttsData1).into(imageView1);
        }
        if(mp3ttsData2.exists()) {
            parentView.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            Picasso.get().load(mp3ttsData2).into(imageView2);
        }
        if(mp3ttsData3.exists()) {
            parentView.setVisibility(View.VISIBLE);
            imageView3.setVisibility(View.VISIBLE);
            Picasso.get().load(mp3ttsData3).into(imageView3);
        }

        final MyHandler handler = new MyHandler(loadWordImageCallback);
        // With no callback nothing is downloaded, so files that are missing now stay missing.
        if(loadWordImageCallback==null) return;
        // Only download when none of the cached images exist yet
        if(!mp3ttsData1.exists()&&!mp3ttsData2.exists()&&!mp3ttsData3.exists()) {
            new Thread()
            {
                @Override
                public void run()
                {

                    List<String> imgList = null;

                    try
                    {
                        imgList = Util.parserWordImage("http://cn.bing.com/dict/search?q=" + Util.toURLEncoded(title));

                        // File numbers start at 1, so the first URL goes to __1; URLs past the
                        // third are saved as __4 and up, which this method never displays.
                        for(int j=0;j<imgList.size();j++) {

                            String img = imgList.get(j);
                            String cache1 = DBHelper.mCurVoiceCachePath+title+"__" + (j + 1) + ".mjj";

                            // Each file gets its own DownImg because each one keeps its own
                            // progress counters.
                            DownImg down = new DownImg(title, handler, loadWordImageCallback);
                            down.downLoadCacheFile(img, cache1);
                        }
                    }
                    catch (ParserException ex)
                    {
                    }
                }
            }.start();
        }
    }

    /**
     * Reads url fully into memory, decodes it through AsyncImageLoader.byteToBitmap with 160 and
     * 160 as arguments, and stores the raw bytes, not the bitmap, under title in the database.
     * Returns null on a malformed URL, an I/O error or an empty body; an empty body also saves
     * nothing.
     */
    private static Bitmap loadImageFromUrl(String title, String url)
    {
        Bitmap bitmap=null;

        URL m;
        InputStream i = null;
        ByteArrayOutputStream bout = null;

        try
        {
            // An address that does not start with http is treated as a path relative to the reader
            // server.
            if(!Pattern.compile("^http.*")
                    .matcher(url)
                    .matches())
            {
                url = "https://www.reader-server.example/" + url;
            }
            m = new URL(url);
            i = m.openStream();
            bout = new ByteArrayOutputStream();
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = i.read(buffer)) >= 0)
            {
                bout.write(buffer, 0, len);
            }

            byte[] data = bout.toByteArray();
            bout.close();
            i.close();

            if (data != null && data.length > 0)
            {
                bitmap = AsyncImageLoader.byteToBitmap(data, 160, 160);
                ReaderActivity.getDB().saveWordImage(title, data);
            }

        }
        catch (MalformedURLException e1)
        {
            e1.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Also reached after the closes above; it covers the paths where an exception skipped
            // them.
            try
            {
                if (bout != null)
                    bout.close();
            }
            catch (IOException ignored)
            {
            }
            try
            {
                if (i != null)
                    i.close();
            }
            catch (IOException ignored)
            {
            }
        }

        return bitmap;
    }

    /**
     * Downloads one image into the file cache and posts what 30 once the final file is in place.
     */
    static class DownImg {

        private String title;
        private MyHandler handler;
        private LoadWordImageCallback loadWordImageCallback;
        public DownImg(String title, MyHandler handler, LoadWordImageCallback loadWordImageCallback) {
            this.title = title;
            this.handler = handler;
            this.loadWordImageCallback = loadWordImageCallback;
        }

        /**
         * Progress of the current attempt, written by onLoading and read by onSuccess to judge
         * whether the file is complete.
         */
        private long downLoadTotal = 0;
        private long downLoadCurrent = 0;
        public void downLoadCacheFile(final String url, final String localCacheFile) {
            // Reset because a retry reuses this object, and leftover counts from the previous
            // attempt would otherwise decide the next one.
            this.downLoadTotal = 0;
            this.downLoadCurrent = 0;
            // Writing under a temp name keeps setWordImage from showing a half-written file,
            // because it only checks the final name.
            final String tempFile = localCacheFile+"temp";
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.download(url, tempFile, true, new RequestCallBack<File>() {

                @Override
                public void onStart() {

                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    downLoadCurrent = current;
                    downLoadTotal = total;
                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {

                    // total stays 0 if onLoading never ran or no length was sent; then success counts as complete.
                    if(downLoadTotal<=0 || downLoadCurrent>=downLoadTotal) {
                        File file = new File(tempFile);
                        File file2 = new File(localCacheFile);
                        file.renameTo(file2);
                        if (loadWordImageCallback != null)
                        {
                            msgData data = new msgData();
                            data.title = DownImg.this.title;
                            Message message = handler.obtainMessage(30, data);
                            handler.sendMessage(message);
                        }
                    }
                    else {
                        // Incomplete download: start over
                        downLoadCacheFile(url, localCacheFile);
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {

                }
            });
        }
    }

    /**
     * Runs callbacks on the handler's Looper thread. It holds the callback weakly, so once the
     * callback's owner is collected, pending messages are dropped instead of keeping that owner
     * alive.
     */
    static class MyHandler extends Handler {

        WeakReference<LoadWordImageCallback> loadWordImageCallback;
        MyHandler(LoadWordImageCallback wordImageCallback) {
            loadWordImageCallback = new WeakReference<>(wordImageCallback);
        }

        @Override
        public void handleMessage(Message msg)
        {
            int id = msg.what;
            switch (id)
            {
                // Bitmaps from the database or the network.
                case 20:
                    LoadWordImageCallback callback = loadWordImageCallback.get();
                    if (callback != null)
                    {
                        msgData data = (msgData) msg.obj;
                        callback.imgLoaded(data.title, data.list);
                    }
                    break;
                // A cache file was written; the list is null, so receivers must handle a null
                // list.
                case 30:
                    LoadWordImageCallback callback1 = loadWordImageCallback.get();
                    if (callback1 != null)
                    {
                        msgData data = (msgData) msg.obj;
                        callback1.imgLoaded(data.title, null);
                    }
                    break;
            }
        }

    }

    /**
     * src is the word title; bitmap holds the loaded list for a bitmap load and is null when only
     * a file download finished.
     */
    public interface LoadWordImageCallback
    {
        void imgLoaded(String src, List<Bitmap> bitmap);
    }
}
