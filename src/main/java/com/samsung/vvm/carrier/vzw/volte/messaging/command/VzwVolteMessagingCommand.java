/*
 * Adapts the default messaging command for this carrier by always asking for mobile data and
 * logging out when a session completes. After an error it picks a retry limit and a blocking
 * pause, both keyed on the type of the exception held in mException. setOperation links the
 * operation back to this command. Equality and hash code follow the wrapped operation, so commands
 * over the same operation match.
 */
package com.samsung.vvm.carrier.vzw.volte.messaging.command;

import com.samsung.vvm.common.mail.MessagingException;
import com.samsung.vvm.messaging.commad.DefaultMessagingCommand;
import com.samsung.vvm.messaging.operation.IOperation;

public class VzwVolteMessagingCommand extends DefaultMessagingCommand {

	public VzwVolteMessagingCommand(){
		TAG = "VzwVolteMessagingCommand";
	}

	@Override
	public boolean doNeedMobileData() {
		return true;
	}

	@Override
	public void handleRetryWaitTime() {
		super.handleRetryWaitTime();

		// Blocks the calling thread after the superclass step: types 1, 34 and 35 wait 2 seconds,
		// 33 waits 10 seconds, and 42 and 43 wait 3 seconds; other types return without extra
		// delay.
		switch(mException.getExceptionType()) {
			case 1:
			case 34:
			case 35:
				try {
					Thread.sleep(2 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				break;
			case 33:
				try {
					Thread.sleep(10 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				break;
			case 42:
			case 43:
				try {
					Thread.sleep(3 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onError(MessagingException exception) {
		super.onError(exception);

		// Retry settings need both an operation and a current exception; if either is missing they
		// are left as they were.
		if(mOperation == null || mException == null) {
			return;
		}

		// Retry is switched on for every type, so the count below decides the outcome: type 5 gets
		// 0 retries, 36 gets 11, and an unlisted type keeps whatever limit was already set.
		mOperation.setRetry(true);

		switch(mException.getExceptionType()) {
			case 1:
			case 34:
				mOperation.setMaxRetryCount(3);
				break;
			case 5:
			case 13:
			case 35:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
			case 58:
			case 59:
				mOperation.setMaxRetryCount(0);
				break;
			case 33:
				mOperation.setMaxRetryCount(3);
				break;
			case 36:
				mOperation.setMaxRetryCount(11);
				break;
			case 42:
			case 43:
				mOperation.setMaxRetryCount(3);
				break;
			default:
				break;
		}
	}

	@Override
	public boolean sendLogoutOnSessionComplete() {
        return true;
	}

	@Override
	public void setOperation(IOperation operation) {
		super.setOperation(operation);
		// Links the operation back to this command so it can reach its protocol controller; a null
		// operation is skipped.
		if(mOperation != null) {
			mOperation.setProtocolControllerCommand(this);
		}
	}

	@Override
	public boolean equals(Object o) {
		// Any object with the same hash code counts as equal, so two commands wrapping one
		// operation are equal; null never is.
		if((o != null) && ((hashCode() == o.hashCode()))) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// With no operation the identity-based hash from the superclass is used, so such commands
		// match only themselves.
		if(mOperation != null) {
			return mOperation.hashCode();
		} else {
			return super.hashCode();
		}
	}

}
