/*
 * Runs the main news screen: a pull-to-refresh WebView that shows the site, plus a stack of child
 * browser windows that pages open. Startup is a chain of numeric message codes. onCreate checks
 * permissions and picks the server hosts. Code 4013 then builds the views and calls processStart,
 * which leads through checkAppStart to 4005. The IntroLoadTask started by 4005 compares versions
 * and ends in an upgrade dialog, 4006 (load a push article, a scheme URL or the main page) or 4007
 * (network error). Page callbacks, the JavaScript bridge and uiHandler messages 10 and 11 share
 * hideMenu, showingBackButton, initialPageDone and pushPending to decide when the top and back
 * buttons show, while childViews is used as a stack whose last entry is the visible child window.
 */
package app.news.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.browser.BrowserActivity;
import app.browser.BrowserChromeClient;
import app.browser.BrowserPageLayout;
import app.browser.BrowserWebViewClient;
import app.browser.PageEventListener;
import app.core.AnalyticsLifecycle;
import app.core.AnalyticsTracker;
import app.core.DialogBuilder;
import app.core.IntroTarget;
import app.core.FileSizeUtil;
import app.core.ServerUrls;
import app.news.settings.NewsSettings;

import com.garrorix.news.R;
import com.garrorix.news.ui.ActivityAppGuideEnd;
import com.garrorix.news.ui.ActivityAppGuideMain;
import com.garrorix.news.ui.ActivitySetting;
import com.garrorix.news.ui.pulltorefresh.PullToRefreshBase;
import com.garrorix.news.ui.pulltorefresh.PullToRefreshWebView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import androidx.core.content.ContextCompat;
import logging.Logger;
import parser.IntroParser;
import text.MessageFormatter;
import util.ActivityHelper;
import util.HttpUtils;
import util.VersionChecker;

/**
 * Fills and uses the inherited fields mainView, container, customViewContainer, webViewClient,
 * chromeClient and handler. initViews must run before any path that touches the views it looks up
 * or the clients it creates.
 */
