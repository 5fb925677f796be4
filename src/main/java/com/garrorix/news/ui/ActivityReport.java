/*
 * Hosts the report screen, where the form, the user's report list and the guide panel are stacked
 * in one container, and tab clicks show one panel at a time. Attaching media runs through
 * DialogBuilder results in CallBackDialogResult, which starts a pick or capture intent with
 * request codes 1–4. onActivityResult then checks the returned file's type and size before adding
 * it to the form. Uploads run ReportUploadTask on uploadThread, which posts messages to
 * uploadHandler. The handler drives progress dialog 1 from uploadedBytes and totalFileSize and
 * shows the completion or retry dialog. The form contents survive recreation through the
 * "REPORT_DATA" bundle entry.
 */
package com.garrorix.news.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garrorix.news.R;
import com.garrorix.news.SBSNewsApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import app.news.ui.BaseActivity;
import core.MediaResultCallback;
import app.news.ui.WebInfoView;
import logging.Logger;
import app.media.picker.MediaPicker;
import app.news.settings.NewsSettings;
import app.core.DialogBuilder;
import app.core.FileSizeUtil;
import app.core.ReportData;
import app.news.ui.ReportUploadTask;

/**
 * 제보하기, 사용자 리스트 화면을 지원한다
 * Layout: /res/layout/activity_report.xml
 */
public class ActivityReport extends BaseActivity implements View.OnClickListener, ReportView.OnTakeMediaButtonClickListener, ReportMyListView.OnMyListClickListener {

    public static final int DEFAULT_CODE = 0;
    /**
     * Fetched once in onCreate through NewsSettings.getInstance.
     */
    public NewsSettings settings = null;

    /**
     * Created lazily in CallBackDialogResult or onActivityResult; holds the path and URI data of
     * the current pick; its bitmap and references are released in onDestroy.
     */
    public MediaPicker mediaPicker;
    /**
     * menuTab1 selects the form panel and menuTab3 the guide panel; menuTab2 below selects the
     * list panel.
     */
    public ViewGroup menuTab1 = null, menuTab3 = null;
    public ViewGroup menuTab2 = null;
    public ImageView topRightButton = null;

    // 제보하기 작성 화면
    public ReportView reportFormView = null;
    // 제보한 리스트 화면
    public ReportMyListView reportMyListView = null;
    // 제보 가이드 화면
    public WebInfoView reportGuideView = null;

    /**
     * my report information
     * 저장된 "REPORT_MY_LIST" 값을 파싱한 제보 목록 (key: 제보 key)
     * 리스트 제보 : report1|report2|.... 으로 구분, 각 항목은 ^ 로 구분
     */
    public HashMap<String, ReportData> myReports = null;

    /**
     * totalFileSize is the progress denominator and is reset to 0 after completion, cancel or a
     * declined retry; while it is 0, progress messages are ignored. uploadedBytes is the running
     * total, reset before each retry.
     */
    public long totalFileSize = 0;
    public long uploadedBytes = 0;
    public ProgressDialog progressDialog = null;
    public ArrayList<String> attachedPaths = new ArrayList<String>();
    /**
     * Interrupted by the cancel button of progress dialog 1.
     */
    public Thread uploadThread;

