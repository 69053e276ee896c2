/*
 * Static helpers for the voicemail UI. Device checks read system build properties through
 * SemSystemProperties and match them by substring against fixed keyword lists; isSupportingTwoPane
 * combines these with screen-width configuration. Intent factories all target VmailActivity and
 * fill extras under the keys declared here, so that activity can read back account, mailbox,
 * message, play-all and search state. Other helpers find views, set visibility while tolerating
 * null, format durations, counts and phone numbers, and check free storage. Several mutable
 * statics are process-wide and shared by every caller: the format buffer and its argument array,
 * and the multi-window and debug-pane fields.
 */
package com.samsung.vvm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.os.SemSystemProperties;
import android.os.StatFs;
import android.telephony.PhoneNumberUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.common.base.Preconditions;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.utility.IntentUtilities;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.dump.ServiceLogger;
import com.samsung.vvm.utils.Log;

import java.io.File;
import java.util.Arrays;
import java.util.Formatter;
import java.util.Locale;

public class UiUtilities {
    /**
     * Log tag used by createOpenAccountIntentArray, isMainDisplay and isLowMemory.
     */
    private static final String TAG = "UiUtilities";
    /**
     * Set as the intent action by both createPlayAllIntent overloads; ACTION_PLAY_ALL_NEW below is
     * set by both createPlayAllIntentNew overloads.
     */
    public static final String ACTION_PLAY_ALL = "com.sec.vmail.playall";
    public static final String ACTION_PLAY_ALL_NEW = "com.sec.vmail.playall.new";
    private static int debugPaneMode = 0;
    /**
     * Backing store for formatter; makeMediaPlayerTimeString empties it before each use because
     * Formatter appends rather than overwrites.
     */
    private static StringBuilder formatBuffer = new StringBuilder();
    /**
     * The locale is read once, when the class is initialized, and the formatter keeps using it.
     */
    private static Formatter formatter = new Formatter(formatBuffer, Locale.getDefault());
    /**
     * One slot for each positional value that the duration format strings may reference.
     */
    private static final Object[] formatArgs = new Object[5];
    /**
     * Matched as lower-case substrings, so a product value only has to contain a keyword, not
     * equal it.
     */
    private static final String[] foldDeviceKeywords = {"f2q", "winner", "zodiac", "victory", "q2q", "q4q", "q5q"};
    private static final String[] transEnabledDeviceKeywords = {"q5q", "b5q"};
    /**
     * Public and mutable; written by setIsInMultiWindowMode and returned by
     * isMultiWindowModeEnabled.
     */
    public static boolean mIsInMultiWindowMode = false;
    /**
     * The intent builders below pass the literals "ACCOUNT_ID" and "MAILBOX_ID" directly, so these
     * constants must keep those exact values or receivers will look under the wrong key.
     */
    public static final String EXTRA_ACCOUNT_ID = "ACCOUNT_ID";
    public static final String EXTRA_MAILBOX_ID = "MAILBOX_ID";
    public static final String EXTRA_MESSAGE_ID = "MESSAGE_ID";
    public static final String EXTRA_QUERY_STRING = "QUERY_STRING";
    public static final String EXTRA_MAILBOX_FULL = "MAILBOX_FULL";
    public static final String EXTRA_MAILBOX_ALMOST_FULL = "ALMOST_FULL";
    public static final String EXTRA_IS_PLAYALL_MODE = "PLAY_ALL_MODE";
    public static final String EXTRA_PLAYALL_UNREAD_COUNT = "PLAY_ALL_UNREAD_COUNT";
    public static final String EXTRA_SERACH_TYPE = "SEARCH_TYPE";
    public static final String EXTRA_IS_PLAY_NOTI = "IS_PLAY_NOTI";
    public static final String EMAIL_MESSAGE_MIME_TYPE = "vnd.android.cursor.item/email-message";
    public static final String EXTRA_ACCOUNT_ID_ARRAY = "ACCOUNT_IDS_ARRAY";
    public static final String EXTRA_MAILBOX_ID_ARRAY = "MAILBOX_IDS_ARRAY";
    /**
     * Captured once; isLowMemory measures free space on this volume.
     */
    private static File dataDirectory = Environment.getDataDirectory();
    private static final String[] winnerDeviceKeywords = {"winner", "zodiac"};
    private static final String[] bloomDeviceKeywords = {"bloom"};
    private static boolean multiWindowMode = false;

