/*
 * Holds one set of filter choices (a status, check and active code plus a day window) and turns
 * each into a display label. The three codes share one scheme, 0, 1 or 2, where 2 means all. The
 * day field should take only the counts getDayName knows; other values are stored but show as an
 * error label.
 */
package com.obbetia.engineer.bean.transRegion;

import java.io.Serializable;

public class AHSettingBean implements Serializable {
    private static long serialVersionUID = 1L;

    private int statusType = 0;         // 已完单: 0; // 未完单: 1; // 所有: 2
    private int checkType = 0;
    private int activeType = 0;
    private int day = 3;

    /**
     * A new bean starts with every code at 2 (all), overriding the 0 initializers, and with the
     * 3-day window from the field default.
     */
    public AHSettingBean() {
        statusType = 2; // 所有
        checkType = 2;
        activeType = 2;
    }

    public int getStatusType() {
        return statusType;
    }

    public int getCheckType() {
        return checkType;
    }

    public void setCheckType(int checkType) {
        this.checkType = checkType;
    }

    public int getActiveType() {
        return activeType;
    }

    public void setActiveType(int activeType) {
        this.activeType = activeType;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setStatusType(int statusType) {
        this.statusType = statusType;
    }


    public String getStatusName() {
        switch (statusType) {
            case 0:
                return "已完单";
            case 1:
                return "未完单";
            case 2:
                return "所有";
            default:
                return "error-status";
        }
    }

    /**
     * Month labels use fixed day counts: 31 shows as one month, 62 as two and 93 as three. Any
     * other count, such as 30, gets error-day.
     */
    public String getDayName() {
        switch (day) {
            case 3:
                return "3天";
            case 7:
                return "7天";
            case 15:
                return "15天";
            case 31:
                return "1个月";
            case 62:
                return "2个月";
            case 93:
                return "3个月";
            default:
                return "error-day";
        }
    }

    public String getCheckName() {
        switch (checkType) {
            case 0:
                return "已核查";
            case 1:
                return "未核查";
            case 2:
                return "所有";
            default:
                return "error-check";
        }
    }


    public String getActiveName() {
        switch (activeType) {
            case 0:
                return "已激活";
            case 1:
                return "未激活";
            case 2:
                return "所有";
            default:
                return "error-active";
        }
    }
}
