/*
 * Lets the user enter incoming (IMAP or POP3) and outgoing (SMTP) server settings for the account
 * held in SetupData. Those settings are then used in one of three ways: saved into the account's
 * HostAuth objects before an asynchronous authentication starts, built into a semicolon-separated
 * STATUS text that is sent by SMS, or built into that text and passed straight to
 * Controller.processSms. onCreate inflates the layout and wires listeners through initView.
 * onStart then configures the editor, fills the fields from stored HostAuth values and validates,
 * so Done can only turn on once both mConfigured and mLoaded are true. Authentication results
 * arrive through a Controller callback that is moved onto a UI-thread Handler and ends in
 * processResponse, which opens the inbox on success or shows an alert on failure.
 */
package com.samsung.vvm.activity.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.vvm.Controller;
import com.samsung.vvm.ControllerResultUiThreadWrapper;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.activity.UiUtilities;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.Logging;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.HostAuth;
import com.samsung.vvm.common.Utility;
import com.samsung.vvm.common.utility.VmailAsyncTask;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.factory.ProtocolManager;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.vvmapp.VVMApplication;

/**
 * Implements OnClickListener so that one onClick serves the Done, send-SMS, configure-account and
 * test-activity buttons, dispatching by view id.
 */
public class AccountSetupManual extends Activity implements View.OnClickListener {

	private static final String TAG = "AccountSetupManual";

	/**
	 * One-letter subscription status codes offered by the status spinner; the selected one is
	 * written after st= in the composed STATUS text.
	 */
	private static final String STATUS_BLOCKED = "B";
	private static final String STATUS_PROVISIONED = "P";
	private static final String STATUS_READY = "R";
	private static final String STATUS_NEW = "N";
	private static final String STATUS_UNKNOWN = "U";

	/**
	 * Written in front of the key=value pairs in composeSmsText, and placed after the extra
	 * SMS-only marker when the text is built for an SMS.
	 */
	private static final String SMS_PREFIX = "STATUS:";

	/**
	 * Bundle keys that onSaveInstanceState writes and onCreate reads, keeping the cached login
	 * name and the loaded flag across recreation such as rotation.
	 */
	private static final String STATE_KEY_CREDENTIAL = "AccountSetupIncomingFragment.credential";
	private static final String STATE_KEY_LOADED = "AccountSetupIncomingFragment.loaded";

	/**
	 * Default ports chosen by getPortFromSecurityType and getOutgoingPortFromSecurityType. The SSL
	 * value is used when the selected flags contain HostAuth.FLAG_SSL and the plain value
	 * otherwise, so the TLS options map to the plain port.
	 */
	private static final int IMAP_PORT_NORMAL = 143;
	private static final int IMAP_PORT_SSL = 993;
	private static final int POP3_PORT_NORMAL = 110;
	private static final int POP3_PORT_SSL = 995;
	private static final int SMTP_PORT_NORMAL = 587;
	private static final int SMTP_PORT_SSL = 465;

	/**
	 * Starts this screen with an explicit intent and no extras; the screen reads the account it
	 * edits from SetupData, not from the intent.
	 */
	public static void actionSelectAccountType(Activity fromActivity) {
		Intent i = new Intent(fromActivity, AccountSetupManual.class);
		fromActivity.startActivity(i);
	}

	/**
	 * Receives results from Controller. The wrapper posts each callback through a Handler created
	 * during construction (the UI thread for an activity), so processResponse can touch views. It
	 * is registered in onCreate and removed in onDestroy.
	 */
	private final Controller.Result mControllerCallback = new ControllerResultUiThreadWrapper<ControllerResults>(new Handler(), new ControllerResults());
	private Button mDone;
	private EditText mUsernameView;
	private EditText mPasswordView;
	private TextView mServerLabelView;
	private EditText mServerView;
	private EditText mPortView;
	private Spinner mSecurityTypeView;
	private TextView mDeletePolicyLabelView;
	private Spinner mDeletePolicyView;
	private EditText mImapPathPrefixView;
	private Spinner mSubscriptionStatusTypeView;
	private Spinner mDeviceTypeView;
	private Spinner mLanguageTypeView;
	private EditText mGLenView;
	private EditText mVsLenView;
	private EditText mCdgLenView;
	private EditText mPwLenView;
	private EditText mVmgServerView;

	private Button mSmsButton;
	private Button mVmgTestActivity;
	private CheckBox mEnableVmg;

	private EditText mOutgoingUsernameView;
	private EditText mOutgoingPasswordView;
	private EditText mOutgoingServerView;
	private EditText mOutgoingPortView;
	private CheckBox mRequireLoginView;
	private Spinner mOutgoingSecurityTypeView;
	/**
	 * Delete policy read from the account in loadIncommingSettings and used to preselect the
	 * delete-policy spinner.
	 */
	private int mLoadedDeletePolicy;
	private Button mConfigureAccountButton;

