/*
 * Encrypts and decrypts hex-encoded data with single DES or Triple DES through the provider object
 * held by InitSecurityAPI, and generates random DES or Triple DES keys as hex text. encrypt and
 * decrypt choose a branch by MODE, then KEY_SIZE, then TF, turn the hex key into a SecretKey
 * through a private key-spec helper, run one doFinal and return its output as hex. A selector
 * value that matches no branch is only logged, and the method returns null rather than throwing.
 * Each call builds a fresh Cipher, so no cipher state is shared between calls.
 */
package com.brivitra.security.encr.process;

import com.brivitra.security.encr.cfg.SecurityCfg;
import com.brivitra.security.encr.init.InitSecurityAPI;
import com.brivitra.security.encr.util.EncryptorUtil;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DESEncryptor
{

	/**
	 * SID and THREAD_NO only tag the debug messages. DPK and DATA are hex strings, and IV is read
	 * only by the CBC branches, so ECB callers can pass null there. Exceptions from key building
	 * or the cipher propagate to the caller.
	 */
	public static String encrypt(String SID, String THREAD_NO,int KEY_SIZE, String DPK, String DATA,int TF, int MODE, byte[] IV) throws Exception
	{
		// Stays null unless one of the twelve doFinal branches runs.
		String result = null;
		EncryptorUtil.securityDebug(SID, THREAD_NO,"Ecnypt");
		
		// MODE is tested before KEY_SIZE, and TF is compared with the CBC constants here but with
		// the ECB constants in the ECB branch, so a TF value is read against the constants of the
		// chosen mode.
		if (SecurityCfg.DES_ENCR_MODE_CBC==MODE)
		{
			EncryptorUtil.securityDebug(SID, THREAD_NO,"Found encrypt mode is CBC");
			if (KEY_SIZE == SecurityCfg.DES_ENCR_KEY_SIZE_64)
			{
				EncryptorUtil.securityDebug(SID, THREAD_NO, "Found key size is 64");
				// Single DES: DESKeySpec reads the first 8 key bytes, so DPK needs at least 16 hex
				// digits; a shorter key throws InvalidKeyException.
				SecretKey secretKey = getSecretDESKeySpec(EncryptorUtil.hex2byte(DPK));
				if (TF == SecurityCfg.DES_ENCR_CBC_NON_PADDING)
				{ 
					EncryptorUtil.securityDebug(SID, THREAD_NO, "Processing on TF DES/CBC/NoPadding");
					// NoPadding needs DATA to be whole 8-byte blocks: 32 hex digits are 16 bytes,
					// two blocks, while 30 digits (15 bytes) make doFinal throw
					// IllegalBlockSizeException.
					Cipher cipher = Cipher.getInstance("DES/CBC/NoPadding", InitSecurityAPI.PROVIDER);
					// CBC needs an 8-byte IV, the DES block size; another length makes init throw
					// InvalidAlgorithmParameterException, and decrypting needs the same IV bytes.
					cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(IV));
					result = EncryptorUtil.hexString(cipher.doFinal(EncryptorUtil.hex2byte(DATA)));
				}
				else if (TF == SecurityCfg.DES_ENCR_CBC_PKCS5_PADDING)
				{
					EncryptorUtil.securityDebug(SID, THREAD_NO, "Processing on TF DES/CBC/PKCS5Padding");
					// PKCS5Padding always adds 1 to 8 bytes: 5 bytes of DATA become one 8-byte
					// block, and 16 bytes become 24 because a whole padding block is added.
					Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding", InitSecurityAPI.PROVIDER);
					cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(IV));
					result = EncryptorUtil.hexString(cipher.doFinal(EncryptorUtil.hex2byte(DATA)));
				}
				else
				{
					EncryptorUtil.securityDebug(SID, THREAD_NO, "Undefined TF mode is found ");
				}
			}
			else if (KEY_SIZE == SecurityCfg.DES_ENCR_KEY_SIZE_128)
			{
				EncryptorUtil.securityDebug(SID, THREAD_NO,"Found key size is 128");
				// Double-length key: 32 hex digits give 16 bytes K1 K2, which getTDES_KEY turns
				// into 24 bytes K1 K2 K1 before parity and spec building.
				SecretKey secretKey = getSecretTDESKeySpec(getTDES_KEY(EncryptorUtil.hex2byte(DPK)));
				if (TF == SecurityCfg.DES_ENCR_CBC_NON_PADDING)
				{
					EncryptorUtil.securityDebug(SID, THREAD_NO,"Processing on TF DESede/CBC/NoPadding");
					// Triple DES still works on 8-byte blocks, so the NoPadding length rule and
					// the 8-byte IV rule of the single DES branch apply unchanged.
					Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding", InitSecurityAPI.PROVIDER);
					cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(IV));
					result = EncryptorUtil.hexString(cipher.doFinal(EncryptorUtil.hex2byte(DATA)));
				}
				else if (TF == SecurityCfg.DES_ENCR_CBC_PKCS5_PADDING)
				{
					EncryptorUtil.securityDebug(SID, THREAD_NO,"Processing on TF DESede/CBC/PKCS5Padding");
					Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding", InitSecurityAPI.PROVIDER);
					cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(IV));
					result = EncryptorUtil.hexString(cipher.doFinal(EncryptorUtil.hex2byte(DATA)));
				}
				else
				{
					EncryptorUtil.securityDebug(SID, THREAD_NO, "Undefined TF mode is found ");
				}
			}
			else if (KEY_SIZE == SecurityCfg.DES_ENCR_KEY_SIZE_192)
			{
				EncryptorUtil.securityDebug(SID, THREAD_NO, "Found key size is 192");
				// Triple-length key used as given: DESedeKeySpec reads the first 24 bytes, so DPK
				// needs at least 48 hex digits, and a 32-digit key sent with this size throws
				// InvalidKeyException instead of being expanded.
				SecretKey secretKey = getSecretTDESKeySpec(EncryptorUtil.hex2byte(DPK));
				if (TF == SecurityCfg.DES_ENCR_CBC_NON_PADDING)
				{
					EncryptorUtil.securityDebug(SID, THREAD_NO, "Processing on TF DESede/CBC/NoPadding");					
					Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding", InitSecurityAPI.PROVIDER);
					cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(IV));
					result = EncryptorUtil.hexString(cipher.doFinal(EncryptorUtil.hex2byte(DATA)));
				}
				else if (TF == SecurityCfg.DES_ENCR_CBC_PKCS5_PADDING)
				{
					EncryptorUtil.securityDebug(SID, THREAD_NO, "Processing on TF DESede/CBC/PKCS5Padding");
					Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding", InitSecurityAPI.PROVIDER);
					cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(IV));
					result = EncryptorUtil.hexString(cipher.doFinal(EncryptorUtil.hex2byte(DATA)));
				}
				else
				{
					EncryptorUtil.securityDebug(SID, THREAD_NO, "Undefined TF mode is found ");
				}
			}
			else
			{
				// An unknown KEY_SIZE is only logged, and the method falls through to return null.
				EncryptorUtil.securityDebug(SID, THREAD_NO, "Unsupported key size is found ");
			}
		}
		else if (SecurityCfg.DES_ENCR_MODE_ECB==MODE)
		{
			if (KEY_SIZE == SecurityCfg.DES_ENCR_KEY_SIZE_64)
			{
				EncryptorUtil.securityDebug(SID, THREAD_NO, "Found key size is 64");
				SecretKey secretKey = getSecretDESKeySpec(EncryptorUtil.hex2byte(DPK));
				if (TF == SecurityCfg.DES_ENCR_ECB_NON_PADDING)
				{
					EncryptorUtil.securityDebug(SID, THREAD_NO, "Processing on TF DES/ECB/NoPadding");
					Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding", InitSecurityAPI.PROVIDER);
					// ECB takes no IV, so the IV argument is ignored on every ECB path, and
					// identical 8-byte plaintext blocks under one key give identical ciphertext
					// blocks.
					cipher.init(Cipher.ENCRYPT_MODE, secretKey);
					result = EncryptorUtil.hexString(cipher.doFinal(EncryptorUtil.hex2byte(DATA)));
				}
				else if (TF == SecurityCfg.DES_ENCR_ECB_PKCS5_PADDING)
				{
					EncryptorUtil.securityDebug(SID, THREAD_NO, "Processing on TF DES/ECB/PKCS5Padding");
					Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding", InitSecurityAPI.PROVIDER);
					cipher.init(Cipher.ENCRYPT_MODE, secretKey);
					result = EncryptorUtil.hexString(cipher.doFinal(EncryptorUtil.hex2byte(DATA)));
				}
				else
				{
					EncryptorUtil.securityDebug(SID, THREAD_NO, "Undefined TF mode is found ");
				}
			}
			else if (KEY_SIZE == SecurityCfg.DES_ENCR_KEY_SIZE_128)
			{
				EncryptorUtil.securityDebug(SID, THREAD_NO, "Found key size is 128");
				SecretKey secretKey = getSecretTDESKeySpec(getTDES_KEY(EncryptorUtil.hex2byte(DPK)));
				if (TF == SecurityCfg.DES_ENCR_ECB_NON_PADDING)
				{
					EncryptorUtil.securityDebug(SID, THREAD_NO, "Processing on TF DESede/ECB/NoPadding");
					Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding", InitSecurityAPI.PROVIDER);
					cipher.init(Cipher.ENCRYPT_MODE, secretKey);
					result = EncryptorUtil.hexString(cipher.doFinal(EncryptorUtil.hex2byte(DATA)));
				}
				else if (TF == SecurityCfg.DES_ENCR_ECB_PKCS5_PADDING)
				{
					EncryptorUtil.securityDebug(SID, THREAD_NO, "Processing on TF DESede/ECB/PKCS5Padding");
					Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding", InitSecurityAPI.PROVIDER);
					cipher.init(Cipher.ENCRYPT_MODE, secretKey);
					result = EncryptorUtil.hexString(cipher.doFinal(EncryptorUtil.hex2byte(DATA)));
				}
				else
				{
					EncryptorUtil.securityDebug(SID, THREAD_NO, "Undefined TF mode is found ");
				}
			}
			else if (KEY_SIZE == SecurityCfg.DES_ENCR_KEY_SIZE_192)
			{
				EncryptorUtil.securityDebug(SID, THREAD_NO, "Found key size is 192");
				SecretKey secretKey = getSecretTDESKeySpec(EncryptorUtil.hex2byte(DPK));
				if (TF == SecurityCfg.DES_ENCR_ECB_NON_PADDING)
				{
					EncryptorUtil.securityDebug(SID, THREAD_NO, "Processing on TF DESede/ECB/NoPadding");					
					Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding", InitSecurityAPI.PROVIDER);
					cipher.init(Cipher.ENCRYPT_MODE, secretKey);
					result = EncryptorUtil.hexString(cipher.doFinal(EncryptorUtil.hex2byte(DATA)));
				}
				else if (TF == SecurityCfg.DES_ENCR_ECB_PKCS5_PADDING)
				{
					EncryptorUtil.securityDebug(SID, THREAD_NO, "Processing on TF DESede/ECB/PKCS5Padding");
					Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding", InitSecurityAPI.PROVIDER);
					cipher.init(Cipher.ENCRYPT_MODE, secretKey);
					result = EncryptorUtil.hexString(cipher.doFinal(EncryptorUtil.hex2byte(DATA)));
				}
				else
				{
					EncryptorUtil.securityDebug(SID, THREAD_NO, "Undefined TF mode is found ");
				}
			}
			else
			{
				EncryptorUtil.securityDebug(SID, THREAD_NO, "Unsupported key size is found ");
			}
		}
		else
		{
			EncryptorUtil.securityDebug(SID, THREAD_NO, "Undefined encrypt MODE is found ");
		}
		// Null here means no branch matched; any branch that ran returns the hex of its doFinal
		// output.
		return result;
	}

	/**
	 * Follows the same MODE, KEY_SIZE and TF selection and key handling as encrypt but with
	 * DECRYPT_MODE; DATA is hex ciphertext and the result is hex plaintext, so key, size, IV and
	 * TF must match those used to encrypt.
	 */
	public static String decrypt(String SID, String THREAD_NO,int KEY_SIZE, String DPK, String DATA,int TF, int MODE, byte[] IV) throws Exception
	{
		String result = null;
		EncryptorUtil.securityDebug(SID, THREAD_NO,"Decrypt, data - " + DATA);		
		
		if (SecurityCfg.DES_ENCR_MODE_CBC==MODE)
		{
			EncryptorUtil.securityDebug(SID, THREAD_NO, "Found encrypt mode is CBC");
			if (KEY_SIZE == SecurityCfg.DES_ENCR_KEY_SIZE_64)
			{
				EncryptorUtil.securityDebug(SID, THREAD_NO,"Found key size is 64");
				SecretKey secretKey = getSecretDESKeySpec(EncryptorUtil.hex2byte(DPK));
				if (TF == SecurityCfg.DES_ENCR_CBC_NON_PADDING)
				{
					EncryptorUtil.securityDebug(SID, THREAD_NO,"Processing on TF DES/CBC/NoPadding");
					Cipher cipher = Cipher.getInstance("DES/CBC/NoPadding", InitSecurityAPI.PROVIDER);
					// With NoPadding nothing is checked or stripped, so a wrong key or IV yields
					// wrong hex output rather than an exception.
					cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(IV));
					result = EncryptorUtil.hexString(cipher.doFinal(EncryptorUtil.hex2byte(DATA)));
				}
				else if (TF == SecurityCfg.DES_ENCR_CBC_PKCS5_PADDING)
				{
					EncryptorUtil.securityDebug(SID, THREAD_NO, "Processing on TF DES/CBC/PKCS5Padding");
					Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding", InitSecurityAPI.PROVIDER);
					// PKCS5Padding removes the padding after decrypting, so the 24 bytes from
					// encrypting 16 bytes come back as 16; a wrong key usually leaves invalid
					// padding and doFinal throws BadPaddingException.
					cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(IV));
					result = EncryptorUtil.hexString(cipher.doFinal(EncryptorUtil.hex2byte(DATA)));
				}
				else
				{
					EncryptorUtil.securityDebug(SID, THREAD_NO, "Undefined TF mode is found ");
				}
			}
			else if (KEY_SIZE == SecurityCfg.DES_ENCR_KEY_SIZE_128)
			{
				EncryptorUtil.securityDebug(SID, THREAD_NO, "Found key size is 128");
				// Same K1 K2 K1 expansion as in encrypt, so a 16-byte key used with size 128 there
				// must be sent with size 128 here; sent as 192 it throws InvalidKeyException.
				SecretKey secretKey = getSecretTDESKeySpec(getTDES_KEY(EncryptorUtil.hex2byte(DPK)));
				if (TF == SecurityCfg.DES_ENCR_CBC_NON_PADDING)
				{
					EncryptorUtil.securityDebug(SID, THREAD_NO, "Processing on TF DESede/CBC/NoPadding");
					Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding", InitSecurityAPI.PROVIDER);
					cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(IV));
					result = EncryptorUtil.hexString(cipher.doFinal(EncryptorUtil.hex2byte(DATA)));

				}
				else if (TF == SecurityCfg.DES_ENCR_CBC_PKCS5_PADDING)
				{
					EncryptorUtil.securityDebug(SID, THREAD_NO, "Processing on TF DESede/CBC/PKCS5Padding");
					Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding", InitSecurityAPI.PROVIDER);
					cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(IV));
					result = EncryptorUtil.hexString(cipher.doFinal(EncryptorUtil.hex2byte(DATA)));
				}
				else
				{
					EncryptorUtil.securityDebug(SID, THREAD_NO, "Undefined TF mode is found ");
				}
			}
			else if (KEY_SIZE == SecurityCfg.DES_ENCR_KEY_SIZE_192)
			{
				EncryptorUtil.securityDebug(SID, THREAD_NO,"Found key size is 192");
				SecretKey secretKey = getSecretTDESKeySpec(EncryptorUtil.hex2byte(DPK));
				if (TF == SecurityCfg.DES_ENCR_CBC_NON_PADDING)
				{
					EncryptorUtil.securityDebug(SID, THREAD_NO,"Processing on TF DESede/CBC/NoPadding");
					Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding", InitSecurityAPI.PROVIDER);
					cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(IV));
					result = EncryptorUtil.hexString(cipher.doFinal(EncryptorUtil.hex2byte(DATA)));

				}
				else if (TF == SecurityCfg.DES_ENCR_CBC_PKCS5_PADDING)
				{
					EncryptorUtil.securityDebug(SID, THREAD_NO, "Processing on TF DESede/CBC/PKCS5Padding");
					Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding", InitSecurityAPI.PROVIDER);
					cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(IV));
					result = EncryptorUtil.hexString(cipher.doFinal(EncryptorUtil.hex2byte(DATA)));
				}
				else
				{
					EncryptorUtil.securityDebug(SID, THREAD_NO, "Undefined TF mode is found ");
				}
			}
			else
			{
				EncryptorUtil.securityDebug(SID, THREAD_NO, "Unsupported key size is found ");
			}
		}
		else if (SecurityCfg.DES_ENCR_MODE_ECB==MODE)
		{
			if (KEY_SIZE == SecurityCfg.DES_ENCR_KEY_SIZE_64)
			{
				EncryptorUtil.securityDebug(SID, THREAD_NO, "Found key size is 64");
				SecretKey secretKey = getSecretDESKeySpec(EncryptorUtil.hex2byte(DPK));
				if (TF == SecurityCfg.DES_ENCR_ECB_NON_PADDING)
				{
					EncryptorUtil.securityDebug(SID, THREAD_NO, "Processing on TF DES/ECB/NoPadding");
					Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding", InitSecurityAPI.PROVIDER);
					// Each 8-byte block is decrypted on its own, so a corrupted ciphertext block
					// spoils only its own 8 output bytes.
					cipher.init(Cipher.DECRYPT_MODE, secretKey);
					result = EncryptorUtil.hexString(cipher.doFinal(EncryptorUtil.hex2byte(DATA)));
				}
				else if (TF == SecurityCfg.DES_ENCR_ECB_PKCS5_PADDING)
				{
					EncryptorUtil.securityDebug(SID, THREAD_NO,"Processing on TF DES/ECB/PKCS5Padding");
					Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding", InitSecurityAPI.PROVIDER);
					cipher.init(Cipher.DECRYPT_MODE, secretKey);
					result = EncryptorUtil.hexString(cipher.doFinal(EncryptorUtil.hex2byte(DATA)));
				}
				else
				{
					EncryptorUtil.securityDebug(SID, THREAD_NO, "Undefined TF mode is found ");
				}
			}
			else if (KEY_SIZE == SecurityCfg.DES_ENCR_KEY_SIZE_128)
			{
				EncryptorUtil.securityDebug(SID, THREAD_NO, "Found key size is 128");
				SecretKey secretKey = getSecretTDESKeySpec(getTDES_KEY(EncryptorUtil.hex2byte(DPK)));
				if (TF == SecurityCfg.DES_ENCR_ECB_NON_PADDING)
				{
					EncryptorUtil.securityDebug(SID, THREAD_NO, "Processing on TF DESede/ECB/NoPadding");
					Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding", InitSecurityAPI.PROVIDER);
					cipher.init(Cipher.DECRYPT_MODE, secretKey);
					result = EncryptorUtil.hexString(cipher.doFinal(EncryptorUtil.hex2byte(DATA)));
				}
				else if (TF == SecurityCfg.DES_ENCR_ECB_PKCS5_PADDING)
				{
					EncryptorUtil.securityDebug(SID, THREAD_NO,"Processing on TF DESede/ECB/PKCS5Padding");
					Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding", InitSecurityAPI.PROVIDER);
					cipher.init(Cipher.DECRYPT_MODE, secretKey);
					result = EncryptorUtil.hexString(cipher.doFinal(EncryptorUtil.hex2byte(DATA)));
				}
				else
				{
					EncryptorUtil.securityDebug(SID, THREAD_NO, "Undefined TF mode is found ");
				}
			}
			else if (KEY_SIZE == SecurityCfg.DES_ENCR_KEY_SIZE_192)
			{
				EncryptorUtil.securityDebug(SID, THREAD_NO,"Found key size is 192");
				SecretKey secretKey = getSecretTDESKeySpec(EncryptorUtil.hex2byte(DPK));
				if (TF == SecurityCfg.DES_ENCR_ECB_NON_PADDING)
				{
					EncryptorUtil.securityDebug(SID, THREAD_NO,"Processing on TF DESede/ECB/NoPadding");
					Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding", InitSecurityAPI.PROVIDER);
					cipher.init(Cipher.DECRYPT_MODE, secretKey);
					result = EncryptorUtil.hexString(cipher.doFinal(EncryptorUtil.hex2byte(DATA)));
				}
				else if (TF == SecurityCfg.DES_ENCR_ECB_PKCS5_PADDING)
				{
					EncryptorUtil.securityDebug(SID, THREAD_NO, "Processing on TF DESede/ECB/PKCS5Padding");
					Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding", InitSecurityAPI.PROVIDER);
					cipher.init(Cipher.DECRYPT_MODE, secretKey);
					result = EncryptorUtil.hexString(cipher.doFinal(EncryptorUtil.hex2byte(DATA)));
				}
				else
				{
					EncryptorUtil.securityDebug(SID, THREAD_NO,"Undefined TF mode is found ");
				}
			}
			else
			{
				EncryptorUtil.securityDebug(SID, THREAD_NO, "Unsupported key size is found ");
			}
		}
		else
		{
			EncryptorUtil.securityDebug(SID, THREAD_NO, "Undefined encrypt MODE is found ");
		}
		return result;		
	}
	
	/**
	 * Returns a random key from the provider's DES or DESede generator chosen by KEY_SIZE, as hex
	 * of the key's encoded bytes; 64 selects DES, while 128 and 192 both select DESede with that
	 * size.
	 */
	public static String generateDESSessionKey(int KEY_SIZE) throws Exception
	{
		KeyGenerator desKeyGen=null;
		if(KEY_SIZE==SecurityCfg.DES_ENCR_KEY_SIZE_64)
		{
			desKeyGen = KeyGenerator.getInstance("DES",InitSecurityAPI.PROVIDER);
			desKeyGen.init(64);
		}
		else if(KEY_SIZE==SecurityCfg.DES_ENCR_KEY_SIZE_128)
		{
			desKeyGen = KeyGenerator.getInstance("DESede",InitSecurityAPI.PROVIDER);
			desKeyGen.init(128);
		}
		else if(KEY_SIZE==SecurityCfg.DES_ENCR_KEY_SIZE_192)
		{
			desKeyGen = KeyGenerator.getInstance("DESede",InitSecurityAPI.PROVIDER);
			desKeyGen.init(192);
		}
		
		// Any KEY_SIZE other than the three constants leaves desKeyGen null, so this call throws
		// NullPointerException instead of returning.
		SecretKey sessionKey=desKeyGen.generateKey();
		return EncryptorUtil.hexString(sessionKey.getEncoded());
	}
	
	private static SecretKey getSecretTDESKeySpec(byte[] KEY) throws Exception
	{
	    // The parity step runs on the given array before the spec is built; DESedeKeySpec then
	    // reads the first 24 bytes and throws InvalidKeyException if fewer are given.
	    EncryptorUtil.adjustDESParity(KEY);
	    SecretKeyFactory sf = SecretKeyFactory.getInstance("DESede", InitSecurityAPI.PROVIDER);
	    DESedeKeySpec sp = new DESedeKeySpec(KEY);
	    SecretKey newKey = sf.generateSecret(sp);
	    sf = null;
	    sp = null;
	    return newKey;
	}
	
	private static SecretKey getSecretDESKeySpec(byte[] KEY) throws Exception
	{
		// Same steps as the Triple DES helper but with DESKeySpec, which throws
		// InvalidKeyException under 8 bytes and uses only the first 8.
		EncryptorUtil.adjustDESParity(KEY);
		SecretKeyFactory sf = SecretKeyFactory.getInstance("DES", InitSecurityAPI.PROVIDER);
		DESKeySpec sp = new DESKeySpec(KEY);
		SecretKey newKey = sf.generateSecret(sp);
		sf = null;
		sp = null;
		return newKey;
	}
	
	// Expands a double-length key to triple length by appending its first 8 bytes
	private static byte[] getTDES_KEY(byte[] KEY) throws Exception
	{
		// The hex round trip of bytes 0 to 7 supplies the tail that concat appends. A 24-byte
		// input would grow to 32 bytes, and DESedeKeySpec would still use only the first 24, which
		// are the original key.
		return EncryptorUtil.concat(KEY,EncryptorUtil.hex2byte(EncryptorUtil.hexString(KEY, 0, 8)));
	}
}
