/*
 * Runs ApiClient's payments-API calls end to end against a StandInServer that also serves as the
 * app backend which PaymentService calls. startServer sets the api and backend base URLs once for
 * the class. setUp builds a fresh ApiClient and a SessionTokenManager, hands that same manager to
 * the ApiRequestFactory, and fetches a new connection token. Most tests first activate a reader,
 * which stores the session token in the manager, and later requests take their token from it.
 * Failures are checked by turning the thrown TerminalException into its ErrorCode through errorOf.
 */
package com.stripe.stripeterminal.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.robolectric.RuntimeEnvironment;
import com.stripe.stripeterminal.LocationTracker;
import com.stripe.stripeterminal.ReaderStateMachine;
import com.stripe.stripeterminal.SessionTokenManager;
import com.stripe.stripeterminal.callback.TerminalListener;
import com.stripe.stripeterminal.dagger.ApiConfig;
import com.stripe.stripeterminal.dagger.ApplicationInfoModule;
import com.stripe.stripeterminal.dagger.BaseUrlFactory;
import com.stripe.stripeterminal.devicemodel.AppInfo;
import com.stripe.stripeterminal.devicemodel.PaymentData;
import com.stripe.stripeterminal.devicemodel.ReaderErrorType;
import com.stripe.stripeterminal.discovery.ReaderFetcher;
import com.stripe.stripeterminal.model.CardEvent;
import com.stripe.stripeterminal.model.Charge;
import com.stripe.stripeterminal.model.ConnectionState;
import com.stripe.stripeterminal.model.PaymentExtras;
import com.stripe.stripeterminal.model.PaymentIntent;
import com.stripe.stripeterminal.model.PaymentMethod;
import com.stripe.stripeterminal.model.Reader;
import com.stripe.stripeterminal.model.ReaderInfo;
import com.stripe.stripeterminal.model.ReaderModel;
import com.stripe.stripeterminal.model.TerminalException;
import com.stripe.stripeterminal.model.TerminalException.ErrorCode;
import com.stripe.stripeterminal.model.TransactionState;
import fave.salon.fave_stylist.payment.PaymentService;
import java.util.Hashtable;
import java.util.List;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.StandInServer;

