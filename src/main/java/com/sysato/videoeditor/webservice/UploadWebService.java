/*
 * Wraps three upload endpoints: asking for a file key, sending bytes for a key at a given offset,
 * and querying a key's state. Key requests and state queries go through WebDataLoader's callback
 * path. uploadFile instead calls loadWebDataSync and returns the parsed model directly, so it
 * blocks the calling thread.
 */
package com.sysato.videoeditor.webservice;

import com.sysato.videoeditor.data.WebServiceConfigure;
import com.sysato.videoeditor.model.GetFileStateModel;
import com.sysato.videoeditor.model.NewFileKeyModel;
import com.sysato.videoeditor.model.WebServiceBaseModel;
import com.sysato.web.HttpRequest;
import com.sysato.web.WebDataLoader;
import com.sysato.web.WebListener;

public class UploadWebService {
	
	private static final String GET_FILE_UPLOAD_KEY = "http://api.example/api/fileUpload/new.json";
	private static final String UPLOAD_FILE = "http://api.example/api/fileUpload/receive.json";
	private static final String GET_FILE_STATE = "http://api.example/api/fileUpload/getFileState.json";
	
	/**
	 * The suffix is sent as a query parameter on a POST, and the reply is parsed as
	 * NewFileKeyModel.
	 */
	public static void getNewFileKey(String fileSuffix, WebListener listener) {
		HttpRequest httpRequest = HttpRequest.createDefaultRequest(GET_FILE_UPLOAD_KEY).setMethod("POST")
				.setDefaultHeaders()
				.addQuery("suffix", fileSuffix);
		WebDataLoader.loadWebData(httpRequest, NewFileKeyModel.class, listener, WebServiceConfigure.GET_FILE_UPLOAD_KEY_ID, null);
	}
	
	public static WebServiceBaseModel uploadFile(String key, long offset, int length, byte[] data) {
		
		// key and offset are joined into the URL by string concatenation rather than addQuery; for
		// key k and offset 8192, the URI ends with ?key=k&offset=8192.
		String uri = UPLOAD_FILE + "?key=" + key + "&offset=" + offset;
		HttpRequest httpRequest = HttpRequest.createDefaultRequest(uri).setMethod("POST")
				.setDefaultHeaders()
				.setBody(data, length);
		return (WebServiceBaseModel)WebDataLoader.loadWebDataSync(httpRequest, WebServiceBaseModel.class);
	}
	
	public static void getFileState(String key, WebListener listener) {
		HttpRequest httpRequest = HttpRequest.createDefaultRequest(GET_FILE_STATE)
				.setDefaultHeaders()
				.addQuery("key", key);
		WebDataLoader.loadWebData(httpRequest, GetFileStateModel.class, listener,  WebServiceConfigure.GET_FILE_STATE_ID, null);
	}
	
	

}
