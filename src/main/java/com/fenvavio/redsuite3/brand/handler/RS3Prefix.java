package com.fenvavio.redsuite3.brand.handler;

import com.fenvavio.utils.bfutils.KSElementManager;
import com.fenvavio.utils.bfutils.SecbfKS;
import com.fenvavio.utils.config.ProductConfiguration;
import com.fenvavio.utils.general.CRTVersion;

public class RS3Prefix {
	protected static final int EVALUATION_LIMIT_IN_KBYTES = 32;

	private static final int CHAR_BITS = 5;

	/**
	 * Each character carries 5 bits (mask 31), so the four prefix characters fill bits 0 to 19.
	 */
	private static final int CHAR_MASK = (1 << CHAR_BITS) - 1;

	// Flag bits encoded in the activation code prefix
	public static enum ActivationCodeBits {

		/**
		 * ACB_DLOAD_SZ is the low 8 bits and ACB_COUNTRY is the 3-bit field in bits 8 to 10.
		 */
		ACB_BAD_KEY(Integer.MIN_VALUE), ACB_DLD_LIMIT(1 << 19), ACB_CHK_TIMEO(1 << 18), ACB_LEGACY(1 << 17), ACB_ASIA_LIC(
				1 << 11), ACB_COUNTRY(1 << 10 | 1 << 9 | 1 << 8), ACB_DLOAD_SZ(255), ;

		private int value;

		private ActivationCodeBits(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * This is true when any bit of the mask is set, which matters for the multi-bit fields.
		 */
		public boolean isSet(int value) {
			if ((value & this.value) != 0) {
				return true;
			}
			return false;
		}
	}

	// Number of leading activation code characters decoded into flags
	private static final int PREFIX_LEN = 4;
	// Full activation code
	private String activationCode;
	// Key store attribute used to look up the key
	private String attribute = "key"; //$NON-NLS-1$
	// Leading characters of the activation code
	private String prefix = "VVVV"; //$NON-NLS-1$
	// Decoded flag bits
	private int value;

	public RS3Prefix(String activationCode) throws Exception {
		this.activationCode = activationCode;
		String tmp = activationCode;
		// Without an activation code, the product's default prefix is used
		if (tmp == null) {
			tmp = KSElementManager.getDefault().getDefaultPrefix(ProductConfiguration.getProductName(), CRTVersion.isIndigo() ? "Indigo" : null); //$NON-NLS-1$
		}

		// With no code and no default prefix, the activation code becomes a message text and the
		// prefix stays "VVVV".
		if (tmp == null) {
			this.activationCode = Messages.getString("SWZPrefix.0"); //$NON-NLS-1$
		} else {
			// Codes shorter than four characters keep prefix "VVVV" and attribute "key".
			if (tmp.length() >= PREFIX_LEN) {
				this.prefix = tmp.substring(0, PREFIX_LEN);
				this.attribute = this.prefix; // if we have four characters
			}
		}
		value = decode(this.prefix);

		// Legacy codes carry no flags and use the default key
		if (ActivationCodeBits.ACB_LEGACY.isSet(this.value)) {
			// "VVVV" decodes to 0xFFFFF, which has the legacy bit, so the default prefix ends up
			// with no flags.
			value = 0;
			attribute = "key"; //$NON-NLS-1$
		}
	}

	public boolean checkTimeout() {
		return ActivationCodeBits.ACB_CHK_TIMEO.isSet(this.value);
	}

	private int decode(String iPrefix) throws Exception {
		int fuller = 0;
		boolean invalid = false;
		String id = iPrefix.toUpperCase();
		for (int i = 0; i < id.length(); i++) {
			int val = 0;
			fuller = fuller << CHAR_BITS; // make a hole for the character

			char ch = id.charAt(i);
			// 0-9 map to 0-9 and A-V to 10-31, in any case. '-' and W-Z count as 0, but only as
			// the last character. For example "G008" gives 16 << 15 | 8 = 524296.
			if (ch >= 'A' && ch <= 'V') {
				val = ch - 'A' + 10;
			} else if (ch >= '0' && ch <= '9') {
				val = ch - '0';
				// If we encounter a '-' as the last character
				// we will consume it and therefore the invalid value is not
				// set to 'true'
			} else if (ch == '-' && i == id.length() - 1) {
				val = 0;
			} else if (ch > 'V' && ch <= 'Z' && i == id.length() - 1) {
				val = 0;
			} else {
				invalid = true;
			}
			fuller |= (CHAR_MASK & val);
		}
		// Invalid characters throw only after the whole prefix is scanned.
		if (invalid) {
			throw new Exception("Invalid"); //$NON-NLS-1$
		}
		return fuller;
	}

	public String getActivationCode() {
		return activationCode;
	}

	private String getAttribute() {
		return attribute;
	}

	private int getDLValue() {
		int value = 0;
		if (ActivationCodeBits.ACB_DLD_LIMIT.isSet(this.value)) {
			value = this.value & ActivationCodeBits.ACB_DLOAD_SZ.getValue();
			// A size field of 255 means unlimited.
			if (value == ActivationCodeBits.ACB_DLOAD_SZ.getValue()) {
				value = Integer.MAX_VALUE;
			}
		}
		return value;
	}

	public int getFlags() {
		return this.value;
	}

	public String getKey() {
		String key = new SecbfKS(getAttribute()).getString();
		return key;
	}

	public int getDownloadLimitInK() {
		int dexKbytes = 32;

		if (ActivationCodeBits.ACB_DLD_LIMIT.isSet(getFlags())) {
			int num = getDLValue();
			if (num < Integer.MAX_VALUE) {
				// For example a size field of 8 gives 8 × 32 = 256 KB. Unlimited gives 0x1fffff
				// KB, and without ACB_DLD_LIMIT the limit is 32 KB.
				dexKbytes = num * EVALUATION_LIMIT_IN_KBYTES;
			} else {
				dexKbytes = 0x1fffff;
			}
		}

		return dexKbytes;
	}
}
