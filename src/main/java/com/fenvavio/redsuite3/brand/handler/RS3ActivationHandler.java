/*
 * Runs the license actions a user can start from the UI. handleAction matches an action string to
 * a flow that collects input in GadgetDialog forms, calls the service returned by the license
 * handler's getDNA(), and reports results in Reporter message boxes. The constructor stores the
 * shell, the LicenseInfo and the RS3LicenseHandler, and every flow uses them. Online activation
 * runs queryActivationInfo, then query, then branches on the returned code into activation,
 * reactivation or offline activation. Each of these ends in postActivation. Every flow uses 98 as
 * its cancel result, and handleAction skips error checking for that value.
 */
package com.fenvavio.redsuite3.brand.handler;

import com.fenvavio.redsuite3.brand.Activator;
import com.fenvavio.utils.config.ProductConfiguration;
import com.fenvavio.utils.dialogs.CommonDNAProxyDialog;
import com.fenvavio.utils.dialogs.DisplayTextDialog;
import com.fenvavio.utils.dialogs.GadgetData;
import com.fenvavio.utils.dialogs.GadgetDialog;
import com.fenvavio.utils.dialogs.GadgetDialogWithMoreButtons;
import com.fenvavio.utils.dialogs.GadgetGroup;
import com.fenvavio.utils.dialogs.GadgetLink;
import com.fenvavio.utils.dialogs.GadgetText;
import com.fenvavio.utils.dialogs.IGadgetDialogButtons;
import com.fenvavio.utils.dialogs.IGadgetValidator;
import com.fenvavio.utils.general.EmailAddress;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.gui.WelcomeView;
import com.fenvavio.utils.help.HelpContextHelper;
import com.fenvavio.utils.license.LicenseManager;
import com.fenvavio.utils.license.LicenseSupportInfo;
import com.fenvavio.utils.license.extension.ILicenseHandler;
import com.fenvavio.utils.license.extension.LicenseInfo;
import com.fenvavio.utils.license.types.AbstractLicense;
import com.fenvavio.utils.license.types.FULL;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * The Licensing Activation handler is responsible for all activation/deactivation of product license
 * 
 */
@SuppressWarnings("nls")
public class RS3ActivationHandler
{
	/**
	 * Query result codes that activateLicense sends down the same paths as codes 8 and 9, but with
	 * isMU set to true.
	 */
	private static final int AbstractDNA_ERR_REACTIVATION_EXPECTED_MULTI = 20;
	private static final int AbstractDNA_ERR_ACTIVATION_EXPECTED_MULTI = 19;

