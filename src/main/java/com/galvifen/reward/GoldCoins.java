/*
 * Keeps reward bookkeeping and sends coin rewards and coin payments to a remote server. The lazily
 * created instance from with() holds maps of words and sentences already rewarded, so callers can
 * check before granting coins again. The static ints give the coin amount for each kind of action.
 * getGoldCoins and payByGoldcoins each POST form parameters and parse the JSON reply; only when
 * its "r" field is "success" do they hand the result to a callback, and network failures or
 * malformed replies produce no callback.
 */
package com.galvifen.reward;

import android.text.TextUtils;

import com.galvifen.reader.ReaderActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GoldCoins {
	public int index_words_play_count;
	/**
	 * Used as a set: only whether a word key is present matters, and the stored value is always 1.
	 */
	public HashMap<String, Integer> index_word_top_bottom_count;
	public HashMap<String, Integer> sentence_top_bottom_count;
	public HashMap<String, Integer> essay_word_play_count;
	public static int total_coins = 0;
	public String oral_load_en = "1";
	public int ting_sentence_play_count;
	/**
	 * Coin amounts for each user action; being static and non-final, they are shared process-wide
	 * and can be changed at runtime.
	 */
	public static int
		BLEED_COUNT = 1000,
		coins_word_up = 8, //上划
		coins_word_down = 8,
		coins_word_answer = 2,
		coins_word_play = 1,
		coins_essay_read = 3,
		coins_ai_read = 3,
		coins_ai_check = 100,
		coins_sentence_up = 5,
		coins_sentence_down = 5,
		coins_letter_game = 1,
		coins_ting_play = 3,
		coins_sentence_read_before_en = 200,
		coins_sentence_read_after_en = 30,
		coins_signin_first_day = 5, //打卡第一天的金币 
		coins_signin_period = 15, 	//连续打卡周期天数
		coins_signin_contuine = 11 	//连续打卡金币数
		;
	public static int 
		game_level=1,
		game_top_level=10
		;

	public GoldCoins() {
		index_word_top_bottom_count = new HashMap<String, Integer>();
		index_words_play_count = 0;
		sentence_top_bottom_count = new HashMap<String, Integer>();
		essay_word_play_count = new HashMap<String, Integer>();
	}

	private static GoldCoins instance = null;

	/**
	 * Creates the shared instance on the first call and returns the same object afterwards, so the
	 * maps accumulate for the life of the process.
	 */
	public static GoldCoins with() {
		if (null == instance) {
			instance = new GoldCoins();
		}
		return instance;
	}

	public void wordTopBottomRewarded(String word) {
		// A repeated word leaves the existing entry untouched, so marking twice has the same
		// effect as once.
		if (index_word_top_bottom_count.containsKey(word))
			return;
		index_word_top_bottom_count.put(word, 1);
	}

	public boolean isWordTopBottomRewarded(String word) {
		if (index_word_top_bottom_count.containsKey(word))
			return true;
		else return false;
	}

	public void sentenceTopBottomRewarded(String sentence) {
		if (sentence_top_bottom_count.containsKey(sentence))
			return;
		sentence_top_bottom_count.put(sentence, 1);
	}

	public boolean isSentenceTopBottomRewarded(String sentence) {
		if (sentence_top_bottom_count.containsKey(sentence))
			return true;
		else return false;
	}

	public void essayWordsPlay(String sentence) {
		if (essay_word_play_count.containsKey(sentence))
			return;
		essay_word_play_count.put(sentence, 1);
	}

	public void getGoldCoins(final int value, final String memo, final RewardCallback rewardCallback) {
		String uid = ReaderActivity.mUser.uid;
		// An empty id, "0" or the literal "null" means there is no account to credit, so nothing
		// is sent and the callback is never called.
		if (TextUtils.isEmpty(uid) || "0".equals(uid) || "null".equals(uid))
			return;
		
		final String url = "https://www.reward-server.example/reward/add";

		RequestParams params = new RequestParams();
		// The value and memo sent here are the ones passed to rewardCallback; they are not read
		// back from the reply.
		params.addBodyParameter("count", String.valueOf(value));
		params.addBodyParameter("from", memo);
		params.addBodyParameter("uid", ReaderActivity.mUser.uid);
		params.addBodyParameter("code", "uibfr");

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				url,
				params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject json = new JSONObject(result);
							// getString throws JSONException when "r" is missing or the body is
							// not JSON; the catch below then skips the callback.
							String code = json.getString("r");
							if (code.equals("success")) {
								if (null != rewardCallback)
									rewardCallback.rewarded(value, memo);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					// Network errors are dropped without any callback.
					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}
	/**
	 * Unlike getGoldCoins, this sends the uid without checking it and reports success through
	 * ReaderActivity.nextOp instead of a parameter.
	 */
	public void payByGoldcoins(String pid) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("pid", pid);
		params.addBodyParameter("uid", ReaderActivity.mUser.uid);
		params.addBodyParameter("code", "hytfh");
		HttpUtils http = new HttpUtils();
		final String url = "https://www.reward-server.example/reward/pay";
		http.send(HttpRequest.HttpMethod.POST,
				url,
				params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject json = new JSONObject(result);
							String code = json.getString("r");
							if (code.equals("success")) {
								if (null != ReaderActivity.nextOp.payByGoldcoinsCallback)
									ReaderActivity.nextOp.payByGoldcoinsCallback.done(json.getString("pay"));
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
	/**
	 * Gets the coin count and memo given to getGoldCoins once the server confirms the reward.
	 */
	public interface RewardCallback {
		void rewarded(int coins, String from);
	}
}
