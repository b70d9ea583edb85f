/*
 * Finds an optional COTS SDK at run time by reflection, checks that its version matches 1.0.17,
 * builds its adapter and subscribes it to session token changes. createCotsProxyAdapter then wraps
 * that adapter, or passes null through when there is none.
 */
package com.stripe.stripeterminal.dagger;

import android.content.Context;

import com.stripe.stripeterminal.ReaderStateMachine;
import com.stripe.stripeterminal.SessionTokenManager;
import com.stripe.stripeterminal.adapter.CotsProxyAdapter;

public final class CotsLoader {

    // Loads the optional COTS adapter by reflection; returns null when the COTS SDK is absent.
    public final Object loadCots(Context context, SessionTokenManager sessionTokenManager) {
        Object cotsAdapter = null;
        try {
            Class cotsSdkBuildConfig = Class.forName("com.stripe.cots.BuildConfig");
            Object cotsSdkVersion = cotsSdkBuildConfig.getDeclaredField("VERSION_NAME").get(null);
            // An exact string match is required; a COTS build reporting 1.0.16, for example,
            // throws here, and the catch below rethrows that same exception.
            if (!"1.0.17".equals(cotsSdkVersion)) {
                throw new RuntimeException("The Stripe Terminal COTS SDK (" + cotsSdkVersion + ") and the Stripe Terminal SDK (" + "1.0.17" + ") must be on the same version to work together.");
            } else {
                Class clazz = Class.forName("com.stripe.cots.CotsAdapter");
                // The adapter class must have a public constructor taking a single Context.
                cotsAdapter = clazz.getConstructor(Context.class).newInstance(context);
                // Registers a listener so that later session token changes reach the adapter
                // through reflection.
                sessionTokenManager.addListener(new CotsSessionListener(clazz, cotsAdapter));
                return cotsAdapter;
            }
        } catch (ClassNotFoundException e) {
            return null;
        } catch (Exception e) {
            // Every other failure, including the version RuntimeException and reflection errors,
            // propagates unchanged and unwrapped.
            throw rethrow(e);
        }
    }

    public final CotsProxyAdapter createCotsProxyAdapter(ReaderStateMachine stateMachine, Object cotsAdapter) {
        return cotsAdapter != null ? new CotsProxyAdapter(stateMachine, cotsAdapter) : null;
    }

    // Rethrows checked reflection exceptions unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
