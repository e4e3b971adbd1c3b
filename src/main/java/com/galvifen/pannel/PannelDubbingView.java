/*
 * Shows the current page's dubbing sentences in a list and lets the user record their own reading
 * of a selected sentence. Tapping a sentence selects its row, which reveals play, record and a
 * seek bar. The record button sizes a countdown to the source clip, binds recognizer extras and
 * starts speech recognition. Recognizer callbacks drive that timer and the adapter's isDubbing
 * flag, and the final transcript goes to a background task that colors matched words, scores the
 * attempt, converts the recorded PCM file to MP3 and stores it, then writes the result back into
 * the row map the adapter binds.
 */
package com.galvifen.pannel;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.speech.VoiceRecognitionService;
import com.galvifen.en.R;
import com.galvifen.lamemp3.Pcm2mp3;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.User;
import com.galvifen.reader.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PannelDubbingView extends PannelBase{
	private ListView listView;
	private List<HashMap<String, Object>> curPageVoiceData;
	/**
	 * Shared between the record button, which replaces it for each recording, and the recognizer
	 * callbacks, which start and cancel it.
	 */
	private MyCountDownTimer recorderTimer;
	private DubbingSimpleAdapter mSimpleAdapter;
	private SpeechRecognizer speechRecognizer;
	/**
	 * Passed to the recognizer as the outfile extra and later read by Pcm2mp3; the same path is
	 * used for every recording.
	 */
	private String speechOutfile;
	private VoiceToTxtDataTask voiceToTxtTask;
	/**
	 * Set just before startListening so onResults scores the row that was recording; -1 until the
	 * first recording.
	 */
	private int recordingPos = -1;
	RecognitionListener recognitionListener = new RecognitionListener() {
		@Override
		public void onBufferReceived(byte[] buffer) {
		}

		@Override
		public void onPartialResults(Bundle partialResults) {
		}

		@Override
		public void onError(int error) {
			// Stops the countdown and hides the progress bar; no task starts, so the row keeps its
			// previous text and score.
			recorderTimer.userCancel();
			mSimpleAdapter.setDubbingStop();
			mSimpleAdapter.notifyDataSetChanged();
		}

		@Override
		public void onResults(Bundle results) {
			ArrayList<String> nbest = results.getStringArrayList("results_recognition");
			// Taken from the row whose record button started this recording.
			int selectItemPos = recordingPos;
			voiceToTxtTask = new VoiceToTxtDataTask(selectItemPos,nbest.get(0));//取最好一个
			// Runs off the UI thread, so MP3 conversion and the database write do not block the
			// list.
			voiceToTxtTask.executeOnExecutor(Executors.newCachedThreadPool());
		}

		@Override
		public void onReadyForSpeech(Bundle params) {
	        // The countdown begins only once the recognizer is ready, so the seek bar starts
	        // moving when speech can be accepted.
	        recorderTimer.start();
		}

		@Override
		public void onRmsChanged(float rmsdB) {
		}

		@Override
		public void onBeginningOfSpeech() {
		}

		@Override
		public void onEndOfSpeech() {
			// Shows the progress bar while results are pending; onPostExecute, onCancelled or
			// onError hide it again.
			mSimpleAdapter.setDubbing();
			mSimpleAdapter.notifyDataSetChanged();
			recorderTimer.userCancel();
		}

		@Override
		public void onEvent(int eventType, Bundle params) {
		}
	};
	
	private class VoiceToTxtDataTask extends AsyncTask<Void, Void, Boolean> {
		private String show;
		/**
		 * Stays 0 when the scoring branch is skipped, and that 0 is what gets saved.
		 */
		private int score;
		/**
		 * Seconds since the epoch, saved as text in the database and as a Long under voice_mark_3
		 * in the row.
		 */
		private Long voice_mark;
		private int pos;
		private String spoken;
		VoiceToTxtDataTask(int pos,String spoken) {
			this.pos=pos;
			this.spoken=spoken;
		}
	    @Override
	    protected Boolean doInBackground(Void... params) {
	    	// An empty transcript or empty sentence returns false, so nothing is saved and
	    	// onPostExecute leaves the row unchanged.
	    	if(TextUtils.isEmpty(spoken))
	    		return false;
 			HashMap<String, Object> dbMap =(HashMap<String, Object>)mSimpleAdapter.getItem(pos);
 			String content = String.valueOf(dbMap.get("content")).trim();
 			if(TextUtils.isEmpty(content))
 				return false;
 			show=content;
 			// Reads as (logged-in VIP) or (fewer than 10 scored attempts); the counter is static
 			// on User, so it counts across all rows. When false, show is the plain sentence and
 			// score stays 0, but the recording is still saved.
 			if(ReaderActivity.mUser != null && ReaderActivity.mUser.vip > 0 || User.bubbing_score_count < 10)
 			{
 				User.bubbing_score_count++;
 				//记录原文中的单词
 				Matcher m = Pattern.compile("[a-zA-Z]{1,30}").matcher(content);
 				// sets holds the lowercase words for comparison and setWord the same words in
 				// original case for rebuilding the sentence; both share one index.
 				List<String> sets = new ArrayList<String> ();
 				List<String> setWord = new ArrayList<String> ();
 				String  lowerContent = "";
 				String  spokenContent = "";
 				for(String temp; m.find();) {
 		            temp = m.group().trim();
 		            setWord.add(temp);
 		            temp = temp.toLowerCase(Locale.getDefault());
 		            lowerContent+=temp+" ";
 		            sets.add(temp);
 		        }
 				//原文中没有单词时用原文比较
 				if(TextUtils.isEmpty(lowerContent)) {
 					// With no letters in the sentence the trimmed text is the reference, which
 					// keeps reg non-empty for the division below.
 					lowerContent=content;
 				}
 				m = Pattern.compile("[a-zA-Z]{1,30}").matcher(spoken);
 		        List<String> spokenSets = new ArrayList<String> ();
 				 for(String spokenWord; m.find();) {
 					spokenWord = m.group().trim().toLowerCase(Locale.getDefault());
 					spokenContent+=spokenWord+" ";
 			        spokenSets.add(spokenWord);
 		        }
 				String reg=null;
 				int lenSpoken = spokenSets.size();
 				
				for(int i = 0; i < sets.size(); i++){
					String ref = sets.get(i);
					String word = setWord.get(i);
					boolean isprev = i-1>=0?(i-1)<lenSpoken?ref.equals(spokenSets.get(i-1))?true:false:false:false;
					boolean iscurr = i>=0?i<lenSpoken?ref.equals(spokenSets.get(i))?true:false:false:false;
					boolean isnext = i+1>=0?(i+1)<lenSpoken?ref.equals(spokenSets.get(i+1))?true:false:false:false;
					boolean ist=isprev||iscurr||isnext?true:false;
					// Matched words first become placeholders such as <2>; the look-arounds limit
					// the match to whole words, and since words are letters only they need no
					// regex escaping.
					if(ist)
						content = content.replaceFirst("(?<![a-zA-Z])"+word+"(?![a-zA-Z])","<"+i+">");
				}
				// Placeholders are expanded in a second pass so inserted font markup is never
				// searched for later words such as font or green.
				for(int i = 0; i < setWord.size(); i++){
					String word = setWord.get(i);
					content = content.replaceFirst("<"+i+">","<font color=\"green\">"+word+"</font>");
 				}
 				show=content;
 				
 				//按编辑距离计算得分
 				reg = lowerContent.trim();
 				spokenContent=spokenContent.trim();
 				// reg is never empty here, so length is at least 1.
 				int length = reg.length();
 				// Share of reference characters not covered by the distance, floored at 0.
 				// Example: length 20, distance 5 gives (20-5)*100/20 = 75; distance 25 gives -25,
 				// clamped to 0.
 				score = Math.max(0, ((length-Util.compareStringDistance(spokenContent, reg))*100/length));
 			}
	        voice_mark=System.currentTimeMillis()/1000;
 			// Each key must hold an Integer, since the cast unboxes it; a missing key makes the
 			// cast throw.
 			int type = (int) dbMap.get("type");
 			int x_id = (int) dbMap.get("x_id");
 			int fitx = (int) dbMap.get("page_id");
 			String location = String.valueOf(dbMap.get("location"));
			try {
				Pcm2mp3 amrAudioConverter = new Pcm2mp3();
				// A null or empty result skips the save, and any exception is only logged, so the
				// task still returns true and the row shows the new score.
				byte[] mp3Data = amrAudioConverter.convertAudioFiles(speechOutfile);
				if(mp3Data!=null&&mp3Data.length>0)
					ReaderActivity.getDB().saveDubbingVoice(type,x_id,fitx,location,String.valueOf(voice_mark),score,mp3Data);
			} catch (Exception e) {
				e.printStackTrace();
			}
	        return true;
	    }
	    @Override
	    protected void onPostExecute(Boolean success) {
			// Runs on the UI thread; the map belongs to the adapter's list, so the next bind shows
			// the new show and score.
			voiceToTxtTask = null;
	        if (success) {
 				HashMap<String, Object> map =(HashMap<String, Object>)mSimpleAdapter.getItem(pos);
 				map.put("show", show); 
	 			map.put("score", score);
	 			map.put("voice_mark_3", voice_mark);
	        }
	        mSimpleAdapter.setDubbingStop();
			mSimpleAdapter.notifyDataSetChanged();
			
	    }
	    @Override
	    protected void onCancelled() {
	    	voiceToTxtTask = null;
	        mSimpleAdapter.setDubbingStop();
			mSimpleAdapter.notifyDataSetChanged();
	    }
	}
	
	public PannelDubbingView(ReaderActivity act) {
		super(act);
		LayoutInflater.from(act).inflate(R.layout.pannel_07_dubbing, this);
		curPageVoiceData = new ArrayList<HashMap<String, Object>>();
		listView = (ListView) findViewById(R.id.listView_dubbing);
		mSimpleAdapter = new DubbingSimpleAdapter(act,curPageVoiceData,R.layout.item_dubbing,
				new String[] { "show", "score"}, new int[] { R.id.textView_sentence, R.id.textView_score });
		listView.setAdapter(mSimpleAdapter);
		speechOutfile = "sdcard/outfile.pcm";
		speechRecognizer = SpeechRecognizer.createSpeechRecognizer(act, new ComponentName(act, VoiceRecognitionService.class));
		speechRecognizer.setRecognitionListener(recognitionListener);
	}
	/**
	 * Replaces the list contents in place because the adapter holds this same list. The adapter is
	 * not notified here, so rows refresh on a later notifyDataSetChanged such as the one in
	 * moveToPos; a null result keeps the previous rows.
	 */
	public void setVoiceData(){
		List<HashMap<String, Object>> tempData = readerActivity.get_cur_page_dubbing_data();
		if (tempData==null) {
			Toast.makeText(readerActivity, "当前内容没有配音数据。", Toast.LENGTH_LONG).show();
		}else {
			curPageVoiceData.clear();
			curPageVoiceData.addAll(tempData);
		}
	}
	public void moveToPos() {
		int pos = readerActivity.get_cur_page_dubbing_pos();
		// An empty list or a position at or past the end is ignored.
		if (curPageVoiceData.size()>0 && pos < curPageVoiceData.size()) {
			mSimpleAdapter.setSelectItem(pos);
			mSimpleAdapter.notifyDataSetChanged();
			listView.smoothScrollToPositionFromTop(pos, 0);
		}
	}
	public void quite(){
		// Releases the recognizer created in the constructor.
		speechRecognizer.destroy();
	}
	public class DubbingSimpleAdapter extends SimpleAdapter{
		private int mSelectedItemPosition = -1;
		private boolean isDubbing = false;
		private LayoutInflater mInflater;
		private int mResource;
		public DubbingSimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			mInflater = (LayoutInflater)context.getSystemService(
	                Context.LAYOUT_INFLATER_SERVICE);
			mResource=resource;
		}
		@Override
		public void setViewText(TextView v, String text) {
			// Html.fromHtml treats raw line breaks as spaces, so each becomes <br/>; the
			// two-character pairs go first so they yield one break, not two. fromHtml also renders
			// the task's green font tags.
			text=text.replace("\r\n", "<br/>").replace("\n\r", "<br/>").replace("\n", "<br/>").replace("\r", "<br/>");
			v.setText(Html.fromHtml(text));
		}
		@Override
		public View getView (final int position, View convertView, ViewGroup parent) {
			// Reuses convertView or inflates a row, sets which controls show, then lets
			// SimpleAdapter bind show and score into it; listeners are reattached on each call
			// because they capture this position.
			HashMap<String, Object> dbMap =(HashMap<String, Object>)getItem(position);
			LinearLayout row = (LinearLayout) convertView;
			if (row == null) {
				row = (LinearLayout)mInflater.inflate(mResource, null);
			}
			final String type = String.valueOf(dbMap.get("type"));
			final String voice_mark_1 = String.valueOf(dbMap.get("voice_mark_1"));
			TextView bt_s = (TextView) row.findViewById(R.id.textView_sentence);
			bt_s.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mSimpleAdapter.setSelectItem(position);
					mSimpleAdapter.notifyDataSetChanged();
					if("1".equals(type)){
						//选择x人原声
						readerActivity.video_seekToPos(position);
					}else{
						//非视频条目不播放原声
						TextUtils.isEmpty(voice_mark_1);
					}
				}
			});
			
			ImageButton bt_p = (ImageButton) row.findViewById(R.id.bt_play);
			final SeekBar seekBar=(SeekBar)row.findViewById(R.id.seekBar);
			ImageButton bt_r = (ImageButton) row.findViewById(R.id.bt_recorder);
			ProgressBar progressbar = (ProgressBar) row.findViewById(R.id.progressBar);
			
			// Only the selected row exposes the controls; the progress bar also needs isDubbing, a
			// single flag for the whole adapter.
			if(mSelectedItemPosition == position){
				bt_p.setVisibility(View.VISIBLE);
				seekBar.setVisibility(View.VISIBLE);
				bt_r.setVisibility(View.VISIBLE);
				if (isDubbing) 
					progressbar.setVisibility(View.VISIBLE);
				else 
					progressbar.setVisibility(View.GONE);
				final String voice_mark_3 = String.valueOf(dbMap.get("voice_mark_3"));
				bt_p.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						//配音回放未实现
						TextUtils.isEmpty(voice_mark_3);
					}
				});
				bt_r.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v)  {
						try {
							long itemDuration;
							if("1".equals(type)){
								//选择x人原声
								itemDuration = readerActivity.video_get_cur_item_duration(position);
							}else{
								itemDuration = ReaderActivity.getDB().getVoiceDuration("enmp3", voice_mark_1);
							}
							// A zero or negative duration falls back to 3000 ms.
							final long duration = itemDuration<=0 ? 3000 : itemDuration;
							// The bar counts in 10 ms units to match the tick: for 4500 ms the max
							// is 450, and 1200 ms in, onTick sets 120.
							seekBar.setMax((int)(duration/10));
							// Cancels the earlier countdown so it does not keep ticking beside the
							// new one.
							if (recorderTimer != null)
								recorderTimer.cancel();
							recorderTimer = new MyCountDownTimer(duration, 10) {
								@Override
								public void onFinish() {
									// When the clip length runs out, listening stops and the row
									// waits for results with the progress bar shown.
									mSimpleAdapter.setDubbing();
									mSimpleAdapter.notifyDataSetChanged();
									seekBar.setProgress((int)(duration / 10));
									speechRecognizer.stopListening();
								}
								@Override
								public void onTick(long millisUntilFinished) {
									seekBar.setProgress((int)((duration - millisUntilFinished)/10));
								}
								@Override
								public void userCancel() {
									// Called from onError and onEndOfSpeech; fills the bar rather
									// than leaving it partway.
									this.cancel();
									seekBar.setProgress((int)(duration / 10));
								}
							};
							Intent intent = new Intent();
							bindParams(intent);
							recordingPos = position;
							speechRecognizer.startListening(intent);
							// The timer itself starts later, in onReadyForSpeech.
							seekBar.setProgress(0);
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
					}
				});
			}else{
				bt_p.setVisibility(View.GONE);
				seekBar.setVisibility(View.GONE);
				bt_r.setVisibility(View.GONE);
				progressbar.setVisibility(View.GONE);
			}
			return super.getView(position, row, parent);
		}
		public int getSelectItem() {
			return mSelectedItemPosition;
		}
		public void setSelectItem(Integer select) {
			mSelectedItemPosition = select;
		}
		public void setUnSelectItem() {
			mSelectedItemPosition = -1 ;
		}
		public void setDubbing() {
			isDubbing = true;
		}
		public void setDubbingStop() {
			isDubbing = false;
		}
		@Override
		public boolean hasStableIds() {
			return true;
		}
	}
	/**
	 * Extras read by the recognition service bound in the constructor: output PCM path, British
	 * English, the vad mode and a 16000 sample rate; a null intent is ignored.
	 */
	void bindParams(Intent intent) {
        if (intent != null) {
            intent.putExtra("outfile", speechOutfile);
            intent.putExtra("language", "en-GB");
            intent.putExtra("vad", "input");
            intent.putExtra("sample", "16000");
         }
    }
	/**
	 * No-op timer whose userCancel gives the recognizer callbacks a hook; the record button
	 * supplies the real behavior in an anonymous subclass.
	 */
	private class MyCountDownTimer extends CountDownTimer {  
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {  
            super(millisInFuture, countDownInterval);  
        }  
		public void userCancel(){
        }  
		@Override
		public void onFinish() {
		}
		@Override
		public void onTick(long millisUntilFinished) {
		}  
    }   
}
