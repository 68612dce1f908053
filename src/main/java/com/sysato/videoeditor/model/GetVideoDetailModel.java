/*
 * Maps the reply for one video's details. It has the status fields from the base model plus a
 * single Data object. Data keeps ids, timestamps and paths as strings, is_like as a boolean and
 * like_count as an int, each bound to the JSON key in its annotation.
 */
package com.sysato.videoeditor.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class GetVideoDetailModel extends WebServiceBaseModel {
    /**
     * This object field hides the base class's long data field of the same name. Code that holds a
     * GetVideoDetailModel reference therefore sees the object.
     */
    @JSONField(name = "data")
    public Data data;

    @JSONType
    public static class Data {
        @JSONField(name = "id")
        public String id;
        @JSONField(name = "file_md5")
        public String file_md5;
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "cover")
        public String cover;
        @JSONField(name = "create_at")
        public String create_at;
        @JSONField(name = "username")
        public String username;
        @JSONField(name = "avata")
        public String avata;
        @JSONField(name = "is_like")
        public boolean is_like;
        @JSONField(name = "share_url")
        public String share_url;
        @JSONField(name = "like_count")
        public int like_count;
        @JSONField(name = "mp4_path")
        public String mp4_path;
    }
}
