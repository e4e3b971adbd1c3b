package com.galvifen.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.galvifen.reader.AESUtils;
import com.galvifen.reader.AiSetup;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.User;
import com.galvifen.reader.VocabularySetup;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DBManager {
	private SQLiteDatabase db;
	
	public void saveOcrWords(final JsonArray words_json, final boolean add)
	{
		ReaderActivity.getExecutorService().execute(new Runnable() {
			public void run() {
				// Every write in this class runs on the shared executor and locks this instance,
				// so two batches never interleave their reads and inserts.
				synchronized( DBManager.this )
				{
			        try
			        {
			        	// With no open database the batch is dropped without any error.
			        	if( db==null )
			        	{
			        		return;
			        	}
			        	// Any exception below is swallowed by the inner catch, so
			        	// setTransactionSuccessful is skipped and endTransaction rolls back the
			        	// whole batch, including the optime reset.
			        	db.beginTransaction();
			        	try{
				        	// when not adding, reset optime of every word in the current table
				        	if( !add )
				        	{
				        		// When add is false, every row's optime is zeroed first, so
				        		// afterwards only the words in this batch carry a nonzero optime.
				        		if( VocabularySetup.with().curTableIsCommon() )
				        		{
				        			ContentValues values = new ContentValues();
									values.put("optime", 0);
									// The where clause "1" matches every row of the table.
									db.update( VocabularySetup.with().commonTalbe(), values, "1", null );
				        		}
				        		else{
						    		ContentValues values = new ContentValues();
									values.put("optime", 0);
									db.update( VocabularySetup.with().cur_vocabulary, values, "1", null );
				        		}
				        	}
				        	// Seconds since the epoch, shared by every word in this batch.
				        	Long now = (System.currentTimeMillis()/1000);
							JsonObject obj;
							for( int i=0; i<words_json.size(); i++ )
							{
								String title="";
								String ips="";
								String explain="";
								try{
									obj = words_json.get(i).getAsJsonObject();
									// An entry missing any of the three keys keeps empty fields
									// and is skipped below. An element that is not an object
									// throws, which rolls back the batch.
									if( obj.has("word") && obj.has("IPS") && obj.has("explain") )
									{
										title = obj.get("word").getAsString();
										ips = obj.get("IPS").getAsString();
										explain = obj.get("explain").getAsString();
									}
								}catch(Exception e){
									throw new RuntimeException(e);
								}
								if( !TextUtils.isEmpty(title) && !TextUtils.isEmpty(ips) && !TextUtils.isEmpty(explain) )
								{
									// This puts a break before every run of Latin letters, so each
									// part-of-speech tag starts its own piece. Example: "n.1 v.2"
									// becomes "<br/>n.1 <br/>v.2". Meaning text that itself holds
									// Latin letters is also cut at each word.
									explain = explain.replaceAll("([a-zA-Z]+)", "<br/>$1");
									// The leading break leaves an empty first piece, which the
									// blank check below skips.
									String[] explains = explain.split("<br/>");
									String content = "";
									String acce;
									String pos;
									for( int j=0; j<explains.length; j++ )
									{
										if( !TextUtils.isEmpty(explains[j].trim()) )
										{
											// A piece of the form "letters.rest" gives pos
											// "letters." and the trimmed rest. Any other piece
											// goes whole into acce with an empty pos. Example:
											// "n.1 " gives ("n.", "1").
											Pattern pattern = Pattern.compile( "^([a-zA-Z]+)\\.(.*)$" );
											Matcher matcher = pattern.matcher( explains[j] );
											acce ="";
											pos ="";
											if( matcher.find() )
											{
												pos = matcher.group(1)+".";
												acce = matcher.group(2).trim();
											}
											else{
												acce = explains[j];
											}
											content+="<tr><td class=\"pos\">"+pos+"</td><td class=\"acce\">"+acce+"</td></tr>";
										}
									}
									// With no nonblank piece, content stays an empty string and is
									// stored without a table wrapper.
									if( !TextUtils.isEmpty(content) )
									{
										content = "<table>"+content+"</table>";
									}
									// The common table keeps the phonetic text in ext1 and the
									// content in plain text. The personal table keeps it in IPS,
									// encrypts content, and also fills difficulty, gp and time.
									if( VocabularySetup.with().curTableIsCommon() )
									{
					        			Cursor cursor = query("select * from "+VocabularySetup.with().commonTalbe()+" where title=?;", new String[]{title});
					    				boolean hascache;
					        			// A null cursor counts as no existing row, so the word is
					        			// inserted.
					        			if( cursor!=null )
					    				{
					    					hascache = cursor.moveToFirst();
					    					cursor.close();
					    				}
					    				else{
					    					hascache = false;
					    				}
					    				if( !hascache ){
											ContentValues values = new ContentValues();
											values.put("title", title);
											values.put("ext1", ips);
											values.put("content", content);
											values.put("optime", now);
											values.put("state", 1);
											db.insert( VocabularySetup.with().commonTalbe(), null, values );
					    				}
					    				else{
					    					ContentValues values = new ContentValues();
					    					values.put("optime", now);
											values.put("note_detail", explain);
											db.update( VocabularySetup.with().commonTalbe(), values, "title=?", new String[]{title} );
					    				}
									}
									else{
					        			Cursor cursor = query("select * from "+VocabularySetup.with().cur_vocabulary+" where title=?;", new String[]{title});
					    				boolean hascache;
					        			if( cursor!=null )
					    				{
					    					hascache = cursor.moveToFirst();
					    					cursor.close();
					    				}
					    				else{
					    					hascache = false;
					    				}
					    				if( !hascache ){
											ContentValues values = new ContentValues();
											values.put("title", title);
											values.put("IPS", ips);
											values.put("content", AESUtils.encrypt(content));
											values.put("difficulty", User.level);
											values.put("optime", now);
											values.put("state", 1);
											values.put("gp", 3);
											values.put("time", now);
											db.insert( VocabularySetup.with().cur_vocabulary, null, values );
					    				}
					    				else{
					    					ContentValues values = new ContentValues();
					    					values.put("optime", now);
											values.put("note_detail", explain);
											db.update( VocabularySetup.with().cur_vocabulary, values, "title=?", new String[]{title} );
					    				}
									}
								}
							}
							db.setTransactionSuccessful();
			        	}
			        	catch(Exception e){}
			        	finally{
						    	db.endTransaction();
			        	}
			        }
			        catch (Exception e){
			            e.printStackTrace();
			        }
				}
			}
		});
	}
	
	/**
	 * This works like saveOcrWords, but explain must already be split by <br/>. No optime reset is
	 * done, and existing rows also get state set back to 1.
	 */
	public void saveDictWordsToAllVocabulary(final List<HashMap<String, Object>> wordsList)
	{
		ReaderActivity.getExecutorService().execute(new Runnable() {
			public void run() {
				synchronized( DBManager.this )
				{
			        try
			        {
			        	if( db==null )
			        	{
			        		return;
			        	}
			        	db.beginTransaction();
			        	try{
				        	Long now = (System.currentTimeMillis()/1000);
			        		HashMap<String,Object> map;
							for( int i=0; i<wordsList.size(); i++ )
							{
								String title="";
								String ips="";
								String explain="";
								try{
									map = wordsList.get(i);
									// String.valueOf turns a null value into the text "null",
									// which passes the empty checks below.
									if( map.containsKey("title") && map.containsKey("content") && map.containsKey("ext") )
									{
										title = String.valueOf(map.get("title"));
										ips = String.valueOf(map.get("ext"));
										explain = String.valueOf( map.get("content") );
									}
								}catch(Exception e){
									throw new RuntimeException(e);
								}
								if( !TextUtils.isEmpty(title) && !TextUtils.isEmpty(ips) && !TextUtils.isEmpty(explain) )
								{
									// No breaks are inserted here, so text without <br/> becomes a
									// single table row.
									String[] explains = explain.split("<br/>");
									String content = "";
									String acce;
									String pos;
									for( int j=0; j<explains.length; j++ )
									{
										if( !TextUtils.isEmpty(explains[j].trim()) )
										{
											Pattern pattern = Pattern.compile( "^([a-zA-Z]+)\\.(.*)$" );
											Matcher matcher = pattern.matcher( explains[j] );
											acce ="";
											pos ="";
											if( matcher.find() )
											{
												pos = matcher.group(1)+".";
												acce = matcher.group(2).trim();
											}
											else{
												acce = explains[j];
											}
											content+="<tr><td class=\"pos\">"+pos+"</td><td class=\"acce\">"+acce+"</td></tr>";
										}
									}
									if( !TextUtils.isEmpty(content) )
									{
										content = "<table>"+content+"</table>";
									}
									if( VocabularySetup.with().curTableIsCommon() )
									{
					        			Cursor cursor = query("select * from "+VocabularySetup.with().commonTalbe()+" where title=?;", new String[]{title});
					    				boolean hascache;
					        			if( cursor!=null )
					    				{
					    					hascache = cursor.moveToFirst();
					    					cursor.close();
					    				}
					    				else{
					    					hascache = false;
					    				}
					    				if( !hascache ){
											ContentValues values = new ContentValues();
											values.put("title", title);
											values.put("ext1", ips);
											values.put("content", content);
											values.put("optime", now);
											values.put("state", 1);
											db.insert( VocabularySetup.with().commonTalbe(), null, values );
					    				}
					    				else{
					    					ContentValues values = new ContentValues();
					    					values.put("optime", now);
					    					values.put("state", 1);
											values.put("note_detail", explain);
											db.update( VocabularySetup.with().commonTalbe(), values, "title=?", new String[]{title} );
					    				}
									}
									else{
					        			Cursor cursor = query("select * from "+VocabularySetup.with().cur_vocabulary+" where title=?;", new String[]{title});
					    				boolean hascache;
					        			if( cursor!=null )
					    				{
					    					hascache = cursor.moveToFirst();
					    					cursor.close();
					    				}
					    				else{
					    					hascache = false;
					    				}
					    				if( !hascache ){
											ContentValues values = new ContentValues();
											values.put("title", title);
											values.put("IPS", ips);
											values.put("content", AESUtils.encrypt(content));
											values.put("difficulty", User.level);
											values.put("optime", now);
											values.put("state", 1);
											values.put("gp", 3);
											values.put("time", now);
											db.insert( VocabularySetup.with().cur_vocabulary, null, values );
					    				}
					    				else{
					    					ContentValues values = new ContentValues();
					    					values.put("optime", now);
					    					values.put("state", 1);
											values.put("note_detail", explain);
											db.update( VocabularySetup.with().cur_vocabulary, values, "title=?", new String[]{title} );
					    				}
									}
								}
							}
							db.setTransactionSuccessful();
			        	}
			        	catch(Exception e){}
			        	finally{
						    	db.endTransaction();
			        	}
			        }
			        catch (Exception e){
			            e.printStackTrace();
			        }
				}
			}
		});
	}
	
	/**
	 * pager is a row offset, not a page number. Each call returns up to 20 rows newest first, so
	 * the next call passes 20 more. Rows of every state are listed.
	 */
	public List<HashMap<String, Object>> getReadingList( int pager )
	{
		List<HashMap<String, Object>> reading_list=new ArrayList<HashMap<String, Object>>();
		try{
			Cursor cursor = query("select a.*,b.continue_page_id from ai_reading a left join ai_reading_continue b on a.id=b.page_id where 1 order by a.id desc limit ?,20;", new String[]{String.valueOf(pager)});
			if( cursor!=null )
			{
				HashMap<String, Object> aiReading;
				String subject; 
				String date;
				Long timestamp;
				Integer ai_level;
				Integer reading_type;
				Integer reading_length;
				Integer used_by_word;
				while( cursor.moveToNext() )
				{
					aiReading = new HashMap<String, Object>();
					timestamp = cursor.getLong( cursor.getColumnIndex("timestamp") );
					// timestamp is in seconds, so it is multiplied by 1000 for Date. It is
					// formatted in the device's default time zone.
					date = (new SimpleDateFormat("yyyy-MM-dd HH:mm")).format(new Date(timestamp*1000));
					ai_level = cursor.getInt( cursor.getColumnIndex("ai_level") );
					reading_type = cursor.getInt( cursor.getColumnIndex("reading_type") );
					reading_length = cursor.getInt( cursor.getColumnIndex("reading_length") );
					used_by_word = cursor.getInt( cursor.getColumnIndex("used_by_word") );
					subject = AiSetup.with().getAiLevelName(ai_level)+" "+ AiSetup.with().getReadingTypeName(reading_type) + " Cite:"+used_by_word+" " + date;
					// Every row gets the same constant type and x_id. page_id and id both hold the
					// row id as a string.
					aiReading.put("type", 30);
					aiReading.put("x_id", 1);
					aiReading.put("page_id", cursor.getString( cursor.getColumnIndex("id") ));
					aiReading.put("id", cursor.getString( cursor.getColumnIndex("id") ));
					aiReading.put("title", cursor.getString( cursor.getColumnIndex("title") ));
					aiReading.put("subject", subject);
					aiReading.put("ai_level", ai_level);
					aiReading.put("reading_type", reading_type);
					aiReading.put("reading_length", reading_length);
					aiReading.put("used_by_word", used_by_word);
					aiReading.put("state", cursor.getInt( cursor.getColumnIndex("state") ));
					aiReading.put("timestamp", timestamp);
					// A reading without a matching ai_reading_continue row gets -1.
					if( cursor.isNull( cursor.getColumnIndex("continue_page_id") ) )
					{
						aiReading.put("continue_page_id", -1);
					}
					else{
						aiReading.put("continue_page_id", cursor.getInt( cursor.getColumnIndex("continue_page_id") ));
					}
					aiReading.put("showContinued", 0);
					reading_list.add( aiReading );
				}
				cursor.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return reading_list;
	}
	
	/**
	 * This returns the newest reading with state 0. The map is empty when there is none or when
	 * the read fails.
	 */
	public HashMap<String, Object> getLastAiReading()
	{
		HashMap<String, Object> aiReading = new HashMap<String, Object>();
		try{
			Cursor cursor = query("select * from ai_reading where state=0 order by id desc limit 1;", null);
			if( cursor!=null )
			{
				if( cursor.moveToFirst() )
				{
					String subject; 
					String date;
					Long timestamp;
					Integer ai_level;
					Integer reading_type;
					Integer reading_length;
					Integer used_by_word;
					timestamp = cursor.getLong( cursor.getColumnIndex("timestamp") );
					date = (new SimpleDateFormat("yyyy-MM-dd HH:mm")).format(new Date(timestamp*1000));
					ai_level = cursor.getInt( cursor.getColumnIndex("ai_level") );
					reading_type = cursor.getInt( cursor.getColumnIndex("reading_type") );
					reading_length = cursor.getInt( cursor.getColumnIndex("reading_length") );
					used_by_word = cursor.getInt( cursor.getColumnIndex("used_by_word") );
					subject = AiSetup.with().getAiLevelName(ai_level)+" "+ AiSetup.with().getReadingTypeName(reading_type) + " Cite:"+used_by_word+" " + date;
					aiReading.put("type", 30);
					aiReading.put("x_id", 1);
					aiReading.put("page_id", cursor.getString( cursor.getColumnIndex("id") ));
					aiReading.put("id", cursor.getString( cursor.getColumnIndex("id") ));
					aiReading.put("title", cursor.getString( cursor.getColumnIndex("title") ));
					aiReading.put("title_translation", cursor.getString( cursor.getColumnIndex("title_translation") ));
					aiReading.put("subject", subject);
					aiReading.put("ai_level", ai_level);
					aiReading.put("reading_type", reading_type);
					aiReading.put("reading_length", reading_length);
					aiReading.put("content", cursor.getString( cursor.getColumnIndex("content") ));
					aiReading.put("translation", cursor.getString( cursor.getColumnIndex("translation") ));
					aiReading.put("html", cursor.getString( cursor.getColumnIndex("html") ));
					aiReading.put("image_style", cursor.getString( cursor.getColumnIndex("image_style") ));
					aiReading.put("used_by_word", used_by_word);
					aiReading.put("timestamp", timestamp);
				}
				cursor.close();
			}
		}catch(Exception e){			
		}
		return aiReading;
	}
	
	/**
	 * A null or empty item, a missing row, or a failed read all give an empty map. The row is
	 * found through the item's page_id, not its id.
	 */
	public HashMap<String, Object> getAiReadingContent( HashMap<String, Object> readingListItem )
	{
		HashMap<String, Object> aiReading = new HashMap<String, Object>();
		if( readingListItem==null )
		{
			return aiReading;
		}
		if( readingListItem.isEmpty() )
		{
			return aiReading;
		}
		try{
			Cursor cursor = query("select * from ai_reading where id=? limit 1;", new String[]{ String.valueOf(readingListItem.get("page_id")) });
			if( cursor!=null )
			{
				if( cursor.moveToFirst() )
				{
					String subject; 
					String date;
					Long timestamp;
					Integer ai_level;
					Integer reading_type;
					Integer reading_length;
					Integer used_by_word;
					timestamp = cursor.getLong( cursor.getColumnIndex("timestamp") );
					date = (new SimpleDateFormat("yyyy-MM-dd HH:mm")).format(new Date(timestamp*1000));
					ai_level = cursor.getInt( cursor.getColumnIndex("ai_level") );
					reading_type = cursor.getInt( cursor.getColumnIndex("reading_type") );
					reading_length = cursor.getInt( cursor.getColumnIndex("reading_length") );
					used_by_word = cursor.getInt( cursor.getColumnIndex("used_by_word") );
					subject = AiSetup.with().getAiLevelName(ai_level)+" "+ AiSetup.with().getReadingTypeName(reading_type) + " Cite:"+used_by_word+" " + date;
					aiReading.put("type", 30);
					aiReading.put("x_id", 1);
					aiReading.put("page_id", cursor.getString( cursor.getColumnIndex("id") ));
					aiReading.put("id", cursor.getString( cursor.getColumnIndex("id") ));
					aiReading.put("title", cursor.getString( cursor.getColumnIndex("title") ));
					aiReading.put("title_translation", cursor.getString( cursor.getColumnIndex("title_translation") ));
					aiReading.put("subject", subject);
					aiReading.put("ai_level", ai_level);
					aiReading.put("reading_type", reading_type);
					aiReading.put("reading_length", reading_length);
					aiReading.put("content", cursor.getString( cursor.getColumnIndex("content") ));
					aiReading.put("translation", cursor.getString( cursor.getColumnIndex("translation") ));
					aiReading.put("html", cursor.getString( cursor.getColumnIndex("html") ));
					aiReading.put("image_style", cursor.getString( cursor.getColumnIndex("image_style") ));
					aiReading.put("used_by_word", used_by_word);
					// state is stored as a String here, while getReadingList stores it as an
					// Integer.
					aiReading.put("state", cursor.getString( cursor.getColumnIndex("state") ));
					aiReading.put("timestamp", timestamp);
				}
				cursor.close();
			}
		}catch(Exception e){			
		}
		return aiReading;
	}
	
	/**
	 * This returns "" when no row matches or the read fails. The stored content is returned as is.
	 */
	public String getAiReadingContentById( int page_id )
	{
		String content = "";
		try{
			Cursor cursor = query("select * from ai_reading where id=? limit 1;", new String[]{String.valueOf(page_id)});
			if( cursor!=null )
			{
				if( cursor.moveToFirst() )
				{
					content = cursor.getString( cursor.getColumnIndex("content") );
				}
				cursor.close();
			}
		}catch(Exception e){			
		}
		return content;
	}
	
	public void updateAIReadingTitle(final HashMap<String, Object> item, final String title)
	{
		ReaderActivity.getExecutorService().execute(new Runnable() {
			public void run() {
				synchronized( DBManager.this )
				{
					ContentValues values = new ContentValues();
					values.put("title", title);
					// The row is found through the item's page_id.
					db.update( "ai_reading", values, "id=?", new String[]{String.valueOf(item.get("page_id"))} );
				}
			}
		});
	}
	
	/**
	 * This adds one to used_by_word for each listed reading, found by its id.
	 */
	public void updateAIReadingUsed(final List<HashMap<String, Object>> list)
	{
		ReaderActivity.getExecutorService().execute(new Runnable() {
			public void run() {
				synchronized( DBManager.this )
				{
					String ids="";
					for( HashMap<String, Object> item : list ){
						// Each id is quoted as an SQL string literal before it is joined into the
						// statement.
						ids+= DatabaseUtils.sqlEscapeString( String.valueOf(item.get("id")) )+",";
					}
					// The trailing 0 ends the list after the last comma and keeps IN() valid for
					// an empty list. Example: ids 5 and 7 give IN('5','7',0).
					ids+= "0";
					String sql = "update ai_reading set used_by_word=used_by_word+1  where id IN("+ids+")";
					db.execSQL(sql);
				}
			}
		});
	}

	/**
	 * state 1 removes a reading from what getLastAiReading can return. updateAIReadingResume sets
	 * it back to 0.
	 */
	public void updateAIReadingDeleted(final List<HashMap<String, Object>> list)
	{
		ReaderActivity.getExecutorService().execute(new Runnable() {
			public void run() {
				synchronized( DBManager.this )
				{
					String ids="";
					for( HashMap<String, Object> item : list ){
						ids+= DatabaseUtils.sqlEscapeString( String.valueOf(item.get("id")) )+",";
					}
					ids+= "0";
					String sql = "update ai_reading set state=1  where id IN("+ids+")";
					db.execSQL(sql);
				}
			}
		});
	}
	
	public void updateAIReadingResume(final List<HashMap<String, Object>> list)
	{
		ReaderActivity.getExecutorService().execute(new Runnable() {
			public void run() {
				synchronized( DBManager.this )
				{
					String ids="";
					for( HashMap<String, Object> item : list ){
						ids+= DatabaseUtils.sqlEscapeString( String.valueOf(item.get("id")) )+",";
					}
					ids+= "0";
					String sql = "update ai_reading set state=0  where id IN("+ids+")";
					db.execSQL(sql);
				}
			}
		});
	}
	
	public void saveReadingAiImageStyle(final HashMap<String, Object> aiReading, final String image_style)
	{
		ReaderActivity.getExecutorService().execute(new Runnable() {
			public void run() {
				synchronized( DBManager.this )
				{
			        try
			        {
							ContentValues values = new ContentValues();
							values.put("image_style", image_style);
							db.update( "ai_reading", values, "id=?", new String[]{String.valueOf(aiReading.get("page_id"))} );
			        }
			        catch (Exception e){}
				}
			}
		});
	}
	
	/**
	 * This writes to ai_writing, keyed by the item's page_id.
	 */
	public void saveWritingAiImageStyle(final HashMap<String, Object> aiReading, final String image_style)
	{
		ReaderActivity.getExecutorService().execute(new Runnable() {
			public void run() {
				synchronized( DBManager.this )
				{
			        try
			        {
							ContentValues values = new ContentValues();
							values.put("image_style", image_style);
							db.update( "ai_writing", values, "id=?", new String[]{String.valueOf(aiReading.get("page_id"))} );
			        }
			        catch (Exception e){}
				}
			}
		});
	}
}
