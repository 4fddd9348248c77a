/*
 * Shows a promotion dialog for another app. On creation it registers with the activity tracker,
 * logs an event, and copies the app type, config version and app id from the launching intent. It
 * then binds the promo layout, attaching listener objects to the install, quit and more buttons.
 * Last, it fills the icon, screenshot, name and description from the PromoInfo held by the
 * PromoManager singleton. openMoreGames logs a click and opens OtherGamesActivity without its
 * toolbar.
 */
package com.taldetor.android.promo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldetor.android.activity.OtherGamesActivity;

import myobfuscated.res.Id;
import myobfuscated.res.Layout;
import myobfuscated.util.ActivityTracker;
import myobfuscated.util.EventTracker;
import myobfuscated.util.NetworkUtils;

public class PromoActivity extends Activity {
	private ImageView appIconView = null;
	private ImageView screenshotView = null;
	private TextView appNameView = null;
	private TextView appDescView = null;
	private Button quitButton = null;
	private Button installButton = null;
	private Button moreButton = null;
	/**
	 * Stays null when PromoManager has no promo, in which case the views keep their layout
	 * defaults.
	 */
	PromoInfo promoInfo = null;
	String appType = "";
	private String configVersion = "";
	String appId = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityTracker.register(this);
		ActivityTracker.start(this);
		EventTracker.getInstance(this).track("promo:OnCreate");
		Intent i = this.getIntent();
		// Each field is overwritten only when its extra is present; otherwise it keeps its
		// empty-string default.
		if(i.hasExtra("appType")){
			appType = i.getStringExtra("appType");
		}
		if(i.hasExtra("appType")){
			configVersion = i.getStringExtra("configVersion");
		}
		if(i.hasExtra("appId")){
			appId = i.getStringExtra("appId");
		}
		
		setContentView(Layout.si_common_promo_dialog);
		bindViews();
		loadPromo();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Marks the result as cancelled, then lets default handling close the activity.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			this.setResult(RESULT_CANCELED);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void bindViews() {
		appIconView = (ImageView)findViewById(Id.promo_app_icon);
		screenshotView = (ImageView)findViewById(Id.promo_screenshot_iamge);
		appNameView = (TextView)findViewById(Id.promo_app_name_id);
		appDescView = (TextView)findViewById(Id.promo_app_desc_id);
		
		installButton = (Button)findViewById(Id.promo_button_install_id);
		installButton.setOnClickListener(new InstallClickListener(this));
		quitButton = (Button)findViewById(Id.promo_button_quit_id);
		quitButton.setOnClickListener(new QuitClickListener(this));
		moreButton = (Button)findViewById(Id.promo_button_more_id);
		// The more button starts hidden, even though its listener is attached.
		moreButton.setVisibility(View.GONE);
		moreButton.setOnClickListener(new MoreClickListener(this));
	}

	private void loadPromo() {
		promoInfo = PromoManager.getInstance().getPromoInfo();
		if(promoInfo!=null){
			// Images are fetched by URL only when PromoInfo holds no loaded image; when it does
			// hold one, this method leaves the view untouched.
			if(promoInfo.getIcon()==null)
				appIconView.setBackgroundDrawable(NetworkUtils.loadDrawable(promoInfo.getIconUrl(),true));
			if(promoInfo.getScreenshot()==null)
				screenshotView.setBackgroundDrawable(NetworkUtils.loadDrawable(promoInfo.getScreenshotUrl(),true));
			appNameView.setText(promoInfo.getAppName());
			appDescView.setText(promoInfo.getAppDescription());
		}
		
	}
	public void openMoreGames() {
		try {
			// A tracking failure is swallowed so that navigation still happens.
			EventTracker.getInstance(getApplicationContext()).track("clicks", "promo", "get_more", 1);
		} catch (Exception e) {
		}
		Intent i = new Intent(getBaseContext(), OtherGamesActivity.class);
		i.putExtra("useToolbar", false);
		PromoActivity.this.startActivity(i);
	}

}
