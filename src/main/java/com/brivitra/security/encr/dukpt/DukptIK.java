/*
 * Builds a 16-byte key from a KSN and a base key by encrypting the first eight KSN bytes twice.
 * The left half is encrypted under the base key and the right half under the base key XORed with
 * CONT_A, then the two are joined left then right.
 */
package com.brivitra.security.encr.dukpt;

import com.brivitra.security.encr.init.InitSecurityAPI;
import com.brivitra.security.encr.process.DESEncryptor;
import com.brivitra.security.encr.util.EncryptorUtil;

/**
 * 
 * 
 * This class holds all functions which are related to the DUKPT initiate processing.
 * 
 */

public class DukptIK {
	public static byte[] getIK(String SID, String THREAD_NO, String KSN, byte[] BDK_TMK) throws Exception {

		// The KSN must hold at least 16 hex characters or substring throws.
		byte[] L8_KSN = EncryptorUtil.hex2byte(KSN.substring(0, 16));

		byte[] LKI = EncryptorUtil.hex2byte(DESEncryptor.encrypt(SID, THREAD_NO, 2, EncryptorUtil.hexString(BDK_TMK),
				EncryptorUtil.hexString(L8_KSN), 1, 1, null));

		byte[] BDK_XOR = EncryptorUtil.xor(BDK_TMK, InitSecurityAPI.CONT_A);

		byte[] RKI = EncryptorUtil.hex2byte(DESEncryptor.encrypt(SID, THREAD_NO, 2, EncryptorUtil.hexString(BDK_XOR),
				EncryptorUtil.hexString(L8_KSN), 1, 1, null));

		byte[] IK = EncryptorUtil.concat(LKI, RKI);

		return IK;
	}

}
