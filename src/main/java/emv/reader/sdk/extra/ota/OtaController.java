package emv.reader.sdk.extra.ota;

import android.content.Context;

/**
 * The firmware update controller, one per process. The reader controller only asks it to abort a
 * running update; this library starts none, so there is nothing to abort.
 */
public final class OtaController {
    private static OtaController instance;

    /**
     * Context and listener are ignored. Every call returns the one instance created on the first
     * call, under the class lock.
     */
    public static synchronized OtaController getInstance(Context context, Object listener) {
        if (instance == null) {
            instance = new OtaController();
        }
        return instance;
    }

    public void abort(boolean notify, String message) {
    }
}
