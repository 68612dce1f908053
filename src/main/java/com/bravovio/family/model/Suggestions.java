/*
 * Response model for the suggestions endpoint, with the same message, status and data layout as
 * FamilyApps. Each "data" element becomes a Suggestion.
 */
package com.bravovio.family.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.sysato.web.annotations.MemoryCache;

@JSONType
@MemoryCache
public class Suggestions {

    @JSONField(name = "message")
    public String message;
    @JSONField(name = "status")
    public String status;

    @JSONField(name = "data")
    public Suggestion[] suggestion;

    public static class Suggestion {

        @JSONField(name = "md5")
        public String md5;

        @JSONField(name = "name")
        public String name;

        @JSONField(name = "image_url")
        public String image_url;

        @JSONField(name = "description")
        public String description;

        @JSONField(name = "click_url")
        public String click_url;
    }
}
