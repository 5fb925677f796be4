/*
 * First app guide screen, with the same label-toggles-checkbox and finish behaviour as the end
 * screen, storing APP_GUIDE_FIRST when checked. On creation it also checks connectivity. When
 * offline and ALARM_NETWORK is not yet set, it shows a DialogBuilder warning tagged NOWIFI. A
 * BUTTON_NEGATIVE result from that dialog stores ALARM_NETWORK as true, so later launches skip the
 * warning.
 */
package com.garrorix.news.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garrorix.news.R;
import com.garrorix.news.common.CustomCheckBox;

import app.core.DialogBuilder;
import app.core.FileSizeUtil;
import logging.Logger;
import app.news.settings.NewsSettings;

public class ActivityAppGuideMain extends Activity implements View.OnClickListener, DialogBuilder.DialogCallback {
	/**
	 * Holds this same instance; used as the context for the network check and the warning dialog.
	 */
	public ActivityAppGuideMain activity = null;
	public NewsSettings prefs = null;

	public CustomCheckBox noShowCheckBox = null;
	public ImageView noTextView = null;
	public ImageView finishButton = null;

	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appguide_main);		
		
		Logger.log("===start Sample Media Hybrid App............................ActivityAppGuideMain");
		
		this.activity = this;
		this.prefs = NewsSettings.getInstance(this);
		
		this.noShowCheckBox = (CustomCheckBox) findViewById(R.id.check_app_guide_main_no);
		
		this.noTextView = (ImageView) findViewById(R.id.check_app_guide_main_no_text);
		this.finishButton = (ImageView) findViewById(R.id.btn_app_guide_main_finish);

		noTextView.setOnClickListener(this);
		finishButton.setOnClickListener(this);

		this.noShowCheckBox.setText("");
		this.noShowCheckBox.setSeperate(0);
		
		boolean isNetworkConnect = FileSizeUtil.isNetworkAvailable(this.activity);

		if (!isNetworkConnect) {
			boolean isAlarmNetwork = false;
			try {
				// A failed read leaves isAlarmNetwork false, so the warning is still shown.
				isAlarmNetwork = NewsSettings.prefs.getBoolean("ALARM_NETWORK", false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!isAlarmNetwork) {
				// Skips the dialog if the activity is already finishing, since showing a dialog
				// for a closing window can fail.
				if(!this.activity.isFinishing()){
					DialogBuilder dialogbuilder = null;
					dialogbuilder = new DialogBuilder(this.activity, R.string.pop_msg_network_connection, false, "NOWIFI");
					// Results come back through onItemSelected with the tag NOWIFI given above.
					dialogbuilder.callback = this;
					dialogbuilder.setPhotoButtonText(R.string.pop_btn_ok);
					dialogbuilder.setVideoButtonText(R.string.pop_btn_noshow);
					dialogbuilder.show();
				}
			}
		}
	}

	@Override
	public final void onItemSelected(int buttonIndex, String tag) {
		if(tag == "NOWIFI"){
			// Only the negative button persists the opt-out; the other button writes nothing, so
			// the warning returns on the next offline launch.
			if(buttonIndex == DialogInterface.BUTTON_NEGATIVE){
				try {
					SharedPreferences.Editor editor = NewsSettings.prefs.edit();
					editor.putBoolean("ALARM_NETWORK", true);
					editor.commit();
				} catch (Exception e) {
					// 저장 실패는 무시
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		boolean click = false;
		int id = v.getId();
		if(id == R.id.check_app_guide_main_no_text){
			this.noShowCheckBox.setChecked(!this.noShowCheckBox.checked);
			click = false;
		} else if(id == R.id.btn_app_guide_main_finish){
			click = true;
		}
		
		// Only the finish button closes the screen; the flag is saved first when the box is
		// checked, and a save failure is ignored.
		if(click){
			if(this.noShowCheckBox.checked){
				try {
					SharedPreferences.Editor editor = NewsSettings.prefs.edit();
					editor.putBoolean("APP_GUIDE_FIRST", true);
					editor.commit();
				} catch (Exception e) {
					// 저장 실패는 무시
				}
			} 
			
			finish();
		}
	}
	
}
