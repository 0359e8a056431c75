/*
 * Adds no members; it links PupMessageBuilder's static builders into PaymentMessageBuilder's
 * superclass chain.
 */
package es.lorlavan.paysys.PUP;

class ExtendedMessageBuilder extends PupMessageBuilder {
}
