/*
 * Turns one voicemail message into a horizontal set of pages, each a fragment, and shows them in a
 * RecyclerView. The constructor builds the fragment list once: a message card, then actions. Each
 * bound item view gets a freshly generated id and becomes the container for the fragment at that
 * position, swapped in through the given FragmentManager. The call and reply actions are added
 * only when the DataHolder entry at the given index is from a sender other than "unknown" and is
 * neither a DSN nor a fax.
 */
package com.samsung.vvm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.vvm.data.DataHolder;
import com.samsung.vvm.data.MessageDetails;

import java.util.ArrayList;
import java.util.List;

public class VoiceMailCardAdapter extends RecyclerView.Adapter {

    private static final String TAG = "UnifiedVVM_VVMWear: VoiceMailCardAdapter";
    private Context mContext;
    private MessageDetails message;
    /**
     * Pages in display order: index 0 is the message card, then call and reply if allowed, then
     * delete and open.
     */
    private List<Fragment> mMsgOptionList = new ArrayList<Fragment>();
    private int mMessageIndex = 0;
    private FragmentManager fragmentManager;

    public VoiceMailCardAdapter (Context context, MessageDetails details, FragmentManager fragment,int index)
    {
        mContext = context;
        mMessageIndex = index;
        message = details;
        fragmentManager = fragment;
        buildActionMap();
        Log.i(TAG, "mData == "+message);
    }

    private void buildActionMap(){

        mMsgOptionList.add(VmCardFragment.newInstance(message));
        // Checks the DataHolder entry at mMessageIndex, not the passed details; a message from
        // "Unknown" yields 3 pages (card, delete, open), any other plain voicemail yields 5.
        if (!DataHolder.getInstance().getMsgDetails().get(mMessageIndex).mFrom.equalsIgnoreCase
                ("unknown") && !DataHolder.getInstance().getMsgDetails().get(mMessageIndex).mIsDsn &&
                !DataHolder.getInstance().getMsgDetails().get(mMessageIndex).mIsFax)
        {
            mMsgOptionList.add(getCallFragment());
            mMsgOptionList.add(getReplyFragment());
        }
        mMsgOptionList.add(getDeleteFragment());
        mMsgOptionList.add(getOpenFragment());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.wear_card_item, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // A recycled holder still carries the container id used at its previous bind, so the
        // fragment placed there is removed first.
        int id = holder.itemView.getId();
        Fragment fragment = fragmentManager.findFragmentById(id);
        if (fragment != null){
            // Exists
            fragmentManager.beginTransaction().remove(fragment).commit();
        }

        // A new id per bind means the FragmentManager's container lookup matches only this view.
        id = View.generateViewId();
        holder.itemView.setId(id);
        Fragment card = mMsgOptionList.get(position);
        if (card.isAdded()) {
            // Still hosted by another holder's container; detach it before moving it here.
            fragmentManager.beginTransaction().remove(card).commitNow();
        }
        // Asynchronous commit, so the fragment attaches when the transaction runs.
        fragmentManager.beginTransaction().replace(id, card).commit();
    }

    @Override
    public int getItemCount() {
        return mMsgOptionList.size();
    }

    private Fragment getDeleteFragment(){
        // The integer picks the action: 0 call, 1 reply, 2 delete, 3 open, across these four
        // factory methods.
        return ActionFragment.newInstance(message, 2);
    }

    private Fragment getOpenFragment(){
        return ActionFragment.newInstance(message, 3);
    }

    private Fragment getReplyFragment(){
        return ActionFragment.newInstance(message, 1);
    }

    private Fragment getCallFragment(){
        return ActionFragment.newInstance(message, 0);
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }


}
