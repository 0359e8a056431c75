package es.lorlavan.paysys.Operative.Managers.creditpv;

import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;

/**
 * Gives the key that signs the creditpv petitions of a terminal: the merchant key, as in the
 * other petitions signed per terminal.
 */
class CrediTPVTerminal {

    private final RedCLSTerminalData terminalData;

    CrediTPVTerminal(RedCLSTerminalData terminalData) {
        this.terminalData = terminalData;
    }

    String getSignatureKey() {
        return terminalData.getMerchantKey();
    }

    String getClaveFirma() {
        return getSignatureKey();
    }
}
