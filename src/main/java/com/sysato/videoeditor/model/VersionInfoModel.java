/*
 * Maps an app version check reply. Every field is kept as a string and stays null until parsed.
 */
package com.sysato.videoeditor.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class VersionInfoModel {
    @JSONField(name = "forceupdate")
    public String isForceUpdate = null;
    @JSONField(name = "versioncode")
    public String mVersionCode = null;
    @JSONField(name = "version")
    public String mVersion = null;
    @JSONField(name = "downurl")
    public String mDownloadUrl = null;
    @JSONField(name = "whatisnew")
    public String mInformation = null;

    /**
     * Only the exact lower-case string "true" counts. Null, "TRUE" or any other text gives false,
     * because equals is called on the literal.
     */
    public boolean isForceUpdate() {
        return "true".equals(isForceUpdate);
    }
}
