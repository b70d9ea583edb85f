/*
 * Four transaction states, with ordinals in declaration order from NOT_READY at 0.
 */
package com.stripe.stripeterminal.model;

public enum TransactionState {

  NOT_READY,

  READY,

  WAITING_FOR_INPUT,

  PROCESSING
}
