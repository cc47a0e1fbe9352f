package com.brivitra.security.encr.dukpt;

import com.brivitra.security.encr.init.InitSecurityAPI;
import com.brivitra.security.encr.process.DESEncryptor;
import com.brivitra.security.encr.util.EncryptorUtil;

import java.util.BitSet;

/**
 * 
 * This class holds all functions which are related to the DUKPT future key processing.
 * 
 * 
 */
public class DukptFutureKey {
	/**
	 * This will perform the Terminal side of the future key retrieval functionality
	 * 
	 * @param SID
	 *            Security Module Name
	 * @param THREAD_NO
	 *            Thread No
	 * @param CURRENT_KSN
	 *            KSN
	 * @param IK
	 *            Initial Key
	 * @return byte[] This function will return the Future Key.
	 * @throws Exception
	 *             General Exception
	 */
	static public byte[] terminal_Requst_FK(String SID, String THREAD_NO, String CURRENT_KSN, byte[] IK)
			throws Exception {

		byte[] R8 = new byte[8];
		byte[] R8A = new byte[8];
		byte[] R8B = new byte[8];
		BitSet R3 = new BitSet();
		BitSet SR = new BitSet();
		byte[] CURNT_KEY = new byte[16];
		// Assumes a KSN of at least 14 hex digits. With 20 digits, TC is the last 6 and KSN_IK is
		// the 10 before them.
		String TC = CURRENT_KSN.substring(14); // transaction counter part of the KSN
		String KSN_IK = CURRENT_KSN.substring(4, 14);

		R8 = EncryptorUtil.hex2byte(CURRENT_KSN.substring(4));

		EncryptorUtil.securityDebug(SID, THREAD_NO, "Transaction (KSN) " + CURRENT_KSN + ", TC " + TC);

		/********************************************************
		 * Transaction counter extracting from KSN
		 *******************************************************/
		CURNT_KEY = IK;
		// R3 is never changed below; each derivation step works on a clone of it.
		R3 = DukptUtil.getCounter21Bits(TC);
		DukptUtil.printBitset(SID, THREAD_NO, R3, "Transaction counter bitset ");

		/********************************************************
		 * Shift register should be processed
		 *******************************************************/

		SR = DukptUtil.initSR21BitSet();
		DukptUtil.printBitset(SID, THREAD_NO, SR, "Find SR bitset ");

		// TEMP keeps the register before masking, because SR.and() below overwrites SR in place.
		BitSet TEMP = (BitSet) SR.clone();
		// 22 passes: SR starts at bit 0 and moves up one bit per pass, so the last pass finds bit
		// 21 set and only logs.
		for (int i = 0; i <= 21; i++) {
			if (!SR.get(21)) {

				SR.and(R3);
				if (SR.isEmpty()) {

					// No counter bit at this position, so restore the unmasked register, move it
					// up one bit and save a fresh copy.
					SR = TEMP;
					DukptUtil.shiftOneBitRightOfSR(SR);
					TEMP = (BitSet) SR.clone();
					continue;

				} else {

					EncryptorUtil.securityDebug(SID, THREAD_NO, "Current key derivation step");

					// current key is divided to right and left
					byte[] CURNT_KEY_L = EncryptorUtil.hex2byte(EncryptorUtil.hexString(CURNT_KEY, 0, 8));
					byte[] CURNT_KEY_R = EncryptorUtil.hex2byte(EncryptorUtil.hexString(CURNT_KEY, 8, 8));

					DukptUtil.printBitset(SID, THREAD_NO, SR, "SR");

					BitSet TMP_R3 = (BitSet) R3.clone();
					BitSet TMP_SR = (BitSet) SR.clone();

					// Keeps the counter bits below the SR bit and then sets the SR bit, giving the
					// counter value for this step.
					TMP_R3 = TMP_R3.get(0, TMP_SR.length());
					DukptUtil.printBitset(SID, THREAD_NO, TMP_R3, "R3");

					TMP_R3.or(TMP_SR);
					DukptUtil.printBitset(SID, THREAD_NO, TMP_R3, "OR");

					// The 10 hex digits of KSN_IK plus the 6 from getTChexValue make 16 hex
					// digits, the 8-byte block R8.
					String TEMP_KSN_R8 = KSN_IK + DukptUtil.getTChexValue(TMP_R3);
					EncryptorUtil.securityDebug(SID, THREAD_NO, "New KSN " + TEMP_KSN_R8);
					R8 = EncryptorUtil.hex2byte(TEMP_KSN_R8);

					// Right half of the new key: R8 XOR the right key half, DES under the left
					// half, then XOR the right half again.
					R8A = EncryptorUtil.xor(R8, CURNT_KEY_R);
					R8A = encrypt(SID, THREAD_NO, CURNT_KEY_L, R8A, 2);
					R8A = EncryptorUtil.xor(R8A, CURNT_KEY_R);
					EncryptorUtil.securityDebug(SID, THREAD_NO, "R8A computed");

					// The left half repeats that step with the key XORed with CONT_A, so the two
					// halves are made under different keys.
					byte[] CURNT_KEY_XOR = EncryptorUtil.xor(CURNT_KEY, InitSecurityAPI.CONT_A);
					byte[] CURNT_KEY_XOR_L = EncryptorUtil.hex2byte(EncryptorUtil.hexString(CURNT_KEY_XOR, 0, 8));
					byte[] CURNT_KEY_XOR_R = EncryptorUtil.hex2byte(EncryptorUtil.hexString(CURNT_KEY_XOR, 8, 8));

					R8B = EncryptorUtil.xor(R8, CURNT_KEY_XOR_R);
					R8B = encrypt(SID, THREAD_NO, CURNT_KEY_XOR_L, R8B, 2);
					R8B = EncryptorUtil.xor(R8B, CURNT_KEY_XOR_R);
					EncryptorUtil.securityDebug(SID, THREAD_NO, "R8B computed");

					// The order is R8B then R8A, and the next set counter bit derives from this
					// key.
					CURNT_KEY = EncryptorUtil.concat(R8B, R8A);

					SR = TEMP;
					DukptUtil.shiftOneBitRightOfSR(SR);
					TEMP = (BitSet) SR.clone();
					continue;
				}
			} else {

				EncryptorUtil.securityDebug(SID, THREAD_NO, "SR one bit shifted off " +i);
			}
		}
		/** *********************************************** */

		// derive the data encryption request key from the current key
		CURNT_KEY = EncryptorUtil.xor(CURNT_KEY, InitSecurityAPI.CONT_KEY_A);
		// Each half of the masked key is DES-encrypted under the whole masked key; the results are
		// joined left then right.
		byte[] dkey_l = encrypt(SID, THREAD_NO, CURNT_KEY, EncryptorUtil
				.hex2byte(EncryptorUtil.hexString(CURNT_KEY, 0, 8)), 1);
		byte[] dkey_r = encrypt(SID, THREAD_NO, CURNT_KEY, EncryptorUtil
				.hex2byte(EncryptorUtil.hexString(CURNT_KEY, 8, 8)), 1);

		CURNT_KEY = EncryptorUtil.concat(dkey_l, dkey_r);
		// Parity is adjusted in place on the joined key before it is returned.
		EncryptorUtil.adjustDESParity(CURNT_KEY);
		EncryptorUtil.securityDebug(SID, THREAD_NO, "Data encryption request key (FK) generated");
		return CURNT_KEY;
	}

