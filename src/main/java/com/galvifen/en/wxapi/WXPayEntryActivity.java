/*
 * Runs a payment screen for WeChat Pay and Alipay, started with extras for product id, amount,
 * optional order code and pay type. onCreate checks the extras and, depending on the pay type and
 * whether a code is given, starts one of four workers. Each worker posts a form to the reader
 * server on a background thread and reads the order data that comes back. The worker then hands
 * that data to the WeChat SDK (whose result comes back later through onResp) or to Alipay's
 * PayTask (whose result is posted to mHandler). Status text reaches the UI only through Handler
 * messages. On success a package-scoped broadcast carries the amount and product id.
 */
package com.galvifen.en.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.galvifen.en.R;
import com.galvifen.reader.ReaderActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * Message "what" code for a plain status text update; arg1 tells whether the flow has ended.
	 */
	private static final int MSG = 3;
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	public static String MSGMARK = "payRes";

	/**
	 * Message "what" code carrying the raw Alipay result string back from a worker thread.
	 */
	private static final int SDK_PAY_FLAG = 1;  
	private static final int SDK_CHECK_FLAG = 2;
    private TextView stateTv;
    private Button returnBt;
    /**
     * Copied from the launch intent in onCreate; the worker threads and the success broadcasts
     * read them later.
     */
    private String payType, payProduceId, payValue, payCode;
    /**
     * Created while the activity is built on the main thread, so the no-argument Handler binds to
     * the main Looper and handleMessage runs where views may be touched.
     */
    Handler mHandler = new MyHandler();

	// IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI msgApi;
	
    /**
     * Return button stays hidden while an order is in flight and is shown once the flow ends, so
     * the user cannot leave halfway through a normal run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        stateTv = (TextView) findViewById(R.id.stateTv);
        returnBt = (Button) findViewById(R.id.returnBt);
        returnBt.setVisibility(View.GONE);
        Intent intent = getIntent();
        payProduceId = intent.getStringExtra("pid");
        payValue = intent.getStringExtra("value");
        payCode = intent.getStringExtra("code");
        payType = intent.getStringExtra("paytype");
        // The code extra is not checked here: it is optional and only picks which worker runs.
        if(payValue == null || payType == null || payProduceId == null) {
        	returnBt.setVisibility(View.VISIBLE);
        	stateTv.setText("支付数据错误，请返回");
        	return;
        }
    	stateTv.setText("正在处理订单  ...");
        // An empty or null code means a new order is created from product id and amount; otherwise
        // the existing order with that code is paid. A pay type other than alipay or wxpay leaves
        // the screen at the processing text.
        if(payType.equals("alipay")) {
        	if(TextUtils.isEmpty(payCode))
        		alipay(payProduceId, payValue);
        	else 
        		alipayByOrderid(payCode);
        } else if(payType.equals("wxpay")) {
        	// msgApi must be set up before weixinPay or weixinPayByOrderid starts, because their
        	// threads call msgApi.sendReq.
        	msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
            msgApi.registerApp("YOUR_WX_APP_ID");
            // Lets the SDK deliver a response if this launch intent already carries one.
            msgApi.handleIntent(getIntent(), this);
            if(TextUtils.isEmpty(payCode))
        		weixinPay(payProduceId, payValue);
        	else 
        		weixinPayByOrderid(payCode);
        }
    }
    
    /**
     * Storing the new intent keeps getIntent current. The payType check keeps msgApi, which is
     * null on the Alipay path, from being touched.
     */
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	setIntent(intent);
    	if(payType != null && payType.equals("wxpay"))
    		msgApi.handleIntent(intent, this);
    }

	@Override
	public void onReq(BaseReq req) {

	}

	/**
	 * Called by the WeChat SDK through handleIntent once the WeChat app returns. The button is
	 * shown first so every outcome below leaves a way back.
	 */
	@Override
	public void onResp(BaseResp resp) {
		returnBt.setVisibility(View.VISIBLE);
		// errCode 0 is success, -1 is an error and -2 is a user cancel; any other code falls to
		// the generic message.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp.errCode == 0){
				stateTv.setText("支付成功，感谢您的支持！");
				//发送广播
				Intent intent = new Intent("com.3uedu.reader.push.ochgveuhrte");
				// t is 2 for WeChat, while the Alipay path in MyHandler sends 1, so the receiver
				// can tell the two channels apart.
				intent.putExtra("t", 2);
				intent.putExtra("v", payValue);
				intent.putExtra("pid", payProduceId);
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
				
				// Closes right after broadcasting, so the success text is seen only briefly.
				finish();
			}
			else if(resp.errCode == -1)
				stateTv.setText("支付失败，请返回重试(-1)");
			else if(resp.errCode == -2)
				stateTv.setText("未支付");
			else
				stateTv.setText("支付异常，请返回");
		}
		else
			stateTv.setText("操作失败(-3)");
	}
	
	/**
	 * Finishes without any result or broadcast.
	 */
	public void returnGame(View v) {
		finish();
	}
	
 	/**
 	 * Asks the server for a new WeChat prepay order and, if it succeeds, opens WeChat with a
 	 * signed PayReq.
 	 */
 	public void weixinPay(final String pid, final String v) {
 		// With no usable uid (empty, "0" or the text "null") it returns silently, so the screen
 		// keeps its processing text and the return button stays hidden.
 		if(TextUtils.isEmpty(ReaderActivity.mUser.uid) 
 				|| "0".equals(ReaderActivity.mUser.uid) || "null".equals(ReaderActivity.mUser.uid)) 
 			return;
		// Network calls run off the main thread. Every outcome reports back through sendMsg, never
		// by touching views.
		new Thread() {
			@Override
			public void run() {
				try {
					List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("type", "recharge"));
					nameValuePairs.add(new BasicNameValuePair("product_id", pid));
					nameValuePairs.add(new BasicNameValuePair("v", v));
					nameValuePairs.add(new BasicNameValuePair("uid", ReaderActivity.mUser.uid));
					nameValuePairs.add(new BasicNameValuePair("code", "YOUR_WXPAY_CODE"));
					URLEncodedUtils.format(nameValuePairs, "UTF-8");
					
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost("https://www.reader.example/pay/wxgetorderdirect");
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
					HttpResponse response = httpClient.execute(httpPost);
					int stateCode = response.getStatusLine().getStatusCode();
					if(stateCode == 200) {
						String r = EntityUtils.toString(response.getEntity(), "utf-8");
						// A body starting with "error" is shown in full inside the message, e.g.
						// "生成订单失败[11][error...]".
						if(r.startsWith("error")) {
							sendMsg("生成订单失败[11][" + r + "]", 1);
							return;
						}
						JSONObject jsonObject = new JSONObject(r);
						String result = jsonObject.getString("result_code");
						String result2 = jsonObject.getString("return_code");
						// Both codes must equal "SUCCESS". Only then are the seven PayReq fields
						// read, and a missing field throws JSONException and ends in code [16].
						if(result.equals("SUCCESS") && result2.equals("SUCCESS")) {
							PayReq req = new PayReq();
							req.appId = jsonObject.getString("appid");
							req.partnerId = jsonObject.getString("partnerid");
							req.prepayId = jsonObject.getString("prepayid");
							req.packageValue =  jsonObject.getString("package");
							req.nonceStr = jsonObject.getString("noncestr");
							req.timeStamp =  jsonObject.getString("timestamp");
							req.sign = jsonObject.getString("sign");
							sendMsg("订单已生成，即将转到微信支付... ...", 0);
							// The status flag 0 keeps the button hidden, because the outcome comes
							// later through onResp.
							msgApi.sendReq(req);
						}
						else {
							// getInt throws JSONException when is_old_order is absent, so that
							// case also ends in [16]. Code 1101 versus 1102 tells whether the
							// server marked the order as old.
							if(jsonObject.getInt("is_old_order") == 1)
								sendMsg("微信支付端失败[1101]。如已成功扣款请返回，管理员会定时检查未成功订单，做退款处理。", 1);
							else
								sendMsg("微信支付端失败[1102]。如已成功扣款请返回，管理员会定时检查未成功订单，做退款处理。", 1);
						}
					} else 
						sendMsg("生成订单失败[12][" + stateCode + "]", 1);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
					// Error codes run 11 to 16 here: 11 server error text, 12 non-200 status, 13
					// to 16 by exception type.
					sendMsg("生成订单失败[13]", 1);
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
					sendMsg("生成订单失败[14]", 1);
				} catch (IOException e1) {
					e1.printStackTrace();
					sendMsg("生成订单失败[15]", 1);
				} catch (JSONException e) {
					e.printStackTrace();
					sendMsg("生成订单失败[16]", 1);
				}
			}
		}.start();
	}
 	
 	/**
 	 * Same flow as weixinPay, but for an existing order found by code, so no product, amount or
 	 * uid is posted.
 	 */
 	public void weixinPayByOrderid(final String code) {
 		if(TextUtils.isEmpty(ReaderActivity.mUser.uid) 
 				|| "0".equals(ReaderActivity.mUser.uid) || "null".equals(ReaderActivity.mUser.uid)) 
 			return;
		new Thread() {
			@Override
			public void run() {
				try {
					List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("code", code));
					URLEncodedUtils.format(nameValuePairs, "UTF-8");
					
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost("https://www.reader.example/pay/wxby_order_id");
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
					HttpResponse response = httpClient.execute(httpPost);
					int stateCode = response.getStatusLine().getStatusCode();
					if(stateCode == 200) {
						String r = EntityUtils.toString(response.getEntity(), "utf-8");
						if(r.startsWith("error")) {
							sendMsg("订单错误[11][" + r + "]", 1);
							return;
						} else if(r.startsWith("paid")) {
							sendMsg("订单已支付。", 1);
							return;
						}
						JSONObject jsonObject = new JSONObject(r);
						String result = jsonObject.getString("result_code");
						String result2 = jsonObject.getString("return_code");
						if(result.equals("SUCCESS") && result2.equals("SUCCESS")) {
							PayReq req = new PayReq();
							req.appId = jsonObject.getString("appid");
							req.partnerId = jsonObject.getString("partnerid");
							req.prepayId = jsonObject.getString("prepayid");
							req.packageValue =  jsonObject.getString("package");
							req.nonceStr = jsonObject.getString("noncestr");
							req.timeStamp =  jsonObject.getString("timestamp");
							req.sign = jsonObject.getString("sign");
							sendMsg("即将转到微信支付... ...", 0);
							msgApi.sendReq(req);
						}
						else {
							if(jsonObject.getInt("is_old_order") == 1)
								sendMsg("微信支付端失败[1101]。如已成功扣款请返回，管理员会定时检查未成功订单，做退款处理。", 1);
							else
								sendMsg("微信支付端失败[1102]。如已成功扣款请返回，管理员会定时检查未成功订单，做退款处理。", 1);
						}
					} else 
						sendMsg("订单错误[12][" + stateCode + "]", 1);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
					sendMsg("订单错误[13]", 1);
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
					sendMsg("订单错误[14]", 1);
				} catch (IOException e1) {
					e1.printStackTrace();
					sendMsg("订单错误[15]", 1);
				} catch (JSONException e) {
					e.printStackTrace();
					sendMsg("订单错误[16]", 1);
				}
			}
		}.start();
	}
 	
 	/**
 	 * Asks the server for signed Alipay order data, then runs PayTask on this same worker thread
 	 * and posts its raw result to mHandler.
 	 */
 	public void alipay(final String pid, final String v) {
 		if(TextUtils.isEmpty(ReaderActivity.mUser.uid) 
 				|| "0".equals(ReaderActivity.mUser.uid) || "null".equals(ReaderActivity.mUser.uid)) 
 			return;
		new Thread() {
			public void run() {
				try {
					List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("type", "recharge"));
					nameValuePairs.add(new BasicNameValuePair("product_id", pid));
					nameValuePairs.add(new BasicNameValuePair("v", v));
					nameValuePairs.add(new BasicNameValuePair("uid", ReaderActivity.mUser.uid));
					nameValuePairs.add(new BasicNameValuePair("code", "YOUR_ALIPAY_CODE"));
					URLEncodedUtils.format(nameValuePairs, "UTF-8");
					
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost("https://www.reader.example/pay/getorderdirect/3000");
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
					HttpResponse response = httpClient.execute(httpPost);
					int stateCode = response.getStatusLine().getStatusCode();
					if(stateCode == 200) {
						String r = EntityUtils.toString(response.getEntity(), "utf-8");
						if(r.startsWith("error")) {
							sendMsg("生成订单失败[21][" + r + "]", 1);
							return;
						}
						JSONObject jsonObject = new JSONObject(r);
						// orderInfo and sign must both be present, or the JSONException ends in
						// [26].
						String orderInfo = jsonObject.getString("orderInfo");
						String sign = jsonObject.getString("sign");
						try {
							// Encoded before it goes into the quoted sign field; if encoding fails
							// the raw sign is used.
							sign = URLEncoder.encode(sign, "UTF-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						sendMsg("订单已生成，即将转到支付宝", 0);
						// Example: orderInfo "a=1" and sign "x+y" give
						// a=1&sign="x%2By"&sign_type="RSA".
						String payInfo = orderInfo + "&sign=" + "\"" + sign + "\"" + "&" + getSignType();
						PayTask alipay = new PayTask(WXPayEntryActivity.this);
						// pay blocks until Alipay returns, which is why it runs on this thread
						// rather than the UI thread.
						String result = alipay.pay(payInfo, true);
						Message msg = new Message();
			            msg.what = SDK_PAY_FLAG;
			            msg.obj = result;
			            mHandler.sendMessage(msg);
					} else 
						sendMsg("生成订单失败[22][" + stateCode + "]", 1);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					sendMsg("生成订单失败[23]", 1);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					sendMsg("生成订单失败[24]", 1);
				} catch (IOException e) {
					e.printStackTrace();
					sendMsg("生成订单失败[25]", 1);
				} catch (JSONException e) {
					e.printStackTrace();
					sendMsg("生成订单失败[26]", 1);
				}
			}
		}.start();
	}
 	
 	/**
 	 * Alipay counterpart of weixinPayByOrderid: fetches an existing order by code, with the same
 	 * "error" and "paid" prefixes checked before parsing.
 	 */
 	public void alipayByOrderid(final String code) {
 		if(TextUtils.isEmpty(ReaderActivity.mUser.uid) 
 				|| "0".equals(ReaderActivity.mUser.uid) || "null".equals(ReaderActivity.mUser.uid)) 
 			return;
		new Thread() {
			public void run() {
				try {
					List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("code", code));
					URLEncodedUtils.format(nameValuePairs, "UTF-8");
					
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost("https://www.reader.example/pay/getorderbycode/3000");
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
					HttpResponse response = httpClient.execute(httpPost);
					int stateCode = response.getStatusLine().getStatusCode();
					if(stateCode == 200) {
						String r = EntityUtils.toString(response.getEntity(), "utf-8");
						if(r.startsWith("error")) {
							sendMsg("订单错误[21][" + r + "]", 1);
							return;
						} else if(r.startsWith("paid")) {
							sendMsg("订单已支付。", 1);
							return;
						}
						JSONObject jsonObject = new JSONObject(r);
						String orderInfo = jsonObject.getString("orderInfo");
						String sign = jsonObject.getString("sign");
						try {
							sign = URLEncoder.encode(sign, "UTF-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						sendMsg("订单已生成，即将转到支付宝", 0);
						String payInfo = orderInfo + "&sign=" + "\"" + sign + "\"" + "&" + getSignType();
						PayTask alipay = new PayTask(WXPayEntryActivity.this);
						String result = alipay.pay(payInfo, true);
						Message msg = new Message();
			            msg.what = SDK_PAY_FLAG;
			            msg.obj = result;
			            mHandler.sendMessage(msg);
					} else 
						sendMsg("订单错误[22][" + stateCode + "]", 1);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					sendMsg("订单错误[23]", 1);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					sendMsg("订单错误[24]", 1);
				} catch (IOException e) {
					e.printStackTrace();
					sendMsg("订单错误[25]", 1);
				} catch (JSONException e) {
					e.printStackTrace();
					sendMsg("订单错误[26]", 1);
				}
			}
		}.start();
	}
	
	/**
	 * stopFlag 1 marks a final state and shows the return button; 0 is an in-progress note that
	 * keeps it hidden.
	 */
	private void sendMsg(String msgInfo, int stopFlag) {
		Message msg = new Message();
		msg.what = MSG;
		msg.obj = msgInfo;
		msg.arg1 = stopFlag;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Appended last to the Alipay pay string; the value is quoted in the same style as the sign
	 * field.
	 */
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}
	
	/**
	 * Inner class, so it reads the activity's views and payment fields directly. It handles the
	 * two message kinds sent from worker threads.
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: 
				// PayResult parses the raw Alipay result string; only its resultStatus is checked
				// here.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultInfo = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				returnBt.setVisibility(View.VISIBLE);
				// "9000" is success and broadcasts with t=1. "8000" means the result is still
				// being confirmed, and any other status counts as failure.
				if (TextUtils.equals(resultInfo, "9000")) {
					stateTv.setText("支付成功，感谢您的支持！");
					//发送广播
					Intent intent = new Intent("com.3uedu.reader.push.ochgveuhrte");
					intent.putExtra("t", 1);
					intent.putExtra("v", payValue);
					intent.putExtra("pid", payProduceId);
					intent.setPackage(getPackageName());
					sendBroadcast(intent);
					
					finish();
				} else {
					if (TextUtils.equals(resultInfo, "8000")) {
						stateTv.setText("支付结果确认中，请返回(8000)");
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						stateTv.setText("支付失败");
					}
				}
				break;
			case MSG:
				// Shows whatever text sendMsg posted. The return button appears only when arg1 is
				// 1, which marks the end of the flow.
				String resultInfo2 = (String) msg.obj;
				stateTv.setText(resultInfo2);
				if(msg.arg1 == 1)
					returnBt.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}

	}
	
	/**
	 * One callback method that takes an error code and a text.
	 */
	public interface PayCallback {
		public void payFinished(int errCode, String content);
	}
}
