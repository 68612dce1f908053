/*
 * Common reply fields for the web service models; callers test isSuccess before reading the rest.
 */
package com.sysato.videoeditor.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class WebServiceBaseModel {
    @JSONField(name = "status")
    public String status;
    @JSONField(name = "message")
    public String message;
    @JSONField(name = "data")
    public long data;
    @JSONField(name = "timestamp")
    public long timestamp;

    /**
     * Case-sensitive match on "success". A null status gives false rather than throwing, since the
     * literal's equals is used.
     */
    public boolean isSuccess() {
        return "success".equals(status);
    }
}
