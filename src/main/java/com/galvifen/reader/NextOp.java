/*
 * Carries state for a follow-up action: four info objects and four optional callbacks, set through
 * setters and read from public fields. clear() nulls the content, pay and share info and all
 * callbacks, and resets rewardAD_count to 0. It leaves pay_goldcoins_info unchanged.
 */
package com.galvifen.reader;

public class NextOp {
	public Object pay_goldcoins_info=null; // 购买文章的信息
	public Object pay_info=null; // 购买会员的信息
	public Object share_info=null; // 分享的信息
	public Object org_content_info =null;// 返回内容的信息

	public void setOrgContentInfo(Object org_content_info)
	{
		this.org_content_info = org_content_info;
	}
	public void setPayInfo(Object pay_info) {
		this.pay_info=pay_info;
	}

	public void setPaygoldcoinsInfo(Object pay_goldcoins_info) {
		this.pay_goldcoins_info=pay_goldcoins_info;
	}

	public void setShareInfo(Object share_info) {
		this.share_info=share_info;
	}
	public PayCallback payCallback=null;
	public PayByGoldcoinsCallback payByGoldcoinsCallback=null;
	public LoginCallback loginCallback=null;
	public RewardADCallback rewardADCallback=null;
	
	//获取广告视频查看次数  
	public int rewardAD_count=0;
	
	public void setLoginCallback(LoginCallback loginCallback) {
		this.loginCallback = loginCallback;
	}
	public void setPayCallback(PayCallback payCallback) {
		this.payCallback = payCallback;
	}
	public void setPayByGoldcoinsCallback(PayByGoldcoinsCallback payByGoldcoinsCallback) {
		this.payByGoldcoinsCallback = payByGoldcoinsCallback;
	}
	public void setRewardADCallback(RewardADCallback rewardADCallback) {
		this.rewardADCallback = rewardADCallback;
	}
	public void clear() {
		org_content_info = null;
		pay_info = null; // 购买会员的信息
		share_info = null; // 分享的信息
		rewardAD_count = 0;
		loginCallback=null;
		payCallback = null;
		rewardADCallback=null;
		payByGoldcoinsCallback=null;
	}
	
	/**
	 * These argument-free done() interfaces only signal that their step has completed.
	 */
	public interface PayCallback
	{
		public void done();
	}
	
	public interface LoginCallback
	{
		public void done();
	}
	
	public interface RewardADCallback
	{
		public void done();
	}
	
	public interface PayByGoldcoinsCallback
	{
		/**
		 * Unlike the other callbacks, completion here passes a gold coin value as a string.
		 */
		public void done(String gold_coins);
	}
}
