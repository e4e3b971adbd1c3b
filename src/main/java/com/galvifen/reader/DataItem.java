/*
 * Turns content item data into a string-keyed HashMap for display, either from a DataItem's own
 * fields (instance getMap) or straight from a JSONObject (static getMap). Both paths end in
 * setTypeName, which adds a "ctype" category label worked out from the type and subtype codes. The
 * two paths differ in value types: the instance map keeps Integer and Long fields, while the JSON
 * map holds the strings read from the JSON, with mixed-type defaults for absent keys.
 */
package com.galvifen.reader;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DataItem {
	public Integer xilie_table_id;
	public Integer type;
	public Integer subtype;
	public Integer x_id;
	public String pages;
	public Integer page_id;
	public Integer p_num;
	public String icon;
	public String main_icon;
	public String url;
	public String show;
	public String title;
	public String from;
	public String author;
	
	public String category;
	
	public String subject;
	
	public String content;
	public Integer level;
	public String live_url;
	public Integer live;
	public Integer teacher_uid;
	public Long timestamp;
	
	public Integer hOff;
	public Integer hVip;
	public Integer isVip;
	public String fzm;
	public Integer toMapData;

	/**
	 * Unlike the field, the icon key is written as "main-icon". The values keep their Integer or
	 * Long types.
	 */
	public HashMap<String, Object> getMap() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("xilie_table_id", xilie_table_id);
		map.put("type", type);
		map.put("subtype", subtype);
		map.put("x_id", x_id);
		map.put("pages", pages);
		map.put("page_id", page_id);
		map.put("icon", icon);
		map.put("main-icon", main_icon);
		map.put("url", url);
		// TextUtils.isEmpty is true for null or "", so an unset show falls back to url. For
		// example, show "" with url "a.mp4" gives show "a.mp4".
		if(TextUtils.isEmpty(show)){
			map.put("show", url);
		}else {
			map.put("show", show);
		}
		map.put("title", title);
		map.put("subject", subject);
		map.put("content", content);
		map.put("level", level);
		map.put("live_url", live_url);
		map.put("live", live);
		map.put("teacher_uid", teacher_uid);
		map.put("timestamp", timestamp);
		map.put("from", from);
		map.put("author", author);
		map.put("category", category);
		map.put("p_num", p_num);
		
		map.put("hOff", hOff);
		map.put("hVip", hVip);
		map.put("isVip", isVip);
		map.put("fzm", fzm);
		map.put("toMapData", toMapData);
		
		// String.valueOf turns a null type into "null", which matches no branch and leaves ctype
		// "".
		setTypeName(map, String.valueOf(type), String.valueOf(subtype));
		return map;
	}
	
	/**
	 * Puts "" first so every call leaves a ctype key, then overwrites it on a match. Types outside
	 * the listed codes (for example 3 or 9) keep "". Type 12 alone depends on subtype: 1 and 2
	 * pick different labels, and any other subtype stays "".
	 */
	private static void setTypeName(HashMap<String, Object> map, String type, String subtype) {
		map.put("ctype", "");
		if ("1".equals(type)) {
			map.put("ctype", "视频");
		} else if ("2".equals(type)) {
			map.put("ctype", "绘本");
		} else if ("4".equals(type) || "5".equals(type)) {
			map.put("ctype", "小说");
		} else if ("6".equals(type) || "7".equals(type) || "8".equals(type)) {
			map.put("ctype", "网页");
		} else if ("10".equals(type)) {
			map.put("ctype", "词典");
		} else if ("12".equals(type)) {
			map.put("ctype", "");// 特殊
			if ("1".equals(subtype)) {
				map.put("ctype", "有声书");
			} else if ("2".equals(subtype)) {
				map.put("ctype", "课程");
			}
		} else if ("16".equals(type)) {
			map.put("ctype", "口语写作");
		} else if ("18".equals(type)) {
			map.put("ctype", "听力");
		} else if ("20".equals(type)) {
			map.put("ctype", "词汇短文");
		} else if ("30".equals(type)) {
			map.put("ctype", "AI读写");
		}
	}
	
	public static HashMap<String, Object> getMap(JSONObject data) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		try {
			// type and x_id use getString without has(), so a missing key throws JSONException. It
			// is caught below and the partial map is returned: without "type" the map is empty,
			// and without "x_id" only type and subtype are present and there is no ctype.
			String type = data.getString("type");
			// Data carrying only type gets subtype "1", the same default the constructor uses.
			String subtype=data.has("subtype")? data.getString("subtype"): "1";//兼容只有type的数据
			
			map.put("type", type);
			map.put("subtype", subtype);
			map.put("x_id", data.getString("x_id"));
			map.put("pages", data.has("pages")? data.getString("pages"): "");
			// Defaults differ in type from the parsed values. Here and for teacher_uid, timestamp,
			// hOff, hVip and isVip the fallback is a number, while p_num and toMapData fall back
			// to the strings "0". Readers of this map must not assume a single value type per key.
			map.put("page_id", data.has("page_id")? data.getString("page_id"): 1 );
			map.put("icon", data.has("icon")? data.getString("icon"): "");
			map.put("main-icon", data.has("main-icon")? data.getString("main-icon"): "");
			map.put("url", data.has("url")? data.getString("url"): "");
			// Unlike the instance method, this only checks that "show" exists, so an empty "show"
			// string stays empty instead of falling back to url.
			if(data.has("show")){
				map.put("show", data.getString("show"));
			}else {
				map.put("show", data.has("url")? data.getString("url"): "");
			}
			map.put("title", data.has("title")? data.getString("title"): "");
			map.put("subject", data.has("subject")? data.getString("subject"): "");
			map.put("content", data.has("content")? data.getString("content"): "");
			map.put("level", data.has("level")? data.getString("level"): "");
			map.put("live_url", data.has("live_url")? data.getString("live_url"): "");
			map.put("live", data.has("live")? data.getString("live"): "");
			map.put("teacher_uid", data.has("teacher_uid")? data.getString("teacher_uid"): 0);
			map.put("timestamp", data.has("timestamp")? data.getString("timestamp"): 0L);
			// The JSON key is "_from", but the map key is "from".
			map.put("from", data.has("_from")? data.getString("_from"): "");
			map.put("author", data.has("author")? data.getString("author"): "");
			map.put("category", data.has("category")? data.getString("category"): "");
			map.put("p_num", data.has("p_num")? data.getString("p_num"): "0");
			
			map.put("hOff", data.has("hOff")? data.getString("hOff"): 0);
			map.put("hVip", data.has("hVip")? data.getString("hVip"): 0);
			map.put("isVip", data.has("isVip")? data.getString("isVip"): 0);
			map.put("fzm", data.has("fzm")? data.getString("fzm"): "");
			map.put("toMapData", data.has("toMapData")? data.getString("toMapData"): "0");
			
			setTypeName(map, type, subtype);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * Defaults mirror the JSON path: subtype and page_id start at 1, and strings start empty, so
	 * getMap never outputs null for these fields.
	 */
	public DataItem() {
		this.xilie_table_id = 0;
		this.type = 0;
		this.subtype=1;
		this.x_id = 0;
		this.pages = "";
		this.page_id = 1;
		this.p_num = 0;
		this.icon = "";
		this.main_icon = "";
		this.url = "";
		this.show = "";
		this.title = "";
		this.from = "";
		this.author = "";
		this.category = "";
		this.subject = "";
		this.content = "";
		this.level = 0;
		this.live_url = "";
		this.live = 0;
		this.teacher_uid = 0;
		this.timestamp = 0L;
		
		this.hOff = 0;
		this.hVip = 0;
		this.isVip = 0;
		this.fzm = "";
		this.toMapData = 0;
	}
	
}
