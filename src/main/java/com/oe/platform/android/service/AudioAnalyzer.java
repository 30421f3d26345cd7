/*
 * Captures microphone PCM at 8000 Hz mono and turns each short read into a light color.
 * startRecording starts the AudioRecord and schedules captureTask. Each run reads a slice and
 * builds a frame of rounded magnitudes from strided samples. It reduces a frame to one log10
 * level, asks a LevelTracker for a color, notifies listeners and sends the color to the chosen
 * device on a worker thread. stopRecording cancels the task and stops the recorder, and release
 * also frees the recorder. The recording flag, deviceId and deviceType are shared between the
 * public methods and the task, which rereads them on every run.
 */
package com.oe.platform.android.service;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.oe.platform.android.util.NetworkUiHelper;
import com.dalvetec.utils.CallbackList;
import com.dalvetec.utils.TaskScheduler;
import com.dalvetec.utils.Util;

import java.util.ArrayList;

public class AudioAnalyzer {
    private static final String TAG = "b";
    /**
     * Single shared analyzer, created lazily by getInstance and cleared by releaseInstance.
     */
    private static AudioAnalyzer instance;
    private AudioRecord recorder;
    /**
     * Step between the PCM samples that are taken for a frame; initRecorder derives it from the
     * buffer size.
     */
    private int stride = 4;
    private ArrayList<short[]> pcmBuffers = new ArrayList<>();
    private ArrayList<int[]> spectrumFrames = new ArrayList<>();
    /**
     * Window length of the latest frame, always a power of two no larger than the sample count
     * read; rewritten on every frame.
     */
    private int fftSize = 256;
    private int bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    /**
     * -1 means no device: sendColor skips sending while deviceId is negative, and
     * LightConfig.isReady rejects negative ids.
     */
    private int deviceId = -1;
    private int deviceType = -1;
    private boolean recording = false;
    /**
     * Observers notified on start, on each stop (even when nothing was recording) and on each
     * color chosen.
     */
    public final CallbackList<AnalysisListener> listeners = new CallbackList<>();

    public interface AnalysisListener {
        void onStarted();

        void onStopped();

        void onColorChanged(Util.UIColor c);
    }

    /**
     * Complex value used by fft; add, subtract and multiply return new objects and leave both
     * operands unchanged.
     */
    private static class Complex {
        public double imag;
        public double real;

        public Complex() {
            this.real = 0.0d;
            this.imag = 0.0d;
        }

        public Complex(double real) {
            this.real = real;
            this.imag = 0.0d;
        }

        public Complex(double real, double imag) {
            this.real = real;
            this.imag = imag;
        }

        public Complex add(Complex b) {
            Complex a = this;
            double real = a.real + b.real;
            double imag = a.imag + b.imag;
            return new Complex(real, imag);
        }

        public Complex subtract(Complex b) {
            Complex a = this;
            double real = a.real - b.real;
            double imag = a.imag - b.imag;
            return new Complex(real, imag);
        }

        public Complex multiply(Complex b) {
            Complex a = this;
            double real = (a.real * b.real) - (a.imag * b.imag);
            double imag = (a.real * b.imag) + (a.imag * b.real);
            return new Complex(real, imag);
        }

        /**
         * Rounded Euclidean length; for example (3, 4) gives 5.
         */
        public int magnitude() {
            return (int) Math.round(Math.sqrt((this.real * this.real) + (this.imag * this.imag)));
        }
    }

    private AudioAnalyzer() {
        this(AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
    }

    /**
     * Builds the recorder right away, so an analyzer returned by getInstance always has one,
     * though its state may still be uninitialized, which startRecording checks.
     */
    private AudioAnalyzer(int bufferSize) {
        initRecorder(bufferSize);
    }

    /**
     * The stored size ends up as the platform minimum for 8000 Hz mono 16-bit PCM, whatever is
     * passed in. stride keeps about 128 strided samples per full buffer: a minimum of 640 gives
     * stride 5, and any size of 128 or less gives 1.
     */
    public synchronized void initRecorder(int bufferSize) {
        this.bufferSize = bufferSize;
        this.bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        this.stride = this.bufferSize > 128 ? this.bufferSize / 128 : 1;
        this.recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, this.bufferSize);
    }

    /**
     * Double-checked lazy creation: the lock is taken only while no instance exists, and the
     * second check keeps two racing callers from both constructing one.
     */
    public static AudioAnalyzer getInstance() {
        if (instance == null) {
            synchronized (AudioAnalyzer.class) {
                if (instance == null) {
                    instance = new AudioAnalyzer();
                }
            }
        }
        return instance;
    }

