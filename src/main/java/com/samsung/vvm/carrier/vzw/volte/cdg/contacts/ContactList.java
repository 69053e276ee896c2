/*
 * A list of CdgContact whose equality ignores order. equals compares the two lists as multisets,
 * and hashCode sums the element hashes, so both ignore order. The class can also join the
 * contacts' numbers into one comma-separated digit string and reload each contact in place.
 */
package com.samsung.vvm.carrier.vzw.volte.cdg.contacts;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class ContactList extends ArrayList<CdgContact> {
    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        try {
            final ContactList otherContactList = (ContactList) obj;
            if (this.size() != otherContactList.size()) {
                return false;
            }
            // Each match is removed from a copy, so duplicates must pair up one to one: [A, A, B]
            // against [A, B, B] fails on the second A. A non-ContactList argument hits the caught
            // ClassCastException and returns false.
            final ArrayList<CdgContact> remaining = new ArrayList<CdgContact>(otherContactList);
            final Iterator<CdgContact> iterator = this.iterator();
            while (iterator.hasNext()) {
                final CdgContact c = iterator.next();
                if (!remaining.remove(c)) {
                    return false;
                }
            }
            return true;
        } catch (ClassCastException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public int hashCode() {
        int hash = 0;
        final Iterator<CdgContact> iterator = this.iterator();
        while (iterator.hasNext()) {
            final CdgContact c = iterator.next();
            hash += (c == null) ? 0 : c.hashCode();
        }
        return hash;
    }

    public String getNumbers() {
        final StringBuilder numbers = new StringBuilder();
        final Iterator<CdgContact> iterator = this.iterator();
        while (iterator.hasNext()) {
            // Keeps only digits, so "+1 (555) 010-0000" adds "15550100000". Contacts with no
            // digits are skipped and add no stray comma.
            final String number = iterator.next().getNumber().replaceAll("[^\\d]", "");
            if (TextUtils.isEmpty(number)) {
                continue;
            }
            if (!TextUtils.isEmpty(numbers.toString())) {
                numbers.append(",");
            }
            numbers.append(number);
        }
        return numbers.toString();
    }

    public void reloadContactList() {
        final Iterator<CdgContact> iterator = this.iterator();
        while (iterator.hasNext()) {
            final CdgContact contact = iterator.next();
            contact.reload();
        }
    }
}
