/*
 * Implements card-payment cryptography on hex strings: ISO format 0 PIN blocks, PIN block
 * encryption and translation, key wrapping with a key check value, ANSI X9.9/X9.19 and DES-CBC
 * MACs, digests, Visa PVV, IBM 3624 offsets, CVV and CAVV, plus DUKPT key derivation. Each
 * block-cipher step goes to DESEncryptor.encrypt or decrypt. The key size argument (1, 2 or 3)
 * usually follows a key length of 16, 32 or 48 hex characters, and the mode pair 1,1 or 2,2
 * follows encrptorMode. The DUKPT methods go to DukptIK and DukptFutureKey instead. The class
 * holds no state, so calls need no order; in most methods an unsupported key length, mode, PIN
 * length or MAC size is logged through securityDebug and the result, or a part of it, is left
 * null.
 */
package com.brivitra.security.encr.process;

import com.brivitra.security.encr.cfg.SecurityCfg;
import com.brivitra.security.encr.dukpt.DukptFutureKey;
import com.brivitra.security.encr.dukpt.DukptIK;
import com.brivitra.security.encr.init.InitSecurityAPI;
import com.brivitra.security.encr.util.EncryptorUtil;

import java.security.MessageDigest;
import java.security.SecureRandom;

public class EFTEncryptor {

	/**
	 * Builds the clear ISO format 0 PIN block as 8 bytes, the PIN field XORed with the PAN field.
	 * The PAN field is "0000" plus the 12 digits before the last digit of the zero-padded PAN, so
	 * PAN 4111111111111111 gives 0000111111111111. PIN and PAN must be hex-safe digit strings,
	 * since hex2byte parses both.
	 */
	public static byte[] generateClearPIN_BLOCK_FM_0(String serverIP, String servicePort, String pan, String pin) throws Exception {
		EncryptorUtil.securityDebug(serverIP, servicePort, "Call - generateClearPIN_BLOCK_FM_0");	
		// {0}{PIN LEN}{PIN}{F padding}
		int pinLen = pin.length();
		// The length goes in as one hex digit (PIN length 4 gives "4", 12 gives "c"), and the
		// padding is cut to 16 characters: PIN 1234 gives 041234FFFFFFFFFF.
		String pinBlock = "0"+Integer.toHexString(pinLen)+pin+"FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
		pinBlock = pinBlock.substring(0,16);
		
		//formatazed pan
		pan = EncryptorUtil.zeropad(pan, 20);
		
		// {0000}{12 PAN rightmost digist excluding check digit}
		pan = "0000"+pan.substring(pan.length()-13, pan.length()-1);
		EncryptorUtil.securityDebug(serverIP, servicePort, "Forming clear PINB");	
		
		// Both 16-character fields become 8-byte arrays, so the XOR pairs the bytes one to one.
		byte[] pin_byte = EncryptorUtil.hex2byte(pinBlock);
		byte[] pan_bytes = EncryptorUtil.hex2byte(pan);
		
		EncryptorUtil.securityDebug(serverIP, servicePort, "End - generateClearPIN_BLOCK_FM_0 ");	
		return EncryptorUtil.xor(pin_byte, pan_bytes);
		
	}
	

	
	
	/**
	 * Decrypts pinBlock under zpk1 and re-encrypts the clear block under zpk2, always with key
	 * size argument 2 and the same iv for both steps. It returns the new hex block, or null when a
	 * key is 48 characters long or the mode is neither 1 nor 2.
	 */
	public static String translatePIN_BLOCK(String serverIP, String servicePort, String zpk1, String zpk2,String pinBlock, int encrptorMode, byte[] iv) throws Exception {
		String encryptedPinBlock = null;
		EncryptorUtil.securityDebug(serverIP, servicePort, "Call - translatePIN_BLOCK");	
		
		//To handle single key
		if(zpk1.length() == 16){
			// A 16-character key is repeated so that it fits the double-length key size argument
			// used below.
			zpk1 = zpk1+zpk1;
		}
		if(zpk2.length() == 16){
			zpk2 = zpk2+zpk2;
		}
		//Does not support Triple DES decrypting  and Encrypting
		if(zpk1.length() == 48 || zpk2.length() == 48){
			// Triple-length keys are only logged, so encryptedPinBlock stays null.
			EncryptorUtil.securityDebug(serverIP, servicePort, "Unsupported key size for PINB translating..");
		}else{
			
			//Encryption mode 2 = CBC, 1 = ECB; key size 2 = double DES
			if(encrptorMode == 2){
				// The clear PIN block exists only as this local string between the decrypt and the
				// encrypt.
				String clearPINB = DESEncryptor.decrypt(serverIP, servicePort, 2,zpk1,pinBlock,2,2,iv);
				encryptedPinBlock = DESEncryptor.encrypt(serverIP, servicePort, 2,zpk2,clearPINB,2,2,iv);
			}else if(encrptorMode == 1){
				String clearPINB = DESEncryptor.decrypt(serverIP, servicePort, 2,zpk1,pinBlock,1,1,iv);
				encryptedPinBlock = DESEncryptor.encrypt(serverIP, servicePort, 2,zpk2,clearPINB,1,1,iv);
			}else{
				EncryptorUtil.securityDebug(serverIP, servicePort, "Undefined encrption mode is found");
			}
		}
		
		EncryptorUtil.securityDebug(serverIP, servicePort, "End - translatePIN_BLOCK");	
		return encryptedPinBlock;
	}
		
	
	
