/*
 * Final app guide screen. Tapping the label image toggles the custom checkbox. Tapping finish
 * closes the screen and, if the box is checked, first stores APP_GUIDE_END_FIRST as true in the
 * shared preferences.
 */
package com.garrorix.news.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garrorix.news.R;
import com.garrorix.news.common.CustomCheckBox;

import logging.Logger;
import app.news.settings.NewsSettings;

public class ActivityAppGuideEnd extends Activity  implements View.OnClickListener {
	public NewsSettings prefs = null;

	public CustomCheckBox noShowCheckBox = null;
	public ImageView noTextView = null;
	public ImageView finishButton = null;

	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appguide_end);
		
		Logger.log("===start Sample Media Hybrid App............................ActivityAppGuideMain");
		
		this.prefs = NewsSettings.getInstance(this);
		
		this.noShowCheckBox = (CustomCheckBox) findViewById(R.id.check_app_guide_end);
		
		this.noTextView = (ImageView) findViewById(R.id.check_app_guide_end_no_text);
		this.finishButton = (ImageView) findViewById(R.id.btn_app_guide_end_finish);

		noTextView.setOnClickListener(this);
		finishButton.setOnClickListener(this);

		// The checkbox shows no text of its own; the adjacent image acts as its label through
		// onClick.
		this.noShowCheckBox.setText("");
		this.noShowCheckBox.setSeperate(0);
	}


	@Override
	public void onClick(View v) {
		boolean click = false;
		int id = v.getId();
		if(id == R.id.check_app_guide_end_no_text){
			// Toggles using the checkbox's public checked field and leaves click false, so the
			// screen stays open.
			this.noShowCheckBox.setChecked(!this.noShowCheckBox.checked);
			click = false;
		} else if(id == R.id.btn_app_guide_end_finish){
			click = true;
		}
		
		if(click){
			// When unchecked, nothing is written, so any earlier stored value is left unchanged.
			if(this.noShowCheckBox.checked){
				try {
					// A failed save is ignored and the screen closes anyway.
					SharedPreferences.Editor editor = NewsSettings.prefs.edit();
					editor.putBoolean("APP_GUIDE_END_FIRST", true);
					editor.commit();
				} catch (Exception e) {
					// 저장 실패는 무시
				}
			} 
			
			finish();
		}
	}
	
}
