/*
 * Keeps settings in one Android SharedPreferences file and serves typed reads that fall back to an
 * in-memory defaults map when a key is absent. initDefaults fills that map from the slot's
 * protocol capabilities, sales code and fixed values, and registers the keys that dump hides.
 * Reads made before initDefaults fall back to false, 0 or null. Each getter and setter holds one
 * lock, and each write opens a fresh editor and applies it unless a commit is requested. The
 * accountId arguments are ignored except in copy and getString.
 */
package com.samsung.vvm.factory;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.samsung.android.util.SemLog;
import com.samsung.vvm.R;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implementation of interface IPreference. Provides default Preference implementation
 */
public class DefaultPreferenceImpl implements IPreference {
    /**
     * Debugging
     */
    protected static String TAG = "UnifiedVVM_DefaultPreferenceImpl";
    /**
     * Static, so it is shared by every instance; each initDefaults call appends the keys again,
     * and duplicates do not change the result of contains.
     */
    private static List<String> securedKeys = new CopyOnWriteArrayList<>();
    private final Object lock = new Object();
    /**
     * Fallback values for the typed getters; each value must match the getter's cast, or the read
     * throws ClassCastException.
     */
    private Map<String, Object> defaults = new HashMap<String, Object>();
    /**
     * The application context
     */
    protected Context mContext;
    private SharedPreferences prefs;
    /**
     * Shared field reassigned by every write while the lock is held, so writers never reuse
     * another call's editor.
     */
    private SharedPreferences.Editor editor;

    /**
     * The preferenceId names the backing file and mode is passed straight to getSharedPreferences;
     * defaults stay empty until initDefaults runs.
     */
    public DefaultPreferenceImpl(Context context, String preferenceId, int mode) {
        mContext = context;
        prefs = context.getSharedPreferences(preferenceId, mode);
    }

    /**
     * Puts all the default values here.
     */
    private void putDefaultValues(int slot) {
        // Looks up the protocol with account -1L and the subscription id mapped from the slot, and
        // reads its capabilities with account -1L too.
        DefaultProtocolAbsImpl protocol = ProtocolManager.getProtocol(
                -1L, SubscriptionManagerUtil.getSubscriptionId(slot));
        defaults.put("pw_len_min", protocol.getCapability(-1L).getMinPasswordLength());
        defaults.put("pw_len_max", protocol.getCapability(-1L).getMaxPasswordLength());
        defaults.put("g_len", protocol.getCapability(-1L).getMaxCustomGreetingLength());
        defaults.put("vs_len", protocol.getCapability(-1L).getMaxVoiceSigGreetingLength());

        //Terms and Conditions Version Number.
        defaults.put("tcversion", "1.1");

        //Terms and Conditions Text
        defaults.put("tctext", mContext.getString(
                VolteUtility.getSalescodeDsds(
                        mContext, slot).equals("CCT") ? R.string.volte_terms_and_conditions_cct :
                        (VolteUtility.isTlsKdoOnSlot(mContext, slot)) ?
                                R.string.volte_terms_and_conditions_tls: R.string.volte_terms_and_conditions));

        // Language selection
        defaults.put("language_select", -1);

        // VVM Greeting enabled/disabled
        defaults.put("vmg_enable_status", Boolean.TRUE);
        // Also listed in securedKeys, so dump omits it unless secured dumping is enabled.
        defaults.put("vmg_url", "https://vmg.example/VMGIMS/VMServices");

        // The new account id to notify on.
        defaults.put("notification_new_account_id", -1l);

        // Id of the account to notify on when there are no new accounts.
        defaults.put("notification_no_account_id", 0l);

        // Sort type (default 0)
        defaults.put("sort_type", 0);

        // Transcription sort type (default 0)
        defaults.put("trans_type", 0);

        // 50 entries are shown as default on mailing list screen.
        defaults.put("mailing_list_length", 50);

        // To show attachment dialog for first time
        defaults.put("show_attachment_dialog", true);

        // Last Cleanup Time
        defaults.put("LAST_CLEANUP_TIME", 0l);

        // Stored as Integer, so it must be read with getInteger; when unset, getInteger returns -1
        // rather than 0.
        defaults.put("account_auth_state", -1);

        defaults.put("show_upgrade_message", true);

        defaults.put("mosmstimedout", true);

        // Only added when the carrier supplies a non-empty status; otherwise getString("st") on an
        // unset key returns null.
        if (!TextUtils.isEmpty(protocol.getCapability(-1L).getDefaultStatusForCarrier())) {
            defaults.put("st", protocol.getCapability(-1L).getDefaultStatusForCarrier());
        }
    }

