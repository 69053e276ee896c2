/*
 * Per-SIM voicemail settings screen as a Fragment. It reads a slot index and account id from its
 * arguments, builds a list of setting rows, and shows, hides, dims or fills each row from carrier
 * checks, account capabilities and stored preferences. The lifecycle order matters: onAttach
 * stores the context, onCreate reads the arguments, onCreateView builds the views,
 * onActivityCreated registers a Controller result listener and starts the greeting and
 * remote-setting fetches, and onResume re-runs refreshAllOptions. Callbacks in
 * SettingsResultListener update the greeting summary and close the progress dialog that opens
 * after greeting setup returns, while onClick launches the setup, subscription, password and info
 * screens with the account id attached.
 */
package com.samsung.vvm.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SubscriptionInfo;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.samsung.vvm.Controller;
import com.samsung.vvm.ControllerResultUiThreadWrapper;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.Carrier;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.att.volte.nut.SetupController;
import com.samsung.vvm.carrier.cct.volte.LegalInformationSettings;
import com.samsung.vvm.carrier.tmo.volte.cmstore.MStoreDataImporter;
import com.samsung.vvm.carrier.tmo.volte.cmstore.MStoreMessageProviderContract;
import com.samsung.vvm.carrier.tmo.volte.nut.EmailSetup;
import com.samsung.vvm.carrier.tmo.volte.nut.TranslationLayout;
import com.samsung.vvm.carrier.vzw.volte.nut.GreetingSetup;
import com.samsung.vvm.carrier.vzw.volte.nut.PasswordSetup;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.factory.ProtocolManager;
import com.samsung.vvm.messaging.MessagingControllerHelper;
import com.samsung.vvm.utils.SubscriptionManagerUtil;
import com.samsung.vvm.widget.RoundedCornerLinearLayout;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class VVMSimSpecificSettings extends Fragment implements View.OnClickListener {

    /**
     * Boolean extra that startActivityWithAccount sets to true on each activity it launches from
     * this screen.
     */
    public static final  String EXTRA_FROM_SETTINGS    = "from_settings";
    public static final  String TAG               = "UnifiedVVM_"  +    VVMSimSpecificSettings.class.getSimpleName ();

    private Controller                           controller;
    private Controller.Result                    controllerResult;
    private ProgressDialog                                progressDialog;
    private Context                               context;
    private AppCompatActivity                     activity;
    private RelativeLayout                                voicemailGreetingLayout;
    private RelativeLayout                                changePasswordLayout;
    private RelativeLayout                                basicToPremiumLayout;
    private RelativeLayout                                basicToFreeTrialLayout;
    private RelativeLayout                                freeTrialToPremiumLayout;
    private RelativeLayout                                premiumToBasicLayout;
    private RelativeLayout                                endFreeTrialLayout;
    private RelativeLayout                                mailboxLimitLayout;
    private RelativeLayout                                callerDependentGreetingLayout;
    private RelativeLayout                                transcriptionLayout;
    private RelativeLayout                                translationLayout;
    private RelativeLayout                                emailUpdateLayout;
    private RelativeLayout                                configureSimLayout;
    private RelativeLayout                                privacyPolicyLayout;
    private RelativeLayout                                legalInfoLayout;
    private TextView                   mailboxLimitSubText;
    private TextView                                emailUpdateSubText;
    private TextView                                transcriptionSubText;
    private TextView                                translationSubText;
    private TextView                   voiceGreetingSubText2;
    private View                                  privacyPolicyDivider;
    private View                                  legalInfoDivider;
    /**
     * Greeting id reported back by the greeting setup screen in onActivityResult; -1 means nothing
     * is pending. The upload and fetch callbacks close the progress dialog only once the reported
     * greeting type matches it. For example, with 2 pending, an upload of type 1 at progress 100
     * leaves the dialog open.
     */
    private long                                           pendingGreetingChecked = -1;
    private View                          cdgDivider;
    private View                          changePasswordDivider;
    private View                          mailboxLimitDivider;
    private View                                  emailUpdateDivider;
    private View                          transcriptionDivider;
    private View                          translationDivider;
    /**
     * Derived from slotIndex in readArguments and passed on to the password change and
     * subscription screens.
     */
    private int                                   subscriptionId = -1;
    /**
     * Maps a localized display name to a language tag. It is static, so every instance shares it
     * and refills it in initViews; repeated puts of the same names only overwrite.
     */
    public static HashMap<String, String> languageHashMap=new HashMap<>();
    /**
     * Built from languageHashMap while that map is still empty at class load, so it holds nothing
     * until initViews calls putAll. As a TreeMap it orders its entries by display name.
     */
    public static Map<String, String> treeMap =new TreeMap<String, String>(languageHashMap);
    /**
     * Insertion-ordered list used for the translation summary: the default title mapped to "None"
     * goes in first, then every entry of treeMap in name order. A key that is put again keeps its
     * first position, so the default entry stays at index 0 across repeated initViews calls.
     */
    public static Map<String, String> linkedMap = new LinkedHashMap<String, String>();
    public static boolean IsAttGreetingUpdate=false;
    /**
     * Set from the "sim_setting_account_id" argument, or -1 when that argument is absent.
     * onActivityCreated and the greeting row check for -1 before using it.
     */
    private long accountId = -1;
    /**
     * SIM slot taken from the "sim_slot_id" argument, read in readArguments and again in
     * onActivityCreated. Slot 0 and any other value choose different preference keys, profile URIs
     * and request codes below.
     */
    private int slotIndex = -1;

    /**
     * Second argument to disableLayout. OFF only dims a row and leaves it clickable; NONE, or any
     * value other than OFF, also makes the row unclickable and disabled.
     */
    private enum LayoutState {
        NONE, OFF
    }

    /**
     * Receives Controller results once onActivityCreated registers it inside a
     * ControllerResultUiThreadWrapper. Its methods refresh the greeting summary and the other
     * rows, and close the progress dialog.
     */
    private class SettingsResultListener extends Controller.Result {
        @Override
        public void uploadGreetingNotify(MessagingException e, long progress, long messageId, long greetingsType) {
            Log.i (TAG, "uploadGreetingNotify progress="+progress + " greetingsType="+greetingsType);
            Log.i (TAG, "uploadGreetingNotify AccountID="+accountId);

            Log.i (TAG, "uploadGreetingNotify isAluGreetingsSupported="+
                    ProtocolManager.getProtocol(accountId).getCapability(accountId).isAluGreetingsSupported());
            boolean updateGreetingsSummary = true;
            // Without ALU greeting support, the greeting type is fetched again so that
            // onActiveGreetingFetchUpdate can update the summary.
            if(!ProtocolManager.getProtocol(accountId).getCapability(accountId).isAluGreetingsSupported()){
                updateGreetingsSummary = false;
                refreshGreetingType(accountId);
                Log.i (TAG, "uploadGreetingNotify updateGreetingsSummary= "+updateGreetingsSummary);
            }
            else if(IsAttGreetingUpdate)
            {
                if(MessagingControllerHelper.IsSwitchData)
                {
                    Log.i (TAG, "DM_MobileData Wait 15 Sec");
                }
            }

            // The dialog closes on any error, or when progress reaches 100 and either no greeting
            // is pending or the uploaded type equals the pending one. For example, pending 1 with
            // an upload of type 1 at 100 closes it, while progress 60 never does.
            if (e != null || (progress == 100 && (pendingGreetingChecked == -1 || pendingGreetingChecked == greetingsType))) {
                dismissProgressDialog();
            }
            // Rows are re-evaluated after every upload notification, whether or not the dialog
            // closed.
            refreshAllOptions();
        }

        @Override
        public void clearDataNotify(long accountId) {
            // Closes any dialog and then the host activity. getActivity() is null once the
            // fragment is detached, and then the finish is skipped.
            dismissProgressDialog();
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
        @Override
        public void setGreetingNotify(MessagingException e, long account) {
            // A refresh runs only for a non-null exception that reports noException(), so a null
            // argument never refreshes. The lookup uses this fragment's accountId, not the account
            // argument.
            if (e != null && e.noException()) {
                refreshGreetingType (accountId);
            }
        }
        @Override
        public void onActiveGreetingFetchUpdate(MessagingException e, long id, long messageId, long type, boolean complete) {
            Log.i (TAG, "onActiveGreetingFetchUpdate");

            // An exception whose type is not -1 counts as an error: the dialog closes and the
            // summary keeps its current text. A null exception, or one of type -1, goes on.
            if (e != null && e.getExceptionType() != -1) {
                Log.e (TAG, "Error happened. Do not set default text");
                dismissProgressDialog();
                return;
            }

            // Starting value only; both branches below overwrite it.
            int res = R.string.volte_greeting_name;
            if (complete) {
                // When complete, the greeting type comes from the stored message for messageId,
                // not from the type argument. A missing message maps to -1, which gives the
                // telephone text.
                VmailContent.Message message = VmailContent.Message.restoreMessageWithId(context, messageId);
                int messageType = message == null ? -1 : message.mType;

                // Same mapping as refreshGreetingType: 1 gives the custom text, 2 the name text,
                // and any other value the telephone text.
                switch (messageType) {
                    case 1:
                        res = R.string.volte_greeting_custom;
                        break;
                    case 2:
                        res = R.string.volte_greeting_name;
                        break;
                    default:
                        res = R.string.volte_greeting_telephone;
                        break;
                }

                int savedChecked = message != null ? message.mType : -1;
                // The dialog closes only when the fetched greeting is the one chosen in greeting
                // setup. With nothing pending (-1), it closes only if no message was found.
                if (pendingGreetingChecked == savedChecked) {
                    dismissProgressDialog();
                }
            } else {
                // An incomplete fetch always closes the dialog, and maps the type argument with
                // the same 1/2/other rule.
                dismissProgressDialog();
                if (type == 1) {
                    res = R.string.volte_greeting_custom;
                } else if (type == 2) {
                    res = R.string.volte_greeting_name;
                } else {
                    res = R.string.volte_greeting_telephone;
                }
            }

            showGreetingSummary(res);
        }
    }

    /**
     * Sets the second line of the greeting row. It is skipped once the fragment has no activity or
     * that activity is destroyed, since callbacks can arrive after the screen has gone and
     * getResources needs an attached context.
     */
    private void showGreetingSummary(int greetingSummaryId) {
        if (getActivity() == null || getActivity().isDestroyed()) {
            return;
        }
        Log.i(TAG, "setGreetingSummary greetingSummaryId="+getResources().getString(greetingSummaryId));
        voiceGreetingSubText2.setText(getResources().getString(greetingSummaryId));
    }

    /**
     * Shows a non-cancelable dialog describing voicemail-to-text activation, with one OK button
     * that only closes it.
     */
    private void showActivationDialog() {
        AlertDialog.Builder builder = null;
        if(!VolteUtility.isTmkTmbOnSlot(context, slotIndex)){
            builder = new AlertDialog.Builder(context);
        }
        else{
            builder = new AlertDialog.Builder(context);
        }
        builder.setMessage(R.string.v2t_activation_description)
                .setCancelable(false)
                .setPositiveButton(R.string.okay_action, null);

        AlertDialog dialog = builder.create();
        dialog.show();
        // The message view exists only after show(), so link handling is attached afterwards.
        // LinkMovementMethod makes the links inside the message text tappable.
        TextView msgView = dialog.findViewById(android.R.id.message);
        msgView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Has three outcomes. If translation is unsupported, the row and its divider are hidden. If it
     * is supported and V2T is enabled, the row becomes fully active. If it is supported without
     * V2T, the row shows the default title and is dimmed and disabled. refreshAllOptions runs this
     * before updateTranslationSummaryVisibility, whose summary choice reads the row's
     * clickability.
     */
    private void updateTranslationOption() {
        if (UiUtilities.isSupportingTranslation()) {
            if(UiUtilities.isSupportingTranslation() && Controller.getInstance(Vmail.getAppContext()).getCapability(accountId).isV2TEnabled()){
                enableLayout(translationLayout);
            }
            else{
                translationSubText.setText(R.string.greetings_default_title);
                disableLayout(translationLayout, LayoutState.NONE);
            }
        } else {
            translationLayout.setVisibility(View.GONE);
            translationDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses which plan-change rows to show from the stored "dev_t" preference. Only the values
     * 5, 6 and 7 show rows; any other value changes nothing. The row text is set here through each
     * row's sim_setting_item_text child.
     */
    private void updateBasicAndPremiumOptions() {
        Log.i(TAG, "updateBasicAndPremiumOptions mAccountID ="+accountId +
                ", validateFtElig =" + VolteUtility.validateFtEligibleVal("Y", accountId) +
                ", validatePOElig =" + VolteUtility.validatePoEligibleVal("Y", accountId) +
                ", device type =" + Preference.getInt("dev_t", accountId));

        switch (Preference.getInt("dev_t", accountId)) {
            case 5:
                //FT-Eligible
                if (Preference.containsKey(accountId, "fteligible") && VolteUtility.validateFtEligibleVal("Y", accountId)) {
                    basicToFreeTrialLayout.setVisibility(View.VISIBLE);
                    TextView subFreeText = basicToFreeTrialLayout.findViewById(R.id.sim_setting_item_text);
                    subFreeText.setText(R.string.options_menu_subscribe_to_free_trial);
                }
                //PO-Eligible
                if (Preference.containsKey(accountId, "poeligible") && VolteUtility.validatePoEligibleVal("Y", accountId)) {
                    basicToPremiumLayout.setVisibility(View.VISIBLE);
                    TextView subPreText = basicToPremiumLayout.findViewById(R.id.sim_setting_item_text);
                    subPreText.setText(R.string.options_menu_subscribe_to_premium);
                }
                break;
            // For 6, only the downgrade row is shown.
            case 6:
                premiumToBasicLayout.setVisibility(View.VISIBLE);
                TextView subBasicText = premiumToBasicLayout.findViewById(R.id.sim_setting_item_text);
                subBasicText.setText(R.string.options_menu_downgrade_to_basic);
                break;
            // For 7, the end-trial row always shows. The premium row also needs the PO eligibility
            // value to validate, with no key check in this branch.
            case 7:
                //PO-Eligible
                if (VolteUtility.validatePoEligibleVal("Y", accountId)) {
                    freeTrialToPremiumLayout.setVisibility(View.VISIBLE);
                    TextView subPreText = freeTrialToPremiumLayout.findViewById(R.id.sim_setting_item_text);
                    subPreText.setText(R.string.options_menu_subscribe_to_premium);
                }
                endFreeTrialLayout.setVisibility(View.VISIBLE);
                TextView subEndText = endFreeTrialLayout.findViewById(R.id.sim_setting_item_text);
                subEndText.setText(R.string.options_menu_end_free_trial);
                break;
            default:
                break;
        }
    }

    /**
     * Carrier check by slot. This method only ever hides the row, never shows it again.
     */
    private void hideChangePasswordIfUnsupported() {
        if (!Carrier.isChangePasswordSupported(slotIndex)) {
            changePasswordLayout.setVisibility(View.GONE);
            changePasswordDivider.setVisibility(View.GONE);
        }
    }

     private void hideEmailUpdateIfUnsupported() {
        // The email row needs both the email-update capability and V2T enabled. If either is
        // missing, the row and its divider are hidden.
        if (!Controller.getInstance(Vmail.getAppContext()).getCapability(accountId).ismEmailUpdate() || !Controller.getInstance(Vmail.getAppContext()).getCapability(accountId).isV2TEnabled()) {
            emailUpdateLayout.setVisibility(View.GONE);
            emailUpdateDivider.setVisibility(View.GONE);
        }
    }

    private void refreshGreetingType(long id) {
        // With ALU support, the cached "ActiveGreeting" value is shown at once, using the same
        // 1/2/other mapping. A fetch is always started afterwards so the callback can correct it.
        // The cached value is read for this fragment's accountId, not for id.
        if (ProtocolManager.getProtocol(id).getCapability(id).isAluGreetingsSupported()) {
            int res = R.string.volte_greeting_telephone;
            long type = Preference.getLong("ActiveGreeting", accountId);
            if (type == 1) {
                res = R.string.volte_greeting_custom;
            } else if (type == 2) {
                res = R.string.volte_greeting_name;
            }
            showGreetingSummary(res);
        }
        controller.fetchActiveGreetingType(id);
    }

    /**
     * Unlike the other carrier checks, this one also sets the row visible when it is supported, so
     * the result does not depend on the row's earlier visibility.
     */
    private void updateLegalInfoVisibility() {
        if (Carrier.isLegalInformationSupported(slotIndex)) {
            legalInfoLayout.setVisibility(View.VISIBLE);
        } else {
            legalInfoLayout.setVisibility(View.GONE);
            legalInfoDivider.setVisibility(View.GONE);
        }
    }

    /**
     * With the mailbox-size feature off, the row and its divider are hidden and no text is set.
     * Otherwise the summary shows either the full message or a formatted string with the remaining
     * voicemail count from VolteUtility.
     */
    private void updateMailboxLimitSummary() {
       if (!Controller.getInstance(Vmail.getAppContext()).getCapability(accountId).isMailboxSizeFeatureOn()) {
            mailboxLimitLayout.setVisibility(View.GONE);
            mailboxLimitDivider.setVisibility(View.GONE);
            return;
        }

        if (VolteUtility.isInboxFull(accountId)) {
            mailboxLimitSubText.setText(getString(R.string.mailbox_settings_full_summary));
        } else {
            mailboxLimitSubText.setText(getString(R.string.mailbox_settings_summary,
                                VolteUtility.getRemainingVoiceMailCount(accountId)));
        }
    }

    private void hidePrivacyPolicyIfUnsupported() {
        if (!Carrier.isPrivacyUrlSupported(slotIndex)) {
            privacyPolicyLayout.setVisibility(View.GONE);
            privacyPolicyDivider.setVisibility(View.GONE);
        }
    }

   /**
    * Only hides. The null checks guard against the row or divider lookups from initViews having
    * found nothing.
    */
   private void hideTranscriptionIfUnsupported() {
        if (!Controller.getInstance(Vmail.getAppContext()).getCapability(accountId).transcriptionVisible()) {
            if (transcriptionLayout != null && transcriptionDivider != null) {
                transcriptionLayout.setVisibility(View.GONE);
                transcriptionDivider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When transcription is not visible, the translation row is hidden too. Otherwise the summary
     * is filled only if translation is supported.
     */
    private void updateTranslationSummaryVisibility(){
          if (!Controller.getInstance(Vmail.getAppContext()).getCapability(accountId).transcriptionVisible()) {
              if (translationLayout != null && translationDivider != null) {
                 translationLayout.setVisibility(View.GONE);
                 translationDivider.setVisibility(View.GONE);
              }
          }
           else {
                if(UiUtilities.isSupportingTranslation()) {
                    setTranslationSummary();
                }
           }
    }

    /**
     * Decides whether onResume may keep this screen. It returns false on any device that
     * SubscriptionManagerUtil does not report as single-SIM DSDS. Otherwise exactly one slot must
     * have setup value 3 in "sim_0" or "sim_1", and the result is true only when that slot is not
     * loaded and the other slot is. Example: sim_0 = 3, sim_1 = 1, slot 0 not loaded and slot 1
     * loaded gives true. Both values at 3, or neither at 3, gives false.
     */
    public static boolean canLoadSettings(){
        Log.d (TAG, " SIM0 loaded: "+ ConnectionManager.getInstance().isSimLoaded(0));
        Log.d (TAG, " SIM1 loaded: "+ ConnectionManager.getInstance().isSimLoaded(1));

        if(!SubscriptionManagerUtil.isSingleSimDSDSDevice()) {
            return false;
        } else {
            if(Preference.getInt("sim_0", -1) == 3 && Preference.getInt("sim_1", -1) != 3) {
                return !ConnectionManager.getInstance().isSimLoaded(0)
                        && ConnectionManager.getInstance().isSimLoaded(1);
            }

            if(Preference.getInt("sim_1", -1) == 3 && Preference.getInt("sim_0", -1) != 3) {
                return !ConnectionManager.getInstance().isSimLoaded(1)
                        && ConnectionManager.getInstance().isSimLoaded(0);
            }

            return false;
        }
    }

    /**
     * Adds the settings marker and the account id, then starts the activity for a result so that
     * onActivityResult receives requestCode. The greeting row uses 1 and the caller-dependent
     * greeting row uses 3.
     */
    private void startActivityWithAccount(Intent intent, int requestCode) {
        intent.putExtra(EXTRA_FROM_SETTINGS, true);
        intent.putExtra("accountId", accountId);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Called from onCreate. accountId and slotIndex hold the values from this fragment's
     * arguments. An accountId of -1 is only logged here, and later code checks for -1 before
     * using it.
     */
    private void readArguments() {
        Bundle args = getArguments();

         slotIndex = args.getInt("sim_slot_id");
         subscriptionId = SubscriptionManagerUtil.getSubscriptionId(slotIndex);
         accountId = args.getLong("sim_setting_account_id", -1);
         Log.i(TAG, "current account id: " + accountId + ", slot id: " + slotIndex + ", sub id:" + subscriptionId);
        if(-1 == accountId){
            Log.i(TAG, "invalid account ID");
        }
    }

    /**
     * Fills the shared language maps, then looks up every row, summary and divider view that the
     * refresh methods use. Those methods depend on these fields, so this must run first, from
     * onCreateView. It also hides either the settings block or the configure row through
     * checkSimConfiguration.
     */
    private void initViews(View v) {

        languageHashMap.put(getString(R.string.Afrikaans), "af-ZA");
        languageHashMap.put(getString(R.string.Gulf_Arabic), "ar-AE");
        languageHashMap.put(getString(R.string.Modern_Standard_Arabic), "ar-SA");
        languageHashMap.put(getString(R.string.Mandarin_Chinese_Mainland), "zh-CN");
        languageHashMap.put(getString(R.string.Traditional_Chinese), "zh-TW");
        languageHashMap.put(getString(R.string.Dutch), "nl-NL");
        languageHashMap.put(getString(R.string.Australian_English), "en-AU");
        languageHashMap.put(getString(R.string.British_English), "en-GB");
        languageHashMap.put(getString(R.string.Indian_English), "en-IN");
        languageHashMap.put(getString(R.string.New_Zealand), "en-NZ");
        languageHashMap.put(getString(R.string.Scottish_English), "en-AB");
        languageHashMap.put(getString(R.string.South_African_English), "en-ZA");
        languageHashMap.put(getString(R.string.US_English), "en-US");
        languageHashMap.put(getString(R.string.Welsh_English), "en-WL");
        languageHashMap.put(getString(R.string.Spanish), "es-ES");
        languageHashMap.put(getString(R.string.US_Spanish), "es-US");
        languageHashMap.put(getString(R.string.French), "fr-FR");
        languageHashMap.put(getString(R.string.Canadian_French), "fr-CA");
        languageHashMap.put(getString(R.string.Farsi_Persian), "fa-IR");
        languageHashMap.put(getString(R.string.German), "de-DE");
        languageHashMap.put(getString(R.string.Swiss_German), "de-CH");
        languageHashMap.put(getString(R.string.Hebrew), "he-IL");
        languageHashMap.put(getString(R.string.Indian_Hindi), "hi-IN");
        languageHashMap.put(getString(R.string.Indonesian), "id-ID");
        languageHashMap.put(getString(R.string.Italian), "it-IT");
        languageHashMap.put(getString(R.string.Japanese), "ja-JP");
        languageHashMap.put(getString(R.string.Korean), "ko-KR");
        languageHashMap.put(getString(R.string.Malay), "ms-MY");
        languageHashMap.put(getString(R.string.Portuguese), "pt-PT");
        languageHashMap.put(getString(R.string.Brazilian_Portuguese), "pt-BR");
        languageHashMap.put(getString(R.string.Russian), "ru-RU");
        languageHashMap.put(getString(R.string.Tamil), "ta-IN");
        languageHashMap.put(getString(R.string.Telugu), "te-IN");
        languageHashMap.put(getString(R.string.Turkish), "tr-TR");
        languageHashMap.put(getString(R.string.Albanian), "sq");
        languageHashMap.put(getString(R.string.Amharic), "am");
        languageHashMap.put(getString(R.string.Armenian), "hy");
        languageHashMap.put(getString(R.string.Azerbaijani), "az");
        languageHashMap.put(getString(R.string.Bengali), "bn");
        languageHashMap.put(getString(R.string.Bosnian), "bs");
        languageHashMap.put(getString(R.string.Bulgarian), "bg");
        languageHashMap.put(getString(R.string.Catalan), "ca");
        languageHashMap.put(getString(R.string.Croatian), "hr");
        languageHashMap.put(getString(R.string.Czech), "cs");
        languageHashMap.put(getString(R.string.Danish), "da-DK");
        languageHashMap.put(getString(R.string.Dari), "fa-AF");
        languageHashMap.put(getString(R.string.Estonian), "et");
        languageHashMap.put(getString(R.string.Filipino_Tagalog), "tl");
        languageHashMap.put(getString(R.string.Finnish), "fi");
        languageHashMap.put(getString(R.string.Georgian), "ka");
        languageHashMap.put(getString(R.string.Greek), "el");
        languageHashMap.put(getString(R.string.Gujarati), "gu");
        languageHashMap.put(getString(R.string.Haitian_Creole), "ht");
        languageHashMap.put(getString(R.string.Hausa), "ha");
        languageHashMap.put(getString(R.string.Hindi), "hi");
        languageHashMap.put(getString(R.string.Hungarian), "hu");
        languageHashMap.put(getString(R.string.Icelandic), "is");
        languageHashMap.put(getString(R.string.Kannada), "kn");
        languageHashMap.put(getString(R.string.Kazakh), "kk");
        languageHashMap.put(getString(R.string.Latvian), "lv");
        languageHashMap.put(getString(R.string.Lithuanian), "lt");
        languageHashMap.put(getString(R.string.Macedonian), "mk");
        languageHashMap.put(getString(R.string.Malayalam), "ml");
        languageHashMap.put(getString(R.string.Maltese), "mt");
        languageHashMap.put(getString(R.string.Mongolian), "mn");
        languageHashMap.put(getString(R.string.Norwegian), "no");
        languageHashMap.put(getString(R.string.Pashto), "ps");
        languageHashMap.put(getString(R.string.Polish), "pl");
        languageHashMap.put(getString(R.string.Romanian), "ro");
        languageHashMap.put(getString(R.string.Serbian), "sr");
        languageHashMap.put(getString(R.string.Sinhala), "si");
        languageHashMap.put(getString(R.string.Slovak), "sk");
        languageHashMap.put(getString(R.string.Slovenian), "sl");
        languageHashMap.put(getString(R.string.Somali), "so");
        languageHashMap.put(getString(R.string.Swahili), "sw");
        languageHashMap.put(getString(R.string.Swedish), "sv");
        languageHashMap.put(getString(R.string.Thai), "th-TH");
        languageHashMap.put(getString(R.string.Ukrainian), "uk");
        languageHashMap.put(getString(R.string.Urdu), "ur");
        languageHashMap.put(getString(R.string.Uzbek), "uz");
        languageHashMap.put(getString(R.string.Vietnamese), "vi");
        languageHashMap.put(getString(R.string.Welsh), "cy");


        Log.d (TAG, "languagehashmap="+languageHashMap);

        // putAll sorts the names, and linkedMap then receives the default entry ahead of them.
        treeMap.putAll(languageHashMap);
        linkedMap.put(getString(R.string.greetings_default_title),"None");
        linkedMap.putAll(treeMap);


        RoundedCornerLinearLayout parentsetlayout = v.findViewById(R.id.parent_settings);
        parentsetlayout.setRoundedCorners(15);
        parentsetlayout.setRoundedCornerColor(15,getResources().getColor(R.color.list_fill_color));

        voicemailGreetingLayout = v.findViewById(R.id.sim_voicemail_greeting_layout);
        changePasswordLayout = v.findViewById(R.id.sim_change_password_layout);
        basicToPremiumLayout = v.findViewById(R.id.basic_to_premium);
        basicToFreeTrialLayout = v.findViewById(R.id.basic_to_free_trial);
        freeTrialToPremiumLayout = v.findViewById(R.id.free_trial_to_premium);
        premiumToBasicLayout = v.findViewById(R.id.premium_to_basic);
        endFreeTrialLayout = v.findViewById(R.id.end_free_trial);
        mailboxLimitLayout = v.findViewById(R.id.sim_mailbox_limit_layout);
        callerDependentGreetingLayout = v.findViewById(R.id.sim_caller_dependent_greeting_layout);
        transcriptionLayout = v.findViewById(R.id.sim_voicemail_transcription_layout);
        translationLayout = v.findViewById(R.id.sim_voicemail_translation_layout);
        emailUpdateLayout = v.findViewById(R.id.sim_voicemail_email_update_layout);
        mailboxLimitSubText = v.findViewById(R.id.sim_mailbox_limit_sub_text);
        voiceGreetingSubText2 = v.findViewById(R.id.sim_voice_greeting_sub_text);
        transcriptionSubText = v.findViewById(R.id.sim_voicemail_transcription_sub_text);
        translationSubText = v.findViewById(R.id.sim_voicemail_translation_sub_text);
        emailUpdateSubText = v.findViewById(R.id.sim_voicemail_emailupdate_sub_text);
        // Shows the "on" text for transcription when V2T is enabled at view creation; otherwise
        // the layout's own text stays.
        if(Controller.getInstance(Vmail.getAppContext()).getCapability(accountId).isV2TEnabled()) {
            transcriptionSubText.setText(getResources().getString(R.string.voicemail_transcription_on));
        }
        legalInfoLayout = v.findViewById(R.id.others_legal_information_layout);
        legalInfoDivider = v.findViewById(R.id.standard_legal_info_divider);
        privacyPolicyLayout = v.findViewById(R.id.others_privacy_policy_layout);
        privacyPolicyDivider = v.findViewById(R.id.standard_privacy_policy_divider);
        cdgDivider = v.findViewById(R.id.standard_cdg_divider);
        changePasswordDivider = v.findViewById(R.id.standard_change_password_divider);
        mailboxLimitDivider = v.findViewById(R.id.standard_mailbox_limit_divider);
        emailUpdateDivider = v.findViewById(R.id.standard_voice_emailupdate_divider);
        transcriptionDivider = v.findViewById(R.id.standard_voice_transcription_divider);
        translationDivider = v.findViewById(R.id.standard_voice_translation_divider);
        configureSimLayout = v.findViewById(R.id.sim_configure_res_layout);
        // Must run after configureSimLayout is looked up, because it reads and changes that row.
        checkSimConfiguration(v, slotIndex);
        configureSimLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Resets SetupController's NUT parameters before each new SIM setup attempt.
                SetupController.resetNutParams();
                int requestcode;

                // Request code 2 is used for slot 0 and 3 for any other slot. onActivityResult
                // passes the code on to simSetupActivityResult.
                if(slotIndex == 0){
                    requestcode = 2;
                }
                else{
                    requestcode = 3;
                }
                Intent intent = SubscriptionManagerUtil.processSimSetup(requestcode, slotIndex, getActivity());
                // processSimSetup can return null, in which case nothing is launched.
                if(intent != null){
                    startActivityForResult(intent, requestcode);
                }
            }
        });
    }

    /**
     * Installs the layout's toolbar as the host activity's action bar, titled Settings with no
     * home or up button. The cast requires the host to be an AppCompatActivity.
     */
    private void setupToolbar (View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar (toolbar);

        ActionBar actionBar = activity.getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setTitle (R.string.Settings);
        }
    }

    /**
     * Opens the protocol's password-change screen with the settings, account, setup-type 2, slot
     * and subscription extras. It starts from the application context, which is why
     * FLAG_ACTIVITY_NEW_TASK is set, and no result comes back. A missing activity is reported with
     * a short toast.
     */
    private void launchPasswordChange() {
        try {
            Intent intent = new Intent(getActivity(), ProtocolManager.getProtocol(accountId).getPasswordChangeFromSettingsClass());
            intent.putExtra("settings", true);
            intent.putExtra("accountId", accountId);
            intent.putExtra("setup-type", 2);
            intent.putExtra("SLOT_INDEX", slotIndex);
            intent.putExtra("SUBSCRIPTION_ID", subscriptionId);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Vmail.getAppContext().startActivity(intent);
		 } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getString(R.string.activity_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the carrier's privacy URL for the slot in any app that handles ACTION_VIEW. If no app
     * handles it, a toast is shown instead.
     */
    private void openPrivacyPolicy() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Carrier.getPrivacyUrl(slotIndex)));
            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getString(R.string.activity_not_found),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Re-evaluates the rows that can change while the screen is open. It is called from onResume,
     * after a restored state in onActivityCreated, and after each greeting upload. Later steps can
     * override earlier ones: the mailbox row filled by updateMailboxLimitSummary is hidden again
     * on a slot where isAtcTlsKdoOnSlot is true.
     */
    private void refreshAllOptions() {
        updateMailboxLimitSummary();

        if (!Controller.getInstance(Vmail.getAppContext()).getCapability(accountId).cdg()) {
            callerDependentGreetingLayout.setVisibility(View.GONE);
            cdgDivider.setVisibility(View.GONE);
        }

        if(VolteUtility.isAtcTlsKdoOnSlot(context, slotIndex)){
            mailboxLimitLayout.setVisibility(View.GONE);
            mailboxLimitDivider.setVisibility(View.GONE);
        }

        hideEmailUpdateIfUnsupported();
        hideTranscriptionIfUnsupported();
        updateTranslationOption();
        updateTranslationSummaryVisibility();

        // Listeners are bound at the end of every pass; setting the same listener again replaces
        // it.
        setClickListeners();

    }

    /**
     * Started without a request code, so onActivityResult receives nothing from it.
     */
    private void launchEmailSetup() {
        Intent intent = new Intent(getActivity(), EmailSetup.class);
        intent.putExtra("accountId", accountId);
        startActivity(intent);
    }

    /**
     * Also started without a request code; only the account id is passed.
     */
    private void launchTranslationSetup() {
        Intent intent = new Intent(getActivity(), TranslationLayout.class);
        intent.putExtra("accountId", accountId);
        startActivity(intent);
    }

    /**
     * Binds this fragment as the click handler for each row. The transcription and translation
     * rows are null-checked; the others are used as found in the layout.
     */
    private void setClickListeners() {
        voicemailGreetingLayout.setOnClickListener(this);
        changePasswordLayout.setOnClickListener(this);
        basicToFreeTrialLayout.setOnClickListener(this);
        basicToPremiumLayout.setOnClickListener(this);
        freeTrialToPremiumLayout.setOnClickListener(this);
        premiumToBasicLayout.setOnClickListener(this);
        endFreeTrialLayout.setOnClickListener(this);
        mailboxLimitLayout.setOnClickListener(this);
        callerDependentGreetingLayout.setOnClickListener(this);
        emailUpdateLayout.setOnClickListener(this);
        if (transcriptionLayout != null) {
            transcriptionLayout.setOnClickListener(this);
        }
        if (translationLayout != null) {
            translationLayout.setOnClickListener(this);
        }
        privacyPolicyLayout.setOnClickListener(this);
        legalInfoLayout.setOnClickListener(this);
    }

    /**
     * Asks the Controller for the password length limits and the allowed greeting length for the
     * account. It is only called from onActivityCreated, with a valid account id.
     */
    void fetchRemoteSettings() {
        Controller.getInstance(Vmail.getAppContext()).getMinMaxPasswordInfo(accountId, true, true);
        Controller.getInstance(Vmail.getAppContext()).fetchGreetingsAllowedLength(accountId, true, true);
    }

    /**
     * Runs after onCreateView, so the views from initViews already exist. The listener is
     * registered through a wrapper that is given a Handler bound to this thread's looper.
     * controllerResult keeps the wrapper so that onDestroyView can remove the same object.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        controller = Controller.getInstance(Vmail.getAppContext());
        ControllerResultUiThreadWrapper wrapper = new ControllerResultUiThreadWrapper<>(new Handler(), new SettingsResultListener());
        controllerResult = wrapper;
        controller.addResultCallback(wrapper);
        // slotIndex is read again from this fragment's arguments.
        slotIndex = getArguments().getInt("sim_slot_id");

        // On a restored state, the rows are refreshed here as well as in onResume.
        if (savedInstanceState != null) {
            refreshAllOptions();
        }

        // Everything account-specific is skipped for an invalid account id.
        if (accountId != -1) {
            // Shows the cached greeting first when ALU is supported; the fetch callback then
            // updates it.
            refreshGreetingType(accountId);
            hideChangePasswordIfUnsupported();
            Log.d(TAG, "Salescode dsds="+VolteUtility.getSalescodeDsds(context, slotIndex));
            // Plan-change rows are not evaluated when the slot's sales code is "CCT".
            if(!VolteUtility.getSalescodeDsds(context, slotIndex).equals("CCT")) {
                updateBasicAndPremiumOptions();
            }
            fetchRemoteSettings();
            hidePrivacyPolicyIfUnsupported();

            updateLegalInfoVisibility();
            hideEmailUpdateIfUnsupported();
            hideTranscriptionIfUnsupported();
            updateTranslationSummaryVisibility();


        }
    }

    /**
     * Treats a slot as set up when its preference equals 3: "sim_0" for slot 0 and "sim_1" for any
     * other slot. If the slot is set up and the carrier is supported, the configure row is hidden;
     * in every other case the settings block is hidden. If the carrier is unsupported and the slot
     * has subscription info, the configure row shows a not-supported message with the carrier name
     * and is dimmed and disabled. An unsupported slot without info keeps the default setup text.
     */
    public void checkSimConfiguration(View rootView, int slotId) {

        Log.i(TAG, "checkSimConfiguration PreferenceKey.SIM0 value : " + Preference.getInt("sim_0", -1));
        Log.i(TAG, "checkSimConfiguration PreferenceKey.SIM1 value : " + Preference.getInt("sim_1", -1));

        boolean setup_success = false;

        if(slotId == 0) {
            setup_success = Preference.getInt("sim_0", -1) == 3;
        }
        else{
            setup_success = Preference.getInt("sim_1", -1) == 3;
        }

        boolean isSupported = VolteUtility.isCarrierSupported(context, slotId);

        Log.i(TAG, "checkSimConfiguration, setup_success "+ setup_success+", isSupported = "+isSupported+", slotId = "+slotId);
        TextView subTextView = configureSimLayout.findViewById(R.id.sim_setup_sim_sub_text);
        subTextView.setText(R.string.setup_sim_sub_text);

        if(setup_success && isSupported){
            configureSimLayout.setVisibility(View.GONE);
            Log.i(TAG, "SIM: "+slotId + " is configured");
        }
        else{
            Log.i(TAG, "SIM: "+slotId + " is not configured");
            RelativeLayout settings_layout = rootView.findViewById(R.id.sim_setting_res_layout);
            settings_layout.setVisibility(View.GONE);
            SubscriptionInfo info = SubscriptionManagerUtil.getSubscriptionInfoForSlotIndex(slotId);
            Log.i(TAG, "checkSimConfiguration, info = "+info);
            if(!isSupported && info != null) {
                subTextView.setText(getResources().getString(R.string.vvm_not_supported_msg, info.getCarrierName()));
                configureSimLayout.setEnabled(false);
                configureSimLayout.setClickable(false);
                configureSimLayout.setAlpha(0.4f);
            }
        }
    }

    /**
     * Creates and shows a non-cancelable dialog only when none exists, so repeated calls keep the
     * first one. dismissProgressDialog clears the field again.
     */
    protected void createProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = VolteUtility.createProgressDialog(message, false, context);
            progressDialog.show();
        }
    }

    /**
     * Used with NONE by updateTranslationOption; enableLayout restores alpha 1 and click handling.
     */
    public void disableLayout(RelativeLayout layout, LayoutState layoutState) {
        layout.setAlpha(.4f);
        if (layoutState != LayoutState.OFF) {
            layout.setClickable(false);
            layout.setEnabled(false);
        }
    }

    /**
     * Dismisses the dialog and clears the field only while the dialog is showing. Further calls do
     * nothing once the field is null.
     */
    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void enableLayout(RelativeLayout layout) {
        layout.setAlpha(1f);
        layout.setClickable(true);
        layout.setEnabled(true);
    }

    /**
     * Every result, whatever its code, is first handed to simSetupActivityResult. Code 1 is
     * greeting setup. A RESULT_OK stores the chosen greeting id in pendingGreetingChecked. When
     * "default_greeting_prev_checked" is 0 or absent, it also opens a wait dialog that the
     * greeting callbacks close.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SubscriptionManagerUtil.simSetupActivityResult(requestCode, resultCode, data, getActivity());
        switch (requestCode) {
            case 1: {
                if (resultCode == AppCompatActivity.RESULT_OK) {
                    // Missing data leaves nothing pending (-1).
                    pendingGreetingChecked = data != null ? data.getIntExtra("greeting_setup_checked_id", -1) : -1;
                    if (data != null && data.getIntExtra("default_greeting_prev_checked", 0) == 0) {
                        createProgressDialog(getString(R.string.please_wait));
                    }
                }
            }
        }
    }

    /**
     * Keeps the host context and activity for dialogs, utilities and the finish in
     * setTranslationSummary. The cast requires an AppCompatActivity host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = (AppCompatActivity) context;
    }

    /**
     * Dispatches row clicks by view id. Ids that match no case are ignored.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.sim_voicemail_greeting_layout:
                // A missing SIM is checked before airplane mode, and airplane mode only counts as
                // an error when Wi-Fi is off. Either error shows a dialog and nothing is launched.
                int errMsg = 0;
                if(null != ConnectionManager.getInstance() && ConnectionManager.getInstance().isSimAbsentOnSlot(slotIndex)){
                    errMsg = R.string.errmsg_sim_absent;
                }
                else if(null != ConnectionManager.getInstance() && ConnectionManager.getInstance().isAirplaneModeOn() && !ConnectionManager.getInstance().isWiFiOn()) {
                    errMsg = R.string.errmsg_airplane_mode_on;
                }
                if(errMsg != 0){
                    showsimerrorDialog(getString(errMsg));
                }
                else if (-1 == accountId) {
                    Toast.makeText(context, "Invalid account", Toast.LENGTH_SHORT).show();
                }
                else {
                    // Request code 1 routes the result to the greeting branch of onActivityResult.
                    startActivityWithAccount (new Intent(getActivity(), GreetingSetup.class), 1);
                }
                break;

            case R.id.sim_change_password_layout:
                // For the "ATT" sales code, or when isTmkTmbOnSlot is true, connectivity is
                // checked first. Airplane mode without Wi-Fi offers to open the connection
                // settings, a missing SIM shows a toast, and only otherwise does the protocol's
                // password screen open. Other carriers open PasswordSetup directly, with no
                // extras.
                if(VolteUtility.getSalescodeDsds(context, slotIndex).equals("ATT") || VolteUtility.isTmkTmbOnSlot(context, slotIndex)){
                    if(null != ConnectionManager.getInstance()) {
                        if (ConnectionManager.getInstance().isAirplaneModeOn() && !ConnectionManager.getInstance().isWiFiOn()) {
                            showPassworderrorDialog(getString(R.string.airplane_modeOn_error_string));
                            return;
                        } else if (ConnectionManager.getInstance().isSimAbsentOnSlot(slotIndex)) {
                            Toast.makeText(context, R.string.vvm_wifi_no_sim_card, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    launchPasswordChange();
                }
                else {
                    intent = new Intent(getActivity(), PasswordSetup.class);
                    startActivity(intent);
                }
                break;

            // Each plan row passes a fixed plan value to performUpgradeDowngrade: free trial 2,
            // end trial 4, either premium row 1, and downgrade 5.
            case R.id.basic_to_free_trial:
                performUpgradeDowngrade(2);
                break;

            case R.id.end_free_trial:
                performUpgradeDowngrade(4);
                break;

            case R.id.free_trial_to_premium:
            case R.id.basic_to_premium:
                performUpgradeDowngrade(1);
                break;

            case R.id.premium_to_basic:
                performUpgradeDowngrade(5);
                break;

            // Clicking the mailbox row only recomputes its summary.
            case R.id.sim_mailbox_limit_layout:
                updateMailboxLimitSummary();
                break;

            case R.id.sim_caller_dependent_greeting_layout:
                try {
                    // The class is loaded by name. If it cannot be found, Class.forName throws
                    // ClassNotFoundException, which is only logged, and nothing opens.
                    Intent intentCdg = new Intent(getActivity(), Class.forName("com.samsung.vvm.carrier.vzw.volte.cdg.CdgList"));
                    intentCdg.putExtra("accountId", accountId);
                    startActivityWithAccount(intentCdg, 3);
                } catch (ClassNotFoundException e) {
                    Log.i(TAG, "onClick() - error: " + e.getMessage());
                }
                break;
            case R.id.others_privacy_policy_layout:
                openPrivacyPolicy();
                break;

            case R.id.others_legal_information_layout:
                intent = new Intent(getActivity(), LegalInformationSettings.class);
                startActivity(intent);
                break;


             case R.id.sim_voicemail_email_update_layout:
                launchEmailSetup();
                break;


            // Only shows the activation dialog while V2T is off; with V2T on, the click does
            // nothing.
            case R.id.sim_voicemail_transcription_layout:
                if(!VolteUtility.isV2TEnabled(context, accountId))
                {
                    showActivationDialog();
                }
                break;

            case R.id.sim_voicemail_translation_layout:
                launchTranslationSetup();
                break;
        }
    }
 /**
  * Fills the translation summary. With no cached "language_name", it reads the v2t_language tag
  * from the MStore profile row stored as "vvmRowId". It then looks up the tag's display name in
  * linkedMap and caches both the name and its position as "trans_type". With a cached name, it
  * shows that name, or the default title if the row was made unclickable.
  */
 public void setTranslationSummary() {
        Uri conturi=null;
        long vvmRowId = Preference.getLong("vvmRowId", accountId);
        Log.i(TAG, "mstore row id="+vvmRowId);
        Log.d(TAG, "Language_name="+Preference.getString("language_name", accountId));

        if(Preference.getString("language_name", accountId) == null){
            Log.d(TAG, "mslotid="+slotIndex);
            // Slot 0 and slot 1 use different profile URIs; any other slot leaves the URI null.
            if(slotIndex == 0)
                conturi= ContentUris.withAppendedId (MStoreMessageProviderContract.CONTENT_URI_MSTORE_PROFILE, vvmRowId);
            else if(slotIndex == 1)
                conturi= ContentUris.withAppendedId (MStoreMessageProviderContract.CONTENT_URI_MSTORE_PROFILE_SLOT2, vvmRowId);



            Cursor cursor= MStoreDataImporter.queryMStoreDatabase(conturi,null,null,null,
                    null, context);
            try {
                // Needs a row and the v2t_language column; without them the translation row is
                // hidden.
                if (cursor != null && cursor.moveToNext() && cursor.getColumnIndex("v2t_language") != -1) {
                    String transtype = cursor.getString(cursor.getColumnIndex("v2t_language"));
                    Log.i(TAG, "transType=" + transtype);
                    String transtext = "";
                    // A null tag, the text "null" or the default sort option all show the default
                    // title.
                    if (transtype != null && !"null".equalsIgnoreCase(transtype) && !transtype.equals(getString(R.string.sort_by_default_option))) {
                        int index = 0;
                        // Walks linkedMap in order, counting positions from 0, where the default
                        // entry sits. For example, if three entries come before the one whose
                        // value is the tag, 3 is stored as trans_type. No match leaves the summary
                        // empty and nothing cached.
                        for (Map.Entry<String, String> entry : linkedMap.entrySet()) {
                            if (entry.getValue().equals(transtype)) {
                                Log.i(TAG, "index=" + index);
                                transtext = entry.getKey();
                                Log.i(TAG, "transtext=" + transtext);
                                Preference.putString("language_name", transtext, accountId);
                                Preference.putInt("trans_type", index, accountId);
                                break;
                            }
                            index = index + 1;
                        }
                        translationSubText.setText(transtext);
                    } else {
                        translationSubText.setText(R.string.greetings_default_title);
                    }
                } else {
            translationLayout.setVisibility(View.GONE);
                }
            } finally {
                // The cursor is closed on every path through the try.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
    }
    else{
            // If the fragment is detached or its activity is destroyed, the stored activity is
            // finished and the settings screen is relaunched for this account instead of updating
            // views.
            if(getActivity() == null || getActivity().isDestroyed()){
                activity.finish();
                VolteUtility.launchSettings (activity, accountId);
                return;
            }

            // A row that updateTranslationOption disabled shows the default title instead of the
            // cached name.
            if(!translationLayout.isClickable()){
                translationSubText.setText(R.string.greetings_default_title);
            }
            else{
                translationSubText.setText(Preference.getString("language_name", accountId));
            }
    }
}

    /**
     * Warning dialog. Cancel closes it; the settings button opens the system connection settings
     * screen by explicit component name and then closes the dialog.
     */
    public void showPassworderrorDialog(String msg)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.warning_title);
        dialogBuilder.setMessage(msg)
                .setNegativeButton(R.string.exit_button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.exit_button_settings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent();
                        ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.Settings$ConnectionsSettingsActivity");
                        intent.setComponent(cn);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }
     /**
      * Dialog with the app title, the given message and one OK button that closes it.
      */
     public void showsimerrorDialog(String msg)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.vvm_title);
        dialogBuilder.setMessage(msg)
                .setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }
    /**
     * Arguments are read here, before onCreateView, so that initViews and checkSimConfiguration
     * see the account and the slot.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate (R.layout.vvm_sim_specific_settings, null);
        setupToolbar(view);
        initViews(view);

        return view;
    }

    /**
     * Undoes onActivityCreated: it closes any dialog and removes the same wrapper object that was
     * registered, so no further results reach views that are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissProgressDialog();
        controller.removeResultCallback(controllerResult);
    }

    /**
     * Leaves the screen by popping the back stack when canLoadSettings is false on a single-SIM or
     * single-SIM DSDS device, and no refresh runs after the pop. On other devices, or when
     * canLoadSettings returns true, all rows are refreshed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!canLoadSettings() && (SubscriptionManagerUtil.isSingleSimDevice() || SubscriptionManagerUtil.isSingleSimDSDSDevice())) {
            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                fm.popBackStack();
            }
            return;
        }
         refreshAllOptions();

    }

    /**
     * Builds the subscription controller intent for the plan value and adds the account, slot and
     * subscription. It starts that intent from the host activity and then finishes the activity,
     * so this screen does not stay behind it.
     */
    protected void performUpgradeDowngrade(int plan) {
        Intent intent = VolteUtility.getSubscriptionControllerIntent(getActivity(), false, false, plan);
        intent.putExtra("accountId", accountId);
        intent.putExtra("SLOT_INDEX", slotIndex);
        intent.putExtra("SUBSCRIPTION_ID", subscriptionId);
        Log.i(TAG, "performUpgradeDowngrade plan=" + plan + " slotId=" + slotIndex + " subId=" + subscriptionId);
        getActivity().startActivity(intent);
        getActivity().finish();
    }


}
