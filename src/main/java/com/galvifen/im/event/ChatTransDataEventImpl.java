/*
 * Maps data-transfer events onto the whiteboard view's state: any received buffer marks it ok and
 * any error response marks it in error, ignoring message content and codes; with no view set, both
 * callbacks do nothing.
 */
package com.galvifen.im.event;

import com.galvifen.pannel.PannelWhiteBoardView;

import net.openmob.mobileimsdk.android.event.ChatTransDataEvent;

/**
 * 消息接收/通讯异常通知的事件监听实现类。
 */
public class ChatTransDataEventImpl implements ChatTransDataEvent
{
	private PannelWhiteBoardView mainGUI = null;
	
	public ChatTransDataEventImpl() {}

	@Override
	public void onTransBuffer(String fingerPrint, int fromUserId, String message) {
		if(mainGUI != null) {
			mainGUI.whiteBoardStateOk();
		}
	}

	@Override
	public void onErrorResponse(int errorCode, String errorMessage) {
		if(mainGUI != null) {
			mainGUI.whiteBoardStateError();
		}
	}

	public ChatTransDataEventImpl setMainGUI(PannelWhiteBoardView mainGUI) {
		this.mainGUI = mainGUI;
		return this;
	}
}
