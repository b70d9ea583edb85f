/*
 * Builds SimulatedBbposAdapter instances for dependency injection. Each get call asks the clock
 * and state-machine providers for their current values and constructs a new adapter from them, so
 * separate calls yield separate adapters with their own cancel flags. create wraps two providers
 * in this factory, and newInstance builds an adapter directly from concrete values.
 */
package com.stripe.stripeterminal.adapter;

import com.stripe.stripeterminal.ReaderStateMachine;
import com.stripe.stripeterminal.devicemodel.Clock;

import javax.inject.Provider;

public final class SimulatedBbposAdapterProvider implements Provider {
    private final Provider<Clock> clockProvider;
    private final Provider<ReaderStateMachine> stateMachineProvider;

    public SimulatedBbposAdapterProvider(Provider<Clock> clockProvider, Provider<ReaderStateMachine> stateMachineProvider) {
        this.clockProvider = clockProvider;
        this.stateMachineProvider = stateMachineProvider;
    }

    public static SimulatedBbposAdapterProvider create(Provider<Clock> clockProvider, Provider<ReaderStateMachine> stateMachineProvider) {
        return new SimulatedBbposAdapterProvider(clockProvider, stateMachineProvider);
    }

    public static SimulatedBbposAdapter newInstance(Clock clock, ReaderStateMachine stateMachine) {
        return new SimulatedBbposAdapter(clock, stateMachine);
    }

    @Override
    public SimulatedBbposAdapter get() {
        return newInstance(this.clockProvider.get(), this.stateMachineProvider.get());
    }
}
