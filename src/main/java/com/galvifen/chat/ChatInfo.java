/*
 * Holds one chat message and fills it from a pipe-delimited instruction. The String constructor
 * starts from the defaults. Both it and setData copy fields only when the text splits into exactly
 * eight parts, and part 0 is ignored.
 */
package com.galvifen.chat;

public class ChatInfo {
	public String type;
	public String toUid;
	public String fromUid;
	public String fromName;
	public String timestamp;
	public String chatId;
	public String content;
	public String mp3Url;

	public ChatInfo() {
		this.type = "20";
		this.toUid = "0";
		this.fromUid = "0";
		this.fromName = "";
		this.timestamp = "0";
		this.chatId = "0";
		this.content = "";
		this.mp3Url = "";
	}

	/**
	 * 构造器：根据指令快速构造对象。
	 * 
	 * @param content
	 *            聊天对象指令动作。
	 */
	public ChatInfo(String content) {
		this();
		String[] split = content.split("\\|");
		// Trailing empty parts are dropped by split, so "a|b|c|d|e|f|g|" gives seven parts and the
		// defaults stay.
		if (split.length == 8) {
			toUid = split[1];
			fromUid = split[2];
			fromName = split[3].replaceAll("%A6", "|");
			timestamp = split[4];
			chatId = split[5];
			this.content = split[6].replaceAll("%A6", "|");
			mp3Url = split[7];
		}
	}

	public void setData(String content) {
		String[] split = content.split("\\|");
		if (split.length == 8) {
			toUid = split[1];
			fromUid = split[2];
			fromName = split[3].replaceAll("%A6", "|");
			timestamp = split[4];
			chatId = split[5];
			this.content = split[6].replaceAll("%A6", "|");
			mp3Url = split[7];
		}
	}
}
