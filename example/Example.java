import com.brivitra.security.encr.init.InitSecurityAPI;
import com.brivitra.security.encr.process.EFTEncryptor;
import com.brivitra.security.encr.util.EncryptorUtil;

/**
 * Initialises the API, then encrypts an ISO-0 PIN block under a ZPK, prints the ZPK's KVC and an
 * ANSI X9.19 MAC.
 */
public class Example
{
	public static void main(String[] args) throws Exception
	{
		InitSecurityAPI.initSecurityAPI();
		String zpk = "0123456789ABCDEFFEDCBA9876543210";

		byte[] clearPinBlock = EFTEncryptor.generateClearPIN_BLOCK_FM_0(null, null, "4000001234562000", "1234");
		System.out.println("Clear PIN block     : " + EncryptorUtil.hexString(clearPinBlock));
		System.out.println("PIN block under ZPK : " + EFTEncryptor.encryptPIN_BLOCK(null, null, EncryptorUtil.hexString(clearPinBlock), zpk, 1, null));
		System.out.println("ZPK KVC             : " + EFTEncryptor.generateKVC(null, null, zpk));
		System.out.println("ANSI X9.19 MAC      : " + EFTEncryptor.generate_MAC_ANSIX9_19(null, null, zpk, "4E6F77206973207468652074696D6520666F7220616C6C20", 8, new byte[8]));
	}
}
