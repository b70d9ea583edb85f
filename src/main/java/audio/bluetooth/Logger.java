package audio.bluetooth;

/**
 * Where the frame builder writes its log lines.
 */
interface Logger {
    void log(String message);
}
