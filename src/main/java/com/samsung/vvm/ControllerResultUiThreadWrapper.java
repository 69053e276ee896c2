/*
 * Relays every Controller.Result callback to a wrapped result through a Handler. Each override
 * captures its arguments in an anonymous Runnable and hands it to runOnUiThread. Inside the
 * Runnable, this wrapper's registration flag is checked, and only if it is set is the same method
 * called on wrappee with the same arguments. setRegistered keeps the wrapper's and the wrappee's
 * flags in step. The check runs when the Runnable executes, not when it is posted, so callbacks
 * still queued at unregistration are dropped.
 */
package com.samsung.vvm;

import android.os.Handler;

import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.wearable.MessageDetails;

import java.util.ArrayList;

/**
 * Wrapping Controller implementation class to convert background thread
 * callbacks to UI thread callbacks. Without a handler the callbacks run
 * on the calling thread.
 */
public class ControllerResultUiThreadWrapper<T extends Controller.Result> extends Controller.Result {

    /**
     * Receives every forwarded callback; final and set once, so all queued runnables reach the
     * same object.
     */
    private final T wrappee;
    /**
     * Fixed at construction; runOnUiThread decides between posting and running inline on every
     * call from this field.
     */
    private final Handler handler;

    /**
     * Callers must pass a non-null wrappee: it is dereferenced in setRegistered and in every
     * delivered callback.
     */
    public ControllerResultUiThreadWrapper(Handler _handler, T _wrappee) {
        handler = _handler;
        wrappee = _wrappee;
    }

