/*
 * Turns debug output on, sets the log path and prefix, then runs initSecurityAPI, printing the
 * stack trace of any failure.
 */
package com.brivitra.security.encr.init;

public class Test
{
	public static void main(String[] args)
	{
		try
		{
			InitSecurityAPI.DEBUG_ON=true;
			InitSecurityAPI.LOG_PATH="/opt/logs/";
			InitSecurityAPI.DEBUG_PRIFIX="SEC";
			
			InitSecurityAPI.initSecurityAPI();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
