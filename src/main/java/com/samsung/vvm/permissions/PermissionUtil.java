/*
 * Holds shared permission constants and checks: the request codes passed to requestPermissions,
 * the permission sets treated as mandatory, and helpers that test grants against a given context.
 * BasePermissionActivity routes system answers by request code alone, so these codes must stay
 * distinct from each other and from the literal 344 that it also uses.
 */
package com.samsung.vvm.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import com.samsung.vvm.R;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.utils.Log;

public class PermissionUtil {
	
	 public static final int REQUEST_CODE_GROUP_SMS = 1;
	 public static final int REQUEST_CODE_GROUP_PHONE = 2;
	 public static final int REQUEST_CODE_GROUP_MICROPHONE= 3;
	 public static final int REQUEST_CODE_GROUP_CONTACT = 4;
	 public static final int REQUEST_CODE_GROUP_STORAGE = 5;
	 public static final int REQUEST_CODE_GROUP_CALL_LOG = 6;
     public static final int REQUEST_CODE_MULTIPLE_PERMISSION = 7;
	 public static final int REQUEST_CODE_MANDATORY_PERMISSION = 8;
	 public static final int REQUEST_CODE_ADD_VOICEMAIL = 9;
	 public static final int REQUEST_CODE_BLUETOOTH_CONNECT = 10;
     /**
      * Checked together by hasOobeSetupPermission, and all three must be held.
      */
     private static String[] oobeSetupPermissions  = {
             "android.permission.READ_PHONE_STATE",
             "android.permission.READ_SMS",
             "android.permission.SEND_SMS"};

    /**
     * Mandatory set that checkAndRequestMandatoryPermissions asks for when isGoogleFi() is false;
     * its order sets the order of permissionResults entries.
     */
    private static final EnumPermission[] defaultPermissions = new EnumPermission[]
            {EnumPermission.PERMISSION_SEND_SMS, EnumPermission.PERMISSION_RECEIVE_WAP_PUSH
                    , EnumPermission.PERMISSION_RECEIVE_SMS, EnumPermission.PERMISSION_READ_SMS
					, EnumPermission.PERMISSION_WRITE_CALL_LOG
					, EnumPermission.PERMISSION_READ_CALL_LOG
					, EnumPermission.PERMISSION_READ_CALL_PHONE
					, EnumPermission.PERMISSION_READ_PHONE_STATE
					, EnumPermission.PERMISSION_MODIFY_PHONE_STATE
					, EnumPermission.PERMISSION_READ_CONTACT
					, EnumPermission.PERMISSION_WRITE_CONTACT
					, EnumPermission.PERMISSION_BLUETOOTH_CONNECT
	};
	 
	 /**
	  * Alternative mandatory set: the same as the default, except that ADD_VOICEMAIL replaces
	  * MODIFY_PHONE_STATE.
	  */
	 private static final EnumPermission[] googleFiPermissions = new EnumPermission[] {EnumPermission.PERMISSION_SEND_SMS
			 ,EnumPermission.PERMISSION_RECEIVE_WAP_PUSH
			 ,EnumPermission.PERMISSION_RECEIVE_SMS
			 ,EnumPermission.PERMISSION_READ_SMS
			 ,EnumPermission.PERMISSION_WRITE_CALL_LOG
			 ,EnumPermission.PERMISSION_READ_CALL_LOG
			 ,EnumPermission.PERMISSION_READ_CALL_PHONE
			 ,EnumPermission.PERMISSION_READ_PHONE_STATE
			 ,EnumPermission.PERMISSION_READ_CONTACT
			 ,EnumPermission.PERMISSION_WRITE_CONTACT
             ,EnumPermission.PERMISSION_ADD_VOICEMAIL
			 ,EnumPermission.PERMISSION_BLUETOOTH_CONNECT
            };
	 
	 
	 
	 /**
	  * Chosen on each call, so the result follows VolteUtility.isGoogleFi() at that moment.
	  */
	 public static EnumPermission[] getDefaultPermissions() {
		 return VolteUtility.isGoogleFi() ? googleFiPermissions : defaultPermissions;
	 }
	 
	 public static int getMandatoryPermissionDialogMessage() {
		 return R.string.permission_exit_dialog;
	 }

     public static boolean hasOobeSetupPermission(Context context) {
         return hasPermissions(oobeSetupPermissions, context);
     }

	 /**
	  * Both overloads compare checkSelfPermission on the given context with PERMISSION_GRANTED;
	  * BasePermissionActivity passes the application context.
	  */
	 public static boolean hasPermission(Context context, EnumPermission e) { 
		 return (context.checkSelfPermission(e.getPermission()) == PackageManager.PERMISSION_GRANTED); 
	 }

	 public static boolean hasPermission(Context context, String permission) {
         return (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
	 }

	/**
	 * Stops at the first permission not held. An empty array returns true.
	 */
	public static boolean hasPermissions(String[] permissions, Context context) {
		for (String permission : permissions) {
			if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

	
	/**
	 * True only if every result is granted. An empty array, as delivered for a cancelled request,
	 * counts as not granted. Example: {PERMISSION_GRANTED, PERMISSION_DENIED}, that is {0, -1},
	 * fails at the second entry.
	 */
	public static boolean verifyPermissions(int[] grantResult) {
		
		if (grantResult.length < 1) {
			 Log.e("UnifiedVVM_PermssionUtils", "grant results are not valid");
			 return false;
		 }
		 
		 for (int result : grantResult) {
			 if (result != PackageManager.PERMISSION_GRANTED) {
				 return false;
			 }
		 }
		 
		 return true;
	}
}
