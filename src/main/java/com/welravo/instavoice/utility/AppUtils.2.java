package com.welravo.instavoice.utility;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsMessage;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.welravo.helper.FileLogger;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.SmsBean;
import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.database.TableName;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.reqbean.ImageJsonHelper;
import com.welravo.instavoice.respbeans.ImageCmprsnRes;
import com.welravo.instavoice.respbeans.LinkMsgResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

// Shared helpers for dialogs and permission prompts, image loading and compression,
// link and message building, and phone number and time formatting.
public class AppUtils {
    public static final String[] ALPHABET = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
            "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    public static boolean dialogShowing = true;
    private static FileLogger logger = new FileLogger();
    public static Uri captureUri = null;
    public static int currentMode = 1;
    public static ArrayList<Long> selectedMessageIds = new ArrayList<>();
    public static ArrayList<Long> selectedContactIds = new ArrayList<>();
    public static long lastMessageId = -1L;
    private static ArrayList<BaseBean> beanList = new ArrayList<>();
    public static boolean refreshPending;
    static Pattern numberPattern;
    public static int selectedPosition;
    private static BitmapFactory.Options decodeOptions;

    /**
     * The callback methods fire only for dialogs made by buildAlertDialog with a non-null
     * callback; onShown runs from the dialog's show listener.
     */
    public interface DialogCallback {
        void onPositiveClick(DialogInterface dialog, int which);

        void onNegativeClick(DialogInterface dialog, int which);

        void onDismissed(DialogInterface dialog);

        void onShown(DialogInterface dialog);
    }

