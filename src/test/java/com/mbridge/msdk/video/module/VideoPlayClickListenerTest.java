/*
 * Checks that MBridgeVideoView's play-click listener, attached to the TextView or ImageView passed
 * to its constructor, logs each click in click order, with source 1 for the text view and source 2
 * for the image view.
 */
package com.mbridge.msdk.video.module;

import static org.junit.Assert.*;

import android.widget.ImageView;
import android.widget.TextView;

import com.fensatec.RobolectricApp;

import java.util.List;

import org.junit.Test;

public class VideoPlayClickListenerTest extends RobolectricApp {
    @Test
    public void playClickRecordsItsSourceThenHandsTheEventToTheVideoView() {
        TextView text = new TextView(app());
        ImageView image = new ImageView(app());
        new MBridgeVideoView(app(), text);
        new MBridgeVideoView(app(), image);

        text.performClick();
        image.performClick();

        assertEquals(List.of("event video_play_click source 1", "event video_play_click source 2"),
                logged("MBridgeVideoView"));
    }
}
