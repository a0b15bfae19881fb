package com.fenvavio.redsuite3.brand.handler;

import com.fenvavio.redsuite3.brand.Activator;
import com.fenvavio.utils.bfutils.SecbfBase;
import com.fenvavio.utils.bfutils.SecbfKS;
import com.fenvavio.utils.general.RunCommand;
import com.fenvavio.utils.license.extension.ILicenseHandler;
import com.fenvavio.utils.license.types.AbstractLicense;
import com.fenvavio.utils.license.types.EVALUATION;
import com.fenvavio.utils.license.types.EVALUATION_Expired;
import com.fenvavio.utils.license.types.FULL;
import com.fenvavio.utils.license.types.UNREGISTERED;
import com.softworkz.dna.AbstractDNA;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Factory for various licenses
 *
 */
public class RS3LicenseFactory {
	
	private FreedomBoardValidator freedomHandler = new FreedomBoardValidator();
	
	public static  RS3LicenseFactory factory = null;
	
	public ILicenseHandler licenseHandler = null;
	
	public static  RS3LicenseFactory getDefault(){
		return factory;
	}
	public RS3LicenseFactory(ILicenseHandler handler, AbstractDNA dna){
		// Each new factory replaces the static default returned by getDefault.
		factory = this;
		dnaInt = dna;
		licenseHandler = handler;	
	}
	private static final String AbstractDNA_PARAM_SEATS = "SEATS"; //$NON-NLS-1$
    
	public AbstractDNA dnaInt ;