    /**
     * Releases the recorder and drops the singleton, so the next getInstance builds a new analyzer
     * with a fresh recorder.
     */
    public static void releaseInstance() {
        synchronized (AudioAnalyzer.class) {
            if (instance != null) {
                instance.release();
                instance = null;
            }
        }
    }

    /**
     * Largest power of two not above n, found by doubling past n and stepping back once; 100 gives
     * 64, 64 gives 64, and 0 gives 0.
     */
    private static int floorPowerOfTwo(int n) {
        int i = 1;
        while (i <= n) {
            i <<= 1;
        }
        return i >> 1;
    }

    /**
     * Not synchronized; the capture task picks up the new values on its next frame through
     * lightConfig.updateDevice and in sendColor.
     */
    public void setDevice(int deviceId, int deviceType) {
        this.deviceId = deviceId;
        this.deviceType = deviceType;
    }

    /**
     * Stops first, so the capture task is cancelled and the recorder stopped before its resources
     * are freed.
     */
    public synchronized void release() {
        stopRecording();
        // Only an initialized recorder gets released.
        if (this.recorder.getState() == AudioRecord.STATE_INITIALIZED) {
            this.recorder.release();
        }
    }

    public boolean isRecording() {
        return this.recording;
    }

    /**
     * Cancelling the task and stopping the recorder happen only while recording, and stop is
     * called only if the recorder reports it is capturing; onStopped is dispatched either way.
     */
    public synchronized void stopRecording() {
        if (this.recording) {
            this.recording = false;
            TaskScheduler.scheduler().cancel(this.captureTask);
            if (this.recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                this.recorder.stop();
            }
        }
        this.listeners.dispatch(AnalysisListener::onStopped);
    }

    /**
     * A recorder that failed to initialize is rebuilt once; if that also fails, the call returns
     * without setting recording or notifying listeners. recording is set before scheduling because
     * every run exits at once while it is false.
     */
    public synchronized void startRecording() {
        if (this.recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            initRecorder(this.bufferSize);
        }
        if (this.recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            return;
        }
        this.recorder.startRecording();
        this.recording = true;
        TaskScheduler.scheduler().schedule(this.captureTask, 120L, 0L);
        this.listeners.dispatch(AnalysisListener::onStarted);
    }

