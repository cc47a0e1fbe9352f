package com.brivitra.security.encr.cfg;

/**
 * 
 * This class holds all parameters for all functionalities in the security API.
 * 
 * 
 */
public class SecurityCfg {
	/************************************************************************************************
	 * Constants definition for the DES encryption
	 */

	/**
	 * Represent ECB mode in DES encryption
	 */
	public final static int DES_ENCR_MODE_ECB = 1;
	/**
	 * Represent CBC mode in DES encryption
	 */
	public final static int DES_ENCR_MODE_CBC = 2;

	/**
	 * DES Encryption type ECB Non Padding
	 */
	public final static int DES_ENCR_ECB_NON_PADDING = 1;
	/**
	 * DES Encryption type CBC Non Padding
	 */
	public final static int DES_ENCR_CBC_NON_PADDING = 2;
	/**
	 * DES Encryption type ECB PKCS5 Padding
	 */
	public final static int DES_ENCR_ECB_PKCS5_PADDING = 2;

	/**
	 * DES Encryption type CBC PKCS5 Padding
	 */
	public final static int DES_ENCR_CBC_PKCS5_PADDING = 3;
	/**
	 * DES encrypted key size is 64bit
	 */
	public final static int DES_ENCR_KEY_SIZE_64 = 1;
	/**
	 * DES encrypted key size is 128bit
	 */
	public final static int DES_ENCR_KEY_SIZE_128 = 2;
	/**
	 * DES encrypted key size is 192bit
	 */
	public final static int DES_ENCR_KEY_SIZE_192 = 3;
	/************************************************************************************************/

	/************************************************************************************************
	 * Constants definition for the hashing algorithms
	 */
	/**
	 * Identifier for the SHA1 hash
	 */
	public static int HASH_SHA1 = 1;

	/**
	 * Identifier for the SHA256 hash
	 */
	public static int HASH_SHA256 = 2;

	/**
	 * Identifier for the SHA512 hash
	 */
	public static int HASH_SHA512 = 3;

	/**
	 * Identifier for the MD5 hash
	 */
	public static int HASH_MD5 = 4;

	/************************************************************************************************/

}
