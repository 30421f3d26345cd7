/*
 * Playback is driven through PlayerBinder. playTrack resets or creates the MediaPlayer and
 * prepares the file asynchronously. onPrepared then attaches an Equalizer to the player session
 * and a fresh Visualizer on the output mix, and starts playback. FFT callbacks go from
 * captureListener to a worker thread, where analyze turns the bytes into decibel bars for
 * spectrumListener. That listener averages the bars into a level, picks a color from a
 * LevelTracker, updates the UI through MusicController and sends a light context while playing.
 * updateTimer's callback clears lightOn through turnOffLight, the next non-dark color sets it
 * again, and completion advances by playMode.
 */
package com.oe.platform.android.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Binder;
import android.os.IBinder;

import com.oe.platform.android.recent.MusicController;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.dalvetec.utils.TaskScheduler;
import com.dalvetec.utils.Util;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.actions.ActContext;
import com.ws.up.frame.network.NetworkModels;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Bound service that plays the shared playlist through one MediaPlayer and turns the visualizer's
 * FFT data into colors sent to the light chosen with setDevice; deviceId -1 means no light is
 * chosen.
 */
public class MusicPlay extends Service {
    private static final String TAG = "MusicPlay";
    /**
     * Replaced in onCreate by MusicController.getMusicList(); trackIndex and previousIndex index
     * into it.
     */
    private List<MusicController.MusicInfo> playlist = new ArrayList();
    private MediaPlayer mediaPlayer;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;
    /**
     * 1 steps through the playlist in order with wrap-around, and 2 picks an index from the clock;
     * with any other value, playNext and playPrevious replay the current index.
     */
    private int playMode = 1;
    private int trackIndex;
    private int previousIndex = 0;
    private Visualizer visualizer;
    /**
     * -1 means no light; captureListener also requires the local network to know this short id
     * before it analyzes anything.
     */
    private int deviceId = -1;
    private int deviceType = -1;
    /**
     * Set once a visualizer has been built; onCompletion checks it before disabling.
     */
    private boolean visualizerReady = false;
    /**
     * lightOn is the state reported to MusicController listeners. colorActive records that a
     * non-dark color arrived since the last onPrepared, and turnOffLight acts only once it is set.
     */
    private boolean lightOn = true;
    private boolean colorActive = false;
    /**
     * Its callback hands turnOffLight to the main thread; start() is called on every prepare and
     * on every non-dark color while the light is on.
     */
    private Util.RepeatTimer updateTimer = new Util.RepeatTimer(-1L, 0L, 8000L, () -> {
        postLightOff();
    });

    public int getPlayMode() {
        return this.playMode;
    }

    /**
     * Modes are not validated; playMode describes how each value steers playNext and playPrevious.
     */
    private void setPlayMode(int playMode) {
        if (playMode != this.playMode) {
            this.playMode = playMode;
        }
    }

    /**
     * Positions past the track's duration are ignored, and nothing happens before a player exists.
     */
    public void seekTo(int msec) {
        if (this.mediaPlayer != null && msec <= this.mediaPlayer.getDuration()) {
            this.mediaPlayer.seekTo(msec);
        }
    }

    public boolean isPlaying() {
        return this.mediaPlayer != null && this.mediaPlayer.isPlaying();
    }

    public int getTrackIndex() {
        return this.trackIndex;
    }

