/*
 * Wires the terminal's object graph by hand. The constructor creates the modules and then a chain
 * of providers, each built from the providers it depends on. The lambdas in the chain build
 * nothing until their get is called. initTerminal then uses the component in a fixed order:
 * installLogger, then getInitializable().initialize(), then getReaderController(). That last call
 * pulls the controller, session, reader router and adapters into being through the chain. Several
 * providers, such as the session-token manager, state machine and token manager, are handed to
 * more than one consumer.
 */
package com.stripe.stripeterminal.dagger;

import android.content.Context;

import com.stripe.stripeterminal.ConnectionTokenManager;
import com.stripe.stripeterminal.LocationTrackerProvider;
import com.stripe.stripeterminal.TerminalSessionProvider;
import com.stripe.stripeterminal.Initializable;
import com.stripe.stripeterminal.LocationTracker;
import com.stripe.stripeterminal.LocationValidator;
import com.stripe.stripeterminal.LoggingReaderListener;
import com.stripe.stripeterminal.ReaderController;
import com.stripe.stripeterminal.ReaderControllerFactory;
import com.stripe.stripeterminal.ConnectionTokenManagerProvider;
import com.stripe.stripeterminal.ReaderStateMachine;
import com.stripe.stripeterminal.ReaderStateMachineProvider;
import com.stripe.stripeterminal.SessionTokenManager;
import com.stripe.stripeterminal.SessionTokenManagerProvider;
import com.stripe.stripeterminal.TerminalSession;
import com.stripe.stripeterminal.OkHttpClientFactory;
import com.stripe.stripeterminal.OkHttpClientProvider;
import com.stripe.stripeterminal.adapter.CotsProxyAdapter;
import com.stripe.stripeterminal.adapter.IpReaderAdapter;
import com.stripe.stripeterminal.adapter.ReaderAdapter;
import com.stripe.stripeterminal.adapter.SimulatedBbposAdapter;
import com.stripe.stripeterminal.adapter.SimulatedBbposAdapterProvider;
import com.stripe.stripeterminal.bluetooth.OtaListener;
import com.stripe.stripeterminal.bluetooth.OtaListenerFactory;
import com.stripe.stripeterminal.bluetooth.ReaderEventHandler;
import com.stripe.stripeterminal.bluetooth.ReaderEventHandlerFactory;
import com.stripe.stripeterminal.callback.TokenProvider;
import com.stripe.stripeterminal.callback.TerminalListener;
import com.stripe.stripeterminal.devicemodel.AppInfo;
import com.stripe.stripeterminal.devicemodel.Clock;
import com.stripe.stripeterminal.discovery.ReaderFetcher;
import com.stripe.stripeterminal.logging.LogFlusher;
import com.stripe.stripeterminal.logging.LogLevel;
import com.stripe.stripeterminal.logging.LogSinkFactory;
import com.stripe.stripeterminal.logging.Logger;
import com.stripe.stripeterminal.logging.LogSinkFactoryProvider;
import com.stripe.stripeterminal.logging.LogFlusherProvider;
import com.stripe.stripeterminal.logging.TraceFactory;
import com.stripe.stripeterminal.logging.TraceFactoryProvider;
import com.stripe.stripeterminal.request.ApiClient;
import com.stripe.stripeterminal.request.ApiClientFactory;
import com.stripe.stripeterminal.request.ApiRequestFactory;
import com.stripe.stripeterminal.request.ApiRequestFactoryFactory;
import com.stripe.stripeterminal.rpc.PlainContentTransformer;
import com.stripe.stripeterminal.rpc.RpcClientFactory;

import app.di.SingletonProvider;
import audio.bluetooth.CardReaderListener;
import vendor.cardreader.device.sdk.ota.BbDeviceOtaController;
import okhttp3.OkHttpClient;

import javax.inject.Provider;

/**
 * The terminal's object graph, built from the modules and factories in this package. Everything
 * the adapters, the session and the API client share is made once.
 */
