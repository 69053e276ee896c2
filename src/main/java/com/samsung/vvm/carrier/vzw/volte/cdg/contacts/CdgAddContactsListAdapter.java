/*
 * Binds each list item's contact to a row. A contact found in the database or CNID shows its name
 * and number, and any other contact shows just the number. Each row gets an avatar and badge
 * background, plus a remove button tagged with the row position for the activity's remove
 * listener. Tapping the avatar opens the contact, or a show-or-create screen for an unknown
 * number, but only when read-contacts permission is held. The contact field is set in
 * onBindViewHolder and read by updateAvatarView, so updateAvatarView must only run after the field
 * holds the contact for that row.
 */
package com.samsung.vvm.carrier.vzw.volte.cdg.contacts;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.vvm.R;
import com.samsung.vvm.activity.LetterTileAvatar;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.permissions.PermissionUtil;
import com.samsung.vvm.utils.Log;

import java.util.ArrayList;

/** CDG contacts list adapter */
public class CdgAddContactsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The contact of the row most recently bound, not of any particular row.
     */
    private CdgContact contact;
    private LayoutInflater inflater;
    private ArrayList<CdgAddContactsListItem> items;
    private int layoutId;
    private final View.OnClickListener itemClickListener;
    private Context context;

    private static class ContactViewHolder extends RecyclerView.ViewHolder {
        LinearLayout contentLayout;
        TextView fromText;
        TextView subjectText;
        ImageView removeButton;
        ImageView avatarView;

        ContactViewHolder(View mView) {
            super(mView);
            contentLayout = (LinearLayout) mView.findViewById(R.id.group_list_item_layout);
            fromText = (TextView) mView.findViewById(R.id.from);
            subjectText = (TextView) mView.findViewById(R.id.subject);
            removeButton = (ImageView) mView.findViewById(R.id.remove_recipient);
            avatarView = (ImageView) mView.findViewById(R.id.avatar);
        }
    }

    /**
     * Keeps the activity's items list by reference. The activity builds a new adapter on each
     * rebuild rather than updating this one.
     */
    public CdgAddContactsListAdapter(Context context, int layoutId,
                                     ArrayList<CdgAddContactsListItem> items,
                                     View.OnClickListener itemClickListener) {
        this.layoutId = layoutId;
        this.items = items;
        this.itemClickListener = itemClickListener;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    @SuppressLint("RecyclerView")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ContactViewHolder viewHolder = (ContactViewHolder) holder;
        CdgAddContactsListItem mCurrent = items.get(position);
        // Must be set before updateAvatarView and the text binding below, which both read the
        // field.
        contact = mCurrent.getContact();
        viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!PermissionUtil.hasPermission(context,
                    EnumPermission.PERMISSION_READ_CONTACT)) {
                    Log.i("UnifiedVVM_CdgAddContactsListAdapter","onBindViewHolder() : Contact permission not granted");
                    return;
                }
                // Reads the contact by the captured position at click time, because the field by
                // then holds whichever row was bound last.
                CdgContact contact = items.get(position).getContact();
                Intent contactShowIntent = null;
                if (contact.existsInDatabase()) {
                    contactShowIntent = new Intent(Intent.ACTION_VIEW, contact.getUri());
                    contactShowIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                } else {
                    Uri uri = Uri.fromParts("tel", contact.getNumber(), null);
                    contactShowIntent = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", uri);
                    contactShowIntent.putExtra("android.provider.extra.MODE", 4);
                }
                try {
                    context.startActivity(contactShowIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getString(R.string.activity_not_found), Toast.LENGTH_SHORT).show();
                }
            }
        });
        updateAvatarView(viewHolder.avatarView, position);

        Drawable iconBackground = null;
        // Recycled rows may carry old values. The subject is cleared and the background is always
        // reset, to null when the contact has avatar data.
        if (contact.existsInDatabase() || contact.existsInCNID()) {
            viewHolder.fromText.setText(contact.getName());
            viewHolder.subjectText.setText(contact.getNumber());
            if (!contact.hasAvatarData()) {
                iconBackground = VolteUtility.getRandomContactBadgeImage(context, contact.getContactId(), contact.getNumber());
            }
        } else {
            viewHolder.fromText.setText(contact.getNumber());
            viewHolder.subjectText.setText(null);
            iconBackground = VolteUtility.getRandomContactBadgeImage(context, 0, contact.getNumber());
        }
        viewHolder.avatarView.setBackground(iconBackground);

        viewHolder.contentLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes ENTER on the row so the key has no effect there.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });

        // The activity's remove listener reads this position back to know which contact to drop.
        viewHolder.removeButton.setTag(R.string.key_reci, (Integer) position);
        viewHolder.removeButton.setOnClickListener(this.itemClickListener);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View mItemView = inflater.inflate(layoutId, viewGroup, false);
        return new ContactViewHolder(mItemView);
    }

    /**
     * Picks the first case that applies. Without permission it shows the default image. With
     * avatar data it shows a thumbnail of that bitmap, a known contact gets a letter tile from the
     * name's first character (a name starting with "k" gives "K"), and otherwise it shows the
     * default image. The avatar path expects getAvatar to return a BitmapDrawable, or the cast
     * fails.
     */
    public void updateAvatarView(ImageView avatarView, int position) {
        if (!PermissionUtil.hasPermission(context,
            EnumPermission.PERMISSION_READ_CONTACT)) {
            Log.i("UnifiedVVM_CdgAddContactsListAdapter","updateAvatarView() : Contact permission not granted");
            avatarView.setImageDrawable(context.getDrawable(R.drawable.contacts_default_image_small));
            return;
        }
        if (contact.hasAvatarData()) {
            Drawable defaultDrawable = context.getResources().getDrawable(R.drawable.contacts_default_image_small);
            Drawable drawable = contact.getAvatar(context, defaultDrawable);
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            avatarView.setImageBitmap(VolteUtility.createContactThumbnail(bitmap));
        }
        else if (contact.existsInDatabase() || contact.existsInCNID()) {
            avatarView.setImageDrawable(new LetterTileAvatar(
                context, contact.getName().substring(0, 1).toUpperCase()));
        }
        else {
            avatarView.setImageDrawable(context.getDrawable(R.drawable.contacts_default_image_small));
        }
    }
}
