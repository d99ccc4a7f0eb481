/*
 * Callback contract for reacting to a player's audio session id and its package.
 */
package unnamed;

/** Told by MusicIntentReceiver when a player opens an audio session for effects. */
public interface AudioSessionListener {
    void onSessionOpened(int sessionId, String packageName);
}