	/**
	 * Generates a random session key of sessionKeyLength through DESEncryptor and encrypts it
	 * under zmk1 and under zmk2, each with its own key size. It returns the two encrypted keys and
	 * the session key's check value concatenated in that order.
	 */
	public static String generateEncryptedSessionKeyWith_KVC(String serverIP, String servicePort,String zmk1,String zmk2,int sessionKeyLength, int encrptorMode, byte[] iv) throws Exception {
		
		EncryptorUtil.securityDebug(serverIP, servicePort, "Call - generateEncryptedSessionKeyWith_KVC");	
		String sessionKey = DESEncryptor.generateDESSessionKey(sessionKeyLength);
		String mek1Key = null;
		String mek2Key = null;
		
		//Key size: 1 = single, 2 = double, 3 = triple DES
		int zmk1Type = 0;
		int zmk2Type = 0;
		
		
		
		// Length 16 maps to 1, 32 to 2 and 48 to 3; any other length leaves 0, which reaches the
		// "Undefined" log branch below.
		if(zmk1.length() == 16){
			zmk1Type = 1;
		}else if(zmk1.length() == 32){
			zmk1Type = 2;
		}else if(zmk1.length() == 48){
			zmk1Type = 3;
		}
		
		if(zmk2.length() == 16){
			zmk2Type = 1;
		}else if(zmk2.length() == 32){
			zmk2Type = 2;
		}else if(zmk2.length() == 48){
			zmk2Type = 3;
		}
		
		// The check value is computed on the clear session key, so a receiver can confirm its
		// decryption by recomputing it.
		String kvc = generateKVC(serverIP,servicePort,sessionKey);
		EncryptorUtil.securityDebug(serverIP, servicePort, "Generate key - KVC - "+kvc);	
		
		// Mode 2 passes 2,2 and mode 1 passes 1,1 to every encrypt call; the same iv serves both
		// ZMKs.
		if(encrptorMode == 2){
			if(zmk1Type == 1){
				mek1Key = DESEncryptor.encrypt(serverIP, servicePort, 1,zmk1,sessionKey,2,2,iv);
			}else if(zmk1Type == 2){
				mek1Key = DESEncryptor.encrypt(serverIP, servicePort, 2,zmk1,sessionKey,2,2,iv);
			}else if(zmk1Type == 3){
				mek1Key = DESEncryptor.encrypt(serverIP, servicePort, 3,zmk1,sessionKey,2,2,iv);
			}else{
				EncryptorUtil.securityDebug(serverIP, servicePort, "Undefined ZMK-1 key size  is found");
			}
			
			if(zmk2Type == 1){
				mek2Key = DESEncryptor.encrypt(serverIP, servicePort, 1,zmk2,sessionKey,2,2,iv);
			}else if(zmk2Type == 2){
				mek2Key = DESEncryptor.encrypt(serverIP, servicePort, 2,zmk2,sessionKey,2,2,iv);
			}else if(zmk2Type == 3){
				mek2Key = DESEncryptor.encrypt(serverIP, servicePort, 3,zmk2,sessionKey,2,2,iv);
			}else{
				EncryptorUtil.securityDebug(serverIP, servicePort, "Undefined ZMK-2 key size  is found");
			}
			
		}else if(encrptorMode == 1){
			if(zmk1Type == 1){
				mek1Key = DESEncryptor.encrypt(serverIP, servicePort, 1,zmk1,sessionKey,1,1,iv);
			}else if(zmk1Type == 2){
				mek1Key = DESEncryptor.encrypt(serverIP, servicePort, 2,zmk1,sessionKey,1,1,iv);
			}else if(zmk1Type == 3){
				mek1Key = DESEncryptor.encrypt(serverIP, servicePort, 3,zmk1,sessionKey,1,1,iv);
			}else{
				EncryptorUtil.securityDebug(serverIP, servicePort, "Undefined ZMK-1 key size is found");
			}
			
			if(zmk2Type == 1){
				mek2Key = DESEncryptor.encrypt(serverIP, servicePort, 1,zmk2,sessionKey,1,1,iv);
			}else if(zmk2Type == 2){
				mek2Key = DESEncryptor.encrypt(serverIP, servicePort, 2,zmk2,sessionKey,1,1,iv);
			}else if(zmk2Type == 3){
				mek2Key = DESEncryptor.encrypt(serverIP, servicePort, 3,zmk2,sessionKey,1,1,iv);
			}else{
				EncryptorUtil.securityDebug(serverIP, servicePort, "Undefined ZMK-2 key size is found");
			}
			
		}else{
			EncryptorUtil.securityDebug(serverIP, servicePort, "Undefined encrption mode is found");
		}
		
		
		
		EncryptorUtil.securityDebug(serverIP, servicePort, "End - generateEncryptedSessionKeyWith_KVC");	
		// Java string concatenation writes any part that stayed null as the text null.
		return mek1Key+mek2Key+kvc;
	}
	
	
	/**
	 * Encrypts a clear PIN block under zpk with key size argument 2; a 16-character zpk is first
	 * repeated to 32 characters. A 48-character zpk or a mode other than 1 or 2 leaves the result
	 * null.
	 */
	public static String encryptPIN_BLOCK(String serverIP, String servicePort, String pinBlock, String zpk, int encrptorMode, byte[] iv) throws Exception {
		String encryptedPinBlock = null;
		EncryptorUtil.securityDebug(serverIP, servicePort, "Call - encryptPIN_BLOCK");	
		
		
		//To handle single key
		if(zpk.length() == 16){
			zpk = zpk+zpk;
		}
		
		//Does not support Triple DES decrypting  and Encrypting
		if(zpk.length() == 48){
			EncryptorUtil.securityDebug(serverIP, servicePort, "Unsupported key size");
		}else{
			if(encrptorMode == 2){
				encryptedPinBlock = DESEncryptor.encrypt(serverIP, servicePort, 2,zpk,pinBlock,2,2,iv);
			}else if(encrptorMode == 1){
				encryptedPinBlock = DESEncryptor.encrypt(serverIP, servicePort, 2,zpk,pinBlock,1,1,iv);
			}else{
				EncryptorUtil.securityDebug(serverIP, servicePort, "Undefined encrption mode is found");
			}
		}
		
		EncryptorUtil.securityDebug(serverIP, servicePort, "End - encryptPIN_BLOCK");	
		return encryptedPinBlock;
	}

