/*
 * Runs a report form screen: it builds the layout in code, tracks three attachment slots and, on
 * commit, checks the input, saves the report and starts its upload. Each slot is a path, Uri and
 * type triple. setAddedData fills the first empty slot once isAttachable has checked capacity and
 * the one-video rule, and tapping a thumbnail empties its slot again. The commit handler copies
 * the form into reportData through getData and writes name, phone, email and agreement to shared
 * preferences. It then saves the report through NewsSettings and starts a ReportUploadTask thread
 * on the host, reached by casting takeMediaListener to ActivityReport. setData and setHashData
 * clear all slots before refilling them, and the listener must be set before the commit or picker
 * buttons are tapped.
 */
package com.garrorix.news.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import activity.support.PermissionHelper;

import app.core.DialogBuilder;
import app.core.FileSizeUtil;
import app.core.ReportData;

import app.news.settings.NewsSettings;

import app.news.ui.BaseActivity;
import app.news.ui.CheckBoxRefreshListener;
import app.news.ui.RefreshTextWatcher;
import app.news.ui.ReloadTextWatcher;
import app.news.ui.ReportUploadTask;
import app.news.ui.ResetTextWatcher;

import com.garrorix.news.R;
import com.garrorix.news.SBSNewsApplication;
import com.garrorix.news.common.CustomCheckBox;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import text.MessageFormatter;
import logging.Logger;
import display.DisplayUtil;

/**
 * One view holds both the widgets and the form state. The fields are public and are read and
 * written directly by the host and by the watcher classes built in the constructor.
 */
public final class ReportView extends LinearLayout implements View.OnClickListener {
   /**
    * Host activity, used for dialogs, the input method service and finish() on cancel.
    */
   public final BaseActivity context;
   public NewsSettings reportPreferences = null;
   public ImageView takePictureButton = null;
   public ImageView loadPictureButton = null;
   public ImageView addData1View = null;
   public ImageView addData2View = null;
   public ImageView addData3View = null;
   public EditText nameEdit = null;
   public EditText phoneEdit = null;
   public EditText titleEdit = null;
   public EditText contentEdit = null;
   public CustomCheckBox userClauseCheckBox = null;
   public RelativeLayout commitButton = null;
   public RelativeLayout cancelButton = null;
   /**
    * An empty path marks a free slot, and slot-filling code tests it with equals(""). Type is "I"
    * for an image or "V" for a video, as isAttachable and setAddedData use it. The Uri is null
    * while the slot is empty.
    */
   public String data1Path = "";
   public Uri data1Uri = null;
   public String data1Type = "";
   public String data2Path = "";
   public Uri data2Uri = null;
   public String data2Type = "";
   public String data3Path = "";
   public Uri data3Uri = null;
   public String data3Type = "";
   /**
    * Despite its type, onClick casts this to ActivityReport, so any other implementation throws
    * ClassCastException on commit or on the picker buttons.
    */
   public OnTakeMediaButtonClickListener takeMediaListener = null;
   /**
    * Created on the first getData call and set to null by setData and setHashData, unless setData
    * is given a report to reuse.
    */
   public ReportData reportData = null;

   /**
    * Only changes the commit button's background and never disables clicks, so the commit handler
    * repeats the checks. The enabled look needs name, phone and description to be non-empty and
    * the agreement box checked; the title is not required. Each failing check returns early with
    * the disabled background.
    */
   public static void updateCommitButton(ReportView var0) {
      Logger.log(">> changeCommitButtonImage()");
      if(var0.nameEdit.getText().length() == 0) {
         Logger.log("++ disable");
         var0.commitButton.setBackgroundResource(R.drawable.btn_transfer_bg);
      } else {
         if(var0.phoneEdit.getText().length() == 0) {
            Logger.log("++ disable");
            var0.commitButton.setBackgroundResource(R.drawable.btn_transfer_bg);
            return;
         }

         if(var0.contentEdit.getText().length() == 0) {
            Logger.log("++ disable");
            var0.commitButton.setBackgroundResource(R.drawable.btn_transfer_bg);
            return;
         }

         if(var0.userClauseCheckBox.checked) {
            Logger.log("++ enable");
            var0.commitButton.setBackgroundResource(R.drawable.btn_keeping_bg);
         } else {
            Logger.log("++ disable");
            var0.commitButton.setBackgroundResource(R.drawable.btn_transfer_bg);
         }
      }
   }

