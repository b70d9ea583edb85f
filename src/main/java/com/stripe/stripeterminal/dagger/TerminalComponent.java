package com.stripe.stripeterminal.dagger;

import android.content.Context;

import com.stripe.stripeterminal.ConnectionTokenManager;
import com.stripe.stripeterminal.ContextBoundProvider;
import com.stripe.stripeterminal.ControllerProvider;
import com.stripe.stripeterminal.Initializable;
import com.stripe.stripeterminal.LocationTracker;
import com.stripe.stripeterminal.LocationValidator;
import com.stripe.stripeterminal.LoggingReaderListener;
import com.stripe.stripeterminal.ReaderController;
import com.stripe.stripeterminal.ReaderFactory;
import com.stripe.stripeterminal.ReaderFactoryProvider;
import com.stripe.stripeterminal.ReaderStateMachine;
import com.stripe.stripeterminal.ReaderStateMachineProvider;
import com.stripe.stripeterminal.StatusNotifier;
import com.stripe.stripeterminal.StatusNotifierProvider;
import com.stripe.stripeterminal.TerminalSession;
import com.stripe.stripeterminal.ValueFactory;
import com.stripe.stripeterminal.ValueProvider;
import com.stripe.stripeterminal.adapter.CotsProxyAdapter;
import com.stripe.stripeterminal.adapter.IpReaderAdapter;
import com.stripe.stripeterminal.adapter.Operation;
import com.stripe.stripeterminal.adapter.SimulatedBbposAdapter;
import com.stripe.stripeterminal.adapter.SimulatedBbposAdapterProvider;
import com.stripe.stripeterminal.bluetooth.OtaListener;
import com.stripe.stripeterminal.bluetooth.OtaListenerFactory;
import com.stripe.stripeterminal.bluetooth.ReaderEventHandler;
import com.stripe.stripeterminal.bluetooth.ReaderEventHandlerFactory;
import com.stripe.stripeterminal.callback.ListenerRegistrar;
import com.stripe.stripeterminal.callback.ReaderCommands;
import com.stripe.stripeterminal.devicemodel.AppInfo;
import com.stripe.stripeterminal.devicemodel.Clock;
import com.stripe.stripeterminal.discovery.ReaderFetcher;
import com.stripe.stripeterminal.logging.LogFlusher;
import com.stripe.stripeterminal.logging.LogLevel;
import com.stripe.stripeterminal.logging.LogSinkFactory;
import com.stripe.stripeterminal.logging.Logger;
import com.stripe.stripeterminal.logging.RequestBuilderFactory;
import com.stripe.stripeterminal.logging.TaskFactory;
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
    private final Provider<StatusNotifier> statusNotifierProvider;
    private final Provider<TerminalSession> terminalSessionProvider;
    private final Provider<Initializable> initializableProvider;
    private final Provider<ReaderController> readerControllerProvider;
    private final Provider<TraceFactory> traceFactoryProvider;
    private final Provider<LogSinkFactory> logSinkFactoryProvider;
    private final Provider<LogFlusher> logFlusherProvider;

    public TerminalComponent(Context context, ListenerRegistrar tokenProvider, ReaderCommands listener) {
        ApplicationInfoModule applicationInfoModule = new ApplicationInfoModule(context);
        TerminalModule terminalModule = new TerminalModule(tokenProvider, listener);
        CotsLoader cotsLoader = new CotsLoader();

        Provider<Context> contextProvider = SingletonProvider.scoped(ContextFactory.create(applicationInfoModule));
        appInfoProvider = SingletonProvider.scoped(ControllerConfigFactory.create(applicationInfoModule));
        clockProvider = SingletonProvider.scoped(ReaderConfigFactory.create(applicationInfoModule));
        Provider<LocationTracker> locationTrackerProvider = SingletonProvider.scoped(ContextBoundProvider.create(contextProvider));
        statusNotifierProvider = SingletonProvider.scoped(StatusNotifierProvider.getInstance());
        Provider<ReaderCommands> terminalListenerProvider = SingletonProvider.scoped(OperationsFactory.create(terminalModule));
        Provider<LoggingReaderListener> loggingListenerProvider = SingletonProvider.scoped(ProgressFactory.create(terminalModule));
        Provider<ReaderStateMachine> stateMachineProvider = SingletonProvider.scoped(ReaderStateMachineProvider.create(terminalListenerProvider));
        Provider<ListenerRegistrar> tokenProviderProvider = terminalModule::tokenProvider;
        Provider<ConnectionTokenManager> tokenManagerProvider = SingletonProvider.scoped(ReaderFactoryProvider.create(tokenProviderProvider));

        Provider<OkHttpClient> httpClientProvider = SingletonProvider.scoped(ValueProvider.create(new ValueFactory()));
        Provider<ApiClient> apiClientProvider = SingletonProvider.scoped(ApiClientFactory.create(BaseUrlFactory.create(new ApiConfig()), httpClientProvider));
        Provider<ApiRequestFactory> apiRequestFactoryProvider = SingletonProvider.scoped(ApiRequestFactoryFactory.create(appInfoProvider, locationTrackerProvider, statusNotifierProvider, stateMachineProvider));

        Provider<Object> cotsProvider = SingletonProvider.scoped(CotsAdapterFactory.create(cotsLoader, contextProvider, statusNotifierProvider));
        Provider<CotsProxyAdapter> cotsAdapterProvider = SingletonProvider.scoped(StatusManagerFactory.create(cotsLoader, stateMachineProvider, cotsProvider));
        Provider<SimulatedBbposAdapter> simulatedAdapterProvider = SingletonProvider.scoped(SimulatedBbposAdapterProvider.create(clockProvider, stateMachineProvider));
        Provider<ReaderFetcher> readerFetcherProvider = () -> new ReaderFetcher(apiClientProvider.get(), apiRequestFactoryProvider.get());
        Provider<IpReaderAdapter> ipAdapterProvider = SingletonProvider.scoped(() -> new IpReaderAdapter(readerFetcherProvider.get(), tokenManagerProvider.get()));
        // The Bluetooth reader: its controller reports to the event handler, and the adapter hears both listeners.
        ControllerModule controllerModule = new ControllerModule(context);
        Provider<ReaderEventHandler> readerEventHandlerProvider = SingletonProvider.scoped(ReaderEventHandlerFactory.getInstance());
        Provider<OtaListener> otaListenerProvider = SingletonProvider.scoped(OtaListenerFactory.getInstance());
        Provider<CardReaderListener> cardReaderListenerProvider = SingletonProvider.scoped(
                com.stripe.stripeterminal.dagger.ControllerProvider.create(controllerModule, readerEventHandlerProvider));
        Provider<com.stripe.stripeterminal.bluetooth.ReaderCommands> readerCommandsProvider = SingletonProvider.scoped(
                ListenerProvider.create(controllerModule, cardReaderListenerProvider, readerEventHandlerProvider));
        Provider<BbDeviceOtaController> otaControllerProvider = SingletonProvider.scoped(
                OtaControllerProvider.create(controllerModule, cardReaderListenerProvider, otaListenerProvider));
        Provider<Operation> bbposAdapterProvider = SingletonProvider.scoped(() -> controllerModule.createAdapter(readerCommandsProvider.get(),
                otaControllerProvider.get(), stateMachineProvider.get(), readerEventHandlerProvider.get(), otaListenerProvider.get()));
        Provider<Operation> operationProvider = SingletonProvider.scoped(() -> terminalModule.controller(bbposAdapterProvider.get(), cotsAdapterProvider.get(), ipAdapterProvider.get(), simulatedAdapterProvider.get()));

        initializableProvider = SingletonProvider.scoped(() -> new LocationValidator(contextProvider.get()));
        terminalSessionProvider = SingletonProvider.scoped(ControllerProvider.create(operationProvider, apiClientProvider, apiRequestFactoryProvider, initializableProvider, stateMachineProvider, tokenManagerProvider, statusNotifierProvider));
        readerControllerProvider = SingletonProvider.scoped(ReaderFactory.create(loggingListenerProvider, terminalSessionProvider, tokenManagerProvider));

        traceFactoryProvider = TraceFactoryProvider.of(clockProvider);
        logSinkFactoryProvider = RequestBuilderFactory.create(clockProvider, terminalSessionProvider);
        // Traces are uploaded as soon as an RPC session exists (no wait between uploads).
        logFlusherProvider = TaskFactory.create(appInfoProvider, clockProvider, RpcClientFactory.create(httpClientProvider, PlainContentTransformer::new), statusNotifierProvider, () -> 0L);
    }

    /** Installs the terminal's logger: logcat at this level and every operation's traces to the telemetry service. */
    public void installLogger(LogLevel logLevel) {
        Logger.Companion.install(clockProvider.get(), traceFactoryProvider.get(), logSinkFactoryProvider.get(), logFlusherProvider.get(), logLevel);
    }

    public Initializable getInitializable() {
        return initializableProvider.get();
    }

    public ReaderController getReaderController() {
        return readerControllerProvider.get();
    }
}
