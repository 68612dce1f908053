/*
 * Maps the list of a user's uploaded videos: avata and username at the top level next to an array
 * of entries. Each entry keeps its id, name, cover and creation time as strings. Three booleans
 * mark which social networks it was shared to.
 */
package com.sysato.videoeditor.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class UploadVideoListModel extends WebServiceBaseModel{
	@JSONField(name = "data")
	public Data[] data;
	@JSONField(name = "avata")
	public String avata;
	@JSONField(name = "username")
	public String username;

	@JSONType
	public static class Data {
		@JSONField(name = "id")
		public String id;
		@JSONField(name = "video_name")
		public String video_name;
		@JSONField(name = "cover")
		public String cover;
		@JSONField(name = "created_at")
		public String created_at;
		@JSONField(name = "shared_to_facebook")
		public boolean shared_to_facebook;
		@JSONField(name = "shared_to_instagram")
		public boolean shared_to_instagram;
		@JSONField(name = "shared_to_twitter")
		public boolean shared_to_twitter;
	}
}
