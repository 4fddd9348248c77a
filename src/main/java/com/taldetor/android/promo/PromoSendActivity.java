/*
 * Share screen for sending a link to this app by email, SMS, Facebook or Twitter. onCreate reads
 * the title, texts and per-channel visibility flags from the intent and requires "toApp". It then
 * fills a shared info-dialog layout with an inflated row of channel views whose click listeners
 * lead to the shareVia methods. When the network is up, each share method builds the short app
 * link tagged with a channel code and config version, launches the sharing activity, and sends a
 * referrer request naming this app, toApp and a per-channel campaign; otherwise it posts an error
 * runnable. Facebook and Twitter return results to onActivityResult, which may sync a newly issued
 * token.
 */
package com.taldetor.android.promo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldetor.android.DebugLog;
import myobfuscated.res.DrawableRes;
import myobfuscated.res.Id;
import myobfuscated.res.Layout;
import myobfuscated.res.StringRes;
import myobfuscated.reward.RewardAvailability;
import myobfuscated.session.SessionManager;
import myobfuscated.session.UserSync;
import myobfuscated.util.ActivityTracker;
import myobfuscated.util.EventTracker;
import myobfuscated.util.NetworkUtils;
import myobfuscated.util.RewardHelper;

public class PromoSendActivity extends Activity{

	private final String logoUrl = "http://photo-promo.example/img/logo.png";
	/**
	 * Base of every referrer request; it already ends in "?", so parameters are appended directly.
	 */
	private String referrerUrl = "http://ad-tracker.example/app/referrer.php?";
	private String shareTitle = "";
	private String shareDescription = "";
	private String promoText = "";
	private String shareMessage = "";
	String fromSource = "";
	private String toApp = null;
	/**
	 * Channel flags default to shown; extras can turn them off, and email is also turned off when
	 * nothing handles ACTION_SEND.
	 */
	private boolean showEmail = true;
	private boolean showSms = true;
	private boolean showFacebook = true;
	private boolean showTwitter = true;
	private boolean showExitButton = true;

	/**
	 * Final int fields set from constants, which lets them serve as case labels in
	 * onActivityResult.
	 */
	private final int facebookRequestCode= 1;
	private final int twitterRequestCode= 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityTracker.register(this);
		ActivityTracker.start(this);
		EventTracker.getInstance(this).track("promoSend:OnCreate");
		Intent i = this.getIntent();
		if(i.hasExtra("from")){
			fromSource = i.getStringExtra("from");
		}
		if(i.hasExtra("appName")){
			// Without an appName extra the title falls back to "Share " plus this app's name.
			shareTitle = i.getStringExtra("appName");
		}else{
			shareTitle = "Share "+getString(StringRes.app_name);
		}
		if(i.hasExtra("appDesc")){
			shareDescription = i.getStringExtra("appDesc");
		}
		if(i.hasExtra("appPromoText")){
			promoText = i.getStringExtra("appPromoText");
		}else{
			promoText = getString(StringRes.si_promo_send_text);
		}
		if(i.hasExtra("message")){
			shareMessage = i.getStringExtra("message");
		}else{
			shareMessage = getString(StringRes.si_promo_send_message);
		}

