/*
 * Runs one RecordingTask; the thread ends when that task's loop ends.
 */
package unnamed;

/** The thread that runs a measurement's RecordingTask. */
public final class RecordingThread extends Thread {
    public RecordingThread(RecordingTask task) {
        super(task, "acoustic-measurement");
    }
}
