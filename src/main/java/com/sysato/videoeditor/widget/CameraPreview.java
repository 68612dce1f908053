package com.sysato.videoeditor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/** The surface the camera draws its preview on. */
public class CameraPreview extends SurfaceView {

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
