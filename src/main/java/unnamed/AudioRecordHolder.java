/*
 * Shares one mutable AudioRecord reference between the activity and the recording task.
 */
package unnamed;

import android.media.AudioRecord;

/** Holds the AudioRecord that MainActivity.startRecording opens, for the recording task to read. */
public final class AudioRecordHolder {
    public AudioRecord audioRecord;
}
