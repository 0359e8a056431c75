/*
 * Builds a code 1001 payment request: the length placeholder, a width-4 operation code, a width-10
 * amount and two spaces, then an '@' field holding the reference, framed with a 4-digit length and
 * the DlEx end delimiter.
 */
package es.lorlavan.paysys.PUP;

class PaymentMessageBuilder extends ExtendedMessageBuilder {

    static byte[] buildPaymentMessage(int operationCode, String amount, String reference) {
        String pupPayload = "";
        pupPayload = pupPayload.concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(1001), 4))
                .concat(PupMessageBuilder.lengthMarker)
                .concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(operationCode), 4))
                .concat(RedCLSPupUtils.completarCerosIzquierda(amount, 10))
                .concat("  ");
        char ATB[] = {0x40};
        String ID = new String(ATB);
        pupPayload = pupPayload.concat(ID)
                .concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(reference.length()), 3))
                .concat(reference);

        return PupMessageBuilder.frameWithDefaultLength(pupPayload, false);
    }
}
