/*
 * Drives an account settings panel. initData inflates the layout once and wires the buttons, and
 * loadData fills the profile fields from the local database and shows either the card-activation
 * block or the VIP greeting. The click handlers share the static ReaderActivity.mUser and
 * ReaderActivity.nextOp. A user counts as logged out when its uid is empty, "0" or "null", and
 * that test gates the friends list, the server save, card activation, logout and deletion. Login,
 * logout and deletion each end by calling loadData again, so the panel shows the new user state;
 * server calls are form POSTs sent with xUtils HttpUtils.
 */
package com.galvifen.pannel;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.galvifen.chat.FriendsActivity;
import com.galvifen.en.R;
import com.galvifen.reader.NextOp;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.User;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PannelMeConfigView extends PannelBase {

	private Button saveBt;
	private Button qqLoginBt;
	private Button wxLoginBt;
	private Button quitLoginBt;
	private Button deleteUserBt;
	private View quitLoginView;
	private Button frientsListBt;
	
    public PannelMeConfigView(ReaderActivity readerActivity) {
		super(readerActivity);
	}
	
    private Button submitBt;
    /**
     * Guards inflation and listener wiring so that repeated initData calls only refresh the data
     * instead of inflating the layout into this view a second time.
     */
    private boolean isInit=false;
	public void initData() {
		if(!isInit){
			inflate(readerActivity, R.layout.pannel_03_me_config, this);
			saveBt=(Button)findViewById(R.id.bt_save);
			qqLoginBt=(Button)findViewById(R.id.bt_login_qq);
			wxLoginBt=(Button)findViewById(R.id.bt_login_wx);
			frientsListBt=(Button)findViewById(R.id.bt_friends);
			quitLoginBt=(Button)findViewById(R.id.bt_login_quit);
			deleteUserBt=(Button)findViewById(R.id.bt_login_delete);
			quitLoginView=(View)findViewById(R.id.login_quit_view);
			qqLoginBt.setOnClickListener(qqLogin);
			wxLoginBt.setOnClickListener(wxLogin);
			frientsListBt.setOnClickListener(frientsList);
			saveBt.setOnClickListener(save);
			quitLoginBt.setOnClickListener(quitLogin);
			deleteUserBt.setOnClickListener(deleteUser);
			isInit=true;
		}
		// Runs on every call, including the first, so reopening the panel picks up profile or
		// login changes made elsewhere.
		loadData();
	}
	/**
	 * Reads the stored profile map. When it is empty, the text fields and card block are left
	 * untouched. The logout/delete row is shown or hidden from the uid whether or not a profile is
	 * stored.
	 */
	public void loadData(){
    	HashMap<String, String> m=ReaderActivity.getDB().getUserInfo();
    	if(!m.isEmpty()){
    		TextView tv=(TextView)findViewById(R.id.info_tv);
    		tv.setText("输入卡号和密码激活VIP会员\n请注意，一份卡密只能激活唯一一个账号，激活后不能修改、不能更换账号。");
    		// A vip value of exactly 1 hides the card entry and shows the greeting. Any other
    		// value, or no mUser at all, shows the card entry and wires the submit button.
    		if(ReaderActivity.mUser!=null && ReaderActivity.mUser.vip==1){
    			findViewById(R.id.view_card).setVisibility(View.GONE);
    			tv.setText("您好，VIP会员，感谢您的支持！");
    		}else{
    			// The listener is set each time this branch runs; setting it again replaces the
    			// previous one.
    			submitBt=(Button)findViewById(R.id.bt_submit);
    			submitBt.setOnClickListener(submit);
    			findViewById(R.id.view_card).setVisibility(View.VISIBLE);
    		}
    		((TextView)findViewById(R.id.editText_id)).setText(m.get("uid"));
    		((EditText)findViewById(R.id.editText_wx)).setText(m.get("wx"));
    		((EditText)findViewById(R.id.editText_qq)).setText(m.get("qq"));
    		((EditText)findViewById(R.id.editText_name)).setText(m.get("name"));
    		((EditText)findViewById(R.id.editText_phone)).setText(m.get("telephone_number"));
    		((EditText)findViewById(R.id.editText_email)).setText(m.get("email"));
    		((EditText)findViewById(R.id.editText_address)).setText(m.get("address"));
    	}
    	// Example: uid "12345" shows the logout/delete row, while "", "0" or the text "null" hides
    	// it.
    	if(TextUtils.isEmpty(ReaderActivity.mUser.uid) || "0".equals(ReaderActivity.mUser.uid) || "null".equals(ReaderActivity.mUser.uid)){
    		quitLoginView.setVisibility(View.GONE);
    	}else{
    		quitLoginView.setVisibility(View.VISIBLE);
    	}
	}
	OnClickListener qqLogin=new OnClickListener(){
		@Override
		public void onClick(View v) {
			// Clears any pending operation held in the shared nextOp, then registers a callback so
			// that loadData refreshes this panel when the login reports done.
			ReaderActivity.nextOp.clear();
			ReaderActivity.nextOp.setLoginCallback(new NextOp.LoginCallback(){
				@Override
				public void done() {
					loadData();
				}
			});
			readerActivity.qqLogin();
		}
	};
	OnClickListener wxLogin=new OnClickListener(){
		@Override
		public void onClick(View v) {
			// Same sequence as qqLogin, ending in readerActivity.wxLogin instead.
			ReaderActivity.nextOp.clear();
			ReaderActivity.nextOp.setLoginCallback(new NextOp.LoginCallback(){
				@Override
				public void done() {
					loadData();
				}	
			});
			readerActivity.wxLogin();
		}	
	};
	OnClickListener frientsList=new OnClickListener(){
		@Override
		public void onClick(View v) {
			// A logged-out user only gets an alert asking them to log in first.
			if(TextUtils.isEmpty(ReaderActivity.mUser.uid) || "0".equals(ReaderActivity.mUser.uid) || "null".equals(ReaderActivity.mUser.uid)){
				readerActivity.alertDialog("请先登录。");
				return;
			}
			// Without the record-audio permission, a confirm dialog is shown and confirming
			// requests the permission through XXPermissions. The click then returns, so the
			// friends screen opens only on a later click once the permission is granted.
			if (!XXPermissions.isGranted(readerActivity, Manifest.permission.RECORD_AUDIO)){
				readerActivity.okOrCancelAlert("您即将进入语音聊天功能，此功能需要录音权限，如需继续使用此功能请点击“继续”开始授权。", new ReaderActivity.DialogCallback(){
					@Override
					public void ok() {
						XXPermissions.with(readerActivity).permission(Manifest.permission.RECORD_AUDIO)
							.request(new OnPermissionCallback() {
								@Override
								public void onGranted(List<String> permissions, boolean all) {
								}

								@Override
								public void onDenied(List<String> permissions, boolean never) {
								}
							});
					}
					@Override
					public void cancel() {
					}
				});
				return;
			}
			Intent intent = new Intent(readerActivity, FriendsActivity.class);
			// REORDER_TO_FRONT brings an existing FriendsActivity instance forward instead of
			// stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			readerActivity.startActivity(intent);
		}	
	};
	OnClickListener save=new OnClickListener(){
		@Override
		public void onClick(View v) {
			// The trimmed values are saved locally first, under the same keys loadData reads back.
			// Edits therefore persist even for a logged-out user, for whom no request is sent.
			HashMap<String, String> m=new HashMap<String, String>();
			String wx=((EditText)findViewById(R.id.editText_wx)).getText().toString().trim();
			m.put("wx", wx);
			String qq=((EditText)findViewById(R.id.editText_qq)).getText().toString().trim();
			m.put("qq", qq);
			String name=((EditText)findViewById(R.id.editText_name)).getText().toString().trim();
			m.put("name", name);
			String phone=((EditText)findViewById(R.id.editText_phone)).getText().toString().trim();
			m.put("telephone_number", phone);
			String email=((EditText)findViewById(R.id.editText_email)).getText().toString().trim();
			m.put("email", email);
			String address=((EditText)findViewById(R.id.editText_address)).getText().toString().trim();
			m.put("address", address);
			ReaderActivity.getDB().saveUserInfo(m);
			if(TextUtils.isEmpty(ReaderActivity.mUser.uid) || "0".equals(ReaderActivity.mUser.uid) || "null".equals(ReaderActivity.mUser.uid)){
				return;
			}
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid",ReaderActivity.mUser.uid);
			params.addBodyParameter("wx",wx);
			params.addBodyParameter("qq",qq);
			params.addBodyParameter("name",name);
			params.addBodyParameter("telephone_number",phone);
			params.addBodyParameter("email",email);
			params.addBodyParameter("address",address);
			params.addBodyParameter("code","YOUR_SAVE_CODE");
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST,
					"https://www.reader-site.example/reader/save/user",
					params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							//{"r":"success"}
							String res=responseInfo.result;
							try {
								JSONObject json = new JSONObject(res);
								// The server replies with JSON such as {"r":"success"}. Any other
								// r value shows a save-failed hint about input length. A body that
								// is not JSON or lacks "r" is only logged, with no dialog.
								if(json.getString("r").equals("success")){
									readerActivity.alertDialog("已保存");
								}else{
									readerActivity.alertDialog("保存失败，请检查输入内容（如地址不能超过120个汉字）。");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
						}
						
					});
		}
	};
	OnClickListener submit=new OnClickListener(){
		@Override
		public void onClick(View v) {
			// Falls back to the Application object, which the cast requires to be a User.
			if(ReaderActivity.mUser==null)ReaderActivity.mUser=(User)readerActivity.getApplication();
			if(ReaderActivity.mUser==null)return;
			if(TextUtils.isEmpty(ReaderActivity.mUser.uid) || "0".equals(ReaderActivity.mUser.uid) || "null".equals(ReaderActivity.mUser.uid)){
				readerActivity.loginDialog();
				return;
			}
			// Users with vip 1 or higher send nothing, and an empty card number or password also
			// returns silently.
			if(ReaderActivity.mUser.vip > 0)return;
			EditText etCard = (EditText)findViewById(R.id.editText_card);
			EditText etPsw = (EditText)findViewById(R.id.editText_psw);
			String card = etCard.getText().toString().trim();
			String psw  = etPsw.getText().toString().trim();
			if(TextUtils.isEmpty(card) || TextUtils.isEmpty(psw)){
				return;
			}
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid",ReaderActivity.mUser.uid);
			params.addBodyParameter("h",ReaderActivity.mUser.hash);
			params.addBodyParameter("c",card);
			params.addBodyParameter("p",psw);
			params.addBodyParameter("code","YOUR_CHECK_CODE");
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST,
					"https://www.reader-site.example/reader/check/uhijmm",
					params,
					new RequestCallBack<String>() {

						// Shows a please-wait message in info_tv while the request runs; every
						// outcome below overwrites it.
						@Override
						public void onStart() {
							((TextView)findViewById(R.id.info_tv)).setText("请稍候，正在同服务器验证 ... ...");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							//{"r":"success"}||{"r":"error"}||{"r":"1001"}||{"r":"1002"}||{"r":"1003"}
							String res=responseInfo.result;
							try {
								JSONObject json = new JSONObject(res);
								String st = json.getString("r");
								// Both success and 1001 mark the user VIP locally, refresh the VIP
								// display and hide the card block. error, 1002, 1003 and unknown
								// codes only change the message; for example {"r":"1002"} tells
								// the user the card has already been used.
								if(st.equals("success")){
									ReaderActivity.mUser.vip=1;
									readerActivity.showVipState();
									findViewById(R.id.view_card).setVisibility(View.GONE);
									((TextView)findViewById(R.id.info_tv)).setText("充值成功，感谢您的支持，祝您学习愉快！");
								}else if(st.equals("error")){
									((TextView)findViewById(R.id.info_tv)).setText("错误！\n请检查卡号和密码是否输入正确，请尽量采取复制粘贴的方法。");
								}else if(st.equals("1001")){
									((TextView)findViewById(R.id.info_tv)).setText("您已经是VIP会员。");
									ReaderActivity.mUser.vip=1;
									readerActivity.showVipState();
									findViewById(R.id.view_card).setVisibility(View.GONE);
								}else if(st.equals("1002")){
									((TextView)findViewById(R.id.info_tv)).setText("此卡密已被使用\n请检查输入是否正确或联系卖家处理。");
								}else if(st.equals("1003")){
									((TextView)findViewById(R.id.info_tv)).setText("错误。");
								}else{
									((TextView)findViewById(R.id.info_tv)).setText("未知错误\n请重试。");
								}
							} catch (JSONException e) {
								// A malformed reply is reported the same way as an unknown code.
								e.printStackTrace();
								((TextView)findViewById(R.id.info_tv)).setText("未知错误\n请重试。");
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							((TextView)findViewById(R.id.info_tv)).setText("网络故障\n请重试。");
						}
						
					});
		}
	};
	OnClickListener quitLogin=new OnClickListener(){
		@Override
		public void onClick(View v) {
			// Does nothing when already logged out. Otherwise it clears the user, persists the
			// cleared state, reloads this panel and refreshes the user shown in the content list.
			if(TextUtils.isEmpty(ReaderActivity.mUser.uid) || "0".equals(ReaderActivity.mUser.uid) || "null".equals(ReaderActivity.mUser.uid)){
				return;
			}
			ReaderActivity.mUser.clear();
			ReaderActivity.mUser.saveUserToSql();
			loadData();
			readerActivity.updateUserShowInContentList();
		}
	};
	OnClickListener deleteUser=new OnClickListener(){
		@Override
		public void onClick(View v) {
			if(TextUtils.isEmpty(ReaderActivity.mUser.uid) || "0".equals(ReaderActivity.mUser.uid) || "null".equals(ReaderActivity.mUser.uid)){
				return;
			}
			readerActivity.okOrCancelAlert("此操作会删除您的账户，所有与此账户相关联的信息都将被删除，请小心操作，避免损失。", new ReaderActivity.DialogCallback(){
				@Override
				public void ok() {
					// deledeUserFromServer copies uid and hash into the request parameters when it
					// is called, so it runs before mUser.clear(). The local account is cleared
					// without waiting for the server reply.
					deledeUserFromServer();
					ReaderActivity.mUser.clear();
					ReaderActivity.mUser.saveUserToSql();
					loadData();
					readerActivity.updateUserShowInContentList();
				}
				@Override
				public void cancel() {
				}
			});
		}
	};
	/**
	 * Sends uid and hash to the delete endpoint. The callbacks are empty, so the outcome has no
	 * effect on the app.
	 */
	private void deledeUserFromServer(){
		if(TextUtils.isEmpty(ReaderActivity.mUser.uid) || "0".equals(ReaderActivity.mUser.uid) || "null".equals(ReaderActivity.mUser.uid)){
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid",ReaderActivity.mUser.uid);
		params.addBodyParameter("hash",ReaderActivity.mUser.hash);
		params.addBodyParameter("code","YOUR_DELETE_CODE");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://www.reader-site.example/reader/mv87nef89/uhijmm",
				params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
					
				});
	}
}
