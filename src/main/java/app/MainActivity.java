/*
 * The launcher Activity: one button that records the screen through ScreenRecorder. A tap asks for
 * the storage permission when it is missing, else for the system's screen-capture consent, whose
 * result hands the recorder its projection and starts it; a tap while recording stops it. onCreate
 * also applies the stored domain to UrlConfig.
 */
package app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.widget.Button;

import app.endpoint.UrlConfig;
import app.recorder.ScreenRecorder;
import util.PermissionUtil;

public class MainActivity extends Activity {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final int REQUEST_CAPTURE = 1;

    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UrlConfig.getInstance().updateDomain();
        button = new Button(this);
        button.setText("Record");
        button.setOnClickListener(v -> onTap());
        setContentView(button);
        // Its own object: an Activity implementing Callback would override Activity.onStart.
        ScreenRecorder.getInstance().setCallback(new ScreenRecorder.Callback() {
            @Override
            public void onProgress(long time) {
                button.setText(time / 1000 + " s");
            }

            @Override
            public void onError(Throwable throwable) {
                // Also called with null after a good stop.
                button.setText("Record");
            }

            @Override
            public void onStart() {
                button.setText("Stop");
            }
        });
    }

    private void onTap() {
        if (ScreenRecorder.getInstance().recording) {
            ScreenRecorder.getInstance().stop();
        } else if (!PermissionUtil.hasPermission(this, STORAGE)) {
            requestPermissions(new String[]{STORAGE}, 0);
        } else {
            MediaProjectionManager manager = getSystemService(MediaProjectionManager.class);
            startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MediaProjectionManager manager = getSystemService(MediaProjectionManager.class);
        MediaProjection projection = manager.getMediaProjection(resultCode, data);
        if (projection == null) {
            return;
        }
        // From SDK 34 a projection needs a callback before it makes a virtual display.
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                ScreenRecorder.getInstance().stop();
            }
        }, null);
        ScreenRecorder.getInstance().setProjection(projection);
        ScreenRecorder.getInstance().start();
    }
}
