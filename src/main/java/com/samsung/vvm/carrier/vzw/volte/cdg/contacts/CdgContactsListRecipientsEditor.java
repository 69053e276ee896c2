package com.samsung.vvm.carrier.vzw.volte.cdg.contacts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.MultiAutoCompleteTextView;

/**
 * Number entry of the group member screen. Suggestions come from CdgContactsListRecipientsAdapter
 * and are separated by commas. Picking a suggestion or pressing Done hands the typed numbers to
 * the screen.
 */
public class CdgContactsListRecipientsEditor extends MultiAutoCompleteTextView {
    private CdgAddContactsListActivity mComposer;

    public CdgContactsListRecipientsEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTokenizer(new CommaTokenizer());
        setOnEditorActionListener((view, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_DONE || mComposer == null) {
                return false;
            }
            mComposer.addNumberByRecipientEditor();
            return true;
        });
        setOnItemClickListener((parent, view, position, id) -> {
            if (mComposer != null) {
                mComposer.addNumberByRecipientEditor();
            }
        });
    }

    public void setComposer(CdgAddContactsListActivity composer) {
        mComposer = composer;
    }
}