	// Internal license handling action constants
	private static final String ACTION_ACTIVATE_LICENSE = "activate";
	private static final String ACTION_DEACTIVATE_LICENSE = "deactivate";
	private static final String ACTION_DEBUG = "debug";
	private static final String ACTION_OFFLINE = "offline";
	private static final String ACTION_PURCHASE = "purchase";
	private static final String ACTION_REQUEST_EVAL_LICENSE = "eval";
	private static final String ACTION_SEND_PASSWORD = "password";
	private static final String ACTION_TYPE = "type";
	private static final String ACTION_SUPPORT = "support";
	private static final String ACTION_EMAIL = "email";
	private static final String ACTION_FAQ = "faq";
	private static final String FAQ_ADDRESS = "http://support.vendor.example";
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	/**
	 * Like the other Messages-backed labels, this is looked up once, when the class is
	 * initialised.
	 */
	private static final String LABEL_CONFIRM_PASSWORD = Messages.getString( "SWZActivationHandler.4" ); //$NON-NLS-1$
	private static final String LABEL_CURRENT_PASSWORD_MU = "Password";
	private static final String LABEL_CURRENT_PASSWORD = Messages.getString( "SWZActivationHandler.5" ); //$NON-NLS-1$
	private static final String LABEL_DEACTIVATE_PASSWORD = Messages.getString( "SWZActivationHandler.9" ); //$NON-NLS-1$
	private static final String LABEL_EMAIL_ADDRESS = Messages.getString( "SWZActivationHandler.6" ); //$NON-NLS-1$
	private static final String LABEL_NEW_PASSWORD = Messages.getString( "SWZActivationHandler.7" ); //$NON-NLS-1$
	// @formatter:off
	private static final String LABEL_OFFLINE_ACTIVATION = 
            Messages.getString( "SWZActivationHandler.45" ) + //$NON-NLS-1$ 
            Messages.getString( "SWZActivationHandler.46" ) + //$NON-NLS-1$ 
            Messages.getString( "SWZActivationHandler.47" ) + //$NON-NLS-1$ 
            Messages.getString( "SWZActivationHandler.48" ); //$NON-NLS-1$
	// @formatter:on
	private static final String LABEL_PASSWORD = Messages.getString( "SWZActivationHandler.8" ); //$NON-NLS-1$
	/**
	 * buildLinkText formats this with three arguments: the product name, the store link anchor and
	 * the email anchor. The literal pieces put arguments 2 and 3 on their own indented lines.
	 */
	private static final String LABEL_PURCHASE = Messages.getString( "SWZActivationHandler.10" ) + //$NON-NLS-1$ 
        Messages.getString( "SWZActivationHandler.11" ) + //$NON-NLS-1$ 
        "\n          %2$s" + //$NON-NLS-1$ 
        Messages.getString( "SWZActivationHandler.12" ) + //$NON-NLS-1$ 
        "\n          %3$s" + //$NON-NLS-1$ 
        Messages.getString( "SWZActivationHandler.13" ); //$NON-NLS-1$ 
	/**
	 * queryActivationInfo treats a stored code whose trimmed length is at least this value as an
	 * existing activation and asks before going on. A 19-character stored code gets no prompt.
	 */
	private static final int MIN_ACTIVATION_CODE_LENGTH = 20;
	public static final String MSG_ACTIVATE_NOT_FULL = Messages.getString( "SWZActivationHandler.20" ); //$NON-NLS-1$
	private static final String MSG_ACTIVATE_SUCCESS = Messages.getString( "SWZActivationHandler.19" ); //$NON-NLS-1$
	private static final String MSG_ACTIVATED_CHECK = Messages.getString( "SWZActivationHandler.16" ) + //$NON-NLS-1$ 
        Messages.getString( "SWZActivationHandler.17" ) + //$NON-NLS-1$ 
            Messages.getString( "SWZActivationHandler.18" ); //$NON-NLS-1$
	private static final String MSG_ACTIVATION_MU = "Provide email address and a new password for this activation code.\nAn email will be sent containing a link to the License Control Panel.";
	private static final String TITLE_ACTIVATION_MU = "Activate multi-user license";
	private static final String TITLE_REACTIVATE_MU = "Reactivate multi-user license";
	private static final String TITLE_REACTIVATE = "Reactivate license";
	private static final String MSG_ACTIVATION = Messages.getString( "SWZActivationHandler.21" ); //$NON-NLS-1$
	private static final String MSG_ACTIVATION_CODE = Messages.getString( "SWZActivationHandler.22" ); //$NON-NLS-1$
	private static final String MSG_DEACTIVATE_ENTER_PASSWORD = Messages.getString( "SWZActivationHandler.24" ); //$NON-NLS-1$
	private static final String MSG_DEACTIVATE_SUCCESS = Messages.getString( "SWZActivationHandler.23" ); //$NON-NLS-1$
	/**
	 * Appended to both the evaluation and the password success messages.
	 */
	private static final String SUBMSG_WAIT = Messages.getString( "SWZActivationHandler.14" ); //$NON-NLS-1$
	private static final String MSG_EVAL_MESSAGE = Messages.getString( "SWZActivationHandler.25" ); //$NON-NLS-1$
	private static final String MSG_EVAL_SUCCESS = Messages.getString( "SWZActivationHandler.26" ) + SUBMSG_WAIT; //$NON-NLS-1$
	private static final String MSG_NO_CONNECTION = Messages.getString( "SWZActivationHandler.31" ); //$NON-NLS-1$
	private static final String MSG_OFFLINE_ACTIVATION = Messages.getString( "SWZActivationHandler.49" ); //$NON-NLS-1$
	private static final String MSG_PASSWORD_REMINDER = Messages.getString( "SWZActivationHandler.27" ); //$NON-NLS-1$
	private static final String MSG_PASSWORD_SUCCESS = Messages.getString( "SWZActivationHandler.28" ) + SUBMSG_WAIT; //$NON-NLS-1$
	private static final String MSG_PURCHASE = Messages.getString( "SWZActivationHandler.29" ); //$NON-NLS-1$
	private static final String MSG_REACTIVATION = Messages.getString( "SWZActivationHandler.30" ); //$NON-NLS-1$
	private static final String MSG_REACTIVATION_MU = "Activate/reactive multi-seat license.\nEnter details to confirm activation/reactivation";
	private static final String OFFLINE_WEB = "http://www.licensing.example/offline";
	private static final String TIP_ACTIVATION_CODE = Messages.getString( "SWZActivationHandler.32" ); //$NON-NLS-1$
	private static final String TIP_CONFIRM_NEW_PASSWORD = Messages.getString( "SWZActivationHandler.33" ); //$NON-NLS-1$
	private static final String TIP_CONFIRM_PASSWORD = Messages.getString( "SWZActivationHandler.34" ); //$NON-NLS-1$
	private static final String TIP_CURRENT_PASSWORD = Messages.getString( "SWZActivationHandler.35" ); //$NON-NLS-1$
	private static final String TIP_DEACTIVATE_PASSWORD = Messages.getString( "SWZActivationHandler.39" ); //$NON-NLS-1$
	private static final String TIP_EMAIL_ADDRESS = Messages.getString( "SWZActivationHandler.36" ); //$NON-NLS-1$
	private static final String TIP_EMAIL_ADDRESS_ACTIVATION = "Activation code will be assigned to this email address";
	private static final String TIP_NEW_PASSWORD = Messages.getString( "SWZActivationHandler.37" ); //$NON-NLS-1$
	private static final String TIP_PASSWORD = Messages.getString( "SWZActivationHandler.38" ); //$NON-NLS-1$
	/**
	 * Passed as the second argument of DNAProtectionOK in debugLicense.
	 */
	private static final int USE_MACHINE_ID = 1;
	private static final String VALUE_EMAIL_INFO = Messages.getString( "SWZActivationHandler.41" ); //$NON-NLS-1$