/**
 * The payments-API jobs through ApiClient and ApiRequestFactory, against the stand-in server, with
 * connection tokens and payment intents from the app backend (PaymentService) on the same server.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    // PAN 4242 4242 4242 4242, expiry 2025-12, POS entry mode 07 (contactless chip).
    private static final String TAP_4242 = "5A0842424242424242425F24032512319F390107";
    /**
     * A second card-data string; processing a payment with it is expected to fail with
     * PAYMENT_DECLINED_BY_STRIPE_API.
     */
    private static final String INSERT_DECLINED = "5A0840000000000000025F24032512319F390105";

    private static StandInServer server;
    private ApiClient apiClient;
    private ApiRequestFactory requests;
    private SessionTokenManager sessionTokens;
    private String connectionToken;

    @BeforeClass
    public static void startServer() throws Exception {
        // The base URLs go in as system properties before any setUp builds an ApiClient from
        // ApiConfig.
        server = StandInServer.start(0);
        System.setProperty("api.base.url", server.url());
        System.setProperty("backend.base.url", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // Each test gets its own client built from the configured base URL, with a new
        // OkHttpClient from the supplier.
        apiClient = ApiClientFactory.create(BaseUrlFactory.create(new ApiConfig()), OkHttpClient::new).get();
        // This manager is the one passed to the factory in requestFactory, so a token stored by
        // activate is used by every request built afterwards.
        sessionTokens = new SessionTokenManager();
        // The device's real app info comes from the Robolectric application;
        // apiErrorsMapToTheirErrorCodes builds a second factory with an older SDK version.
        requests = requestFactory(new ApplicationInfoModule(context).provideApplicationInformation());
        // The backend issues a new connection token for every test.
        connectionToken = PaymentService.createConnectionToken();
    }

    /**
     * Builds a factory around the given AppInfo, sharing sessionTokens, with a listener that
     * ignores every terminal event.
     */
    private ApiRequestFactory requestFactory(AppInfo appInfo) {
        Application context = RuntimeEnvironment.getApplication();
        TerminalListener ignored = new TerminalListener() {
            public void onReportLowBatteryWarning() {}
            public void onUnexpectedReaderDisconnect(Reader reader) {}
            public void onReportReaderEvent(CardEvent event) {}
            public void onPaymentStatusChange(TransactionState status) {}
            public void onConnectionStatusChange(ConnectionState status) {}
        };
        return new ApiRequestFactory(appInfo, new LocationTracker(context), sessionTokens, new ReaderStateMachine(ignored));
    }

    /**
     * The KSN's first five characters are passed on as well; "FFFF9876543210E00001", for example,
     * gives "FFFF9". A KSN shorter than five characters would throw.
     */
    private static Reader reader(ReaderModel model, String firmware, String ksn) {
        return new Reader(null, null, model, new ReaderInfo(80, 0.8f, "SZZZ_Generic_v36", ksn, firmware, "1.0", ksn.substring(0, 5)), false);
    }

    /** Activates a reader and keeps its session token, as connecting does. */
    private Reader activate(String ksn) throws TerminalException {
        Reader reader = reader(ReaderModel.CHIPPER_2X, "1.00.03.32", ksn);
        ActivateReaderResponse activation = apiClient.activateReader(requests.createActivateReaderRequest(reader, connectionToken));
        // The token is stored before any payment request is built, because
        // createCancelPaymentIntentRequest throws SESSION_EXPIRED when the manager holds none.
        sessionTokens.setSessionToken(activation.getSessionToken());
        reader.applyActivateResponse(activation);
        return reader;
    }

    /**
     * The backend creates the intent from a decimal amount string and answers its client secret,
     * which the API then uses to retrieve it; "42.50" comes back as an amount of 4250.
     */
    private PaymentIntent intentFromBackend(String amount) throws TerminalException {
        String clientSecret = PaymentService.createPaymentIntent("user-token", amount, "stylist", "7");
        return apiClient.retrievePaymentIntent(requests.createRetrievePaymentIntentRequest(clientSecret));
    }

    /**
     * If the call doesn't throw, fail raises an AssertionError, so the return null after it is
     * reached only to satisfy the compiler.
     */
    private static ErrorCode errorOf(ThrowingCall call) {
        try {
            call.run();
        } catch (TerminalException e) {
            return e.getErrorCode();
        }
        fail("no TerminalException");
        return null;
    }

    /**
     * Round-trips a model through Gson so that its serialised fields, such as status, can be read
     * where the model offers no getter.
     */
    private static JsonObject json(Object model) {
        return JsonParser.parseString(new Gson().toJson(model)).getAsJsonObject();
    }

    /**
     * Exists because Runnable cannot throw the checked TerminalException.
     */
    private interface ThrowingCall {
        void run() throws TerminalException;
    }

    @Test
    public void connectionTokenFromTheBackendBuysAnRpcSession() throws Exception {
        // A valid connection token buys an rpc_ session, and an unknown token is refused with
        // STRIPE_API_ERROR.
        SdkSessionToken session = apiClient.generatePosRpcSession(requests.createGeneratePosRpcSessionRequest(connectionToken));
        assertTrue(session.getSessionToken().startsWith("rpc_"));
        assertEquals(ErrorCode.STRIPE_API_ERROR, errorOf(() ->
                apiClient.generatePosRpcSession(requests.createGeneratePosRpcSessionRequest("pst_unknown"))));
    }

    @Test
    public void activatingAReaderGivesAConnectionAndASessionToken() throws Exception {
        Reader reader = activate("FFFF9876543210E00001");
        assertNotNull(reader.getActivationId());
        assertNotNull(sessionTokens.getSessionToken());
    }

    @Test
    public void backendIntentIsRetrievedConfirmedWithTheCardAndCaptured() throws Exception {
        activate("FFFF9876543210E00002");
        PaymentIntent intent = intentFromBackend("42.50");
        assertEquals(4250, intent.getAmount());
        // The intent moves from requires_payment_method to requires_capture once it is confirmed
        // with the tapped card's data.
        assertEquals("requires_payment_method", json(intent).get("status").getAsString());

        intent.attachPaymentMethodData(PaymentData.Factory.fromTlv(TAP_4242));
        PaymentIntent confirmed = apiClient.processPayment(requests.createProcessPaymentRequest(intent));
        assertEquals("requires_capture", json(confirmed).get("status").getAsString());
        Charge charge = confirmed.getCharges().get(0);
        assertEquals("4242", charge.getPaymentMethodDetails().getCardPresentDetails().getLast4());
        // The read method is contactless_emv, which matches the contactless entry mode noted above
        // TAP_4242.
        assertEquals("contactless_emv", json(charge).getAsJsonObject("payment_method_details")
                .getAsJsonObject("card_present").get("read_method").getAsString());

        assertTrue(PaymentService.capturePayment("user-token", confirmed.getId(), -1));
        // The second capture of the same intent returns false because the first one already
        // captured it.
        assertFalse(PaymentService.capturePayment("user-token", confirmed.getId(), -1));
    }

    @Test
    public void cancelingAnIntentCancelsItOnce() throws Exception {
        activate("FFFF9876543210E00003");
        PaymentIntent intent = intentFromBackend("10");
        assertEquals("canceled", json(apiClient.cancelPaymentIntent(requests.createCancelPaymentIntentRequest(intent)))
                .get("status").getAsString());
        // A second cancel of an intent that is already canceled fails with STRIPE_API_ERROR.
        assertEquals(ErrorCode.STRIPE_API_ERROR, errorOf(() ->
                apiClient.cancelPaymentIntent(requests.createCancelPaymentIntentRequest(intent))));
    }

    @Test
    public void swipedCardBecomesACardPaymentMethod() throws Exception {
        activate("FFFF9876543210E00004");
        Hashtable<String, String> swipe = new Hashtable<>();
        swipe.put("encTrack2", "5555555555554444D27081010000000000000");
        swipe.put("ksn", "FFFF9876543210E00004");
        // The swipe table goes in with empty payment extras, and the card comes back from the API
        // as a card payment method.
        PaymentMethod method = apiClient.createCardPaymentMethod(requests.createCardPaymentMethodRequest(
                PaymentExtras.Companion.empty(), PaymentData.Factory.fromSwipeData(swipe, ReaderErrorType.CHIP_ERROR)));
        JsonObject card = json(method).getAsJsonObject("card");
        assertEquals("4444", card.get("last4").getAsString());
        assertEquals("mastercard", card.get("brand").getAsString());
        assertEquals(2027, card.get("exp_year").getAsInt());
    }

    @Test
    public void readerFetcherListsTheActivatedIpReaders() throws Exception {
        // The P400 is activated directly, so its session token isn't kept, and then the chipper
        // activation replaces the session.
        Reader p400 = reader(ReaderModel.VERIFONE_P400, "2.24.0", "30000888000777");
        apiClient.activateReader(requests.createActivateReaderRequest(p400, connectionToken));
        activate("FFFF9876543210E00005");

        List<Reader> readers = new ReaderFetcher(apiClient, requests).fetchReaders(connectionToken, null);
        // Only the P400 is listed, so the activated CHIPPER_2X is not among the fetched readers.
        assertEquals(1, readers.size());
        assertEquals(ReaderModel.VERIFONE_P400, readers.get(0).getDeviceType());
        assertEquals("2.24.0", readers.get(0).getFirmwareVersion());
    }

    @Test
    public void apiErrorsMapToTheirErrorCodes() throws Exception {
        activate("FFFF9876543210E00006");
        PaymentIntent intent = intentFromBackend("5");
        intent.attachPaymentMethodData(PaymentData.Factory.fromTlv(INSERT_DECLINED));
        assertEquals(ErrorCode.PAYMENT_DECLINED_BY_STRIPE_API, errorOf(() ->
                apiClient.processPayment(requests.createProcessPaymentRequest(intent))));

        // Activating the same KSN again issues a new session; putting the older token back makes
        // the cancel fail with SESSION_EXPIRED.
        String oldSession = sessionTokens.getSessionToken();
        activate("FFFF9876543210E00006");
        sessionTokens.setSessionToken(oldSession);
        assertEquals(ErrorCode.SESSION_EXPIRED, errorOf(() ->
                apiClient.cancelPaymentIntent(requests.createCancelPaymentIntentRequest(intent))));
        // With no token at all, building the request already throws, before any HTTP call.
        sessionTokens.setSessionToken(null);
        assertEquals(ErrorCode.SESSION_EXPIRED, errorOf(() -> requests.createCancelPaymentIntentRequest(intent)));

        Reader outdated = reader(ReaderModel.CHIPPER_2X, "1.00.01.00", "FFFF9876543210E00007");
        assertEquals(ErrorCode.UNSUPPORTED_READER_VERSION, errorOf(() ->
                apiClient.activateReader(requests.createActivateReaderRequest(outdated, connectionToken))));
        // Only the SDK version differs in kind from a real AppInfo here; 0.9.0 is refused at
        // activation with UNSUPPORTED_SDK.
        ApiRequestFactory oldSdk = requestFactory(new AppInfo("ANDROID_SDK", "0.9.0", "15", "robolectric", "pos", "uuid", "app", "1", "bt"));
        assertEquals(ErrorCode.UNSUPPORTED_SDK, errorOf(() ->
                apiClient.activateReader(oldSdk.createActivateReaderRequest(reader(ReaderModel.CHIPPER_2X, "1.00.03.32", "FFFF9876543210E00008"), connectionToken))));
    }

    @Test
    public void transportFailuresMapToTheirErrorCodes() throws Exception {
        // A path where the server answers no JSON makes decoding fail, which maps to
        // STRIPE_API_RESPONSE_DECODING_ERROR.
        ApiClient notJson = new ApiClient(server.url() + "/no-api-here", new OkHttpClient());
        assertEquals(ErrorCode.STRIPE_API_RESPONSE_DECODING_ERROR, errorOf(() ->
                notJson.generatePosRpcSession(requests.createGeneratePosRpcSessionRequest(connectionToken))));

        // Starting and then stopping a server yields a URL with nothing listening; the refused
        // connection is expected to map to REQUEST_TIMED_OUT.
        StandInServer gone = StandInServer.start(0);
        gone.stop();
        ApiClient unreachable = new ApiClient(gone.url(), new OkHttpClient());
        assertEquals(ErrorCode.REQUEST_TIMED_OUT, errorOf(() ->
                unreachable.generatePosRpcSession(requests.createGeneratePosRpcSessionRequest(connectionToken))));
    }

    @Test
    public void bareGatewayErrorWithAnEmptyBodyIsAnApiError() throws Exception {
        // The interceptor answers every call itself with a 502 and an empty body, never reaching
        // the server; that still maps to STRIPE_API_ERROR and not to a decoding error.
        OkHttpClient behindGateway = new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(502).message("Bad Gateway")
                .body(ResponseBody.create(new byte[0], null)).build()).build();
        ApiClient client = new ApiClient(server.url(), behindGateway);
        assertEquals(ErrorCode.STRIPE_API_ERROR, errorOf(() ->
                client.generatePosRpcSession(requests.createGeneratePosRpcSessionRequest(connectionToken))));
    }
}
