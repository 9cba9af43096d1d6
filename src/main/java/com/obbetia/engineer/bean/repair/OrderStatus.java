/*
 * Lists the order states, each paired with a display label. OrderBean builds its status constants
 * from getType, which returns the constant's name. The static getText maps a status name to its
 * label and returns an empty string for null, empty or unknown input.
 */
package com.obbetia.engineer.bean.repair;

public enum OrderStatus {
    ACCEPT("可抢单"),
    SEND("待服务"),
    SERVICEING("服务中"),
    SERVICED("已完成"),
    CANCEL("已取消"),
    REJECT("官方拒绝"),
    MCANCEL("官方取消"),
    ERROR("异常订单");

    private String text;

    private OrderStatus(String text){
        this.text = text;
    }

    public String getType() {
        return name();
    }

    public String getText() {
        return text;
    }

    /**
     * Exact, case-sensitive match on name(): "SEND" yields the SEND label, while "send" yields "".
     * Unlike valueOf, an unknown name returns "" instead of throwing IllegalArgumentException.
     */
    public static String getText(String t){
        String text = "";
        if(t == null || t.isEmpty()){
            return text;
        }

        for (OrderStatus o : OrderStatus.values()) {
            if(o.name().equals(t)){
                text = o.getText();
                break;
            }
        }
        return text;
    }
}