	/**
	 * Encrypts clearKey under zekKey, taking the key size from the zekKey length (16, 32, 48
	 * giving 1, 2, 3) and the mode pair from encrptorMode; decrypt_KEY below reverses it with the
	 * same arguments.
	 */
	public static String encrypt_KEY(String serverIP, String servicePort, String zekKey, String clearKey, int encrptorMode, byte[] iv) throws Exception {
		EncryptorUtil.securityDebug(serverIP, servicePort, "Call - encrypt_KEY");	
		
		String encryptedKey = null;
		
		int keyType = 0;
		
		if(zekKey.length() == 16){
			keyType = 1;
		}else if(zekKey.length() == 32){
			keyType = 2;
		}else if(zekKey.length() == 48){
			keyType = 3;
		}
		
		if(encrptorMode == 2){
			if(keyType == 1){
				encryptedKey = DESEncryptor.encrypt(serverIP, servicePort, 1,zekKey,clearKey,2,2,iv);
			}else if(keyType == 2){
				encryptedKey = DESEncryptor.encrypt(serverIP, servicePort, 2,zekKey,clearKey,2,2,iv);
			}else if(keyType == 3){
				encryptedKey = DESEncryptor.encrypt(serverIP, servicePort, 3,zekKey,clearKey,2,2,iv);
			}else{
				EncryptorUtil.securityDebug(serverIP, servicePort, "Undefined key size is found");
			}	
		}else if(encrptorMode == 1){
			if(keyType == 1){
				encryptedKey = DESEncryptor.encrypt(serverIP, servicePort, 1,zekKey,clearKey,1,1,iv);
			}else if(keyType == 2){
				encryptedKey = DESEncryptor.encrypt(serverIP, servicePort, 2,zekKey,clearKey,1,1,iv);
			}else if(keyType == 3){
				encryptedKey = DESEncryptor.encrypt(serverIP, servicePort, 3,zekKey,clearKey,1,1,iv);
			}else{
				EncryptorUtil.securityDebug(serverIP, servicePort, "Undefined key size is found");
			}	
		}else{
			EncryptorUtil.securityDebug(serverIP, servicePort, "Undefined encrption mode is found");
		}
		
		
		
		EncryptorUtil.securityDebug(serverIP, servicePort, "End - encrypt_KEY");	
		return encryptedKey;
	}
	