	/**
	 * The email address is argument 1 and is used twice, as the mailto target and as the visible
	 * text. The product name, argument 2, goes into the subject.
	 */
	private static final String WEB_EMAIL_ANCHOR = 
			"<a href=\"mailto:%1$s?subject=Purchase %2$s\">%1$s</a>"; //$NON-NLS-1$
	/**
	 * The same address becomes both the href and the visible link text.
	 */
	private static final String WEB_LINK_ANCHOR = 
			"<a href=\"%1$s\">%1$s</a>"; //$NON-NLS-1$
			
	/**
	 * Stays null when the manager's handler is not an RS3LicenseHandler.
	 */
	private RS3LicenseHandler license;
	private LicenseInfo licenseInfo;
	private Shell shell;
	/**
	 * Suffix added to the license path to name the file that handleAdditional writes and
	 * readAdditional reads. That file is only used when the LicenseInfo ID equals COUPON.
	 */
	private static final String ASIA_COUPON_CODE = ".acc"; //$NON-NLS-1$
	private static final String COUPON = "coupon"; //$NON-NLS-1$

	//
	// Constructors
	//

	public RS3ActivationHandler(Shell shell, LicenseManager manager)
	{
		// Only an RS3LicenseHandler is kept. Any other handler is reported through the Activator,
		// and license is left unset.
		this.shell = shell;
		licenseInfo = manager.getLicenseInfo();
		ILicenseHandler licenseHandler = licenseInfo.getLicenseHandler();
		if (licenseHandler instanceof RS3LicenseHandler)
		{
			license = (RS3LicenseHandler) licenseHandler;
		}
		else
		{
			Activator.getDefault().reportError("Invalid license handler");
		}
	}

	//
	// Public methods
	//

	public int activate(String key, String activationCode, String email, String password, String info) throws Exception
	{
		// The license directory is validated before the service call, and the product key is
		// derived from the activation code. postActivation is reached only if checkError returns
		// normally, and the raw service code is returned to the caller.
		license.validateLicDir();
		int errCode = license.getDNA().DNAActivate(getProductKey(activationCode), activationCode, password, email);
		license.checkError(errCode, true);
		postActivation(key, activationCode, info);

		return errCode;
	}

	

	/**
	 * Asks for an email address and a password entered twice, then calls activate. Only the email
	 * and the first password are passed on; the confirmation field is used only by the validator.
	 * Returns 98 on cancel and 0 after activate returns.
	 */
	private int activation(String key, String activationCode, String info, boolean isMU) throws Exception
	{
		GadgetDialog dialog;
		String[] values = null;
		IGadgetValidator gadgetValidator;

		GadgetData[] gadgetData = buildDialogData( new GadgetData[][] {
			{	
				new GadgetText(SWT.BORDER, LABEL_EMAIL_ADDRESS, 
						TIP_EMAIL_ADDRESS_ACTIVATION, null),
				new GadgetText(SWT.PASSWORD | SWT.BORDER, LABEL_PASSWORD, TIP_PASSWORD, null),
				new GadgetText(SWT.PASSWORD | SWT.BORDER, LABEL_CONFIRM_PASSWORD, 
						TIP_CONFIRM_PASSWORD, null)
			},
			getActivationHelpMessage()
		});

		gadgetValidator = new IGadgetValidator()
		{
			@Override
			public String validate(GadgetData[] gadgetData)
			{
				if (!EmailAddress.isValid(gadgetData[0].getValue()))
				{
					return String.format(Messages.getString("SWZActivationHandler.0"), gadgetData[0].getValue()); //$NON-NLS-1$
				}
				else
				{
					// Guards the reads at indexes 1 and 2 before the passwords are compared.
					if (gadgetData.length > 2)
					{
						if (!gadgetData[1].getValue().equals(gadgetData[2].getValue()))
						{
							return Messages.getString("SWZActivationHandler.1"); //$NON-NLS-1$
						}
						else
						{
							// Both passwords are equal at this point, so this limits the new
							// password to at most 16 characters.
							if (gadgetData[2].getValue().length() > 16)
							{
								return Messages.getString("SWZActivationHandler.52");
							}
						}
					}
				}

				return null;
			}
		};
		// The dialog key is the default title. For isMU, both the title and the message are
		// replaced.
		String title = key;
		String message = MSG_ACTIVATION;
		if (isMU)
		{
			title = TITLE_ACTIVATION_MU;
			message = MSG_ACTIVATION_MU;
		}
		dialog = getDialog(title, message, gadgetValidator, true);
		dialog.setData(gadgetData);
		dialog.addHelp(getHelpContextID());
		if (dialog.open() == Window.CANCEL)
		{
			return 98; // Cancelled
		}

		// Values follow gadget order: email, password, confirmation.
		values = dialog.getValues();

		activate(key, activationCode, values[0], values[1], info);

		return 0;
	}

