/*
 * Declares an empty final class with no declared members.
 */
package com.stripe.stripeterminal.request;

public final class ReadMethodSwitchMap {
}
