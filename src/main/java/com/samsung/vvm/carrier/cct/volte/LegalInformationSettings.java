/*
 * Shows the legal information screen: a toolbar whose up arrow acts as back, and a terms text
 * taken from the default account's stored "tctext" preference, or from the bundled terms string
 * when that value is empty.
 */
package com.samsung.vvm.carrier.cct.volte;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.samsung.vvm.R;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.permissions.BasePermissionActivity;

/**
 * Settings screen with the terms and conditions of the default account and the open source
 * notice.
 */
public class LegalInformationSettings extends BasePermissionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legal_information);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // getSupportActionBar only returns the toolbar after setSupportActionBar above, so these
        // two calls must stay below it.
        getSupportActionBar().setTitle(R.string.legal_information_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The preference is read under the default account's id, so each account can carry its own
        // terms; a null or empty value selects the built-in string.
        String terms = Preference.getString("tctext", Account.getDefaultAccountId(this));
        ((TextView) findViewById(R.id.terms_text)).setText(
                TextUtils.isEmpty(terms) ? getString(R.string.volte_terms_and_conditions) : terms);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate reports android.R.id.home, and it is handled exactly
        // like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
