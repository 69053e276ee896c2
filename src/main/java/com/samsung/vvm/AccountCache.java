/*
 * Caches each account's type by account id in a static LongSparseArray, filled from the account
 * provider. initAccountCache must run first, because the rebuild reads accounts through the
 * Context it stores. getAccountType answers from the cache and, for a positive id that is missing,
 * rebuilds the whole table once and looks again, returning 0 when the id is still absent.
 */
package com.samsung.vvm;

import android.content.Context;
import android.util.LongSparseArray;

import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.dump.ServiceLogger;
import com.samsung.vvm.utils.Log;

public class AccountCache {

    /**
     * Keyed by account id and holding only the type; it is always rebuilt whole rather than
     * updated entry by entry.
     */
    private static LongSparseArray<AccountInfo> accountInfoTable = new LongSparseArray<>();
    static Context context;

    public static void initAccountCache(Context c) {
        context = c;
    }

    private static class AccountInfo {

        int type;

        @Override
        public String toString() {
            return "mType=" + type;
        }
    }

    /**
     * Synchronized on the class. It clears the table first, so a null account list leaves it
     * empty. It logs a critical stat for every account after the first, e.g. three accounts log it
     * twice.
     */
    private static synchronized void buildAccountInfoTable() {
        Log.i("UnifiedVVM_AccountCache", "buildAccountInfoTable");
        Account[] accountsList = Account.restoreAccounts(context);
        int count = 0;
        accountInfoTable.clear();

        if (accountsList == null) {
            Log.i("UnifiedVVM_AccountCache", "Account list is empty");
            return;
        }
        for (Account account : accountsList) {
            Log.i("UnifiedVVM_AccountCache", "buildAccountInfoTable, account = " + account);
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.type = account.mType;
            count++;
            accountInfoTable.put(account.mId, accountInfo);
            if (count > 1) {
                Log.e("UnifiedVVM_AccountCache", "################### 2 Accounts.. Should be alarmed ##############");
                ServiceLogger.CriticalLogStats.logStats("################### 2 Accounts.. Should be alarmed ##############");
            }
        }
    }

    public static int getAccountType(long accountId) {
        AccountInfo accountInfo;
        Log.i("UnifiedVVM_AccountCache", "getAccountType, accountId = " + accountId);
        // Ids below 1 only scan the existing entries for an equal key and fall through to 0 when
        // none matches.
        if (accountId < 1) {
            // Invalid account id: only the cached entries are searched, the table is not rebuilt
            Log.i("UnifiedVVM_AccountCache", "getAccountType, mAccountHash.size() = " + accountInfoTable.size());
            if (accountInfoTable.size() > 0) {
                for (int i = 0; i < accountInfoTable.size(); i++) {
                    accountInfo = accountInfoTable.get(accountInfoTable.keyAt(i));
                    Log.i("UnifiedVVM_AccountCache", "getAccountType, mAccountHash.keyAt(i) = "
                            + accountInfoTable.keyAt(i));
                    if (accountInfo != null) {
                        if (accountId == accountInfoTable.keyAt(i)) {
                            Log.i("UnifiedVVM_AccountCache", "getAccountType, accountInfo type = "
                                    + accountInfo.type);
                            Log.i("UnifiedVVM_AccountCache", "..first element..");
                            return accountInfo.type;
                        }
                    }
                }
            }
        } else {
            accountInfo = accountInfoTable.get(accountId);
            if (accountInfo != null) {
                return accountInfo.type;
            }
            // Cache miss, e.g. id 5 is absent: the table is reloaded from the provider and the
            // lookup is repeated once.
            buildAccountInfoTable();
            accountInfo = accountInfoTable.get(accountId);
            if (accountInfo == null) {
                Log.e("UnifiedVVM_AccountCache", "#######   FATAL: cannot find accout for accountId: " + accountId);
                return 0;
            }
            Log.i("UnifiedVVM_AccountCache", "getAccountType info type = " + accountInfo.type);
            return accountInfo.type;
        }
        return 0;
    }
}
