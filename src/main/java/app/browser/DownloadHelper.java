/*
 * Handles WebView download requests. After an activity and storage-permission check, it opens
 * audio, video and HLS playlist types in an external viewer, then builds a uniquely named
 * DownloadManager request for the Downloads folder, copies the page's cookies into it and enqueues
 * it. Any exception while building or enqueuing shows a short failure toast. The activity field
 * must be set before the WebView calls onDownloadStart, or nothing happens.
 */
package app.browser;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.io.File;

import activity.support.PermissionHelper;
import androidx.core.app.ActivityCompat;
import logging.Logger;

public final class DownloadHelper  implements DownloadListener {
	
	public Activity activity;
	
	@Override
	public void onDownloadStart(String url, final String userAgent, String contentDisposition, final String mimetype, long contentLength) {
		// Returns early when there is no activity or it is finishing, or on API 28 and below when
		// the write-storage permission check returns false; above API 28 the permission is not
		// consulted.
		if(this.activity==null||activity.isFinishing()||(Build.VERSION.SDK_INT > 28 ||
				PermissionHelper.checkAndRequestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) == false){
			return;
		}
		// A media type both launches a viewer here and continues to the download below.
		if (!TextUtils.isEmpty(mimetype) && (mimetype.startsWith("audio") || mimetype.startsWith("video") || mimetype.contains("x-mpegurl") || mimetype.contains("vnd.apple.mpegurl"))){

			Intent intent = new Intent("android.intent.action.VIEW").setDataAndType(Uri.parse(url), mimetype);
			ActivityCompat.startActivityForResult(this.activity, intent, 3000,null);
		}
		try {
			// A decoded '/' would start a folder, so only the name after it is kept.
			String fileName = new File(Uri.decode(URLUtil.guessFileName(url,contentDisposition,mimetype))).getName();

			String filename;
			String fileExt="";
			// The index must be above 0, so a leading-dot name like .bashrc has no extension and
			// becomes .bashrc-<millis>, while report.pdf becomes report-<millis>.pdf.
			if (fileName.lastIndexOf(".")>0){
				fileExt = fileName.substring(fileName.lastIndexOf("."));
				filename = fileName.substring(0,fileName.lastIndexOf("."))+"-"+System.currentTimeMillis()+fileExt;
			} else {
				filename = fileName+"-"+System.currentTimeMillis();

			}

			Uri resource = Uri.parse(url);
			// Only Wi-Fi is allowed, so on mobile data the download stays pending in the queue.
			DownloadManager.Request request = new DownloadManager.Request(resource)
					.setTitle(filename)
					.setDescription("Downloading from "+url)
					.setAllowedNetworkTypes( DownloadManager.Request.NETWORK_WIFI)
					.setMimeType(mimetype)
					.setVisibleInDownloadsUi(true)
					.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,filename);
			if (Build.VERSION.SDK_INT>=15){
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			}
			// Cookies are flushed or synced before reading, so the request carries the same
			// session cookies the WebView holds.
			CookieSyncManager mgr = CookieSyncManager.createInstance(activity);
			if (Build.VERSION.SDK_INT>=21){
				CookieManager.getInstance().flush();
			} else{
				mgr.sync();
			}
			mgr.startSync();
			request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url));
			mgr.stopSync();
			DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
			manager.enqueue(request);

		} catch (Exception e) {
			Logger.error(e);
			Toast.makeText(this.activity, "접속이 불안정하여 다운로드에 실패하였습니다.", Toast.LENGTH_SHORT).show();
		}
	}
}
