/*
 * Lists the runtime permissions the app handles, tying each to its platform permission string, its
 * permission group name, the request code used to ask for it and the string resource shown when it
 * is blocked. Members of one group share a request code and group name, so a single system answer
 * can stand for the whole group. A reverse map, built lazily, turns permission strings from system
 * callbacks back into members.
 */
package com.samsung.vvm.permissions;

import com.samsung.vvm.R;

import java.util.HashMap;

public enum EnumPermission {

    //Group SMS
    PERMISSION_SEND_SMS("android.permission.SEND_SMS", "android.permission-group.SMS",
            PermissionUtil.REQUEST_CODE_GROUP_SMS, R.string.permission_exit_dialog),
    PERMISSION_RECEIVE_SMS("android.permission.RECEIVE_SMS", "android.permission-group.SMS",
            PermissionUtil.REQUEST_CODE_GROUP_SMS, R.string.permission_exit_dialog),
    PERMISSION_READ_SMS("android.permission.READ_SMS", "android.permission-group.SMS",
            PermissionUtil.REQUEST_CODE_GROUP_SMS, R.string.permission_exit_dialog),
    PERMISSION_RECEIVE_WAP_PUSH("android.permission.RECEIVE_WAP_PUSH", "android.permission-group.SMS",
            PermissionUtil.REQUEST_CODE_GROUP_SMS, R.string.permission_exit_dialog),

    //group contact
    PERMISSION_READ_CONTACT("android.permission.READ_CONTACTS", "android.permission-group.CONTACTS",
            PermissionUtil.REQUEST_CODE_GROUP_CONTACT, R.string.permission_exit_dialog),
    PERMISSION_WRITE_CONTACT("android.permission.WRITE_CONTACTS", "android.permission-group.CONTACTS",
            PermissionUtil.REQUEST_CODE_GROUP_CONTACT, R.string.permission_exit_dialog),

    //group phone
    PERMISSION_READ_PHONE_STATE("android.permission.READ_PHONE_STATE", "android.permission-group.PHONE",
            PermissionUtil.REQUEST_CODE_GROUP_PHONE, R.string.permission_exit_dialog),

    //group CallLog
    PERMISSION_WRITE_CALL_LOG("android.permission.WRITE_CALL_LOG", "android.permission-group.CALL_LOG",
            PermissionUtil.REQUEST_CODE_GROUP_CALL_LOG, R.string.permission_exit_dialog),
    PERMISSION_READ_CALL_LOG("android.permission.READ_CALL_LOG", "android.permission-group.CALL_LOG",
            PermissionUtil.REQUEST_CODE_GROUP_CALL_LOG, R.string.permission_exit_dialog),

    //non classified permission
    PERMISSION_READ_CALL_PHONE("android.permission.CALL_PHONE", "android.permission-group.PHONE",
            PermissionUtil.REQUEST_CODE_GROUP_PHONE, R.string.permission_exit_dialog),
    PERMISSION_MODIFY_PHONE_STATE("android.permission.MODIFY_PHONE_STATE", "android.permission-group.PHONE",
            PermissionUtil.REQUEST_CODE_GROUP_PHONE, R.string.permission_exit_dialog),

    //group Microphone
    PERMISSION_RECORD_AUDIO("android.permission.RECORD_AUDIO", "android.permission-group.MICROPHONE",
            PermissionUtil.REQUEST_CODE_GROUP_MICROPHONE, R.string.permission_exit_record_dialog),

