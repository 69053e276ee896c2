/*
 * Carries what a message list shows: a primary account and mailbox id, per-slot account and
 * mailbox ids for two SIMs, optional search parameters, a play-all unread count and per-slot
 * mailbox-full flags. The static factories build it from an Intent; forIntent chooses the single-
 * or multi-account path, and each path then branches on the action (search, play-all or a plain
 * list) and fills missing mailbox ids through Mailbox lookups. The array constructor reads, and
 * may rewrite, the shared "sim_0" and "sim_1" preferences before choosing which slot supplies the
 * primary ids. Instances travel as Parcelables, so writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package com.samsung.vvm;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Objects;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.service.SearchParams;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

import java.util.Arrays;

/**
 * Defines the content for a list of messages
 */
public class MessageListContext implements Parcelable {

    private static final String logTag = "UnifiedVVM_" + MessageListContext.class.getSimpleName();
    /** Creates instances from a Parcel */
    public static Creator<MessageListContext> CREATOR = new Creator<MessageListContext>() {

        @Override
        public MessageListContext createFromParcel(Parcel source) {
            // Delegates to the private Parcel constructor, which reads fields in exactly the order
            // writeToParcel wrote them.
            return new MessageListContext(source);
        }

        @Override
        public MessageListContext[] newArray(int size) {
            return new MessageListContext[size];
        }
    };
    /** The account of the current mailbox */
    public long mAccountId = -1L;
    /**
     * Per-slot account ids, index 0 and 1, where -1 marks an empty slot; the primary mAccountId is
     * chosen from these by the array constructors.
     */
    public long[] mAccountIdArray = new long[]{-1L, -1L};
    /** The mailbox id of the message list */
    private long mailboxId = -1L;
    /**
     * Per-slot mailbox ids paired index by index with mAccountIdArray; -1 marks an unresolved
     * slot.
     */
    public long[] mMailboxIdArray = new long[]{-1L, -1L};
    /** Contains search params if this context represents a search, otherwise null */
    private final SearchParams searchParams;
    /** The unread message count from when playall was launched */
    private final int playAllUnreadCount;

    /**
     * Per-slot full flags; the Parcel constructor writes into these two-element defaults, while
     * the play-all constructors replace them with the caller's arrays, which may be null.
     */
    private boolean[] mailboxFull = new boolean[]{false, false};
    private boolean[] mailboxAlmostFull = new boolean[]{false, false};

    /**
     * Single-id form used by forMailbox and forSearch; the per-slot arrays keep their {-1, -1}
     * defaults and both flag arrays stay all false.
     */
    public MessageListContext(long accountId, long mailboxId, SearchParams searchParams, int playAllUnread) {
        this.mAccountId = accountId;
        this.mailboxId = mailboxId;
        this.searchParams = searchParams;
        this.playAllUnreadCount = playAllUnread;
    }

    /**
     * The flag arrays are stored as given, so they may be null or shorter than two when they come
     * from missing or short intent extras.
     */
    private MessageListContext(long accountId, long mailboxId, SearchParams searchParams, int playAllUnread, boolean[] mailboxFull, boolean[] mAlmostFull) {
        this.mAccountId = accountId;
        this.mailboxId = mailboxId;
        this.searchParams = searchParams;
        this.playAllUnreadCount = playAllUnread;
        this.mailboxFull = mailboxFull;
        this.mailboxAlmostFull = mAlmostFull;
    }

    /**
     * readLongArray fills the existing two-element arrays, so a parcel whose id arrays had any
     * other length fails here.
     */
    private MessageListContext(Parcel in) {
        mAccountId = in.readLong();
        mailboxId = in.readLong();
        in.readLongArray(mAccountIdArray);
        in.readLongArray(mMailboxIdArray);
        searchParams = in.readParcelable(SearchParams.class.getClassLoader());
        playAllUnreadCount = in.readInt();
        mailboxFull[0] = 1 == in.readInt();
        mailboxFull[1] = 1 == in.readInt();
        mailboxAlmostFull[0] = 1 == in.readInt();
        mailboxAlmostFull[1] = 1 == in.readInt();
    }

