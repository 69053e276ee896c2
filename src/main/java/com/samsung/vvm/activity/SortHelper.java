/*
 * Maps sort-type indices to SQL ORDER BY clauses and to display labels, and stores the chosen type
 * for each account through Preference. The SORT_BY constants, the sortQueries array and the
 * getSortOptions labels all share the same positions 0 to 4. getSortOptionsSE drops only the last
 * entry, so its positions 0 to 3 still line up.
 */
package com.samsung.vvm.activity;

import android.content.Context;

import com.samsung.vvm.R;
import com.samsung.vvm.common.Preference;

public class SortHelper {
    public static final int SORT_BY_DATE = 0;

    public static final int SORT_BY_HEARD_AND_UNHEARD = 1;

    public static final int SORT_BY_CALLER_ID = 2;

    public static final int SORT_BY_PRIORITY = 3;

    public final static int SORT_BY_MESSAGE_TYPE = 4;

    /**
     * Position must match the SORT_BY constants; every clause after the first uses timeStamp DESC
     * as a tiebreak. For example, caller ID uses SUBSTR(fromList,-10), which in SQLite takes the
     * last ten characters, and priority sorts rows with bit 4 of flags set ahead of those without.
     */
    private static String[] sortQueries = {
            "timeStamp COLLATE NOCASE DESC",

            "flagRead COLLATE NOCASE ASC, timeStamp DESC",

            "SUBSTR(fromList,-10) COLLATE LOCALIZED DESC,timeStamp DESC",

            "flags & 4 COLLATE NOCASE DESC,timeStamp DESC",

            "type COLLATE LOCALIZED DESC, timeStamp DESC"
    };

    /**
     * Builds a new array of four labels on each call, resolved through the given context's
     * resources.
     */
    public static String[] getFilterOptions(Context context) {
        return new String[]{
                context.getString(R.string.vvm_stared),
                context.getString(R.string.account_folder_list_summary_unheard),
                context.getString(R.string.sim1),
                context.getString(R.string.sim2)
        };
    }

    /**
     * Get sort options.
     *
     * @return List of sort options.
     */
    public static String[] getSortOptions(Context context) {
        return new String[]{
                context.getString(R.string.sort_by_date_option),
                context.getString(R.string.sort_by_heard_unheard_option),
                context.getString(R.string.sort_by_caller_id_option),
                context.getString(R.string.sort_by_priority_option),
                context.getString(R.string.sort_by_message_type_option)
        };
    }

    /**
     * Get sort options according to different sort options for SE.
     *
     * @return List of sort options.
     */
    public static String[] getSortOptionsSE(Context context) {
        return new String[]{
                context.getString(R.string.sort_by_date_option),
                context.getString(R.string.sort_by_heard_unheard_option),
                context.getString(R.string.sort_by_caller_id_option),
                context.getString(R.string.sort_by_priority_option)
        };
    }

    /**
     * There is no bounds check: a position outside 0 to 4 throws ArrayIndexOutOfBoundsException.
     * For example, 1 returns the flagRead clause, which puts lower flagRead values first.
     */
    public static String getSortQuery(int position) {
        return sortQueries[position];
    }

    /**
     * Reads the "sort_type" key scoped to the account, so each account keeps its own sort choice.
     */
    public static int getSortType(long accountId) {
        return Preference.getInt("sort_type", accountId);
    }


    /**
     * Writes the same "sort_type" key that getSortType reads, under the given account id.
     */
    public static void setSortType(int sortType, long accountId) {
        Preference.putInt("sort_type", sortType, accountId);
    }
}
