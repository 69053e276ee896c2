/*
 * Lists setup and carrier screens by name and opens the one tapped, so each screen can be reached
 * directly. onCreate fills the list from a string array, and onListItemClick maps the tapped row's
 * position to a target activity. A few rows instead show a chooser dialog whose pick sets intent
 * extras before its activity is launched. Row order in the array and the case numbers in the
 * switch must stay in step, because the mapping goes by position only.
 */
package com.samsung.vvm.activity.setup;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.AttLaunchActivity;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.vzw.volte.freetrial.FreeTrialEndAlert;
import com.samsung.vvm.carrier.vzw.volte.freetrial.SubscriptionOffer;
import com.samsung.vvm.carrier.vzw.volte.nut.DeclineEula;
import com.samsung.vvm.carrier.vzw.volte.nut.GreetingSetup;
import com.samsung.vvm.carrier.vzw.volte.nut.GreetingsRecorder;
import com.samsung.vvm.carrier.vzw.volte.nut.LanguageSetup;
import com.samsung.vvm.carrier.vzw.volte.nut.LanguageSetupAtcTlsKdo;
import com.samsung.vvm.carrier.vzw.volte.nut.NonVolteSimSupport;
import com.samsung.vvm.carrier.vzw.volte.nut.NutErrorActivity;
import com.samsung.vvm.carrier.vzw.volte.nut.PasswordSetup;
import com.samsung.vvm.carrier.vzw.volte.nut.ProgressActivity;
import com.samsung.vvm.carrier.vzw.volte.nut.PromptSetup;
import com.samsung.vvm.carrier.vzw.volte.nut.SetupComplete;
import com.samsung.vvm.carrier.vzw.volte.nut.SetupInstruction;
import com.samsung.vvm.carrier.vzw.volte.nut.VolteTermsAndCondition;
import com.samsung.vvm.carrier.vzw.volte.nut.WelcomeMessage;
import com.samsung.vvm.utils.Log;

public class LaunchActivity extends ListActivity {

    /**
     * Builds one NutErrorActivity intent that carries the provisioning-status error text, and both
     * buttons share it. The yes button adds enable_retry = true before launching it, while the no
     * button launches it without that extra.
     */
    void showNutErrorDialog() {

        final Intent intent = new Intent(this, NutErrorActivity.class);
        intent.putExtra("error_text", getResources().getString(
                R.string.error_prompt_provisioning_status));

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.nut_error_alert_msg);
        alertDialog.setMessage(R.string.nut_error_alert_msg);

        alertDialog.setPositiveButton(R.string.yes,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        intent.putExtra("enable_retry", true);
                        startActivity(intent);
                    }
                });

        alertDialog.setNegativeButton(R.string.no,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(intent);
                    }
                });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Offers a single-choice list with nothing preselected (-1), so the first tap on a row
     * decides. That tap launches FreeTrialEndAlert at once with from_debug set, then dismisses the
     * dialog. Rows 0, 1 and 2 pass ft_daysleft as 5, 1 and 0, and row 3 passes ftend = true
     * instead. Any further row launches with only from_debug.
     */
    void showFreeTrialDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.ft_daysleft);
        alertDialog.setSingleChoiceItems(getResources().getStringArray(R.array.ft_days), -1,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(LaunchActivity.this, FreeTrialEndAlert.class);
                        intent.putExtra("from_debug", true);
                        switch (which) {
                            case 0:
                                intent.putExtra("ft_daysleft", 5);
                                break;
                            case 1:
                                intent.putExtra("ft_daysleft", 1);
                                break;
                            case 2:
                                intent.putExtra("ft_daysleft", 0);
                                break;
                            case 3:
                                intent.putExtra("ftend", true);
                                break;

                            default:
                                break;
                        }
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Same pattern for SubscriptionOffer: row 0 sends offer = 2 and row 1 sends offer = 1, so row
     * index and extra value run in opposite order. A row beyond 1 launches with no offer extra at
     * all.
     */
    void showOfferTypeDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.offer_type);
        alertDialog.setSingleChoiceItems(getResources().getStringArray(R.array.appType), -1,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(LaunchActivity.this, SubscriptionOffer.class);
                        switch (which) {
                            case 0:
                                intent.putExtra("offer", 2);
                                break;

                            case 1:
                                intent.putExtra("offer", 1);
                                break;
                        }
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Launches NonVolteSimSupport with from_debug set. Row 0 maps to subscriber_returnType 2 and
     * row 1 to 3, and any other row sends no return type.
     */
    void showRcTypeDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.rc_type);
        alertDialog.setSingleChoiceItems(getResources().getStringArray(R.array.rcType), -1,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(LaunchActivity.this, NonVolteSimSupport.class);
                        intent.putExtra("from_debug", true);
                        switch (which) {
                            case 0:
                                intent.putExtra("subscriber_returnType", 2);
                                break;

                            case 1:
                                intent.putExtra("subscriber_returnType", 3);
                                break;
                        }
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each row shows one string from nut_activities_array in the platform's single-line list
        // layout. Its position is the value onListItemClick switches on.
        setListAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, getResources()
                .getStringArray(R.array.nut_activities_array)));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        // Stays null until a case sets it. Cases that show a dialog, and the default case, return
        // early, so startActivity below only runs with a non-null intent.
        Intent launchAct = null;
        switch (position) {
            case 0:
                Log.d("VolteTermsandConditions", "in case 0");
                launchAct = new Intent(this, ProgressActivity.class);
                break;

            case 1:
                launchAct = new Intent(this, WelcomeMessage.class);
                break;

            case 2:
                launchAct = new Intent(this, VolteTermsAndCondition.class);
                break;

            case 3:
                launchAct = new Intent(this, SetupInstruction.class);
                break;

            case 4:
                launchAct = new Intent(this, DeclineEula.class);
                break;

            case 5:
                // Picks the language screen variant by asking VolteUtility about SIM slots 0 and
                // 1. If either slot reports true, LanguageSetupAtcTlsKdo opens; otherwise
                // LanguageSetup opens.
                if (VolteUtility.isAtcTlsKdoOnSlot(Vmail.getAppContext(),
                        0)
                        || VolteUtility.isAtcTlsKdoOnSlot(
                        Vmail.getAppContext(), 1)) {
                    launchAct = new Intent(this, LanguageSetupAtcTlsKdo.class);
                } else {
                    launchAct = new Intent(this, LanguageSetup.class);
                }
                break;

            case 6:
                launchAct = new Intent(this, PasswordSetup.class);
                break;

            case 7:
                launchAct = new Intent(this, GreetingSetup.class);
                break;

            case 8:
                launchAct = new Intent(this, GreetingsRecorder.class);
                break;

            case 9:
                // Rows 9, 10, 13 and 14 open a chooser dialog that launches its own activity, so
                // they return instead of reaching startActivity.
                showRcTypeDialog();
                return;

            case 10:
                showNutErrorDialog();
                return;

            case 11:
                launchAct = new Intent(this, SetupComplete.class);
                break;


            case 12:
                launchAct = new Intent(this, PromptSetup.class);
                break;

            case 13:
                showOfferTypeDialog();
                return;
            case 14:
                showFreeTrialDialog();
                return;

            case 15:
                launchAct = new Intent(this, AttLaunchActivity.class);
                break;

            // Positions past 15, for example from a longer string array, open nothing.
            default:
                return;
        }

        startActivity(launchAct);
    }
}
