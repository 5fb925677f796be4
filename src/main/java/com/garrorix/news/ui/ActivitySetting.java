/*
 * Settings screen with two switches, mobile-data use and push reception, plus the app version and
 * a hidden developer page. onCreate loads the stored values into the CustomCheckBox views and only
 * then registers this activity as their listener. onCheckedChanged writes each change to
 * NewsSettings.prefs. Turning push on registers the FCM token with the push server, and turning it
 * off sends an opt-out request. Tapping the title label repeatedly opens HiddenFuncPage, and
 * tapping the root view restarts that count.
 */
package com.garrorix.news.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import util.AndroidIdEncoder;

import activity.support.PermissionHelper;

import app.core.ServerUrls;

import app.news.settings.NewsSettings;

import app.news.ui.BaseActivity;
import app.news.ui.ResetHiddenCountTask;

import app.push.PushRequest;
import app.push.PushTokenManager;
import app.push.ResultCallback;

import com.garrorix.news.R;
import com.garrorix.news.common.CustomCheckBox;
import com.garrorix.news.pushmanager.firebase.PushResultCallback;
import com.garrorix.news.pushmanager.firebase.SBSNewsMessagingService;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

import logging.Logger;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

/**
 * 환경설정 액티비티
 */
public class ActivitySetting extends BaseActivity implements View.OnClickListener, CustomCheckBox.OnCheckedChangeListener, ResultCallback
{
	/** 환경설정 유지 클래스 */
	public NewsSettings settings = null;
	
	public ImageView closeButton = null;
	
	public CustomCheckBox mCkb3g = null;
	public CustomCheckBox mCkbPush = null;
	public TextView mTxtVersion = null;
	
	/**
	 * Counts taps on the title label toward opening HiddenFuncPage. It climbs from 0 and stops at
	 * 10, and a tap on the root view sets it back to 0.
	 */
	public int mHiddenCountForFunc = 0;
	
