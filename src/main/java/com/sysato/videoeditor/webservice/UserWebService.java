/*
 * Builds two user requests: a login over https that carries the account fields as query
 * parameters, and a video share sent as a multipart form with a cover image file. Both run through
 * WebDataLoader and report to the given WebListener.
 */
package com.sysato.videoeditor.webservice;

import com.sysato.videoeditor.data.WebServiceConfigure;
import com.sysato.videoeditor.model.NewVideoResultModel;
import com.sysato.videoeditor.model.WebServiceBaseModel;
import com.sysato.web.HttpRequest;
import com.sysato.web.WebDataLoader;
import com.sysato.web.WebListener;

import java.io.File;

public class UserWebService {
	
	private static final String USER_LOGIN_KEY = "https://api.example/api/users/login.json";
	private static final String USER_SHARE_KEY = "http://api.example/api/video/new.json";

	
	/**
	 * All four account values are sent as query parameters on a POST, and the reply is parsed only
	 * as the base model.
	 */
	public static void userLogin(String facebook_id, String avata, String username, String facebook_token, WebListener listener) {
		HttpRequest request = HttpRequest.createDefaultRequest(USER_LOGIN_KEY)
				.setDefaultHeaders()
				.setMethod("POST")
				.addQuery("facebook_id", facebook_id)
				.addQuery("avata", avata)
				.addQuery("username", username)
				.addQuery("facebook_token", facebook_token);
		
		WebDataLoader.loadWebData(request, WebServiceBaseModel.class, listener, WebServiceConfigure.USER_LOGIN_ID, null);
	}

	/**
	 * image_path is wrapped in a File and attached as the cover part typed image/png. The title is
	 * encoded as GBK, and speed is sent as its decimal text, so 1.5f becomes "1.5".
	 * VideoWebService.uploadNewVideoToService posts to the same endpoint but sends these fields as
	 * query parameters.
	 */
	public static void shareVideo(String key, String facebook_id, String title, String mv_id, float speed, String image_path, WebListener listener) {
		File cover = new File(image_path);
		HttpRequest request = HttpRequest.createDefaultRequest(USER_SHARE_KEY)
                .setDefaultHeaders()
                .setMethod("POST")
                .addMultiPart("key", key)
                .addMultiPart("facebook_id", facebook_id)
                .addMultiPart("title", title, "GBK")
                .addMultiPart("mv_id", mv_id)
                .addMultiPart("speed", String.valueOf(speed))
                .addMultiPart("cover", cover, "image/png");
                
		WebDataLoader.loadWebData(request, NewVideoResultModel.class, listener, WebServiceConfigure.USER_SHARE_VIDEO_ID, null);
	}
	

	
}