    //Group Storage
    PERMISSION_WRITE_EXTERNAL_STORAGE("android.permission.MANAGE_EXTERNAL_STORAGE", "android.permission-group.STORAGE",
            PermissionUtil.REQUEST_CODE_GROUP_STORAGE, R.string.permission_exit_storage_dialog),
    /**
     * PERMISSION_WRITE_EXTERNAL_STORAGE above carries this same permission string. Later puts
     * overwrite earlier ones, so the reverse lookup for this string returns this member.
     */
    PERMISSION_MANAGE_EXTERNAL_STORAGE("android.permission.MANAGE_EXTERNAL_STORAGE", "android.permission-group.STORAGE",
            PermissionUtil.REQUEST_CODE_GROUP_STORAGE, R.string.permission_exit_storage_dialog),
    PERMISSION_READ_EXTERNAL_STORAGE("android.permission.READ_EXTERNAL_STORAGE", "android.permission-group.STORAGE",
            PermissionUtil.REQUEST_CODE_GROUP_STORAGE, R.string.permission_exit_storage_dialog),
    PERMISSION_READ_MEDIA_AUDIO("android.permission.READ_MEDIA_AUDIO", "android.permission-group.STORAGE",
            PermissionUtil.REQUEST_CODE_GROUP_STORAGE, R.string.permission_exit_storage_dialog),
    PERMISSION_READ_MEDIA_IMAGE("android.permission.READ_MEDIA_IMAGES", "android.permission-group.STORAGE",
            PermissionUtil.REQUEST_CODE_GROUP_STORAGE, R.string.permission_exit_storage_dialog),
    PERMISSION_ADD_VOICEMAIL("com.android.voicemail.permission.ADD_VOICEMAIL", "android.permission-group.VOICEMAIL",
            PermissionUtil.REQUEST_CODE_ADD_VOICEMAIL, R.string.permission_exit_dialog),

    PERMISSION_BLUETOOTH_CONNECT("android.permission.BLUETOOTH_CONNECT", "android.permission-group.NEARBY_DEVICES",
            PermissionUtil.REQUEST_CODE_BLUETOOTH_CONNECT, R.string.permission_exit_dialog);

    /**
     * Reverse lookup from permission string to member, built on first use. It is filled in a local
     * map and published by a single assignment, and volatile makes threads that skip the lock see
     * the finished map.
     */
    private static volatile HashMap<String,EnumPermission> permissionByName = null;
    private String permissionGroup;
    private String permissionName;
    private int requestCode;
    private int exitStringId;

    /**
     * The argument order differs from the field order: the permission string comes first, then the
     * group.
     */
    EnumPermission(String permissionName, String group, int requestCode,int exitStringId) {
        this.permissionGroup = group;
        this.permissionName = permissionName;
        this.requestCode = requestCode;
        this.exitStringId = exitStringId;
    }

    /**
     * The unlocked null check keeps later calls free of the lock, and the second check inside the
     * lock stops two threads from both building the map. Returns null for a string that no member
     * carries.
     */
    public static EnumPermission getPermissionEnumByName(String name) {

        if (permissionByName == null) {
            synchronized (EnumPermission.class) {
                if (permissionByName == null) {
                    HashMap<String, EnumPermission> map = new HashMap<>();
                    for (EnumPermission e : EnumPermission.values()) {
                        map.put(e.getPermission(), e);
                    }
                    permissionByName = map;
                }
            }
        }

        return permissionByName.get(name);
    }

    public String getPermission() {
        return permissionName;
    }

    /**
     * Message resource that BasePermissionActivity shows when the permission is blocked.
     * RECORD_AUDIO and the storage members have their own texts; the rest share one.
     */
    public int getPermissionExitStringId() {
        return exitStringId;
    }

    /**
     * Key into VolteUtility.mPermissionGroup when a whole group is requested.
     */
    public String getPermissionGroup() {
        return permissionGroup;
    }

    /**
     * Shared by all members of a group; onRequestPermissionsResult switches on this value.
     */
    public int getRequestCode() {
        return requestCode;
    }

    /**
     * Debug text built from group, permission and request code; the exit string id is left out.
     */
    @Override
    public String toString() {
        String b = "mGroup=" + this.permissionGroup;
        String pm = " mPermission=" + this.permissionName;
        String rc = " mRequestCode=" + this.requestCode;
        return b + pm + rc;
    }

}