		if(i.hasExtra("showEmail")){
			showEmail = i.getBooleanExtra("showEmail", true);
		}
		if(i.hasExtra("showSMS")){
			showSms = i.getBooleanExtra("showSMS", true);
		}
		if(i.hasExtra("showFB")){
			showFacebook = i.getBooleanExtra("showFB", true);
		}
		if(i.hasExtra("showTwitter")){
			showTwitter = i.getBooleanExtra("showTwitter", true);
		}
		if(i.hasExtra("showExitButton")){
			showExitButton = i.getBooleanExtra("showExitButton", true);
		}
		if(i.hasExtra("toApp")){
			toApp = i.getStringExtra("toApp");
		}else{
			// Thrown from onCreate, so the activity cannot start without a target app key.
			throw new IllegalStateException("Send to App Key required!");
		}
		setContentView(Layout.si_common_info_dialog);
		bindViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.setResult(RESULT_CANCELED);
		}
		return super.onKeyDown(keyCode, event);
	}
	private void bindViews() {
		LayoutInflater li = LayoutInflater.from(this);
		// The channel row is inflated without a parent and then appended to the dialog body.
		View shareChannels = li.inflate(Layout.si_common_promo_send_options, null);
		LinearLayout body = (LinearLayout) findViewById(Id.info_dialog_body_layout_id);
		body.addView(shareChannels);

		Drawable drawable = getResources().getDrawable(DrawableRes.icon);
		View iconView = findViewById(Id.info_dialog_icon_id);
		iconView.setBackgroundDrawable(drawable);
		((TextView) findViewById(Id.info_dialog_title_id)).setText(shareTitle);

		TextView dialogMsgText = (TextView) findViewById(Id.info_dialog_body_text_id);
		// The body text is emptied; the promo text goes into the description view instead.
		dialogMsgText.setText("");

		TextView dialogDescText = (TextView) findViewById(Id.info_dialog_desc_id);
		dialogDescText.setText(promoText);

		View sendEmail = shareChannels.findViewById(Id.send_email_layout);
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		// If no activity resolves a bare ACTION_SEND, email is hidden and its flag cleared,
		// whatever the extra said.
		if(emailIntent.resolveActivity(getPackageManager())==null){
			sendEmail.setVisibility(View.GONE);
			showEmail = false;
		}
		

		if(showEmail){
			sendEmail.setVisibility(View.VISIBLE);
			sendEmail.setOnClickListener(new EmailClickListener(this));
		}else{
			sendEmail.setVisibility(View.GONE);
		}


		View sendSMS = shareChannels.findViewById(Id.send_sms_layout);
		PackageManager pm = getPackageManager();
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // SMS is shown only when the flag is set, this package holds READ_PHONE_STATE and a device
        // id is returned. Short-circuiting means getDeviceId is reached only after the permission
        // check passes.
        if (!(showSms && pm.checkPermission("android.permission.READ_PHONE_STATE", this.getPackageName()) 
                == PackageManager.PERMISSION_GRANTED && tm.getDeviceId() != null)) {
        	sendSMS.setVisibility(View.GONE);
		} else {
			sendSMS.setVisibility(View.VISIBLE);
			sendSMS.setOnClickListener(new SmsClickListener(this));
        }

		View sendFB = shareChannels.findViewById(Id.send_fb_layout);
        if (showFacebook) {
        	sendFB.setVisibility(View.VISIBLE);
			sendFB.setOnClickListener(new FacebookClickListener(this));
		} else {
			sendFB.setVisibility(View.GONE);
        }

		View sendTwitter = shareChannels.findViewById(Id.send_twitter_layout);
        if (showTwitter) {
			sendTwitter.setVisibility(View.VISIBLE);
			sendTwitter.setOnClickListener(new TwitterClickListener(this));
		} else {
			sendTwitter.setVisibility(View.GONE);
        }

		Button leftButton = (Button) findViewById(Id.info_dialog_left_button_id);
		// The exit button is optional, but the cancel button is always shown.
		if(showExitButton){
			leftButton.setText(StringRes.button_exit);
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setOnClickListener(new ExitClickListener(this));
		}else{
			leftButton.setVisibility(View.GONE);
		}

        Button rightButton = (Button) findViewById(Id.info_dialog_right_button_id);
        rightButton.setText(StringRes.button_cancel);
 		rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new CancelClickListener(this));
	}

	public void shareViaTwitter() {
		if(NetworkUtils.isNetworkAvailable(this)){
			// The tweet reads "<short url>?c=twitter&n=<config version> via <app name>" followed
			// by fixed hashtags. The launch uses twitterRequestCode so that onActivityResult can
			// tell it apart.
			String twitterUrl = getShortUrl()+"?c=twitter&n="+getString(StringRes.configVersion);
			String shortTweet = twitterUrl + " via " +getString(StringRes.app_name)+" #photoapp #photoshare #photography #android";
			Intent intent = new Intent();
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setClassName(getPackageName(),
							"com.taldetor.android.twitter.TwitterOAuthActivity");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("twitterConsumer", getString(StringRes.twitter_app_consumer));
						intent.putExtra("twitterConsumerSecret", getString(StringRes.twitter_app_consumer_secret));
						intent.putExtra("tweet", shortTweet);
						intent.putExtra("twitterMethod", "post");
						startActivityForResult(intent, twitterRequestCode);
						// Sent right after the launch, so the referrer is recorded whether or not
						// the post later succeeds. Parameters look like "from=<app type>_<app
						// uid>&to=<toApp>&campaign=app_share_twitter&action=1".
						String referrerParams = "from="+getString(StringRes.app_type)+"_"+getString(StringRes.si_app_uid)+"&to=" + toApp
								+ "&campaign=app_share_twitter&action=1";
						String requestUrl = referrerUrl + referrerParams;
						NetworkUtils.sendRequest(requestUrl, new TwitterShareCallback(this));
		}else{
			DebugLog.log(DebugLog.TAG, new Object[]{"Network error occurred"});
			// The error is reported through a runnable on the UI thread.
			runOnUiThread(new TwitterErrorRunnable(this));
		}
	}
	final void shareViaFacebook() {
		
		if(NetworkUtils.isNetworkAvailable(this)){
			Intent i = new Intent();
			 i.setClassName(getPackageName(),
			 "com.taldetor.android.facebook.activity.FacebookMainActivity");
			 i.putExtra("fbAppId", getString(StringRes.facebook_app_id));
			 // The post is made with the current session user's token; the link carries c=fbfrd
			 // and the config version.
			 i.putExtra("fbToken", SessionManager.getInstance().getCurrentUser().getToken());
			 i.putExtra("method", "friendWallPost");
			 i.putExtra("path", "");
			 i.putExtra("appName", "Photos");
			 i.putExtra("picsinCategory", getString(StringRes.app_name_short));
			 i.putExtra("postLink", getShortUrl() + "?c=fbfrd&n="+ getString(StringRes.configVersion));
			 i.putExtra("postImageUrl", logoUrl);
			 i.putExtra("postMessage", shareMessage);
			 i.putExtra("postDirectly", true);
			 // The screen orientation is passed along, and postDirectly is true.
			 i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			 i.putExtra("orientation", getResources().getConfiguration().orientation);
			 startActivityForResult(i, facebookRequestCode);
			 String referrerParams = "from="+getString(StringRes.app_type)+"_"+getString(StringRes.si_app_uid)+"&to=" + toApp
			 + "&campaign=app_share_fb&action=1";
			 String requestUrl = referrerUrl + referrerParams;
			 NetworkUtils.sendRequest(requestUrl,new FacebookShareCallback(this));
		}else{
			DebugLog.log(DebugLog.TAG, new Object[]{"Network error occurred"});
			runOnUiThread(new FacebookErrorRunnable(this));
		}
	}
	final void shareViaEmail() {
	    if(NetworkUtils.isNetworkAvailable(this)){
	        // ACTION_SEND with text/plain and an empty recipient list, so the user picks the app
	        // and the address. The body is the share message, a newline, then the link tagged
	        // c=email.
	        Intent intent=new Intent(android.content.Intent.ACTION_SEND);
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, this.getString(StringRes.app_name));
			intent.putExtra(android.content.Intent.EXTRA_TEXT,  shareMessage +"\n"+ getShortUrl() + "?c=email" + "&n=" + getString(StringRes.configVersion)); 
			intent.putExtra(android.content.Intent.EXTRA_EMAIL , new String[]{});
			intent.setType("text/plain");
			startActivity(intent);
			// Email is the only channel that also records a channel statistic.
			trackChannel("sendEmail");
				String referrerParams = "from="+getString(StringRes.app_type)+"_"+getString(StringRes.si_app_uid)+"&to=" + toApp
						+ "&campaign=app_share_email&action=1";
				String requestUrl = referrerUrl + referrerParams;
				NetworkUtils.sendRequest(requestUrl,new EmailShareCallback(this));
				String rewardParamsKey ="share_app_by_sms" ;
        		int point = 5;
				 // When a reward is available, a 5-point reward is shown after the share is
				 // launched.
				 if(RewardAvailability.isAvailable()){
			        	RewardHelper.showReward(rewardParamsKey, this, point,StringRes.gen_congratulation, StringRes.reward_fullscreen_message);
			        }
		}else{
			runOnUiThread(new EmailErrorRunnable(this));
	    }
	}
	final void shareViaSms() {
	    if(NetworkUtils.isNetworkAvailable(this)){
	        // ACTION_VIEW with the SMS/MMS directory type; the message body holds only the link
	        // tagged c=sms.
	        Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtra(Intent.EXTRA_SUBJECT, this.getString(StringRes.app_name));
			intent.putExtra("sms_body", getShortUrl() + "?c=sms"+ "&n=" + getString(StringRes.configVersion));
			intent.setType("vnd.android-dir/mms-sms");
			startActivity(intent);
			String referrerParams = "from="+getString(StringRes.app_type)+"_"+getString(StringRes.si_app_uid)+"&to=" + toApp
					+ "&campaign=app_share_sms&action=1";
			String requestUrl = referrerUrl + referrerParams;
			NetworkUtils.sendRequest(requestUrl,new SmsShareCallback(this));
			String rewardParamsKey ="share_app_by_sms" ;
    		int point = 5;
			 if(RewardAvailability.isAvailable()){
		        	RewardHelper.showReward(rewardParamsKey, this, point,StringRes.gen_congratulation, StringRes.reward_fullscreen_message);
		        }
		}else{
			runOnUiThread(new SmsErrorRunnable(this));
	}
	}
	private String getShortUrl(){
		return getString(StringRes.app_short_url);
	}
	/**
	 * Does nothing when offline. Otherwise it builds a statistics URL from socialType, the short
	 * app name and the channel, and sends it from a ChannelStatisticsThread rather than the
	 * calling thread.
	 */
	public void trackChannel(String channel){
	
		if(NetworkUtils.isNetworkAvailable(this)){
			StringBuilder sb = new StringBuilder("http://ad-tracker.example/channelStatistics.php?act_own=32&socialType=");
			sb.append(getString(StringRes.socialType));
		    sb.append("&appId=").append(getString(StringRes.app_name_short));
		    sb.append("&channel=").append(channel);
			String url = sb.toString();
			ChannelStatisticsThread t = new ChannelStatisticsThread(this,url);
			t.start();
		}
	}
	/**
	 * On OK, Facebook shows success and handles the token, while Twitter only shows success. On
	 * CANCELED, both show the cancel runnable and pass through token handling. Result code 1,
	 * RESULT_FIRST_USER, reaches token handling for Facebook only. Any other combination is
	 * ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case facebookRequestCode:
				runOnUiThread(new ShareSuccessRunnable(this));
				handleAuthResult(data);
				return;
			case twitterRequestCode:
				runOnUiThread(new TwitterSuccessRunnable(this));
				return;
			default:
				break;
			}
		}
		if (resultCode == RESULT_CANCELED) {
			switch (requestCode) {
			case facebookRequestCode:
			case twitterRequestCode:
				runOnUiThread(new CancelRunnable(this));
				handleAuthResult(data);
				return;
			default:
				break;
			}
		}
		if (resultCode == 1) {
			switch (requestCode) {
			case facebookRequestCode:
				handleAuthResult(data);
				return;
			default:
				break;
			}
		}
	}
	private void handleAuthResult(Intent data) {
		// Acts only when data is present and flags newToken, and syncs the returned user fields
		// only while a session user is logged in. Any exception is swallowed, so result handling
		// cannot crash the activity.
		try {
            if(data!=null) {                 
	            boolean isNewToken= data.getBooleanExtra("newToken", false);
	               if(isNewToken) {
	                   String userId = data.getStringExtra("userId");
	                   String userName = data.getStringExtra("userName");
	                   String userProfileUrl = data.getStringExtra("userProfileUrl");
	                   String userEmail = data.getStringExtra("userEmail");
	                   String accessToken = data.getStringExtra("accessToken");
	                   if(SessionManager.getInstance().isLoggedIn()){
	                	   UserSync userSync = new UserSync(new SyncCallback(this));
	                       userSync.sync(userId, userName,  userEmail,  userProfileUrl,  accessToken);
	                   }
	                   
	               }
	            }
		} catch (Exception e) {
		} 
		
	}
	

}
