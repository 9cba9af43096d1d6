/*
 * Static checks that tell whether a string is an ID card number, a phone number or an email
 * address; each check returns false for null and otherwise reports whether the whole string
 * matches.
 */
package com.obbetia.engineer.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用于判断各种输入是否符合业务要求
 * <p>静态方法</p>
 * 
 */
public class RegexUtils {

	/**
	 * 判断输入是否为合法的身份证号
	 * @param idCard
	 * @return 合法返回true，否则返回false
	 */
	public static boolean checkIDCard(String idCard) {
		if (idCard == null)
			return false;
		//转为大写后再校验
		return IDCardUtils.checkIDCard(idCard.toUpperCase());
	}

	/**
	 * 判断输入是否为手机号
	 * @param mobile
	 * @return 合法返回true，否则返回false
	 */
	public static boolean checkPhoneNum(String mobile) {
		if (mobile == null)
			return false;
		//	\d 是否为数字
		String regex = "1([\\d]{10})|((\\+[0-9]{2,4})?\\(?[0-9]+\\)?-?)?[0-9]{7,8}";   
        // The regex accepts either 1 plus ten digits (13800138000), or 7 to 8 digits after an
        // optional +country code, an optional bracketed area code and an optional dash, as in
        // (010)12456789.
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(mobile);   
        
        return m.matches();
	}
	
	/**
	 * 判读输入是否合法的电子邮件
	 * @param email
	 * @return 合法返回true，否则返回false
	 */
	public static boolean checkEmail(String email) {
		if (email == null)
			return false;
		String regex = "[0-9a-zA-Z._%+-]{1,}@([0-9a-zA-Z-]{1,}\\.){1,}[a-zA-Z]{2,}"; 
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(email);
        
        return m.matches();
	}

	public static void main(String[] args) {
		String tels = "13800138000,08613800138001,010-12456789,01012456789,(010)12456789,00861012456789,+861012456789,077512345678,0775-12345678,(0775)12345678";
		
		String[] telEs = tels.split(",");
		for (String string : telEs) {
			System.out.println(string + "：" + RegexUtils.checkPhoneNum(string));
		}
		
	}
}
