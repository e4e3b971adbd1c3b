/*
 * Entry activity for the WX SDK: it starts login and share requests and receives their results.
 * onCreate and onNewIntent hand each intent to IWXAPI.handleIntent, which calls back onReq and
 * onResp. The extras choose the action: "login" sends a SendAuth request, "share" picks web, text,
 * file or image sharing, and with neither extra it only shows the return button. Share messages
 * are built on a background thread, where thumbnails are downloaded or decoded, and then sent
 * through msgApi. A successful auth response's code goes to login(), which posts it to the server,
 * fills and saves ReaderActivity.mUser from the JSON reply, sends a broadcast and closes the
 * screen.
 */
package com.galvifen.en.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galvifen.en.R;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.User;
import com.galvifen.reader.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	/**
	 * SDK handle created in onCreate; both sendReq calls and intent dispatch go through it.
	 */
	private IWXAPI msgApi;
	/**
	 * Fallback image URL, used whenever imgUrl is empty.
	 */
	private String defaultImg;
	private Button returnBt;
	private TextView stateTv;
	private static final String TAG = "MicroMsg.SDKSample.WXEntryActivity";
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
		msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		defaultImg =  "https://www.reader-app.example/sites/default/files/icon/client-white-bg.png";
		stateTv = (TextView) findViewById(R.id.stateTv);
		returnBt = (Button) findViewById(R.id.returnBt);
		returnBt.setVisibility(View.GONE);
		Intent intent = getIntent();
		// Only the presence of "login" matters; for "share" the value picks the kind of message.
		String to = intent.getStringExtra("login");
		String share = intent.getStringExtra("share");
		msgApi.handleIntent(intent, this);

		// The auth request is sent and the screen closes right away; the result comes back later
		// through handleIntent into onResp.
		if(to != null) {
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "com.galvifen.en";
			msgApi.sendReq(req);
			stateTv.setText("向微信请求登录 ...");
			finish();
		}else if(share != null){
			String title = intent.getStringExtra("title");
			String summary = intent.getStringExtra("summary");
			String webUrl = intent.getStringExtra("webUrl");
			imgUrl = intent.getStringExtra("imgUrl");
			stateTv.setText("正在处理分享数据，请稍候...");
			// "wxadv" sends a web page, "2" plain text, "3" a file, and any other value an image.
			if(share.equals("wxadv")) {
				shareWeb(title, summary, webUrl);
			} else if (share.equals("2")) {
				shareText(title, summary, webUrl);
			} else if (share.equals("3")) {
				shareFile(title, summary, webUrl);
			} else {
				shareImage(title, summary, webUrl);
			}
		} else {
			returnBt.setVisibility(View.VISIBLE);
		}
    }

    /**
     * Prefixes the current millisecond time with type, e.g. "text" and 1234 give "text1234"; a
     * null type gives the bare time.
     */
    private String buildTransaction(final String type) {
    	String time = String.valueOf(System.currentTimeMillis());
        if(type == null){
            return time;
		}else{
            return type + time;
		}
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() pointing at the latest intent before it is dispatched to the
		// SDK again.
		setIntent(intent);
		msgApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
		if(baseReq.getType() == 6){
			stateTv.setText("启动微信...");
		}
	}

	@Override
	public void onResp(BaseResp baseResp) {
		// Every outcome except a type-1 success sets a status text and finishes the activity; a
		// type-1 success goes on to the server login instead.
		switch (baseResp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				int type = baseResp.getType();
					if(type == 2)
					{
						returnBt.setVisibility(View.VISIBLE);
						stateTv.setText("分享成功。");
						finish();
					}
					else if (type == 1){
						stateTv.setText("登录到优点英语...");
						// The cast relies on a type-1 response being a SendAuth.Resp; its code is
						// what the server exchanges.
						login(((SendAuth.Resp) baseResp).code);
					} else {
						returnBt.setVisibility(View.VISIBLE);
						stateTv.setText("操作失败(-100)。");
						finish();
					}

				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				returnBt.setVisibility(View.VISIBLE);
				stateTv.setText("操作取消。");
				finish();
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				returnBt.setVisibility(View.VISIBLE);
				stateTv.setText("操作失败（" + baseResp.errCode + "）。");
				finish();
				break;
			default:
				returnBt.setVisibility(View.VISIBLE);
				stateTv.setText("操作失败（" + baseResp.errCode + "）。");
				finish();
				break;
		}
	}

	/**
	 * POSTs the auth code as form field mmcode, together with fixed lang and code fields, to the
	 * login endpoint. The result is reported through stateTv and returnBt.
	 */
	private void login(String mmcode){
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("mmcode", mmcode);
		params.addBodyParameter("lang", "en_zh");
		params.addBodyParameter("code", "8357h");
		String regUrl = "https://www.reader-app.example/login/mm";
		http.send(HttpRequest.HttpMethod.POST,
				regUrl,
				params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						returnBt.setVisibility(View.GONE);
						stateTv.setText("正在登陆，请稍候 ...");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String authCode = responseInfo.result;
						int type = 0;
						try {
							// A reply that is not JSON or lacks "r" throws JSONException, leaving
							// type at 0 and so showing failure [1].
							JSONObject jobj = new JSONObject(authCode);
							if (jobj.getString("r").equals("success"))
								type = 1;

							if (type == 1) {
								if (ReaderActivity.mUser == null)
									ReaderActivity.mUser = (User) getApplication();
								if (ReaderActivity.mUser != null) {
									ReaderActivity.mUser.setUserFromJsonObject(jobj);
									ReaderActivity.mUser.saveUserToSql();
									type = 1;
									// Broadcasts with extra t = 4 after the user is saved.
									Intent intent1 = new Intent("com.3uedu.reader.push.ochgveuhrte");
									intent1.putExtra("t", 4);
									sendBroadcast(intent1);
									WXEntryActivity.this.finish();
								} else {
									type = 0;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// type 0 covers three cases: "r" other than "success", a parse error, and
						// a null user.
						if (type == 0) {
							stateTv.setText("登陆失败[1]，请返回重试 。");
							returnBt.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						// Transport or HTTP errors show failure [2] instead of [1].
						stateTv.setText("登陆失败[2]，请返回重试 。");
						returnBt.setVisibility(View.VISIBLE);
					}


				});
	}

	public void returnGame(View view){
		finish();
	}

	/**
	 * With title and summary, a non-empty imgUrl is read as a local file and an empty one falls
	 * back to downloading defaultImg. Without both, it downloads defaultImg and uses string
	 * resources for the text. Either way it runs on a new thread, because it does network and
	 * decode work, and posts to the timeline scene.
	 */
	private void shareImage(final String title,
			final String summary, final String webUrl) {
		if(title!=null && summary!=null){
			Util.shareTo = "wx";
			new Thread() {
				public void run() {
					String imgPath = imgUrl;
					try {
						if(TextUtils.isEmpty(imgUrl)) imgPath = defaultImg;
						WXImageObject imgObj = new WXImageObject();
						imgObj.imagePath = imgPath;
						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = imgObj;
						msg.title = title;
						msg.description = summary;
						Bitmap thumb = null;
						if(!TextUtils.isEmpty(imgUrl)) {
							Bitmap bmp = BitmapFactory.decodeFile(imgPath);
							// A file that does not decode ends the thread silently, and nothing is
							// shared.
							if(bmp==null)
								return;
							thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
							bmp.recycle();
							msg.thumbData = Util.bitmap2Bytes(thumb, 32768, true);
						} else {
							Bitmap bmp = BitmapFactory.decodeStream(
									new URL(imgPath).openStream());
							if(bmp==null)
								return;
							// In this branch imgPath is a URL, not a file, so the path-based
							// object is replaced by one holding the downloaded bitmap.
							msg.mediaObject = new WXImageObject(bmp);
							thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
							bmp.recycle();
							msg.thumbData = Util.bitmap2Bytes(thumb, 32768, true);
						}
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = "img" + System.currentTimeMillis();
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
						req.openId = "";
						msgApi.sendReq(req);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			Util.shareTo = "wx";
			new Thread() {
				public void run() {
					try {
						Bitmap bmp = BitmapFactory.decodeStream(
								new URL(defaultImg).openStream());
						WXImageObject imgObj = new WXImageObject(bmp);
						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = imgObj;
						msg.title = getString(R.string.share_title);
						msg.description = getString(R.string.share_summary);
						Bitmap thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
						bmp.recycle();
						msg.thumbData = Util.bitmap2Bytes(thumb, 32768, true);
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = "img" + System.currentTimeMillis();
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
						req.openId = "";
						msgApi.sendReq(req);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}

	}

	/**
	 * Static, so it outlives this instance: onCreate sets it from the "imgUrl" extra, and shareWeb
	 * may overwrite it with defaultImg.
	 */
	private static String imgUrl;
	/**
	 * Sends imgUrl as a file path to the session scene, with no thumbnail; nothing is sent when
	 * title or summary is null.
	 */
	private void shareFile(final String title,
			final String summary, final String webUrl) {
		if(title!=null&&summary!=null){
			Util.shareTo = "wx";
			new Thread() {
				public void run() {
					try {
						WXFileObject fileObj = new WXFileObject();
						fileObj.filePath = imgUrl;
						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = fileObj;
						msg.title = title;
						msg.description = summary;
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = String.valueOf(System.currentTimeMillis());
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneSession;
						req.openId = "";
						msgApi.sendReq(req);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
	
	/**
	 * The summary becomes the text body as well as the description; nothing is sent when title or
	 * summary is null.
	 */
	private void shareText(final String title,
			final String summary, final String webUrl) {
		if(title!=null&&summary!=null){
			Util.shareTo = "wx";
			new Thread() {
				public void run() {
					try {
						WXTextObject textObj = new WXTextObject();
						textObj.text = summary;
						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = textObj;
						msg.title = title;
						msg.description = summary;
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("text");
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
						req.openId = "";
						msgApi.sendReq(req);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
	
	/**
	 * Unlike the other share methods, there is no null check on title or summary here. The
	 * thumbnail comes from defaultImg over the network when imgUrl is empty, and from a local file
	 * otherwise.
	 */
	private void shareWeb(final String title,
			final String summary, final String webUrl) {
		Util.shareTo = "wx";
		new Thread() {
			public void run() {
				try {
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = webUrl;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = title;
					msg.description = summary;

					Bitmap thumb = null;
					if(TextUtils.isEmpty(imgUrl)) {
						// Writing defaultImg into the static field means later shares in this
						// process also see it as a non-empty imgUrl.
						imgUrl = defaultImg;
						Bitmap bmp = BitmapFactory.decodeStream(
								new URL(imgUrl).openStream());
						if(bmp==null)
							return;
						thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
						bmp.recycle();
						msg.thumbData = Util.bitmap2Bytes(thumb, 32768, true);
					} else {
						Bitmap bmp = BitmapFactory.decodeFile(imgUrl);
						if(bmp==null)
							return;
						thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
						bmp.recycle();
						// Local-file thumbnails are converted with bmpToByteArray, while the
						// downloaded one above uses bitmap2Bytes with 32768.
						msg.thumbData = Util.bmpToByteArray(thumb, true);
					}

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
					req.openId = "";
					msgApi.sendReq(req);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * Bound to the main looper, so a message with what == 10 sent from any thread finishes the
	 * activity on the UI thread.
	 */
	Handler myHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==10)
				finish();
		}
	};
}
