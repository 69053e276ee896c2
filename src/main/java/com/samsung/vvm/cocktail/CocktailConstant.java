/*
 * Groups the codes, intent action strings and extra keys shared by the cocktail panel code. The
 * message codes 1 to 8 identify manager events, and getCocktailManagerString turns a code back
 * into its constant name as readable text. The action strings and extra keys must match exactly
 * between the sender of an intent and its receiver.
 */
package com.samsung.vvm.cocktail;

public class CocktailConstant {

	// Cocktail Manager Events - MSG Type
	public static final int MSG_CLOSE_SINGLE_VIEW       = 1;
	public static final int MSG_DISPLAY_SINGLE_VIEW     = 2;
	public static final int MSG_UPDATE_PLAY_PAUSE_BUTTON= 3;
	public static final int MSG_UPDATE_SPEAKER_BUTTON   = 4;
	public static final int MSG_UPDATE_DURATION         = 5;
	public static final int MSG_DISPLAY_CONSOLIDATED_VIEW = 6;
	public static final int MSG_CLOSE_CONSOLIDATED_VIEW = 7;
	public static final int MSG_CLOSE_ONLY_VIEW 		= 8;

	/**
	 * Delay of 3 * 1000 = 3000 milliseconds.
	 */
	public static final int WAIT_TIME_COCKTAIL_CLOSE	= 3 * 1000;

	/**
	 * Returns the constant's own name for the codes 1 to 8, for example 5 gives
	 * "MSG_UPDATE_DURATION". Any other value, such as 0 or 9, gives "INVALID CocktailManager
	 * EVENT", so a newly added code needs a case here as well.
	 */
	public static String getCocktailManagerString(int type) {
		String messageType;
		switch (type) {
			case MSG_CLOSE_SINGLE_VIEW:
				messageType = "MSG_CLOSE_SINGLE_VIEW";
				break;
			case MSG_DISPLAY_SINGLE_VIEW:
				messageType = "MSG_DISPLAY_SINGLE_VIEW";
				break;
			case MSG_UPDATE_PLAY_PAUSE_BUTTON:
				messageType = "MSG_UPDATE_PLAY_PAUSE_BUTTON";
				break;
			case MSG_UPDATE_SPEAKER_BUTTON:
				messageType = "MSG_UPDATE_SPEAKER_BUTTON";
				break;
			case MSG_UPDATE_DURATION:
				messageType = "MSG_UPDATE_DURATION";
				break;
			case MSG_DISPLAY_CONSOLIDATED_VIEW:
				messageType = "MSG_DISPLAY_CONSOLIDATED_VIEW";
				break;
			case MSG_CLOSE_CONSOLIDATED_VIEW:
				messageType = "MSG_CLOSE_CONSOLIDATED_VIEW";
				break;
			case MSG_CLOSE_ONLY_VIEW:{
				messageType = "MSG_CLOSE_ONLY_VIEW";
			}
			break;
			default:
				messageType = "INVALID CocktailManager EVENT";
				break;
		}
		return messageType;
	}

	/**
	 * Each action string is prefixed with the package name, which keeps it from clashing with
	 * actions defined elsewhere.
	 */
	public static final String ACTION_LAUNCH_APP  	     = "com.samsung.vvm.cocktail.action.LAUNCH_APP";
	public static final String ACTION_AUTO_DISMISS 	     = "com.samsung.vvm.cocktail.action.AUTO_DISMISS";
	public static final String ACTION_PLAY_PAUSE    	 = "com.samsung.vvm.cocktail.action.PLAY_PAUSE";
	public static final String ACTION_PLAY_NEXT    	   	 = "com.samsung.vvm.cocktail.action.PLAY_NEXT";
	public static final String ACTION_PLAY_ALL    	   	 = "com.samsung.vvm.cocktail.action.PLAY_ALL";
	public static final String ACTION_CLOSE    	         = "com.samsung.vvm.cocktail.action.CLOSE_COCKTAIL";
	public static final String ACTION_CLOSE_CONSOLIDATED = "com.samsung.vvm.cocktail.action.CLOSE_CONSOLIDATED";
	public static final String ACTION_SPEAKER    	     = "com.samsung.vvm.cocktail.action.SPEAKER_ACTION";

	/**
	 * Keys for the values carried on these intents; a receiver must read them with these same
	 * strings.
	 */
	public static final String EXTRA_MAILBOX_ID          = "mailboxId";
	public static final String EXTRA_MESSAGE_ID    	     = "msgId";
	public static final String EXTRA_ACCOUNT_ID    	     = "accId";
	public static final String EXTRA_DURATION            = "duration";
	public static final String EXTRA_SENDER_NAME            = "sender";

}
