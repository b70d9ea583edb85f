package app.emv;

import android.content.Context;

/**
 * The audio session beside the controller: the audio route and volume policy, the prefix byte of
 * the reader commands and the auto-config exchange. A session is active only while the reader
 * works through an auto-config; the controller's commands are refused meanwhile.
 */
final class SessionManager {
    /**
     * Held statically, so every caller shares one link, receiver and route state.
     */
    static EmvSwipeController controller;
    static AudioTransmitter commLink;
    static AudioReceiver audioReceiver;
    static Context context;
    /** 0 for the headset route, 1 for the fallback route. */
    static int routeState;
    static boolean headsetRoute = true;
    static boolean useDelayedVolume;
    static int volumeOffset;
    static boolean deviceActive;
    static byte commandPrefix = 0x00;
    /** The last auto-config settings (hex), passed on to a linked reader when one connects. */
    static String autoConfigSettings = "";

    /**
     * Only routeState changes; headsetRoute is left as it is.
     */
    static void applyRoute(boolean fallback) {
        routeState = fallback ? 1 : 0;
    }

    /** Ends the running session; the reader is ready for commands again. */
    static void restartSession() {
        // Only the active flag is cleared; the route, prefix and stored settings remain.
        deviceActive = false;
    }

    /** The reader reported its power state during a session: powered on ends the session. */
    static void setPowerState(boolean on) {
        if (on) {
            restartSession();
        }
    }

    /** Sends the auto-config settings to the reader as an audio-config command (reply 0x4B). */
    static void sendAutoConfig(String hex) {
        // Stored before the command is queued, so it holds the latest settings whatever the queue
        // does.
        autoConfigSettings = hex;
        // Cleared before queuing, so the flag cannot still show an acknowledgement from an earlier
        // exchange.
        AudioConfig.setAcked(false);
        commLink.tryEnqueue(new DataCommand((byte) 0x4A, FrameEncoder.hexToBytes(hex)));
    }
}
