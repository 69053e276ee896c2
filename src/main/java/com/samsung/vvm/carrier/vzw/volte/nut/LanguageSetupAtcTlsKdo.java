/*
 * Shows a language setup screen with no choices: a header, a rounded list layout and a Next button
 * that finishes with RESULT_OK. A LanguageChangeCallback is added to the Controller in onCreate
 * and removed in onDestroy. The code here never starts a language change itself. If the Controller
 * reports one, the callback dismisses the progress dialog and finishes, with RESULT_OK when the
 * exception type is -1, or result 13 plus an error-screen intent otherwise.
 */
package com.samsung.vvm.carrier.vzw.volte.nut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.samsung.vvm.Controller;
import com.samsung.vvm.ControllerResultUiThreadWrapper;
import com.samsung.vvm.R;
import com.samsung.vvm.activity.UiUtilities;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.widget.RoundedCornerLinearLayout;

public class LanguageSetupAtcTlsKdo extends BaseNutActivity {

    private RoundedCornerLinearLayout roundedLayout;
    /**
     * Created at construction, so its Handler is bound to the constructing thread's looper.
     */
    private Controller.Result resultCallback3 = new ControllerResultUiThreadWrapper<>(new Handler(),
            new LanguageChangeCallback());

    private void setupView(){
        initHeader(getString(R.string.volte_title_lang_setup));

        initButtonPanel();
        setPositiveButtonText(R.string.next_action);

        setNegativeButtonVisibility(View.GONE);

        // The layout id is shared with the list screen, but here it is a static
        // RoundedCornerLinearLayout whose rows come from the XML layout.
        roundedLayout = (RoundedCornerLinearLayout) UiUtilities.getView(this, R.id.language_list);
        roundedLayout.setRoundedCorners(15);
        roundedLayout.setRoundedCornerColor(15, getColor(R.color.list_fill_color));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        if (intent != null) {
            // Falls back to -1 when the intent has no "accountId" extra.
            mAccountId = intent.getLongExtra("accountId", -1);
        }
        setContentView(R.layout.nut_language_setup_atc_tls_kdo);
        mController.addResultCallback(resultCallback3);
        setupView();
    }

    @Override
    protected void onDestroy() {
        mController.removeResultCallback(resultCallback3);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void positiveButtonOnClick(android.view.View view) {
        // Next does not send a language code; it only reports RESULT_OK to the caller.
        super.positiveButtonOnClick(view);
        setResult(Activity.RESULT_OK);
        finish();
    }

    class LanguageChangeCallback extends Controller.Result {
        @Override
        public void languageChangeNotify(MessagingException result, long accountId) {
            LanguageSetupAtcTlsKdo.this.dismissProgressDialog();

            // -1 means success; any other exception type is passed to the caller as result 13 with
            // an error intent.
            if (result.getExceptionType() == -1) {
                LanguageSetupAtcTlsKdo.this.setResult(Activity.RESULT_OK);
            } else {
                LanguageSetupAtcTlsKdo.this.setResult(13,
                        VolteUtility.getNutErrorActivityIntent(LanguageSetupAtcTlsKdo.this, 0, result,
                                LanguageSetupAtcTlsKdo.this.mAccountId));
            }
            LanguageSetupAtcTlsKdo.this.finish();
        }
    }
}