	/**
	 * For isMU, only the current password is requested and no validator is set. Otherwise the
	 * dialog asks for the current, new and confirmed passwords. values[0] and values[1] are passed
	 * to reactivate as the current and new passwords. Returns 98 on cancel.
	 */
	private int reactivation(String key, String activationCode, String info, boolean isMU) throws Exception
	{
		GadgetDialog dialog;
		String[] values = null;
		GadgetData[] gadgetData;
		IGadgetValidator gadgetValidator = null;

		if (isMU)
		{
			gadgetData = buildDialogData( new GadgetData[][] {
				{	
					new GadgetText(SWT.BORDER, LABEL_CURRENT_PASSWORD_MU, 
							TIP_CURRENT_PASSWORD, null)
				},
				getReactivationHelpMessage()
			});
		}
		else
		{	
			gadgetData = buildDialogData( new GadgetData[][] {
				{	
					new GadgetText(SWT.BORDER, LABEL_CURRENT_PASSWORD, 
							TIP_CURRENT_PASSWORD, null),
					new GadgetText(SWT.PASSWORD | SWT.BORDER, LABEL_NEW_PASSWORD, 
							TIP_NEW_PASSWORD, null),
					new GadgetText(SWT.PASSWORD | SWT.BORDER, LABEL_CONFIRM_PASSWORD, 
							TIP_CONFIRM_NEW_PASSWORD, null)
				},
				getReactivationHelpMessage()
			});

			gadgetValidator = new IGadgetValidator()
			{
				@Override
				public String validate(GadgetData[] gadgetData)
				{
					// Checks run in order: new matches confirmation, new differs from current,
					// then length. With current "abc" and new and confirmation both "abc", the
					// match check passes and the second check fails.
					if (!gadgetData[1].getValue().equals(gadgetData[2].getValue()))
					{
						return Messages.getString("SWZActivationHandler.1"); //$NON-NLS-1$
					}
					
					if (gadgetData[0].getValue().equals(gadgetData[1].getValue()))
					{
						return Messages.getString("SWZActivationHandler.2");
					}
					
					if (gadgetData[2].getValue().length() > 16)
					{
						return Messages.getString("SWZActivationHandler.52");
					}
					
					return null;
				}
			};
		}

		String title = isMU ? TITLE_REACTIVATE_MU : TITLE_REACTIVATE;
		dialog = getDialog(title, isMU ? MSG_REACTIVATION_MU : MSG_REACTIVATION, gadgetValidator, true);
		dialog.setData(gadgetData);
		dialog.addHelp(getHelpContextID());
		if (dialog.open() == Window.CANCEL)
		{
			return 98; // Cancelled
		}

		values = dialog.getValues();

		reactivate(key, activationCode, values[0], values[1], info);

		return 0;
	}

	/**
	 * Gets the code and extra value, asks the service what the code needs, then branches. A
	 * non-zero result is returned for handleAction to check, and 98 means cancelled.
	 */
	private int activateLicense(String key) throws Exception
	{
		int errCode;

		String[] values = queryActivationInfo(key);
		if (values == null)
		{
			return 98;
		}

		String activationCode = values[0];
		String info = values[1];

		// The code returned by the query decides the branch. For example, 19 leads to activation
		// with isMU true, and 8 leads to activation with isMU false.
		errCode = query(values[0]);

		switch (errCode)
		{
		default:
			return errCode;

		// The result of handleOfflineActivation is not returned, so this path ends with 0.
		case 1: // No connection: offer offline activation
			handleOfflineActivation(key, values, errCode);
			break;

		// Code 5 is passed on to handleAction as 6, which checkError then handles.
		case 5:
			return 6;

		case 8:
		case AbstractDNA_ERR_ACTIVATION_EXPECTED_MULTI:
			errCode = activation(key, activationCode, info, errCode == AbstractDNA_ERR_ACTIVATION_EXPECTED_MULTI);

			if (errCode != 0)
			{
				return errCode;
			}
			break;

		case 9:
		case AbstractDNA_ERR_REACTIVATION_EXPECTED_MULTI:
			errCode = reactivation(key, activationCode, info, 
					errCode == AbstractDNA_ERR_REACTIVATION_EXPECTED_MULTI);
			if (errCode != 0)
			{
				return errCode;
			}
			break;
		}
		return 0;
	}

	/**
	 * Every caller puts its text fields in the first group, so the validators can read them from
	 * index 0 onward.
	 */
	private GadgetData[] buildDialogData(GadgetData[][] data)
	{
		return GadgetData.mergeGadgets(data);
	}

	/**
	 * The store link and the email anchor are built into the purchase text. getLicenseType reports
	 * the license type by throwing it. isFull is true only when the thrown object is a FULL, and a
	 * normal return leaves it false. The flag chooses which email address licenseInfo supplies.
	 */
	private String buildLinkText(String site)
	{	
		String linkAnchor = String.format(WEB_LINK_ANCHOR, site);
		boolean isFull = false;
		try {
			license.getLicenseType();
		} catch (Exception e) {
			isFull = e instanceof FULL;
		}
		String email = licenseInfo.getEmail(isFull);
		String emailAnchor = String.format(WEB_EMAIL_ANCHOR, email, 
				ProductConfiguration.getProductName());
		
		return String.format(LABEL_PURCHASE, 
				ProductConfiguration.getProductName(), linkAnchor, emailAnchor);
	}

