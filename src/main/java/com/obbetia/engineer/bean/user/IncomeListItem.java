/*
 * Plain holder for one list entry: inComeNum, inComeName, inComeAddr, inComeMoney, inComeDate,
 * orderId, orderStatus and orderType as strings plus one flag. It has plain accessors and is not
 * marked Serializable.
 */
package com.obbetia.engineer.bean.user;

public class IncomeListItem {
   private String inComeNum;
   private String inComeName;
   private String inComeAddr;
   /**
    * Money and date are kept as text, so this bean does no number or date parsing; formatting and
    * arithmetic are up to the code that sets or reads them.
    */
   private String inComeMoney;
   private String inComeDate;
   /**
    * The flag's accessors are isGive and setGive, so property-based tools see a property named
    * give, not isGive.
    */
   private boolean isGive;
   private String orderId;
   private String orderStatus;
   private String orderType;

    public String getInComeNum() {
        return inComeNum;
    }

    public void setInComeNum(String inComeNum) {
        this.inComeNum = inComeNum;
    }

    public String getInComeName() {
        return inComeName;
    }

    public void setInComeName(String inComeName) {
        this.inComeName = inComeName;
    }

    public String getInComeAddr() {
        return inComeAddr;
    }

    public void setInComeAddr(String inComeAddr) {
        this.inComeAddr = inComeAddr;
    }

    public String getInComeMoney() {
        return inComeMoney;
    }

    public void setInComeMoney(String inComeMoney) {
        this.inComeMoney = inComeMoney;
    }

    public boolean isGive() {
        return isGive;
    }

    public void setGive(boolean give) {
        isGive = give;
    }

    public String getInComeDate() {
        return inComeDate;
    }

    public void setInComeDate(String inComeDate) {
        this.inComeDate = inComeDate;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }
}
