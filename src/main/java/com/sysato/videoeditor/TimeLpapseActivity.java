/*
 * Shows the time-lapse speed widget and a close button that finishes the screen.
 */
package com.sysato.videoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;

import com.sysato.videoeditor.widget.TimelpapseWidget;

public class TimeLpapseActivity extends BaseActivity {
    
    private ImageButton mIbtn_Close;
    private TimelpapseWidget widget;

    /**
     * Messages are ignored on this screen.
     */
    @Override
    protected void handleMessage(Message msg) {
        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timelpapse);
        // The close button is wired in onCreate right after the layout is set, while the widget
        // itself is looked up in initView.
        mIbtn_Close = (ImageButton) findViewById(R.id.shoot_close);
        mIbtn_Close.setOnClickListener(closeListener);
    }
    
    @Override
    protected void initView() {
        widget = (TimelpapseWidget) findViewById(R.id.timelpapse_widget);
    }
    
    @Override
    protected void initData() {
        Intent data = getIntent();
        // Speed comes from the caller under CURRENT_SPEED. 1 is used when the extra is absent,
        // and the widget also receives this activity.
        widget.setCurrentSpeed(this, data.getFloatExtra(FilterActivity.CURRENT_SPEED, 1f));
    }
    
    /**
     * Closing only finishes this screen and sets no result.
     */
    private View.OnClickListener closeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };
    
    @Override
    protected void onResume() {
        super.onResume();
    }

}
