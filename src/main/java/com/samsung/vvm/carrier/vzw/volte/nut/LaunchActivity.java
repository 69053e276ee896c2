/*
 * Shows a list of screen names and starts the matching screen when one is tapped. Some entries
 * first open a single-choice or yes/no dialog, and the choice decides the extras put on the intent
 * before the screen starts. Several intents carry "from_debug" set to true. Each list position is
 * tied to a place in the nut_activities_array resource, so the switch cases and that array must
 * keep the same order.
 */
package com.samsung.vvm.carrier.vzw.volte.nut;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.samsung.vvm.R;
import com.samsung.vvm.carrier.vzw.volte.freetrial.FreeTrialEndAlert;
import com.samsung.vvm.carrier.vzw.volte.freetrial.SubscriptionOffer;

public class LaunchActivity  extends ListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The rows come from a string array, and the position of each row picks the case in
        // onListItemClick.
        setListAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.nut_activities_array)));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent;
        // Positions outside 0 to 14 match no case and do nothing.
        switch(position) {
        case 0:
            intent = new Intent(this, ProgressActivity.class);
            startActivity(intent);
            break;
            
        case 1:
            intent = new Intent(this, WelcomeMessage.class);
            startActivity(intent);
            break;

        case 2:
            intent = new Intent(this, VolteTermsAndCondition.class);
            startActivity(intent);
            break;

        case 3:
            intent = new Intent(this, SetupInstruction.class);
            startActivity(intent);
            break;

        case 4:
            intent = new Intent(this, DeclineEula.class);
            startActivity(intent);
            break;

        case 5:
            intent = new Intent(this, LanguageSetup.class);
            startActivity(intent);
            break;
            
        case 6:
            intent = new Intent(this, PasswordSetup.class);
            startActivity(intent);
            break;
            
        case 7:
            intent = new Intent(this, GreetingSetup.class);
            startActivity(intent);
            break;
            
        case 8:
        	intent = new Intent(this, GreetingsRecorder.class);
            startActivity(intent);
        	break;

        // Instead of starting a screen directly, these positions open a dialog whose choice fills
        // in the intent extras.
        case 9:
            selectVolteSimReturnType();
            break;

        case 10:
            retryAlertselection();
            break;

        case 11:
            intent = new Intent(this, SetupComplete.class);
            startActivity(intent);
            break;

        case 12:
            intent = new Intent(this, PromptSetup.class);
            startActivity(intent);
            break;

        case 13:
            selectOfferType();
            break;

        case 14:
            selectFreeTrailsDaysRemaining();
            break;

        }
    }

    void selectOfferType() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.offer_type);
        // Passing -1 opens the list with nothing selected; choosing a row fires the listener at
        // once.
        builder.setSingleChoiceItems(getResources()
                .getStringArray(R.array.appType), -1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        Intent intent = new Intent(LaunchActivity.this,
                                SubscriptionOffer.class);
                        // Row 0 sends offer 2 and row 1 sends offer 1. Any other row starts
                        // SubscriptionOffer with no "offer" extra.
                        switch (item) {
                            case 0:
                                intent.putExtra("offer", 2);
                                break;
                            case 1:
                                intent.putExtra("offer", 1);
                                break;
                            default:
                                break;
                        }
                        startActivity(intent);
                        // The screen is started before the dialog is dismissed, so the chooser
                        // does not stay on top when the user returns.
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    void selectVolteSimReturnType() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.rc_type);
        builder.setSingleChoiceItems(getResources()
                .getStringArray(R.array.rcType), -1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        Intent intent = new Intent(LaunchActivity.this,
                                NonVolteSimSupport.class);
                        // Marks the launch as coming from this list, so the target screen can tell
                        // it apart from a normal launch.
                        intent.putExtra("from_debug", true);
                        // Row 0 gives return type 2 and row 1 gives return type 3; other rows
                        // leave the extra unset.
                        switch (item) {
                            case 0:
                                intent.putExtra("subscriber_returnType", 2);
                                break;
                            case 1:
                                intent.putExtra("subscriber_returnType", 3);
                                break;
                            default:
                                break;
                        }
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    void selectFreeTrailsDaysRemaining() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.ft_daysleft);
        builder.setSingleChoiceItems(getResources()
                .getStringArray(R.array.ft_days), -1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        Intent intent = new Intent(LaunchActivity.this,
                                FreeTrialEndAlert.class);
                        intent.putExtra("from_debug", true);
                        // Rows 0 to 2 pass 5, 1 and 0 days left. Row 3 does not set a day count;
                        // it sets "ftend" instead.
                        switch (item) {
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
        AlertDialog alert = builder.create();
        alert.show();
    }

    void retryAlertselection() {
        // The intent is built once and shared by both buttons, which is why it is final. It always
        // carries the provisioning-status error text.
        final Intent intent = new Intent(LaunchActivity.this, NutErrorActivity.class);
        intent.putExtra("error_text", getResources().getString(R.string.error_prompt_provisioning_status));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.nut_error_alert_msg);
        builder.setMessage(R.string.nut_error_alert_msg);
        // "Yes" adds enable_retry=true before starting the error screen.
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                intent.putExtra("enable_retry", true);
                startActivity(intent);
            }
        });

        // "No" starts the same screen without the retry flag. The dialog is not dismissed
        // explicitly in either case; the button handles that.
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivity(intent);
            }
        });
        builder.create().show();
    }
}
