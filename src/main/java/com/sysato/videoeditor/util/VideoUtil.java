/*
 * Sends a shared video's metadata to the server, turns the reply into success or error callbacks
 * on a NewVideoListener, and records share events.
 */
package com.sysato.videoeditor.util;

import android.os.Bundle;

import com.sysato.videoeditor.global.Setting;
import com.sysato.videoeditor.model.NewVideoResultModel;
import com.sysato.videoeditor.webservice.UserWebService;
import com.sysato.videoeditor.webservice.VideoWebService;
import com.sysato.web.WebListener;

public class VideoUtil {
	
	/**
	 * Setting.sFacebookId is read at call time, and the theme argument is sent as mv_id.
	 */
	public static void newVideo(String key, String title, String theme, float speed, String imgPath, NewVideoListener mListener) {
			UserWebService.shareVideo(key, Setting.sFacebookId, title, theme, speed, imgPath, new VideoWebListener(mListener));
	}
	
	/**
	 * The platform is always facebook and no listener is attached, so the reply is ignored.
	 */
	public static void recordShareTrack(String key) {
		VideoWebService.recordShareTrack(key,"facebook",null);
		
	}
	
	private static class VideoWebListener implements WebListener {
		
		private NewVideoListener mListener;
		
		public VideoWebListener(NewVideoListener listener) {
			mListener = listener;
		}

		@Override
		public void onDataLoadFinished(int service, Bundle params,
				Object data) {
			// A null reply becomes the error "network error"; a parsed reply reports r.data on
			// success or r.message otherwise, and a null mListener silences both.
			if (data != null) {
				NewVideoResultModel r = (NewVideoResultModel)data;
				if (r.isSuccess()) {
					if (mListener != null) {
						mListener.addVideoSuccess(r.data);
					}
				} else {
					if (mListener != null) {
						mListener.addVideoError(r.message);
					}
				}
			} else {
				if (mListener != null) {
					mListener.addVideoError("network error");
				}
			}
			
		}
		
	}

}