    public int getCurrentPosition() {
        return this.mediaPlayer != null ? this.mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Builds the Visualizer listener, which is registered only later, in onPrepared.
     */
    public MusicPlay() {
        this.captureListener = new Visualizer.OnDataCaptureListener() {

            // The listener keeps at most one analysis per 120 ms; FFT callbacks in between
            // are dropped.
            Util.Gap gap = new Util.Gap(120L);
            private float[] values = null;

            // Runs on the worker thread chosen in onFftDataCapture.
            private void analyzeAsync(byte[] data) {
                analyze(data);
            }

            // Reads pairs of bytes 10 apart as re/im and turns each pair into decibels; an
            // all-zero pair gives 0.
            public void analyze(byte[] audioData) {
                // sample thins the loop for large captures: 1024 bytes give sample 4 and m = 102,
                // so bars 0, 4, ..., 100 are filled and the freq entries in between stay 0.
                int sample = audioData.length > 256 ? audioData.length / 256 : 1;
                // values keeps its array between calls and is reallocated only when a longer
                // capture arrives, at four floats per input byte.
                if (null == values || values.length < audioData.length * 4) {
                    values = new float[audioData.length * 4];
                }
                int m = audioData.length / 10;
                int[] freq = new int[m];
                for (int i = 0; i < m; i += sample) {
                    int re = audioData[10 * i];
                    int im = audioData[10 * i + 1];
                    int mag = re * re + im * im;
                    // Example: re = 3 and im = 4 give mag 25, and 10·log10(25) ≈ 13.98 is stored
                    // as 13.
                    freq[i] = mag > 0 ? (int) (10 * Math.log10(mag)) : 0; //求出频谱并进行分贝计算
                    // Each bar writes x = 40·i twice, a top y of 10 and a bottom y of 20 − 2·freq.
                    values[i * 4] = (10 * i * 4); //设置每一竖条的左上角x坐标
                    values[i * 4 + 2] = (10 * i * 4);
                    values[i * 4 + 1] = (10);
                    values[i * 4 + 3] = (10 -
                            (freq[i] * 2 - 10));
                }

                // Results go only to spectrumListener; when it is null, the computed bars are
                // dropped.
                if(MusicPlay.this.spectrumListener != null)
                    MusicPlay.this.spectrumListener.onSpectrum(values,freq);
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] fftData, int samplingRate) {

                // Analysis is queued only while playing and while the local network knows the
                // chosen device, and it runs on a worker thread rather than in this callback.
                if (gap.tryPass()
                        && MusicPlay.this.isPlaying()
                        && CoreData.getInstance().networkManager.getLocalNetwork() != null
                        && CoreData.getInstance().networkManager.getLocalNetwork().getDeviceInfoByShortId(deviceId) != null) {
                    TaskScheduler.worker().execute(() -> analyzeAsync(fftData));
                }
            }

            // Waveform capture is enabled in onPrepared, but its data is ignored.
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] audioData, int samplingRate) {
            }
        };
    }

    /**
     * Receives four floats per bar (two x coordinates, a top y and a bottom y) and the decibel
     * value of each bar.
     */
    public interface SpectrumListener
    {
        public void onSpectrum(float[] values,int[]freq);
    }

    Visualizer.OnDataCaptureListener captureListener;

    /**
     * Handle returned from onBind; each method forwards to the service, so all bound clients share
     * one player and one playlist position.
     */
    public class PlayerBinder extends Binder {

        public int getTrackIndex() {
            return MusicPlay.this.getTrackIndex();
        }

        public int getPlayMode() {
            return MusicPlay.this.getPlayMode();
        }

        public int getCurrentPosition() {
            return MusicPlay.this.getCurrentPosition();
        }

        public boolean isPlaying() {
            return MusicPlay.this.isPlaying();
        }

        /**
         * Throws IllegalArgumentException for a negative index; an index at or past the playlist
         * size does nothing.
         */
        public void playTrack(int num) throws IOException {
            MusicPlay.this.playTrack(num);
        }

        public void playNext() {
            MusicPlay.this.playNext();
        }

        public void setPlayMode(int mode) {
            MusicPlay.this.setPlayMode(mode);
        }

        public void playPrevious() {
            MusicPlay.this.playPrevious();
        }

        public void seekTo(int msec) {
            MusicPlay.this.seekTo(msec);
        }

        public void pausePlayback() {
            MusicPlay.this.pausePlayback();
        }

        public void resumePlayback() {
            MusicPlay.this.resumePlayback();
        }

        public void setDevice(int deviceId, int deviceType) {
            MusicPlay.this.setDevice(deviceId, deviceType);
        }

        /**
         * Reports the light state kept by spectrumListener and turnOffLight.
         */
        public boolean isLightOn() {
            return MusicPlay.this.lightOn;
        }
    }

    /**
     * Capability snapshot for one device, plus a static mode shared by all instances, including
     * the one in AudioAnalyzer's capture task, so setMode affects both the music and microphone
     * paths.
     */
    public static class LightConfig {

        /**
         * All capability flags start true and enabled starts false. With d and t both -1,
         * updateDevice returns early, so the config stays not ready until a real device is passed.
         */
        public LightConfig(int d, int t) {
            super();
            this.deviceId = -1;
            this.deviceType = -1;
            this.fullColor = true;
            this.dualColor = true;
            this.colorEnabled = true;
            this.enabled = false;
            this.updateDevice(d, t);
        }

        public static int getMode() {
            return LightConfig.mode;
        }

        /**
         * Only modes 0 to 4 are stored; any other value leaves the mode unchanged.
         */
        public static void setMode(int mode) {
            if(mode >= 0 && mode < 5){
                LightConfig.mode = mode;
            }
        }

        /**
         * Returns null when not ready, and brightness is floored at 0.01. Mode 2 negates the ratio
         * and then runs mode 3's branch, because case 2 has no break. Mode 0 takes the default
         * branch with 0.3 as the second argument, and mode 1 makes the same choices with 0.0.
         */
        public ActContext.RGBCWContext createContext(Util.UIColor c) {
            ActContext.RGBCWContext ctx = null;
            double ratio = c.getBrightness();
            if (ratio < 0.01) {
                ratio = 0.01;
            }

            if (this.isReady()) {
                switch (LightConfig.mode) {
                    case 2: {
                        ratio = -ratio;
                    }
                    case 3: {
                        if (this.fullColor) {
                            ctx = new ActContext.RGBCWContext(ratio, new double[]{1, 1, 1}, 2, 1);
                        } else if (this.dualColor) {
                            ctx = new ActContext.RGBCWContext(ratio, new double[]{0, 0, 0, 1, 1}, 2, 1);
                        } else {
                            ctx = new ActContext.RGBCWContext(ratio, new double[]{0, 0, 0, 1, 0}, 1, 1);
                        }
                        break;
                    }
                    default: {
                        if (this.fullColor) {
                            ctx = new ActContext.RGBCWContext(c, 0.3, 0.0);
                        } else if (this.dualColor) {
                            ctx = new ActContext.RGBCWContext(new Util.ColorXY(c.getHue(), c.getBrightness()), 0.3, 0.0);
                        } else {
                            ctx = new ActContext.RGBCWContext(new Util.ColorXY(0.0, c.getBrightness()), 0.3, 0.0);
                        }
                        break;
                    }
                    case 1: {
                        if (this.fullColor) {
                            ctx = new ActContext.RGBCWContext(c, 0.0, 0.0);
                        } else if (this.dualColor) {
                            ctx = new ActContext.RGBCWContext(new Util.ColorXY(c.getHue(), c.getBrightness()), 0.0, 0.0);
                        } else {
                            ctx = new ActContext.RGBCWContext(new Util.ColorXY(0.0, c.getBrightness()), 0.0, 0.0);
                        }
                        break;
                    }
                    case 4: {
                        // randomized colors
                        int r = new Random().nextInt() & Integer.MAX_VALUE;
                        if (this.fullColor) {
                            ratio = -ratio;
                            ctx = new ActContext.RGBCWContext(ratio,
                                    new double[]{r % 3 == 0 ? 1 : 0, r % 3 == 1 ? 1 : 0, r % 3 == 2 ? 1 : 0}, 1, 1);
                        } else if (this.dualColor) {
                            ratio = -ratio;
                            ctx = new ActContext.RGBCWContext(ratio,
                                    new double[]{0, 0, 0, r % 2 == 0 ? 1 : 0, r % 2 == 1 ? 1 : 0}, 1, 1);
                        } else {
                            ctx = new ActContext.RGBCWContext(-ratio,
                                    new double[]{0, 0, 0, 1, 0}, 1, 1);
                        }
                        break;
                    }
                }
            }
            return ctx;
        }

        /**
         * Flags are recomputed only when the id or type changes, so a call on every frame costs
         * just a comparison.
         */
        public void updateDevice(int d, int t) {
            if (this.deviceId == d && t == this.deviceType) {
                return;
            }
            this.deviceId = d;
            this.deviceType = t;
            this.fullColor = NetworkModels.DeviceCatalog.LightTypes.isRgbFamily(this.deviceType);
            this.dualColor = NetworkModels.DeviceCatalog.LightTypes.hasColdChannel(this.deviceType);
            this.colorEnabled = NetworkModels.DeviceCatalog.LightTypes.hasWhiteChannel(this.deviceType);
            this.enabled = NetworkModels.DeviceCatalog.LightTypes.isLight(t);
        }

        /**
         * Ready requires a type the catalog marks as a light and an id from 0 to Integer.MAX_VALUE
         * - 1.
         */
        public boolean isReady() {
            return this.enabled && this.deviceId >= 0 && this.deviceId < Integer.MAX_VALUE;
        }

        /**
         * Static: one mode for the whole process, 0 by default.
         */
        private static int mode;
        public int deviceId;
        public int deviceType;
        public boolean fullColor;
        public boolean dualColor;
        public boolean colorEnabled;
        public boolean enabled;
    }
    /**
     * Turns each spectrum into a light update. Its LevelTracker and LightConfig persist across
     * calls. The LightConfig starts from the service's ids at field initialization, normally -1
     * and -1, so it stays not ready until setDevice is called.
     */
    private SpectrumListener spectrumListener = new SpectrumListener() {

        private LevelTracker levelTracker = new LevelTracker();
        private LightConfig lightConfig = new LightConfig(deviceId, deviceType);

        @Override
        public void onSpectrum(float[] values, int[] freq) {
            lightConfig.updateDevice(MusicPlay.this.deviceId, MusicPlay.this.deviceType);
            if (!lightConfig.isReady())
                return;
            double sum = 0;
            for (int v : freq) {
                sum += v;
            }
            // An empty freq array gives 0/0 = NaN.
            sum = sum / freq.length;
            Util.UIColor c = levelTracker.nextColor(sum);
            // Brightness above 1e-7 counts as a non-dark color. It marks colorActive and either
            // restarts updateTimer, or, if turnOffLight had cleared lightOn, turns the state back
            // on without starting the timer.
            if(c.getBrightness() > 0.0000001) {
                colorActive = true;
                if(lightOn) {
                    // postpone turning the light off
                    updateTimer.start();
                } else {
                    // turn on the light
                    lightOn = true;
                    // notify listeners
                    MusicController.notifyListenersState(lightOn);
                }
            }
            // While the light is off, no UI color is shown and nothing is sent.
            if(!lightOn)
                return;

            // update UI
            MusicController.notifyColor(c);
            // The context is sent only while playing.
            if (MusicPlay.this.isPlaying()) {
                NetworkUiHelper.sendContext(deviceId, lightConfig.createContext(c));
            }
        }
    };

    /**
     * Hands turnOffLight to AppHelper.postToMainThread instead of running it on the timer's
     * thread.
     */
    private void postLightOff() {
        AppHelper.postToMainThread(() -> {
            turnOffLight();
        });
    }

    /**
     * Switches off only after a non-dark color has been seen since the last prepare, and only
     * while playback runs, so a silent track or a paused player keeps the reported state on.
     */
    private void turnOffLight() {
        if(colorActive && isPlaying()){
            lightOn = false;
            MusicController.notifyListenersState(lightOn);
        }
    }

    /**
     * The player is reused: reset returns it to the idle state that setDataSource requires. The
     * listeners are attached before prepareAsync so that onPrepared and onCompletion fire for this
     * track, and playback itself begins in onPrepared.
     */
    private void playTrack(final int track_num) throws IOException {
        try {
            if (this.playlist != null) {
                if (track_num < this.playlist.size()) {
                    if (track_num < 0) {
                        throw new IllegalArgumentException("Negative number is not allowed !");
                    }
                    // previousIndex keeps the index held before this call, for
                    // MusicController.notifyProgress.
                    this.previousIndex = this.trackIndex;
                    this.trackIndex = track_num;
                    if (this.mediaPlayer == null) {
                        this.mediaPlayer = new MediaPlayer();
                    }
                    this.mediaPlayer.reset();
                    this.mediaPlayer.setDataSource(this.playlist.get(track_num).path);
                    this.mediaPlayer.setOnPreparedListener(this.preparedListener);
                    this.mediaPlayer.setOnCompletionListener(this.completionListener);
                    this.mediaPlayer.prepareAsync();

                    MusicController.notifyProgress(previousIndex, MusicPlay.this.trackIndex);
                }
            }
        }catch (Throwable t){
            throw t;
        }
    }

    /**
     * Runs when prepareAsync completes. Any old visualizer is disabled and released before a new
     * one is made on session 0, the output mix. The new one uses the largest capture size and half
     * the maximum capture rate, with both waveform and FFT capture. A failure there is logged and
     * playback still starts. The light state is then reset: lightOn true, colorActive false, and
     * updateTimer restarted.
     */
    private void onPrepared(MediaPlayer player) {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // set up the equalizer and a new visualizer
        try {
            int sessionId = mediaPlayer.getAudioSessionId();
            Equalizer equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
            equalizer.setEnabled(true);
            if (this.visualizer != null) {
                this.visualizer.setEnabled(false);
                this.visualizer.release();
            }
            this.visualizer = new Visualizer(0);
            int rang = Visualizer.getCaptureSizeRange()[1];
            this.visualizer.setCaptureSize(rang);
            int rat = Visualizer.getMaxCaptureRate() / 2;
            this.visualizer.setDataCaptureListener(this.captureListener, rat, true, true);
            this.visualizer.setEnabled(true);
            visualizerReady = true;
        } catch (Throwable e) {
            CoreData.openErrorLog(e);
            e.printStackTrace();
        }
// -------- make sure the visualizer is enabled --------
        if (this.visualizer != null) {
            if(!this.visualizer.getEnabled())
                this.visualizer.setEnabled(true);
        }

        this.mediaPlayer.start();
        MusicController.notifyProgress(previousIndex, MusicPlay.this.trackIndex);

        lightOn = true;
        colorActive = false;
        updateTimer.start();
        MusicController.notifyListenersState(lightOn);
    }

    /**
     * Disables the visualizer so no FFT data arrives between tracks; onPrepared of the next track
     * enables a new one.
     */
    private void onCompletion(MediaPlayer mp) {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (visualizerReady && visualizer != null && visualizer.getEnabled())
                visualizer.setEnabled(false);

        MusicPlay.this.playNext();
        MusicController.notifyRefresh();
    }

    private void releaseVisualizer() {
        if (this.visualizer != null) {
            this.visualizer.release();
            this.visualizer = null;
        }
    }

    /**
     * Example in mode 1 with 5 tracks: index 4 goes to 0. An empty playlist sets 0, and playTrack
     * then does nothing because 0 is not below the size. An IOException is printed rather than
     * passed on.
     */
    private void playNext() {
        int numofsong = this.playlist.size();
        if (this.playMode == 1) {
            this.trackIndex = numofsong == 0 ? 0 : (this.trackIndex + 1) % numofsong;
        } else if (this.playMode == 2) {
            this.trackIndex = numofsong == 0 ? 0 : (int) (System.currentTimeMillis() % numofsong);
        }
        try {
            playTrack(this.trackIndex);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mode 1 steps back with wrap-around: index 0 with 5 tracks goes to 4.
     */
    private void playPrevious() {
        int numofsong = this.playlist.size();
        if (numofsong != 0) {
            if (this.playMode == 1) {
                this.trackIndex = (this.trackIndex > 0 ? this.trackIndex : numofsong) - 1;
            } else if (this.playMode == 2) {
                this.trackIndex = (int) (System.currentTimeMillis() % numofsong);
            }
        } else {
            this.trackIndex = 0;
        }
        try {
            playTrack(this.trackIndex);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the visualizer and the player and clears both references, so a later playTrack
     * creates a new MediaPlayer; called from onDestroy.
     */
    private void stopPlayback() {
        releaseVisualizer();
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            this.mediaPlayer.reset();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        MusicController.notifyRefresh();
    }

    /**
     * Disabling the visualizer stops FFT callbacks while paused; resumePlayback re-enables it.
     */
    private void pausePlayback() {
        if (this.mediaPlayer != null) {
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.pause();
            }
        }
        if (this.visualizer != null && this.visualizer.getEnabled())
            this.visualizer.setEnabled(false);

        MusicController.notifyRefresh();
    }

    private void resumePlayback() {
        if (this.mediaPlayer != null) {
            if (!this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.start();
            }
        }
        if (this.visualizer != null && !this.visualizer.getEnabled())
                this.visualizer.setEnabled(true);

        MusicController.notifyProgress(previousIndex, MusicPlay.this.trackIndex);
    }

    /**
     * Not synchronized; readers pick up the new ids on their next callback, where captureListener
     * checks deviceId directly and spectrumListener passes both ids to updateDevice.
     */
    public void setDevice(int deviceId, int deviceType) {
        this.deviceId = deviceId;
        this.deviceType = deviceType;
    }

    /**
     * Each bind gets a new binder, but every binder forwards to this one service.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return new PlayerBinder();
    }

    /**
     * The prepared and completion listeners are set here, before any binder exists, since onBind
     * follows onCreate in the service lifecycle.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        this.playlist = MusicController.getMusicList();
        this.completionListener = mp -> { MusicPlay.this.onCompletion(mp); };
        this.preparedListener = mp -> {MusicPlay.this.onPrepared(mp);};
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Frees the player and visualizer when the service is destroyed.
     */
    @Override
    public void onDestroy() {
        stopPlayback();
        super.onDestroy();
    }
}
