/*
 * Shows a list of four graded vocabulary levels as checkbox rows and saves the one the user taps
 * as the reading level, both in User.level and in the database config. setUiType must be called
 * first, because it inflates the layout that setListView then searches for the list, and
 * setListView creates the cikuList and adapter that initCikuSettingContent fills. cikuList is
 * shared by the click handler, which rewrites each row's isSet flag, and by CikuSimpleAdapter,
 * which reads that flag to tick the box. In the layout with a close button, closing reloads data,
 * may start a vocabulary download for the chosen level, may ask for permissions, and records that
 * the first launch is done.
 */
package com.galvifen.pannel;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.galvifen.en.R;
import com.galvifen.reader.DownloadFenjiCiku;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.User;
import com.galvifen.reader.VocabularySetup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 分级词库设置页面
public class PannelFenjiSetup extends PannelBase {
	private List<HashMap<String, Object>> cikuList;
	private CikuSimpleAdapter mCikuSimpleAdapter;
	private ListView cikuListView;
	private int uiType = 1;
	private ImageButton closeBt;

	public PannelFenjiSetup(ReaderActivity readerActivity) {
		super(readerActivity);
	}

	/**
	 * Type 1 inflates the layout without a close button; any other value inflates the one with it
	 * and wires its handler. Calling this again inflates another copy and replaces cikuList and
	 * the adapter.
	 */
	public void setUiType(int type) {
		uiType = type;
		if (type == 1) {
			inflate(readerActivity, R.layout.pannel_32_review_setting_2, this);
		} else {
			inflate(readerActivity, R.layout.pannel_32_review_setting_2_2, this);

			closeBt = (ImageButton) findViewById(R.id.bt_close_setting);
			closeBt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						readerActivity.reLoadWordsList();

						readerActivity.loadBookshelfDataFirst();

						VocabularySetup.with().checkDownload();

						// Only levels 3, 6, 7 and 8 map to a table, for example level 7 to
						// vocabulary_cet4, and that table is fetched only while its download flag
						// is 0; level 0 or any other value downloads nothing.
						if (User.level != 0) {
							if (User.level == 3) {
								if (VocabularySetup.with().download_zhk == 0) {
									downloadVocabulary("vocabulary_zhk");
								}
							} else if (User.level == 6) {
								if (VocabularySetup.with().download_gk == 0) {
									downloadVocabulary("vocabulary_gk");
								}
							} else if (User.level == 7) {
								if (VocabularySetup.with().download_cet4 == 0) {
									downloadVocabulary("vocabulary_cet4");
								}
							} else if (User.level == 8) {
								if (VocabularySetup.with().download_cet6 == 0) {
									downloadVocabulary("vocabulary_cet6");
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Runs even when a reload throws, so the panel always hides, and the
						// permission step below still runs afterwards.
						PannelFenjiSetup.this.setVisibility(View.GONE);
					}

					// 判断是否具有以下3个权限， 申请运行时权限
					if (!(XXPermissions.isGranted(readerActivity, Manifest.permission.ACCESS_COARSE_LOCATION) && XXPermissions.isGranted(readerActivity, Manifest.permission.READ_PHONE_STATE) && XXPermissions.isGranted(readerActivity, Manifest.permission.BODY_SENSORS))) {
						String msg = "";
						msg = msg + "本App中使用了广告投放，为获得更好的广告展示，需要以下信息的权限：";
						msg = msg + "<br>1.获取粗略位置信息，";
						msg = msg + "<br>2.获取设备标识信息，";
						msg = msg + "<br>3.获取传感器，";
						msg = msg + "<br>4.获取应用安装列表。";
						msg = msg + "<br>请点击“继续”开始授权，点击“取消”放弃授权。";

						// 询问
						readerActivity.okOrCancelAlert(msg, new ReaderActivity.DialogCallback() {
							@Override
							public void ok() {
								XXPermissions.with(readerActivity)
										.permission(Manifest.permission.ACCESS_COARSE_LOCATION)			// 粗略位置信息
										.permission(Manifest.permission.READ_PHONE_STATE)			// 设备信息
										.permission(Manifest.permission.BODY_SENSORS)				// 传感器
										.request(new OnPermissionCallback() {
											@Override
											public void onGranted(List<String> permissions, boolean all) {
												//// 申请权限完毕后去显示广告
												readerActivity.initShelfAdView();
											}

											@Override
											public void onDenied(List<String> permissions, boolean never) {
												//// 申请权限完毕后去显示广告
												readerActivity.initShelfAdView();
											}
										});
							}

							@Override
							public void cancel() {
								//// 放弃授权也去显示广告
								readerActivity.initShelfAdView();
							}
						});
					}
					//// 已经启动过了
					SharedPreferences preferences = readerActivity.getSharedPreferences("com.galvifen.SplashScreenActivity", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("isFirstIn", false);
					editor.commit();
				}
			});
		}
		setListView();
	}

