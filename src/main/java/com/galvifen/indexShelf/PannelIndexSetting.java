/*
 * Settings panel that loads four switches from the shared config database, checks the matching
 * radio button for each, and writes a new value back as soon as the user changes a selection. The
 * word-list switch also shows or hides the shelf word list on the activity at once; the other
 * three only save. The close button removes the panel from the activity.
 */
package com.galvifen.indexShelf;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.galvifen.en.R;
import com.galvifen.pannel.PannelBase;
import com.galvifen.reader.ReaderActivity;

public class PannelIndexSetting extends PannelBase {
	
	// 默认值为1——显示单词列表
	private long showWordsList = 1;
	// 默认值为1——公开配音
	private long publicDubbing = 1;
	// 默认值为0——VIP不隐藏广告
	private long vipHideAds = 0;
	// 默认值为0——下一步控制
	private long canNext = 0;
	
	private ImageButton closeButton; 
	private RadioGroup showWordListRg;
	private RadioGroup publicDubbingRg;
	private RadioGroup vipHideAdsRg;
	private RadioGroup canNextRg;
	

	public PannelIndexSetting(ReaderActivity r) {
		super(r);
		inflate(readerActivity, R.layout.pannel_50_indexsetting, this); 
		
		showWordListRg = (RadioGroup)this.findViewById(R.id.show_word_list);

		// 初始化设置项
		showWordsList = ReaderActivity.getDB().getConfigValueByKey("showIndexWordsList");
		// A value of 0 is read as 1, so the first button is checked; after that only exactly 1
		// checks the first button, and 2 or any other value checks the second.
		if(showWordsList == 0) showWordsList = 1;
		if(showWordsList == 1) {
			showWordListRg.check(R.id.radioButton_1);
		} else {
			showWordListRg.check(R.id.radioButton_2);
		}
		
		// Registered after the initial check(), so loading the saved state does not write it back;
		// the listener saves 2 for the second button and 1 otherwise, so 0 is never stored.
		showWordListRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				if(checkedId == R.id.radioButton_2) {
					ReaderActivity.getDB().updateConfig("_key='showIndexWordsList'", "showIndexWordsList", 2);
					// The stored value, the list's visibility and the activity's state value are
					// all set from the same choice, so they stay in step.
					readerActivity.showIndexShelfWordListView(View.GONE);

					readerActivity.updateIndexShelfWordListViewState(2);
				} else {
					ReaderActivity.getDB().updateConfig("_key='showIndexWordsList'", "showIndexWordsList", 1);
					readerActivity.showIndexShelfWordListView(View.VISIBLE);

					readerActivity.updateIndexShelfWordListViewState(1);
				}
			}
		});

		publicDubbingRg = (RadioGroup)this.findViewById(R.id.public_dubbing);

		// 初始化设置项
		publicDubbing = ReaderActivity.getDB().getConfigValueByKey("publicDubbing");
		// Same defaulting as the word-list switch: 0 is treated as 1 and checks the first button.
		if(publicDubbing == 0) publicDubbing = 1;
		if(publicDubbing == 1) {
			publicDubbingRg.check(R.id.public_dubbing_radioButton_1);
		} else {
			publicDubbingRg.check(R.id.public_dubbing_radioButton_2);
		}
		
		publicDubbingRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				if(checkedId == R.id.public_dubbing_radioButton_2) {
					ReaderActivity.getDB().updateConfig("_key='publicDubbing'", "publicDubbing", 2);
				} else {
					ReaderActivity.getDB().updateConfig("_key='publicDubbing'", "publicDubbing", 1);
				}
			}
		});

		vipHideAdsRg = (RadioGroup)this.findViewById(R.id.vip_hide_ads);

		// 初始化设置项
		vipHideAds = ReaderActivity.getDB().getConfigValueByKey("vip_hide_ads");
		// Unlike the two switches above, 0 is a real choice here and checks button 0; any non-zero
		// value checks button 1, and the listener stores only 0 or 1.
		if(vipHideAds == 0) {
			vipHideAdsRg.check(R.id.vip_hide_ads_radioButton_0);
		} else {
			vipHideAdsRg.check(R.id.vip_hide_ads_radioButton_1);
		}
		
		vipHideAdsRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				if(checkedId == R.id.vip_hide_ads_radioButton_0) {
					ReaderActivity.getDB().updateConfig("_key='vip_hide_ads'", "vip_hide_ads", 0);
				} else {
					ReaderActivity.getDB().updateConfig("_key='vip_hide_ads'", "vip_hide_ads", 1);
				}
			}
		});

		canNextRg = (RadioGroup)this.findViewById(R.id.ctl_can_next);

		// 初始化设置项
		canNext = ReaderActivity.getDB().getConfigValueByKey("ctl_can_next");
		// Same 0/1 mapping as vip_hide_ads: any non-zero stored value checks button 1.
		if(canNext == 0) {
			canNextRg.check(R.id.ctl_can_next_radioButton_0);
		} else {
			canNextRg.check(R.id.ctl_can_next_radioButton_1);
		}
		
		canNextRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				if(checkedId == R.id.ctl_can_next_radioButton_0) {
					ReaderActivity.getDB().updateConfig("_key='ctl_can_next'", "ctl_can_next", 0);
				} else {
					ReaderActivity.getDB().updateConfig("_key='ctl_can_next'", "ctl_can_next", 1);
				}
			}
		});


		closeButton = (ImageButton)this.findViewById(R.id.bt_close_setting);
		closeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				readerActivity.removePannel(PannelIndexSetting.this);
			}
		});
	}

}
