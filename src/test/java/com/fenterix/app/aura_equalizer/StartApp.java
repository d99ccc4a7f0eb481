/*
 * Builds MainActivity, grants the microphone permission, and replays the calls given in -Dcalls in
 * order on that one activity, so state from earlier calls carries over to later ones. Each call's
 * words become a method name and an argument map, pass through the channel dispatch, and the reply
 * is printed. The main looper is idled after every call, so replies posted to it print before the
 * next call is sent.
 */
package com.fenterix.app.aura_equalizer;

import android.Manifest;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.MethodResult;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric and plays the Flutter UI's part: sends each call in -Dcalls
 * ("method name=value …; method …") through the channel and prints the reply. Not a test: the
 * default test run leaves it out; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The user answers the microphone prompt with yes.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        for (String call : System.getProperty("calls", "").split(";")) {
            String[] words = call.trim().split("\\s+");
            // Blank segments, such as one after a trailing semicolon or an absent -Dcalls, split
            // to a single empty word and are skipped.
            if (words[0].isEmpty()) {
                continue;
            }
            Map<String, Object> arguments = new LinkedHashMap<>();
            String name = null;
            for (int i = 1; i < words.length; i++) {
                // A word starting with '=', or a word without '=' that comes before any name, is
                // dropped.
                int equals = words[i].indexOf('=');
                // The joined text is parsed again, so a value that was first read as a number
                // becomes a string, for example volume=1 x gives "1 x".
                if (equals < 0 && name != null) {
                    // A word without a name continues the previous value, as in appName=YouTube Music.
                    arguments.put(name, value(arguments.get(name) + " " + words[i]));
                } else if (equals > 0) {
                    name = words[i].substring(0, equals);
                    arguments.put(name, value(words[i].substring(equals + 1)));
                }
            }
            activity.invokeMethod(activity.channelName, words[0], arguments, new MethodResult() {
                public void success(Object result) {
                    System.out.println(words[0] + " -> " + result);
                }

                public void error(String code, String message, Object details) {
                    System.out.println(words[0] + " -> error " + code + ": " + message);
                }

                public void notImplemented() {
                    System.out.println(words[0] + " -> not implemented");
                }
            });
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Whole numbers are Integer, decimals Double, true and false Boolean, comma lists a List. */
    private static Object value(String text) {
        // "300,-300" becomes [300, -300]; each item is trimmed and parsed on its own, so one list
        // may mix types.
        if (text.contains(",")) {
            List<Object> list = new ArrayList<>();
            for (String item : text.split(",")) {
                list.add(value(item.trim()));
            }
            return list;
        }
        if (text.equals("true") || text.equals("false")) {
            return Boolean.valueOf(text);
        }
        // A number with too many digits for an int makes Integer.valueOf throw
        // NumberFormatException.
        if (text.matches("-?\\d+")) {
            return Integer.valueOf(text);
        }
        // ".5" and "-0.5" become Doubles; "5." matches neither pattern and stays text.
        if (text.matches("-?\\d*\\.\\d+")) {
            return Double.valueOf(text);
        }
        // Anything else, such as a name containing spaces, stays a string.
        return text;
    }
}