    /*********************************************************************************************************************************
     * Override Function group
     ********************************************************************************************************************************/
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The enter animation pairs with the end_exit animation applied in finish.
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.activity_report);

        Logger.debug("===" + "start Example News Hybrid App............................" + "ReportActivity");

        this.settings = NewsSettings.getInstance(this);

        menuTab1 = (ViewGroup) findViewById(R.id.report_tap_menu1);
        menuTab3 = (ViewGroup) findViewById(R.id.report_tap_menu3);
        menuTab2 = (ViewGroup) findViewById(R.id.report_tap_menu2);
        topRightButton = (ImageView) findViewById(R.id.report_top_right);

        // The three panels are built in code and added to the same container in this order;
        // visibility alone decides which one is shown.
        reportFormView = new ReportView(this);
        reportMyListView = new ReportMyListView(this);
        reportGuideView = new WebInfoView(this);

        LinearLayout ll = (LinearLayout) findViewById(R.id.report_ll_contents);
        ll.addView(reportFormView);
        ll.addView(reportMyListView);
        ll.addView(reportGuideView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DisplayMetrics dm = this.getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            float density = dm.density;
            int density_dpi = dm.densityDpi;
            Logger.debug("++ dm: [%s]", dm);
            Logger.debug("++ width: [%d]", width);
            Logger.debug("++ density: [%f]", density);
            Logger.debug("++ density_dpi: [%d]", density_dpi);
            // The check compares the width in dp against 360. For example, 1080 px at density
            // 2.625 is about 411 dp and gets the wider tab background, while 720 px at density 2.0
            // is exactly 360 and does not.
            if (width * 1.0f / density > 360) {
                menuTab1.setBackgroundResource(R.drawable.report_tab_bg_m);
                menuTab3.setBackgroundResource(R.drawable.report_tab_bg_m);
            }
        }

        topRightButton.setOnClickListener(this);

        menuTab1.setOnClickListener(this);
        menuTab3.setOnClickListener(this);
        menuTab2.setOnClickListener(this);

        reportFormView.setOnTakeMediaButtonClickListener(this);
        reportMyListView.setOnMyListClickListener(this);

        // The starting state matches a tap on menuTab1: an empty form is selected and the other
        // two panels are hidden.
        reportFormView.setData(null);
        menuTab1.setSelected(true);
        reportMyListView.setVisibility(View.GONE);
        reportGuideView.setVisibility(View.GONE);

        try {
            SBSNewsApplication myApp = (SBSNewsApplication) getApplication();
            if (myApp != null) {
                myApp.trackScreen("[A] 제보하기 화면"); // 제보버튼 스크린 트래킹
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Form fields saved by onSaveInstanceState are put back after recreation, overriding the
        // empty form set above.
        if (savedInstanceState != null) {
            // try restore
            @SuppressWarnings("unchecked")
            final HashMap<String, String> restoreData = (HashMap<String, String>) savedInstanceState.getSerializable("REPORT_DATA");
            if (restoreData != null) {
                reportFormView.setHashData(restoreData);
            }
        }
    }

    // 업로드 진행 및 결과 처리
    public final UploadHandler uploadHandler = new UploadHandler();
    /**
     * Each message carries either a final result ("message" set, or "isShowMessage" false) or a
     * progress step carrying an "upload" byte count.
     */
    public final class UploadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle reBundle = msg.getData();
            int uploadStatus = reBundle.getInt("message", -1);
            // Any final result closes progress dialog 1; "isShowMessage" false means a cancel,
            // which shows no result dialog.
            if (uploadStatus != -1 || reBundle.getBoolean("isShowMessage", true) == false) {
                ActivityReport.this.dismissDialog(1);
                if (reBundle.getBoolean("isShowMessage", true) == false) {
                    totalFileSize = 0L; // 취소: 다음 제보의 파일 크기는 0부터 센다
                }
                if (reBundle.getBoolean("isShowMessage", true) == true) {
                    // Success offers the COMPLETE dialog; failure offers RE_UPLOAD, whose positive
                    // button retries in CallBackDialogResult.
                    if (reBundle.getBoolean("isSuccess", false) == true) {
                        DialogBuilder dialogBuilder = new DialogBuilder(ActivityReport.this, R.string.pop_msg_report_reportuploadok,
                                true, "COMPLETE");
                        dialogBuilder.target = ActivityReport.this;
                        dialogBuilder.methodName = "CallBackDialogResult";
                        dialogBuilder.setPhotoButtonText(R.string.pop_btn_ok);
                        dialogBuilder.show();
                    } else {
                        DialogBuilder dialogBuilder = new DialogBuilder(ActivityReport.this, R.string.pop_msg_report_reportuploadfail,
                                true, "RE_UPLOAD");
                        dialogBuilder.target = ActivityReport.this;
                        dialogBuilder.methodName = "CallBackDialogResult";
                        dialogBuilder.setPhotoButtonText(R.string.pop_btn_reupload);
                        dialogBuilder.setVideoButtonText(R.string.pop_btn_ok);
                        dialogBuilder.show();
                    }
                }
            } else {
                // Each step adds its byte count to uploadedBytes and sets progress to 100 ×
                // uploaded ÷ total; for example, 30 MB uploaded of 120 MB gives 25.
                if (totalFileSize != 0) {
                    long divider = totalFileSize;
                    if (divider != 0) {
                        int bytes = new Long(reBundle.getLong("upload")).intValue();
                        if (bytes > 0) {
                            uploadedBytes += bytes;
                            Logger.info("++ uploaded :" + uploadedBytes);
                            Logger.info("++ totalFileSize :" + totalFileSize);
                            int percentage = new Long(100 * uploadedBytes / totalFileSize).intValue();
                            if (ActivityReport.this.progressDialog != null) {
                                ActivityReport.this.progressDialog.setProgress(percentage);
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    public final Dialog onCreateDialog(int id) {
        // Dialog 1 is the horizontal upload progress bar; it cannot be dismissed by back, only by
        // its cancel button or a final upload message.
        if (id == 1) {
            // 파일 업로드 진행 다이얼로그 출력
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("전송중입니다.");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            // 취소 버튼으로 업로드 스레드를 중단할 수 있게 한다.
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A null uploadThread means no upload has been started, so cancel does
                    // nothing.
                    if (uploadThread == null) {
                        return;
                    }
                    try {
                        uploadThread.interrupt();
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
            });
            return progressDialog;
        } else if (id == 2) {
            // Dialog 2 is an indeterminate, non-cancelable spinner with an empty message.
            final DialogBuilder dialogBuilder = new DialogBuilder(this);
            new ProgressDialog(dialogBuilder.context);
            final ProgressDialog dialog = new ProgressDialog(dialogBuilder.context, 5);
            // bar
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("");
            dialog.setCancelable(false);
            return dialog;
        }
        return super.onCreateDialog(id);
    }

    /**
     * 제일 먼저 클릭 이벤트로 이장되는 곳 (각 항목별 이벤트 처리분기 시작점)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 닫기 버튼
        case R.id.report_top_right:
            finish();
            break;

        // 작성폼 버튼
        case R.id.report_tap_menu1:
            // hideAllPanels runs first so only the chosen panel ends up visible; the form is
            // emptied each time its tab is tapped.
            hideAllPanels();

            menuTab1.setSelected(true);
            menuTab2.setSelected(false);
            menuTab3.setSelected(false);

            reportFormView.setVisibility(View.VISIBLE);
            reportFormView.setData(null);
            break;

        // 제보 리스트 버튼
        case R.id.report_tap_menu2:
            hideAllPanels();
            menuTab1.setSelected(false);
            menuTab2.setSelected(true);
            menuTab3.setSelected(false);
            reportMyListView.setVisibility(View.VISIBLE);
            // The list is reloaded on every visit to its tab.
            reportMyListView.loadList();
            break;

        // 제보 가이드 버튼
        case R.id.report_tap_menu3:
            hideAllPanels();
            menuTab1.setSelected(false);
            menuTab2.setSelected(false);
            menuTab3.setSelected(true);
            reportGuideView.setVisibility(View.VISIBLE);
            break;

        default:
            break;
        }
    }

    /**
     * DialogBuilder 버튼 결과: 앨범/촬영 선택 (사진 = positive, 동영상 = negative), 전송 완료, 재전송
     */
    public final void CallBackDialogResult(String tag, int which) {
        // Album and capture choices share one dialog: the positive button means photo and the
        // negative means video, giving request codes 3/4 for the album and 1/2 for capture.
        if (tag.equals("SELECT_ALBUM") || tag.equals("SELECT_TAKE")) {
            boolean photo = which == DialogInterface.BUTTON_POSITIVE;
            if (mediaPicker == null) {
                mediaPicker = new MediaPicker(this);
                mediaPicker.callback = new MediaResultCallback();
            }
            // The previous pick is cleared so onActivityResult cannot mistake it for the new
            // result.
            mediaPicker.dataString = null;
            mediaPicker.filePath = null;
            Intent intent;
            int requestCode;
            if (tag.equals("SELECT_ALBUM")) {
                // 3 : 사진 선택, 4 : 동영상 선택
                intent = new Intent(Intent.ACTION_PICK, photo ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                requestCode = photo ? 3 : 4;
            } else if (photo) {
                // 1 : 사진 촬영, 촬영 파일을 먼저 만든다
                File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "report_" + System.currentTimeMillis() + ".jpg");
                mediaPicker.filePath = file.getAbsolutePath();
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mediaPicker.toUri(this));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                requestCode = 1;
            } else {
                // 2 : 동영상 촬영
                intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                requestCode = 2;
            }
            try {
                // A failure to start the picker or camera, such as having no app that handles the
                // intent, is only logged.
                startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                Logger.error(e);
            }
        } else if (tag.equals("RE_UPLOAD") && which == DialogInterface.BUTTON_POSITIVE) {
            // A retry reuses the form's current reportData, resets uploadedBytes, and shows dialog
            // 1 before the thread starts so progress messages have a dialog to update.
            ReportData data = reportFormView.reportData;
            uploadedBytes = 0L;
            showDialog(1);
            uploadThread = new Thread(new ReportUploadTask(this, data.title, data.description, data.name, data.email, data.phone));
            uploadThread.start();
        } else {
            // 전송 완료 또는 재전송 안 함: 다음 제보의 파일 크기는 0부터 센다
            totalFileSize = 0L;
            if (tag.equals("COMPLETE")) {
                reportFormView.setData(null);
            }
        }
    }

    /**
     * 미디어 선택/촬영 결과를 제보 작성 화면에 추가한다.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results go straight to the base class and show no message.
        if (resultCode == RESULT_OK) {
            try {
                if (mediaPicker == null) {
                    mediaPicker = new MediaPicker(this);
                    // 액티비티 별 콜백을 처리한다.
                    mediaPicker.callback = new MediaResultCallback();
                }
                if (mediaPicker != null && mediaPicker.onActivityResult(requestCode, resultCode, data) == true) {
                    // 추가하기 끝
                    final Uri mediaUri = mediaPicker.toUri(this);
                    final String realPath = mediaPicker.filePath;

                    // Request codes 1 and 3 mark an image, and 2 and 4 a video; any other code
                    // leaves the type empty and falls through to the default message.
                    String type = "";
                    // V : Video / I : Image
                    if (requestCode == 1 || requestCode == 3) {
                        type = "I";
                    } else // 영상의 경우
                    if (requestCode == 2 || requestCode == 4) {
                        type = "V";
                    }

                    // The file is accepted only with a known type, a URI, and a recorded path that
                    // exists on disk.
                    if (TextUtils.isEmpty(type) == false && mediaUri != null && TextUtils.isEmpty(mediaPicker.filePath) == false && (new File(mediaPicker.filePath).exists()) == true) {

                        Cursor returnCursor = null;
                        long fileSize = -1;
                        try {
                            // The size is read from the provider's OpenableColumns.SIZE; any
                            // failure, including a null cursor, leaves it at -1 so the file-size
                            // fallback below runs.
                            returnCursor = getContentResolver().query(mediaPicker.toUri(this), null, null, null, null);
                            returnCursor.moveToFirst();
                            fileSize = returnCursor.getLong(returnCursor.getColumnIndex(OpenableColumns.SIZE));
                        } catch (Exception e) {
                            // 크기를 알 수 없으면 -1
                        } finally {
                            if (returnCursor != null) {
                                returnCursor.close();
                            }
                        }
                        // 크기를 조회하지 못하면 파일 자체의 크기로 본다
                        if (fileSize < 0) {
                            fileSize = FileSizeUtil.getFileSize(realPath);
                        }

                        // upload size limit 500M (500 * 1024 * 1024)
                        long fileLimitLength = 524288000;

                        // An empty file is rejected. The limit check uses >=, so a file of exactly
                        // 524288000 bytes is also rejected, while 524287999 bytes is accepted.
                        if (fileSize == 0) {
                            reportFormView.showMessage(R.string.pop_msg_addfile_sizezero);
                        } else if (fileSize >= fileLimitLength) { // 파일 사이즈 체크(최대 500M)
                            reportFormView.showMessage(R.string.pop_msg_addfile_sizeover);
                        } else {
                            // 파일 추가
                            reportFormView.setAddedData(mediaUri, realPath, type);
                        }
                        // Returning here keeps the default message below from also appearing after
                        // a size message or a successful add.
                        return;
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Shown when the picker rejects the result, the type, URI or file is missing, or an
        // exception occurs.
        reportFormView.showMessage(R.string.pop_msg_addfile_sizezero); // default message
    }

    /**
     * Android keypad back (or touch)
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onDestroy() {
        Logger.info("## onDestroy");
        // Drops the picker's references to this activity, its callback and its paths, and recycles
        // its thumbnail bitmap unless it is already recycled.
        if (mediaPicker != null) {
            if (mediaPicker.callback != null) {
                mediaPicker.callback = null;
            }
            mediaPicker.activity = null;
            mediaPicker.filePath = null;
            mediaPicker.dataString = null;
            final Bitmap thumbnail = mediaPicker.image;
            if (thumbnail != null) {
                if (!thumbnail.isRecycled()) {
                    mediaPicker.image.recycle();
                }
                mediaPicker.image = null;
            }
            if (mediaPicker.callback != null) {
                mediaPicker.callback = null;
            }
            mediaPicker = null;
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onRestart() {
        super.onRestart();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onSaveInstanceState(Bundle outstate) {
        // Saves the form under "REPORT_DATA", which onCreate reads back when savedInstanceState is
        // present.
        super.onSaveInstanceState(outstate);
        // 임시저장 정보 유지
        final HashMap<String, String> backupData = reportFormView.getHashData();
        outstate.putSerializable("REPORT_DATA", backupData);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void finish() {
        // The exit animation is applied after super.finish so it replaces the default transition.
        super.finish();
        overridePendingTransition(0, R.anim.end_exit);
    }

    /*********************************************************************************************************************************
     * User Custom Function group
     ********************************************************************************************************************************/
    // load new list
    public final void loadMyList() {
        // hashString becomes null when the preference read throws, so the map ends up empty.
        String hashString;
        try {
            hashString = NewsSettings.prefs.getString("REPORT_MY_LIST", "");
        } catch (Exception e) {
            e.printStackTrace();
            hashString = null;
        }
        HashMap<String, ReportData> resultMap = new HashMap<String, ReportData>();
        if (hashString != null && hashString != "" && hashString.equals("") == false) {
            // Entries are separated by "|" and fields within an entry by "^"; an entry with fewer
            // than 17 fields throws an out-of-bounds exception out of this method.
            String[] entries = hashString.split("\\|");
            for (Integer index = 0; index < entries.length; index++) {
                String str = entries[index];

                // 항목은 ^ 로 구분
                String[] strdata = str.split("\\^");
                ReportData oneData = new ReportData();
                oneData.no = index.toString();
                // Field 0 is never read; no is the entry's position in the stored string, not a
                // stored value.
                oneData.name = strdata[1];
                oneData.phone = strdata[2];
                oneData.email = strdata[3];
                oneData.title = strdata[4];
                oneData.description = strdata[5];
                oneData.data1RealPath = strdata[6];
                oneData.data2RealPath = strdata[7];
                oneData.data3RealPath = strdata[8];
                oneData.saveDate = strdata[9];

                oneData.key = strdata[10];

                oneData.data1Uri = Uri.parse(strdata[11]);
                oneData.data2Uri = Uri.parse(strdata[12]);
                oneData.data3Uri = Uri.parse(strdata[13]);
                oneData.data1Type = strdata[14];
                oneData.data2Type = strdata[15];
                oneData.data3Type = strdata[16];
                // Entries are keyed by field 10, so a repeated key keeps only the later entry.
                resultMap.put(oneData.key, oneData);
            }
        }

        // restore data with new array here
        myReports = resultMap;
    }

    // hide all panels
    public final void hideAllPanels() {
        // The keyboard is hidden before the form panel goes away, so it does not stay up over
        // another tab.
        reportFormView.hideKeyboard();
        reportFormView.setVisibility(View.GONE);
        reportMyListView.setVisibility(View.GONE);
        reportGuideView.setVisibility(View.GONE);
    }
}
