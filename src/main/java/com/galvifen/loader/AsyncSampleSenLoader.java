/*
 * Finds one example sentence with its translation for a word or phrase. A background thread checks
 * the database cache first. If nothing is cached, it fetches and parses an online search page,
 * keeps the filtered original and translation, and caches them. It then posts the result to the
 * calling thread's handler.
 */
package com.galvifen.loader;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.Sentence;
import java.util.List;
import com.galvifen.reader.Util;

import java.lang.ref.WeakReference;

import org.htmlparser.util.ParserException;

public class AsyncSampleSenLoader {

	public interface LoadSampleCallback {

		public void sampleLoaded(Sentence sentence);
	}

	/**
	 * Always returns null. The sentence, tagged with the requested title, reaches the callback
	 * only when one was found and a callback was given.
	 */
	public Sentence loadSample(final String title, final LoadSampleCallback loadSampleCallback) {

		if (TextUtils.isEmpty(title))
			return null;

		final Handler handler = new MyHandler(loadSampleCallback);
		final Thread thread = new Thread() {
			public void run() {
				Sentence sentence = loadFromUrl(title);

				if (loadSampleCallback != null && sentence != null) {
					sentence.title = title;
					Message msg = handler.obtainMessage(20, sentence);
					handler.sendMessage(msg);
				}
			}
		};

		thread.start();

		return null;
	}

	static class MyHandler extends Handler {

		WeakReference<LoadSampleCallback> loadSampleCallback;

		MyHandler(LoadSampleCallback callback) {
			loadSampleCallback = new WeakReference<LoadSampleCallback>(callback);
		}

		@Override
		public void handleMessage(Message msg) {
			// Code 20 is the only message code loadSample sends.
			switch (msg.what) {
			case 20:
				LoadSampleCallback callback = (LoadSampleCallback) loadSampleCallback.get();
				if (callback != null) {
					callback.sampleLoaded((Sentence) msg.obj);
				}
			}
		}
	}

	private static Sentence loadFromUrl(String title) {

		Sentence sen = ReaderActivity.getDB().getWordSample(title);
		if (sen != null)
			return sen;

		try {
			List<Sentence> html = Util.parserDwPost("http://www.jukuu.com/search.php?q=" + Util.toURLEncoded(title));
			String[] ret = Util.filterSentence(html);

			// A pair with either part empty or equal to the text "null" counts as no result and is
			// not cached, so the next request fetches again.
			if (TextUtils.isEmpty(ret[0]) || TextUtils.isEmpty(ret[1]))
				return null;

			if ("null".equals(ret[0]) || "null".equals(ret[1]))
				return null;

			sen = new Sentence();
			sen.origin = ret[0];
			sen.translate = ret[1];
			ReaderActivity.getDB().updateWordSample(title, sen);
		} catch (ParserException e) {

			// Parser failures give null, and nothing is cached.
			return null;
		}

		return sen;
	}

}
