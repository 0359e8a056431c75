/*
 * Holds one virtual payment request (order, amount, currency, merchant URL, optional customer
 * contact and description) and turns it into the DATOSENTRADA XML block that is sent for the
 * operation. generateXML converts the amount to cents, reads the DC value once, and signs a
 * concatenation of the request fields. When the login state is CODIGO_ACTIVADO it signs with an
 * HMAC keyed by the stored cipher; otherwise it hashes the fields plus license, device and
 * activation data. It then writes the tags, adding customer mobile, mail and description only when
 * they are non-empty.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.content.Context;

import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSCifradoUtil;
import es.lorlavan.paysys.clientServicesSSM.LoginTransState;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.CifradoUtil;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.LTPreferences;

public class RedCLSVirtualPaymentData extends RedCLSGenericOperativeData
{
    /**
     * All text fields start as empty strings, and currency starts as "978", so the equals("")
     * checks in generateXML work unless a setter later stores null.
     */
    private String order		= "";
    private double amount;
    private String currency		= "978";
    private String merchantUrl	= "";
    private String customerMobile	= "";
    private String customerMail		= "";
    private String description	= "";

    public RedCLSVirtualPaymentData(RedCLSTerminalData terminalData) {
        super(terminalData, 3);
    }

    /**
     * Each value goes through its setter, so passing null here replaces the empty-string default,
     * and generateXML will then throw on the customer or description checks.
     */
    public RedCLSVirtualPaymentData(RedCLSTerminalData terminalData, double amount, String order, String currency, String merchantUrl, String customerMobile, String customerMail, String description) {
        this(terminalData);
        setAmount(amount);
        setOrder(order);
        setCurrency(currency);
        setMerchantUrl(merchantUrl);
        setCustomerMobile(customerMobile);
        setCustomerMail(customerMail);
        setDescription(description);
    }

    @Override
    protected String generateXML(Context context)
    {
        // The amount is in whole units and is sent in cents, rounded rather than truncated. For
        // example, 0.29 * 100 gives 28.999999999999996, which Math.round turns into 29, whereas a
        // plain int cast would give 28. Amounts above Integer.MAX_VALUE cents (about 21.4 million
        // units) do not fit the int cast.
        String cryptedAmount	= String.valueOf((int) Math.round(getAmount() * 100));
        StringBuilder sb = new StringBuilder();
        String secretOrHash = "";
        // The same type letter goes into both the signed message and the
        // DS_MERCHANT_TRANSACTIONTYPE tag, so the two always agree.
        final String TRANSACTION_TYPE = "F";

        // Without terminal data no XML is built, and the method returns a plain text message
        // instead.
        if (getTerminalData() != null)
        {

            // DC is read once so that the signed message and the <dc> tag carry the same value.
            // The signed message concatenates amount, order, merchant code, currency, URL, mobile,
            // mail, type and DC in that order, and changing the order changes the signature.
            final  int DC = getTerminalData().getUser().getDc(context);
            // Calculate the signature
            String rawMessage  = (new StringBuilder()).append(cryptedAmount).
                    append(getOrder()).
                    append(getTerminalData().getFuc()).
                    append(getCurrency()).
                    append(getMerchantUrl()).
                    append(getCustomerMobile()).
                    append(getCustomerMail()).
                    append(TRANSACTION_TYPE).
                    append(DC).
                    toString();

            // The preferences come from the static context held by
            // RedCLSMerchantConfigurationManager, not from the context passed to this method.
            LTPreferences ltPreferences = LTPreferences.getInstance(RedCLSMerchantConfigurationManager.context);
            try{
                // Once the activation code is active, the message is signed with the cipher kept
                // in the preferences. In any other login state the fallback hash below is used.
                if (RedCLSMerchantConfigurationManager.getCurrentLoginTransState(context) == LoginTransState.CODIGO_ACTIVADO)
                {
                    secretOrHash = CifradoUtil.firmaDatosHMAC(rawMessage, ltPreferences.getCipher());
                }
                else
                {
                    StringBuilder preSignature = new StringBuilder();
                    preSignature.append(RedCLSConfigurationLibrary.getAppLicense())
                            .append(getTerminalData().getUser().getUniqueDispositiveIdentifier(context))
                            .append(getTerminalData().getUser().getAppBundle(context))					// Bundle
                            .append(getTerminalData().getUser().getActivationCode(context))
                            .append(getTerminalData().getUserSignature());

                    // In the fallback path the extra license, device, bundle, activation and
                    // user-signature values are appended after the request fields before hashing,
                    // in this exact order.
                    rawMessage += preSignature.toString();
                    secretOrHash = RedCLSCifradoUtil.SHA(rawMessage);
                }
            }catch(Exception e){
                // Any failure while signing leaves the signature empty, but the XML is still built
                // and returned.
                e.printStackTrace();
                // If signing fails, the signature is sent empty
                secretOrHash = "";
            }



            sb.append("<DATOSENTRADA>");

            sb.append("<DS_MERCHANT_AMOUNT>");
            sb.append(cryptedAmount);
            sb.append("</DS_MERCHANT_AMOUNT>");

            sb.append("<DS_MERCHANT_ORDER>");
            sb.append(getOrder());
            sb.append("</DS_MERCHANT_ORDER>");

            sb.append("<DS_MERCHANT_MERCHANTCODE>");
            sb.append(getTerminalData().getFuc());
            sb.append("</DS_MERCHANT_MERCHANTCODE>");

            sb.append("<DS_MERCHANT_CURRENCY>");
            sb.append(getCurrency());
            sb.append("</DS_MERCHANT_CURRENCY>");

            sb.append("<DS_MERCHANT_TRANSACTIONTYPE>");
            sb.append(TRANSACTION_TYPE);
            sb.append("</DS_MERCHANT_TRANSACTIONTYPE>");

            sb.append("<DS_MERCHANT_MERCHANTURL>");
            sb.append(getMerchantUrl());
            sb.append("</DS_MERCHANT_MERCHANTURL>");

            sb.append("<DS_MERCHANT_TERMINAL>");
            sb.append(getTerminalData().getTerminal());
            sb.append("</DS_MERCHANT_TERMINAL>");
            //CustomerMobile
            if(!getCustomerMobile().equals(""))
            {
                // Each optional tag is written only when its value is non-empty, so an empty
                // mobile, mail or description is left out of the XML.
                sb.append("<DS_MERCHANT_CUSTOMER_MOBILE>");
                sb.append(getCustomerMobile());
                sb.append("</DS_MERCHANT_CUSTOMER_MOBILE>");
            }
            //CustomerMail
            if(!getCustomerMail().equals(""))
            {
                sb.append("<DS_MERCHANT_CUSTOMER_MAIL>");
                sb.append(getCustomerMail());
                sb.append("</DS_MERCHANT_CUSTOMER_MAIL>");
            }
            //Description
            if(!getDescription().equals(""))
            {
                sb.append("<DS_MERCHANT_PRODUCTDESCRIPTION>");
                sb.append(getDescription());
                sb.append("</DS_MERCHANT_PRODUCTDESCRIPTION>");
            }
            // Inserting the DC
            sb.append("<dc>");
            sb.append(DC);
            sb.append("</dc>");

            sb.append("<DS_MERCHANT_MERCHANTSIGNATURE>");
            sb.append(secretOrHash);
            sb.append("</DS_MERCHANT_MERCHANTSIGNATURE>");
            sb.append("</DATOSENTRADA>");


            Log.d("RedCLSGenericOperativeData", sb.toString());

            return sb.toString();
        }
        else
        {
            return "Null params to generate xml";
        }

    }

    public double getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCustomerMail() {
        return customerMail;
    }

    public String getCustomerMobile() {
        return customerMobile;
    }

    public String getDescription() {
        return description;
    }

    public String getMerchantUrl() {
        return merchantUrl;
    }

    public String getOrder() {
        return order;
    }

    /**
     * The amount is stored in whole units; the conversion to cents happens only in generateXML.
     */
    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCustomerMail(String customerMail) {
        this.customerMail = customerMail;
    }

    public void setCustomerMobile(String customerMobile) {
        this.customerMobile = customerMobile;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMerchantUrl(String merchantUrl) {
        this.merchantUrl = merchantUrl;
    }

    public void setOrder(String order) {
        this.order = order;
    }
}
