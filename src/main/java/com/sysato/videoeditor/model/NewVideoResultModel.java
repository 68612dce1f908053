/*
 * Maps the reply after a video is added. NewVideo carries id, title, mp4 and cover paths and a
 * share URL. NewVideoListener.addVideoSuccess receives that object, and the field hides the
 * inherited long data.
 */
package com.sysato.videoeditor.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class NewVideoResultModel extends WebServiceBaseModel {
    @JSONField(name = "data")
    public NewVideo data;

    @JSONType
    public static class NewVideo {
        @JSONField(name = "id")
        public String id;
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "mp4_path")
        public String mp4_path;
        @JSONField(name = "cover_path")
        public String cover_path;
        @JSONField(name = "share_url")
        public String share_url;
    }
}
