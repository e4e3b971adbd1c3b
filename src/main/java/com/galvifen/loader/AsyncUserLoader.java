/*
 * Resolves a user by id through three tiers: an in-memory map, a database cache, and a form POST
 * to a remote service. The first two answer at once. Otherwise getUser returns null, and a
 * background thread fetches the user, fills both caches and posts the user to the callback on the
 * thread that called getUser.
 */
package com.galvifen.loader;

import android.os.Handler;
import android.os.Message;

import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.User;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncUserLoader {

	/**
	 * Guarded by synchronizing on the map itself, since it is read on the caller's thread and
	 * written by fetch threads. Only remote fetches fill it; database hits are not copied into it.
	 */
	private HashMap<String, User> userCache = new HashMap<String, User>();

	public interface UserCallback {

		public void userLoaded(User user, String uid);
	}

	public User getUser(final String key, final UserCallback userCallback) {

		synchronized (userCache) {
			// A key mapped to null falls through to the database lookup.
			if (userCache.containsKey(key)) {
				User user = userCache.get(key);
				if (user != null)
					return user;
			}
		}

		User user = ReaderActivity.getDB().getUserCacheFromDB(key);
		if (user != null)
			return user;

		// The handler binds to the calling thread's looper, so getUser needs a thread that has
		// one.
		final Handler mHandler = new MyHandler(userCallback, key);

		new Thread() {
			public void run() {

				User user = loadUserFromRemote(key);
				if (user != null) {
					synchronized (userCache) {
						// Stored under both the requested key and the returned uid, so a later
						// lookup by either one hits memory; the database copy is keyed by the
						// requested key only.
						userCache.put(key, user);
						userCache.put(user.uid, user);
					}
					ReaderActivity.getDB().saveUserCacheToDB(user, key);

					if (userCallback != null) {
						Message msg = mHandler.obtainMessage(20, user);
						mHandler.sendMessage(msg);
					}
				}
			};
		}.start();

		return null;
	}

	/**
	 * Returns null for any status other than 200, an ext.r other than "success", an empty name or
	 * icon url, malformed JSON or a network error. A missing JSON field also ends in null through
	 * JSONException. Errors are printed, not thrown.
	 */
	private User loadUserFromRemote(String uid) {

		HttpClient httpClient = new DefaultHttpClient();
		try {
			List<NameValuePair> data = new LinkedList<NameValuePair>();
			data.add(new BasicNameValuePair("uid", uid));
			data.add(new BasicNameValuePair("code", "YOUR_ACCESS_CODE"));

			URLEncodedUtils.format(data, "UTF-8");

			HttpPost createPost = new HttpPost("https://app-server.example/english/getuserbyuid");
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(data, HTTP.UTF_8);
			createPost.setEntity(entity);

			HttpResponse response = httpClient.execute(createPost);

			// return json data
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);

				try {
					JSONObject json = new JSONObject(strResult);

					JSONObject ext = json.getJSONObject("ext");
					if (ext.getString("r").equals("success")) {
						JSONObject dataJson = json.getJSONObject("data");

						String id = dataJson.getString("uid");
						String name = dataJson.getString("name");
						String iconUrl = dataJson.getString("iconUrl");

						if (!name.isEmpty() && !iconUrl.isEmpty()) {
							return new User(id, name, iconUrl);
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
		} finally {
			// Runs on every path and releases the client's connections.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	static class MyHandler extends Handler {

		WeakReference<AsyncUserLoader> mThis;
		WeakReference<UserCallback> mUserCallback;
		String mArg;

		MyHandler(AsyncUserLoader that, String arg) {
			mThis = new WeakReference<AsyncUserLoader>(that);
			mArg = arg;
		}

		MyHandler(UserCallback callback, String arg) {
			mUserCallback = new WeakReference<UserCallback>(callback);
			mArg = arg;
		}

		@Override
		public void handleMessage(Message msg) {

			// Code 20 is the only message code getUser sends.
			switch (msg.what) {
			case 20:
				UserCallback theCallback = (UserCallback) mUserCallback.get();
				if (theCallback != null) {
					theCallback.userLoaded((User) msg.obj, mArg);
				}
			}
		}
	}
}
