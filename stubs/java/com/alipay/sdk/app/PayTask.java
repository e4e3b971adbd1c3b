// Stand-in for the Alipay SDK's PayTask (billing service; no Alipay app or page here): every payment
// answers unpaid, at once.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
