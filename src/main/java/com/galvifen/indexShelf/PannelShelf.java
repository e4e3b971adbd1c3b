/*
 * Shows the user's shelf of reading items as a grid, keeps the in-memory list in step with the
 * local database, and adds server recommendations to it. Shelf rows live in mList. drawShelfData
 * rebuilds mShowList from it by inserting one banner-ad slot and padding with blank cells, and the
 * nested adapter renders mShowList, so grid positions below mList.size() match mList indexes. Taps
 * go through itemClick, which opens an item while opState is 1 or toggles its selection while
 * opState is 2 (entered by long press); the delete, save and cancel buttons act on that selection.
 * Each change to mList in this class is followed by drawShelfData and notifyDataSetChanged. Banner
 * loading follows visibility and lifecycle calls and is skipped when the vip value is nonzero and
 * the vip_hide_ads setting is nonzero.
 */
package com.galvifen.indexShelf;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galvifen.ad.BannerAdBookShelf;
import com.galvifen.content.IndexShelfView;
import com.galvifen.en.R;
import com.galvifen.en.SplashScreenActivity;
import com.galvifen.pannel.PannelBase;
import com.galvifen.reader.DataItem;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.User;
import com.galvifen.reader.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PannelShelf extends PannelBase{

	private FrameLayout headerFrameLayout;
	private GridView gridView;
	/**
	 * Full shelf rows from the database and the server, plus the ad slot once drawShelfData has
	 * run; the selection list and the click handlers use its indexes.
	 */
	private List<HashMap<String,Object>> mList;
	/**
	 * Rows handed to the adapter: mList's rows followed by blank filler maps that round the grid
	 * up to full rows.
	 */
	private List<HashMap<String, Object>> mShowList;
	private ContentGridSimpleAdapter mSimpleAdapter;
	private View opBooksBtView;
	private Button deleteBt;
	private Button saveBt;
	private Button cancelBt;
	private Button contentBt;
	/**
	 * 1 means browsing, where a tap opens the item; 2 means selection mode, where a tap toggles a
	 * checkbox and the delete, save and cancel bar is shown.
	 */
	private int opState = 1;
	/**
	 * Column count used both by the GridView and by the padding rules in drawShelfData;
	 * setShelfListViewCol keeps the two in step.
	 */
	private int colNum = 3;
	
	/**
	 * Created only when the splash-screen first-run flag is false or when initAdView runs; while
	 * it is null, drawShelfData leaves out the ad slot.
	 */
	BannerAdBookShelf adBanner;
	
	IndexShelfView indexShelfView;
	
	/**
	 * The adapter is bound to mShowList by reference, so later clears and refills of that list
	 * appear after notifyDataSetChanged without a new adapter.
	 */
	public PannelShelf(ReaderActivity context,IndexShelfView view) {
		super(context);
		this.indexShelfView = view;
		
		View.inflate(readerActivity, R.layout.pannel_50_shelf, this);
		
		headerFrameLayout = (FrameLayout)this.findViewById(R.id.header_view);
		gridView = (GridView)this.findViewById(R.id.gridView_shelf);
		
		opBooksBtView = (View)this.findViewById(R.id.op_books_view);
		
		deleteBt = (Button)this.findViewById(R.id.delete);
		saveBt = (Button)this.findViewById(R.id.save);
		cancelBt = (Button)this.findViewById(R.id.cancel);
		
		mList = new ArrayList<HashMap<String,Object>>();
		mShowList = new ArrayList<HashMap<String,Object>>();
		
		// Binds each row's "title" and "ctype" values to the title and type text views; the
		// getView override handles images, checkboxes and the ad slot.
		mSimpleAdapter = new ContentGridSimpleAdapter(readerActivity, 
				mShowList,R.layout.item_index_shelf_list,
				new String[]{"title","ctype"},
				new int[]{R.id.tv_title,R.id.tv_type});
		gridView.setAdapter(mSimpleAdapter);
		
		contentBt = (Button)this.findViewById(R.id.content_Button);
		contentBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// MyHandler handles message 20 by calling showPannelByButton(9) on the activity.
				Message msg = mHandler.obtainMessage(20,0);
				mHandler.sendMessage(msg);
			}
		});
		
		//sure delete
    	deleteBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Positions are sorted ascending and removed from the highest down, so each
				// removal leaves the lower positions pointing at the same rows; for a selection of
				// 1 and 4, row 4 goes first and row 1 is still at index 1. getSelectItem returns
				// the adapter's own list, so the sort reorders it in place.
				List<Integer> positionList = mSimpleAdapter.getSelectItem();
				Collections.sort(positionList);
				for(int i=positionList.size()-1;i>=0;i--){
					Integer p = positionList.get(i);
					// Positions at or beyond mList.size() are filler cells and are skipped.
					if(p<mList.size()){
						HashMap<String, Object> tmpMap = mList.get(p);
						ReaderActivity.getDB().deleteShelfBooks(tmpMap);
						// intValue() selects the index-based remove; passing the Integer would
						// call remove(Object) and search for an equal element instead.
						mList.remove(p.intValue());
						
						//if delete local v file;
						if("1".equals(String.valueOf(tmpMap.get("type")))){
							// Type "1" rows whose "show" value ends in ".v" name a local file,
							// which is deleted from disk along with the shelf row; a delete
							// failure is only printed.
							String fileName = String.valueOf(tmpMap.get("show"));
							if(fileName.endsWith(".v")){
								File file = new File(fileName);
								if(file.exists()){
									try {
										file.delete();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}
				
				// The selection is cleared before redrawing because the stored positions refer to
				// rows that have shifted after removal.
				mSimpleAdapter.setUnSelectItem();
				// drawShelfData drops and reinserts the ad slot and re-pads, so the grid stays
				// aligned after rows disappear.
				drawShelfData();
				mSimpleAdapter.notifyDataSetChanged();
			}
		});
    	
    	//sure save
    	saveBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the same highest-first order as delete so stored positions stay valid; each
				// row goes to saveShelfBooks and is then dropped from the in-memory shelf, with no
				// files touched.
				List<Integer> positionList = mSimpleAdapter.getSelectItem();
				Collections.sort(positionList);
				for(int i=positionList.size()-1;i>=0;i--){
					int p = positionList.get(i);
					if(p<mList.size()){
						ReaderActivity.getDB().saveShelfBooks(mList.get(p));
						// p is an int here, so this is the index-based remove.
						mList.remove(p);
					}
				}
				
				mSimpleAdapter.setUnSelectItem();
				drawShelfData();
				mSimpleAdapter.notifyDataSetChanged();
			}
		});
    	
    	//cancel op
    	cancelBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns to browsing without changing any rows, restoring the index function view
				// and hiding the operation bar that itemLongClick showed.
				opState = 1;
				
				mSimpleAdapter.setUnSelectItem();
				mSimpleAdapter.notifyDataSetChanged();
				
				readerActivity.showShelfIndexFunView(View.VISIBLE);
				opBooksBtView.setVisibility(View.GONE);
			}
		});
    	
    	//update correct checked
    	this.getUserCheckedCorrect();
    	
    	// When the first-run flag is set, no banner is built here; initAdView creates it later,
    	// and until then drawShelfData shows no ad slot.
    	if(!SplashScreenActivity.isFirstIn){
    		//banner Ad
    		readerActivity.initAD();
    		
    		adBanner = new BannerAdBookShelf(readerActivity, "YOUR_BANNER_AD_ID");
    		adBanner.setAdSize(readerActivity.getScreenSize());
    	}
	}
	
	/**
	 * Builds the banner, replacing any earlier one, starts loading it under the same vip rule as
	 * startLoadAd, and redraws so the ad slot is inserted now that adBanner is non-null.
	 */
	public void initAdView(){
		
		readerActivity.initAD();
		
		adBanner = new BannerAdBookShelf(readerActivity, "YOUR_BANNER_AD_ID");
		adBanner.setAdSize(readerActivity.getScreenSize());
		
		// A zero vip value always loads the ad; a nonzero one loads it only while the vip_hide_ads
		// setting is 0.
		if(ReaderActivity.mUser.vip == 0){
			if(adBanner!=null){adBanner.startLoadAd();}
		}else{
			long hide_vip = ReaderActivity.getDB().getConfigValueByKey("vip_hide_ads");
			if(hide_vip==0){
				if(adBanner!=null){adBanner.startLoadAd();}
			}
		}
		
		drawShelfData();
		mSimpleAdapter.notifyDataSetChanged();
	}
	
	@Override
    public void setVisibility(int visibility){
    	super.setVisibility(visibility);
    	if(visibility == View.VISIBLE){
    		if(adBanner!=null){
    			startLoadAd();
    		}
    	}else{
    		if(adBanner!=null){
    			adBanner.removeAd();
    		}
    	}
    }
	
	@Override
	protected void onVisibilityChanged(View changedView,int visibility){
		super.onVisibilityChanged(changedView, visibility);
		
		if (visibility == View.GONE){
			try {
				if(adBanner!=null){
					adBanner.removeAd();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	//open
	public void startLoadAd(){
		// Same rule as initAdView: load for a zero vip value, or for a nonzero one while
		// vip_hide_ads is 0.
		if(ReaderActivity.mUser.vip==0){
			if(adBanner!=null){adBanner.startLoadAd();}
		}else{
			long hide_vip = ReaderActivity.getDB().getConfigValueByKey("vip_hide_ads");
			if(hide_vip==0){
				if(adBanner!=null){adBanner.startLoadAd();}
			}
		}
		
	}
	
	//close
	public void removeAd(){
			
		if(adBanner!=null){
			adBanner.removeAd();
		}
	}
	
	/**
	 * Rebuilds the grid from the current mList only while the panel is visible; it does not reload
	 * from the database.
	 */
	public void onResume(){
		//refresh list
		if(this.getVisibility() == View.VISIBLE){
			drawShelfData();
			mSimpleAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The banner is removed on pause and loaded again through setVisibility or startLoadAd.
	 */
	public void onPause(){
		if(adBanner!=null){
			adBanner.removeAd();
		}
	}
	
	public void onDestroy() {
	    if (adBanner != null) {
	      adBanner.removeAd();
	    }
	}
	
	//click item
	private void itemClick(int position){
		// Browsing mode opens the row, stamps its read time in the database and, for type "12",
		// reports the read to the server; positions past mList are filler cells and are ignored.
		if(opState == 1){//jump to content
			if(position<mList.size()){
				HashMap<String,Object> map = mList.get(position);
				
				readerActivity.showContentByItem(map,1);
				
				//update latest read time
				ReaderActivity.getDB().updateShelfReadTime(mList.get(position));
				
				if("12".equals(String.valueOf(map.get("type")))){
					logToServer(String.valueOf(map.get("x_id")));
				}
			}		
		}else if(opState == 2){//select mode
			if(position<mList.size()){
				// The int position is boxed to an Integer here and in removeSelectItem, so the
				// list is searched and removed by value, not by index; a second tap on a row
				// unselects it.
				if(mSimpleAdapter.getSelectItem().contains(position)){
					
					mSimpleAdapter.removeSelectItem(position);
				}else{
					mSimpleAdapter.setSelectItem(position);
				}
				mSimpleAdapter.notifyDataSetChanged();
			}
		}
		
	}
	
	//report reading of a type 12 item
	private void logToServer(String id){
		// Nothing is sent without a user, or when uid is empty, "0" or "null"; otherwise the
		// request is fire-and-forget, as every callback is empty.
		if(ReaderActivity.mUser==null){return;}
		if(TextUtils.isEmpty(ReaderActivity.mUser.uid) || "0".equals(ReaderActivity.mUser.uid) || "null".equals(ReaderActivity.mUser.uid))
		{
		  return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", ReaderActivity.mUser.uid);
		params.addBodyParameter("nickname", ReaderActivity.mUser.nickname);
		params.addBodyParameter("rid", id);
		params.addBodyParameter("code", "YOUR_READLOG_CODE");
		HttpUtils http = new HttpUtils();
		http.send(
		 HttpRequest.HttpMethod.POST,
		 "https://www.reader-service.example/upload/readlog",
		 params,
		 new RequestCallBack<String>(){
		  @Override
		  public void onStart(){
		  }
		
		  @Override
		  public void onSuccess(ResponseInfo<String> responseInfo){
		  }
		  @Override
		  public void onFailure(HttpException e, String s){
		  }
		 });
	}
	//long click
	private void itemLongClick(int position){
		// Long press enters selection mode with the pressed row already selected, hides the index
		// function view and shows the operation bar; cancel reverses all of this.
		opState = 2;
		mSimpleAdapter.setSelectItem(position);
		
		readerActivity.showShelfIndexFunView(View.GONE);
		opBooksBtView.setVisibility(View.VISIBLE);
		mSimpleAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Holds the panel through a WeakReference so queued messages do not keep the panel reachable
	 * after it is discarded.
	 */
	static class MyHandler extends Handler{
    	WeakReference<PannelShelf> mThis;
    	MyHandler(PannelShelf ctt) {
    		mThis = new WeakReference<PannelShelf>(ctt);
		}
    	
    
		@Override
		public void handleMessage(Message msg) {
			PannelShelf t = mThis.get();			
			
			switch(msg.what){
				
				case 20://show pannel
					t.readerActivity.showPannelByButton(9);
					break;
				
				// For message 10, obj must be an Integer index into mList; the row is opened and
				// its read time updated, as itemClick does in browsing mode.
				case 10://show content at position msg.obj
					t.readerActivity.showContentByItem(t.mList.get((Integer)msg.obj),1);
					
					//update latest read time
					ReaderActivity.getDB().updateShelfReadTime(t.mList.get((Integer)msg.obj));
					break;
			}
		}
    }
    
	/**
	 * Field initializers run before the constructor body, so the handler exists before the content
	 * button's listener can post to it.
	 */
	private Handler mHandler = new MyHandler(this);
	
	/**
	 * Reloads the shelf from the database, then asks the server for essay and AI recommendations
	 * only while their config flags are not 1; each flag is set to 1 after a successful response,
	 * so those fetches stop once they have succeeded.
	 */
	public void initShelfData(){
		updateShelfList();
		
		long is_essay_loaded = ReaderActivity.getDB().getConfigValueByKey("loaded_essay");
    	if(is_essay_loaded!=1){
    		loadEssayData();
    	}
    	
    	long is_ai_loaded = ReaderActivity.getDB().getConfigValueByKey("loaded_ai");
    	if(is_ai_loaded!=1){
    		loadAIData();
    	}
	}
	
	public void updateShelfList(){
		// Clearing first replaces the in-memory shelf with the database rows, dropping any ad slot
		// or server rows not stored there.
		mList.clear();
		mList.addAll(ReaderActivity.getDB().loadLocalShelfData());
		drawShelfData();
		mSimpleAdapter.notifyDataSetChanged();
	}
	
	private void drawShelfData(){
		// hide_ad ends up 1 when the ad slot should be shown, that is for a zero vip value or for
		// a nonzero one with vip_hide_ads 0; it is forced to 0 while no banner exists.
		long hide_ad = ReaderActivity.mUser.vip!=0?ReaderActivity.getDB().getConfigValueByKey("vip_hide_ads"):0;
		if(hide_ad==0){
			hide_ad = 1;
		}else{
			hide_ad = 0;
		}
		if(adBanner==null){
			hide_ad = 0;
		}
		mShowList.clear();
		
		//remove ad
		for(int i=0,c=mList.size();i<c;i++){
			if("21".equals(String.valueOf(mList.get(i).get("type")))){
				mList.remove(i);
				break;
			}
		}
		
		// The slot goes after the third row, or after all rows when there are three or fewer; for
		// five rows b0 to b4 the result is b0, b1, b2, ad, b3, b4. mList is then replaced with
		// this list, so it carries the slot and its indexes keep matching grid positions.
		if(hide_ad==1){
			int size = mList.size();
			
			if(size<=0){
				DataItem dataItem = new DataItem();
				dataItem.type = 21;
				mShowList.add(dataItem.getMap());
			}else if(size>0&&size<=3){
				mShowList.addAll(mList);
				DataItem dataItem = new DataItem();
				dataItem.type = 21;
				mShowList.add(dataItem.getMap());
			}else{
				for(int i=0;i<size;i++){
					if(i==3){
						DataItem dataItem = new DataItem();
						dataItem.type = 21;
						mShowList.add(dataItem.getMap());
					}
					mShowList.add(mList.get(i));
				}
			}

			mList.clear();
			mList.addAll(mShowList);
		}else{
			mShowList.addAll(mList);
		}

		// Padding is counted from mList, which includes the ad slot when shown. With two columns,
		// fewer than 8 cells are filled to 8, more than 8 are made even, and exactly 8 is left as
		// is.
		if(colNum == 2){
			int size = mList.size();
			if(size<8){
				for(int i=size;i<8;i++){
					DataItem item = new DataItem();
					mShowList.add(item.getMap());
				}
			}else if(size>8){
				if(size%2!=0){
					DataItem item = new DataItem();
					mShowList.add(item.getMap());
				}
			}
		}else if(colNum == 3){
			// With three columns, fewer than 12 cells are filled to 12 and more than 12 are
			// rounded up to a multiple of 3; five rows plus the ad slot make 6 cells and get 6
			// fillers, while 14 cells get one filler to make 15.
			int size = mList.size();
			if(size<12){
				for(int i=size;i<12;i++){
					DataItem item = new DataItem();
					mShowList.add(item.getMap());
				}
			}else if(size>12){
				//pad the last row
				while(size%3!=0){
					size++;
					DataItem item = new DataItem();
					mShowList.add(item.getMap());
				}
			}
		}
	}
	
	//grid col num
	public void setShelfListViewCol(int num){
		// Padding depends on colNum, so the grid must be redrawn after the column count changes.
		this.colNum = num;
		gridView.setNumColumns(num);
		drawShelfData();
		mSimpleAdapter.notifyDataSetChanged();
	}
	
	/**
	 * update shelf data from server
	 */
	int load_count = 0;
	/**
	 * Counts every call; a failed request calls loadData again only while the count is below 5,
	 * and the count is not reset here, so after five counted calls failures are no longer retried.
	 */
	public void loadData(){
		load_count ++;
		
		// User.level is sent as the stage unchanged, unlike the other loaders, which send 6 for
		// level 0.
		int level_id = User.level;
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("stage", String.valueOf(level_id));
		params.addBodyParameter("code", "YOUR_SHELF_CODE");
    	HttpUtils http = new HttpUtils();
    	http.send(
    	          HttpRequest.HttpMethod.POST,
    	          "https://www.reader-service.example/reader/load/shelfrecommend/4000",
    	          params,
    	    new RequestCallBack<String> () {
    	      @Override
    	      public void onStart() {
    	      }

    	      @Override
    	      public void onSuccess(ResponseInfo<String> responseInfo) {
    	    	  String response = responseInfo.result;
    	        try {
    	            JSONObject resJson = new JSONObject(response);
    	            String result = resJson.getString("r");
    	            // Only "success" changes anything; "nomore" and any other value are ignored.
    	            if(result.equals("success")){
    	            	JSONArray data = resJson.getJSONArray("data");
    	            	for(int i=0;i<data.length();i++){
    	            		JSONObject row = data.getJSONObject(i);
    	            		HashMap<String,Object> tmpMap = DataItem.getMap(row);
    	            		
    	            		//check if items duplicated
    	            		boolean fill = true;
    	            		// A row counts as a duplicate when both x_id and type match, compared
    	            		// as strings, with a row already in mList; only new rows are appended
    	            		// and saved through saveContentInfo.
    	            		String xid = String.valueOf(tmpMap.get("x_id"));
    	            		String type = String.valueOf(tmpMap.get("type"));
    	            		for(HashMap<String,Object> tmpModel : mList){
    	            			String tmpId = String.valueOf(tmpModel.get("x_id"));
    	            			String tmpType = String.valueOf(tmpModel.get("type"));
    	            			
    	            			if(tmpId.equals(xid) && tmpType.equals(type)){
    	            				fill=false;
    	            				break;
    	            			}
    	            		}
    	            		
    	            		if(fill){
    	            			mList.add(tmpMap);
    	            			ReaderActivity.getDB().saveContentInfo(tmpMap);
    	            		}
    	            	}
    	            	// Redraws once after the whole batch, while the other loaders redraw after
    	            	// each added row.
    	            	drawShelfData();
    	            	mSimpleAdapter.notifyDataSetChanged();
    	            	
    	            	//mark first shelf loaded
    	            	ReaderActivity.getDB().updateConfig("_key='loaded_first_shelf'", "loaded_first_shelf",1L);
    	            }else if(result.equals("nomore")){
    	            }else{
    	            }
    	        } catch (JSONException e) {
    	          e.printStackTrace();
    	        }
    	      }

    	      @Override
    	      public void onFailure(HttpException error, String msg) {
    	    	  // Retries at once, with no delay and the same parameters, while fewer than five
    	    	  // calls have been counted.
    	    	  if(load_count<5){
    	    		  loadData();
    	    	  }
    	      }

    	    });
	}
	
	/**
	 * load essay data
	 */
	public void loadEssayData(){
		// Level 0 is sent as stage 6; any other level is sent as is.
		int level_id = User.level;
		int l_id = 0;
		if(level_id==0){
			l_id = 6;
		}else{
			l_id = level_id;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("stage", String.valueOf(l_id));
		params.addBodyParameter("code", "YOUR_SHELF_CODE");
    	HttpUtils http = new HttpUtils();
    	http.send(
    			HttpRequest.HttpMethod.POST,
    			"https://www.reader-service.example/reader/load/shelfrecommend/5000",
    			params,
    			new RequestCallBack<String> () {
    	      @Override
    	      public void onStart() {
    	      }

    	      @Override
    	      public void onSuccess(ResponseInfo<String> responseInfo) {
    	    	  
    	    	  String response = responseInfo.result;
    	        try {
    	            JSONObject resJson = new JSONObject(response);
    	            String result = resJson.getString("r");
    	            if(result.equals("success")){
    	            	JSONArray data = resJson.getJSONArray("data");
    	            	for(int i=0;i<data.length();i++){
    	            		JSONObject row = data.getJSONObject(i);
    	            		HashMap<String,Object> tmpMap = DataItem.getMap(row);
    	            		
    	            		//check if items duplicated
    	            		boolean fill = true;
    	            		String xid = String.valueOf(tmpMap.get("x_id"));
    	            		String type = String.valueOf(tmpMap.get("type"));
    	            		for(HashMap<String,Object> tmpModel : mList){
    	            			String tmpId = String.valueOf(tmpModel.get("x_id"));
    	            			String tmpType = String.valueOf(tmpModel.get("type"));
    	            			
    	            			if(tmpId.equals(xid) && tmpType.equals(type)){
    	            				fill=false;
    	            				break;
    	            			}
    	            		}
    	            		
    	            		// Each new row is appended and the grid redrawn immediately, so
    	            		// drawShelfData runs once per added row.
    	            		if(fill){
    	            			//add item to shelf
    	            			mList.add(tmpMap);
    	            			drawShelfData();
    	            			mSimpleAdapter.notifyDataSetChanged();
    	            		}
    	            		
    	            		//add db content
    	            		ReaderActivity.getDB().saveContentInfo(tmpMap);
    	            	}
    	            	//update config, essay set
    	            	ReaderActivity.getDB().updateConfig("_key='loaded_essay'", "loaded_essay",1L);
    	            }else if(result.equals("nomore")){
    	            }else{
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
	 * load AI data
	 */
	public void loadAIData(){
		// Level 0 is sent as stage 6, as in the essay loader.
		int level_id = User.level;
		int l_id = 0;
		if(level_id==0){
			l_id = 6;
		}else{
			l_id = level_id;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("stage", String.valueOf(l_id));
		params.addBodyParameter("code", "YOUR_SHELF_CODE");
    	HttpUtils http = new HttpUtils();
    	http.send(
    			HttpRequest.HttpMethod.POST,
    			"https://www.reader-service.example/reader/load/shelfrecommend/6000",
    			params,
    			new RequestCallBack<String> () {
    	      @Override
    	      public void onStart() {
    	      }

    	      @Override
    	      public void onSuccess(ResponseInfo<String> responseInfo) {
    	    	  
    	    	  String response = responseInfo.result;
    	        try {
    	            JSONObject resJson = new JSONObject(response);
    	            String result = resJson.getString("r");
    	            if(result.equals("success")){
    	            	JSONArray data = resJson.getJSONArray("data");
    	            	for(int i=0;i<data.length();i++){
    	            		JSONObject row = data.getJSONObject(i);
    	            		HashMap<String,Object> tmpMap = DataItem.getMap(row);
    	            		
    	            		//check if items duplicated
    	            		boolean fill = true;
    	            		String xid = String.valueOf(tmpMap.get("x_id"));
    	            		String type = String.valueOf(tmpMap.get("type"));
    	            		for(HashMap<String,Object> tmpModel : mList){
    	            			String tmpId = String.valueOf(tmpModel.get("x_id"));
    	            			String tmpType = String.valueOf(tmpModel.get("type"));
    	            			
    	            			if(tmpId.equals(xid) && tmpType.equals(type)){
    	            				fill=false;
    	            				break;
    	            			}
    	            		}
    	            		
    	            		if(fill){
    	            			//add item to front of shelf
    	            			mList.add(0, tmpMap);
    	            			drawShelfData();
    	            			mSimpleAdapter.notifyDataSetChanged();
    	            		}
    	            		
    	            		//add db content
    	            		ReaderActivity.getDB().saveContentInfo(tmpMap);
    	            	}
    	            	//update config, ai set
    	            	ReaderActivity.getDB().updateConfig("_key='loaded_ai'", "loaded_ai",1L);
    	            }else if(result.equals("nomore")){
    	            }else{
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
	
	/*===================================================================*/
	/**
	 * load ting data
	 */
	public void loadNewTingData(){
		// Works like the essay loader apart from the request it sends and the loaded_first_ting
		// flag it sets on success.
		int level_id = User.level;
		int l_id = 0;
		if(level_id==0){
			l_id = 6;
		}else{
			l_id = level_id;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("stage", String.valueOf(l_id));
		params.addBodyParameter("code", "YOUR_SHELF_CODE");
    	HttpUtils http = new HttpUtils();
    	http.send(
    			HttpRequest.HttpMethod.POST,
    			"https://www.reader-service.example/reader/load/shelfrecommend/3000",
    			params,
    			new RequestCallBack<String> () {
    	      @Override
    	      public void onStart() {
    	      }

    	      @Override
    	      public void onSuccess(ResponseInfo<String> responseInfo) {
    	    	  
    	    	  String response = responseInfo.result;
    	        try {
    	            JSONObject resJson = new JSONObject(response);
    	            String result = resJson.getString("r");
    	            if(result.equals("success")){
    	            	JSONArray data = resJson.getJSONArray("data");
    	            	for(int j=0;j<data.length();j++){
    	            		JSONObject row = data.getJSONObject(j);
    	            		HashMap<String,Object> tmpMap = DataItem.getMap(row);
    	            		//check if items duplicated
		            		boolean fill = true;
		            		String xid = String.valueOf(tmpMap.get("x_id"));
		            		String type = String.valueOf(tmpMap.get("type"));
		            		for(HashMap<String,Object> tmpModel : mList){
		            			String tmpId = String.valueOf(tmpModel.get("x_id"));
		            			String tmpType = String.valueOf(tmpModel.get("type"));
		            			
		            			if(tmpId.equals(xid) && tmpType.equals(type)){
		            				fill=false;
		            				break;
		            			}
		            		}
		            		
		            		if(fill){
		            			//add item to shelf
		            			mList.add(tmpMap);
		            			drawShelfData();
		            			mSimpleAdapter.notifyDataSetChanged();
		            		}
    	            		
    	            		//db
    	            		ReaderActivity.getDB().saveContentInfo(tmpMap);
    	            	}
    	            	//mark first ting loaded
    	            	ReaderActivity.getDB().updateConfig("_key='loaded_first_ting'", "loaded_first_ting",1L);
    	            }else if(result.equals("nomore")){
    	            }else{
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
	
	/*=======================================================================*/
	//gridiew show content
	private class ContentGridSimpleAdapter extends SimpleAdapter{
		/**
		 * mResource is the item layout inflated for new cells; existing cells come back through
		 * convertView.
		 */
		private LayoutInflater mInflater;
		private int mResource;
		/**
		 * Selected positions are grid positions, which equal mList indexes for real rows; they are
		 * stored as boxed Integers so removeSelectItem removes by value.
		 */
		private List<Integer> mSelectedItemPosition = new ArrayList<Integer>();
		/**
		 * Maps each recycled image or checkbox view to the position it was last bound to; getView
		 * overwrites the entry on every bind, so the shared listeners below read the current
		 * position.
		 */
		private HashMap<ImageView,Integer>imageViewMap = new HashMap<ImageView,Integer>();
		private HashMap<CheckBox,Integer>checkBoxMap = new HashMap<CheckBox,Integer>();
		/**
		 * The cell that currently holds the banner view, so the banner can be detached from it
		 * before it is attached to another cell.
		 */
		private ViewGroup mBannerContainer;

		public ContentGridSimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mResource = resource;
		}
		
		@Override
		public void setViewText(TextView v,String text){
			// Every line-break style becomes <br /> and the text is rendered as HTML; "\r\n" and
			// "\n\r" are replaced first so each pair becomes one break, since replacing "\n" first
			// would leave the "\r" to make a second break.
			text = text.replace("\r\n", "<br />");
			text = text.replace("\n\r", "<br />");
			text = text.replace("\n", "<br />");
			text = text.replace("\r", "<br />");
			v.setText(Html.fromHtml(text));
		}
		private OnClickListener onCheckBoxClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Looks up the view's last bound position and handles it as a tap; it also calls
				// closeGame on the index view, as the image listeners do.
				int position = checkBoxMap.get((CheckBox) v);
				itemClick(position);
				indexShelfView.closeGame();
			}
		};
		
		private OnClickListener onImageClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = imageViewMap.get((ImageView) v);
				itemClick(position);
				indexShelfView.closeGame();
			}
		};
		
		private OnLongClickListener onImageLongClickListener = new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				int position = imageViewMap.get((ImageView) v);
				itemLongClick(position);
				indexShelfView.closeGame();
				return true;
			}
		};
		
		private OnTouchListener onImageTouchListener = new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Darkens the cover by 20 on each colour channel while pressed and restores it on
				// release or cancel. Returning true for moves consumes them, while returning false
				// for other events lets the click and long-click listeners still fire.
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						changeLight((ImageView) v,-20);
						break;
					case MotionEvent.ACTION_UP:
				    	changeLight((ImageView) v,0);
						indexShelfView.closeGame();
				    	break;
					case MotionEvent.ACTION_MOVE:
						return true;
					case MotionEvent.ACTION_CANCEL:
				    	changeLight((ImageView) v,0);
				    	break;
				    default:
				    	break;
				}
				return false;
			}
		};

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each cell is reset first because views are recycled: checkbox, image and red dot
			// start hidden, and the image and checkbox are mapped to this position.
			HashMap<String, Object> item = (HashMap<String, Object>)getItem(position);
			//21 ad slot, 0 empty filler
			
			String type = String.valueOf(item.get("type"));
			
			FrameLayout view;
			if(convertView == null){
				view = (FrameLayout) mInflater.inflate(mResource, null);
			} else {
				view = (FrameLayout) convertView;
			}
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox2);
			checkBox.setVisibility(View.GONE);
			ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
			imageView.setVisibility(View.GONE);
			ImageView reddotView = (ImageView)view.findViewById(R.id.imageView_reddot);
			reddotView.setVisibility(View.GONE);
			ViewGroup bannercontainView = (ViewGroup)view.findViewById(R.id.bannerContainer);
			
			imageViewMap.put(imageView, position);
			checkBoxMap.put(checkBox, position);
			
			// Positions at or past mList.size() are filler cells and skip this block.
			if(position < mList.size()){
				// In selection mode each real row shows its checkbox; otherwise a type "16" row
				// shows the red dot while correct_user_checked is 0.
				if(opState == 2){
					checkBox.setVisibility(View.VISIBLE);
				}else{
					//新增用户回答的标示-红点,如果该用户此刻有题未作答
                    if("16".equals(type)){
                        if(ReaderActivity.correct_user_checked==0){
                            reddotView.setVisibility(View.VISIBLE);
                        }
                    }
				}
				
				if(mSelectedItemPosition.contains(position)){
					checkBox.setChecked(true);
				}else{
					checkBox.setChecked(false);
				}
				
				// String.valueOf turns a missing icon into the text "null", which is not empty, so
				// for types outside 6, 7 and 8 only an empty icon string shows the title.
				String icon = String.valueOf(item.get("icon"));
				
				TextView tv = (TextView) view.findViewById(R.id.tv_title);
				
				if("6".equals(type) || "7".equals(type) || "8".equals(type)){
					tv.setVisibility(View.VISIBLE);
				}else{
					tv.setVisibility(View.GONE);
					if(TextUtils.isEmpty(icon)){
						tv.setVisibility(View.VISIBLE);
					}
				}
				
				imageView.setVisibility(View.VISIBLE);	
				String imageUrl = Util.checkUrl(icon);
				
				// Covers use a placeholder per type group: a video image for "1", a web-book image
				// for "6", "7" and "8", and a book image for the other listed types; each of these
				// groups gets the touch, click, long-click and checkbox listeners.
				if("1".equals(type)){//video
					Picasso.get().load(imageUrl).tag(imageUrl).placeholder(R.drawable.video).error(R.drawable.video).fit().centerCrop().into(imageView);
					imageView.setOnTouchListener(onImageTouchListener);
					imageView.setOnClickListener(onImageClickListener);
					imageView.setOnLongClickListener(onImageLongClickListener);
					checkBox.setOnClickListener(onCheckBoxClickListener);
					
					bannercontainView.setVisibility(View.GONE);
				}else if("6".equals(type) || "7".equals(type) || "8".equals(type)){
					Picasso.get().load(imageUrl).tag(imageUrl).placeholder(R.drawable.book_web).error(R.drawable.book_web).fit().centerCrop().into(imageView);
					imageView.setOnTouchListener(onImageTouchListener);
					imageView.setOnClickListener(onImageClickListener);
					imageView.setOnLongClickListener(onImageLongClickListener);
					checkBox.setOnClickListener(onCheckBoxClickListener);
					
					bannercontainView.setVisibility(View.GONE);
				}else if("12".equals(type) || "4".equals(type) || "5".equals(type) || "2".equals(type) || "3".equals(type)
						|| "16".equals(type) || "18".equals(type) || "20".equals(type) || "30".equals(type) ){
					Picasso.get().load(imageUrl).tag(imageUrl).placeholder(R.drawable.book_s).error(R.drawable.book_s).fit().centerCrop().into(imageView);
					imageView.setOnTouchListener(onImageTouchListener);
					imageView.setOnClickListener(onImageClickListener);
					imageView.setOnLongClickListener(onImageLongClickListener);
					checkBox.setOnClickListener(onCheckBoxClickListener);
					
					bannercontainView.setVisibility(View.GONE);
				}
			}
			
			// The ad slot shows a waiting placeholder and has all listeners cleared so it cannot
			// be opened or selected. The banner view is detached from the cell that last held it
			// and added here only if this cell's container has no children, after which this cell
			// is remembered as its holder.
			if("21".equals(type)){//ad
				Picasso.get().load("https://www.reader-service.example/").tag("https://www.reader-service.example/").placeholder(R.drawable.wait_5).fit().centerCrop().into(imageView);
				imageView.setOnTouchListener(null);
				imageView.setOnClickListener(null);
				imageView.setOnLongClickListener(null);
				checkBox.setOnClickListener(null);
				
				if(mBannerContainer!=null){
					mBannerContainer.removeView(adBanner);
				}
				
				if(bannercontainView.getChildCount()<=0){
					bannercontainView.addView(adBanner);
					mBannerContainer = bannercontainView;
				}
				
				bannercontainView.setVisibility(View.VISIBLE);
			}else if("0".equals(type)){
				Picasso.get().load("https://www.reader-service.example/").tag("https://www.reader-service.example/").placeholder(R.drawable.noimage).error(R.drawable.noimage).fit().centerCrop().into(imageView);
				imageView.setOnTouchListener(null);
				imageView.setOnClickListener(null);
				imageView.setOnLongClickListener(null);
				checkBox.setOnClickListener(null);
				
				bannercontainView.setVisibility(View.GONE);
			}
			
			// SimpleAdapter reuses the prepared view as convertView and binds "title" and "ctype"
			// into it through the setViewText override.
			return super.getView(position, view, parent);
		}

		/**
		 * Returns the live list, not a copy, so callers that sort it reorder the adapter's
		 * selection.
		 */
		public List<Integer> getSelectItem() {
			return mSelectedItemPosition;
		}

		public void setSelectItem(Integer position) {
			mSelectedItemPosition.add(position);
		}
		
		public void removeSelectItem(Integer position){
			// position is an Integer, so this is remove(Object) and drops the matching value
			// rather than the element at that index.
			mSelectedItemPosition.remove(position);
		}
		
		public void setUnSelectItem() {
			mSelectedItemPosition.clear();
		}
	}
	
	/**
	 * Consumes every touch event it receives and takes no action on any of them.
	 */
	View.OnTouchListener onTouchListener = new OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();

			switch(action){
				case MotionEvent.ACTION_UP:
					break;
				default:
					break;
			}
			return true;
		}
	};
	
	float startX;
	float startY;
	long startMesc;
	
	/**
	 * Asks the server for the user's user_checked value; nothing is sent when uid is empty, "0" or
	 * "null". On success the value replaces ReaderActivity.correct_user_checked only while that is
	 * currently 1, and the grid is refreshed so type "16" cells show the red dot when the new
	 * value is 0.
	 */
	private void getUserCheckedCorrect(){
        //如果没有uid,不做请求
        if(TextUtils.isEmpty(ReaderActivity.mUser.uid) || "0".equals(ReaderActivity.mUser.uid) || "null".equals(ReaderActivity.mUser.uid))
        {
          return;
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", ReaderActivity.mUser.uid);
        HttpUtils http = new HttpUtils();
        http.send(
                HttpRequest.HttpMethod.POST,
                "https://www.reader-service.example/oral/get_correct_checked",
                params,
                new RequestCallBack<String>(){

                    @Override
                    public void onStart(){
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo){
                        String response = responseInfo.result;
                        JSONObject resJson = null;
                        try {
                            resJson = new JSONObject(response);
                            String result = resJson.getString("r");
                            if(result.equals("success")){//更新 user_checked
                                if(ReaderActivity.correct_user_checked==1){
                                    ReaderActivity.correct_user_checked = resJson.getInt("user_checked");
                                    mSimpleAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading){

                    }

                    @Override
                    public void onFailure(HttpException e, String s){

                    }
                });
    }
	
	/**
	 * Applies a colour matrix that adds brightness to the red, green and blue offsets and leaves
	 * alpha alone; -20 lowers each channel by 20 on the 0 to 255 scale, and 0 gives the identity,
	 * which undoes the press effect.
	 */
	private void changeLight(ImageView imageView, int brightness) {  
	   try{
		   ColorMatrix colorMatrix = new ColorMatrix(new float[] {
	                1, 0, 0, 0, brightness,
	                0, 1, 0, 0, brightness,
	                0, 0, 1, 0, brightness,
	                0, 0, 0, 1, 0 });
		   colorMatrix.set(new float[] { 1, 0, 0, 0,brightness,
		                0, 1, 0, 0, brightness,
		                0, 0, 1, 0, brightness, 0, 0, 0, 1, 0 });
		   imageView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
	   }catch(Exception e){
		   e.printStackTrace();
	   }
	}
}
