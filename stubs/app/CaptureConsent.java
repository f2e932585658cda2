/*
 * Stand-in for the system's screen-capture consent dialog: the RESULT_OK data it hands back, a
 * Binder token for an IMediaProjection that does nothing, under EXTRA_MEDIA_PROJECTION.
 */
package app;

import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;

public final class CaptureConsent {
    public static Intent granted() {
        Binder token = new Binder();
        token.attachInterface(new IMediaProjection.Default(), "android.media.projection.IMediaProjection");
        return new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
    }
}
