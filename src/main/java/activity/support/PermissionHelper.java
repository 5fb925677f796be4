/*
 * Static helpers for runtime permissions, notice dialogs, URL lookup and a private settings store.
 * checkAndRequestPermission accepts three permissions and returns true when one is already
 * granted. Otherwise it starts a request, either directly or through a rationale dialog whose OK
 * button hands off to PermissionRationaleListener, and returns false; the grant result arrives
 * later through the activity. The preference getters and setters use the "SettingPref" file and
 * swallow any exception, falling back to the default or false.
 */
package activity.support;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.core.ServerUrls;

import com.garrorix.news.R;

/**
 * 권한관리를 위한 유틸 클래스.
 */
public final class PermissionHelper {
	/**
	 * 권한 체크 및 요청
	 * 
	 * @param activity 메시지를 보여줄 액티비티
	 * @param permission 요구되는 권한
	 * 
	 * @return 권한이 있는지 여부
	 */
	public static boolean checkAndRequestPermission(Activity activity, String permission) {
		// Fails fast, because a dialog or permission request cannot be shown on a missing or
		// finishing activity.
		if (activity == null || activity.isFinishing()) {
			throw new AndroidRuntimeException("Activity is null or finishing.");
		}
		
		if (TextUtils.isEmpty(permission)) {
			throw new AndroidRuntimeException("Permission is wrong: [X]");
		}
		// 지원하는 권한이 아닌 경우
		if (!"android.permission.CALL_PHONE".equalsIgnoreCase(permission)
				&& !"android.permission.WRITE_EXTERNAL_STORAGE".equalsIgnoreCase(permission)
				&& !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
				&& "android.permission.POST_NOTIFICATIONS".equalsIgnoreCase(permission))) {
			// Example: android.permission.CAMERA, or POST_NOTIFICATIONS below API 33, ends here
			// with an exception naming it.
			throw new AndroidRuntimeException("Permission is wrong: ".concat(TextUtils.isEmpty(permission) ? "[X]" : permission));
		}

