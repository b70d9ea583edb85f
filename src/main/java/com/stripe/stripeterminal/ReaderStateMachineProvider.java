package com.stripe.stripeterminal;

public final class ReaderStateMachineProvider implements j.a.a_2<ReaderStateMachine> {
    private final j.a.a_2<com.stripe.stripeterminal.callback.ReaderCommands> provider;

    public ReaderStateMachineProvider(j.a.a_2<com.stripe.stripeterminal.callback.ReaderCommands> provider) {
        this.provider = provider;
    }

    public static ReaderStateMachineProvider create(j.a.a_2<com.stripe.stripeterminal.callback.ReaderCommands> provider) {
        return new ReaderStateMachineProvider(provider);
    }

    public static ReaderStateMachine provide(com.stripe.stripeterminal.callback.ReaderCommands listener) {
        return new ReaderStateMachine(listener);
    }

    @Override
    public ReaderStateMachine get() {
        return provide(this.provider.get());
    }
}