    public static Dialog showPermissionDialog(final String title, final String[] permissions, final Context context, final boolean canBeCancelled, final DialogInterface.OnDismissListener onDismissListener) {
        final Dialog permiso = new Dialog(context);
        permiso.setCancelable(canBeCancelled);
        permiso.setContentView(R.layout.runtime_permission_dialog);

        String permissiText = context.getString(R.string.multiple_permissions_open_setting_msg);
        SpannableStringBuilder spanned = new SpannableStringBuilder(permissiText);
        StyleSpan bos = new StyleSpan(Typeface.BOLD);
        // Fixed offsets 7 to 16, so the string resource must be at least 16 characters long, or
        // setSpan throws IndexOutOfBoundsException.
        spanned.setSpan(bos, 7, 16, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        TextView title1 = (TextView) permiso.findViewById(R.id.permiso_desc);
        title1.setText(spanned);
        TextView allow = (TextView) permiso.findViewById(R.id.allow);
        allow.setText("OPEN SETTINGS");
        allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openAppSettings(context);
                // Dismissing here also fires onDismissListener, after settings have been launched.
                permiso.dismiss();
            }
        });
        if (onDismissListener != null) {
            permiso.setOnDismissListener(onDismissListener);
        }

        TextView deny = (TextView) permiso.findViewById(R.id.deny);
        // When the dialog cannot be cancelled, Deny is hidden, so opening settings is the only way
        // out.
        if (canBeCancelled) {
            deny.setVisibility(View.VISIBLE);
            deny.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permiso.dismiss();
                }
            });
        } else {
            deny.setVisibility(View.GONE);
        }


        RecyclerView mRecyclerView = (RecyclerView) permiso.findViewById(R.id.permissionList);

        // Only permissions not yet granted are listed, so the rows shrink as the user grants them.
        ArrayList<String> list = PermissionUtils.getPermissionLabels(getUngrantedPermissions(permissions));
        PermissionAdapter adapter = new PermissionAdapter(list);

        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        permiso.show();
        return permiso;
    }

    public static AlertDialog showUninstallDialog(
            Activity activity,
            String packageName,
            String onOKText,
            String onCancelText,
            boolean cancelable,
            AppUtils.DialogCallback callback) {
        AlertDialog dialog = null;
        // Returns null for a null activity, for this app's own package, and for packages that are
        // not installed, so callers cannot tell these cases apart.
        if (activity == null || "com.welravo.instavoice.nbv2".equalsIgnoreCase(packageName)) {
            return null;
        }

        if (!AppUtils.isPackageInstalled(activity, packageName)) {
            return dialog;
        }

        View view = activity.getLayoutInflater().inflate(R.layout.layout_dialog_app_uninstall, null);
        AppCompatTextView currVer = (AppCompatTextView) view.findViewById(R.id.compatTextView_inapp_currentVer);
        currVer.setText(activity.getString(R.string.app_name) + " " + String.format(activity.getString(R.string.non_inpp_billing_deprecated_version), getAppVersionName(packageName)));

        // No title or text message; the inflated view carries the content. The one cancelable flag
        // controls both back-press and outside-touch cancelling, and the dialog is shown at once
        // with both buttons allowed.
        dialog = AppUtils.buildAlertDialog(activity,
                null,
                null,
                view,
                onOKText,
                onCancelText,
                cancelable,
                cancelable,
                true,
                false, callback);

        return dialog;
    }


    public static Dialog showChannelsBanner(final Context context, boolean canBeCancelled, DialogInterface.OnDismissListener dismissListener) {
        if (AppConfig.getInstance().isChannelsBannerShown() || context == null) {
            return null;
        }
        final boolean installed = isPackageInstalled(context, "com.welravo.ivchannels");


        final Dialog channelDialog = new Dialog(context, R.style.MyAlertDialogStyle);
        channelDialog.setCancelable(canBeCancelled);
        channelDialog.setContentView(R.layout.layout_dialog_banner_channels);
        channelDialog.setOnDismissListener(dismissListener);
        channelDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        AppCompatImageButton dismiss = (AppCompatImageButton) channelDialog.findViewById(R.id.compatImageButton_channels_close);
        AppCompatImageButton install = (AppCompatImageButton) channelDialog.findViewById(R.id.compatImageButton_channels_install);
        AppCompatButton launch = (AppCompatButton) channelDialog.findViewById(R.id.compatButton_channels_open_app);
        dismiss.setColorFilter(ContextCompat.getColor(context, R.color.black), PorterDuff.Mode.SRC_ATOP);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (channelDialog != null) {
                    channelDialog.dismiss();
                }
            }
        });

        if (installed) {
            launch.setVisibility(View.VISIBLE);
            install.setVisibility(View.GONE);
            launch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchApp(context, "com.welravo.ivchannels");
                    if (channelDialog != null) {
                        channelDialog.dismiss();
                    }
                }
            });
        } else {
            install.setVisibility(View.VISIBLE);
            launch.setVisibility(View.GONE);
            install.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPlayStore(context, "com.welravo.ivchannels");
                    if (channelDialog != null) {
                        channelDialog.dismiss();
                    }
                }
            });
        }

        try {
            channelDialog.show();
            // The shown flag is set only after show() succeeds. After a BadTokenException the
            // banner can appear on a later call, but the unshown dialog is still returned.
            AppConfig.getInstance().setChannelsBannerShown(true);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
        return channelDialog;
    }

    public static AlertDialog buildAlertDialog(Context context, String title, String message, View messageView, String positiveLabel, String negativeLabel, boolean cancellable, boolean cancellable_outside_touch, boolean show, boolean hideSecondButton, final DialogCallback callback) {
        if (context == null) {
            return null;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        if (messageView != null) {
            builder.setView(messageView);
        }
        // Buttons and the dismiss listener are attached only when a callback is given. Without
        // one, the dialog has no buttons and can only be closed by cancelling.
        if (callback != null) {
            if (!TextUtils.isEmpty(positiveLabel)) {
                builder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onPositiveClick(dialog, which);
                        }
                    }
                });
            }
            if (!hideSecondButton && !TextUtils.isEmpty(negativeLabel)) {
                builder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onNegativeClick(dialog, which);
                        }
                    }
                });
            }
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (callback != null) {
                        callback.onDismissed(dialog);
                    }
                }
            });
        }
        AlertDialog dialog = builder.create();
        // Cancel rules are set on the built dialog rather than the builder, so they apply whether
        // or not it is shown here.
        dialog.setCancelable(cancellable);
        dialog.setCanceledOnTouchOutside(cancellable_outside_touch);
        if (callback != null) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (callback != null) {
                        callback.onShown(dialog);
                    }
                }
            });
        }
        // With show false, the caller gets an unshown dialog and must call show() itself.
        if (show) {
            dialog.show();
        }
        return dialog;
    }


    public static Intent getImageCaptureIntent(File output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Environment.getExternalStorageState();
        Uri imageUri = getFileUri(output);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // EXTRA_OUTPUT asks the camera to write the full image to this URI; "return-data" is
        // passed alongside it.
        intent.putExtra("return-data", true);
        return intent;
    }


    /**
     * At most two attempts. A null result is retried as well as an OutOfMemoryError, and null is
     * returned when both fail.
     */
    public static Bitmap loadBitmapWithRetry(String fileName, int reqWidth, int reqHeight, boolean highQuality) {
        Bitmap imageBitmap = null;
        for (int i = 0; i < 2; i++) {
            try {
                imageBitmap = loadBitmapFromFile(fileName, reqWidth, reqHeight, highQuality);
                if (imageBitmap != null) {
                    break;
                }
            } catch (OutOfMemoryError er) {
                System.out.print("Out Of Memory");
            }

        }
        return imageBitmap;
    }


    public static Bitmap decodeBitmapFile(String pathName, BitmapFactory.Options decodeOptions) {
        int attempt = 0;
        Bitmap imgBitmap = null;

        // Without READ_EXTERNAL_STORAGE, this returns null before any decode is tried.
        if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
            logRequiredPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
            return imgBitmap;
        }

        // Two guarded attempts. After an OutOfMemoryError, caches are cleared and the thread waits
        // 100 ms, or a further 1000 ms after a second cache clear when debug logging is on. Any
        // other Throwable is swallowed and the loop tries again.
        while (attempt < 2) {
            try {
                imgBitmap = BitmapFactory.decodeFile(pathName, decodeOptions);
                if (imgBitmap != null) {
                    break;
                }
            } catch (OutOfMemoryError e) {
                MemoryUtils.resetCaches();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }

                if (Engine.debugLog) {
                    MemoryUtils.resetCaches();

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                    if (Engine.debugLog) {
                        logger.logDebug("getBitmapFactoryFileTwoVariables :: " + attempt + " time oom " + e);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            attempt++;
        }

        if (imgBitmap == null) {
            // This last decode sits outside any try, so a third OutOfMemoryError reaches the
            // caller; loadBitmapWithRetry catches it, while getDrawableFromFile's own
            // OutOfMemoryError handler turns it into a null result.
            imgBitmap = BitmapFactory.decodeFile(pathName, decodeOptions);
        }

        return imgBitmap;
    }


    // Decodes the file at the given path, scaled to the requested size, into a drawable
    public static Drawable getDrawableFromFile(String pathName, int reqWidth, int reqHeight) {
        Bitmap imgBitmap = null;
        Drawable drawableImg = null;

        // Returns null on missing permission, a missing file, a failed decode or an
        // OutOfMemoryError; a drawable is returned only on success.
        if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
            logRequiredPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
            return drawableImg;
        }

        try {
            File f = new File(pathName);
            if (f.exists()) {
                decodeOptions.inJustDecodeBounds = true;
                decodeOptions.inSampleSize = calculateScaleFactor(decodeOptions, reqWidth, reqHeight);
                decodeOptions.inJustDecodeBounds = false;
                imgBitmap = decodeBitmapFile(pathName, decodeOptions);
                if (imgBitmap != null) {
                    drawableImg = new BitmapDrawable(imgBitmap);
                    return drawableImg;
                }
            } else {
                if (Engine.debugLog) {
                    logger.logError("getBitmapFromFile : file does not exist: " + pathName);
                }
                return drawableImg;
            }
        } catch (OutOfMemoryError e) {
            MemoryUtils.resetCaches();
            System.gc();
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Built as a local, already-downloaded image message, with id 0, flow "s" and state 1, dated
     * now.
     */
    public static MessageBean createMessageBean(String filePath, int recordTime, String annotation, String receiverId, String receiverType, int value) {
        Date d = new Date();
        MessageBean messageBean = new MessageBean();
        messageBean.setDuration(recordTime);
        messageBean.setMediaFormat("");
        messageBean.setMessageLocalPath(filePath);
        messageBean.setMessageContent(filePath);
        messageBean.setAnnotation(annotation);
        messageBean.setMessageContentType("i");
        messageBean.setMessageDate(d.getTime());
        messageBean.setMessageId(0L);
        messageBean.setMessageFlow("s");
        messageBean.setDownloadStatus(true);
        messageBean.setLocal(true);
        // 3 gives "notes" and 4 gives "vb". Any other value gives "iv", unless the receiver is the
        // signed-in user, in which case it is also "notes". In that branch receiverId must not be
        // null.
        if (value == 3) {
            messageBean.setMessageType("notes");
        } else if (value == 4) {
            messageBean.setMessageType("vb");
        } else {
            messageBean.setMessageType("iv");
            if (receiverId.equals(Engine.getInstance().getUserSettings().getUserId())) {
                messageBean.setMessageType("notes");
            }
        }
        messageBean.setMessageState(1);
        messageBean.setReceiverId(receiverId);
        messageBean.setReceiverType(receiverType);

        return messageBean;
    }


    public static ProfileBean loadProfile(String afformattedPhoneNumber, Context context) {
        ProfileBean profileBean = AppUtils.buildProfileBean(afformattedPhoneNumber, context);
        // A profile with no ivUserId is marked contact type 1.
        if (profileBean.ivUserId == 0)
            profileBean.contactType = 1;

        // The lookup uses the E.164 form, and that converted form is also what becomes the
        // display-name fallback below.
        afformattedPhoneNumber = toE164Number(context, afformattedPhoneNumber);
        ProfileBean tmp = Engine.getInstance().getNetworkState().findProfileByNumber(afformattedPhoneNumber);

        if (profileBean.getDispName() == "") {
            if (tmp != null && tmp.getDispName() != "") {
                profileBean.setDispName(tmp.getDispName());
            } else {
                profileBean.setDispName(afformattedPhoneNumber);
            }
        }

        if (tmp != null) {
            profileBean.setDisplayFormattedNumber(tmp.getDisplayFormattedNumber());
            profileBean.setPicLoaclPath(tmp.getPicLoaclPath());
        }

        return profileBean;
    }


    public static SmsBean parseSmsBundle(Bundle bundle) {

        // Without READ_SMS this returns null rather than an empty bean, so callers must handle
        // both cases.
        if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_SMS})) {
            logRequiredPermissions(new String[]{Manifest.permission.READ_SMS});
            return null;
        }

        String senderNum = null;
        String message = null;
        StringBuilder message_builder = new StringBuilder();
        if (bundle != null) {
            Object[] pdus = (Object[]) bundle.get("pdus");

            // A long SMS arrives as several PDUs. Their bodies are joined in arrival order, and
            // the sender is taken from the last PDU. A null bundle yields a bean with an empty
            // body and a null sender.
            for (Object pdu : pdus) {
                SmsMessage messageBody = SmsMessage.createFromPdu((byte[]) pdu);
                message = messageBody.getMessageBody().toString();

                message_builder.append(message);
                senderNum = messageBody.getOriginatingAddress();
            }
        }
        SmsBean smsBean = new SmsBean();
        smsBean.messageBody = message_builder.toString();
        smsBean.senderAddress = senderNum;
        return smsBean;
    }


    public static ImageJsonHelper createCompressedImage3(String fileName, boolean mobiApp) {
        String compressedImgName = null;
        String fullCompressedimgPath = null;
        String assetImgName = null;
        if (Engine.debugLog) {
            logger.logDebug("creating compressed image");
        }

        ImageCmprsnRes res = new ImageCmprsnRes("");
        // mobiApp only changes the third flag passed to createCompressedImage2; the other two are
        // always true.
        if (mobiApp) {
            createCompressedImage2(fileName, true, true, res);
        } else {
            createCompressedImage2(fileName, true, false, res);
        }

        boolean fileCreated = false;
        boolean fileSize = false;

        if (res != null) {
            compressedImgName = res.imageSource;
            fullCompressedimgPath = AppUtils.getTempFileDir() + "/" + compressedImgName;
            File actualCmprsFile = new File(fullCompressedimgPath);
            fileCreated = actualCmprsFile.exists();

            if (fileCreated) {
                fileSize = actualCmprsFile.length() > 0;
            }

            if (fileCreated && fileSize) {
                if (Engine.debugLog) {
                    logger.logDebug("creating thumbnail image");
                }
                assetImgName = createThumbnail3(fullCompressedimgPath);
                if (assetImgName != null) {
                    String fullimgPath = AppUtils.getPhotoDir() + "/" + assetImgName;
                    actualCmprsFile = new File(fullimgPath);
                    fileCreated = actualCmprsFile.exists();

                    if (fileCreated) {
                        fileSize = actualCmprsFile.length() > 0;
                    }

                    if (fileCreated && fileSize) {
                        if (Engine.debugLog) {
                            logger.logDebug("show the thumbnail image");
                        }
                    }
                }
            }
        }


        ImageJsonHelper imgjson;
        imgjson = new ImageJsonHelper();
        imgjson.setCmprsdImgPath(fullCompressedimgPath);
        imgjson.setCompressedImageName(compressedImgName);
        imgjson.setRecordedfilepath(fileName);
        imgjson.setThumbImageName(assetImgName);
        // When a thumbnail name comes back, both flags are overwritten by the thumbnail file's
        // checks, so validity then describes the thumbnail in the photo dir. Otherwise it
        // describes the compressed file in the temp dir.
        imgjson.setValidImage(fileCreated && fileSize);
        return imgjson;
    }

    public static long getLinkedMsgId(long msgId) {
        long linkedMsgId = msgId;
        Cursor c = null;
        try {
            final String whereClause = "MESSAGE_ID =? ";
            final String whereArgs[] = {String.valueOf(linkedMsgId)};
            c = Engine.getInstance().getDatabase().query(TableName.MessageTable, null, whereClause, whereArgs, null, null, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                // Reads the column at index 37 of the row. The query asks for all columns, so the
                // table's column order decides which value this is.
                long ivLinkedMessageId = c.getLong(37);
                // A stored 0 keeps the input id. The input id is also returned when no row matches
                // or the query throws, so the result is never a fresh 0 from a non-zero input.
                if (ivLinkedMessageId != 0L) {
                    linkedMsgId = ivLinkedMessageId;
                }

                if (Engine.debugLog) {
                    logger.logDebug("checkLinkMsg() : Linked Msg Id is " + linkedMsgId);
                }
            }
        } catch (Exception e) {
            if (Engine.debugLog) {
                logger.logError("checkLinkMsg() : Exception " + e.toString());
            }

            e.printStackTrace();
        } finally {
            if (c != null) c.close();
        }

        if (Engine.debugLog) {
            logger.logDebug("checkLinkMsg() : Final Linked Msg Id " + linkedMsgId);
        }

        return linkedMsgId;
    }


    public static LinkMsgResponse buildLinkMsgResponse(long linkedMsgId, long newMsgId, String recordedfilepath, boolean isGroupMessage, Context context) {
        String videoMsgJson = "";
        boolean isLinked = false;

        if (Engine.debugLog) {
            logger.logDebug("checkLinkedMsg() : Linked Msg Id " + linkedMsgId + " new Msg Id " + newMsgId);
        }
        // A 0 linked id means no link exists. The JSON is built for the new message and isLinked
        // stays false.
        if (linkedMsgId == 0) {
            if (Engine.debugLog) {
                logger.logDebug("checkLinkedMsg() : Linked Msg Id is 0");
            }

            videoMsgJson = buildImageJson(recordedfilepath, newMsgId, isGroupMessage, context);
        } else {
            if (Engine.debugLog) {
                logger.logDebug("checkLinkedMsg() : Linked Msg Id is not 0");
            }

            // Follows the link chain one step only. A message already linked to this id is not
            // followed further.
            long oldLinkedMsgId = getLinkedMsgId(linkedMsgId);

            if (oldLinkedMsgId != 0)
                linkedMsgId = oldLinkedMsgId;
            videoMsgJson = buildImageJson(recordedfilepath, linkedMsgId, isGroupMessage, context);
            isLinked = true;
        }

        LinkMsgResponse linkMsgResponse = new LinkMsgResponse(videoMsgJson, isLinked);
        return linkMsgResponse;
    }


    public static String formatDuration(int duration) {
        // Minutes are not wrapped into hours. Example: 125 gives "2:05", and 3725 gives "62:05".
        int min = duration / 60;
        int sec = duration % 60;

        String formated = String.format("%d:%02d", min, sec);
        return formated;
    }


    public static String formatTime(int hour, int minute, int seconds) {
        String timeSet = "";
        // Converts 24-hour input to 12-hour. 0 becomes 12 AM, 12 stays 12 PM, and 13 becomes 1 PM.
        // Example: (13, 5, 9) gives "01:05:09 PM", and (0, 30, 0) gives "12:30:00 AM".
        if (hour > 12) {
            hour -= 12;
            timeSet = "PM";
        } else if (hour == 0) {
            hour += 12;
            timeSet = "AM";
        } else if (hour == 12)
            timeSet = "PM";
        else
            timeSet = "AM";


        String hourI = "0" + hour;
        String minuteI = "0" + minute;
        String secondsI = "0" + seconds;

        if (hour >= 10) {
            hourI = String.valueOf(hour);
        }
        if (minute >= 10) {
            minuteI = String.valueOf(minute);
        }
        if (seconds >= 10) {
            secondsI = String.valueOf(seconds);
        }

        String aTime = new StringBuilder().append(hourI).append(':').append(minuteI).append(':').append(secondsI)
                .append(" ").append(timeSet).toString();
        return aTime;
    }


    public static String getMessageType(long receiverId, String displayFormattedNumber) {
        String recMsgType = "tel";
        // A positive receiver id gives "iv". Otherwise, an email-shaped display value gives "e",
        // and anything else gives "tel".
        if (receiverId > 0)
            recMsgType = "iv";
        else {
            String email = displayFormattedNumber;
            boolean flag = isValidEmail(email);
            if (flag) {
                recMsgType = "e";
            }
        }

        return recMsgType;
    }

    public static String formatDate(final Context aContext, long activeDate) {
        // A negative time gives null. 0 is accepted and formats the epoch.
        if (aContext == null || activeDate < 0) {
            return null;
        }
        return formatDateTime(aContext, new Date(activeDate));
    }


    public static String formatPhoneNumber(Context context, String phone) {
        // Uses the national format; leading pluses are removed, and numbers come from storage, so
        // leading zeros are kept in the recovery path.
        return formatPhoneNumberWithFormat(context, phone, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
    }

    public static String formatPhoneNumberAs(Context aContext, String phone, String format) {
        return formatPhoneNumber(aContext, phone, format, true);
    }

    private static String formatPhoneNumberWithFormat(Context context, String phone, PhoneNumberUtil.PhoneNumberFormat phoneNumberFormat) {

        return formatPhoneNumberInternal(context, phone, phoneNumberFormat, true, true);
    }

    private static String formatPhoneNumberInternal(Context context, String phone, PhoneNumberUtil.PhoneNumberFormat phoneNumberFormat, boolean aRemovePlus, boolean aStoredNumber) {

        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phoneNumber = getCanonicalPhoneNumber2(context, phone, aStoredNumber);

        // An unparseable number, or one that is neither valid nor possible, falls through
        // unchanged to the plus handling.
        if (phoneNumber != null) {
            if (phoneNumberUtil.isValidNumber(phoneNumber)) {
                phone = phoneNumberUtil.format(phoneNumber, phoneNumberFormat);

            } else if (phoneNumberUtil.isPossibleNumber(phoneNumber)) {
                // Recovery logic: strip all non-digits; numbers not taken from storage lose their leading 0s first
                if (aStoredNumber) {
                    phone = phone.replaceAll("\\D+", "");
                } else {
                    phone = stripLeadingZeros(phone);
                    phone = phone.replaceAll("\\D+", "");
                }
            }
        }

        // This drops the first character whenever a '+' appears anywhere, e.g. "+44 20" becomes
        // "44 20". Without removal, the plus is added instead.
        if (aRemovePlus) {
            if (phone != null && phone.contains("+")) {
                phone = phone.substring(1, phone.length());
            }
        } else {
            phone = addPlusPrefix(phone);
        }

        return phone;
    }
}
