/*
 * Lets the user choose which SIM slots, 0 and 1, get voicemail set up, and writes the choice to
 * preferences stored without an account. checkSimStates runs on create and on every resume. It
 * resets both slot preferences and decides for each slot whether setup is possible from SIM
 * readiness, subscription presence and the VolteUtility carrier checks. It then shows or hides
 * each card and binds the click handlers. updateSimRow disables slots whose carrier is unsupported
 * and records a slot that is not the default data SIM in dataSwitchSlot. onContinueClick stores
 * the checked slots and the data switching flag, then finishes with RESULT_OK.
 */
package com.samsung.vvm.carrier.vzw.volte.nut;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import com.samsung.vvm.R;
import com.samsung.vvm.SimManager;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

public class SetupVoicemailActivity extends AppCompatActivity {

    private CheckBox sim0CheckBox;
    private CheckBox sim1CheckBox;
    private TextView sim0SubText;
    private TextView sim1SubText;
    private Group sim0Group;
    private Group sim1Group;
    /**
     * Per-slot setup flags, recomputed by each checkSimStates call. A true value implies the
     * slot's SubscriptionInfo was non-null.
     */
    private Boolean canSetupSim0 = false;
    private Boolean canSetupSim1 = false;
    private View sim0Overlay;
    private View sim1Overlay;
    /**
     * The slot that needs a data switch, or -1 when none. It is set by updateSimRow and read by
     * onContinueClick.
     */
    private int dataSwitchSlot = -1;

