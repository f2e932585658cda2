/*
 * Records a MediaProjection's screen into a timestamped MP4 file through a MediaRecorder fed by a
 * VirtualDisplay. Callers set a projection and may call configure for size, quality and bit rate,
 * then call start, which prepares the recorder, attaches a virtual display to its input surface
 * and begins encoding. A main-looper Handler ticks once a second while recording to report
 * progress through the Callback. stop ends encoding, releases the display and broadcasts the file
 * to the media scanner. All state lives in one lazily created shared instance and its public
 * fields.
 */
package app.recorder;

import android.Manifest;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

import util.PermissionUtil;
import util.StoragePaths;

public class ScreenRecorder {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    public static volatile ScreenRecorder instance;

    /**
     * MODE_IDLE and MODE_ACTIVE also serve as Handler message codes: 1 resets the counter and 2 is
     * a progress tick.
     */
    public static final int MODE_IDLE = 1;
    public static final int MODE_ACTIVE = 2;
    public static final int MODE_STOPPED = 3;

    public Callback callback;
    public MediaProjection projection;
    public String outputPath = "";
    public MediaRecorder recorder;
    public int width = 1080;
    public int height = 1920;
    /**
     * 0x200000 is 2,097,152 bits per second, kept unless configure passes a nonzero bit rate.
     */
    public int bitRate = 0x200000;
    public VirtualDisplay virtualDisplay;
    public boolean recording = false;
    public boolean landscape;

    public final int stateIdle = MODE_IDLE;
    public final int stateActive = MODE_ACTIVE;
    public String fileName = "";
    /**
     * Grows by 1000 per tick, so onProgress receives 1000, 2000, 3000 and so on, in milliseconds.
     */
    public int elapsedMillis = 0;
    public int quality = 1;
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Ticks reschedule themselves only while recording is true and a callback is set, so
            // the loop ends on the first tick after stop.
            switch (msg.what) {
                case MODE_IDLE -> {
                    elapsedMillis = 0;
                    handler.removeMessages(MODE_ACTIVE);
                    handler.sendEmptyMessageDelayed(MODE_ACTIVE, 1000);
                }
                case MODE_ACTIVE -> {
                    if (recording && callback != null) {
                        callback.onProgress(elapsedMillis += 1000);
                        handler.sendEmptyMessageDelayed(MODE_ACTIVE, 1000);
                    }
                }
            }
        }
    };

    public static ScreenRecorder getInstance() {
        if (instance == null) {
            synchronized (ScreenRecorder.class) {
                if (instance == null) {
                    instance = new ScreenRecorder();
                }
            }
        }
        return instance;
    }

    // 800/801: max duration or max file size reached
    private void onRecordInfo(MediaRecorder recorder, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
                || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            stop();
        }
    }

    private void onRecordError(MediaRecorder recorder, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN || what == MediaRecorder.MEDIA_ERROR_SERVER_DIED) {
            stop();
        }
    }

    public void createVirtualDisplay() {
        try {
            // Uses the same width and height as the recorder and renders into the recorder's
            // surface, so prepareRecorder must run first.
            virtualDisplay = projection.createVirtualDisplay(
                    "VirtualScreen", width, height, 1, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    recorder.getSurface(), null, null);
        } catch (Exception e) {
            // A failure is logged and thrown on to start, which reports it instead of recording.
            e.printStackTrace();
            throw new IllegalStateException(e);

        }
    }

    public int getQuality() {
        return quality;
    }

    public String getOutputDir() {
        // Returns null when write permission is missing or the directory can't be created.
        if (!PermissionUtil.hasPermission(Utils.getApp(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return null;
        }

        String outputDir = StoragePaths.getExternalRoot() + "/com.fxwff.yxh04/video/";
        File dir = new File(outputDir);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }
        return outputDir;
    }

    public void prepareRecorder() {
        // Odd sizes are rounded down to even, e.g. 1081x1921 becomes 1080x1920, since H.264
        // encoders commonly need even dimensions.
        if (width % 2 == 1) {
            width--;
        }
        if (height % 2 == 1) {
            height--;
        }
        // In landscape the larger side becomes the width: 1080x1920 turns into 1920x1080.
        if (landscape && width < height) {
            int temp = width;
            width = height;
            height = temp;
        }
        recorder = new MediaRecorder();
        recorder.setOnInfoListener(this::onRecordInfo);
        recorder.setOnErrorListener(this::onRecordError);
        // MediaRecorder needs the source, then the output format, then file, size and encoder
        // before prepare; another order throws IllegalStateException.
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // The name is a date-time stamp, then "_quality" with the quality number, then ".mp4".
        fileName = new SimpleDateFormat("yyyyMMdd-HHmmss").format(System.currentTimeMillis()) + "_quality" + quality + ".mp4";
        String outputDir = getOutputDir();
        if (outputDir == null) {
            throw new IllegalStateException("No output directory");
        }
        outputPath = outputDir + fileName;
        recorder.setOutputFile(outputPath);
        recorder.setVideoSize(width, height);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setVideoEncodingBitRate(bitRate);
        recorder.setVideoFrameRate(18);
        // Limits are 60,000 ms (one minute) and 104,857,600 bytes (100 MiB); reaching either sends
        // info 800 or 801, which calls stop.
        recorder.setMaxDuration(60000);
        recorder.setMaxFileSize(104857600L);
        try {
            recorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // start still runs after a failed prepare; its createVirtualDisplay then throws and is
            // caught there.
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * A zero width, height, quality or bit rate keeps the current value, so
     * configure(false, 0, 0, 0, 0) only clears landscape.
     */
    public void configure(boolean isLandscape, int width, int height, int quality, int bitRate) {
        landscape = isLandscape;
        if (quality != 0) {
            this.quality = quality;
        }
        if (width != 0) {
            this.width = width;
        }
        if (height != 0) {
            this.height = height;
        }
        if (bitRate != 0) {
            this.bitRate = bitRate;
        }
    }

    public void start() {
        // Does nothing without a projection or while recording, so a second recorder is never
        // created over a running one.
        if (projection == null || recording) {
            return;
        }
        try {
            prepareRecorder();
            createVirtualDisplay();
            recorder.start();
            // Set only after recorder.start succeeds, so a failed start leaves stop as a no-op.
            recording = true;
            if (callback != null) {
                callback.onStart();
            }
            if (handler != null) {
                handler.sendEmptyMessage(MODE_IDLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            recording = false;
            if (virtualDisplay != null) {
                virtualDisplay.release();
            }
            recorder.release();
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    public void setProjection(MediaProjection mediaProjection) {
        projection = mediaProjection;
    }

    public void stop() {
        if (!recording) {
            return;
        }
        // Cleared before stopping so a repeated stop call returns at once and progress ticks end.
        recording = false;

        try {
            recorder.stop();
            recorder.reset();
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(e);
            }
            // On failure the method returns before the media scanner broadcast.
            return;
        } finally {
            virtualDisplay.release();
            recorder.release();
        }
        if (callback != null) {
            callback.onError(null);
            // The path is rebuilt from getOutputDir and fileName, and the broadcast is sent only
            // when a callback is set.
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + getOutputDir() + fileName));
            Utils.getApp().sendBroadcast(intent);
        }
    }

    public interface Callback {
        void onProgress(long time);

        void onError(Throwable throwable);

        void onStart();
    }
}
