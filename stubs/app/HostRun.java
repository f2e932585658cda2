/*
 * The host run: stands in for a device. Starts MainActivity as the launcher does, taps its button,
 * grants the storage permission as the user would, answers the consent with CaptureConsent, lets
 * the main looper run -Dseconds (3 by default), taps again, and prints what the button shows after
 * each step and the file that the media-scanner broadcast names. Run: mvn -B test -Dtest=HostRun
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HostRun {
    @Test
    public void run() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Button button = (Button) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("started: " + button.getText());
        button.performClick();
        System.out.println("asked for: " + shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        button.performClick();
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, CaptureConsent.granted());
        System.out.println("consent given: " + button.getText());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Integer.getInteger("seconds", 3)));
        System.out.println("recording: " + button.getText());
        button.performClick();
        System.out.println("stopped: " + button.getText());
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        System.out.println("recorded: " + broadcasts.get(broadcasts.size() - 1).getData());
    }
}
