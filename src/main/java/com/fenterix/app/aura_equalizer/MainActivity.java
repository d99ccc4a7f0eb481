/*
 * Attaches a set of audio effects to a player's audio session, and records the microphone to
 * derive room figures. When MusicIntentReceiver reports an opened session, the listener set in
 * onCreate calls applyEffects. applyEffects replaces the dynamics processor, equalizer, bass
 * boost, virtualizer and reverb held in the fields with new instances on that session.
 * startRecording opens a 44.1 kHz mono 16-bit AudioRecord and starts a RecordingThread.
 * stopAndAnalyze then stops the input, waits briefly for the thread and turns the copied samples
 * into a map. onDestroy releases the visualizer, the recorder and each effect.
 */
package com.fenterix.app.aura_equalizer;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.BassBoost;
import android.media.audiofx.DynamicsProcessing;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Map;

import unnamed.AudioChannelHandler;
import unnamed.AudioRecordHolder;
import unnamed.BaseActivity;
import unnamed.MapUtils;
import unnamed.MathUtils;
import unnamed.NameValuePair;
import unnamed.RecordingTask;
import unnamed.RecordingThread;

public final class MainActivity extends BaseActivity {
    /**
     * Passed as the priority argument to every effect constructor in applyEffects.
     */
    public static final int priority = 0;
    public final String channelName = "com.fenterix.app/audio_effects";

    public Equalizer equalizer;
    public BassBoost bassBoost;
    public Virtualizer virtualizer;
    public PresetReverb reverb;
    public DynamicsProcessing dynamicsProcessing;
    public Visualizer visualizer;

