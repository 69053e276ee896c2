/*
 * Static helper methods for the voicemail app, grouped around a few shared concerns. It works out
 * which carrier each SIM slot belongs to from sales codes, operator names and MCCMNC, and it
 * builds SQL selection strings for greeting and search queries. It also computes free-trial and
 * mailbox-quota answers from per-account preferences, draws contact thumbnails, copies or
 * registers files in MediaStore for sharing, and builds dialogs and intents.
 * processBroadcastIntent is the entry point for boot, SIM, device-config and emergency broadcasts
 * and passes each of them on to Controller or the message-store manager. The static state that
 * changes at run time is simSalesCodeCache, which getSalescodeDsds fills per slot and
 * clearSimSalesCodeMap drops, and mPermissionGroup, which seperatePermissionGroups fills.
 */
package com.samsung.vvm.carrier;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SemSystemProperties;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.samsung.android.contacts.presetimage.PresetImageUtil;
import com.samsung.android.feature.SemCscFeature;
import com.samsung.android.graphics.spr.SemPathRenderingDrawable;
import com.samsung.android.spr.drawable.Spr;
import com.samsung.android.util.SemLog;
import com.samsung.vvm.CallerNameContact;
import com.samsung.vvm.CallerNameManager;
import com.samsung.vvm.Controller;
import com.samsung.vvm.DebugActivity;
import com.samsung.vvm.DesktopModeManagerUtil;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.activity.ArchivedFileList;
import com.samsung.vvm.activity.ExitVvmApp;
import com.samsung.vvm.activity.UiUtilities;
import com.samsung.vvm.archive.Archive;
import com.samsung.vvm.carrier.tmo.volte.cmstore.MStoreManager;
import com.samsung.vvm.carrier.tmo.volte.cmstore.MStoreServiceWrapper;
import com.samsung.vvm.carrier.tmo.volte.service.TmoUtility;
import com.samsung.vvm.carrier.vzw.volte.PreferenceImplSim1;
import com.samsung.vvm.carrier.vzw.volte.common.DeviceConfig;
import com.samsung.vvm.carrier.vzw.volte.common.NativeVVMThread;
import com.samsung.vvm.carrier.vzw.volte.freetrial.SubscriptionController;
import com.samsung.vvm.carrier.vzw.volte.nut.GreetingsRecorder;
import com.samsung.vvm.carrier.vzw.volte.nut.NutErrorActivity;
import com.samsung.vvm.common.Device;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.Utility;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.CdgGroup;
import com.samsung.vvm.common.provider.Contact;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.common.utility.AttachmentUtilities;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.contact.ContactCache;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.dump.DumpManager;
import com.samsung.vvm.dump.ServiceLogger;
import com.samsung.vvm.factory.IPreference;
import com.samsung.vvm.factory.ProtocolManager;
import com.samsung.vvm.notification.DefaultNotificationsImpl;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.permissions.PermissionUtil;
import com.samsung.vvm.reflection.PackageMangerWrapper;
import com.samsung.vvm.service.ClearDataService;
import com.samsung.vvm.utils.SubscriptionManagerUtil;
import com.samsung.vvm.utils.Util;
import com.samsung.vvm.vvmapp.VVMApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds only static members; callers never create an instance, and every method reads shared state
 * through Preference, Vmail.getAppContext() or the two static maps below.
 */
public class VolteUtility {

    public static final int INVALID_PHONEID = -10;
    /**
     * Length limit that sendSMS tests after adding its test prefix; any longer text is split with
     * divideMessage and sent through the multipart API.
     */
    public static final int ONE_SMS_TEXT_LIMIT = 160;

    /**
     * Search scopes read by the switch in getSearchSelectionStringUtil: SEARCH_SENDER, SEARCH_NOTE
     * and SEARCH_TRANSCRIPT each restrict the match to one kind of column, while SEARCH_ALL, like
     * any unlisted value, falls to the default branch that ORs contact names, transcription, notes
     * and fromList together.
     */
    public static final int SEARCH_ALL = 0;
    public static final int SEARCH_SENDER = 1;
    public static final int SEARCH_NOTE = 2;
    public static final int SEARCH_TRANSCRIPT = 3;

    private static File dataDirectory = Environment.getDataDirectory();

    /**
     * Maps each permission group name to the permission strings of the EnumPermission values in
     * that group; only seperatePermissionGroups writes to it, and it never clears the map first.
     */
    public static HashMap<String, ArrayList<String>> mPermissionGroup = new HashMap<>();

    /**
     * Per-slot cache for getSalescodeDsds, keyed by the slot argument; null until the first lookup
     * and set back to null by clearSimSalesCodeMap so that a SIM change can force a fresh resolve.
     * Only non-empty codes are ever stored.
     */
    private static HashMap<Integer, String> simSalesCodeCache = null;

    /**
     * MCC and MNC values accepted by the numeric fallback in both isGoogleFi methods; an MCCMNC
     * qualifies when its MCC is in this list and its MNC is in the next one, so any of the six
     * combinations matches.
     */
    private static final ArrayList<Integer> googleFiMccList = new ArrayList<>(Arrays
            .asList(310, 311));
    private static final ArrayList<Integer> googleFiMncList = new ArrayList<>(Arrays
            .asList(240, 260, 580));

