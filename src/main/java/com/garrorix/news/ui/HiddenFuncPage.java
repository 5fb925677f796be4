/*
 * Developer page opened from ActivitySetting's hidden tap sequence. It switches the site and push
 * servers between test and production hosts, shows and shares the stored FCM token, and toggles
 * test-push reception. Each toggle writes its flag to NewsSettings.prefs, and the two server
 * toggles also rewrite the static ServerUrls fields at once, so every later request in the process
 * uses the new hosts. onCreate reads the three stored flags back into the toggles. The token
 * buttons read the FCM key of the SettingPref file directly.
 */
package com.garrorix.news.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.core.ServerUrls;

import app.news.settings.NewsSettings;

import app.news.ui.BaseActivity;

import com.garrorix.news.R;

import logging.Logger;

/**
 * 개발용 테스트 환경 관리 페이지 <br/>
 * 개발서버 적용 여부, 푸시 토큰 확인 및 푸시 수신 테스트 설정을 수행할 수 있도록 한다.
 */
public class HiddenFuncPage extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	// 참조 객체 변수
	
	// - 버튼 및 텍스트
	public ToggleButton debugServerToggle;
	public ToggleButton pushDebugToggle;
	public Button getTokenButton;
	public Button shareTokenButton;
	public EditText tokenText;
	public ToggleButton pushTestToggle;
	
	// 내부 처리 변수
	
	// - 디버그모드(개발용서버 사용 여부)
	public boolean debugServerEnabled;
	// - 디버그모드 서버 푸시(개발용 푸시서버 사용 여부)
	public boolean pushDebugEnabled;
	
	@Override
	public final void finish()
	{
		Logger.info("## finish");
		super.finish();
		overridePendingTransition(0, R.anim.end_exit);
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		Logger.info("## onCheckedChanged");
		Logger.debug("++ isChecked: [%d]", isChecked);
		
		int id = buttonView.getId();
		
		// Ids without a case only fall through to the endpoint logging below.
		switch (id)
		{
		case R.id.HIDDEN_FUNC_TB_ITEM_01_TOGGLE:
			{
				Logger.debug("-- 사이트개발서버변경");
				
				// 1. 사이트 서버 대상 변경(웹뷰)
				NewsSettings.getInstance(this);
				try
				{
					SharedPreferences.Editor editor = NewsSettings.prefs.edit();
					editor.putBoolean("PREF_DEBUG_MODE", isChecked);
					// commit writes before returning. A failure is only logged, and the URL switch
					// below still happens.
					editor.commit();
				} catch (Exception e)
				{
					Logger.error(e);
				}
				
				this.debugServerEnabled = isChecked;
				
				// 설정에 따라 url 값이 변경 되도록 한다.
				ServerUrls.baseUrl = ServerUrls.server(isChecked ? "http://mnewst2.news.example/app/" : "https://mnews.news.example/app/");
				ServerUrls.newsMainUrl = ServerUrls.baseUrl + "newsMain.do";
				break;
			}
		case R.id.HIDDEN_FUNC_TB_ITEM_02_TOGGLE:
			{
				Logger.debug("-- 푸시개발서버변경");
				
				// 1. 푸시 서버 대상 변경(푸시 관련)
				NewsSettings.getInstance(this);
				try
				{
					SharedPreferences.Editor editor = NewsSettings.prefs.edit();
					editor.putBoolean("push_api_debug", isChecked);
					editor.commit();
				} catch (Exception e)
				{
					Logger.error(e);
				}
				
				this.pushDebugEnabled = isChecked;
				
				// Both push endpoints, token registration and push setting, switch together.
				// ActivitySetting reads these same static fields when it registers or opts out.
				ServerUrls.newsPushUrl = ServerUrls.server(isChecked ? "http://203.0.113.10/v4/api/news_push.json"
						: "https://push.news.example/v4/api/news_push.json");
				ServerUrls.newsPushSettingUrl = ServerUrls.server(isChecked ? "http://203.0.113.10/v4/api/news_push_setting.json"
						: "https://push.news.example/v4/api/news_push_setting.json");
				
				break;
			}
		case R.id.HIDDEN_FUNC_TB_ITEM_04_TOGGLE:
			{
				Logger.debug("-- 푸시수신테스트");
				
				// 테스트 푸시 수신 여부를 저장한다.
				NewsSettings.getInstance(this);
				try
				{
					SharedPreferences.Editor editor = NewsSettings.prefs.edit();
					editor.putBoolean("push_test_receiving", isChecked);
					// Unlike the other toggles this one uses apply, so the write is queued and
					// finishes in the background.
					editor.apply();
				} catch (Exception e)
				{
					Logger.error(e);
				}
				
				break;
			}
		default:
			;
		}
		
		// Logs the four current endpoints after every toggle event, whichever case ran.
		Logger.debug("++ GCM_REGIST_INFO_URL=[%s]", ServerUrls.newsPushUrl);
		Logger.debug("++ GCM_CHANGE_INFO_URL=[%s]", ServerUrls.newsPushSettingUrl);
		Logger.debug("++ ACME_NEWS_MOBILE_ROOT_DOMAIN: [%s]", ServerUrls.baseUrl);
		Logger.debug("++ ACME_NEWS_MOBILE_FULL_DOMAIN: [%s]", ServerUrls.newsMainUrl);
	}
	
	@Override
	public void onClick(View view)
	{
		Logger.info("## onClick");
		
		int id = view.getId();
		
		switch (id)
		{
		case R.id.HIDDEN_FUNC_BTN_ITEM_03_BUTTON_01:
			{
				Logger.debug("-- 푸시토큰가져오기");
				
				// 푸시 토큰을 가져와 화면에 표시한다.(from shared preferences)
				Logger.info("## getPushTokenString");
				
				try
				{
					Context context = getApplicationContext();
					String token = "";
					try
					{
						// Reads the token from the FCM key of SettingPref; any failure leaves it
						// empty, and the field is then cleared.
						token = context.getSharedPreferences("SettingPref", Context.MODE_PRIVATE).getString("FCM", "");
					} catch (Exception e)
					{
					}
					
					Logger.debug("++ token: [%s]", token);
					
					this.tokenText.setText(token);
				} catch (Exception e)
				{
					Logger.error(e);
				}
				
				break;
			}
		case R.id.HIDDEN_FUNC_BTN_ITEM_03_BUTTON_02:
			{
				Logger.debug("-- 푸시토큰공유하기");
				
				// 1. 푸시 토큰을 가져온다.(from shared preferences)
				// 2. 토큰 정보가 없을 경우 -> 안내 메시지를 표시한다.
				Logger.info("## sharePushTokenString");
				try
				{
					Context context = getApplicationContext();
					String token = "";
					try
					{
						token = context.getSharedPreferences("SettingPref", Context.MODE_PRIVATE).getString("FCM", "");
					} catch (Exception e)
					{
					}
					
					Logger.debug("++ token: [%s]", token);
					
					// An empty token only shows a toast. Otherwise the token is sent as plain text
					// so any app that accepts ACTION_SEND can receive it.
					if ( TextUtils.isEmpty(token) )
					{
						Toast.makeText(this, "등록한 푸시토큰이 없습니다.", Toast.LENGTH_SHORT).show();
					}
					else
					{
						// 토큰을 외부 앱으로 공유한다.
						Intent shareTokenIntent = new Intent();
						shareTokenIntent.setAction(Intent.ACTION_SEND);
						shareTokenIntent.putExtra(Intent.EXTRA_TEXT, token);
						shareTokenIntent.setType("text/plain");
						// createChooser shows the app picker every time instead of a remembered
						// default.
						startActivity(Intent.createChooser(shareTokenIntent, "푸시토큰 공유하기") );
					}
				} catch (Exception e)
				{
					Logger.error(e);
				}
				
				break;
			}
		case R.id.HIDDEN_FUNC_IV_CLOSE:
			{
				Logger.debug("-- 종료");
				// 기능 관리페이지 닫기 처리
				finish();
				break;
			}
		default:
			;
		}
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		Logger.info("## onCreate");
		
		super.onCreate(savedInstanceState);
		
		// Entry transition; the matching exit animation is applied in finish.
		overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
		setContentView(R.layout.activity_hidden_func);
		
		// 레이아웃 요소 초기화 처리
		Logger.info("## setLayout");
		
		// - 버튼 및 텍스트
		this.debugServerToggle = (ToggleButton) this.findViewById(R.id.HIDDEN_FUNC_TB_ITEM_01_TOGGLE);
		this.pushDebugToggle = (ToggleButton) this.findViewById(R.id.HIDDEN_FUNC_TB_ITEM_02_TOGGLE);
		this.getTokenButton = (Button) this.findViewById(R.id.HIDDEN_FUNC_BTN_ITEM_03_BUTTON_01);
		this.shareTokenButton = (Button) this.findViewById(R.id.HIDDEN_FUNC_BTN_ITEM_03_BUTTON_02);
		this.tokenText = (EditText) this.findViewById(R.id.HIDDEN_FUNC_ET_ITEM_03_EDITTEXT_01);
		this.pushTestToggle = (ToggleButton) this.findViewById(R.id.HIDDEN_FUNC_TB_ITEM_04_TOGGLE);
		
		// 초기값 세팅
		Logger.info("## init");
		
		// 1. 개발용 서버 및 푸시 파트 세팅
		// - 개발용 서버(debug url) 사용 여부
		NewsSettings.getInstance(this);
		boolean isDebugModeServer;
		try
		{
			isDebugModeServer = NewsSettings.prefs.getBoolean("PREF_DEBUG_MODE", false);
		} catch (Exception e)
		{
			Logger.error(e);
			isDebugModeServer = false;
		}
		this.debugServerEnabled = isDebugModeServer;
		// - 개발용 푸시서버(debug push url) 사용 여부
		NewsSettings.getInstance(this);
		boolean isDebugModeServerPush;
		try
		{
			isDebugModeServerPush = NewsSettings.prefs.getBoolean("push_api_debug", false);
		} catch (Exception e)
		{
			Logger.error(e);
			isDebugModeServerPush = false;
		}
		this.pushDebugEnabled = isDebugModeServerPush;
		
		// 2. 테스트푸시수신여부 파트 세팅
		NewsSettings.getInstance(this);
		boolean isDebugModeTestReceivingPush;
		try
		{
			isDebugModeTestReceivingPush = NewsSettings.prefs.getBoolean("push_test_receiving", false);
		} catch (Exception e)
		{
			Logger.error(e);
			isDebugModeTestReceivingPush = false;
		}
		
		Logger.debug("++ mIsDebugModeServer: [%d]", this.debugServerEnabled);
		Logger.debug("++ mIsDebugModeServerPush: [%d]", this.pushDebugEnabled);
		Logger.debug("++ isDebugModeTestReceivingPush: [%d]", isDebugModeTestReceivingPush);
		
		// - 각 요소에 대한 리스너 등록 및 초기 상태 세팅
		// a. 사이트서버 설정
		try
		{
			// The listener is attached before setChecked(true), so restoring a stored true runs
			// onCheckedChanged. That saves the flag again and points ServerUrls at the test hosts
			// for this process.
			this.debugServerToggle.setOnCheckedChangeListener(this);
			if (this.debugServerEnabled)
			{
				this.debugServerToggle.setChecked(true);
			}
		} catch (Exception e)
		{
			Logger.error(e);
		}
		// b. 푸시서버 설정
		try
		{
			// Same order as above, so a stored push debug flag re-applies the test push endpoints
			// on every open.
			this.pushDebugToggle.setOnCheckedChangeListener(this);
			if (this.pushDebugEnabled)
			{
				this.pushDebugToggle.setChecked(true);
			}
		} catch (Exception e)
		{
			Logger.error(e);
		}
		// c. 토큰관리
		try
		{
			this.getTokenButton.setOnClickListener(this);
			this.shareTokenButton.setOnClickListener(this);
		} catch (Exception e)
		{
			Logger.error(e);
		}
		// d. 테스트 푸시 수신 설정
		try
		{
			// Here the state is set before the listener is attached, so loading it does not write
			// the preference again.
			this.pushTestToggle.setChecked(isDebugModeTestReceivingPush);
			this.pushTestToggle.setOnCheckedChangeListener(this);
		} catch (Exception e)
		{
			Logger.error(e);
		}
		
		// 출력 테스트 로깅
		Logger.debug("++ GCM_REGIST_INFO_URL=[%s]", ServerUrls.newsPushUrl);
		Logger.debug("++ GCM_CHANGE_INFO_URL=[%s]", ServerUrls.newsPushSettingUrl);
		Logger.debug("++ ACME_NEWS_MOBILE_ROOT_DOMAIN: [%s]", ServerUrls.baseUrl);
		Logger.debug("++ ACME_NEWS_MOBILE_FULL_DOMAIN: [%s]", ServerUrls.newsMainUrl);
		
		// - Close 버튼 리스너 등록
		try
		{
			ImageView closeButton = (ImageView) this.findViewById(R.id.HIDDEN_FUNC_IV_CLOSE);
			closeButton.setOnClickListener(this);
		} catch (Exception e)
		{
			Logger.error(e);
		}
	}
	
	@Override
	public final void onDestroy()
	{
		Logger.info("## onDestroy");
		super.onDestroy();
		
		// 레퍼런스 해제
		// - 리스너 해제 및 null 대입
		try
		{
			// This runs after super.onDestroy. If any view is null, the exception skips the
			// remaining assignments and is only logged.
			this.debugServerToggle.setOnCheckedChangeListener(null);
			this.pushDebugToggle.setOnCheckedChangeListener(null);
			this.debugServerToggle = null;
			this.pushDebugToggle = null;
			this.getTokenButton = null;
			this.shareTokenButton = null;
			this.tokenText = null;
		} catch (Exception e)
		{
			Logger.error(e);
		}
	}
}
