/*
 * Pairs a display label with a stored value for spinner entries. The adapter shows each entry
 * through toString, which returns the label, while setSpinnerOptionValue finds an entry by its
 * value and selects it.
 */
package com.samsung.vvm.activity.setup;

import android.widget.Spinner;

public class SpinnerOption {
    public final String label;
    public final Object value;

    /**
     * Selects the first item whose value equals the given one and leaves the selection unchanged
     * if none matches; every item must be a SpinnerOption, or the cast throws.
     */
    public static void setSpinnerOptionValue(Spinner spinner, Object value) {
        int count = spinner.getCount();
        for (int i = 0; i < count; i++) {
            SpinnerOption so = (SpinnerOption) spinner.getItemAtPosition(i);
            if (so != null && so.value.equals(value)) {
                spinner.setSelection(i, true);
                break;
            }
        }
    }
    
    public SpinnerOption(Object _value, String _label) {
        value = _value;
        label = _label;
    }
    
    @Override
    public String toString() {
        return label;
    }
}