    /**
     * Before choosing the primary ids this constructor can rewrite the "sim_0" and "sim_1"
     * preferences, so merely building a context changes state that later instances and
     * hasMultipleAccountsConfigured read.
     */
    public MessageListContext(long[] acc, long[] box, SearchParams searchParams, int playAllUnread) {
        Log.i(logTag, "const accountId=[" + acc[0] + "," + acc[1] + "] ,searchMailboxId =[" + box[0] + "," + box[1] + "]" );
        this.mAccountIdArray = acc;
        // Runs only on multi-SIM devices where both slots pass the isTmkTmbOnSlot check and
        // isDualSimReady fails, meaning an id is -1 or a SIM state is not 3.
        if (VolteUtility.isTmkTmbOnSlot(Vmail.getAppContext(), 0) && VolteUtility.isTmkTmbOnSlot(Vmail.getAppContext(), 1) && !isDualSimReady(box)
                && !SubscriptionManagerUtil.isSingleSimDevice()) {
            // Both TMK slots report setup state 3 but the ids are not ready for both: reset SIM 1 state
            if (Preference.getInt("sim_0", -1L) == 3
                    && (Preference.getInt("sim_1", -1L) == 3
                    && (ConnectionManager.getInstance().isSimLoaded(0) && ConnectionManager.getInstance().isSimLoaded(1)))) {
                // Once sim_1 is lowered to 2, the selection below takes slot 0 whenever sim_0 is
                // 3.
                Preference.putInt("sim_1", 2, -1L);
            }

        }
        // Neither SIM has a state yet but setup is complete: mark SIM 0 as set up
        if (Preference.getInt("sim_0", -1L) == 0
                && Preference.getInt("sim_1", -1L) == 0
                && VolteUtility.isTmkTmbOnSlot(Vmail.getAppContext(), 0)
                && Preference.getInt("key_setup_state", -1L) == 4) {
            Preference.putInt("sim_0", 3, -1L);
        }

        // Setup is complete while SIM 0 is still in state 2: mark SIM 0 as set up
        if (VolteUtility.isTmkTmbOnSlot(Vmail.getAppContext(), 0)
                && Preference.getInt("key_setup_state", -1L) == 4
                && (Preference.getInt("sim_0", -1L) == 2)) {
            Preference.putInt("sim_0", 3, -1L);
        }

        // The primary ids follow whichever SIM state preference equals 3, checking sim_0 first; if
        // neither is 3, mAccountId and mailboxId keep their -1 defaults.
        if (!hasMultipleAccountsConfigured()) {
            if (Preference.getInt("sim_0", -1L) == 3) {
                this.mAccountId = mAccountIdArray[0];
                this.mailboxId = box[0];
            } else if (Preference.getInt("sim_1", -1L) == 3) {
                // sim_1 alone is set up: slot 1 is used only when both slots have accounts, so acc
                // {5, -1} still yields account 5 with box[0].
                if (acc[0] != -1L && acc[1] != -1L) {
                    this.mAccountId = mAccountIdArray[1];
                    this.mailboxId = box[1];
                } else {
                    this.mAccountId = mAccountIdArray[0];
                    this.mailboxId = box[0];
                }
            }
        } else {
            this.mAccountId = mAccountIdArray[0] == -1L ? mAccountIdArray[1] : mAccountIdArray[0];
            this.mailboxId = box[0] == -1L ? box[1] : box[0];
        }
        // The caller's array is stored itself, not a copy, so changes the caller makes later show
        // through getMailboxIdArray.
        this.mMailboxIdArray = box;
        this.searchParams = searchParams;
        this.playAllUnreadCount = playAllUnread;
    }
    /**
     * Same test as hasMultipleAccountsConfigured, but checked against the mailbox array passed in
     * rather than the field.
     */
    private boolean isDualSimReady(long[] box) {
        int sim0State = Preference.getInt("sim_0", -1L);
        int sim1State = Preference.getInt("sim_1", -1L);
        return mAccountIdArray != null && mAccountIdArray[0] != -1L && mAccountIdArray[1] != -1L
            && box != null && box[0] != -1L && box[1] != -1L
            && sim0State == 3 && sim1State == 3;
    }

