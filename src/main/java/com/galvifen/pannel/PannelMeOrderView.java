/*
 * Shows one of the user's server pages in a WebView, and the feedback tab reuses this class with
 * another layout and page name. initData inflates and configures the WebView only on its first
 * call. Every call then reloads the page for the current uid, so calling it again refreshes the
 * page.
 */
package com.galvifen.pannel;

import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvifen.en.R;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.User;

/**
 * Orders (paid with money or gold coins), on the server's order page of the user; a tab of MeView beside PannelMeCourseView.
 */
public class PannelMeOrderView extends PannelBase {

	private WebView webView;

	private final int layout;
	private final String page;

	public PannelMeOrderView(ReaderActivity readerActivity) {
		this(readerActivity, R.layout.pannel_03_me_order, "order");
	}

	/** A tab that shows the user's page of the given name. */
	PannelMeOrderView(ReaderActivity readerActivity, int layout, String page) {
		super(readerActivity);
		this.layout = layout;
		this.page = page;
	}

	/**
	 * Guards the one-time inflate, so repeated initData calls do not add the layout twice.
	 */
	private boolean isInit=false;
	public void initData() {
		if(!isInit){
			inflate(readerActivity, layout, this);
			webView=(WebView)findViewById(R.id.webView);
			webView.getSettings().setJavaScriptEnabled(true);
			WebSettings webSettings=webView.getSettings();
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setDomStorageEnabled(true);
			// Links open inside this WebView instead of leaving for an external browser.
			webView.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			isInit=true;
		}
		// Falls back to the Application object, cast to User, when mUser is not set yet.
		if(ReaderActivity.mUser == null)ReaderActivity.mUser = (User)readerActivity.getApplication();
		// An empty uid, "0" or "null" all become "0"; for example, uid "null" on the order tab
		// loads the path order/0.
		String uid = (TextUtils.isEmpty(ReaderActivity.mUser.uid) || "0".equals(ReaderActivity.mUser.uid) || "null".equals(ReaderActivity.mUser.uid)) ? "0":ReaderActivity.mUser.uid;
		webView.loadUrl("https://www.reader-site.example/news/reward/" + page + "/" + uid);
	}
}