    /**
     * Checks ro.build.product first and then ro.product.vendor.device, returning true on the first
     * keyword found in either. A null property skips only that property's check.
     */
    public static boolean isFoldDevice() {
        String buildProduct = getBuildProduct();
        if (buildProduct != null) {
            // Locale.US keeps lower-casing independent of the device language; a Turkish locale,
            // for example, would lower-case "I" to a dotless i and could break a match.
            String lowerCase = buildProduct.toLowerCase(Locale.US);
            for (String keyword : foldDeviceKeywords) {
                if (lowerCase.contains(keyword)) {
                    return true;
                }
            }
        }
        // Reached when the first property is null or matched nothing, so a match in either
        // property is enough.
        String productVendorDevice = getProductVendorDevice();
        if (productVendorDevice != null) {
            String lowerCase2 = productVendorDevice.toLowerCase(Locale.US);
            for (String keyword : foldDeviceKeywords) {
                if (lowerCase2.contains(keyword)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * smallestScreenWidthDp is the shorter screen side and does not change on rotation. The
     * comparison is inclusive: with a threshold of 600, a 600dp screen counts as tablet UI.
     */
    public static boolean isTabletUi() {
        return Vmail.getAppContext().getResources().getConfiguration().smallestScreenWidthDp >= Vmail.getAppContext().getResources().getInteger(R.integer.threshold_two_pane);
    }

    /**
     * Same two-property scan as isFoldDevice, using its own keyword list. "q5q" appears in both
     * lists, so such a device answers true to both checks.
     */
    public static boolean isTransEnabledDevice() {
        String buildProduct = getBuildProduct();
        if (buildProduct != null) {
            String lowerCase = buildProduct.toLowerCase(Locale.US);
            for (String keyword : transEnabledDeviceKeywords) {
                if (lowerCase.contains(keyword)) {
                    return true;
                }
            }
        }
        String productVendorDevice = getProductVendorDevice();
        if (productVendorDevice != null) {
            String lowerCase2 = productVendorDevice.toLowerCase(Locale.US);
            for (String keyword : transEnabledDeviceKeywords) {
                if (lowerCase2.contains(keyword)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isSupportingTranslation() {
        return true;
    }

    public static void setIsInMultiWindowMode(boolean isInMultiWindowMode) {
        mIsInMultiWindowMode = isInMultiWindowMode;
    }

    /**
     * Case-sensitive substring test on ro.build.characteristics, so a value such as
     * "tablet,nosdcard" matches. A null property gives false.
     */
    public static boolean isTablet() {
        String deviceType = getDeviceType();
        boolean isTablet = false;
        if (deviceType == null) {
            return false;
        }
        if (deviceType.contains("tablet")) {
            isTablet = true;
        }
        return isTablet;
    }

    public static String getBuildProduct() {
        return SemSystemProperties.get("ro.build.product");
    }

    public static String getProductVendorDevice() {
        return SemSystemProperties.get("ro.product.vendor.device");
    }

    public static String getDeviceType() {
        return SemSystemProperties.get("ro.build.characteristics");
    }

    /**
     * A null activity, as when the fragment is detached, fails the instanceof test and nothing
     * happens. A host that is not an AppCompatActivity throws ClassCastException on the cast.
     */
    public static void installFragment(Fragment fragment) {
        AppCompatActivity supportActivity = (AppCompatActivity) fragment.getActivity();
        if ((supportActivity instanceof FragmentInstallable)) {
            ((FragmentInstallable) supportActivity).onInstallFragment(fragment);
        }
    }

    /**
     * Mirror of installFragment, with the same null and cast behaviour; the host gets
     * onUninstallFragment instead.
     */
    public static void uninstallFragment(Fragment fragment) {
        AppCompatActivity supportActivity = (AppCompatActivity) fragment.getActivity();
        if ((supportActivity instanceof FragmentInstallable)) {
            ((FragmentInstallable) supportActivity).onUninstallFragment(fragment);
        }
    }

    /**
     * -1 means no account: the extra is then left out, so the receiver finds no ACCOUNT_ID at all
     * rather than -1.
     */
    public static Intent createOpenAccountIntent(Context context, long accountId) {
        Intent createRestartAppIntent = IntentUtilities.createRestartAppIntent(context, VmailActivity.class);
        if (accountId != -1) {
            createRestartAppIntent.putExtra("ACCOUNT_ID", accountId);
        }
        return createRestartAppIntent;
    }

    /**
     * Same as the Context overload; the activity is passed to the restart-intent builder as its
     * context.
     */
    public static Intent createOpenAccountIntent(AppCompatActivity supportActivity, long accountId) {
        Intent createRestartAppIntent = IntentUtilities.createRestartAppIntent(supportActivity, VmailActivity.class);
        if (accountId != -1) {
            createRestartAppIntent.putExtra("ACCOUNT_ID", accountId);
        }
        return createRestartAppIntent;
    }

    /**
     * The ID array is added only when non-null. The log still runs, and Arrays.toString prints
     * "null" for a null array.
     */
    public static Intent createOpenAccountIntentArray(Context context, long accountId, long[] accountIds) {
        Intent createRestartAppIntent = IntentUtilities.createRestartAppIntent(context, VmailActivity.class);
        if (accountId != -1) {
            createRestartAppIntent.putExtra("ACCOUNT_ID", accountId);
        }
        if (accountIds != null) {
            createRestartAppIntent.putExtra(EXTRA_ACCOUNT_ID_ARRAY, accountIds);
        }
        Log.i(TAG, "createOpenAccountIntentArray accountIds = " + Arrays.toString(accountIds));
        return createRestartAppIntent;
    }

    /**
     * With accountId == -1, the result is the bare restart intent with no extras from this method.
     * Otherwise it carries the single mailbox ID as given, along with the account and mailbox
     * arrays.
     */
    public static Intent createOpenAccountPlayIntent(Context context, long accountId, long mailboxId, long messageId) {
        Intent createRestartAppIntent = IntentUtilities.createRestartAppIntent(context, VmailActivity.class);
        if (accountId != -1) {
            createRestartAppIntent.putExtra("ACCOUNT_ID", accountId);
            createRestartAppIntent.putExtra("MAILBOX_ID", mailboxId);
            // This indexes entries 0 and 1, so the account list must hold at least two IDs or this
            // throws. MAILBOX_ID and the arrays are added only when accountId is not -1.
            long[] allAccountsIdWithMailbox = Account.getAllAccountsIdWithMailbox(true);
            // The -1 placeholders are always replaced by the two lookups below before the array is
            // stored.
            long[] mailboxIds = {-1, -1};
            // Each mailbox ID is looked up as the inbox of the matching account in the returned
            // list.
            mailboxIds[0] = Mailbox.findMailboxOfType(Vmail.getAppContext(), allAccountsIdWithMailbox[0], Mailbox.TYPE_INBOX);
            mailboxIds[1] = Mailbox.findMailboxOfType(Vmail.getAppContext(), allAccountsIdWithMailbox[1], Mailbox.TYPE_INBOX);
            createRestartAppIntent.putExtra(EXTRA_ACCOUNT_ID_ARRAY, allAccountsIdWithMailbox);
            createRestartAppIntent.putExtra(EXTRA_MAILBOX_ID_ARRAY, mailboxIds);
            // Unlike the account ID, messageId is stored without a -1 check.
            createRestartAppIntent.putExtra(EXTRA_MESSAGE_ID, messageId);
            createRestartAppIntent.putExtra(EXTRA_IS_PLAY_NOTI, true);
        }
        return createRestartAppIntent;
    }

    /**
     * Carries no account or mailbox; the receiver gets only the message ID and the
     * play-notification flag.
     */
    public static Intent createOpenAccountPlayIntentGoogleFI(AppCompatActivity supportActivity, long messageId) {
        Intent createRestartAppIntent = IntentUtilities.createRestartAppIntent(supportActivity, VmailActivity.class);
        createRestartAppIntent.putExtra(EXTRA_MESSAGE_ID, messageId);
        createRestartAppIntent.putExtra(EXTRA_IS_PLAY_NOTI, true);
        return createRestartAppIntent;
    }

    public static Intent createGoogleFiIntent(AppCompatActivity supportActivity) {
        return IntentUtilities.createRestartAppIntent(supportActivity, VmailActivity.class);
    }

    /**
     * Both IDs are checked before any intent is built; -1 in either throws
     * IllegalArgumentException, which carries no message.
     */
    public static Intent createOpenMailboxIntent(AppCompatActivity supportActivity, long accountId, long mailboxId) {
        if (accountId == -1 || mailboxId == -1) {
            throw new IllegalArgumentException();
        }
        Intent createRestartAppIntent = IntentUtilities.createRestartAppIntent(supportActivity, VmailActivity.class);
        createRestartAppIntent.putExtra("ACCOUNT_ID", accountId);
        createRestartAppIntent.putExtra("MAILBOX_ID", mailboxId);
        return createRestartAppIntent;
    }

    /**
     * All three IDs must differ from -1, or IllegalArgumentException is thrown before anything is
     * built.
     */
    public static Intent createOpenMessageIntent(Context context, long accountId, long mailboxId, long messageId) {
        if (accountId == -1 || mailboxId == -1 || messageId == -1) {
            throw new IllegalArgumentException();
        }
        Intent createRestartAppIntent = IntentUtilities.createRestartAppIntent(context, VmailActivity.class);
        createRestartAppIntent.putExtra("ACCOUNT_ID", accountId);
        createRestartAppIntent.putExtra("MAILBOX_ID", mailboxId);
        createRestartAppIntent.putExtra(EXTRA_MESSAGE_ID, messageId);
        return createRestartAppIntent;
    }

    /**
     * Built with a plain explicit Intent rather than the restart helper, so no flags or extras
     * from IntentUtilities are added. The String argument is not placed in the intent.
     */
    public static Intent createPlayAllIntent(AppCompatActivity supportActivity, long accountId, long mailboxId, boolean[] mailboxFull, boolean[] mailboxAlmostFull, String str, int unreadCount) {
        Intent intent = new Intent(supportActivity, VmailActivity.class);
        intent.putExtra("ACCOUNT_ID", accountId);
        intent.putExtra("MAILBOX_ID", mailboxId);
        intent.putExtra(EXTRA_MAILBOX_FULL, mailboxFull);
        intent.putExtra(EXTRA_MAILBOX_ALMOST_FULL, mailboxAlmostFull);
        intent.putExtra(EXTRA_IS_PLAYALL_MODE, true);
        intent.putExtra(EXTRA_PLAYALL_UNREAD_COUNT, unreadCount);
        intent.setAction(ACTION_PLAY_ALL);
        return intent;
    }

    /**
     * Array form: only the ID arrays are stored, with no single ACCOUNT_ID or MAILBOX_ID extra.
     * The arrays, full flags and unread count go in unchecked.
     */
    public static Intent createPlayAllIntent(AppCompatActivity supportActivity, long[] accountIds, long[] mailboxIds, boolean[] mailboxFull, boolean[] mailboxAlmostFull, String str, int unreadCount) {
        Intent intent = new Intent(supportActivity, VmailActivity.class);
        intent.putExtra(EXTRA_ACCOUNT_ID_ARRAY, accountIds);
        intent.putExtra(EXTRA_MAILBOX_ID_ARRAY, mailboxIds);
        intent.putExtra(EXTRA_MAILBOX_FULL, mailboxFull);
        intent.putExtra(EXTRA_MAILBOX_ALMOST_FULL, mailboxAlmostFull);
        intent.putExtra(EXTRA_IS_PLAYALL_MODE, true);
        intent.putExtra(EXTRA_PLAYALL_UNREAD_COUNT, unreadCount);
        intent.setAction(ACTION_PLAY_ALL);
        return intent;
    }

    /**
     * Lighter play-all variant: there are no full or almost-full flags and no unread count, and
     * the action is ACTION_PLAY_ALL_NEW.
     */
    public static Intent createPlayAllIntentNew(AppCompatActivity supportActivity, long accountId, long mailboxId) {
        Intent intent = new Intent(supportActivity, VmailActivity.class);
        intent.putExtra("ACCOUNT_ID", accountId);
        intent.putExtra("MAILBOX_ID", mailboxId);
        intent.putExtra(EXTRA_IS_PLAYALL_MODE, true);
        intent.setAction(ACTION_PLAY_ALL_NEW);
        return intent;
    }

    public static Intent createPlayAllIntentNew(AppCompatActivity supportActivity, long[] accountIds, long[] mailboxIds) {
        Intent intent = new Intent(supportActivity, VmailActivity.class);
        intent.putExtra(EXTRA_ACCOUNT_ID_ARRAY, accountIds);
        intent.putExtra(EXTRA_MAILBOX_ID_ARRAY, mailboxIds);
        intent.putExtra(EXTRA_IS_PLAYALL_MODE, true);
        intent.setAction(ACTION_PLAY_ALL_NEW);
        return intent;
    }

    /**
     * Unless VolteUtility's carrier check returns true, a non-normal account makes checkArgument
     * throw IllegalArgumentException with the given message.
     */
    public static Intent createSearchIntent(AppCompatActivity supportActivity, long accountId, long mailboxId, String queryString, int searchType) {
        if (!VolteUtility.isGoogleFi()) {
            Preconditions.checkArgument(Account.isNormalAccount(accountId), "Can only search in normal accounts");
        }
        Intent intent = new Intent(supportActivity, VmailActivity.class);
        intent.putExtra("ACCOUNT_ID", accountId);
        intent.putExtra("MAILBOX_ID", mailboxId);
        intent.putExtra(EXTRA_QUERY_STRING, queryString);
        intent.putExtra(EXTRA_SERACH_TYPE, searchType);
        intent.setAction("android.intent.action.SEARCH");
        return intent;
    }

    /**
     * The first entries are also stored under the single-ID keys, so readers of those keys still
     * work. Empty arrays therefore throw ArrayIndexOutOfBoundsException, and the checkArgument
     * call is skipped under the same carrier condition as the single-ID overload.
     */
    public static Intent createSearchIntent(AppCompatActivity supportActivity, long[] accountIds, long[] mailboxIds, String queryString, int searchType) {
        if (!VolteUtility.isGoogleFi()) {
            Preconditions.checkArgument(VolteUtility.isValidAccountArray(accountIds), "Can only search in normal accounts");
        }
        Intent intent = new Intent(supportActivity, VmailActivity.class);
        intent.putExtra("ACCOUNT_ID", accountIds[0]);
        intent.putExtra("MAILBOX_ID", mailboxIds[0]);
        intent.putExtra(EXTRA_ACCOUNT_ID_ARRAY, accountIds);
        intent.putExtra(EXTRA_MAILBOX_ID_ARRAY, mailboxIds);
        intent.putExtra(EXTRA_QUERY_STRING, queryString);
        intent.putExtra(EXTRA_SERACH_TYPE, searchType);
        intent.setAction("android.intent.action.SEARCH");
        return intent;
    }

    /**
     * The format string picks what it needs from five positional values; for seconds = 3725 they are 1,
     * 62, 2, 3725 and 5 (hours, total minutes, minutes within the hour, total count, remainder
     * within the minute).
     */
    public static String makeMediaPlayerTimeString(Context context, long seconds, boolean shortFormat) {
        // shortFormat selects the short resource string; otherwise the long one is used. Both draw
        // on the same five arguments.
        String string = context.getString(shortFormat ? R.string.durationformatshort : R.string.durationformatlong);
        // Without this reset, each result would include the text of every earlier call.
        formatBuffer.setLength(0);
        formatArgs[0] = Long.valueOf(seconds / 3600);
        formatArgs[1] = Long.valueOf(seconds / 60);
        formatArgs[2] = Long.valueOf((seconds / 60) % 60);
        formatArgs[3] = Long.valueOf(seconds);
        formatArgs[4] = Long.valueOf(seconds % 60);
        // toString copies the buffer's current contents into a new String, so the result stays
        // intact when the next call clears the buffer.
        return formatter.format(string, formatArgs).toString();
    }

    /**
     * T is inferred from the caller's assignment; a view of another type fails with
     * ClassCastException at the call site.
     */
    public static <T extends View> T getViewOrNull(View view, int id) {
        return view.findViewById(id);
    }

    /**
     * Like getViewOrNull, but a missing id throws IllegalArgumentException instead of returning
     * null.
     */
    public static <T extends View> T getView(View view, int id) {
        return requireView(getViewOrNull(view, id));
    }

    public static <T extends View> T getViewOrNull(Activity activity, int id) {
        return activity.findViewById(id);
    }

    public static <T extends View> T getView(Activity activity, int id) {
        return requireView(getViewOrNull(activity, id));
    }

    private static <T extends View> T requireView(T view) {
        if (view != null) {
            return view;
        }
        throw new IllegalArgumentException("View doesn't exist");
    }

    /**
     * semDisplayDeviceType is absent on some builds; it then reads -1 and counts as not the main
     * display. Only type 0 is treated as main.
     */
    public static boolean isMainDisplay(Resources resources) {
        try {
            int displayType = getDisplayDeviceType(resources);
            Log.i(TAG, "display type = " + displayType);
            return displayType == 0;
        } catch (NoSuchFieldError unused) {
            Log.i(TAG, "isMainDisplay error ret = false");
            return false;
        }
    }

    /**
     * Configuration.semDisplayDeviceType, read by reflection since stock builds lack the field;
     * there it reads -1, which matches no display type.
     */
    public static int getDisplayDeviceType(Resources resources) {
        try {
            // getField finds only public fields; getInt reads the field from the live
            // Configuration, so the value follows the current display.
            return Configuration.class.getField("semDisplayDeviceType").getInt(resources.getConfiguration());
        } catch (ReflectiveOperationException e) {
            return -1;
        }
    }

    /**
     * A null view is ignored, so callers can pass optional views without checking them first.
     */
    public static void setVisibilitySafe(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * The parent view itself must be non-null; only the child found by id may be missing.
     */
    public static void setVisibilitySafe(View view, int id, int visibility) {
        setVisibilitySafe(view.findViewById(id), visibility);
    }

    public static void setVisibilitySafe(Activity activity, int id, int visibility) {
        setVisibilitySafe(activity.findViewById(id), visibility);
    }

    public static void setDebugPaneMode(int mode) {
        debugPaneMode = mode;
    }

    /**
     * The tablet branch needs both the "tablet" build characteristic and a wide enough screen. A
     * wide screen without that characteristic qualifies only through a keyword match below.
     */
    public static boolean isSupportingTwoPane() {
        return (isTablet() && isTabletUi()) || isWinnerDevice() || isFoldDevice();
    }

    /**
     * Both keywords also appear in foldDeviceKeywords, so any device matching here also makes
     * isFoldDevice return true.
     */
    public static boolean isWinnerDevice() {
        String buildProduct = getBuildProduct();
        if (buildProduct != null) {
            String lowerCase = buildProduct.toLowerCase(Locale.US);
            for (String keyword : winnerDeviceKeywords) {
                if (lowerCase.contains(keyword)) {
                    return true;
                }
            }
        }
        String productVendorDevice = getProductVendorDevice();
        if (productVendorDevice != null) {
            String lowerCase2 = productVendorDevice.toLowerCase(Locale.US);
            for (String keyword : winnerDeviceKeywords) {
                if (lowerCase2.contains(keyword)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean showTwoPaneSearchResults(Context context) {
        // Read from resources, so the answer can differ by configuration qualifiers such as screen
        // size.
        return context.getResources().getBoolean(R.bool.show_two_pane_search_result);
    }

    /**
     * This reads the mIsInMultiWindowMode field set by
     * setIsInMultiWindowMode.
     */
    public static boolean isMultiWindowModeEnabled() {
        return mIsInMultiWindowMode;
    }

    /**
     * sizeNeeded is in bytes; free space must be at least twice that, e.g. sizeNeeded = 50,000,000 needs more
     * than 100,000,000 free bytes. The debug flags force a low-memory answer without touching the
     * file system.
     */
    public static boolean isLowMemory(int sizeNeeded) {
        if (Debug.DEBUG && Debug.ENABLE_LOW_MEMORY) {
            return true;
        }
        // A new StatFs is built on each call, so the figure reflects free space at the time of the
        // call.
        StatFs statFs = new StatFs(dataDirectory.getPath());
        try {
            // Available blocks times block size gives free bytes; for example, 25,000 blocks ×
            // 4,096 = 102,400,000.
            long availableBlocksLong = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
            Log.i(TAG, "device memory low avail=" + availableBlocksLong + " memoryneed=" + (sizeNeeded * 2));
            // The test is strictly greater: with sizeNeeded = 50,000,000 and 102,400,000 bytes
            // free, 100,000,000 > 102,400,000 is false, so memory is not low.
            return (sizeNeeded * 2) > availableBlocksLong;
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
            ServiceLogger.postToNotification(Vmail.getAppContext(), e.getMessage(), true);
            return false;
        }
    }

    /**
     * With emptyForZero set, zero shows as an empty string; counts above 999 show the resource text instead
     * of the number.
     */
    public static String getMessageCountForUi(Context context, int count, boolean emptyForZero) {
        if (emptyForZero && count == 0) {
            return "";
        }
        // The boundary is exclusive: 999 shows as "999", while 1000 shows the more_than_999 text.
        if (count > 999) {
            return context.getString(R.string.more_than_999);
        }
        return Integer.toString(count);
    }

    public static String getLastTenDigitNumber(String number) {
        if (number == null) {
            return number;
        }
        // normalizeNumber strips formatting characters; for example, "+1 (555) 123-4567" becomes
        // "+15551234567".
        String normalizeNumber = PhoneNumberUtils.normalizeNumber(number);
        // Only a normalized form longer than ten characters is cut, keeping its last ten
        // ("5551234567" in the example above). Otherwise the original, unnormalized input is
        // returned as passed.
        return (normalizeNumber == null || normalizeNumber.length() <= 10) ? number : normalizeNumber.substring(normalizeNumber.length() - 10, normalizeNumber.length());
    }

    public static String getFormattedNumber(String number) {
        // The region is the country code of the default locale at call time, such as "US".
        return PhoneNumberUtils.formatNumber(number, Locale.getDefault().getCountry());
    }
}