    /**
     * Picks the primary ids without touching preferences: slot 0 wins unless it is -1, so accIds
     * {-1, 9} gives mAccountId 9.
     */
    private MessageListContext(long[] accIds, long[] searchMailboxIds, SearchParams searchParams, int playAllUnread, boolean[] mailboxFull, boolean[] mAlmostFull) {
        Log.i(logTag, "6 const accountId=[" + accIds[0] + "," + accIds[1] + "] ,searchMailboxId =[" + searchMailboxIds[0] + "," + searchMailboxIds[1] + "]" );
        this.mAccountIdArray = accIds;
        this.mMailboxIdArray = searchMailboxIds;
        mAccountId = mAccountIdArray[0] == -1L ? mAccountIdArray[1] : mAccountIdArray[0];
        mailboxId = mMailboxIdArray[0] == -1L ? mMailboxIdArray[1] : mMailboxIdArray[0];
        this.searchParams = searchParams;
        this.playAllUnreadCount = playAllUnread;
        this.mailboxFull = mailboxFull;
        this.mailboxAlmostFull = mAlmostFull;
    }

    /**
     * No search parameters and an unread count of 0, so both isSearch and isPlayAllMode return
     * false.
     */
    public static MessageListContext forMailbox(long accountId, long mailboxId) {
        return new MessageListContext(accountId, mailboxId, null, 0);
    }

    /**
     * An ACCOUNT_IDS_ARRAY extra, even one holding only -1 values, routes the intent to the
     * multi-account path.
     */
    public static MessageListContext forIntent(Context context, Intent intent) {
        long[] ids = intent.getLongArrayExtra("ACCOUNT_IDS_ARRAY");
        Log.i(logTag, "in MessageListContext forIntent => " + Arrays.toString(ids));
        if (ids == null) {
            Log.i(logTag, "accounts null");
            return forIntentSingleAccount(context, intent);
        } else {
            return forIntentMultipleAccounts(context, intent);
        }
    }