	/**
	 * Mirror of encrypt_KEY: the same length-to-size mapping and mode pairs, calling
	 * DESEncryptor.decrypt, with null on an unknown size or mode.
	 */
	public static String decrypt_KEY(String serverIP, String servicePort, String zekKey, String encryptedKey, int encrptorMode, byte[] iv) throws Exception {
		EncryptorUtil.securityDebug(serverIP, servicePort, "Call - decrypt_KEY");	
		
		String decryptedKey = null;
		
		int keyType = 0;
		
		if(zekKey.length() == 16){
			keyType = 1;
		}else if(zekKey.length() == 32){
			keyType = 2;
		}else if(zekKey.length() == 48){
			keyType = 3;
		}
		
		if(encrptorMode == 2){
			if(keyType == 1){
				decryptedKey = DESEncryptor.decrypt(serverIP, servicePort, 1,zekKey,encryptedKey,2,2,iv);
			}else if(keyType == 2){
				decryptedKey = DESEncryptor.decrypt(serverIP, servicePort, 2,zekKey,encryptedKey,2,2,iv);
			}else if(keyType == 3){
				decryptedKey = DESEncryptor.decrypt(serverIP, servicePort, 3,zekKey,encryptedKey,2,2,iv);
			}else{
				EncryptorUtil.securityDebug(serverIP, servicePort, "Undefined key size is found");
			}
		}else if(encrptorMode == 1){
			if(keyType == 1){
				decryptedKey = DESEncryptor.decrypt(serverIP, servicePort, 1,zekKey,encryptedKey,1,1,iv);
			}else if(keyType == 2){
				decryptedKey = DESEncryptor.decrypt(serverIP, servicePort, 2,zekKey,encryptedKey,1,1,iv);
			}else if(keyType == 3){
				decryptedKey = DESEncryptor.decrypt(serverIP, servicePort, 3,zekKey,encryptedKey,1,1,iv);
			}else{
				EncryptorUtil.securityDebug(serverIP, servicePort, "Undefined key size is found");
			}
		}else{
			EncryptorUtil.securityDebug(serverIP, servicePort, "Undefined encrption mode is found");
		}
		
		EncryptorUtil.securityDebug(serverIP, servicePort, "End - decrypt_KEY");	
		return decryptedKey;
	}
	
	
	/**
	 * Returns pinLength decimal digits drawn one at a time from SecureRandom.nextInt(10), so
	 * leading zeros are kept (length 4 can give "0703"); a length outside 4 to 12 returns null.
	 */
	public static String generateRandamClearPIN(String serverIP, String servicePort, int pinLength) throws Exception {
		EncryptorUtil.securityDebug(serverIP, servicePort, "Call - generateRandamClearPIN");	
		
		String clearPIN = null;
		
		//PIN limited to 4 to 12
		if(pinLength >= 4 && pinLength <=12){
			SecureRandom random = new SecureRandom();
			StringBuilder rnd = new StringBuilder();
			for(int i = 0; i < pinLength; i++){
				rnd.append(random.nextInt(10));
			}
			clearPIN = rnd.toString();
		}else{
			EncryptorUtil.securityDebug(serverIP, servicePort, "Unsupported PIN size");
		}
		return clearPIN;
		
	}
	
