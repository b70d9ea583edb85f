package audio.bluetooth;

/**
 * What the controller is doing with the reader's command channel; busy while a command waits for its answer.
 */
final class CommandStateMachine {
    /**
     * Any state other than IDLE counts as busy, so a new state added here also blocks new
     * commands.
     */
    enum State {
        IDLE,
        SEND_COMMAND_SPOC_DIRECTLY
    }

    private State state = State.IDLE;

    /**
     * Synchronized with setState, so a thread asking sees the state last set by any other thread.
     */
    synchronized boolean isBusy() {
        return state != State.IDLE;
    }

    synchronized void setState(State state) {
        this.state = state;
    }
}
