/*
 * Response model for the apps endpoint. fastjson binds the "message", "status" and "data" keys to
 * public fields, and each "data" element becomes a FamilyApp.
 */
package com.bravovio.family.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.sysato.web.annotations.MemoryCache;

@JSONType
@MemoryCache
public class FamilyApps {

    @JSONField(name = "message")
    public String message;
    @JSONField(name = "status")
    public String status;

    @JSONField(name = "data")
    public FamilyApp[] familyApp;

    @JSONType
    public static class FamilyApp {

        /**
         * One entry can list several package names.
         */
        @JSONField(name = "package_names")
        public String[] package_names;

        @JSONField(name = "md5")
        public String md5;

        @JSONField(name = "name")
        public String name;

        @JSONField(name = "icon_url")
        public String icon_url;

        @JSONField(name = "icon_url_gray")
        public String icon_url_gray;

        @JSONField(name = "click_url")
        public String click_url;
    }
}
