/*
 * Checks channel basics: the stored pro flag, the reply to an unknown method, and how a key-event
 * reply reaches its callback.
 */
package com.fenterix.app.aura_equalizer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import unnamed.AudioChannelHandler;
import unnamed.KeyEventHandledCallback;

import static org.junit.Assert.assertEquals;

public class ChannelTest extends AppTest {
    @Test
    public void proStatusIsTheStoredFlag() {
        assertEquals(true, call("getProStatus"));
        // commit writes synchronously, so the next call already reads false.
        activity.getSharedPreferences("ultra_eq_prefs", 0).edit().putBoolean("is_pro_unlocked", false).commit();
        assertEquals(false, call("getProStatus"));
    }

    @Test
    public void anUnknownMethodIsNotImplemented() {
        assertEquals("notImplemented", call("noSuchMethod"));
    }

    @Test
    public void aKeyEventReplyPassesHandledOn() throws JSONException {
        Boolean[] handled = new Boolean[1];
        // The outer handler is expected to pass the flag through the inner one to the callback; a
        // null reply, or one without handled, gives false.
        AudioChannelHandler handler = new AudioChannelHandler(new AudioChannelHandler((KeyEventHandledCallback) h -> handled[0] = h));
        handler.onReply(new JSONObject().put("handled", true));
        assertEquals(true, handled[0]);
        handler.onReply(null);
        assertEquals(false, handled[0]);
        handler.onReply(new JSONObject());
        assertEquals(false, handled[0]);
    }
}