	// Support for UI
	private boolean mLoaded;
	/**
	 * Set by configureEditor once the account has an incoming HostAuth; together with mLoaded it
	 * gates validateFields.
	 */
	private boolean mConfigured;
	/**
	 * Trimmed incoming user name, refreshed on every validateFields call and saved in the instance
	 * state bundle.
	 */
	private String mCacheLoginCredential;
	/**
	 * Spinner dialog shown while authentication runs; it is set to null after dismissal, so
	 * dismissProgressDialog acts at most once per dialog.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Incoming scheme. getPortFromSecurityType switches to POP3 ports only when this is pop3, and
	 * onNext keeps an IMAP path prefix only for the imap protocol.
	 */
	private String mIncommingBaseScheme = "imap"; // pop3 | imap
	private String mOutgoingBaseScheme = "smtp"; // smtp

	HostAuth mLoadedRecvAuth;
	HostAuth mLoadedSendAuth;

	/**
	 * Called from the SMS dialog's OK button. An empty number only shows a toast. Otherwise the
	 * VMG preference is stored first, then the SMS form of the STATUS text goes to
	 * VolteUtility.sendSMS.
	 */
	private void composeAndSendSms(final String phone) {

		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "Please enter phone number", Toast.LENGTH_LONG).show();
		} else {
			setEnableVmgServer(mEnableVmg.isChecked());

			String smsText = composeSmsText(true);
			VolteUtility.sendSMS(phone, smsText);
		}

	}

	/**
	 * Builds the STATUS text from the current field values as key=value pairs joined by
	 * semicolons. rc is fixed at 0, and the incoming user name and password are reused for smtp_u
	 * and smtp_pw. Example: status New, server host and ports 143 and 587 give text starting
	 * STATUS:st=N;rc=0;srv=host;ipt=143;spt=587. Field text is copied exactly as typed.
	 */
	private String composeSmsText(boolean isSms) {

		StringBuilder sb = new StringBuilder();

		// imap user, pw, server, port
		String imapServer = mServerView.getText().toString();
		String imapPort = mPortView.getText().toString();
		String smtpPort = mOutgoingPortView.getText().toString();
		String userName = mUsernameView.getText().toString();
		String password = mPasswordView.getText().toString();
		String vmgUrl = mVmgServerView.getText().toString();
		String gLen = mGLenView.getText().toString();
		String vsLen = mVsLenView.getText().toString();
		String cdgLen = mCdgLenView.getText().toString();
		String pwLen = mPwLenView.getText().toString();

		// Spinner values are plain Objects; concatenating with an empty string turns the String
		// status code or the Integer device type and language into text.
		String status = "" + ((SpinnerOption) mSubscriptionStatusTypeView.getSelectedItem()).value;
		String vmgEnabled = mEnableVmg.isChecked() ? "Y" : "N";
		String deviceType = "" + ((SpinnerOption) mDeviceTypeView.getSelectedItem()).value;
		String lang = "" + ((SpinnerOption) mLanguageTypeView.getSelectedItem()).value;

		// Only the SMS form gets the extra marker in front of STATUS:, while configureAccount
		// passes false and gets the bare text.
		if (isSms) {
			sb.append("//VZWVVM:");
		}
		sb.append(SMS_PREFIX);
		sb.append("st=" + status);
		sb.append(";rc=0");
		sb.append(";srv=" + imapServer);
		sb.append(";ipt=" + imapPort);
		sb.append(";spt=" + smtpPort);
		sb.append(";u=" + userName);
		sb.append(";pw=" + password);
		sb.append(";lang=" + lang);
		
		sb.append(";g_len=" + gLen);
		sb.append(";vs_len=" + vsLen);
		sb.append(";cdg_len=" + cdgLen);
		sb.append(";smtp_u=" + userName);
		sb.append(";smtp_pw=" + password);
		sb.append(";pw_len=" + pwLen);
		sb.append(";dev_t=" + deviceType);
		sb.append(";vmg_url=" + vmgUrl);

		sb.append(";vmg=" + vmgEnabled);

		// The text carries the passwords, so only its length is logged
		Log.d(TAG, "SMS LENGTH:" + sb.toString().length());

		return sb.toString();
	}

	/**
	 * Passes the STATUS text, built without the SMS marker, straight to Controller.processSms with
	 * -1L as the second argument instead of sending it, after storing the VMG preference.
	 */
	private void configureAccount() {
		String smsText = composeSmsText(false);
		setEnableVmgServer(mEnableVmg.isChecked());
		if (smsText != null) {
			Controller.getInstance(this).processSms(smsText, -1L);
		}
	}

	/**
	 * Changes the editor at most once. Only when the SetupData account already has an incoming
	 * HostAuth does it relabel the server field for IMAP, hide the delete-policy row and set
	 * mConfigured. Hiding that spinner also makes onNext skip saving the delete policy. Without an
	 * incoming HostAuth, mConfigured stays false and validateFields never enables Done.
	 */
	private void configureEditor() {
		if (!mConfigured) {
			final Account account = SetupData.getAccount();
			if (null != account && null != account.mHostAuthRecv) {
				mServerLabelView.setText(R.string.account_setup_incoming_imap_server_label);
				mServerView.setContentDescription(getResources().getString(R.string.account_setup_incoming_imap_server_label));

				mDeletePolicyLabelView.setVisibility(View.GONE);
				mDeletePolicyView.setVisibility(View.GONE);
				// With the delete-policy row gone, the port field's keyboard action becomes Next.
				mPortView.setImeOptions(EditorInfo.IME_ACTION_NEXT);

				mConfigured = true;
			}
		}
	}

	/**
	 * Shows a spinner that can neither be cancelled nor closed by an outside touch. It stays up
	 * until processResponse dismisses it for any result that is not the in-progress type.
	 */
	private void createProgressDialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getText(R.string.login_progress));
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}

	private void dismissProgressDialog() {
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	private void enableDoneButton(boolean enable) {
		mDone.setEnabled(enable);
	}

	/**
	 * Example: a selected value of FLAG_SSL | FLAG_TRUST_ALL has the SSL bit set, so 465 is
	 * returned; FLAG_TLS gives 587.
	 */
	private int getOutgoingPortFromSecurityType() {
		final int securityType = (Integer) ((SpinnerOption) mOutgoingSecurityTypeView.getSelectedItem()).value;
		final boolean useSsl = (securityType & HostAuth.FLAG_SSL) != 0;
		return useSsl ? SMTP_PORT_SSL : SMTP_PORT_NORMAL;
	}

	/**
	 * Starts from the IMAP pair and switches to the POP3 pair only for the pop3 scheme. Example:
	 * FLAG_SSL with imap gives 993 and with pop3 gives 995; FLAG_NONE with imap gives 143.
	 */
	private int getPortFromSecurityType() {
		final int securityType = (Integer) ((SpinnerOption) mSecurityTypeView.getSelectedItem()).value;
		final boolean useSsl = (securityType & HostAuth.FLAG_SSL) != 0;
		int port = useSsl ? IMAP_PORT_SSL : IMAP_PORT_NORMAL;
		if ("pop3".equals(mIncommingBaseScheme)) {
			port = useSsl ? POP3_PORT_SSL : POP3_PORT_NORMAL;
		}
		return port;
	}

	/**
	 * Looks up the incoming-side and STATUS-text views and wires their buttons to onClick. It
	 * fills each spinner with SpinnerOption items whose value is what the rest of the class reads
	 * back. It must run after setContentView, because every lookup goes through the inflated
	 * layout.
	 */
	private void initIncommingSettings() {

		mUsernameView = (EditText) UiUtilities.getView(this, R.id.account_username);
		mPasswordView = (EditText) UiUtilities.getView(this, R.id.account_password);
		mServerLabelView = (TextView) UiUtilities.getView(this, R.id.account_server_label);
		mServerView = (EditText) UiUtilities.getView(this, R.id.account_server);
		mPortView = (EditText) UiUtilities.getView(this, R.id.account_port);
		mSecurityTypeView = (Spinner) UiUtilities.getView(this, R.id.account_security_type);
		mDeletePolicyLabelView = (TextView) UiUtilities.getView(this, R.id.account_delete_policy_label);
		mDeletePolicyView = (Spinner) UiUtilities.getView(this, R.id.account_delete_policy);
		mImapPathPrefixView = (EditText) UiUtilities.getView(this, R.id.imap_path_prefix);
		mSubscriptionStatusTypeView = (Spinner) UiUtilities.getView(this, R.id.subscription_status_type);
		mDeviceTypeView = (Spinner) UiUtilities.getView(this, R.id.device_type);
		mLanguageTypeView = (Spinner) UiUtilities.getView(this, R.id.lang);
		mGLenView = (EditText) UiUtilities.getView(this, R.id.g_len);
		mVsLenView = (EditText) UiUtilities.getView(this, R.id.vs_len);
		mCdgLenView = (EditText) UiUtilities.getView(this, R.id.cdg_len);
		mPwLenView = (EditText) UiUtilities.getView(this, R.id.pw_len);
		mVmgServerView = (EditText) UiUtilities.getView(this, R.id.vmg_url);

		mSmsButton = (Button) UiUtilities.getView(this, R.id.send_sms);
		mSmsButton.setOnClickListener(this);

		mConfigureAccountButton = (Button) UiUtilities.getView(this, R.id.configure_account);
		mConfigureAccountButton.setOnClickListener(this);

		mEnableVmg = (CheckBox) UiUtilities.getView(this, R.id.vmg_require);

		mVmgTestActivity = (Button) UiUtilities.getView(this, R.id.launch_vmg_activity);
		mVmgTestActivity.setOnClickListener(this);

		// Security choices are HostAuth flag combinations. loadIncommingSettings matches the
		// stored flags, minus FLAG_AUTHENTICATE, against these values, and onNext stores the
		// selected value unchanged.
		final SpinnerOption securityTypes[] = { 
				new SpinnerOption(HostAuth.FLAG_NONE, getString(R.string.account_setup_incoming_security_none_label)),
				new SpinnerOption(HostAuth.FLAG_SSL, getString(R.string.account_setup_incoming_security_ssl_label)),
				new SpinnerOption(HostAuth.FLAG_SSL | HostAuth.FLAG_TRUST_ALL, getString(R.string.account_setup_incoming_security_ssl_trust_certificates_label)),
				new SpinnerOption(HostAuth.FLAG_TLS, getString(R.string.account_setup_incoming_security_tls_label)),
				new SpinnerOption(HostAuth.FLAG_TLS | HostAuth.FLAG_TRUST_ALL, getString(R.string.account_setup_incoming_security_tls_trust_certificates_label)) };

		// The values 0 and 2 are what onNext passes to Account.setDeletePolicy and what
		// loadIncommingSettings selects from the account's policy.
		final SpinnerOption deletePolicies[] = { 
				new SpinnerOption(0, getString(R.string.account_setup_incoming_delete_policy_never_label)),
				new SpinnerOption(2, getString(R.string.account_setup_incoming_delete_policy_delete_label)) };

		final ArrayAdapter<SpinnerOption> securityTypesAdapter = new ArrayAdapter<SpinnerOption>(this, android.R.layout.simple_spinner_item, securityTypes);
		securityTypesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSecurityTypeView.setAdapter(securityTypesAdapter);

		final ArrayAdapter<SpinnerOption> deletePoliciesAdapter = new ArrayAdapter<SpinnerOption>(this, android.R.layout.simple_spinner_item, deletePolicies);
		deletePoliciesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mDeletePolicyView.setAdapter(deletePoliciesAdapter);

		// Choosing a security type overwrites any typed incoming port with the default for that
		// type.
		mSecurityTypeView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				updatePortFromSecurityType();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});

		// Each edit to the four required incoming fields re-runs validateFields, so Done tracks
		// the fields' current state.
		TextWatcher validationTextWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) { validateFields(); }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		};

		mUsernameView.addTextChangedListener(validationTextWatcher);
		mPasswordView.addTextChangedListener(validationTextWatcher);
		mServerView.addTextChangedListener(validationTextWatcher);
		mPortView.addTextChangedListener(validationTextWatcher);
		// Port input is limited to digits, and onNext still falls back to the default port for the
		// security type when parseInt cannot read the text.
		mPortView.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

		// Status options carry the one-letter codes defined above; the selected code becomes the
		// st value of the STATUS text.
		final SpinnerOption[] subscriptionStatusTypes = { new SpinnerOption(STATUS_NEW, getString(R.string.status_new)),
				new SpinnerOption(STATUS_READY, getString(R.string.status_ready)),
				new SpinnerOption(STATUS_PROVISIONED, getString(R.string.status_provisioned)),
				new SpinnerOption(STATUS_UNKNOWN, getString(R.string.status_unknown)),
				new SpinnerOption(STATUS_BLOCKED, getString(R.string.status_blocked)), };

		final ArrayAdapter<SpinnerOption> statusTypesAdapter = new ArrayAdapter<SpinnerOption>(this, android.R.layout.simple_spinner_item,
				subscriptionStatusTypes);
		statusTypesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSubscriptionStatusTypeView.setAdapter(statusTypesAdapter);

		mSubscriptionStatusTypeView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				updateOutgoingPortFromSecurityType();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});

		// Device-type and language spinners hold plain numbers whose selected value becomes dev_t
		// and lang in the STATUS text; their selection listeners do nothing.
		final SpinnerOption deviceTypes[] = {
				new SpinnerOption(5, "5"),
				new SpinnerOption(6, "6"),
				new SpinnerOption(7, "7"), };

		final ArrayAdapter<SpinnerOption> deviceTypesAdapter = new ArrayAdapter<SpinnerOption>(this, android.R.layout.simple_spinner_item, deviceTypes);
		deviceTypesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mDeviceTypeView.setAdapter(deviceTypesAdapter);

		mDeviceTypeView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		final SpinnerOption languages[] = {
				new SpinnerOption(1, "1"),
				new SpinnerOption(2, "2"),
				new SpinnerOption(3, "3"),
				new SpinnerOption(4, "4"),
				new SpinnerOption(5, "5"),
				new SpinnerOption(6, "6"),
				new SpinnerOption(7, "7")
		};

		final ArrayAdapter<SpinnerOption> languageAdapter = new ArrayAdapter<SpinnerOption>(this, android.R.layout.simple_spinner_item, languages);
		deviceTypesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mLanguageTypeView.setAdapter(languageAdapter);

		mLanguageTypeView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});


	}

	/**
	 * Follows the incoming pattern for the SMTP fields: the security spinner drives the outgoing
	 * port, and both text edits and the require-login checkbox re-run validateFields.
	 */
	private void initOutgoingSettings() {

		mOutgoingUsernameView = (EditText) UiUtilities.getView(this, R.id.account_outgoing_username);
		mOutgoingPasswordView = (EditText) UiUtilities.getView(this, R.id.account_outgoing_password);
		mOutgoingServerView = (EditText) UiUtilities.getView(this, R.id.account_outgoing_server);
		mOutgoingPortView = (EditText) UiUtilities.getView(this, R.id.account_outgoing_port);
		mRequireLoginView = (CheckBox) UiUtilities.getView(this, R.id.account_require_login);
		mOutgoingSecurityTypeView = (Spinner) UiUtilities.getView(this, R.id.account_outgoing_security_type);

		// Toggling require-login shows or hides the outgoing credential group and revalidates,
		// because validateFields demands an outgoing user name and password only while the box is
		// checked.
		mRequireLoginView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				final int visibility = isChecked ? View.VISIBLE : View.GONE;
				UiUtilities.setVisibilitySafe(AccountSetupManual.this, R.id.account_require_login_settings, visibility);
				validateFields();
			}
		});

		SpinnerOption securityTypes[] = {
				new SpinnerOption(HostAuth.FLAG_NONE, getString(R.string.account_setup_incoming_security_none_label)),
				new SpinnerOption(HostAuth.FLAG_SSL, getString(R.string.account_setup_incoming_security_ssl_label)),
				new SpinnerOption(HostAuth.FLAG_SSL | HostAuth.FLAG_TRUST_ALL, getString(R.string.account_setup_incoming_security_ssl_trust_certificates_label)),
				new SpinnerOption(HostAuth.FLAG_TLS, getString(R.string.account_setup_incoming_security_tls_label)),
				new SpinnerOption(HostAuth.FLAG_TLS | HostAuth.FLAG_TRUST_ALL, getString(R.string.account_setup_incoming_security_tls_trust_certificates_label)) };

		ArrayAdapter<SpinnerOption> securityTypesAdapter = new ArrayAdapter<SpinnerOption>(this, android.R.layout.simple_spinner_item, securityTypes);
		securityTypesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mOutgoingSecurityTypeView.setAdapter(securityTypesAdapter);

		mOutgoingSecurityTypeView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				updateOutgoingPortFromSecurityType();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});

		TextWatcher validationTextWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) { validateFields(); }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		};

		mOutgoingUsernameView.addTextChangedListener(validationTextWatcher);
		mOutgoingPasswordView.addTextChangedListener(validationTextWatcher);
		mOutgoingServerView.addTextChangedListener(validationTextWatcher);
		mOutgoingPortView.addTextChangedListener(validationTextWatcher);
		mOutgoingPortView.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
	}

	/**
	 * Wires both setting groups, then disables Done so nothing can be saved before onStart has
	 * configured, loaded and validated the fields.
	 */
	public void initView() {
		initIncommingSettings();
		initOutgoingSettings();
		mDone = (Button) findViewById(R.id.done);
		mDone.setOnClickListener(this);
		enableDoneButton(false);
	}

	/**
	 * Copies the account's incoming HostAuth into the fields once. mLoaded, which may be restored
	 * from saved state, stops a later onStart or a recreated activity from overwriting what the
	 * user typed. Null values leave a field untouched, and an unknown port is replaced by the
	 * default for the selected security type.
	 */
	private void loadIncommingSettings() {

		if (mLoaded) {
			return;
		}

		final Account account = SetupData.getAccount();
		if (null == account) {
			return;
		}

		// The scheme assigned a few lines below is written to this HostAuth object itself, not
		// only to the fields.
		HostAuth recvAuth = account.getOrCreateHostAuthRecv(this);

		String username = recvAuth.mLogin;
		if (null != username) {
			mUsernameView.setText(username);
		}

		String password = recvAuth.mPassword;
		if (null != password) {
			mPasswordView.setText(password);
		}

		recvAuth.mProtocol = mIncommingBaseScheme;
		String domain = recvAuth.mDomain;
		// onNext stores the path prefix behind a leading slash, and substring(1) strips it again,
		// so /INBOX shows as INBOX.
		if (null != domain && domain.length() > 0) {
			mImapPathPrefixView.setText(domain.substring(1));
		}

		mLoadedDeletePolicy = account.getDeletePolicy();

		SpinnerOption.setSpinnerOptionValue(mDeletePolicyView, mLoadedDeletePolicy);

		int flag = recvAuth.mFlags;
		// FLAG_AUTHENTICATE is cleared because no security spinner value includes it. For example,
		// stored FLAG_SSL | FLAG_AUTHENTICATE selects the plain SSL option.
		flag &= ~HostAuth.FLAG_AUTHENTICATE;
		SpinnerOption.setSpinnerOptionValue(mSecurityTypeView, flag);

		String address = recvAuth.mAddress;
		if (null != address) {
			mServerView.setText(address);
		}

		int port = recvAuth.mPort;
		if (port != HostAuth.PORT_UNKNOWN) {
			mPortView.setText(Integer.toString(port));
		} else {
			updatePortFromSecurityType();
		}

		mLoadedRecvAuth = recvAuth;
		mLoaded = true;
	}

	/**
	 * Returns at once when mLoaded is set or there is no account. Otherwise it fills the SMTP
	 * fields from the outgoing HostAuth. The login fields are set only when the stored flags
	 * contain FLAG_AUTHENTICATE, and the require-login box is checked only when a login name
	 * exists.
	 */
	private void loadOutgoingSettings() {

		if (mLoaded) {
			return;
		}

		final Account account = SetupData.getAccount();
		if (null == account) {
			return;
		}

		HostAuth sendAuth = account.getOrCreateHostAuthSend(this);
		boolean requireLogin = ((sendAuth.mFlags & HostAuth.FLAG_AUTHENTICATE) != 0);
		if (requireLogin) {
			String username = sendAuth.mLogin;
			if (null != username) {
				mOutgoingUsernameView.setText(username);
				mRequireLoginView.setChecked(true);
			}

			String password = sendAuth.mPassword;
			if (null != password) {
				mOutgoingPasswordView.setText(password);
			}
		}

		int flag = sendAuth.mFlags & ~HostAuth.FLAG_AUTHENTICATE;
		SpinnerOption.setSpinnerOptionValue(mOutgoingSecurityTypeView, flag);

		String address = sendAuth.mAddress;
		if (null != address) {
			mOutgoingServerView.setText(address);
		}

		int port = sendAuth.mPort;
		if (port != HostAuth.PORT_UNKNOWN) {
			mOutgoingPortView.setText(Integer.toString(port));
		} else {
			updateOutgoingPortFromSecurityType();
		}

		mLoadedSendAuth = sendAuth;
		mLoaded = true;
	}

	/**
	 * Dispatches by view id; the test-activity button starts its activity through an action string
	 * rather than a class.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.done:
			onNext();
			break;
		case R.id.send_sms:
			showSmsDialog().show();
			break;
		case R.id.configure_account:
			configureAccount();
			break;
		case R.id.launch_vmg_activity:
			Intent intent = new Intent("vzw.volte.vmg.test.VmgTestActivity");
			startActivity(intent);
			break;
		}

	}

	/**
	 * Registers the controller callback, then restores the cached credential and the loaded flag.
	 * A restored mLoaded keeps onStart from reloading stored settings over the views' restored
	 * text.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG) {
			Log.d("Vmail", "AccountSetupIncomingFragment onCreate");
		}
		super.onCreate(savedInstanceState);

		Controller.getInstance(this).addResultCallback(mControllerCallback);

		if (savedInstanceState != null) {
			// Fetch stashed state & restore from it
			mCacheLoginCredential = savedInstanceState.getString(STATE_KEY_CREDENTIAL);
			mLoaded = savedInstanceState.getBoolean(STATE_KEY_LOADED, false);
		}

		setContentView(R.layout.account_manual_setup);
		initView();

	}

	/**
	 * Unregisters the callback added in onCreate, so Controller no longer calls back into this
	 * activity.
	 */
	@Override
	public void onDestroy() {

		if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG) {
			Log.d("Vmail", "AccountSetupIncomingFragment onDestroy");
		}

		Controller.getInstance(this).removeResultCallback(mControllerCallback);
		super.onDestroy();
	}

	/**
	 * Writes the fields into the SetupData account's incoming and outgoing HostAuth objects. It
	 * then shows the progress dialog and runs authentication on a background task, and the outcome
	 * returns later through authenticateCallback. Precondition: SetupData must hold an account.
	 */
	public void onNext() {

		Account account = SetupData.getAccount();

		setEnableVmgServer(mEnableVmg.isChecked());

		// The delete policy is saved only while its spinner is shown; once configureEditor has
		// hidden it, the account keeps its current policy.
		if (mDeletePolicyView.getVisibility() == View.VISIBLE) {
			account.setDeletePolicy((Integer) ((SpinnerOption) mDeletePolicyView.getSelectedItem()).value);
		}

		HostAuth recvAuth = account.getOrCreateHostAuthRecv(this);
		String userName = mUsernameView.getText().toString().trim();
		String userPassword = mPasswordView.getText().toString();
		recvAuth.setLogin(userName, userPassword);
		recvAuth.mProtocol = mIncommingBaseScheme;
		final String serverAddress = mServerView.getText().toString().trim();
		int serverPort;
		// Unparsable port text falls back to the default for the chosen security type. For
		// example, an empty field with SSL selected saves 993 for IMAP.
		try {
			serverPort = Integer.parseInt(mPortView.getText().toString().trim());
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			serverPort = getPortFromSecurityType();
			Log.d("Vmail", "Non-integer server port; using '" + serverPort + "'");
		}

		final int securityType = (Integer) ((SpinnerOption) mSecurityTypeView.getSelectedItem()).value;
		recvAuth.setConnection(mIncommingBaseScheme, serverAddress, serverPort, securityType);

		// A non-empty prefix is stored behind a slash, so INBOX becomes /INBOX, matching the
		// substring(1) in loadIncommingSettings. An empty prefix, or any non-IMAP protocol, stores
		// null.
		if ("imap".equals(recvAuth.mProtocol)) {
			String tempName = mImapPathPrefixView.getText().toString().trim();
			recvAuth.mDomain = TextUtils.isEmpty(tempName) ? null : ("/" + tempName);
		} else {
			recvAuth.mDomain = null;
		}

		account.mHostAuthRecv = recvAuth;

		Log.d(TAG, "account.mHostAuthRecv = " + account.mHostAuthRecv.dumpHostAuthInfo());

		HostAuth sendAuth = account.getOrCreateHostAuthSend(this);

		// Without require-login, the outgoing login and password are set to null even if the
		// hidden fields still hold text.
		if (mRequireLoginView.isChecked()) {
			String OutgoingUserName = mOutgoingUsernameView.getText().toString().trim();
			String OutgoingUserPassword = mOutgoingPasswordView.getText().toString();
			sendAuth.setLogin(OutgoingUserName, OutgoingUserPassword);
		} else {
			sendAuth.setLogin(null, null);
		}

		String OutgoingServerAddress = mOutgoingServerView.getText().toString().trim();
		int OutgoingServerPort;
		try {
			OutgoingServerPort = Integer.parseInt(mOutgoingPortView.getText().toString().trim());
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			OutgoingServerPort = getOutgoingPortFromSecurityType();
			Log.d("Vmail", "Non-integer server port; using '" + OutgoingServerPort + "'");
		}

		int OutgoingsecurityType = (Integer) ((SpinnerOption) mOutgoingSecurityTypeView.getSelectedItem()).value;

		sendAuth.setConnection(mOutgoingBaseScheme, OutgoingServerAddress, OutgoingServerPort, OutgoingsecurityType);
		// The outgoing HostAuth never keeps a domain, so it is always cleared here.
		sendAuth.mDomain = null;
		account.mHostAuthSend = sendAuth;

		Log.d(TAG, "account.mHostAuthSend = " + account.mHostAuthSend.dumpHostAuthInfo());

		createProgressDialog();

		// Authentication runs off the UI thread through the protocol looked up by account id.
		// Nothing is returned here; the dialog stays up until processResponse handles the
		// callback.
		VmailAsyncTask.runAsyncParallel(() -> ProtocolManager.getProtocol(account.mId).authenticate(account));
	}

	@Override
	public void onPause() {
		if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG) {
			Log.d("Vmail", "AccountSetupIncomingFragment onPause");
		}
		super.onPause();
	}

	/**
	 * Revalidates on every resume; until onStart has set mConfigured and mLoaded, validateFields
	 * returns at once.
	 */
	@Override
	public void onResume() {
		if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG) {
			Log.d("Vmail", "AccountSetupIncomingFragment onResume");
		}
		super.onResume();

		validateFields();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG) {
			Log.d("Vmail", "AccountSetupIncomingFragment onSaveInstanceState");
		}
		super.onSaveInstanceState(outState);
		// Always record view data to support rotation
		outState.putString(STATE_KEY_CREDENTIAL, mCacheLoginCredential);
		outState.putBoolean(STATE_KEY_LOADED, mLoaded);
	}

	/**
	 * Order matters: configureEditor sets mConfigured and the loaders set mLoaded, and only after
	 * both does validateFields actually enable or disable Done.
	 */
	@Override
	public void onStart() {
		if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG) {
			Log.d("Vmail", "AccountSetupIncomingFragment onStart");
		}
		super.onStart();
		configureEditor();

		// Incoming Settings
		loadIncommingSettings();

		// Outgoing Settings
		loadOutgoingSettings();

		validateFields();
	}

	/**
	 * Handles an authentication result on the UI thread. A null exception means success: the
	 * account is looked up by the callback's name and, if found, its inbox opens, the debug
	 * service starts and this screen finishes. If no account is found, a new exception is built so
	 * the failure branch reports it instead.
	 */
	private void processResponse(MessagingException exception, final String accountName, final int type) {

		MessagingException result = exception;

		if (null == result) {

			dismissProgressDialog();
			Account account = Account.restoreAccountWithEmailAddress(this, accountName);
			if (null != account) {
				// Check Auth result SUCCESS.
				VVMApplication.actionOpenAccountInbox(this, account.mId);
				Vmail.startDebugService();
				finish();
				return;
			}
			result = MessagingException.obtain(14, "account does not exist in DB though auth succeeds!");
		}

		final int errorType = result.getExceptionType();

		if (errorType == 18) {
			// Check still in progress; keep the progress dialog up and wait for the result
			Toast.makeText(this, "account check settings in-progress", 0).show();
		} else {
			// Every other exception type closes the progress dialog and shows the exception
			// message in a cancelable alert with a single Ok button.
			dismissProgressDialog();

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIconAttribute(android.R.attr.alertDialogIcon);
			builder.setTitle(R.string.account_setup_failed_dlg_title);
			builder.setCancelable(true);
			builder.setMessage(result.getMessage());
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			builder.show();
		}
	}

	/**
	 * Stores the checkbox state under vmg_enable_status. composeAndSendSms, configureAccount and
	 * onNext each call this before acting, so the preference matches the checkbox at that moment.
	 */
	private void setEnableVmgServer(final boolean value) {
		Preference.putBoolean("vmg_enable_status", value, 0L);
	}

	/**
	 * Builds, but does not show, a dialog with a phone number field prefilled from
	 * ConnectionManager.getMdn(); if that call throws, the field starts empty. OK reads the field
	 * at click time and passes it to composeAndSendSms, while Cancel only closes.
	 */
	private AlertDialog showSmsDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		final View view = inflater.inflate(R.layout.status_sms_dialog, null);
		builder.setView(view).setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				EditText et = (EditText) view.findViewById(R.id.phone_number);
				composeAndSendSms(et.getText().toString());

			}
		}).setNegativeButton(R.string.cancel_action, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}

		});

		EditText et = (EditText) view.findViewById(R.id.phone_number);
		String mdn = "";
		try {
			mdn = ConnectionManager.getInstance().getMdn();
		} catch (MessagingException e) {
			e.printStackTrace();
		}
		et.setText(mdn);

		return builder.create();
	}
	/**
	 * Overwrites the outgoing port field, which fires its text watcher and so also revalidates.
	 */
	private void updateOutgoingPortFromSecurityType() {
		int port = getOutgoingPortFromSecurityType();
		mOutgoingPortView.setText(Integer.toString(port));
	}

	/**
	 * Overwrites the incoming port field with the default for the selected security type; its text
	 * watcher then revalidates.
	 */
	private void updatePortFromSecurityType() {
		int port = getPortFromSecurityType();
		mPortView.setText(Integer.toString(port));
	}

	/**
	 * Does nothing until both mConfigured and mLoaded are true. Done is enabled when the incoming
	 * user name and password are non-empty and both server names and ports pass the Utility
	 * checks. When require-login is checked, the outgoing user name and password must be non-empty
	 * too. Each call also refreshes the cached login name and runs the password-space check on
	 * both password fields.
	 */
	private void validateFields() {

		if (!(mConfigured && mLoaded)) {
			return;
		}

		boolean enable = Utility.isTextViewNotEmpty(mUsernameView) && Utility.isTextViewNotEmpty(mPasswordView) && Utility.isServerNameValid(mServerView)
				&& Utility.isPortFieldValid(mPortView) && Utility.isServerNameValid(mOutgoingServerView) && Utility.isPortFieldValid(mOutgoingPortView);

		if (enable && mRequireLoginView.isChecked()) {
			enable = Utility.isTextViewNotEmpty(mOutgoingUsernameView) && Utility.isTextViewNotEmpty(mOutgoingPasswordView);
		}

		String tempName = mUsernameView.getText().toString().trim();
		mCacheLoginCredential = tempName;

		AccountSettingsUtils.checkPasswordSpaces(this, mPasswordView);
		enableDoneButton(enable);

		AccountSettingsUtils.checkPasswordSpaces(this, mOutgoingPasswordView);
	}

	/**
	 * Handles only authentication results. The wrapper in mControllerCallback has already moved
	 * the call onto the UI thread, so processResponse can show dialogs directly. The progress
	 * value is passed on as processResponse's type argument.
	 */
	class ControllerResults extends Controller.Result {
		@Override
		public void authenticateCallback(long accountId, MessagingException result, final String accountName, final int progress) {
			Log.d(TAG, "authenticateCallback: result=" + result + " accountName=" + accountName + " progress=" + progress);
			processResponse(result, accountName, progress);
		}
	}
}