	/**
	 * Key check value: encrypts InitSecurityAPI.KVC_DATA under key in mode 1,1 with no iv, using
	 * the size mapped from the key length.
	 */
	public static String generateKVC(String serverIP, String servicePort, String key) throws Exception {
		EncryptorUtil.securityDebug(serverIP, servicePort, "Call - generateKVC");	
		
		int keyType = 0;
		String encryptedData = null;
		
		if(key.length() == 16){
			keyType = 1;
		}else if(key.length() == 32){
			keyType = 2;
		}else if(key.length() == 48){
			keyType = 3;
		}
		if(keyType == 1){
			encryptedData = DESEncryptor.encrypt(serverIP, servicePort, 1,key,InitSecurityAPI.KVC_DATA,1,1,null);
		}else if(keyType == 2){
			encryptedData = DESEncryptor.encrypt(serverIP, servicePort, 2,key,InitSecurityAPI.KVC_DATA,1,1,null);
		}else if(keyType == 3){
			encryptedData = DESEncryptor.encrypt(serverIP, servicePort, 3,key,InitSecurityAPI.KVC_DATA,1,1,null);
		}else{
			EncryptorUtil.securityDebug(serverIP, servicePort, "Undefined key size is found");
		}
		
		
		EncryptorUtil.securityDebug(serverIP, servicePort, "End - generateKVC");	
		
		// Keeps the first 6 hex characters, that is the first 3 bytes of the ciphertext.
		return encryptedData.substring(0,6);
	}
	
	
	/**
	 * Converts the hex BDK to bytes and lets DukptIK derive the initial key for the given KSN.
	 */
	public static byte[] generate_DUKPT_IK(String serverIP, String servicePort, String bdkKey, String ksn) throws Exception {
		EncryptorUtil.securityDebug(serverIP, servicePort, "Call - generate_DUKPT_IK");	
		byte[] ik = DukptIK.getIK(serverIP, servicePort, ksn, EncryptorUtil.hex2byte(bdkKey)); 
		return ik;
	}
	
	
	public static byte[] generate_DUKPT_REQUEST_FK_A(String serverIP, String servicePort, String ik, String ksn) throws Exception {
		EncryptorUtil.securityDebug(serverIP, servicePort, "Call - generate_DUKPT_REQUEST_FK_A");	
		// The initial key arrives as hex and is converted to bytes before DukptFutureKey derives
		// the request key from it and the KSN.
		byte[] futureKeyA = DukptFutureKey.terminal_Requst_FK(serverIP, servicePort, ksn, EncryptorUtil.hex2byte(ik));
		return futureKeyA;
	}
	
	
	public static byte[] generate_DUKPT_RESPONSE_FK_B(String serverIP, String servicePort, String sessionKey) throws Exception {
		EncryptorUtil.securityDebug(serverIP, servicePort, "Call - generate_DUKPT_RESPONSE_FK_B");	
		// The response key is derived from the session key bytes alone, with no KSN.
		byte[] futureKeyB = DukptFutureKey.terminal_Response_FK(serverIP, servicePort, EncryptorUtil.hex2byte(sessionKey));
		return futureKeyB;
	}
	
	
	
	/**
	 * ANSI X9.19 retail MAC: single-DES CBC over the data under K1, then the last block is
	 * decrypted under K2 and encrypted under K3. A 32-character key uses K1 again as K3, and any
	 * other length returns null. macSize counts bytes, and only 4 or 8 are accepted.
	 */
	public static String generate_MAC_ANSIX9_19(String serverIP, String servicePort, String macKey, String data, int macSize, byte[] iv) throws Exception {
		EncryptorUtil.securityDebug(serverIP, servicePort, "Call - generate_MAC_ANSIX9_19");	
		String mac = null;
		String macKey1 = null;
		String macKey2 = null;
		String macKey3 = null;
		String firstBlockHashData = null;
		String finalBlockHashData = null;
		
		if(macKey.length() == 48){
			macKey1 = macKey.substring(0,16);
			macKey2 = macKey.substring(16,32);
			macKey3 = macKey.substring(32,48);
		}else if(macKey.length() == 32){
			macKey1 = macKey.substring(0,16);
			macKey2 = macKey.substring(16,32);
			macKey3 = macKey1;
		}else{
			EncryptorUtil.securityDebug(serverIP, servicePort, "Undefined key size is found");
			return null;
		}
		
		if(macSize == 4 | macSize == 8){
		
			//need to create a double size from half byte.
			macSize = macSize*2;
			
			//CBC-encrypt the data and keep the last 8 byte block
			firstBlockHashData = DESEncryptor.encrypt(serverIP, servicePort, 1,macKey1,data,2,2,iv);
			// Keeps the last 16 hex characters, that is the last 8-byte CBC block, which depends
			// on all of the data.
			firstBlockHashData = firstBlockHashData.substring(firstBlockHashData.length()-16, firstBlockHashData.length());
			
			//Decrypt
			firstBlockHashData = DESEncryptor.decrypt(serverIP, servicePort, 1,macKey2,firstBlockHashData,2,2,iv);
			
			//encrypt
			finalBlockHashData = DESEncryptor.encrypt(serverIP, servicePort, 1,macKey3,firstBlockHashData,2,2,iv);
			
			macKey1 = null;
			macKey2 = null;
			macKey3 = null;
			
			// The MAC is the leading macSize hex characters of the final block: 8 characters for a
			// 4-byte MAC, 16 for an 8-byte MAC.
			mac = finalBlockHashData.substring(0, macSize);
			EncryptorUtil.securityDebug(serverIP, servicePort, "End - generate_MAC_ANSIX9_19");
		}else{
			EncryptorUtil.securityDebug(serverIP, servicePort, "MAC size is not supported");
		}
		return mac;
	}
	
