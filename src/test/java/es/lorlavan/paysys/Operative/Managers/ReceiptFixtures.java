package es.lorlavan.paysys.Operative.Managers;

import java.util.ArrayList;

/**
 * Test data for receipts: an authorised card payment as the host's answer fills it in (its setters
 * are package-private) and the terminal it was paid on.
 */
public final class ReceiptFixtures {

    private ReceiptFixtures() {
    }

    public static RedCLSTransactionData authorisedCardPayment(double amount, String authorisation) {
        RedCLSTransactionData payment = new RedCLSTransactionData(amount, "RTS0001", "000123456789");
        payment.setType("Autorizacion");
        payment.setResult("AUTORIZADA");
        payment.setAutorizationNumber(authorisation);
        payment.setCurrency(978);
        payment.setCard("454881******0004");
        payment.setCardBrand("1");
        payment.setPinAuthenticated("true");
        payment.setOperationDate("2024-05-17 10:30:00.0");
        return payment;
    }

    public static RedCLSTerminalData terminal() {
        return new RedCLSTerminalData("999008881", "MP-B20", "MADRID", "", 978, "", "", "SN0001", new ArrayList<String>(),
                "NS0001", "1", "", "COMERCIO DE PRUEBA", 0, "", null, "EUR", null, null, null, null);
    }
}
