package app.emv;

import java.util.Hashtable;

/**
 * Callbacks for connection changes and EMV tag reading results.
 */
public interface DeviceListener extends EmvSwipeController2.EmvListener {
	/**
	 * Called when the connection state changes.
	 *
	 * @param connected true or false to indicate whether the device is connected
	 */
	public void onConnectionChanged(boolean connected);

	/**
	 * Called with the result of reading a single EMV tag.
	 *
	 * @param isSuccess true or false to indicate whether reading the tag is successful.
	 * @param tagTable the hashtable that consists of the EMV tag and the reading result.
	 */
	public void onDataRead(boolean isSuccess, Hashtable<String, String> tagTable);

	/**
	 * Called with the result of reading multiple EMV tags.
	 *
	 * @param isSuccess true of false to indicate whether reading the tags is successful.
	 * @param tagTable the hashtable that consists of the EMV tags and the reading result.
	 */
	public void onTagsRead(boolean isSuccess, Hashtable<String, String> tagTable);
}
