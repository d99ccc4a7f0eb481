/*
 * Routes named audio-control calls to the activity's audio effects, the system music stream and
 * the current media session, and also serves as the reply callback for key events. Each call reads
 * its arguments with defaults. It then acts on effect objects held by MainActivity, or on session
 * details kept in static fields of MediaNotificationListener and MusicIntentReceiver, and answers
 * exactly once through success, error or notImplemented. Effects that do not exist yet are
 * skipped, so calls made before the activity creates them still succeed with no effect. Most
 * effect failures answer false, while playback, volume-setting, setup and measurement failures
 * answer with an error code.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.DynamicsProcessing;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.media.audiofx.Visualizer;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.fenterix.app.aura_equalizer.MainActivity;
import com.fenterix.app.aura_equalizer.MediaNotificationListener;
import com.fenterix.app.aura_equalizer.MusicIntentReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dispatches audio-control method calls to {@link MainActivity} and forwards key event replies.
 */
public final class AudioChannelHandler implements ReplyCallback, MethodInvocationHandler {
    /**
     * Holds the object each callback acts on. onMethodInvocation casts it to MainActivity, while
     * onReply expects another AudioChannelHandler whose own target is a KeyEventHandledCallback,
     * so one instance can serve only one of the two roles.
     */
    public final Object target;

    public AudioChannelHandler(Object obj) {
        this.target = obj;
    }