	/**
	 * This will perform the Terminal side of the future key retrieval functionality
	 * 
	 * @param SID
	 *            Security Module Name
	 * @param THREAD_NO
	 *            Thread No
	 * @param S_KEY
	 *            Current Key
	 * @return byte[] This function will return the Future Key.
	 * @throws Exception
	 *             General Exception
	 */
	static public byte[] terminal_Response_FK(String SID, String THREAD_NO, byte[] S_KEY) throws Exception {
		// derive the data encryption response key from the given key
		S_KEY = EncryptorUtil.xor(S_KEY, InitSecurityAPI.CONT_KEY_B);
		// Same steps as the request key but masked with CONT_KEY_B in place of CONT_KEY_A.
		byte[] dkey_l = encrypt(SID, THREAD_NO, S_KEY, EncryptorUtil.hex2byte(EncryptorUtil.hexString(S_KEY, 0, 8)), 1);
		byte[] dkey_r = encrypt(SID, THREAD_NO, S_KEY, EncryptorUtil.hex2byte(EncryptorUtil.hexString(S_KEY, 8, 8)), 1);
		S_KEY = EncryptorUtil.concat(dkey_l, dkey_r);
		EncryptorUtil.adjustDESParity(S_KEY);
		EncryptorUtil.securityDebug(SID, THREAD_NO, "Data encryption response key (FK) generated");

		return S_KEY;
	}

	/**
	 * Passes key and block to DESEncryptor as hex and turns the hex result back into bytes.
	 */
	private static byte[] encrypt(String SID, String THREAD_NO, byte[] key, byte[] clearBytes, int mode)
			throws Exception {
		if (mode == 1) {
			return EncryptorUtil.hex2byte(DESEncryptor.encrypt(SID, THREAD_NO, 2, EncryptorUtil.hexString(key),
					EncryptorUtil.hexString(clearBytes), 1, 1, null));
		} else {
			return EncryptorUtil.hex2byte(DESEncryptor.encrypt(SID, THREAD_NO, 1, EncryptorUtil.hexString(key),
					EncryptorUtil.hexString(clearBytes), 1, 1, null));
		}

	}

}
