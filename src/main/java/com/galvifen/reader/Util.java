package com.galvifen.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.galvifen.db.DBHelper;
import com.galvifen.en.R;
import com.galvifen.en.wxapi.WXEntryActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.zip.ZipException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.htmlparser.Parser;
import org.htmlparser.filters.AndFilter;
import org.htmlparser.filters.HasAttributeFilter;
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Every member is static, so callers use the helpers directly on the class. The only instance-like
 * state is the static dialog, toast and shareTo fields below, which all callers share.
 */
public class Util {

    /**
     * Log tag used by the file, bitmap and decoding helpers, so their messages can be filtered
     * together in logcat.
     */
    private static final String TAG = "SDK_Sample.Util";

    /**
     * Uppercase hex alphabet indexed by nibble value 0 to 15, used by toHexString. The hexString
     * parameters of hexStringToBytes and hexToString shadow this field inside those methods.
     */
    private static String hexString="0123456789ABCDEF";

    /**
     * Holds the one progress dialog that this class manages. showProgressDialog dismisses any
     * previous dialog before storing a new one, so at most one dialog is tracked here at a time.
     */
    private static Dialog mProgressDialog;
    /**
     * Last toast shown. Each toastMessage call cancels it before creating the next one, so quick
     * successive messages replace each other instead of queueing for their full durations.
     */
    private static Toast mToast;
    /**
     * Public and mutable, and read by shareReward when it builds its request body, so callers must
     * set it before calling shareReward. Its value stays the same for all later shares until
     * someone changes it.
     */
    public static String shareTo = "";

    /*常用的两个byte[]与string相互转化的函数*/
    public static String bytesToHexString(byte[] bArray) {
        StringBuilder sb = new StringBuilder("");
        if (bArray == null || bArray.length <= 0)
            return null;

        for (int i = 0; i < bArray.length; i++) {
            // Masking with 0xFF turns the signed byte into 0..255. Without it, (byte)0xFF would
            // widen to -1 and Integer.toHexString would return "ffffffff" instead of "ff".
            int v = bArray[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Integer.toHexString drops the leading zero for values below 16, so 0x0A gives "a".
            // The padding digit restores the fixed two-character width that hexStringToBytes
            // depends on.
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }

        return sb.toString();
    }

    /**
     * Parses pairs of hex digits into bytes and returns null for null or empty input. The input is
     * uppercased first, so both "0aff" and "0AFF" give {0x0A, (byte)0xFF}. With an odd length the
     * last character is ignored, because length is the integer half.
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals(""))
            return null;

        hexString = hexString.toUpperCase(Locale.getDefault());
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];

        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // The first character of each pair is shifted into the high nibble and OR-ed with the
            // second. A character outside 0-9A-F makes charToByte return -1, and OR-ing -1 sets
            // every bit, so an invalid second digit always produces 0xFF.
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }

        return d;
    }

    /**
     * Returns the character's position in the uppercase alphabet, so 'A' gives 10. Any other
     * character, including lowercase, gives -1; that is why hexStringToBytes uppercases its input
     * first.
     */
    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }


    /**
     * Encodes the string's UTF-8 bytes as uppercase hex, two digits per byte. For example "A"
     * (0x41) becomes "41", and a character that needs three UTF-8 bytes becomes six digits.
     */
    public static String toHexString(String s)
    {
        byte[] bytes = null;
        try {
            bytes = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // UTF-8 is a charset that every Java platform must support, so getBytes does not throw
        // here and this null return is only a guard.
        if (bytes == null) {
            return null;
        }
        StringBuilder str = new StringBuilder(bytes.length*2);

        for (int i = 0; i < bytes.length; i++) {
            // The byte is masked while widened to int before the shift, so negative bytes still
            // give a nibble from 0 to 15. For example 0xE4 gives 0xE0 >> 4 = 14, which is 'E', and
            // then 4, which is '4'.
            str.append(hexString.charAt((bytes[i]&0xF0)>>4));
            str.append(hexString.charAt((bytes[i]&0x0F)>>0));
        }
        return str.toString();
    }

    /**
     * Turns a hex string back into text by parsing each digit pair into a byte and decoding the
     * bytes as UTF-8. Input shorter than two characters throws StringIndexOutOfBoundsException
     * from the first substring call.
     */
    public static String hexToString(String hexString)
    {
        String end = hexString.substring(0,2);
        if (("").equals(end))
        {
            hexString = hexString.substring(2);
        }

        int byteCount = hexString.length()/2;
        byte[] result = new byte[byteCount];
        for (int i = 0; i < byteCount; i++)
        {
            try {
                // Each pair is read in base 16. A pair that fails to parse, such as "4G", is
                // logged and its slot keeps the array default of 0, so decoding continues for the
                // rest of the string.
                int tmp = Integer.parseInt(hexString.substring( i * 2, i * 2 + 2),16);
                result[i] = (byte)(tmp & 0xff);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        // If UTF-8 decoding throws, the method falls back to returning the hex input itself, so
        // callers cannot tell a failure apart from hex text.
        String reStr = hexString;
        try {
            reStr = new String(result,"utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reStr;
    }

    /*常用的bitmap 转 byte数组以及  url转 byte数组*/
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Makes a blocking GET request and returns the body bytes only for HTTP 200. For any other
     * status, or any exception, inStream stays null and inputStreamToByte returns null. Android
     * throws NetworkOnMainThreadException for network on the main thread, and the broad catch
     * would turn that into a null result as well.
     */
    public static byte[] getHtmlByteArray(final String url) {
        URL htmlUrl = null;
        InputStream inStream = null;
        try {
            htmlUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) htmlUrl.openConnection();
            if (connection.getResponseCode() == 200) {
                inStream = connection.getInputStream();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return inputStreamToByte(inStream);
    }

    /**
     * Copies the stream one byte at a time into a growing buffer and returns the bytes. A null
     * stream or a read error is logged and gives null. The stream is not closed here, so closing
     * it is the caller's job.
     */
    public static byte[] inputStreamToByte(InputStream is) {
        try{
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            int ch;
            while ((ch = is.read()) != -1) {
                bytestream.write(ch);
            }
            byte imgdata[] = bytestream.toByteArray();
            bytestream.close();
            return imgdata;
        }catch(Exception ex){
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Reads len bytes starting at offset, with len -1 meaning the whole file. The checks run in
     * order: null name, missing file, negative offset, non-positive length, then the range check.
     * For example, a 100-byte file with offset 90 and len 20 fails because 90 + 20 = 110 > 100.
     */
    public static byte[] readFromFile(String fileName, int offset, int len){

        if (fileName == null){
            return null;
        }

        File file = new File(fileName);
        if (!file.exists()){
            Log.i(TAG, "readFromFile: file not found");
            return null;
        }

        // -1 is the sentinel for reading everything. It becomes the file size, so offset 0 with
        // len -1 on a 100-byte file reads all 100 bytes.
        if (len == -1){
            len = (int)file.length();
        }

        Log.d(TAG, "readFromFile : offset = " + offset + " len = " + len + " offset + len = " + (offset + len));

        if(offset < 0){
            Log.e(TAG, "readFromFile invalid offset:" + offset);
            return null;
        }
        if(len <= 0){
            Log.e(TAG, "readFromFile invalid len:" + len);
            return null;
        }
        if((offset + len) > (int)file.length()){
            Log.e(TAG, "readFromFile invalid file len:" + file.length());
            return null;
        }

        byte[] b = null;
        try {
            RandomAccessFile in = new RandomAccessFile(fileName, "");
            b = new byte[len]; // 创建合适文件大小的数组
            in.seek(offset);
            in.readFully(b);
            in.close();

        } catch (Exception e) {
            Log.e(TAG, "readFromFile : errMsg = " + e.getMessage());
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Reads the whole file into one array. Files larger than Integer.MAX_VALUE return null instead
     * of throwing, because the byte count must fit in an int to size the buffer.
     */
    public static byte[] getContent(File file) throws IOException {
        long fileSize = file.length();
        if (fileSize > Integer.MAX_VALUE) {
            System.out.println("file too big...");
            return null;
        }

        FileInputStream fi = new FileInputStream(file);
        byte[] buffer = new byte[(int) fileSize];
        int offset = 0;
        int numRead = 0;
        // read may return fewer bytes than requested, so the loop keeps asking for the remainder
        // until the buffer is full or read returns -1 at end of stream.
        while (offset < buffer.length
                && (numRead = fi.read(buffer, offset, buffer.length - offset)) >= 0) {
            offset += numRead;
        }

        fi.close();
        // If end of stream came before the buffer filled, for example because the file shrank
        // after length() was read, this throws instead of returning a partly zero array.
        if (offset != buffer.length) {
            throw new IOException("Could not completely read file "
                    + file.getName());
        }

        return buffer;
    }

    /**
     * Rounds the raw sample factor from computeInitialSampleSize: up to the next power of two when
     * it is 8 or less, otherwise up to a multiple of 8. For example 3 becomes 4, 5 becomes 8, and
     * 10 becomes (10 + 7) / 8 * 8 = 16.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength,maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * Derives a lower bound from the pixel budget and an upper bound from the shortest side, with
     * -1 turning either limit off. For a 4000x3000 image with maxNumOfPixels 1,000,000,
     * ceil(sqrt(12)) gives a lower bound of 4; with minSideLength 500 the upper bound is min(8, 6)
     * = 6. Since both limits are set, the result is 6, which computeSampleSize rounds to 8.
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels){
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
                .sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
                .floor(w / minSideLength), Math.floor(h / minSideLength));
        // When the side limit would allow less shrinking than the pixel budget needs, the pixel
        // budget wins so the decoded image stays within maxNumOfPixels.
        if (upperBound < lowerBound) {
            return lowerBound;
        }
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * Decodes the file with a sample size of 8, so each side shrinks by eight and the pixel count
     * by 64. inPurgeable and inInputShareable are deprecated flags that newer platform versions
     * ignore. Any exception, including a missing file, returns null.
     */
    public static Bitmap readBitmap(String path){
        try
        {
            FileInputStream is = new FileInputStream(new File(path+"test.jpg"));
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize =8;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            return BitmapFactory.decodeStream(is,null,opt);
        }catch (Exception e){
            return null;
        }
    }

    //压缩图片
    private static final int MAX_DECODE_PICTURE_SIZE = 1920 * 1440;
    /**
     * Makes a thumbnail in four steps: a bounds-only decode, a subsampled decode, an exact scale
     * that keeps the aspect ratio, and, when crop is true, a centered cut to exactly width by
     * height. With crop false the image fits inside the box instead. It returns null when decoding
     * fails or memory runs out.
     */
    public static Bitmap extractThumbNail( String path, int height, int width, boolean crop)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();

        try
        {
            // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
            // normally returns null, so the size can be read without allocating pixels.
            options.inJustDecodeBounds = true;
            Bitmap tmp = BitmapFactory.decodeFile(path, options);
            if (tmp != null)
            {
                tmp.recycle();
            }

            Log.d(TAG, "extractThumbNail: round=" + width + "" + height + ", crop=" + crop);
            // Despite the names, beX is the height ratio and beY the width ratio. For a 4000x3000
            // source and a 200x200 target, beX = 3000 / 200 = 15 and beY = 4000 / 200 = 20.
            final double beX = options.outHeight * 1.0 / height;
            final double beY = options.outWidth * 1.0 / width;
            Log.d(TAG, "extractThumbNail: extract beX = " + beY + "" + beX);
            // Cropping uses the smaller ratio so that the subsampled image still covers the target
            // in both directions; fitting uses the larger ratio. In the 4000x3000 example that
            // gives 15 for crop and 20 for fit, and values of 1 or less are clamped to 1 just
            // below.
            options.inSampleSize = (int) (crop ? (beX>beY?beY:beX) : (beX < beY ? beY : beX));
            if (options.inSampleSize <= 1)
            {
                options.inSampleSize = 1;
            }

            // NOTE: out of memory error
            while (options.outHeight * options.outWidth / options.inSampleSize > MAX_DECODE_PICTURE_SIZE)
            {
                // The pixel count is divided by the sample size once rather than by its square, so
                // the loop settles on a larger sample than strictly needed. For 12,000,000 pixels,
                // a sample of 4 gives 3,000,000, which is above the 2,764,800 cap, so the sample
                // rises to 5.
                options.inSampleSize++;
            }

            int newHeight = height;
            int newWidth = width;
            // The scaled size keeps the source aspect ratio. For crop, the side with the smaller
            // ratio is matched to the target and the other side grows. In the 4000x3000 to 200x200
            // example, beX (15) is not larger than beY (20), so newWidth becomes 200 * 4000 / 3000
            // = 266 and the height stays 200.
            if (crop)
            {
                if (beX > beY)
                {
                    newHeight = (int) (newWidth * 1.0 * options.outHeight / options.outWidth);
                }
                else
                {
                    newWidth = (int) (newHeight * 1.0 * options.outWidth / options.outHeight);
                }
            }
            else
            {
                // For fit, the side with the larger ratio is matched to the target and the other
                // side shrinks. In the same example, 15 < 20, so the width stays 200 and newHeight
                // becomes 200 * 3000 / 4000 = 150.
                if (beX < beY)
                {
                    newHeight = (int) (newWidth * 1.0 * options.outHeight / options.outWidth);
                }
                else
                {
                    newWidth = (int) (newHeight * 1.0 * options.outWidth / options.outHeight);
                }
            }

            // The flag must be cleared before the second decode; otherwise decodeFile would again
            // return only bounds and no pixels.
            options.inJustDecodeBounds = false;

            Log.i(TAG, "bitmap required size=" + newWidth + "" + newHeight + ", orig="
                    + options.outWidth + "" + options.outHeight + ", sample=" + options.inSampleSize);
            Bitmap bm = BitmapFactory.decodeFile(path, options);
            if (bm == null)
            {
                Log.e(TAG, "bitmap decode failed");
                return null;
            }

            Log.i(TAG, "bitmap decoded size=" + bm.getWidth() + "" + bm.getHeight());
            // Sampling only gets close to the requested size, so an exact filtered scale follows.
            // When a scaled copy is produced, the sampled bitmap is recycled right away to free
            // its memory.
            Bitmap scale = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
            if (scale != null)
            {
                bm.recycle();
                bm = scale;
            }

            if (crop)
            {
                // Shifting right by one halves the excess, which centers the crop window. In the
                // example, (266 - 200) >> 1 = 33 pixels are cut from the left side.
                Bitmap cropped = Bitmap.createBitmap(bm, (bm.getWidth() - width) >> 1, (bm.getHeight() - height) >> 1,
                        width, height);
                // If cropping yields nothing, the scaled but uncropped bitmap is returned rather
                // than null.
                if (cropped == null)
                {
                    return bm;
                }

                bm.recycle();
                bm = cropped;
                Log.i(TAG, "bitmap croped size=" + bm.getWidth() + "" + bm.getHeight());
            }
            return bm;

        }
        catch (final OutOfMemoryError e)
        {
            // OutOfMemoryError is caught here so that an oversized image gives null instead of
            // crashing the caller. Other exceptions are not caught and propagate.
            Log.e(TAG, "decode bitmap failed: " +e.getMessage());
        }

        return null;
    }

    /**
     * Shows an alert whose message has each comma replaced by a newline, so a comma-separated
     * result appears one item per line. A null message shows nothing.
     */
    public static final void showResultDialog(Context context, String msg, String title)
    {
        if (msg == null)
        {
            return;
        }

        msg = msg.replace(",", "\n");
        Log.d("Util", msg);
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setNegativeButton("", null).create().show();
    }

    public static final void showProgressDialog(Context context, String title,
                                                String message)
    {
        // Dismisses any earlier dialog first. Otherwise the field would be overwritten and the
        // older dialog could no longer be dismissed through this class.
        dismissDialog();
        mProgressDialog = ProgressDialog.show(context,
                TextUtils.isEmpty(title) ? "" : title,
                TextUtils.isEmpty(message) ? "" : message);
    }

    /**
     * Builds and shows a dialog that cannot be closed by tapping outside it, so the user has to
     * choose a button. It returns the dialog so the caller can dismiss it later.
     */
    public static AlertDialog showConfirmCancelDialog(Context context, String title, String message, DialogInterface.OnClickListener onOkClickListener) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setNegativeButton("", null)
                .setPositiveButton("", onOkClickListener)
                .create();

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        return alertDialog;
    }

    /**
     * Clearing the field after dismissing means a second call does nothing and the next
     * showProgressDialog starts with no dialog tracked.
     */
    public static final void dismissDialog()
    {
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Logs the message and then posts the toast to the activity's UI thread through runOnUiThread,
     * so this overload is safe to call from background threads.
     */
    public static final void toastMessage(final Activity activity,
                                          final String message, String level)
    {
        if ("".equals(level)) {
            Log.w("sdkDemo", message);
        } else if ("".equals(level)) {
            Log.e("sdkDemo", message);
        } else {
            Log.d("sdkDemo", message);
        }

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Cancelling the current toast before making a new one means a burst of calls
                // shows only the latest message.
                if (mToast != null)
                {
                    mToast.cancel();
                    mToast = null;
                }
                mToast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }

    /**
     * Passes a null level. "".equals(null) is false, so both level checks fail and the message is
     * logged at debug level.
     */
    public static final void toastMessage(Activity activity, final String message)
    {
        toastMessage(activity, message, null);
    }

    /**
     * Unlike the Activity overloads, this one does not switch threads. Toast creation needs a
     * thread with a Looper, so callers must invoke it on the main thread.
     */
    public static final void toastMessage(final Context activity, final String message)
    {
        if (mToast != null)
        {
            mToast.cancel();
            mToast = null;
        }
        mToast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * Drops both references without dismissing or cancelling them, so anything on screen stays
     * visible. This lets the Context held by the dialog and the toast be garbage-collected.
     */
    public static void release()
    {
        mProgressDialog = null;
        mToast = null;
    }

    /**
     * Returns true as soon as any network reports CONNECTED. It returns false when there is no
     * connectivity service or no network info.
     */
    public static boolean isNetworkAvailable(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null){
            return false;
        }else{
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null){
                for (int i=0; i< info.length; i++){
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true when any location provider is enabled, not only GPS. For example, a device with
     * only the network provider enabled also returns true.
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        List<String> accessibleProviders = lm.getProviders(true);
        return accessibleProviders != null && accessibleProviders.size() > 0;
    }

    /**
     * True only when the active network is of mobile type. Without an active network, info is null
     * and the result is false.
     */
    public static boolean is3rd(Context context){
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info  != null && info.getType()  == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * True only when the active network is Wi-Fi. With no active network the result is false.
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info  != null && info.getType()  == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isNumeric(String str){

        Pattern pattern = Pattern.compile("");

        // Null or empty input returns false before the pattern is applied.
        if(TextUtils.isEmpty(str)) { return false; }

        Matcher isNum = pattern.matcher(str);
        if( !isNum.matches() ){
            return false;
        }
        return true;
    }

    /**
     * Accepts only positive whole numbers without a leading zero. "12" passes, while "012", "0",
     * "-3" and "1.5" fail. It is a pure pattern check, so digit strings too long for an int still
     * pass.
     */
    public static boolean iszhengshu(String str){

        Pattern pattern = Pattern.compile("^[1-9][0-9]*$");

        if(TextUtils.isEmpty(str)) { return false; }

        Matcher isNum = pattern.matcher(str);
        if( !isNum.matches() ){
            return false;
        }
        return true;
    }

    public static boolean isEnChar(String str){

        Pattern pattern = Pattern.compile("");

        // Null or empty input returns false before the pattern is applied.
        if(TextUtils.isEmpty(str)) { return false; }

        Matcher isNum = pattern.matcher(str);
        if( !isNum.matches() ){
            return false;
        }
        return true;
    }

    /**
     * Resolves a device identifier in order: the value cached on ReaderActivity.mUser, then the
     * "dev" file written by saveDeviceID, then a new random UUID that is saved immediately. Later
     * calls therefore return the same identifier until the file is deleted. Further fallbacks are
     * tried only while the value is still null or empty.
     */
    public static String getDeviceId(Context context) {
        if(ReaderActivity.mUser != null && !TextUtils.isEmpty(ReaderActivity.mUser.deviceId))
            return ReaderActivity.mUser.deviceId;
        String dev = readDeviceID();
        if(dev == null || "".equals(dev)) {
            dev = UUID.randomUUID().toString();
            saveDeviceID(dev);
        }
        if(dev == null || "".equals(dev)) {
            try {
                dev = getIMIEStatus(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(dev == null || "".equals(dev)) {
            try {
                dev = getAndroidId(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String identifyId = ""+dev;
        // Caches the resolved identifier on the user object, so later calls return at the first
        // check without reading the file.
        if(ReaderActivity.mUser != null) {
            ReaderActivity.mUser.deviceId = identifyId;
        }
        return identifyId;
    }

    /**
     * Reads the platform ANDROID_ID setting and returns null if the lookup throws.
     */
    private static String getAndroidId(Context context) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    /**
     * Returns a fixed string without querying the device.
     */
    private static String getIMIEStatus(Context context){
        return "0000";
    }

    /**
     * Overwrites the "dev" file under DBHelper.mCurDatabasePath with the identifier in UTF-8.
     * readDeviceID reads the same path back, and write failures are only logged.
     */
    public static void saveDeviceID(final String dev){
        try
        {
            String filePath = DBHelper.mCurDatabasePath + "dev";
            FileOutputStream out = new FileOutputStream(filePath);
            OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
            writer.write(dev);
            writer.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole "dev" file one character at a time as UTF-8. It returns null when the file
     * does not exist or a read fails, which makes getDeviceId generate and save a new UUID.
     */
    public static String readDeviceID()
    {
        int ch;
        String filePath = DBHelper.mCurDatabasePath + "dev";
        File file = new File(filePath);
        if (!file.exists())
        {
            return null;
        }
        StringBuffer strBuffer = new StringBuffer();
        try
        {
            FileInputStream in = new FileInputStream(filePath);
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            BufferedReader buffer = new BufferedReader(reader);
            while ((ch = buffer.read()) > -1)
            {
                strBuffer.append((char) ch);
            }
            buffer.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }

        return strBuffer.toString();
    }

    /**
     * 生成最近的复习日期IN列表
     * 间隔：5分钟 30分钟 12小时 1天 2天 4天 7天  15天 1个月 3个月 半年
     */
    public static List<String> getNowReviewDate(String time_final,String date_format){
        // Intervals in seconds, matching the schedule in the Javadoc: 300 is 5 minutes, 43200 is
        // 12 hours, 86400 is 1 day, and 15552000 is 180 days. They are turned into milliseconds at
        // the subtraction below.
        Long[] mins = { 300L, 1800L, 43200L, 86400L, 172800L, 345600L, 604800L, 1296000L, 2592000L, 7776000L, 15552000L };
        List<String> ret_list = new ArrayList<String>();
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(date_format, Locale.getDefault());
            long timestampcur = java.lang.System.currentTimeMillis();
            String cur_date = formatter.format(new Date(timestampcur));
            long timestample = timestampcur;
            if (TextUtils.isEmpty(time_final)) {
                time_final = cur_date;
            } else {
                SimpleDateFormat formatter_curdate = new SimpleDateFormat("", Locale.getDefault());
                SimpleDateFormat formatter2 = new SimpleDateFormat(date_format+"", Locale.getDefault());
                String str_curdate = formatter_curdate.format(new Date(timestampcur));
                Date date = formatter2.parse(time_final + "-" + str_curdate);
                timestample = date.getTime();
            }
            ret_list.add(time_final);
            for (int i = 0; i < mins.length; i++) {
                long min = mins[i];
                if (timestampcur - (min * 1000) <= 21600) {
                    continue;
                }
                // Subtracts the interval in milliseconds from the base time. For example, with a
                // base of 10:00 and an interval of 43200 seconds, the review time is 22:00 on the
                // previous day.
                long history_review_time = timestample - (min * 1000);
                String date = formatter.format(new Date(history_review_time));
                // Skips dates that are already in the list, so intervals that map to the same
                // formatted date add only one entry.
                if (!ret_list.contains(date)) {
                    ret_list.add(date);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (NullPointerException npx) {
            npx.printStackTrace();
        } catch (IllegalArgumentException iax) {
            iax.printStackTrace();
        }
        return ret_list;
    }

    /**
     * Joins the dates as quoted, comma-separated SQL literals and closes with a final literal and
     * a ')', so the caller must write the opening "IN (". For example ["a", "b"] gives
     * 'a','b','00'). An empty list still yields a valid tail: '00').
     */
    public static String getDateInWhere(List<String> datelist) {
        String strdates = "";
        for (String date : datelist) {
            strdates +=  "'" +date +"',";
        }
        strdates +="'00')";
        return strdates;
    }

	/**
	 * Extracts every entry into descDir using Apache Ant's ZipFile with UTF-8 entry names. A
	 * missing zip file returns silently. Because FileNotFoundException and ZipException are
	 * IOException subclasses, every I/O failure inside the body is rethrown wrapped in a
	 * RuntimeException rather than as the declared checked exceptions.
	 */
	public static void unZipFile(String zipPath,String descDir) throws IOException,FileNotFoundException,ZipException{
        try {
            File filezip = new File(zipPath);
            if(!filezip.exists()){
                return;
            }
            ZipFile zipFile = new ZipFile(zipPath,"UTF-8");
            Enumeration<ZipEntry> entries = zipFile.getEntries();
            ZipEntry entry = null;
            File file = null;
            File destDir = new File(descDir + "/");
            while(entries.hasMoreElements()){
                entry = entries.nextElement();
                String fileName = entry.getName();
                String pathname = descDir+"/"+fileName;
                // Entries whose canonical path falls outside descDir, such as a name starting with
                // "../", are skipped before anything is created, so no file is written outside the
                // target.
                if(!isInsideDir(destDir, new File(pathname))){
                    continue;
                }
                if(entry.isDirectory()){
                    System.out.println("正在创建解压目录 - "+fileName);
                    file = new File(pathname);
                    if(!file.exists()){
                        file.mkdirs();
                    }
                    continue;
                }else{
                    System.out.println("正在创建解压文件 - "+fileName);
                    // Parent folders are taken from the text before the last '/' and created here,
                    // so files extract correctly even when the archive has no separate directory
                    // entries.
                    String dirname = pathname.substring(0, pathname.lastIndexOf("/"));
                    file = new File(dirname);
                    if(!file.exists()){
                        file.mkdirs();
                    }

                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(descDir+"/"+fileName));
                    BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));
                    // Entry data is copied in 1 KB chunks, so memory use stays the same no matter
                    // how large the file is.
                    byte[] buffer =new byte[1024];
                    int len = bis.read(buffer);
                    while(len != -1){
                        bos.write(buffer,0,len);
                        len = bis.read(buffer);
                    }

                    bos.close();
                }
            }

            zipFile.close();

        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Resolves both paths canonically, which removes ".." and follows symbolic links, and then
     * compares them as prefixes. The separator is appended first, so a base of /data/out does not
     * accept /data/output/x.
     */
    private static boolean isInsideDir(File dir, File target) throws IOException {
        String base = dir.getCanonicalPath();
        String path = target.getCanonicalPath();
        if (path.equals(base)) {
            return true;
        }
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return path.startsWith(base);
    }

    /**
     * Guesses a file's text encoding. A byte-order mark decides first: FF FE is UTF-16LE, FE FF is
     * UTF-16BE, and EF BB BF is UTF-8. Otherwise a scan looks for UTF-8 three-byte sequences, and
     * GBK is the default. An empty file returns an empty string.
     */
    public static String getCharset(File file) {
        String charset = "GBK";
        byte[] first3Bytes = new byte[3];
        try {
            boolean checked = false;
            BufferedInputStream bis = new BufferedInputStream(
                    new FileInputStream(file));
            bis.mark(0);
            int read = bis.read(first3Bytes, 0, 3);
            bis.mark(0);
            if (read == -1) {
                bis.close();
                return "";
            } else if (first3Bytes[0] == (byte) 0xFF
                    && first3Bytes[1] == (byte) 0xFE) {
                charset = "UTF-16LE";
                checked = true;
            } else if (first3Bytes[0] == (byte) 0xFE
                    && first3Bytes[1] == (byte) 0xFF) {
                charset = "UTF-16BE";
                checked = true;
            } else if (first3Bytes[0] == (byte) 0xEF
                    && first3Bytes[1] == (byte) 0xBB
                    && first3Bytes[2] == (byte) 0xBF) {
                charset = "UTF-8";
                checked = true;
            }
            bis.reset();
            if (!checked) {
                // Scans up to the first decisive non-ASCII byte. A byte of F0 or higher, or a
                // stray 80-BF byte, stops the scan and keeps GBK. C0-DF followed by a continuation
                // byte keeps scanning. E0-EF followed by two continuation bytes selects UTF-8. For
                // example, UTF-8 E4 B8 AD gives UTF-8, while GBK D6 D0 stops at D0 and stays GBK;
                // pure ASCII reaches end of file as GBK.
                int loc = 0;

                while ((read = bis.read()) != -1) {
                    loc++;
                    if (read >= 0xF0)
                        break;
                    if (0x80 <= read && read <= 0xBF)
                        break;
                    // A valid two-byte sequence only lets the scan continue and never selects
                    // UTF-8 by itself, so a file whose only non-ASCII text is two-byte UTF-8 is
                    // reported as GBK.
                    if (0xC0 <= read && read <= 0xDF) {
                        read = bis.read();
                        if (0x80 <= read && read <= 0xBF)
                            continue;
                        else
                            break;
                    } else if (0xE0 <= read && read <= 0xEF) {// 也有可能出错，但是几率较小
                        read = bis.read();
                        if (0x80 <= read && read <= 0xBF) {
                            read = bis.read();
                            if (0x80 <= read && read <= 0xBF) {
                                charset = "UTF-8";
                                break;
                            } else
                                break;
                        } else
                            break;
                    }
                }
                System.out.println(loc + " " + Integer.toHexString(read));
            }

            bis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return charset;
    }

    /**
     * Reads the "channel" entry from the application's manifest meta-data. It returns an empty
     * string only when the package lookup fails.
     */
    public static String getChannel(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String msg = appInfo.metaData.getString("channel");
            return msg;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取渠道如果存在META-INF中的话
     * @param context
     * @return
     */
    public static String _getChannel(Context context) {
        String channelKey = "META-INF/channel_";
        ZipFile apkZip = null;
        String key = "";
        try {
            String sourceDir = context.getApplicationInfo().sourceDir;
            apkZip = new ZipFile(sourceDir);
            Enumeration entries = apkZip.getEntries();
            while (entries.hasMoreElements()) {
                ZipEntry ze = (ZipEntry) entries.nextElement();
                String name = ze.getName();
                if (name.contains(channelKey)) {
                    key = name.replace(channelKey, "");
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The archive is closed in finally, so the handle is released whether or not a channel
            // entry was found.
            if (apkZip != null) {
                try {
                    apkZip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return TextUtils.isEmpty(key) ? "846" : key;
    }

    /**
     * Computes the Levenshtein edit distance: the fewest single-character insertions, deletions
     * and substitutions that turn strA into strB. For example "kitten" and "sitting" give 3. The
     * table needs (n+1) x (m+1) ints, so memory grows with the product of the two lengths.
     */
    public static int compareStringDistance(String strA, String strB) {
        int n = strA.length();
        int m = strB.length();
        int i;
        int j;
        char chA;
        char chB;
        int temp;

        // If either string is empty, the distance is simply the other string's length, because
        // that many insertions are needed.
        if (n == 0)
            return m;
        if (m == 0)
            return n;
        int[][] d = new int[n + 1][m + 1];
        // Row 0 and column 0 hold the cost of building a prefix from nothing, which is one edit
        // per character.
        for (i = 0; i <= n; i++) {
            d[i][0] = i;
        }
        for (j = 0; j <= m; j++) {
            d[0][j] = j;
        }
        for (i = 1; i <= n; i++) {
            chA = strA.charAt(i - 1);
            for (j = 1; j <= m; j++) {
                chB = strB.charAt(j - 1);
                if (chA == chB)
                    temp = 0;
                else
                    temp = 1;
                // Each cell takes the cheapest of deleting from A, inserting from B, or matching
                // or substituting the current pair; temp is 0 when the characters are equal.
                d[i][j] = min(d[i - 1][j] + 1, d[i][j - 1] + 1, d[i - 1][j - 1] + temp);
            }
        }
        return d[n][m];
    }

    /**
     * Returns 100 * (1 - distance / ((lenA + lenB) * point / 2)). For "kitten" and "sitting" with
     * point 1, that is 100 * (1 - 3 / 6.5), about 53.8. The value goes negative when the distance
     * is more than half the scaled combined length, and point 0 makes it infinite or NaN.
     */
    public static float getSimilarityRatioByAllChar(String str, String target, float point) {

        float simPoint = compareStringDistance(str, target);
        float maxLen = (str.length() + target.length())*(point);
        return  (float)(1 - simPoint/(maxLen/(float)2))*100;
    }

    public static void loadWebErrorData(WebView webView,String load_url) {

        // Builds a self-contained offline error page whose refresh link points at load_url,
        // inserted into the href without escaping. The page's text tells the user to check the
        // network.
        String data = "" + "<!DOCTYPE html>" +
                "<html>" +
                "<head>" +
                "<meta charset=\"utf-8\"></meta>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, user-scalable=no\" />" +
                "<meta name=\"copyright\" content=\"2009-2017 示例工作室.\" />" +
                "<title>Web Error</title>" +
                "<style type=\"text/css\">" +
                "html{ min-height: 100%; height:100%; }" +
                "body{ padding:0; margin:0; min-height: 100%; height:100%; }" +
                "#web-error p {margin: 2em 0 0.55em; font-size: 1.05em;color:#333;line-height: 1.20em;text-align:center;}" +
                "#web-error h1,#web-error h2,#web-error h3,#web-error h4{margin: 0.9em 0 0.5em;font-weight: inherit;}" +
                "#web-error a{ padding:0.3em 1em; text-decoration: none; color:#333; border:1px solid #ccc; border-radius:3px;}" +
                "#web-error #a,#web-error #b,#web-error #c,#web-error #d{ width:4em; height:4em; border:1px solid #ccc; border-radius:3px; float:left; margin:0.1em; }" +
                "#web-error #a{ width:4em; height:4em; border:1px solid #ccc; border-radius:2.5em; float:left; }" +
                "#web-error #d{ width:5em; height:5em; border:5px solid #5ddbea; border-radius:10px; float:left; }" +
                "#web-error .con { overflow:hidden; } #web-error #con { width:11em; overflow:hidden; margin-left: auto; margin-right: auto; }" +
                "#web-error #cir{ display:inline-block; width:0.8em; height:0.8em; border:1px solid #4b8fff; border-radius:0.4em; }" +
                " </style>" +
                "</head>" +
                "<body>" +
                "<table id=\"web-error\" width=\"100%\" height=\"80%\" cellpadding=\"0\" cellspacing=\"0\" >" +
                "<tr><td valign=\"middle\">" +
                "<div class=\"con\"> <div id=\"con\"> <div id=\"a\"></div> <div id=\"b\"></div> <div id=\"c\"></div> <div id=\"d\"></div> </div> </div>" +
                "<p>请检查网络。<a href=\"" + load_url + "\">点击刷新</a></p>" +
                "</td></tr>" +
                "</table>" +
                "</body>" +
                "</html>";
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // A null base URL loads the page with no origin of its own, so clicking the link navigates
        // the WebView to load_url.
        webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
    }

    /**
     * Loads the given string directly into the WebView as UTF-8 HTML with no base URL.
     */
    public static void loadIndexWebErrorData(WebView webView, String url) {

        String data = "" + "" + url + "" + "";
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
    }

    /**
     * Returns self-invoking JavaScript that selects the text between two points: the left edge of
     * line top and the right edge of line top + height. It passes the selected text to
     * window.I3UEUD.getText, so that object must exist in the page or the call throws. The float
     * arguments are written into the script as decimal literals such as 12.5.
     */
    public static String getJs(float top, float height, float width) {
        // When caretRangeFromPoint is used, the script scans rightward along the top line for the
        // first text node and leftward along the bottom line for the last one. It skips text
        // inside rt elements so that ruby annotations do not end the selection, and any script
        // error leaves the selection empty.
        String js = "" + "(function insertBreakAtPoint() {" +
                "    var range," +
                "    range1," +
                "    range2;" +
                "    if (document.caretPositionFromPoint) {" +
                "        range1 = document.caretPositionFromPoint(parseFloat(5), parseFloat(" + top + "));" +
                "        range2 = document.caretPositionFromPoint(parseFloat(" + width + "), parseFloat(" + (top + height) + "));" +
                "        range = document.createRange();" +
                "        range.setStart(range1.offsetNode, range1.offset);" +
                "        range.setEnd(range2.offsetNode, range2.offset);" +
                "    } else if (document.caretRangeFromPoint) {" +
                "        try {" +
                "            for (var i = 1; i < " + width + "; i++) {" +
                "                range1 = document.caretRangeFromPoint(parseFloat(i), parseFloat(" + top + "));" +
                "                if (range1 != null && range1 != undefined)" +
                "                    if (range1.startContainer.nodeName == \"#text\") {" +
                "                        break;" +
                "                    }" +
                "            }" +
                "            if(range1!=null){for (i = " + width + "; i > 0; i--) {" +
                "                range2 = document.caretRangeFromPoint(parseFloat(i), parseFloat(" + (top + height) + "));" +
                "                if (range2 != null && range2 != undefined){" +
                "                    if (range2.startContainer.nodeName == \"#text\") {" +
				"\t\t\t\t\t \tvar range2_parent = range2.startContainer.parentNode.nodeName.toLowerCase();" +
                "                        if(range2_parent!=\"rt\"){break;}" +
                "                    }}" +
                "            }}" +
                "        \trange = document.createRange();" +
                "        \tif (range1 != null && range1 != undefined && range2 != null && range2 != undefined) {" +
                "            \trange.setStart(range1.startContainer, range1.startOffset);" +
                "            \trange.setEnd(range2.startContainer, range2.startOffset);" +
                "        \t}" +
                "        } catch (err) {}" +
                "    }" +
                "    var sel = window.getSelection();" +
                "    sel.removeAllRanges();" +
                "    var selection = window.getSelection();" +
                "    if(range != null)" +
                "    \tselection.addRange(range);" +
                "    var text = selection.toString();" +
                "    window.I3UEUD.getText(text);" +
                "})()";
        return js;
    }

    /**
     * Counts distinct words in the article after removing head, script, iframe and style blocks.
     * Matches are trimmed and lowercased, and stop words are dropped. Duplicates are found with
     * list.contains, which relies on Word.equals.
     */
    public static int getWordsCountFromText(String article)
    {
        final String[] stopWords = { "", "", "", "" };
        // [\w|\W] matches any character including line breaks, which '.' does not. The head
        // alternative is greedy and runs to the last closing head tag, while script and style are
        // lazy and end at the first closing tag.
        String text = article.replaceAll("<head[^><]*>[\\w|\\W]*<\\/head[^><]*>|<script[^><]*>[\\w|\\W]*?<\\/script[^><]*>"
                + "|<iframe.*>[\\w|\\W]*?<\\/iframe[^><]*>|<style[^><]*>[\\w|\\W]*?<\\/style[^><]*>", " ")
                .replaceAll("", " ").replaceAll("", " ");
        Pattern pattern = Pattern.compile("");
        Matcher matc = pattern.matcher(text);
        List<Word> list = new ArrayList<Word>();
        List<String> stops = Arrays.asList(stopWords);

        Word score = null;
        while (matc.find()) {
            String key = matc.group();
            key = key.trim();
            String keyLow = key.toLowerCase(Locale.getDefault());
            score = new Word();
            score.show = key;
            score.title = keyLow;
            if (stops.contains(score.title) || list.contains(score)) {
                continue;
            }
            list.add(score);
        }

        return list.size();
    }

    /**
     * Same counting as getWordsCountFromText but with only the block removal applied before
     * matching. It also checks stop words and duplicates in two separate steps.
     */
    public static int getWordsFromOcrText(String article) {
        final String[] stopWords = { "", "", "", "" };
        String str = article.replaceAll("<head[^><]*>[\\w|\\W]*<\\/head[^><]*>|<script[^><]*>[\\w|\\W]*?<\\/script[^><]*>"
                + "|<iframe.*>[\\w|\\W]*?<\\/iframe[^><]*>|<style[^><]*>[\\w|\\W]*?<\\/style[^><]*>", " ");
        Pattern pattern = Pattern.compile("");
        Matcher matc = pattern.matcher(str);
        List<Word> list = new ArrayList<Word>();
        List<String> stops = Arrays.asList(stopWords);
        Word score = null;
        while (matc.find()) {
            String key = matc.group();
            key = key.trim();
            String keyLow = key.toLowerCase(Locale.getDefault());
            score = new Word();
            score.show = key;
            score.title = keyLow;
            if (stops.contains(score.title)) {
                continue;
            }
            if (list.contains(score)) {
                continue;
            }
            list.add(score);
        }
        return list.size();
    }

    /**
     * Extracts the distinct English words of an article as Word objects, and then, when allowed,
     * appends multi-word phrases found in the text. Null input returns an empty list. Duplicates
     * are found by lowercase title through the titles list, and its linear contains makes long
     * articles quadratic.
     */
    public static List<Word> filterWords(Object article){
        if(article == null){
            return new ArrayList<Word>();
        }
        String text = ""+article;
        // The curly apostrophe is turned into a plain one before tags and HTML entities are
        // replaced with spaces, so "don’t" is matched as "don't" and "a&nbsp;b" splits into two
        // words.
        text = text.replaceAll("\u2019", "'").replaceAll("<head[^><]*>[\\w|\\W]*<\\/head[^><]*>|<script[^><]*>[\\w|\\W]*?<\\/script[^><]*>"
				+ "|<iframe.*>[\\w|\\W]*?<\\/iframe[^><]*>|<style[^><]*>[\\w|\\W]*?<\\/style[^><]*>", " ")
				.replaceAll("<[^>]*>", " ").replaceAll("&nbsp;", " ")
                .replaceAll("&#?\\w+;", " ");
        // A word is letters with optional internal apostrophes or hyphens. "don't", "well-known"
        // and "rock'n'roll" each match as one word, while a leading or trailing hyphen is left
        // out.
        Pattern pattern = Pattern.compile("[A-Za-z]+(?:['-][A-Za-z]+)*");
        Matcher matc = pattern.matcher(text);
        List<Word> list = new ArrayList<Word>();
        Word score = null;
        List<String> titles = new ArrayList<String>();
        while (matc.find()) {
            String key = matc.group();
            key = key.trim();
            String keyLow = key.toLowerCase(Locale.getDefault()).replaceAll("", "");
            if(keyLow.length() <= 0 || titles.contains(keyLow))
                continue;
            score = new Word();
            score.show = key;
            score.title = keyLow;
            list.add(score);
            titles.add(score.title);
        }

        List<Word> list_ext = new ArrayList<Word>();
        // Phrase matching runs for VIP users, and for others only while User.cizu_match_count is
        // below 500. The count is static and grows with each phrase added below.
        // ReaderActivity.mUser must not be null here.
        if(!(ReaderActivity.mUser.vip > 0 || User.cizu_match_count < 500)){
            return list;
        }

        if(true) {
            // Collapsing all whitespace to single spaces lets phrase patterns match across line
            // breaks and repeated spaces in the source text.
            text = text.replaceAll("\\s+", " ");
            for (Word w : list) {
                // For each single word, the database gives its base form and then the candidate
                // phrases for that base form, which are tested against the text one by one.
                String orgin = ReaderActivity.getDB().getOrginTitle(w.title);
                List<Word> current = ReaderActivity.getDB().getCizuAndGra(orgin);
                for (Word c : current) {
                    try {
                        // Each phrase's gra field becomes a case-insensitive regular expression. A
                        // pattern that does not compile throws PatternSyntaxException, which is
                        // caught below so only that phrase is skipped.
                        Pattern pattern_ext = Pattern.compile("" + c.gra + "", Pattern.CASE_INSENSITIVE);
                        Matcher matcher_ext = pattern_ext.matcher(text);
                        if (!matcher_ext.find())
                            continue;
                        if (titles.contains(c.title))
                            continue;
                        // show keeps the phrase exactly as it appears in the article, and origin
                        // keeps the phrase's database title.
                        c.show = matcher_ext.group();
                        c.origin = c.title;
                        list_ext.add(c);
                        titles.add(c.title);
                        User.cizu_match_count++;
                    } catch (PatternSyntaxException ps_ex) {
                    }
                }
            }
        }

        // Phrases are added after all single words, so callers see single words first in article
        // order, then phrases in discovery order.
        list.addAll(list_ext);
        return list;
    }

    /**
     * Returns a new array on every call, so a caller that changes the array does not affect later
     * calls. Blank and repeated entries are harmless for contains-style lookups.
     */
    private static String[] reguleWords_v1(){
        String[] stopWords = { "", "and", "who", "have", "being", "", "", "none", "there", "will", "one", "the",
                "", "", "", "sons", "for", "", "which", "has", "", "she", "", "something", "this",
                "shall", "two", "", "wasn't", "you're", "father", "fathers", "", "but", "how", "had", "", "you",
                "not", "someone", "that", "would", "three", "", "aren't", "", "mother", "mothers", "",
                "because", "where", "are", "", "", "somebody", "here", "should", "first", "", "they're",
                "friend", "friends", "with", "", "when", "bein", "they", "too", "anything", "these", "can", "weren't",
                "brother", "brothers", "", "since", "what", "been", "", "", "anyone", "those", "cannot",
                "hasn't", "", "sister", "sisters", "over", "why", "was", "out", "anybody", "could", "haven't",
                "she's", "baby", "babies", "", "whom", "", "", "off", "nothing", "must", "hadn't", "", "",
                "down", "whose", "were", "his", "then", "ones", "need", "", "", "dady", "", "her", "else",
                "some", "needed", "wouldn't", "they's", "", "into", "your", "again", "any", "may", "shan't",
                "there's", "mama", "onto", "our", "now", "all", "might", "shouldn't", "That's", "mamma", "after",
                "their", "well", "much", "", "before", "yes", "more", "doesn't", "under", "", "", "most",
                "didn't", "upon", "them", "also", "many", "can't", "", "okay", "each", "couldn't", "", "",
                "both", "mustn't", "you'll", "its", "just", "needn't", "she'll", "", "never", "mine", "", "",
                "", "", "yours", "", "hers", "", "ours", "she'd", "theirs", "teacher'd", "they'd", "you'd",
                "o'clock", "", "asks", "asking", "asked", "apple", "apples", "about", "begin", "begins", "beginning",
                "began", "", "boys", "", "come", "comes", "coming", "came", "bus", "buses", "both", "", "does",
                "did", "done", "", "cars", "cool", "find", "finds", "finding", "found", "", "cats", "easy",
                "give", "gives", "giving", "gave", "given", "city", "cites", "end", "get", "gets", "getting", "got",
                "gotten", "day", "days", "good", "better", "best", "", "goes", "going", "went", "gone", "door",
                "doors", "happy", "happier", "happiest", "help", "helps", "helping", "helped", "", "dogs", "late",
                "later", "latest", "kiss", "kisses", "kisses", "kissing", "kissed", "", "eyes", "left", "",
                "knows", "knowing", "", "known", "face", "faces", "new", "newer", "newest", "let", "lets",
                "letting", "hand", "hands", "nice", "nicer", "nicest", "like", "likes", "liking", "liked", "girl",
                "girls", "now", "look", "looks", "looking", "looked", "home", "homes", "old", "older", "oldest", "make",
                "makes", "making", "made", "house", "houses", "only", "move", "moves", "moving", "moved", "", "",
                "other", "name", "names", "naming", "named", "woman", "women", "red", "redder", "reddest", "open",
                "opens", "opening", "opened", "room", "rooms", "right", "play", "plays", "playing", "played", "school",
                "schools", "small", "smaller", "smallest", "put", "puts", "putting", "time", "times", "such", "run",
                "runs", "running", "", "student", "students", "today", "read", "reads", "reading", "teacher",
                "teachers", "very", "say", "says", "saying", "said", "thing", "things", "from", "see", "sees", "seeing",
                "", "seen", "tree", "trees", "", "", "sits", "sitting", "", "year", "years", "", "stop",
                "stops", "stopping", "stopped", "way", "ways", "", "take", "takes", "taking", "took", "taken", "book",
                "books", "often", "thank", "thanks", "thanking", "thanked", "water", "waters", "dead", "deader",
                "deadest", "", "byes", "", "suns", "little", "less", "least", "", "", "", "fewer",
                "fewest", "hello", "phone", "phones", "short", "shorter", "shortest", "think", "thinks", "thinking",
                "thought", "wind", "winds", "long", "longer", "longest", "", "tries", "trying", "tried", "star",
                "stars", "great", "greater", "greatest", "use", "uses", "using", "used", "moon", "moons", "",
                "fatter", "fattest", "want", "wants", "wanting", "wanted", "", "airs", "thin", "thinner", "thinnest",
                "work", "works", "working", "worked", "", "ices", "tall", "taller", "tallest", "write", "writes",
                "writing", "wrote", "written", "snow", "snows", "", "worse", "worst", "", "eats", "eating", "",
                "eaten", "", "skies", "kill", "kills", "killing", "killed", "earth", "earths", "", "dies",
                "dying", "died", "rain", "rains", "raining", "rained", "", "flies", "flying", "flew", "flown",
                "walk", "walks", "walking", "walked", "tell", "tells", "telling", "told", "call", "calls", "calling",
                "called", "speak", "speaks", "speaking", "spoke", "spoken", "", "cries", "crying", "cried", "cried",
                "sleep", "sleeps", "sleeping", "slept", "", "", "", "", "", "", "ll", "", "", "",
                "", "aren", "wasn", "weren", "hasn", "haven", "", "wouldn", "shan", "shouldn", "", "didn",
                "", "daren", "usedn"
        };
        return stopWords;
    }

    /**
     * Public variant of the stop-word list. Like the others, it builds a fresh array on each call.
     */
    public static String[] reguleWords_v3(){
        String[] stopWords = { "", "and", "who", "have", "being", "", "", "none", "there", "will", "one", "the",
                "", "", "", "sons", "for", "", "which", "has", "", "", "", "something", "this",
                "shall", "two", "", "wasn't", "", "father", "fathers", "", "but", "how", "had", "", "she", "not",
                "someone", "that", "would", "three", "", "aren't", "mother", "mothers", "", "because", "where",
                "are", "you", "", "somebody", "here", "should", "four", "", "friend", "friends", "with", "",
                "when", "bein", "", "too", "anything", "these", "can", "five", "weren't", "brother", "brothers", "",
                "since", "what", "been", "they", "", "anyone", "those", "cannot", "", "hasn't", "sister",
                "sisters", "over", "why", "was", "", "out", "anybody", "could", "first", "haven't", "baby", "babies",
                "", "whom", "", "off", "nothing", "must", "hadn't", "", "down", "whose", "were", "", "then",
                "ones", "need", "", "dady", "", "his", "else", "some", "needed", "wouldn't", "", "into",
                "her", "again", "any", "may", "shan't", "mama", "onto", "your", "now", "all", "might", "shouldn't",
                "mamma", "after", "our", "well", "much", "", "", "before", "their", "yes", "more", "doesn't",
                "papa", "under", "", "most", "didn't", "upon", "", "also", "many", "can't", "last", "them", "okay",
                "each", "couldn't", "next", "", "", "both", "mustn't", "without", "", "just", "every", "needn't",
                "its", "never", "", "yet", "mine", "yours", "hers", "ours", "theirs", "", "asks", "asking",
                "asked", "apple", "apples", "about", "begin", "begins", "beginning", "began", "banana", "bananas",
                "cold", "come", "comes", "coming", "came", "", "boys", "", "find", "finds", "finding", "found",
                "bus", "buses", "both", "give", "gives", "giving", "gave", "given", "", "cars", "cool", "get",
                "gets", "getting", "got", "gotten", "bike", "bikes", "easy", "", "goes", "going", "went", "gone",
                "", "cats", "end", "", "does", "doing", "did", "done", "city", "cites", "good", "better", "best",
                "help", "helps", "helping", "helped", "day", "days", "happy", "happier", "happiest", "kiss", "kisses",
                "kisses", "kissing", "kissed", "door", "doors", "late", "later", "latest", "", "knows", "knowing",
                "", "known", "", "dogs", "left", "let", "lets", "letting", "", "eyes", "new", "newer",
                "newest", "like", "likes", "liking", "liked", "face", "faces", "nice", "nicer", "nicest", "look",
                "looks", "looking", "looked", "hand", "hands", "now", "make", "makes", "making", "made", "girl",
                "girls", "old", "older", "oldest", "move", "moves", "moving", "moved", "home", "homes", "only", "name",
                "names", "naming", "named", "house", "houses", "other", "open", "opens", "opening", "opened", "",
                "", "red", "redder", "reddest", "play", "plays", "playing", "played", "woman", "weman", "right",
                "put", "puts", "putting", "room", "rooms", "small", "smaller", "smallest", "run", "runs", "running",
                "", "school", "schools", "such", "read", "reads", "reading", "time", "times", "today", "say", "says",
                "saying", "said", "student", "students", "very", "see", "sees", "seeing", "", "seen", "teacher",
                "teachers", "from", "", "sits", "sitting", "", "thing", "things", "", "stand", "stands",
                "standing", "stood", "tree", "trees", "", "stop", "stops", "stopping", "stopped", "year", "years",
                "", "take", "takes", "taking", "took", "taken", "way", "ways", "", "thank", "thanks", "thanking",
                "thanked", "book", "books", "often", "bring", "brings", "bringing", "brought", "water", "waters",
                "dead", "deader", "deadest", "", "suns", "little", "less", "least", "think", "thinks", "thinking",
                "thought", "", "", "fewer", "fewest", "", "tries", "trying", "tried", "phone", "phones",
                "short", "shorter", "shortest", "use", "uses", "using", "used", "wind", "winds", "long", "longer",
                "longest", "want", "wants", "wanting", "wanted", "star", "stars", "great", "greater", "greatest",
                "work", "works", "working", "worked", "moon", "moons", "", "fatter", "fattest", "write", "writes",
                "writing", "wrote", "written", "", "airs", "thin", "thinner", "thinnest", "", "eats", "eating",
                "", "eaten", "", "ices", "tall", "taller", "tallest", "kill", "kills", "killing", "killed",
                "snow", "snows", "", "worse", "worst", "", "dies", "dying", "died", "", "skies", "rain",
                "rains", "raining", "rained", "earth", "earths", "", "sons", "", "flies", "flying", "flew",
                "flown", "", "beds", "father", "fathers", "walk", "walks", "walking", "walked", "desk", "desks",
                "mother", "mothers", "tell", "tells", "telling", "told", "friend", "friends", "call", "calls",
                "calling", "called", "brother", "brothers", "speak", "speaks", "speaking", "spoke", "spoken", "sister",
                "sisters", "", "cries", "crying", "cried", "cried", "baby", "babies", "sleep", "sleeps", "sleeping",
                "slept", "", "love", "loves", "loving", "loved", "dady", "", "hello", "mama", "", "mamma",
                "byes", "", "", "papa", "", "please", "pleases", "pleasing", "pleased", "sorry",
                "close", "closes", "closing", "closed", "live", "lives", "living", "lived", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
        };
        return stopWords;
    }

    /**
     * Collects words from five pattern passes over the text. Each match's first group is split on
     * commas, and each non-empty piece is trimmed and lowercased into a Word. The third pass flags
     * person names, the fourth place names and the fifth abbreviations. Because list.contains uses
     * Word.equals, a word already added by an earlier pass keeps its earlier flags when
     * Word.equals treats the two as equal.
     */
    public static List<Word> getWords(Object article){
        List<Word> list = new ArrayList<Word>();
        if(article == null){
            return list;
        }
        String text = ""+article;
        Pattern pattern = Pattern.compile("");
        Matcher matc = pattern.matcher(text);
        while (matc.find()) {
            String match = matc.group(1).trim();
            String[] titles = match.split(",");
            for (int i = 0; i < titles.length; i++) {
                if (TextUtils.isEmpty(titles[i]))
                    continue;
                Word wd = new Word();
                wd.show = titles[i].trim();
                wd.title = titles[i].trim().toLowerCase(Locale.getDefault());
                if (!list.contains(wd))
                    list.add(wd);
            }
        }

		pattern = Pattern.compile("");
		matc = pattern.matcher(text);
		while (matc.find()) {
			String match = matc.group(1).trim();
			String[] titles = match.split(",");
			for (int i = 0; i < titles.length; i++) {
				if (TextUtils.isEmpty(titles[i]))
					continue;
				Word wd = new Word();
				wd.show = titles[i].trim();
				wd.title = titles[i].trim().toLowerCase(Locale.getDefault());
				if (!list.contains(wd))
					list.add(wd);
			}
		}

        pattern = Pattern.compile("");
        matc = pattern.matcher(text);
        while (matc.find()) {
            String match = matc.group(1).trim();
            String[] titles = match.split(",");
            for (int i = 0; i < titles.length; i++) {
                if (TextUtils.isEmpty(titles[i]))
                    continue;
                Word wd = new Word();
                wd.show = titles[i].trim();
                wd.title = titles[i].trim().toLowerCase(Locale.getDefault());
                wd.is_person_name = 1;
                if (!list.contains(wd))
                    list.add(wd);
            }
        }

        pattern = Pattern.compile("");
        matc = pattern.matcher(text);
        while (matc.find()) {
            String match = matc.group(1).trim();
            String[] titles = match.split(",");
            for (int i = 0; i < titles.length; i++) {
                if (TextUtils.isEmpty(titles[i]))
                    continue;
                Word wd = new Word();
                wd.show = titles[i].trim();
                wd.title = titles[i].trim().toLowerCase(Locale.getDefault());
                wd.is_place_name =1;
                if (!list.contains(wd))
                    list.add(wd);
            }
        }

        pattern = Pattern.compile("");
        matc = pattern.matcher(text);
        while (matc.find()) {
            String match = matc.group(1).trim();
            String[] titles = match.split(",");
            for (int i = 0; i < titles.length; i++) {
                if (TextUtils.isEmpty(titles[i]))
                    continue;
                Word wd = new Word();
                wd.show = titles[i].trim();
                wd.title = titles[i].trim().toLowerCase(Locale.getDefault());
                wd.is_abbreviation = 1;
                if (!list.contains(wd))
                    list.add(wd);
            }
        }
        return list;
    }

    /**
     * Fetches and stores an entry for each word in turn. It returns true for an empty list or when
     * every word got a non-empty response. The first empty response, or any exception, returns
     * false at once, and entries already saved for earlier words stay saved. getWordsFromContent
     * uses that false to start the batch fallback.
     */
    public static boolean getWordsFromContent_icba(List<Word> list) {
        boolean handle = false;
        try{
            if(list.isEmpty()){
                return true;
            }
            for (Word w : list) {
                String url_dict = ""+toURLEncoded(w.title);
                String xml = getURLResponse(url_dict);
                if (TextUtils.isEmpty(xml)) {
                    return handle;
                }

                // Parses the response and writes to the database in the same step; the sentences
                // argument is null because this path fetches none.
                parserAndSaveIcibaDataToDB(w, xml, null);
            }

            return true;
        }catch(Exception e){
            e.printStackTrace();
        }

        return handle;
    }

    /**
     * Sends all titles in one form POST with a 5-second connection timeout and stores each
     * returned entry that is not yet in the vocabulary table. The titles are joined with a
     * trailing comma, for example "cat,dog,". Errors are only logged, so the caller cannot tell
     * success from failure.
     */
    public static void getWordsFromContent_3uedu(List<Word> list) {
        if(list.isEmpty()){
            return;
        }

        try {
            String titles = "";
            for (Word wd : list) {
                titles += wd.title + ",";
            }
            List<BasicNameValuePair> pars = new LinkedList<BasicNameValuePair>();
            pars.add(new BasicNameValuePair("lang", ""));
            pars.add(new BasicNameValuePair("code", ""));
            pars.add(new BasicNameValuePair("text", titles));
            String param = URLEncodedUtils.format(pars, "UTF-8");
            HttpClient client = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 5000);
            HttpPost post = new HttpPost("https://www.reader.example/terms/getwords");
            post.setEntity(new UrlEncodedFormEntity(pars, "utf-8"));
            HttpResponse response = client.execute(post);

            if (response.getStatusLine().getStatusCode() == 200) {
                try {
                    String json = EntityUtils.toString(response.getEntity(), "utf-8");
                    JSONObject object = new JSONObject(json);
                    if (object.getString("").equals("success")) {
                        JSONArray arry = object.getJSONArray("data");
                        for (int i = 0; i < arry.length(); i++) {
                            JSONObject item = arry.getJSONObject(i);
                            String cid = item.getString("");
                            String title = item.getString("title");
                            String ps = item.getString("");
                            String content = item.getString("detail");
                            if (!TextUtils.isEmpty(ps)) {
                                ps = "[ " + ps + " ]";
                            }
                            if (TextUtils.isEmpty(title))
                                continue;

                            // Titles that already have a vocabulary row are skipped, so this path
                            // never overwrites entries saved by other lookups.
                            Cursor cursor = ReaderActivity.getDB().query("select * from vocabulary where title=? limit 1;", new String[] {title});
                            if (null == cursor)
                                continue;
                            if(!cursor.moveToFirst()) {
                                content = content.replaceAll("", "");
                                content = content.replaceAll("</div>[^<^>]*</li>", "</div></li>");
                                content = content.replaceAll("", "");

                                // Takes the first strong element of the cleaned detail HTML as the
                                // short meaning stored with the entry. When there is none, the
                                // meaning is empty.
                                Pattern pattern = Pattern.compile("<strong>(.*[^</strong>])</strong>");
                                Matcher m = pattern.matcher(content);
                                String s = "";
                                if (m.find()) {
                                    s = m.group(1);
                                }
                                // The example block starts at the heading text meaning "examples
                                // and usage" and runs to a closing div and li. Group 0 is the
                                // whole block, and it is cleaned and split below.
                                pattern = Pattern.compile("<h3>例句与用法.*<div>.*</div></li>");
                                m = pattern.matcher(content);
                                String eg = "";
                                if (m.find())
                                    eg = m.group(0);

                                String example_en = "";
                                String example_zh = "";
                                if (!TextUtils.isEmpty(eg)) {
                                    eg = eg.replaceAll("", "");
                                    eg = eg.replaceAll("", "");
                                    eg = eg.replaceAll("</div></li>", "");
                                    String[] sens = eg.split("");
                                    if (sens.length > 1) {
                                        // The chosen example piece is split on the first div. The
                                        // part before it is the English sentence, which gets a
                                        // colored heading, and the part after it is the
                                        // translation.
                                        String[] sen = sens[1].split("<div>");
                                        if (sen.length > 1) {
                                            example_en = "<br><font color=\"#009999\">例句与用法</font><br>" + sen[0];
                                            example_zh = sen[1];
                                        }
                                    }
                                }

                                // Every word in the request whose lowercase title equals the
                                // returned title gets its own row, so duplicate list entries are
                                // each saved.
                                for (Word w : list) {
                                    if (title.equals(w.title)) {
                                        ReaderActivity.getDB().insertLearnFind(cid, w, ps, s, example_en, example_zh, 1);
                                    }
                                }
                            }
                            cursor.close();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries the per-word lookup first and falls back to the batched POST only when the first pass
     * returns false. Both paths do blocking network I/O, so this must run off the main thread.
     */
    public static void getWordsFromContent(List<Word> list) {
        boolean handle =  getWordsFromContent_icba(list);
        if(!handle){
            getWordsFromContent_3uedu(list);
        }
    }

    public static String explainZhAddNewLine(String content){

        if(content.contains("")){
            return content;
        }

        Pattern p = Pattern.compile("");
        Matcher m = p.matcher(content);
        String reg = "";
        String[] infos = content.split("");
        int i = 0;
        while(m.find()){
            String group = m.group(0);
            if(i == 0){
                reg += infos[i]+group+infos[i+1];
            }else{
                Pattern p1 = Pattern.compile("");
                Matcher m1 = p1.matcher("&"+group+"&");
                if(m1.find()) {
                    reg += ""+group+infos[i+1];
                }else{
                    reg += group+ infos[i + 1];
                }
            }
            i++;
        }

        return reg;
    }

    /**
     * 截屏
     */
    public static String shotScreen(View view){

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);

        String path = DBHelper.DATA_PATH + "img/" + sdf.format(new Date()) + ".png";
        new File(path).getParentFile().mkdirs();
        // View是你需要截图的View
        View v = view.getRootView();
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        Bitmap b = v.getDrawingCache();
        if(b != null) {
            try {
                FileOutputStream out = new FileOutputStream(path);
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                return path;
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 微信朋友分享
     * @param context
     */
    public static void wxShareImg(final Context context){
        Intent i = new Intent(context, WXEntryActivity.class);
        i.putExtra("share", "1");
        context.startActivity(i);
    }

    /**
     * Same share code as the method above, with the title, summary and image URL added as extras.
     */
    public static void wxShareImg(final Context context, String title,String summary,String imgUrl){
        Intent i = new Intent(context, WXEntryActivity.class);
        i.putExtra("share", "1");
        i.putExtra("title", title);
        i.putExtra("summary", summary);
        i.putExtra("imgUrl", imgUrl);
        context.startActivity(i);
    }

    /**
     * Uses share code "3" and passes the local file path under the "title" key, so the receiving
     * screen has to read the path from there.
     */
    public static void wxShareFile(final Context context, String localFile,String summary,String imgUrl){
        Intent i = new Intent(context, WXEntryActivity.class);
        i.putExtra("share", "3");
        i.putExtra("title", localFile);
        i.putExtra("summary", summary);
        i.putExtra("imgUrl", imgUrl);
        context.startActivity(i);
    }

    /**
     * Adds the web page address under "webUrl" alongside the title, summary and image.
     */
    public static void wxShareUrl(final Context context, String title,String summary,String imgUrl,String webUrl){
        Intent i = new Intent(context, WXEntryActivity.class);
        i.putExtra("share", "");
        i.putExtra("title", title);
        i.putExtra("summary", summary);
        i.putExtra("imgUrl", imgUrl);
        i.putExtra("webUrl", webUrl);
        context.startActivity(i);
    }

    /**
     * Uses share code "2" and sends only the title and summary.
     */
    public static void wxShareText(final Context context, String title,String summary){
        Intent i = new Intent(context, WXEntryActivity.class);
        i.putExtra("share", "2");
        i.putExtra("title", title);
        i.putExtra("summary", summary);
        context.startActivity(i);
    }

    /**
     * 分享完成后领取奖励
     */
    public static void shareReward(final Context context,String uid,String hash,String act){
        RequestParams params = new RequestParams();
        params.addBodyParameter("",shareTo);
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("lang", "");
        params.addBodyParameter("hash", hash);
        params.addBodyParameter("code", "");
        HttpUtils http = new HttpUtils();
        String url = "https://www.reader.example/share/log";
        http.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                String response = responseInfo.result;
                try {
                    JSONObject object = new JSONObject(response);
                    String result = object.getString("");
                    if(result.equals("success")){
                        String award = object.getString("");
                        int count = object.getInt("");
                        if("".equals(award) && count > 0) {
                            toastMessage(context, "" + count + "");
                        }else if("gold".equals(award) && count > 0){
                            toastMessage(context, "" + count + "");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {}
            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }

    /**
     * 从Uri获取文件路径
     * @param context
     * @param uri
     * @return
     */
    public static String getPath(Context context, Uri uri) {

        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = { "_data" };
            Cursor cursor = null;

            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
                // Eat it
            }
        }
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        return null;
    }

    /**
     * 图片压缩为字节数组，逐步降低质量直到不超过size
     * @param bitmap
     * @return
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap, int size, boolean needRecycle){
        int siz = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, siz, baos);
        while(baos.toByteArray().length > size && siz != 10){
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, siz, baos);
            siz -= 10;
        }
        if (needRecycle) {
            bitmap.recycle();
        }
        return baos.toByteArray();
    }

    //byte数组合并
    public static byte[] byteMerger(byte[] bt1, byte[] bt2){
        byte[] bt3 = new byte[bt1.length+bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }

    /**
     * Deletes a directory tree depth-first and stops at the first child that cannot be deleted,
     * returning false and leaving the rest in place. A SecurityException while listing or deleting
     * also gives false.
     */
    public static boolean deleteDir(File dir){
        try{
            if (dir.isDirectory()) {
                String[] children = dir.list();
                if(children != null) {
                    for (int i = 0; i < children.length; i++) {
                        boolean success = deleteDir(new File(dir,children[i]));
                        if (!success) {
                            return false;
                        }
                    }
                }
            }
        }catch (SecurityException se){}

        try{
            // 目录此时为空，可以删除
            return dir.delete();
        }catch (SecurityException se){}

        return false;
    }

    public static String getDictInterface(){
        return User.dictInterface == 2 ? "" : "";
    }

    /**
     * Picks the URL prefix that getDictFromSevEnToZh and getSentenceFromJuku append the encoded
     * word to; User.dictInterface 2 selects the alternative prefix.
     */
    public static String getSentenceInterface(){
        return User.dictInterface == 2 ? "" : "https://www.reader.example/term/sentence2/";
    }

    /**
     * Delivers dictionary HTML for a word. With fromDB set, a stored entry is passed to the
     * callback synchronously on the calling thread. Otherwise both network fetches run on a
     * background task and the callback fires in onPostExecute on the main thread. If the fetch or
     * parse fails, or produces no pronunciation, the callback is never called.
     */
    public static void getDictFromSevEnToZh(boolean fromDB, final String title, final DictCallback dictCallback){
        if(fromDB) {
            String dict = getDictFromDB(title);
            if (!TextUtils.isEmpty(dict)) {
                dictCallback.dictLoaded(dict);
                return;
            }
        }
        final String url_dict = getDictInterface() + toURLEncoded(title);
        final String url_sen = getSentenceInterface() + toURLEncoded(title);
        new AsyncTask<Void, Void, Boolean>() {
            // con is written in doInBackground and read in onPostExecute. AsyncTask publishes the
            // background result to the main thread, so the value written there is visible here.
            String con = "";

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    String xml = getURLResponse(url_dict);
                    List<Sentence> sentences = parserDwPost(url_sen);
                    con = parserIcibaDataToWeb(title, xml, sentences);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (!TextUtils.isEmpty(con)) {
                    dictCallback.dictLoaded(con);
                }
            }

            @Override
            protected void onCancelled() {}
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Pull-parses the dictionary XML into HTML. The first pronunciation becomes the pron block
     * with a play link, each pos and acceptation pair becomes an explain div, and the
     * example-sentence list is added. When a pronunciation exists it also stores the entry with
     * the chosen example; without one it returns an empty string and saves nothing.
     */
    public static String parserIcibaDataToWeb(String title, String xml, List<Sentence> sentences) throws XmlPullParserException, IOException {
        String html = "" + title + "";
        XmlPullParser parser = Xml.newPullParser();
        ByteArrayInputStream in = new ByteArrayInputStream(xml.getBytes());
        parser.setInput(in, "UTF-8");
        int eventType = parser.getEventType();
        String ps = "";
        String acceptations = "";
        String explain = "";
        int psCount = 0;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equalsIgnoreCase("")) {
                    // Only the first pronunciation element is kept. The second is consumed and
                    // discarded, and later ones are skipped, while psCount keeps counting.
                    if (psCount == 0) {
                        ps = parser.nextText().trim();
                    }
                    if (psCount == 1) {
                        parser.nextText().trim();
                    }
                    psCount++;
                } else if (name.equalsIgnoreCase("pos")) {
                    String pos = parser.nextText().trim();
                    acceptations += pos;
                    explain += "<div class=\"explain\"><span class=\"pos\">" + pos + "</span>";
                } else if (name.equalsIgnoreCase("acceptation")) {
                    String acceptation = parser.nextText().trim();
                    acceptations += acceptation + "";
                    explain += "<span class=\"acceptation\">" + acceptation + "</span></div>";
                }
            }
            eventType = parser.next();
        }
        in.close();
        // The cid is the current time in seconds. It becomes the play link's cid attribute and the
        // stored row's id, so two lookups within the same second share one cid.
        String cid = String.valueOf(System.currentTimeMillis() / 1000L);
        if (!TextUtils.isEmpty(ps)) {
            html += "<div class=\"pron\"><span class=\"ps\">[ " + ps
                    + " ]</span><a href=\"javascript:;\" class=\"playVoice\" cid=\"" + cid + "\" title=\"" + title
                    + "\"><img style=\"vertical-align:middle;\" width=\"20\" src=\"file:///android_asset/laba.png\"/></a></div>";
            String content = acceptations.length() > 5 ? acceptations.substring(0, acceptations.length() - 6) : acceptations;
            html += explain;
            // filterSentence returns {English example, translation, sentence list HTML}. The HTML
            // goes into the page, and the chosen pair is stored with the entry.
            String[] sens = filterSentence(sentences);
            html += sens[2];
            if (!TextUtils.isEmpty(ps)) {
                Word word = new Word();
                word.title = title;
                word.show = title;
                ReaderActivity.getDB().insertLearnFind(cid, word, "[ " + ps + " ]", content, sens[0], sens[1], 0);
            }
            return html;
        }
        return "";
    }

    /**
     * 返回 {例句原文, 例句译文, 例句列表html}
     */
    public static String[] filterSentence(List<Sentence> list) {
        String example_en = "";
        String example_zh;
        String html;
        if (list != null && list.size() > 0) {
            // 按条件分别找出原文最短的例句，优先取同时满足两个条件的
            boolean foundBoth = false;
            boolean foundFrom = false;
            boolean foundNoMatch = false;
            // All four candidates start from the first item, and the loop starts at index 1, so a
            // later item replaces a candidate only when its cleaned English is strictly shorter.
            String bothEn = list.get(0).origin;
            String bothZh = list.get(0).translate;
            String fromEn = bothEn;
            String fromZh = bothZh;
            String noMatchEn = bothEn;
            String noMatchZh = bothZh;
            String anyEn = bothEn;
            String anyZh = bothZh;
            html = "<h4><font color=\"#009999\">例句与用法</font></h4>";
            for (int i = 1; i < list.size(); i++) {
                String en = list.get(i).origin;
                String enPlain = en.replaceAll("", "");
                String zh = list.get(i).translate;
                html += "<div class=\"sen\">" + en + "" + zh + "";
                boolean fromOk = list.get(i).from.contains("");
                boolean zhMatches = zh.matches("");
                if (fromOk && !zhMatches) {
                    if (enPlain.length() < bothEn.replaceAll("", "").length()) {
                        bothZh = zh;
                        bothEn = en;
                    }
                    foundBoth = true;
                }
                if (fromOk) {
                    if (enPlain.length() < fromEn.replaceAll("", "").length()) {
                        fromZh = zh;
                        fromEn = en;
                    }
                    foundFrom = true;
                }
                if (!zhMatches) {
                    if (enPlain.length() < noMatchEn.replaceAll("", "").length()) {
                        noMatchZh = zh;
                        noMatchEn = en;
                    }
                    foundNoMatch = true;
                }
                if (enPlain.length() < anyEn.replaceAll("", "").length()) {
                    anyZh = zh;
                    anyEn = en;
                }
            }
            if (!foundBoth) {
                if (foundFrom) {
                    bothEn = fromEn;
                    bothZh = fromZh;
                } else if (foundNoMatch) {
                    bothEn = noMatchEn;
                    bothZh = noMatchZh;
                } else {
                    bothEn = anyEn;
                    bothZh = anyZh;
                }
            }
            example_en = "" + bothEn;
            example_zh = bothZh;
        } else {
            example_zh = "";
            html = "";
        }
        return new String[]{example_en, example_zh, html};
    }

    /**
     * Parses the dictionary XML and fills the given Word in place: origin, o_title, the count of
     * acceptation elements, content as a table of pos and acceptation rows, and ext1 as the
     * bracketed pronunciation. The row is inserted only when a pronunciation was found, but the
     * Word's fields are updated either way.
     */
    public static void parserAndSaveIcibaDataToDB(Word word, String xml, List<Sentence> sentences) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        ByteArrayInputStream in = new ByteArrayInputStream(xml.getBytes());
        parser.setInput(in, "UTF-8");
        int eventType = parser.getEventType();
        String origin = "";
        String content = "";
        String ps = "";
        int posCount = 0;
        int psCount = 0;
        String o_title = "";
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equalsIgnoreCase("")) {
                    if (psCount == 0) {
                        ps = parser.nextText().trim();
                    }
                    if (psCount == 1) {
                        parser.nextText().trim();
                    }
                    psCount++;
                } else if (name.equalsIgnoreCase("pos")) {
                    content += "<tr><td class=\"pos\">" + parser.nextText().trim() + "";
                } else if (name.equalsIgnoreCase("acceptation")) {
                    content += "<td class=\"acce\">" + parser.nextText().trim() + "";
                    posCount++;
                    // The origin lookup runs again over all the content collected so far each time
                    // an acceptation is read, so the values left after the last acceptation are
                    // the ones kept.
                    HashMap<String, String> originMap = getOriginMap(content);
                    o_title = originMap.get("o_title");
                    origin = originMap.get("origin");
                }
            }
            eventType = parser.next();
        }
        in.close();
        word.origin = origin;
        word.o_title = o_title;
        word.part_of_speech_count = posCount;
        // The same string goes into word.content and into the stored row. It is wrapped in table
        // tags only when some rows were collected; otherwise both stay empty.
        String table = word.content = !TextUtils.isEmpty(content) ? "<table>" + content + "</table>" : content;
        if (!TextUtils.isEmpty(ps)) {
            word.ext1 = "[ " + ps + " ]";
        }
        Long cid = System.currentTimeMillis() / 1000L;
        if (!TextUtils.isEmpty(ps)) {
            ReaderActivity.getDB().insertLearnFind(String.valueOf(cid), word, "[ " + ps + " ]", table, "", "", 1);
        }
    }

    /**
     * Tries the inflection labels one after another, starting with past tense and past participle
     * in two spellings, and stops at the first that yields text. It returns that text as "origin"
     * and the label that matched as "o_title", or two empty strings when none matched.
     */
    public static HashMap<String, String> getOriginMap(String content) {
        HashMap<String, String> map = new HashMap<String, String>();
        String key = "过去式与过去分词";
        String origin = getOrigin("过去式与过去分词", content);
        if (TextUtils.isEmpty(origin)) {
            key = "过去式和过去分词";
            origin = getOrigin("过去式和过去分词", content);
        }
        if (TextUtils.isEmpty(origin)) {
            key = "";
            origin = getOrigin("", content);
        }
        if (TextUtils.isEmpty(origin)) {
            key = "";
            origin = getOrigin("", content);
        }
        if (TextUtils.isEmpty(origin)) {
            key = "";
            origin = getOrigin("", content);
        }
        if (TextUtils.isEmpty(origin)) {
            key = "第三人称单数";
            origin = getOrigin("第三人称单数", content);
        }
        if (TextUtils.isEmpty(origin)) {
            key = "";
            origin = getOrigin("", content);
        }
        if (TextUtils.isEmpty(origin)) {
            key = "";
            origin = getOrigin("", content);
        }
        if (TextUtils.isEmpty(origin)) {
            key = "";
            origin = getOrigin("", content);
        }
        if (TextUtils.isEmpty(origin)) {
            key = "";
            origin = getOrigin("", content);
        }
        if (TextUtils.isEmpty(origin)) {
            key = "";
            origin = getOrigin("", content);
        }
        map.put("o_title", TextUtils.isEmpty(origin) ? "" : key);
        map.put("origin", origin);
        return map;
    }

    /**
     * The cheap contains check skips building a regular expression when the label is absent.
     * Otherwise the first capture group of the first match is returned.
     */
    private static String getOrigin(String key, String content) {
        String origin = "";
        if (!content.contains(key)) {
            return "";
        }
        Matcher m = Pattern.compile("" + key).matcher(content);
        if (m.find()) {
            try {
                origin = m.group(1);
            } catch (IllegalStateException e) {}
        }
        return origin;
    }

    /**
     * Fetches example sentences on a new raw Thread, and sentenceLoaded runs on that background
     * thread, so callbacks that touch views must post back to the main thread. Only
     * ParserException is caught; on that error the callback is never called.
     */
    public static void getSentenceFromJuku(String title, final SentenceCallback sentenceCallback) {
        final String url = getSentenceInterface() + toURLEncoded(title);
        new Thread() {
            @Override
            public void run() {
                try {
                    List<Sentence> list = parserDwPost(url);
                    sentenceCallback.sentenceLoaded(list);
                } catch (ParserException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public static String genDictLocalHtml(String content) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></meta>";
        html += "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, user-scalable=no\" />";
        html += "<meta name=\"copyright\" content=\"2009-2018 示例工作室.\" />";
        html += "<title>dict</title>";
        html += "<script type=\"text/javascript\" src=\"file:///android_asset/jquery.min.js\"></script>";
        html += "<script type=\"text/javascript\" src=\"file:///android_asset/galvifen.js\"></script>";
        html += "<link rel=\"stylesheet\" href=\"file:///android_asset/galvifen.css\">";
        html += "</head>";
        html += "<body class=\"dict\"><div id=\"read-con\">";
        html += content;
        html += "</div></body>";
        html += "</html>";
        return html;
    }

    /**
     * Returns five size factors: 1, then 2, 1.8, 1.6 and 1.4 times the parsed size. For example
     * "16" gives {1, 32, 28.8, 25.6, 22.4}. Text that is not a number leaves the unscaled
     * defaults.
     */
    public static float[] calFontSize(String fontSize){
        float[] fs = {1f, 2f, 1.8f,1.6f,1.4f};
        try{
            float fs2 = Float.parseFloat(fontSize);
            fs = new float[]{1f, 2f*fs2/1, 1.8f*fs2/1, 1.6f*fs2/1, 1.4f*fs2/1};
        }catch(NumberFormatException nfe){}
        return fs;
    }

    /**
     * Builds the reading page with the font size written into a CSS rule in pixels and a class
     * chosen from User.display_module. content is inserted as raw HTML.
     */
    public static String genNovelLocalHtml(String content, String fontSize) {
        String style = "<style>#read-con{font-size:" + fontSize + "px;}</style>";
        String module = "class=\"display-module-" + User.display_module + "\"";
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></meta>";
        html += "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, user-scalable=no\" />";
        html += "<meta name=\"copyright\" content=\"2009-2017 示例工作室.\" />";
        html += "<title>dict</title>";
        html += "<script type=\"text/javascript\" src=\"file:///android_asset/jquery.min.js\"></script>";
        html += "<script type=\"text/javascript\" src=\"file:///android_asset/galvifen.js\"></script>";
        html += "<link rel=\"stylesheet\" href=\"file:///android_asset/galvifen.css\">";
        html += style;
        html += "</head>";
        html += "<body><div id=\"read-con\" " + module + ">";
        html += content;
        html += "</div></body>";
        html += "</html>";
        return html;
    }

    /**
     * Builds the AI reading page, whose ready handler wraps the text and binds delegated click
     * handlers to functions expected from aiReading.js. Each handler is first removed with off, so
     * running the ready code again does not attach it twice. title and content are inserted
     * without escaping.
     */
    public static String genAiReadingLocalHtml(String title, String content, String fontSize) {
        String style = "<style>#read-con{font-size:" + fontSize + "px;}</style>";
        String module = "class=\"display-module-" + User.display_module + "\"";
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></meta>";
        html += "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, user-scalable=no\" />";
        html += "<meta name=\"copyright\" content=\"2009-2025 示例工作室.\" />";
        html += "<title>" + title + "</title>";
        html += "<script type=\"text/javascript\" src=\"file:///android_asset/jquery.min.js\"></script>";
        html += "<script type=\"text/javascript\" src=\"file:///android_asset/aiReading.js\"></script>";
        html += "<link rel=\"stylesheet\" href=\"file:///android_asset/galvifen.css\">";
        html += style;
        html += "</head>";
        html += "<body><div id=\"read-con\" " + module + ">";
        html += content;
        html += "</div>";
        html += "<script type=\"text/javascript\">";
        html += "jQuery(document).ready(function($){";
        html += "appendPlayParagraphVoiceBt();";
        html += "wrapSpan(\"read-con\");";
        html += "$(document).off(\"click\", \"#read-con .en span\").on('click', \"#read-con .en span\", play_word);";
        html += "$(document).off(\"click\", \"#read-con .paragraph .show-zh\").on('click', \"#read-con .paragraph .show-zh\", show_zh);";
        html += "$(document).off(\"click\", \"#read-con .title .show-zh\").on('click', \"#read-con .title .show-zh\", show_title_zh);";
        html += "$(document).off(\"click\", \"#read-con .gen-image\").on('click', \"#read-con .gen-image\", gen_image);";
        html += "$(document).off(\"click\", \"#read-con .play-voice\").on('click', \"#read-con .play-voice\", playParagraphVoice);";
        html += "$(document).off(\"click\", \"#read-con .delete-voice\").on('click', \"#read-con .delete-voice\", deleteParagraphVoice);";
        html += "$(document).off(\"click\", \"#read-con .gen-video\").on('click', \"#read-con .gen-video\", gen_video);";
        html += "});";
        html += "</script>";
        html += "</body></html>";
        return html;
    }

    /**
     * Wraps content in a minimal page with no scripts or stylesheets, so it renders with the
     * WebView's default styles.
     */
    public static String genZhHtml(String content) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></meta>";
        html += "<meta name=\"viewport\" content=\"initial-scale=1, user-scalable=no\" />";
        html += "<meta name=\"copyright\" content=\"2009-2017 示例工作室.\" />";
        html += "<title>dict</title>";
        html += "</head>";
        html += "<body>";
        html += content;
        html += "</body>";
        html += "</html>";
        return html;
    }

    /**
     * Returns a fixed page of three short paragraphs greeting the user and asking them to read the
     * agreements before using the service.
     */
    public static String genShortUserPrivacyProtocol() {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></meta>";
        html += "<meta name=\"viewport\" content=\"initial-scale=1, user-scalable=no\" />";
        html += "<meta name=\"copyright\" content=\"2009-2017 示例工作室.\" />";
        html += "<title>dict</title>";
        html += "</head>";
        html += "<body>";
        html += "";
        html += "<p>尊敬的用户，欢迎使用小书童！</p>";
        html += "<p>我们非常重视您的隐私保护和个人信息保护。小书童将严格保护您的个人信息，确保信息安全。</p>";
        html += "<p>在您使用小书童之前，请务必审慎阅读下列协议，并充分理解协议条款内容。您同意并接受全部条款后再开始使用我们的服务。</p>";
        html += "</body>";
        html += "</html>";
        return html;
    }

    /**
     * Blocking GET through OkHttp with 5-second connect, write and read timeouts. The body is
     * returned whatever the HTTP status, so an error page's text comes back as if it were data. An
     * IOException gives an empty string. A new client is built on every call.
     */
    public static String getURLResponse(String url) {
        String result = "";
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5L, TimeUnit.SECONDS)
                .writeTimeout(5L, TimeUnit.SECONDS)
                .readTimeout(5L, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(url).build();
        try {
            Response response = client.newCall(request).execute();
            if (response != null) {
                result = response.body().string();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Blocking GET through HttpURLConnection with 2-second timeouts. Lines are joined with no
     * separator, so line breaks in the body are lost. An error status makes getInputStream throw,
     * which is caught and gives an empty string.
     */
    public static String getURLResponse_v2(String urlString) {
        HttpURLConnection conn = null;
        InputStream is = null;
        String resultData = "";
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(2000);
            conn.setReadTimeout(2000);
            is = conn.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader bufferReader = new BufferedReader(isr);
            String inputLine;
            while ((inputLine = bufferReader.readLine()) != null) {
                resultData += inputLine;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed and the connection disconnected in finally, so both are
            // released even when reading fails.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return resultData;
    }

    /**
     * Form-encodes the text as UTF-8, so "ice cream" becomes "ice+cream" and non-ASCII characters
     * become %XX sequences. Null, empty input and encoding errors all give an empty string.
     */
    public static String toURLEncoded(String paramString) {
        if (paramString == null || paramString.equals("")) {
            return "";
        }
        try {
            String str = new String(paramString.getBytes(), "UTF-8");
            return URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Builds dictionary HTML from the stored vocabulary row for the trimmed, lowercased word, or
     * returns an empty string when no row exists. Unlike the network helpers, database errors are
     * rethrown as RuntimeException.
     */
    public static String getDictFromDB(String title) {
        String word = title.trim().toLowerCase(Locale.getDefault());
        String html = "";
        if (TextUtils.isEmpty(word)) {
            return "";
        }
        try {
            Cursor cursor = ReaderActivity.getDB().query("select * from vocabulary where title=? limit 1;", new String[]{word});
            if (cursor != null) {
                int state = 0;
                if (cursor.moveToFirst()) {
                    html = "" + word;
                    html += "";
                    html += "<div class=\"pron\"><span class=\"ps\">"
                            + cursor.getString(cursor.getColumnIndex(""))
                            + "</span><a href=\"javascript:;\" class=\"playVoice\" cid=\""
                            + cursor.getString(cursor.getColumnIndex("")) + "\" title=\"" + word
                            + "\"><img style=\"vertical-align:middle;\" width=\"20\" src=\"file:///android_asset/laba.png\"/></a></div>";
                    html += "<div>";
                    html += cursor.getString(cursor.getColumnIndex("content"));
                    html += "</div>";
                    html += "<div>";
                    html += cursor.getString(cursor.getColumnIndex("example_en"));
                    html += "</div>";
                    html += "<div>";
                    html += cursor.getString(cursor.getColumnIndex("example_zh"));
                    html += "</div>";
                    state = cursor.getInt(cursor.getColumnIndex("state"));
                }
                cursor.close();
                // state stays 0 both for a row whose state is 0 and when no row was found, so
                // updateLearn(word, -1) runs in either case.
                if (state == 0) {
                    ReaderActivity.getDB().updateLearn(word, -1);
                }
            }
            return html;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Downloads the sentence page with htmlparser and builds Sentence objects by pairing the i-th
     * origin, translation and source nodes. A second page is then parsed the same way and its
     * sentences appended. If either page's final URL contains "/error/", the sentences gathered so
     * far are returned.
     */
    public static List<Sentence> parserDwPost(String url) throws ParserException {
        List<Sentence> list = new ArrayList<Sentence>();
        Parser parser = new Parser(url);
        parser.setEncoding("UTF-8");
        String realUrl = parser.getURL();
        if (realUrl != null && realUrl.contains("/error/")) {
            return list;
        }
        NodeList origins = parser.extractAllNodesThatMatch(new AndFilter(new TagNameFilter(""),
                new HasAttributeFilter("class", "")));
        // extractAllNodesThatMatch consumes the parser's node stream, so reset is needed before
        // scanning the same page again for the next node type.
        parser.reset();
        NodeList translates = parser.extractAllNodesThatMatch(new AndFilter(new TagNameFilter(""),
                new HasAttributeFilter("class", "")));
        parser.reset();
        NodeList froms = parser.extractAllNodesThatMatch(new AndFilter(new TagNameFilter(""),
                new HasAttributeFilter("class", "")));
        if (origins != null && origins.size() > 0) {
            for (int i = 0; i < origins.size(); i++) {
                Sentence sentence = new Sentence();
                NodeList originNodes = origins.elementAt(i).getChildren()
                        .extractAllNodesThatMatch(new TagNameFilter(""), true);
                if (originNodes != null && originNodes.size() > 0) {
                    // Takes the second matching child of each origin node and strips img and a
                    // tags, leaving the sentence markup without links or icons.
                    sentence.origin = originNodes.elementAt(1).getChildren().toHtml()
                            .replaceAll("<img[^>]*>|<a[^>]*>|</a>|</img>", "");
                }
                NodeList translateNodes = translates.elementAt(i).getChildren()
                        .extractAllNodesThatMatch(new TagNameFilter(""), true);
                if (translateNodes != null && translateNodes.size() > 0) {
                    sentence.translate = translateNodes.elementAt(1).getChildren().toHtml()
                            .replaceAll("<img[^>]*>|<a[^>]*>|</a>|</img>", "");
                }
                sentence.from = froms.elementAt(i).getChildren().toHtml().replaceAll("", "");
                list.add(sentence);
            }
        }

        Parser parser2 = new Parser(url + "");
        parser2.setEncoding("UTF-8");
        String realUrl2 = parser2.getURL();
        if (realUrl2 != null && realUrl2.contains("/error/")) {
            return list;
        }
        NodeList origins2 = parser2.extractAllNodesThatMatch(new AndFilter(new TagNameFilter(""),
                new HasAttributeFilter("class", "")));
        parser2.reset();
        NodeList translates2 = parser2.extractAllNodesThatMatch(new AndFilter(new TagNameFilter(""),
                new HasAttributeFilter("class", "")));
        parser2.reset();
        NodeList froms2 = parser2.extractAllNodesThatMatch(new AndFilter(new TagNameFilter(""),
                new HasAttributeFilter("class", "")));
        if (origins2 != null && origins2.size() > 0) {
            for (int i = 0; i < origins2.size(); i++) {
                Sentence sentence = new Sentence();
                NodeList originNodes = origins2.elementAt(i).getChildren()
                        .extractAllNodesThatMatch(new TagNameFilter(""), true);
                if (originNodes != null && originNodes.size() > 0) {
                    sentence.origin = originNodes.elementAt(1).getChildren().toHtml()
                            .replaceAll("<img[^>]*>|<a[^>]*>|</a>|</img>", "");
                }
                NodeList translateNodes = translates2.elementAt(i).getChildren()
                        .extractAllNodesThatMatch(new TagNameFilter(""), true);
                if (translateNodes != null && translateNodes.size() > 0) {
                    sentence.translate = translateNodes.elementAt(1).getChildren().toHtml()
                            .replaceAll("<img[^>]*>|<a[^>]*>|</a>|</img>", "");
                }
                sentence.from = froms2.elementAt(i).getChildren().toHtml().replaceAll("", "");
                list.add(sentence);
            }
        }
        return list;
    }

    /**
     * Returns up to three image src values taken from div elements with class simg. The counter
     * check returns right after the third one is added. Leading slashes are removed by the
     * pattern, so src="//a/b.png" gives "a/b.png".
     */
    public static List<String> parserWordImage(String url) throws ParserException {
        List<String> list = new ArrayList<String>();
        Parser parser = new Parser(url);
        parser.setEncoding("UTF-8");
        NodeList images = parser.extractAllNodesThatMatch(new AndFilter(new TagNameFilter("div"),
                new HasAttributeFilter("class", "simg")));
        if (images != null && images.size() > 0) {
            int count = 0;
            for (int i = 0; i < images.size(); i++) {
                NodeList children = images.elementAt(i).getChildren()
                        .extractAllNodesThatMatch(new TagNameFilter(""), true);
                if (children != null && children.size() > 0) {
                    String imgHtml = children.elementAt(0).getChildren().toHtml();
                    Matcher m = Pattern.compile("<img.*src=\"/*([^\"]*)\"").matcher(imgHtml);
                    if (m.find()) {
                        list.add(m.group(1));
                        // 最多取三张
                        if (count >= 2) {
                            return list;
                        }
                        count++;
                    }
                }
            }
        }
        return list;
    }

    /**
     * Reads the _data column for a content URI and returns the path. A null URI gives an empty
     * string. Query errors propagate to the caller, and the cursor is closed in finally.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        if (contentUri == null) {
            return "";
        }
        Cursor cursor = null;
        try {
            String[] proj = { "_data" };
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow("_data");
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * A URI with no scheme or a file scheme gives its path, and a content URI gives the _data
     * column when present. Every failure and every other scheme gives an empty string, and the
     * cursor is always closed.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        String data = "";
        if (uri == null) {
            return "";
        }
        Cursor cursor = null;
        try {
            String scheme = uri.getScheme();
            if (scheme == null) {
                data = uri.getPath();
            } else if ("file".equals(scheme)) {
                data = uri.getPath();
            } else if ("content".equals(scheme)) {
                cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("_data");
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Fills the given map in place from the Word and returns the same map. single_line is the
     * first non-empty cleaned piece of the content, and content joins the distinct pieces. When
     * the Word has eye_dialect text, that text replaces single_line and is put in front of
     * content.
     */
    public static HashMap<String, Object> updateMapFromWord(HashMap<String, Object> map, Word word) {
        String content = "";
        String single_line = "";
        if (!TextUtils.isEmpty(word.content)) {
            try {
                String[] parts = word.content.split("");
                int count = 0;
                for (int i = 0; i < parts.length; i++) {
                    String text = parts[i].replaceAll("", "");
                    if (!TextUtils.isEmpty(text)) {
                        if (++count == 1) {
                            single_line = text;
                        }
                        String item = text + "";
                        if (!content.contains(item)) {
                            content = content + item;
                        }
                    }
                }
                if (!TextUtils.isEmpty(content)) {
                    // Trims the final five characters after the loop, removing the separator added
                    // after the last piece.
                    content = content.substring(0, content.length() - 5);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(word.ext1)) {
            map.put("", "");
        } else {
            map.put("", word.ext1);
        }
        if (TextUtils.isEmpty(word.eye_dialect)) {
            map.put("single_line", single_line);
            map.put("content", content);
        } else {
            map.put("single_line", word.eye_dialect);
            map.put("content", word.eye_dialect + "" + content);
        }
        return map;
    }

    /**
     * Opens a text ad only when it has both text and a URL. Depending on the URL's prefix, it
     * either shows the item inside the reader as a type-8 DataItem keyed by the ad's numeric nid,
     * or hands the URL to an ACTION_VIEW intent. showGrid is cleared before leaving the app.
     */
    public static void toTextAd(TextAd ad, ReaderActivity activity) {
        if (ad != null && !TextUtils.isEmpty(ad.text) && !TextUtils.isEmpty(ad.url)) {
            if (!ad.url.startsWith("") && !ad.url.startsWith("tmall")) {
                DataItem item = new DataItem();
                item.type = 8;
                item.x_id = Integer.parseInt(ad.nid);
                item.page_id = item.x_id;
                item.url = ad.url;
                activity.showContentByItem(item.getMap(), 1);
            } else {
                try {
                    ReaderActivity.showGrid = false;
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(ad.url));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Logs the URL on the server together with the device id and user id, as a fire-and-forget
     * asynchronous POST whose callbacks do nothing. ReaderActivity.mUser must not be null.
     */
    public static void saveUrlToService(String url, ReaderActivity activity) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String deviceId = getDeviceId(activity.getApplicationContext());
        RequestParams params = new RequestParams();
        params.addBodyParameter("did", deviceId);
        params.addBodyParameter("uid", ReaderActivity.mUser.uid);
        params.addBodyParameter("url", url);
        params.addBodyParameter("code", "");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "https://www.reader.example/reader/url/log", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {}

            @Override
            public void onStart() {}

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {}
        });
    }

    /**
     * Encrypts the UTF-8 bytes with DES and returns them as Base64 text. On any failure it returns
     * the input unchanged, so callers cannot tell plain text from encrypted text.
     */
    public static String string_jiami(String data) {
        try {
            DESKeySpec keySpec = new DESKeySpec("".getBytes("UTF-8"));
            SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            data = Base64.encode(cipher.doFinal(data.getBytes("UTF-8")));
        } catch (Exception e) {}
        return data;
    }

    /**
     * Reverses string_jiami: Base64-decodes, decrypts with the same key and builds a String with
     * the platform default charset. Any failure returns the input unchanged.
     */
    public static String string_jiemi(String data) {
        try {
            DESKeySpec keySpec = new DESKeySpec("".getBytes("UTF-8"));
            SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
            byte[] bytes = Base64.decode(data);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] result = cipher.doFinal(bytes);
            return new String(result);
        } catch (Exception e) {
            return data;
        }
    }

    /**
     * Grabs the frame at timeMs and saves it as a PNG under DBHelper.DATA_PATH/img/, adding a
     * watermark for non-VIP users. A time of zero or less, or a failed grab, leaves the bitmap
     * null and returns null. ReaderActivity.mUser must not be null once a frame exists.
     */
    public static String getVideoFrame(Context context, String videoPath, long timeMs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String imgPath = null;
        Bitmap bitmap = null;
        try {
            retriever.setDataSource(videoPath);
            if (timeMs > 0L) {
                long timeUs = timeMs * 1000L;
                // OPTION_CLOSEST decodes the exact frame at that time. If that yields nothing,
                // OPTION_CLOSEST_SYNC falls back to the nearest sync frame, which is faster but
                // may be slightly off in time.
                bitmap = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
                if (bitmap == null) {
                    bitmap = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Released in finally so the retriever's native resources are freed whether or not
                // a frame was grabbed.
                retriever.release();
            } catch (RuntimeException | IOException e) {}
        }
        if (bitmap != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
            imgPath = DBHelper.DATA_PATH + "img/" + sdf.format(new Date()) + ".png";
            new File(imgPath).getParentFile().mkdirs();
            try {
                if (ReaderActivity.mUser.vip <= 0) {
                    // 非会员加水印
                    Bitmap waterMark = BitmapFactory.decodeResource(context.getResources(), R.drawable.water_mark);
                    // The watermark goes in the bottom-right corner with 5 dp of padding. The
                    // source, the watermark and the merged copy are all recycled after the PNG is
                    // written.
                    Bitmap marked = createWaterMaskRightBottom(context, bitmap, waterMark, 5, 5);
                    FileOutputStream out = new FileOutputStream(imgPath);
                    marked.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                    waterMark.recycle();
                    bitmap.recycle();
                    marked.recycle();
                } else {
                    FileOutputStream out = new FileOutputStream(imgPath);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                    bitmap.recycle();
                }
                return imgPath;
            } catch (Exception e) {
                e.printStackTrace();
                return imgPath;
            }
        }
        return imgPath;
    }

    /**
     * Places the watermark so that its right and bottom edges sit the given padding in from the
     * source's corner. For example, a 1080-pixel-wide source, a 200-pixel watermark and 5 dp at
     * density 3 (15 px) give left = 1080 - 200 - 15 = 865. A watermark larger than the source
     * gives negative coordinates.
     */
    public static Bitmap createWaterMaskRightBottom(Context context, Bitmap src, Bitmap watermark, int paddingRight, int paddingBottom) {
        return createWaterMaskBitmap(src, watermark,
                src.getWidth() - watermark.getWidth() - dp2px(context, paddingRight),
                src.getHeight() - watermark.getHeight() - dp2px(context, paddingBottom));
    }

    /**
     * Draws the source and then the watermark onto a new ARGB_8888 bitmap of the same size,
     * leaving the source unchanged. A null source returns null.
     */
    private static Bitmap createWaterMaskBitmap(Bitmap src, Bitmap watermark, int left, int top) {
        if (src == null) {
            return null;
        }
        Bitmap newBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(src, 0.0F, 0.0F, null);
        canvas.drawBitmap(watermark, left, top, null);
        canvas.save();
        canvas.restore();
        return newBitmap;
    }

    /**
     * Converts dp to pixels using the display density and truncates toward zero. For example, 5 dp
     * at density 2.75 is 13.75, which becomes 13.
     */
    public static int dp2px(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Converts pixels to dp with float division and rounding. For example, 100 px at density 3 is
     * 33.3, which becomes 33.
     */
    public static int px2dp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /**
     * Hashes the file in 1 KB chunks and returns the digest as hex, or an empty string for
     * something that is not a file or for any error. BigInteger.toString drops leading zeros, so a
     * digest whose first byte is 0x0a gives a string that starts with "a" and is shorter than
     * usual.
     */
    public static String getFileMD5(File file) {
        if (!file.isFile()) {
            return "";
        }
        MessageDigest digest;
        byte[] buffer = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("");
            FileInputStream in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return bigInt.toString(16);
    }

    public static String checkUrl(String url){
        final String pattern = "^http[s]?.*";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(url);
        if(!m.matches()){
            if(url.startsWith("/")){
                url = "" + url.replaceAll("","");
            }else{
                url = ""+url;
            }
        }
        return url;
    }

    /**
     * Removes the leading run of characters that appear in trimStr, ignoring case. For example
     * ("xxAbc", "x") gives "Abc" and ("/ /a", "/ ") gives "a". The characters are put into a regex
     * character class without quoting, so trimStr values such as "^a" or "]" change what the class
     * matches.
     */
    public static String StringStartTrim(String s, String trimStr){
        if(s==null||s.length()==0){
            return s;
        }
        if(trimStr==null||trimStr.length()==0){
            return s;
        }
        final String pattern = "[" + trimStr + "]*+";
        Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(s);
        if(m.lookingAt()){
            s = s.substring(m.end());
        }
        return s;
    }

    /**
     * Returns only the host part of the URL, without scheme, port or path. Malformed input throws
     * MalformedURLException to the caller.
     */
    public static String getUrl(String str) throws Exception {
        URL url = new URL(str);
        return url.getHost();
    }

    /**
     * Pulls a numeric id from a fixed position in the "/"-split URL. In a full URL the scheme, the
     * empty piece between the two slashes and the host take indexes 0 to 2, so a reading URL needs
     * exactly six pieces and the id is the last one. Any other shape gives 0, and a non-numeric id
     * is caught and also gives 0.
     */
    public static int getIntensiveReadingXidFromUrl(String url){
        int xid = 0;
        try{
            if(TextUtils.isEmpty(url))
                return 0;
            if(url.contains("/reading")){
                String[] readings = url.split("/");
                if(readings.length == 6){
                    xid = Integer.valueOf(readings[5]);
                }
            }else if(url.contains("/news/ke/index")){
                String[] indexs = url.split("/");
                if(indexs.length == 9){
                    xid = Integer.valueOf(indexs[7]);
                }
            }else if(url.contains("/news/ke/detail")){
                String[] details = url.split("/");
                if(details.length == 12){
                    xid = Integer.valueOf(details[10]);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return xid;
    }

    /**
     * Returns every match of regularEx in order. An empty input gives an empty list, and an empty
     * pattern gives a list holding the whole input. An invalid pattern throws
     * PatternSyntaxException to the caller.
     */
    public static ArrayList<String> getAllSatisfyStr(String replaceStr, String regularEx)
    {
        ArrayList<String> list = new ArrayList<String>();
        if(TextUtils.isEmpty(replaceStr)) return list;
        if(TextUtils.isEmpty(regularEx)){
            list.add(replaceStr);
            return list;
        }
        Pattern pattern = Pattern.compile(regularEx);
        Matcher matcher = pattern.matcher(replaceStr);
        while (matcher.find())
        {
            list.add(matcher.group());
        }

        return list;
    }

    /**
     * Returns the display's full physical height from getRealSize, which includes the status and
     * navigation bars. It returns 0 if the query throws.
     */
    public static int getScreenHeight(Activity context){
        int htmlheight = 0;
        try{
            Display display = context.getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            Point outSize = new Point();
            display.getRealSize(outSize);
            int htmlwidth = outSize.x;
            htmlheight = outSize.y;
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return htmlheight;
    }

    public static void recycleImageView(final ImageView iv) {
    }

    /**
     * Returns the smallest of three values, used by compareStringDistance to pick the cheapest
     * edit. Ties keep the same value, so the order of arguments does not matter.
     */
    private static int min(int a, int b, int c) {
        if(a >= b){
            a = b;
        }
        if(a >= c){
            a = c;
        }
        return a;
    }

    public static boolean isChineseChar(char c){
        String msc = c+"";
        if(msc.matches("")){
            return true;
        }else{
            return false;
        }
    }

    public static String _sqliteEscape(String keyWord){
        return keyWord;
    }

    /**
     * Tests the levels from 10 downward and returns the first one reached, and either the count or
     * the rate alone is enough. For example, count 1000 with rate 60 fails every check down to
     * count >= 900 and returns 4, before rate >= 60 would give 3.
     */
    public static int getCi(int count, float rate){
        if (count >= 7560 || rate >= 95f) {
            return 10;
        }
        if (count >= 4350 || rate >= 90f) {
            return 9;
        }
        if (count >= 4620 || rate >= 85f) {
            return 8;
        }
        if (count >= 3000 || rate >= 80f) {
            return 7;
        }
        if (count >= 2400 || rate >= 75f) {
            return 6;
        }
        if (count >= 1710 || rate >= 70f) {
            return 5;
        }
        if (count >= 900 || rate >= 65f) {
            return 4;
        }
        if (count >= 420 || rate >= 60f) {
            return 3;
        }
        if (count >= 120 || rate >= 55f) {
            return 2;
        }
        if (count >= 20 || rate >= 50f) {
            return 1;
        }
        return 0;
    }

    /**
     * Both a and b must reach a threshold, so the level is set by the smaller value. For example a
     * = 5000 and b = 3000 fail every check down to 2720 and return 17.
     */
    public static int getLv(int a, int b){
        if (a >= 8700 && b >= 8700) {
            return 30;
        }
        if (a >= 8120 && b >= 8120) {
            return 29;
        }
        if (a >= 7560 && b >= 7560) {
            return 28;
        }
        if (a >= 7020 && b >= 7020) {
            return 27;
        }
        if (a >= 6500 && b >= 6500) {
            return 26;
        }
        if (a >= 6000 && b >= 6000) {
            return 25;
        }
        if (a >= 5520 && b >= 5520) {
            return 24;
        }
        if (a >= 5060 && b >= 5060) {
            return 23;
        }
        if (a >= 4620 && b >= 4620) {
            return 22;
        }
        if (a >= 4200 && b >= 4200) {
            return 21;
        }
        if (a >= 3800 && b >= 3800) {
            return 20;
        }
        if (a >= 3420 && b >= 3420) {
            return 19;
        }
        if (a >= 3060 && b >= 3060) {
            return 18;
        }
        if (a >= 2720 && b >= 2720) {
            return 17;
        }
        if (a >= 2400 && b >= 2400) {
            return 16;
        }
        if (a >= 2100 && b >= 2100) {
            return 15;
        }
        if (a >= 1820 && b >= 1820) {
            return 14;
        }
        if (a >= 1560 && b >= 1560) {
            return 13;
        }
        if (a >= 1320 && b >= 1320) {
            return 12;
        }
        if (a >= 1100 && b >= 1100) {
            return 11;
        }
        if (a >= 900 && b >= 900) {
            return 10;
        }
        if (a >= 720 && b >= 720) {
            return 9;
        }
        if (a >= 560 && b >= 560) {
            return 8;
        }
        if (a >= 420 && b >= 420) {
            return 7;
        }
        if (a >= 300 && b >= 300) {
            return 6;
        }
        if (a >= 200 && b >= 200) {
            return 5;
        }
        if (a >= 120 && b >= 120) {
            return 4;
        }
        if (a >= 60 && b >= 60) {
            return 3;
        }
        if (a >= 20 && b >= 20) {
            return 2;
        }
        if (a >= 10 && b >= 10) {
            return 1;
        }
        return 0;
    }

    /**
     * Shorter stop-word list that, like the others, returns a new array on each call.
     */
    private static String[] reguleWords_v2(){
        String[] stopWords = {
                "and", "", "the", "", "", "", "", "she", "two", "", "wasn't", "you're", "",
                "but", "had", "", "you", "not", "three", "", "aren't", "", "", "are", "", "", "",
                "they're", "", "bein", "they", "weren't", "", "been", "", "cannot", "hasn't", "", "was",
                "could", "haven't", "she's", "", "", "hadn't", "", "", "were", "his", "", "", "dady",
                "her", "wouldn't", "they's", "", "shan't", "there's", "mama", "shouldn't", "That's", "mamma",
                "", "yes", "doesn't", "didn't", "can't", "", "okay", "couldn't", "", "", "mustn't",
                "you'll", "its", "needn't", "she'll", "", "", "", "", "", "she'd", "teacher'd",
                "they'd", "you'd", "", "", "", "", "", "", "ll", "", "", "", "", "aren", "wasn",
                "weren", "hasn", "haven", "", "wouldn", "shan", "shouldn", "", "didn", "", "daren", "usedn"
        };
        return stopWords;
    }

    /**
     * getDictFromSevEnToZh calls this with non-empty HTML only. It runs on the calling thread for
     * a database hit and on the main thread after a network lookup.
     */
    public interface DictCallback {
        void dictLoaded(String content);
    }

    /**
     * getSentenceFromJuku calls this on its own background thread with the list from parserDwPost,
     * which may be empty.
     */
    public interface SentenceCallback {
        void sentenceLoaded(List<Sentence> list);
    }
}