    /**
     * Can return null: from the search factory when validation fails, or from the plain-list
     * branch when both account ids stay -1.
     */
    public static MessageListContext forIntentMultipleAccounts(Context context, Intent intent) {
        Log.i(logTag, "in MessageListContext forIntentMultipleAccount");
        long[] accountId = intent.getLongArrayExtra("ACCOUNT_IDS_ARRAY");
        long[] mailboxId = intent.getLongArrayExtra("MAILBOX_IDS_ARRAY");
        // Missing extras become {-1, -1}, so the index accesses below always have two slots.
        mailboxId = mailboxId == null ? new long[]{-1L, -1L} : mailboxId;
        accountId = accountId == null ? new long[]{-1L, -1L} : accountId;
        int searchType = intent.getIntExtra("SEARCH_TYPE", 0);

        Log.i(logTag, "forIntentMultipleAccount forIntent 2 accountId=" + Arrays.toString(accountId) + ", action : " + intent.getAction() + ", selectedSearchType =" + searchType);
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra("QUERY_STRING");
            // The arrays are filled in place, so the SearchParams built next receives the already
            // resolved mailbox ids.
            updateMailboxId(mailboxId, accountId, context);
            Log.i(logTag, "forIntentMultipleAccount search accountId=[" + accountId[0] + "," + accountId[1] + "] ,searchMailboxId =[" + mailboxId[0] + "," + mailboxId[1] + "] , query =" + query );
            return forSearchMultipleAccounts(accountId, mailboxId, new SearchParams(mailboxId, query, searchType));
        } else if ("com.sec.vmail.playall".equals(intent.getAction())) {
            updateMailboxId(mailboxId, accountId, context);
            int playAllUnread = intent.getIntExtra("PLAY_ALL_UNREAD_COUNT", 0);
            // Either flag extra may be absent; the null is passed through and handled when the
            // context is parcelled.
            boolean[] mailboxFull = intent.getBooleanArrayExtra("MAILBOX_FULL");
            boolean[] mailboxAlmostFull = intent.getBooleanArrayExtra("ALMOST_FULL");
            Log.i(logTag, "forIntentMultipleAccountPLAY ALL accountId=[" + accountId[0] + "," + accountId[1] + "] ,searchMailboxId =[" + mailboxId[0] + "," + mailboxId[1] + "], mailboxFull = " +
                    (mailboxFull == null ? null : Arrays.toString(mailboxFull)) + ", mailboxAlmostFull = " + (mailboxAlmostFull == null ? null : Arrays.toString(mailboxAlmostFull)) );
            return forPlayAllMultipleAccounts(accountId, mailboxId, playAllUnread, mailboxFull, mailboxAlmostFull);
        } else {
            // Slot 0 without an account falls back to the default account; the mailbox is resolved
            // only if that lookup finds one.
            if (accountId[0] == -1L) {
                accountId[0] = Account.getDefaultAccountId(context);
                if (accountId[0] != -1L) {
                    // A mailbox of type 11 is swapped for the type-11 mailbox of the resolved
                    // account; a missing mailbox becomes -2 for the special account id or that
                    // account's type-0 mailbox.
                    if (Mailbox.getMailboxType(context, mailboxId[0]) == 11) {
                        mailboxId[0] = Mailbox.findMailboxOfType(context, accountId[0], 11);
                    } else if (mailboxId[0] == -1L) {
                        if (accountId[0] == 1152921504606846976L) {
                            mailboxId[0] = -2L;
                        } else {
                            mailboxId[0] = Mailbox.findMailboxOfType(context, accountId[0], 0);
                        }
                    }
                }
            } else {
                if (Mailbox.getMailboxType(context, mailboxId[0]) == 11) {
                    mailboxId[0] = Mailbox.findMailboxOfType(context, accountId[0], 11);
                } else if (mailboxId[0] == -1L) {
                    if (accountId[0] == 1152921504606846976L) {
                        mailboxId[0] = -2L;
                    } else {
                        mailboxId[0] = Mailbox.findMailboxOfType(context, accountId[0], 0);
                    }
                }
            }

            // Slot 1 is resolved only when it already has an account id; its mailbox is then
            // resolved the same way as slot 0.
            if (accountId[1] != -1L) {
                if (accountId[1] == -1L && !SubscriptionManagerUtil.isSingleSimDevice() && !SubscriptionManagerUtil.isSingleSimDSDSDevice()) {
                    accountId[1] = Account.getDefaultAccountId(context);
                    if (accountId[1] != -1L) {
                        if (Mailbox.getMailboxType(context, mailboxId[1]) == 11) {
                            mailboxId[1] = Mailbox.findMailboxOfType(context, accountId[1], 11);
                        } else if (mailboxId[1] == -1L) {
                            if (accountId[1] == 1152921504606846976L) {
                                mailboxId[1] = -2L;
                            } else {
                                mailboxId[1] = Mailbox.findMailboxOfType(context, accountId[1], 0);
                            }
                        }
                    }
                } else {
                    if (Mailbox.getMailboxType(context, mailboxId[1]) == 11) {
                        mailboxId[1] = Mailbox.findMailboxOfType(context, accountId[1], 11);
                    } else if (mailboxId[1] == -1L) {
                        if (accountId[1] == 1152921504606846976L) {
                            mailboxId[1] = -2L;
                        } else {
                            mailboxId[1] = Mailbox.findMailboxOfType(context, accountId[1], 0);
                        }
                    }
                }
            }

            // Both slots still lack an account, so there is no list to show and callers must
            // handle null.
            if (accountId[0] == -1L && accountId[1] == -1L) {
                Log.i(logTag, "forIntentMultipleAccount, mailboxId BEFORE accountId=[" + accountId[0] + "," + accountId[1] + "] ,searchMailboxId =[" + mailboxId[0] + "," + mailboxId[1] + "]" );
                return null;
            }
            Log.i(logTag, "forIntentMultipleAccount, accountId=[" + accountId[0] + "," + accountId[1] + "] ,searchMailboxId =[" + mailboxId[0] + "," + mailboxId[1] + "]" );
            return forMailboxMultipleAccounts(accountId, mailboxId);
        }
    }
    /**
     * Can return null from forSearch, or from the plain-list branch when no account id can be
     * found and the device is not on Google Fi.
     */
    public static MessageListContext forIntentSingleAccount(Context context, Intent intent) {
        Log.i(logTag, "in MessageListContext forIntentSingleAccount");
        long accountId = intent.getLongExtra("ACCOUNT_ID", -1L);
        long mailboxId = intent.getLongExtra("MAILBOX_ID", -1L);
        // On Google Fi a missing mailbox becomes 0, so the -1 lookups further down are skipped for
        // that case.
        if (mailboxId == -1L && VolteUtility.isGoogleFi()) {
            mailboxId = 0L;
        }
        int searchType = intent.getIntExtra("SEARCH_TYPE", 0);
        long[] ids = intent.getLongArrayExtra("ACCOUNT_IDS_ARRAY");
        Log.i(logTag, "forIntent, ACCOUNT_IDS_ARRAY = " + Arrays.toString(ids));
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra("QUERY_STRING");

            // Search and play-all resolve a missing mailbox the same way as updateMailboxId but do
            // not fall back to the default account.
            if (mailboxId == -1L) {
                mailboxId = accountId == 1152921504606846976L ? -2L : Mailbox.findMailboxOfType(context, accountId, 0);
            }
            return forSearch(accountId, mailboxId, new SearchParams(mailboxId, query, searchType));
        } else if ("com.sec.vmail.playall".equals(intent.getAction())) {
            if (mailboxId == -1L) {
                mailboxId = accountId == 1152921504606846976L ? -2L : Mailbox.findMailboxOfType(context, accountId, 0);
            }
            int playAllUnread = intent.getIntExtra("PLAY_ALL_UNREAD_COUNT", 0);
            boolean[] mailboxFull = intent.getBooleanArrayExtra("MAILBOX_FULL");
            boolean[] mailboxAlmostFull = intent.getBooleanArrayExtra("ALMOST_FULL");
            Log.i(logTag, "forIntentSingleAccountPLAY ALL accountId=" + accountId + ",searchMailboxId =[" + mailboxId + ", mailboxFull = " +
                    (mailboxFull == null ? null : Arrays.toString(mailboxFull)) + ", mailboxAlmostFull = " + (mailboxAlmostFull == null ? null : Arrays.toString(mailboxAlmostFull)) );
            return forPlayAll(accountId, mailboxId, playAllUnread, mailboxFull, mailboxAlmostFull);
        } else {
            if (accountId == -1L) {
                accountId = Account.getDefaultAccountId(context);
                // On Google Fi the method goes on with account -1 instead of returning null.
                if (!VolteUtility.isGoogleFi() && accountId == -1L) {
                    return null;
                }
            }
            // A type-11 mailbox is remapped to the type-11 mailbox of the resolved account, which
            // may differ from the one the intent named.
            if (Mailbox.getMailboxType(context, mailboxId) == 11) {
                mailboxId = Mailbox.findMailboxOfType(context, accountId, 11);
            } else if (mailboxId == -1L) {
                mailboxId = accountId == 1152921504606846976L ? -2L : Mailbox.findMailboxOfType(context, accountId, 0);
            }
            Log.i(logTag, "forIntent, mailboxId : " + mailboxId + ", accountId = " + accountId);
            return forMailbox(accountId, mailboxId);
        }
    }

    /**
     * Goes through the preference-reading array constructor, so the primary ids depend on the
     * current SIM state preferences.
     */
    public static MessageListContext forMailboxMultipleAccounts(long[] accountId, long[] mailboxId) {
        return new MessageListContext(accountId, mailboxId, null, 0);
    }

    /**
     * The flag arrays are kept as given; a playAllUnread of 0 produces a context that
     * isPlayAllMode reports as not play-all.
     */
    public static MessageListContext forPlayAll(long accountId, long mailboxId, int playAllUnread, boolean[] mailboxFull, boolean[] mailboxAlmostFull) {
        return new MessageListContext(accountId, mailboxId, null, playAllUnread, mailboxFull, mailboxAlmostFull);
    }

    /**
     * Uses the private array constructor, which selects the primary ids by slot order alone and
     * leaves preferences untouched.
     */
    public static MessageListContext forPlayAllMultipleAccounts(long[] accountId, long[] mailboxId, int playAllUnread, boolean[] mailboxFull, boolean[] mailboxAlmostFull) {
        return new MessageListContext(accountId, mailboxId, null, playAllUnread, mailboxFull, mailboxAlmostFull);
    }

    /**
     * Build a message list context for a message search
     *
     * @param accountId the account to search in
     * @param mailboxId the mailbox to search in; -1 yields no context
     * @param searchParams search parameters
     */
    public static MessageListContext forSearch(long accountId, long mailboxId, SearchParams searchParams) {
        // Outside Google Fi the account must pass Account.isNormalAccount; on Google Fi only the
        // mailbox id is checked.
        if ((!VolteUtility.isGoogleFi() && !Account.isNormalAccount(accountId)) || mailboxId == -1L) {
            Log.i(logTag, "fatal exception while Search accountId : " + accountId + "mailboxId :" + mailboxId);
            return null;
        }
        return new MessageListContext(accountId, mailboxId, searchParams, 0);
    }

    public static MessageListContext forSearchMultipleAccounts(long[] accountIds, long[] searchMailboxIds, SearchParams searchParams) {
        // Returns null when VolteUtility rejects either array; otherwise the preference-reading
        // array constructor sets the primary ids.
        if (!VolteUtility.isValidAccountArray(accountIds) || !VolteUtility.isValidMailboxArray(searchMailboxIds)) {
            Log.i(logTag, "fatal exception while 2 Search accountId : " + accountIds + "mailboxId :" + searchMailboxIds);
            return null;
        }
        return new MessageListContext(accountIds, searchMailboxIds, searchParams, 0);
    }

    /**
     * Mutates mboxId in place and only where a slot is -1: mboxId {-1, 12} with accId {3, 4} gets
     * slot 0 set to account 3's type-0 mailbox and keeps 12 in slot 1.
     */
    public static void updateMailboxId(long[] mboxId, long[] accId, Context context) {
        if (mboxId[0] == -1L) {
            mboxId[0] = accId[0] == 1152921504606846976L ? -2L : Mailbox.findMailboxOfType(context, accId[0], 0);
        }
        if (mboxId[1] == -1L) {
            mboxId[1] = accId[1] == 1152921504606846976L ? -2L : Mailbox.findMailboxOfType(context, accId[1], 0);
        }
    }

    @Override
    public boolean equals(Object o) {
        if(o == this) {
            return true;
        }
        if(o == null || !(o instanceof MessageListContext)) {
            return false;
        }

        MessageListContext other = (MessageListContext) o;
        // Only the primary ids and the search parameters count, so contexts that differ in their
        // per-slot arrays, unread count or full flags compare equal.
        return mAccountId == other.mAccountId && mailboxId == other.mailboxId && Objects.equal(searchParams, other.searchParams);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, keeping the two consistent.
        return Objects.hashCode(mAccountId, mailboxId, searchParams);
    }

    /** @return the mailbox id of the message list */
    public long getMailboxId() {
        return mailboxId;
    }

    public long[] getMailboxIdArray() {
        // Returns the internal array itself, so callers that change it also change this context
        // and what it writes to a parcel.
        return mMailboxIdArray;
    }

    /** @return the message search parameters or null if not a search context */
    public SearchParams getSearchParams() {
        return searchParams;
    }

    /** @return {@code true} if a search context, otherwise {@code false} */
    public boolean isSearch() {
        return searchParams != null;
    }

    public long getSearchedMailbox() {
        // Returns -1 for non-search contexts rather than any value from mailboxId.
        return isSearch() ? searchParams.mMailboxId : -1L;
    }

    public long[] getSearchedMailboxArray() {
        // Non-search contexts get a fresh {-1, -1} array; search contexts share the array held by
        // their SearchParams.
        return isSearch() ? searchParams.mMailboxIdArray : new long[]{-1, -1};
    }

    public boolean isPlayAllMode() {
        // Play-all mode requires at least one unread message at launch; a count of 0 means an
        // ordinary list.
        return playAllUnreadCount > 0;
    }

    public int getPlayAllUnreadCount() {
        return playAllUnreadCount;
    }

    /**
     * True only when all four per-slot ids are set and both SIM state preferences equal 3;
     * preferences are read on every call, so the answer can change after the array constructor
     * rewrites them.
     */
    public boolean hasMultipleAccountsConfigured() {
        int sim0State = Preference.getInt("sim_0", -1L);
        int sim1State = Preference.getInt("sim_1", -1L);
        return mAccountIdArray != null && mAccountIdArray[0] != -1L && mAccountIdArray[1] != -1L
                && mMailboxIdArray != null && mMailboxIdArray[0] != -1L && mMailboxIdArray[1] != -1L
                && sim0State == 3 && sim1State == 3;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mAccountId);
        dest.writeLong(mailboxId);
        // The reading constructor expects both id arrays to hold exactly two entries.
        dest.writeLongArray(mAccountIdArray);
        dest.writeLongArray(mMailboxIdArray);
        // Read back with the SearchParams class loader; a null value is allowed and restores a
        // non-search context.
        dest.writeParcelable(searchParams, flags);
        dest.writeInt(playAllUnreadCount);
        // The full and almost-full flags are written per slot as 1 or 0. A null array is written
        // as all 0; a non-null array must hold at least two entries when the context is parcelled.
        dest.writeInt(mailboxFull != null && mailboxFull[0] ? 1 : 0);
        dest.writeInt(mailboxFull != null && mailboxFull[1] ? 1 : 0);
        dest.writeInt(mailboxAlmostFull != null && mailboxAlmostFull[0] ? 1 : 0);
        dest.writeInt(mailboxAlmostFull != null && mailboxAlmostFull[1] ? 1 : 0);
    }

    @Override
    public String toString() {
        // Leaves out the play-all count and the full flags, so two contexts with the same text can
        // still differ in those fields.
        return "[MessageListContext " + mAccountId + ":" + mailboxId + ":" + searchParams +
                ",acctArr =" + (mAccountIdArray == null ? null : Arrays.toString(mAccountIdArray)) +
                ",mailboxArr =" + (mMailboxIdArray == null ? null : Arrays.toString(mMailboxIdArray)) +
                "]";
    }

    public boolean[] getMailboxFull() {
        // May be null when a play-all context was built from an intent without the extra; a
        // context restored from a parcel always has two entries.
        return mailboxFull;
    }

    public boolean[] getMailboxAlmostFull() {
        return mailboxAlmostFull;
    }
}