    /**
     * Add secured keys
     */
    private void addSecuredKeys() {
        // Keys listed here are skipped by dump unless Debug.DUMP_SECURED_SHARED_PREFS is set.
        securedKeys.add("vmg_url");
        securedKeys.add("spgurl");
        securedKeys.add("mdn");
        securedKeys.add("srv");
        securedKeys.add("ipt");
        securedKeys.add("spt");
        securedKeys.add("tctext");
        securedKeys.add("iccid");
        securedKeys.add("pw");
        securedKeys.add("msisdn");
        securedKeys.add("v");
        securedKeys.add("gid");
        securedKeys.add("att_enc_pw");
    }

    @Override
    public void clear(long accountId) {
        synchronized (lock) {
            // The lock is reentrant, so taking it again inside the three-argument clear is
            // allowed; every key in the file is removed, not just the account's.
            clear(accountId, true);
        }
    }

    @Override
    public void clear(long accountId, boolean apply) {
        synchronized (lock) {
            // apply writes to disk in the background and returns at once, while commit blocks
            // until the write completes.
            editor = prefs.edit();
            editor.clear();
            if (apply) {
                editor.apply();
            } else {
                editor.commit();
            }
        }
    }

    @Override
    public boolean containsKey(String key) {
        synchronized (lock) {
            return prefs.contains(key);
        }
    }

    @Override
    public void copy(IPreference preference, long accountId) {
        synchronized (lock) {
            editor = prefs.edit();
            Map<String, ?> allPrefs = preference.getReader(accountId).getAll();
            for (Map.Entry<String, ?> entry : allPrefs.entrySet()) {
                Object v = entry.getValue();
                String key = entry.getKey();

                // Keys already present here keep their current values; only missing keys are taken
                // from the source.
                if (!prefs.contains(key)) {
                    // Values of any other type, such as string sets, are skipped silently.
                    if (v instanceof Boolean) {
                        editor.putBoolean(key, (Boolean) v);
                    } else if (v instanceof Float) {
                        editor.putFloat(key, (Float) v);
                    } else if (v instanceof Integer) {
                        editor.putInt(key, (Integer) v);
                    } else if (v instanceof Long) {
                        editor.putLong(key, (Long) v);
                    } else if (v instanceof String) {
                        editor.putString(key, (String) v);
                    }
                }
                editor.apply();
            }
        }
    }