    public static void addContactDetails(String phoneNumber, AppCompatActivity context) {
        // Unknown, private or null senders have no number worth saving, so no contacts screen is
        // opened for them.
        if (VolteUtility.isUnknownSender(phoneNumber)) {
            return;
        }

        Uri phoneUri = Uri.fromParts("tel", phoneNumber, null);
        // The show-or-create action opens the existing contact for this tel: number or offers to
        // create one; when the caller-name lookup knows a non-empty name, it is added to pre-fill
        // the name field.
        Intent intent = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", phoneUri);
        intent.putExtra("android.provider.extra.MODE", 4);

        CallerNameContact contact = CallerNameManager
                .getContactFromCallerNameID(phoneNumber);

        if (contact != null && !TextUtils.isEmpty(contact.getName())) {
            intent.putExtra("name",
                    contact.getName());
        }
        // When no app handles the action, a toast is shown instead of letting
        // ActivityNotFoundException end the activity.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context,
                    context.getString(R.string.activity_not_found),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Whether the device sales code is ATC, TLS, KDO or LRA, or the network is Docomo.
     */
    public static boolean isAtcTlsKdo() {
        // Reads the device-wide CSC sales code rather than a per-SIM one; isDocomo is only
        // consulted when the property is non-null and none of the four literals matched.
        String salesCode = SemSystemProperties.get("ro.csc.sales_code");
        return salesCode != null &&
                (salesCode.equals("ATC") ||
                        salesCode.equals("TLS") ||
                        salesCode.equals("KDO") ||
                        salesCode.equals("LRA") ||
                        isDocomo());
    }

    /**
     * Turns a contact-name condition into an OR chain over fromList. For every contact row the
     * selection matches, it adds one LIKE clause for the stored number and one for its last ten
     * digits, so a sender saved with or without a country prefix still matches. Quotes are doubled
     * before each number is embedded. With no matching contact the result only matches an empty
     * fromList, and with a null cursor or a failed query it is an empty string.
     */
    private static String buildFromListFilter(String selection) {

        StringBuilder fromListbuilder = new StringBuilder();
        try (Cursor cursor = Vmail.getAppContext().getContentResolver().query(
                com.samsung.vvm.common.provider.Contact.CONTENT_URI,
                new String[]{"contactNumber"}, selection, null,
                null)) {
            if (cursor != null) {
                // The first row is handled on its own so the chain starts without a leading OR and
                // so an empty result can be told apart from a non-empty one.
                if (cursor.moveToNext()) {
                    fromListbuilder.append("(fromList LIKE '%" + escapeSqlQuotes(cursor.getString(cursor.getColumnIndex("contactNumber"))) + "%')");
                    fromListbuilder.append(
                            "OR (fromList LIKE '%" + escapeSqlQuotes(VolteUtility.getLastTenDigitNumber(cursor.getString(
                                    cursor.getColumnIndex("contactNumber")))) + "%')");

                    while (cursor.moveToNext()) {
                        fromListbuilder.append("OR (fromList LIKE '%" + escapeSqlQuotes(cursor
                                .getString(cursor.getColumnIndex("contactNumber"))) + "%')");
                        fromListbuilder.append("OR (fromList LIKE '%" + escapeSqlQuotes(VolteUtility
                                .getLastTenDigitNumber(cursor.getString(
                                        cursor.getColumnIndex("contactNumber"))))
                                + "%')");
                    }
                } else {
                    fromListbuilder.append("(fromList LIKE '')");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fromListbuilder.toString();
    }

    /**
     * Doubles each single quote so a value can sit inside a quoted SQL literal, e.g. a'b becomes
     * a''b; null is passed through unchanged.
     */
    private static String escapeSqlQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Formats the given date for logging
     */
    private static String formatDateTime(Date dateTime) {
        // A new SimpleDateFormat is created on every call because that class is not thread-safe;
        // it formats in the default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM d, yyyy h:mm:ss a");
        return simpleDateFormat.format(dateTime);
    }

    /**
     * Supports LIKE search given the text to be searched is in the format 2*****3. Replaces * to % and ? to _
     */
    private static String buildLikePattern(String searchText) {
        // Only * and ? act as wildcards here. getSearchSelectionStringUtil runs
        // getStringWithEscape first, so any % or _ the user typed already carries a backslash and
        // stays literal under ESCAPE '\'. Example: 2*3? becomes like '2%3_'  ESCAPE '\'.
        String likePattern = searchText.replace("?", "_").replace("*", "%");

        return "like '" + likePattern + "'  ESCAPE '\\'";
    }

    /**
     * To calculate the inSampleSize of the Bitmap
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Example: a 1000×800 image with a 100×100 request gives halves of 500×400. The loop
        // doubles the sample while both halves divided by it stay at or above the request: 1→2
        // (500,400), 2→4 (250,200), 4→8 (125,100). At 8 the check gives 62 < 100 and stops, so 8
        // is returned and the decode comes out at 125×100.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within the requested size keeps a sample size of 1, meaning a
        // full-resolution decode.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    @SuppressLint("MissingPermission")
    public static void callVoiceMailNumber(Context context, int subId) {

        // Without READ_PHONE_STATE the voicemail number can't be read, so nothing is dialled and
        // the user gets no message.
        if (!PermissionUtil.hasPermission(Vmail.getAppContext(), EnumPermission.PERMISSION_READ_PHONE_STATE)) {
            Log.e("UnifiedVVM_VolteUtility", "PERMISSION_READ_PHONE_STATE permission is missing");
            return;
        }
        String voiceMailNumber;
        TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        List<PhoneAccountHandle> phoneAccountHandleList = tm.getCallCapablePhoneAccounts();
        TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The number comes from a TelephonyManager bound to subId, so each SIM dials its own
        // voicemail number.
        voiceMailNumber = tMgr.createForSubscriptionId(subId).getVoiceMailNumber();
        int simSlot = SubscriptionManagerUtil.getSimSlotIndex(subId);

        Log.i("UnifiedVVM_VolteUtility", "callVoiceMailNumber, number = " + voiceMailNumber + "slot index = " + simSlot);

        // A null voicemail number means no call is placed and nothing is shown to the user.
        if (voiceMailNumber != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_CALL,
                        Uri.fromParts("tel",
                                voiceMailNumber, null)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The force-slot and slot extras pin the call to one SIM. Slot 0 gets the first
                // call-capable phone account and every other slot gets the second; the handle is
                // only added when the list is long enough to hold it.
                intent.putExtra("com.android.phone.force.slot", true);

                if (simSlot == 0) {
                    intent.putExtra("com.android.phone.extra.slot", 0);
                    if (phoneAccountHandleList != null && phoneAccountHandleList.size() > 0) {
                        intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandleList.get(0));
                    }
                } else {
                    intent.putExtra("com.android.phone.extra.slot", 1);
                    if (phoneAccountHandleList != null && phoneAccountHandleList.size() > 1) {
                        intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandleList.get(1));
                    }
                }

                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(context, context.getString(R.string.activity_not_found), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Decides whether the free-trial reminder window has been reached, using the end date stored
     * as MM/dd/yyyy under ftenddate. A missing or unparsable date gives false.
     */
    public static boolean checkExactExpiryDate(long accountId) {
        String ftEndDate = Preference.getString("ftenddate", accountId);

        if (TextUtils.isEmpty(ftEndDate)) {
            Log.e("UnifiedVVM_VolteUtility", "free trial end date missing");
            return false;
        }

        Date expiryDate;
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");

        try {
            expiryDate = sdf.parse(ftEndDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        Date currentDate = new Date();
        Log.i("UnifiedVVM_VolteUtility", "expiry Date=" + formatDateTime(expiryDate));
        Log.i("UnifiedVVM_VolteUtility", "current Date=" + formatDateTime(currentDate));
        // The parsed expiry is midnight at the start of that day in the default time zone. Any
        // difference under five days counts, negative ones included once the date has passed; e.g.
        // three days left is 259200000 ms, which returns true.
        long diffInMillSec = expiryDate.getTime() - currentDate.getTime();

        // Within five days of the expiry date
        boolean val = diffInMillSec < 432000000L;
        return val;
    }

    /**
     * Called from the boot branch of processBroadcastIntent; its body only writes a log line.
     */
    public static void clearPendingMwi(Context context, boolean notificationExists, int phoneId) {

        Log.i("UnifiedVVM_VolteUtility", "telephonycall_test");

        // Stock telephony has no call that clears its waiting indicator; the network's MWI clears it.
    }

    /**
     * Setting the map back to null, rather than only emptying it, makes getSalescodeDsds create a
     * new map on its next call for any slot.
     */
    public static void clearSimSalesCodeMap() {
        if (simSalesCodeCache != null) {
            simSalesCodeCache.clear();
            simSalesCodeCache = null;
        }
    }

    public static Uri copyFile(String fileName, java.io.File srcFile, boolean isDir) {

        FileInputStream srcStream = null;
        FileOutputStream destStream = null;
        File dstFile = null;
        Uri uri = null;

        // The file length is cast to int and the whole file is held in one byte array, so the
        // source must fit in memory.
        int len = (int) srcFile.length();
        byte[] buf = new byte[len];

        try {
            srcStream = new FileInputStream(srcFile);
            int offset = 0;

            // Read the whole source file; stops early at end of stream
            while (offset < len) {
                int ch = srcStream.read(buf, offset, len - offset);
                if (-1 == ch) {
                    break;
                }
                offset += ch;
            }
            // Parent folders are created before the output stream opens; if mkdirs fails,
            // FileOutputStream throws an IOException, which is handled by the partial-copy cleanup
            // below.
            dstFile = new File(fileName);
            dstFile.getParentFile().mkdirs();
            destStream = new FileOutputStream(fileName);
            destStream.write(buf, 0, len);

            // getFileContentUri returns null without write-storage permission, so the MediaStore
            // path can return null even after the bytes were copied.
            if (isDir) {
                uri = Uri.fromFile(dstFile);
            } else {
                uri = VolteUtility.getFileContentUri(Vmail.getAppContext(), dstFile);
            }
        } catch (java.io.IOException e) {
            e.printStackTrace();
            // Remove the partially written copy
            if (dstFile != null && dstFile.exists() && !dstFile.delete()) {
                Log.e("UnifiedVVM_VolteUtility", "delete file failure filename=" + dstFile.getName());
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed on every path; if closing the output stream throws, the
            // input stream close is skipped and the exception is only printed.
            try {
                if (destStream != null) {
                    destStream.close();
                }

                if (srcStream != null) {
                    srcStream.close();
                }
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }

        return uri;
    }

    /**
     * Draws a circle outline with the upper-cased first character of mFrom when that character is
     * a letter, and falls back to createDefaultThumbnail otherwise. mFrom must be non-null and
     * non-empty, since charAt(0) is read before any check.
     */
    public static Bitmap createContactLetterThumbnail(String mFrom, int desiredWidth, int desiredHeight) {
        Bitmap thumbnail = null;

        if (Character.isLetter(mFrom.charAt(0))) {
            Rect bounds = new Rect();
            bounds.set(0, 0, desiredWidth, desiredHeight);

            int bottomPadding = Vmail.getAppContext().getResources().getDimensionPixelSize(R.dimen.contact_letter_bottom_padding);

            thumbnail = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(thumbnail);

            Resources res = Vmail.getAppContext().getResources();
            final Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(res.getColor(R.color.basic_tint, null));
            paint.setAntiAlias(true);
            // The outline is 4 px on low-end icon configs or in desktop mode and 2 px otherwise;
            // the radius uses width minus one so the stroke stays inside the bitmap.
            paint.setStrokeWidth(DeviceConfig.isContactIconPadding() || DesktopModeManagerUtil.isDesktopMode() ? 4 : 2);
            canvas.drawCircle(desiredWidth / 2f, desiredHeight / 2f, (desiredWidth - 1) / 2f, paint);

            paint.setStrokeWidth(DeviceConfig.isContactIconPadding() ? 4 : 1);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            Typeface typefaceBold = Typeface.create("sec-roboto-light", Typeface.NORMAL);
            paint.setTypeface(typefaceBold);
            paint.setTextSize(DeviceConfig.isContactIconPadding() ? Vmail.getAppContext().getResources().getDimensionPixelSize(R.dimen.contact_letter_text_lowend) :
                    Vmail.getAppContext().getResources().getDimensionPixelSize(R.dimen.contact_letter_text));
            // The y value is the text baseline that centres the glyph vertically: half the height
            // minus the mean of ascent (negative) and descent, plus the bottom padding. Example:
            // height 100, ascent -30 and descent 8 give 50 - (-11) = 61 before padding.
            canvas.drawText(String.valueOf(Character.toUpperCase(mFrom.charAt(0))), 0, 1,
                    canvas.getClipBounds().centerX(), (((canvas.getClipBounds().height() / 2f) - ((paint.descent() + paint.ascent()) / 2f)) + bottomPadding), paint);
        } else {
            thumbnail = createDefaultThumbnail(desiredWidth, desiredHeight);
        }

        return thumbnail;
    }

    /**
     * Crops a photo into a circle at the contact image size. The photo is scaled to the target
     * height and centred, then a filled circle is drawn over it with DST_IN, so only the pixels
     * under the circle keep their alpha.
     */
    public static Bitmap createContactThumbnail(Bitmap source) {
        int width = (int) Vmail.getAppContext().getResources().getDimension(R.dimen.contact_image_width);
        int height = (int) Vmail.getAppContext().getResources().getDimension(R.dimen.contact_image_height);

        Bitmap mask;
        mask = createCircleBitmap(width, height);

        float ratio = (float) source.getWidth() / (float) source.getHeight();

        Resources res = Vmail.getAppContext().getResources();

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas scaledCanvas = new Canvas(result);
        Paint scaledPaint = new Paint();
        scaledPaint.setFilterBitmap(false);
        scaledPaint.setStyle(Paint.Style.FILL);
        scaledPaint.setDither(true);
        scaledPaint.setColor(res.getColor(R.color.default_tint));
        // A landscape source keeps its aspect ratio: it is scaled to height×ratio wide and drawn
        // with a negative x offset to centre it. Example: a 200×100 source and an 80×80 target
        // give ratio 2, a 160×80 scaled image, and x = (80-160)/2 = -40. A source with ratio 1 or
        // less is scaled to exactly width×height.
        Bitmap scaledSource = Bitmap.createScaledBitmap(source, (ratio > 1) ? (int) (height * ratio) : width,
                height, true);
        scaledCanvas.drawBitmap(scaledSource, ratio > 1 ? (width - scaledSource.getWidth()) / 2 : 0,
                ratio > 1 ? (height - scaledSource.getHeight()) / 2 : 0, scaledPaint);
        // DST_IN keeps the photo already on the canvas only where the mask is opaque, which
        // removes the corners outside the circle.
        scaledPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        scaledCanvas.drawBitmap(mask, 0, 0, scaledPaint);

        return result;
    }

    public static Bitmap createDefaultThumbnail(int width, int height) {

        // The default drawable is cast to SemPathRenderingDrawable to get its bitmap, so any other
        // drawable type throws ClassCastException. A thin circle is drawn first, the image scaled
        // to the full size goes over it, and an anti-aliased outline is drawn last so it stays on
        // top of the image.
        Bitmap mBitmap = ((SemPathRenderingDrawable)Vmail.getAppContext().getResources().
                getDrawable(R.drawable.contacts_default_image_small)).getBitmap();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas can = new Canvas(bitmap);
        Resources res = Vmail.getAppContext().getResources();
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(res.getColor(R.color.basic_tint, null));
        can.drawCircle(width / 2, height / 2, width / 2, paint);

        Bitmap mThumnail = Bitmap.createScaledBitmap(mBitmap, width, height, false);
        can.drawBitmap(mThumnail, 0, 0, null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(DeviceConfig.isContactIconPadding() || DesktopModeManagerUtil.isDesktopMode() ? 4 : 2);
        can.drawCircle(width / 2, height / 2, (width - 1) / 2, paint);
        return bitmap;
    }

    public static ProgressDialog createProgressDialog(String title, boolean isCancelable, Context context) {
        // Returns an indeterminate spinner that the caller must show itself; touches outside never
        // dismiss it, and the back key cancels it only when isCancelable is true.
        ProgressDialog mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(title);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(isCancelable);
        mProgressDialog.setCanceledOnTouchOutside(false);
        return mProgressDialog;
    }

    private static void logIntentExtras(Intent intent) {
        // Logs the action and every extra key with its value, printing NULL for null values;
        // processBroadcastIntent calls it for SIM broadcasts only when debug logging is on.
        if (intent == null) {
            return;
        }

        Log.i("UnifiedVVM_VolteUtility", "action = " + intent.getAction());
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Set<String> set = bundle.keySet();
            for (String key : set) {
                Log.i("UnifiedVVM_VolteUtility", key + " : " + (bundle.get(key) != null ? bundle.get(key) : "NULL"));
            }
        }
    }

    public static int deleteMediaStoreContentUri(Context context, java.io.File file) {
        // Finds the MediaStore files row whose DATA column equals the file's absolute path and
        // deletes it by id. The result is the number of rows deleted, or 0 when permission is
        // missing, no row matches or the query throws.
        if (!PermissionUtil.hasPermission(Vmail.getAppContext(), EnumPermission.PERMISSION_WRITE_EXTERNAL_STORAGE)) {
            Log.e("UnifiedVVM_VolteUtility", "deleteMediaStoreContentUri storage permission is missing");
            return 0;
        }
        String filePath = file.getAbsolutePath();
        try (Cursor c = context.getContentResolver().query(MediaStore.Files.getContentUri(
                "external"), new
                        String[]{MediaStore.Files.FileColumns._ID}, MediaStore
                        .Files.FileColumns.DATA + "=? ",
                new String[]{filePath}, null)) {
            if (c != null && c.moveToFirst()) {
                int id = c.getInt(c.getColumnIndex(MediaStore.Files.FileColumns._ID));
                Uri baseUri = Uri.withAppendedPath(MediaStore.Files.getContentUri(
                        "external"), "" + id);
                return context.getContentResolver().delete(baseUri, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * To check whether the free trial over notice should be displayed
     */
    public static boolean doShowFreeTrialOver(long mAccountId) {
        // Returns true only after the trial end date has passed, when the over notice is not yet
        // flagged as shown, and when today's day of month is greater than the expiry day; e.g.
        // expiry on the 10th and today the 12th gives true.
        String ftEndDate = Preference.getString("ftenddate", mAccountId);
        if (TextUtils.isEmpty(ftEndDate)) {
            Log.e("UnifiedVVM_VolteUtility", "free trial end date missing");
            return false;
        }
        Date expiredDate = null;
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        // An unparsable date leaves expiredDate null, which makes the method fall through to
        // false.
        try {
            expiredDate = sdf.parse(ftEndDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date currentDate = new Date();
        if (expiredDate != null && currentDate.after(expiredDate)) {
            boolean freeTrialOverDisplayed = Preference.getBoolean(
                    "freetrial_over_displayed", mAccountId);
            if (freeTrialOverDisplayed) {
                return false;
            }
            int currentDay = currentDate.getDate();
            int expiryDay = expiredDate.getDate();
            if (currentDay > expiryDay) {
                return true;
            }
        }
        return false;
    }

    public static boolean doShowFreeTrialReminder(long mAccountId) {
        // The reminder applies within five days of the trial end or after it, and only until the
        // reminder-displayed flag has been stored for the account.
        return checkExactExpiryDate(mAccountId) && !Preference.getBoolean(
                "freetrial_reminder_displayed", mAccountId);
    }

    /**
     * Reads the device_config XML from the first row of the entitlement config provider and
     * collects the text of every COS element in document order. The list is empty when the cursor
     * is null, the provider has no row, the column is empty or parsing fails.
     */
    private static ArrayList<String> getCosValues(Context context) {
        ArrayList<String> cosList = new ArrayList<>();
        String deviceConfig = null;
        String cos = null;
        Uri configUri = Uri.parse("content://com.samsung.ims.entitlementconfig.provider/config");
        Cursor c = context.getContentResolver().query(configUri, null, null, null, null);
        if (c != null) {
            try {
                if (c.moveToNext()) {
                    deviceConfig = c.getString(c.getColumnIndex("device_config"));
                }
            } finally {
                c.close();
            }
        }
        if (!TextUtils.isEmpty(deviceConfig)) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();
                xpp.setInput(new StringReader(deviceConfig));
                int eventType = xpp.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    // nextText leaves the parser on the END_TAG, so the following next() carries
                    // on after this element.
                    if (eventType == XmlPullParser.START_TAG && "COS".equals(xpp.getName())) {
                        cos = xpp.nextText();
                        SemLog.i("UnifiedVVM_VolteUtility", "COS : " + cos);
                        cosList.add(cos);
                    }
                    eventType = xpp.next();
                }
            } catch (XmlPullParserException | IOException e) {
                SemLog.secE("UnifiedVVM_VolteUtility", e.toString());
            }
        }
        return cosList;
    }

    /**
     * Keeps the launcher component in step with carrier support: it is enabled when the carrier on
     * either subscription is supported and disabled otherwise. Devices without launcher-disable
     * support, and devices where isVerizonFeature is true, are left untouched.
     */
    public static void enableDisableLauncher(Context context) {

        if (!DeviceConfig.isLauncherDisableSupported()) {
            return;
        }

        // Don't disable launcher for VZW
        if (DeviceConfig.isVerizonFeature(context)) {
            return;
        }
        PackageManager p = context.getPackageManager();
        ComponentName componentName = new ComponentName(context,
                VVMApplication.class);
        int defaultSetting = p.getComponentEnabledSetting(componentName);

        // Despite the phoneId names, these hold the subscription ids of slots 0 and 1, which is
        // what Carrier.isCarrierSupported receives.
        int phoneId = SubscriptionManagerUtil.getSubscriptionId(0);
        int phoneId2 = SubscriptionManagerUtil.getSubscriptionId(1);

        if (Carrier.isCarrierSupported(phoneId) || Carrier.isCarrierSupported(phoneId2)) {
            // Only a component in the DISABLED state is switched to ENABLED; any other state is
            // left as it is.
            if (PackageManager.COMPONENT_ENABLED_STATE_DISABLED == defaultSetting) {
                p.setComponentEnabledSetting(componentName,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
            }
            return;
        }
        // Disable Launcher
        p.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Enables the VVMApplicationAlias launcher alias when the device-wide sales code names a
     * supported carrier other than TMB or TMK, and disables it otherwise. DONT_KILL_APP keeps the
     * running process alive across the change. Any exception, such as a missing component, is
     * logged and swallowed. processBroadcastIntent runs this for every broadcast it accepts.
     */
    public static void enableUnifiedVVMComponent (PackageManager p) {

        Log.i("UnifiedVVM_VolteUtility", "enableUnifiedVVMComponent");

        ComponentName componentName = new ComponentName("com.samsung.vvm",
                "com.samsung.vvm.vvmapp.VVMApplicationAlias");
        try{
            String salesCode = getSalesCode();
            Log.i("UnifiedVVM_VolteUtility", "Device default salescode is " + salesCode);
            if (Carrier.isCarrierSupported(salesCode) &&
                    !"TMB".equals(salesCode) && !"TMK".equals(salesCode)){
            p.setComponentEnabledSetting(componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
                Log.i("UnifiedVVM_VolteUtility", "enableUnifiedVVMComponent success");
            } else {
                Log.i("UnifiedVVM_VolteUtility", "enableUnifiedVVMComponent fail due to unsupported carrier");
                //disable unified app's launch component
                p.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        } catch (Exception e) {
            Log.i("UnifiedVVM_VolteUtility", "enableUnifiedVVMComponent fail");
            e.printStackTrace();
        }
    }

    public static void exitApp(AppCompatActivity context, boolean targetDownloading) {
        // Starts ExitVvmApp as the root of a fresh task, which clears the caller's task, then
        // finishes the caller; targetDownloading is passed on as the CLEAR_DATA extra.
        Intent exitIntent = new Intent(context, ExitVvmApp.class);
        exitIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        exitIntent.putExtra("CLEAR_DATA", targetDownloading);

        context.startActivity(exitIntent);
        context.finish();
    }

    public static void exitApp(AppCompatActivity context, boolean downloadingFlag, int[] phoneIds) {
        // Works like the two-argument form, but also hands over the affected slots as SIM_SLOTS.
        Intent exitIntent = new Intent(context, ExitVvmApp.class);
        exitIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        exitIntent.putExtra("CLEAR_DATA", downloadingFlag);
        exitIntent.putExtra("SIM_SLOTS", phoneIds);

        context.startActivity(exitIntent);
        context.finish();
    }

    public static void exitApp(int[] phoneIds) {

        // Variant for callers with no activity: it starts ClearDataService as a foreground service
        // with CLEAR_DATA always true. A service started this way must call startForeground
        // shortly after it starts, or the system stops it.
        Intent exitIntent = new Intent();
        exitIntent.setClass(Vmail.getAppContext(), ClearDataService.class);
        exitIntent.putExtra("CLEAR_DATA", true);
        exitIntent.putExtra("SIM_SLOTS", phoneIds);

        Vmail.getAppContext().startForegroundService(exitIntent);
    }

    private static Bitmap createCircleBitmap(int width, int height) {
        // Builds the opaque filled circle that createContactThumbnail uses as its DST_IN mask;
        // only the alpha matters there, not the colour.
        Bitmap circleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas circleCanvas = new Canvas(circleBitmap);
        Paint circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(Vmail.getAppContext().getResources().getColor(R.color.basic_tint_2));
        circleCanvas.drawCircle(width / 2f, height / 2f, width / 2f, circlePaint);
        return circleBitmap;
    }

    public static void fetchNativeVM(final Context context) {
        Log.i("UnifiedVVM_VolteUtility", "fetchNativeVM");
        // Work is handed to the NativeVVMThread singleton with the caller's context.
        NativeVVMThread.getInstance().start(context);
    }

    /**
     * Resolves a network name, used by getSalescodeDsds as the per-slot sales code, from MCCMNC
     * and GID1 through CustomerFeature. Slot 1 reads the second OMC network path property and
     * every other slot the first; an empty path falls back to the default CustomerFeature
     * instance.
     */
    private static String getOmcNetworkName(Context mContext, int slotId, String simOperator, String gid) {

        Log.i("UnifiedVVM_VolteUtility", "updateBasedOnSim, simSlot = " + slotId + "mccmnc = " + simOperator +
                ", gid = " + gid);

        String networkName = "";
        CustomerFeature cf;
        String omcNWPath = null;
        if (slotId == 1){
            omcNWPath = SemSystemProperties.get("persist.sys.omcnw_path2");
        }else {
            omcNWPath = SemSystemProperties.get("persist.sys.omcnw_path");
        }

        Log.i("UnifiedVVM_VolteUtility", "omcNwPath: " + omcNWPath);
        Log.i("UnifiedVVM_VolteUtility", "updateBasedOnSim, persist.sys.omcnw_path2 = " + SemSystemProperties.get("persist.sys.omcnw_path2"));
        Log.i("UnifiedVVM_VolteUtility", "updateBasedOnSim, persist.sys.omcnw_path = " + SemSystemProperties.get("persist.sys.omcnw_path"));
        if (TextUtils.isEmpty(omcNWPath)) {
            cf = CustomerFeature.getInstance();
        }else {
            cf = CustomerFeature.getInstance(omcNWPath);
        }
        networkName = cf.getNetworkName(simOperator, gid);

        return networkName;
    }

    public static long getAccountId(Account account) {
        // -1 stands for no account, so callers can pass a possibly null Account straight in.
        return account == null ? -1L : account.mId;
    }

    /**
     * Selects greetings of types 1, 2 and 4 for the account that have a server id and bit 4096 set
     * in flags; in SQLite the bitwise AND counts as true for any non-zero result. The caller owns
     * the returned cursor, which may be null, and must close it.
     */
    public static Cursor getActiveGreetingCursor(final ContentResolver contentResolver, long accountKey) {
        StringBuilder typeFilter = new StringBuilder();
        typeFilter.append(" IN (")
                .append(1).append(",") // NORMAL
                .append(2).append(",") // VOICE SIGNATURE
                .append(4).append(")");            // CDG

        return contentResolver.query(VmailContent.Message.CONTENT_URI, VmailContent.Message.CONTENT_PROJECTION,
                "type" + typeFilter.toString() + " AND "
                        + "syncServerId IS NOT NULL AND "
                        + "flags & "
                        + 4096 + " AND "
                        + "accountKey =?", new String[]{String.valueOf(accountKey)}, null);
    }

    /**
     * Uses the same filter as getActiveGreetingCursor without type 4, so only types 1 and 2 are
     * returned.
     */
    public static Cursor getActiveNonCdgGreetingsCursor(ContentResolver resolver, long accountKey) {
        Log.i("UnifiedVVM_VolteUtility", "getActiveNonCdgGreetingsCursor");
        StringBuilder typeFilter = new StringBuilder();
        typeFilter.append(" IN (")
                .append(1).append(",") // NORMAL
                .append(2).append(")"); // VOICE SIGNATURE

        return resolver.query(VmailContent.Message.CONTENT_URI, VmailContent
                        .Message.CONTENT_PROJECTION,
                "type" + typeFilter.toString() + " AND "
                        + "syncServerId IS NOT NULL  AND "
                        + "accountKey=? AND "
                        + "flags"
                        + " & " + 4096
                , new String[]{String.valueOf(accountKey)}, null);
    }

    public static String getArchiveLocation(Context context) {
        // Archive folder under the internal storage root; getFileContentUri copies files from
        // TMB/TMK devices into it.
        return Utility.getInternalStorageDirectorySd(context) + "/VisualVoiceMail";
    }

    public static String getArchiveMetadataLocation(Context context, long accountKey) {
        // Hidden .data folder inside the archive location.
        return getArchiveLocation(context) + "/.data";
    }

    /**
     * Will get archive box of all available accounts
     */
    public static void getArchivedMailBoxIdArray(Context context, long[] accounts, long[] mailBox) {
        // Fills accounts and mailBox side by side from index 0 with each account that has a
        // mailbox of type 11; entries past the last match keep whatever the caller put there. Both
        // arrays must be at least as long as the number of matching accounts, or an
        // ArrayIndexOutOfBoundsException is thrown.
        int itr = 0;
        Account[] accountArray = Account.restoreAccounts(context);
        if (accountArray != null) {
            for (Account account : accountArray) {
                if ((account != null) && (account.mId != -1L)) {
                    Mailbox archivedBox = Mailbox.restoreMailboxOfType(context, account.mId, 11);

                    Log.i("UnifiedVVM_VolteUtility", "getArchivedMailBoxIdArray accountId = " + account.mId + ", id =" +
                            (archivedBox == null ? null : archivedBox.mId));

                    if (archivedBox != null) {
                        accounts[itr] = account.mId;
                        mailBox[itr] = archivedBox.mId;
                        itr++;
                    }
                }
            }
        }
    }

    @SuppressLint("StringFormatMatches")
    public static String getArchivingWarning(AppCompatActivity activity, int numberOfSelectedItem, int buttonId) {
        // For the delete button, several items use a plural string taking the count and location,
        // and a single item one taking only the location. Every other button uses a count-only
        // plural string or a fixed single-item string.
        String filePath = getDeviceLocation();
        Resources resources = activity.getResources();

        // 6 is the delete action
        if (buttonId == 6) {
            return numberOfSelectedItem > 1 ? String.format(resources.getString(R.string.archive_warning_delete_multiple),
                    numberOfSelectedItem, filePath) : String.format(resources.getString(
                    R.string.archive_warning_delete_single), filePath);
        }

        return numberOfSelectedItem > 1 ? String.format(resources.getString(R.string.archive_warning_multiple),
                numberOfSelectedItem) : resources.getString(R.string.archive_warning_single);
    }

    /**
     * Will provide the user name part before "@" with "_" replaced by "/"
     */
    public static String getAtcUserName(String userName) {
        // Example: a_b@host gives a/b. A name with no @ is kept whole, with its underscores still
        // replaced.
        String val = userName.split("@")[0];
        val = val.replace("_", "/");
        Log.i("UnifiedVVM_VolteUtility", "TLS username" + val);
        return val;
    }

    /**
     * Will return the file uri of the attachments
     *
     * @param context
     * @param messageId
     * @return Uri - The attachments as list of file uri's
     */
    public static ArrayList<Uri> getAttachmentUris(Context context, long messageId) {
        // Returns null when the message has no attachments. Otherwise each non-null attachment
        // goes through getFileUri with an extension chosen from its MIME type, and only non-null
        // URIs are kept, so the list can be empty.
        VmailContent.Attachment[] attachmentList = VmailContent.Attachment.restoreAttachmentsWithMessageId(context, messageId);
        if (attachmentList == null || attachmentList.length == 0) {
            return null;
        }

        ArrayList<Uri> uriList = new ArrayList<>();
        for (int i = 0; i < attachmentList.length; i++) {
            VmailContent.Attachment attchment = attachmentList[i];
            if (attchment == null)
                continue;

            String mimetype = attchment.mMimeType;
            String attFileExt = getExtensionByMimeType(mimetype);
            Uri uri = VolteUtility.getFileUri(context,
                    Uri.parse(attchment.mContentUri), attFileExt);

            if (uri != null) {
                uriList.add(uri);
            }
        }
        return uriList;
    }

    public static int getAuthState(long accountId) {
        return Preference.getInt("account_auth_state", accountId);
    }

    public static int getButtonText(int errorType, MessagingException exception, long accountId) {

        // An exception takes priority: type 32 gives the close label and any other type the
        // call-voicemail label. Without an exception, error 2 closes, error 6 offers calling only
        // when the stored status is U or P, and every other error keeps the call label.
        int buttonTextStringId = R.string.call_vm_option;

        if (exception != null) {
            if (exception.getExceptionType() != 32) {
                buttonTextStringId = R.string.call_vm_option;
            } else {
                buttonTextStringId = R.string.close_visual_voicemail;
            }
        } else {

            switch (errorType) {
                case 2:
                    buttonTextStringId = R.string.close_visual_voicemail;
                    break;
                case 6:
                    String status = Preference.getString("st", accountId);
                    // if status is U or P
                    if ("U".equalsIgnoreCase(status) || "P".equalsIgnoreCase(status))
                        buttonTextStringId = R.string.call_vm_option;
                    else
                        buttonTextStringId = R.string.close_visual_voicemail;
                    break;
            }
        }

        return buttonTextStringId;
    }

    /**
     * Will get CDG greetings cursor for given account
     */
    public static Cursor getCdgGreetingsCursor(final ContentResolver contentResolver, long accountKey) {

        // Unlike the active-greeting queries this has no flags test, so CDG greetings are returned
        // whatever their flags bits.
        StringBuilder typeFilter = new StringBuilder();

        typeFilter.append(" IN (")
                .append(4).append(")");            // CDG

        return contentResolver.query(VmailContent.Message.CONTENT_URI, VmailContent.Message.CONTENT_PROJECTION,
                "type" + typeFilter.toString() + " AND "
                        + "accountKey=? AND "
                        + "syncServerId IS NOT NULL"
                , new String[]{String.valueOf(accountKey)}, null);
    }

    /**
     * Picks the thumbnail in this order: the stored photo bytes decoded down to the contact image
     * size, then a letter icon for contacts present in the address book, then the default image. A
     * missing message or cache entry also gives the default image.
     */
    public static Bitmap getContactImage(long msgId) {
        VmailContent.Message msg = VmailContent.Message.restoreMessageWithId(Vmail.getAppContext(), msgId);
        if (msg != null) {
            Contact contact = ContactCache.getInstance().retrieve(msg.mFrom);
            if (contact == null) {
                return createDefaultThumbnail(
                        (int) Vmail.getAppContext().getResources().getDimension(
                                R.dimen.contact_image_width),
                        (int) Vmail.getAppContext().getResources().getDimension(
                                R.dimen.contact_image_height));
            }
            byte[] photoData = contact.mPhotoData;
            if (photoData != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode only reads the dimensions into options, so
                // calculateInSampleSize can pick a power-of-two reduction before the second decode
                // allocates pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory
                        .decodeByteArray(photoData, 0, photoData.length, options);
                options.inSampleSize = VolteUtility.calculateInSampleSize(options,
                        (int) Vmail.getAppContext().getResources().getDimension(
                                R.dimen.contact_image_width),
                        (int) Vmail.getAppContext().getResources().getDimension(
                                R.dimen.contact_image_height));

                options.inJustDecodeBounds = false;
                return BitmapFactory.decodeByteArray(photoData, 0,
                        photoData.length, options);
            }
            if (contact.isPresentInContacts()) {
                return VolteUtility
                        .createContactLetterThumbnail(contact.mContactName,
                                (int) Vmail.getAppContext().getResources().getDimension(
                                        R.dimen.contact_image_width),
                                (int) Vmail.getAppContext().getResources().getDimension(
                                        R.dimen.contact_image_height));
            }
            return createDefaultThumbnail(
                    (int) Vmail.getAppContext().getResources().getDimension(
                            R.dimen.contact_image_width),
                    (int) Vmail.getAppContext().getResources().getDimension(
                            R.dimen.contact_image_height));
        }

        return createDefaultThumbnail(
                (int) Vmail.getAppContext().getResources().getDimension(
                        R.dimen.contact_image_width),
                (int) Vmail.getAppContext().getResources().getDimension(
                        R.dimen.contact_image_height));
    }

    public static String getContentCharset(HttpURLConnection urlConnection) {
        // Splits the Content-Type header on semicolons and returns what follows charset=, matched
        // ignoring case; e.g. text/html; charset=UTF-8 gives UTF-8. When several parts are charset
        // the last one wins; the result is null for a null connection, a missing header or no
        // charset part.
        String charset = null;
        if (urlConnection != null) {
            String contentType = urlConnection.getContentType();
            if (contentType != null) {
                String[] values = contentType.split(";");
                for (String value : values) {
                    value = value.trim();
                    if (toLowerString(value).startsWith("charset=")) {
                        charset = value.substring("charset=".length());
                    }
                }
            }
        }
        return charset;
    }

    public static Drawable getDefaultContactDrawable(Context context) {
        return context.getDrawable(R.drawable.contacts_default_image_small);
    }

    public static String getDefaultPassword(int phoneId) throws MessagingException {
        // "1" + last four digits of MDN, or only the last four digits on ATC/TLS/KDO/LRA/TMK/TMB slots
        StringBuilder sb = new StringBuilder();
        // Example: an MDN ending in 4567 gives 14567, or 4567 on ATC/TLS/KDO/LRA/TMK/TMB slots. An
        // empty MDN leaves only the prefix, and a non-empty MDN must have at least four characters
        // or substring throws.
        int slotId = SubscriptionManagerUtil.getSimSlotIndex(phoneId);

        if (!(VolteUtility.isAtcTlsKdoOnSlot(Vmail.getAppContext(), slotId) ||
                VolteUtility.isTmkTmbOnSlot(Vmail.getAppContext(), slotId))) {
            sb.append("1");
        }

        String lineNumber = ConnectionManager.getInstance().getMdn(phoneId);

        if (!TextUtils.isEmpty(lineNumber)) {
            sb.append(lineNumber.substring(lineNumber.length() - 4, lineNumber.length()));
        }

        return sb.toString();
    }

    /**
     * Will provide user visible device location
     */
    public static String getDeviceLocation() {
        // Fixed display path shown in archive warnings; it is never used to find files.
        return "My Files > Internal storage > VisualVoiceMail";
    }

    /**
     * Will provide the elipsize string for maxLen and with "..."
     */
    public static String getEllipsizeString(String message, int maxLen) {
        // Example: Hello world with maxLen 8 gives Hello..., five characters plus three dots,
        // eight in all. A message exactly maxLen long is also cut, and a maxLen below 3 returns
        // the message unchanged.
        if (TextUtils.isEmpty(message)) {
            return "";
        }

        if ((message.length() >= maxLen) && (maxLen >= 3)) {
            return (message.substring(0, maxLen - 3) + "...");
        }

        return message;
    }

    /**
     * Will provide the error description. If it's has string id will provide that else found exception message will
     * be provided.
     */
    public static String getErrorDescription(Context context, int errorType, MessagingException exception,
                                             long accountId) {
        // An exception whose type isn't -1 supplies its own message. Otherwise the text comes from
        // getErrorStringId, and null is returned when that finds no string for the error.
        if ((exception != null) && (exception.getExceptionType() != -1)) {
            return exception.getMessage();
        } else {
            int stringId = getErrorStringId(errorType, context, accountId);

            if (-1 != stringId) {
                return context.getString(stringId);
            }
        }

        return null;
    }

    public static int getErrorDescriptionId(Context context, int errorType, MessagingException exception,
                                            long accountId) {

        // Mirrors getErrorDescription but returns a resource id: the exception's message id, or
        // getErrorStringId's value, which is -1 for unmapped errors.
        if ((exception != null) && (exception.getExceptionType() != -1)) {
            return exception.getErrorMessageId();
        } else {
            int stringId = getErrorStringId(errorType, context, accountId);

            return stringId;
        }
    }

    /**
     * Maps an error type to a string id, or -1 when unmapped. The account's phone id is passed to
     * the sales-code helpers as their slot argument, so the text for error 6 and for the 2/8/9/10
     * group depends on that slot's carrier.
     */
    public static int getErrorStringId(int errType, Context context, long accountId) {
        int errorId = -1;
        int phoneId = Account.getPhoneId(Vmail.getAppContext(), accountId);
        switch (errType) {
            case -1:
                errorId = R.string.volte_system_error;
                break;
            case 3:
                errorId = R.string.volte_password_mismatch;
                break;
            case 4:
                errorId = R.string.volte_invalid_password;
                break;
            case 14:
                errorId = R.string.pin_same_as_one_in_use;
                break;
            case 5:
            case 7:
                errorId = R.string.volte_repeating_digit_password_error;
                break;
            case 11:
                errorId = R.string.volte_consecutive_digit_password_error;
                break;
            case 6:
                //Check current status of MailBox
                String status = Preference.getString("st", accountId);
                // Status U or P wins over any carrier-specific text; after that CCT, TLS/KDO and
                // ATC are tried in that order before the generic blocked text.
                if ("U".equalsIgnoreCase(status) || "P".equalsIgnoreCase(status)) {
                    errorId = R.string.error_prompt_provisioning_status;
                } else if (VolteUtility.getSalescodeDsds(Vmail.getAppContext(), phoneId).equals("CCT")) {
                    errorId = R.string.error_prompt_block_status_cct;
                } else if (VolteUtility.isTlsKdoOnSlot(Vmail.getAppContext(), phoneId)) {
                    errorId = R.string.error_prompt_block_status_tls;
                } else if (VolteUtility.getSalescodeDsds(Vmail.getAppContext(), phoneId).equals("ATC")) {
                    errorId = R.string.error_prompt_block_status_atc;
                } else {
                    errorId = R.string.error_prompt_block_status;
                }
                break;
            case 2:
            case 8:
            case 9:
            case 10:
                // Devices where isVerizonFeature is true choose between the ATC text and the
                // standard timeout text; all other devices use the _se timeout text.
                if (DeviceConfig.isVerizonFeature(Vmail.getAppContext())) {
                    if (VolteUtility.getSalescodeDsds(Vmail.getAppContext(), phoneId).equals("ATC")) {
                        errorId = R.string.dns_error_atc;
                    } else {
                        errorId = R.string.sms_timeout_error;
                    }
                } else {
                    errorId = R.string.sms_timeout_error_se;
                }
                break;
            case 12:
                errorId = R.string.msisdn_number_error;
                break;

        }
        return errorId;

    }

    /**
     * We check for last one day immediate before expiry date so that it is accurate
     * and can be used for comparision (&gt;,&lt;,=) with other values which are integers
     */
    public static int getExactDaysLeftForExpiry(long accountId, int defDayLeft) {
        // Worked cases: 2.5 days left (216000000 ms) gives 216000000/86400000 + 1 = 3, and 4.2
        // days gives 4 + 1 = 5, so part days round up. Twelve hours or a past date gives 0,
        // exactly five days gives 5, and more than five days, a missing date or a parse failure
        // gives defDayLeft.
        String ftEndDate = Preference.getString("ftenddate", accountId);
        if (TextUtils.isEmpty(ftEndDate)) {
            Log.e("UnifiedVVM_VolteUtility", "free trial end date missing");
            return defDayLeft;
        }
        Date expiryDate;
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        try {
            expiryDate = sdf.parse(ftEndDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return defDayLeft;
        }
        Date currentDate = new Date();
        Log.i("UnifiedVVM_VolteUtility", "expiry Date=" + formatDateTime(expiryDate));
        Log.i("UnifiedVVM_VolteUtility", "current Date=" + formatDateTime(currentDate));
        long diffInMillSec = expiryDate.getTime() - currentDate.getTime();
        // 432000000 ms is five days, 86400000 ms is one day
        if (432000000L < diffInMillSec) {
            return defDayLeft;
        } else if (432000000L == diffInMillSec) {
            return 5;
        }
        if (86400000L > diffInMillSec) {
            return 0;
        }
        long days = (diffInMillSec / 86400000L) + 1;
        return (int) days;
    }

    /**
     * Will provide MimeType's extension by using mimeType given.
     */
    public static String getExtensionByMimeType(String mimeType) {
        // Matches by substring on the lower-cased type, e.g. audio/AMR gives .amr and
        // application/pdf gives .pdf. Any other type, or null, gives null, and getExternalFile
        // then adds no extension.
        Log.i("UnifiedVVM_VolteUtility", "MimeType" + mimeType);
        String extension = null;
        if (null == mimeType) {
            return extension;
        }
        String mimeTypeLowerCase = toLowerString(mimeType);

        if (mimeTypeLowerCase.contains("amr")) {
            extension = ".amr";
        } else if (mimeTypeLowerCase.contains("pdf")) {
            extension = ".pdf";
        }
        return extension;
    }

    /**
     * To get the external file name in the given type
     */
    public static String getExternalFile(String type, String extension) {
        // Builds a path under getExternalPath named type, then VoiceMail_ or Fax_, then a
        // yyyy-MM-dd_HH-mm-ss timestamp, then the extension. It returns null when the folder can't
        // be created. Two calls within the same second give the same name.
        File folder = new File(getExternalPath());
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                return null;
            }
        }
        // format: prefix - date-time.ext
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        String fileName = folder.getAbsolutePath() + "/" + type + VolteUtility.getTypePrefix(extension) +
                sdf.format(System.currentTimeMillis());
        if (extension != null) {
            fileName += extension;
        }
        return fileName;
    }

    /**
     * To get the external file path
     */
    public static String getExternalPath() {
        // Share folder on primary external storage; getExternalFile creates it on first use.
        return Environment.getExternalStorageDirectory().getPath() + "/VisualVoiceMail/share";
    }

    public static Uri getFileContentUri(Context context, java.io.File file) {

        // Returns the MediaStore content URI for a file: an existing row found by its DATA path,
        // or else a newly inserted row, but only when the file exists. The result is null when
        // write-storage permission is missing, the file is absent or any step throws.
        if (!PermissionUtil.hasPermission(Vmail.getAppContext(), EnumPermission.PERMISSION_WRITE_EXTERNAL_STORAGE)) {
            Log.e("UnifiedVVM_VolteUtility", "getFileContentUri storage permission is missing");
            return null;
        }
        String filePath = file.getAbsolutePath();
        try (Cursor c = context.getContentResolver().query(MediaStore.Files
                        .getContentUri("external"), new
                        String[]{MediaStore.Files.FileColumns._ID}, MediaStore
                        .Files.FileColumns.DATA + "=? ",
                new String[]{filePath}, null)) {
            if (c != null && c.moveToFirst()) {
                int id = c.getInt(c.getColumnIndex(MediaStore.Files.FileColumns._ID));
                Uri baseUri = Uri.withAppendedPath(MediaStore.Files.getContentUri(
                        "external"), "" + id);
                return baseUri;
            } else {
                // On TMB/TMK devices the file is first copied into the archive folder under the
                // name TmoUtility derives from its path, with .amr added when missing, and the
                // copy's path is registered instead. If the copy fails, the original path is
                // registered.
                if (file.exists()) {
                    if (isTMODevice()) {
                        String contentUri = file.getAbsolutePath();
                        String newfilePath;
                        String filename = TmoUtility.getFileNameFromImsContentURI(contentUri);
                        newfilePath = getArchiveLocation(context) + "/"
                                + filename;
                        if (!TextUtils.isEmpty(filename) && !filename.endsWith(".amr")) {
                            newfilePath = newfilePath + ".amr";
                        }
                        Uri uri = copyFile(newfilePath, file, true);
                        if (uri != null) {
                            filePath = newfilePath;
                        }
                    }

                    ContentValues cv = new ContentValues();
                    cv.put(MediaStore.Files.FileColumns.DATA, filePath);
                    return context
                            .getContentResolver()
                            .insert(MediaStore.Files.getContentUri(
                                    "external"), cv);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static File[] getFileList(String path, final String extension) {
        return getFileList(path, new String[]{extension});
    }

    /**
     * Lists files whose names end with any of the given suffixes; a suffix without a dot matches
     * any name ending in those letters, so amr matches x.amr and also xamr. Null is returned when
     * the path isn't an existing directory, and listFiles itself can also return null on an I/O
     * error.
     */
    public static File[] getFileList(String path, final String[] extensions) {
        File directory = new File(path);

        if (directory.exists() && directory.isDirectory()) {
            File[] files = directory.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    for (String extension : extensions) {
                        if (filename.endsWith(extension)) {
                            return true;
                        }
                    }
                    return false;
                }
            });
            return files;
        } else {
            return null;
        }
    }

    public static void updateLegacyFileList(Context context,
            ArchivedFileList.FileInfoList fileInfoList) {
        // Adds archived qcp, amr and pdf files from the internal VisualVoiceMail folder, and from
        // the external one when the device has an SD slot; each entry is tagged with its storage
        // location and -1 as the third value.
        if (fileInfoList != null) {
            String internalDir = Utility.getInternalStorageDirectorySd(context)
                    + "/VisualVoiceMail/";
            final String fileType[] = {
                    "qcp", "amr", "pdf"
            };
            File files[] = getFileList(internalDir, fileType);
            if (files != null) {
                for (File file : files) {
                    fileInfoList.add(file.getName(), file.lastModified(), -1,
                            Archive.INTERNAL_STORAGE);
                }
            }

            if (!DeviceConfig.isExternalSdcardSlotNotAvailable()) {
                String externalDirectory = Utility.getExternalStorageDirectorySd(context)
                        + "/VisualVoiceMail/";
                files = getFileList(externalDirectory, fileType);
                if (files != null) {
                    for (File file : files) {
                        fileInfoList.add(file.getName(), file.lastModified(), -1,
                                Archive.EXTERNAL_STORAGE);
                    }
                }
            }
        }
    }

    public static HashSet<String> getFileNamelistSet(String path, final String[] extension) {
        // Collects plain file names matching the suffixes and skips directories; the set is empty
        // rather than null when the path is missing, so callers can test membership directly.
        HashSet<String> nameList = new HashSet<>();

        File[] fileList = getFileList(path, extension);
        if (fileList != null) {
            for (File file : fileList) {
                if (!file.isDirectory()) {
                    nameList.add(file.getName());
                }
            }
        }
        return nameList;
    }

    public static Uri getFileUri(Context context, Uri uri, String extension) {
        // Turns an attachment URI into one that can be shared. A content URI is read as
        // /<database>/<attachmentId>, and the stored file at <database>.db_att/<attachmentId>
        // under the app's database path is copied to a new external share file. Any other scheme
        // is registered in MediaStore in place. The result is null when external storage isn't
        // writable or the copy or registration fails.
        HashMap<String, Uri> tempShareData = new HashMap<>();
        if (!isExternalStorageAvailable()) {
            Toast.makeText(context, context.getString(R.string.compose_file_attachment_error),
                    Toast.LENGTH_LONG).show();
            return null;
        }

        Uri mediaUri = tempShareData.get(uri.toString());
        if (mediaUri != null && new java.io.File(uri.getPath()).exists()) {
            Toast.makeText(context, context.getString(R.string.compose_file_attachment_error),
                    Toast.LENGTH_LONG).show();
        }

        // The URI must have at least two path segments, or get(1) throws
        // IndexOutOfBoundsException.
        List<String> path = uri.getPathSegments();
        String databasename = path.get(0);
        String attachmentId = path.get(1);
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            java.io.File file = new java.io.File(context.getDatabasePath(databasename
                    + ".db_att"), attachmentId);
            String targetFile = getExternalFile(getPrefixMessage(), extension);

            mediaUri = copyFile(targetFile, file, false);
        } else {
            java.io.File file = new File(uri.getPath());
            mediaUri = getFileContentUri(Vmail.getAppContext(), file);
        }
        if (mediaUri != null) {
            tempShareData.put(uri.toString(), mediaUri);
        }
        return mediaUri;
    }

    public static String getFormattedNumber(String phoneNumber) {
        // Formats the number for the default locale's country; a null input gives an empty string.
        String formattedNumberStr = "";
        if (phoneNumber != null) {
            formattedNumberStr = PhoneNumberUtils.formatNumber(phoneNumber, Locale.getDefault().getCountry());
        }
        return formattedNumberStr;
    }

    public static String getGID1(Context context, int phoneId) {
        // Reads GID1 for the given subscription; without READ_PHONE_STATE, or when the SIM reports
        // none, the result is an empty string rather than null.
        TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        tMgr = tMgr.createForSubscriptionId(phoneId);

        String GID1 = (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) ?
                tMgr.getGroupIdLevel1() : null;
        if (TextUtils.isEmpty(GID1)) {
            GID1 = "";
        }
        return GID1;
    }

    /**
     * Will get all available Greetings cursor for given account
     */
    public static Cursor getGreetingsCursor(final ContentResolver contentResolver, long accountKey) {

        // Types 1, 2 and 4 with a server id for the account, with no flags test, so greetings are
        // returned whatever their flags bits.
        StringBuilder typeFilter = new StringBuilder();

        typeFilter.append(" IN (")
                .append(1).append(",") // NORMAL
                .append(2).append(",") // VOICE SIGNATURE
                .append(4).append(")");            // CDG

        return contentResolver.query(VmailContent.Message.CONTENT_URI, VmailContent.Message.CONTENT_PROJECTION,
                "type" + typeFilter.toString() + " AND "
                        + "syncServerId IS NOT NULL AND "
                        + "accountKey=?", new String[]{String.valueOf(accountKey)}, null);
    }

    /**
     * This function provides greetings display names
     *
     * @param context      Context This is applicatiopn context.
     * @param greetingType int This is type of given greeting file recorded.
     *                     1 for Normal Greeting , 2 for Voice Signature and 4 for CDG
     * @return String This is default display name associated with given greeting type.
     */
    public static String getGreetingsDefaultDisplayName(Context context, int greetingType) {
        // Any type other than 1, 2 or 4 gives null; insertGreetingsMessageInDb stores this value
        // as the new message's display name.
        String greetingDisplayName = null;
        switch (greetingType) {
            case 1:
                greetingDisplayName = context.getString(R.string.custom_greeting_name);
                break;
            case 2:
                greetingDisplayName = context.getString(R.string.voice_signature_greeting_name);
                break;
            case 4:
                greetingDisplayName = context.getString(R.string.cdg_greeting_name);
                break;
        }
        return greetingDisplayName;
    }

    /**
     * Will provide the last four digits of the MDN
     */
    public static String getLastFourDigitMDN(int phoneId) throws MessagingException {
        // Uses the same tail logic as getDefaultPassword without a prefix; an MDN shorter than
        // four characters makes substring throw.
        StringBuilder sb = new StringBuilder();
        String lineNumber = ConnectionManager.getInstance().getMdn(phoneId);

        if (!TextUtils.isEmpty(lineNumber)) {
            sb.append(lineNumber.substring(lineNumber.length() - 4, lineNumber.length()));
        }
        return sb.toString();
    }

    public static String getLastTenDigitNumber(String phoneNumber) {
        // Normalises the number, which drops separators, and keeps its last ten characters when
        // the result is longer than ten; e.g. +1 234-567-8901 becomes +12345678901 and then
        // 2345678901. Shorter numbers come back as passed in, not normalised.
        String number = phoneNumber;

        if (number != null) {
            String normalizedNumber = PhoneNumberUtils.normalizeNumber(number);
            if (normalizedNumber != null && normalizedNumber.length() > 10) {
                return normalizedNumber.substring(normalizedNumber.length() - 10, normalizedNumber.length());
            }
        }

        return number;
    }

    /**
     * Will provide the login metadata
     */
    public static String getLoginMetaData(long accountId) {
        // Delegates to whichever protocol ProtocolManager returns for the account.
        return ProtocolManager.getProtocol(accountId).getLoginMetaData(accountId);
    }

    public static String getMessageContextHeader(VmailContent.Message message) {
        // Maps the message type to a context header: 1 is normal-greeting, 2 voice-signature, 16
        // Fax-message, and 8 and 32 Voice-message. Type 4 is cli-dependent-greeting- followed by
        // its CDG group's server id. A missing CDG group or an unknown type is reported and falls
        // back to Voice-message.
        String headerName = null;
        switch (message.mType) {
            case 1:
                headerName = "normal-greeting";
                break;
            case 4:
                Context context = Vmail.getAppContext();
                CdgGroup cdgGroup = CdgGroup.restoreCdgGroupWithMessageId(context, message.mId);
                if (cdgGroup != null) {
                    headerName = "cli-dependent-greeting-" + cdgGroup.mServerId;
                } else {
                    Log.e("UnifiedVVM_VolteUtility", "cdg group should not be null for msgId=" + message.mId);
                    new DumpManager().notifyError(context, "getMessageContextHeader() cdg group is" +
                            " null for msgId=" + message.mId, true);
                    (new Exception()).printStackTrace();
                    headerName = "Voice-message";
                }
                break;
            case 8:
            case 32:
                headerName = "Voice-message";
                break;
            case 16:
                headerName = "Fax-message";
                break;
            case 2:
                headerName = "voice-signature";
                break;
            default:
                Log.e("UnifiedVVM_VolteUtility", "id=" + message.mId + " invalid message type=" + message.mType);
                ServiceLogger.postToNotification(Vmail.getAppContext(), "id=" + message.mId + " Invalid message type", true);
                headerName = "Voice-message";
                break;
        }
        return headerName;
    }

    /**
     * Will provide mimetype by using extension given
     */
    public static String getMimeTypeByExtension(String ext) {
        // The amr test needs the leading dot while qcp and pdf match any ending, e.g. file.QCP
        // gives audio/qcp. A null ext throws in toLowerString, and any other extension gives null.
        String mimeType = null;
        String lowerCaseExtension = toLowerString(ext);

        if (lowerCaseExtension.endsWith(".amr")) {
            mimeType = "audio/amr";
        } else if (lowerCaseExtension.endsWith("qcp")) {
            mimeType = "audio/qcp";
        } else if (lowerCaseExtension.endsWith("pdf")) {
            mimeType = "application/pdf";
        }
        return mimeType;
    }

    /**
     * Will get all Non CDG Greetings cursor
     */
    public static Cursor getNonCdgGreetingsCursor(final ContentResolver contentResolver) {

        // Has no account or flags filter, so it spans greetings of types 1 and 2 across every
        // account.
        StringBuilder typeFilter = new StringBuilder();

        typeFilter.append(" IN (")
                .append(1).append(",") // NORMAL
                .append(2).append(")");            // VOICE SIGNATURE

        return contentResolver.query(VmailContent.Message.CONTENT_URI, VmailContent.Message.CONTENT_PROJECTION,
                "type" + typeFilter.toString() + " AND "
                        + "syncServerId IS NOT NULL", null, null);
    }

    public static String getNormalisedNumber(String origNumber) {
        // Returns the normalised form only when it is longer than ten characters; e.g. +1
        // 234-567-8901 becomes +12345678901, while 234-567-8901 is returned exactly as given.
        String number = origNumber;

        if (number != null) {
            String normalizedNumber = PhoneNumberUtils.normalizeNumber(number);
            if (normalizedNumber != null && normalizedNumber.length() > 10) {
                number = normalizedNumber;
            }
        }

        return number;
    }

    /**
     * This returns intent to open NUT error dialog
     */
    public static Intent getNutErrorActivityIntent(Activity activity, int errorType,
                                                   MessagingException exception, long accountId) {
        // Packs the error text, its resource id and the button label for NutErrorActivity, all
        // from the same errorType, exception and account.
        Intent errorIntent = new Intent(activity, NutErrorActivity.class);
        errorIntent.putExtra("error_text", getErrorDescription(activity, errorType,
                exception, accountId));
        errorIntent.putExtra("error_text_id", getErrorDescriptionId(activity, errorType,
                exception, accountId));
        errorIntent.putExtra("button_text", getButtonText(errorType,
                exception, accountId));
        // The retry decision uses the exception's type when an exception is present and
        // noException is false, and the plain error type otherwise; e.g. an exception of type 32
        // enables retry even when errorType is 4.
        int errorCode = errorType;
        if (exception != null && !exception.noException()) {
            errorCode = exception.getExceptionType();
        }

        errorIntent.putExtra("enable_retry", isRetryButtonEnable(errorCode));

        return errorIntent;

    }

    /**
     * Will provide the plural string from given number (Example Input : 3 , Output : 3 Items, Input : 1, Output : 1 Item)
     */
    public static String getPluralString(AppCompatActivity activity, int stringRes, int pluralCount) {
        return activity.getResources().getQuantityString(stringRes, pluralCount, pluralCount);
    }

    public static String getPrefixMessage() {
        return "";

    }

    public static Drawable getRandomContactBadgeImage(Context context, long id, String contactId) {
        return Spr.getDrawable(context.getResources(),
                PresetImageUtil.getCirclePresetImage(id, contactId), null);

    }

    public static Intent getRecorderIntent(AppCompatActivity activity, int greetingType, String filePath,
                                           long messageDuration, boolean fromSettings) {
        // Builds the GreetingsRecorder intent; the caller starts it, and from_settings tells the
        // recorder where it was opened from.
        Intent recorderIntent = new Intent(activity, GreetingsRecorder.class);
        recorderIntent.putExtra("greetingType", greetingType);
        recorderIntent.putExtra("current_greeting_file_path", filePath);
        recorderIntent.putExtra("current_greeting_file_duration", messageDuration);
        recorderIntent.putExtra("from_settings", fromSettings);
        return recorderIntent;
    }

    public static int getRemainingVoiceMailCount(long accountId) {
        int totalMessages = Preference.getInt("total_messages_at_server", accountId);
        int occupiedMessages = Preference.getInt("occupied_messages_by_quota", accountId);

        // Free message slots, computed as total minus occupied; it is negative when occupancy
        // exceeds the stored total.
        return totalMessages - occupiedMessages;
    }

    public static int getRemainingVoiceMailCountPercentage(long accountId) {
        int totalMessages = Preference.getInt("total_messages_at_server", accountId);
        int occupiedMessages = Preference.getInt("occupied_messages_by_quota", accountId);
        // Returns occupied messages as an integer percentage of the total, e.g. 30 of 40 gives 75;
        // a total of 0 or less is returned unchanged.
        if (totalMessages > 0)
            return occupiedMessages * 100 / totalMessages;
        else
            return totalMessages;
    }

    public static int getResourceId(String variableName, String resourceName, String packageName, Context context) {
        // getIdentifier returns 0 when the name is not found, so -1 only results from an
        // exception, and callers test for a value above 0.
        try {
            return context.getResources().getIdentifier(variableName, resourceName, packageName);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static int getResourceIdBasedOnSalesCode(Context context, String errorcode, String salesCode) {

        int ret = -1;
        int error_se = -1;

        // Picks a string id by name with fallbacks: <errorcode>_se if defined, else <errorcode>.
        // For ATC, CCT or TLS/KDO, a variant with suffix _atc, _cct or _tls then overrides it when
        // defined. Example: errorcode e with only e and e_atc defined gives e_atc on ATC and e
        // elsewhere. The result is 0 when neither base name resolves, and a null salesCode throws
        // in the switch, is caught, and keeps the id chosen so far.
        error_se = getResourceId(errorcode + "_se", "string", "com.samsung.vvm", context);

        Log.i("UnifiedVVM_VolteUtility", "getResourceIdBasedOnSalesCode, errorcode = " + errorcode + ", salesCode = " + salesCode +
                ", error_se = " + error_se);
        // first check for separate error from se
        // if does not exist for se, try without se
        try {
            if (error_se > 0) {
                ret = error_se;
            } else {
                ret = getResourceId(errorcode, "string", "com.samsung.vvm", context);
            }

            switch (salesCode) {
                case "ATC":
                    error_se = getResourceId(errorcode + "_atc", "string", "com.samsung.vvm", context);
                    ret = (error_se > 0 ? error_se : ret);
                    break;
                case "CCT":
                    error_se = getResourceId(errorcode + "_cct", "string", "com.samsung.vvm", context);
                    ret = (error_se > 0 ? error_se : ret);
                    break;
                case "TLS":
                case "KDO":
                    error_se = getResourceId(errorcode + "_tls", "string", "com.samsung.vvm", context);
                    ret = (error_se > 0 ? error_se : ret);
                    break;
            }
        } catch (Exception e) {
            Log.e("UnifiedVVM_VolteUtility", "Exception in getResourceIdBasedOnSalesCode: " + e.getMessage());
        }

        return ret;

    }

    public static String getSalesCode() {

        String salesCode = SemSystemProperties.get("ro.csc.sales_code");
        // Device-wide CSC sales code; an empty string stands in for null so callers can compare it
        // directly.
        return TextUtils.isEmpty(salesCode) ? "" : salesCode;
    }

    public static String getSalesCodeFromPreference(int slotId) {
        // Reads the code last saved by updateSalesCodePreference, kept under account -1; slot 0
        // has its own key and every other slot shares the sim1 key.
        return Preference.getString((slotId == 0) ? "sim0_salescode" : "sim1_salescode", -1L);
    }

    /**
     * Will provide the salescode based on given phoneId
     */
    @SuppressLint("MissingPermission")
    public static String getSalescodeDsds(Context context, int SlotId) {

        // Resolves the per-slot sales code. A cached value is returned at once; otherwise the GID1
        // and MCCMNC of the slot's subscription go to getOmcNetworkName, except that one fixed
        // GID1 maps straight to LRA. Without READ_PHONE_STATE, or with no subscription in the
        // slot, an empty string is returned. Empty results are never cached, so the next call
        // tries again.
        final String TEMP_NETWORKOPERATOR_FOR_HK = "BA00010000000000";
        final String CALLER_NETWORK_NAME = "LRA";
        final String LOG_TAG = "UnifiedVVM_VolteUtility";

        String groupID1 = " ";
        String mNetworkName = CALLER_NETWORK_NAME;
        String simOperator = " ";
        String salesCodeCurrent = "";

        // The first call only creates the map; the containsKey check is reached on later calls.
        if (simSalesCodeCache == null ) {
            simSalesCodeCache = new HashMap<>();
        } else if (simSalesCodeCache.containsKey(SlotId)) {
            String cachedValue = simSalesCodeCache.get(SlotId);
            return (cachedValue != null) ? cachedValue : salesCodeCurrent;
        }

        if (!PermissionUtil.hasPermission(context, EnumPermission.PERMISSION_READ_PHONE_STATE)) {
            return salesCodeCurrent;
        }
            TelephonyManager tmActivity = (TelephonyManager) context.getSystemService
                    (Context.TELEPHONY_SERVICE);
            SubscriptionInfo subinfo = SubscriptionManagerUtil.getSubscriptionInfoForSlotIndex(SlotId);
            if (subinfo != null) {
                Log.i(LOG_TAG, "subInfo: " + subinfo.toString());
                TelephonyManager tmSlot1 = tmActivity.createForSubscriptionId(subinfo.getSubscriptionId());
                try {
                    // getGroupIdLevel1(int) is reached by reflection; if it or getSimOperator
                    // throws, the blank defaults remain and are still passed to getOmcNetworkName.
                    Method getGid1 = TelephonyManager.class.getMethod("getGroupIdLevel1", int.class);
                    groupID1 = (String) getGid1.invoke(tmSlot1, subinfo.getSubscriptionId());
                    simOperator = tmSlot1.getSimOperator();
                } catch (Exception e) {
                    Log.i(LOG_TAG, "Error: " + e.getMessage());
                }
                if (TEMP_NETWORKOPERATOR_FOR_HK.equals(groupID1)) {
                    mNetworkName = CALLER_NETWORK_NAME;
                } else {
                    mNetworkName = VolteUtility.getOmcNetworkName(context, SlotId, simOperator, groupID1);
                }
                if (!TextUtils.isEmpty(mNetworkName)) {
                    simSalesCodeCache.put(SlotId, mNetworkName);
                    salesCodeCurrent = mNetworkName;
                }
            }
        return salesCodeCurrent;
    }

    public static String getSearchSelectionString(long mailboxKey, String searchText,int searchType) {
        Log.i("UnifiedVVM_VolteUtility","searchType "  + searchType);
        // Single-mailbox form: the mailbox filter mailboxKey=<id> is handed with the key to
        // getSearchSelectionStringUtil.
        String mailboxOrAllMailboxesSelection = "mailboxKey=" + mailboxKey;
        return getSearchSelectionStringUtil(mailboxKey, searchText, searchType, mailboxOrAllMailboxesSelection);
    }

    public static String getSearchSelectionString(long mailboxKey, String searchText, int searchType, boolean unreadMsgOnly) {
        String searchSelectionString = getSearchSelectionString(mailboxKey, searchText, searchType);

        // Appends an unread-only condition after the clause built for the mailbox and the search
        // text.
        if (unreadMsgOnly)
            searchSelectionString += " AND flagRead=0 ";

        StringBuilder searchSelectionStringBuilder = new StringBuilder();
        searchSelectionStringBuilder.append("getSearchSelectionString 11  = " + searchSelectionString == null ? null : searchSelectionString.toString());
        Log.i("UnifiedVVM_VolteUtility", searchSelectionStringBuilder.toString());

        return searchSelectionString;
    }

    public static String getSearchSelectionString(long[] mailboxKeyArr, String searchText,int searchType) {
        Log.i("UnifiedVVM_VolteUtility","searchType =" + searchType + ", arr mailboxID =" + Arrays.toString(mailboxKeyArr)+ ", filter =" + searchText);
        // Two-mailbox form: only the first two keys are used, so the array needs at least two, and
        // they are ORed together. The first key alone picks the branch in
        // getSearchSelectionStringUtil.
        String mailboxOrAllMailboxesSelection = "(mailboxKey=" + mailboxKeyArr[0] + " OR mailboxKey=" + mailboxKeyArr[1] + ")";

        long mailboxId = mailboxKeyArr[0];
        return getSearchSelectionStringUtil(mailboxId, searchText, searchType, mailboxOrAllMailboxesSelection);
    }

    public static String getSearchSelectionString(long[] mailboxKeyArr, String searchText,int searchType, boolean unreadMsgOnly) {
        StringBuilder searchSelectionStringBuilder = new StringBuilder();

        searchSelectionStringBuilder.append("searchType " + searchType + ", 22 arr" + "mailboxID =" + (mailboxKeyArr == null ? null : Arrays.toString(mailboxKeyArr)) + ", filter =" + searchText + ", unreadMsgOnly =" + unreadMsgOnly);
        Log.i("UnifiedVVM_VolteUtility", searchSelectionStringBuilder.toString());

        String searchSelectionString = getSearchSelectionString(mailboxKeyArr, searchText, searchType);

        if (unreadMsgOnly)
            searchSelectionString += " AND flagRead=0 ";

        Log.i("UnifiedVVM_VolteUtility","getSearchSelectionString arr  = " + searchSelectionString != null ? searchSelectionString.toString() : null);

        return searchSelectionString;
    }

    public static String getSearchSelectionStringUtil(long mailboxKey, String searchText, int searchType, String mailboxOrAllMailboxesSelection) {
        // Builds a SQL WHERE clause in two parts: a mailbox part chosen by mailboxKey, then a
        // search part chosen by searchType when the escaped text is non-empty. Text with * or ?
        // becomes a wildcard LIKE through buildLikePattern; other text is wrapped in %...% for a
        // contains match. Example: mailboxKey 5, SEARCH_NOTE and abc give mailboxKey=5 AND
        // flagLoaded IN (2,1) AND (  notesContent like '%abc%' ESCAPE '\').
        searchText = VolteUtility.getStringWithEscape(searchText);
        Log.i("UnifiedVVM_VolteUtility","searchText - searchStrWithEscape = " + searchText);

        String buildLikePattern = (searchText.contains("*") || searchText.contains("?")) ? VolteUtility.buildLikePattern(searchText) : "like '%" + searchText + "%' ESCAPE '\\'";

        StringBuilder raw = new StringBuilder();
        // Key 0 adds the given mailbox filter only when isGoogleFi holds, and positive keys always
        // add it, without the flagLoaded test when isGoogleFi holds. The negative keys are the
        // virtual views listed in isMagicMailbox: -4 favourites, -3 unread, -8 rows whose type has
        // 16 in its low six bits, and -7 rows with flag bit 4. Each view is limited to mailboxes
        // of type 0 and loaded states 1 or 2.
        if (mailboxKey == 0 && VolteUtility.isGoogleFi()) {
            raw.append(mailboxOrAllMailboxesSelection);
        } else if (mailboxKey > 0) {
            raw.append(mailboxOrAllMailboxesSelection);
            if (!VolteUtility.isGoogleFi()) {
                raw.append(" AND ");
                raw.append("flagLoaded IN (2,1)");
            }
        } else if (mailboxKey == -4) {
            raw.append("flagFavorite=1 AND mailboxKey IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1)");
        } else if (mailboxKey == -3) {
            raw.append("flagRead=0 AND mailboxKey IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1)");

        } else if (mailboxKey == -8) {
            raw.append("type & 63 == 16 AND mailboxKey IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1)");

        } else if (mailboxKey == -7) {
            raw.append("flags & 4 == 4 AND mailboxKey IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1)");

        }

        // The AND joiner is added only when a mailbox part already exists, so a search with no
        // mailbox part still starts with its own clause.
        if (!TextUtils.isEmpty(searchText)) {
            // searchType: 1. Sender, 2. Note, 3. Transcript, 0. every field
            switch (searchType) {
                case SEARCH_SENDER:
                    if (raw.length() > 0) {
                        raw.append(" AND"); // if previous already exists, add AND
                    }
                    // Sender search matches either a contact whose name fits the pattern, by way
                    // of that contact's number, or the raw fromList text itself.
                    raw.append(" ( (fromList IN (select contactNumber from contact where contactName " + buildLikePattern + ") )");
                    raw.append(" OR (  fromList " + buildLikePattern + ") )");
                    break;

                case SEARCH_NOTE:
                    if (raw.length() > 0) {
                        raw.append(" AND"); // if previous already exists, add AND
                    }
                    raw.append(" (  notesContent " + buildLikePattern + ")");
                    break;

                case SEARCH_TRANSCRIPT:
                    if (raw.length() > 0) {
                        raw.append(" AND"); // if previous already exists, add AND
                    }
                    raw.append(" ( transcription " + buildLikePattern + ")");
                    break;

                default :
                    if (raw.length() > 0) {
                        raw.append(" AND"); // if previous already exists, add AND
                    }
                    // The catch-all case expands name matches into number LIKE clauses via
                    // buildFromListFilter, then ORs the transcription, notes and fromList matches.
                    String val = "contactName " + buildLikePattern;
                    raw.append(" (" + buildFromListFilter(val));
                    raw.append(" OR (  transcription " + buildLikePattern + ") ");
                    raw.append(" OR (  notesContent " + buildLikePattern + ") ");
                    raw.append(" OR (  fromList " + buildLikePattern + ") )");
                    break;

            }
        }
        StringBuilder buildStringBuilder = new StringBuilder();
        buildStringBuilder.append("getSearchSelectionString = " + raw == null ? null : raw.toString());
        Log.i("UnifiedVVM_VolteUtility", buildStringBuilder.toString());

        return raw.toString();
    }

    public static String getStatus(long accountId) {
        // Reads the st key that setStatus writes and that getButtonText, getErrorStringId and
        // isProvisonStateError test.
        return Preference.getString("st", accountId);
    }

    public static String getStringBasedOnSalesCode(Context context, String errorcode, String salesCode, int choice) {
        // Like getResourceIdBasedOnSalesCode, but returns the string formatted with choice. For
        // ATC, CCT, TLS and KDO the variant string is looked up without a fallback; if it is
        // missing, getString throws, the catch logs it, and the string formatted before the switch
        // is returned. If no string resolves at all, errorcode itself is returned.
        String ret = errorcode;
        int error_se = -1;

        error_se = getResourceId(errorcode + "_se", "string", "com.samsung.vvm", context);

        Log.i("UnifiedVVM_VolteUtility", "getStringBasedOnSalesCode, errorcode = " + errorcode + ", salesCode = " + salesCode +
                ", error_se = " + error_se);
        // first check for separate error from se
        // if does not exist for se, try without se
        try {
            if (error_se <= 0) {
                ret = String.format(context.getString(getResourceId(errorcode, "string", "com.samsung.vvm", context)), choice);
            } else {
                ret = String.format(context.getString(error_se), choice);
            }

            switch (salesCode) {
                case "ATC":
                    error_se = getResourceId(errorcode + "_atc", "string", "com.samsung.vvm", context);
                    ret = String.format(context.getString(error_se), choice);
                    break;
                case "CCT":
                    error_se = getResourceId(errorcode + "_cct", "string", "com.samsung.vvm", context);
                    ret = String.format(context.getString(error_se), choice);
                    break;
                case "TLS":
                case "KDO":
                    error_se = getResourceId(errorcode + "_tls", "string", "com.samsung.vvm", context);
                    ret = String.format(context.getString(error_se), choice);
                    break;
            }
        } catch (Exception e) {
            Log.e("UnifiedVVM_VolteUtility", "Exception in getStringBasedOnSalesCode: " + e.getMessage());
        }

        return ret;
    }

    public static String getStringWithEscape(String filter) {
        // Escapes LIKE metacharacters for ESCAPE '\'. Backslashes are doubled first so the
        // backslashes added afterwards aren't doubled again; then % and _ each get a backslash,
        // and a single quote becomes a backslash plus two quotes. Example: 5%_a gives 5\%\_a. Null
        // gives an empty string.
        String s = "";
        if (filter != null) {
            s = filter.replaceAll("\\\\", "\\\\\\\\");
            s = s.replaceAll("\\%", "\\\\%");
            s = s.replaceAll("\\_", "\\\\_");
            s = s.replaceAll("\\'", "\\\\''");
        }
        return s;
    }

    public static Intent getSubscriptionControllerIntent(Context context, boolean ftEnd,
                                                         boolean fromNUT, int offerid) {
        // Builds the SubscriptionController intent; offer carries the offer id chosen by the
        // caller.
        Intent intent = new Intent(context, SubscriptionController.class);
        intent.putExtra("ftend", ftEnd);
        intent.putExtra("from_nut", fromNUT);
        intent.putExtra("offer", offerid);

        return intent;
    }

    public static String[] getSupportedLanguages(String acapContent) {
        // Pulls out every run of digits in order, e.g. lang=1,2;10 gives [1, 2, 10]; text with no
        // digits gives an empty array.
        List<String> aCapLangValues = new ArrayList<String>();
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(acapContent);
        while (matcher.find()) {
            aCapLangValues.add(matcher.group(0));
        }
        return aCapLangValues.toArray(new String[aCapLangValues.size()]);
    }

    public static long getTodayStartTimeInMillis() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.set with six fields leaves the current milliseconds in place, so the value is
        // truncated to whole seconds afterwards to land exactly on local midnight.
        calendar.set(Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DATE), 0, 0, 0);
        long todayStartTimeInMillis = calendar.getTimeInMillis();
        todayStartTimeInMillis = (todayStartTimeInMillis / 1000) * 1000;
        return todayStartTimeInMillis;
    }

    /**
     * To get the prefix name
     */
    public static String getTypePrefix(String fileType) {
        // Only .pdf, in any case, gets the Fax_ prefix; everything else, null included, is treated
        // as VoiceMail_.
        if (".pdf".equalsIgnoreCase(fileType)) {
            return "Fax_";
        }
        return "VoiceMail_";
    }

    public static boolean googleFiTranscript(String message) {
        // True when isGoogleFi holds and the text is anything but the literal placeholder,
        // compared ignoring case; on such devices message must be non-null.
        if (VolteUtility.isGoogleFi()) {
            return !message.equalsIgnoreCase("Transcript not available");
        } else {
            return false;
        }
    }

    public static long insertGreetingsMessageInDb(Context context, long accountId, long respCode, long messageDuration,
                                                  int greetingsType, String greetingsFilePath) {
        // Stores a recorded greeting. When the protocol supports ALU greetings, only an attachment
        // row with message key -1 is inserted and its own row id is returned. Otherwise a message
        // row is created in the type-10 mailbox with an attachment pointing to it, and the message
        // id is returned. In both paths the id is the second path segment of the inserted URI.
        long lastMsgId = -1;
        if (ProtocolManager.getProtocol(accountId).getCapability(accountId).isAluGreetingsSupported()) {
            ContentValues cv;
            ContentResolver cr = context.getContentResolver();
            VmailContent.Attachment att = new VmailContent.Attachment();
            att.mMessageKey = -1L;
            att.mContentUri = Utility.getFileUri(greetingsFilePath);
            att.mMimeType = "audio/amr";
            Uri attUri = Uri.parse(att.mContentUri);
            String filename = attUri.getLastPathSegment();
            att.mFileName = filename;
            long fileSize = new File(greetingsFilePath).length();
            att.mSize = fileSize;
            cv = att.toContentValues();
            Uri uri = cr.insert(VmailContent.Attachment.CONTENT_URI, cv);
            lastMsgId = Long.valueOf(uri.getPathSegments().get(1));
        } else {
            ContentValues cv;
            VmailContent.Message message = new VmailContent.Message();
            message.mType = greetingsType;
            message.mDisplayName = getGreetingsDefaultDisplayName(context, greetingsType);
            message.mAccountKey = accountId;
            message.mFlagRead = true;
            message.mFlagLoaded = 1;
            message.mMailboxKey = Mailbox.findMailboxOfType(context, accountId, 10);
            message.mSourceKey = respCode;
            message.mTimeStamp = System.currentTimeMillis();
            message.mMessageDuration = messageDuration;
            ContentResolver cr = context.getContentResolver();
            Uri uri = cr.insert(VmailContent.Message.CONTENT_URI, message.toContentValues());

            VmailContent.Attachment att = new VmailContent.Attachment();
            att.mMessageKey = Long.valueOf(uri.getPathSegments().get(1));
            att.mAccountKey = accountId;
            att.mContentUri = Utility.getFileUri(greetingsFilePath);
            att.mMimeType = "audio/amr";
            Uri attUri = Uri.parse(att.mContentUri);
            String filename = attUri.getLastPathSegment();
            att.mFileName = filename;
            long fileSize = new File(greetingsFilePath).length();
            att.mSize = fileSize;
            cv = att.toContentValues();
            cr.insert(VmailContent.Attachment.CONTENT_URI, cv);
            lastMsgId = Long.valueOf(uri.getPathSegments().get(1));
        }
        return lastMsgId;
    }

    public static boolean isAppSupported(Context context) {

        // Returns false only when the installed app lacks FLAG_SYSTEM; a NameNotFoundException is
        // printed and the method still returns true.
        try {
            String packageName = Vmail.getAppContext().getPackageName();

            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);

            int appInfoFlags = applicationInfo.flags;

            if ((appInfoFlags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
                return false;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return true;
    }

    public static boolean isAtcTlsKdoOnSlot(Context context, int slotId) {
        // Falls back to the code saved for the slot when the live lookup is empty; the isDocomo
        // test only counts when some code was found.
        String salescodeCurrent = VolteUtility.getSalescodeDsds(context, slotId);

        if (TextUtils.isEmpty(salescodeCurrent)) {
            salescodeCurrent = VolteUtility.getSalesCodeFromPreference(slotId);
        }

        Log.i("UnifiedVVM_VolteUtility", "isTlsKdoOnSlot salesCodeCurrent = " + salescodeCurrent);

        return (TextUtils.isEmpty(salescodeCurrent) ? false :
                (VolteUtility.isDocomo() || salescodeCurrent.equalsIgnoreCase("TLS") || salescodeCurrent.equalsIgnoreCase("KDO") || salescodeCurrent.equalsIgnoreCase("ATC") || salescodeCurrent.equalsIgnoreCase("LRA")));
    }

    /**
     * Whether auto save is enabled or not
     */
    public static boolean isAutoSaveEnabled(long accountId) {
        int autoSaveOrDelete = Preference.getInt("auto_save_or_delete", accountId);
        return autoSaveOrDelete == 1;
    }

    public static boolean isBasicFeatureCode(long mAccountId) {
        // Feature code 5 under dev_t; isPremiumFeatureCode and isFreeTrialFeatureCode test 6 and 7
        // on the same key.
        int featurecode = Preference.getInt("dev_t", mAccountId);
        return featurecode == 5;
    }

    public static boolean isCarrierSupported(Context mContext, int phoneId) {
        // Delegates to Carrier's per-slot check, with phoneId passed as the slot.
        return Carrier.isCarrierSupportedOnSlot(phoneId);
    }

    public static boolean isCctLraFkrTfvChaAtcOnSlot(Context context, int mslotId) {
        // Unlike isAtcTlsKdoOnSlot this has no fallback to the saved code, so an empty live lookup
        // gives false.
        String salescodeCurrent = VolteUtility.getSalescodeDsds(context, mslotId);
        Log.i("UnifiedVVM_VolteUtility", "isCctLraFkrTfvChaAtcOnSlot salesCodeCurrent = " + mslotId + ":" + salescodeCurrent);

        return !TextUtils.isEmpty(salescodeCurrent) && (salescodeCurrent.equalsIgnoreCase("CCT")
                || salescodeCurrent.equalsIgnoreCase("LRA")
                || salescodeCurrent.equalsIgnoreCase("FKR")
                || salescodeCurrent.equalsIgnoreCase("TFV")
                || salescodeCurrent.equalsIgnoreCase("CHA")
                || salescodeCurrent.equalsIgnoreCase("ATC")
                || VolteUtility.isDocomo());
    }

    public static boolean isCdgGroupNameExisits(Context context, String displayName, long accountId) {
        // True when getFirstRowLong finds a CDG group of this account whose display name equals
        // displayName exactly.
        Long cdgGroupId = Util
                .getFirstRowLong(context, CdgGroup.CONTENT_URI,
                        CdgGroup.CONTENT_PROJECTION, "displayName = ? AND accountKey=?",
                        new String[]{displayName, String
                                .valueOf(accountId)}, null, 0);

        return (cdgGroupId != null);
    }

    public static boolean isCustomeGreeting(int messageType) {
        // Tests bit 1 of the type, so a combined type such as 3 counts both as a custom greeting
        // here and as a voice signature in isVoiceSignature.
        return ((messageType & 1) == 1);
    }

    /**
     * Will provide true if uses docomo network
     */
    public static boolean isDocomo() {
        // True only on an XAA device whose network operator name or SIM operator name equals one
        // of the two literals, ignoring case; a match on either name is enough.
        String simOperator = ConnectionManager.getInstance().getSimOperatorName();
        String networkOperator = ConnectionManager.getInstance().getNetworkOperatorName();

        Log.i("UnifiedVVM_VolteUtility", "simOperator - " + simOperator);
        Log.i("UnifiedVVM_VolteUtility", "networkOperator - " + networkOperator);


        boolean result = ((networkOperator != null && (networkOperator.equalsIgnoreCase("DPAC")
                || networkOperator.equalsIgnoreCase("DOCOMO PACIFIC")))
                || (simOperator != null && (simOperator.equalsIgnoreCase("DPAC")
                || simOperator.equalsIgnoreCase("DOCOMO PACIFIC"))));

        return (isXaa() && result);
    }

    public static boolean isDocomo(int subId) {
        // Runs the same test against the operator names of the given subscription.
        String simOperator = ConnectionManager.getInstance().getSimOperatorName(subId);
        String networkOperator = ConnectionManager.getInstance().getNetworkOperatorName(subId);

        Log.i("UnifiedVVM_VolteUtility", "simOperator - " + simOperator);
        Log.i("UnifiedVVM_VolteUtility", "networkOperator - " + networkOperator);


        boolean result = ((networkOperator != null && (networkOperator.equalsIgnoreCase("DPAC")
                || networkOperator.equalsIgnoreCase("DOCOMO PACIFIC")))
                || (simOperator != null && (simOperator.equalsIgnoreCase("DPAC")
                || simOperator.equalsIgnoreCase("DOCOMO PACIFIC"))));

        return (isXaa() && result);
    }

    public static boolean isExternalStorageAvailable() {
        // Writable external storage root; getFileUri refuses to share without it.
        File externalStorage = Environment.getExternalStorageDirectory();
        return externalStorage != null && externalStorage.canWrite();
    }

    public static boolean isFreeTrialFeatureCode(long mAccountId) {
        int featurecode = Preference.getInt("dev_t", mAccountId);
        return featurecode == 7;
    }

    public static boolean isGoogleFi() {
        // Only XAA devices can qualify. The subscriptions of slots 0 and 1 are first checked by
        // operator name and then by MCCMNC, where the first three digits are the MCC and the rest
        // the MNC; e.g. 310260 splits into 310 and 260, both in the lists. Both strings are parsed
        // before either is compared, and a string that is too short on either slot ends the
        // numeric check with the result still false. Any other exception, such as a null MCCMNC,
        // makes the method return false.
        try {
            if (VolteUtility.isXaa()) {
                boolean carrier = false;
                String simOperator = "";
                String networkOperator = "";
                String simOperator2 = "";
                String networkOperator2 = "";
                int phoneId = SubscriptionManagerUtil.getSubscriptionId(0);
                int phoneId2 = SubscriptionManagerUtil.getSubscriptionId(1);
                simOperator = ConnectionManager.getInstance().getSimOperatorName(phoneId);
                networkOperator = ConnectionManager.getInstance().getNetworkOperatorName(phoneId);
                simOperator2 = ConnectionManager.getInstance().getSimOperatorName(phoneId2);
                networkOperator2 = ConnectionManager.getInstance().getNetworkOperatorName(phoneId2);

                Log.i("UnifiedVVM_VolteUtility", "simOperator0 - " + simOperator);
                Log.i("UnifiedVVM_VolteUtility", "networkOperator0 - " + networkOperator);
                Log.i("UnifiedVVM_VolteUtility", "simOperator1 - " + simOperator2);
                Log.i("UnifiedVVM_VolteUtility", "networkOperator1 - " + networkOperator2);

                boolean result = ((networkOperator != null && (networkOperator.equalsIgnoreCase("Google Fi")))
                        || (simOperator != null && (simOperator.equalsIgnoreCase("Google Fi"))));

                boolean result2 = ((networkOperator2 != null && (networkOperator2.equalsIgnoreCase("Google Fi")))
                        || (simOperator2 != null && (simOperator2.equalsIgnoreCase("Google Fi"))));

                carrier = result || result2;

                Log.d("UnifiedVVM_VolteUtility", "carrier value = " + carrier);
                if (!carrier) {
                    /*
                     * Fall back to an MCCMNC based check when the operator names don't identify Fi
                     */
                    String mccmnc0 = ConnectionManager.getInstance().getSimOperator(phoneId);

                    String mccmnc1 = ConnectionManager.getInstance().getSimOperator(phoneId2);
                    try {
                        int mcc0 = Integer.valueOf(mccmnc0.substring(0, 3));
                        int mnc0 = Integer.valueOf(mccmnc0.substring(3, mccmnc0.length()));
                        Log.i("UnifiedVVM_VolteUtility", "isGoogleFi mcc0 : " + mcc0);
                        Log.i("UnifiedVVM_VolteUtility", "isGoogleFi mnc0 : " + mnc0);

                        int mcc1 = Integer.valueOf(mccmnc1.substring(0, 3));
                        int mnc1 = Integer.valueOf(mccmnc1.substring(3, mccmnc1.length()));
                        Log.i("UnifiedVVM_VolteUtility", "isGoogleFi mcc1: " + mcc1);
                        Log.i("UnifiedVVM_VolteUtility", "isGoogleFi mnc1 : " + mnc1);

                        boolean mcc0mnc0 = googleFiMccList.contains(mcc0) && googleFiMncList.contains(mnc0);
                        boolean mcc1mnc1 = googleFiMccList.contains(mcc1) && googleFiMncList.contains(mnc1);
                        carrier = (mcc0mnc0 || mcc1mnc1);
                    } catch (StringIndexOutOfBoundsException e) {
                        Log.i("UnifiedVVM_VolteUtility", "isGoogleFi : Invalid mccmnc code");
                    }
                }
                return carrier;
            }
            return false;
        } catch (Exception e) {
            Log.i("UnifiedVVM_VolteUtility", "Exception : " + e);
            return false;
        }
    }

    public static boolean isGoogleFi(int phoneId) {

        // Single-subscription variant. Only StringIndexOutOfBoundsException is caught here, so a
        // null or non-numeric MCCMNC throws to the caller instead of giving false.
        boolean carrier = false;
        if (VolteUtility.isXaa()) {
            String simOperator = "";
            String networkOperator = "";
            simOperator = ConnectionManager.getInstance().getSimOperatorName(phoneId);
            networkOperator = ConnectionManager.getInstance().getNetworkOperatorName(phoneId);

            Log.i("UnifiedVVM_VolteUtility", "simOperator - " + simOperator);
            Log.i("UnifiedVVM_VolteUtility", "networkOperator - " + networkOperator);

            boolean result = ((networkOperator != null && (networkOperator.equalsIgnoreCase("Google Fi")))
                    || (simOperator != null && (simOperator.equalsIgnoreCase("Google Fi"))));

            carrier = result;

            if (!carrier) {
                /*
                 * Fall back to an MCCMNC based check when the operator names don't identify Fi
                 */
                String mccmnc0 = ConnectionManager.getInstance().getSimOperator(phoneId);
                try {
                    int mcc0 = Integer.valueOf(mccmnc0.substring(0, 3));
                    int mnc0 = Integer.valueOf(mccmnc0.substring(3, mccmnc0.length()));
                    Log.i("UnifiedVVM_VolteUtility", "isGoogleFi mcc : " + mcc0);
                    Log.i("UnifiedVVM_VolteUtility", "isGoogleFi mnc : " + mnc0);


                    boolean isGoogleFi = googleFiMccList.contains(mcc0) && googleFiMncList.contains(mnc0);
                    carrier = isGoogleFi;
                } catch (StringIndexOutOfBoundsException e) {
                    Log.i("UnifiedVVM_VolteUtility", "isGoogleFi : Invalid mccmnc code");
                }

            }
        }
        return carrier;
    }

    /**
     * If the inbox usage reaches the threshold percentage of the total quota, provides the number of messages to
     * delete, else 0
     */
    public static int isInboxAlmostFull(long accountId) {
        // Returns how many messages must be deleted to get back down to the threshold share of the
        // quota. Taking a threshold of 90 for illustration: total 40 and used 38 give 95%, and 38
        // - 90×40/100 = 38 - 36 = 2. A total of 0 or less returns 0 before any division.
        int totalMessages = Preference.getInt("total_messages_at_server", accountId);
        int usedMessages = Preference.getInt("occupied_messages_by_quota", accountId);
        int nDeleteMsgs = 0;

        if (totalMessages <= 0) {
            Log.e("UnifiedVVM_VolteUtility", "isInboxAlmostFull unexpected totalCapacity=" + totalMessages);
            return nDeleteMsgs;
        }

        int usedPercentage = usedMessages * 100 / totalMessages;

        if (usedPercentage >= VolteConstants.MAILBOX_LIMIT_THRESHOLD) {
            nDeleteMsgs = usedMessages - (VolteConstants.MAILBOX_LIMIT_THRESHOLD * totalMessages / 100);

            // Exactly at the threshold the difference can be 0, e.g. 9 of 10 with a threshold of
            // 90 gives 9 - 9; it is raised to 1 so that at least one deletion is asked for.
            if (nDeleteMsgs <= 0) {
                nDeleteMsgs = 1;
            }

        }

        Log.i("UnifiedVVM_VolteUtility", "isInboxAlmostFull total=" + totalMessages +
                " occupied=" + usedMessages + " threshold=" + VolteConstants.MAILBOX_LIMIT_THRESHOLD + "%" +
                " occupied=" + usedPercentage + "%" + " nDelete=" + nDeleteMsgs);

        return nDeleteMsgs;
    }

    public static boolean isInboxFull(long mAccountId) {
        String debugKey;
        // A debug_mailboxfull_limit key on the account overrides the server total. Full means
        // occupied at or above a positive total, e.g. 40 of 40, and a total of 0 or less is never
        // full.
        if (Preference.containsKey(mAccountId, "debug_mailboxfull_limit")) {
            debugKey = "debug_mailboxfull_limit";
        } else {
            debugKey = "total_messages_at_server";
        }
        int nTotalMessageAtServer = Preference.getInt(debugKey, mAccountId);
        if ((nTotalMessageAtServer > 0) && (Preference.getInt(
                "occupied_messages_by_quota", mAccountId) >= nTotalMessageAtServer)) {
            return true;
        }
        return false;
    }

    /**
     * If the total size of inbox exceeds the given threshold value/percentage of the total quota
     */
    public static boolean isInboxNearlyFull(long accountId) {
        // At or above the threshold percentage but still below the server total, so the case where
        // usage has reached the total is left to isInboxFull.
        int totalMessages = Preference.getInt("total_messages_at_server", accountId);
        int usedVoiceMails = Preference.getInt("occupied_messages_by_quota", accountId);

        return
                (totalMessages > 0) &&
                (usedVoiceMails * 100 / totalMessages >= VolteConstants.MAILBOX_LIMIT_THRESHOLD)
                && (usedVoiceMails < totalMessages);
    }

    /**
     * Checks if VVM launcher is disabled on device.
     */
    public static boolean isLauncherComponentDisabled(Context context) {
        // Uses the same two guards as enableDisableLauncher, so it reports false wherever that
        // method leaves the launcher untouched.
        if (!DeviceConfig.isLauncherDisableSupported()) {
            return false;
        }
        // Don't disable launcher for VZW
        if (DeviceConfig.isVerizonFeature(context)) {
            return false;
        }
        PackageManager p = context.getPackageManager();
        ComponentName componentName = new ComponentName(context,
                VVMApplication.class);
        int defaultSetting = p.getComponentEnabledSetting(componentName);
        if (PackageManager.COMPONENT_ENABLED_STATE_DISABLED == defaultSetting)
            return true;
        else
            return false;
    }

    /**
     * Will provide if low memory or not for the given phoneId
     */
    public static boolean isLowMemory(int phoneId) {
        return UiUtilities.isLowMemory(phoneId);
    }

    /**
     * Will provide if given mailbox id is a magic mailbox or not
     */
    public static boolean isMagicMailbox(long accountId) {
        // Despite the parameter name, these are the virtual mailbox ids that
        // getSearchSelectionStringUtil turns into filters spanning several mailboxes.
        return ((accountId == -4L) || (accountId == -3L)
                || (accountId == -8L) || (accountId == -7L));
    }

    public static boolean isMailBoxDeletedOnServer(String status, int returnCode) {
        // True only for status U with return code 0; an empty or null status is false.
        if (TextUtils.isEmpty(status)) {
            return false;
        }
        return ("U".equalsIgnoreCase(status) && 0 == returnCode);
    }

    /**
     * Will provide if packageName package is exists or not in package manager
     */
    public static boolean isPackageExists(String packageName) {
        PackageManager packageManager = Vmail.getAppContext().getPackageManager();
        // Fetching the package info is the existence test; NameNotFoundException means the lookup
        // failed, and the method returns false.
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    public static boolean isPermissionRevokedByUser(Context context, String permission, String pkgName) {
        return PackageMangerWrapper.isPermissionRevokedByUserFixed(context, permission, pkgName);
    }

    public static boolean isPhonePermissionGranted() {
        if (ContextCompat.checkSelfPermission(Vmail.getAppContext(), "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
            Log.e("UnifiedVVM_VolteUtility", "<<<<<READ PHONE STATE Permission NOT granted>>>>");
            return false;
        }

        return true;
    }

    /**
     * To check premium featurecode
     */
    public static boolean isPremiumFeatureCode(long mAccountId) {
        int featurecode = Preference.getInt("dev_t", mAccountId);
        return featurecode == 6;
    }

    public static boolean isProvisonStateError(long accountId) {
        // Status B or P, return code 1, or a mailbox deleted on the server (status U with code 0)
        // all count as provisioning errors.
        String status = getStatus(accountId);
        int returnCode = Preference.getInt("rc", accountId);

        Log.i("UnifiedVVM_VolteUtility", "status=" + status + " returnCode=" + returnCode);

        return ("B".equalsIgnoreCase(status) || "P".equalsIgnoreCase(status) || 1 == returnCode || VolteUtility.isMailBoxDeletedOnServer(status, returnCode));
    }

    public static boolean isRetryButtonEnable(int errorType) {
        boolean enableRetry = false;

        // Errors 2, 6, 8, 9 and 10 and exception type 32 allow a retry; getNutErrorActivityIntent
        // passes whichever of the two codes applies.
        switch (errorType) {
            case 2:
            case 6:
            case 8:
            case 9:
            case 10:
            case 32:
                enableRetry = true;
                break;
        }

        return enableRetry;
    }

    public static boolean isReturnCodeError(long accountId) {
        int returnCode = Preference.getInt("rc", accountId);
        Log.i("UnifiedVVM_VolteUtility", "isReturnCodeError, returnCode = " + returnCode);
        return (returnCode != 0);
    }

    public static boolean isScreenLocked(Context context) {
        return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
    }

    public static boolean isServerMailboxSizeFull(long requiredMsgSize, long accountId) {
        boolean isFull = false;

        // Only decides when both size keys exist and reports not full otherwise. Example: limit
        // 1000, occupancy 900 and required 150 leave 100 available, which is below 150, so the
        // mailbox is full.
        if (Preference.containsKey(accountId, "mailbox_limit") && Preference.containsKey(accountId, "mailbox_occupancy")) {
            long totalMailBoxSize = Preference.getLong("mailbox_limit", accountId);
            long occupiedMailBoxSize = Preference.getLong("mailbox_occupancy", accountId);
            long availableSize = totalMailBoxSize - occupiedMailBoxSize;
            isFull = (availableSize < requiredMsgSize);
            Log.i("UnifiedVVM_VolteUtility", "isServerMailboxSizeFull available memory=" + availableSize +
                    " requiredMsgSize=" + requiredMsgSize + " isFull=" + isFull);
        }

        return isFull;
    }

    /**
     * This method checks if the app is in the list of packages allowed during power saving
     */
    public static boolean isServiceAllowed() {
        // The CSC feature holds a comma-separated package list, and the app's package must equal
        // one entry exactly, so an entry with a space after its comma does not match.
        String list = SemCscFeature.getInstance().getString("CscFeature_Common_ConfigAllowedPackagesDuringPowerSaving");
        boolean isAllowed = (list != null && list.length() > 0 && Arrays.asList(list.split(",")).
                contains(Vmail.getAppContext().getPackageName()));
        if (isAllowed) {
            Log.i("UnifiedVVM_VolteUtility", Vmail.getAppContext().getPackageName() + " isServiceAllowed");
        }
        return isAllowed;
    }

    public static boolean isStatusNew(long accountId) {
        String status = getStatus(accountId);
        return "N".equalsIgnoreCase(status);
    }

    /**
     * Will return if it is TMO device (TMB or TMK)
     */
    public static boolean isTMODevice() {
        // Uses the device-wide code, unlike isTmkTmbOnSlot, which checks one SIM slot.
        String salesCode = VolteUtility.getSalesCode();
        return "TMB".equals(salesCode) || "TMK".equals(salesCode);
    }

    public static boolean isTermsAccepted(long accountId) {
        return Preference.getBoolean("tcf", accountId);
    }

    public static boolean isTlsKdo() {
        // Device-wide code only; isTlsKdoOnSlot does the per-slot test.
        String salesCode = SemSystemProperties.get("ro.csc.sales_code");
        return salesCode != null &&
                (salesCode.equals("TLS") ||
                        salesCode.equals("KDO"));
    }

    public static boolean isTlsKdoOnSlot(Context context, int phoneId1) {
        // Same live-then-saved lookup as isAtcTlsKdoOnSlot, limited to TLS and KDO.
        String salescodeCurrent = VolteUtility.getSalescodeDsds(context, phoneId1);

        if (TextUtils.isEmpty(salescodeCurrent)) {
            salescodeCurrent = VolteUtility.getSalesCodeFromPreference(phoneId1);

        }
        Log.i("UnifiedVVM_VolteUtility", "isTlsKdoOnSlot salesCodeCurrent = " + phoneId1 + ":" + salescodeCurrent);

        return (TextUtils.isEmpty(salescodeCurrent) ? false :
                (salescodeCurrent.equalsIgnoreCase("TLS") || salescodeCurrent
                        .equalsIgnoreCase("KDO")));
    }

    public static boolean isTmkTmbOnSlot(Context context, int phoneId1) {
        // Same lookup for TMK or TMB; getDefaultPassword, shareVoiceMail and the package-replaced
        // branch of processBroadcastIntent rely on it.
        String salescodeCurrent = VolteUtility.getSalescodeDsds(context, phoneId1);

        if (TextUtils.isEmpty(salescodeCurrent)) {
            salescodeCurrent = VolteUtility.getSalesCodeFromPreference(phoneId1);
        }

        Log.i("UnifiedVVM_VolteUtility", "isTlsKdoOnSlot salesCodeCurrent = " + salescodeCurrent);

        return (TextUtils.isEmpty(salescodeCurrent) ? false :
                (salescodeCurrent.equalsIgnoreCase("TMK") || salescodeCurrent.equalsIgnoreCase("TMB")));
    }

    public static boolean isUnknownSender(Contact contact) {
        // A null contact counts as unknown; otherwise the stored number is compared with the two
        // placeholder strings, ignoring case.
        if (contact != null) {
            return ("Unknown".equalsIgnoreCase(contact.mContactNumber)
                    || ("Private-Number".equalsIgnoreCase(contact.mContactNumber)));
        } else {
            return true;
        }
    }

    public static boolean isUnknownSender(String contactName) {
        // The string form also accepts Private number with a space, and treats null as unknown.
        if (contactName != null) {
            return ("Unknown".equalsIgnoreCase(contactName)
                    || ("Private-Number".equalsIgnoreCase(contactName)) || ("Private number".equalsIgnoreCase(contactName)));
        } else {
            return true;
        }
    }

    public static boolean isV2TEnabled(Context context, long accountId) {
        // True when the account's stored COS value appears among the COS values of the entitlement
        // device config; a missing account or an empty COS gives false.
        Account mAccount = Account.restoreAccountWithId(context, accountId);
        if (mAccount == null) {
            return false;
        }
        String cosValueFromPref = mAccount.mCos;
        Log.i("UnifiedVVM_VolteUtility", "cos value =" + cosValueFromPref);
        ArrayList<String> cosValues = getCosValues(context);
        return (cosValues != null) && (!TextUtils.isEmpty(cosValueFromPref)) && cosValues.contains(cosValueFromPref);
    }

    public static boolean isVZWOnly() {
        // Returns true as soon as one normal account's SIM slot resolves to VZW; it does not
        // require every account to be VZW.
        boolean result = false;
        Account[] accountList = Account.restoreAccounts(Vmail.getAppContext());
        if (accountList != null) {
            for (com.samsung.vvm.common.provider.Account account : accountList) {
                if (account != null && Account.isNormalAccount(account.mId)) {
                    int phoneId = SubscriptionManagerUtil.
                            getSimSlotIndex(account.subId);
                    String salescodeCurrent = VolteUtility.getSalescodeDsds(Vmail.getAppContext(), phoneId);
                    if (salescodeCurrent.equalsIgnoreCase("VZW")) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public static boolean isValidAccountArray(long[] accountArray) {
        boolean isValid = true;
        Log.e("UnifiedVVM_VolteUtility", "isValidAccountArray" +
                " isValid =" + isValid + ", accounts =>" +
                (accountArray == null ? null : Arrays.toString(accountArray)));
        // Needs a non-null array of at least two ids, where neither of the first two is -1 or the
        // large constant tested here.
        return (accountArray != null && (accountArray[0] != -1L) && (accountArray[1] != -1L)
                && accountArray[0] != 1152921504606846976L && accountArray[1] != 1152921504606846976L);
    }

    public static boolean isValidMailboxArray(long[] mailboxes) {
        boolean isValid = true;
        Log.e("UnifiedVVM_VolteUtility", "isValidMailboxArray" +
                " isValid =" + isValid + ", mailBoxIds =>" +
                (mailboxes == null ? null : Arrays.toString(mailboxes)));
        // Same check for mailbox ids, without the large constant; the array must hold at least two
        // entries.
        return (mailboxes != null && (mailboxes[0] != -1L) && (mailboxes[1] != -1L));
    }

    public static boolean isVideoCallEnabled() {
        return false;
    }

    public static boolean isVoiceSignature(int messageType) {
        return ((messageType & 2) == 2);
    }

    public static boolean isXaa() {
        String salesCode = SemSystemProperties.get("ro.csc.sales_code");
        // Device-wide code only; isDocomo and both isGoogleFi methods require it.
        return salesCode != null && salesCode.equals("XAA");
    }

    public static void launchSettings(AppCompatActivity activity, long accountId) {
        // Opens the settings screen through DebugActivity for the given account.
        DebugActivity.actionSettings(activity, accountId);
    }

    public static void processBroadcastIntent(Context context, Intent intent) {

        SemLog.i("UnifiedVVM_VolteUtility", "### processBroadcastIntent ###");

        // Only the eight listed actions are handled; a null intent or any other action returns at
        // once. Package replacement first repairs notification channels. Then, for every accepted
        // action, the launcher alias is re-evaluated before the branch for boot, SIM state, device
        // config or emergency mode runs.
        if (null == intent ||
                (!(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                        || "com.samsung.nsds.action.DEVICE_CONFIG_UPDATED".equals(intent.getAction())
                        || "android.telephony.action.SIM_APPLICATION_STATE_CHANGED".equals(intent.getAction())
                        || "android.telephony.action.SIM_CARD_STATE_CHANGED".equals(intent.getAction())
                        || "com.samsung.settings.SIMCARD_MGT".equals(intent.getAction())
                        || "android.intent.action.SIM_STATE_CHANGED".equals(intent.getAction())
                        || Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())
                        || "com.samsung.intent.action.EMERGENCY_STATE_CHANGED".equals(intent.getAction()))
        ))
            return;

        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {


             NotificationManager notificationManager = (NotificationManager) Vmail.getAppContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            List<NotificationChannel> channels = notificationManager.getNotificationChannels();
            List<String> channelIds = new ArrayList<String>();
            try {
                for (NotificationChannel item : channels) {
                    if (item != null) {
                        channelIds.add(item.getId());
                    } else {
                        Log.i("UnifiedVVM_VolteUtility", "channel is null");
                    }
                }

                // After an update, new channels are created only when neither new channel id
                // exists yet, and the older normal and att_normal channels are deleted if present.
                if (channelIds.contains("att_normal_new")
                        || channelIds.contains("normal_new"))
                    Log.i("UnifiedVVM_VolteUtility", "channels are already created");
                else
                    new DefaultNotificationsImpl();

                if (channelIds.contains("normal")) {
                    notificationManager.deleteNotificationChannel("normal");
                }

                if (channelIds.contains("att_normal")) {
                    notificationManager.deleteNotificationChannel("att_normal");
                }
            } catch (Exception e) {
                Log.i("UnifiedVVM_VolteUtility", "not able to set showbadge to true");
                e.printStackTrace();
            }

            // On a TMK/TMB slot 0, a V2T flag already set in the global preferences is copied into
            // the SIM1 preference store.
            if (VolteUtility.isTmkTmbOnSlot(Vmail.getAppContext(), 0)) {
                IPreference mAccountsSIM1Preference = PreferenceImplSim1.getInstance(context);
                if (Preference.getBoolean("V2T_enable", -1L)) {
                    Log.i("UnifiedVVM_VolteUtility", "Account preference for Premium sim is updated");
                    mAccountsSIM1Preference.putBoolean("V2T_enable", true, -1L);
                }
            }
        }

        VolteUtility.enableUnifiedVVMComponent(context.getPackageManager());

        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) { /** Boot complete */

            SemLog.i("UnifiedVVM_VolteUtility", "#### Boot Complete ####");
            long mAccountId;
            int phoneId;
            // On boot with a stored status of N or R, the phone id comes from the default account;
            // slot 0 is used when isGoogleFi holds or there is no default account.
            String status = Preference.getString("st", -1L);
            if (!TextUtils.isEmpty(status) && ("N".equalsIgnoreCase(status) || "R".equalsIgnoreCase(status))) {
                mAccountId = Account.getDefaultAccountId(context);
                if (!VolteUtility.isGoogleFi() && mAccountId != -1L) {
                    phoneId = Account.getPhoneId(Vmail.getAppContext(), mAccountId);
                } else {
                    phoneId = 0;
                }

                SemLog.i("UnifiedVVM_VolteUtility", ">>>>  Clear MWI on Boot Complete  <<<<<<");
                clearPendingMwi(Vmail.getAppContext(), false, phoneId);
            }

            // boot_complete is reset to false before Controller.onBootComplete is called; the
            // emergency branch resets it as well.
            Preference.putBoolean("tui_update_greeting", true, -1L);
            Preference.putBoolean("boot_complete", false, -1L);
            Controller.getInstance(Vmail.getAppContext()).onBootComplete();
        } else if ("android.telephony.action.SIM_APPLICATION_STATE_CHANGED".equals(intent.getAction()) ||
                "android.telephony.action.SIM_CARD_STATE_CHANGED".equals(intent.getAction()) ||
                "android.intent.action.SIM_STATE_CHANGED".equals(intent.getAction())) {

            int slotId = intent.getIntExtra("phone", -1);
            int simState = intent.getIntExtra("android.telephony.extra.SIM_STATE", -1);
            SemLog.i("UnifiedVVM_VolteUtility",
                    "#### Action SIM state broadcast ####" + intent.getAction() + ", slot = " + slotId + ", sim state = " + simState);

            // For the older SIM_STATE_CHANGED broadcast, the last state per slot is kept under
            // sim<slot>, as 1 for ABSENT and 0 otherwise. A second ABSENT in a row returns early,
            // so nothing is committed and onSimStateChange is not called. A missing ss extra is
            // stored as 0.
            if ("android.intent.action.SIM_STATE_CHANGED".equals(intent.getAction())) {
                String key = "sim" + slotId;
                int value = -2;
                boolean status = true;

                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Vmail.getAppContext());
                value = pref.getInt(key, -2);
                SharedPreferences.Editor editorSim = pref.edit();
                String simState1 = intent.getStringExtra("ss");
                Log.i("UnifiedVVM_VolteUtility", "android.intent.action.SIM_STATE_CHANGED, sim state ss = " + simState1);

                if (simState1 != null) {
                    if (value == 1 && simState1.equals("ABSENT")) {
                        status = false;
                    } else {
                        editorSim.putInt(key, simState1.equals("ABSENT") ? 1 : 0);
                    }
                } else {
                    editorSim.putInt(key, 0);

                }

                if (!status)
                    return;

                editorSim.commit();


            }

            // Dump the intent extras when debugging
            if (Debug.DEBUG || Device.secEnabledDebugHigh()) {
                logIntentExtras(intent);
            }

            // slotId is -1 when the broadcast has no phone extra, and that value is passed on
            // unchanged.
            Controller.getInstance(Vmail.getAppContext()).onSimStateChange(slotId);

        } else if ("com.samsung.nsds.action.DEVICE_CONFIG_UPDATED".equals(intent.getAction())) { /** Device Config updated **/

            Log.d("UnifiedVVM_VolteUtility", "DEVICE_CONFIG_UPDATED");

            intent.getIntExtra("phone", -1);

            boolean result = intent.getBooleanExtra("request_status", false);
            Log.d("UnifiedVVM_VolteUtility", "RESULT:" + result + ",ERRC:" + intent.getIntExtra("orig_error_code", 0));

            // Each slot's account is found through its primary MSISDN; a missing account gives id
            // -1 for the preference reads below.
            String mAccountPrimaryNumberSlot0 = TmoUtility.getPrimaryMsisdn(context, 0);
            com.samsung.vvm.common.provider.Account mAccountSlot0 = com.samsung.vvm.common.provider
                    .Account.restoreAccountInfoWithLineNumber(context, mAccountPrimaryNumberSlot0);
            long accountId0 = (mAccountSlot0 != null) ? mAccountSlot0.mId : -1;

            String mAccountPrimaryNumberSlot1 = TmoUtility.getPrimaryMsisdn(context, 1);
            com.samsung.vvm.common.provider.Account mAccountSlot1 = com.samsung.vvm.common.provider
                    .Account.restoreAccountInfoWithLineNumber(context, mAccountPrimaryNumberSlot1);
            long accountId1 = (mAccountSlot1 != null) ? mAccountSlot1.mId : -1;

            // When the config update succeeded, setup is done and the SIM is present, the slot's
            // account info is downloaded and a full sync started. If the message-store service
            // isn't connected yet, a request flag is saved and the method returns, which also
            // skips slot 1 when slot 0 hits this case.
            if (result && Preference.getBoolean("close_nut_done", accountId0)
                    && !ConnectionManager.getInstance().isSimAbsentOnSlot(0)) {
                SemLog.secD("UnifiedVVM_VolteUtility", "Downloading and Full Sync");

                if (!MStoreServiceWrapper.getInstance().isConnected(0)) {
                    Preference.putBoolean("request_mstore_to_update", true, accountId0);
                    return;
                }

                ArrayList<String> mdnList = new ArrayList<>(Arrays.asList(mAccountPrimaryNumberSlot0));
                MStoreManager.getInstance().downloadAccountInfo(mdnList, 0);
                MStoreManager.getInstance().startFullSync(mdnList, 0);
            }

            if (result && Preference.getBoolean("close_nut_done", accountId1) && !ConnectionManager.getInstance().isSimAbsentOnSlot(1)) {
                if (!MStoreServiceWrapper.getInstance().isConnected(1)) {
                    Preference.putBoolean("request_mstore_to_update", true, accountId1);
                    return;
                }
                ArrayList<String> mdnList = new ArrayList<>(Arrays.asList(mAccountPrimaryNumberSlot1));
                MStoreManager.getInstance().downloadAccountInfo(mdnList, 1);
                MStoreManager.getInstance().startFullSync(mdnList, 1);
            }

            return;
        } else if ("com.samsung.intent.action.EMERGENCY_STATE_CHANGED".equals(intent.getAction())) { /** Emergency mode changed **/
            int reason = intent.getIntExtra("reason", 0);
            SemLog.i("UnifiedVVM_VolteUtility", "#### Emergency Mode Changed #### reason=" + reason);
            // Only reason 5 resets boot_complete and notifies Controller; every other reason is
            // only logged.
            if (5 == reason) {
                Preference.putBoolean("boot_complete", false, -1L);
                Controller.getInstance(Vmail.getAppContext()).onEmergencyModeOn();
            }
        }
    }

    public static void removeQcpFiles(Context context) {
        // DELETE all qcp file
        java.io.File[] qcpFileList = VolteUtility.getFileList(context.getFilesDir().getPath(),
                "qcp");
        // Matches names ending in qcp in the app's private files folder; a failed delete is logged
        // and the loop goes on with the next file.
        if (qcpFileList != null) {
            for (int i = 0; i < qcpFileList.length; i++) {
                if (!qcpFileList[i].delete()) {
                    Log.e("UnifiedVVM_VolteUtility", "removeQcpFiles failed for gile=" +
                            qcpFileList[i].getName());
                }
            }
        }
    }

    public static void replyViaEmail(Context context, long messageId) {

        VmailContent.Message msg = VmailContent.Message.restoreMessageWithId(context, messageId);
        if (msg == null) {
            Toast t = Toast.makeText(context, context.getString(R.string.message_load_fail), Toast.LENGTH_SHORT);
            t.show();
            return;
        }

        // Opens a mailto compose screen with a fixed subject, addressed to the sender's email
        // addresses from the contact cache when there are any.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.replying_voicemail));
        String[] emailList = ContactCache.getInstance().getEmailListFromNumber(msg.mFrom);
        if (emailList != null && emailList.length > 0) {
            intent.putExtra(Intent.EXTRA_EMAIL, emailList);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("UnifiedVVM_VolteUtility", "replyViaEmail", e);
            Toast.makeText(context, context.getString(R.string.activity_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    public static void replyViaMessage(Context context, long messageId) {
        VmailContent.Message msg = VmailContent.Message.restoreMessageWithId(context, messageId);
        if (msg == null) {
            Toast t = Toast.makeText(context, context.getString(R.string.message_load_fail), Toast.LENGTH_SHORT);
            t.show();
            return;
        }
        // Hands the sender's number to Utility.sendMessage; a missing message shows a toast
        // instead.
        Utility.sendMessage(msg.mFrom, context);
    }

    public static String restoreFilePathFromMsgId(Context context, long messageId) {
        // Walks the message's attachments in order. Within each one, a file: URI returns its path
        // first; otherwise an audio/amr attachment returns its local attachment file path. Null
        // when no attachment matches.
        String mFilePath = null;
        Uri uri;

        VmailContent.Attachment[] atts =
                VmailContent.Attachment.restoreAttachmentsWithMessageId(context, messageId);
        for (VmailContent.Attachment item : atts) {
            uri = item.mContentUri != null ? Uri.parse(item.mContentUri) : null;
            if (uri != null && "file".equalsIgnoreCase(uri.getScheme())) {
                mFilePath = uri.getPath();
                break;
            }
            File attachmentFile = AttachmentUtilities.getAttachmentFilename(context, item
                    .mAccountKey, item.mId);
            if ("audio/amr".equalsIgnoreCase(item.mMimeType)) {
                mFilePath = attachmentFile.getPath();
                break;
            }
        }
        return mFilePath;
    }

    public static void scheduleJob(Context context, JobInfo.Builder builder) {
        JobScheduler tm = context.getSystemService(JobScheduler.class);
        // Builds the JobInfo from the caller's builder and hands it to JobScheduler, which
        // replaces any pending job that has the same id.
        tm.schedule(builder.build());
    }

    public static void sendSMS(String number, String text) {

        // Sends through the default SmsManager without sent or delivery intents. The 11-character
        // test prefix counts toward the limit, so 150 characters of text become 161 and are sent
        // as multipart.
        SmsManager smsManager = null;
        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(text)) {
            Log.e("UnifiedVVM_VolteUtility", "Empty Phone Number OR Text !!!");
            return;
        }

        smsManager = SmsManager.getDefault();
        text = "*TEST SMS* " + text;

        if (text.length() <= ONE_SMS_TEXT_LIMIT) {
            Log.i("UnifiedVVM_VolteUtility", "Sending normal SMS..");
            smsManager.sendTextMessage(number, null,
                    text, null, null);
        } else {
            Log.i("UnifiedVVM_VolteUtility", "Sending multi part SMS..");
            ArrayList<String> parts = smsManager.divideMessage(text);
            smsManager.sendMultipartTextMessage(number,
                    null, parts, null, null);
        }
    }

    public static void seperatePermissionGroups() {
        // Groups EnumPermission values by group name into mPermissionGroup, creating each list the
        // first time its group appears; each call appends again, so a second call repeats entries.
        List<?> enumList = Arrays.asList(EnumPermission.values());

        if (enumList != null) {
            for (Object obj : enumList) {
                EnumPermission item = (EnumPermission) obj;

                if (mPermissionGroup.get(item.getPermissionGroup()) == null) {
                    mPermissionGroup.put(item.getPermissionGroup(), new ArrayList<>());
                }

                mPermissionGroup.get(item.getPermissionGroup()).add(item.getPermission());
            }
        }
    }

    public static void setAlarm(Context context, long alarmTimeInMs, PendingIntent pi) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // One-shot RTC_WAKEUP alarm at wall-clock time alarmTimeInMs; set is inexact, so the
        // system may deliver it later than asked.
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTimeInMs, pi);
    }

    public static void setAuthState(long accountId, int authState) {
        Preference.putInt("account_auth_state", authState, accountId);
    }

    public static void setSmsRetryCount(int retryCount, long accountId) {
        Preference.putInt("sms_count", retryCount, accountId);
    }

    public static void setStatus(String status, long accountId) {
        // Writes the st key read by getStatus, getButtonText and getErrorStringId.
        Preference.putString("st", status, accountId);
    }

    public static void shareVoiceMail(Context context, long messageId) {
        ArrayList<Uri> listUri;
        // Shares a message's attachments through a chooser: one URI uses ACTION_SEND and several
        // use ACTION_SEND_MULTIPLE, with the transcription added both as text and as sms_body.
        // Partially downloaded messages, and messages without attachments that can be shared, get
        // a toast instead.
        if ((context == null) || !VmailContent.Message.isValidMessageId(messageId)) {
            return;
        }

        Toast t;
        VmailContent.Message msg = VmailContent.Message.restoreMessageWithId(context, messageId);
        if (msg == null) {
            t = Toast.makeText(context, context.getString(R.string.message_load_fail), Toast.LENGTH_SHORT);
            t.show();
            return;
        }

        int strResId;

        // Partially downloaded messages can't be shared
        if (2 == msg.mFlagLoaded) {
            strResId = R.string.partial_download_forward_fail_message;
        } else {
            listUri = getAttachmentUris(context, messageId);
            if (listUri == null || listUri.size() == 0) {
                strResId = R.string.attachment_load_fail;

            } else {
                Intent intent = new Intent();
                if (listUri.size() > 1) {
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, listUri);
                } else {
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, listUri.get(0));
                }

                // On TMK/TMB slots the account's email address is added as a recipient, unless it
                // is empty or the literal 0.
                Account mailBoxAccount = Account.getAccountForMessageId(context, messageId);
                int phoneId = SubscriptionManagerUtil.getSimSlotIndex(mailBoxAccount.subId);
                if (VolteUtility.isTmkTmbOnSlot(context, phoneId)) {
                    String email = mailBoxAccount.mEmailAddress;
                    if (email != null && !TextUtils.isEmpty(email) && !email.equals("0")) {
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                    }
                }

                String transcription = msg.mTranscription;
                if (!TextUtils.isEmpty(transcription)) {
                    intent.putExtra(Intent.EXTRA_TEXT, transcription);
                    intent.putExtra("sms_body", transcription);
                }
                intent.setType(msg.isFaxMessage() ? "application/pdf"
                        : "audio/*");

                try {
                    // The read-URI grant lets the receiving app open the content URIs; setFlags
                    // replaces any flags already set on the intent.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_via)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getString(R.string.activity_not_found), Toast.LENGTH_SHORT).show();
                }
                return;
            }

        }

        t = Toast.makeText(context, context.getString(strResId), Toast.LENGTH_LONG);
        t.show();
    }

    /**
     * Will return alert dialog which will have delete positive button and on negative cancel button
     */
    public static AlertDialog.Builder showDoubleButtonDeleteDialog(Context context, String message,
                                                                   DialogInterface.OnClickListener positiveClickListener,
                                                                   DialogInterface.OnClickListener negativeClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.vvm_title);
        builder.setCancelable(true);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.delete_action, positiveClickListener);
        builder.setNegativeButton(R.string.cancel_action, negativeClickListener);
        return builder;
    }

    /**
     * Will provide alert dilaog with positive and negative button Enables positive and negative button click as per passed in arguments
     */
    public static AlertDialog.Builder showDoubleButtonDialog(Context context, String message, int positiveButtonText, int negativeButtonText, boolean isCancelable, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.vvm_title);
        builder.setCancelable(isCancelable);
        builder.setMessage(message);
        builder.setPositiveButton(positiveButtonText, positiveClickListener);
        builder.setNegativeButton(negativeButtonText, negativeClickListener);
        return builder;

    }

    /**
     * Will provide alert dilaog with positive and negative button Negative button text makes as cancel
     */
    public static AlertDialog.Builder showDoubleButtonDialog(Context context, String message,
                                                             DialogInterface.OnClickListener positiveClickListener,
                                                             DialogInterface.OnClickListener negativeClickListener) {
        return (showDoubleButtonDialog(context, message, R.string.okay_action, R.string.cancel_action, true,
                positiveClickListener, negativeClickListener));
    }

    public static void showInformativeExitDialog(AppCompatActivity activity, String message, boolean clearData, int[] phoneIds) {
        // Records a SIM change in the global preferences before showing a dialog that can't be
        // cancelled. phoneIds needs two entries: 0 at index 0 and 1 at index 1 flag those slots.
        // OK either clears the flag and exits with data clearing, or only finishes the activity.
        Log.i("UnifiedVVM_VolteUtility", "showInformativeExitDialog");
        Preference.putBoolean("sim_changed", true, -1L);
        if (phoneIds[0] == 0) {
            Preference.putInt("sim_changed_slot_0", 0, -1L);
        }

        if (phoneIds[1] == 1) {
            Preference.putInt("sim_changed_slot_1", 1, -1L);
        }

        AlertDialog.Builder dialog = showSingleButtonDialog(activity, message, false , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (clearData) {
                    Preference.putBoolean("sim_changed", false, -1L);
                    exitApp(activity, true , phoneIds);
                } else {
                    activity.finish();
                }
            }
        });

        dialog.show();
    }

    /**
     * In some case we shows only notes section if shows only notes section then returns true
     */

    public static boolean showNotesSectionOnly(long mAccountId) {
        // True for the basic feature code when both purchase eligibility and free-trial
        // eligibility are stored as N.
        return (VolteUtility.isBasicFeatureCode(mAccountId) && VolteUtility.validatePoEligibleVal
                ("N", mAccountId) && VolteUtility.validateFtEligibleVal
                ("N", mAccountId));
    }

    /**
     * Will show permission settings dialog with given message
     */
    public static void showPermissionSettingsDialog(String message, Context context) {

        // The settings button opens this app's details page in system settings so the user can
        // grant the permission there; cancel only closes the dialog.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder
                .setMessage(message)
                .setNegativeButton(R.string.exit_button_cancel, null)
                .setPositiveButton(R.string.exit_button_settings,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                context.startActivity(new Intent(
                                        "android.settings.APPLICATION_DETAILS_SETTINGS", Uri
                                        .parse("package:" + context.getPackageName())));
                                dialog.dismiss();
                            }
                        });

        dialogBuilder.create().show();
    }

    /**
     * Will show alert dialog with positive button OK
     */
    public static AlertDialog.Builder showSingleButtonDialog(Context context, String message, DialogInterface.OnClickListener clickListener) {
        return showSingleButtonDialog(context, message, true, clickListener);
    }

    /**
     * Will show alert dialog with positive button OK
     */
    public static AlertDialog.Builder showSingleButtonDialog(Context context, String message, boolean isCancelable, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.vvm_title);
        builder.setCancelable(isCancelable);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.okay_action, clickListener);
        return builder;
    }

    /**
     * Converts given string to lower case
     */
    public static String toLowerString(String string) {
        // Locale.ENGLISH keeps results stable in locales with special case rules, such as the
        // Turkish dotless i; a null string throws.
        return string.toLowerCase(Locale.ENGLISH);
    }

    /**
     * To update the local greetings list
     */
    public static void updateGreetingsList(Context context, long accountId, boolean isDelete, boolean reset) {
        // Only refreshes when the account has a type-10 mailbox, the same type under which
        // insertGreetingsMessageInDb files greetings.
        Mailbox greetingsMailbox = Mailbox.restoreMailboxOfType(context, accountId, 10);
        if (greetingsMailbox != null) {
            Controller.getInstance(context).updateMailbox(accountId, greetingsMailbox.mId, false, false, isDelete, reset);
        }
    }

    public static void updateSalesCodePreference(Context context, int slotId) {
        // Saves a non-empty live code so getSalesCodeFromPreference can answer when a later live
        // lookup returns empty.
        String salescodeCurrent = VolteUtility.getSalescodeDsds(context, slotId);
        Log.i("UnifiedVVM_VolteUtility", "updateSalesCodePreference, salesCodeCurrent = " + salescodeCurrent);
        if (!TextUtils.isEmpty(salescodeCurrent)) {
            Preference.putString((slotId == 0) ? "sim0_salescode" : "sim1_salescode", salescodeCurrent, -1L);
        }
    }

    public static boolean validateFtEligibleVal(String checkVal, long mAccountId) {
        // Case-insensitive match against the stored fteligible value; a null checkVal gives false.
        return (checkVal != null &&
                checkVal.equalsIgnoreCase(Preference.getString("fteligible", mAccountId)));
    }

    public static boolean validatePoEligibleVal(String checkVal, long mAccountId) {
        // Case-insensitive match against the stored poeligible value; a null checkVal gives false.
        return (checkVal != null &&
                checkVal.equalsIgnoreCase(Preference.getString("poeligible", mAccountId)));
    }

    public static void viewContactDetails(String addr, AppCompatActivity context) {
        int contactId; // id of contact that matches "addr"
        Cursor cursor = null; // cursor for contact info

        // Looks up the first contact matching addr through PhoneLookup and opens it; no match or a
        // failed lookup leaves contactId at -1, and nothing is opened.
        contactId = -1;

        // set up cursor for retrieving contact info
        try {
            cursor = (context.getContentResolver())
                    .query(Uri.withAppendedPath(
                            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                            Uri.encode(addr)),
                            new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                // use first contact which matches
                contactId = cursor.getInt(0);
            }

        } catch (Exception ex) {

            ex.printStackTrace();

        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

        if (contactId == -1) {
            // could not find contact
            return;
        }

        StringBuffer sb = new StringBuffer("content://com.android.contacts/contacts/");
        sb.append(String.valueOf(contactId));
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(sb.toString()));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.activity_not_found), Toast.LENGTH_SHORT).show();
        }
    }

}
