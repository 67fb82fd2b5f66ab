/*
 * Tests the static DalleroUnity bridge, which answers Unity calls by sending messages that
 * UnityPlayer.messages records as Object.Method(args). The message list is cleared before each
 * test and the static dallero field is reset after it, so neither messages nor an instance carry
 * over to the next test.
 */
package com.dallero.sdk.adview;

import static org.junit.Assert.*;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.Loop;

@RunWith(RobolectricTestRunner.class)
public class DalleroUnityTest {
    @Rule
    public Fixture f = new Fixture();

    @Before
    public void setUp() {
        UnityPlayer.messages.clear();
    }

    @After
    public void tearDown() {
        DalleroUnity.dallero = null;
    }

    @Test
    public void bridgeSendsUnityTheResultsInItsFormats() {
        f.file("token/tok", "{\"state\":\"active\"}");
        // The bridge calls take no activity argument, so currentActivity is set before initialize.
        UnityPlayer.currentActivity = f.activity;
        assertFalse(DalleroUnity.isInitializeDone());
        DalleroUnity.initialize("tok", false);
        Loop.until(DalleroUnity::isInitializeDone);
        assertEquals("3.0.12", DalleroUnity.getDalleroVersion());

        // Each call is awaited before the next so the messages arrive in a fixed order. Fields
        // inside one message are joined by three semicolons, and a failed load puts the error text
        // before the status.
        DalleroUnity.verifyToken("Game", "OnVerified", "tok");
        Loop.until(() -> UnityPlayer.messages.size() == 1);
        DalleroUnity.loadAd("Game", "OnReady", "OnError", "u1");
        Loop.until(() -> UnityPlayer.messages.size() == 2);
        DalleroUnity.loadAd("Game", "OnReady", "OnError", "u2");
        Loop.until(() -> UnityPlayer.messages.size() == 3);
        DalleroUnity.showAd("Game", "OnShown", "OnPrize", "u1");
        f.nextAdView().onBackPressed();
        assertEquals("[Game.OnVerified(0), Game.OnReady(Hi;;;u1), Game.OnError(no ad for unit u2;;;0), Game.OnShown(0;;;7)]",
                UnityPlayer.messages.toString());
    }
}
