/*
 * Decides whether a URL leaves the WebView for another app. True means it was handled, or was null
 * or empty so nothing loads; false means the WebView should load it. Schemes and file endings are
 * tested in a fixed order, and any failure to start an activity returns false.
 */
package app.browser;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import app.core.AnalyticsTracker;
import logging.Logger;

@Deprecated
public final class IntentUrlPolicy {

	public static boolean handleIntentUrl(final BrowserActivity activity, final String url) {
		Logger.debug("findIntentPolicy");
		if ( activity == null || url == null || "".equals(url) ) return true;
		String lowerUrl = "", host = "", path = "", lpath="";

		Uri uri = Uri.parse(url);
		path = uri.getPath();
		host = uri.getHost();
		lpath = uri.getLastPathSegment();
		
		lowerUrl = url.toLowerCase();
		
		if(host == null) host = "";
		if(lowerUrl == null) lowerUrl = "";
		if(path == null) path = "";
		if(lpath == null) lpath = "";

		// Scheme tests use the lowercased URL, so TEL: and Mailto: match too.
		if(lowerUrl.startsWith("sms:") || lowerUrl.startsWith("mailto:")) {
			try {
				activity.startActivity(new Intent(Intent.ACTION_SENDTO, uri));
			} catch (Exception e) {
				Logger.error(e);
				return false;
			}
			
			return true;
			
		} else if(lowerUrl.startsWith("tel:")) {
			try {
				activity.startActivity(new Intent(Intent.ACTION_DIAL, uri));
			} catch (Exception e) {
				Logger.error(e);
				return false;
			}

			return true;

		} else if(lpath.endsWith(".m3u8")) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri,"video/*");
				// Playback starts with request code 30000; for m3u8 a screen view is also sent to
				// analytics.
				activity.startActivityForResult(intent, 30000);
				AnalyticsTracker.sendScreenView("[A] 온에어");
			} catch (Exception e) {
				Logger.error(e);
				return false;
			}
			
			return true;
			
		} else if(lpath.endsWith(".mp4")) {
			
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "video/mp4");
				activity.startActivityForResult(intent, 30000);
			} catch (Exception e) {
				Logger.error(e);
				return false;
			}
			
			return true;
			
		} else if(lpath.endsWith(".mp3")) {
			// From API 19 on, mp3 links are left to the WebView.
			if(Build.VERSION.SDK_INT >= 19) {
				return false;
			}
			else {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri, "audio/mp3");
					activity.startActivityForResult(intent, 30000);
				} catch (Exception e) {
					Logger.error(e);
					return false;
				}
				
				return true;
			}
			
		} else if (host.contains("youtube.com") && path.startsWith("/v/")) {
			try {
				// substring(3) drops /v/, so /v/abc123 becomes vnd.youtube:abc123.
				String youtubeUri = "vnd.youtube:" + path.substring(3);
				activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(youtubeUri)), 30000);
			} catch (Exception e) {
				Logger.error(e);
				return false;
			}
			return true;

		} else if (lowerUrl.startsWith("rtsp://")) {
			try{ 
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				activity.startActivityForResult(intent, 30000);
			} catch(Exception e){
				Logger.error(e);
				return false;
			}
			return true;
		}

		// Anything unmatched, including ordinary http pages, is loaded by the WebView.
		return false;
	}
}
