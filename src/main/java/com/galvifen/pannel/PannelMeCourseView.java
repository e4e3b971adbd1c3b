/*
 * Shows a course web page in a WebView for the current uid, or 0 when logged out, and lets that
 * page buy items with gold coins through a JavaScript bridge. The bridge method posts its work to
 * mHandler, checks that the WebView is still on an https page of the expected host and that the id
 * is a positive integer, then sends message 52 with the id in arg1. MyHandler turns that message
 * into a gold-coin payment through the shared nextOp, or asks the user to log in first.
 */
package com.galvifen.pannel;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvifen.en.R;
import com.galvifen.reader.NextOp;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.User;
import com.galvifen.reward.GoldCoins;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class PannelMeCourseView extends PannelBase {

	private WebView webView;
	
    public PannelMeCourseView(ReaderActivity readerActivity) {
		super(readerActivity);
	}
	
    /**
     * Inflation, bridge registration and settings run only once, but the URL is reloaded on every
     * initData so the page matches the current uid.
     */
    private boolean isInit=false;
	public void initData() {
		if(!isInit){
			inflate(readerActivity, R.layout.pannel_03_me_course, this);
			webView=(WebView)findViewById(R.id.webView);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.addJavascriptInterface(new GalvifenJavaScriptInterface(), "I3UEUD");
			WebSettings webSettings=webView.getSettings();
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
			webSettings.setDomStorageEnabled(true);
			webSettings.setDatabaseEnabled(true); 
			webSettings.setBuiltInZoomControls(true);
			webSettings.setDisplayZoomControls(false);
			// Every link is loaded in this same WebView rather than being handed to another app.
			webView.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			isInit=true;
		}
		if(ReaderActivity.mUser == null)ReaderActivity.mUser = (User)readerActivity.getApplication();
		// Example: a uid of "" or "null" loads the path ending in /0, while "12345" ends in
		// /12345.
		String uid = (TextUtils.isEmpty(ReaderActivity.mUser.uid) || "0".equals(ReaderActivity.mUser.uid) || "null".equals(ReaderActivity.mUser.uid)) ? "0":ReaderActivity.mUser.uid;
		webView.loadUrl("https://www.reader-site.example/news/reward/course/"+uid);
	}

	/**
	 * True only for https URLs on the expected host, compared case-insensitively. A null URL or
	 * any other scheme gives false.
	 */
	private boolean isCoursePage(String url) {
		if(url == null)return false;
		Uri uri = Uri.parse(url);
		return "https".equalsIgnoreCase(uri.getScheme()) && "www.reader-site.example".equalsIgnoreCase(uri.getHost());
	}
	
	private Handler mHandler = new MyHandler(this);
    /**
     * Holds the panel through a WeakReference so that queued messages do not keep the panel alive.
     */
    static class MyHandler extends Handler {
        WeakReference<PannelMeCourseView> mThis;

        MyHandler(PannelMeCourseView t) {
            mThis = new WeakReference<PannelMeCourseView>(t);
        }

        @Override
        public void handleMessage(Message msg) {
        	final PannelMeCourseView t = mThis.get();
			if (msg.what == 52) {
				ReaderActivity.nextOp.clear();
				HashMap params = new HashMap();
				params.put("pid", msg.arg1);
				params.put("fee", 0);
				ReaderActivity.nextOp.setPaygoldcoinsInfo(params);
				ReaderActivity.nextOp.setPayByGoldcoinsCallback(new NextOp.PayByGoldcoinsCallback() {
					@Override
					public void done(String result) {
						// "ok" reloads the page and confirms the purchase, "lack" reports
						// insufficient coins, and any other result shows nothing.
						if("ok".equals(result)){
							t.webView.reload();
							t.readerActivity.alertDialog("金币购买成功，请在“订单”页面查看！<br>如果购买的是实物商品请在“登录”页填写收货地址、电话。");
						}else if("lack".equals(result)){
							t.readerActivity.alertDialog("金币余额不足！");
						}
					}
				});
				// For a logged-out user, the payment setup stays in nextOp while the login dialog
				// is shown.
				if(TextUtils.isEmpty(ReaderActivity.mUser.uid) || "0".equals(ReaderActivity.mUser.uid) || "null".equals(ReaderActivity.mUser.uid)){
					t.readerActivity.loginDialog();
				}else{
					GoldCoins.with().payByGoldcoins(String.valueOf(msg.arg1));
				}
			}
		}
    }
	final class GalvifenJavaScriptInterface {
		//购买教材或其他物品
		@JavascriptInterface
        public void payByGoldcoins(final String pid) {
			// JavascriptInterface methods are called off the main thread, so the URL check and the
			// message send are posted to mHandler's thread, where WebView calls are allowed.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(webView == null || !isCoursePage(webView.getUrl()))return;
					int id=0;
					try {
						id = Integer.parseInt(pid);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						return;
					}
					// Example: "17" sends message 52 with arg1 set to 17, while "abc", "0" or "-3"
					// send nothing.
					if(id <= 0)return;
					Message msg = mHandler.obtainMessage(52, "");
					msg.arg1=id;
					mHandler.sendMessage(msg);
				}
			});
        }
	}
}
