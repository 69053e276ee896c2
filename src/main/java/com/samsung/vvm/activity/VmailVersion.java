/*
 * An about screen: it inflates the layout, installs the toolbar as the action bar, titles the
 * screen with the about string and fills the version TextView from Device.getSoftwareVersion.
 * Selecting the item with id 16908332 acts as back; any other item goes to the superclass.
 */
package com.samsung.vvm.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.samsung.vvm.R;
import com.samsung.vvm.common.Device;
import com.samsung.vvm.permissions.BasePermissionActivity;

public class VmailVersion extends BasePermissionActivity {
    private void setupView() {
        setTitle(R.string.menu_about);
        ((TextView) findViewById(R.id.verInfo)).setText(Device.getSoftwareVersion(this));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.vmail_version);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setupView();
        // This must come after setSupportActionBar, because getSupportActionBar returns the bar
        // backed by the installed toolbar.
        getSupportActionBar().setDisplayOptions(12);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != 16908332) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }
}
