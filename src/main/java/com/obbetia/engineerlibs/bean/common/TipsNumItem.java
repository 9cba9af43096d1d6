/*
 * Mutable holder of four int counters with plain getters and setters. Each counter stays 0 until
 * its setter is called, so a freshly built item reads zero everywhere. No counter depends on
 * another, and they can be filled in any order.
 */
package com.obbetia.engineerlibs.bean.common;

/**
 * 首页各入口的未读/待办数量.
 */
public class TipsNumItem {

    private int ixiNum; // "ixi"
    private int installNum; // "repair-install"
    private int warrantyNum; // "warranty"
    private int messageNum; // "message"

    public int getIxiNum() {
        return ixiNum;
    }

    public void setIxiNum(int ixiNum) {
        this.ixiNum = ixiNum;
    }

    public int getInstallNum() {
        return installNum;
    }

    public void setInstallNum(int installNum) {
        this.installNum = installNum;
    }

    public int getWarrantyNum() {
        return warrantyNum;
    }

    public void setWarrantyNum(int warrantyNum) {
        this.warrantyNum = warrantyNum;
    }

    public int getMessageNum() {
        return messageNum;
    }

    public void setMessageNum(int messageNum) {
        this.messageNum = messageNum;
    }
}
