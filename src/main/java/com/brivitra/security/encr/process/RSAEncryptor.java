/*
 * Declares a class whose only member is an empty public constructor.
 */
package com.brivitra.security.encr.process;

public class RSAEncryptor {

	
	public RSAEncryptor(){}
	
}
