/*
 * Provides a test screen that starts VMG operations through the Controller singleton for the first
 * VoLTE account, and shows the results as toasts. The result callback is registered in onCreate
 * and removed in onDestroy with the same wrapper instance. The button listeners are attached only
 * in onCreateOptionsMenu, so the buttons do nothing until the framework builds the options menu.
 * Each action looks up the account when it is clicked and passes -1L when there is no VoLTE
 * account. The subscription button instead opens another activity and closes this one.
 */
package com.samsung.vvm.carrier.vzw.volte.vmg.test;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.samsung.vvm.Controller;
import com.samsung.vvm.ControllerResultUiThreadWrapper;
import com.samsung.vvm.R;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.provider.Account;

/**
 * Test Harness activity to test VMG operations.
 */
public class VmgTestActivity extends AppCompatActivity {
    /**
     * Holds this activity; the listeners and the toast callback use it for account lookup, toasts
     * and starting activities.
     */
    private Context context = null;
    private Controller controller = null;
    /**
     * Kept so that onDestroy can unregister exactly the object that was registered.
     */
    private Controller.Result resultWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        setContentView(R.layout.activity_main);
        controller = Controller.getInstance(context);
        // The Handler is created on the thread running onCreate and is handed to the wrapper
        // together with the toast callback.
        resultWrapper = new ControllerResultUiThreadWrapper(new Handler(), new ToastResultCallback());
        controller.addResultCallback(resultWrapper);

    }

    /**
     * The layout's buttons get their listeners here rather than in onCreate. Returning true lets
     * the framework display the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Button checkEligibilityButton = findViewById(R.id.checkeligibility);
        checkEligibilityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The account is looked up twice, once for the null check and once for its id; -1L
                // stands for "no VoLTE account".
                controller.checkEligibility(Account.restoreFirstVolteAccount(context) == null ?
                        -1L : Account.restoreFirstVolteAccount(context).mId, false);
            }
        });

        Button retrieveFtNumberOfDays = findViewById(R.id.retrieveFtNumberOfDays);
        retrieveFtNumberOfDays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.retrieveFtNoOfDays(Account.restoreFirstVolteAccount(context) == null ?
                        -1L : Account.restoreFirstVolteAccount(context).mId, true, false);
            }
        });

        Button retrieveTcText = findViewById(R.id.retrieveTcText);
        retrieveTcText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.retrieveTcText(Account.restoreFirstVolteAccount(context) == null ?
                        -1L : Account.restoreFirstVolteAccount(context).mId);
            }
        });

        Button retrieveTcVersion = findViewById(R.id.retrieveTcVersion);
        retrieveTcVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.retrieveTcVersion(Account.restoreFirstVolteAccount(context) == null ?
                        -1L : Account.restoreFirstVolteAccount(context).mId);
            }
        });

        Button retrieveSpgUrl = findViewById(R.id.retrieveSpgUrl);
        retrieveSpgUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.retrieveSpgUrl(Account.restoreFirstVolteAccount(context) == null ?
                        -1L : Account.restoreFirstVolteAccount(context).mId, false);
            }
        });

        Button subscription = findViewById(R.id.subscription);
        subscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result is an intent that carries the account id under "accountId", with the
                // same -1L fallback as the other buttons.
                Intent intent = VolteUtility.getSubscriptionControllerIntent(context, false, false,
                        1);
                intent.putExtra("accountId", Account.restoreFirstVolteAccount(context) == null ?
                        -1L : Account.restoreFirstVolteAccount(context).mId);
                // After starting the subscription screen, this activity finishes, so it is not
                // left on the back stack.
                context.startActivity(intent);
                ((AppCompatActivity) context).finish();
            }
        });

        return true;
    }

    class ToastResultCallback extends Controller.Result {
        @Override
        public void checkEligibilityNotify(long accountId, MessagingException result, boolean needToChange) {
            // Every callback in this class shows the exception's message as a long toast and
            // ignores the account id and flags.
            Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void getFtNoOfDaysNotify(MessagingException result, long accountId, boolean passwordExpired, boolean hasErrorDescription) {
            Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void getTcTextNotify(MessagingException result, long accountId) {
            Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void getTcVersionNotify(MessagingException result, long accountId) {
            Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the same wrapper stops the Controller from reporting results to this destroyed
        // activity.
        controller.removeResultCallback(resultWrapper);
    }
}