   /**
    * Order matters: inflation must come before every findViewById, and the listeners are attached
    * last, after all views are found.
    */
   public ReportView(BaseActivity activity) {
      super(activity);
      this.context = activity;
      this.setOrientation(LinearLayout.VERTICAL);
      this.reportPreferences = NewsSettings.getInstance(activity);
      // attachToRoot is true, so the layout's children become children of this LinearLayout and
      // this view's own findViewById can find them.
      LayoutInflater.from(activity).inflate(R.layout.tabscreen_report, this, true);

      this.takePictureButton = (ImageView)this.findViewById(R.id.btn_report_take_picture);
      this.loadPictureButton = (ImageView)this.findViewById(R.id.btn_report_load_picture);
      this.addData1View = (ImageView)this.findViewById(R.id.add_data1);
      this.addData2View = (ImageView)this.findViewById(R.id.add_data2);
      this.addData3View = (ImageView)this.findViewById(R.id.add_data3);
      (this.nameEdit = (EditText)this.findViewById(R.id.edt_name)).addTextChangedListener(new RefreshTextWatcher(this));
      (this.phoneEdit = (EditText)this.findViewById(R.id.edt_phone)).addTextChangedListener(new ReloadTextWatcher(this));
      this.titleEdit = (EditText)this.findViewById(R.id.edt_title);
      (this.contentEdit = (EditText)this.findViewById(R.id.edt_description)).addTextChangedListener(new ResetTextWatcher(this));
      (this.userClauseCheckBox = (CustomCheckBox)this.findViewById(R.id.ckb_user_clause)).setOnCheckedCustomCheckBox(new CheckBoxRefreshListener(this));

      TextView var4 = (TextView)this.findViewById(R.id.tabscreen_tv_title);
      String var8 = var4.getText().toString();
      SpannableString var9 = new SpannableString(var8);
      // Colours characters 10 to 12 (end index 13 exclusive). SpannableString throws
      // IndexOutOfBoundsException if the title text is shorter than 13 characters.
      var9.setSpan(new ForegroundColorSpan(Color.rgb(0, 115, 165)), 10, 13, 0);
      var4.setText(var9);

      var4 = (TextView)this.findViewById(R.id.edittextstring);
      var8 = var4.getText().toString();
      var9 = new SpannableString(var8);
      // Colours the first four characters of the label text.
      var9.setSpan(new ForegroundColorSpan(Color.rgb(17, 17, 17)), 0, 4, 0);
      var4.setText(var9);

      // Picture rows are sized relative to a 640px-wide design
      View topRow = this.findViewById(R.id.tabscreen_report_ll_pictures_top);
      View bottomRow = this.findViewById(R.id.tabscreen_report_ll_pictures_bottom);
      int screenWidth = DisplayUtil.getScreenWidth(activity);
      // Integer arithmetic truncates: on a 1080 px screen the top row is 1080*132/640 = 222 px and
      // the bottom row is 1080*112/640 = 189 px.
      topRow.getLayoutParams().height = screenWidth * 132 / 640;
      bottomRow.getLayoutParams().height = screenWidth * 112 / 640;

      this.commitButton = (RelativeLayout)this.findViewById(R.id.btn_report_commit);
      this.cancelButton = (RelativeLayout)this.findViewById(R.id.btn_report_cancel);
      // The wide-screen background check only runs on API 23 and above.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         DisplayMetrics var31 = this.getResources().getDisplayMetrics();
         int var33 = var31.widthPixels;
         float var34 = var31.density;
         int var32 = var31.densityDpi;
         Logger.logFormat("++ dm: [%s]", var31);
         Logger.logFormat("++ width: [%d]", var33);
         Logger.logFormat("++ density: [%f]", var34);
         Logger.logFormat("++ density_dpi: [%d]", var32);
         View var37 = (LinearLayout)this.findViewById(R.id.tabscreen_report_ll_pictures_bottom);

         // Screens wider than 360dp get a filled background behind the bottom picture row
         if(var37 != null && (float)var33 * 1.0F / var34 > 360.0F) {
            var37.setBackgroundColor(Color.parseColor("#ffF3F6FA"));
         }
      }

