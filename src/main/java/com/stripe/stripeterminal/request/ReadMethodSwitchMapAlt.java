package com.stripe.stripeterminal.request;

public final class ReadMethodSwitchMapAlt {
}
