/*
 * Holds one business or service type option as an id and a name, each stored as set by the caller.
 */
package com.obbetia.engineer.bean.repair;

/**
 * 业务类型或服务(收费)类型选项.
 */
public class ServerType {

    private String id;
    private String bizName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setBizName(String bizName) {
        this.bizName = bizName;
    }
}
