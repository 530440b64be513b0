// Stand-in for the Umeng push SDK's message (not served here): the custom payload and its extras.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public String custom;
    public Map<String, String> extra = new HashMap<String, String>();
}