    @Override
    public void dump(PrintWriter writer) {
        synchronized (lock) {
            Map<String, ?> map = prefs.getAll();
            // Prints three entries per line, so keys a, b, c, d produce " a=1 b=2 c=3 \n d=4 ".
            int maxKeys = 3, keyCount = 0;
            StringBuilder sb = new StringBuilder();
            sb.append(" ");
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                // Secured keys are left out and do not count toward the three per line.
                if (!Debug.DUMP_SECURED_SHARED_PREFS && securedKeys.contains(entry.getKey())) {
                    continue;
                }
                ++keyCount;
                sb.append(VolteUtility.toLowerString(entry.getKey()));
                // A null stored value makes toString throw, and the entry is printed as "=null"
                // instead.
                try {
                    sb.append("=" + VolteUtility.toLowerString(entry.getValue().toString()) + " ");
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    sb.append("=null ");
                }
                if (keyCount == maxKeys) {
                    sb.append("\n ");
                    keyCount = 0;
                }
            }
            writer.println(sb.toString());
        }
    }

    @Override
    public boolean getBoolean(String key, long accountId) {
        synchronized (lock) {
            // A stored value wins; for an absent "show_upgrade_message" the default gives true,
            // and an absent key with no default gives false.
            return prefs.getBoolean(key, (defaults.containsKey(key)) ? (Boolean) defaults.get(key) : false);
        }
    }

    @Override
    public float getFloat(String key, long defaultFloat) {
        synchronized (lock) {
            // The second argument is not used; the fallback comes only from defaults, or 0F.
            return prefs.getFloat(key, (defaults.containsKey(key)) ? (Float) defaults.get(key) : 0F);
        }
    }

    @Override
    public int getInteger(String key, long accountId) {
        synchronized (lock) {
            return prefs.getInt(key, (defaults.containsKey(key)) ? (Integer) defaults.get(key) : 0);
        }
    }

    @Override
    public long getLong(String key, long defaultLong) {
        synchronized (lock) {
            // For example, "notification_new_account_id" with nothing stored returns -1, while
            // "LAST_CLEANUP_TIME" returns 0.
            return prefs.getLong(key, (defaults.containsKey(key)) ? (Long) defaults.get(key) : 0L);
        }
    }

    @Override
    public SharedPreferences getReader(long defaultReader) {
        // Returns the backing preferences themselves; reads through it see no defaults, and the
        // lock covers only handing back the reference.
        synchronized (lock) {
            return prefs;
        }
    }

    @Override
    public String getString(String key, long accountId) {
        synchronized (lock) {
            // When the account carries "from_test_harness_app", the staging URL stored under a
            // separate key is returned in place of the normal one, read through Preference with
            // account -1L.
            if ("spgurl".equalsIgnoreCase(key) && Preference.containsKey(accountId, "from_test_harness_app")) {
                String spgUrl = Preference.getString("stagingspgurl", -1L);
                SemLog.i(TAG, "staging spg url=" + spgUrl);
                return spgUrl;
            } else if ("vmg_url".equalsIgnoreCase(key) && Preference.containsKey(accountId, "from_test_harness_app")) {
                String vmgUrl = Preference.getString("statgingvmgurl", -1L);
                SemLog.i(TAG, "staging vmg url=" + vmgUrl);
                return vmgUrl;
            }
            // Keys with no stored value and no default return null.
            return prefs.getString(key, (defaults.containsKey(key)) ? (String) defaults.get(key) : null);
        }
    }

    @Override
    public void initDefaults(int slot) {
        // Not guarded by the lock, so it should run before other threads read this instance.
        putDefaultValues(slot);
        addSecuredKeys();
    }

    @Override
    public void putBoolean(String key, boolean value, long accountId) {
        synchronized (lock) {
            // Each write builds its own editor and applies it right away, so calls never batch.
            editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    @Override
    public void putFloat(String key, float value, long defaultFloat) {
        synchronized (lock) {
            editor = prefs.edit();
            editor.putFloat(key, value);
            editor.apply();
        }
    }

    @Override
    public void putInteger(String key, int value, long accountId) {
        synchronized (lock) {
            editor = prefs.edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

    @Override
    public void putLong(String key, long value, long defaultLong) {
        synchronized (lock) {
            editor = prefs.edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }

    @Override
    public void putString(String key, String value, long accountId) {
        synchronized (lock) {
            editor = prefs.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    @Override
    public void remove(long accountId, String key) {
        synchronized (lock) {
            // Defaults to the asynchronous apply path.
            remove(accountId, key, true);
        }
    }

    @Override
    public void remove(long accountId, String key, boolean apply) {
        synchronized (lock) {
            // Removing a key that is not present is a no-op write.
            editor = prefs.edit();
            editor.remove(key);
            if (apply) {
                editor.apply();
            } else {
                editor.commit();
            }
        }
    }
}
