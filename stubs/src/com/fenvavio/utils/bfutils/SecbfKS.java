// Stand-in for the maker's utility plug-in: its key store, which hides the product's own strings.
// The stand-in decodes nothing and holds no text in their place: every lookup finds nothing.
package com.fenvavio.utils.bfutils;

public class SecbfKS {

	public SecbfKS(String attribute) {
		this(attribute, true);
	}

	public SecbfKS(String attribute, boolean required) {
	}

	public SecbfKS(int index) {
	}

	/**
	 * @return the name under which the licence library's checksum is stored; none here
	 */
	public static String getDNAShort() {
		return null;
	}

	public String getString() {
		return null;
	}

	public byte[] getBytes() {
		return null;
	}
}
