/*
 * Posts itself on CardReaderListener.mainHandler as a ten-second timeout. When it fires and the
 * command state is not busy, it sets the command state and sends the head of the device's command
 * queue. The pending flag, guarded by lock, turns a cancelled or already-run timeout into a no-op.
 */
package audio.bluetooth;

class CommandTimeoutTask implements Runnable {
    CardReaderListener controller;
    final Object lock = new Object();
    boolean pending;

    CommandTimeoutTask(CardReaderListener controller) {
        this.controller = controller;
        this.pending = false;
    }

    /**
     * Returns the result of postDelayed; pending is set to true even when the post fails.
     */
    boolean startTimeout() {
        synchronized (lock) {
            pending = true;
            return CardReaderListener.mainHandler.postDelayed(this, 10000L);
        }
    }

    /**
     * Java locks are reentrant, so calling run inside this block re-enters lock without deadlock;
     * removing the posted callback first keeps the task from running a second time.
     */
    void fireNow() {
        synchronized (lock) {
            if (pending) {
                CardReaderListener.mainHandler.removeCallbacks(this);
                run();
            }
        }
    }

    void cancelTimeout() {
        synchronized (lock) {
            CardReaderListener.mainHandler.removeCallbacks(this);
            pending = false;
        }
    }

    // Waits again while the device is busy; otherwise sends the first queued command.
    @Override
    public void run() {
        synchronized (lock) {
            if (pending) {
                pending = false;
                if (controller.commandState.isBusy()) {
                    startTimeout();
                    return;
                }
                String nextCommand = controller.deviceState.peekCommand();
                if (nextCommand != null) {
                    controller.commandState.setState(CommandStateMachine.State.SEND_COMMAND_SPOC_DIRECTLY);
                    CardReaderListener.commandSender.sendCommand(nextCommand);
                }
            }
        }
    }
}