		// Already granted: no dialog and no request, so the caller may proceed at once.
		if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}

		String  permissionName  = null;
		boolean showPermission  = true;

		int     requestCode     = 0;
		// Android 6.0 이상에서 권한 설명이 필요한 경우 안내 팝업을 띄운다
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& activity.shouldShowRequestPermissionRationale(permission))
		{
			// label 을 가져오기 위함
			if (permission.equals("android.permission.WRITE_EXTERNAL_STORAGE"))
			{
				permissionName = "저장공간";
			}
			else if (permission.equals("android.permission.CALL_PHONE"))
			{
				permissionName = "전화";
			}
			else if (permission.equals("android.permission.POST_NOTIFICATIONS"))
			{
				permissionName = "알림";
			}

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

			dialogBuilder.setTitle(R.string.pop_title_notice);
			// The permission label fills the format argument of the notice message; the request
			// itself waits until the user taps OK.
			dialogBuilder.setMessage(activity.getString(R.string.notify_permission_denied_format, permissionName));
			dialogBuilder.setPositiveButton(R.string.str_ok, new PermissionRationaleListener(activity, permission));

			// Only a positive button is set, so dismissing the dialog any other way makes no
			// request.
			dialogBuilder.show();
		}
		else
		{
			final String[] permissions = {permission};
			// Request code 0, the same value PermissionRationaleListener uses, so the activity
			// sees one code from both paths.
			ActivityCompat.requestPermissions(activity, permissions, 0);
		}

		showPermission = false;

		// False means only that a request is pending or awaiting the user, not that it was denied.
		return showPermission;
	}

    /**
     * 알림창
     *
     * @param context 뷰를 보여줄 context
     * @return 알림창
     */
	public static AlertDialog.Builder createNoticeDialogBuilder(Context context) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

		dialogBuilder.setIcon(R.drawable.icon);
		dialogBuilder.setTitle(R.string.pop_title_notice);

		return dialogBuilder;
	}

	public static final class UrlProvider {
		/**
		 * type 값(1~5)에 해당하는 URL을 반환한다. 해당하는 값이 없으면 null.
		 */
		public static String getUrl(int type, Object... objs) {
			if (type != 0) {
				if (type == 1) {
					String baseUrl = ServerUrls.server("https://mobile.newsportal.example/app/");
					String path = "newsMain.do";
					baseUrl += path;
					// Exactly one extra argument is appended as text after the page; none, or more
					// than one, gives the bare page.
					if (objs.length == 1) {
						return baseUrl + objs[0];
					}
					return baseUrl;
				}
				if (type == 2) {
					// The first argument fills the template's format slot when it is a non-empty
					// CharSequence, otherwise an empty string does; a call with no arguments
					// throws ArrayIndexOutOfBoundsException.
					return String.format(CommercialUrlFormat.COMMERCIAL.urlTemplate,
							(objs[0] != null && objs[0] instanceof CharSequence
									&& !TextUtils.isEmpty((CharSequence) objs[0])) ? objs[0] : "");
				}
				if (type == 3) {
					return ServerUrls.server("https://mobile.newsportal.example/app/login.do");
				}
				if (type == 4) {
					return ServerUrls.server("https://account.newsportal.example/login/logout.do");
				}
				if (type == 5) {
					return CommercialUrl.COMMERCIAL.url;
				}
			}
			return null;
		}

		public enum CommercialUrlFormat {
			/**
			 * The template is read from ServerUrls once, when the enum class initializes.
			 */
			COMMERCIAL(ServerUrls.endPageUrl);

			public final String urlTemplate;

			private CommercialUrlFormat(String url) {
				this.urlTemplate = url;
			}
		}

		public enum CommercialUrl {
			/**
			 * Like CommercialUrlFormat, but type 5 returns this value as is, with no formatting.
			 */
			COMMERCIAL(ServerUrls.newsFlashUrl);

			public final String url;

			private CommercialUrl(String url) {
				this.url = url;
			}
		}
	}

	// /////////////////////////////////////////////////////////////
	// Pref Utils
	// /////////////////////////////////////////////////////////////
	public static boolean getPrefBoolean(Context context, String key, boolean defValue) {
		SharedPreferences pref = null;
		boolean retVal = defValue;

		try {
			// Any failure, such as a null context, leaves retVal at defValue.
			pref = context.getSharedPreferences("SettingPref", Context.MODE_PRIVATE);
			retVal = pref.getBoolean(key, defValue);
		} catch (Exception e) {

		}

		return retVal;
	}

	/**
	 *  PUSH 사용여부
	 *
	 * @return boolean - 사용여부
	 */
	public static boolean isPushUsed(Context context) {
		return getPrefBoolean(context, "PUSH_USE", false);
	}

	public static boolean setPrefBoolean(Context context, String key, boolean value) {
		SharedPreferences pref = null;
		SharedPreferences.Editor editor = null;
		boolean retVal = false;

		try {
			pref = context.getSharedPreferences("SettingPref", Context.MODE_PRIVATE);
			editor = pref.edit();
			editor.putBoolean(key, value);
			// commit writes synchronously and reports success; on an exception the method returns
			// false instead.
			retVal = editor.commit();
		} catch (Exception e) {
		}

		return retVal;
	}

	public static void setFcmToken(Context context, String token)
	{
		try
		{
			// Stored under key FCM in the same SettingPref file; the commit result and any
			// exception are discarded.
			SharedPreferences.Editor editor = context.getSharedPreferences("SettingPref", Context.MODE_PRIVATE).edit();

			editor.putString("FCM", token);
			editor.commit();
		}
		catch(Exception exception)
		{

		}
	}

	/**
	 * PUSH 사용여부 설정
	 *
	 * @param context 자원관리...
	 * @param value 사용여부
	 *
	 */
	public static void setPushUse(Context context, boolean value) {
		// The success flag from setPrefBoolean is dropped, so callers learn nothing about the
		// write.
		setPrefBoolean(context, "PUSH_USE", value);
	}

}