    /**
     * Per-frame worker. Its buffer is sized from bufferSize when the analyzer is constructed, copy
     * holds up to 8192 samples, and lightConfig starts from the device ids known at that moment.
     */
    private Runnable captureTask = new Runnable() {
        int cursor = 0;
        short[] buffer = new short[AudioAnalyzer.this.bufferSize];
        short[] copy = new short[8192];
        private MusicPlay.LightConfig lightConfig = new MusicPlay.LightConfig(AudioAnalyzer.this.deviceId, AudioAnalyzer.this.deviceType);
        LevelTracker tracker = new LevelTracker();
        Util.Gap levelGap = new Util.Gap(120L);
        Util.Gap frameGap = new Util.Gap(120L);

        @Override
        public void run() {
            // A frame is processed only while recording and when frameGap lets the run through; a
            // recorder that is not capturing, or a device that is not a ready light, is skipped
            // without reading.
            if (AudioAnalyzer.this.recording && this.frameGap.tryPass()) {
                if (AudioAnalyzer.this.recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    return;
                }
                this.lightConfig.updateDevice(AudioAnalyzer.this.deviceId, AudioAnalyzer.this.deviceType);
                if (!this.lightConfig.isReady()) {
                    return;
                }
                // Reads one eighth of the buffer per frame. The FFT window is that count rounded
                // down to a power of two, and a read of 0 or an error skips the frame.
                int readLen = AudioAnalyzer.this.recorder.read(this.buffer, 0, AudioAnalyzer.this.bufferSize / 8);
                if (readLen <= 0) {
                    return;
                }
                synchronized (AudioAnalyzer.this.pcmBuffers) {
                    AudioAnalyzer.this.pcmBuffers.add(this.buffer);
                }
                AudioAnalyzer.this.fftSize = AudioAnalyzer.floorPowerOfTwo(readLen);
                System.arraycopy(this.buffer, 0, this.copy, 0, AudioAnalyzer.this.fftSize);
                // Example: a read of 80 samples gives fftSize 64; with stride 5 the frame length
                // is floorPowerOfTwo(ceil(64 / 5)) = floorPowerOfTwo(13) = 8, so samples 0, 5,
                // ..., 35 are used. The length is at least 1 because readLen is positive, and the
                // largest index, stride * (length - 1), stays below fftSize, inside the copied
                // range.
                int[] frame = new int[AudioAnalyzer.floorPowerOfTwo((AudioAnalyzer.this.fftSize + AudioAnalyzer.this.stride - 1) / AudioAnalyzer.this.stride)];
                final Complex[] complexSample = new Complex[frame.length];
                for (int i = 0; i < complexSample.length; i++) {
                    complexSample[i] = new Complex(this.copy[AudioAnalyzer.this.stride * i]);
                }
                AudioAnalyzer.fft(complexSample);
                for (int i = 0; i < frame.length; i++) {
                    frame[i] = complexSample[i].magnitude();
                }
                // Drains every queued frame into slice while holding the lock, which leaves the
                // shared list empty and keeps the analysis outside the lock.
                ArrayList<int[]> slice = new ArrayList<>();
                synchronized (AudioAnalyzer.this.spectrumFrames) {
                    AudioAnalyzer.this.spectrumFrames.add(frame);
                    if (AudioAnalyzer.this.spectrumFrames.size() == 0) {
                        return;
                    }
                    slice = (ArrayList) AudioAnalyzer.this.spectrumFrames.clone();
                    AudioAnalyzer.this.spectrumFrames.clear();
                }
                analyzeSpectrum(slice);
            }
        }

        // Turns frames into a log10 level. An average magnitude of 100 gives 2; an all-zero first
        // frame gives log10(0) = -Infinity, which is below -1, so no color is produced. cursor
        // stays 0 here, so when the first frame is non-empty, the frame summed and the frame whose
        // length divides the sum are the same.
        private void analyzeSpectrum(ArrayList<int[]> spectrumFrames) {
            if (spectrumFrames.size() <= 0 || !this.levelGap.tryPass()) {
                return;
            }
            int i = this.cursor;
            if (spectrumFrames.get(i).length == 0) {
                while (i < spectrumFrames.size() && spectrumFrames.get(i).length == 0) {
                    i++;
                }
            }
            if (i >= spectrumFrames.size()) {
                return;
            }
            double sumLastSample = 0.0d;
            for (int magnitude : spectrumFrames.get(0)) {
                sumLastSample += magnitude;
            }
            double avgLastSample = sumLastSample / spectrumFrames.get(i).length;
            double level = Math.log10(avgLastSample);
            if (level < -1.0d) {
                return;
            }
            // The color reaches in-process listeners at once, while the network send is handed to
            // a worker thread, off this task's thread.
            final Util.UIColor c = this.tracker.nextColor(level);
            AudioAnalyzer.this.listeners.dispatch(listener -> {
                listener.onColorChanged(c);
            });
            TaskScheduler.worker().execute(() -> sendColor(level, c));
        }

        // Rechecks the state at send time, because the worker may run after stopRecording or after
        // the device id was set negative.
        private void sendColor(double level, Util.UIColor c) {
            if (AudioAnalyzer.this.deviceId < 0) {
                return;
            }
            if (AudioAnalyzer.this.recording) {
                NetworkUiHelper.sendContext(AudioAnalyzer.this.deviceId, this.lightConfig.createContext(c));
            }
        }
    };

    /**
     * Recursive radix-2 FFT. It splits x into even and odd samples and transforms each half. It
     * then combines them with w_k = e^(-2πik/n) as y[k] = E[k] + w_k·O[k] and y[k + n/2] = E[k] −
     * w_k·O[k]. The length must be a power of two, and an odd length above 1 throws. For n = 2
     * with inputs a and b, the result is [a + b, a − b].
     */
    public static Complex[] fft(Complex[] x) {
        int n = x.length;
        if (n == 1) {
            return new Complex[]{x[0]};
        }
        if (n % 2 != 0) {
            throw new RuntimeException("n is not a power of 2");
        }
        Complex[] q = new Complex[n / 2];
        for (int k = 0; k < n / 2; k++) {
            q[k] = x[k * 2];
        }
        Complex[] qHat = fft(q);
        // q is refilled with the odd samples once the even half is done, which works because fft
        // never writes into its argument.
        for (int k = 0; k < n / 2; k++) {
            q[k] = x[(k * 2) + 1];
        }
        Complex[] rHat = fft(q);
        Complex[] y = new Complex[n];
        for (int k = 0; k < n / 2; k++) {
            double kth = (((-2) * k) * Math.PI) / n;
            Complex wk = new Complex(Math.cos(kth), Math.sin(kth));
            y[k] = qHat[k].add(wk.multiply(rHat[k]));
            y[k + (n / 2)] = qHat[k].subtract(wk.multiply(rHat[k]));
        }
        return y;
    }
}
