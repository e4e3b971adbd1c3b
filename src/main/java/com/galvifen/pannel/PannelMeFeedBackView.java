package com.galvifen.pannel;

import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvifen.en.R;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.User;

/**
 * Feedback: the server's feedback page of the user, with what the user sent and its answers; a tab of MeView beside PannelMeCourseView.
 */
public class PannelMeFeedBackView extends PannelBase {

	private WebView webView;

	public PannelMeFeedBackView(ReaderActivity readerActivity) {
		super(readerActivity);
	}

	private boolean isInit=false;
	public void initData() {
		if(!isInit){
			inflate(readerActivity, R.layout.pannel_03_me_feedback, this);
			webView=(WebView)findViewById(R.id.webView);
			webView.getSettings().setJavaScriptEnabled(true);
			WebSettings webSettings=webView.getSettings();
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setDomStorageEnabled(true);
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
		String uid = (TextUtils.isEmpty(ReaderActivity.mUser.uid) || "0".equals(ReaderActivity.mUser.uid) || "null".equals(ReaderActivity.mUser.uid)) ? "0":ReaderActivity.mUser.uid;
		webView.loadUrl("https://www.reader-site.example/news/reward/feedback/"+uid);
	}
}
