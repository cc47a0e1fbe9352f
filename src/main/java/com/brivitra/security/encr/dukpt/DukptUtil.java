/*
 * Helpers on BitSets for a 21-bit transaction counter: extract it from hex, log its bits, build
 * and step a single-bit register, and turn counter bits back into hex text or a number.
 */
package com.brivitra.security.encr.dukpt;

import com.brivitra.security.encr.util.EncryptorUtil;

import java.util.BitSet;

/**
 * 
 * This class holds all functions which are related to the DUKPT transaction processing.
 * 
 * 
 */

public class DukptUtil {

	/**
	 * Prints indexes 0 to length()-1, so clear bits above the highest set bit are not shown; an
	 * empty set logs length 0.
	 */
	public static void printBitset(String SID, String THREAD_NO, BitSet bit, String msg) throws Exception {

		StringBuffer bf = new StringBuffer();
		for (int i = 0; i < bit.length(); i++) {

			if (bit.get(i)) {
				bf.append("1");
			} else {
				bf.append("0");
			}
		}

		EncryptorUtil.securityDebug(SID, THREAD_NO, msg + ", length is " + bit.length() + " [ " + bf.toString() + " ]");
	}

	/**
	 * A negative index makes BitSet.set throw IndexOutOfBoundsException.
	 */
	public static BitSet getMostSetBitSet(int index) throws Exception {

		BitSet bitset = new BitSet();
		bitset.set(index, true);

		return bitset;
	}

	public static BitSet initSR21BitSet() throws Exception {
		BitSet bitset = new BitSet();
		bitset.set(0, true);

		return bitset;
	}

	/**
	 * Changes the given set in place and returns it. Only the lowest set bit moves up by one, so
	 * {0} becomes {1}.
	 */
	public static BitSet shiftOneBitRightOfSR(BitSet bitset) throws Exception {

		// moves the first set bit one position up; nothing changes when no bit is set
		for (int i = 0; i < 22; i++) {
			if(bitset.get(i))
			{
				bitset.set(i, false);
				bitset.set(i+1, true);
				break;
			}
		}

		return bitset;
	}
	
	public static BitSet getCounter21Bits(String TC) throws Exception {

		BitSet bitset = new BitSet();
		EncryptorUtil.byte2BitSet(bitset, EncryptorUtil.hex2byte(TC), 0);

		// Keeps bits 4 to 24 of the converted counter, renumbered from 0.
		bitset = bitset.get(4, 25);

		return bitset;
	}

	public static String getTChexValue(BitSet tcbit) throws Exception {

		BitSet temp = new BitSet();

		// Four fixed bits (0,1,1,1) come first, and the counter bits follow from index 4. Only the
		// first six hex characters of the result are returned.
		temp.set(0, false);
		temp.set(1, true);
		temp.set(2, true);
		temp.set(3, true);

		for (int i = 0; i < tcbit.length(); i++) {

			if (tcbit.get(i)) {
				temp.set(i + 4, true);
			} else {
				temp.set(i + 4, false);
			}
		}

		return EncryptorUtil.hexString(EncryptorUtil.bitSet2byte(temp)).substring(0, 6);
	}

	/**
	 * Scans 20 down to 0 and keeps only the highest set index, so {3,7} gives {7}.
	 */
	public static BitSet getRightMostSetBitset(BitSet bitset) throws Exception {

		boolean done = true;
		BitSet srbitset = new BitSet();

		for (int i = 20; i >= 0; i--) {
			if (bitset.get(i)) {
				if (done) {

					srbitset.set(i, true);
					done = false;
				} else {
					srbitset.set(i, false);
				}
			} else {
				srbitset.set(i, false);
			}
		}
		return srbitset;
	}
	
	public static Long getCounterValue(String TC) throws Exception
	{
		BitSet temp = new BitSet();
		BitSet tcbit  =getCounter21Bits(TC);
		
		// Like getTChexValue but with four zero bits in front, and the six hex characters are
		// parsed as a number.
		temp.set(0, false);
		temp.set(1, false);
		temp.set(2, false);
		temp.set(3, false);
		
		for (int i = 0; i < tcbit.length(); i++) {

			if (tcbit.get(i)) {
				temp.set(i + 4, true);
			} else {
				temp.set(i + 4, false);
			}
		}
		
		return Long.parseLong(EncryptorUtil.hexString(EncryptorUtil.bitSet2byte(temp)).substring(0, 6), 16);
	}

}
