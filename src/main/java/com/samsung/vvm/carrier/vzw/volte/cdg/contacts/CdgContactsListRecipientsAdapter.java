/*
 * Backs a recipient autocomplete list. runQueryOnBackgroundThread queries the contacts phone/email
 * filter URI with the typed text and returns a cursor. bindView renders each row, and
 * convertToString turns the chosen row into the text placed in the recipient field. Each query
 * stores the lowercased filter and its regex-quoted form in fields that bindView reads to colour
 * matches, so rows can be bound only after a query has run. Columns are read mostly by position in
 * projection order: _id, contact_id, data2 (type), data1 (number), data3 (label), display_name,
 * mimetype, photo_thumb_uri.
 */
package com.samsung.vvm.carrier.vzw.volte.cdg.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.text.Annotation;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.samsung.vvm.R;
import com.samsung.vvm.activity.LetterTileAvatar;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.permissions.PermissionUtil;
import com.samsung.vvm.utils.Log;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CdgContactsListRecipientsAdapter extends ResourceCursorAdapter {

    private final Context context;
    private static final Uri phoneFilterUri;
    private static final String[] projection;
    private char[] filterChars;
    /**
     * Regex-quoted lowercase filter from the latest query. bindView matches it literally.
     */
    private String quotedFilter;
    /**
     * Lowercased constraint of the latest query. It stays null until the first query runs, so
     * bindView must not be called before one.
     */
    private String filterText;

    public CdgContactsListRecipientsAdapter(final Context context) {
        super(context, R.layout.recipient_filter_item, null, false);
        this.context = context;
    }

    /**
     * Writes the start and end-exclusive offsets of the first literal occurrence into match[0] and
     * match[1]; "ann" in "joanne" gives {2,5}. Because the pattern is quoted, indexOf of the
     * matched text lands where find() did.
     */
    private boolean findMatch(final Pattern pattern, final String text, final int[] match) {
        final Matcher m = pattern.matcher(text);
        if (m.find()) {
            final String matchString = m.group();
            match[0] = text.indexOf(matchString);
            match[1] = match[0] + matchString.length();
            return true;
        }
        return false;
    }

    /**
     * Sets the row avatar and reports whether a placeholder was used. true means there was no
     * photo URI, so the caller adds a badge background. false means a photo, or its URI fallback,
     * is shown.
     */
    private boolean bindAvatar(final View view, final Context context, final Cursor cursor) {
        boolean isAvatarImageOperated = false;
        final long personId = cursor.getLong(cursor.getColumnIndex("contact_id"));
        final String emailOrPhone = cursor.getString(cursor.getColumnIndex("data1"));
        final String displayName = cursor.getString(cursor.getColumnIndex("display_name"));
        final ImageView avatarImage = (ImageView) view.findViewById(R.id.recipient_avatar);
        // Column 7 is photo_thumb_uri in the projection.
        final String photoUri = cursor.getString(7);
        if (!TextUtils.isEmpty(photoUri)) {
            try {
                final Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(photoUri));
                final Bitmap crop = VolteUtility.createContactThumbnail(bitmap);
                final RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(this.context.getResources(), crop);
                avatarImage.setImageDrawable(dr);
            } catch (IOException e) {
                avatarImage.setImageURI(Uri.parse(photoUri));
            }
        } else {
            // A letter tile needs a real contact (id above 0) whose name differs from its number
            // or address. The synthetic keypad row has id -1, so it gets the default drawable.
            if (personId > 0 && (!TextUtils.isEmpty(emailOrPhone) && !TextUtils.isEmpty(displayName) && !emailOrPhone.equals(displayName))) {
                final String letter = displayName.substring(0, 1).toUpperCase();
                final LetterTileAvatar letterTileAvatar = new LetterTileAvatar(context, letter);
                avatarImage.setImageDrawable(letterTileAvatar);
            } else {
                avatarImage.setImageDrawable(VolteUtility.getDefaultContactDrawable(this.context));
            }
            isAvatarImageOperated = true;
        }
        return isAvatarImageOperated;
    }

    /**
     * Accepts digits, ASCII letters, spaces and the symbols ( ) - . + # *, so "1-800-FLOWERS"
     * passes and "ann@x" fails on '@'. Empty text also passes.
     */
    private boolean isPhoneNumberText(final CharSequence text) {
        final int textLength = text.length();
        for (int i = 0; i < textLength; ++i) {
            final char c = text.charAt(i);
            if ((c < '0' || c > '9') && c != ' ' && c != '-' && c != '(' && c != ')' && c != '.' && c != '+' && c != '#' && c != '*' && (c < 'A' || c > 'Z') && (c < 'a' || c > 'z')) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fills one row from the current cursor position. It relies on filterText and quotedFilter
     * having been set by runQueryOnBackgroundThread.
     */
    @Override
    public final void bindView(final View view, final Context context, final Cursor cursor) {
        final TextView name = (TextView) view.findViewById(R.id.name);
        final TextView label = (TextView) view.findViewById(R.id.label);
        final TextView number = (TextView) view.findViewById(R.id.number);
        final ImageView avatar = (ImageView) view.findViewById(R.id.recipient_avatar);
        final int type = cursor.getInt(2);
        final String mimeType = cursor.getString(6);
        final long personId = cursor.getLong(cursor.getColumnIndex("contact_id"));
        final String displayName = cursor.getString(cursor.getColumnIndex("display_name"));
        final String email = cursor.getString(cursor.getColumnIndex("data1"));
        // A placeholder avatar gets a badge background seeded by contact id and name, falling back
        // to column data1 when the name is null. A real photo clears any background left on a
        // reused view.
        if (this.bindAvatar(view, context, cursor)) {
            final String name2 = (displayName != null) ? displayName : email;
            avatar.setBackground(VolteUtility.getRandomContactBadgeImage(context, personId, name2));
        } else {
            avatar.setBackground(null);
        }
        CharSequence labelText = "";
        // Only phone rows get a type label. For the synthetic row, the empty mimetype leaves the
        // label empty.
        if ("vnd.android.cursor.item/phone_v2".equals(mimeType)) {
            labelText = ContactsContract.CommonDataKinds.Phone.getTypeLabel(this.context.getResources(), type, cursor.getString(4));
        }
        // A label that is empty or is a single no-break space, as in the synthetic row, hides the
        // label view.
        if (labelText.length() == 0 || (labelText.length() == 1 && labelText.charAt(0) == '\u00a0')) {
            label.setVisibility(View.GONE);
        } else {
            label.setText(labelText);
            label.setTextSize(2, 16.0f);
            label.setVisibility(View.VISIBLE);
        }
        final String filterName = CdgContact.getEmptyIfNull(cursor.getString(5));
        final String filterNumber = CdgContact.getEmptyIfNull(cursor.getString(3));
        name.setText(filterName);
        this.filterChars = this.filterText.toCharArray();
        // Stock TextUtils has no locale prefix matcher, so the regex match length always applies.
        final char[] prefixCharName = null;
        final int[] match = new int[2];
        final int color = context.getResources().getColor(R.color.recipent_secondarry_color);
        // Since the filter is quoted, characters such as '.' or '(' typed by the user match
        // literally.
        final Pattern pattern = Pattern.compile(this.quotedFilter);
        // The lowercased name is matched against the lowercased filter, so highlighting ignores
        // case, while the span is applied to the original text.
        if (this.findMatch(pattern, VolteUtility.toLowerString(filterName), match)) {
            if (prefixCharName != null) {
                match[1] = match[0] + prefixCharName.length;
            }
            final Spannable result = new SpannableString(filterName);
            result.setSpan(new ForegroundColorSpan(color), match[0], match[1], 33);
            name.setText(result);
        } else {
            name.setText(filterName);
        }
        if (this.findMatch(pattern, VolteUtility.toLowerString(filterNumber), match)) {
            final Spannable result = new SpannableString(filterNumber);
            result.setSpan(new ForegroundColorSpan(color), match[0], match[1], 33);
            number.setText(result);
        } else {
            number.setText(filterNumber);
        }
        // When the label is hidden, the name is shown with no highlight and the whole number is
        // coloured. This replaces the partial highlights set above.
        if (label.getVisibility() == View.GONE) {
            final Spannable result2 = new SpannableString(filterName);
            final Spannable result3 = new SpannableString(filterNumber);
            result3.setSpan(new ForegroundColorSpan(color), 0, filterNumber.length(), 33);
            name.setText(result2);
            number.setText(result3);
        }
        name.setTextSize(1, 18.0f);
        number.setTextSize(2, 16.0f);
    }

    /**
     * Builds the recipient text: the trimmed number from column 3, carrying "name", "person_id",
     * "label" and "number" Annotation spans over its full length. A row with no number yields "".
     * The name comes from column 5 with ", " and "," turned into spaces, so "Doe, Ann" becomes
     * "Doe Ann". When that name is empty, the number itself is used as the name.
     */
    @Override
    public final CharSequence convertToString(final Cursor cursor) {
        final String email = cursor.getString(5);
        final int type = cursor.getInt(2);
        final String label = cursor.getString(4);
        final String mimeType = cursor.getString(6);
        String number = "";
        if (cursor.getString(3) == null) {
            number = "";
        } else {
            number = cursor.getString(3).trim();
        }
        CharSequence displayLabel;
        if ("vnd.android.cursor.item/phone_v2".equals(mimeType)) {
            displayLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabel(this.context.getResources(), type, label);
        } else {
            displayLabel = "";
        }
        if (number.length() == 0) {
            return number;
        }
        String name = (null == email) ? "" : email.replace(", ", " ");
        name = name.replace(",", " ");
        final SpannableString s = new SpannableString(number);
        final int len = s.length();
        Object entry;
        if (TextUtils.isEmpty(name)) {
            entry = new Annotation("name", number);
        } else {
            entry = new Annotation("name", name);
        }
        s.setSpan(entry, 0, len, 33);
        final String personId = cursor.getString(1);
        s.setSpan(new Annotation("person_id", personId), 0, len, 33);
        s.setSpan(new Annotation("label", displayLabel.toString()), 0, len, 33);
        s.setSpan(new Annotation("number", number), 0, len, 33);
        return s;
    }

    /**
     * Runs off the UI thread on each filter change. Returns null when contacts permission is
     * missing, for empty input, when the provider has no rows and no keypad row is added, or on
     * any failure.
     */
    @Override
    public Cursor runQueryOnBackgroundThread(final CharSequence constraint) {
        if (!PermissionUtil.hasPermission(this.context, EnumPermission.PERMISSION_READ_CONTACT)) {
            Log.i("UnifiedVVM_CdgAddContactsRecipientsAdapter", "runQueryOnBackgroundThread() : Contact permission not granted");
            return null;
        }
        if (constraint == null || constraint.length() == 0) {
            Log.i("UnifiedVVM_CdgAddContactsRecipientsAdapter", "runQuery:exit by no constraints");
            return null;
        }
        // The filter state is stored before querying, so rows bound from this cursor are
        // highlighted against the same text.
        final String filter = VolteUtility.toLowerString(constraint.toString());
        this.quotedFilter = Pattern.quote(filter);
        this.filterText = filter;
        String cons = "";
        final String constraintContainer = constraint.toString();
        // Only the keypad check is limited to the first 500 characters. The provider URI below
        // still uses the full constraint.
        final int LIMIT_SIZE = 500;
        String filteredString;
        if (LIMIT_SIZE < constraintContainer.length()) {
            filteredString = constraintContainer.substring(0, LIMIT_SIZE);
        } else {
            filteredString = constraintContainer;
        }
        // Keypad letters become digits, so "CALL" gives "2255". Text that is already all digits
        // converts to itself and adds no extra row.
        if (this.isPhoneNumberText(filteredString)) {
            final String normalizedChars = PhoneNumberUtils.convertKeypadLettersToDigits(filteredString);
            if (!normalizedChars.equals(filteredString)) {
                cons = normalizedChars.trim();
            }
        }
        final Uri contentUri = Uri.withAppendedPath(CdgContactsListRecipientsAdapter.phoneFilterUri, Uri.encode(constraintContainer));
        try {
            final ContentResolver res = this.context.getContentResolver();
            final Cursor c = res.query(contentUri, projection, null, null, "times_contacted DESC,mimetype DESC,sort_key,data2");
            Throwable t = null;
            try {
                Cursor result;
                if (cons.length() > 0) {
                    // Synthetic row in projection order. Both ids are -1 and the type is 0. The
                    // number is the digit form, the label is a no-break space and the name is the
                    // typed text. The empty mimetype and photo send it down the plain,
                    // default-avatar path in bindView.
                    final Object[] values = { -1, -1L, 0, cons, "\u00a0", filteredString, "", "" };
                    final MatrixCursor match = new MatrixCursor(projection, 1);
                    match.addRow(values);
                    // The synthetic row comes first, ahead of provider results sorted by
                    // times_contacted, mimetype, sort_key and data2.
                    result = new MergeCursor(new Cursor[] { match, c });
                } else {
                    // An empty provider cursor is closed here, since null is returned in its
                    // place.
                    if (c != null && c.getCount() == 0) {
                        if (c != null) {
                            c.close();
                        }
                        return null;
                    }
                    result = c;
                }
                return result;
            }
            catch (Throwable t2) {
                // Records the failure so that finally closes c before the error is rethrown to the
                // outer catch.
                t = t2;
                throw t2;
            }
            finally {
                // The returned cursor stays open for the adapter; close it only on failure.
                if (c != null && t != null) {
                    try {
                        c.close();
                    }
                    catch (Throwable t3) {
                        t.addSuppressed(t3);
                    }
                }
            }
        }
        catch (Throwable t) {
            // Any query or cursor failure ends as a null result instead of an exception reaching
            // the filter.
            t.printStackTrace();
            return null;
        }
    }

    static {
        phoneFilterUri = Uri.parse("content://com.android.contacts/data/phone_emails/filter");
        // This column order fixes the numeric indexes used by bindView, convertToString and the
        // synthetic row. Reordering it changes what all three read.
        projection = new String[] { "_id", "contact_id", "data2", "data1", "data3", "display_name", "mimetype", "photo_thumb_uri" };
    }
}
