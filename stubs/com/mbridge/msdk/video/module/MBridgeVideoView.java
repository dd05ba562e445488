// Stand-in for the ad SDK's video view (the ad SDK is not rebuilt here): it puts the play click
// listener on its play control and logs, under the tag "MBridgeVideoView", each click source set
// and each event it receives.
package com.mbridge.msdk.video.module;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class MBridgeVideoView extends FrameLayout {
    final ClickSourceTracker clickSourceTracker = new ClickSourceTracker();

    public MBridgeVideoView(Context context, View playControl) {
        super(context);
        addView(playControl);
        playControl.setOnClickListener(new VideoPlayClickListener(new MBridgeVideoView$12(this)));
    }

    static void access$39400(MBridgeVideoView view, String event) {
        Log.i("MBridgeVideoView", "event " + event + " source " + view.clickSourceTracker.source);
    }

    static final class ClickSourceTracker {
        int source;

        void setTriggerClickSource(int source) {
            this.source = source;
        }
    }
}
