/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.brivitra.security.encr.process;

public class PKIEncryptor {
	
}
