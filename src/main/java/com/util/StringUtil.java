/*
 * Static helpers for strings: mapping codes through parallel arrays, converting between text,
 * charset bytes and hex strings, computing a CRC-16/XMODEM checksum, and validating digit strings,
 * IPv4 and MAC forms and a nine-digit code by regular expression or parsing. Each method stands
 * alone and no state is shared; HexStringToFormatCode is the only one that builds on others,
 * decoding through hexStringToBytes and toByte.
 */
package com.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.util.InetAddressUtils;

public class StringUtil {

	/**
	 * Looks up each non-empty entry in localShortArr and emits the localArr element at the same
	 * index, so the two arrays act as parallel key and value columns; an unmatched entry yields
	 * "unknown" and null or empty entries are dropped, e.g. ["b","z"] against keys ["a","b"] and
	 * values ["A","B"] gives ["B","unknown"].
	 */
	public static List<String> matchLocalStr(List<String> inShortList,
			String[] localShortArr, String[] localArr) {
		List<String> listStr = new ArrayList<String>();
		// A null or empty list returns null rather than an empty list, so callers must check for
		// both.
		if (inShortList == null || inShortList.size() <= 0) {
			return null;
		}

		for (int j = 0; j < inShortList.size(); j++) {
			String getVal = inShortList.get(j);
			if (getVal == null || getVal.length() == 0) {
				continue;
			}
			int i = 0;
			for (i = 0; i < localShortArr.length; i++) {
				if (getVal.equals(localShortArr[i])) {
					listStr.add(localArr[i]);
					break;
				}
			}
			// The inner loop only runs to the array length when no key matched, since a match
			// breaks out early.
			if (i == localShortArr.length) {
				listStr.add("unknown");
			}
		}
		return listStr;

	}

