/*
 * Maps a paged video list reply: total_page and an array of entries, each with title, cover,
 * numeric id and avata. The array field hides the base class's long data field, which has the same
 * JSON name.
 */
package com.sysato.videoeditor.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

import java.io.Serializable;

@JSONType
public class GetSquareVideoModel extends WebServiceBaseModel{
	@JSONField(name="total_page")
	public int total_page;
	@JSONField(name="data")
	public Data[] data;
	
	@JSONType
	public static class Data implements Serializable{
		@JSONField(name="title")
		public String title;
		@JSONField(name="cover")
		public String cover;
		@JSONField(name="id")
		public int id;
		@JSONField(name="avata")
		public String avata;
	}
}
