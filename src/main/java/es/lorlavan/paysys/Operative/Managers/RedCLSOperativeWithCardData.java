package es.lorlavan.paysys.Operative.Managers;

import java.nio.charset.StandardCharsets;

/**
 * Basic data required by the operations with card data.
 */

public class RedCLSOperativeWithCardData {
    /**
     * This value shows the amount of the operation.
     *
     * @see RedCLSOperativeWithCardData::getAmount()
     * @see RedCLSOperativeWithCardData::setAmount(double amount)
     */
    private double amount = -1;

    /**
     * This value indicates the operation's deferral.
     *
     * @see RedCLSOperativeWithCardData::getAplazamiento()
     * @see RedCLSOperativeWithCardData::setAplazamiento(String aplazamiento)
     */
    private String aplazamiento;

    /**
     * This value indicates the operation's invoice
     *
     * @see RedCLSOperativeWithCardData::getInvoice()
     * @see RedCLSOperativeWithCardData::setInvoice(String invoice)
     */
    private String invoice = null;

    /**
     * This value indicates the operation's recurrent transaction
     *
     * @see RedCLSOperativeWithCardData::getIsRecurrente()
     * @see RedCLSOperativeWithCardData::setIsRecurrente(Boolean isRecurrente)
     */
    private Boolean isRecurrente = false;

    /**
     * This value indicates the optional merchant data.
     *
     * @see RedCLSOperativeWithCardData::getProprietaryData()
     * @see RedCLSOperativeWithCardData::setPropietaryData(String propietaryData)
     */
    private String proprietaryData = "";

    /**
     * This value indicates the optional extra data.
     *
     * @see RedCLSOperativeWithCardData::getPropietaryExtraData()
     * @see RedCLSOperativeWithCardData::setPropietaryExtraData(String propietaryExtraData)
     */
    private String propietaryExtraData;

    /**
     * Payment type sent with the operation, 1 unless setTipoPago changes it.
     */
    private int tipoPago=1;

    /**
     * RedCLSOperativeWithCardData class constructor.
     *
     * @param amount  The amount of the operation
     * @param invoice The operation's invoice
     */
    public RedCLSOperativeWithCardData(double amount, String invoice) {
        // Both constructors route through the setters so the invoice is always re-decoded the same
        // way as a later setInvoice call.
        setAmount(amount);
        setInvoice(invoice);
    }


    /**
     * RedCLSOperativeWithCardData class constructor.
     *
     * @param amount  The amount of the operation
     * @param invoice The operation's invoice
     */
    public RedCLSOperativeWithCardData(String amount, String invoice) {
        // Set the amount in case of not null.
        if (null != amount) {
            // A null amount string leaves the amount at its -1 default instead of failing; a
            // non-numeric string throws NumberFormatException before the invoice is set.
            setAmount(Double.parseDouble(amount));
        }

        // Set the invoice.
        setInvoice(invoice);
    }

    /**
     * Amount getter.
     *
     * @return this.amount
     * @see RedCLSOperativeWithCardData::setAmount(double amount)
     */
    public double getAmount() {
        return amount;
    }

    /**
     * Aplazamiento getter.
     *
     * @return this.aplazamiento
     * @see RedCLSOperativeWithCardData::setAplazamiento(String aplazamiento)
     */
    public String getAplazamiento() {
        return aplazamiento;
    }

    /**
     * Invoice getter.
     *
     * @return this.invoice
     * @see RedCLSOperativeWithCardData::setInvoice(String invoice)
     */
    public String getInvoice() {
        return invoice;
    }

    /**
     * Is recurrent flag getter.
     *
     * @return this.isRecurrente
     * @see RedCLSOperativeWithCardData::setIsRecurrente(Boolean isRecurrente)
     */
    public Boolean getIsRecurrente() {
        return isRecurrente;
    }


    /**
     * Proprietary Extra Data getter.
     *
     * @return this.propietaryExtraData
     * @see RedCLSOperativeWithCardData::setPropietaryExtraData(String propietaryExtraData)
     */
    public String getPropietaryExtraData() {
        return propietaryExtraData;
    }

    /**
     * Proprietary Data getter.
     *
     * @return this.proprietaryData
     * @see RedCLSOperativeWithCardData::setPropietaryData(String propietaryData)
     */
    public String getProprietaryData() {
        return proprietaryData;
    }

    /**
     * Tipo Pago getter.
     *
     * @return this.tipoPago
     * @see RedCLSOperativeWithCardData::setTipoPago(int tipoPago)
     */
    public int getTipoPago() {
        return tipoPago;
    }

    /**
     * Amount setter.
     *
     * @param amount The amount of the operation
     * @see RedCLSOperativeWithCardData::getAmount()
     */
    public void setAmount(double amount) {
        this.amount = amount;
    }

    /**
     * Aplazamiento setter.
     *
     * @param aplazamiento The operation's deferral
     * @see RedCLSOperativeWithCardData::getAplazamiento()
     */
    public void setAplazamiento(String aplazamiento) {
        this.aplazamiento = aplazamiento;
    }

    /**
     * Invoice setter.
     *
     * @param invoice The operation's invoice
     * @see RedCLSOperativeWithCardData::getInvoice()
     */
    public void setInvoice(String invoice) {

        // Reinterprets each char as one ISO-8859-1 byte and decodes those bytes as UTF-8. Text
        // whose UTF-8 bytes were read one char per byte is repaired, e.g. "Ã±" becomes "ñ". Plain
        // ASCII passes through unchanged. A null invoice throws NullPointerException, so both
        // constructors need a non-null invoice.
        this.invoice = new String(invoice.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    /**
     * Is recurrent flag setter.
     *
     * @param isRecurrente The operation's recurrente transaction.
     * @see RedCLSOperativeWithCardData::getIsRecurrente()
     */
    public void setIsRecurrente(Boolean isRecurrente) {
        this.isRecurrente = isRecurrente;
    }

    /**
     * Proprietary Data setter.
     *
     * @param propietaryData Optional merchant data.
     * @see RedCLSOperativeWithCardData::getProprietaryData()
     */
    public void setPropietaryData(String propietaryData) {
        this.proprietaryData = propietaryData;
    }

    /**
     * Proprietary Extra Data setter.
     *
     * @param propietaryExtraData Optional extra data.
     * @see RedCLSOperativeWithCardData::getPropietaryExtraData()
     */
    public void setPropietaryExtraData(String propietaryExtraData) {
        this.propietaryExtraData = propietaryExtraData;
    }

    /**
     * Tipo Pago setter.
     *
     * @param tipoPago Allows the user to indicate the payment type.
     * @see RedCLSOperativeWithCardData::getTipoPago()
     */
    public void setTipoPago(int tipoPago) {
        this.tipoPago = tipoPago;
    }
}
