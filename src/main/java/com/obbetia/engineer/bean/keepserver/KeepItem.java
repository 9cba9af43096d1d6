/*
 * Serializable holder for the values of one keep-service record: invoice and order data, device
 * and purchase details, an ID card value, contact data and a region code. Every field is a String
 * that its setter stores exactly as given, with no trimming, parsing or checks. So null, empty or
 * padded values pass through unchanged, unlike the repair beans whose setters trim. Getters and
 * setters are plain pairs with no side effects, so they may be called in any order.
 */
package com.obbetia.engineer.bean.keepserver;

import java.io.Serializable;

public class KeepItem implements Serializable{

	/**
	 * Fixed stream version id: changing it makes instances written under the old value fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	private String invoiceType;
	private String invoiceInfo;
	private String orderId;

	private String keepServerName;
	/** 要保费 */
	private String keepMoney;
	private String barcode;
	private String modelCode;
	/**
	 * Free text: no date format is imposed here, so parsing and validating it is left to whoever
	 * reads it.
	 */
	private String buyDate;
	private String keepTypeId;
	private String idCard;

	/** 联系人 */
	private String contacts;
	/** 联系地址 */
	private String contactsAddr;
	/** 联系手机号 */
	private String contactsMobile;
	
	/** 购买价格 */
	private String buyPrice;
	/** 购买设备 */
	private String buyDevice;
	/** 保固类型 */
	private String warrantyType;
	
	
	private String regionCode;

	public String getInvoiceType() {
		return invoiceType;
	}

	public void setInvoiceType(String invoiceType) {
		this.invoiceType = invoiceType;
	}

	public String getInvoiceInfo() {
		return invoiceInfo;
	}

	public void setInvoiceInfo(String invoiceInfo) {
		this.invoiceInfo = invoiceInfo;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getKeepServerName() {
		return keepServerName;
	}

	
	public void setKeepServerName(String keepServerName) {
		this.keepServerName = keepServerName;
	}

	public String getKeepMoney() {
		return keepMoney;
	}

	public void setKeepMoney(String keepMoney) {
		this.keepMoney = keepMoney;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getModelCode() {
		return modelCode;
	}

	public void setModelCode(String modelCode) {
		this.modelCode = modelCode;
	}

	public String getBuyDate() {
		return buyDate;
	}

	public void setBuyDate(String buyDate) {
		this.buyDate = buyDate;
	}

	public String getKeepTypeId() {
		return keepTypeId;
	}

	public void setKeepTypeId(String keepTypeId) {
		this.keepTypeId = keepTypeId;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getContacts() {
		return contacts;
	}

	public void setContacts(String contacts) {
		this.contacts = contacts;
	}

	public String getContactsAddr() {
		return contactsAddr;
	}

	public void setContactsAddr(String contactsAddr) {
		this.contactsAddr = contactsAddr;
	}

	public String getContactsMobile() {
		return contactsMobile;
	}

	public void setContactsMobile(String contactsMobile) {
		this.contactsMobile = contactsMobile;
	}

	public String getBuyPrice() {
		return buyPrice;
	}

	public void setBuyPrice(String buyPrice) {
		this.buyPrice = buyPrice;
	}

	public String getBuyDevice() {
		return buyDevice;
	}

	public void setBuyDevice(String buyDevice) {
		this.buyDevice = buyDevice;
	}

	public String getWarrantyType() {
		return warrantyType;
	}

	public void setWarrantyType(String warrantyType) {
		this.warrantyType = warrantyType;
	}

	public String getRegionCode() {
		return regionCode;
	}

	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
	}

	
}