@SuppressWarnings("unchecked")
public final class TerminalComponent {
    private final Provider<Clock> clockProvider;
    private final Provider<AppInfo> appInfoProvider;
    private final Provider<SessionTokenManager> sessionTokenManagerProvider;
    private final Provider<TerminalSession> terminalSessionProvider;
    private final Provider<Initializable> initializableProvider;
    private final Provider<ReaderController> readerControllerProvider;
    private final Provider<TraceFactory> traceFactoryProvider;
    private final Provider<LogSinkFactory> logSinkFactoryProvider;
    private final Provider<LogFlusher> logFlusherProvider;

    public TerminalComponent(Context context, TokenProvider tokenProvider, TerminalListener listener) {
        ApplicationInfoModule applicationInfoModule = new ApplicationInfoModule(context);
        // TerminalModule wraps the app's listener in a LoggingReaderListener once, here, so the
        // later providers that read the module all share that wrapper.
        TerminalModule terminalModule = new TerminalModule(tokenProvider, listener);
        CotsLoader cotsLoader = new CotsLoader();

        // Each provider is built only from ones declared above it, because the factory calls and
        // lambdas use local variables that must already exist.
        Provider<Context> contextProvider = SingletonProvider.scoped(ContextFactory.create(applicationInfoModule));
        appInfoProvider = SingletonProvider.scoped(AppInfoFactory.create(applicationInfoModule));
        clockProvider = SingletonProvider.scoped(ClockFactory.create(applicationInfoModule));
        Provider<LocationTracker> locationTrackerProvider = SingletonProvider.scoped(LocationTrackerProvider.create(contextProvider));
        // SessionTokenManagerProvider's own get makes a new manager on each call. It is therefore
        // wrapped in SingletonProvider.scoped before being handed to the request factory, the COTS
        // adapter, the session and the log flusher.
        sessionTokenManagerProvider = SingletonProvider.scoped(SessionTokenManagerProvider.getInstance());
        Provider<TerminalListener> terminalListenerProvider = SingletonProvider.scoped(TerminalListenerFactory.create(terminalModule));
        Provider<LoggingReaderListener> loggingListenerProvider = SingletonProvider.scoped(LoggingListenerFactory.create(terminalModule));
        // The state machine is built on the terminal listener provider, whose object is the
        // module's LoggingReaderListener around the app's listener.
        Provider<ReaderStateMachine> stateMachineProvider = SingletonProvider.scoped(ReaderStateMachineProvider.create(terminalListenerProvider));
        // A method reference rather than a scoped provider. It returns the module's stored
        // TokenProvider on each call, so the result is always the same object.
        Provider<TokenProvider> tokenProviderProvider = terminalModule::tokenProvider;
        Provider<ConnectionTokenManager> tokenManagerProvider = SingletonProvider.scoped(ConnectionTokenManagerProvider.create(tokenProviderProvider));

        Provider<OkHttpClient> httpClientProvider = SingletonProvider.scoped(OkHttpClientProvider.create(new OkHttpClientFactory()));
        Provider<ApiClient> apiClientProvider = SingletonProvider.scoped(ApiClientFactory.create(BaseUrlFactory.create(new ApiConfig()), httpClientProvider));
        Provider<ApiRequestFactory> apiRequestFactoryProvider = SingletonProvider.scoped(ApiRequestFactoryFactory.create(appInfoProvider, locationTrackerProvider, sessionTokenManagerProvider, stateMachineProvider));

        Provider<Object> cotsProvider = SingletonProvider.scoped(CotsAdapterFactory.create(cotsLoader, contextProvider, sessionTokenManagerProvider));
        Provider<CotsProxyAdapter> cotsAdapterProvider = SingletonProvider.scoped(CotsProxyAdapterFactory.create(cotsLoader, stateMachineProvider, cotsProvider));
        Provider<SimulatedBbposAdapter> simulatedAdapterProvider = SingletonProvider.scoped(SimulatedBbposAdapterProvider.create(clockProvider, stateMachineProvider));
        // Not scoped, so each get builds a new ReaderFetcher. Only the IP adapter's lambda calls
        // it, and that provider is scoped.
        Provider<ReaderFetcher> readerFetcherProvider = () -> new ReaderFetcher(apiClientProvider.get(), apiRequestFactoryProvider.get());
        Provider<IpReaderAdapter> ipAdapterProvider = SingletonProvider.scoped(() -> new IpReaderAdapter(readerFetcherProvider.get(), tokenManagerProvider.get()));
        // The Bluetooth reader: its controller reports to the event handler, and the adapter hears both listeners.
        ControllerModule controllerModule = new ControllerModule(context);
        Provider<ReaderEventHandler> readerEventHandlerProvider = SingletonProvider.scoped(ReaderEventHandlerFactory.getInstance());
        Provider<OtaListener> otaListenerProvider = SingletonProvider.scoped(OtaListenerFactory.getInstance());
        // The reader-commands and OTA controller providers below are both built over this same
        // CardReaderListener provider.
        Provider<CardReaderListener> cardReaderListenerProvider = SingletonProvider.scoped(
                ControllerProvider.create(controllerModule, readerEventHandlerProvider));
        Provider<com.stripe.stripeterminal.bluetooth.ReaderCommands> readerCommandsProvider = SingletonProvider.scoped(
                ReaderCommandsProvider.create(controllerModule, cardReaderListenerProvider, readerEventHandlerProvider));
        Provider<BbDeviceOtaController> otaControllerProvider = SingletonProvider.scoped(
                OtaControllerProvider.create(controllerModule, cardReaderListenerProvider, otaListenerProvider));
        // ControllerModule builds the adapter inside a lambda, so the commands, OTA controller,
        // state machine and both listeners are fetched only when the adapter is first needed.
        Provider<ReaderAdapter> bbposAdapterProvider = SingletonProvider.scoped(() -> controllerModule.createAdapter(readerCommandsProvider.get(),
                otaControllerProvider.get(), stateMachineProvider.get(), readerEventHandlerProvider.get(), otaListenerProvider.get()));
        // The router takes the adapters in the order Bluetooth, COTS, IP, simulated, matching
        // TerminalModule.readerRouter's parameters. It is the single ReaderAdapter the session
        // receives.
        Provider<ReaderAdapter> readerRouterProvider = SingletonProvider.scoped(() -> terminalModule.readerRouter(bbposAdapterProvider.get(), cotsAdapterProvider.get(), ipAdapterProvider.get(), simulatedAdapterProvider.get()));

        // The session and getInitializable both read this provider, and initTerminal runs the
        // check through getInitializable.
        initializableProvider = SingletonProvider.scoped(() -> new LocationValidator(contextProvider.get()));
        // The session's adapter is the router rather than any one adapter, so it reaches all four
        // through one object.
        terminalSessionProvider = SingletonProvider.scoped(TerminalSessionProvider.create(readerRouterProvider, apiClientProvider, apiRequestFactoryProvider, initializableProvider, stateMachineProvider, tokenManagerProvider, sessionTokenManagerProvider));
        // The controller, the session and the IP adapter all take the same tokenManagerProvider.
        readerControllerProvider = SingletonProvider.scoped(ReaderControllerFactory.create(loggingListenerProvider, terminalSessionProvider, tokenManagerProvider));

        traceFactoryProvider = TraceFactoryProvider.of(clockProvider);
        // Unlike most providers above, these logging providers are not wrapped in
        // SingletonProvider.scoped here. installLogger calls get on each of them once.
        logSinkFactoryProvider = LogSinkFactoryProvider.create(clockProvider, terminalSessionProvider);
        // Traces are uploaded as soon as an RPC session exists (no wait between uploads).
        logFlusherProvider = LogFlusherProvider.create(appInfoProvider, clockProvider, RpcClientFactory.create(httpClientProvider, PlainContentTransformer::new), sessionTokenManagerProvider, () -> 0L);
    }

    /** Installs the terminal's logger: logcat at this level and every operation's traces to the telemetry service. */
    public void installLogger(LogLevel logLevel) {
        // initTerminal calls this before the location check. It reads the clock and each logging
        // provider once and hands them to the static Logger.Companion, which outlives this method.
        Logger.Companion.install(clockProvider.get(), traceFactoryProvider.get(), logSinkFactoryProvider.get(), logFlusherProvider.get(), logLevel);
    }

    public Initializable getInitializable() {
        // Returns the LocationValidator built over the application context.
        return initializableProvider.get();
    }

    public ReaderController getReaderController() {
        return readerControllerProvider.get();
    }
}
