package com.fenvavio.redsuite3.brand.handler;

import com.fenvavio.redsuite3.brand.Activator;
import com.fenvavio.utils.bfutils.SecbfKS;
import com.fenvavio.utils.config.ProductConfiguration;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.general.Utils;
import com.fenvavio.utils.license.LicenseSupportInfo;
import com.fenvavio.utils.license.extension.ILicenseHandler;
import com.fenvavio.utils.license.types.AbstractLicense;
import com.fenvavio.utils.license.types.EVALUATION;
import com.fenvavio.utils.license.types.EVALUATION_Expired;
import com.fenvavio.utils.license.types.FULL;
import com.fenvavio.utils.license.types.UNREGISTERED;
import com.softworkz.dna.AbstractDNA;
import com.softworkz.dna.DNADriver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class RS3LicenseHandler implements ILicenseHandler {

	private static final String RED_EXTENSION = "red"; //$NON-NLS-1$
	/**
	 * Certified Data Module
	 */
	private static final String CDM = ".cdm"; //$NON-NLS-1$
	/**
	 * DNA Lic Library
	 */
	private static final String DNA;

	private static final char DOT = '.';

	private static final String EMPTY_STRING = new String();

	public static final int EVAL_NOW = 2;
	/**
	 * Initialization Data File
	 */
	private static final String INI = ".ini"; //$NON-NLS-1$
	/**
	 * License file extension
	 */
	private static final String LIC = ".lic"; //$NON-NLS-1$

	public static final int NO_EVAL = 0;

	private static final String OLD_LICENSE_PATH = "code_suite/code_suite"; //$NON-NLS-1$

	private static final String PATH_SEP = File.separator;

	/**
	 * Common value for public wrapper.
	 */
	private static final String PUBLIC = "PUBLIC"; //$NON-NLS-1$

	/**
	 * Name of env var for XP
	 */
	private static final String ALLUSERSPROFILE = "ALLUSERSPROFILE"; //$NON-NLS-1$

	/**
	 * Path to license on Mac OS/Linux
	 */
	private static final String CRT_LICENSE_PATH = "CRT_LICENSE_PATH"; //$NON-NLS-1$

	/**
	 * Optional Path to license on Mac OS/Linux
	 */
	private static final String MAC_LINUX_LICENSE_DIR;

	/**
	 * Home directory
	 */
	private static final String HOME = "HOME"; //$NON-NLS-1$

	public static final int REQUEST_EVAL = 1;

	public static final int USE_EMAIL = 0;

	public static final int USE_MACHINE_ID = 1;

	static {
		// On any other OS DNA stays null, but the constructor throws for such hosts before DNA is
		// used.
		String lib = null;
		if (Utils.isWindows()) {
			lib = "DNA.dll"; //$NON-NLS-1$
		} else if (Utils.isLinux()) {
			lib = "libdna.so"; //$NON-NLS-1$
		} else if (Utils.isMacOSX()) {
			lib = "libdna.dylib"; //$NON-NLS-1$
		}
		DNA = lib;
		// Any non-Linux host gets "/Users/Shared", but getPublicDir reads this only on Linux or
		// Mac OS.
		MAC_LINUX_LICENSE_DIR = Utils.isLinux() ? "/usr/share" : "/Users/Shared"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private AbstractDNA dnaDriver = null;

	private RS3LicenseFactory licenseFactory;

	private static final String WINDOWS = "windows"; //$NON-NLS-1$
	private static final String MAC = "mac"; //$NON-NLS-1$
	private static final String LINUX = "linux"; //$NON-NLS-1$

	private static final String OS_NAME = "os.name"; //$NON-NLS-1$
	private static final String OS_VER = "os.version"; //$NON-NLS-1$
	private static final String LANG = "user.language"; //$NON-NLS-1$

	// Try to update the tag once every 28 days.
	private static final long UPDATE_PERIOD = 2419200000L;

	/**
	 * Group 1 is the first character, group 2 the digits and slashes just after the first '(', and
	 * group 3 everything after ": Version=". For example "U (42) x: Version=1.0" is appended as
	 * "U=42#1.0".
	 */
	private static final Pattern hPattern = Pattern.compile("(.)[^(]*.([0-9/]*).*: Version=(.*)"); //$NON-NLS-1$

	/**
	 * Merge the old location into the new location if it exists. If the file cannot be moved, the
	 * failure is reported and no exception is thrown.
	 *
	 * @param cdmFile
	 */
	private static void renameCDM(File cdmFile) {
		String oldFilePath = getPublicDir() + PATH_SEP + OLD_LICENSE_PATH + CDM;
		// Old licenses file will usually be there
		File oldFile = new File(oldFilePath);

		if (oldFile.exists()) {
			File oldParent = oldFile.getParentFile();
			File newParent = cdmFile.getParentFile();

			// The whole old folder is moved to the new folder's place and the result is ignored.
			// Success is judged by whether the new folder exists afterwards.
			oldParent.renameTo(newParent);
			if (newParent.exists()) {
				String fileName = oldFile.getName();
				// After the folder move the file still has its old name, so it is renamed to the
				// expected license file name.
				File newLocation = new File(newParent, fileName);
				if (!newLocation.renameTo(cdmFile)) {
					Reporter.reportError(RS3LicenseHandler.class.getSimpleName(), String.format(
							Messages.getString("SWZLicenseHandler.2"), oldFile.getAbsolutePath(), //$NON-NLS-1$
							cdmFile.getAbsoluteFile()));
				}
			}
		}
	}

	/**
	 * We strive to have the license in a public folder so that the software can be shared across
	 * users on the same machine. The ALLUSERSPROFILE env variable is used for Windows XP, the
	 * Public directory otherwise. The user can override MacOS/Linux definitions with the
	 * environment variable CRT_LICENSE_PATH
	 */
	private static String getPublicDir() {
		String value = null;
		String name = PUBLIC;

		// The chosen environment variable is read at the end. System.getenv gives null if it is
		// unset, so this method can return null.
		if (Utils.isWindowsXP()) {
			name = ALLUSERSPROFILE;
		} else if (Utils.isLinux() || Utils.isMacOSX()) {
			value = System.getenv(CRT_LICENSE_PATH);
			if (value == null) {
				// Without CRT_LICENSE_PATH, the shared directory is used directly if it exists;
				// otherwise the HOME variable is read.
				if (new File(MAC_LINUX_LICENSE_DIR).isDirectory()) {
					value = MAC_LINUX_LICENSE_DIR;
				} else {
					name = HOME;
				}
			}
		}
		if (value == null) {
			value = System.getenv(name);
		}
		return value;
	}

	private static String getCDMPath() {
		IPath cPath = new Path(getLicensePath() + CDM);
		File dnaFile = cPath.toFile();
		// Migration runs before any directory is created, because renameCDM moves the whole old
		// folder into the new folder's place.
		if (!dnaFile.exists()) {
			// Move it over!
			renameCDM(dnaFile);
		}
		if (!dnaFile.exists()) { // if we didn't get the file moved...
			File parent = dnaFile.getParentFile();
			if (!parent.exists()) {
				// A failed mkdirs is only reported, and the path is still returned.
				if (!parent.mkdirs()) {
					// Especially for unix, simply attempting to open the file doesn't work in
					// nested folders if
					// the interim folders haven't been created.
					Activator.getDefault().reportError(String.format(
							"Unable to create license directory: %s\nPlease create the directory before continuing", //$NON-NLS-1$
							parent.getAbsoluteFile()));
				}
			}
		}
		// Portable form uses '/' as separator on every OS.
		return cPath.toPortableString();
	}

	private static String getINIPath() {
		return getLicensePath() + INI;
	}

	public static String getLicensePath() {
		String publicDir = getPublicDir();
		SecbfKS cdmPath = new SecbfKS("cdm_path", false); //$NON-NLS-1$
		String cdmFile = cdmPath.getString();
		String cloneFile;

		// The result has no extension, and callers append .cdm, .ini or .lic. With product name
		// "P" the result is <public>/P/P. With cdm_path "A/b.cdm" it is <public>/A/b.
		if (cdmFile == null || cdmFile.trim().length() == 0) {
			String pl = ProductConfiguration.getProductName();
			cloneFile = publicDir + PATH_SEP + pl + PATH_SEP + pl;
		} else {
			// The ks file has it listed as a cdm file so it is the full path name including the
			// extension.
			int dotIndex = cdmFile.lastIndexOf(DOT);
			if (dotIndex >= 0) {
				cdmFile = cdmFile.substring(0, dotIndex);
			}
			cloneFile = publicDir + PATH_SEP + cdmFile;
		}
		return cloneFile;
	}

	static String getLICPath() {
		return getLicensePath() + LIC;
	}


	/**
	 * @throws Exception
	 */
	public RS3LicenseHandler() throws Exception {
		// This detection method must be modified to work on portable platform
		String osName = System.getProperty(OS_NAME);
		String lcOS = osName.toLowerCase();
		// The property is matched in lower case, and "windows" is checked first. Hosts matching
		// none of the three names fail construction.
		if (lcOS.contains(WINDOWS)) {
			licenseHandlerWindows(osName);
		} else if (lcOS.contains(MAC)) {
			licenseHandlerMAC(osName);
		} else if (lcOS.contains(LINUX)) {
			licenseHandlerLinux(osName);
		} else {
			throw new Exception(String.format("Unknown host OS: %s", lcOS)); //$NON-NLS-1$
		}
	}

	// MD5 checksum of the given file
	private BigInteger calcSum(File file) throws Exception {

		FileInputStream fis = null;

		MessageDigest md = MessageDigest.getInstance("MD5"); //$NON-NLS-1$
		byte[] dataBytes = new byte[8192];
		int nread = 0;

		fis = new FileInputStream(file);
		try {

			// read returns -1 at end of stream. It never returns 0 here because the buffer is not
			// empty.
			while ((nread = fis.read(dataBytes)) > 0) {
				md.update(dataBytes, 0, nread);
			}
			byte[] mdbytes = md.digest();

			// Signum 1 keeps digests with a leading one bit positive, so they compare equal to the
			// hex value parsed in licenseHandlerCommon.
			BigInteger number = new BigInteger(1, mdbytes);
			return number;
		} finally {
			fis.close();
		}
	}

	/**
	 * @param errorCode
	 * @throws Exception
	 */
	void checkError(int errorCode, boolean showCode) throws Exception {
		// Only positive codes throw; zero and negative codes pass silently.
		if (errorCode > 0) {
			if (showCode) {
				throw new Exception(String.format("Error(%2$s): %1$s", dnaDriver.DNAError(errorCode), //$NON-NLS-1$
						Integer.toString(errorCode)));
			}
			throw new Exception(Integer.toString(errorCode));
		}
	}

	public void displayLicenseMessage(int indentLevel, String message, AbstractLicense lm) {
		// We do not want the unregistered and the evaluation messages to disappear. The
		// registered users
		// will see these messages as well. For everyone else, if there are evaluation
		// restrictions the
		// evaluation-expired messages will be displayed.
		int flags;
		// Only these two license types get flag value 4; every other type gets 3.
		if (lm instanceof UNREGISTERED || lm instanceof EVALUATION) {
			flags = 4;
		} else {
			flags = 3;
		}

		Reporter.showMessageText(indentLevel, message, ProductConfiguration.getProductName(), getLicenseMessage(),
				flags);
	}

	/**
	 * @return the activationCode
	 */
	public String getActivationCode() {
		String activationCode = dnaDriver.DNAParam("ACTIVATION_CODE"); //$NON-NLS-1$
		// This never returns null; a missing parameter becomes an empty string and the value is
		// trimmed.
		if (activationCode == null) {
			activationCode = EMPTY_STRING;
		}
		return activationCode.trim();
	}

	/**
	 * @return the activationDate
	 */
	public String getActivationDate() {
		return dnaDriver.DNAParam("ACTIVATION_DATE"); //$NON-NLS-1$
	}

	/**
	 * @return the expiryDate
	 */
	public String getExpiryDate() {
		return dnaDriver.DNAParam("EXPIRY_DATE"); //$NON-NLS-1$
	}

	/**
	 * @return String - The web link provided with license
	 */
	public String getWebLink() {
		String weblink = dnaDriver.DNAParam("WEB_LINK"); //$NON-NLS-1$
		if (weblink == null) {
			weblink = EMPTY_STRING;
		}
		return weblink.trim();
	}

	AbstractDNA getDNA() {
		return dnaDriver;
	}

	public String getLicenseMessage() {
		String msg = null;
		// getLicenseType reports its result by throwing the license object. The caught object
		// gives the message here and its class name in getLicenseName.
		try {
			getLicenseType();
		} catch (AbstractLicense license) {
			msg = license.toString();
		}
		return msg;
	}

	public String getLicenseName() {
		String name = null;
		try {
			getLicenseType();
		} catch (AbstractLicense license) {
			name = license.getClass().getSimpleName();
		}
		return name;
	}

	public void getLicenseType() throws AbstractLicense {
		AbstractLicense lic = null;
		String id = getActivationCode();
		RS3Prefix prefix = null;
		try {
			// An unparsable activation code is handed to the factory as a null prefix.
			prefix = new RS3Prefix(id);
		} catch (Exception e) {
			prefix = null;
		}
		try {
			this.licenseFactory.getLicense(prefix);
		} catch (AbstractLicense e) {
			lic = e;
		}
		// Every license check may refresh the info tag before the result is thrown.
		updateInfoTag(id);
		throw lic;
	}

	String getProductKey() {
		return getProductKey(getActivationCode());
	}

	String getProductKey(String id) {
		try {
			// An activation code that does not parse yields an empty key instead of an exception.
			return new RS3Prefix(id).getKey();
		} catch (Exception e) {
			// Bad frankenKey
			return new String();
		}
	}

	private void licenseHandlerLinux(String osName) throws Exception {
		licenseHandlerCommon(DNA);
	}

	private void licenseHandlerMAC(String osName) throws Exception {
		licenseHandlerCommon(DNA);
	}

	private void licenseHandlerWindows(String osName) throws Exception {
		licenseHandlerCommon(DNA);
	}

	private void licenseHandlerCommon(String dnaLibrary) throws Exception {
		File libFile = Utils.getConfigFile(dnaLibrary);
		// Error detail -1 means the library file is missing, and -2 means its checksum does not
		// match.
		if (libFile == null || !libFile.exists()) {
			throw new Exception(String.format(Messages.getString("SWZLicenseHandler.0"), dnaLibrary, -1)); //$NON-NLS-1$
		}

		BigInteger sum;
		try {
			sum = calcSum(libFile);
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
		// The key store holds the expected MD5 as a hex string, and the library is loaded only if
		// it matches.
		BigInteger fKS = new BigInteger(new SecbfKS(SecbfKS.getDNAShort()).getString(), 16);

		if (fKS.compareTo(sum) != 0) {
			throw new Exception(String.format(Messages.getString("SWZLicenseHandler.0"), dnaLibrary, -2)); //$NON-NLS-1$
		}

		try {
			// From here on, failures are only printed, not rethrown. Fields not yet assigned stay
			// null.
			this.dnaDriver = new DNADriver(libFile);

			this.dnaDriver.DNASetINIPathName(getINIPath());

			this.dnaDriver.DNASetCDMPathName(getCDMPath());

			if (Utils.isWindows()) {
				this.dnaDriver.DNAUseIESettings(1);
			}
			this.licenseFactory = new RS3LicenseFactory(this, dnaDriver);
		} catch (Exception exc) {
			exc.printStackTrace();
		} catch (Throwable t) {
			// This error means the DNA library hook has a problem.
			t.printStackTrace();
		}
	}

	/**
	 * Updates the information tag when the tag file is older than the update period or the
	 * install history has changed since the last update.
	 */
	void updateInfoTag(String activationCode) {
		// The tag file sits next to the CDM file with the .red extension, e.g. <dir>/P.cdm becomes
		// <dir>/P.red.
		IPath tagFile = new Path(getCDMPath()).removeFileExtension().addFileExtension(RED_EXTENSION);
		File tag = tagFile.toFile();

		Calendar currentCalander = Calendar.getInstance();
		long currentTime = currentCalander.getTimeInMillis();
		// A missing tag file reports 0, so the first run always exceeds the update period.
		long tagTime = tag.lastModified();

		// Extract the time difference
		long diffTime = Math.abs(tagTime - currentTime);

		// Get the timestamp from the install history file.
		LicenseSupportInfo licHist = new LicenseSupportInfo();
		File IH = licHist.getInstallHistoryFile();
		// The tag is also refreshed whenever the install history was modified after the tag.
		long ihTime = IH.lastModified();

		// see from we need and update the tag
		if (diffTime >= UPDATE_PERIOD || ihTime > tagTime) {
			// Compute the info tag
			String bundleVersion = (String) Activator.getDefault().getBundle().getHeaders().get("Bundle-Version"); //$NON-NLS-1$
			// The tag starts with version, OS name, OS version in brackets, language, then the
			// date as year-month-day.
			String tagInfo = String.format("%1$s,%2$s(%3$s),%4$s,%5$tF", bundleVersion, System.getProperty(OS_NAME), //$NON-NLS-1$
					System.getProperty(OS_VER), System.getProperty(LANG), currentCalander);

					String[] updates = licHist.getInstallHistory(IH);
					StringBuilder sb = new StringBuilder(tagInfo);
					for (int i = 0; i < updates.length; i++) {
						// A ';' is added for every history line, so lines not matching hPattern
						// leave empty entries.
						sb.append(';');
						Matcher m = hPattern.matcher(updates[i]);
						if (m.matches() && m.groupCount() == 3) {
							sb.append(m.group(1));
							sb.append('=');
							sb.append(m.group(2));
							sb.append('#');
							sb.append(m.group(3));
						}
					}
			dnaDriver.DNAInfoTag(getProductKey(activationCode), activationCode, sb.toString());

			// Must change the timestamp of tag after the InfoTag call-in case we
			// have no network connection. For example, if there is an issue on the server
			// that prevent updating the InfoTag. In this case, DNAInfoTag may throw an
			// exception or simply return. Remind that if no exception, we do not know if the
			// InfoTag is updated. Also, we don't want to throw an exception here to many times...
			try {
				tag.createNewFile();
				tag.setLastModified(currentCalander.getTimeInMillis());
			} catch (IOException e) {
				// Once again, we do not want to throw an exception and cause a loop
				// after the last attempt until we reach the terminal state.
			}
		}
	}

	public boolean isSeriousError(int errorCode) {
		// Every code except 0 and -1 counts as serious, including other negative codes.
		if (errorCode != 0 && errorCode != -1) {
			return true;
		}
		return false;
	}

	public int getDownloadLimitInK(AbstractLicense lic) {
		// This gives 32 / 4 = 8 KB unless the activation code parses, in which case the prefix's
		// limit is used.
		int dexKbytes = RS3Prefix.EVALUATION_LIMIT_IN_KBYTES / 4;
		String id = getActivationCode();
		RS3Prefix prefix;
		try {
			prefix = new RS3Prefix(id);
			dexKbytes = prefix.getDownloadLimitInK();
		} catch (Exception ignore) {
		}
		// FULL uses the prefix limit and an expired evaluation gets 32 KB. An evaluation with a
		// dev board gets 64 KB; without one it uses the prefix limit. Any other type gets 8 KB.
		if (lic instanceof FULL) {
			return dexKbytes;
		} else if (lic instanceof EVALUATION_Expired) {
			return RS3Prefix.EVALUATION_LIMIT_IN_KBYTES;
		} else if (lic instanceof EVALUATION) {
			if (((EVALUATION) lic).isDevBoardAvailable()) {
				return RS3Prefix.EVALUATION_LIMIT_IN_KBYTES * 2;
			} else {
				return dexKbytes;
			}
		} else {
			return RS3Prefix.EVALUATION_LIMIT_IN_KBYTES / 4;
		}
	}

	void validateLicDir() {
		// This is called for its side effects (migration and directory creation); the path is
		// discarded.
		getCDMPath();
	}

}
