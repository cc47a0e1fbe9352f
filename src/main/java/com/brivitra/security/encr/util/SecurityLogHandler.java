/*
 * Appends timestamped security messages to a per-day log file under InitSecurityAPI.LOG_PATH, one
 * line per call; failures go to EncryptorUtil.securityDebug instead of being thrown.
 */
package com.brivitra.security.encr.util;

import com.brivitra.security.encr.init.InitSecurityAPI;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SecurityLogHandler {
	
	/**
	 * Being synchronized static, calls within one JVM write one at a time, so lines don't
	 * interleave.
	 */
	public synchronized static void writeInfor(String msg){
		BufferedWriter bw = null;
		try {
		     String filePath = InitSecurityAPI.LOG_PATH;
	         // Name is SECURITY_ plus today's yyyyMMdd, so each day gets a new file.
	         filePath += InitSecurityAPI.OS_FILE_SP + "SECURITY_"+ getFileName();
	         msg = "SECURITY."+getTime()+"."+msg;
	         // Append mode keeps earlier entries of the same day.
	         bw = new BufferedWriter(new FileWriter(filePath, true));
	         bw.write(msg);
	         bw.newLine();
	         bw.flush();
		} catch (Exception e) {
			EncryptorUtil.securityDebug(null, null, "Error.writeInfor().SecurityLogHandler "+e.getMessage());
		}finally{
			try {
				// Errors while closing are ignored.
				if(bw!=null) bw.close();
			} catch (IOException e) {
	        }
			bw = null;
		}
	}
	
	private static String getFileName() throws Exception{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(new Date());
	}
	
	private static String getTime(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd:HH:mm:ss:SSS");
		return sdf.format(new Date());
	}

}
