/*
 * Shows HTML fragments in a WebView that grows to fit its content and behaves like a tappable list
 * row. setData wraps the fragment with Util.genZhHtml and loads it. When the page finishes,
 * resize() runs JavaScript that reports document.body.offsetHeight back through the "MyApp"
 * interface, and resize(float) applies that height and the stored margins as LinearLayout params.
 * Touch handling tints the background while pressed, fires OnZhClick for short taps and restores
 * the colour last set by setSelected or setUnSelected.
 */
package com.galvifen.reader;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class ZHWebView extends WebView {
	/**
	 * Margins for the LinearLayout params; setMargin only stores them, and they take effect at the
	 * next resize(float).
	 */
	private int left = 0, top = 0, right = 0, bottom = 0;
	/**
	 * Bound to the thread that constructs the view, so layout changes posted from the JavaScript
	 * bridge run there.
	 */
	private Handler mHandler = new Handler();
	public static final int selectedColor = Color.rgb(252, 238, 210);

	public ZHWebView(Context context) {
		super(context);
		setVebView();
	}

	public ZHWebView(Context context, AttributeSet paramAttributeSet) {
		super(context, paramAttributeSet);
		setVebView();
	}

	public ZHWebView(Context context, AttributeSet paramAttributeSet, int paramInt) {
		super(context, paramAttributeSet, paramInt);
		setVebView();
	}

	public void setData(final String data, String style) {
		String json = Util.genZhHtml(style + data);
		loadDataWithBaseURL(null, json, "text/html", "utf-8", null);
	}
	
	public void setData(final String data) {
		// Fixed stylesheet put in front of the fragment before wrapping, in place of a
		// caller-supplied style.
		String data_clean = "<style>"
				+ "table,div{margin:0 0.5em;}"
				+ ".pos{color:#888683;word-break:keep-all;white-space:nowrap;text-align:right;}"
				+ ".pos,.acce{vertical-align:top;font-size:1.0em}"
				+ "</style>" + data;
		String json = Util.genZhHtml(data_clean);
		loadDataWithBaseURL(null, json, "text/html", "utf-8", null);
	}

	public void setMargin(int l, int t, int r, int b) {
		left = l;
		top = t;
		right = r;
		bottom = b;
	}

	public void resize() {
		// Works only because setVebView enables JavaScript and registers "MyApp"; the page then
		// calls back into resize(float) with its body height.
		loadUrl("javascript:MyApp.resize(document.body.offsetHeight)");
	}

	private void setVebView() {
		old_bg_color = Color.WHITE;
		
		//设置WebView属性，能够执行Javascript脚本
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");

		// Exposes this view's @JavascriptInterface methods, here resize(float), to page scripts
		// under the name MyApp.
		addJavascriptInterface(this, "MyApp");
		
		//当点击链接时,希望覆盖而不是打开新窗口  
		setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url); // 加载新的url
				return true; // 覆盖
			}  
			
			@Override  
			public void onPageFinished(WebView view, String url) {
				
				// Height is measured only after loading has finished, so it reflects the rendered
				// content.
				resize();
				super.onPageFinished(view, url);
			} 
		});
		// Loads an empty wrapped document so the view holds a page before setData is called.
		loadDataWithBaseURL(null, Util.genZhHtml(""), "text/html", "utf-8", null);
	}
	
	private static final long MAX_TOUCH_DURATION = 200;
	private long m_DownTime;
	private int old_bg_color;
	public void setSelected() {
		setBackgroundColor(selectedColor);
		old_bg_color = selectedColor;
	}
	public void setUnSelected() {
		setBackgroundColor(Color.WHITE);
		old_bg_color = Color.WHITE;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// super.onTouchEvent is never called and every event returns true, so the WebView itself
		// gets no touches for scrolling or link taps.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				m_DownTime = (event.getEventTime());
				setBackgroundColor(Color.rgb(236, 237, 237));
				break;
			case MotionEvent.ACTION_UP:
				// a short tap counts as a click
				final long duration = event.getEventTime() - m_DownTime;
				// Example: down at 1000 ms and up at 1150 ms gives 150 ≤ 200, so it is a click; a
				// 250 ms press only restores the colour.
				if (duration <= MAX_TOUCH_DURATION) {
					if (onZhClick != null)
						onZhClick.onClick();
				}
				setBackgroundColor(old_bg_color);
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			// Other actions, such as ACTION_CANCEL, restore the saved colour and go through
			// performClick.
			default:
				setBackgroundColor(old_bg_color);
				performClick();
				break;
		}
		return true;
	}
	@Override
	public boolean performClick() {
		return super.performClick();
	}
	
	
	@JavascriptInterface
	public void resize(final float height) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  
						(int) ((height + 15) * getResources().getDisplayMetrics().density));
				param.setMargins(left, top, right, bottom);
				setLayoutParams(param);
			}
		});
	}
	
	OnZhClick onZhClick = null;
	public void setOnZhClick(OnZhClick OnZhClick) {
		onZhClick = OnZhClick;
	}
	public interface OnZhClick {
		public void onClick();
	}
}
