/*
 * Reply granting a new upload key; the uploader takes its second separator-split segment as the
 * file name.
 */
package com.sysato.videoeditor.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class NewFileKeyModel extends WebServiceBaseModel {
    @JSONField(name = "key")
    public String key;
}
