/*
 * Shows a privacy-agreement screen with an embedded web view and a permission section, and reports
 * the user's choice through a callback. Two links load fixed pages into the web view and hide the
 * permission section. The third link swaps back to the permission section. The OK and cancel
 * buttons call ok() or cancel() on the listener given to setUserPrivacyProtocol, and do nothing
 * until one is set.
 */
package com.galvifen.pannel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galvifen.en.R;

/**
 * 用户隐私协议
 */
public class PannelUserPrivacyProtocol extends FrameLayout {
    WebView webView;
    View permissionView;
    UserPrivacyProtocol userPrivacyProtocol;
    TextView link_1, link_2, link_3, ok_bt, cancel_bt;
    int link_click_tag = 0;

    public PannelUserPrivacyProtocol(Context context) {
        this(context, null);
    }

    /**
     * defStyleAttr is not passed on, so this constructor behaves like the two-argument one.
     */
    public PannelUserPrivacyProtocol(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    public void setUserPrivacyProtocol(UserPrivacyProtocol userPrivacyProtocol) {
        this.userPrivacyProtocol = userPrivacyProtocol;
    }

    /**
     * Inflates the layout into this frame, then wires the five text views. Each link tap leaves
     * exactly one of the web view and the permission section visible.
     */
    public PannelUserPrivacyProtocol(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.pannel_52_user_privacy_protocol, this);
        webView = (WebView) findViewById(R.id.webView);
        link_1 = (TextView) findViewById(R.id.protest_tv_1);
        link_2 = (TextView) findViewById(R.id.protest_tv_2);
        link_3 = (TextView) findViewById(R.id.protest_tv_3);
        ok_bt = (TextView) findViewById(R.id.protest_bt_ok);
        cancel_bt = (TextView) findViewById(R.id.protest_bt_cancel);
        permissionView = (View) findViewById(R.id.protest_permission);


        link_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl("https://www.site.example/news/reader/help/m/detail/69/0");
                webView.setVisibility(VISIBLE);
                permissionView.setVisibility(GONE);
            }
        });
        link_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl("https://www.site.example/news/reader/help/m/detail/70/0");
                webView.setVisibility(VISIBLE);
                permissionView.setVisibility(GONE);
            }
        });
        link_3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.setVisibility(GONE);
                permissionView.setVisibility(VISIBLE);
            }
        });
        ok_bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != userPrivacyProtocol) {
                    userPrivacyProtocol.ok();
                }
            }
        });
        cancel_bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != userPrivacyProtocol) {
                    userPrivacyProtocol.cancel();
                }
            }
        });

    }

    /**
     * Callback for the two buttons. The panel does not hide or remove itself on either one, so
     * closing it is left to the implementer.
     */
    public interface UserPrivacyProtocol {
        void ok();

        void cancel();
    }

}
