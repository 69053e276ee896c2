/*
 * Checks that on a Verizon build with the caller-ID package installed, ContactCache names a number
 * that is not in the contacts from the row in CallerNameProviderStub. The name arrives later than
 * the lookup, so the test polls the cache before checking the contact id.
 */
package com.samsung.vvm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.pm.PackageInfo;

import com.samsung.vvm.common.provider.Contact;
import com.samsung.vvm.contact.ContactCache;
import com.samsung.vvm.stub.callername.CallerNameProviderStub;
import com.samsung.vvm.testing.Poll;
import com.samsung.vvm.testing.VerizonBuild;
import com.samsung.vvm.testing.VzwSim;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Caller names on a VZW phone running the carrier's own build, with the carrier's caller-name ID app (the stand-in of its
 * provider): a caller missing from the contacts is shown under the name that app has for the number.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VzwSim.App.class)
public class CallerNameTest {

    @Test
    public void aCallerOutsideTheContactsIsNamedByTheCallerNameApp() {
        Application app = RuntimeEnvironment.getApplication();
        VerizonBuild.install();
        // Only a PackageInfo with the package name is installed, so the test relies on the package
        // being present and not on any code in it.
        PackageInfo callerId = new PackageInfo();
        callerId.packageName = "com.cequint.ecid";
        shadowOf(app.getPackageManager()).installPackage(callerId);
        // The stub is registered under its authority, so queries to that authority reach it.
        Robolectric.setupContentProvider(CallerNameProviderStub.class, CallerNameProviderStub.AUTHORITY);
        // The row is keyed by the number and also fills the location columns, but only the display
        // name is asserted.
        ContentValues entry = new ContentValues();
        entry.put("cid_pNumber", "5550000001");
        entry.put("cid_pDisplayName", "Pizza Place");
        entry.put("cid_pCityName", "Walnut Creek");
        entry.put("cid_pStateName", "California");
        entry.put("cid_pStateAbbr", "CA");
        entry.put("cid_pCountryName", "United States");
        app.getContentResolver().insert(CallerNameProviderStub.LOOKUP_URI, entry);

        // Polls until the cache holds an entry for the number under the name from the provider
        // row.
        Poll.until("the caller's name", () -> {
            Contact contact = ContactCache.getInstance().retrieve("5550000001");
            return contact != null && "Pizza Place".equals(contact.mContactName);
        });
        // An id of -1 shows that the name came from the caller-name row and not from a device
        // contact.
        assertEquals(-1, ContactCache.getInstance().retrieve("5550000001").mContactId);
    }
}
