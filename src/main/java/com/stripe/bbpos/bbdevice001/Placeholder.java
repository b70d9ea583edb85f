/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.stripe.bbpos.bbdevice001;

class Placeholder {
}
