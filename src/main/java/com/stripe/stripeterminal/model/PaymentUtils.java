/*
 * A final class that declares no fields or methods of its own.
 */
package com.stripe.stripeterminal.model;

public final class PaymentUtils {

}
