/*
 * Passes login and link-drop callbacks on to a whiteboard view: a login code of 0 refreshes its id
 * and marks it ok, while any non-zero code or a dropped link marks it in error. An Observer, if
 * set, gets the next login result code once and is then cleared, so each launch must register it
 * again.
 */
package com.galvifen.im.event;

import com.galvifen.pannel.PannelWhiteBoardView;

import java.util.Observer;

import net.openmob.mobileimsdk.android.event.ChatBaseEvent;

public class ChatBaseEventImpl implements ChatBaseEvent
{
	private Observer loginOkForLaunchObserver = null;
	
	private PannelWhiteBoardView mainGUI = null;
	
	public ChatBaseEventImpl() {}
	
	// 登录信息反馈回调
	@Override
	public void onLoginMessage(int dwUserId, int dwErrorCode) {
		if(dwErrorCode == 0)
		{
			if(mainGUI != null) {
				mainGUI.refreshMyid();
				mainGUI.whiteBoardStateOk();
			}
		}
		else
		{
			if(mainGUI != null) {
				mainGUI.whiteBoardStateError();
			}
		}
		// 通知观察者登录结果
		if(this.loginOkForLaunchObserver != null)
		{
			// 通知观察者，同时将登录结果作为update方法的参数传入
			loginOkForLaunchObserver.update(null, dwErrorCode);
			
			// 重置观察者为null
			loginOkForLaunchObserver = null;
		}
	}

	// 掉线反馈回调
	@Override
	public void onLinkCloseMessage(int dwErrorCode) {
		if(mainGUI != null) {
			mainGUI.whiteBoardStateError();
		}
	}
	
	public void setLoginOkForLaunchObserver(Observer observer)
	{
		this.loginOkForLaunchObserver = observer;
	}

	/**
	 * Returns this so the view can be attached in a chained call; until it is set, every callback
	 * skips the view.
	 */
	public ChatBaseEventImpl setMainGUI(PannelWhiteBoardView mainGUI) {
		this.mainGUI = mainGUI;
		return this;
	}
}
