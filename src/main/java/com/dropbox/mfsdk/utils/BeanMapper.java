/*
 * Turns an object into a map by a JSON round trip; fields become keys.
 */
package com.dropbox.mfsdk.utils;

import com.alibaba.fastjson.JSON;

import java.util.Map;

public class BeanMapper {
    public static Map<String, Object> toMap(Object bean) {
        return JSON.parseObject(JSON.toJSONString(bean));
    }
}
