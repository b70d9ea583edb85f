package fave.salon.fave_stylist.view.listener;

import android.view.View;

/**
 * Forwards clicks with the position fixed at construction, so a view that is rebound to another
 * position needs a new handler or it reports the old one.
 */
public final class ClickHandler implements View.OnClickListener {
    final ClickListener callback;
    final int position;

    public ClickHandler(ClickListener callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        callback.onItemClick(position, v);
    }

    /**
     * Callback that receives the click together with the handler's position.
     */
    public interface ClickListener {
        /**
         * Called when the user clicks on a view.
         *
         * @param position Position given to the handler.
         * @param v        The clicked view.
         */
        void onItemClick(int position, View v);
    }
}
