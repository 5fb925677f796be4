/*
 * Routes app-specific URLs before the WebView loads them. It returns true when it took over
 * (partner links, native report and settings pages, mp4 videos, and /open/write.do paths on API 19
 * and up) and false to let the page load. The analytics paths only log and still return false. For
 * mp4 links the network state and two stored flags decide whether to play at once, ask first, or
 * point the user to settings. A null or empty URL returns true, so nothing loads.
 */
package app.browser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import app.core.AnalyticsTracker;
import app.core.FileSizeUtil;
import app.news.settings.NewsSettings;
import logging.Logger;
import text.MessageFormatter;

import com.garrorix.news.R;
import com.garrorix.news.ui.ActivityReport;
import com.garrorix.news.ui.ActivitySetting;

@Deprecated
public final class MobileUrlPolicy {
	public static boolean findMobilePolicy(final BrowserActivity activity, final String url) {
		Logger.debug(MessageFormatter.format("[findMobilePolicy] url=", url));
		if (activity == null || url == null || "".equals(url)) {
			return true;
		}
		
		// The returned instance is discarded; the branches below read the static
		// NewsSettings.prefs directly.
		NewsSettings.getInstance(activity);
		String scheme = "", lowerUrl="", host = "", path = "";

		Uri uri = Uri.parse(url);
		
		scheme = uri.getScheme();
		path = uri.getPath();
		host = uri.getHost();
		
		lowerUrl = url.toLowerCase();
		
		if(lowerUrl == null) lowerUrl = "";
		if(path == null) path = "";

		
		// Compared against the original URL, so this prefix match is case-sensitive, unlike the
		// native_ checks that use lowerUrl.
		if( url.startsWith("http://www/partner.example") ) {
			
			activity.startActivityForResult(new Intent( Intent.ACTION_VIEW, uri), 30000);
			return true;

		} else if(lowerUrl.startsWith("http://native_report") ) {
			activity.startActivityForResult(new Intent(activity, ActivityReport.class), 30000);
			return true;
			
		} else if(lowerUrl.startsWith("http://native_setting") ) {
			activity.startActivityForResult(new Intent(activity, ActivitySetting.class), 30000);
			return true;
			
		} else if(url.contains(".mp4")) {
			// Reaching the end of this block means either isNetworkConnected was true, or
			// DATANETWORK is on with ALARM_MOVIE already set; both cases play at once.
			if (! FileSizeUtil.isNetworkConnected(activity)){
				boolean dataNetworkFlag;
				try {
					dataNetworkFlag = NewsSettings.prefs.getBoolean("DATANETWORK", false);
				} catch (Exception e) {
					e.printStackTrace();
					dataNetworkFlag = false;
				}
				if(dataNetworkFlag)
				{
					boolean alarmMovieFlag = false;
					try {
						alarmMovieFlag = NewsSettings.prefs.getBoolean("ALARM_MOVIE", false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Returns true right away while the dialog is open; playback only starts from
					// a button, and the positive one also stores ALARM_MOVIE as true so later
					// links skip the dialog.
					if(! alarmMovieFlag) {
						AlertDialog.Builder alert = new AlertDialog.Builder(activity);
						alert.setTitle(R.string.pop_title_notice);
						alert.setMessage(R.string.pop_msg_vod_question);
						alert.setPositiveButton(R.string.pop_btn_noshow, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								try {
									SharedPreferences.Editor editor = NewsSettings.prefs.edit();
									editor.putBoolean("ALARM_MOVIE", true);
									editor.commit();
								} catch (Exception e) {}
								
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.parse(url), "video/mp4");
								activity.startActivityForResult(intent, 30000);
								dialog.dismiss();
							}
						});
						alert.setNegativeButton(R.string.pop_btn_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.parse(url), "video/mp4");
								activity.startActivityForResult(intent, 30000);
								dialog.dismiss();
							}
						});
						alert.setCancelable(true);
						alert.show();
						return true;
					}
				}
				else { 
					// With DATANETWORK off the video never plays from here; the dialog only offers
					// the settings screen or cancel.
					AlertDialog.Builder alert = new AlertDialog.Builder(activity);
					alert.setTitle(R.string.pop_title_notice);
					alert.setMessage(R.string.pop_msg_vod_question);
					alert.setPositiveButton(R.string.pop_btn_setting, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							activity.startActivity( new Intent(activity, ActivitySetting.class) );
							dialog.dismiss();
						}
					});
					alert.setNegativeButton(R.string.pop_btn_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alert.setCancelable(true);
					alert.show();
					return true;
				}
			}
			
			Intent videoIntent = new Intent(Intent.ACTION_VIEW);
			videoIntent.setDataAndType(uri, "video/mp4");
			activity.startActivityForResult(videoIntent, 30000);
			
			return true;
			
		} else if (path.contains("/open/write.do")) {
		
			// Below API 19 this falls out of the chain and returns false, so the WebView loads the
			// page.
			if (Integer.parseInt(Build.VERSION.SDK) >= 19)
			{
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
		
		} else if (path.contains("/common/onairUrl.do")) { 
			// Logging failures are swallowed, and the page still loads through the final return
			// false.
			try {
				activity.getApplicationContext();
				AnalyticsTracker.sendEvent();
			} catch (Exception e){
				e.printStackTrace();
			} 
		} else if (path.contains("/planMain.do")) { 
			try {
				activity.getApplicationContext();
				AnalyticsTracker.sendScreenView("[A] 편성표 화면");
			} catch (Exception e){
				e.printStackTrace();
			} 
		}  else {
			return false; // load web content from web
		}
		
		return false;
	}
}
