/*
 * Static facade over per-account preference storage that holds no state of its own. Every method
 * asks ProtocolManager.getPreference for the object that belongs to the given account and forwards
 * the call to it. Getters and putters take the key first and the account id last, while clear,
 * remove and containsKey take the account id first. Most calls also pass the account id on to the
 * delegate.
 */
package com.samsung.vvm.common;

import android.content.SharedPreferences;

import com.samsung.vvm.factory.ProtocolManager;

import java.io.PrintWriter;

/**
 * Utility class to manipulate account shared preference
 * 
 */
public class Preference {
    
    public static void clear(long accountId) {        
        ProtocolManager.getPreference(accountId).clear(accountId);
    }
    
    /**
     * alwaysSync is passed through unchanged, while the one-argument clear above leaves that
     * choice to the delegate.
     */
    public static void clear(long accountId, boolean alwaysSync) {       
        ProtocolManager.getPreference(accountId).clear(accountId, alwaysSync);
    }

    public static boolean containsKey(long accountId, String key) {        
        return ProtocolManager.getPreference(accountId).containsKey(key);
    }

    /**
     * The destination account's preference object does the copying and receives the source
     * account's object and id, so swapping the two ids copies the other way.
     */
    public static void copy(long fromAccountId, long toAccountId) {
        ProtocolManager.getPreference(toAccountId).copy(ProtocolManager.getPreference(fromAccountId), fromAccountId);
    }

    public static void dump(long accountId, PrintWriter printWriter) {
        ProtocolManager.getPreference(accountId).dump(printWriter);
    }
    
    public static boolean getBoolean(String key, long accountId) {        
        return ProtocolManager.getPreference(accountId).getBoolean(key,accountId);
    }

    public static float getFloat(String key, long accountId) {        
        return ProtocolManager.getPreference(accountId).getFloat(key,accountId);
    }

    /**
     * Maps onto the delegate's getInteger, as putInt below maps onto putInteger.
     */
    public static int getInt(String key, long accountId) {        
        return ProtocolManager.getPreference(accountId).getInteger(key,accountId);
    }

    public static long getLong(String key, long accountId) {        
        return ProtocolManager.getPreference(accountId).getLong(key,accountId);
    }

    /**
     * The delegate is chosen by accountId, but getReader itself receives 0L rather than the id.
     */
    public static SharedPreferences getReader(long accountId) {        
        return ProtocolManager.getPreference(accountId).getReader(0L);
    }
    
    public static String getString(String key, long accountId) {
        return ProtocolManager.getPreference(accountId).getString(key,accountId);
    }

    public static void putBoolean(String key, boolean value, long accountId) {        
        ProtocolManager.getPreference(accountId).putBoolean(key,value,accountId);
    }

    public static void putFloat(String key, float value, long accountId) {
        ProtocolManager.getPreference(accountId).putFloat(key,value,accountId);
    }

    public static void putInt(String key, int value, long accountId) {
        ProtocolManager.getPreference(accountId).putInteger(key,value,accountId);
    }

    public static void putLong(String key, long value, long accountId) {
        ProtocolManager.getPreference(accountId).putLong(key,value,accountId);
    }

    public static void putString(String key, String value, long accountId) {
        ProtocolManager.getPreference(accountId).putString(key,value,accountId);
    }

    public static void remove(long accountId, String key) {        
        ProtocolManager.getPreference(accountId).remove(accountId,key);
    }
    
    /**
     * Forwards the eventualSync flag unchanged, while the two-argument overload above leaves that
     * choice to the delegate.
     */
    public static void remove(long accountId, String key, boolean eventualSync) {        
        ProtocolManager.getPreference(accountId).remove(accountId,key,eventualSync);
    }

}
