package app.emv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The stand-in reader on Robolectric's audio jack: it hears what AudioTrack plays and speaks into
 * AudioRecord. The controller's listener records each call as "name [arguments]".
 */
public final class ReaderOnJack {
    public final StandInJackReader reader = new StandInJackReader();
    public final List<String> calls = new ArrayList<>();
    public final Context context = RuntimeEnvironment.getApplication();
    public int clipsPlayed;
    private boolean deaf;

    public ReaderOnJack() {
        // Every AudioTrack write counts as a clip, even while deaf, so retries after deafen() are
        // still counted.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            clipsPlayed++;
            if (!deaf) {
                reader.hear(data);
            }
        });
        // Every AudioRecord read is filled from what the reader plays.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int length, boolean blocking) {
                return reader.play(buffer, offset, length);
            }
        });
    }

    /** The reader stops hearing the phone (its input is cut), but stays plugged in. */
    public void deafen() {
        deaf = true;
    }

    public EmvSwipeController2.EmvListener listener() {
        return (EmvSwipeController2.EmvListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{EmvSwipeController2.EmvListener.class}, (proxy, method, args) -> {
                    // deepToString prints array arguments by content; methods without arguments
                    // record "[]".
                    String call = method.getName() + " " + (args == null ? "[]" : Arrays.deepToString(args));
                    System.out.println("listener: " + call);
                    // calls is locked both here and in await.
                    synchronized (calls) {
                        calls.add(call);
                    }
                    return null;
                });
    }

    /** Runs the main looper until a recorded call starts with the text; returns that call. */
    public String await(String start) {
        return await(start, 15000);
    }

    /** Runs the main looper for a while (or until a call starts with the text). */
    public String await(String start, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Runs whatever is queued on the main looper, so the controller's callbacks get to
            // run.
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (calls) {
                for (String call : calls) {
                    if (call.startsWith(start)) {
                        // The matched call is removed, so a later await for the same text needs a
                        // new call.
                        calls.remove(call);
                        return call;
                    }
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Waits shorter than 15000 ms serve as pauses and return null; a wait of 15000 ms or more
        // fails instead.
        if (millis < 15000) {
            return null;
        }
        throw new AssertionError("no " + start + " in " + calls);
    }
}