@Deprecated
public final class MainActivity extends BrowserActivity
		implements DialogBuilder.DialogCallback, PageEventListener, PageController, PullToRefreshBase.OnRefreshListener<WebView>,
		PullToRefreshWebView.OnScrollChangedListener, View.OnClickListener {

	public static final int DEFAULT_FLAG = 0;
	
	/** 연관된 객체들 */
	public NewsSettings settings = null;									///< 환경설정 객체
	
	/** 필요한 변수들 */
	public LinearLayout initLayout = null;									///< 초기실행 페이지 레이아웃
	/**
	 * Progress indicator of the main view: onPageStarted shows it unless a pull refresh is
	 * running, and onPageFinished hides it. A progress of 100 is also the condition for ending a
	 * pull refresh.
	 */
	public ProgressBar progressBar = null;									///< 초기실행 페이지 프로그레스
	/**
	 * Filled by IntroLoadTask.onPostExecute from the parsed server response. Its verAndroidPhone
	 * decides which upgrade popup, if any, appears.
	 */
	public IntroTarget introData = null;									///< 초기설정 객체
	/**
	 * Set by parseSchemeUrl from a VIEW intent. The 4006 branch loads it once and then clears it.
	 */
	public String schemeUrl;												///< 스키마 url
	/**
	 * True when the activity is opened or re-entered with a push news id. onPageFinished consumes
	 * it once to force the back button visible.
	 */
	public boolean pushPending;												///< 푸시 요청중인지 플래그
	/**
	 * Overwritten from the PUSH_MSG_NEWSID extra in onCreate and onNewIntent, so it can become
	 * null. The 4006 branch treats null and empty alike through TextUtils.isEmpty.
	 */
	public String newsId = "";												///< 뉴스 아이디
	public RelativeLayout rootLayout = null;
	public LinearLayout videoLayout = null;
	
	/** 화면전환용 변수들 */
	public int resumeState = 0;												///< 화면전환 상태 변수
	
	/** WebView 변수들 */
	public ArrayList<BrowserPageLayout> childViews = null; 					///< 자식 리스트
	/**
	 * Stays null until initViews runs. onBackPressed, onResume and onPageStarted check it, so
	 * before initialization they fall back to default handling or do nothing.
	 */
	public PullToRefreshWebView pullToRefresh = null;						///< 풀 투 리프레시 기능이 포함된 뷰
	
	/** 버튼 변수들 */
	public ImageView topButton;												///< top 버튼
	public ImageView backButton;											///< 뒤로가기 버튼
	/**
	 * Mirrors the back button's visibility and is changed only by showBackButton, which runs on
	 * the main looper through uiHandler message 11. Readers use it to avoid sending a redundant
	 * show or hide message.
	 */
	public boolean showingBackButton;
	/**
	 * Becomes true the first time onPageFinished finds initLayout visible. Until then the
	 * back-button rules in onPageFinished and the hideMenu reset in onPageStarted are skipped.
	 */
	public boolean initialPageDone;
	/**
	 * Set from the page through JsBridge.setPullToRefresh, equal to its enable flag. Once the
	 * initial page is done, onPageStarted puts it back to true on every new load.
	 */
	public boolean hideMenu = true;
	
	/**
	 * The last rating dialog shown by showRatingPopup, kept so that a repeated request can dismiss
	 * the open one before building a new one.
	 */
	public AlertDialog ratingDialog;

	/**
	 * 다이얼로그 버튼 선택 콜백
	 * 
	 * @param nButtonType
	 * @param tag
	 */
	@Override
	public final void onItemSelected(int nButtonType, String tag) 
	{
		Logger.d(">> onCommonDialogBoxResultReturn()");
		Logger.d("++ tag: [%s]", tag);
		Logger.d("++ buttonType: [%d]", nButtonType);
		
		// Routes the DialogBuilder result by the tag given when the dialog was built. QUIT_NEWSAPP
		// finishes only on the positive button; other buttons do nothing.
		if(tag == "QUIT_NEWSAPP" && nButtonType == DialogInterface.BUTTON_POSITIVE) 
		{
	        finish();
		} 
		else if(tag == "SET_PUSH") 
		{
			// Any button other than positive turns push off. Either answer continues startup
			// through checkAppStart, and on a first run this callback is the only place startup
			// continues.
			if(nButtonType == DialogInterface.BUTTON_POSITIVE) 
			{
				NewsSettings.setPushEnabled(true);
			} 
			else 
			{
				NewsSettings.setPushEnabled(false);
			}
			
			// App 시작
			checkAppStart();
		} 
		else if(tag == "NETWORK_DIABLE") 
		{
			// This tag comes from the no-network dialog in checkAppStart, which has a single
			// button, so any result ends the activity.
			finish();
		} 
		else if(tag == "NOWIFI" && nButtonType == DialogInterface.BUTTON_NEGATIVE) 
		{
			// The NOWIFI negative button stores ALARM_NETWORK as true. A failure to write is
			// swallowed and leaves the stored value unchanged.
			try
			{
				SharedPreferences.Editor editor = NewsSettings.prefs.edit();
				editor.putBoolean("ALARM_NETWORK", true);
				editor.commit();
			}
			catch(Exception ex)
			{
			}
		}
	}
	
	/**
	 * 핸들러 메시지 리스너
	 * 
	 * @param msg
	 */
	@Override
	public final void onHandleMessage(Message msg) 
	{
		Logger.d(">> onHandleMessage()");
		// super runs first so the base class sees every code. Any exception from a branch below is
		// logged and not rethrown into the handler.
		super.onHandleMessage(msg);
		
		try 
		{
			switch(msg.what) 
			{
				case 4007:
				{
					Logger.d("-- MODE_NETWORK_ERROR");
					
					// Shows the network failure alert and passes 4005, the code this switch
					// handles as MODE_GET_INTRO.
					showAlertDialog(R.string.popup_message_network_fail, 4005, false);
					
					break;
				}
				
				case 4006:
				{
					Logger.d("-- MODE_GO_MAINPAGE");
					Logger.d("++ newsid: [%s]", newsId);
					Logger.d("++ acmenewsSchemeUrl: [%s]", schemeUrl);
					
					String url = null;
					
					// Picks the first page in priority order: a push news id, then a scheme URL,
					// then the main page. Example: newsId "12345" formats ServerUrls.endPageUrl
					// with that id and loads it, while an empty id and an empty schemeUrl load
					// newsMainUrl. The special id PUSH_MSG_FLASH loads the flash-news page and
					// skips the guide.
					if(!TextUtils.isEmpty(newsId)) 
					{
						if(newsId.equals("PUSH_MSG_FLASH")) 
						{
							// 속보 페이지
							browseUrl(ServerUrls.newsFlashUrl);
						}
						else 
						{
							// 기사 페이지
							url = String.format(ServerUrls.endPageUrl, newsId);
							Logger.d("++ url: [%s]", url);
							
							browseUrl(url);
							// The end-page guide starts only while APP_GUIDE_END_FIRST reads
							// false; this code reads the flag but never writes it.
							if(!NewsSettings.prefs.getBoolean("APP_GUIDE_END_FIRST", false)) startActivity(new Intent(this, ActivityAppGuideEnd.class));
						}
					} 
					else if(!TextUtils.isEmpty(schemeUrl)) 
					{
	                    browseUrl(schemeUrl);
	                    // Cleared after loading so that a later 4006 does not open the same scheme
	                    // URL again.
	                    schemeUrl = "";
					} 
					else 
					{
						browseUrl(ServerUrls.newsMainUrl);
						// The main guide starts only while APP_GUIDE_FIRST reads false, which
						// happens only on the plain main-page path.
						if(!NewsSettings.prefs.getBoolean("APP_GUIDE_FIRST", false)) startActivity(new Intent(this, ActivityAppGuideMain.class));
					}
					
					break;
				}

				case 4005:
				{
					// Starts the intro request off the main thread. Its onPostExecute continues
					// the chain with an upgrade dialog, 4006 or 4007.
					Logger.d("-- MODE_GET_INTRO");
							
					// 인트로 정보 로딩
					new IntroLoadTask().execute(0);
						
					break;
				}

				case 4011:
				{
					Logger.d("-- MODE_PULL_TO_REFRESH_START");
					// The main progress bar is hidden here and stays hidden because onPageStarted
					// returns early while pullToRefresh is refreshing.
					progressBar.setVisibility(View.GONE);
					
					if(this.mainView != null) 
					{
						this.mainView.reload();
					}
					
					break;
				}
				
				case 4010:
				{
					// Stops any load in progress and then chains into 4011, so the refresh reload
					// never starts on top of an unfinished load.
					Logger.d("-- MODE_PULL_TO_REFRESH_STOP");
					progressBar.setVisibility(View.GONE);

					if(this.mainView != null) 
					{
						this.mainView.stopLoading();
					}
					
					// ## Pull-To-Refresh 웹 뷰 다시 불러오기
					handleCode(4011);
					
					break;
				}
				
				case 4013:
				{
					// The initialization step, sent from onCreate when all permissions are granted
					// and from the battery-optimization result. The views must exist before
					// processStart, which may show dialogs and start loading.
					Logger.d("-- MODE_INITIALIZE");
					
					// 1. 레이아웃 설정
					initViews();

					// 2. Google Analytics 설정 및 트래킹
					Logger.d(">> initGoogleAnalytics()");
					// The tracker is initialized here and released in onDestroy. onRestart resends
					// the same screen name.
					AnalyticsLifecycle.initialize();
					AnalyticsTracker.sendScreenView("[A] 메인 화면");
					
					// 3. App 초기실행 설정
					processStart();
					
					break;
				}

				case 4001:
				{
					Logger.d("-- MODE_UPGRADE");
					// Opens the store entry for this package and then finishes, so startup does
					// not continue past an upgrade.
					ActivityHelper.openMarket(MainActivity.this, ActivityHelper.getPackageName(MainActivity.this));
					
					finish();
	
					break;
				}

				case 4002:
				{
					Logger.d("-- MODE_FINISH");
					finish();
					
					break;
				}
				
				case 4015:
				{
					Logger.d("-- MODE_RATING_EVALUATION");
					// Each rating choice sets its own flag. showRatingPopup reads the
					// PREF_RATING_* values and clears these flags through the same setters when
					// they expire.
					NewsSettings.getInstance(MainActivity.this).setRatingEvaluated(true);
					
					// 앱 평가하러 가기 (플레이 스토어)
					openStore();
					
					break;
				}
				
				case 4016:
				{
					Logger.d("-- MODE_RATING_NOT_NOW");
					NewsSettings.getInstance(MainActivity.this).setRatingNotNow(true);
					
					break;
				}
				
				case 4017:
				{
					Logger.d("-- MODE_RATING_NOT_ALWAYS");
					NewsSettings.getInstance(MainActivity.this).setRatingNotAlways(true);
					
					break;
				}
				
				case 4012:
				{
					// The exemption request exists only from API 23, so on older versions 4012
					// does nothing. The result returns to onActivityResult as request 30003.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
					{
						Logger.d("-- MODE_INVOKE_BATTERY_OPT");

						Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
						intent.setData(Uri.parse("package:" + getPackageName()));
						
						startActivityForResult(intent, 30003);
					}
					
					break;
				}
				
				case 4014:
				{
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
					{
						Logger.d("-- MODE_APPLICATION_SETTING");
						// Finishes first, then opens this app's details screen.
						// FLAG_ACTIVITY_NEW_TASK lets that screen start as its own task.
						finish();
						
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						intent.setData(Uri.fromParts("package", getPackageName(), null));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
					
					break;
				}
			}
		}
		catch(Exception ex) 
		{
			Logger.error(ex);
		}
	}
	
	/**
	 * Activity가 리턴 받을 때 호출됨
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Logger.d(">> onActivityResult()");
		Logger.d("++ requestCode: [%d]", requestCode);
		Logger.d("++ resultCode: [%d]", resultCode);
		if(data != null) 
		{
			Logger.d("++ data: [%d]", data);
		}

		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode) 
		{
		case 30000: /* REQUSET_NO_RELOAD_WEBVIEW */
			Logger.d("-- REQUSET_NO_RELOAD_WEBVIEW");
			
			// Returning from settings or an external player sets resumeState to 1, so the next
			// onResume skips reloadPage when no child window is open.
			if(resumeState != 1) 
			{
				resumeState = 1;
			}
			break;
			
		case 30001: /* REQUSET_GOBACK_ONRESUME */
			Logger.d("-- REQUSET_GOBACK_ONRESUME");

			// Steps back in the top child window if it has history, otherwise in the main view.
			// This never closes a child window.
			if(getBrowserViewCount() > 0) 
			{
				BrowserPageLayout lastView = getTopBrowserView();
				
				if(lastView != null) 
				{
					WebView lastWebView = lastView.webView;					
					if(lastWebView != null && lastWebView.canGoBack()) 
					{
						if(lastWebView != null)
						{
							lastWebView.goBack();
						}
					}
				}
			}
			else 
			{
				if(mainView.canGoBack()) 
				{
					mainView.goBack();
				}
			}
			break;
			
		case 30002: /* REQUEST_CLOSE_BROWSER_VIEW_AFTER_ONRESUME */
			Logger.d("-- REQUEST_CLOSE_BROWSER_VIEW_AFTER_ONRESUME");
			break;
			
		case 30003: /* 설정 > 배터리 > 배터리 사용량 최적화 제외 설정 */
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
			{
				Logger.d("-- REQUEST_IGNORE_BATTERY_OPT");
				// If the exemption was not granted, a non-cancelable notice appears and this
				// method does not send 4013. When granted, or when the check throws, which counts
				// as granted, initialization runs at once.
				if(!checkForDoze()) 
				{
					String message = String.format("%s의 배터리 모드가 최적화로 설정되어 있기 때문에 알림 서비스가 원활하게 제공되지 않을 수 있습니다.", getString(R.string.app_name));
					
					androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
					builder.setTitle("알림");
					builder.setMessage(message);
					builder.setPositiveButton(R.string.str_ok, new OkClickListener(this));
					builder.setCancelable(false);
					builder.show();
				}
				else
				{
					handleCode(4013);
				}
			}
			break;
			
		default: break;
		}
	}
	
	/**
	 * 뒤로가기 버튼 클릭 리스너
	 */
	@Override
	public final void onBackPressed() 
	{
		Logger.d(">> onBackPressed()");
		
		/* 동영상 Layout이 열려있는 경우 우선 처리 */
		if(mainView != null) 
		{
			// A GONE main view is taken to mean a custom view is covering it, so back restores the
			// page and hides the custom view container instead of navigating.
			if(mainView.getVisibility() == View.GONE) 
			{
				mainView.setVisibility(View.VISIBLE);
				chromeClient.onHideCustomView();
				customViewContainer.setVisibility(View.GONE);
				
				return;
			}
		}
		
		if(pullToRefresh != null) 
		{
			// 새 창이 열려 있을 경우 우선 처리
			if(getBrowserViewCount() > 0) 
			{
				// With child windows open, back moves through the top child's history, or closes
				// that child with an animation when it has none.
				removeBrowserView(true);
			}
			else 
			{
				if(pullToRefresh.isRefreshing()) 
				{
					// A running pull refresh is ended before the default back handling.
					pullToRefresh.onRefreshComplete();
				}
				
				super.onBackPressed();
			}
		}
		else 
		{
			super.onBackPressed();
		}
	}
	
    /**
     * 버튼 클릭 리스너
     * 
     * @param v
     */
    @Override
    public void onClick(View v) 
    {
        int viewId = v.getId();
        
        try
        {
	        if(R.id.MAIN_IV_BTN_TOP == viewId) 
	        {
	        	// Scrolls only the main view; child windows are not affected.
	        	mainView.scrollTo(0, 0);
	        } 
	        else if(R.id.MAIN_IV_BTN_BACK == viewId) 
	        {
	            // The back button walks the main view's history first. With no history left it
	            // loads the main page instead of leaving.
	            if(mainView != null && mainView.canGoBack()) 
	            {
	                mainView.goBack();
	                return;
	            }
	            
	            if(MainActivity.class.getName().equals(MainActivity.class.getName())) 
	            {
	                browseUrl(ServerUrls.newsMainUrl);
	            }
	        }
        }
        catch(Exception ex)
        {
        	Logger.error(ex);
        }
    }	

	/**
	 * 단말 화면 전환시 호출됨
	 * 
	 * @param newConfig
	 */
	@Override
	public final void onConfigurationChanged(Configuration newConfig)
	{
		Logger.d(">> onConfigurationChanged()");
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 초기화
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) 
	{
		// ## 권한 확인 결과
		boolean isOk = true;
		
		// The log tag and enabled flag are set right after super, before this method's first log
		// call.
		super.onCreate(savedInstanceState);
		Logger.tag = "acme-news-smartphone";
		Logger.enabled = true;
		setContentView(R.layout.activity_main);
        
		Logger.d(">> onCreate()");
	    
        // Permission checks run only from API 23. On older versions isOk stays true and
        // initialization starts at the end of onCreate.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
        {
        	// Row 0 holds the permissions and row 1 the label shown for each, matched by index.
        	String[][] permissionStrings = 
			{
				{	// ## 필요한 권한들
					Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.GET_ACCOUNTS,
				},
				
				{	// ## 권한에 대한 설명들
					"전화",
					"저장",
					"주소록"
				}
			};

			int checkCount = permissionStrings[0].length;
			String[] permissionResults = null;
			Context context = getApplicationContext();
			int i;
			
			for(i = 0; i < checkCount; i++)
			{
				try
				{
					String permission = permissionStrings[0][i];
					Logger.d(">> checkForPermission()");
					Logger.d("++ permission: [%s]", permission);
					
					int permissionCheck = ContextCompat.checkSelfPermission(context, permission);
					Logger.d("++ permissionCheck: [%d]", permissionCheck);
					
					if(permissionCheck != PackageManager.PERMISSION_GRANTED)
					{
						if(permissionResults == null)
						{
							// Created at full length on the first missing permission, so entries
							// for granted permissions stay null and are skipped when the message
							// is built.
							permissionResults = new String[checkCount];
						}
						
						permissionResults[i] = permissionStrings[1][i];
					}
				}
				catch(Exception ex)
				{
					Logger.error(ex);
				}
			}
			
			// 1. 권한 팝업
			if(permissionResults != null)
			{
				int size = permissionResults.length;
				StringBuilder builder = new StringBuilder();
	            for(i = 0; i < size; i++)
	            {
	            	String permissionString = permissionResults[i];
	            	
					Logger.d("++ %d번째 permissionString: [%s]", i, permissionString);
					if(!TextUtils.isEmpty(permissionString))
					{
						// Adds a slash only between labels. Example: if only the second and third
						// permissions are missing, the array is null, label2, label3, and the loop
						// builds label2/label3 with no leading slash.
						if(i > 0 && builder.toString().length() > 0)
						{
							builder.append("/");
						}

						builder.append(permissionString);
					}
	            }
	            
	            String message = String.format("실행하기 위한 권한이 부여되지 않았습니다.\nACME 앱 정보에서 비활성화된 권한(%s)을 모두 활성화 해주세요.", builder.toString());
				androidx.appcompat.app.AlertDialog.Builder builderDialog = new androidx.appcompat.app.AlertDialog.Builder(this);
				builderDialog.setTitle("알림");
				builderDialog.setMessage(message);
				builderDialog.setPositiveButton(R.string.pop_btn_setting, new SettingClickListener(this));
				builderDialog.setNegativeButton(R.string.pop_btn_close, new CodeClickListener(this));
				builderDialog.setCancelable(false);
				builderDialog.show();
				
				// Initialization is withheld: onCreate still reads settings and intent data and
				// picks server hosts below, but never sends 4013.
				isOk = false;
			}
        }
        
	    // Creates or fetches the settings singleton before any branch below reads
	    // NewsSettings.prefs.
	    settings = NewsSettings.getInstance(MainActivity.this);
					
		// A push extra sets pushPending so that the first finished page shows the back button. The
		// scheme URL is parsed from the same launch intent.
		newsId 		= getIntent().getStringExtra("PUSH_MSG_NEWSID"); 
        parseSchemeUrl(getIntent());
        if(newsId != null) 
        {
            pushPending = true;
            Log.e("acme-news-smartphone", "++ id=" + newsId);
        }

        // 초기 설정
        boolean isDebugMode;
        try
        {
            // Any exception while reading counts as false, which selects the production hosts
            // below.
            isDebugMode = NewsSettings.prefs.getBoolean("PREF_DEBUG_MODE", false);
        }
        catch(Exception ex)
        {
            Logger.error(ex);
            isDebugMode = false;
        }
        
        boolean isDebugModePush;
        try
        {
            isDebugModePush = NewsSettings.prefs.getBoolean("push_api_debug", false);
        }
        catch(Exception ex)
        {
            Logger.error(ex);
            isDebugModePush = false;
        }
        
        Logger.d("++ isDebugMode: [%d]", isDebugMode);
        Logger.d("++ isDebugModePush: [%d]", isDebugModePush);
        
        if(isDebugMode) 
        {
            // Hosts are chosen before 4013, so the main page and isAppPage, which compares against
            // baseUrl, use the selected base.
            ServerUrls.baseUrl = ServerUrls.server("http://test.news.example/app/");
            ServerUrls.newsMainUrl = ServerUrls.server("http://test.news.example/app/" + "newsMain.do");
        } 
        else 
        {
            ServerUrls.baseUrl = ServerUrls.server("https://news.example/app/");
            ServerUrls.newsMainUrl = ServerUrls.server("https://news.example/app/" + "newsMain.do");
        }
        
        if(isDebugModePush) 
        {
            // The push registration and push-setting endpoints follow their own debug flag,
            // independent of the page hosts.
            ServerUrls.newsPushUrl = ServerUrls.server("http://203.0.113.10/v4/api/news_push.json");
            ServerUrls.newsPushSettingUrl = ServerUrls.server("http://203.0.113.10/v4/api/news_push_setting.json");
        } 
        else 
        {
            ServerUrls.newsPushUrl = ServerUrls.server("https://push.news.example/v4/api/news_push.json");
            ServerUrls.newsPushSettingUrl = ServerUrls.server("https://push.news.example/v4/api/news_push_setting.json");
        }
        
        Logger.d("++ GCM_REGIST_INFO_URL: [%s]", ServerUrls.newsPushUrl);
        Logger.d("++ GCM_CHANGE_INFO_URL: [%s]", ServerUrls.newsPushSettingUrl);
        Logger.d("++ ACME_NEWS_MOBILE_ROOT_DOMAIN: [%s]", ServerUrls.baseUrl);
        Logger.d("++ ACME_NEWS_MOBILE_FULL_DOMAIN: [%s]", ServerUrls.newsMainUrl);
        
        if(isOk)
        {
	        // Reached only when every checked permission is granted or the API level is below 23.
	        handleCode(4013);
        }
	}
	
	/**
	 * 옵션 버튼 선언
	 * 
	 * @param menu
	 * @return
	 */
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) 
	{
		Logger.d(">> onCreateOptionsMenu()");
		
		// Item ids 0, 1 and 2 must match the cases handled in onOptionsItemSelected.
		menu.add(0, 0, 0, getResources().getString(R.string.main_option_item_add_home));
		menu.add(0, 1, 1, getResources().getString(R.string.main_option_item_settings));
		menu.add(0, 2, 2, getResources().getString(R.string.main_option_item_exit));
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final void onDestroy() 
	{
		Logger.d(">> onDestroy()");
		
		System.gc();
		super.onDestroy();
		
		Logger.d(">> release()");
		// Analytics release is synchronized on AnalyticsTracker.class so it does not interleave
		// with other code locking that class.
		synchronized(AnalyticsTracker.class)
		{
			AnalyticsLifecycle.destroy();
		}
	}
	
	/**
	 * 인텐트 새로 요청시 호출
	 * 
	 * @param intent
	 */
	@Override
	public final void onNewIntent(Intent intent) {
		Logger.d(">> onNewIntent()");

		super.onNewIntent(intent);
        
		newsId = intent.getStringExtra("PUSH_MSG_NEWSID");

		try 
		{
            // 새 창 체크후 제거
			if(this.childViews != null)
			{
				// Every child window is torn down first, from last to first, so the new target
				// always opens in the main view. Each child loses its views, has its WebView
				// destroyed and leaves both the container and childViews.
				int containerCount = this.childViews.size();
				if(containerCount > 0)
				{
					Logger.d("-- 새 창들 제거");
					for(int i = containerCount - 1; i >= 0; i--)
					{
						BrowserPageLayout child = this.childViews.get(i);
						if(child.webView != null) 
						{
							child.removeAllViews();
							child.webView.destroy();
							child.webView = null;
						}

                        this.container.removeView(child);
                        childViews.remove(child);
					}
                    
					if(childViews.size() > 0)
					{
						Logger.d("-- 리스트 클리어");
                        childViews.clear();
					}
				}
			}
		} 
		catch(Exception ex) 
		{
			Logger.error(ex);
		}

		try 
		{
			newsId = intent.getStringExtra("PUSH_MSG_NEWSID");
			String msg = intent.getStringExtra("PUSH_MSG_MESSAGE");
			Logger.verbose("++ newsid = [%s]", newsId);
			Logger.verbose("++ newMsg = [%s]", msg);

			// Routing order: push id, then scheme URL, then the data of a BROWSABLE intent, then a
			// reload or the main page. Unlike the 4006 branch, no guide screen starts here.
			if(newsId != null && !newsId.equals("")) 
			{
				pushPending = true;
				
				if(newsId.equals("PUSH_MSG_FLASH")) 
				{
					browseUrl(ServerUrls.newsFlashUrl);
				} 
				else 
				{
					String url = String.format(ServerUrls.endPageUrl, newsId);
					Logger.d("++ url: [%s]", url);
					
					browseUrl(url);
				}
			}
			else
			{
				parseSchemeUrl(intent);
				if(!TextUtils.isEmpty(schemeUrl)) 
				{
					browseUrl(schemeUrl);
				} 
				else 
				{
					/**
					 * BROWSABLE 카테고리로 들어온 인텐트의 URL 확인
					 */
					Uri uri = null;
					boolean isBrowserViewIntent = false;
					
					// Scans the categories for BROWSABLE. The URL is taken only when intent data
					// is present, so a BROWSABLE intent without data falls through to the reload
					// or main-page choice.
					Set<String> categories = intent.getCategories();
					if(categories != null) {
						 try{
							 
							Iterator<String> mIter = categories.iterator();
							while(mIter != null && mIter.hasNext()) {
								String category = mIter.next();
								if(category.equals(Intent.CATEGORY_BROWSABLE)) {
									if(intent.getData() != null) {
										uri = intent.getData();
										Logger.d("++ url: [%s]", uri);
										isBrowserViewIntent = true;
										break;
									}
								}
							}
						 }catch(Exception ex2){
							 Logger.error(ex2);
						 }
					}
									
					if(isBrowserViewIntent) {
						browseUrl(uri.toString() );				
					} else {										
						// A relaunch with no push message reloads the current page, where
						// reloadPage leaves article and program pages alone. A message without a
						// news id loads the main page.
						if(TextUtils.isEmpty(msg)) 
						{
							reloadPage();
						} 
						else 
						{
							browseUrl(ServerUrls.newsMainUrl);
						}
					}
				}
			}
		}
		catch(Exception ex) 
		{
			Logger.error(ex);
		}
		
		// Set after routing so that the onResume following this intent does not reload the page a
		// second time.
		resumeState = 1;
	}

	/**
	 * 옵션 메뉴 선택
	 * 
	 * @param item
	 * @return
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) 
	{
		Logger.d(">> onOptionsItemSelected()");
		
		switch(item.getItemId()) 
	    {
	        case 0:
	        {
	        	Logger.d("-- MENU_ID_ADD_SHORTCUT");
	        	String appName = getResources().getString(R.string.app_name);
	        	String packageName = ActivityHelper.getPackageName(this);
	        	String className = MainActivity.class.getName();
	        	
	        	try
	        	{
	        		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
	        		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	        		shortcutIntent.setClassName(packageName, className);
	        		
	        		// Uses the launcher's INSTALL_SHORTCUT broadcast pointing at this activity.
	        		// The duplicate extra is false so a second copy is not requested.
	        		Intent installIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
	        		installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
	        		installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
	        		installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
	        				Intent.ShortcutIconResource.fromContext(this, R.drawable.icon));
	        		installIntent.putExtra("duplicate", false);
	        		sendBroadcast(installIntent);
	        	}
	        	catch(Exception ex)
	        	{
	        		Logger.error(ex);
	        	}
	    		
	        	break;
	        }
	        	
	        case 1:
	        {
	        	Logger.d("-- MENU_ID_SETTINGS");
	        	Intent intent = new Intent(MainActivity.this, ActivitySetting.class);
	        	// Request 30000 makes onActivityResult set resumeState to 1, so returning from
	        	// settings does not reload the page.
	        	startActivityForResult(intent, 30000);
	        	
	        	break;
	        }
	
	        case 2:
	        {
	        	Logger.d("-- MENU_ID_EXIT");
	            finish();
	            
	        	break;
	        }
	    }
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 일시정지 상태 호출
	 */
	@Override
	public final void onPause()
	{
		Logger.d(">> onPause()");
		super.onPause();
		
		// Only the top child window is paused and its refresh header closed. Lower child windows
		// are left as they are.
		if(getBrowserViewCount() > 0)
		{
			BrowserPageLayout lastView = getTopBrowserView();
			Logger.info("pause");
			if(lastView.webView != null) 
			{
				lastView.webView.onPause();
			}
			if(lastView.pullToRefresh != null)
			{
				lastView.pullToRefresh.onRefreshComplete();
			}
		}

		// Ends a pull refresh of the main view that is still running when the screen pauses.
		if(pullToRefresh != null && pullToRefresh.isRefreshing())
		{
			pullToRefresh.onRefreshComplete();
		}
	}

	@Override
	public final void onRestart() 
	{
		Logger.d(">> onRestart()");
		super.onRestart();
		
		try 
		{
			AnalyticsTracker.sendScreenView("[A] 메인 화면");
		} 
		catch(Exception ex) 
		{
			Logger.error(ex);
		}
	}
	
	/**
	 * 액티비티 복구용 상태 처리
	 */
	@Override
    public final void onRestoreInstanceState(Bundle savedInstanceState)
    {
        Logger.d(">> onRestoreInstanceState()");
        super.onRestoreInstanceState(savedInstanceState);
        // Restores into the top child window only, and only if child windows exist when this runs.
        // Pairs with onSaveInstanceState, which saves the same window.
        if(getBrowserViewCount() > 0) 
        {
             BrowserPageLayout lastView = getTopBrowserView();
             if(lastView != null && lastView.webView != null) 
             {
            	 lastView.webView.restoreState(savedInstanceState);
             }
        }
    }
	
	/**
	 * 리쥼 상태 처리
	 */
	@Override
	public final void onResume()
	{
		Logger.d(">> onResume()");
		super.onResume();

		// Does nothing before initViews because pullToRefresh is still null, and in that case
		// resumeState is not advanced either.
		if(pullToRefresh != null)
		{
			if(pullToRefresh.isRefreshing()) 
			{
				pullToRefresh.onRefreshComplete();
			}
			
			// 새 창이 있는경우
			if(getBrowserViewCount() > 0)
			{
				// With child windows open, only the top one is resumed and the main view is not
				// reloaded.
				BrowserPageLayout lastView = getTopBrowserView();
				Logger.info("resume");
				if(lastView.webView != null) 
				{
					lastView.webView.onResume();
				}
				if(lastView.pullToRefresh != null)
				{
					lastView.pullToRefresh.onRefreshComplete();
				}
			}
			else 
			{
				// resumeState 0 (first resume) and 1 (after onNewIntent or a 30000 result) skip
				// the reload. Only 2, left by a previous onResume with nothing in between,
				// reloads. Example: a pause and resume with no new intent finds 2, so reloadPage
				// runs.
				if(resumeState == 1) 
				{
					Logger.d("-- onNewIntent()가 호출되었음!");
				}
				else if(resumeState == 2) 
				{
					Logger.d("-- 일반적인 onResume()!");				
					reloadPage();
				}
			}

			// Set on every resume after initialization, so the next plain resume reloads unless
			// something sets 1 first.
			resumeState = 2;
		}
	}
	
	/**
	 * 액티비티 복구용 상태 저장
	 * 
	 * @param outState
	 */
	@Override
	public final void onSaveInstanceState(Bundle outState)
	{
		Logger.d(">> onSaveInstanceState()");
		super.onSaveInstanceState(outState);
		// Saves only the top child window's WebView state, matching what onRestoreInstanceState
		// restores.
		if(getBrowserViewCount() > 0)
		{
             BrowserPageLayout lastView = getTopBrowserView();
             if(lastView != null && lastView.webView != null) 
             {
            	 lastView.webView.saveState(outState);
             }
        }
	}
	
	@Override
	public final void onStart()
	{
		Logger.d(">> onStart()");
		super.onStart();
	}

	/**
	 *  웹 창이 새로 열릴때 호출
	 *  새 창을 만들고 애니메이션 종료 후 메시지 전달
	 */
	@Override
	public final void createNewBrowserView(BrowserChromeClient chromeClient, WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) 
	{
		Logger.d(">> createNewBrowserView()");
		
		// Builds a pull-to-refresh WebView for a window a page asked to open. It is wired to the
		// given chrome client and to the activity's shared webViewClient.
		PullToRefreshWebView ptr = new PullToRefreshWebView(this);
		WebView wv = ptr.getRefreshableView();
		
		chromeClient.configureWebView(wv);
		
		ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ptr.setLayoutParams(params);
		
		wv.setWebChromeClient(chromeClient);
		wv.setWebViewClient(webViewClient);
		
		Logger.d(">> addChildWithMessage()");
		// childViews is created if needed, but the page is not appended here. The page and
		// resultMsg go to ChildViewAnimationListener together with the push_up_in animation.
		if(this.childViews == null)
		{
			this.childViews = new ArrayList<BrowserPageLayout>();
		}
		
		BrowserPageLayout pageLayout = new BrowserPageLayout(this, ptr);
		container.addView(pageLayout);
		
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
		// resultMsg is handed on unsent; this method itself never sends it.
		animation.setAnimationListener(new ChildViewAnimationListener(this, resultMsg, pageLayout));
		pageLayout.setAnimation(animation);
	}

	/**
	 * 웹 창 강제로 제거
	 */
	@Override
	public final void forcedRemoveBrowserView() 
	{
		Logger.d(">> forcedRemoveBrowserView()");
		Logger.d("++ doBack: [%d]", false);
		
		// Closes the top child without trying its history first. Only with no child windows does
		// the base class handle the call.
		if(getBrowserViewCount() > 0) 
		{
			removeBrowserView(false);
		}
		else 
		{
			super.forcedRemoveBrowserView();
		}
	}
	
	/**
	 * 브라우저 뷰가 닫힐때 호출
	 * 
	 * @param closeWnd
	 */
	@Override
	public final void closeBrowserView(WebView closeWnd) 
	{
		Logger.d(">> onCloseWindow()");
		// Same rule as forcedRemoveBrowserView: any open child window is closed first, regardless
		// of which WebView asked to close.
		if(getBrowserViewCount() > 0) 
		{
		    removeBrowserView(false);
		} 
		else 
		{
		    super.closeBrowserView(closeWnd);
		}
	}
	
	/**
	 * 추가된 자식창 객체를 부모의 자식 리스트에 추가 수행
	 * 
	 * @param view
	 */
	@Override
	public void addChild(View view) 
	{
		Logger.d(">> addChild()");
		// Only a PullToRefreshWebView becomes a child window. It is wrapped, pushed onto
		// childViews so getTopBrowserView returns it, added to the container and given focus.
		// Other views go to the base class.
		if(view instanceof PullToRefreshWebView)
		{
			if(this.childViews == null) 
			{
				this.childViews = new ArrayList<BrowserPageLayout>();
			}
			
			BrowserPageLayout pageLayout = new BrowserPageLayout(this, (PullToRefreshWebView)view);
			
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
			pageLayout.setAnimation(animation);
			
			this.childViews.add(pageLayout);
			
			container.addView(pageLayout);

			pageLayout.requestFocus();
			pageLayout.requestLayout();
		}
		else 
		{
			super.addChild(view);
		}
	}

	/**
	 * 초기화
	 */
	@SuppressWarnings("deprecation")
	private void initViews() 
	{
		Logger.d(">> setLayout()");

		// ## 초기 layout 설정
		initLayout = (LinearLayout)findViewById(R.id.initlayoutpopup);
		progressBar = (ProgressBar)findViewById(R.id.progressBar1);
		rootLayout = (RelativeLayout) findViewById(R.id.MAIN_RL_ROOT);
		videoLayout = (LinearLayout) findViewById(R.id.MAIN_LL_VIDEO);
		
		// ## Pull-To-Refresh 설정
		Logger.d(">> setPullToRefreshLayout()");
		// This activity is the refresh listener, so a pull calls onRefresh, which posts 4011.
		pullToRefresh = (PullToRefreshWebView) findViewById(R.id.MAIN_PTR_WEBVIEW);
		pullToRefresh.setOnRefreshListener(this);
		pullToRefresh.getLoadingLayoutProxy().setPullLabel(getString(R.string.reload_text_pull));
		pullToRefresh.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.reload_text_release));
		pullToRefresh.getLoadingLayoutProxy().setRefreshingLabel("");
		pullToRefresh.getLoadingLayoutProxy().setLastUpdatedLabel("");
		
		// ## 브라우저 설정
		WebView browser = pullToRefresh.getRefreshableView();
		Logger.info("## initBrowser() browser=[%s], rlRoot=[%s], llVideo=[%s], progressListener=[%s], loadingListener=[%s]",
				browser, rootLayout, videoLayout, this, this);
		// Fills the inherited fields used everywhere else: mainView is the refreshable WebView,
		// container is the root layout that child windows are added to, and customViewContainer is
		// the video layout.
		mainView = browser;
		container = rootLayout;
		customViewContainer = videoLayout;
		webViewClient = new BrowserWebViewClient(this);
		// The chrome client receives references to the root content view, the video holder and
		// this activity in both its page roles.
		BrowserChromeClient client = new BrowserChromeClient(mainView);
		chromeClient = client;
		client.originalContentView = container;
		client.customViewHolder = customViewContainer;
		client.pageController = this;
		client.browserPage = this;
		
		Logger.info("## setDefaultWebSettings()");
		WebSettings webSettings = mainView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSavePassword(false);
		webSettings.setDefaultTextEncodingName("EUC-KR");
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setNeedInitialFocus(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setDatabaseEnabled(true);
		// Web database files are stored under the app's cache directory.
		webSettings.setDatabasePath(getCacheDir().getAbsolutePath() + "/database");
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webSettings.setLightTouchEnabled(false);
		webSettings.setSaveFormData(true);
		mainView.setVerticalScrollbarOverlay(true);
		mainView.setHorizontalScrollbarOverlay(true);
		// Multiple windows and script-opened windows are enabled, so window requests from pages
		// reach the chrome client.
		webSettings.setSupportMultipleWindows(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		int sdkInt = Build.VERSION.SDK_INT;
		if(sdkInt >= Build.VERSION_CODES.LOLLIPOP)
		{
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		
		mainView.setDownloadListener(this);
		// Appends a tag and the app's version name to the default user agent string.
		webSettings.setUserAgentString(webSettings.getUserAgentString() + " acme-news/" + ActivityHelper.getVersionName(this));
		Logger.d(">> user_agent=[%s]", webSettings.getUserAgentString());
		mainView.setWebViewClient(webViewClient);
		mainView.setWebChromeClient(chromeClient);
		webViewClient.pageListener = this;
		
		if(mainView != null)
		{
			// 모바일 전용 스크립트 연동
			Logger.d("-- 자바스크립트 인터페이스 추가!");
			// Exposes JsBridge to page scripts under the name android. Each bridge method checks
			// isAppPage on the UI thread before acting.
			mainView.addJavascriptInterface(new JsBridge(), "android");
		}

		// ## 버튼
		initLayout.bringToFront();
		// initLayout is raised above the WebView so the startup overlay covers it until the first
		// onPageFinished hides it.
		initLayout.invalidate();

		// 디버그 빌드에서만 수행
		if(sdkInt >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
		{
			// Remote WebView debugging is turned on only for debuggable builds on API 19 or
			// higher.
			WebView.setWebContentsDebuggingEnabled(true);
		}

		pullToRefresh.setOnScrollChangedListenert(this);

        topButton = (ImageView)findViewById(R.id.MAIN_IV_BTN_TOP);
        backButton = (ImageView)findViewById(R.id.MAIN_IV_BTN_BACK);
        topButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Both buttons start hidden and later appear only through uiHandler messages.
        hideButtons();
	}
	
	/**
	 * Only pages of the app's own server may use the bridge.
	 */
	public final boolean isAppPage() {
		// Compares hosts only: a main-view URL on the same host as ServerUrls.baseUrl passes
		// whatever its scheme or path, while a null URL or another host fails. Child windows' URLs
		// are never consulted.
		String url = mainView == null ? null : mainView.getUrl();
		return url != null && Uri.parse(ServerUrls.baseUrl).getHost().equals(Uri.parse(url).getHost());
	}

	/**
	 * 웹 뷰에서 호출하는 자바스크립트 인터페이스
	 */
	public final class JsBridge {
		/**
		 * JavaScript interface calls do not arrive on the UI thread, so each method wraps its work
		 * in a Runnable and posts it with runOnUiThread. All view and field changes happen there.
		 */
		@JavascriptInterface
		public void setPullToRefresh(final boolean enable) {
			Runnable run = new Runnable() {
				
				@Override
				public void run() {
					if(!isAppPage()) {
						return;
					}
					Logger.d(">> setPullToRefresh()");
					Logger.d("++ enable: [%d]", enable);
					
					MainActivity act = getMainActivity();
					// hideMenu takes the page's flag directly, and onPageFinished and
					// onPageStarted read it later.
					act.hideMenu = enable;
					if(act.pullToRefresh != null){
						if(enable){
							act.pullToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
      							
							if(act.backButton != null){
								Logger.d("-- 메뉴 닫혀서 백키 보여짐!");
								
								String lastPathSegment;
								try {
									lastPathSegment = Uri.parse(act.mainView.getUrl()).getLastPathSegment();
								} catch(Exception ex) {
									Logger.error(ex);
									lastPathSegment = null;
								}
								Logger.d("++ lastPathSegment: [%s]", lastPathSegment);
								
								// Requests the back button only on a page other than the main
								// page, and only when it is not already showing. Example: a URL
								// ending in endPage.do with the button hidden sends message 11
								// with arg1 1, while a URL ending in newsMain.do sends nothing. A
								// URL that fails to parse gives null and also sends nothing.
								if(lastPathSegment != null && !lastPathSegment.contains("newsMain.do") && !act.showingBackButton) {
									act.uiHandler.sendMessage(act.uiHandler.obtainMessage(11, 1, 0));
								}
							}
						} else {
							// Disabling pull refresh also hides a visible back button through
							// message 11 with arg1 0.
							act.pullToRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
      							
							if(act.backButton != null){
								Logger.d("-- 메뉴 열려서 백키 안보여짐!");
								if(act.showingBackButton) {
									act.uiHandler.sendMessage(act.uiHandler.obtainMessage(11, 0, 0));
								}
							}
						}
					}
				}
			};
			
			MainActivity act = getMainActivity();
			act.runOnUiThread(run);
		}

		@JavascriptInterface
		public void showRatingPopup() {
			Runnable run = new Runnable() {

				@Override
				public void run() {
					if(!isAppPage()) {
						return;
					}
					MainActivity act = getMainActivity();
					
					// 평가완료: 30일간 다시 보지 않음
					NewsSettings ns = NewsSettings.getInstance(act);
					// Each choice is stored as a slash-separated string whose first part is its
					// own key. A missing value, or one without a slash, counts as not chosen and
					// is left untouched.
					boolean wasEvaluationRating = false;
					boolean evaluationExpired = false;
					try {
						String value = NewsSettings.prefs.getString("PREF_RATING_EVALUATION", "");
						if(!TextUtils.isEmpty(value) && value.contains("/")) {
							String[] parts = value.split("/");
							// Suppresses the popup for 30 days: the third part is parsed as
							// yyyyMMdd and the age in whole days comes from integer division.
							// Example: a stamp 20 days old gives 20, so the popup is skipped, and
							// 31 days clears the flag. If the key matches but there is no third
							// part, the exception is logged and the value counts as neither active
							// nor expired.
							if(parts[0].equals("PREF_RATING_EVALUATION")
									&& (new Date().getTime() - new SimpleDateFormat("yyyyMMdd").parse(parts[2]).getTime()) / 86400000L <= 30L) {
								wasEvaluationRating = true;
							} else {
								evaluationExpired = true;
							}
						}
					} catch(Exception ex) {
						Logger.error(ex);
					}
					if(evaluationExpired) {
						ns.setRatingEvaluated(false);
					}
					
					// 나중에: 10일간 다시 보지 않음
					boolean wasNoEvaluationRatingNow = false;
					boolean notNowExpired = false;
					try {
						String value = NewsSettings.prefs.getString("PREF_RATING_NOT_NOW", "");
						if(!TextUtils.isEmpty(value) && value.contains("/")) {
							String[] parts = value.split("/");
							// Same format with a 10-day window: an age of 10 days still suppresses
							// the popup, and 11 clears the stored choice.
							if(parts[0].equals("PREF_RATING_NOT_NOW")
									&& (new Date().getTime() - new SimpleDateFormat("yyyyMMdd").parse(parts[2]).getTime()) / 86400000L <= 10L) {
								wasNoEvaluationRatingNow = true;
							} else {
								notNowExpired = true;
							}
						}
					} catch(Exception ex) {
						Logger.error(ex);
					}
					if(notNowExpired) {
						ns.setRatingNotNow(false);
					}
					
					// 다시 보지 않음: 현재 버전 동안
					boolean wasNoEvaluationRatingAlways = false;
					boolean notAlwaysExpired = false;
					try {
						String value = NewsSettings.prefs.getString("PREF_RATING_NOT_ALWAYS", "");
						if(!TextUtils.isEmpty(value) && value.contains("/")) {
							String[] parts = value.split("/");
							// Lasts for the current app version only. The second part must equal
							// ns.getAppVersion(), so after an update the value no longer matches
							// and is cleared.
							if(parts[0].equals("PREF_RATING_NOT_ALWAYS") && parts[1].equals(ns.getAppVersion())) {
								wasNoEvaluationRatingAlways = true;
							} else {
								notAlwaysExpired = true;
							}
						}
					} catch(Exception ex) {
						Logger.error(ex);
					}
					if(notAlwaysExpired) {
						ns.setRatingNotAlways(false);
					}
					
					// Any one active choice suppresses the popup. Expired values have already been
					// cleared above, whatever the outcome here.
					if(wasEvaluationRating ||
							wasNoEvaluationRatingNow ||
							wasNoEvaluationRatingAlways) {
						Logger.d("-- 이미 체크!");
						Logger.d("++ wasEvaluationRating: [%d]", wasEvaluationRating);
						Logger.d("++ wasNoEvaluationRatingNow: [%d]", wasNoEvaluationRatingNow);
						Logger.d("++ wasNoEvaluationRatingAlways: [%d]", wasNoEvaluationRatingAlways);
						
						return;
					}

					// Dismisses an earlier rating dialog that is still showing, so two never
					// stack.
					if(act.ratingDialog != null && act.ratingDialog.isShowing()) {
						act.ratingDialog.dismiss();
					}

					AlertDialog rat = null;
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(act, AlertDialog.THEME_HOLO_LIGHT);
						// The slot order does not follow the labels: positive is never again,
						// neutral is not now, and negative is rate now, each with its own
						// listener.
						builder.setPositiveButton(R.string.pop_btn_rating_not_always, new DismissCodeClickListener(act));
						builder.setNeutralButton(R.string.pop_btn_rating_not_now, new DismissAltCodeClickListener(act));
						builder.setNegativeButton(R.string.pop_btn_rating_evaluation, new DismissRetryCodeClickListener(act));
						builder.setIcon(R.drawable.icon);
						builder.setTitle(R.string.pop_title_notice);
						builder.setMessage(R.string.pop_msg_rating);
						builder.setCancelable(true);
	
						// If building or showing throws, rat stays null and ratingDialog is set to
						// null below.
						rat = builder.show();
					} 
					catch (Exception e) {
						Logger.error(e);
					}
					act.ratingDialog = rat;
				}
				
			};
			
			MainActivity act = getMainActivity();
			act.runOnUiThread(run);
		}
		
		/**
		 * Gives the Runnables the outer activity so they can read and write its fields.
		 */
		private MainActivity getMainActivity() {
			return MainActivity.this;
		}
	}
	
	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
	
	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		Logger.d(">> onPageStarted()");
		super.onPageStarted(view, url, favicon);
		
		// With child windows open, the event is treated as the top child's whichever view fired
		// it. The main progress bar is hidden and the child's own bar is handled instead.
		if(getBrowserViewCount() > 0)
		{
			// ## 새 창
			progressBar.setVisibility(View.GONE);
			
			BrowserPageLayout last = getTopBrowserView();
			Logger.d(MessageFormatter.concat(">> onPageStarted() url=", url));
			
			PullToRefreshBase refresh = last.pullToRefresh;
			if(refresh != null && refresh.isRefreshing())
			{
				last.progressBar.setVisibility(View.GONE);
			}
			else
			{
				// Not refreshing: startVideo decides between handing the URL to an external player
				// and showing the child's progress bar.
				startVideo(last, view, url);
			}
		}
		else 
		{
			// ## 새로고침
			if(pullToRefresh != null && pullToRefresh.isRefreshing()) 
			{
				// During a pull refresh the main progress bar stays hidden. The early return also
				// skips the hideMenu reset below.
				progressBar.setVisibility(View.GONE);
				return;
			}
			
			progressBar.setVisibility(View.VISIBLE);
		}

		// After the first page, each new main-view load sets hideMenu back to true until the page
		// reports otherwise through the bridge.
		if(initialPageDone && !hideMenu) {
			hideMenu = true;
		}
	}
	
	/**
	 * 미디어 URL이면 외부 플레이어로 재생, 아니면 새 창의 프로그레스 표시
	 */
	private void startVideo(BrowserPageLayout page, WebView view, String url)
	{
		Logger.info("## startVideo(WebView [%s], String [%s])", view, url);
		
		Uri uri = Uri.parse(url);
		if(uri == null)
		{
			page.progressBar.setVisibility(View.VISIBLE);
			return;
		}
		
		String scheme = uri.getScheme();
		String lastPathSegment = uri.getLastPathSegment();
		// A URL with no scheme or no last path segment cannot be matched against a media type, so
		// only the child's progress bar is shown.
		if(TextUtils.isEmpty(scheme) || TextUtils.isEmpty(lastPathSegment))
		{
			page.progressBar.setVisibility(View.VISIBLE);
			return;
		}
		
		Activity activity = page.activity;
		// MP4 over http or https goes to an external player: loading stops and an ACTION_VIEW
		// intent with video/mp4 starts with request 30000. Example: scheme https and last segment
		// clip.mp4 match, because "https" contains "http".
		if(scheme.contains("http") && lastPathSegment.endsWith(".mp4"))
		{
			if(view != null)
			{
				view.stopLoading();
			}
			
			try
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "video/mp4");
				activity.startActivityForResult(intent, 30000);
			}
			catch(Exception ex)
			{
				Logger.error(ex);
			}
		}
		else if(scheme.contains("http") && lastPathSegment.endsWith(".mp3"))
		{
			// From API 19 an MP3 URL is left to the WebView, which keeps loading with the progress
			// bar shown. Only older versions hand it off the way MP4 is handed off.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				page.progressBar.setVisibility(View.VISIBLE);
				return;
			}
			
			if(view != null)
			{
				view.stopLoading();
			}
			
			try
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "audio/mp3");
				activity.startActivityForResult(intent, 30000);
			}
			catch(Exception ex)
			{
				Logger.error(ex);
			}
		}
		else
		{
			// An rtsp URL is handed to another app, but this branch always returns with the
			// progress bar visible, as it does for every other URL.
			if(scheme.equals("rtsp"))
			{
				if(view != null)
				{
					view.stopLoading();
				}
				
				try
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					activity.startActivityForResult(intent, 30000);
				}
				catch(Exception ex)
				{
					Logger.error(ex);
				}
			}
			
			page.progressBar.setVisibility(View.VISIBLE);
			return;
		}
		
		// Reached only after an MP4 hand-off or a pre-19 MP3 hand-off. The child's bar is hidden
		// because loading was stopped.
		if(page.progressBar.getVisibility() == View.VISIBLE)
		{
			page.progressBar.setVisibility(View.GONE);
		}
	}
	
	@Override
	public final void shouldOverrideUrlLoading(WebView view, String url) {
		Logger.d(">> shouldOverrideUrlLoading()");
		super.shouldOverrideUrlLoading(view, url);
		
		// A navigation in the main view turns pull refresh back on, undoing a DISABLED mode the
		// page set through the bridge. With child windows open the mode is left alone.
		if(getBrowserViewCount() == 0) 
		{
			if(pullToRefresh != null)
			{
				pullToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
	}

	@Override
	public final void onPageFinished(WebView view, String url)
	{
		Logger.d(">> onPageFinished()");
		super.onPageFinished(view, url);
			
		progressBar.setVisibility(View.GONE);
		
		try{						
			// The back-button rule applies only after the first page. It hides the button on the
			// main page or when hideMenu is false, and shows it on other pages when hideMenu is
			// true. Example: hideMenu true, page endPage.do and button hidden send message 11 with
			// arg1 1. Pending 11 messages are removed first so an older toggle cannot undo this
			// one.
			if(initialPageDone) {
				String lastPathSegment = Uri.parse(url).getLastPathSegment();
				Logger.d("++ lastPathSegment: [%s]", lastPathSegment);
				Logger.d("++ mIsHideMenu: [%d]", hideMenu);
				Logger.d("++ mShowingBackButton: [%d]", showingBackButton);

				// 메인 페이지이면 백키를 숨기고, 그 외 페이지이면 백키를 보여줌
			    if((!hideMenu && showingBackButton)
                        || (lastPathSegment.contains("newsMain.do") && showingBackButton)) {
			        Logger.d("-- 백키 사라짐!");
			        uiHandler.removeMessages(11);
			        uiHandler.sendMessage(uiHandler.obtainMessage(11, 0, 0));
			    } else if(hideMenu && !lastPathSegment.contains("newsMain.do") && !showingBackButton) {
			        Logger.d("-- 백키 나타남!");
			        uiHandler.removeMessages(11);
			        uiHandler.sendMessage(uiHandler.obtainMessage(11, 1, 0));
			    }	
			}
		} catch(Exception ex){
			Logger.error(ex);
		}	
		
		// On the first finished page the startup overlay goes away, initialPageDone becomes true,
		// and pull refresh is enabled with its labels set again.
		if(initLayout.getVisibility() == View.VISIBLE)
		{
			initLayout.setVisibility(View.GONE);
			initialPageDone = true;
			
			if(pullToRefresh != null)
			{
				pullToRefresh.onRefreshComplete();
				
				// 첫 페이지 로딩 후 새로 고침 활성
				pullToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				pullToRefresh.getLoadingLayoutProxy().setPullLabel(getString(R.string.reload_text_pull));
				pullToRefresh.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.reload_text_release));
				pullToRefresh.getLoadingLayoutProxy().setRefreshingLabel("");
				pullToRefresh.getLoadingLayoutProxy().setLastUpdatedLabel("");
			}
		}
		
		// Runs after the rule above, so an arrival from a push always ends with the back button
		// shown, even on the main page.
		if(pushPending) 
		{
			// 푸시로 진입한 경우 백키를 보여줌
			pushPending = false;
			Logger.d("-- 푸시 메시지 보려고 함. 백키 나타남!");
			uiHandler.removeMessages(11);
	        uiHandler.sendMessage(uiHandler.obtainMessage(11, 1, 0));
		}
		
		if(getBrowserViewCount() > 0)
		{
            BrowserPageLayout last = getTopBrowserView();
            last.progressBar.setVisibility(View.GONE);
            
            // The child's title falls back to the URL's host, then to the app name. Example: an
            // empty title at a URL on host h shows h.
            String title = last.webView.getTitle();
            if((title == null || "".equals(title)) && url != null) {
                 Uri uri = Uri.parse(url);
                 if(uri != null) {
                      title = uri.getHost();
                 }
            }
            
            if(title == null || "".equals(title)) {
                 title = last.getResources().getString(R.string.app_name);
            }
            
            last.titleView.setText(title);
            
            Logger.d(MessageFormatter.concat(">> onPageFinished() url=", url));
            PullToRefreshBase refresh = last.pullToRefresh;
            // A child's refresh header closes only when its progress bar reads 100. A finish while
            // progress is below 100 leaves the header running.
            if(refresh != null && last.progressBar.getProgress() == 100 && refresh.isRefreshing()) {
                 Logger.verbose(">> refreshing finish");
                 refresh.onRefreshComplete();
            }
            
            // scrollToTopOnLoad acts once: it is cleared after the first finished load whether or
            // not a scroll was needed.
            if(last.scrollToTopOnLoad) {
                 if(last.webView.getScrollY() > 0) {
                      last.webView.scrollTo(0, 0);
                 }
                 last.scrollToTopOnLoad = false;
            }
		}
		
		/* FEATURE - PULL TO REFRESH */
		if(pullToRefresh != null && progressBar.getProgress() == 100 && pullToRefresh.isRefreshing()) 
		{
			// The main view's refresh ends only when the main progress bar reads 100, the same
			// rule as for child windows.
			Logger.d("-- 풀 투 리프레시 동작 종료!");
			pullToRefresh.onRefreshComplete();
		}
	}

	@Override
	public final void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		// Sends the new vertical offset as arg1 of message 10, and showTopButton decides from it.
		// Example: t = 120 shows the button, and scrolling back to t = 0 hides it.
		uiHandler.sendMessage(uiHandler.obtainMessage(10, t, 0));
	}

	@Override
	public final void onRefresh(PullToRefreshBase<WebView> refreshView) 
	{
		Logger.d(">> onRefresh()");
		// Posts 4011 with no delay, and the MODE_PULL_TO_REFRESH_START branch does the actual
		// reload.
		handler.sendMessageDelayed(handler.obtainMessage(4011), 0);
	}
	
    /**
     * 초기 실행 설정
     */
	public final void processStart() {
		Logger.d(">> processStart()");
		Logger.d(">> getFirstStart()");
		boolean isFirstStart;
		try {
			// A false APP_START_FIRST marks a first run, and a read failure is treated the same
			// way.
			isFirstStart = NewsSettings.prefs.getBoolean("APP_START_FIRST", false);
		} catch(Exception ex) {
			Logger.error(ex);
			isFirstStart = false;
		}
		
		if(!isFirstStart) {
			// 1. 앱 최초 시작시 데이터 네트워크 알림 on
			try {
				SharedPreferences.Editor editor = NewsSettings.prefs.edit();
				editor.putBoolean("DATANETWORK", true);
				editor.commit();
			} catch(Exception ex) {
			}
            
			// 2. 푸시 수신 여부 확인
			DialogBuilder dialog = new DialogBuilder(this, R.string.pop_msg_startpush, false, "SET_PUSH");
			dialog.callback = this;
			dialog.setPhotoButtonText(R.string.pop_btn_ok);
			dialog.setVideoButtonText(R.string.pop_btn_cancel);
			dialog.show();

			// 3. 초기실행 완료 저장
			Logger.d(">> setFirstStart()");
			// The flag is stored here in processStart, not in onItemSelected, so it is set
			// whatever the user answers.
			try {
				SharedPreferences.Editor editor = NewsSettings.prefs.edit();
				editor.putBoolean("APP_START_FIRST", true);
				editor.commit();
			} catch(Exception ex) {
				Logger.error(ex);
			}
		} 
		else {
			// 4. 저장된 GCM 토큰 확인
			if(NewsSettings.isPushEnabled()) 
			{
				// Makes sure the singleton exists. The token read below is only logged.
				if(NewsSettings.instance == null)
				{
					NewsSettings.instance = new NewsSettings(this);
				}

				String gcmToken = "";
				try {
					gcmToken = NewsSettings.prefs.getString("FCM", "");
				} catch(Exception ex) {
				}
				Logger.d("++ gcmToken: [%s]", gcmToken);
			}

			// 5. App 시작
			checkAppStart();
		}
	}
	
	/**
	 * 네트워크 상태 확인 후 홈 로딩
	 */
	public final void checkAppStart() {
		Logger.d(">> checkAppStart()");
		NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Passes if mobile data is both available and connected, if the phone's network type is
		// LTE, or if Wi-Fi is connected; any one of these sends 4005. Otherwise a one-button
		// NETWORK_DIABLE dialog ends the activity through onItemSelected.
		if(networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()
				|| ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE
				|| FileSizeUtil.isWifiConnected(this)) {
			Logger.d(">> loadAcmeNewsHome()");
			handleCode(4005);
		} else {
			DialogBuilder dialog = new DialogBuilder(this, R.string.pop_msg_network_fail, false, "NETWORK_DIABLE");
			dialog.callback = this;
			dialog.setPhotoButtonText(R.string.pop_btn_ok);
			dialog.show();
		}
	}
	
	/**
	 * 웹 뷰 페이지를 다시 불러옴 (기사/프로그램 페이지 제외)
	 */
	public final void reloadPage() 
	{
		// Does nothing when there is no main view or no URL yet. Matching uses the last path
		// segment only. Example: a URL ending in /newsMain.do reloads, while /endPage.do followed
		// by a query string is still skipped because the query is not part of the path.
		if(mainView == null || mainView.getUrl() == null) return;
		
	    String url = mainView.getUrl();
	    Uri uri = Uri.parse(url);

	    String lastPathSegment = uri.getLastPathSegment();
	    if(!"endPage.do".equals(lastPathSegment) && !"programMain.do".equals(lastPathSegment)) 
	    {
	    	mainView.reload();
	    }
	}
	
    public final void parseSchemeUrl(Intent intent)
    {
        Logger.d(">> getAcmenewsSchemeUrl()");
        Logger.d("++ intent: [%s]", intent);
        
        String path = "";
        Uri data;
        String url = "";
        
        try 
        {
            // Reads only ACTION_VIEW intents, and other actions leave schemeUrl as it was. A null
            // action throws, and the catch below clears schemeUrl.
            if(intent.getAction().equals(Intent.ACTION_VIEW)) 
            {
                data = intent.getData();
                Logger.d("++ data: [%s]", data);
                
                // A data string shorter than 14 characters throws from substring and clears
                // schemeUrl. Exactly 14 gives an empty path and leaves schemeUrl unchanged.
                if(data != null) 
                {
                	// 앞의 14자(스킴 부분)를 제외한 경로
                	path = data.toString().substring(14);
                    Logger.d("++ path: [%s]", path);
                	
                    if(!TextUtils.isEmpty(path)) 
                    {
                    	// The prefix is fixed, so the stored URL is always https whatever scheme
                    	// the intent carried.
                    	url = "https://" + path;
                    	Logger.d("++ url: [%s]", url);
                    	
                    	if(!TextUtils.isEmpty(url)) 
                    	{
                    		schemeUrl = url;
                    		Logger.d("++ acmenewsSchemeUrl: [%s]", url);
                    	}
                    }
                }
            }
        } 
        catch(Exception ex) 
        {
        	Logger.error(ex);

        	schemeUrl = "";
        }
    }
    
	/**
	 * 구글 플레이 스토어 오픈
	 */
	public final void openStore() 
	{
		// Tries the market app first. Only when openMarket returns false does it fall back to the
		// web store page through a view intent, and a failure there is only logged.
		if(ActivityHelper.openMarket(this, getPackageName())) 
		{
			Logger.info("-- 평가하기 위해 마켓 앱으로 이동!");

			return;
		}
		
		try 
		{
			Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} 
		catch(Exception ex) 
		{
			Logger.error(ex);		
		}
	}

	/**
	 * 인트로 정보 요청 task
	 */
    public final class IntroLoadTask extends AsyncTask<Integer, Integer, Long> 
    {
        /**
         * failed and response are written in doInBackground and read in onPostExecute, which
         * AsyncTask runs on the main thread after the background step finishes. The Long result is
         * always null and unused.
         */
        public boolean failed = false;
        public String response = null;

		@Override
        protected void onCancelled() 
		{
			Logger.d(">> onCancelled()");
            super.onCancelled();
        }

        @Override
        protected Long doInBackground(Integer... params) 
        {
            Logger.d(">> doInBackground()");
            String url = ServerUrls.appIntroUrl;
            Logger.d("++ url: [%s]", url);
            
            try 
            {
                // The http.agent property is process-wide, not limited to this request.
                System.setProperty("http.agent", " acme-news");
                
                response = HttpUtils.request(url, "");
                Logger.d("++ response: [%s]", response);
                
                failed = false;
            } 
            catch(Exception ex) 
            {
            	Logger.error(ex);
            	
                failed = true;
            }
            
            return null;
        }
        
        @Override
        protected void onPostExecute(Long result) 
        {
        	Logger.d(">> onPostExecute()");
            super.onPostExecute(result);
    		
            // A failed request, a null response and a parse exception all end in 4007, the
            // MODE_NETWORK_ERROR branch.
            if(!failed) 
            {
                try 
                {
                	if(response != null) 
                	{
                		introData = IntroParser.parse(response);

            			Logger.d(">> mIndroData.ver_android_phone=" + introData.verAndroidPhone);
            			Logger.d(">> mIndroData.ver_android_tablet=" + introData.verAndroidTablet);
            			Logger.d(">> mIndroData.ver_ios_phone=" + introData.verIosPhone);
            			Logger.d(">> mIndroData.ver_ios_tablet=" + introData.verIosTablet);
            			Logger.d(">> mIndroData.service_yn=" + introData.serviceYn);
            			Logger.d(">> mIndroData.menu_title=" + introData.menuTitle);
            			Logger.d(">> mIndroData.menu_img=" + introData.menuImg);
            			Logger.d(">> mIndroData.menu_url=" + introData.menuUrl);
            			Logger.d(">> mIndroData.menu_target=" + introData.menuTarget);
            			
                		// Update types 1 and 2 both call showUpgradePopup2 with 1, and type 3
                		// calls it with 3. Any other value counts as current and goes straight to
                		// 4006.
                		int nUpgrageType = VersionChecker.checkUpdateType(MainActivity.this, introData.verAndroidPhone);
            			if(nUpgrageType == 2 || nUpgrageType == 1) 
            			{
            				// ## 업데이트 팝업
            				showUpgradePopup2(MainActivity.this, 1);
            			}
                        else if(nUpgrageType == 3) 
                        {
            				// ## 업데이트 팝업
            				showUpgradePopup2(MainActivity.this, 3);
                        }
            			else 
            			{
            				// ## 최신 버전
            				handleCode(4006);
            			}
                	}
                	else 
                	{
                		// ## 서버 응답 없음
            			handleCode(4007);
                	}
                } 
                catch(Exception ex) 
                {
                	Logger.error(ex);
                	
                	handleCode(4007);
                }
            } 
            else 
            {
                handleCode(4007);
            }
        }
        
        @Override
        protected void onPreExecute() 
        {
        	Logger.d(">> onPreExecute()");
            super.onPreExecute();
        }
        
        @Override
        protected void onProgressUpdate(Integer... values) 
        {
        	Logger.d(">> onProgressUpdate()");
            super.onProgressUpdate(values);
        }
    }
	
	private void hideButtons() {
		Logger.d(">> hideButtons()");
		
		// backButton is touched only inside the topButton branch, so without a top button the back
		// button keeps its layout visibility.
		if(topButton == null) {
			Logger.d("-- 탑 버튼 참조 안됨!");
		} else {
			topButton.setVisibility(View.GONE);
			
			if(backButton == null) {
				Logger.d("-- 백 버튼 참조 안됨!");
			} else {
				backButton.setVisibility(View.GONE);
			}
		}
	}
	
	/** 10: 탑 버튼 표시, 11: 백 버튼 표시 */
	public final Handler uiHandler = new Handler(Looper.getMainLooper()) {
		// Bound to the main looper, so visibility changes run on the UI thread even when sent from
		// the bridge or from scroll callbacks.
		@Override
		public void handleMessage(Message msg) 
		{
			if(10 == msg.what) 
			{
				showTopButton(msg.arg1, msg.arg2);
			} 
			else if(11 == msg.what) 
			{
				showBackButton(msg.arg1, msg.arg2);
			}
        }
	};
	
	private void showTopButton(int v1, int v2) 
	{
		Logger.d(">> showTopButton()");
    	if(topButton == null) 
    	{
			Logger.d("-- 탑 버튼 참조 안됨!");
    	} 
    	else 
    	{
    		int topVisiblity = topButton.getVisibility();

    		// Acts only on a change. arg1 at 0 or below hides a visible button, and arg1 above 0
    		// with arg2 at 0 or below shows a hidden one. The only sender passes arg2 as 0.
    		if(v1 <= 0 && topVisiblity == View.VISIBLE) 
    		{
    			Logger.d("-- 탑 버튼 GONE!");
    			topButton.setVisibility(View.GONE);
    		} 
    		else if(v1 > 0 && v2 <= 0 && topVisiblity != View.VISIBLE) 
    		{
    			Logger.d("-- 탑 버튼 VISIBLE!");
    			topButton.setVisibility(View.VISIBLE);
    		}
    	}
	}

	private void showBackButton(int v1, int v2) {
		Logger.d(">> showBackButton()");
    	if(backButton == null) {
			Logger.d("-- 백 버튼 참조 안됨!");
    	} else {
    		// arg1 at 0 or below hides the button and clears showingBackButton. arg1 above 0 with
    		// arg2 at 0 or below shows it and sets the flag. Senders use 0 or 1 with arg2 0.
    		if(v1 <= 0) {
    			Logger.d("-- 백 버튼 GONE!");
    			backButton.setVisibility(View.GONE);
    			showingBackButton = false;
    		} else if(v1 > 0 && v2 <= 0) {
    			Logger.d("-- 백 버튼 VISIBLE!");
    			backButton.setVisibility(View.VISIBLE);
    			showingBackButton = true;
    		}
    	}
	}

	public final void removeBrowserView(boolean doBack)
	{
		Logger.d(">> removePullToRefreshBrowserView()");
		Logger.d("++ doBack: [%d]", doBack);
		
		// Requires at least one child window: the top page is used without a null check, so
		// callers test getBrowserViewCount first.
		final BrowserPageLayout pageLayout = getTopBrowserView();

		if(doBack)
		{
			// 뒤로가기
			WebView lastWebView = pageLayout.webView;
			if(lastWebView != null && lastWebView.canGoBack()) 
			{
				lastWebView.goBack();
				return;
			}
		}

		// The page is made invisible at once, and it is removed only when push_down_out ends.
		pageLayout.setVisibility(View.INVISIBLE);

		Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.push_down_out);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation) 
			{
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) 
			{
				
			}

			@Override
			public void onAnimationEnd(Animation animation) 
			{
				Logger.d(">> onAnimationEnd()");
				
				if(pageLayout.webView != null) 
				{
					pageLayout.removeAllViews();
					pageLayout.webView.destroy();
					pageLayout.webView = null;
				}
				
				container.removeView(pageLayout);
				// Removes the last list entry, not this page object, so it relies on this page
				// still being last when the animation ends.
				childViews.remove(childViews.size() - 1);
			}
		});
		
		pageLayout.startAnimation(animation);
	}

	public final BrowserPageLayout getTopBrowserView()
	{
		// Reads childViews.size() before the count check, so childViews must already exist. An
		// empty list returns null.
		int pos = childViews.size() - 1;
		if(getBrowserViewCount() > 0 && pos >= 0 && pos < childViews.size())
		{
			return childViews.get(pos);
		}
		
		return null;
	}
	
	public final int getBrowserViewCount()
	{
		// A null list counts as zero, which lets callers test for child windows before the list is
		// ever created.
		if(childViews != null)
		{
			return childViews.size();
		}
		
		return 0;
	}
	
	public static void showUpgradePopup2(MainActivity activity, int nUpgrageType)
	{
		Logger.d(">> showUpgradePopup()");
		Logger.d("++ nUpgrageType: [%d]", nUpgrageType);
		
		// Types 1 and 2 pass 4001 (MODE_UPGRADE) and 4002 (MODE_FINISH) to the confirm dialog.
		// Type 3 passes 4001 and 4006 (MODE_GO_MAINPAGE). Any other type shows nothing.
		if(nUpgrageType == 1 || nUpgrageType == 2) 
		{
			activity.showConfirmDialog(R.string.popup_major_minor_update_content, 4001, 4002, false);
		}
		else if(nUpgrageType == 3) 
		{ 
			activity.showConfirmDialog(R.string.popup_extra_update_content, 4001, 4006, false);
		}
	}
    
    @TargetApi(Build.VERSION_CODES.M)
	private boolean checkForDoze()
	{
		Logger.d(">> checkForDoze()");
		// Reports whether this package is exempt from battery optimization. The caller reaches it
		// only on API 23 or higher, where isIgnoringBatteryOptimizations exists.
		try
		{
			PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
			return powerManager.isIgnoringBatteryOptimizations(getPackageName());
		}
		catch(Exception ex)
		{
			Logger.error(ex);
		}
		
		// 확인에 실패하면 경고 팝업 없이 진행
		return true;
	}
}
