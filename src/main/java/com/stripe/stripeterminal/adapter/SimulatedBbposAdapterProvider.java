package com.stripe.stripeterminal.adapter;

import com.stripe.stripeterminal.ReaderStateMachine;
import com.stripe.stripeterminal.devicemodel.Clock;

import javax.inject.Provider;

/**
 * Provider that builds a new SimulatedBbposAdapter on every get() call. Each one has its own
 * cancel state.
 */
public final class SimulatedBbposAdapterProvider implements Provider {
    private final Provider<Clock> clockProvider;
    private final Provider<ReaderStateMachine> statusManagerProvider;

    public SimulatedBbposAdapterProvider(Provider<Clock> clockProvider, Provider<ReaderStateMachine> statusManagerProvider) {
        this.clockProvider = clockProvider;
        this.statusManagerProvider = statusManagerProvider;
    }

    public static SimulatedBbposAdapterProvider create(Provider<Clock> clockProvider, Provider<ReaderStateMachine> statusManagerProvider) {
        return new SimulatedBbposAdapterProvider(clockProvider, statusManagerProvider);
    }

    /**
     * Builds an adapter straight from a resolved clock and state machine.
     */
    public static SimulatedBbposAdapter newInstance(Clock clock, ReaderStateMachine statusManager) {
        return new SimulatedBbposAdapter(clock, statusManager);
    }

    @Override
    public SimulatedBbposAdapter get() {
        // Pulls a fresh clock and state machine from the providers for each instance.
        return newInstance(this.clockProvider.get(), this.statusManagerProvider.get());
    }
}
