/*
 * Empty type; AudioDecoder reads only whether its array of these is null and how long it is.
 */
package app.emv;

class ReaderStage {
}
