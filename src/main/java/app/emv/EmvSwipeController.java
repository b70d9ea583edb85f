/*
 * Drives an EMV card reader in one of two ways: over the phone's audio jack, or through a linked
 * Device while useLinkedDevice is set. On the audio path, AudioTransmitter sends frames and
 * AudioReceiver and MessageHandler take in the replies. Results go back to the EmvListener through
 * mainHandler. Most request methods follow one path: check the connection mode; on the audio path,
 * check that the headset receiver is alive, the jack is plugged and no SessionManager session is
 * active; then start a worker thread that calls waitForConnection before building a DataCommand.
 * waitForConnection learns the firmware version once, blocking on lock until a reply notifies it,
 * and startTransaction later picks its frame layout from that version. Nearly all state is static
 * and shared with SessionManager, so the constructor resets it, and startAudio must move the mode
 * out of NONE before requests are accepted.
 */
package app.emv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;

import com.stripe.bbpos.bbdevice001.Device;

import app.emv.EmvSwipeController2.BatteryLevel;
import app.emv.EmvSwipeController2.CardDetectResult;
import app.emv.EmvSwipeController2.CardPollState;
import app.emv.EmvSwipeController2.CipherMode;
import app.emv.EmvSwipeController2.ConnectionType;
import app.emv.EmvSwipeController2.DeviceErrorCode;
import app.emv.EmvSwipeController2.DisplayMessage;
import app.emv.EmvSwipeController2.EmvListener;
import app.emv.EmvSwipeController2.EntryMode;
import app.emv.EmvSwipeController2.KeyType;
import app.emv.EmvSwipeController2.Outcome;
import app.emv.EmvSwipeController2.PaddingMode;
import app.emv.EmvSwipeController2.PowerStatus;
import app.emv.EmvSwipeController2.RandomKeySource;
import app.emv.EmvSwipeController2.ReferralResult;
import app.emv.EmvSwipeController2.SessionError;
import app.emv.EmvSwipeController2.StartMode;
import app.emv.EmvSwipeController2.TlvStatus;
import app.emv.EmvSwipeController2.TransactionResult;
import app.emv.EmvSwipeController2.TransactionType;
import app.emv.EmvSwipeController2.VasStatus;
import emv.reader.sdk.extra.ota.OtaController;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Keeps almost all of its state in static fields, so constructing a second controller resets that
 * state and rebinds SessionManager and FrameEncoder to the newest instance; only the connection
 * mode belongs to the instance itself.
 */
final class EmvSwipeController {

	/** The mode. */
	private ConnectionType mode = ConnectionType.NONE;
	
	/** The headset receiver. */
	private static HeadsetPlugReceiver headsetReceiver;
	
	/** The audio receiver. */
	private static AudioReceiver audioReceiver;
	
	/** The comm link. */
	private static AudioTransmitter commLink;
	
	/** The message handler. */
	private static MessageHandler messageHandler;
	
	/** The context. */
	private static Context context;
	
	/** The listener. */
	static EmvListener listener;
	
	/** The handler. */
	private static Handler mainHandler;
	
	/** The headset connected. */
	private static boolean detectDeviceChange;
	
	/** Whether commands are handled by the linked device. */
	static boolean useLinkedDevice;
	
	/** The linked device. */
	static Device linkedDevice;
	
	/** The restart session after end. */
	static boolean restartSession;
	
	/** Set while audio is stopped to switch to the linked device. */
	static boolean switchingDevice;
	
	/** The last amount. */
	static double lastAmount = 0;
	
	/** Set when the session is cancelled; incoming packets are then ignored. */
	private static boolean immediateStop;
	
	/** The previous volume. */
	private static int originalVolume;
	
	/** The Constant lock. */
	static final Object lock = new Object();
	
	/** The firmware version. */
	static byte[] firmwareVersion;

	static byte[] encKey = {0x43, 0x42, 0x2F, 0x4E, 0x6F, 0x50, 0x61};

	static final byte[] cipherSpecBytes = {-30, -104, -30, 49};
	
	/**
	 * The Constructor.
	 *
	 * @param applicationContext the context
	 * @param emvListener the listener
	 */
	EmvSwipeController(Context applicationContext, EmvListener emvListener) {

		// The context goes into a static field and later serves receivers and AudioManager, so the
		// application context is stored rather than the caller's own component.
		context = applicationContext.getApplicationContext();
		// Every on... method below reaches this listener by posting to mainHandler.
		listener = emvListener;
		// Runs before this constructor creates the transmitter and receiver. On a first
		// construction both static references are still null, so refreshRoute only applies the
		// route and skips the decoder and audio track resets.
		refreshRoute(false);
		Logger.flush();
		// FrameEncoder is given this controller as its logger; logFrame, the method here that
		// takes frame text, has an empty body.
		FrameEncoder.logger = this;
		// Handler() binds to the looper of the calling thread, so the constructor has to run on a
		// thread that has a Looper, and every listener callback later runs on that thread.
		mainHandler = new Handler();
		commLink = new AudioTransmitter(this, applicationContext);
		audioReceiver = new AudioReceiver(this);
		messageHandler = new MessageHandler(this);

		// These static fields outlive any one controller, so each is reset here. Setting
		// firmwareVersion to null makes the next request's waitForConnection query the reader
		// again. Setting useLinkedDevice to false routes requests to the audio link. Clearing
		// immediateStop lets incoming packets through again.
		firmwareVersion = null;
		useLinkedDevice = false;
		restartSession = false;
		lastAmount = 0;
		immediateStop = false;
		detectDeviceChange = false;
		// An appCount of -1 makes selectApplication reject every index until
		// onRequestSelectApplication has stored the size of a real list.
		appCount = -1;
		// The amount fields are cleared together with amountPending. With transactionType null,
		// onRequestSetAmount asks the listener instead of sending leftover data through
		// sendAmountData.
		amountPending = false;
		transactionAmount = "";
		cashbackAmount = "";
		currencyCode = "";
		transactionType = null;
		// data, dataBlock and the APDU batch fields belong to the chunked uploads and the batch
		// exchange. dataBlock is one counter shared by sendDataChunk and sendCapkChunk.
		data = null;
		dataBlock = 0;
		volumeAdjustFlag = false;
		promptCancelFlag = false;
		apduCommandTable = null;
		extraApdus = null;
		apduKeys = null;
		apduHexStrings = null;
		apduIndex = 0;
		extraIndex = 0;
		apduRespondTable = null;
		// While maskPanEnabled is false, onReturnEmvCardDataResult passes the TLV through
		// unchanged instead of reducing it to a masked card number.
		maskPanEnabled = false;

		// SessionManager works through these static references, so it talks to the most recently
		// constructed controller and its audio objects.
		SessionManager.controller = this;
		SessionManager.commLink = commLink;
		SessionManager.audioReceiver = audioReceiver;
		SessionManager.context = applicationContext;
		// Registered last, after every object that onReceive touches has been created. Registering
		// also records the volume that unregisterHeadsetReceiver later restores.
		registerHeadsetReceiver();
	}

	/**
	 * Refresh route.
	 *
	 * @param useFallback apply fallback
	 */
	private void refreshRoute(boolean useFallback) {

		// Snapshots both route values so that the objects tied to them are rebuilt only when
		// applyRoute actually changed one: a new routeState reinitialises the receiver's decoder,
		// and a new headsetRoute resets the transmitter's audio track. The null checks cover calls
		// made before those objects exist.
		int originalRoute = SessionManager.routeState;
		boolean originalHeadsetRoute = SessionManager.headsetRoute;
		SessionManager.applyRoute(useFallback);
		if (audioReceiver != null && originalRoute != SessionManager.routeState) {
			audioReceiver.initDecoder();
		}

		if (commLink != null && originalHeadsetRoute != SessionManager.headsetRoute) {
			commLink.resetAudioTrack();
		}
	}

	/**
	 * Compare two byte arrays.
	 *
	 * @param b1 the first array
	 * @param b2 the second array
	 */
	private static int compareBytes(byte[] b1, byte[] b2) {
		int i;
		// An unknown firmware version is held as null and compares as lower than anything, so
		// startTransaction then takes its shortest frame layout.
		if (b1 == null) {
			return -1;
		}
		// Compares unsigned, byte by byte over the length of b1, so b2 must be at least that long.
		// Example: b1 07 0B 61 against b2 07 09 63 is equal at the first byte, then 0x0B (11) is
		// greater than 0x09 (9), giving 1. The 0xff mask matters because a byte such as 0x86 would
		// otherwise read as negative.
		for (i = 0; i < b1.length; i++) {
			if ((b1[i] & 0xff) > (b2[i] & 0xff)) {
				return 1;
			} else if ((b1[i] & 0xff) < (b2[i] & 0xff)) {
				return -1;
			}
		}
		return 0;
	}