    private static final String TAG = "UnifiedVVM_SetupVoicemailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_voicemail);
        sim0CheckBox = findViewById(R.id.tv_sim_0);
        sim1CheckBox = findViewById(R.id.tv_sim_1);
        sim0SubText = findViewById(R.id.sim_0_sub_text);
        sim1SubText = findViewById(R.id.sim_1_sub_text);
        sim0Group = findViewById(R.id.group_1);
        sim1Group = findViewById(R.id.group_2);
        sim0Overlay = findViewById(R.id.sim_0_overlay);
        sim1Overlay = findViewById(R.id.sim_1_overlay);
        checkSimStates();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecking on every resume reflects SIM changes made while the screen was hidden, and
        // also resets the stored slot choices.
        checkSimStates();
    }

    private void checkSimStates() {
        // 1: unchecked, stored without an account (-1)
        Preference.putInt("sim_0", 1, -1L);
        Preference.putInt("sim_1", 1, -1L);
        TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        boolean canCheckSim0 = false;
        final SubscriptionInfo subscriptionInfo0 = SubscriptionManagerUtil.getSubscriptionInfoForSlotIndex(0);
        // A slot qualifies only if its SIM is ready and a subscription exists for it. This null
        // check is what lets the card code use subscriptionInfo without checking it again.
        if (tMgr.getSimState(0)
                == TelephonyManager.SIM_STATE_READY && subscriptionInfo0 != null) {
            canCheckSim0 = true;
        }
        canSetupSim0 = canCheckSim0;
        Log.i(TAG,
                "sim state(0) = " + tMgr.getSimState(0)
                        + ", canSetupSim0 = " + canSetupSim0);

        boolean canCheckSim1 = false;
        final SubscriptionInfo subscriptionInfo1 = SubscriptionManagerUtil.getSubscriptionInfoForSlotIndex(1);
        if (tMgr.getSimState(1)
                == TelephonyManager.SIM_STATE_READY && subscriptionInfo1 != null) {
            canCheckSim1 = true;
        }
        canSetupSim1 = canCheckSim1;
        Log.i(TAG,
                "sim state(1) = " + tMgr.getSimState(1)
                        + ", canSetupSim1 = " + canSetupSim1);

        final int subId1 = SubscriptionManagerUtil.getSubscriptionId(0);
        final int subId2 = SubscriptionManagerUtil.getSubscriptionId(1);
        // This filter only narrows slots that already qualify. When isTMODevice holds, a slot also
        // needs isTmkTmbOnSlot. When isXaa holds and slot 0's subscription passes isDocomo, only
        // slot 0 can remain. Otherwise, slots passing isTmkTmbOnSlot are excluded, and slot 1 is
        // also excluded when its subscription passes isDocomo.
        if (VolteUtility.isTMODevice()) {
            canSetupSim0 = canSetupSim0 && VolteUtility.isTmkTmbOnSlot(this, 0);
            canSetupSim1 = canSetupSim1 && VolteUtility.isTmkTmbOnSlot(this, 1);
        } else if (VolteUtility.isXaa() && VolteUtility.isDocomo(subId1)) {
            canSetupSim0 = canSetupSim0 && VolteUtility.isDocomo(subId1);
            canSetupSim1 = false;
        } else {
            canSetupSim0 = canSetupSim0 && !VolteUtility.isTmkTmbOnSlot(this, 0);
            canSetupSim1 = canSetupSim1 && !VolteUtility.isTmkTmbOnSlot(this, 1)
                    && !VolteUtility.isDocomo(subId2);
        }
        // Counts slots that are both set-upable and carrier supported. Example: slot 0 qualifies,
        // and slot 1 qualifies but is unsupported, so the count is 1 and the single-SIM
        // description is shown.
        int supportedSims = 0;
        if (canSetupSim0 && VolteUtility.isCarrierSupported(this, 0)) {
            supportedSims++;
        }
        if (canSetupSim1 && VolteUtility.isCarrierSupported(this, 1)) {
            supportedSims++;
        }
        if (supportedSims <= 1) {
            ((TextView) findViewById(R.id.setup_voicemail_desc)).setText(
                    R.string.setup_voicemail_single_desc_text);
        }
        // Cards for slots that cannot be set up are hidden. A visible card can still be disabled
        // by updateSimRow when its carrier is unsupported.
        showSim0Card(canSetupSim0, subscriptionInfo0);
        showSim1Card(canSetupSim1, subscriptionInfo1);
        bindContinueButton(supportedSims);
        // Tapping a card's overlay toggles its checkbox.
        sim0Overlay.setOnClickListener(this::onSim0OverlayClick);
        sim1Overlay.setOnClickListener(this::onSim1OverlayClick);
    }

    private void bindSimCard(int slotId, SubscriptionInfo subscriptionInfo) {
        if (slotId == 0) {
            updateSimRow(sim0Overlay, sim0Group, sim0SubText, subscriptionInfo, slotId);
        } else {
            updateSimRow(sim1Overlay, sim1Group, sim1SubText, subscriptionInfo, slotId);
        }
    }

    private void updateSimRow(View simOverlay, Group simGroup, TextView simTextView,
            SubscriptionInfo subscriptionInfo, int slotId) {
        Context context = Vmail.getAppContext();
        // Both slots' sales codes are read on each call, and comparing them decides whether the
        // non-primary SIM note applies.
        final String salesCodeSim0 = VolteUtility.getSalescodeDsds(context, 0);
        final String salesCodeSim1 = VolteUtility.getSalescodeDsds(Vmail.getAppContext(), 1);
        boolean isCarrierSupported = VolteUtility.isCarrierSupported(this, slotId);
        // For an unsupported carrier, the group and overlay are disabled, a message naming the
        // carrier is shown, and each view the group references is dimmed to half alpha. Returning
        // here leaves dataSwitchSlot untouched.
        if (!isCarrierSupported) {
            simGroup.setEnabled(false);
            simOverlay.setEnabled(false);
            simTextView.setAlpha(0.7f);
            simTextView.setVisibility(View.VISIBLE);
            simTextView.setText(getString(R.string.vvm_not_supported_msg,
                    subscriptionInfo.getCarrierName()));
            for (int id : simGroup.getReferencedIds()) {
                findViewById(id).setAlpha(0.5f);
            }
            return;
        }
        // When the two sales codes differ and this slot is not the default data SIM's slot, the
        // slot is recorded as needing a data switch and a note naming its carrier is shown.
        // Example: with the data SIM in slot 0, binding slot 1 sets dataSwitchSlot to 1.
        if (!salesCodeSim0.equalsIgnoreCase(salesCodeSim1)) {
            int dataSimSlotIndex = SubscriptionManagerUtil.getSimSlotIndex(
                    SubscriptionManagerUtil.getDefaultDataSubscriptionId());
            if (dataSimSlotIndex != slotId) {
                dataSwitchSlot = slotId;
                simGroup.setEnabled(true);
                simOverlay.setEnabled(true);
                simTextView.setAlpha(0.7f);
                simTextView.setVisibility(View.VISIBLE);
                simTextView.setText(
                        getString(R.string.vvm_non_primary_sim_text, subscriptionInfo.getCarrierName()));
            }
        } else {
            // Equal sales codes hide the note.
            simTextView.setVisibility(View.GONE);
        }
    }

    private Drawable loadSimIcon(SubscriptionInfo subscriptionInfo) {
        Drawable ret;
        try {
            // Falls back to a bundled SIM card drawable when the icon setting is not found.
            ret = SimManager.getIcon(getApplicationContext(), subscriptionInfo.getSimSlotIndex());
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            ret = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_sim_card_green_24dp);
        }
        return ret;
    }

    private void onContinueClick(View view) {
        final boolean sim0Checked = sim0CheckBox.isChecked();
        final boolean sim1Checked = sim1CheckBox.isChecked();
        Log.i(TAG,
                "continue onClick, sim0Checked = " + sim0Checked
                        + ", sim1Checked = " + sim1Checked);

        // Rejects the case where no slot is checked, and the case where both are checked but
        // neither slot can be set up.
        if ((!sim0Checked && !sim1Checked) || (sim0Checked && sim1Checked && !canSetupSim0
                && !canSetupSim1)) {
            Toast.makeText(this, "Select at least 1 sim", Toast.LENGTH_SHORT).show();
            return;
        }
        // 2: checked
        if (sim0Checked && canSetupSim0) {
            Preference.putInt("sim_0", 2, -1L);
        }
        if (sim1Checked && canSetupSim1) {
            Preference.putInt("sim_1", 2, -1L);
        }
        // Set when a checked slot is the one updateSimRow recorded. This screen only ever writes
        // true to "data_switching", and checkSimStates does not reset it.
        if (sim0Checked && dataSwitchSlot == 0) {
            Preference.putBoolean("data_switching", true,
                    -1L);
            Log.d(TAG,
                    "sim0 : " + Preference.getBoolean("data_switching",
                            -1L));
        }
        if (sim1Checked && dataSwitchSlot == 1) {
            Preference.putBoolean("data_switching", true,
                    -1L);
            Log.d(TAG,
                    "sim1 : " + Preference.getBoolean("data_switching",
                            -1L));
        }
        setResult(android.app.Activity.RESULT_OK);
        finish();
    }

    private void onSim0OverlayClick(View view) {
        // performClick toggles the checkbox and runs its listeners, just as a direct tap would.
        sim0CheckBox.performClick();
    }

    private void onSim1OverlayClick(View view) {
        sim1CheckBox.performClick();
    }

    private void bindContinueButton(int supportedSims) {
        Button btnContinue = findViewById(R.id.btn_continue);
        btnContinue.setOnClickListener(this::onContinueClick);
    }

    private void showSim0Card(boolean visible, SubscriptionInfo subscriptionInfo) {
        ImageView sim0Icon = findViewById(R.id.sim0Icon);
        TextView sim0Title = findViewById(R.id.sim_0_main_text);
        // Any exception while filling the card is printed and swallowed, so the card stays visible
        // even if its title, icon or row state was not set.
        if (visible) {
            sim0Group.setVisibility(View.VISIBLE);
            try {
                // The carrier name is trimmed before display. A null name leaves the layout's
                // title in place.
                if (subscriptionInfo.getCarrierName() != null) {
                    sim0Title.setText(subscriptionInfo.getCarrierName().toString().trim());
                }
                sim0Icon.setImageDrawable(loadSimIcon(subscriptionInfo));
                bindSimCard(0, subscriptionInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            sim0Group.setVisibility(View.GONE);
        }
    }

    /**
     * Works the same way as showSim0Card, for slot 1.
     */
    private void showSim1Card(boolean visible, SubscriptionInfo subscriptionInfo) {
        ImageView sim1Icon = findViewById(R.id.sim1Icon);
        TextView sim1Title = findViewById(R.id.sim_1_main_text);
        if (visible) {
            sim1Group.setVisibility(View.VISIBLE);
            try {
                if (subscriptionInfo.getCarrierName() != null) {
                    sim1Title.setText(subscriptionInfo.getCarrierName().toString().trim());
                }
                sim1Icon.setImageDrawable(loadSimIcon(subscriptionInfo));
                bindSimCard(1, subscriptionInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            sim1Group.setVisibility(View.GONE);
        }
    }
}