	/**
	 * The prompt is formatted with the key and the stored activation code. The entered password
	 * goes to DNADeactivate with the stored product key, not one derived from a code. The success
	 * view is shown only if checkError returns normally.
	 */
	private int deactivateLicense(String key) throws Exception
	{
		String[] values;

		GadgetData[] gadgetData = 
		{
			new GadgetText(SWT.PASSWORD | SWT.BORDER, LABEL_DEACTIVATE_PASSWORD, TIP_DEACTIVATE_PASSWORD, null) 
		};

		GadgetDialog dialog = getDialog(key, String.format(MSG_DEACTIVATE_ENTER_PASSWORD, key, getActivationCode()), true);
		dialog.setData(gadgetData);
		dialog.addHelp(getHelpContextID());
		if (dialog.open() == Window.CANCEL)
		{
			return 98; // Cancelled
		}

		values = dialog.getValues();
		int errCode = license.getDNA().DNADeactivate(getProductKey(), values[0]);

		license.checkError(errCode, true);

		displayLicense(MSG_DEACTIVATE_SUCCESS);

		return 0;
	}

	/**
	 * Returns the raw DNAProtectionOK code, so handleAction's checkError decides what the user
	 * sees.
	 */
	private int debugLicense(String key) throws Exception
	{
		int errCode;
		errCode = license.getDNA().DNAProtectionOK(getProductKey(), USE_MACHINE_ID, 1); 
		return errCode;
	}

	/**
	 * The parameter is the message text given to displayLicenseMessage. Callers pass either the
	 * dialog key or a success message. If getLicenseType returns normally, nothing is shown.
	 */
	private void displayLicense(String key)
	{
		try
		{
			// The license type is reported by throwing it
			license.getLicenseType();
		}
		catch(AbstractLicense ex)
		{
			license.displayLicenseMessage(0, key, ex);
		}
	}

	private void displaySupport(String key)
	{
		// The text comes from LicenseSupportInfo, which is built from the same handler and
		// LicenseInfo as the rest of this class.
		LicenseSupportInfo info = new LicenseSupportInfo(license, licenseInfo);
		DisplayTextDialog dialog = new DisplayTextDialog(getShell(), key, "Support and product information\n", 
				info.getInfo(), 250, false);
		dialog.open();
	}

	public String getActivationCode()
	{
		return license.getActivationCode();
	}

	/**
	 * Display additional gadgets required for licenses (e.g. Coupon code)
	 * 
	 * @return GadgetData[] to be added to gadget
	 */
	private GadgetData[] getAdditional()
	{		
		// Returns null when licenseInfo has no name, so no extra field is added. The initial value
		// comes from the stored coupon file first and from licenseInfo second.
		GadgetData[] additionalGadgets = null;
		if (licenseInfo.getName() != null)
		{
			String initialValue = readAdditional();
			if (initialValue == null)
			{
				initialValue = licenseInfo.getInitialValue();
			}
			additionalGadgets = new GadgetData[] { 
				new GadgetText(SWT.BORDER, licenseInfo.getName(), licenseInfo.getDescription(), initialValue) };
		}
		return additionalGadgets;
	}

	private GadgetDialog getDialog(String key, String message, boolean useProxy)
	{
		return getDialog(key, message, null, useProxy);
	}

	/**
	 * With useProxy, the dialog gets a "Proxy..." button whose id, 1025, routes to
	 * handleProxyButton. The offline and purchase dialogs pass false and get a plain GadgetDialog.
	 */
	private GadgetDialog getDialog(String key, String message, IGadgetValidator validator, boolean useProxy)
	{
		GadgetDialog dialog;

		if (useProxy)
		{
			dialog = new GadgetDialogWithMoreButtons(getShell(), key, message, 
					validator, new IGadgetDialogButtons() {
						@Override
						public void buttonPressed(int id) {
							if (id == 1025) // Proxy button
							{
								handleProxyButton();
							}
						}

						@Override
						public void createMoreButtons(
								GadgetDialogWithMoreButtons dialog,
								Composite composite) {
							dialog.createButton(composite, 1025, "Proxy...", false);
						}
					});
		}
		else
		{
			dialog = new GadgetDialog(getShell(), key, message, validator);
		}

		return dialog;
	}

	/**
	 * Each help block is a link text placed between a titled group and an empty GadgetGroup that
	 * closes it.
	 */
	private GadgetData[] getEvalHelpMessage()
	{
		return new GadgetData[] {
				new GadgetGroup(Messages.getString("SWZActivationHandler.42")), // Privacy Statement //$NON-NLS-1$
				new GadgetLink(SWT.NONE, null, Messages.getString("SWZActivationHandler.40"), null), //$NON-NLS-1$
				new GadgetGroup() // Close group
		};
	}

	private GadgetData[] getActivationHelpMessage()
	{
		return new GadgetData[] {
				new GadgetGroup(Messages.getString("SWZActivationHandler.42")), // Privacy Statement //$NON-NLS-1$
				new GadgetLink(SWT.NONE, null,
						"The email address will be used to manage your activation code.\n" +
						"\n" + 
						"You may choose to unsubscribe from any emails sent to you.\n" + 
						"Your email address will not be shared with any 3rd parties.", null), //$NON-NLS-1$
						new GadgetGroup() // Close group
		};
	}

	/**
	 * The dialogs that add help all use this one context ID. sendPassword adds no help.
	 */
	private String getHelpContextID()
	{
		return HelpContextHelper.buildHelpContextID("activation");
	}

	/**
	 * Returns the stored product key. The overload below derives the key from a given code, and
	 * requestEvalLicense passes null to it.
	 */
	private String getProductKey()
	{
		return license.getProductKey();
	}

	private String getProductKey(String code)
	{
		return license.getProductKey(code);
	}

