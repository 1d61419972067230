/*
 * Plain holder of public fields: device details, two flags, a widget task count, task maps, a
 * version code and a key.
 */
package com.calvetia;

import java.util.List;
import java.util.Map;

public class UsageStat {
    public String deviceId;
    public String deviceName;
    public String osVersion;
    public boolean splashFlg;
    public boolean unlockFlg;
    public int widgetTaskSize;
    public List<Map<String, Object>> tasks;
    public int versionCode;
    public String apiKey;
}
