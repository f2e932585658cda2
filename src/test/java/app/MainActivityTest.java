/*
 * Drives MainActivity under Robolectric through its single button. Each test replaces the
 * ScreenRecorder singleton and builds a fresh activity, then checks the button text, the
 * recorder's state, the permission request or the media-scanner broadcast that names the finished
 * file. answerConsent is the shared path: it grants storage, taps, and answers the consent
 * activity the tap started, which reaches onActivityResult.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.blankj.utilcode.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

import app.recorder.ScreenRecorder;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    private MainActivity activity;
    private Button button;

    @Before
    public void start() {
        // utilcodex needs the application before the activity is built, since onCreate reaches
        // UrlConfig, whose settings are read through SPUtils.
        Utils.init(RuntimeEnvironment.getApplication());
        // A null instance makes getInstance build a new recorder, so recording state and the
        // callback from an earlier test do not carry over; onCreate then sets its callback on the
        // new one.
        ScreenRecorder.instance = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setContentView put only the button in the content frame, so it is child 0.
        button = (Button) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Storage is granted first so the tap takes onTap's consent branch; the next intent started
     * for a result is the capture intent, and receiveResult hands resultCode and data to
     * onActivityResult.
     */
    private void answerConsent(int resultCode, Intent data) {
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        button.performClick();
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, resultCode, data);
    }

    @Test
    public void recordsAndBroadcastsTheFile() {
        assertEquals("Record", button.getText());
        answerConsent(Activity.RESULT_OK, CaptureConsent.granted());
        assertEquals("Stop", button.getText());
        // Three seconds of looper time let progress reports run; onProgress divides milliseconds
        // by 1000, so 3000 shows "3 s".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("3 s", button.getText());

        // A tap while recording calls stop, and the onError(null) that follows a good stop puts
        // "Record" back.
        button.performClick();
        assertEquals("Record", button.getText());
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        Intent scan = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
        String dir = "file://" + Environment.getExternalStorageDirectory() + "/com.fxwff.yxh04/video/";
        // With no configure call the file name is expected to carry quality1.
        assertTrue(scan.getDataString(), scan.getDataString().matches(dir + "\\d{8}-\\d{6}_quality1\\.mp4"));
    }

    @Test
    public void refusedConsentRecordsNothing() {
        // A cancelled result gives no projection, so onActivityResult returns before start and no
        // MediaRecorder is made.
        answerConsent(Activity.RESULT_CANCELED, null);
        assertFalse(ScreenRecorder.getInstance().recording);
        assertNull(ScreenRecorder.getInstance().recorder);
        assertEquals("Record", button.getText());
    }

    @Test
    public void tapWithoutStoragePermissionAsksForIt() {
        // Without the grant, onTap asks for storage with request code 0 and starts no consent
        // activity.
        button.performClick();
        assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