	private GadgetData[] getReactivationHelpMessage()
	{
		return new GadgetData[] {
				new GadgetGroup(Messages.getString("SWZActivationHandler.42")), // Privacy Statement //$NON-NLS-1$
				new GadgetLink(SWT.NONE, null, Messages.getString("SWZActivationHandler.43"), null), //$NON-NLS-1$
				new GadgetGroup() // Close group
		};
	}

	private Shell getShell()
	{
		return shell;
	}

	private String getWebBase()
	{
		// The handler's web link is used unless it is empty, in which case licenseInfo's web site
		// is used.
		String webBase = license.getWebLink();
		if (webBase.length() == 0)
		{
			webBase = licenseInfo.getWebSite();
		}
		return webBase;
	}
	
	private String getWebStoreAddress()
	{
		// licenseInfo's web base is used as a format string with the base address as its argument.
		// For example, the format "%s/store" with base "x" gives "x/store".
		String webBase = getWebBase();
		String webBaseFormat = licenseInfo.getWebBase();
		return String.format(webBaseFormat, webBase);
	}

	/**
	 * Action names match case-insensitively, and an unknown action does nothing. This method
	 * returns 0 in every path; all results reach the user through message boxes instead.
	 */
	public int handleAction(String action, String key)
	{
		int errCode = 0;
		String successMessage = null;

		try
		{
			if (action.equalsIgnoreCase(ACTION_TYPE)) 
			{
				displayLicense(key);
			}
			else if (action.equalsIgnoreCase(ACTION_SUPPORT)) 
			{
				displaySupport(key);
			}
			else if (action.equalsIgnoreCase(ACTION_EMAIL)) 
			{
				launchSupportEmail(key);
			}
			else if (action.equalsIgnoreCase(ACTION_FAQ)) 
			{
				launchFAQ(key);
			}
			else if (action.equalsIgnoreCase(ACTION_REQUEST_EVAL_LICENSE)) 
			{
				errCode = requestEvalLicense(key);
			}
			else if (action.equalsIgnoreCase(ACTION_ACTIVATE_LICENSE)) 
			{
				errCode = activateLicense(key);
			}
			else if (action.equalsIgnoreCase(ACTION_DEACTIVATE_LICENSE)) 
			{
				errCode = deactivateLicense(key);
			}
			else if (action.equalsIgnoreCase(ACTION_SEND_PASSWORD)) 
			{
				errCode = sendPassword(key);
				// Only the password action sets a success message. It is shown only after
				// checkError returns normally for the result.
				successMessage = MSG_PASSWORD_SUCCESS;
			}
			else if (action.equalsIgnoreCase(ACTION_PURCHASE)) 
			{
				errCode = purchaseLicense(key);
			}
			else if (action.equalsIgnoreCase(ACTION_DEBUG)) 
			{
				errCode = debugLicense(key);
			}
			else if (action.equalsIgnoreCase(ACTION_OFFLINE)) 
			{
				errCode = offlineActivation(key);
			}

			// A result of 98 means the user cancelled, so both checkError and the success message
			// are skipped, as they are when there is no license handler to check with.
			if (errCode != 98 && license != null)
			{
				license.checkError(errCode, true); 
				if (successMessage != null)
				{
					Reporter.showMessageBox(key, successMessage, 3);
				}
			}
		}
		catch (Exception e)
		{
			// An exception from any flow ends here, and its message is shown to the user.
			Reporter.showMessageBox(key, e.getMessage(), 2);
		}

		return 0;
	}

	/**
	 * Only runs for a non-null value when the LicenseInfo ID equals COUPON. It writes the trimmed
	 * value plus a newline to the license path with the .acc suffix, replacing any earlier
	 * contents. A write failure is reported, not thrown, so activation still finishes.
	 */
	private void handleAdditional(String additional)
	{
		if (additional != null)
		{
			if (licenseInfo.getID().equals(COUPON))
			{
				String licDir = RS3LicenseHandler.getLicensePath();

				String licStore = licDir + ASIA_COUPON_CODE;

				File file = new File(licStore);

				try
				{
					BufferedWriter bw = new BufferedWriter(new FileWriter(file));
					bw.write(additional.trim());
					bw.newLine();
					bw.close();
				}
				catch (IOException e)
				{
					Activator.getDefault().reportException(e); 
				}
			}
		}
	}

