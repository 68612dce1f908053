/*
 * Requests the remote version record and the theme configuration, each a fixed JSON document that
 * WebDataLoader parses into its model and delivers to the given WebListener.
 */
package com.sysato.videoeditor.webservice;

import com.sysato.videoeditor.data.WebServiceConfigure;
import com.sysato.videoeditor.model.ThemeNumberModel;
import com.sysato.videoeditor.model.VersionInfoModel;
import com.sysato.web.HttpRequest;
import com.sysato.web.WebDataLoader;
import com.sysato.web.WebListener;

public class ConfigWebService {
	
	private static final String GET_VERSION_URL = "http://config.example/api/configurations/video_editor_version.json";
	public static final String GET_THEME_NEMBER_URL = "http://config.example/api/configurations/video_editor_configuration.json";
	
	/**
	 * Used by UpdateUtils.checkUpdate, whose listeners cast the result they receive to
	 * VersionInfoModel.
	 */
	public static void getVersionInfo(WebListener listener) {
		HttpRequest request = HttpRequest.createDefaultRequest(GET_VERSION_URL)
										.setDefaultHeaders();
		WebDataLoader.loadWebData(request, VersionInfoModel.class, listener, WebServiceConfigure.GET_VERDION_INFO_ID, null);
	}
	
	public static void getThemeNumber(WebListener listener) {
		HttpRequest request = HttpRequest.createDefaultRequest(GET_THEME_NEMBER_URL)
										.setDefaultHeaders();
		WebDataLoader.loadWebData(request, ThemeNumberModel.class, listener, WebServiceConfigure.GET_THEME_NUMBER_ID, null);
	}

	
}