    /**
     * With a handler, post enqueues the runnable and returns at once, so the callback runs later
     * on the handler's thread in posting order and the caller never waits for delivery.
     */
    private void runOnUiThread(Runnable r) {
        // Without a handler, the registration check and the wrappee call both complete before this
        // method returns.
        if (handler == null) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    /**
     * Forwards all eight values unchanged. addedMessages is passed by reference, so changes the
     * caller makes to the list before the runnable runs are seen by the wrappee.
     */
    @Override
    public void updateMailboxCallback(final MessagingException result, final long accountId,
            final long mailboxId, final int progress, final int numNewMessages, final ArrayList<Long> addedMessages,
            final boolean isEnterPin_disabled, final boolean isFetchNotificationCalledInGreetingsActivity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked inside the runnable so that a callback posted before unregistration is
                // dropped if the wrapper is no longer registered when it runs.
                if (!isRegistered())
                    return;
                wrappee.updateMailboxCallback(result, accountId, mailboxId, progress, numNewMessages,
                        addedMessages, isEnterPin_disabled, isFetchNotificationCalledInGreetingsActivity);
            }
        });
    }

    /**
     * The parameters are final so the anonymous Runnable can capture them; the same holds for
     * every override below.
     */
    @Override
    public void sendMailCallback(final MessagingException result, final long accountId, final long messageId,
         final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isRegistered())
                    return;
                wrappee.sendMailCallback(result, accountId, messageId, progress);
            }
        });
    }

    /**
     * attachmentId sits between messageId and progress, and all three travel in those positions;
     * swapping two long arguments would still compile.
     */
    @Override
    public void loadAttachmentCallback(final MessagingException result, final long accountId, final long messageId,
            final long attachmentId, final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isRegistered())
                    return;
                wrappee.loadAttachmentCallback(result, accountId, messageId, attachmentId, progress);
            }
        });
    }

    /**
     * greetingId comes before mailboxId; both are longs, so a swapped order would compile without
     * complaint.
     */
    @Override
    public void uploadGreetingNotify(final MessagingException result, final long accountId,
            final long greetingId, final long mailboxId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isRegistered())
                    return;
                wrappee.uploadGreetingNotify(result, accountId, greetingId, mailboxId);
            }
        });
    }

    /**
     * entryCount is a long while progress is an int; both are forwarded unchanged in the same
     * positions.
     */
    @Override
	public void serviceCheckMailCallback(final MessagingException result, final long accountId, final long mailboxId, final int progress,
									 final long entryCount) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isRegistered())
					return;
				wrappee.serviceCheckMailCallback(result, accountId, mailboxId, progress, entryCount);
			}
		});
	}

    /**
     * Carries no mailbox id, only account-level progress and the exception.
     */
    @Override
    public void updateMailboxListCallback(final MessagingException result, final long accountId, final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isRegistered())
                    return;
                wrappee.updateMailboxListCallback(result, accountId, progress);
            }
        });
    }

    /**
     * Shares its parameter list with sendMailCallback; the two differ only in which wrappee method
     * the runnable calls.
     */
    @Override
    public void loadMessageForViewCallback(final MessagingException result, final long accountId, final long messageId,
            final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isRegistered())
                    return;
                wrappee.loadMessageForViewCallback(result, accountId, messageId, progress);
            }
        });
    }

    /**
     * Has no arguments to capture, so the runnable does only the registration check and the call.
     */
    @Override
    public void nutStateProcessNotify() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isRegistered())
                    return;
                wrappee.nutStateProcessNotify();
            }
        });
    }

    @Override
    public void statusMessageReceived(final MessagingException result, final long accountId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isRegistered())
                    return;
                wrappee.statusMessageReceived(result, accountId);
            }
        });
    }

    /**
     * A separate method from statusMessageReceived with the same arguments, so the wrappee
     * receives the two cases through different calls.
     */
    @Override
    public void statusMessageReceivedWithSameHash(final MessagingException result, final long accountId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isRegistered())
                    return;
                wrappee.statusMessageReceivedWithSameHash(result, accountId);
            }
        });
    }

    /**
     * errorCode is captured as a String reference and passed on unchanged.
     */
    @Override
    public void updateConnectionStatus(final MessagingException result, final long accountId,
            final String errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isRegistered())
                    return;
                wrappee.updateConnectionStatus(result, accountId, errorCode);
            }
        });
    }

    @Override
    public void uploadGreetingStatusNotify(final MessagingException result, final long accountId,
            final boolean isSpgChanged) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isRegistered())
                    return;
                wrappee.uploadGreetingStatusNotify(result, accountId, isSpgChanged);
            }
        });
    }

    /**
     * Unlike most callbacks here it takes no exception; count and updateStatus are relayed as
     * given.
     */
    @Override
    public void updateInboxNotify(final long accountId, final int count, final boolean updateStatus) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isRegistered())
                    return;
                wrappee.updateInboxNotify(accountId, count, updateStatus);
            }
        });
    }

    @Override
    public void languageChangeNotify(final MessagingException result, final long accountId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isRegistered())
                    return;
                wrappee.languageChangeNotify(result, accountId);
            }
        });
    }

    /**
     * result is the exception and result2 the boolean; the forwarded call keeps the order
     * exception, account, flag.
     */
    @Override
    public void passwordChangeNotify(final MessagingException result, final long accountId, final boolean result2) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isRegistered())
                    return;
                wrappee.passwordChangeNotify(result, accountId, result2);
            }
        });
    }

    @Override
    public void promptChangeNotify(final MessagingException result, final long accountId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isRegistered())
                    return;
                wrappee.promptChangeNotify(result, accountId);
            }
        });
    }

    @Override
    public void upgradeDowngradeSubscriptionNotify(final MessagingException result, final long accountId,
            final String responseStatus) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isRegistered())
                    return;
                wrappee.upgradeDowngradeSubscriptionNotify(result, accountId, responseStatus);
            }
        });
    }

    /**
     * data is a String, which cannot change, so the value delivered later is the one passed here.
     */
    @Override
    public void greetingUpdated(final long accountId, final String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isRegistered())
                    return;
                wrappee.greetingUpdated(accountId, data);
            }
        });
    }

    @Override
    public void closeNutNotify(final MessagingException result, final long accountId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isRegistered())
                    return;
                wrappee.closeNutNotify(result, accountId);
            }
        });
    }

    /**
     * Like nutStateProcessNotify it carries no data, yet still goes through the handler and the
     * registration check.
     */
    @Override
    public void dummyCallback() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If unregistered, the callback is discarded; nothing re-queues it.
                if (!isRegistered())
                    return;
                wrappee.dummyCallback();
            }
        });
    }

    @Override
    public void clearDataNotify(final long accountId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isRegistered())
                    return;
                wrappee.clearDataNotify(accountId);
            }
        });
    }

    @Override
    public void onActiveGreetingFetchUpdate(final MessagingException result, final long accountId,
            final long mailboxId, final long messageId, final boolean isitcalledfromGreetingActivity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isRegistered())
                    return;
                wrappee.onActiveGreetingFetchUpdate(result, accountId, mailboxId, messageId, isitcalledfromGreetingActivity);
            }
        });
    }

    @Override
    public void autoSaveMessageCountCallBack(final MessagingException result, final int progress,
            final long autosaveCount) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isRegistered())
                    return;
                wrappee.autoSaveMessageCountCallBack(result, progress, autosaveCount);
            }
        });
    }
    /**
     * Gives callers the wrapped result as its concrete type T, without a cast.
     */
    public T getWrappee() {
        return wrappee;
    }

    /**
     * isUnsupported is not declared final but is captured as effectively final; assigning to it
     * inside this method would stop the runnable from compiling.
     */
    @Override
    public void notifyIncompatibleSmsCallback(final MessagingException result,
            final long accountId, final int maxNumOfSems, boolean isUnsupported) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (!isRegistered())
                    return;
                wrappee.notifyIncompatibleSmsCallback(result, accountId, maxNumOfSems, isUnsupported);
            }
        });
    }

    @Override
    public void archiveMessageCallBack(final MessagingException result, final long accountId, final long mailboxId, final int archiveCount) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isRegistered())
                    return;

	            wrappee.archiveMessageCallBack(result, accountId, mailboxId, archiveCount);
            }
        });
    }

    /**
     * Sets this wrapper's flag first and then the wrappee's. The runnables here test only the
     * wrapper's flag, while the wrappee's flag governs any checks the wrappee makes itself.
     */
    @Override protected void setRegistered(boolean registered){
        super.setRegistered(registered);
        wrappee.setRegistered(registered);
    }

    /**
     * Same arguments as archiveMessageCallBack; only the target method differs, so each kind of
     * archive result reaches its own wrappee handler.
     */
    @Override
    public void archiveMessageRefreshResultCallback(final MessagingException result, final long accountId, final long mailboxId, final int archiveCount) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isRegistered())
                    return;

                wrappee.archiveMessageRefreshResultCallback(result, accountId, mailboxId, archiveCount);
            }
        });
    }

    @Override
    public void deviceTypeUpdateCallback(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An unregistered wrapper drops the device-type update without telling the caller.
                if (!isRegistered())
                {
                    return;
                }
                wrappee.deviceTypeUpdateCallback();
            }
        });
    }

    /**
     * accountId comes before the exception here, the reverse of most callbacks; the forwarded call
     * keeps that order.
     */
    @Override public void authenticateCallback(final long accountId, final MessagingException result, final String res, final int progress) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                if (!isRegistered())
                    return;
                wrappee.authenticateCallback(accountId, result, res, progress);
            }
        });
    }
    /**
     * Both SIM counts are ints and are forwarded in new-then-old order; swapping them would
     * compile silently.
     */
    @Override public void notifyNewSecondSimCallback(final int newSimCount, final int oldSimCount, final int progress) {

        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              if (!isRegistered()) {
                                  return;
                              }

                              wrappee.notifyNewSecondSimCallback(newSimCount, oldSimCount, progress);
                          }
                      }
        );

    }

    /**
     * Shares its parameter list with getFtNoOfDaysNotify and updatePasswordLengthStatus; the two
     * boolean flags keep their positions in each forwarded call.
     */
    @Override public void getGreetingMaxLengthAllowedNotify(final MessagingException result, final long accountId, final boolean isBus, final boolean isTps)
    {
        runOnUiThread(new Runnable()
                      {
                          @Override public void run()
                          {
                              if (!isRegistered())
                              {
                                  return;
                              }

                              wrappee.getGreetingMaxLengthAllowedNotify(result, accountId, isBus, isTps);
                          }
                      }
                     );
    }

	@Override public void getFtNoOfDaysNotify(final MessagingException result, final long accountId, final boolean isBus, final boolean isTps)
	{
		runOnUiThread(new Runnable()
					  {
						  @Override public void run()
						  {
							  if (!isRegistered())
							  {
								  return;
							  }

							  wrappee.getFtNoOfDaysNotify(result, accountId, isBus, isTps);
						  }
					  }
					 );

	}

    /**
     * setGreetingNotify, getTcVersionNotify and getTcTextNotify carry only the exception and the
     * account id.
     */
    @Override public void setGreetingNotify(final MessagingException result, final long accountId)
    {
        runOnUiThread(new Runnable()
                      {
                          @Override public void run()
                          {
                              if (!isRegistered())
                              {
                                  return;
                              }

                              wrappee.setGreetingNotify(result, accountId);
                          }
                      }
                     );
    }

    @Override public void getTcVersionNotify(final MessagingException result, final long accountId)
    {
        runOnUiThread(new Runnable()
                      {
                          @Override public void run()
                          {
                              if (!isRegistered())
                              {
                                  return;
                              }

                              wrappee.getTcVersionNotify(result, accountId);
                          }
                      }
                     );
    }

    @Override public void getTcTextNotify(final MessagingException result, final long accountId)
    {
        runOnUiThread(new Runnable()
                      {
                          @Override public void run()
                          {
                              if (!isRegistered())
                              {
                                  return;
                              }

                              wrappee.getTcTextNotify(result, accountId);
                          }
                      }
                     );
    }

	/**
	 * Carries neither an exception nor an account id; the list reference is handed over as is when
	 * the runnable runs.
	 */
	@Override public void getMsgDetailsList(final ArrayList<MessageDetails> msgDetails)
	{
		runOnUiThread(new Runnable()
					  {
						  @Override public void run()
						  {
							  if (!isRegistered())
							  {
								  return;
							  }

							  wrappee.getMsgDetailsList(msgDetails);
						  }
					  }
					 );
	}

	/**
	 * Has no account id; success and errorPopup are relayed in that order after the exception.
	 */
	@Override public void checkGreetingfilePresentNotify(final MessagingException result, final boolean success,
							 final boolean errorPopup)
	{
		runOnUiThread(new Runnable()
					  {
						  @Override public void run()
						  {
							  if (!isRegistered())
							  {
								  return;
							  }
							  wrappee.checkGreetingfilePresentNotify(result, success, errorPopup);
						  }
					  }
					 );
	}

	@Override public void updatePasswordLengthStatus(final MessagingException result, final long accountId, final boolean isBus, final boolean isTps)
	{
		runOnUiThread(new Runnable()
					  {
						  @Override public void run()
						  {
							  if (!isRegistered())
							  {
								  return;
							  }
							  wrappee.updatePasswordLengthStatus(result, accountId, isBus, isTps);
						  }
					  }
					 );
	}

	/**
	 * Here the first argument is a long named result and the exception comes second;
	 * retrieveSpgUrlStatus uses the same layout.
	 */
	@Override public void checkEligibilityNotify(final long result, final MessagingException exc, final boolean eligibility)
	{
		runOnUiThread(new Runnable()
					  {
						  @Override public void run()
						  {
							  if (!isRegistered())
							  {
								  return;
							  }
							  wrappee.checkEligibilityNotify(result, exc, eligibility);
						  }
					  }
					 );
	}

	@Override public void retrieveSpgUrlStatus(final long result, final MessagingException exc, final boolean spgChanged)
	{
		runOnUiThread(new Runnable()
					  {
						  @Override public void run()
						  {
							  if (!isRegistered())
							  {
								  return;
							  }
							  wrappee.retrieveSpgUrlStatus(result, exc, spgChanged);
						  }
					  }
					 );
	}

	/**
	 * The second argument is a mailbox id rather than an account id, and it is forwarded in that
	 * position.
	 */
	@Override
	public void onHostAuthDetailsUpdate(final MessagingException result,final long mailboxId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isRegistered())
				{
					return;
				}
				wrappee.onHostAuthDetailsUpdate(result,mailboxId);
			}
		});
	}
}