      // Clears the checkbox's own label and spacing; the layout provides the agreement text.
      this.userClauseCheckBox.setText("");
      this.userClauseCheckBox.setSeperate(0);
      this.takePictureButton.setOnClickListener(this);
      this.loadPictureButton.setOnClickListener(this);
      this.addData1View.setOnClickListener(this);
      this.addData2View.setOnClickListener(this);
      this.addData3View.setOnClickListener(this);
      this.commitButton.setOnClickListener(this);
      this.cancelButton.setOnClickListener(this);
   }

   /**
    * Converts the EXIF orientation tag to clockwise degrees: 3 gives 180, 6 gives 90 and 8 gives
    * 270. Any other value, including a missing tag (-1) and the mirrored orientations, gives 0. An
    * unreadable file also returns 0, so the caller then skips rotation.
    */
   public static int getExifRotation(String path) {
      ExifInterface exif = null;

      int orientation;
      try {
         orientation = (exif = new ExifInterface(path)).getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
      } catch (IOException e) {
         Logger.log("#  cannot read exif");
         e.printStackTrace();
         return 0;
      }

      switch(orientation) {
      case -1:
         return 0;
      case 0:
      case 1:
      case 2:
      case 4:
      case 5:
      case 7:
      default:
         return 0;
      case 3:
         return 180;
      case 6:
         return 90;
      case 8:
         return 270;
      }
   }

   /**
    * Rotates about the bitmap centre; with filter true, createBitmap fits the rotated bounds, so a
    * 90° turn of a w×h bitmap yields h×w. Returns the input untouched for angle 0 or a null
    * bitmap. When a new bitmap is made, the source is recycled, so callers must keep only the
    * returned reference. On OutOfMemoryError the original comes back unrotated.
    */
   public static Bitmap rotateBitmap(Bitmap var0, int var1) {
      if(var1 != 0 && var0 != null) {
         int var3 = var0.getWidth();
         int var4 = var0.getHeight();
         Matrix var2;
         (var2 = new Matrix()).setRotate((float)var1, (float)var3 / 2.0F, (float)var4 / 2.0F);

         try {
            Bitmap var5 = Bitmap.createBitmap(var0, 0, 0, var0.getWidth(), var0.getHeight(), var2, true);
            if(var0 != var5) {
               var0.recycle();
               var0 = var5;
            }
         } catch (OutOfMemoryError var6) {
            ;
         }
      }

      return var0;
   }

   /**
    * Returns false and shows a dialog when all three paths are set. For type "V" it also refuses
    * if any filled slot already holds a video. Any other type, including the "" the picker buttons
    * pass, only needs a free slot. Example: with slots I, V and empty, adding "V" shows the data
    * error dialog, while adding "I" returns true.
    */
   public final boolean isAttachable(String var1) {
      Logger.log(">> isAttachable()");
      Logger.log(MessageFormatter.concat("++ dataType : ", var1));
      Logger.log("++ this.addData1Path :" + this.data1Path);
      Logger.log("++ this.addData1Type :" + this.data1Type);
      DialogBuilder var4;
      if(!TextUtils.isEmpty(this.data1Path) && !TextUtils.isEmpty(this.data2Path) && !TextUtils.isEmpty(this.data3Path)) {
         (var4 = new DialogBuilder(this.context, R.string.pop_msg_report_adddatamax, true, "")).setPhotoButtonText(R.string.pop_btn_ok);
         var4.show();
         return false;
      } else {
         if(var1.equals("V")) {
            // Only one video may be attached
            if((TextUtils.isEmpty(this.data1Path) || this.data1Type == null || !this.data1Type.equals("V")) && (TextUtils.isEmpty(this.data2Path) || this.data2Type == null || !this.data2Type.equals("V")) && (TextUtils.isEmpty(this.data3Path) || this.data3Type == null || !this.data3Type.equals("V"))) {
               return true;
            }

            (var4 = new DialogBuilder(this.context, R.string.pop_msg_report_dataerror, true, "")).setPhotoButtonText(R.string.pop_btn_ok);
            var4.show();
            return false;
         }

         return true;
      }
   }

   /**
    * Called before dialogs open and before commit so the soft keyboard does not cover them; each
    * edit field's window token is passed in turn.
    */
   public final void hideKeyboard() {
      InputMethodManager inputManager;
      (inputManager = (InputMethodManager)this.context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.nameEdit.getWindowToken(), 0);
      inputManager.hideSoftInputFromWindow(this.phoneEdit.getWindowToken(), 0);
      inputManager.hideSoftInputFromWindow(this.titleEdit.getWindowToken(), 0);
      inputManager.hideSoftInputFromWindow(this.contentEdit.getWindowToken(), 0);
   }

   /**
    * isAttachable runs before the empty-input check, so a full form shows its dialog even for
    * empty arguments. Empty Uri strings, paths or types then return without touching any slot,
    * which is how setData and setHashData skip unused slots.
    */
   public final void setAddedData(Uri var1, String var2, String var3) {
      Logger.logFormat(">> setAddedDataThumbnail()");
      Logger.logFormat("++ imageUri: [%s]", var1);
      Logger.logFormat("++ strRealPath: [%s]", var2);
      Logger.logFormat("++ dataType: [%s]", var3);
      if(!this.isAttachable(var3)) {
         return;
      }

      Bitmap var4 = null;
      try {
         if(var1.equals((Object)null) || var2.equals("") || var3.equals("")) {
            return;
         }

         if(var3.equals("I")) {
            Logger.log("#  Image");
            if (var1.getScheme().equals("file")) {
               var2 = var1.toString().substring(7);
               Logger.logFormat("++ file scheme strRealPath: [%s]", var2);
            }
            // Decodes the full image through the content resolver, turns it upright from its EXIF
            // tag, then scales it to a fixed 122×70 thumbnail without keeping the aspect ratio.
            var4 = MediaStore.Images.Media.getBitmap(this.context.getContentResolver(), var1);
            var4 = rotateBitmap(var4, getExifRotation(var2));
            var4 = Bitmap.createScaledBitmap(var4, 122, 70, true);
         } else {
            Logger.log("#  Video");
            if (var1.getScheme().equals("file")) {
               var2 = var1.toString().substring(7);
               Logger.logFormat("++ file scheme strRealPath: [%s]", var2);
            }
            // Video thumbnails are read from the file path, not the Uri, using the small
            // MICRO_KIND frame.
            var4 = ThumbnailUtils.createVideoThumbnail(var2, MediaStore.Video.Thumbnails.MICRO_KIND);
            var4 = rotateBitmap(var4, getExifRotation(var2));
            var4 = Bitmap.createScaledBitmap(var4, 122, 70, true);
         }
      } catch (Exception var5) {
         Logger.logError(var5);
      }

      if(var4 == null) {
         Logger.log("#  thumbnail is null");
      }
      // Fills the lowest empty slot in the order 1, 2, 3, so a slot freed by tapping its thumbnail
      // is reused before later ones.
      if(this.data1Path.equals("")) {
         this.data1Path = var2;
         this.data1Uri = var1;
         this.data1Type = var3;
         if(var4 != null) {
            this.addData1View.setImageBitmap(var4);
         }
      } else if(this.data2Path.equals("")) {
         this.data2Path = var2;
         this.data2Uri = var1;
         this.data2Type = var3;
         if(var4 != null) {
            this.addData2View.setImageBitmap(var4);
         }
      } else if(this.data3Path.equals("")) {
         this.data3Path = var2;
         this.data3Uri = var1;
         this.data3Type = var3;
         if(var4 != null) {
            this.addData3View.setImageBitmap(var4);
         }
      }
   }

   /**
    * Single OK-button dialog for a string resource; the same pattern is written inline elsewhere
    * in the class.
    */
   public final void showMessage(int messageId) {
      DialogBuilder builder;
      (builder = new DialogBuilder(this.context, messageId, true, "")).setPhotoButtonText(R.string.pop_btn_ok);
      builder.show();
   }

   /**
    * Overwrites only the listed fields, so a ReportData handed in by setData keeps its key and
    * other values. The commit handler relies on this to update that report instead of inserting a
    * new one.
    */
   public void getData() {
      if(this.reportData == null) {
         this.reportData = new ReportData();
      }

      this.reportData.name = this.nameEdit.getText().toString();
      this.reportData.phone = this.phoneEdit.getText().toString();
      this.reportData.title = this.titleEdit.getText().toString();
      this.reportData.description = this.contentEdit.getText().toString();
      this.reportData.data1RealPath = this.data1Path;
      this.reportData.data1Uri = this.data1Uri;
      this.reportData.data1Type = this.data1Type;
      this.reportData.data2RealPath = this.data2Path;
      this.reportData.data2Uri = this.data2Uri;
      this.reportData.data2Type = this.data2Type;
      this.reportData.data3RealPath = this.data3Path;
      this.reportData.data3Uri = this.data3Uri;
      this.reportData.data3Type = this.data3Type;
   }

   /**
    * Flattens the slots into strings for setHashData. A null Uri becomes "", so an empty slot
    * round-trips as empty strings, which setAddedData then skips.
    */
   public HashMap<String, String> getHashData() {
      HashMap<String, String> var1 = new HashMap<String, String>();
      var1.put("Data1RealPath", this.data1Path);
      Uri var3;
      String var4;
      var4 = "";
      if((var3 = this.data1Uri) != null) {
         var4 = var3.toString();
      }

      var1.put("Data1Uri", var4);
      var1.put("Data1Type", this.data1Type);
      var1.put("Data2RealPath", this.data2Path);
      var4 = "";
      if((var3 = this.data2Uri) != null) {
         var4 = var3.toString();
      }

      var1.put("Data2Uri", var4);
      var1.put("Data2Type", this.data2Type);
      var1.put("Data3RealPath", this.data3Path);
      var4 = "";
      if((var3 = this.data3Uri) != null) {
         var4 = var3.toString();
      }

      var1.put("Data3Uri", var4);
      var1.put("Data3Type", this.data3Type);
      return var1;
   }

   /**
    * Returns true and shows the given message when the text contains "<script src=" followed later
    * by a closing script tag. Newlines are removed first because "." does not match line breaks by
    * default. Example: "a<script src=x>\n</script>" matches, but "<script>x</script>" does not.
    * Null or empty text returns false.
    */
   public final boolean checkIllegalScript(int messageId, String text) {
      if(TextUtils.isEmpty(text)) {
         return false;
      } else {
         if(Pattern.matches(".*<script src=.+>.*</script>.*", text.replace("\n", ""))) {
            DialogBuilder builder;
            (builder = new DialogBuilder(this.context, messageId, true, "")).setPhotoButtonText(R.string.pop_btn_ok);
            builder.show();
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * Dispatches on the clicked view's id; unknown ids are ignored.
    */
   @Override
   public final void onClick(View view) {
      int id = view.getId();
      Activity activity = this.context;
      switch(id) {
      case R.id.btn_report_cancel:
         activity.finish();
         break;
      // Checks run in this order: agreement, then name, phone and description (the title is
      // optional), then script content in title and description. Only when all pass are
      // preferences saved and the upload started. A failed check shows one dialog and stops.
      case R.id.btn_report_commit: {
         this.hideKeyboard();
         boolean userAgreed = this.userClauseCheckBox.checked;
         DialogBuilder var2;
         if(!userAgreed) {
            (var2 = new DialogBuilder(this.context, R.string.pop_msg_report_check_useragree, true, "")).setPhotoButtonText(R.string.pop_btn_ok);
            var2.show();
         } else {
            String var23;
            if(userAgreed) {
               var23 = "Y";
            } else {
               var23 = "N";
            }

            this.getData();
            if(this.reportData.name.equals("")) {
               (var2 = new DialogBuilder(this.context, R.string.pop_msg_report_check_name, true, "")).setPhotoButtonText(R.string.pop_btn_ok);
               var2.show();
            } else if(this.reportData.phone.equals("")) {
               (var2 = new DialogBuilder(this.context, R.string.pop_msg_report_check_phone, true, "")).setPhotoButtonText(R.string.pop_btn_ok);
               var2.show();
            } else if(this.reportData.description.equals("")) {
               (var2 = new DialogBuilder(this.context, R.string.pop_msg_report_check_content, true, "")).setPhotoButtonText(R.string.pop_btn_ok);
               var2.show();
            } else if(this.checkIllegalScript(R.string.pop_msg_report_illegal_title, this.reportData.title)) {
               ;
            } else if(this.checkIllegalScript(R.string.pop_msg_report_illegal_content, this.reportData.description)) {
               ;
            } else {
               String var4 = this.reportData.name;
               try {
                  // Each preference write has its own try, so one failing write does not stop the
                  // rest; commit() writes synchronously before the upload begins.
                  SharedPreferences.Editor editor = NewsSettings.prefs.edit();
                  editor.putString("REPORT_USER_NAME", var4);
                  editor.commit();
               } catch (Exception e) {
               }
               var4 = this.reportData.phone;
               try {
                  SharedPreferences.Editor editor = NewsSettings.prefs.edit();
                  editor.putString("REPORT_USER_PHONE", var4);
                  editor.commit();
               } catch (Exception e) {
               }
               var4 = this.reportData.email;
               try {
                  SharedPreferences.Editor editor = NewsSettings.prefs.edit();
                  editor.putString("REPORT_USER_EMAIL", var4);
                  editor.commit();
               } catch (Exception e) {
               }
               userAgreed = this.userClauseCheckBox.checked;
               try {
                  SharedPreferences.Editor editor = NewsSettings.prefs.edit();
                  editor.putBoolean("REPORT_USER_AGREE", userAgreed);
                  editor.commit();
               } catch (Exception e) {
               }
               // Dialog 2 stays up while the report is stored locally.
               ActivityReport var26 = (ActivityReport)this.takeMediaListener;
               ReportData var24 = this.reportData;
               var26.showDialog(2);
               String var5 = var24.key;
               // An empty key means a new report: appendReport returns its key, which is stored
               // back after the list reloads. An existing key replaces its entry only if myReports
               // already holds it, and the whole map is then written.
               if(var5.equals("")) {
                  // INSERT
                  var5 = NewsSettings.appendReport(var24);
               } else {
                  // UPDATE
                  if(var26.myReports.containsKey(var24.key)) {
                     var26.myReports.remove(var24.key);
                     var26.myReports.put(var24.key, var24);
                  }
                  NewsSettings.flushReports(var26.myReports);
               }
               var26.dismissDialog(2);
               // Reloads the host's report list so it shows the saved entry.
               var26.loadMyList();
               var24.key = var5;
               var26 = (ActivityReport)this.takeMediaListener;
               var24 = this.reportData;
               Logger.logFormat(">> onClickCommitUploadReport()");
               Logger.logFormat("++ reportData: [%s]", var24);
               Logger.logFormat("++ SaveDate: [%s]", "");
               Logger.logFormat("++ priuseyn: [%s]", var23);
               var26.showDialog(1);
               // The attachment path list is rebuilt for this upload, and each file's size is
               // added to totalFileSize, e.g. 2 MB plus 5 MB adds 7 MB.
               var26.attachedPaths = new ArrayList<>();
               if(!var24.data1RealPath.equals("")) {
                  var26.attachedPaths.add(var24.data1RealPath);
                  var26.totalFileSize = FileSizeUtil.getFileSize(var24.data1RealPath) + var26.totalFileSize;
               }

               if(!var24.data2RealPath.equals("")) {
                  var26.attachedPaths.add(var24.data2RealPath);
                  var26.totalFileSize = FileSizeUtil.getFileSize(var24.data2RealPath) + var26.totalFileSize;
               }

               if(!var24.data3RealPath.equals("")) {
                  var26.attachedPaths.add(var24.data3RealPath);
                  var26.totalFileSize = FileSizeUtil.getFileSize(var24.data3RealPath) + var26.totalFileSize;
               }

               var5 = var24.title;
               String var25 = var24.description;
               String var8 = var24.name;
               String var9 = var24.email;
               String var6 = var24.phone;
               var26.uploadedBytes = 0L;
               // The upload runs off the UI thread. Text fields are passed in, while attachments
               // reach the task through the host's attachedPaths, which must be filled before
               // start().
               var26.uploadThread = new Thread(new ReportUploadTask(var26, var5, var25, var8, var9, var6));
               var26.uploadThread.start();
            }
         }
         // Sits outside the validation branches, so the application's validateParams call runs on
         // every commit tap, and any exception from it is swallowed.
         try {
            Context var27 = this.getContext();
            if(var27 != null && var27 instanceof Activity && (SBSNewsApplication)((Activity)var27).getApplication() != null) {
               SBSNewsApplication.validateParams("[A] 제보하기", "[A] 버튼선택", "[A] 제보하기 버튼");
            }
         } catch (Exception var11) {
         }
         break;
      }
      // Picker flow: permission gate, hide the keyboard, check capacity, then a three-button
      // choice dialog.
      case R.id.btn_report_load_picture: {
         // Up to API 28 (the storage permission's last level), returns without acting if
         // permission is not yet granted, so the user has to tap again after granting.
         if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !PermissionHelper.checkAndRequestPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            return;
         }
         this.hideKeyboard();
         // An empty type checks only for a free slot, so a full form shows the limit dialog before
         // any picker opens.
         if(!this.isAttachable("")) {
            return;
         }

         ActivityReport var28 = (ActivityReport)this.takeMediaListener;
         DialogBuilder var29 = new DialogBuilder(var28, "\uc5b4\ub5a4 \ud30c\uc77c\uc744 \ub4f1\ub85d\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?", "SELECT_ALBUM");
         // The result is delivered to the named method of the callback target
         var29.target = var28;
         var29.methodName = "CallBackDialogResult";
         // Photo, video and cancel buttons must be added before show().
         var29.setPhotoButton();
         var29.setVideoButton();
         var29.setupCancelButton();
         var29.show();
         break;
      }
      // Same gating and dialog as the album picker; only the message and the "SELECT_TAKE" tag
      // differ.
      case R.id.btn_report_take_picture: {
         if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !PermissionHelper.checkAndRequestPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            return;
         }
         this.hideKeyboard();
         if(!this.isAttachable("")) {
            return;
         }

         ActivityReport var28 = (ActivityReport)this.takeMediaListener;
         DialogBuilder var29 = new DialogBuilder(var28, "\uc5b4\ub5a4 \ucd2c\uc601\uc744 \ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?", "SELECT_TAKE");
         var29.target = var28;
         var29.methodName = "CallBackDialogResult";
         var29.setPhotoButton();
         var29.setVideoButton();
         var29.setupCancelButton();
         var29.show();
         break;
      }
      // a tapped thumbnail frees its slot
      case R.id.add_data1:
         // Other slots keep their contents, e.g. clearing slot 1 while 2 and 3 are filled sends
         // the next attachment into slot 1.
         this.data1Path = "";
         this.data1Uri = null;
         this.data1Type = "";
         this.addData1View.setImageBitmap((Bitmap)null);
         break;
      case R.id.add_data2:
         this.data2Path = "";
         this.data2Uri = null;
         this.data2Type = "";
         this.addData2View.setImageBitmap((Bitmap)null);
         break;
      case R.id.add_data3:
         this.data3Path = "";
         this.data3Uri = null;
         this.data3Type = "";
         this.addData3View.setImageBitmap((Bitmap)null);
         break;
      default:
         break;
      }
   }

   /**
    * Resets the form, then restores saved name, phone and agreement from preferences. A non-null
    * report then overrides the text fields and re-adds its attachments through setAddedData, which
    * rebuilds each thumbnail. The passed object becomes reportData itself, so a later getData
    * writes into it and its key makes commit an update.
    */
   public void setData(ReportData var1) {
      ((ScrollView)this.findViewById(R.id.scrollview)).scrollTo(0, 0);
      this.reportData = null;
      this.data1Path = "";
      this.data1Uri = null;
      this.data1Type = "";
      this.data2Path = "";
      this.data2Uri = null;
      this.data2Type = "";
      this.data3Path = "";
      this.data3Uri = null;
      this.data3Type = "";
      this.addData1View.setImageBitmap((Bitmap)null);
      this.addData2View.setImageBitmap((Bitmap)null);
      this.addData3View.setImageBitmap((Bitmap)null);
      String userName;
      // Each read has its own try, so a failed read leaves only that field blank.
      try {
         userName = NewsSettings.prefs.getString("REPORT_USER_NAME", "");
      } catch (Exception e) {
         e.printStackTrace();
         userName = "";
      }
      this.nameEdit.setText(userName);
      String userPhone;
      try {
         userPhone = NewsSettings.prefs.getString("REPORT_USER_PHONE", "");
      } catch (Exception e) {
         e.printStackTrace();
         userPhone = "";
      }
      this.phoneEdit.setText(userPhone);
      // The agreement is taken only from preferences, even when a report is given.
      boolean userAgree = false;
      try {
         userAgree = NewsSettings.prefs.getBoolean("REPORT_USER_AGREE", false);
      } catch (Exception e) {
         e.printStackTrace();
      }
      this.userClauseCheckBox.setChecked(userAgree);
      this.titleEdit.setText("");
      this.contentEdit.setText("");
      if(var1 != null) {
         this.reportData = var1;
         this.setAddedData(var1.data1Uri, var1.data1RealPath, var1.data1Type);
         this.setAddedData(var1.data2Uri, var1.data2RealPath, var1.data2Type);
         this.setAddedData(var1.data3Uri, var1.data3RealPath, var1.data3Type);
         this.nameEdit.setText(var1.name.toString());
         this.phoneEdit.setText(var1.phone.toString());
         this.titleEdit.setText(var1.title.toString());
         this.contentEdit.setText(var1.description.toString());
      }

   }

   /**
    * Restores only the attachments from a getHashData map; text fields and the checkbox keep their
    * values. reportData is cleared, so the next getData builds a new ReportData.
    */
   public void setHashData(HashMap<String, String> hashData) {
      ((ScrollView)this.findViewById(R.id.scrollview)).scrollTo(0, 0);
      this.reportData = null;
      this.data1Path = "";
      this.data1Uri = null;
      this.data1Type = "";
      this.data2Path = "";
      this.data2Uri = null;
      this.data2Type = "";
      this.data3Path = "";
      this.data3Uri = null;
      this.data3Type = "";
      this.addData1View.setImageBitmap((Bitmap)null);
      this.addData2View.setImageBitmap((Bitmap)null);
      this.addData3View.setImageBitmap((Bitmap)null);
      this.setAddedData(Uri.parse(hashData.get("Data1Uri")), hashData.get("Data1RealPath"), hashData.get("Data1Type"));
      this.setAddedData(Uri.parse(hashData.get("Data2Uri")), hashData.get("Data2RealPath"), hashData.get("Data2Type"));
      this.setAddedData(Uri.parse(hashData.get("Data3Uri")), hashData.get("Data3RealPath"), hashData.get("Data3Type"));
   }

   /**
    * Must be given the host ActivityReport before commit or the picker buttons are used.
    */
   public void setOnTakeMediaButtonClickListener(OnTakeMediaButtonClickListener listener) {
      this.takeMediaListener = listener;
   }

   /**
    * Declares no methods; callers cast the listener to ActivityReport to reach the host.
    */
   public interface OnTakeMediaButtonClickListener {}
}
