/*
 * Checks an 18-character ID number in three steps, and the first failing step returns false: the
 * shape regex, a strict parse of the embedded birth date, then the weighted checksum against the
 * last character.
 */
package com.obbetia.engineer.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 18位居民身份证号校验：17位数字本体码 + 1位校验码（数字或大写X）
 */
public class IDCardUtils {

	// ISO 7064 MOD 11-2 各位加权因子
	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	// 加权和除以11的余数 0..10 对应的校验码
	private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

	/**
	 * 长度、数字、出生日期（不晚于今天）、校验码都正确时返回true；调用方先转成大写
	 */
	public static boolean checkIDCard(String idCard) {
		// A null argument fails here, before any substring call is made.
		if (idCard == null || !idCard.matches("\\d{17}[0-9X]")) {
			return false;
		}
		// 第7-14位为出生日期 yyyyMMdd
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		format.setLenient(false);
		try {
			Date birth = format.parse(idCard.substring(6, 14));
			// A birth date of today passes, because it parses to midnight, which is not after now.
			if (birth.after(new Date())) {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
		}
		// For example, a weighted sum of 255 leaves 2 after division by 11, so the last character
		// must be 'X'.
		return CHECK_CODES[sum % 11] == idCard.charAt(17);
	}
}
