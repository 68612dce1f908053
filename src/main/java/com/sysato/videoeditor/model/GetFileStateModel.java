/*
 * Server reply to a file-state query; fsize becomes the upload's resume offset.
 */
package com.sysato.videoeditor.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class GetFileStateModel extends WebServiceBaseModel {
    @JSONField(name = "fsize")
    public int fsize;
}
