/*
 * Builds a reversal request whose payload matches PaymentMessageBuilder.buildPaymentMessage field
 * for field: code 1001, placeholder, width-4 opCode, width-10 amount, two spaces and an '@' field
 * carrying auth, framed through the inherited frameWithDefaultLength.
 */
package es.lorlavan.paysys.PUP;

class ReversalMessageBuilder extends PaymentMessageBuilder {

    static byte[] buildReversalMessage(int opCode, String amount, String auth) {
        String pupPayload = "";
        pupPayload = pupPayload.concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(1001), 4))
                .concat(PupMessageBuilder.lengthMarker)
                .concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(opCode), 4))
                .concat(RedCLSPupUtils.completarCerosIzquierda(amount, 10))
                .concat("  ");
        char ATB[] = {0x40};
        String ID = new String(ATB);
        pupPayload = pupPayload.concat(ID)
                .concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(auth.length()), 3))
                .concat(auth);

        return PupMessageBuilder.frameWithDefaultLength(pupPayload, false);
    }
}
