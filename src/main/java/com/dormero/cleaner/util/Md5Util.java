/*
 * Computes MD5 digests as 32-character lowercase hex strings from a string, a byte array or a
 * file's contents. The string form encodes with the platform default charset and delegates to the
 * byte-array form. The file form streams the file through the digest in 1024-byte blocks. Failures
 * give "" for strings and bytes, and null for files.
 */
package com.dormero.cleaner.util;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class Md5Util {

	public static String md5(String msg){
		if(msg != null){
			return md5(msg.getBytes());
		}
		// A null message gives "" rather than a digest.
		return "";
	}
	
    /**
     * Give the md5 code by byte array
     * @param source
     * @return lowercase hex md5, or "" on failure
     */
    public static String md5(byte[] source) {
        String s;
        try {  
            byte[] tmpByte = MessageDigest.getInstance("MD5").digest(source);  
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < tmpByte.length; i++) {  
                // Masking gives 0..255, and values below 16 get a leading zero so each byte takes
                // two hex digits, e.g. 0x0A becomes "0a", not "a".
                int value = tmpByte[i] & 0xFF;
                if (value < 16) {
                    buffer.append("0");
                }
                buffer.append(Integer.toHexString(value));
            }  
            s = buffer.toString();
        } catch (Exception e) {  
            e.printStackTrace();
            s = "";
        }  
        return s;
    }
    
    public static String md5File(String filePath) {
    	return md5File(new File(filePath));
    }
    
    public static String md5File(File file) {
        FileInputStream in = null;
        try {
	        StringBuffer s = new StringBuffer();
	        MessageDigest digest = MessageDigest.getInstance("md5");
	        int len = 1024;
	        byte buffer[] = new byte[len];
	        int read = 0;
	        in = new FileInputStream(file);
	        // Only the bytes read in each pass feed the digest, so a short last block adds no
	        // padding.
	        while ((read = in.read(buffer)) != -1) {
	        	digest.update(buffer, 0, read);
	        }
	        
	        byte bytes[] = digest.digest();
	        for (byte b : bytes) {
				String hex = Integer.toHexString(b & 0xFF);
				if (hex.length() == 1) {
					s.append("0" + hex);
				} else {
					s.append(hex);
				}
			}
	        return s.toString();
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	if (in != null) {
        		try {
        			in.close();
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        	}
        }
        return null;
    }
    
    
}
