package com.game.good.common;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

/** Small static helpers shared by the game's data and network code. */
public class Common {

	static final String TRUE = "true";
	static final String FALSE = "false";

	/** "true" or "false" (the same text as String.valueOf(boolean)). */
	public static String convertBooleanToString(boolean value){
		return value ? TRUE : FALSE;
	}

	/** true only for "true" (any letter case), as written by convertBooleanToString. */
	public static boolean convertStringToBoolean(String value){
		if(value == null){
			return false;
		}
		return value.trim().equalsIgnoreCase(TRUE);
	}

	/** Joins the elements with delim. A null array gives "", a null element "null". */
	public static String joinStringArray(String[] array, String delim){
		if(array == null){
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for(int i = 0;i < array.length;i++){
			if(i > 0){
				sb.append(delim);
			}
			sb.append(array[i]);
		}
		return sb.toString();
	}

	/** Joins the numbers with delim; an empty or null array gives "". */
	public static String joinIntegerArray(int[] array, String delim){
		if(array == null){
			return "";
		}
		String[] text = new String[array.length];
		for(int i = 0;i < array.length;i++){
			text[i] = String.valueOf(array[i]);
		}
		return joinStringArray(text, delim);
	}

	/** Joins "true"/"false" with delim; an empty or null array gives "". */
	public static String joinBooleanArray(boolean[] array, String delim){
		if(array == null){
			return "";
		}
		String[] text = new String[array.length];
		for(int i = 0;i < array.length;i++){
			text[i] = convertBooleanToString(array[i]);
		}
		return joinStringArray(text, delim);
	}

	/** Reverse of joinIntegerArray: "" gives an empty array. */
	public static int[] splitToIntegerArray(String text, String delim){
		String[] sp = splitAll(text, delim);
		int[] array = new int[sp.length];
		for(int i = 0;i < sp.length;i++){
			array[i] = Integer.parseInt(sp[i].trim());
		}
		return array;
	}

	/** Reverse of joinBooleanArray: "" gives an empty array. */
	public static boolean[] splitToBooleanArray(String text, String delim){
		String[] sp = splitAll(text, delim);
		boolean[] array = new boolean[sp.length];
		for(int i = 0;i < sp.length;i++){
			array[i] = convertStringToBoolean(sp[i]);
		}
		return array;
	}

	/** Splits on every delim (taken literally); null or "" gives an empty array. */
	static String[] splitAll(String text, String delim){
		if(text == null || text.length() == 0){
			return new String[0];
		}
		ArrayList<String> list = new ArrayList<String>();
		int start = 0;
		int pos;
		while(delim.length() > 0 && (pos = text.indexOf(delim, start)) >= 0){
			list.add(text.substring(start, pos));
			start = pos + delim.length();
		}
		list.add(text.substring(start));
		return list.toArray(new String[0]);
	}

	/**
	 * Splits text on the first limit occurrences of delim (taken literally, not as a regex).
	 * The result always has limit + 1 elements: missing pieces are "", so "key=" and "key"
	 * both give {"key", ""} for limit 1, and the last piece keeps any further delims.
	 */
	public static String[] splitString(String text, String delim, int limit){
		if(limit < 0){
			limit = 0;
		}
		String[] result = new String[limit + 1];
		if(text == null){
			text = "";
		}
		int start = 0;
		int i = 0;
		while(i < limit && delim.length() > 0){
			int pos = text.indexOf(delim, start);
			if(pos < 0){
				break;
			}
			result[i] = text.substring(start, pos);
			start = pos + delim.length();
			i++;
		}
		result[i] = text.substring(start);
		for(int j = i + 1;j < result.length;j++){
			result[j] = "";
		}
		return result;
	}

	/** Local date and time, e.g. "2024/05/01 13:45:09". */
	public static String getDateTimeString(){
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
		return fmt.format(new Date());
	}

	/**
	 * Keyed reversible encoding for the network protocol: the UTF-8 bytes of data XORed with the
	 * UTF-8 bytes of key (repeated) and with a mask of the byte position, then URL-safe Base64
	 * without padding. The result is one line of
	 * A-Z a-z 0-9 - _ only ("" stays "").
	 */
	public static String encrypt(String data, String key){
		byte[] bytes = xor(data.getBytes(StandardCharsets.UTF_8), key);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}

	/** Reverse of encrypt with the same key. */
	public static String decrypt(String data, String key){
		byte[] bytes = Base64.getUrlDecoder().decode(data.trim());
		return new String(xor(bytes, key), StandardCharsets.UTF_8);
	}

	static byte[] xor(byte[] bytes, String key){
		if(key == null || key.length() == 0){
			return bytes;
		}
		byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
		byte[] result = new byte[bytes.length];
		for(int i = 0;i < bytes.length;i++){
			result[i] = (byte)(bytes[i] ^ keyBytes[i % keyBytes.length] ^ (i * 31));
		}
		return result;
	}
}
