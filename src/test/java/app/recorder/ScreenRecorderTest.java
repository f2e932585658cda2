/*
 * Tests ScreenRecorder with no activity. reset replaces the singleton and grants storage;
 * giveProjection builds a projection from CaptureConsent data and hands it over. Tests then read
 * the recorder's package-visible fields and the Robolectric shadow of its MediaRecorder, covering
 * configure, the max-duration info, start's guards and stop while idle.
 */
package app.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import com.blankj.utilcode.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

import app.CaptureConsent;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecorderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ScreenRecorder recorder;

    @Before
    public void reset() {
        Utils.init(app);
        ScreenRecorder.instance = null;
        recorder = ScreenRecorder.getInstance();
        // Granted so the recorder runs as it would after MainActivity's permission check.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    private void giveProjection() {
        MediaProjection projection = app.getSystemService(MediaProjectionManager.class)
                .getMediaProjection(Activity.RESULT_OK, CaptureConsent.granted());
        // An empty callback is registered before the recorder gets the projection, as MainActivity
        // does, since from SDK 34 a projection needs one before it makes a virtual display.
        projection.registerCallback(new MediaProjection.Callback() { }, null);
        recorder.setProjection(projection);
    }

    @Test
    public void configureSetsSizeQualityAndBitRate() {
        giveProjection();
        // With landscape true the larger size is expected as the width, and the odd 1081 and 1921
        // come out one lower, as 1080 and 1920.
        recorder.configure(true, 1081, 1921, 2, 4000000);
        recorder.start();
        ShadowMediaRecorder encoder = shadowOf(recorder.recorder);
        assertEquals(1920, encoder.getVideoWidth());
        assertEquals(1080, encoder.getVideoHeight());
        assertEquals(4000000, encoder.getVideoEncodingBitRate());
        // The name carries the quality given to configure, here 2.
        assertTrue(recorder.fileName, recorder.fileName.matches("\\d{8}-\\d{6}_quality2\\.mp4"));
        assertTrue(encoder.getOutputPath().endsWith("/com.fxwff.yxh04/video/" + recorder.fileName));

        // Zeros leave quality, width and bit rate as they were, while landscape takes the false
        // given.
        recorder.configure(false, 0, 0, 0, 0);
        assertFalse(recorder.landscape);
        assertEquals(2, recorder.getQuality());
        assertEquals(1920, recorder.width);
        assertEquals(4000000, recorder.bitRate);
    }

    @Test
    public void maxDurationInfoStopsRecording() {
        giveProjection();
        recorder.start();
        assertTrue(recorder.recording);
        // 800 is MediaRecorder's max-duration-reached info code; the listener must stop the
        // recording and release the MediaRecorder.
        shadowOf(recorder.recorder).getInfoListener().onInfo(recorder.recorder, 800, 0);
        assertFalse(recorder.recording);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder.recorder).getState());
    }

    @Test
    public void startWithoutProjectionOrWhileRecordingDoesNothing() {
        // Without a projection start makes no MediaRecorder.
        recorder.start();
        assertNull(recorder.recorder);
        giveProjection();
        recorder.start();
        Object running = recorder.recorder;
        // Starting again while recording must keep the running MediaRecorder, not make a new one.
        recorder.start();
        assertSame(running, recorder.recorder);
    }

    @Test
    public void stopWhileNotRecordingSendsNothing() {
        StringBuilder calls = new StringBuilder();
        recorder.setCallback(new ScreenRecorder.Callback() {
            public void onProgress(long time) { calls.append("progress "); }
            public void onError(Throwable throwable) { calls.append("error "); }
            public void onStart() { calls.append("start "); }
        });
        // Stop while idle calls no callback, not even the onError(null) of a good stop, and sends
        // no scan broadcast.
        recorder.stop();
        assertEquals("", calls.toString());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
