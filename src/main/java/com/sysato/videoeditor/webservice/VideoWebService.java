/*
 * Builds the video requests: like, detail view, new-video registration, share tracking, listing a
 * user's uploads and deleting one. Each method assembles an HttpRequest with default headers and
 * query parameters. It hands the request to WebDataLoader together with a model class and a
 * request id from WebServiceConfigure. The reply goes to the caller's WebListener, which may be
 * null, as in VideoUtil.recordShareTrack.
 */
package com.sysato.videoeditor.webservice;

import com.sysato.videoeditor.data.WebServiceConfigure;
import com.sysato.videoeditor.model.GetVideoDetailModel;
import com.sysato.videoeditor.model.UploadVideoListModel;
import com.sysato.videoeditor.model.WebServiceBaseModel;
import com.sysato.web.HttpRequest;
import com.sysato.web.WebDataLoader;
import com.sysato.web.WebListener;

public class VideoWebService {

    private static final String DELETE_VIDEO = "http://api.example/api/video/mineDel.json";
    private static final String NEW_VIDEO_KEY = "http://api.example/api/video/new.json";
    private static final String VIEW_DETAIL_KEY = "http://api.example/api/video/view.json";
    private static final String LIKE_KEY = "http://api.example/api/video/like.json";
    private static final String UPLOAD_VIDEO_LIST_KEY = "http://api.example/api/video/mine.json";
    private static final String RECORD_SHARE_TRACK_KEY = "http://api.example/api/video/shareTrack.json";

    /**
     * POST that sends the device id and the video id; the reply is only parsed as the base model.
     */
    public static void like(String device_id, String id, WebListener listener) {
        HttpRequest httpRequest = HttpRequest.createDefaultRequest(LIKE_KEY).setMethod("POST")
                .setDefaultHeaders()
                .addQuery("device_id", device_id)
                .addQuery("id", id)
                ;
        WebDataLoader.loadWebData(httpRequest, WebServiceBaseModel.class, listener, WebServiceConfigure.LIKE_ID, null);
    }

    /**
     * GET request; the imei argument is sent under the name device_id.
     */
    public static void getViewDetail(String imei, String id, WebListener listener) {
        HttpRequest httpRequest = HttpRequest.createDefaultRequest(VIEW_DETAIL_KEY)
                .setDefaultHeaders()
                .addQuery("device_id", imei)
                .addQuery("id", id)
                ;
        WebDataLoader.loadWebData(httpRequest, GetVideoDetailModel.class, listener, WebServiceConfigure.GET_VIDEO_DETAIL_ID, null);
    }

    /**
     * Every field, including speed and cover, travels as a query string on a POST.
     * UserWebService.shareVideo uses the same endpoint as a multipart form with the cover as a
     * file, whereas here cover is only text.
     */
    public static void uploadNewVideoToService(String key, String facebook_id, String title, String mv_id,
                                                       String speed, String cover, WebListener listener) {
        HttpRequest httpRequest = HttpRequest.createDefaultRequest(NEW_VIDEO_KEY).setMethod("POST")
                .setDefaultHeaders()
                .addQuery("key", key)
                .addQuery("facebook_id", facebook_id)
                .addQuery("title", title)
                .addQuery("mv_id", mv_id)
                .addQuery("speed", speed)
                .addQuery("cover", cover)
                ;
        WebDataLoader.loadWebData(httpRequest, WebServiceBaseModel.class, listener, WebServiceConfigure.NEW_VIDEO_ID, null);
    }

    /**
     * platform is sent as given; VideoUtil always passes facebook with a null listener.
     */
    public static void recordShareTrack(String id,String platform, WebListener listener) {
        HttpRequest httpRequest = HttpRequest.createDefaultRequest(RECORD_SHARE_TRACK_KEY).setMethod("POST")
                .setDefaultHeaders()
                .addQuery("id", id)
                .addQuery("platform",platform);
        WebDataLoader.loadWebData(httpRequest, WebServiceBaseModel.class, listener, WebServiceConfigure.RECORD_SHARE_TRACK_KEY, null);
    }

    /**
     * GET request listing the uploads for one facebook_id, parsed as UploadVideoListModel.
     */
    public static void getUserUploadFilesList(String facebook_id, WebListener listener) {
        HttpRequest httpRequest = HttpRequest.createDefaultRequest(UPLOAD_VIDEO_LIST_KEY)
                .setDefaultHeaders()
                .addQuery("facebook_id", facebook_id);
        WebDataLoader.loadWebData(httpRequest, UploadVideoListModel.class, listener, WebServiceConfigure.UPLOAD_VIDEO_LIST_ID, null);
    }

    /**
     * POST that names both the owner facebook_id and the video_id to remove.
     */
    public static void deleteVideo(String facebook_id, String video_id, WebListener listener) {
        HttpRequest httpRequest = HttpRequest.createDefaultRequest(DELETE_VIDEO).setMethod("POST")
                .setDefaultHeaders()
                .addQuery("facebook_id", facebook_id)
                .addQuery("video_id", video_id)
                ;
        WebDataLoader.loadWebData(httpRequest, WebServiceBaseModel.class, listener, WebServiceConfigure.DELETE_VIDEO, null);
    }

}