	/**
	 * This method never returns normally. It always throws the license it built, and a null prefix
	 * throws an unregistered license.
	 */
	void getLicense(RS3Prefix prefix) throws AbstractLicense{
		
		AbstractLicense license=new UNREGISTERED(licenseHandler, 255, null);
		
		
		if(prefix==null) throw license;
		
		//Validate the license key
		int dnaValidate = dnaInt.DNAValidate(prefix.getKey());
		//Last result value reported by DNA
		String lastResultFromDNA=dnaInt.DNAParam("LAST_RESULT_VALUE");
		//Expiry date if its expired use this
		String expDate=dnaInt.DNAParam("EXPIRY_DATE");
		
		
		/**
		 * Build the Different level license based on the Validate Level
		 */
		if (dnaValidate != 0 && dnaValidate != -1 && dnaValidate != 1) {
			if (dnaValidate > 0) {
				boolean getEVA=true;
				// Check for activation:
				int resultCode=0;
				String actCode = dnaInt.DNAParam("ACTIVATION_CODE");
				resultCode=dnaInt.DNAQuery(prefix.getKey(), actCode);
				// Code 4 with query result 8 or 9 gives an unregistered license with an activation
				// prompt and skips the evaluation checks.
				if(dnaValidate==4 &&
						(resultCode==9 ||
								resultCode==8)){
					license=new UNREGISTERED(licenseHandler, dnaValidate, expDate);
					if(actCode==null||actCode.isEmpty())
						actCode="your existing activation code";
					((AbstractLicense)license).setWarning(String.format("\nPlease activate (or reactivate) your license using %1$s", actCode));
					getEVA=false;
				}
				if(getEVA){
					// A non-null end date from the stored range takes precedence over the
					// validation code.
					String errorDate=withinRange();
					EVALUATION eva;
					if (errorDate!=null) {	
						eva=new EVALUATION(licenseHandler, 0, errorDate,false);
						license=eva;
					} else {
						// Only codes 15 and 16 check for the board.
						if (dnaValidate==16	|| dnaValidate==15) {
							boolean isconnected=freedomHandler.isConnected();
							// Without a connected board and with the timeout flag set, the
							// evaluation counts as expired.
							if(!isconnected && RS3Prefix.ActivationCodeBits.ACB_CHK_TIMEO.isSet(prefix.getFlags()))
								license=new EVALUATION_Expired(licenseHandler, dnaValidate, expDate);
							else{
								eva=new EVALUATION(licenseHandler, dnaValidate, expDate,isconnected);
								license=eva;
							}
						}
						else {
							license=new UNREGISTERED(licenseHandler, dnaValidate, expDate);
						}
					}
				}
			}else{
				UNREGISTERED unreg = new UNREGISTERED(licenseHandler, dnaValidate, expDate);
				license=unreg;
			}
		} else {		//Greens
			// EVAL_CODE "1" marks an evaluation. Any other value gives a full license.
			boolean isGreen=(dnaInt.DNAParam("EVAL_CODE").equals("1"));
			if(isGreen){
				EVALUATION eva=new EVALUATION(licenseHandler, dnaValidate, expDate, false);
				license=eva;
			}else{	
				//Products for fully licensed code
				String actDate=dnaInt.DNAParam("ACTIVATION_DATE");
				String seats=dnaInt.DNAParam(AbstractDNA_PARAM_SEATS);
				FULL fl=new FULL(licenseHandler, dnaValidate, expDate,actDate, seats);
				license=fl;
			}
			// Code -1 still yields a license, but a warning carries the last DNA result.
			if (dnaValidate==-1)
				license.setWarning(String.format(Messages.getString("SWZLicenseFactory.3"),lastResultFromDNA, dnaValidate)); //$NON-NLS-1$
		}
		
		throw license;

	}
	private void setCalendarField(Calendar cal, String date,int field){
		int value =-1;
				
		// The date must hold eight digits: year at 0-3, month at 4-5 and day at 6-7. One is
		// subtracted from the month because Calendar months start at 0.
		switch(field){
		case Calendar.YEAR:
			value = Integer.parseInt(date.substring(0,4));
			break;
		case Calendar.MONTH:
			value = Integer.parseInt(date.substring(4,6)) - 1;
			break;
		case Calendar.DAY_OF_MONTH:
			value = Integer.parseInt(date.substring(6,8));
		}
		// Unsupported fields leave the value at -1 and change nothing.
		if(value>=0)
		  cal.set(field, value);
	}
	/**
	 * Checks the dates and whether the code is in a valid range. 
	 * @return A String with the ending date of valid range or null if code is out of range.
	 */
	private String withinRange(){
		try{
	
			String start_date = new SecbfKS("start_date",false).getString();
			String end_date = new SecbfKS("end_date",false).getString();
			if(start_date==null || end_date==null || start_date.length()!=8 || end_date.length()!=8)
				return null;
			
			Calendar currentDate = Calendar.getInstance();
			// Both bounds keep the current time of day, because the end is cloned from the start.
			// Both comparisons are strict.
			Calendar calStart = Calendar.getInstance();
			setCalendarField(calStart,start_date,Calendar.YEAR);
			setCalendarField(calStart, start_date, Calendar.DAY_OF_MONTH);
			setCalendarField(calStart,start_date,Calendar.MONTH);
			
			Calendar calEnd = (Calendar) calStart.clone();
			setCalendarField(calEnd,end_date,Calendar.YEAR);
			setCalendarField(calEnd, end_date, Calendar.DAY_OF_MONTH);
			setCalendarField(calEnd,end_date,Calendar.MONTH);
			
			boolean after = currentDate.after(calStart);
			boolean before = currentDate.before(calEnd);
			
			// The end date is returned as MM/dd/yyyy.
			if(after && before)
				return String.format("%1$tm/%1$td/%1$tY", calEnd);
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 
	 * Checks whether the Freedom Board is connected or not.<br>
	 * The last known state is cached for 250 ms.<br>
	 */
	private static class FreedomBoardValidator{
		/**
		 * Regular expression for matching only hexadecimal numbers 
		 */
		private static final String HEX_STRING = "(?i)[0-9a-f]+"; //$NON-NLS-1$
		
		/**
		 * Last known connected state
		 */
		private static boolean isConnected = false;
		/**
		 * Last known time
		 */
		private static long cacheTime = 0;
		
		/**
		 * Compares the bytes in the first byte array with those in the second byte array 
		 * @param b1 the first byte array
		 * @param b2 the second byte array
		 * @param start the first byte to compare
		 * @return true if the arrays have the same length and all bytes from start on match
		 */
		private boolean compare(byte [] b1,byte [] b2,int start){
			// Arrays of different lengths never match. Bytes before start are ignored.
			if(b1.length!=b2.length)
				return false;
			for(int i=start;i<b1.length;i++)
				if(b1[i]!=b2[i])
					return false;
			return true;
		}
		
		
		/**
		 * Returns the lowest eight bytes of the big integer, zero padded
		 * @param num the big integer
		 * @return the lowest eight bytes of the big integer
		 */
		private byte[] eightBytes(BigInteger num){
			byte [] res = new byte[8];
			Arrays.fill(res, (byte)0);
			byte[] bytes = num.toByteArray();
			// The low eight bytes of the big-endian array are copied right-aligned. Shorter input
			// leaves leading zeros, and higher bytes are dropped. 0x1234 gives six zero bytes,
			// then 0x12 and 0x34.
			for(int i=7;i>=0;i--){
				int index = bytes.length+i-8; 
				if(index<0)
					break;
			    res[i] = bytes[index];
			}
			return res;
		}
		
		/**
		 * Returns whether the freedom board is currently connected to this machine
		 * @return true if the Freedom Board is connected
		 */
		private boolean isFreedomBoardConnected(){
			boolean matches = false;
			// Each check uses a fresh 32-bit random challenge, passed to the command in decimal.
			BigInteger rand = new BigInteger(32,new SecureRandom());
			BigInteger unEnc; 
			RunCommand run = new RunCommand();
			run.setReportErrors(false);
			try{
				String result=run.run("freedom "+rand.toString(10));  //$NON-NLS-1$
				// A nonzero exit code, empty output or non-hex output counts as not connected.
				if (run.getExitCode()==0) {
					if(result!=null && !result.trim().isEmpty()){
						result=result.trim();
						if(result.matches(HEX_STRING)){
							unEnc = new BigInteger(result,16);
							byte [] bytes = eightBytes(unEnc);
							SecbfBase base = new SecbfBase(new SecbfKS(1).getBytes());
							base.decrypt(bytes, 0, bytes, 0, bytes.length);
							// Only bytes 4 to 7 are compared, which hold the whole 32-bit
							// challenge.
							matches = compare(bytes,eightBytes(rand),4);
						}
					}
				}
			}catch(Exception e){
				Activator.getDefault().log("Running freedom:", e); //$NON-NLS-1$
			}
			
			return matches;
		}
		
		/**
		 * Returns whether the freedom board is currently connected
		 * @return true if the freedom board is currently connected
		 */
		boolean isConnected(){
			// The cached state is static and shared by all instances, without synchronization.
			if((System.currentTimeMillis()-cacheTime)>250){
				isConnected = isFreedomBoardConnected();
				cacheTime = System.currentTimeMillis();
			}
			return isConnected;
		}
	}	
}
