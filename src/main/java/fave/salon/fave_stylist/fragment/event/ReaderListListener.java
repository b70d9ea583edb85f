/*
 * Handles discovery results by connecting the reader whose device name matches the name saved in
 * shared preferences. A match is connected with a ReaderReadyCallback that starts the payment.
 * Without a match, the fragment asks the user to pick a reader in settings. It also carries the
 * fragment and its arguments for ReaderReadyCallback.
 */
package fave.salon.fave_stylist.fragment.event;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.stripe.stripeterminal.ReaderController;
import com.stripe.stripeterminal.callback.ListCallback;
import com.stripe.stripeterminal.model.Reader;

import java.util.List;

class ReaderListListener implements ListCallback {
    final EventFragment fragment;
    final Bundle args;

    ReaderListListener(EventFragment fragment, Bundle args) {
        this.fragment = fragment;
        this.args = args;
    }

    @Override
    public void onResults(List<? extends Reader> readers) {
        for (Reader reader : readers) {
            Activity activity = fragment.activityRef.get();
            // Read through activityRef's activity for each reader, so the activity must still
            // exist when results arrive.
            String savedName = activity.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                    .getString("flutter.fs_reader_name", null);
            // A null saved name never matches, so with no saved reader a non-empty list leads to
            // the settings prompt.
            if (reader.getDeviceName().equals(savedName)) {
                // The first match wins, and return skips the settings prompt.
                ReaderController.getInstance().connectReader(reader, new ReaderReadyCallback(this));
                return;
            }
        }
        // An empty list leaves the screen unchanged.
        if (!readers.isEmpty()) {
            fragment.showSettingsButton(true);
            fragment.showStatus("Please connect a reader to continue");
            fragment.showInstruction("Use the settings screen to pick a reader");
            fragment.enableCancel();
        }
    }
}