	@Override
	public final void onResult(int resultCode, int mode, String requestData)
	{
		Logger.info("## onNetworkCallback result=[%d], mode=[%d]", resultCode, mode);
		
		// Mode 4098 is the same request code carried by the push opt-out request built in
		// onCheckedChanged; every other mode is ignored.
		switch (mode)
		{
		// 푸시 수신 설정 변경 요청에 대한 응답
		case 4098:
			// A result code of 0 means success. The stored push flag is then inverted rather than
			// set to a specific value, so each successful reply flips it again.
			if (resultCode == 0)
			{
				Logger.debug(">> push enabled setitng change to [%d]", settings.isPushEnabled());
				settings.setPushEnabled(!settings.isPushEnabled());
			}
			else
			{
				Logger.warn(">> push enabled setting is wrong");
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public final void finish()
	{
		super.finish();
		// This runs after super.finish so the exit animation replaces the default transition;
		// passing 0 as the enter resource leaves the returning screen unanimated.
		overridePendingTransition(0, R.anim.end_exit);
	}
	
	@Override
	public final void onCheckedChanged(View view, boolean ischecked)
	{
		int resid = view.getId();
		if (resid == R.id.ckb_3glte)
		{
			// 3g/lte 사용여부
			boolean isDataNetwork = mCkb3g.checked;
			// The value comes from the box's own checked field, not from the ischecked argument.
			// commit writes before returning, and any exception is silently dropped.
			try
			{
				SharedPreferences.Editor editor = NewsSettings.prefs.edit();
				editor.putBoolean("DATANETWORK", isDataNetwork);
				editor.commit();
			}
			catch (Exception e)
			{
			}
		}
		else if (resid == R.id.ckb_push)
		{
			// 푸시 수신 여부
			settings.setPushEnabled(mCkbPush.checked);
			
			// Creates the shared NewsSettings instance if it is null; the push flag has already
			// been written through the settings field obtained in onCreate.
			if (NewsSettings.instance == null)
			{
				NewsSettings.instance = new NewsSettings(this);
			}
			// 저장된 GCM 토큰 조회 (결과는 사용하지 않음)
			try
			{
				NewsSettings.prefs.getString("GCM", "");
			}
			catch (Exception e)
			{
			}

			// Enabling push marks push use, asks FCM for a token asynchronously and, where needed,
			// requests the notification permission. The permission request runs right away without
			// waiting for the token.
			if (ischecked)
			{
				if (!PermissionHelper.isPushUsed(this))
				{
					PermissionHelper.setPushUse(this, true);
				}

				SBSNewsMessagingService.registerWithFcm(new OnCompleteListener<InstanceIdResult>()
				{
					@Override
					public final void onComplete(Task<InstanceIdResult> task)
					{
						InstanceIdResult tokenResult = task.getResult();
						String token_ = (tokenResult == null) ? "" : tokenResult.getToken();
						Logger.debug("++     acmenewsdev token: %s", token_);

						// An empty or missing token ends the callback with nothing stored or sent.
						if (!TextUtils.isEmpty(token_))
						{
							Context context = ActivitySetting.this;
							// The token is stored first and then posted to ServerUrls.newsPushUrl,
							// with the reply going to a PushResultCallback rather than to this
							// activity.
							PermissionHelper.setFcmToken(context.getApplicationContext(), token_);

							// 푸시등록
							PushTokenManager.getInstance().postPushTokenInfo(context.getApplicationContext(), ServerUrls.newsPushUrl, token_, new PushResultCallback(context.getApplicationContext()));
						}
					}
				});

				// The permission is only requested when notifications are currently off for the
				// app.
				if (!NotificationManagerCompat.from(ActivitySetting.this).areNotificationsEnabled())
				{
					Context appContext = getApplicationContext();
					String permissionRequest = null;

					// POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so
					// older devices get no request here.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) 
					{
						if (appContext != null) 
						{
							int permissionCheckResult = ContextCompat.checkSelfPermission(appContext, "android.permission.POST_NOTIFICATIONS");
							if (permissionCheckResult != PackageManager.PERMISSION_GRANTED) 
							{
								permissionRequest = "android.permission.POST_NOTIFICATIONS";
							}
						}

						// 알림 권한이 없으면 요청한다.
						if (permissionRequest != null) 
						{
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
							{
								// 100 is the request code that the permission result will carry.
								ActivityCompat.requestPermissions(ActivitySetting.this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 100);
							}
						}
					}
				}
			}
			else
			{
				// Disabling push sets a flag in prefs, clears push use and turns off FCM
				// auto-init. It then fetches the current token so the server can be told this
				// device opted out.
				try
				{
					SharedPreferences.Editor editor = NewsSettings.prefs.edit();
					editor.putBoolean("PREF_GCM_UNREG_FOR_UI", true);
					editor.commit();
				}
				catch (Exception e)
				{
					Logger.error(e);
				}

				if (PermissionHelper.isPushUsed(this))
				{
					PermissionHelper.setPushUse(this, false);
				}

				// FCM
				SBSNewsMessagingService.AutoInitController.setAutoInit(false);
				SBSNewsMessagingService.AutoInitController.fetchInstanceToken(new OnCompleteListener<InstanceIdResult>()
				{
					@Override
					public final void onComplete(Task<InstanceIdResult> task)
					{
						InstanceIdResult tokenResult = task.getResult();
						String token_ = (tokenResult == null) ? "" : tokenResult.getToken();
						Logger.debug("++     acmenewsdev token: %s", token_);

						if (!TextUtils.isEmpty(token_))
						{
							PushTokenManager manager = PushTokenManager.getInstance();
							Context context = ActivitySetting.this;
							Context appContext = context.getApplicationContext();
							String url = ServerUrls.newsPushSettingUrl;
							PushResultCallback callback = new PushResultCallback(context.getApplicationContext());

							// 푸시 수신 해제 설정 전송
							Logger.info("postSettingInfo");
							// A non-zero connection state is reported straight to the callback
							// under mode 4098, and no request is queued.
							int networkState = PushTokenManager.getConnectionError(appContext);
							if (networkState != 0)
							{
								callback.onResult(networkState, 4098, null);
							}
							else
							{
								PushRequest request = new PushRequest();
								request.url = url;
								request.code = 4098;
								request.callback = callback;

								String uniqueNo;
								try
								{
									// The unique number is the device's ANDROID_ID passed through
									// AndroidIdEncoder. If reading or encoding throws, it falls
									// back to an empty string.
									uniqueNo = AndroidIdEncoder.encode(Settings.Secure.getString(appContext.getContentResolver(), "android_id"));
								}
								catch (Exception e)
								{
									Logger.error(e);
									uniqueNo = "";
								}

								// Without a unique number nothing is queued, but the callback is
								// still notified under mode 4098.
								if (TextUtils.isEmpty(uniqueNo))
								{
									callback.onResult(networkState, 4098, null);
								}
								else
								{
									String type = "00";
									String pushFlag = "N";
									if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(pushFlag))
									{
										// Builds a form-style body such as
										// push_token=abc&type=00&push_flag=N&uniq_no=xyz, where
										// type 00 and flag N are fixed for this opt-out.
										request.message = "push_token=" + token_ + "&type=" + type + "&push_flag=" + pushFlag + "&uniq_no=" + uniqueNo;
									}
									Logger.info("param.url=" + request.url);
									Logger.info("param.message=" + request.message);
									manager.enqueue(request);
								}
							}
						}
					}
				});
			}
		}
	}
	
	@Override
	public void onClick(View view)
	{
		int resid = view.getId();
		
		if (resid == R.id.setting_top_right)
		{
			finish();
		}
		else if (resid == R.id.setting_title_label)
		{

			// /////////////////////////////////////////////////
			// 비배포용 기능 관리페이지 -[START]
			Logger.info("## showHiddenFuncPage");
			Logger.debug("++ mHiddenCountForFunc: [%d]", this.mHiddenCountForFunc);
			// Example: taps one to ten raise the count from 0 to 10, and the eleventh tap finds it
			// at 10 and opens HiddenFuncPage.
			if (this.mHiddenCountForFunc < 10)
			{
				this.mHiddenCountForFunc++;
			}
			else if (this.mHiddenCountForFunc > 10)
			{
				// 10번을 넘긴 상황이므로 별도로 아무 기능을 수행하지 않는다.
			}
			else if (this.mHiddenCountForFunc == 10)
			{
				Intent startActivity = new Intent(this, HiddenFuncPage.class);
				startActivity(startActivity);

				// 실행 후 정리
				// - 1초 후 ResetHiddenCountTask 를 실행한다.
				Runnable mResetCount = new ResetHiddenCountTask(this);
				// ResetHiddenCountTask receives this activity and is posted on the inherited
				// handler to run after 1000 ms. Until the count changes, each further tap at 10
				// opens the page again.
				handler.postDelayed(mResetCount, 1000L);
			}
			// 비배포용 기능 관리페이지 -[END]
			// /////////////////////////////////////////////////
		}
		else if (resid == R.id.setting_root)
		{
			// 숨김기능 실행 카운트를 0으로 초기화한다.
			this.mHiddenCountForFunc = 0;
		}
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
		setContentView(R.layout.activity_setting);
		
		// settings must be set here before any check change, because onCheckedChanged and onResult
		// use it without a null check.
		settings = NewsSettings.getInstance(this);
		
		closeButton = (ImageView) findViewById(R.id.setting_top_right);
		
		mCkb3g = (CustomCheckBox) findViewById(R.id.ckb_3glte);
		mCkbPush = (CustomCheckBox) findViewById(R.id.ckb_push);
		
		mTxtVersion = (TextView) findViewById(R.id.txt_appversion);
		
		// Only the close button gets its listener here. The title and root listeners are added at
		// the end of onCreate, each only if that view exists.
		closeButton.setOnClickListener(this);
		
		// 3g/lte 사용여부 셋팅
		mCkb3g.setText("");
		mCkb3g.setSeperate(0);
		
		mCkbPush.setText("");
		mCkbPush.setSeperate(0);
		
		boolean isDataNetwork = false;
		try
		{
			// Defaults to false when the key is absent; if reading throws, the trace is printed
			// and the box starts unchecked.
			isDataNetwork = NewsSettings.prefs.getBoolean("DATANETWORK", false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Initial states are applied before the listeners are registered below, so loading them
		// does not run onCheckedChanged or send any push request.
		mCkb3g.setChecked(isDataNetwork);
		mCkbPush.setChecked(settings.isPushEnabled());
		
		mTxtVersion.setText(settings.getAppVersion());
		
		// 체크변경 리스너 등록
		mCkb3g.setOnCheckedCustomCheckBox(this);
		mCkbPush.setOnCheckedCustomCheckBox(this);
		
		// /////////////////////////////////////////////////
		// 비배포용 기능 관리페이지 실행 준비 -[START]
		View mTxtTitleLabel = findViewById(R.id.setting_title_label);
		if (mTxtTitleLabel != null)
		{
			mTxtTitleLabel.setOnClickListener(this);
		}

		View containerView = findViewById(R.id.setting_root);
		if (containerView != null)
		{
			containerView.setOnClickListener(this);
		}
		// 비배포용 기능 관리페이지 실행 준비 -[END]
		// /////////////////////////////////////////////////
	}
	
	@Override
	public final void onDestroy()
	{
		Logger.info("## onDestroy");
		// Requests a garbage collection before the base class tears down; the VM may ignore the
		// request.
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is consumed and goes through the overridden finish, so leaving by back uses
		// the same exit animation as the close button.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// 환경설정 액티비티를 종료한다.
			finish();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public final void onPause()
	{
		super.onPause();
	}
	
	@Override
	public final void onRestart()
	{
		super.onRestart();
	}
	
	@Override
	public final void onResume()
	{
		super.onResume();
	}
	
	@Override
	public final void onStart()
	{
		super.onStart();
	}
	
	@Override
	public final void onStop()
	{
		super.onStop();
	}
}
