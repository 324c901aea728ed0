/*
 * Guest login fields: the device id and Build.MODEL, turned into form fields by BeanMapper.
 */
package com.dropbox.mfsdk.utils;

import android.content.Context;
import android.os.Build;

public class DeviceInfo {
    public String device_id;
    public String model = Build.MODEL;

    public static DeviceInfo get(Context context) {
        DeviceInfo info = new DeviceInfo();
        info.device_id = DeviceId.get(context);
        return info;
    }
}
