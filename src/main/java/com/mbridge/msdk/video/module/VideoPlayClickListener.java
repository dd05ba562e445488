/*
 * Handles a click on a video play control by recording whether a text view or another view was
 * tapped, then forwarding a "video_play_click" event to the enclosing MBridgeVideoView.
 */
package com.mbridge.msdk.video.module;

import android.view.View;
import android.widget.TextView;

import com.mbridge.msdk.widget.BaseClickListener;

final class VideoPlayClickListener extends BaseClickListener {
    /**
     * Enclosing instance; its this$0 is the video view whose click tracker and handler are used.
     */
    final /* synthetic */ MBridgeVideoView$12 outer;

    VideoPlayClickListener(MBridgeVideoView$12 outer) {
        this.outer = outer;
    }

    // Text views report click source 1, any other view reports 2
    @Override
    protected final void onViewClick(View v) {
        if (v instanceof TextView) {
            this.outer.this$0.clickSourceTracker.setTriggerClickSource(1);
        } else {
            this.outer.this$0.clickSourceTracker.setTriggerClickSource(2);
        }
        // Runs after the click source has been recorded.
        MBridgeVideoView.access$39400(this.outer.this$0, "video_play_click");
    }
}