	/**
	 * Adjust volume.
	 */
	private void adjustVolume() {
		// The target level is the music stream's maximum minus SessionManager.volumeOffset; for
		// example, a maximum of 15 and an offset of 2 give 13.
		final AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// One model named by Build.MODEL is first set to zero. It then still goes through the
		// branches below.
		if (android.os.Build.MODEL.equalsIgnoreCase("MI 1SC")) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			logDebug("[adjustVolume] setStreamVolume : "+0+" (1)");
		}
		// When useDelayedVolume is set, the target is applied 300 ms later through mainHandler
		// instead of at once.
		if (SessionManager.useDelayedVolume) {
			mainHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {

					final int maxVolume = audioManager
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
							- SessionManager.volumeOffset;
					
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
					logDebug("[adjustVolume] setStreamVolume : "+maxVolume+" (2)");
					Logger.writeDeviceLog("[BBDeviceController] [Audio] setStreamVolume: " + maxVolume + " (2)");
					
					// If the stream did not take the new level, a retry loop runs on mainHandler's
					// thread. Each pass sets the level with FLAG_SHOW_UI. The loop stops after the
					// tenth attempt; otherwise it sleeps one second and checks again. That gives
					// at most ten calls with nine sleeps between them, ending early once the
					// stream reports the target.
					if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != maxVolume) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								int attempts = 0;
								do {
									audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_SHOW_UI);
									logDebug("[adjustVolume] setStreamVolume : "+maxVolume+" (3)");
									Logger.writeDeviceLog("[BBDeviceController] [Audio] setStreamVolume: " + maxVolume + " (3)");
									
									attempts++;
									if (attempts >= 10) {
										break;
									}
									try {
										Thread.sleep(1000);
									} catch (Exception e) {
									}
								} while (audioManager
										.getStreamVolume(AudioManager.STREAM_MUSIC) != maxVolume);
							}
						});
					}
				}
			}, 300);
		} else if (android.os.Build.MODEL.equalsIgnoreCase("vivo S11t")) {
			// For this one model the stream is set to zero rather than raised. If the first call
			// does not stick, one more attempt is made through mainHandler.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			logDebug("[adjustVolume] setStreamVolume : "+0+" (4)");
			if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
						logDebug("[adjustVolume] setStreamVolume : "+0+" (5)");
					}
				});
			}
		} else {
			// Default path: apply the target immediately, then fall back to the same ten-attempt
			// retry loop as the delayed branch if the level did not take.
			final int maxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
					- SessionManager.volumeOffset;
			
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
			logDebug("[adjustVolume] setStreamVolume : "+maxVolume+" (6)");
			Logger.writeDeviceLog("[BBDeviceController] [Audio] setStreamVolume: " + maxVolume + " (6)");
			
			if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != maxVolume) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						int attempts = 0;
						do {
							audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_SHOW_UI);
							logDebug("[adjustVolume] setStreamVolume : "+maxVolume+" (7)");
							Logger.writeDeviceLog("[BBDeviceController] [Audio] setStreamVolume: " + maxVolume + " (7)");
							
							attempts++;
							if (attempts >= 10) {
								break;
							}
							try {
								Thread.sleep(1000);
							} catch (Exception e) {
							}
						} while (audioManager
								.getStreamVolume(AudioManager.STREAM_MUSIC) != maxVolume);
					}
				});
			}
		}
	}

	/**
	 * Check if the controller is alive
	 */
	private void checkReceiverAlive() {
		// Guards the audio-path entry points. Once shutdownSession has unregistered the receiver,
		// the mode is reset to NONE and the call ends with IllegalStateException.
		if (headsetReceiver == null) {
			resetMode();
			throw new IllegalStateException("EmvSwipeController has been deleted already");
		}
	}

	/**
	 * Register headset receiver.
	 */
	private void registerHeadsetReceiver() {
		// Drops any receiver left by an earlier controller before registering a new one; the
		// exception from unregistering one that is no longer registered is ignored.
		if (headsetReceiver != null) {
			try {
				context.unregisterReceiver(headsetReceiver);
			} catch (Exception e) {
			}
		}
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Read before adjustVolume can raise the level, so that unregisterHeadsetReceiver can put
		// the earlier volume back.
		originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		Logger.writeDeviceLog("[BBDeviceController] [Audio] originalVolume : " + originalVolume);
		final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		headsetReceiver = new HeadsetPlugReceiver(this);
		// ACTION_HEADSET_PLUG is a sticky broadcast, so onReceive normally runs soon after
		// registration with the current jack state. That is how headsetPlugged gets its first
		// value.
		context.registerReceiver(headsetReceiver, intentFilter);
	}

	private void unregisterHeadsetReceiver() {
		// Errors from unregistering are ignored, so the volume is still restored and the field
		// still cleared.
		try {
			context.unregisterReceiver(headsetReceiver);
		} catch (Exception e) {
		}
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
		logDebug("[unregisterHeadsetPlugReceiver] setStreamVolume originalVolume : "+originalVolume);
		Logger.writeDeviceLog("[BBDeviceController] [Audio] setStreamVolume originalVolume : " + originalVolume);
		// Clearing the field is what makes checkReceiverAlive throw on any later audio-path call.
		headsetReceiver = null;
	}

	/**
	 * The Class HeadsetPlugReceiver.
	 */
	private class HeadsetPlugReceiver extends BroadcastReceiver {

		/** The controller. */
		private EmvSwipeController controller;

		/** The is headset plugged. */
		private boolean headsetPlugged = false;

		/** The headset detected. */
		private boolean headsetDetected = false;

		/**
		 * The Constructor.
		 *
		 * @param controller the controller
		 */
		private HeadsetPlugReceiver(EmvSwipeController controller) {
			super();
			this.controller = controller;

		}

		/**
		 * Checks if is connected.
		 *
		 * @return true, if is connected
		 */
		private boolean isConnected() {
			// Reflects only the last plug broadcast. The request methods use it to report
			// onNoDeviceDetected instead of sending a frame.
			return headsetPlugged;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.content.BroadcastReceiver#onReceive(android.content.
		 * Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			logDebug("[HeadsetPlugReceiver][onReceive] context : "+context + ", intent : "+intent);

			// Plug events are ignored while any other connection mode is active; only NONE and
			// AUDIO let them through.
			if (controller.getMode() != ConnectionType.AUDIO) {
				if (controller.getMode() != ConnectionType.NONE) {
					return;
				}
			}
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				// headsetDetected records that at least one broadcast has arrived, which
				// setDetectDeviceChange requires before it raises the volume.
				headsetDetected = true;
				int headSetState = intent.getExtras().getInt("state");
				int microPhoneState = intent.getExtras().getInt("microphone");
				// The jack counts as connected only when both the plug state and the microphone
				// extra are nonzero, so headphones without a microphone read as unplugged.
				if (headSetState == 0 || microPhoneState == 0) {
					headsetPlugged = false;
				} else {
					headsetPlugged = true;
				}
				final AudioManager audioManager = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				if (headsetPlugged) {
					// The route is reapplied first, since the new jack state can change routeState
					// or headsetRoute and with them the decoder and audio track.
					refreshRoute(false);
					if (detectDeviceChange) {
						controller.onDevicePlugged();
					}
					// On a fixed set of models named by Build.MODEL, a running receiver is stopped
					// and started again with a 200 ms gap between; a failure to restart is
					// ignored.
					if (android.os.Build.MODEL.equalsIgnoreCase("DROID Pro") || 
							android.os.Build.MODEL.equalsIgnoreCase("DROID2") || 
							android.os.Build.MODEL.equalsIgnoreCase("DROIDX") ||
							android.os.Build.MODEL.equalsIgnoreCase("MB612") ||
							android.os.Build.MODEL.equalsIgnoreCase("ME525+")) {
						if (audioReceiver.isRunning()) {
							audioReceiver.stop();
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								audioReceiver.start();
							} catch (Exception e) {
							}
						}
					}
					// The volume is raised only when plug events are being reported or audio has
					// already been started.
					if (detectDeviceChange
							|| controller.getMode() == ConnectionType.AUDIO) {
						adjustVolume();
					}
				} else {
					
					// Unplug path. A linked device is released; if it was using audio, the mode is
					// reset first, because startAudio only runs from NONE, and local audio is
					// started again.
					if (detectDeviceChange) {
						controller.onDeviceUnplugged();
					}
					if (useLinkedDevice) {
						// The connection mode has to be read before release, since linkedDevice is
						// null afterwards.
						Device.ConnectionMode currentConnectionType = linkedDevice.getConnectionMode();
						useLinkedDevice = false;
						linkedDevice.stopAudio();
						linkedDevice.release();
						linkedDevice = null;
						if (currentConnectionType == Device.ConnectionMode.AUDIO) {
							resetMode();
							startAudio();
						}
					}
					// Forgets the firmware version, so the next request's waitForConnection
					// queries whichever reader is plugged in next; cancelSession then drops any
					// packet still arriving.
					firmwareVersion = null;
					cancelSession();
					// When events are reported and the mode is AUDIO, the music volume is lowered
					// to zero again: after 300 ms on a separate thread when useDelayedVolume is
					// set, otherwise at once. Inside the model check below the ternary yields the
					// maximum, so that one model is raised instead.
					if (detectDeviceChange
							&& controller.getMode() == ConnectionType.AUDIO) {
						if (SessionManager.useDelayedVolume) {
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									try {
										Thread.sleep(300);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									audioManager.setStreamVolume(
											AudioManager.STREAM_MUSIC, 0, 0);
									logDebug("[onReceive] setStreamVolume : "+0+" (1)");
									Logger.writeDeviceLog("[BBDeviceController] [Audio] setStreamVolume: " + 0 + " (1)");
								}
							}).start();
						} else {
							if (android.os.Build.MODEL.equalsIgnoreCase("vivo S11t")) {
								audioManager.setStreamVolume(
										AudioManager.STREAM_MUSIC, 
										android.os.Build.MODEL.equalsIgnoreCase("vivo S11t") ? audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : 0, 0);
								logDebug("[onReceive] setStreamVolume (Max vol) : "+audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)+" (2)");
							} else {
								audioManager.setStreamVolume(
										AudioManager.STREAM_MUSIC, 0, 0);
								logDebug("[onReceive] setStreamVolume : "+0+" (3)");
								Logger.writeDeviceLog("[BBDeviceController] [Audio] setStreamVolume: " + 0 + " (3)");
							}
						}
					}
					// An unplug during an active SessionManager session restarts that session.
					if (SessionManager.deviceActive) {
						SessionManager.restartSession();
					}
				}
			}
		}
	}

	/**
	 * Parses the tlv string
	 *
	 * @param tlvData the tlv data
	 * @return the hashtable
	 */
	static Hashtable<String, String> parseTlvString(String tlvData) {
		// onReturnEmvCardDataResult also uses this wrapper to pull the maskedPAN entry out of a
		// TLV string.
		return TlvParser.decodeTlv(tlvData);
	}

	/**
	 * Empty body: every logDebug call in this class only builds its message string.
	 */
	private void logDebug(String message) {
	}

	/**
	 * On return vas result.
	 *
	 * @param cpvsStatus the vas status
	 */
	void onReturnVasResult(final VasStatus cpvsStatus, final Hashtable<String, Object> decodeData) {

		// Each on... callback follows this shape: write the UI log on the calling thread, then
		// post the listener call to mainHandler. Listener code therefore runs on the thread that
		// constructed the controller, not on the audio or worker thread that produced the result.
		Logger.writeUiLog("[EmvSwipe] [onReturnVasResult] result : "+cpvsStatus+", data : "+decodeData);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReturnVasResult(cpvsStatus, decodeData);
			}
		});
	}

	/**
	 * On return read terminal setting result.
	 */
	void onReturnReadTerminalSettingResult(final Hashtable<String, Object> decodeData) {

		Logger.writeUiLog("[EmvSwipe] [onReturnReadTerminalSettingResult] data : "+decodeData);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReturnReadTerminalSettingResult(decodeData);
			}
		});
	}

	/** The apdu command table. */
	static Hashtable<Integer, String[]> apduCommandTable = null;
	
	/** The extra apdus. */
	static String[] extraApdus = null;
	
	/** The apdu keys. */
	private static int[] apduKeys = null;
	
	/** The apdu hex list. */
	private static String[] apduHexStrings;
	
	/** The apdu index. */
	private static int apduIndex;
	
	/** The extra index. */
	private static int extraIndex;
	
	/** The apdu respond table. */
	private static Hashtable<Integer, String> apduRespondTable = null;

	/**
	 * Send extra apdu respond table.
	 */
	void sendExtraApdu() {
		// Sends the extra APDUs of a batch, one per call. Once extraIndex passes the last one, or
		// when there is no batch or no extras, the collected responses go to the listener instead.
		// Called from onApduReply after the last row, and from onApduResponse after each extra
		// that answers 9000.
		if (apduCommandTable != null && extraApdus != null
				&& extraIndex < extraApdus.length) {
			// These are the audio-path checks repeated by the request methods: a shut-down
			// controller throws, an unplugged jack reports onNoDeviceDetected, and an active
			// SessionManager session reports DEVICE_BUSY. The linked path skips all three.
			if (!useLinkedDevice) {
				checkReceiverAlive();
				if (!headsetReceiver.isConnected()) {
					onNoDeviceDetected();
					return;
				}
				if (SessionManager.deviceActive) {
					onError(DeviceErrorCode.DEVICE_BUSY, "");
					return;
				}
			}
			// The send runs on a new thread because waitForConnection can block on lock until the
			// reader answers.
			new Thread(new Runnable() {
				@Override
				public void run() {

					if (!waitForConnection()) {
						return;
					}
					messageHandler.reset();
					ByteArrayOutputStream result = new ByteArrayOutputStream();
					// An extra that is not valid hex stops the batch here, with extraIndex
					// unchanged.
					if (!DataConverter.isHexString(extraApdus[extraIndex])) {
						onError(DeviceErrorCode.INPUT_INVALID, "Invalid HEX string");
						return;
					}
					byte[] extraApdu = FrameEncoder
							.hexToBytes(extraApdus[extraIndex]);
					// extraIndex advances before the send, so the next sendExtraApdu call from
					// onApduResponse moves on to the following extra.
					extraIndex++;

					// Frame body: command prefix, 0x1B, 0xFF, two zero bytes, a two-byte
					// big-endian length, then the APDU itself; a 5-byte APDU gives length bytes 00
					// 05. It goes out as command code 118, which sendNextHexApdu also uses, with
					// 0x21 in place of 0x1B.
					result.write(SessionManager.commandPrefix);
					result.write(0x1B);
					result.write(0xFF);
					result.write(0x00);
					result.write(0x00);
					result.write((extraApdu.length >> 8) & 0xFF);
					result.write(extraApdu.length & 0xFF);
					result.write(extraApdu, 0, extraApdu.length);
					DataCommand cmd = new DataCommand(
							(byte) 118,
							result.toByteArray());
					// sendCommand returns false when the transmitter does not take the command,
					// and that is reported as DEVICE_BUSY.
					if (!sendCommand(cmd)) {
						onError(DeviceErrorCode.DEVICE_BUSY, "");
					}
				}
			}).start();
		} else {
			onReturnViposBatchExchangeApduResult(apduRespondTable);
		}
	}

	/**
	 * Handle response.
	 *
	 * @param resPacket the res packet
	 */
	void handleResponse(ControlPacket resPacket) {
		// Control packets from the reader arrive here. promptCancelFlag is cleared first and set
		// again only by flag -16; after cancelSession, immediateStop drops the packet entirely.
		promptCancelFlag = false;
		if (immediateStop) {
			return;
		}
		// While SessionManager runs a session, only flag -12 (0xF4) is acted on, by resending;
		// every other flag is left to the session.
		if (SessionManager.deviceActive) {
			if (resPacket.getFlag() == -12) {
				commLink.resend();
			}
			return;
		}
		// Flags are signed bytes: -16 is 0xF0, -15 is 0xF1, -14 is 0xF2, -13 is 0xF3, -12 is 0xF4,
		// -11 is 0xF5 and -10 is 0xF6. -14 is the same value sendNak sends, so here the reader is
		// asking for the last frame again.
		if (resPacket.getFlag() == -16) {
			promptCancelFlag = true;
		} else if (resPacket.getFlag() == -14) {
			commLink.resend();
		} else if (resPacket.getFlag() == -15) {
			// A -15 reply while the firmware version is still unknown answers waitForConnection's
			// version query. The placeholder 00 00 00 is stored and the waiter woken, so
			// waitForConnection returns true and compareBytes puts this reader below every
			// threshold in startTransaction. startTransaction then sends command 0x86 with the
			// shortest body.
			if (firmwareVersion == null) {
				commLink.completePacket(resPacket);
				firmwareVersion = FrameEncoder.hexToBytes("000000");
				synchronized (lock) {
					lock.notifyAll();
				}
				return;
			}
			// A later -15 reply counts only if it answers the command still pending, and then it
			// reports CMD_NOT_AVAILABLE.
			if (commLink.getPendingCommand() != resPacket.getCode()) {
				return;
			}
			onError(DeviceErrorCode.CMD_NOT_AVAILABLE, "");
			commLink.completePacket(resPacket);
		} else if (resPacket.getFlag() == -13) {
			onError(DeviceErrorCode.TIMEOUT, "");
			commLink.completePacket(resPacket);
		} else if (resPacket.getFlag() == -12) {
			// ignored
		} else if (resPacket.getFlag() == -11) {
			// -11 reports BatteryLevel.LOW and then carries on like a plain acknowledgement,
			// including the follow-ups by code. -10 reports CRITICALLY_LOW and completes the
			// packet with no follow-up.
			onBatteryLow(BatteryLevel.LOW);
			commLink.completePacket(resPacket);
			if (resPacket.getCode() == 122) {
				onWaitingForCard(EntryMode.SWIPE_OR_INSERT);
			} else if (resPacket.getCode() == 126) {
				onReturnCancelCheckCardResult(true);
			} else if (resPacket.getCode() == 104) {
				sendCapkChunk();
			}
		} else if (resPacket.getFlag() == -10) {
			onBatteryLow(BatteryLevel.CRITICALLY_LOW);
			commLink.completePacket(resPacket);
		} else {
			// Plain acknowledgement. Code 122 is reported as onWaitingForCard(SWIPE_OR_INSERT),
			// code 126 confirms cancelCheckCard, and code 104 acknowledges a CAPK chunk, which
			// triggers the next one.
			commLink.completePacket(resPacket);
			if (resPacket.getCode() == 122) {
				onWaitingForCard(EntryMode.SWIPE_OR_INSERT);
			} else if (resPacket.getCode() == 126) {
				onReturnCancelCheckCardResult(true);
			} else if (resPacket.getCode() == 104) {
				sendCapkChunk();
			}
		}
	}

	/**
	 * Send next hex apdu.
	 */
	void sendNextHexApdu() {
		if (!useLinkedDevice) {
			checkReceiverAlive();
			if (!headsetReceiver.isConnected()) {
				onNoDeviceDetected();
				return;
			}
			if (SessionManager.deviceActive) {
				onError(DeviceErrorCode.DEVICE_BUSY, "");
				return;
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!waitForConnection()) {
					return;
				}
				// The linked device receives the whole command table at once. The audio path sends
				// one row per call, chosen by apduIndex, and onApduReply calls back here for the
				// next row.
				if (useLinkedDevice) {
					linkedDevice.viposBatchExchangeApdu(apduCommandTable);
				} else {
					messageHandler.reset();
					if (!DataConverter.isHexString(apduHexStrings[apduIndex])) {
						onError(DeviceErrorCode.INPUT_INVALID, "Invalid HEX string");
						return;
					}
					ByteArrayOutputStream result = new ByteArrayOutputStream();
					byte[] sendApduData = FrameEncoder
							.hexToBytes(apduHexStrings[apduIndex]);
					// Same frame layout as sendExtraApdu, with 0x21 as the second byte. The row
					// hex is the type, the 14-character field and the data joined together by
					// startBatchApdus.
					result.write(SessionManager.commandPrefix);
					result.write(0x21);
					result.write(0xFF);
					result.write(0x00);
					result.write(0x00);
					result.write((sendApduData.length >> 8) & 0xFF);
					result.write(sendApduData.length & 0xFF);
					result.write(sendApduData, 0, sendApduData.length);
					DataCommand cmd = new DataCommand(
							(byte) 118,
							result.toByteArray());
					if (!sendCommand(cmd)) {
						onError(DeviceErrorCode.DEVICE_BUSY, "");
					}
				}
			}
		}).start();
	}

	/** The data. */
	private static byte[] data;
	
	/** The data block. */
	private static int dataBlock;

	/**
	 * Send data blocks.
	 *
	 * @param hexData the data to encrypt, as hex
	 */
	void sendDataBlocks(String hexData) {
		// Requests are refused until startAudio or startAudioUpdate has moved the mode out of
		// NONE.
		if (getMode() == ConnectionType.NONE) {
			onError(DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (!useLinkedDevice) {
			checkReceiverAlive();
			if (!headsetReceiver.isConnected()) {
				onNoDeviceDetected();
				return;
			}
			if (SessionManager.deviceActive) {
				onError(DeviceErrorCode.DEVICE_BUSY, "");
				return;
			}
		}
		// The hex length must be a multiple of 16 characters, that is, whole 8-byte blocks: 48
		// characters (24 bytes) pass, 50 do not.
		if (hexData.length() % 16 != 0) {
			onError(DeviceErrorCode.INPUT_INVALID, "");
			return;
		}
		if (!DataConverter.isHexString(hexData)) {
			onError(DeviceErrorCode.INPUT_INVALID, "Invalid HEX string");
			return;
		}
		// The bytes are kept in the static data field and dataBlock restarts at 0;
		// sendDataChunk(null) then sends the first chunk of up to 240 bytes.
		data = FrameEncoder.hexToBytes(hexData);
		dataBlock = 0;
		sendDataChunk(null);
	}

	/** The amount pending. */
	private static boolean amountPending;
	
	/** The transaction amount. */
	private static String transactionAmount = "0";
	
	/** The cashback amount. */
	private static String cashbackAmount = "0";
	
	/** The currency code. */
	private static String currencyCode = "";
	
	/** The transaction type. */
	private static TransactionType transactionType;

	/**
	 * Builds the amount data.
	 */
	byte[] buildAmountData() {
		// Reads the amount state left by startTransaction, so it has to run before that state is
		// cleared.
		String amountStr = transactionAmount;
		String cashbackAmountStr = cashbackAmount;
		String currCode = currencyCode;
		TransactionType txnType = transactionType;
		// The number of decimal places comes from the currency table and defaults to 2 when the
		// code is not listed.
		int decPlaces = 2;
		if (DataConverter.currencyExponents.containsKey(currCode)) {
			decPlaces = DataConverter.currencyExponents.get(currCode);
		}
		String whole = "";
		String fraction = "";
		// Formats each amount as 12 decimal digits with the fractional digits last, packed two per
		// byte by hexToBytes. "12.5" with 2 places becomes the whole part "0000000012" plus the
		// fraction "50", i.e. 000000001250, giving the bytes 00 00 00 00 12 50. Neither part is
		// shortened here; startTransaction's pattern keeps both within the 12 digits.
		if (amountStr.indexOf(".") != -1) {
			whole = amountStr.substring(0, amountStr.indexOf("."));
			fraction = amountStr.substring(amountStr.indexOf(".") + 1);
		} else {
			whole = amountStr;
		}
		String formattedAmount = whole;
		while (formattedAmount.length() < 12 - decPlaces) {
			formattedAmount = "0" + formattedAmount;
		}
		while (fraction.length() < decPlaces) {
			fraction += "0";
		}
		formattedAmount = formattedAmount + fraction;
		byte[] binaryAmount = FrameEncoder.hexToBytes(formattedAmount);
		
		whole = "";
		fraction = "";
		if (cashbackAmountStr.indexOf(".") != -1) {
			whole = cashbackAmountStr.substring(0, cashbackAmountStr.indexOf("."));
			fraction = cashbackAmountStr.substring(cashbackAmountStr.indexOf(".") + 1);
		} else {
			whole = cashbackAmountStr;
		}
		String formattedCashback = whole;
		while (formattedCashback.length() < 12 - decPlaces) {
			formattedCashback = "0" + formattedCashback;
		}
		while (fraction.length() < decPlaces) {
			fraction += "0";
		}
		formattedCashback = formattedCashback + fraction;
		byte[] binaryCashback = FrameEncoder.hexToBytes(formattedCashback);
		
		// The result is the amount (6 bytes), the cashback (6), the currency code (2 after
		// startTransaction's padding) and one type byte, 15 bytes in all. INQUIRY sends zeros for
		// both amounts, and a null or unlisted type yields an empty array.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		
		byte[] currencyCodeBytes = FrameEncoder.hexToBytes(currCode);
		
		if (txnType == TransactionType.GOODS) {
			outputStream.write(binaryAmount, 0, binaryAmount.length);
			outputStream.write(binaryCashback, 0, binaryCashback.length);
			outputStream.write(currencyCodeBytes, 0, currencyCodeBytes.length);
			outputStream.write(0x04);
		} else if (txnType == TransactionType.SERVICES) {
			outputStream.write(binaryAmount, 0, binaryAmount.length);
			outputStream.write(binaryCashback, 0, binaryCashback.length);
			outputStream.write(currencyCodeBytes, 0, currencyCodeBytes.length);
			outputStream.write(0x08);
		} else if (txnType == TransactionType.CASHBACK) {
			outputStream.write(binaryAmount, 0, binaryAmount.length);
			outputStream.write(binaryCashback, 0, binaryCashback.length);
			outputStream.write(currencyCodeBytes, 0, currencyCodeBytes.length);
			outputStream.write(0x02);
		} else if (txnType == TransactionType.INQUIRY) {
			outputStream.write(new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 }, 0, 6);
			outputStream.write(new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 }, 0, 6);
			outputStream.write(currencyCodeBytes, 0, currencyCodeBytes.length);
			outputStream.write(0x06);
		} else if (txnType == TransactionType.TRANSFER) {
			outputStream.write(binaryAmount, 0, binaryAmount.length);
			outputStream.write(binaryCashback, 0, binaryCashback.length);
			outputStream.write(currencyCodeBytes, 0, currencyCodeBytes.length);
			outputStream.write(0x10);
		} else if (txnType == TransactionType.PAYMENT) {
			outputStream.write(binaryAmount, 0, binaryAmount.length);
			outputStream.write(binaryCashback, 0, binaryCashback.length);
			outputStream.write(currencyCodeBytes, 0, currencyCodeBytes.length);
			outputStream.write(0x12);
		} else if (txnType == TransactionType.REFUND) {
			outputStream.write(binaryAmount, 0, binaryAmount.length);
			outputStream.write(binaryCashback, 0, binaryCashback.length);
			outputStream.write(currencyCodeBytes, 0, currencyCodeBytes.length);
			outputStream.write(0x14);
		} else if (txnType == TransactionType.CASH) {
			outputStream.write(binaryAmount, 0, binaryAmount.length);
			outputStream.write(binaryCashback, 0, binaryCashback.length);
			outputStream.write(currencyCodeBytes, 0, currencyCodeBytes.length);
			outputStream.write(0x17);
		}
		return outputStream.toByteArray();
	}

	void startAudio() {
		// Allowed only from NONE. The mode is set before the link starts. If the receiver fails to
		// start, playback and the mode are undone and FAIL_TO_START_AUDIO is reported. The linked
		// path hands audio to the linked device and skips the local volume change.
		if (getMode() == ConnectionType.NONE) {
			setMode(ConnectionType.AUDIO);
			if (useLinkedDevice) {
				linkedDevice.startAudio();
			} else {
				checkReceiverAlive();
				commLink.startPlayback();
				try {
					audioReceiver.start();
				} catch (Exception e) {
					commLink.stopPlayback();
					resetMode();
					onError(DeviceErrorCode.FAIL_TO_START_AUDIO, "");
				}
				adjustVolume();
			}
		} else {
			onError(DeviceErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		}
	}

	/** The app count. */
	private static int appCount = -1;
	
	/**
	 * On request select application.
	 *
	 * @param appList application list
	 */
	void onRequestSelectApplication(final ArrayList<String> appList) {
		
		Logger.writeUiLog("[EmvSwipe] [onRequestSelectApplication] appList : "+appList);
		// The list size bounds selectApplication's index. It is stored before the listener sees
		// the list, so even a quick answer is checked against it.
		appCount = appList.size();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onRequestSelectApplication(appList);
			}
		});
	}

	/**
	 * On return emv report.
	 *
	 * @param emvReport the emv report
	 */
	void onReturnEmvReport(final String emvReport) {
		
		Logger.writeUiLog("[EmvSwipe] [onReturnEmvReport] tlv : "+emvReport);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReturnEmvReport(emvReport);
			}
		});
	}

	/**
	 * Stop audio.
	 */
	void stopAudio() {
		// Allowed only in AUDIO. An OTA in progress is aborted on a real stop, but not while
		// startLinkedDevice is switching devices.
		if (getMode() == ConnectionType.AUDIO) {
			if (!switchingDevice && EmvSwipeController2.otaAvailable) {
				try {
					OtaController.getInstance(null, null).abort(true, "");
				} catch (Throwable e) {
				}
			}
			if (useLinkedDevice) {
				linkedDevice.stopAudio();
				resetMode();
			} else {
				checkReceiverAlive();
				commLink.stopPlayback();
				audioReceiver.stop();
				// An active session is restarted, unless startLinkedDevice has already set
				// restartSession.
				if (SessionManager.deviceActive && !restartSession) {
					SessionManager.restartSession();
				}
				// During a switch the mode stays AUDIO, so requests routed to the linked device
				// still pass their NONE checks.
				if (!switchingDevice) {
					resetMode();
				}
			}
		} else {
			onError(DeviceErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		}
	}

	/**
	 * On return capk list.
	 *
	 * @param capkList the capk list
	 */
	void onReturnCAPKList(final List<CapkInfo> capkList) {

		Logger.writeUiLog("[EmvSwipe] [onReturnCAPKList] capkList : "+capkList);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReturnCAPKList(capkList);
			}
		});
	}

	/**
	 * On return update aid result.
	 *
	 * @param decodeData the decode data
	 */
	void onReturnUpdateAIDResult(final Hashtable<String, TlvStatus> decodeData) {

		Logger.writeUiLog("[EmvSwipe] [onReturnUpdateAIDResult] data : "+decodeData);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReturnUpdateAIDResult(decodeData);
			}
		});
	}

	/**
	 * On device here.
	 *
	 * @param isHere the is here
	 */
	void onDeviceHere(final boolean isHere) {

		Logger.writeUiLog("[EmvSwipe] [onDeviceHere] isHere : "+isHere);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onDeviceHere(isHere);
			}
		});
	}

	/**
	 * On return apdu result.
	 *
	 * @param success  success
	 * @param hexValue hex value
	 * @param length   length
	 */
	void onReturnApduResult(final boolean success, final String hexValue,
			final int length) {

		Logger.writeUiLog("[EmvSwipe] [onReturnApduResult] isSuccess : "+success + ", apdu : "+hexValue + ", apduLength : "+length);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReturnApduResult(success, hexValue, length);
			}
		});
	}

	/**
	 * Gets the mode.
	 *
	 */
	ConnectionType getMode() {
		return mode;
	}

	/**
	 * On return power on icc result.
	 *
	 * @param success  success
	 * @param ksn      KSN
	 * @param atr      answer to reset
	 * @param atrLen   atr length
	 */
	void onReturnPowerOnIccResult(final boolean success, final String ksn, final String atr,
			final int atrLen) {

		Logger.writeUiLog("[EmvSwipe] [onReturnPowerOnIccResult] isSuccess : "+success+", ksn : "+ksn+", atr : "+atr+", atrLength : "+atrLen);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReturnPowerOnIccResult(success, ksn, atr, atrLen);
			}
		});
	}

	/**
	 * On return reversal data.
	 *
	 * @param tlv tlv
	 */
	void onReturnReversalData(final String tlv) {
		
		Logger.writeUiLog("[EmvSwipe] [onReturnReversalData] tlv : "+tlv);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReturnReversalData(tlv);
			}
		});
	}

	/**
	 * On return encrypt data result.
	 *
	 * @param success success
	 * @param result  result key-value pairs
	 */
	void onReturnEncryptDataResult(final boolean success,
			final Hashtable<String, String> result) {

		Logger.writeUiLog("[EmvSwipe] [onReturnEncryptDataResult] isSuccess : "+success + ", data : "+result);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReturnEncryptDataResult(success, result);
			}
		});
	}

	/**
	 * On return vipos batch exchange apdu result.
	 *
	 * @param responseHex the response hex
	 */
	void onReturnViposBatchExchangeApduResult(
			final Hashtable<Integer, String> responseHex) {

		Logger.writeUiLog("[EmvSwipe] [onReturnViposBatchExchangeApduResult] data : "+responseHex);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReturnViposBatchExchangeApduResult(responseHex);
			}
		});
	}

	/**
	 * On return emv load log.
	 *
	 * @param emvLoadLog the emv load log
	 */
	void onReturnEmvLoadLog(final String[] emvLoadLog) {

		Logger.writeUiLog("[EmvSwipe] [onReturnEmvLoadLog] loadLogs : "+emvLoadLog);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReturnEmvLoadLog(emvLoadLog);
			}
		});
	}

	/**
	 * Gets the device info.
	 */
	void getDeviceInfo() {
		if (getMode() == ConnectionType.NONE) {
			onError(DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (!useLinkedDevice) {
			checkReceiverAlive();
			if (!headsetReceiver.isConnected()) {
				onNoDeviceDetected();
				return;
			}
			if (SessionManager.deviceActive) {
				onError(DeviceErrorCode.DEVICE_BUSY, "");
				return;
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!waitForConnection()) {
					return;
				}
				// The linked device answers through its own call; the audio path sends command 8,
				// whose payload is only the command prefix.
				if (useLinkedDevice) {
					linkedDevice.getDeviceInfo();
				} else {
					messageHandler.reset();
					DataCommand cmd = new DataCommand(
							(byte) 8,
							new byte[] { SessionManager.commandPrefix });
					if (!sendCommand(cmd)) {
						onError(DeviceErrorCode.DEVICE_BUSY, "");
					}
				}
			}
		}).start();
	}

	/**
	 * On return transaction log.
	 *
	 * @param tlv tlv
	 */
	void onReturnTransactionLog(final String tlv) {
		
		Logger.writeUiLog("[EmvSwipe] [onReturnTransactionLog] + tlv : "+tlv);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReturnTransactionLog(tlv);
			}
		});
	}

	/**
	 * Send data chunk.
	 */
	void sendDataChunk(final Hashtable<String, Object> encryptParams) {
		// Sends the 240-byte chunk at dataBlock. For 500 bytes of data, dataBlock 0, 1 and 2 give
		// 240, 240 and 20 bytes; a call with dataBlock 3 computes a negative length and returns
		// without sending.
		int offset = dataBlock * 240;
		int len = 240;
		if (offset + len > data.length) {
			len = data.length - offset;
		}
		if (len <= 0) {
			return;
		}
		// The chunk is copied at call time, before the thread starts and increments dataBlock.
		final byte[] currentChunk = new byte[len];
		System.arraycopy(data, dataBlock * 240, currentChunk, 0, currentChunk.length);
		final int sz = len;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!waitForConnection()) {
					return;
				}
				if (useLinkedDevice) {
					// For the linked device, the caller's encryption options are rewritten in
					// place from this library's enums to the device's, and any conversion failure
					// is reported as INPUT_INVALID. Without options, the table holds the whole
					// data array under "data".
					if (encryptParams != null) {
						try {
							if (encryptParams
									.containsKey("encryptionMethod")) {
								encryptParams
										.put("encryptionMethod",
												DataConverter
														.toDeviceEncryptionMethod((CipherMode) encryptParams
																.get("encryptionMethod")));
							}
							if (encryptParams
									.containsKey("encryptionKeySource")) {
								encryptParams
										.put("encryptionKeySource",
												DataConverter
														.toDeviceKeySource((RandomKeySource) encryptParams
																.get("encryptionKeySource")));
							}
							if (encryptParams
									.containsKey("encryptionPaddingMethod")) {
								encryptParams
										.put("encryptionPaddingMethod",
												DataConverter
														.toDevicePaddingMethod((PaddingMode) encryptParams
																.get("encryptionPaddingMethod")));
							}
							if (encryptParams.containsKey("keyUsage")) {
								encryptParams
										.put("keyUsage",
												DataConverter
														.toDeviceKeyUsage((KeyType) encryptParams
																.get("keyUsage")));
							}
							
							linkedDevice.encryptData(encryptParams);
						} catch (Exception e) {
							e.printStackTrace();
							onError(DeviceErrorCode.INPUT_INVALID, "");
						}
					} else {
						Hashtable<String, Object> dataTable = new Hashtable<String, Object>();
						dataTable.put("data", data);
						linkedDevice.encryptData(dataTable);
					}
				} else {
					// Header: the prefix, the total chunk count rounded up (500 bytes give
					// ceil(500/240.0) = 3), then the 1-based number of this chunk, which is why
					// dataBlock is incremented before it is written.
					// ByteArrayOutputStream.write(int) keeps only the low byte, so each count
					// takes one byte.
					ByteArrayOutputStream result = new ByteArrayOutputStream();
					result.write(SessionManager.commandPrefix);
					result.write((int) Math.ceil(data.length / 240.0));
					dataBlock++;
					result.write(dataBlock);

					result.write(currentChunk, 0, sz);
					messageHandler.reset();
					DataCommand cmd = new DataCommand(
							(byte) 66,
							result.toByteArray());
					if (!sendCommand(cmd)) {
						onError(DeviceErrorCode.DEVICE_BUSY, "");
					}
				}
			}
		}).start();
	}

	/**
	 * Asks the reader to send a packet again (NAK).
	 *
	 * @param cmd the command code
	 */
	void sendNak(byte cmd) {
		// A control packet with flag 0xF2; sendAck sends the same packet with flag
		// 0x00.
		commLink.tryEnqueue(new ControlPacket(cmd, (byte) 0xF2));
	}

	/**
	 * On return vipos exchange apdu result.
	 *
	 * @param rspHexString the rsp hex string
	 */
	void onReturnViposExchangeApduResult(final String rspHexString) {
		
		Logger.writeUiLog("[EmvSwipe] [onReturnViposExchangeApduResult] apdu : "+rspHexString);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReturnViposExchangeApduResult(rspHexString);
			}
		});
	}

	/** The capk data. */
	private static byte[] capkData;

	/**
	 * Update capk.
	 *
	 * @param capkInfo the capk info
	 */
	void updateCapk(final CapkInfo capkInfo) {
		if (getMode() == ConnectionType.NONE) {
			onError(DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (!useLinkedDevice) {
			checkReceiverAlive();
			if (!headsetReceiver.isConnected()) {
				onNoDeviceDetected();
				return;
			}
			if (SessionManager.deviceActive) {
				onError(DeviceErrorCode.DEVICE_BUSY, "");
				return;
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!waitForConnection()) {
					return;
				}
				if (useLinkedDevice) {
					linkedDevice.updateCapk(DataConverter.toDeviceCapk(capkInfo));
				} else {
					// Rejects a CAPK whose format fails DataConverter.isValidCapk, or whose stated
					// checksum differs, ignoring case, from the one computed.
					if (!DataConverter.isValidCapk(capkInfo)) {
						onError(DeviceErrorCode.INPUT_INVALID, "Invalid input. CAPK format error");
						return;
					}
					if (!DataConverter.computeCapkChecksum(capkInfo)
							.equalsIgnoreCase(capkInfo.checksum)) {
						onError(DeviceErrorCode.INPUT_INVALID, "Invalid input. CAPK checksum error");
						return;
					}
					// Builds one TLV hex string in a fixed order: RID, hash, key index, exponent,
					// checksum, modulus, algorithm. Each entry is a tag, then
					// TlvParser.encodeLength of the byte count, then the value. An odd-length
					// field gets a leading zero first, so key index "9" becomes "09" with a byte
					// count of 1.
					String tlvData = "";

					String hex = capkInfo.rid;
					if (hex.length() % 2 != 0) {
						hex = "0" + hex;
					}
					tlvData += "DF824A" + TlvParser.encodeLength(hex.length() / 2) + hex;

					hex = capkInfo.hash;
					if (hex.length() % 2 != 0) {
						hex = "0" + hex;
					}
					tlvData += "DF824B" + TlvParser.encodeLength(hex.length() / 2) + hex;

					hex = capkInfo.keyIndex;
					if (hex.length() % 2 != 0) {
						hex = "0" + hex;
					}
					tlvData += "9F22" + TlvParser.encodeLength(hex.length() / 2) + hex;

					hex = capkInfo.exponent;
					if (hex.length() % 2 != 0) {
						hex = "0" + hex;
					}
					tlvData += "DF824D" + TlvParser.encodeLength(hex.length() / 2) + hex;

					hex = capkInfo.checksum;
					if (hex.length() % 2 != 0) {
						hex = "0" + hex;
					}
					tlvData += "DF8250" + TlvParser.encodeLength(hex.length() / 2) + hex;

					hex = capkInfo.modulus;
					if (hex.length() % 2 != 0) {
						hex = "0" + hex;
					}
					tlvData += "DF824E" + TlvParser.encodeLength(hex.length() / 2) + hex;

					hex = capkInfo.algorithm;
					if (hex.length() % 2 != 0) {
						hex = "0" + hex;
					}
					tlvData += "DF824F" + TlvParser.encodeLength(hex.length() / 2) + hex;

					// Checked after assembly, so a non-hex character in any field rejects the
					// whole key.
					if (!DataConverter.isHexString(tlvData)) {
						onError(DeviceErrorCode.INPUT_INVALID, "Invalid HEX string");
						return;
					}
					// dataBlock is reset and the first chunk sent; handleResponse sends each
					// further chunk when the reader acknowledges code 104. Because dataBlock is
					// shared with sendDataChunk, a CAPK upload and a data upload cannot run at the
					// same time.
					capkData = FrameEncoder.hexToBytes(tlvData);
					dataBlock = 0;
					sendCapkChunk();
				}
			}
		}).start();
	}

	/**
	 * Start transaction.
	 *
	 * @param params transaction parameters
	 */
	void startTransaction(final Hashtable<String, Object> params) {
		if (getMode() == ConnectionType.NONE) {
			onError(DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}

		// Options are read as strings up front. A null value means the option is absent, and it is
		// then skipped or given a default below.
		final String terminalTime = DataConverter.toTimeString(params.get("terminalTime"));
		final String checkCardTimeout = DataConverter.toStringValue(params.get("checkCardTimeout"));
		final String setAmountTimeout = DataConverter.toStringValue(params.get("setAmountTimeout"));
		final String selectAppTimeout = DataConverter.toStringValue(params.get("selectApplicationTimeout"));
		final String finalConfirmTimeout = DataConverter.toStringValue(params.get("finalConfirmTimeout"));
		final String onlineProcessTimeout = DataConverter.toStringValue(params.get("onlineProcessTimeout"));
		final String pinEntryTimeout = DataConverter.toStringValue(params.get("pinEntryTimeout"));
		final String orderID = DataConverter.toStringValue(params.get("orderID"));
		final String randomNumber = DataConverter.toStringValue(params.get("randomNumber"));
		try {
			// Amount data is checked only when amount, cashbackAmount, currencyCode and
			// transactionType are all given. Otherwise the amount fields stay as they are, and a
			// later onRequestSetAmount from the reader asks the listener.
			if (params.containsKey("amount") && params.containsKey("cashbackAmount") && params.containsKey("currencyCode") && params.containsKey("transactionType")) {
				transactionAmount = DataConverter.toAmountString(
						params.get("amount"));
				cashbackAmount = DataConverter.toAmountString(
						params.get("cashbackAmount"));
				currencyCode = DataConverter.toStringValue(
						params.get("currencyCode"));
				transactionType = DataConverter.toTransactionType(
						params.get("transactionType"));

				Object currencyExponentObj = params.get("currencyExponent");
				
				// Empty amounts count as zero, and a comma is accepted as the decimal separator:
				// "12,50" becomes "12.50".
				if (transactionAmount == null || transactionAmount.equals("")) {
					transactionAmount = "0";
				}
				if (cashbackAmount == null || cashbackAmount.equals("")) {
					cashbackAmount = "0";
				}
				transactionAmount = transactionAmount.replaceAll(",", ".");
				cashbackAmount = cashbackAmount.replaceAll(",", ".");
				// The currency code is left-padded to four hex digits so that it packs into
				// exactly two bytes: "840" becomes "0840". Anything that does not convert to two
				// bytes is rejected.
				while (currencyCode.length() < 4) {
					currencyCode = "0" + currencyCode;
				}
				try {
					if (FrameEncoder.hexToBytes(currencyCode).length != 2) {
						onError(DeviceErrorCode.INPUT_INVALID, "");
						return;
					}
				} catch (Exception e) {
					onError(DeviceErrorCode.INPUT_INVALID, "");
					return;
				}

				if (transactionType == null) {
					onError(DeviceErrorCode.INPUT_INVALID, "");
					return;
				}

				// The audio path needs the code to be in DataConverter.currencyExponents. The
				// linked path accepts currencyExponent as a String or Integer from 0 to 3, and
				// falls back to the table when none is given.
				int exponent;
				if (!useLinkedDevice) {
					if (!DataConverter.currencyExponents.containsKey(currencyCode)) {
						onError(DeviceErrorCode.INPUT_INVALID, "Invalid currencyCode");
						return;
					}
					exponent = DataConverter.currencyExponents
							.get(currencyCode);
				} else {
					if (currencyExponentObj != null) {
						try {
							if (currencyExponentObj instanceof String) {
								exponent = Integer.parseInt((String) currencyExponentObj);
							} else if (currencyExponentObj instanceof Integer) {
								exponent = (Integer) currencyExponentObj;
							} else {
								onError(DeviceErrorCode.INPUT_INVALID, "Invalid currencyExponent");
								return;
							}
							if (exponent < 0 || exponent > 3) {
								onError(DeviceErrorCode.INPUT_INVALID, "currencyExponent is out of range");
								return;
							}
						} catch (Exception e) {
							onError(DeviceErrorCode.INPUT_INVALID, "Invalid currencyExponent");
							return;
						}
					} else {
						if (!DataConverter.currencyExponents.containsKey(currencyCode)) {
							onError(DeviceErrorCode.INPUT_INVALID, "Invalid currencyCode");
							return;
						}
						exponent = DataConverter.currencyExponents
								.get(currencyCode);
					}
				}
				// Builds the amount pattern from the exponent. An exponent of 2 gives
				// \d{1,10}(\.\d{1,2})?, which accepts "0.5" and "1234567890.99" but rejects
				// "1.234" and ".5". An exponent of 0 gives \d{1,12}, whole numbers only. Either
				// way the amount fits the 12 digits of buildAmountData.
				String exponentStr = "";
				if (exponent > 0){
					exponentStr = "\\d{1," + (12-exponent) + "}" + "(\\.\\d{1," + exponent + "})?";
				} else {
					exponentStr = "\\d{1,12}";
				}
				if (!Pattern.matches(exponentStr, transactionAmount)) {
					onError(DeviceErrorCode.INPUT_INVALID_FORMAT, "");
					return;
				}
				double amt = Double.parseDouble(transactionAmount);
				if (!Pattern.matches(exponentStr, cashbackAmount)) {
					onError(DeviceErrorCode.INPUT_INVALID_FORMAT, "");
					return;
				}
				double cash = Double.parseDouble(cashbackAmount);
				// Purchase-like types need a positive amount and no cashback, reporting
				// CASHBACK_NOT_SUPPORTED otherwise. CASHBACK needs both amounts positive. INQUIRY
				// passes with any amounts that match the pattern.
				if (transactionType == TransactionType.GOODS || transactionType == TransactionType.SERVICES
						|| transactionType == TransactionType.TRANSFER || transactionType == TransactionType.PAYMENT
						|| transactionType == TransactionType.REFUND || transactionType == TransactionType.CASH) {
					if (amt <= 0) {
						onError(DeviceErrorCode.INPUT_INVALID, "");
						return;
					} else {
						if (cash > 0) {
							onError(DeviceErrorCode.CASHBACK_NOT_SUPPORTED, "");
							return;
						}
					}
				} else if (transactionType == TransactionType.CASHBACK) {
					if (amt <= 0 || cash <= 0) {
						onError(DeviceErrorCode.INPUT_INVALID, "");
						return;
					}
				}
			}

		} catch (Exception e1) {
			// Any exception during the checks wipes the amount state, so a half-checked amount is
			// not sent later by onRequestSetAmount.
			transactionAmount = "";
			cashbackAmount = "";
			currencyCode = "";
			transactionType = null;
			onError(DeviceErrorCode.INPUT_INVALID, "");
			return;
		}
		
		final StartMode startMode;
		// emvOption takes the enum itself or the strings "", "START" and
		// "START_WITH_FORCE_ONLINE". Anything else is INPUT_INVALID, and an absent option means
		// START.
		if (params.get("emvOption") != null) {
			if (params.get("emvOption") instanceof StartMode) {
				startMode = (StartMode) params.get("emvOption");
			} else if (params.get("emvOption") instanceof String) {
				if (params.get("emvOption").equals("")
						|| params.get("emvOption").equals("START")) {
					startMode = StartMode.START;
				} else if (params.get("emvOption").equals(
						"START_WITH_FORCE_ONLINE")) {
					startMode = StartMode.START_WITH_FORCE_ONLINE;
				} else {
					onError(DeviceErrorCode.INPUT_INVALID, "");
					return;
				}
			} else {
				onError(DeviceErrorCode.INPUT_INVALID, "");
				return;
			}
		} else {
			startMode = StartMode.START;
		}

		final EntryMode entryMode;
		// checkCardMode takes the enum or its name as a string. An empty string means no mode
		// (null, which the linked path then leaves out), and an absent option means INSERT.
		if (params.get("checkCardMode") != null) {
			if (params.get("checkCardMode") instanceof EntryMode) {
				entryMode = (EntryMode) params.get("checkCardMode");
			} else if (params.get("checkCardMode") instanceof String) {
				if (params.get("checkCardMode").equals("SWIPE")) {
					entryMode = EntryMode.SWIPE;
				} else if (params.get("checkCardMode").equals("INSERT")) {
					entryMode = EntryMode.INSERT;
				} else if (params.get("checkCardMode").equals("TAP")) {
					entryMode = EntryMode.TAP;
				} else if (params.get("checkCardMode").equals("SWIPE_OR_INSERT")) {
					entryMode = EntryMode.SWIPE_OR_INSERT;
				} else if (params.get("checkCardMode").equals("SWIPE_OR_TAP")) {
					entryMode = EntryMode.SWIPE_OR_TAP;
				} else if (params.get("checkCardMode").equals("INSERT_OR_TAP")) {
					entryMode = EntryMode.INSERT_OR_TAP;
				} else if (params.get("checkCardMode").equals("SWIPE_OR_INSERT_OR_TAP")) {
					entryMode = EntryMode.SWIPE_OR_INSERT_OR_TAP;
				} else if (params.get("checkCardMode").equals("MANUAL_PAN_ENTRY")) {
					entryMode = EntryMode.MANUAL_PAN_ENTRY;
				} else if (params.get("checkCardMode").equals("QR_CODE")) {
					entryMode = EntryMode.QR_CODE;
				} else if (params.get("checkCardMode").equals("")) {
					entryMode = null;
				} else {
					onError(DeviceErrorCode.INPUT_INVALID, "");
					return;
				}
			} else {
				onError(DeviceErrorCode.INPUT_INVALID, "");
				return;
			}
		} else {
			entryMode = EntryMode.INSERT;
		}
		
		final Object optEnableDisplayText = params.get("enableDisplayText");

		// Here the device checks run only after all the parameters have been parsed.
		if (!useLinkedDevice) {
			checkReceiverAlive();
			if (!headsetReceiver.isConnected()) {
				onNoDeviceDetected();
				return;
			}
			if (SessionManager.deviceActive) {
				onError(DeviceErrorCode.DEVICE_BUSY, "");
				return;
			}
		}
		// terminalTime must be exactly 12 characters; its digits are converted below.
		if (terminalTime != null && terminalTime.length() != 12) {
			onError(DeviceErrorCode.INPUT_INVALID_FORMAT, "");
			return;
		}

		int checkCardValue = -1;
		int setAmountValue = -1;
		int selectAppValue = -1;
		int finalConfirmValue = -1;
		int onlineProcessValue = -1;
		int pinEntryValue = -1;

		// If any timeout is given, every timeout gets a value. The defaults are 60, 30, 10, 10, 15
		// and 60 for check card, set amount, select application, final confirm, online process and
		// PIN entry. If none is given, all stay -1 and the frames below leave them out. Each value
		// must fit in two bytes, 0 to 65535.
		if (checkCardTimeout != null || setAmountTimeout != null
				|| selectAppTimeout != null || onlineProcessTimeout != null
				|| finalConfirmTimeout != null || pinEntryTimeout != null) {
			if (checkCardTimeout != null && !checkCardTimeout.equalsIgnoreCase("")) {
				try {
					checkCardValue = Integer.parseInt(checkCardTimeout);
				} catch (Exception e) {
					onError(DeviceErrorCode.INPUT_INVALID_FORMAT, "");
					return;
				}
			} else {
				checkCardValue = 60;
			}
			if (setAmountTimeout != null && !setAmountTimeout.equalsIgnoreCase("")) {
				try {
					setAmountValue = Integer.parseInt(setAmountTimeout);
				} catch (Exception e) {
					onError(DeviceErrorCode.INPUT_INVALID_FORMAT, "");
					return;
				}
			} else {
				setAmountValue = 30;
			}
			if (selectAppTimeout != null && !selectAppTimeout.equalsIgnoreCase("")) {
				try {
					selectAppValue = Integer.parseInt(selectAppTimeout);
				} catch (Exception e) {
					onError(DeviceErrorCode.INPUT_INVALID_FORMAT, "");
					return;
				}
			} else {
				selectAppValue = 10;
			}
			finalConfirmValue = 10;
			if (finalConfirmTimeout != null && !finalConfirmTimeout.equalsIgnoreCase("")) {
				try {
					finalConfirmValue = Integer.parseInt(finalConfirmTimeout);
				} catch (Exception e) {
					onError(DeviceErrorCode.INPUT_INVALID_FORMAT, "");
					return;
				}
			}

			if (onlineProcessTimeout != null && !onlineProcessTimeout.equalsIgnoreCase("")) {
				try {
					onlineProcessValue = Integer.parseInt(onlineProcessTimeout);
				} catch (Exception e) {
					onError(DeviceErrorCode.INPUT_INVALID_FORMAT, "");
					return;
				}
			} else {
				onlineProcessValue = 15;
			}
			if (pinEntryTimeout != null && !pinEntryTimeout.equalsIgnoreCase("")) {
				try {
					pinEntryValue = Integer.parseInt(pinEntryTimeout);
				} catch (Exception e) {
					onError(DeviceErrorCode.INPUT_INVALID_FORMAT, "");
					return;
				}
			} else {
				pinEntryValue = 60;
			}
			if (checkCardValue < 0 || checkCardValue > 65535 || setAmountValue < 0 || 
					setAmountValue > 65535 || selectAppValue < 0 || 
					selectAppValue > 65535 || finalConfirmValue < 0 ||
					finalConfirmValue > 65535 || onlineProcessValue < 0 ||
					onlineProcessValue > 65535 || pinEntryValue < 0 ||
					pinEntryValue > 65535) {
				onError(DeviceErrorCode.INPUT_OUT_OF_RANGE, "");
				return;
			}
		}

		final byte[] timeArr;
		// The 12 characters are read as six two-digit decimal numbers, one byte each: the pair
		// "45" becomes 45 (0x2D), not 0x45. A non-digit pair reports INPUT_INVALID_FORMAT.
		if (terminalTime != null) {
			try {
				timeArr = new byte[terminalTime.length() / 2];
				for (int i = 0; i < terminalTime.length() - 1; i += 2) {
					timeArr[i / 2] = (byte) (Integer.parseInt(terminalTime
							.substring(i, i + 2)) & 0xFF);
				}
			} catch (Exception e) {
				onError(DeviceErrorCode.INPUT_INVALID_FORMAT, "");
				return;
			}
		} else {
			timeArr = null;
		}
		final byte[] utcTimeArr = timeArr;
		
		// pinEntryValue is range-checked but not copied here. The audio frames carry five
		// timeouts, and only the linked path passes pinEntryTimeout on.
		final int checkCardTimeoutValueFinal = checkCardValue;
		final int setAmountTimeoutValueFinal = setAmountValue;
		final int selectAppTimeoutValueFinal = selectAppValue;
		final int finalConfirmTimeoutValueFinal = finalConfirmValue;
		final int onlineProcessTimeoutValueFinal = onlineProcessValue;

		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!waitForConnection()) {
					return;
				}
				// The linked device gets the options largely as the caller gave them: converted
				// enums, raw timeout strings and the extra keys copied over. The amount fields are
				// cleared once they have been copied.
				if (useLinkedDevice) {
					Hashtable<String, Object> controlData = new Hashtable<String, Object>();
					Device.EmvOption deviceStartMode = DataConverter.toDeviceEmvOption(startMode);
					if (deviceStartMode != null) {
						controlData.put("emvOption", deviceStartMode);
					}
					Device.CheckCardMode deviceEntryMode = DataConverter.toDeviceCheckCardMode(entryMode);
					if (deviceEntryMode != null) {
						controlData.put("checkCardMode", deviceEntryMode);
					}
					if (terminalTime != null) {
						controlData.put("terminalTime", terminalTime);
					}
					if (checkCardTimeout != null) {
						controlData.put("checkCardTimeout", checkCardTimeout);
					}
					if (setAmountTimeout != null) {
						controlData.put("setAmountTimeout", setAmountTimeout);
					}
					if (selectAppTimeout != null) {
						controlData.put("selectApplicationTimeout", selectAppTimeout);
					}
					if (finalConfirmTimeout != null) {
						controlData.put("finalConfirmTimeout", finalConfirmTimeout);
					}
					if (onlineProcessTimeout != null) {
						controlData.put("onlineProcessTimeout", onlineProcessTimeout);
					}
					if (pinEntryTimeout != null) {
						controlData.put("pinEntryTimeout", pinEntryTimeout);
					}
					if (orderID != null) {
						controlData.put("orderID", orderID);
					}
					if (randomNumber != null) {
						controlData.put("randomNumber", randomNumber);
					}
					if (optEnableDisplayText != null) {
						controlData.put("enableDisplayText", optEnableDisplayText);
					}

					if (transactionType != null) {
						Device.TransactionType deviceTransactionType = DataConverter.toDeviceTransactionType(transactionType);
						if (deviceTransactionType == null) {
							onError(DeviceErrorCode.INPUT_INVALID, "");
							return;
						} else {
							controlData.put("transactionType", deviceTransactionType);
							controlData.put("currencyCode", currencyCode);
							controlData.put("amount", transactionAmount);
							controlData.put("cashbackAmount", cashbackAmount);
							transactionAmount = "0";
							cashbackAmount = "0";
							transactionType = null;
							currencyCode = "";
						}
					}
					if (params.containsKey("encOnlineMessageTags")) {
						controlData.put("encOnlineMessageTags", params.get("encOnlineMessageTags"));
					}
					if (params.containsKey("encBatchDataTags")) {
						controlData.put("encBatchDataTags", params.get("encBatchDataTags"));
					}
					if (params.containsKey("encReversalDataTags")) {
						controlData.put("encReversalDataTags", params.get("encReversalDataTags"));
					}
					if (params.containsKey("encPinKey")) {
						controlData.put("encPinKey", params.get("encPinKey"));
					}
					if (params.containsKey("encDataKey")) {
						controlData.put("encDataKey", params.get("encDataKey"));
					}
					if (params.containsKey("encMacKey")) {
						controlData.put("encMacKey", params.get("encMacKey"));
					}
					if (params.containsKey("data")) {
						controlData.put("data", params.get("data"));
					}
					if (params.containsKey("agnosInitTransactionParameter")) {
						controlData.put("agnosInitTransactionParameter", params.get("agnosInitTransactionParameter"));
					}
					if (params.containsKey("disableQuickChip")) {
						controlData.put("disableQuickChip", params.get("disableQuickChip"));
					}
					if (params.containsKey("currencyExponent")) {
						controlData.put("currencyExponent", params.get("currencyExponent"));
					}
					if (params.containsKey("qrCodeData")) {
						controlData.put("qrCodeData", params.get("qrCodeData"));
					}
				
					linkedDevice.startEmv(controlData);
				} else {
					messageHandler.reset();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte commandByte;
					// The payload starts with the command prefix and a start byte, 0x00 for START
					// and 0x01 for START_WITH_FORCE_ONLINE. The rest depends on where the firmware
					// version falls against three thresholds.
					out.write(SessionManager.commandPrefix);
					if (startMode == StartMode.START) {
						out.write(0x00);
					} else {
						out.write(0x01);
					}
					// Below 07 09 63, which includes an unknown (null) version and the 00 00 00
					// placeholder, command 0x86 is sent with only those two bytes.
					if (compareBytes(firmwareVersion, FrameEncoder.hexToBytes("070963")) < 0) {
						commandByte = (byte) 0x86;
					} else if (compareBytes(firmwareVersion, FrameEncoder.hexToBytes("070963")) >= 0
							&& compareBytes(firmwareVersion,
									FrameEncoder.hexToBytes("070B61")) < 0) {

						// From 07 09 63 up to 07 0B 61, a terminal time selects command 0x87. The
						// body adds the six time bytes, then 0x01 and the 15 bytes of
						// buildAmountData when a transaction type is held, or 0x00 when none is.
						// Without a time the short 0x86 form is sent.
						if (utcTimeArr == null) {
							commandByte = (byte) 0x86;
						} else {
							commandByte = (byte) 0x87;
							out.write(utcTimeArr, 0, utcTimeArr.length);
							if (transactionType != null) {
								out.write(0x01);
								byte[] amountData = buildAmountData();
								out.write(amountData, 0, amountData.length);
								// The amount is sent only once: clearing these fields makes a
								// later onRequestSetAmount ask the listener instead of resending
								// it.
								transactionAmount = "0";
								cashbackAmount = "0";
								transactionType = null;
								currencyCode = "";
								amountPending = false;
							} else {
								out.write(0x00);
							}
						}
					} else if (compareBytes(firmwareVersion,
							FrameEncoder.hexToBytes("070B61")) >= 0
							&& compareBytes(firmwareVersion,
									FrameEncoder.hexToBytes("070B63")) < 0) {
						// From 07 0B 61 up to 07 0B 63, the 0x87 body also carries the five
						// timeouts when any were given, each as two big-endian bytes (60 becomes
						// 00 3C).
						if (utcTimeArr == null) {
							commandByte = (byte) 0x86;
						} else {
							commandByte = (byte) 0x87;
							out.write(utcTimeArr, 0, utcTimeArr.length);
							if (transactionType != null) {
								out.write(0x01);
								byte[] amountData = buildAmountData();
								out.write(amountData, 0, amountData.length);
								transactionAmount = "0";
								cashbackAmount = "0";
								transactionType = null;
								currencyCode = "";
								amountPending = false;
							} else {
								out.write(0x00);
							}
							if (checkCardTimeoutValueFinal >= 0) {
								out.write((checkCardTimeoutValueFinal >> 8) & 0xFF);
								out.write(checkCardTimeoutValueFinal & 0xFF);
								out.write((setAmountTimeoutValueFinal >> 8) & 0xFF);
								out.write(setAmountTimeoutValueFinal & 0xFF);
								out.write((selectAppTimeoutValueFinal >> 8) & 0xFF);
								out.write(selectAppTimeoutValueFinal & 0xFF);
								out.write((finalConfirmTimeoutValueFinal >> 8) & 0xFF);
								out.write(finalConfirmTimeoutValueFinal & 0xFF);
								out.write((onlineProcessTimeoutValueFinal >> 8) & 0xFF);
								out.write(onlineProcessTimeoutValueFinal & 0xFF);
							}
						}
					} else if (compareBytes(firmwareVersion,
							FrameEncoder.hexToBytes("070B63")) >= 0) {
						// From 07 0B 63 on, the 0x86 body (no time) carries the timeouts, then the
						// order ID, then the random number. Each of these two is a one-byte length
						// followed by its bytes, or a single 0 when absent: order ID "0A0B"
						// becomes 02 0A 0B.
						if (utcTimeArr == null) {
							commandByte = (byte) 0x86;
							if (checkCardTimeoutValueFinal >= 0) {
								out.write((checkCardTimeoutValueFinal >> 8) & 0xFF);
								out.write(checkCardTimeoutValueFinal & 0xFF);
								out.write((setAmountTimeoutValueFinal >> 8) & 0xFF);
								out.write(setAmountTimeoutValueFinal & 0xFF);
								out.write((selectAppTimeoutValueFinal >> 8) & 0xFF);
								out.write(selectAppTimeoutValueFinal & 0xFF);
								out.write((finalConfirmTimeoutValueFinal >> 8) & 0xFF);
								out.write(finalConfirmTimeoutValueFinal & 0xFF);
								out.write((onlineProcessTimeoutValueFinal >> 8) & 0xFF);
								out.write(onlineProcessTimeoutValueFinal & 0xFF);
							}
							
							if (orderID != null) {
								if (!DataConverter.isHexString(orderID)) { // check whether the input is valid hex string;
									onError(DeviceErrorCode.INPUT_INVALID, "Invalid HEX string");
									return;
								}
								byte[] orderIdData = FrameEncoder.hexToBytes(orderID);
								out.write(orderIdData.length);
								out.write(orderIdData, 0, orderIdData.length);
							} else {
								out.write(0);
							}
							if (randomNumber != null) {
								if (!DataConverter.isHexString(randomNumber)) { // check whether the input is valid hex string;
									onError(DeviceErrorCode.INPUT_INVALID, "Invalid HEX string");
									return;
								}
								byte[] randomNumberData = FrameEncoder.hexToBytes(randomNumber);
								out.write(randomNumberData.length);
								out.write(randomNumberData, 0, randomNumberData.length);
							} else {
								out.write(0);
							}
						} else {
							// The 0x87 body for these versions puts an extra 0x00 after the amount
							// part, then the same timeouts, order ID and random number as the 0x86
							// body.
							commandByte = (byte) 0x87;
							out.write(utcTimeArr, 0, utcTimeArr.length);
							if (transactionType != null) {
								out.write(0x01);
								byte[] amountData = buildAmountData();
								out.write(amountData, 0, amountData.length);
								transactionAmount = "0";
								cashbackAmount = "0";
								transactionType = null;
								currencyCode = "";
								amountPending = false;
							} else {
								out.write(0x00);
							}
							
							out.write(0x00);
							
							if (checkCardTimeoutValueFinal >= 0) {
								out.write((checkCardTimeoutValueFinal >> 8) & 0xFF);
								out.write(checkCardTimeoutValueFinal & 0xFF);
								out.write((setAmountTimeoutValueFinal >> 8) & 0xFF);
								out.write(setAmountTimeoutValueFinal & 0xFF);
								out.write((selectAppTimeoutValueFinal >> 8) & 0xFF);
								out.write(selectAppTimeoutValueFinal & 0xFF);
								out.write((finalConfirmTimeoutValueFinal >> 8) & 0xFF);
								out.write(finalConfirmTimeoutValueFinal & 0xFF);
								out.write((onlineProcessTimeoutValueFinal >> 8) & 0xFF);
								out.write(onlineProcessTimeoutValueFinal & 0xFF);
							}
							
							if (orderID != null) {
								if (!DataConverter.isHexString(orderID)) { // check whether the input is valid hex string;
									onError(DeviceErrorCode.INPUT_INVALID, "Invalid HEX string");
									return;
								}
								byte[] orderIdData = FrameEncoder.hexToBytes(orderID);
								out.write(orderIdData.length);
								out.write(orderIdData, 0, orderIdData.length);
							} else {
								out.write(0);
							}
							if (randomNumber != null) {
								if (!DataConverter.isHexString(randomNumber)) { // check whether the input is valid hex string;
									onError(DeviceErrorCode.INPUT_INVALID, "Invalid HEX string");
									return;
								}
								byte[] randomNumberData = FrameEncoder.hexToBytes(randomNumber);
								out.write(randomNumberData.length);
								out.write(randomNumberData, 0, randomNumberData.length);
							} else {
								out.write(0);
							}
						}
					} else {
						onError(DeviceErrorCode.UNKNOWN, "");
						return;
					}
					DataCommand cmd = new DataCommand(commandByte,
							out.toByteArray());
					if (!sendCommand(cmd)) {
						onError(DeviceErrorCode.DEVICE_BUSY, "");
					}
				}
			}
		}).start();
	}

	/**
	 * On return cancel check card result.
	 *
	 * @param success true, if successful
	 */
	void onReturnCancelCheckCardResult(final boolean success) {

		Logger.writeUiLog("[EmvSwipe] [onReturnCancelCheckCardResult] isSuccess : "+success);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReturnCancelCheckCardResult(success);
			}
		});
	}

	/**
	 * Sends the online process result.
	 *
	 * @param tlv the online answer as TLV hex
	 */
	void sendOnlineProcessResult(final String tlv) {
		if (getMode() == ConnectionType.NONE) {
			onError(DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (!useLinkedDevice) {
			checkReceiverAlive();
			if (!headsetReceiver.isConnected()) {
				onNoDeviceDetected();
				return;
			}
			if (SessionManager.deviceActive) {
				onError(DeviceErrorCode.DEVICE_BUSY, "");
				return;
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!waitForConnection()) {
					return;
				}
				if (useLinkedDevice) {
					linkedDevice.sendApdu(tlv);
				} else {
					DataCommand cmd;
					// A null TLV is sent as command 18 with no payload; otherwise the hex must be
					// valid, and its bytes form the payload. The linked device receives the hex
					// through sendApdu.
					if (tlv != null) {
						if (!DataConverter.isHexString(tlv)) { // check whether the input is valid hex string;
							onError(DeviceErrorCode.INPUT_INVALID, "Invalid HEX string");
							return;
						}
						cmd = new DataCommand(
								(byte) 18,
								FrameEncoder.hexToBytes(tlv));
					} else {
						cmd = new DataCommand(
								(byte) 18, null);
					}
					if (!sendCommand(cmd)) {
						onError(DeviceErrorCode.DEVICE_BUSY, "");
					}
				}
			}
		}).start();
	}

	/**
	 * On return apdu result with pkcs7 padding.
	 *
	 * @param success true, if successful
	 * @param apduHex the apdu hex
	 */
	void onReturnApduResultWithPkcs7Padding(final boolean success,
			final String apduHex) {
		
		Logger.writeUiLog("[EmvSwipe] [onReturnApduResultWithPkcs7Padding] isSuccess : "+success+", apdu : "+apduHex);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReturnApduResultWithPkcs7Padding(success, apduHex);
			}
		});
	}

	/**
	 * Start batch apdus.
	 *
	 * @param commandTable the command table
	 */
	void startBatchApdus(
			final Hashtable<Integer, String[]> commandTable) {
		if (getMode() == ConnectionType.NONE) {
			onError(DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}

		// The caller's table is stored before validation; the linked path of sendNextHexApdu
		// forwards it as given.
		apduCommandTable = commandTable;

		if (commandTable == null || commandTable.size() == 0) {
			onError(DeviceErrorCode.INPUT_INVALID, "");
			return;
		}

		ArrayList<String> apduArray = new ArrayList<String>();
		extraApdus = null;
		// Rows are sent in ascending key order, so keys {3, 1, 2} give the order 1, 2, 3. Keys
		// must be Integers, since they are cast when apduKeys is filled.
		Object[] keys = commandTable.keySet().toArray();
		Arrays.sort(keys);
		for (int p = 0; p < keys.length; p++) {
			String[] value = commandTable.get(keys[p]);
			// Each row holds a type, a 14-character field and data, none of them empty. Only a row
			// of type "15" may carry more entries; each must be of even length, and they become
			// extraApdus. A later "15" row replaces the extras of an earlier one.
			if (value == null || value.length < 3) {
				onError(DeviceErrorCode.INPUT_INVALID, "");
				return;
			}
			if (!value[0].equalsIgnoreCase("15")) {
				if (value.length != 3) {
					onError(DeviceErrorCode.INPUT_INVALID, "");
					return;
				}
			}
			for (int q = 0; q < value.length; q++) {
				if (value[q] == null || value[q].length() == 0) {
					onError(DeviceErrorCode.INPUT_INVALID, "");
					return;
				}
			}
			if (value[0].length() != 2) {
				onError(DeviceErrorCode.INPUT_INVALID, "");
				return;
			}
			if (value[1].length() != 14) {
				onError(DeviceErrorCode.INPUT_INVALID, "");
				return;
			}
			if (value[2].length() % 2 != 0) {
				onError(DeviceErrorCode.INPUT_INVALID, "");
				return;
			}
			if (value[0].equalsIgnoreCase("15")) {
				extraApdus = new String[value.length - 3];
				for (int q = 0; q < extraApdus.length; q++) {
					if (value[q + 3].length() % 2 != 0) {
						onError(DeviceErrorCode.INPUT_INVALID, "");
						return;
					}
					extraApdus[q] = value[q + 3];
				}
			}
			// The three parts are joined into one hex string per row. For instance, a 2-character
			// type, the 14-character field and 4 data characters give 20 characters.
			apduArray.add(value[0] + value[1] + value[2]);
		}
		// The progress counters restart and a fresh response table is created before the first row
		// is sent.
		apduIndex = 0;
		extraIndex = 0;
		apduKeys = new int[apduArray.size()];
		for (int p = 0; p < keys.length; p++) {
			apduKeys[p] = (Integer) keys[p];
		}
		apduHexStrings = new String[apduArray.size()];
		for (int i = 0; i < apduArray.size(); i++) {
			apduHexStrings[i] = apduArray.get(i);
		}
		apduRespondTable = new Hashtable<Integer, String>();
		sendNextHexApdu();
	}

	/**
	 * On return power on nfc result.
	 *
	 * @param success        success
	 * @param response       response
	 * @param responseLength response length
	 */
	void onReturnPowerOnNfcResult(final boolean success, final String response,
			final int responseLength) {

		// Only writes the UI log; the listener is not called for this result.
		Logger.writeUiLog("[EmvSwipe] [onReturnPowerOnNfcResult] isSuccess : "+success+", response : "+response+", responseLength : "+responseLength);

	}

	/**
	 * Wait for connection.
	 *
	 * @return true, if successful
	 */
	boolean waitForConnection() {
		
		// Runs on the worker threads of the request methods. When the firmware version is unknown,
		// it sends command 80 with the prefix, 0x00 and 0xFA, then waits on lock. The send happens
		// while lock is held, and every notifier takes lock first, so a reply cannot be signalled
		// before the wait begins.
		if (firmwareVersion == null) {
			DataCommand cmd = new DataCommand(
					(byte) 80, new byte[] { SessionManager.commandPrefix, 0x00, (byte) 0xFA });
			
			synchronized (lock) {
				if (!sendCommand(cmd)) {
					onError(DeviceErrorCode.DEVICE_BUSY, "");
					return false;
				}
				try {
					// Woken by setFirmwareVersion, by a -15 reply in handleResponse, or by onError
					// with COMM_ERROR; an interrupt also ends the wait.
					lock.wait();
				} catch (InterruptedException e) {
				}
			}
		}
		
		// True once any of those has set a version. After a COMM_ERROR wake-up the version is
		// still null, and the request ends here without a further error from this method.
		return firmwareVersion != null;
	}

	/**
	 * On return encrypt pin result.
	 *
	 * @param success the success
	 * @param result  the result
	 */
	void onReturnEncryptPinResult(final boolean success,
			final Hashtable<String, String> result) {

		Logger.writeUiLog("[EmvSwipe] [onReturnEncryptPinResult] isSuccess : "+success + ", data : "+result);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReturnEncryptPinResult(success, result);
			}
		});
	}

	/**
	 * Gets the KSN.
	 */
	void getKsn() {
		if (getMode() == ConnectionType.NONE) {
			onError(DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (!useLinkedDevice) {
			checkReceiverAlive();
			if (!headsetReceiver.isConnected()) {
				onNoDeviceDetected();
				return;
			}
			if (SessionManager.deviceActive) {
				onError(DeviceErrorCode.DEVICE_BUSY, "");
				return;
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!waitForConnection()) {
					return;
				}
				// The linked device is asked for its card status; the audio path sends command 42
				// with only the prefix.
				if (useLinkedDevice) {
					linkedDevice.getCardStatus();
				} else {
					messageHandler.reset();
					DataCommand cmd = new DataCommand(
							(byte) 42,
							new byte[] { SessionManager.commandPrefix });
					if (!sendCommand(cmd)) {
						onError(DeviceErrorCode.DEVICE_BUSY, "");
					}
				}
			}
		}).start();
	}
	
	/**
	 * Sets the firmware version.
	 *
	 * @param fwVersion the new firmware version
	 */
	void setFirmwareVersion(byte[] fwVersion) {

		// The version is stored before lock is notified, so a woken waitForConnection finds it
		// set; the route is reapplied in between.
		firmwareVersion = fwVersion;
		refreshRoute(false);
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/**
	 * Sets the auto config.
	 *
	 * @param settings the settings as hex
	 */
	void setAutoConfig(final String settings) {
		
		// The linked device gets the hex at once. On both paths SessionManager.sendAutoConfig then
		// runs on a new thread, unless a session is already active, which is reported as
		// DEVICE_BUSY.
		if (useLinkedDevice) {
			linkedDevice.sendCommandHex(settings);
		} else {
			checkReceiverAlive();
		}
		if (!SessionManager.deviceActive) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					SessionManager.sendAutoConfig(settings);
				}
			}).start();
		} else {
			onError(DeviceErrorCode.DEVICE_BUSY, "");
		}
	}

	/**
	 * On return emv transaction log.
	 *
	 * @param emvTransactionLog the emv transaction log
	 */
	void onReturnEmvTransactionLog(final String[] emvTransactionLog) {
		
		Logger.writeUiLog("[EmvSwipe] [onReturnEmvTransactionLog] transactionLogs : "+ emvTransactionLog);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReturnEmvTransactionLog(emvTransactionLog);
			}
		});
	}

	/**
	 * On batch data detected.
	 */
	void onBatchDataDetected() {

		Logger.writeUiLog("[EmvSwipe] [onBatchDataDetected]");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onBatchDataDetected();
			}
		});
	}

	/**
	 * Send command.
	 *
	 * @param cmd the cmd
	 */
	boolean sendCommand(DataCommand cmd) {
		// Each DataCommand request passes through here. It resets the receiver's error count and
		// promptCancelFlag and clears immediateStop, so a cancelSession only silences packets
		// until the next request. Returns whether the transmitter took the command.
		audioReceiver.errorCount = 0;
		promptCancelFlag = false;
		immediateStop = false;
		return commLink.tryEnqueue(cmd);
	}

	/**
	 * On device plugged.
	 */
	void onDevicePlugged() {

		Logger.writeUiLog("[EmvSwipe] [onDevicePlugged]");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onDevicePlugged();
			}
		});
	}

	/**
	 * Cancels the card check.
	 */
	void cancelCheckCard() {
		if (getMode() == ConnectionType.NONE) {
			onError(DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (!useLinkedDevice) {
			checkReceiverAlive();
			if (!headsetReceiver.isConnected()) {
				onNoDeviceDetected();
				return;
			}
			if (SessionManager.deviceActive) {
				onError(DeviceErrorCode.DEVICE_BUSY, "");
				return;
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {

				if (!waitForConnection()) {
					return;
				}
				if (useLinkedDevice) {
					// The audio path sends command 126; handleResponse reports success when its
					// acknowledgement arrives.
					linkedDevice.cancelCheckCard();
				} else {
					messageHandler.reset();
					DataCommand cmd = new DataCommand(
							(byte) 126,
							new byte[] { SessionManager.commandPrefix });
					if (!sendCommand(cmd)) {
						onError(DeviceErrorCode.DEVICE_BUSY, "");
					}
				}
			}
		}).start();
	}

	/**
	 * On apdu reply.
	 *
	 * @param sw the Sw
	 */
	void onApduReply(final String sw) {

		// Stores the reply under the current row's key and advances. While rows remain, the next
		// row is sent, whatever this reply said. With two rows, the second reply brings apduIndex
		// to 2, equal to the length. That reply is then stored again under the same key, and only
		// an ending of 9000 lets the extras follow; otherwise the table goes to the listener.
		apduRespondTable.put(apduKeys[apduIndex], sw);
		apduIndex++;
		if (apduIndex < apduHexStrings.length) {
			sendNextHexApdu();
		}
		if (apduIndex >= apduHexStrings.length) {
			apduRespondTable.put(apduKeys[apduIndex - 1], sw);
			if (!sw.endsWith("9000")) {
				onReturnViposBatchExchangeApduResult(apduRespondTable);
				return;
			}
			sendExtraApdu();
		}
	}

	/**
	 * On return integrity result.
	 *
	 * @param success true, if successful
	 */
	void onReturnIntegrityCheckResult(final boolean success) {

		Logger.writeUiLog("[EmvSwipe] [onReturnIntegrityCheckResult] isSuccess : "+success);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// This result reaches the listener only when it also implements DeviceListener,
				// and then it arrives as onConnectionChanged.
				if (listener instanceof DeviceListener) {
					((DeviceListener) listener).onConnectionChanged(success);
				}
			}
		});
	}

	/**
	 * On device reset.
	 */
	void onDeviceReset() {
		
		Logger.writeUiLog("[EmvSwipe] [onDeviceReset]");
		// While SessionManager runs a session, this event switches the session's power state off
		// instead of reaching the listener. Standby, power button and power down below follow the
		// same rule.
		if (SessionManager.deviceActive) {
			SessionManager.setPowerState(false);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onDeviceReset();
				}
			});
		}
	}

	/**
	 * On return emv card balance.
	 *
	 * @param success success
	 * @param emvCardBalance the emv card balance
	 */
	void onReturnEmvCardBalance(final boolean success, final String emvCardBalance) {

		Logger.writeUiLog("[EmvSwipe] [onReturnEmvCardBalance] isSuccess : "+success+", tlv : "+emvCardBalance);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReturnEmvCardBalance(success, emvCardBalance);
			}
		});
	}

	/**
	 * On apdu response.
	 *
	 * @param hexValue the hex value
	 */
	void onApduResponse(final String hexValue) {
		// While extras exist, each reply overwrites the entry of the last row's key (apduIndex -
		// 1), so the table ends up holding the final extra's answer there. A reply that does not
		// end in 9000 ends the batch. Without extras, the reply is the result of a single
		// exchange.
		if (extraApdus != null) {
			apduRespondTable.put(apduKeys[apduIndex - 1], hexValue);
			if (!hexValue.endsWith("9000")) {
				onReturnViposBatchExchangeApduResult(apduRespondTable);
				return;
			}
			sendExtraApdu();
		} else {
			onReturnViposExchangeApduResult(hexValue);
		}
	}

	/** The volume adjust flag. */
	static boolean volumeAdjustFlag;
	
	/** The prompt cancel flag. */
	static boolean promptCancelFlag;

	/** The bytes of a linked-device reply, cleared once it has been handled. */
	static byte[] receiveBuffer = new byte[0];

	/**
	 * On return inject master key result.
	 *
	 * @param success success
	 * @param result result key-value pairs
	 */
	void onReturnInjectMasterKeyResult(final boolean success,
			final Hashtable<String, String> result) {

		Logger.writeUiLog("[EmvSwipe] [onReturnInjectMasterKeyResult] isSuccess : "+success + ", data : "+result);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Delivered only to a DeviceListener, as onTagsRead.
				if (listener instanceof DeviceListener) {
					((DeviceListener) listener).onTagsRead(success, result);
				}
			}
		});
	}

	/**
	 * Start audio update.
	 *
	 * @param fwVersion the fw version
	 */
	void startAudioUpdate(byte[] fwVersion) {
		// Same start sequence as startAudio's audio path, without the volume change. The version
		// is set directly, so later waitForConnection calls do not query the reader.
		if (getMode() == ConnectionType.NONE) {
			setMode(ConnectionType.AUDIO);
			checkReceiverAlive();
			commLink.startPlayback();
			try {
				audioReceiver.start();
			} catch (Exception e) {
				commLink.stopPlayback();
				resetMode();
				onError(DeviceErrorCode.FAIL_TO_START_AUDIO, "");
			}
			setFirmwareVersion(fwVersion);
		} else {
			onError(DeviceErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		}
	}

	/**
	 * On device unplugged.
	 */
	void onDeviceUnplugged() {

		Logger.writeUiLog("[EmvSwipe] [onDeviceUnplugged]");
		// Any OTA in progress is aborted, with failures inside the OTA controller swallowed, and
		// the pending command is cleared before the listener hears of the unplug.
		if (EmvSwipeController2.otaAvailable) {
			try {
				OtaController.getInstance(null, null).abort(true, "");
			} catch (Throwable e) {
			}
		}
		commLink.clearSendingCommand();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onDeviceUnplugged();
			}
		});
	}

	/**
	 * On return power off icc result.
	 *
	 * @param success true, if successful
	 */
	void onReturnPowerOffIccResult(final boolean success) {

		Logger.writeUiLog("[EmvSwipe] [onReturnPowerOffIccResult] isSuccess : "+success);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReturnPowerOffIccResult(success);
			}
		});
	}

	/** The masked pan. */
	private static boolean maskPanEnabled;

	/**
	 * On return emv card data result.
	 *
	 * @param success success
	 * @param tlv tlv
	 */
	void onReturnEmvCardDataResult(final boolean success,
			final String tlv) {
		
		Logger.writeUiLog("[EmvSwipe] [onReturnEmvCardDataResult] isSuccess : "+success+", tlv : "+tlv);
		// With maskPanEnabled set, the listener gets onReturnEmvCardNumber built from the
		// maskedPAN TLV entry. F digits become X and trailing X are dropped, so
		// "123456FFFFFF7890FF" becomes "123456XXXXXX7890". A failed read or a missing entry gives
		// (false, "").
		if (!maskPanEnabled) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReturnEmvCardDataResult(success, tlv);
				}
			});
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!success) {
						listener.onReturnEmvCardNumber(false, "");
					} else {
						String pan = parseTlvString(tlv).get("maskedPAN");
						if (pan == null) {
							listener.onReturnEmvCardNumber(false, "");
							return;
						}
						pan = pan.replaceAll("f", "X").replaceAll("F", "X");
						while (pan.endsWith("X")) {
							pan = pan.substring(0, pan.length() - 1);
						}
						
						listener.onReturnEmvCardNumber(true, pan);
					}
				}
			});
		}
	}

	/**
	 * On enter standby mode.
	 */
	void onEnterStandbyMode() {
		
		Logger.writeUiLog("[EmvSwipe] [onEnterStandbyMode]");
		if (SessionManager.deviceActive) {
			SessionManager.setPowerState(false);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onEnterStandbyMode();
				}
			});
		}
	}

	/**
	 * Acknowledges a packet of the reader (ACK).
	 *
	 * @param cmd the command code
	 */
	void sendAck(byte cmd) {
		
		// Same control packet as sendNak, with flag 0x00 instead of 0xF2.
		commLink.tryEnqueue(new ControlPacket(cmd, (byte) 0x00));
	}

	/**
	 * On return key exchange result.
	 *
	 * @param success success
	 * @param result the result
	 */
	void onReturnKeyExchangeResult(final boolean success,
			final Hashtable<String, String> result) {

		Logger.writeUiLog("[EmvSwipe] [onReturnKeyExchangeResult] isSuccess : "+success + ", data : "+result);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Delivered only to a DeviceListener, as onDataRead.
				if (listener instanceof DeviceListener) {
					((DeviceListener) listener).onDataRead(success, result);
				}
			}
		});
	}

	/**
	 * Select application.
	 *
	 * @param value the value
	 */
	void selectApplication(final int value) {
		if (getMode() == ConnectionType.NONE) {
			onError(DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (!useLinkedDevice) {
			checkReceiverAlive();
			if (!headsetReceiver.isConnected()) {
				onNoDeviceDetected();
				return;
			}
			if (SessionManager.deviceActive) {
				onError(DeviceErrorCode.DEVICE_BUSY, "");
				return;
			}
		}
		// Valid indexes run from 0 to appCount - 1. An out-of-range value is reported, and the
		// selection is cancelled on the reader through sendCancelSelect.
		if (value < 0 || value >= appCount) {
			onError(DeviceErrorCode.INPUT_OUT_OF_RANGE, "");
			sendCancelSelect();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!waitForConnection()) {
					return;
				}
				if (useLinkedDevice) {
					linkedDevice.selectApplication(value);
				} else {
					byte[] data = new byte[1];
					// Sent 1-based, so index 0 goes out as 1. That leaves 0 for sendCancelSelect,
					// which uses the same command 6.
					data[0] = (byte) (value + 1);
					DataCommand cmd = new DataCommand(
							(byte) 6, data);
					if (!sendCommand(cmd)) {
						onError(DeviceErrorCode.DEVICE_BUSY, "");
					}
				}
			}
		}).start();
	}

	/**
	 * On no device detected.
	 */
	void onNoDeviceDetected() {

		Logger.writeUiLog("[EmvSwipe] [onNoDeviceDetected]");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onNoDeviceDetected();
			}
		});
	}

	/**
	 * On return capk detail.
	 *
	 * @param capkInfo capkInfo
	 */
	void onReturnCAPKDetail(final CapkInfo capkInfo) {

		Logger.writeUiLog("[EmvSwipe] [onReturnCAPKDetail] capk : "+capkInfo);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReturnCAPKDetail(capkInfo);
			}
		});
	}

	/**
	 * Send cancel select.
	 */
	void sendCancelSelect() {
		if (getMode() == ConnectionType.NONE) {
			onError(DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (!useLinkedDevice) {
			checkReceiverAlive();
			if (!headsetReceiver.isConnected()) {
				onNoDeviceDetected();
				return;
			}
			if (SessionManager.deviceActive) {
				onError(DeviceErrorCode.DEVICE_BUSY, "");
				return;
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!waitForConnection()) {
					return;
				}
				if (useLinkedDevice) {
					linkedDevice.cancelSelectApplication();
				} else {
					byte[] data = new byte[1];
					data[0] = 0x00;
					DataCommand cmd = new DataCommand(
							(byte) 6, data);
					if (!sendCommand(cmd)) {
						onError(DeviceErrorCode.DEVICE_BUSY, "");
					}
				}
			}
		}).start();
	}

	/**
	 * On packet received.
	 *
	 * @param cmd the cmd
	 */
	void onPacketReceived(DataCommand cmd) {
		// Data packets from the reader are dropped while a cancel is in force.
		if (immediateStop) {
			return;
		}
		// A code-78 packet is ignored while a command is pending, that is, while getPendingCommand
		// is not -1.
		if (cmd.getCode() == 78
				&& commLink.getPendingCommand() != -1) {
			return;
		}
		// The pending command is cleared when this packet's code differs from the last command the
		// message handler saw, or when it carries flag 0.
		if (messageHandler.getLastCommand() != cmd.getCode() || cmd.getFlag() == 0) {
			commLink.clearSendingCommand();
		}
		messageHandler.handlePacket(cmd);
	}

	/**
	 * Receives each frame sent or received, as text; nothing is done with it.
	 */
	void logFrame(String message) {

	}

	/**
	 * On online process data detected.
	 */
	void onOnlineProcessDataDetected() {
		
		Logger.writeUiLog("[EmvSwipe] [onOnlineProcessDataDetected]");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onOnlineProcessDataDetected();
			}
		});
	}

	/**
	 * Start the linked device and wait until it is present.
	 *
	 * @param conn the connection parameters
	 */
	void startLinkedDevice(final Hashtable<String, String> conn) {
		// Blocks its caller until the linked device reports present, while the switch itself runs
		// on mainHandler. It must not be called on mainHandler's thread: the posted runnable could
		// then not run, and the loop below would not end. linkedDevice is set to null first so the
		// loop waits for the new instance.
		linkedDevice = null;
		final DeviceEventForwarder eventForwarder = new DeviceEventForwarder(
				this);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Sets restartSession so that stopAudio does not restart an active session, and
				// sets switchingDevice so that stopAudio keeps the mode at AUDIO.
				if (SessionManager.deviceActive) {
					restartSession = true;
				}
				switchingDevice = true;
				stopAudio();
				switchingDevice = false;
				useLinkedDevice = true;
				linkedDevice = new Device(context,
						eventForwarder);
				linkedDevice.setEnabled(true);
				linkedDevice.connect(conn);
				// The auto-config settings sent to the local reader are passed to the linked device
				// once it connects.
				if (!SessionManager.autoConfigSettings.equals("")) {
					linkedDevice
							.sendCommandHex(SessionManager.autoConfigSettings);
				}
			}
		});
		// Polls every 10 ms with no time limit, then waits a further 500 ms before returning.
		while (true) {
			if (linkedDevice != null) {
				if (eventForwarder.devicePresent) {
					break;
				}
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		try {
			Thread.sleep(500);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * On power button pressed.
	 */
	void onPowerButtonPressed() {
		
		Logger.writeUiLog("[EmvSwipe] [onPowerButtonPressed]");
		if (SessionManager.deviceActive) {
			SessionManager.setPowerState(false);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onPowerButtonPressed();
				}
			});
		}
	}

	/**
	 * On return power off nfc result.
	 *
	 * @param success true, if successful
	 */
	void onReturnPowerOffNfcResult(final boolean success) {

		Logger.writeUiLog("[EmvSwipe] [onReturnPowerOffNfcResult] isSuccess : "+success);
	}

	/**
	 * On return emv card number.
	 *
	 * @param success true if it was successful
	 * @param cardNumber the card number
	 */
	void onReturnEmvCardNumber(final boolean success, final String cardNumber) {

		Logger.writeUiLog("[EmvSwipe] [onReturnEmvCardNumber] cardNumber : "+cardNumber);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReturnEmvCardNumber(success, cardNumber);
			}
		});
	}

	/**
	 * On power down.
	 */
	void onPowerDown() {
		
		Logger.writeUiLog("[EmvSwipe] [onPowerDown]");
		if (SessionManager.deviceActive) {
			SessionManager.setPowerState(false);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onPowerDown();
				}
			});
		}
	}

	/**
	 * On battery low.
	 *
	 * @param batteryStatus the battery status
	 */
	void onBatteryLow(final BatteryLevel batteryStatus) {
		
		Logger.writeUiLog("[EmvSwipe] [onBatteryLow] batteryStatus : "+batteryStatus);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onBatteryLow(batteryStatus);
			}
		});
	}

	/**
	 * On return nfc data exchange result.
	 *
	 * @param success true, if successful
	 * @param result the result
	 */
	void onReturnNfcDataExchangeResult(final boolean success,
			final Hashtable<String, String> result) {
		
		Logger.writeUiLog("[EmvSwipe] [onReturnNfcDataExchangeResult] isSuccess : "+success + ", data : "+result);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReturnNfcDataExchangeResult(success, result);
			}
		});
	}

	/**
	 * On request check server connectivity.
	 */
	void onRequestCheckServerConnectivity() {
		
		Logger.writeUiLog("[EmvSwipe] [onRequestCheckServerConnectivity]");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onRequestCheckServerConnectivity();
			}
		});
	}

	/**
	 * On waiting for card.
	 */
	void onWaitingForCard(final EntryMode checkCardMode) {
		
		Logger.writeUiLog("[EmvSwipe] [onWaitingForCard] checkCardMode : "+checkCardMode);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onWaitingForCard(checkCardMode);
			}
		});
	}

	/**
	 * On request clear display.
	 */
	void onRequestClearDisplay() {
		
		Logger.writeUiLog("[EmvSwipe] [onRequestClearDisplay]");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onRequestClearDisplay();
			}
		});
	}

	/**
	 * On return check card result.
	 *
	 * @param cardType card type
	 */
	void onReturnCheckCardResult(final CardDetectResult cardType) {
		
		Logger.writeUiLog("[EmvSwipe] [onReturnCheckCardResult] cardStatus : "+cardType);
		// Delegates with null data, so the listener gets the same callback with and without
		// decoded data.
		onReturnCheckCardResultWithData(cardType, null);
	}

	/**
	 * On request advice process.
	 *
	 * @param tlv tlv
	 */
	void onRequestAdviceProcess(final String tlv) {
		
		Logger.writeUiLog("[EmvSwipe] [onRequestAdviceProcess] resultTable : "+tlv);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onRequestAdviceProcess(tlv);
			}
		});
	}

	/**
	 * On request final confirm.
	 */
	void onRequestFinalConfirm() {
		
		Logger.writeUiLog("[EmvSwipe] [onRequestFinalConfirm]");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onRequestFinalConfirm();
			}
		});
	}

	/**
	 * On return check card result with data.
	 *
	 * @param cardType card type
	 * @param decodeData decoded data
	 */
	void onReturnCheckCardResultWithData(final CardDetectResult cardType,
			final Hashtable<String, String> decodeData) {
		
		Logger.writeUiLog("[EmvSwipe] [onReturnCheckCardResult] cardStatus : "+cardType+", decodeData : "+decodeData);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReturnCheckCardResult(cardType, decodeData);
			}
		});

	}

	/**
	 * On return update capk result.
	 *
	 * @param success true, if successful
	 */
	void onReturnUpdateCAPKResult(final boolean success) {

		Logger.writeUiLog("[EmvSwipe] [onReturnUpdateCAPKResult] isSuccess : "+success);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReturnUpdateCAPKResult(success);
			}
		});
	}

	/**
	 * On request pin entry.
	 */
	void onRequestPinEntry() {
		
		Logger.writeUiLog("[EmvSwipe] [onRequestPinEntry]");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onRequestPinEntry();
			}
		});
	}

	/**
	 * Sets the mode.
	 *
	 * @param mode              the new mode
	 */
	void setMode(ConnectionType mode) {

		this.mode = mode;
	}

	/**
	 * On request online process.
	 *
	 * @param tlv tlv
	 */
	void onRequestOnlineProcess(final String tlv) {
		
		Logger.writeUiLog("[EmvSwipe] [onRequestOnlineProcess] tlv : "+tlv);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The TLV also goes to the debug log before the listener runs.
				Logger.debug("onRequestOnlineProcess: " + tlv);
				listener.onRequestOnlineProcess(tlv);
			}
		});
	}

	/**
	 * On request set amount.
	 */
	void onRequestSetAmount() {

		Logger.writeUiLog("[EmvSwipe] [onRequestSetAmount]");
		// If startTransaction has already supplied an amount, it is sent straight away. Otherwise
		// the listener is asked, and on the audio path amountPending records that an answer is
		// awaited.
		if (transactionType != null) {
			sendAmountData();
		} else {
			if (!useLinkedDevice) {
				amountPending = true;
			}
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onRequestSetAmount();
				}
			});
		}
	}

	/**
	 * On request display text.
	 *
	 * @param displayText the display text
	 */
	void onRequestDisplayText(final DisplayMessage displayText) {
		
		Logger.writeUiLog("[EmvSwipe] [onRequestDisplayText] displayText : "+displayText);
		// ENTER_AMOUNT and ENTER_PIN are not forwarded as display text.
		if (displayText == DisplayMessage.ENTER_AMOUNT) {
			return;
		} else if (displayText == DisplayMessage.ENTER_PIN) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onRequestDisplayText(displayText);
			}
		});
	}

	/**
	 * On return device info.
	 *
	 * @param deviceInfo the device info
	 */
	void onReturnDeviceInfo(final Hashtable<String, String> deviceInfo) {
		
		Logger.writeUiLog("[EmvSwipe] [onReturnDeviceInfo] deviceInfoTable : "+deviceInfo);
		// During a SessionManager session, the device info ends its power-up: the pending command
		// is cleared and the session is marked powered on. Outside a session, the listener gets
		// the table.
		if (SessionManager.deviceActive) {
			commLink.clearSendingCommand();
			SessionManager.setPowerState(true);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReturnDeviceInfo(deviceInfo);
				}
			});
		}
	}

	/**
	 * On request start emv.
	 */
	void onRequestStartEmv() {

		Logger.writeUiLog("[EmvSwipe] [onRequestStartEmv]");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onRequestStartEmv();
			}
		});
	}

	/**
	 * On error.
	 *
	 * @param errorState   error state
	 * @param errorMessage error message
	 */
	void onError(final DeviceErrorCode errorState, final String errorMessage) {

		Logger.writeUiLog("[EmvSwipe] [onError] errorState : " + errorState + ", errorMessage : "+errorMessage);
		// COMM_ERROR also clears the pending command and wakes any waitForConnection, which then
		// returns false if the version is still unknown.
		if (errorState == DeviceErrorCode.COMM_ERROR) {
			commLink.clearSendingCommand();
			synchronized (lock) {
				lock.notifyAll();
			}
		}
		// When OTA support is present, these error codes abort a running transfer, and
		// CMD_NOT_AVAILABLE and TIMEOUT abort it with their own messages. Failures inside the OTA
		// controller are swallowed, so the listener still receives the error.
		if (EmvSwipeController2.otaAvailable) {
			if (errorState == DeviceErrorCode.COMM_ERROR
					|| errorState == DeviceErrorCode.CRC_ERROR
					|| errorState == DeviceErrorCode.DEVICE_BUSY
					|| errorState == DeviceErrorCode.INPUT_INVALID || errorState == DeviceErrorCode.UNKNOWN) {
				try {
					OtaController.getInstance(null, null).abort(true, "");
				} catch (Throwable e) {
				}
			}
		}
		if (errorState == DeviceErrorCode.CMD_NOT_AVAILABLE) {
			if (EmvSwipeController2.otaAvailable) {
				try {
					OtaController.getInstance(null, null).abort(
							true, "Device cannot support OTA");
				} catch (Throwable e) {
				}
			}
		}
		if (errorState == DeviceErrorCode.TIMEOUT) {
			if (EmvSwipeController2.otaAvailable) {
				try {
					OtaController.getInstance(null, null).abort(true, "Device timeout");
				} catch (Throwable e) {
				}
			}
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onError(errorState, errorMessage);
			}
		});
	}

	/**
	 * Release the linked device.
	 */
	void releaseLinkedDevice() {
		logDebug("[deleteBBDeviceController]");
		// Stops the linked device's audio or USB link according to its connection mode, then
		// releases it; without a linked device only the debug calls run.
		if (linkedDevice != null) {
			logDebug("[deleteBBDeviceController] Checkpoint 1");
			if (linkedDevice.getConnectionMode() == Device.ConnectionMode.AUDIO) {
				logDebug("[deleteBBDeviceController] Checkpoint 2");
				linkedDevice.stopAudio();
				logDebug("[deleteBBDeviceController] Checkpoint 3");
			} else if (linkedDevice.getConnectionMode() == Device.ConnectionMode.USB) {
				logDebug("[deleteBBDeviceController] Checkpoint 4");
				linkedDevice.stopUsb();
				logDebug("[deleteBBDeviceController] Checkpoint 5");
			}
			logDebug("[deleteBBDeviceController] deleteBBDeviceController");
			linkedDevice.release();
			linkedDevice = null;
		}
		logDebug("[deleteBBDeviceController] End");
	}

	/**
	 * On request terminal time.
	 */
	void onRequestTerminalTime() {
		
		Logger.writeUiLog("[EmvSwipe] [onRequestTerminalTime]");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onRequestTerminalTime();
			}
		});
	}

	/**
	 * On return felica card data result.
	 *
	 * @param result the nfc data exchange status
	 * @param result1 the result
	 */
	void onReturnFelicaCardDataResult(final PowerStatus result,
			final String result1) {
		
		// Only writes the UI log, as do the power-off NFC and NFC data results; the listener is
		// not called.
		Logger.writeUiLog("[EmvSwipe] [onReturnFelicaCardDataResult] nfcDataExchangeStatus : "+result+", result : "+result1);
	}

	/**
	 * On request refer process.
	 *
	 * @param pan pan
	 */
	void onRequestReferProcess(final String pan) {
		
		Logger.writeUiLog("[EmvSwipe] [onRequestReferProcess] pan : "+pan);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onRequestReferProcess(pan);
			}
		});
	}

	/**
	 * On reversal data detected.
	 */
	void onReversalDataDetected() {
		
		Logger.writeUiLog("[EmvSwipe] [onReversalDataDetected]");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReversalDataDetected();
			}
		});
	}

	/**
	 * On return nfc data result.
	 *
	 * @param status the status
	 * @param data the data
	 * @param len the len
	 */
	void onReturnNfcDataResult(final PowerStatus status, final String data, final int len) {

		Logger.writeUiLog("[EmvSwipe] [onReturnNfcDataResult] nfcDataExchangeStatus : " + status + ", data : " + data + ", dataLength : " + len);
	}

	/**
	 * On return emv report list.
	 *
	 * @param tags the tags
	 */
	void onReturnEmvReportList(final Hashtable<String, String> tags) {
		
		Logger.writeUiLog("[EmvSwipe] [onReturnEmvReportList] data : "+tags);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReturnEmvReportList(tags);
			}
		});
	}

	/**
	 * On session initialized.
	 */
	void onSessionInitialized() {

		Logger.writeUiLog("[EmvSwipe] [onSessionInitialized]");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSessionInitialized();
			}
		});
	}

	/**
	 * On return nfc detect card result.
	 *
	 * @param result NFC detect card result
	 */
	void onReturnNfcDetectCardResult(final CardPollState result,
			final Hashtable<String, Object> decodeData) {
		
		Logger.writeUiLog("[EmvSwipe] [onReturnNfcDetectCardResult] nfcDetectCardResult : "+result+", data : "+decodeData);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReturnNfcDetectCardResult(result, decodeData);
			}
		});
	}

	/**
	 * Sends the server connectivity.
	 *
	 * @param connected whether the server can be reached
	 */
	void sendServerConnectivity(final boolean connected) {
		if (getMode() == ConnectionType.NONE) {
			onError(DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (!useLinkedDevice) {
			checkReceiverAlive();
			if (!headsetReceiver.isConnected()) {
				onNoDeviceDetected();
				return;
			}
			if (SessionManager.deviceActive) {
				onError(DeviceErrorCode.DEVICE_BUSY, "");
				return;
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!waitForConnection()) {
					return;
				}
				if (useLinkedDevice) {
					onError(DeviceErrorCode.CMD_NOT_AVAILABLE, "");
				} else {
					byte[] data = new byte[1];
					// Payload byte 0 means the server is reachable and 1 that it is not, sent as
					// command 12. The linked device reports CMD_NOT_AVAILABLE.
					data[0] = (byte) (connected ? 0 : 1);
					DataCommand cmd = new DataCommand(
							(byte) 12, data);
					if (!sendCommand(cmd)) {
						onError(DeviceErrorCode.DEVICE_BUSY, "");
					}
				}
			}
		}).start();
	}

	/**
	 * On usb connected.
	 */
	void onUsbConnected() {
		
		Logger.writeUiLog("[EmvSwipe] [onUsbConnected]");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onUsbConnected();
			}
		});
	}

	/**
	 * Sends the referral result.
	 *
	 * @param result the referral result
	 */
	@Deprecated
	void sendReferProcessResult(final ReferralResult result) {
		if (getMode() == ConnectionType.NONE) {
			onError(DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (!useLinkedDevice) {
			checkReceiverAlive();
			if (!headsetReceiver.isConnected()) {
				onNoDeviceDetected();
				return;
			}
			if (SessionManager.deviceActive) {
				onError(DeviceErrorCode.DEVICE_BUSY, "");
				return;
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!waitForConnection()) {
					return;
				}
				if (useLinkedDevice) {
					onError(DeviceErrorCode.CMD_NOT_AVAILABLE, "");
				} else {
					byte[] data = new byte[1];
					// APPROVED is sent as 0 and DECLINED as 1, with command 28.
					if (result == ReferralResult.APPROVED) {
						data[0] = 0;
					} else if (result == ReferralResult.DECLINED) {
						data[0] = 1;
					}
					DataCommand cmd = new DataCommand(
							(byte) 28, data);
					if (!sendCommand(cmd)) {
						onError(DeviceErrorCode.DEVICE_BUSY, "");
					}
				}
			}
		}).start();
	}

	/**
	 * Shutdown session.
	 */
	void shutdownSession() {
		// Any exception while releasing the linked device, including one caused by a null device,
		// is reported as an already-deleted controller.
		if (useLinkedDevice) {
			try {
				linkedDevice.release();
				linkedDevice = null;
			} catch (Exception e) {
				throw new IllegalStateException("EmvSwipeController has been deleted already");
			}
			useLinkedDevice = false;
		} else {
			checkReceiverAlive();
		}
		// Stops both audio directions and unregisters the receiver, after which every audio-path
		// call throws. An active session is restarted unless a restart is already marked.
		commLink.stopPlayback();
		audioReceiver.stop();
		unregisterHeadsetReceiver();
		if (SessionManager.deviceActive) {
			if (!restartSession) {
				SessionManager.restartSession();
			}
		}
	}

	/**
	 * On usb disconnected.
	 */
	void onUsbDisconnected() {

		Logger.writeUiLog("[EmvSwipe] [onUsbDisconnected]");
		if (EmvSwipeController2.otaAvailable) {
			try {
				OtaController.getInstance(null, null).abort(true,
						"USB disconnected");
			} catch (Throwable e) {
			}
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onUsbDisconnected();
			}
		});
	}

	/**
	 * On session error.
	 *
	 * @param errorState   error state
	 * @param errorMessage error message
	 */
	void onSessionError(final SessionError errorState, final String errorMessage) {

		Logger.writeUiLog("[EmvSwipe] [onSessionError] sessionError : "+errorState + ", errorMessage : "+errorMessage);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSessionError(errorState, errorMessage);
			}
		});
	}

	/**
	 * On request verify id.
	 *
	 * @param tlv tlv
	 */
	void onRequestVerifyID(final String tlv) {

		Logger.writeUiLog("[EmvSwipe] [onRequestVerifyID] tlv : "+tlv);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onRequestVerifyID(tlv);
			}
		});
	}

	/**
	 * Resets the config.
	 */
	void resetConfig() {
		if (getMode() == ConnectionType.NONE) {
			onError(DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		// The linked device ends its session; the audio path only checks that the controller is
		// still alive.
		if (useLinkedDevice) {
			linkedDevice.endSession();
		} else {
			checkReceiverAlive();
		}
		SessionManager.autoConfigSettings = "";
		// Resetting the config clears the auto-config settings and reapplies the audio route
		// using the fallback.
		refreshRoute(true);
	}

	/**
	 * On return start emv result.
	 *
	 * @param outcome the outcome
	 */
	void onReturnStartEmvResult(final Outcome outcome) {

		Logger.writeUiLog("[EmvSwipe] [onReturnStartEmvResult] result : "+outcome);
		// Delegates with an empty KSN.
		onReturnStartEmvResultWithKsn(outcome, "");
	}

	/**
	 * On return ksn.
	 *
	 * @param ksn ksn
	 */
	void onReturnKsn(final Hashtable<String, String> ksn) {

		Logger.writeUiLog("[EmvSwipe] [onReturnKsn] ksnTable : "+ksn);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReturnKsn(ksn);
			}
		});
	}

	/**
	 * Reset mode.
	 */
	void resetMode() {
		
		mode = ConnectionType.NONE;
	}

	/**
	 * On return start emv result.
	 *
	 * @param outcome  the outcome
	 * @param ksn      the ksn
	 */
	void onReturnStartEmvResultWithKsn(final Outcome outcome, final String ksn) {

		Logger.writeUiLog("[EmvSwipe] [onReturnStartEmvResult] result : "+outcome+", ksn : "+ksn);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReturnStartEmvResult(outcome, ksn);
			}
		});
	}

	/**
	 * Sets whether plugging and unplugging the device is reported.
	 *
	 * @param detect whether device changes are reported
	 */
	void setDetectDeviceChange(boolean detect) {
		checkReceiverAlive();
		// Raises the volume only when reporting is switched on and a plugged reader has already
		// been seen; switching reporting off leaves the volume as it is.
		if (detectDeviceChange != detect) {
			if (detect && headsetReceiver.headsetDetected
					&& headsetReceiver.headsetPlugged) {
				adjustVolume();
			}
		}
		detectDeviceChange = detect;
	}

	/**
	 * Cancel session.
	 */
	void cancelSession() {
		if (!useLinkedDevice) {
			checkReceiverAlive();
		}
		// immediateStop makes handleResponse and onPacketReceived ignore everything until the next
		// sendCommand clears it, and the command being sent is dropped as well.
		immediateStop = true;
		commLink.clearSendingCommand();
	}

	/**
	 * Resume device.
	 */
	public void resumeDevice() {
		// Has an effect only with a linked device.
		if (useLinkedDevice) {
			linkedDevice.resume();
		}
	}

	/**
	 * On return update terminal setting result.
	 *
	 * @param status the status
	 */
	void onReturnUpdateTerminalSettingResult(final TlvStatus status) {

		Logger.writeUiLog("[EmvSwipe] [onReturnUpdateTerminalSettingResult] terminalSettingStatus : "+status);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReturnUpdateTerminalSettingResult(status);
			}
		});
	}

	/**
	 * On return batch data.
	 *
	 * @param tlv tlv
	 */
	void onReturnBatchData(final String tlv) {
		
		Logger.writeUiLog("[EmvSwipe] [onReturnBatchData] tlv : "+tlv);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReturnBatchData(tlv);
			}
		});
	}

	/**
	 * On return read terminal setting result with value.
	 *
	 * @param status the status
	 */
	void onReturnReadTerminalSettingResultWithValue(final TlvStatus status,
			final String value) {
		
		Logger.writeUiLog("[EmvSwipe] [onReturnReadTerminalSettingResult] terminalSettingStatus : "+status + ", value : "+value);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReturnReadTerminalSettingResultWithValue(status, value);
			}
		});
	}

	/**
	 * On return read aid result.
	 *
	 * @param decodeData the decode data
	 */
	void onReturnReadAIDResult(final Hashtable<String, Object> decodeData) {
		
		Logger.writeUiLog("[EmvSwipe] [onReturnReadAIDResult] data : "+decodeData);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReturnReadAIDResult(decodeData);
			}
		});
	}

	/**
	 * Send amount data.
	 */
	void sendAmountData() {
		// Reached from onRequestSetAmount when an amount is already held. The amount fields are
		// cleared only after the transmitter accepts command 4, so a busy link leaves them held.
		if (!headsetReceiver.isConnected()) {
			onNoDeviceDetected();
			return;
		}
		if (SessionManager.deviceActive) {
			onError(DeviceErrorCode.DEVICE_BUSY, "");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {

				if (!waitForConnection()) {
					return;
				}
				DataCommand cmd = new DataCommand(
						(byte) 4, buildAmountData());

				if (!sendCommand(cmd)) {
					onError(DeviceErrorCode.DEVICE_BUSY, "");
					return;
				}
				transactionAmount = "0";
				cashbackAmount = "0";
				transactionType = null;
				currencyCode = "";
				amountPending = false;
			}
		}).start();
	}

	/**
	 * On return transaction result.
	 *
	 * @param result result
	 */
	void onReturnTransactionResult(final TransactionResult result, final Hashtable<String, String> data) {

		Logger.writeUiLog("[EmvSwipe] [onReturnTransactionResult] transResult : "+result+", data : "+data);

		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReturnTransactionResult(result, data);
			}
		});
	}

	/**
	 * On return capk location.
	 *
	 * @param result result
	 */
	void onReturnCAPKLocation(final String result) {
		
		Logger.writeUiLog("[EmvSwipe] [onReturnCAPKLocation] location : "+result);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReturnCAPKLocation(result);
			}
		});
	}

	/**
	 * Send capk chunk.
	 */
	void sendCapkChunk() {
		// Chunks capkData the way sendDataChunk chunks data. With 300 bytes, the first call sends
		// 240 bytes with header total 2 and block 1, and the second sends 60 bytes with block 2. A
		// third call finds a negative length and returns, which ends the upload.
		int offset = dataBlock * 240;
		int chunkLen = 240;
		if (offset + chunkLen > capkData.length) {
			chunkLen = capkData.length - offset;
		}
		if (chunkLen <= 0) {
			return;
		}

		final byte[] tempData = new byte[chunkLen];
		System.arraycopy(capkData, dataBlock * 240, tempData, 0, tempData.length);
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!waitForConnection()) {
					return;
				}
				// The linked path has no chunked CAPK upload here and reports CMD_NOT_AVAILABLE.
				if (useLinkedDevice) {
					onError(DeviceErrorCode.CMD_NOT_AVAILABLE, "");
				} else {
					ByteArrayOutputStream result = new ByteArrayOutputStream();
					result.write(SessionManager.commandPrefix);
					result.write((int) Math.ceil(capkData.length / 240.0));
					dataBlock++;
					result.write(dataBlock);

					result.write(tempData, 0, tempData.length);
					messageHandler.reset();
					DataCommand cmd = new DataCommand(
							(byte) 104,
							result.toByteArray());
					if (!sendCommand(cmd)) {
						onError(DeviceErrorCode.DEVICE_BUSY, "");
					}
				}
			}
		}).start();
	}

}
