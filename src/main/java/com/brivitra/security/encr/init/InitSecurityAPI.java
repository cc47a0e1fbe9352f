/*
 * Holds process-wide static settings, and initSecurityAPI fills the separator, the KVC text and
 * three byte arrays, then registers the Bouncy Castle provider. The byte fields stay null until
 * that call runs.
 */
package com.brivitra.security.encr.init;

import com.brivitra.security.encr.util.EncryptorUtil;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.security.Provider;
import java.security.Security;

public class InitSecurityAPI
{
	/**
	 * Encryptor code passes this object straight to getInstance, so those lookups do not depend on
	 * the addProvider call in initSecurityAPI.
	 */
	public static Provider PROVIDER=new BouncyCastleProvider();
		public static boolean DEBUG_ON=false;
		public static String DEBUG_PRIFIX="SEC";
		public static String KVC_DATA=null;
		public static String LOG_PATH="/opt/logs/";
		public static String OS_FILE_SP="/";
		public static byte[] CONT_A=null;
		public static byte[] CONT_KEY_A=null;
		public static byte[] CONT_KEY_B=null;
	
	public static void initSecurityAPI() throws Exception
	{
		// Overwrites the default with the platform separator; the OS check below only picks a log
		// message.
		OS_FILE_SP=System.getProperty("file.separator");
		String os = System.getProperty("os.name");
		if (os.toUpperCase().startsWith("WINDOWS"))
		{
			EncryptorUtil.securityDebug(null,null,"Initializating in Windows");
		}
		else
		{
			EncryptorUtil.securityDebug(null,null,"Initializating in Linux or Other OS..  ");
		}
		EncryptorUtil.securityDebug(null,null,"Initialization of security API");
		KVC_DATA=EncryptorUtil.hexString(new byte[24]);
		CONT_A=EncryptorUtil.hex2byte("C0C0C0C000000000C0C0C0C000000000");

		CONT_KEY_A=EncryptorUtil.hex2byte("0000000000FF00000000000000FF0000");
		CONT_KEY_B=EncryptorUtil.hex2byte("000000FF00000000000000FF00000000");

		Security.addProvider(PROVIDER);
		EncryptorUtil.securityDebug(null,null,"Initialization of security API is done");

	}
}