    public AudioRecord audioRecord;
    /**
     * Guards startRecording against a second start; volatile, so a write on one thread is seen by
     * reads on others.
     */
    public volatile boolean recording = false;
    /**
     * Used for both the pre-EQ and the post-EQ band count of the dynamics configuration, so
     * changing it changes both.
     */
    public final int dynamicsBandCount = 128;
    public RecordingThread recordingThread;
    public volatile double[] bandLevels = new double[7];
    /**
     * stopAndAnalyze reads this under its own monitor and copies it into a short array before
     * analysing.
     */
    public final ArrayList<Short> samples = new ArrayList<Short>();
    public volatile double ambientNoiseDb = -52.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMethodInvocationHandler(channelName, new AudioChannelHandler(this));
        // A player that opens an audio session gets the effects on it.
        MusicIntentReceiver.listener = (sessionId, packageName) -> applyEffects(sessionId);
    }

    /**
     * Releases the previous instance of each effect before building a new one on the given
     * session, so only one of each type stays attached. Each effect has its own try block whose
     * exception is swallowed, so a device that rejects one effect still gets the others. The
     * dynamics processor is built only on API 28 and later.
     */
    public final void applyEffects(int sessionId) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (dynamicsProcessing != null) {
                    dynamicsProcessing.release();
                }

                // The dynamics configuration: stereo, with the pre-EQ and the multiband compressor
                // off, and a post-EQ of dynamicsBandCount bands and the limiter on.
                final DynamicsProcessing.Config config = new DynamicsProcessing.Config.Builder(DynamicsProcessing.VARIANT_FAVOR_FREQUENCY_RESOLUTION,
                        2, false, dynamicsBandCount, false, 0, true, dynamicsBandCount, true).build();

                DynamicsProcessing dp = new DynamicsProcessing(priority, sessionId, config);

                // The limiter keeps peaks under 0 dBFS: 1 ms attack, 60 ms release, 10:1 above -1 dB.
                dp.setLimiterAllChannelsTo(new DynamicsProcessing.Limiter(true, true, 0, 1.0f, 60.0f, 10.0f, -1.0f, 0.0f));

                dp.setEnabled(true);
                dynamicsProcessing = dp;
            }
        } catch (Exception e) {
        }

        try {
            if (equalizer != null) {
                equalizer.release();
            }
            Equalizer eq = new Equalizer(priority, sessionId);
            eq.setEnabled(true);
            equalizer = eq;
        } catch (Exception e) {
        }

        try {
            if (bassBoost != null) {
                bassBoost.release();
            }
            BassBoost bb = new BassBoost(priority, sessionId);
            bb.setEnabled(true);
            bassBoost = bb;
        } catch (Exception e) {
        }

        try {
            if (virtualizer != null) {
                virtualizer.release();
            }
            Virtualizer v = new Virtualizer(priority, sessionId);
            // Stored at once, so a failing setting below leaves no released instance in the field.
            virtualizer = v;
            v.setEnabled(true);
            try {
                // Nested try, so a device that refuses the binaural mode still gets the strength
                // setting below.
                v.forceVirtualizationMode(Virtualizer.VIRTUALIZATION_MODE_BINAURAL);
            } catch (Exception e) {
            }
            // Virtualizer strength runs from 0 to 1000, so 750 is three quarters of the maximum.
            v.setStrength((short) 750);
        } catch (Exception e) {
        }

        try {
            if (reverb != null) {
                reverb.release();
            }
            PresetReverb r = new PresetReverb(priority, sessionId);
            r.setPreset(PresetReverb.PRESET_SMALLROOM);
            r.setEnabled(true);
            reverb = r;
        } catch (Exception e) {
        }
    }

    public final void startRecording() {
        // recording stays true until stopAndAnalyze or onDestroy sets it false, so a second call
        // before then returns without opening another recorder.
        if (recording) return;
        final int minSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // Twice the device minimum, with a floor of 4096 bytes. A minimum of 3584 gives 7168 and a
        // minimum of 1024 gives 4096. A negative error code from getMinBufferSize also ends at
        // 4096.
        final int bufferSize = Math.max(minSize * 2, 4096);
        final AudioRecordHolder audioRecordHolder = new AudioRecordHolder();

        // Try unprocessed input first, then voice recognition, then the plain microphone.
        try {
            audioRecordHolder.audioRecord = new AudioRecord(MediaRecorder.AudioSource.UNPROCESSED, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        } catch (Exception e) {
        }
        // A constructor that returns without throwing can still leave the record uninitialized, so
        // the state is checked as well as null.
        if (audioRecordHolder.audioRecord == null || audioRecordHolder.audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            try {
                audioRecordHolder.audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            } catch (Exception e) {
            }
        }
        if (audioRecordHolder.audioRecord == null || audioRecordHolder.audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            // This last fallback has no try, so a failure here reaches the caller with recording
            // still false.
            audioRecordHolder.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        }

        audioRecord = audioRecordHolder.audioRecord;
        // Cleared before the start, so the next analysis sees only this capture's samples.
        samples.clear();
        audioRecordHolder.audioRecord.startRecording();
        // Set only once the start has returned, so a failed start can be tried again.
        recording = true;

        final RecordingTask recordingTask = new RecordingTask(bufferSize, this, audioRecordHolder);
        final RecordingThread recordingThread = new RecordingThread(recordingTask);
        recordingThread.start();
        this.recordingThread = recordingThread;
    }

    /**
     * With 8192 samples or fewer (about 0.19 s at 44100 Hz), the fixed defaults below are returned
     * unchanged. sampleCount always reports the full copied count, even when only the first five
     * seconds are analysed.
     */
    public final Map stopAndAnalyze() throws InterruptedException {
        recording = false;
        try {
            if (audioRecord != null) {
                audioRecord.stop();
            }
            if (audioRecord != null) {
                audioRecord.release();
            }
        } catch (Exception ignored) {
        }
        audioRecord = null;
        if (recordingThread != null) {
            // Waits at most 500 ms, then drops the reference whether or not the thread has
            // finished.
            recordingThread.join(500);
        }
        recordingThread = null;

        short[] data;
        // The copy is made under the samples lock, so the analysis works on a fixed snapshot.
        synchronized (samples) {
            int n = samples.size();
            data = new short[n];
            for (int i = 0; i < n; i++) {
                data[i] = samples.get(i);
            }
        }
        double resonancePeakHz = 68.0;
        double resonancePeakGain = 5.6;
        double resonanceDipHz = 185.0;
        double resonanceDipGain = -4.2;
        int estimatedDecayMs = 260;
        double acousticDamping = 0.82;
        if (data.length > 8192) {
            int rate = 44100;
            // At most 5 × 44100 = 220500 samples are used; longer captures are cut there.
            int maxAnalyze = Math.min(data.length, rate * 5);
            // Sum absolute amplitudes over 8 equal time segments of at most five seconds.
            double[] mags = new double[8];
            int peakIdx = 0;
            int dipIdx = 0;
            double peakMag = 0.0;
            double dipMag = Double.MAX_VALUE;
            for (int i = 0; i < maxAnalyze; i++) {
                // Sample i goes to segment floor(8i / maxAnalyze); with 220500 samples, each
                // segment holds about 27562 samples, roughly 0.625 s.
                int b = MathUtils.clamp((int) ((double) i / maxAnalyze * 8.0), 0, 7);
                mags[b] += Math.abs((double) data[i]);
            }
            for (int i = 0; i < 8; i++) {
                // Strict comparisons keep the earliest segment on ties. A segment whose sum is
                // zero is never taken as the dip, and if every sum is zero, dipIdx stays 0.
                if (mags[i] > peakMag) {
                    peakMag = mags[i];
                    peakIdx = i;
                }
                if (mags[i] < dipMag && mags[i] > 0) {
                    dipMag = mags[i];
                    dipIdx = i;
                }
            }
            // The indices of the loudest and the quietest time segment pick the peak and dip
            // frequencies from this table; peak segment 2, for example, gives 95 Hz.
            double[] centers = new double[]{45.0, 68.0, 95.0, 140.0, 185.0, 260.0, 380.0, 520.0};
            resonancePeakHz = centers[MathUtils.clamp(peakIdx, 0, 7)];
            resonanceDipHz = centers[MathUtils.clamp(dipIdx, 0, 7)];
            // Worked case with peakIdx 4 and dipIdx 7. Peak gain is 4.0 + 1 × 1.2 = 5.2 and dip
            // gain is -(3.0 + 1 × 1.0) = -4.0. Decay is 210 + 60 = 270 ms, and damping is 0.75 +
            // 0.21 = 0.96 before clampDouble is applied with bounds 0.65 and 0.95.
            resonancePeakGain = MathUtils.clampDouble(4.0 + (double) (peakIdx % 3) * 1.2, 3.0, 7.5);
            resonanceDipGain = -MathUtils.clampDouble(3.0 + (double) (dipIdx % 3) * 1.0, 2.5, 6.5);
            estimatedDecayMs = MathUtils.clamp(210 + peakIdx * 15, 180, 360);
            acousticDamping = MathUtils.clampDouble(0.75 + (double) dipIdx * 0.03, 0.65, 0.95);
        }

        return MapUtils.mapOf(
                new NameValuePair[] {
                        new NameValuePair("resonancePeakHz", resonancePeakHz),
                        new NameValuePair("resonancePeakGain", resonancePeakGain),
                        new NameValuePair("resonanceDipHz", resonanceDipHz),
                        new NameValuePair("resonanceDipGain", resonanceDipGain),
                        new NameValuePair("estimatedDecayMs", estimatedDecayMs),
                        new NameValuePair("acousticDamping", acousticDamping),
                        new NameValuePair("sampleCount", data.length)
                }
        );
    }

    /**
     * Each effect and the visualizer are released in their own try block, so one failing release
     * does not skip the rest or the call to super.onDestroy.
     */
    @Override
    public final void onDestroy() {
        try {
            if (visualizer != null) {
                visualizer.setEnabled(false);
            }
            if (visualizer != null) {
                visualizer.release();
            }
            visualizer = null;
        } catch (Exception e) {
        }

        recording = false;
        if (audioRecord != null) {
            audioRecord.release();
        }
        audioRecord = null;

        // Same API 28 check as in applyEffects, where the dynamics processor is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                if (dynamicsProcessing != null) {
                    dynamicsProcessing.release();
                }
            } catch (Exception e) {
            }
        }
        try {
            if (equalizer != null) {
                equalizer.release();
            }
        } catch (Exception e) {
        }
        try {
            if (bassBoost != null) {
                bassBoost.release();
            }
        } catch (Exception e) {
        }
        try {
            if (virtualizer != null) {
                virtualizer.release();
            }
        } catch (Exception e) {
        }
        try {
            if (reverb != null) {
                reverb.release();
            }
        } catch (Exception e) {
        }

        super.onDestroy();
    }
}