	/**
	 * Repeating a 16-character key gives 32 characters, so K1, K2 and K3 are all the same key; a
	 * 32-character key would become 64 characters and get null.
	 */
	public static String generate_MAC_ANSIX9_9(String serverIP, String servicePort, String macKey, String data, int macSize, byte[] iv) throws Exception {
		//Single key is doubled and processed as ANSI X9.19
		macKey = macKey + macKey;
		return generate_MAC_ANSIX9_19(serverIP, servicePort, macKey, data, macSize,iv);
	}

	
	/**
	 * The expected MAC size is half its hex length, so an 8-character MAC is checked as 4 bytes.
	 * Any length other than 8 or 16 makes generation return null, so the check is false. The
	 * comparison is exact and case-sensitive.
	 */
	public static boolean verify_MAC_ANSIX9_19(String serverIP, String servicePort, String macKey, String data, String macData, byte[] iv) throws Exception {
		boolean isMACMatch = false;
		//mac = hex string, hypotically detect macSize from *2
		 int macSize = macData.length()/2;
		//generate MAC
		 String generatedMAC = generate_MAC_ANSIX9_19(serverIP, servicePort, macKey, data, macSize,iv);
		 if(macData.equals(generatedMAC)){
			 isMACMatch = true;
		 }
		return isMACMatch;
	}
	
	/**
	 * Same check as verify_MAC_ANSIX9_19, after repeating macKey exactly as generate_MAC_ANSIX9_9
	 * does.
	 */
	public static boolean verify_MAC_ANSIX9_9(String serverIP, String servicePort, String macKey, String data, String macData, byte[] iv) throws Exception {
		boolean isMACMatch = false;
		//mac = hex string, hypotically detect macSize from *2
		 int macSize = macData.length()/2;
		//generate MAC
		 macKey = macKey + macKey;
		 String generatedMAC = generate_MAC_ANSIX9_19(serverIP, servicePort, macKey, data, macSize,iv);
		 if(macData.equals(generatedMAC)){
			 isMACMatch = true;
		 }
		return isMACMatch;
	}
	
	/**
	 * Plain CBC MAC: the whole data is CBC-encrypted under a single, double or triple key chosen
	 * by its length, and the MAC comes from the last 8-byte block.
	 */
	public static String generate_MAC_DES_CBC(String serverIP, String servicePort, String macKey, String data, int macSize, byte[] iv) throws Exception {
		EncryptorUtil.securityDebug(serverIP, servicePort, "Call - generate_MAC_DES_CBC");	
		String mac = null;
		String finalBlockHashData = null;
		
		if(macKey.length() == 48){
			finalBlockHashData = DESEncryptor.encrypt(serverIP, servicePort, 3,macKey,data,2,2,iv);
		}else if(macKey.length() == 32){
			finalBlockHashData = DESEncryptor.encrypt(serverIP, servicePort, 2,macKey,data,2,2,iv);
		}else if(macKey.length() == 16){
			finalBlockHashData = DESEncryptor.encrypt(serverIP, servicePort, 1,macKey,data,2,2,iv);
		}else{
			EncryptorUtil.securityDebug(serverIP, servicePort, "Undefined key size is found");
			return null;
		}
			
		// For a last block of AABBCCDD11223344, size 4 gives AABBCCDD and size 8 gives the whole
		// block; other sizes leave null.
		if(macSize == 4)
			mac = finalBlockHashData.substring(finalBlockHashData.length()-16, finalBlockHashData.length()-8);
		else if(macSize == 8)
			mac = finalBlockHashData.substring(finalBlockHashData.length()-16, finalBlockHashData.length());
		else
			EncryptorUtil.securityDebug(serverIP, servicePort, "MAC size is not supported");
		return mac;
		
	}
	
