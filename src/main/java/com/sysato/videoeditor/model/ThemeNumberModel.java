/*
 * Maps theme_num and has_family as strings; it does not extend WebServiceBaseModel, so it has no
 * status or isSuccess.
 */
package com.sysato.videoeditor.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class ThemeNumberModel {
    @JSONField(name = "theme_num")
    public String themeNum;
    @JSONField(name = "has_family")
    public String has_family;
}
