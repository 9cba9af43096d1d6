// Stand-in for the Umeng push SDK: told the device token once the agent is registered.
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onRegistered(String deviceToken);
}