	/**
	 * Recomputes the CBC MAC with a size of half the given hex length and compares the strings
	 * exactly.
	 */
	public static boolean verify_MAC_DES_CBC(String serverIP, String servicePort, String macKey, String data, String macData, byte[] iv) throws Exception {
		boolean isMACMatch = false;
		
		//macData = hex string, hypotically detect macSize from *2
		 int macSize = macData.length()/2;
		//generate MAC
		 String generatedMAC = generate_MAC_DES_CBC(serverIP, servicePort, macKey, data, macSize,iv);
		 if(macData.equals(generatedMAC)){
			 isMACMatch = true;
		 }
		return isMACMatch;
	}
	
	
	/**
	 * Hashes the UTF-8 bytes of data with the algorithm that matches one of the SecurityCfg hash
	 * constants and returns the digest as hex from EncryptorUtil.hexString.
	 */
	public static String generateDigest(String serverIP, String servicePort, int alorithmType, String data) throws Exception {
		EncryptorUtil.securityDebug(serverIP, servicePort, "Call - generateDigest");	
		MessageDigest digest=null;
		String hashString = null;
		
		if(alorithmType == SecurityCfg.HASH_SHA1){
			digest = MessageDigest.getInstance("SHA-1");
		}else if(alorithmType == SecurityCfg.HASH_SHA256){
			digest = MessageDigest.getInstance("SHA-256");
		}else if(alorithmType == SecurityCfg.HASH_SHA512){
			digest = MessageDigest.getInstance("SHA-512");
		}else if(alorithmType == SecurityCfg.HASH_MD5){
			digest = MessageDigest.getInstance("MD5");
		}else{
			EncryptorUtil.securityDebug(serverIP, servicePort, "Unsupported hash algorithem");
		}
	
		digest.reset();
		byte[] hash = digest.digest(data.getBytes("UTF-8"));
		hashString = EncryptorUtil.hexString(hash);
		
		EncryptorUtil.securityDebug(serverIP, servicePort, "End - generateDigest");	
		return hashString;
	}
	
	/**
	 * Visa PVV: 11 PAN digits before the last digit, then pvki, then the first 4 PIN digits. With
	 * PAN 4111111111111111, PVKI 1 and PIN 1234, that gives 11111111111 1 1234, 16 characters. The
	 * string is ECB-encrypted with key size pvk.length()/16 (32 characters give 2) and decimalized
	 * to 4 digits.
	 */
	public static String generate_VISA_PVV(String serverIP, String servicePort, String pvk, String pan, String pvki, String pin) throws Exception {
		EncryptorUtil.securityDebug(serverIP, servicePort, "Call - generate_VISA_PVV");	
		// {11 PAN rightmost digits excluding check digit}{PVKI}{4 PIN leftmost digits}
		String tsp = pan.substring(pan.length()-12, pan.length()-1)+pvki+pin.substring(0,4);
		String pvv = decimalize(DESEncryptor.encrypt(serverIP, servicePort, pvk.length()/16,pvk,tsp,1,1,null), 4);
		EncryptorUtil.securityDebug(serverIP, servicePort, "End - generate_VISA_PVV");	
		return pvv;
	}
	
	/**
	 * IBM 3624 offset: encrypts the same PAN field as the ISO-0 PIN block and turns the ciphertext
	 * into a natural PIN. The offset is each PIN digit minus the natural digit, mod 10. It has as
	 * many digits as the PIN and uses up to the first 16 ciphertext characters.
	 */
	public static String generate_IBM_3624_OFFSET(String serverIP, String servicePort, String pvk, String pan, String pin) throws Exception {
		EncryptorUtil.securityDebug(serverIP, servicePort, "Call - generate_IBM_3624_OFFSET");	
		// {0000}{12 PAN rightmost digits excluding check digit}, as in the ISO-0 PIN block
		pan = EncryptorUtil.zeropad(pan, 20);
		pan = "0000"+pan.substring(pan.length()-13, pan.length()-1);
		String encryptedData = DESEncryptor.encrypt(serverIP, servicePort, pvk.length()/16,pvk,pan,1,1,null);
		
		// natural PIN through the decimalisation table 0123456789012345, offset = PIN - natural PIN (mod 10)
		StringBuilder offset = new StringBuilder();
		for(int i = 0; i < pin.length(); i++){
			// A hex digit mod 10 maps A to F onto 0 to 5.
			int naturalDigit = Character.digit(encryptedData.charAt(i), 16) % 10;
			// Adding 10 keeps the difference non-negative. Ciphertext 3A7F with PIN 1234 gives
			// natural digits 3075 and offset 8269.
			offset.append((Character.digit(pin.charAt(i), 10) - naturalDigit + 10) % 10);
		}
		EncryptorUtil.securityDebug(serverIP, servicePort, "End - generate_IBM_3624_OFFSET");	
		return offset.toString();
	}
	
