/*
 * Fetches one page of the shared video list and parses it as GetSquareVideoModel.
 */
package com.sysato.videoeditor.webservice;

import android.os.Bundle;

import com.sysato.videoeditor.data.WebServiceConfigure;
import com.sysato.videoeditor.model.GetSquareVideoModel;
import com.sysato.web.HttpRequest;
import com.sysato.web.WebDataLoader;
import com.sysato.web.WebListener;

public class WebService {
	
	private static final String GET_SQUARE_VIDEO_KEY = "http://api.example/api/video.json";
	
	/**
	 * Despite its name, this loads the video list: offset is sent as the page parameter, and
	 * bundle is passed on to the loader.
	 */
	public static void getFileUploadKey(int offset, WebListener listener, Bundle bundle) {
		HttpRequest httpRequest = HttpRequest.createDefaultRequest(GET_SQUARE_VIDEO_KEY).setDefaultHeaders()
	                    .addQuery("page", offset);
		WebDataLoader.loadWebData(httpRequest, GetSquareVideoModel.class, listener, WebServiceConfigure.GET_SQUARE_VIDEO_ID, bundle);
	}
}
