package com.samsung.vvm.factory;

import android.content.SharedPreferences;

import java.io.PrintWriter;

/**
 * Per-account preference store. ProtocolManager holds three implementations, one for each SIM slot
 * and one for no account, picks one by accountId, and initialises them with slots 0, 1 and -1.
 */
public interface IPreference {

    /**
     * Get the Boolean value associated with name
     *
     * @param name in the Preference
     * @param accountId ID for Preferences
     * @return the boolean value
     */
    boolean getBoolean(final String name, final long accountId);

    /**
     * Get the Integer value associated with name
     *
     * @param name in the Preference
     * @param accountId ID for Preferences
     * @return the integer value
     */
    int getInteger(final String name, final long accountId);

    /**
     * Get the Long value associated with name
     *
     * @param name in the Preference
     * @param accountId ID for Preferences
     * @return the Long value
     */
    long getLong(final String name, final long accountId);

    /**
     * Get the Float value associated with name
     *
     * @param name in the Preference
     * @param accountId ID for Preferences
     * @return the Float value
     */
    float getFloat(final String name, final long accountId);

    /**
     * Get the String value associated with name
     *
     * @param name in the Preference
     * @param accountId ID for Preferences
     * @return the String value
     */
    String getString(final String name, final long accountId);

    /**
     * The setters take the value before accountId, while remove and clear take accountId first.
     */
    void putBoolean(final String name, final boolean value, final long accountId);

    void putInteger(final String name, final int value, final long accountId);

    void putLong(final String name, final long value, final long accountId);

    void putFloat(final String name, final float value, final long accountId);

    void putString(final String name, final String value, final long accountId);

    /**
     * Remove the name, value pair from the Preference
     *
     * @param name of the preference to be removed
     * @param accountId ID for Preferences
     */
    void remove(final long accountId, final String name);

    /**
     * Remove the name, value from the Preference forcibly even for Immutable Preference.
     *
     * @param name of the preference to be removed
     * @param accountId ID for Preferences
     */
    void remove(final long accountId, final String name, final boolean isForced);

    /**
     * Initialize default/starting values
     */
    void initDefaults(final int slotIndex);

    /**
     * For debugging purpose - dumps the content of account specific Preference file
     * onto console.
     */
    void dump(PrintWriter pw);

    /**
     * The target account is given by myAccountId; the source account comes from sourcePref itself.
     */
    void copy(IPreference sourcePref, long myAccountId);

    /**
     * Clear the Preference file of master accountId
     * @param accountId ID for Preferences
     */
    void clear(long accountId);

    /**
     * Clear the Preference file of master accountId
     * @param accountId ID for Preferences
     */
    void clear(long accountId, boolean isForced);

    /**
     * Checks if a given key exists in the current preference.
     */
    boolean containsKey(String key);

    /**
     * Gets the preference reader for accountId
     */
    SharedPreferences getReader(long accountId);

}