	/**
	 * CVV: PAN, expiry, then service code, zero-padded to 32 digits. The first half is encrypted
	 * under the left 16 key characters and XORed with the second half, then encrypted under the
	 * full key; the first 3 decimalized digits are kept. A 16-digit PAN, YYMM and a 3-digit code
	 * fill 23 digits plus 9 zeros.
	 */
	public static String generate_CVV(String serverIP, String servicePort, String cvk, String pan, String serviceCode, String expiryDate) throws Exception {
		EncryptorUtil.securityDebug(serverIP, servicePort, "Call - generate_CVV");	
		// {PAN}{expiry date YYMM}{service code} right padded with 0 to 32 digits
		String data = (pan+expiryDate+serviceCode+"00000000000000000000000000000000").substring(0,32);
		
		// first block under CVK A, XOR the second block, then under CVK A and CVK B
		String firstBlock = DESEncryptor.encrypt(serverIP, servicePort, 1,cvk.substring(0,16),data.substring(0,16),1,1,null);
		// XOR of the first ciphertext block with the second data block, 8 bytes each.
		byte[] secondBlock = EncryptorUtil.xor(EncryptorUtil.hex2byte(firstBlock), EncryptorUtil.hex2byte(data.substring(16,32)));
		String cvv = decimalize(DESEncryptor.encrypt(serverIP, servicePort, cvk.length()/16,cvk,EncryptorUtil.hexString(secondBlock),1,1,null), 3);
		EncryptorUtil.securityDebug(serverIP, servicePort, "End - generate_CVV");	
		return cvv;
	}
	
	/**
	 * Reuses the CVV computation with the last 4 ATN characters in the expiry slot.
	 */
	public static String generate_CAAV(String serverIP, String servicePort, String cvk, String pan, String serviceCode, String atn) throws Exception {
		EncryptorUtil.securityDebug(serverIP, servicePort, "Call - generate_CAAV");	
		// CVV algorithm with the last 4 ATN digits in place of the expiry date
		String cavv = generate_CVV(serverIP, servicePort, cvk, pan, serviceCode, atn.substring(atn.length()-4));
		EncryptorUtil.securityDebug(serverIP, servicePort, "End - generate_CAAV");	
		return cavv;
	}
	
	public static boolean verify_VISA_PVV(String serverIP, String servicePort, String pvk, String pan, String pvv, String pvki, String pin) throws Exception {
		// Each verify method below regenerates the value from the same inputs and compares it
		// exactly with the given one.
		return pvv.equals(generate_VISA_PVV(serverIP, servicePort, pvk, pan, pvki, pin));
	}
	
	public static boolean verify_IBM_3624_OFFSET(String serverIP, String servicePort, String pvk, String pan, String offset, String pin) throws Exception {
		return offset.equals(generate_IBM_3624_OFFSET(serverIP, servicePort, pvk, pan, pin));
	}
	
	public static boolean verify_CVV(String serverIP, String servicePort, String cvk, String pan, String serviceCode, String cvv, String expiryDate) throws Exception {
		return cvv.equals(generate_CVV(serverIP, servicePort, cvk, pan, serviceCode, expiryDate));
	}
	
	public static boolean verify_CAAV(String serverIP, String servicePort, String cvk, String pan, String serviceCode, String cavv, String atn) throws Exception {
		return cavv.equals(generate_CAAV(serverIP, servicePort, cvk, pan, serviceCode, atn));
	}
	
	// Decimal digits of the hex string left to right, then its letters A to F less 10; the first len digits
	private static String decimalize(String hexData, int len) {
		// Example: ABCDEF12FFFFFFFF with len 4 gives the digits 12, then the letters as
		// 0123455555..., so the result is 1201.
		StringBuilder digits = new StringBuilder();
		for(char c : hexData.toCharArray()){
			if(Character.isDigit(c)) digits.append(c);
		}
		for(char c : hexData.toCharArray()){
			if(!Character.isDigit(c)) digits.append(Character.digit(c, 16) - 10);
		}
		// A hex string shorter than len makes substring throw StringIndexOutOfBoundsException.
		return digits.substring(0, len);
	}
	
	
}
