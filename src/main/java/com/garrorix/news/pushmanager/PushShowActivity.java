/*
 * Shows an incoming push message in a dialog that can wake the screen and appear over the lock
 * screen. The message and news id come from intent extras. OK opens MainActivity with the same
 * extras. Cancel hands them to NotificationTask, which posts a notification instead. Any dismissal
 * finishes the activity. While alive, the activity registers a screen on/off receiver and
 * publishes itself through the static ScreenStateReceiver.activity field; onDestroy undoes both.
 */
package com.garrorix.news.pushmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.WindowManager.LayoutParams;

import com.garrorix.news.R;

import logging.Logger;
import push.PushCallback;
import push.ScreenStateReceiver;
import androidx.core.app.NotificationCompat;

import com.garrorix.news.pushmanager.firebase.SBSNewsMessagingService;
import app.news.settings.NewsSettings;
import app.news.ui.MainActivity;

@Deprecated
public class PushShowActivity extends Activity implements PushCallback {
	/**
	 * The dialog button listeners read message and newsId after onCreate returns, so both are kept
	 * as fields rather than locals.
	 */
	public String message;
	public String newsId;
	public ScreenStateReceiver screenReceiver = null;
	public NewsSettings prefs = null;

	@Override
	@SuppressLint("MissingPermission")
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.prefs = NewsSettings.getInstance(this);
		boolean isPushMsg = false;
		try {
			// If reading the preference throws, isPushMsg stays false, so the device still
			// vibrates and the flag is written.
			isPushMsg = NewsSettings.prefs.getBoolean("IS_PUSH_MSG", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!isPushMsg) {
			try {
				// Vibration happens only while IS_PUSH_MSG is false; the flag is set to true
				// first, so later launches stay silent unless something resets it, and a failed
				// commit is ignored.
				SharedPreferences.Editor editor = NewsSettings.prefs.edit();
				editor.putBoolean("IS_PUSH_MSG", true);
				editor.commit();
			} catch (Exception e) {
				// 저장 실패는 무시
			}
			((Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
		}

		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		// Static reference shared with ScreenStateReceiver; onDestroy sets it back to null before
		// unregistering so it does not point at a destroyed activity.
		ScreenStateReceiver.activity = this;
		this.screenReceiver = new ScreenStateReceiver();
		this.registerReceiver(this.screenReceiver, intentFilter);

		Intent intent = getIntent();
		this.message = intent.getStringExtra("PUSH_MSG_MESSAGE");
		this.newsId = intent.getStringExtra("PUSH_MSG_NEWSID");
		// A missing news id becomes an empty string, so every intent built below carries a
		// non-null PUSH_MSG_NEWSID, while message may still be null.
		if (null == newsId) {
			newsId = "";
		}

		// These window flags let the dialog show over the lock screen and turn the display on;
		// each button clears them again before dismissing.
		this.getWindow().addFlags(LayoutParams.FLAG_TURN_SCREEN_ON | LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setMessage(this.message)
				.setPositiveButton(this.getResources().getString(R.string.pop_btn_ok), new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int whichButton) {
						// OK forwards the original message and news id to MainActivity under the
						// same extra keys.
						Intent intent = new Intent(PushShowActivity.this, MainActivity.class);
						intent.putExtra("PUSH_MSG_MESSAGE", message);
						intent.putExtra("PUSH_MSG_NEWSID", newsId);
						PushShowActivity.this.startActivity(intent);
						PushShowActivity.this.getWindow().clearFlags(LayoutParams.FLAG_TURN_SCREEN_ON | LayoutParams.FLAG_SHOW_WHEN_LOCKED);
						dialog.dismiss();
					}
				})
				.setNegativeButton(this.getResources().getString(R.string.pop_btn_cancel), new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int whichButton) {
						PushShowActivity.this.getWindow().clearFlags(LayoutParams.FLAG_TURN_SCREEN_ON | LayoutParams.FLAG_SHOW_WHEN_LOCKED);
						// Cancel does not drop the message: the task receives this activity and
						// the current message and newsId and posts them as a notification.
						NotificationTask task = new NotificationTask();
						task.context = PushShowActivity.this;
						task.message = message;
						task.newsId = newsId;
						task.execute();
						dialog.dismiss();
					}
				}).show().setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public final void onDismiss(DialogInterface dialog) {
						PushShowActivity.this.finish();
					}
				});
	}

	@Override
	public final void onDestroy() {
		ScreenStateReceiver.activity = null;
		if (null != this.screenReceiver) {
			// Unregistering only when a receiver exists avoids an IllegalArgumentException for a
			// receiver that was never registered.
			this.unregisterReceiver(this.screenReceiver);
		}
		this.screenReceiver = null;
		super.onDestroy();
	}

	/**
	 * Fields must be assigned before execute(); doInBackground yields an optional Bitmap and
	 * onPostExecute, on the main thread, posts a big-picture notification when it is non-null and
	 * a big-text one otherwise.
	 */
	public final class NotificationTask extends AsyncTask<Integer, Integer, Bitmap> {
		public Context context;
		public String message;
		public String newsId;

		@Override
		public final Bitmap doInBackground(Integer... params) {
			// AsyncTask calls onCancelled instead of onPostExecute for a cancelled task, so no
			// notification is posted in that case.
			if (this.isCancelled()) {
				Logger.log("-- isCancelled!! ");
				return null;
			}
			return null;
		}

		@Override
		public final void onPostExecute(Bitmap bitmap) {
			Logger.log(">> onPostExecute() ");
			Logger.log("bitmap = [%s] ", bitmap);

			// 메인 화면 띄우기
			Intent notificationIntent = new Intent(context, MainActivity.class);
			notificationIntent.putExtra("PUSH_MSG_MESSAGE", message);
			notificationIntent.putExtra("PUSH_MSG_NEWSID", newsId);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Request code 0 with FLAG_UPDATE_CURRENT makes a later push overwrite the extras of
			// the earlier pending intent; FLAG_IMMUTABLE is required for PendingIntents when
			// targeting API 31 and above.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			// the channel the notification names must exist for it to show (API 26+)
			SBSNewsMessagingService.createNotificationChannel(context);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "sbsnews://notification/channel/id");
			builder.setSmallIcon(R.drawable.icon);

			if (null != bitmap) {
				// 이미지가 있으면 큰 그림 스타일 알림
				NotificationCompat.BigPictureStyle pictureStyle = new NotificationCompat.BigPictureStyle();
				pictureStyle.bigPicture(bitmap);
				pictureStyle.setSummaryText(message);
				builder.setStyle(pictureStyle);

				builder.setContentIntent(pendingIntent);
				builder.setAutoCancel(true);
				builder.setContentText(message);
				builder.setContentTitle(context.getText(R.string.app_name));
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Activity.NOTIFICATION_SERVICE);
				// A fixed notification id means each new push replaces the notification already
				// shown rather than stacking.
				notificationManager.notify(348461902, builder.build());
			} else {
				// 이미지가 없으면 긴 텍스트 스타일 알림
				Context activityContext = PushShowActivity.this;
				PendingIntent contentIntent = PendingIntent.getActivity(activityContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				builder = new NotificationCompat.Builder(activityContext, "sbsnews://notification/channel/id");
				builder.setSmallIcon(R.drawable.icon);
				NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
				textStyle.bigText(message);
				builder.setAutoCancel(true);
				builder.setContentText(message);
				builder.setContentTitle(activityContext.getText(R.string.app_name));
				// Priority only affects devices below API 26; from API 26 on, the channel's
				// importance decides.
				builder.setPriority(NotificationCompat.PRIORITY_HIGH);
				builder.setStyle(textStyle);
				builder.setContentIntent(contentIntent);
				NotificationManager notificationManager = (NotificationManager) activityContext.getSystemService(Activity.NOTIFICATION_SERVICE);
				notificationManager.notify(348461902, builder.build());
			}
		}
	}
}
