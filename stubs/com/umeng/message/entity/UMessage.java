// Stand-in for the Umeng push SDK: one push message, with its extra key/value pairs and custom text.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {

    public Map<String, String> extra = new HashMap<String, String>();

    public String custom;
}
