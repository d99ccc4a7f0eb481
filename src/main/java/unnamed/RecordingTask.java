/*
 * Runs on its own thread, reading 16-bit samples from the shared AudioRecord until the activity's
 * recording flag clears. Each batch goes into the activity's sample list under its lock and
 * becomes a decibel level on the activity.
 */
package unnamed;

import android.media.AudioRecord;

import com.fenterix.app.aura_equalizer.MainActivity;

/** Reads the microphone while the activity is recording, keeping the samples and their level. */
public final class RecordingTask implements Runnable {
    /** The quietest 16-bit level, given for silence. */
    private static final double FLOOR = 1.0 / 32768.0;

    private final int bufferSize;
    private final MainActivity activity;
    private final AudioRecordHolder holder;

    public RecordingTask(int bufferSize, MainActivity activity, AudioRecordHolder holder) {
        this.bufferSize = bufferSize;
        this.activity = activity;
        this.holder = holder;
    }

    @Override
    public void run() {
        // bufferSize is in bytes, two to a 16-bit sample.
        short[] buffer = new short[bufferSize / 2];
        // The record is read from the holder once, so the holder must be filled before the thread
        // starts.
        AudioRecord record = holder.audioRecord;
        while (activity.recording) {
            int read = record.read(buffer, 0, buffer.length);
            // A negative count is an AudioRecord error code and ends the task.
            if (read < 0) {
                break;
            }
            // An empty read adds nothing and would divide by zero below.
            if (read == 0) {
                continue;
            }
            double sumOfSquares = 0.0;
            // Holding the list's lock for the whole batch keeps readers from seeing part of it.
            synchronized (activity.samples) {
                for (int i = 0; i < read; i++) {
                    activity.samples.add(buffer[i]);
                    sumOfSquares += (double) buffer[i] * buffer[i];
                }
            }
            double rms = Math.sqrt(sumOfSquares / read) / 32768.0;
            // For example, a constant 3277 gives an rms of about 0.1 and so -20 dB; silence drops
            // to the floor, about -90.3 dB.
            activity.ambientNoiseDb = 20.0 * Math.log10(Math.max(FLOOR, rms));
        }
    }
}