	public static String toCodeFormatHexStr(String inputStr, String codeFormat) {
		if (inputStr == null || codeFormat == null) {
			return null;
		}
		StringBuilder outStrBuilder = new StringBuilder();
		byte[] strBytes;
		try {
			strBytes = inputStr.getBytes(codeFormat);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		for (int i = 0; i < strBytes.length; i++) {
			// Masking with 0xff turns the signed byte into 0..255 first, so byte -28 becomes "e4"
			// rather than "ffffffe4".
			outStrBuilder.append(Integer.toHexString(strBytes[i] & 0xff));
		}
		return outStrBuilder.toString().toUpperCase();
	}
	
	
	
	public static byte[] hexStringToBytes(String strHex){
		byte[] result = new byte[strHex.length()/2];
		char [] chars = strHex.toCharArray();
		for(int i=0;i<result.length;i++){
			// Two characters form one byte, high digit first: "1A" gives 1<<4 | 10 = 26.
			result[i] = (byte)(toByte(chars[2*i])<<4|toByte(chars[2*i+1]));
		}
		return result;
	}
	private static byte toByte(char c){
		// A digit's value is its position in the uppercase hex alphabet, so 'a' and 'A' both give
		// 10.
		byte b = (byte)"0123456789ABCDEF".indexOf(Character.toUpperCase(c));
		return b;
	}

	public static String HexStringToFormatCode(String hexstr, String strFormatCode){
		String outStr = null;
		if(hexstr == null || strFormatCode == null){
			return null;
		}
		byte [] bytes = hexStringToBytes(hexstr);
		try {
			// An unsupported charset name leaves outStr null, and that null is returned.
			outStr = new String(bytes, strFormatCode);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return outStr;
	}
	
	/**
	 * Feeds every bit, most significant first, into a 16-bit shift register that starts at 0 and
	 * uses polynomial 0x1021; for the single byte 0x01 the seven zero bits leave crc at 0 and the
	 * last bit XORs in the polynomial, giving 0x1021.
	 */
	public static int crcXModem(byte[] bytes){
		int crc = 0x0000;
		int polynomial = 0x1021;
		for(int index=0;index<bytes.length;index++){
			byte b = bytes[index];
			for(int i=0;i<8;i++){
				boolean bit = ((b   >> (7-i) & 1) == 1);
				// Bit 15 is read before the shift because the int keeps growing past 16 bits; only
				// the final mask trims the result to 0..0xFFFF.
				boolean c15 = ((crc >> 15    & 1) == 1);
				crc <<= 1;
				if(c15 ^ bit) crc ^= polynomial;
			 }
		}
		crc &= 0xffff;
		return crc;
	}
	
	
	public static String bytesToHexString(byte[] b) {  
        StringBuilder sbu = new StringBuilder();  
        for(int i=0;i<b.length;i++){  
            String hex = Integer.toHexString(b[i] & 0xFF);  
            // Single-digit values get a leading zero so each byte takes exactly two characters,
            // e.g. {0x0A, 0xFF} gives "0AFF".
            if(hex.length() == 1){hex = '0' + hex;}  
                sbu.append(hex.toUpperCase());  
            }  
        return sbu.toString();  
    }  
	
	public static String stringToAsciiHex(String value) {  
        StringBuilder sbu = new StringBuilder();  
        char[] chars = value.toCharArray();  
        for(int i=0;i<chars.length;i++){  
            // Each UTF-16 char is written as its code in hex, e.g. "A" becomes "41".
            sbu.append(Integer.toHexString((int)chars[i]).toUpperCase());  
        }  
        return sbu.toString();  
    }  
	
	/**
	 * Reads the input two hex digits at a time and appends each value as a char; a trailing odd
	 * digit is skipped by the length - 1 bound, so "48693" yields "Hi".
	 */
	public static String hexStringToAsciiString(String hex) {
		StringBuilder sb = new StringBuilder();
		StringBuilder temp = new StringBuilder();
		String output = null;
		// 49204c6f7665204a617661 split into two characters 49, 20, 4c...
		for (int i = 0; i < hex.length() - 1; i += 2) {
			// grab the hex in pairs
			output = hex.substring(i, (i + 2));
			// convert hex to decimal
			int decimal = Integer.parseInt(output, 16);
			// convert the decimal to character
			sb.append((char) decimal);
			temp.append(decimal);
		}
		return sb.toString();
	}

	
	/**
	 * Accepts only unsigned digit strings whose int value lies in [minVal, maxVal]; the empty
	 * string passes the pattern but fails parseInt, as do digit strings beyond int range, so both
	 * end as false after the stack trace.
	 */
	public static boolean isRegNumVal(String inputStr, int minVal, int maxVal) {
		boolean breturn = false;
		Pattern pattern = Pattern.compile("[0-9]*");
		java.util.regex.Matcher isNum = pattern.matcher(inputStr);
		if (isNum.matches()) {
			try {
				int inputNum = Integer.parseInt(inputStr);
				if (inputNum >= minVal && inputNum <= maxVal) {
					breturn = true;
				}
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			}
		}

		return breturn;
	}

	
	/**
	 * The empty string matches "[0-9]*", so it is accepted whenever minLen is 0 or less.
	 */
	public static boolean isRegNumLen(String inputStr, int minLen, int maxLen) {
		boolean breturn = false;
		Pattern pattern = Pattern.compile("[0-9]*");
		java.util.regex.Matcher isNum = pattern.matcher(inputStr);
		if (isNum.matches()) {
			if (inputStr.length() >= minLen && inputStr.length() <= maxLen) {
				breturn = true;
			}
		}
		return breturn;
	}

	public static boolean isIp(String strIpAddress) {
		String strIp = "^((\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])\\.){3}(\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])$";

		Pattern pattern = Pattern.compile(strIp);
		java.util.regex.Matcher matcher = pattern.matcher(strIpAddress);
		return matcher.matches();
	}

	public static boolean isMac(String strMacAddress) {
		// Six two-digit hex groups joined by colons, in either case; hyphen separators fail.
		String strMac = "^([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}$";
		Pattern pattern = Pattern.compile(strMac);
		java.util.regex.Matcher matcher = pattern.matcher(strMacAddress);
		return matcher.matches();

	}

	/**
	 * Rewrites a 19-character string of six dot-separated fields, such as fields of 4,2,2,2,2,2
	 * digits, into "a-b-c d:e:f" form; any other length or field count is returned unchanged.
	 */
	public static String formatDateTime(String strInput) {
		String strOut = strInput;
		if (strInput == null || strInput.length() != 19) {
			return strOut;
		}
		String[] strTmp = strInput.split("\\.");
		StringBuilder sb = new StringBuilder();
		if (strTmp.length == 6) {
			sb.append(strTmp[0] + "-");
			sb.append(strTmp[1] + "-");
			sb.append(strTmp[2] + " ");
			sb.append(strTmp[3] + ":");
			sb.append(strTmp[4] + ":");
			sb.append(strTmp[5]);
			strOut = sb.toString();
		}

		return strOut;
	}

	/**
	 * The pattern uses "*", so the empty string counts as numeric.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		java.util.regex.Matcher isNum = pattern.matcher(str);
		if (isNum.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Null or empty codes are accepted; otherwise exactly nine characters are split into three
	 * groups, each parsed and required to be below 256, so "192168001" passes and "256000000"
	 * fails.
	 */
	public static boolean isWirelessCodeCorrect(String code) {
		if (code == null || code.length() == 0) {
			return true;
		}
		if (code.length() == 9) {
			// three groups of three digits, each below 256
			for (int i = 0; i < 9;) {
				try {
					if (Integer.valueOf(code.substring(i, i + 3)).intValue() < 256) {
						i += 3;
						continue;
					} else {
						return false;
					}
				} catch (NumberFormatException e) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	
	public static boolean isIpV4Addr(String strIpAddress){
		// Delegates to the Apache HttpClient helper; unlike isIp, this method adds no "*" wildcard
		// handling of its own.
		return InetAddressUtils.isIPv4Address(strIpAddress);
	}

}