	/**
	 * Makes initCikuSettingContent add the four rows only once; later calls leave the list and any
	 * isSet marks as they are.
	 */
	boolean isCikuViewInit = false;

	private void setListView() {
		cikuListView = (ListView) this.findViewById(R.id.setting_2_list);
		cikuList = new ArrayList<HashMap<String, Object>>();
		mCikuSimpleAdapter = new CikuSimpleAdapter(readerActivity, cikuList, R.layout.item_review_setting_ciku,
				new String[]{"count"}, new int[]{R.id.count});
		cikuListView.setAdapter(mCikuSimpleAdapter);
		cikuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					HashMap<String, Object> item = cikuList.get(position);
					// cikuNum is stored as an Integer, so it goes through String.valueOf before
					// parsing; a bad value is caught and nothing is saved.
					Integer cikuNum = Integer.parseInt(String.valueOf(item.get("cikuNum")));
					User.level = cikuNum;

					ReaderActivity.getDB().updateConfig("_key='level'", "level", cikuNum.intValue());

					// Clearing every row and then marking the tapped one leaves exactly one box
					// checked after notifyDataSetChanged.
					for (HashMap<String, Object> cur : cikuList) {
						//// 去掉其他的
						cur.put("isSet", 0);
					}
					item.put("isSet", 1);

					mCikuSimpleAdapter.notifyDataSetChanged();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 考级单独页面的
	public void initCikuSettingContent() {
		// All rows start with isSet 0, so no box is checked until the user taps one, even if
		// User.level already holds a value.
		if (!isCikuViewInit) {
			cikuList.clear();
			HashMap<String, Object> temp;

			temp = new HashMap<String, Object>();
			temp.put("cikuNum", 3);
			temp.put("title", "中考");
			temp.put("isSet", 0);
			cikuList.add(temp);

			temp = new HashMap<String, Object>();
			temp.put("cikuNum", 6);
			temp.put("title", "高考");
			temp.put("isSet", 0);
			cikuList.add(temp);

			temp = new HashMap<String, Object>();
			temp.put("cikuNum", 7);
			temp.put("title", "CET4");
			temp.put("isSet", 0);
			cikuList.add(temp);

			temp = new HashMap<String, Object>();
			temp.put("cikuNum", 8);
			temp.put("title", "CET6");
			temp.put("isSet", 0);
			cikuList.add(temp);

			isCikuViewInit = true;
			mCikuSimpleAdapter.notifyDataSetChanged();
		}
	}

	//---------------------------------------
	public class CikuSimpleAdapter extends SimpleAdapter {
		private int mResource;
		private LayoutInflater mInflater;

		public CikuSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mResource = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FrameLayout resView = (FrameLayout) convertView;
			if (resView == null) {
				resView = (FrameLayout) mInflater.inflate(mResource, null);
			}
			try {
				CheckBox checkBox = (CheckBox) resView.findViewById(R.id.checkBox);

				HashMap<String, Object> item = cikuList.get(position);
				// Despite its name, this holds the row's isSet value: 1 checks the box and any
				// other number unchecks it.
				Integer cikuNum = Integer.parseInt(String.valueOf(item.get("isSet")));
				String title = String.valueOf(item.get("title"));

				if (cikuNum == 1) {
					checkBox.setChecked(true);
				} else {
					checkBox.setChecked(false);
				}
				checkBox.setText(title);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// Passing the prepared row as convertView makes SimpleAdapter bind onto it instead of
			// inflating a new one.
			return super.getView(position, resView, parent);
		}
	}

	/**
	 * On success the downloaded table becomes the current vocabulary, ordering is set to 1, the
	 * word count is taken from the database, the word list is reloaded and the settings are saved;
	 * on failure nothing happens.
	 */
	private void downloadVocabulary(final String tableName) {
		DownloadFenjiCiku dwl = new DownloadFenjiCiku();
		dwl.updateVocabulary(tableName, -1L, new DownloadFenjiCiku.OnDownloadCikuListener() {
			@Override
			public void success() {
				try {
					VocabularySetup.with().setCurVocabulary(tableName);
					VocabularySetup.with().checkDownload();
					VocabularySetup.with().orderby = 1;
					VocabularySetup.with().setShowDiffDefaultData();
					VocabularySetup.with().play_word_count = ReaderActivity.getDB().getVocabularyCount();

					readerActivity.reLoadWordsList();
					VocabularySetup.with().save();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void fail() {
			}
		});
	}
	//---------------------------------------
}