    @Override
    public final void onReply(Object obj) {
        // The reply target is unwrapped twice, first to the inner handler and then to its
        // callback, and a wrong type at either step throws ClassCastException.
        AudioChannelHandler handler = (AudioChannelHandler) this.target;
        // Stays false when the reply is null or its "handled" key is missing or not a boolean,
        // since getBoolean then throws and the catch only logs. A missing or malformed reply
        // therefore counts as unhandled, and the callback still fires.
        boolean handled = false;
        if (obj != null) {
            try {
                handled = ((JSONObject) obj).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((KeyEventHandledCallback) handler.target).onHandled(handled);
    }

    @Override
    public void onMethodInvocation(MethodInvocation methodCall, MethodResult result) {
        MainActivity mainActivity = (MainActivity) this.target;
        // Fetched once per call, even for methods that never touch audio.
        AudioManager audioManager = (AudioManager) mainActivity.getSystemService(Context.AUDIO_SERVICE);
        String method = methodCall.method;
        switch (method) {
            case "getDetectedMedia":
                MediaNotificationListener listener = MediaNotificationListener.instance;
                // Asks the listener, when one exists, to re-read the active session so that the
                // static fields read below describe the current player.
                if (listener != null) {
                    listener.refreshActiveSession();
                }
                // The package name is tested case-insensitively against a fixed series of
                // substrings, and the first match picks a display label, so a name containing two
                // of them takes the earlier one. With no match the raw package name is used, and a
                // null or empty name falls back to the same label the first test yields.
                String appName = (MediaNotificationListener.packageName == null || !StringHelpers.containsIgnoreCase(MediaNotificationListener.packageName, "soundcloud")) ? (MediaNotificationListener.packageName == null || !StringHelpers.containsIgnoreCase(MediaNotificationListener.packageName, "spotify")) ? (MediaNotificationListener.packageName == null || !StringHelpers.containsIgnoreCase(MediaNotificationListener.packageName, "youtube")) ? (MediaNotificationListener.packageName == null || !StringHelpers.containsIgnoreCase(MediaNotificationListener.packageName, "apple")) ? (MediaNotificationListener.packageName == null || !StringHelpers.containsIgnoreCase(MediaNotificationListener.packageName, "pandora")) ? (MediaNotificationListener.packageName == null || !StringHelpers.containsIgnoreCase(MediaNotificationListener.packageName, "deezer")) ? (MediaNotificationListener.packageName == null || !StringHelpers.containsIgnoreCase(MediaNotificationListener.packageName, "tidal")) ? (MediaNotificationListener.packageName == null || MediaNotificationListener.packageName.length() == 0) ? "SoundCloud" : MediaNotificationListener.packageName : "Tidal" : "Deezer" : "Pandora" : "Apple Music" : "YouTube Music" : "Spotify" : "SoundCloud";
                NameValuePair[] pairs = new NameValuePair[6];
                // Left null when no session gives them, so the player broadcasts below can fill them.
                pairs[0] = new NameValuePair("track", MediaNotificationListener.trackTitle);
                pairs[1] = new NameValuePair("artist", MediaNotificationListener.artistName);
                pairs[2] = new NameValuePair("app", appName);
                // The session's playing flag is only trusted when a controller exists; otherwise
                // it is null so the fallback below decides.
                pairs[3] = new NameValuePair("isPlaying", MediaNotificationListener.controller != null ? Boolean.valueOf(MediaNotificationListener.isPlaying) : null);
                pairs[4] = new NameValuePair("isRealSession", Boolean.valueOf(MediaNotificationListener.controller != null));
                pairs[5] = new NameValuePair("packageName", MediaNotificationListener.packageName);
                Map sessionInfo = MapUtils.mapOf(pairs);
                Object playingValue = sessionInfo.get("isPlaying");
                Boolean playing = playingValue instanceof Boolean ? (Boolean) playingValue : null;
                // When the session gave no state, falls back to whether the system reports music
                // active or the broadcast receiver last saw playback.
                boolean isPlaying = playing != null ? playing.booleanValue() : audioManager.isMusicActive() || MusicIntentReceiver.playbackPlaying;
                Object realSessionValue = sessionInfo.get("isRealSession");
                // Each field takes the session value first, then the last broadcast value from
                // MusicIntentReceiver, then a fixed default, so the reply never holds nulls.
                // isRealSession is true when a controller was found or any broadcast track name
                // has been seen. Album comes only from broadcasts and defaults to an empty string.
                NameValuePair[] resultPairs = {new NameValuePair("track", sessionInfo.get("track") != null ? sessionInfo.get("track") : MusicIntentReceiver.trackName != null ? MusicIntentReceiver.trackName : "breathe"), new NameValuePair("artist", sessionInfo.get("artist") != null ? sessionInfo.get("artist") : MusicIntentReceiver.artistName != null ? MusicIntentReceiver.artistName : "snow garden"), new NameValuePair("album", MusicIntentReceiver.albumName != null ? MusicIntentReceiver.albumName : ""), new NameValuePair("isPlaying", Boolean.valueOf(isPlaying)), new NameValuePair("isRealSession", Boolean.valueOf(Objects.equals(realSessionValue instanceof Boolean ? (Boolean) realSessionValue : null, Boolean.TRUE) || MusicIntentReceiver.trackName != null)), new NameValuePair("app", sessionInfo.get("app") != null ? sessionInfo.get("app") : "SoundCloud"), new NameValuePair("packageName", sessionInfo.get("packageName") != null ? sessionInfo.get("packageName") : MusicIntentReceiver.audioPackageName != null ? MusicIntentReceiver.audioPackageName : "com.soundcloud.android")};
                result.success(MapUtils.mapOf(resultPairs));
                return;
            case "setSpatialBinaural":
                // The cast runs outside the try, so a non-Integer strength throws instead of
                // reporting false; a missing one gives 750.
                Integer spatialStrengthArg = (Integer) methodCall.argument("strength");
                int spatialStrength = spatialStrengthArg != null ? spatialStrengthArg.intValue() : 750;
                try {
                    Virtualizer virtualizer = mainActivity.virtualizer;
                    if (virtualizer != null) {
                        // Clamping before the short cast keeps the value on the 0 to 1000 strength
                        // scale and stops the cast from wrapping, so 1500 becomes 1000. With no
                        // virtualizer the call still reports true.
                        virtualizer.setStrength((short) MathUtils.clamp(spatialStrength, 0, 1000));
                    }
                    result.success(Boolean.TRUE);
                    return;
                } catch (Exception e) {
                    // Effect failures answer false rather than an error code.
                    result.success(Boolean.FALSE);
                    return;
                }
            case "setSystemVolume":
                // The volume must arrive as a Double fraction of the maximum, since an integer
                // would fail the cast; a missing one means 0.8.
                Double volumeArg = (Double) methodCall.argument("volume");
                double volume = volumeArg != null ? volumeArg.doubleValue() : 0.8d;
                try {
                    int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // The fraction times the stream maximum is truncated and clamped, so with a
                    // maximum of 15 a value of 0.8 gives 12 and 1.3 gives 15. Flag 0 requests no
                    // volume UI or sound.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, MathUtils.clamp((int) (streamMaxVolume * volume), 0, streamMaxVolume), 0);
                    result.success(Boolean.TRUE);
                    return;
                } catch (Exception e) {
                    result.error("VOL_ERROR", e.getLocalizedMessage(), null);
                    return;
                }
            case "getProStatus":
                result.success(Boolean.valueOf(mainActivity.getSharedPreferences("ultra_eq_prefs", 0).getBoolean("is_pro_unlocked", true)));
                return;
            case "setAcousticEnvironment":
                String environment = (String) methodCall.argument("environment");
                if (environment == null) {
                    // A missing environment behaves as studio.
                    environment = "studio";
                }
                String lowerCase = environment.toLowerCase(Locale.ROOT);
                try {
                    PresetReverb presetReverb = mainActivity.reverb;
                    if (presetReverb != null) {
                        // Substrings are tested in order, so "studio hall" picks the small room;
                        // anything unmatched selects no preset.
                        presetReverb.setPreset(lowerCase.contains("studio") ? PresetReverb.PRESET_SMALLROOM : lowerCase.contains("club") ? PresetReverb.PRESET_MEDIUMROOM : lowerCase.contains("hall") ? PresetReverb.PRESET_LARGEHALL : lowerCase.contains("cathedral") ? PresetReverb.PRESET_PLATE : PresetReverb.PRESET_NONE);
                        // The effect is disabled only when the name contains "none", so an
                        // unmatched name such as "forest" leaves it enabled with no preset.
                        presetReverb.setEnabled(!lowerCase.contains("none"));
                    }
                    result.success(Boolean.TRUE);
                    return;
                } catch (Exception e) {
                    result.success(Boolean.FALSE);
                    return;
                }
            case "initVisualizer":
                try {
                    // Created only once; later calls report true without touching the existing
                    // visualizer.
                    if (mainActivity.visualizer == null) {
                        // Audio session 0 attaches the visualizer to the global output mix rather
                        // than to one player.
                        Visualizer visualizer = new Visualizer(0);
                        int[] captureSizeRange = Visualizer.getCaptureSizeRange();
                        // Uses the smallest supported capture size, or 128 when the range array is
                        // empty.
                        visualizer.setCaptureSize(captureSizeRange.length == 0 ? 128 : captureSizeRange[0]);
                        // Captures at half the maximum rate and requests only FFT data, not
                        // waveform data, delivered to a listener bound to the activity.
                        visualizer.setDataCaptureListener(new VisualizerDataListener(mainActivity), Visualizer.getMaxCaptureRate() / 2, false, true);
                        visualizer.setEnabled(true);
                        // Stored only after enabling succeeds, so an exception leaves the field
                        // null and the next call tries again.
                        mainActivity.visualizer = visualizer;
                        result.success(Boolean.TRUE);
                        return;
                    }
                    result.success(Boolean.TRUE);
                    return;
                } catch (Exception e) {
                    result.success(Boolean.FALSE);
                    return;
                }
            case "toggleMediaPlayback":
                try {
                    MediaController mediaController = MediaNotificationListener.controller;
                    if (mediaController != null) {
                        PlaybackState playbackState = mediaController.getPlaybackState();
                        // A missing playback state counts as not playing, so the toggle then sends
                        // play.
                        Integer state = playbackState != null ? Integer.valueOf(playbackState.getState()) : null;
                        if (state == null || state.intValue() != PlaybackState.STATE_PLAYING) {
                            mediaController.getTransportControls().play();
                        } else {
                            mediaController.getTransportControls().pause();
                        }
                    } else {
                        // Without a session the key goes to the player; with one it would act twice.
                        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
                        // A down event followed by an up event forms one complete key press.
                        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
                    }
                    result.success(Boolean.TRUE);
                    return;
                } catch (Exception e) {
                    result.error("PLAYBACK_ERROR", e.getLocalizedMessage(), null);
                    return;
                }
            case "skipNext":
                try {
                    MediaController mediaController = MediaNotificationListener.controller;
                    if (mediaController != null) {
                        MediaController.TransportControls transportControls = mediaController.getTransportControls();
                        // With a controller but no transport controls nothing is sent, yet the
                        // call still reports true.
                        if (transportControls != null) {
                            transportControls.skipToNext();
                        }
                    } else {
                        // Without a session the key goes to the player; with one it would act twice.
                        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
                        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
                    }
                    result.success(Boolean.TRUE);
                    return;
                } catch (Exception e) {
                    result.error("SKIP_ERROR", e.getLocalizedMessage(), null);
                    return;
                }
            case "getLiveAudioSpectrum":
                // The band levels are copied into a boxed list for the reply. The array must be
                // non-null, because this branch has no try.
                double[] bandLevels = mainActivity.bandLevels;
                List spectrum;
                if (bandLevels.length == 0) {
                    // An empty array yields an empty list and a single value a one-element list;
                    // larger arrays are copied in order.
                    spectrum = Collections.EMPTY_LIST;
                } else if (bandLevels.length == 1) {
                    spectrum = Collections.singletonList(bandLevels[0]);
                } else {
                    ArrayList<Double> values = new ArrayList<>(bandLevels.length);
                    for (double level : bandLevels) {
                        values.add(Double.valueOf(level));
                    }
                    spectrum = values;
                }
                result.success(spectrum);
                return;
            case "toggleEnabled":
                Boolean enabledArg = (Boolean) methodCall.argument("enabled");
                // A missing argument means enable.
                boolean enabled = enabledArg != null ? enabledArg.booleanValue() : true;
                try {
                    // DynamicsProcessing exists only from API 28, so older devices skip it and go
                    // straight to the classic effects.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        DynamicsProcessing dynamicsProcessing = mainActivity.dynamicsProcessing;
                        if (dynamicsProcessing != null) {
                            dynamicsProcessing.setEnabled(enabled);
                        }
                    }
                    Equalizer equalizer = mainActivity.equalizer;
                    if (equalizer != null) {
                        equalizer.setEnabled(enabled);
                    }
                    BassBoost bassBoost = mainActivity.bassBoost;
                    if (bassBoost != null) {
                        bassBoost.setEnabled(enabled);
                    }
                    Virtualizer virtualizer = mainActivity.virtualizer;
                    if (virtualizer != null) {
                        virtualizer.setEnabled(enabled);
                    }
                    PresetReverb presetReverb = mainActivity.reverb;
                    if (presetReverb != null) {
                        presetReverb.setEnabled(enabled);
                    }
                } catch (Exception e) {
                }
                // An exception from any effect is swallowed and stops the remaining effects from
                // being set, yet the reply always echoes the requested state.
                result.success(Boolean.valueOf(enabled));
                return;
            case "startAcousticMeasurement":
                int permission;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || !TextUtils.equals("android.permission.POST_NOTIFICATIONS", "android.permission.RECORD_AUDIO")) {
                    // Checks the record-audio permission for this process's own pid and uid.
                    permission = mainActivity.checkPermission("android.permission.RECORD_AUDIO", Process.myPid(), Process.myUid());
                } else {
                    permission = mainActivity.getSystemService(NotificationManager.class).areNotificationsEnabled() ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                }
                // Measurement never starts without the permission; the caller gets
                // PERMISSION_DENIED instead.
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    result.error("PERMISSION_DENIED", "RECORD_AUDIO permission required", null);
                    return;
                }
                try {
                    mainActivity.startRecording();
                    result.success(Boolean.TRUE);
                    return;
                } catch (Exception e) {
                    result.error("MEASURE_START_ERROR", e.getLocalizedMessage(), null);
                    return;
                }
            case "setBassBoost":
                Integer bassStrengthArg = (Integer) methodCall.argument("strength");
                // A missing strength means 0, and the cast runs before the try.
                int bassStrength = bassStrengthArg != null ? bassStrengthArg.intValue() : 0;
                try {
                    BassBoost bassBoost = mainActivity.bassBoost;
                    if (bassBoost != null) {
                        // Clamped to 0 to 1000 like the virtualizer strength, which also keeps the
                        // short cast from wrapping.
                        bassBoost.setStrength((short) MathUtils.clamp(bassStrength, 0, 1000));
                    }
                    result.success(Boolean.TRUE);
                    return;
                } catch (Exception e) {
                    result.success(Boolean.FALSE);
                    return;
                }
            case "getAmbientNoiseLevel":
                // Returns whatever value the activity last stored; nothing is measured here.
                result.success(mainActivity.ambientNoiseDb);
                return;
            case "setBandGain":
                Integer bandArg = (Integer) methodCall.argument("band");
                int band = bandArg != null ? bandArg.intValue() : 0;
                Integer gainArg = (Integer) methodCall.argument("gain");
                // Band and gain each default to 0 when missing.
                int gain = gainArg != null ? gainArg.intValue() : 0;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        DynamicsProcessing dynamicsProcessing = mainActivity.dynamicsProcessing;
                        if (dynamicsProcessing != null) {
                            // The requested band is clamped to the activity's dynamics band count,
                            // so an out-of-range index edits the nearest end band.
                            int bandIndex = MathUtils.clamp(band, 0, mainActivity.dynamicsBandCount - 1);
                            // Reads channel 0's band and writes it back to every channel, so its
                            // other settings, such as the cutoff frequency, are kept and only the
                            // gain changes.
                            DynamicsProcessing.EqBand eqBand = dynamicsProcessing.getPostEqBandByChannelIndex(0, bandIndex);
                            // The gain argument is in hundredths of a dB, so 600 becomes 6.0 dB
                            // before clampGain limits it.
                            eqBand.setGain(MathUtils.clampGain(gain / 100.0f));
                            dynamicsProcessing.setPostEqBandAllChannelsTo(bandIndex, eqBand);
                        }
                    }
                    Equalizer equalizer = mainActivity.equalizer;
                    if (equalizer != null) {
                        int numberOfBands = equalizer.getNumberOfBands();
                        if (numberOfBands > 0) {
                            // The index is clamped to the Equalizer's own band count, which can
                            // differ from the dynamics count.
                            short eqBandIndex = (short) MathUtils.clamp(band, 0, numberOfBands - 1);
                            short[] bandLevelRange = equalizer.getBandLevelRange();
                            boolean hasRange = bandLevelRange != null && bandLevelRange.length >= 2;
                            // The Equalizer takes the raw gain in millibels, clamped to the device
                            // range or to plus or minus 1500 when the range is unavailable. A gain
                            // of 600 therefore sets 6 dB on both paths.
                            short level = (short) MathUtils.clamp(gain, hasRange ? bandLevelRange[0] : -1500, hasRange ? bandLevelRange[1] : 1500);
                            equalizer.setBandLevel(eqBandIndex, level);
                        }
                    }
                    result.success(Boolean.TRUE);
                    return;
                } catch (Exception e) {
                    result.success(Boolean.FALSE);
                    return;
                }
            case "getNumberOfBands":
                int bands;
                // The dynamics band count wins when that effect exists; otherwise the equalizer's
                // count is used, or 10 when neither effect exists.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || mainActivity.dynamicsProcessing == null) {
                    Equalizer equalizer = mainActivity.equalizer;
                    bands = equalizer != null ? equalizer.getNumberOfBands() : 10;
                } else {
                    bands = mainActivity.dynamicsBandCount;
                }
                result.success(Integer.valueOf(bands));
                return;
            case "initSystemEqualizer":
                try {
                    // Passes 0 to the activity's effect setup; any exception becomes INIT_ERROR.
                    mainActivity.applyEffects(0);
                    result.success(Boolean.TRUE);
                    return;
                } catch (Exception e) {
                    result.error("INIT_ERROR", e.getLocalizedMessage(), null);
                    return;
                }
            case "stopAcousticMeasurement":
                try {
                    // Whatever stopAndAnalyze returns is sent as the result unchanged.
                    result.success(mainActivity.stopAndAnalyze());
                    return;
                } catch (Exception e) {
                    result.error("MEASURE_STOP_ERROR", e.getLocalizedMessage(), null);
                    return;
                }
            case "launchMediaApp":
                String appNameArg = (String) methodCall.argument("appName");
                if (appNameArg == null) {
                    // A missing name behaves as the default player.
                    appNameArg = "SoundCloud";
                }
                String appLowerCase = appNameArg.toLowerCase(Locale.ROOT);
                String packageName;
                // Substring tests run in order, and the music-specific phrase is tested before the
                // broader one so the broader test cannot claim it. Unmatched names fall back to
                // the same package as the first test.
                if (appLowerCase.contains("soundcloud")) {
                    packageName = "com.soundcloud.android";
                } else if (appLowerCase.contains("spotify")) {
                    packageName = "com.spotify.music";
                } else if (appLowerCase.contains("youtube music")) {
                    packageName = "com.google.android.apps.youtube.music";
                } else if (appLowerCase.contains("youtube")) {
                    packageName = "com.google.android.youtube";
                } else {
                    packageName = appLowerCase.contains("apple") ? "com.apple.android.music" : "com.soundcloud.android";
                }
                try {
                    Intent launchIntentForPackage = mainActivity.getPackageManager().getLaunchIntentForPackage(packageName);
                    // With no launch intent, for example when the package is absent, the call
                    // reports false rather than an error.
                    if (launchIntentForPackage != null) {
                        // NEW_TASK opens the player in its own task.
                        launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mainActivity.startActivity(launchIntentForPackage);
                        result.success(Boolean.TRUE);
                        return;
                    }
                    result.success(Boolean.FALSE);
                    return;
                } catch (Exception e) {
                    result.success(Boolean.FALSE);
                    return;
                }
            case "isMusicPlaying":
                // True if either the system or the last broadcast reports playback.
                result.success(Boolean.valueOf(audioManager.isMusicActive() || MusicIntentReceiver.playbackPlaying));
                return;
            case "setAllBandGains":
                // Gains is a list of numbers in hundredths of a dB, spread evenly across the bands
                // by linear interpolation. A null or empty list leaves every effect unchanged but
                // still reports true.
                List gains = (List) methodCall.argument("gains");
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && gains != null && !gains.isEmpty()) {
                        DynamicsProcessing dynamicsProcessing = mainActivity.dynamicsProcessing;
                        if (dynamicsProcessing != null) {
                            int dynamicsBandCount = mainActivity.dynamicsBandCount;
                            for (int i = 0; i < dynamicsBandCount; i++) {
                                // Each band gets a position from 0 to 1 that both sets its
                                // frequency and maps it onto the gain list.
                                double position = (double) i / (mainActivity.dynamicsBandCount - 1);
                                double scaled = (gains.size() - 1) * position;
                                // lower and upper are neighbouring list indices, and fraction is
                                // the weight of upper. With gains 0, 100, 200, 300, 400 and nine
                                // bands, band 3 has position 0.375 and scaled 1.5, so lower is 1,
                                // upper is 2, fraction is 0.5 and the gain is 150, which becomes
                                // 1.5 dB.
                                int lower = MathUtils.clamp((int) scaled, 0, gains.size() - 1);
                                // At the last band scaled equals the last index, so upper is
                                // clamped to it and fraction is 0.
                                int upper = MathUtils.clamp(lower + 1, 0, gains.size() - 1);
                                double fraction = scaled - lower;
                                double lowerPart = (1.0d - fraction) * ((Number) gains.get(lower)).doubleValue();
                                float bandGain = MathUtils.clampGain((float) ((((Number) gains.get(upper)).doubleValue() * fraction + lowerPart) / 100.0d));
                                // Bands are spread logarithmically from 20 Hz to 20 kHz
                                float frequency = (float) (Math.pow(1000.0d, position) * 20.0d);
                                // In the example above, band 3 sits near 20 times 1000 to the
                                // power 0.375, about 267 Hz. Each new band is enabled and replaces
                                // that band on all channels.
                                dynamicsProcessing.setPostEqBandAllChannelsTo(i, new DynamicsProcessing.EqBand(true, frequency, bandGain));
                            }
                        }
                    }
                    Equalizer equalizer = mainActivity.equalizer;
                    if (equalizer != null && gains != null && !gains.isEmpty()) {
                        short eqBandCount = equalizer.getNumberOfBands();
                        short[] bandLevelRange = equalizer.getBandLevelRange();
                        // Levels are clamped to the device range, or to plus or minus 1500 when it
                        // is missing.
                        short minLevel = bandLevelRange != null && bandLevelRange.length >= 2 ? bandLevelRange[0] : (short) -1500;
                        short maxLevel = bandLevelRange != null && bandLevelRange.length >= 2 ? bandLevelRange[1] : (short) 1500;
                        for (int i = 0; i < eqBandCount; i++) {
                            // Uses the same interpolation over the Equalizer's own band count, and
                            // a single band takes the first gain. With gains -300, 0, 600 and five
                            // bands, band 1 has scaled 0.5 and gets -150 millibels.
                            double scaled = (eqBandCount > 1 ? (double) i / (eqBandCount - 1) : 0.0d) * (gains.size() - 1);
                            int lower = MathUtils.clamp((int) scaled, 0, gains.size() - 1);
                            int upper = MathUtils.clamp(lower + 1, 0, gains.size() - 1);
                            double fraction = scaled - lower;
                            double lowerPart = (1.0d - fraction) * ((Number) gains.get(lower)).doubleValue();
                            // The interpolated value is truncated toward zero and applied as
                            // millibels, without the division by 100 used on the dynamics path.
                            equalizer.setBandLevel((short) i, (short) MathUtils.clamp((int) (((Number) gains.get(upper)).doubleValue() * fraction + lowerPart), minLevel, maxLevel));
                        }
                    }
                    result.success(Boolean.TRUE);
                    return;
                } catch (Exception e) {
                    result.success(Boolean.FALSE);
                    return;
                }
            case "getSystemVolume":
                try {
                    int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // Reports the current level as a fraction of the maximum, so 12 of 15 gives
                    // 0.8. A zero maximum or any failure reports 0.8 instead of an error.
                    result.success(Double.valueOf(streamMaxVolume > 0 ? (double) streamVolume / streamMaxVolume : 0.8d));
                    return;
                } catch (Exception e) {
                    result.success(Double.valueOf(0.8d));
                    return;
                }
            case "skipPrevious":
                try {
                    MediaController mediaController = MediaNotificationListener.controller;
                    if (mediaController != null) {
                        MediaController.TransportControls transportControls = mediaController.getTransportControls();
                        if (transportControls != null) {
                            transportControls.skipToPrevious();
                        }
                    } else {
                        // Without a session the key goes to the player; with one it would act twice.
                        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
                        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
                    }
                    result.success(Boolean.TRUE);
                    return;
                } catch (Exception e) {
                    result.error("PREV_ERROR", e.getLocalizedMessage(), null);
                    return;
                }
            default:
                break;
        }
        // Only unknown method names reach here, since every matched case returns.
        result.notImplemented();
    }
}
