/*
 * Scans text for words to highlight in the background and reports each one through
 * DoneCallback.ok, then sends a final summary string. Words from Util.filterWords get their
 * database origin forms, and hyphenated words are placed before single ones. Each word is checked
 * against the origin forms of the reader's word-list entries and, if enabled, against the database
 * vocabulary check. Per-word ok calls come from the worker thread, while the closing
 * "OK/total/new" string comes from onPostExecute on the main thread.
 */
package com.galvifen.reader;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//点亮 分级vocabulary
public class HighLightFenjiDataTask extends AsyncTask<Void, Void, Boolean> {
	ReaderActivity readerActivity;// 上下文对象
	DoneCallback doneCallback;
	/**
	 * Leads the closing summary string, in the format OK/total/new, for example "OK/120/7".
	 */
	public static final String ONPOSTEXECUTED = "OK";

    // 是否设置分级词汇点亮
    private boolean highlightFenjiVocabulary = true;
    private String con;

    /**
     * Takes effect only if called before execute, because doInBackground reads the flag.
     */
    public void setHighlightFenjiVocabulary(boolean isHightlight) {
        this.highlightFenjiVocabulary = isHightlight;
    }

	public HighLightFenjiDataTask(ReaderActivity readerActivity, String con,
			DoneCallback retfun) {
		super();
        this.con = con;	
		this.readerActivity = readerActivity;
		this.doneCallback = retfun;
	}
	/**
	 * Written by doInBackground and read in onPostExecute. If an exception stops the scan, the
	 * counts up to that point are still reported.
	 */
	private int  terms_total_count = 0,
			new_words_count = 0;

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			List<Word> singleWordsList = new ArrayList<Word>();
			List<Word> customWordsList = new ArrayList<Word>();
			// 1.1 处理词表
			List<Word> wordlist = Util
					.filterWords(con);
			for (Word _word : wordlist) {
				// Words shorter than 3 characters are dropped here, so they count neither as terms
				// nor as new words.
				if (_word.show.length() < 3)
					continue;// 词汇小于3，不出词义

				// 处理变形词数据库词汇 只数据库单词
				_word.originList.addAll(ReaderActivity.getDB().getOrginWords(
						_word.show));
				// 02.原词加入原形列表
				if (!_word.originList.contains(_word.title))
					_word.originList.add(_word.title);
				// 03.词序处理
				if (_word.title.contains("-"))
					customWordsList.add(_word);
				else
					singleWordsList.add(_word);
			}
			// Hyphenated words come first. For example, "book" and "well-known" become
			// [well-known, book].
			customWordsList.addAll(customWordsList.size(), singleWordsList);
			singleWordsList.clear();
			singleWordsList = null;
			wordlist.clear();
			wordlist = null;

			// 2.0 处理生词本、分级词汇表等
			List<HashMap<String, Object>> indexShelfWords = readerActivity
					.getIndexShelfWordsList();

			// 02.处理生词本
			List<String> belongswords = new ArrayList<>();
			for (HashMap<String, Object> hashMap : indexShelfWords) {
				// Entries whose state equals the string "3" are skipped.
				if ("3".equals(hashMap.get("state")))
					continue;
				String title = String.valueOf(hashMap.get("title"))
						.toLowerCase().replaceAll(
								"^\\-+|\\-+$|^'+|^`+|'+$|`+$|'s$|'re$|'d$|'ll$|'m$", "");
				if (title.length() < 3)
					continue;
				belongswords.addAll(ReaderActivity.getDB().getOrginWords(title));
				if (!belongswords.contains(title))
					belongswords.add(title);
			}

			terms_total_count = customWordsList.size();
			for (Word word : customWordsList) {
				if (word.show.length() < 3) {
					continue;
				}

				// 词义判断 处理分级词汇 最新点亮 其他背景淡化
				boolean isnewWords = ReaderActivity.getDB().isNewWords(
						word.show);
				if(isnewWords)
					new_words_count += 1;

				// 01.处理生词本
				boolean backgroundGrey = false;
				for (String originWord : word.originList) {
					if (belongswords.contains(originWord)) {
						backgroundGrey = true;
						break;
					}
				}

				// 02.处理后台分级词汇表
				if (highlightFenjiVocabulary && !backgroundGrey) {
					for (String originWord : word.originList) {
						// 属于分级词汇则点亮
						if (ReaderActivity.getDB().highlightVocabulary(
								originWord)) {
							backgroundGrey = true;
							break;
						}
					}
				}
				if (backgroundGrey) { // 淡化背景，显示标题点击
					if (doneCallback != null) {
						// The same trimming as for titles is applied, without lowercasing, so the
						// callback gets the word's original case.
						String wordShow = word.show
								.replaceAll(
										"^\\-+|\\-+$|^'+|^`+|'+$|`+$|'s$|'re$|'d$|'ll$|'m$",
										"");
						doneCallback.ok(wordShow);// 背景淡化处理
					}
				}
			}
			customWordsList.clear();
			customWordsList = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Always returns null. onPostExecute ignores its argument and sends the summary anyway.
		return null;
	}
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (doneCallback != null) {
			StringBuilder sb = new StringBuilder();
			// 格式为 OK/总词数/生词数
			sb.append(ONPOSTEXECUTED).append("/")
					.append(terms_total_count).append("/")
					.append(new_words_count);
			doneCallback.ok(sb.toString());
		}
	}
}