	/**
	 * A non-zero errCode first asks the user, showing the service's error text, and declining
	 * returns 98. offlineActivation passes 0, so it skips this prompt. The dialog shows the LIC
	 * path and the offline page. postActivation runs after the dialog closes, whichever way it was
	 * closed.
	 */
	public int handleOfflineActivation(String key, String[] values, int errCode)
	{
		Listener linkListener;
		GadgetData[] gadgetData;
		GadgetDialog dialog;

		if (errCode != 0)
		{	
			if (!Reporter.showMessageBox(key, 
					String.format(MSG_NO_CONNECTION, 
							errCode == 0 ? EMPTY_STRING : license.getDNA().DNAError(errCode)), 
							1))
			{
				return 98;
			}
		}

		final String activationCode = values[0];
		String additional = values[1];

		license.getDNA().DNAActivateOffline(getProductKey(activationCode), activationCode);

		String message = String.format(LABEL_OFFLINE_ACTIVATION, 
				RS3LicenseHandler.getLICPath(), OFFLINE_WEB);
		
		// Clicking a link launches the text of the clicked link.
		linkListener = new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				launch(event.text);
			}
		};

		gadgetData = new GadgetData[]
		{
			new GadgetLink(SWT.NONE, null, message, linkListener),
		};

		dialog = getDialog(key, MSG_OFFLINE_ACTIVATION, false);
		dialog.setData(gadgetData);
		dialog.addHelp(getHelpContextID());
		dialog.open();

		postActivation(key, activationCode, additional);

		return 0;
	}

	/**
	 * Proxy settings are applied only when the dialog closes with OK. A failure from checkError is
	 * shown in a message box rather than thrown.
	 */
	private void handleProxyButton()
	{
		String server;
		String port;
		String username;
		String password;

		CommonDNAProxyDialog dialog = new CommonDNAProxyDialog(getShell());
		if (dialog.open() == Window.OK)
		{	
			server = dialog.getServer();
			port = dialog.getPort();
			username = dialog.getUsername();
			password = dialog.getPassword();

			int errCode = license.getDNA().DNASetProxy(server, port, username, password);
			try
			{
				license.checkError(errCode, true);
			}
			catch (Exception e)
			{
				Reporter.showMessageBox("Set Proxy", e.getMessage(), 2); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Program.launch returns false when nothing could open the address, and the user is then told
	 * which address failed.
	 */
	public void launch(String site)
	{
		if (!Program.launch(site))
		{
			Reporter.showMessageBox(site, 
					String.format(Messages.getString("SWZActivationHandler.50"), site), 4); //$NON-NLS-1$
		}
	}
	
	private void launchFAQ(String key)
	{
		launch(FAQ_ADDRESS);
	}

	/**
	 * Builds a mailto address whose body holds version and license details between separator
	 * lines. After formatting, only newlines and spaces in the whole string are encoded, as %0A
	 * and %20. For example, "Support request" becomes "Support%20request".
	 */
	private void launchSupportEmail(String key)
	{
		LicenseSupportInfo info = new LicenseSupportInfo(license, licenseInfo);
		String subject = String.format("Support request for %s (%s license)", info.getProductName(), 
				info.getLicenseName()); 
		StringBuilder body = new StringBuilder();
		body.append("===============================================================\n"); //$NON-NLS-1$
		body.append("Product details:\n"); //$NON-NLS-1$
		body.append(info.getVersionInfo());
		body.append(info.getLicenseInfo());
		body.append("===============================================================\n"); //$NON-NLS-1$
		launch(String.format("mailto:%s?subject=%s&body=\n%s", info.getSupportEmail(), subject, //$NON-NLS-1$
				body.toString()).replaceAll("\n", "%0A").replaceAll(" ", "%20")); //$NON-NLS-1$
	}

	/**
	 * Passes 0 as errCode, so handleOfflineActivation goes straight to the offline dialog without
	 * the no-connection prompt.
	 */
	private int offlineActivation(String key) throws Exception
	{
		String[] values = queryActivationInfo(key);
		if (values == null)
		{
			return 98;
		}

		return handleOfflineActivation(key, values, 0);
	}

	/**
	 * The order of steps: store the extra value, update the info tag with the code, show the
	 * license with the success message, then open the welcome view.
	 */
	private void postActivation(String key, String activationCode, String info)
	{
		handleAdditional(info);
		license.updateInfoTag(activationCode);
		displayLicense(MSG_ACTIVATE_SUCCESS);
		new WelcomeView().show(true);
	}

	/**
	 * Clicking a link in the text launches that link. OK also opens the store address. The method
	 * returns 0 in every path that does not throw.
	 */
	public int purchaseLicense(String key) throws Exception
	{
		Listener linkListener = new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				launch(event.text);
			}
		};

		String site = getWebStoreAddress();
		String message = String.format(MSG_PURCHASE, ProductConfiguration.getProductName());
		
		GadgetData[] gadgetData = new GadgetData[]{ 
				new GadgetLink(SWT.NONE, null, buildLinkText(site), linkListener)
		};

		GadgetDialog dialog = getDialog(key, message, false);
		dialog.setData(gadgetData);
		dialog.addHelp(getHelpContextID());
		if (dialog.open() == Window.OK)
		{
			launch(site);
		}
		return 0;
	}

	private int query(String activationCode) throws Exception
	{
		return license.getDNA().DNAQuery(getProductKey(activationCode), activationCode);
	}

	/**
	 * Returns the trimmed code and, when an extra field exists, the trimmed extra value; otherwise
	 * the second entry is null. Returns null when the user declines the already-activated prompt
	 * or cancels.
	 */
	private String[] queryActivationInfo(String key) throws Exception
	{
		String initialData = getActivationCode();
		if (initialData != null && initialData.trim().length() >= MIN_ACTIVATION_CODE_LENGTH)
		{
			if (!Reporter.showMessageBox(key, 
					String.format(MSG_ACTIVATED_CHECK, 
							ProductConfiguration.getProductName(), license.getLicenseName()),
							0))
			{
				return null;
			}

		}

		String[] values;

		GadgetDialog dialog;
		IGadgetValidator gadgetValidator = null;

		GadgetData[] additionalData = getAdditional();

		GadgetData[] gadgetData = buildDialogData( new GadgetData[][] {
				{	
						new GadgetText(SWT.BORDER, Messages.getString("SWZActivationHandler.3"), 
								TIP_ACTIVATION_CODE, initialData) }, //$NON-NLS-1$
								additionalData
		});

		if (additionalData != null)
		{
			// A validator is set only when there is an extra field and a pattern. String.matches
			// needs the whole value to match, so with the pattern "[0-9]{6}" the value "12345"
			// fails.
			final String pattern = licenseInfo.getPattern();
			if (pattern != null)
			{	
				gadgetValidator = new IGadgetValidator()
				{
					@Override
					public String validate(GadgetData[] gadgetData)
					{
						if (!gadgetData[1].getValue().matches(pattern))
						{
							return String.format(Messages.getString("SWZActivationHandler.51"), //$NON-NLS-1$
									gadgetData[1].getLabel());  
						}
						return null;
					}
				};
			}
		}

		dialog = getDialog(key, MSG_ACTIVATION_CODE, gadgetValidator, true);
		dialog.setData(gadgetData);
		dialog.addHelp(getHelpContextID());
		if (dialog.open() == Window.CANCEL)
		{
			return null;
		}

		values = dialog.getValues();
		String[] answers = new String[2];
		answers[0] = values[0].trim();
		if (additionalData != null)
		{
			answers[1] = values[1].trim();
		}
		return answers;
	}

	public int reactivate(String key, String activationCode, String currentPassword, String newPassword, String info) throws Exception
	{
		// Same order as activate: validate the directory, call the service, check the error, then
		// run postActivation. The current and new passwords replace the email and password
		// arguments.
		license.validateLicDir();
		int errCode = license.getDNA().DNAReactivate(getProductKey(activationCode), activationCode, currentPassword, newPassword);
		license.checkError(errCode, true);
		postActivation(key, activationCode, info);
		return errCode;
	}

	/**
	 * Reads only the first line of the coupon file. A missing file or a blank line gives null, and
	 * a read failure is reported and also gives null.
	 */
	private String readAdditional()
	{
		String value = null;
		if (licenseInfo.getID().equals(COUPON))
		{
			String licDir = RS3LicenseHandler.getLicensePath();
			String licStore = String.format("%s%s", licDir, ASIA_COUPON_CODE);
			File file = new File(licStore);
			if (file.exists())
			{
				try 
				{
					BufferedReader br = new BufferedReader(new FileReader(file));
					value = br.readLine();
					if (value != null)
					{
						if (value.trim().length() == 0)
						{
							value = null;
						}
					}
					br.close();

				}
				catch (IOException e)
				{
					Activator.getDefault().reportException(e); 
				}
			}
		}

		return value;
	}

	/**
	 * No activation code exists yet, so the product key is looked up with null. Both info messages
	 * are shown only when DNASendEvalCode reports no error (no code above 0). The code itself goes
	 * back to handleAction.
	 */
	private int requestEvalLicense(String key)
	{
		GadgetData[] gadgetData;

		gadgetData = buildDialogData( new GadgetData[][] {
			{
				new GadgetText(SWT.BORDER, LABEL_EMAIL_ADDRESS, TIP_EMAIL_ADDRESS, null)}, 
				getEvalHelpMessage()
		});

		GadgetDialog dialog = getDialog(key, MSG_EVAL_MESSAGE, 
				new IGadgetValidator()
				{
					@Override
					public String validate(GadgetData[] gadgetData)
					{
						if (!EmailAddress.isValid(gadgetData[0].getValue()))
						{
							return String.format(Messages.getString("SWZActivationHandler.0"), gadgetData[0].getValue()); //$NON-NLS-1$
						}
						else
						{
							return null;
						}
					}
				}, true);
		dialog.setData(gadgetData);
		dialog.addHelp(getHelpContextID());

		if (dialog.open() == Window.CANCEL)
		{
			return 98; // Cancelled
		}

		String[] values = dialog.getValues();
		String email = values[0];

		int errCode = license.getDNA().DNASendEvalCode(getProductKey(null), email, 1);

		if (errCode <= 0)
		{
			Reporter.showMessageBox(key, VALUE_EMAIL_INFO, 3);  
			Reporter.showMessageBox(key, MSG_EVAL_SUCCESS, 3);
		}

		return errCode;
	}

	/**
	 * The field is filled with the stored activation code and may be edited. The product key is
	 * derived from the code the user enters. Returns 98 on cancel, or the service code, which
	 * handleAction checks before showing the password success message.
	 */
	private int sendPassword(String key)
	{
		String activationCode = getActivationCode();
		String[] values;

		GadgetData[] gadgetData = 
		{
			new GadgetText(SWT.BORDER, Messages.getString("SWZActivationHandler.3"),  
					TIP_ACTIVATION_CODE, activationCode) //$NON-NLS-1$
		};

		GadgetDialog dialog = getDialog(key, MSG_PASSWORD_REMINDER, true);
		dialog.setData(gadgetData);

		if (dialog.open() == Window.CANCEL)
		{
			return 98; // Cancelled
		}

		values = dialog.getValues();
		activationCode = values[0];

		int errCode = license.getDNA().DNASendPassword(getProductKey(activationCode), activationCode);

		// The email notice appears only for result 0. handleAction adds its success message after
		// checkError.
		if (errCode == 0)
		{
			Reporter.showMessageBox(key, VALUE_EMAIL_INFO, 3);  
		}

		return errCode;
	}
}
