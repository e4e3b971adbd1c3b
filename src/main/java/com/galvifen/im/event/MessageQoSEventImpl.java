/*
 * Turns delivery reports into whiteboard state: a batch of lost messages marks the view in error
 * whatever its size, while a receipt marks it ok.
 */
package com.galvifen.im.event;

import com.galvifen.pannel.PannelWhiteBoardView;

import java.util.ArrayList;

import net.openmob.mobileimsdk.android.event.MessageQoSEvent;
import net.openmob.mobileimsdk.server.protocal.Protocal;

public class MessageQoSEventImpl implements MessageQoSEvent
{
	private PannelWhiteBoardView mainGUI = null;
	
	public MessageQoSEventImpl() {}

	// 消息未送达的反馈通知
	@Override
	public void messagesLost(ArrayList<Protocal> lostMessages) {
		if(mainGUI != null) {
			mainGUI.whiteBoardStateError();
		}
	}

	// 消息发送确认的反馈通知
	@Override
	public void messagesBeReceived(String theFingerPrint) {
		// A null fingerprint leaves the state unchanged.
		if(theFingerPrint != null)
		{
			if(mainGUI != null) {
				mainGUI.whiteBoardStateOk();
			}
		}
	}

	public MessageQoSEventImpl setMainGUI(PannelWhiteBoardView mainGUI) {
		this.mainGUI = mainGUI;
		return this;
	}
}
