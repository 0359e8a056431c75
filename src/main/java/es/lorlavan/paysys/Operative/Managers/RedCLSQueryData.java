package es.lorlavan.paysys.Operative.Managers;

import android.content.Context;

import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSTimeUtil;
import es.lorlavan.paysys.Utils.TpvLibUtils;
import es.lorlavan.paysys.iTPVPC.RedCLSiTPVPCUtils;

import java.util.Date;

/**
 * This class handles the query operations data.
 */

public class RedCLSQueryData extends RedCLSGenericOperativeData {

    /**
     * Tag used for both DebugLog and Log output in this class.
     */
    private static final String logTag = RedCLSQueryData.class.getName();
    private boolean desgloseMarcas;
    private boolean desgloseTurnos;
    private boolean centralizada;
    private Date startDate = null;
    private Date endDate = null;
    private int page = 0;
    private String idRts = null;
    private double maxAmount = 0.0;
    private double minAmount = 0.0;
    private String operationType = null;
    private String operationResult = null;
    private String cardData = null;
    private String expirationTime = null;
    private String orderNum = null;
    private String invoice = null;
    private String codResponse = null;
    private String currency = null;
    private String currencyAmount = null;
    private String currencyRate = null;

    /**
     * RedCLSQueryData constructor
     *
     * @param terminalData TerminalData containing the operation's information.
     */
    public RedCLSQueryData(RedCLSTerminalData terminalData) {
        // Type 2: totals query.
        super(terminalData, 2);
    }

    /**
     * RedCLSQueryData constructor
     *
     * @param terminalData TerminalData containing the operation's information.
     * @param startDate    The operation's start date.
     */
    public RedCLSQueryData(RedCLSTerminalData terminalData, Date startDate) {
        this(terminalData);
        this.setStartDate(startDate);
    }

    /**
     * RedCLSQueryData constructor
     *
     * @param terminalData TerminalData containing the operation's information.
     * @param startDate    The operation's start date.
     * @param endDate      The operation's end date.
     */
    public RedCLSQueryData(RedCLSTerminalData terminalData, Date startDate, Date endDate) {
        this(terminalData, startDate);
        this.setEndDate(endDate);
    }

    /**
     * RedCLSQueryData constructor
     *
     * @param terminalData  TerminalData containing the operation's information.
     * @param startDate     The operation's start date.
     * @param endDate       The operation's end date.
     * @param msgLowerLimit The query's lower amount limit.
     * @param msgHigherLimit The query's higher amount limit.
     */
    public RedCLSQueryData(RedCLSTerminalData terminalData, Date startDate, Date endDate, double msgLowerLimit, double msgHigherLimit) {
        this(terminalData, startDate, endDate);
        this.setMaxAmount(msgHigherLimit);
        this.setMinAmount(msgLowerLimit);
    }

    /**
     * RedCLSQueryData constructor
     *
     * @param terminalData  TerminalData containing the operation's information.
     * @param startDate     The operation's start date.
     * @param endDate       The operation's end date.
     * @param msgLowerLimit The query's lower amount limit.
     * @param msgHigherLimit The query's higher amount limit.
     * @param page          The query's page number.
     */
    public RedCLSQueryData(RedCLSTerminalData terminalData, Date startDate, Date endDate, double msgLowerLimit, double msgHigherLimit, int page) {
        this(terminalData, startDate, endDate, msgLowerLimit, msgHigherLimit);
        this.setPage(page);
    }

    /**
     * RedCLSQueryData constructor
     *
     * @param terminalData TerminalData containing the operation's information.
     * @param startDate    The operation's start date.
     * @param endDate      The operation's end date.
     * @param page         The query's page number.
     */
    public RedCLSQueryData(RedCLSTerminalData terminalData, Date startDate, Date endDate, int page) {
        this(terminalData, startDate, endDate);
        this.setPage(page);
    }

    /**
     * RedCLSQueryData constructor
     *
     * @param terminalData TerminalData containing the operation's information.
     * @param startDate    The operation's start date.
     * @param endDate      The operation's end date.
     * @param is_centralizada     Boolean to indicate centralized operation or not.
     */
    public RedCLSQueryData(RedCLSTerminalData terminalData, Date startDate, Date endDate, boolean is_centralizada) {
        this(terminalData, startDate);
        this.setEndDate(endDate);
        this.setCentralizada(is_centralizada);
    }

    /**
     * Builds the date query. Placeholders starting with '#' are filled by the replaceAll calls
     * below. Null optional fields become empty elements rather than being left out.
     */
    private String buildDateQuery() {
        String tmp_query = "<consultas version='2.4'><consulta>";

        // A centralized query omits the terminal element; the signature uses "" in the terminal
        // slot to match.
        if (!isCentralizada())
            tmp_query += "<operacion>" + "<terminal>#terminal</terminal>";
        else
            tmp_query += "<operacion>";

        tmp_query += "<fechaInicio>#fechaInicio</fechaInicio><fechaFin>#fechaFin</fechaFin><resultado>#result</resultado><tipoOperacion>#type</tipoOperacion><tasaDivisa>#tasaDivisa</tasaDivisa><codigoRespuesta>#codigoRespuesta</codigoRespuesta><factura>#factura</factura><numpedido>#numpedido</numpedido><datosPago><datosPagoTarjeta><tarjeta>#tarjeta</tarjeta><caducidad>#caducidad</caducidad></datosPagoTarjeta></datosPago><importeDivisa>#importeDivisa</importeDivisa><divisa>#divisa</divisa></operacion>";

        tmp_query += "<numpagina>#numpagina</numpagina><comercio>#comercio</comercio>";

        // The idTerminal element is added only when the terminal has an E identifier; the
        // signature then includes that value, or "" when absent.
        if (getTerminalData().getIdTerminalE() != null) {
            tmp_query = tmp_query + "<idTerminal>#idTerminal</idTerminal>";
        }
        tmp_query += "<timestamp>#timestamp</timestamp><firmaUnica>#firmaUnica</firmaUnica><firma>#firma</firma>";
        tmp_query += "</consulta></consultas>";


        // The range covers whole days: the start date from 00.00.01 and the end date until
        // 23.59.59. With the same start and end date, the query spans that single day.
        String tmpStart = "" + RedCLSTimeUtil.getAnoTimestamp(this.getStartDate()) + "-" + RedCLSTimeUtil.getMesTimestamp(this.getStartDate()) + "-" + RedCLSTimeUtil.getDiaTimestamp(this.getStartDate()) + " 00.00.01";
        String tmpEnd = "" + RedCLSTimeUtil.getAnoTimestamp(this.getEndDate()) + "-" + RedCLSTimeUtil.getMesTimestamp(this.getEndDate()) + "-" + RedCLSTimeUtil.getDiaTimestamp(this.getEndDate()) + " 23.59.59";

        String tmpTimeStamp = this.getTimestamp();


        // The signature is computed from the same start and end strings that are inserted into the
        // XML, so both must keep the same format.
        String tmpSig = generateSignature(tmpStart, tmpEnd, tmpTimeStamp);

        String tmpRs = tmp_query;
        // replaceAll treats the placeholder as a regex and the value as a replacement pattern. A
        // value containing '$' or '\' is read as a group reference or escape, not as literal text.
        if (!isCentralizada())
            tmpRs = tmpRs.replaceAll("#terminal", getTerminalData().getTerminal());
        if (getTerminalData().getIdTerminalE() != null) {
            tmpRs = tmpRs.replaceAll("#idTerminal", getTerminalData().getIdTerminalE());
        }

        tmpRs = tmpRs.replaceAll("#fechaInicio", tmpStart);
        tmpRs = tmpRs.replaceAll("#fechaFin", tmpEnd);
        tmpRs = tmpRs.replaceAll("#numpagina", Integer.toString(getPage()));
        tmpRs = tmpRs.replaceAll("#comercio", getTerminalData().getFuc());
        tmpRs = tmpRs.replaceAll("#timestamp", this.getTimestamp());
        // "#firmaUnica" must be replaced before "#firma". "#firma" is a prefix of it and would
        // otherwise break the firmaUnica element.
        tmpRs = tmpRs.replaceAll("#firmaUnica", String.valueOf(getTerminalData().getFirmaUnica()));
        tmpRs = tmpRs.replaceAll("#firma", tmpSig);

        // getOperationResult is the only one of these getters that can return null, hence the
        // checks here.
        tmpRs = tmpRs.replaceAll("#result", getOperationResult() != null ? getOperationResult() : "");
        tmpRs = tmpRs.replaceAll("#type", getOperationType() != null ? getOperationType() : "");
        tmpRs = tmpRs.replaceAll("#tarjeta", getCardData() != null ? getCardData() : "");
        tmpRs = tmpRs.replaceAll("#caducidad", getExpirationTime() != null ? getExpirationTime() : "");
        tmpRs = tmpRs.replaceAll("#numpedido", getOrderNum() != null ? getOrderNum() : "");
        tmpRs = tmpRs.replaceAll("#tasaDivisa", getCurrencyRate() != null ? getCurrencyRate() : "");
        tmpRs = tmpRs.replaceAll("#importeDivisa", getCurrencyAmount() != null ? getCurrencyAmount() : "");
        tmpRs = tmpRs.replaceAll("#divisa", getCurrency() != null ? getCurrency() : "");
        tmpRs = tmpRs.replaceAll("#codigoRespuesta", getCodResponse() != null ? getCodResponse() : "");
        tmpRs = tmpRs.replaceAll("#factura", getInvoice() != null ? getInvoice() : "");


        DebugLog.write(logTag, tmpRs);
        Log.i(logTag, "peticionConsultaFecha: La petici\u00f3n est\u00e1 preparada para ser enviada.");

        return tmpRs;
    }

    /**
     * Field order in this array is part of the signature and must stay in this order. Absent
     * values go in as "". For a centralized query the terminal slot is "" and the terminal key
     * replaces the merchant key.
     */
    private String generateSignature(String tmpStart, String tmpEnd, String tmpTimeStamp) {
        String[]tmpFirm={
                getCardData()!=null?getCardData():"",
                getExpirationTime()!=null?getExpirationTime():"",
                getOperationType()!=null?getOperationType():"",
                getOrderNum()!=null?getOrderNum():"",
                getIdRts()!=null?getIdRts():"",
                isCentralizada()?"":getTerminalData().getTerminal(),
                getTerminalData().getIdTerminalE()!=null?getTerminalData().getIdTerminalE():"",
                getInvoice()!=null?getInvoice():"",
                tmpStart,
                tmpEnd,
                getCodResponse()!=null?getCodResponse():"",
                getOperationResult()!=null?getOperationResult():"",
                getCurrency()!=null?getCurrency():"",
                getCurrencyRate()!=null?getCurrencyRate():"",
                getTerminalData().getFuc(),
                tmpTimeStamp,
                String.valueOf(getTerminalData().getFirmaUnica()),
                isCentralizada()?getTerminalData().getTerminalKey():getTerminalData().getMerchantKey()
        };
        String c=RedCLSiTPVPCUtils.generacionFirmaHexSHA(tmpFirm);
        return c;
    }

    /**
     * Builds the amounts-range query. Unlike the date query, it always includes the terminal.
     */
    private String buildAmountsRangeQuery() {
        String tmp_query = "<Consultas version='2.4'><consulta><operacion><terminal>#terminal</terminal><fechaInicio>#fechaInicio</fechaInicio><fechaFin>#fechaFin</fechaFin></operacion><comercio>#comercio</comercio>";

        if (getTerminalData().getIdTerminalE() != null) {
            tmp_query = tmp_query + "<idTerminal>#idTerminal</idTerminal>";
        }
        tmp_query = tmp_query + "<timestamp>#timestamp</timestamp><numpagina>#numpagina</numpagina><firmaUnica>#firmaUnica</firmaUnica><firma>#firma</firma><imporMin>#impMin</imporMin><imporMax>#impMax</imporMax></consulta></Consultas>";

        String tmpStart = "" + RedCLSTimeUtil.getAnoTimestamp(this.getStartDate()) + "-" + RedCLSTimeUtil.getMesTimestamp(this.getStartDate()) + "-" + RedCLSTimeUtil.getDiaTimestamp(this.getStartDate()) + " 00.00.01";
        String tmpEnd = "" + RedCLSTimeUtil.getAnoTimestamp(this.getEndDate()) + "-" + RedCLSTimeUtil.getMesTimestamp(this.getEndDate()) + "-" + RedCLSTimeUtil.getDiaTimestamp(this.getEndDate()) + " 23.59.59";

        String tmpTimeStamp = this.getTimestamp();
        // Signature order: terminal, E identifier or "", start, end, merchant code, timestamp,
        // firmaUnica, merchant key. The amount limits are not signed.
        String tmpSig = RedCLSiTPVPCUtils.generacionFirmaHexSHA(new String[]{getTerminalData().getTerminal(), getTerminalData().getIdTerminalE() != null ? getTerminalData().getIdTerminalE() : "", tmpStart, tmpEnd, getTerminalData().getFuc(), tmpTimeStamp, String.valueOf(getTerminalData().getFirmaUnica()), getTerminalData().getMerchantKey()});

        String tmpRs = tmp_query.replaceAll("#terminal", getTerminalData().getTerminal());
        tmpRs = tmpRs.replaceAll("#idTerminal", getTerminalData().getIdTerminalE());
        tmpRs = tmpRs.replaceAll("#fechaInicio", tmpStart);
        tmpRs = tmpRs.replaceAll("#fechaFin", tmpEnd);
        tmpRs = tmpRs.replaceAll("#comercio", getTerminalData().getFuc());
        tmpRs = tmpRs.replaceAll("#timestamp", this.getTimestamp());
        tmpRs = tmpRs.replaceAll("#numpagina", "" + this.getPage());
        tmpRs = tmpRs.replaceAll("#firmaUnica", String.valueOf(getTerminalData().getFirmaUnica()));
        // Must follow "#firmaUnica" for the same prefix reason as in the date query.
        tmpRs = tmpRs.replaceAll("#firma", tmpSig);

        // Limits are sent rounded to two decimals by TpvLibUtils.
        tmpRs = tmpRs.replaceAll("#impMin", TpvLibUtils.roundDoubleTwoDecimals(getMinAmount()));
        tmpRs = tmpRs.replaceAll("#impMax", TpvLibUtils.roundDoubleTwoDecimals(getMaxAmount()));

        DebugLog.write(logTag, tmpRs);
        Log.i(logTag, "generateTPV_PC_AmountsRangeQuery: La petici\u00f3n est\u00e1 preparada para ser enviada.");
        return tmpRs;
    }

    /**
     * Builds the query for a single operation by RTS identifier. Here the signature puts the RTS
     * identifier first.
     */
    private String buildRtsQuery() {
        String tmp_query = "<Consultas version='2.4'><consulta><operacion><identificadorRTS>#rts</identificadorRTS><terminal>#terminal</terminal></operacion><comercio>#comercio</comercio>";

        if (getTerminalData().getIdTerminalE() != null) {
            tmp_query = tmp_query + "<idTerminal>#idTerminal</idTerminal>";
        }
        tmp_query = tmp_query + "<timestamp>#timestamp</timestamp><firmaUnica>#firmaUnica</firmaUnica><firma>#firma</firma></consulta></Consultas>";

        String tmpTimeStamp = this.getTimestamp();
        String tmpSig = RedCLSiTPVPCUtils.generacionFirmaHexSHA(new String[]{getIdRts() != null ? getIdRts() : "", getTerminalData().getTerminal(), getTerminalData().getIdTerminalE() != null ? getTerminalData().getIdTerminalE() : "", getTerminalData().getFuc(), tmpTimeStamp, String.valueOf(getTerminalData().getFirmaUnica()), getTerminalData().getMerchantKey()});

        String tmpRs = tmp_query.replaceAll("#rts", getIdRts());
        tmpRs = tmpRs.replaceAll("#comercio", getTerminalData().getFuc());
        tmpRs = tmpRs.replaceAll("#terminal", getTerminalData().getTerminal());
        tmpRs = tmpRs.replaceAll("#idTerminal", getTerminalData().getIdTerminalE());
        tmpRs = tmpRs.replaceAll("#timestamp", tmpTimeStamp);
        tmpRs = tmpRs.replaceAll("#firmaUnica", String.valueOf(getTerminalData().getFirmaUnica()));
        // "#firmaUnica" is replaced first because "#firma" is a prefix of it.
        tmpRs = tmpRs.replaceAll("#firma", tmpSig);

        return tmpRs;
    }

    /**
     * Builds the totals query, the default type set by the single-argument constructor.
     */
    private String buildTotalsQuery() {
        String tmp_query;

        // The idTerminal element is included only when an E identifier exists.
        if (getTerminalData().getIdTerminalE() != null) {
            tmp_query = "<consultas version='2.4'><consultaTotales><comercio>#comercio</comercio>" + "<idTerminal>#idTerminal</idTerminal>";
        } else {
            tmp_query = "<consultas version='2.4'><consultaTotales><comercio>#comercio</comercio>";
        }
        if (!isCentralizada())
            tmp_query+="<terminal>#terminal</terminal>";
        tmp_query += "<fecha>#fecha</fecha>";

        // One flag adds two elements, each "S". The signature below adds them as a single "SS".
        if (isDesgloseMarcas())
            tmp_query += "<desgloseMarcas>S</desgloseMarcas>" +
                    "<desgloseVisaMaster>S</desgloseVisaMaster>";

        if (isDesgloseTurnos())
            tmp_query += "<desgloseTurnos>S</desgloseTurnos>";

        tmp_query += "<tipoFecha>O</tipoFecha>" + "<timestamp>#timestamp</timestamp><firmaUnica>#firmaUnica</firmaUnica><firma>#firma</firma></consultaTotales></consultas>";

        // The totals date has no time part, unlike the range queries.
        String tmpStart = "" + RedCLSTimeUtil.getAnoTimestamp(this.getStartDate()) + "-" + RedCLSTimeUtil.getMesTimestamp(this.getStartDate()) + "-" + RedCLSTimeUtil.getDiaTimestamp(this.getStartDate());
        String tmpTimeStamp = this.getTimestamp();


        String[] tmpString= {getTerminalData().getFuc(),
                isCentralizada()?"":getTerminalData().getTerminal(),
                getTerminalData().getIdTerminalE() != null ? getTerminalData().getIdTerminalE() : "",
                tmpStart,
                isDesgloseTurnos() ? "S" : "",
                tmpTimeStamp,
                String.valueOf(getTerminalData().getFirmaUnica()),
                isCentralizada()?getTerminalData().getTerminalKey():getTerminalData().getMerchantKey()
        };
        // Used only when brand breakdown is requested: "SS" goes between the date and the shift
        // flag. Without it, the shorter array below keeps the older field layout.
        String[] tmpStringv21={
                getTerminalData().getFuc(),
                isCentralizada()?"":getTerminalData().getTerminal(),
                getTerminalData().getIdTerminalE() != null ? getTerminalData().getIdTerminalE() : "",
                tmpStart,
                (isDesgloseMarcas()) ? "SS" : "",
                isDesgloseTurnos() ? "S" : "",
                tmpTimeStamp,
                String.valueOf(getTerminalData().getFirmaUnica()),
                isCentralizada()?getTerminalData().getTerminalKey():getTerminalData().getMerchantKey()
        };

        // The chosen array must match the elements added to the XML above, or the signature will
        // not verify.
        String tmpSig = RedCLSiTPVPCUtils.generacionFirmaHexSHA(isDesgloseMarcas()?tmpStringv21:tmpString);

        String tmpRs = tmp_query.replaceAll("#comercio", getTerminalData().getFuc());
        tmpRs = tmpRs.replaceAll("#terminal", getTerminalData().getTerminal());
        tmpRs = tmpRs.replaceAll("#idTerminal", getTerminalData().getIdTerminalE());
        tmpRs = tmpRs.replaceAll("#fecha", tmpStart);
        tmpRs = tmpRs.replaceAll("#timestamp", this.getTimestamp());
        tmpRs = tmpRs.replaceAll("#firmaUnica", String.valueOf(getTerminalData().getFirmaUnica()));
        // Must follow "#firmaUnica", as "#firma" is its prefix.
        tmpRs = tmpRs.replaceAll("#firma", tmpSig);

        return tmpRs;
    }

    /**
     * Build the request to send to iTPVPC.
     *
     * @return The request, or null for an unsupported query type.
     */
    @Override
    protected String generateXML(Context context) {
        String msg = null;
        // Only types 2, 3, 5 and 6 build a request; any other type returns null.
        switch (type) {
            case 2:
                msg = buildTotalsQuery();
                break;
            case 3:
                msg = buildDateQuery();
                break;
            case 5:
                msg = buildRtsQuery();
                break;
            case 6:
                msg = buildAmountsRangeQuery();
                break;
        }

        return msg;
    }

    /*********************************************
     * Getters and setters.
     */


    /**
     * Card data getter.
     *
     * @return The card data.
     */
    public String getCardData() {
        // This getter and the other string getters except getOperationResult return "" for null.
        // The null checks at the call sites therefore never trigger for them.
        return cardData == null ? "" : cardData;
    }

    /**
     * QueryResponse operation response code getter.
     *
     * @return The operation response code.
     */
    public String getCodResponse() {
        return codResponse == null ? "" : codResponse;
    }

    public String getCurrency() {
        return currency == null ? "" : currency;
    }

    public String getCurrencyAmount() {
        return currencyAmount == null ? "" : currencyAmount;
    }

    public String getCurrencyRate() {
        return currencyRate == null ? "" : currencyRate;
    }

    /**
     * Operation's end date getter.
     *
     * @return The operation's end date.
     */
    public Date getEndDate() {
        return endDate;
    }

    /**
     * Expiration time getter.
     *
     * @return The operation's expiration date.
     */
    public String getExpirationTime() {
        return expirationTime == null ? "" : expirationTime;
    }

    /**
     * Operation's RTS identifier getter.
     *
     * @return The operation's RTS identifier.
     */
    public String getIdRts() {
        return idRts == null ? "" : idRts;
    }

    /**
     * Invoice getter.
     *
     * @return The operation's invoice.
     */
    public String getInvoice() {
        return invoice == null ? "" : invoice;
    }

    /**
     * Maximum amount getter.
     *
     * @return The maximum amount admitted in the query response.
     */
    public double getMaxAmount() {
        return maxAmount;
    }

    /**
     * Minimum amount getter.
     *
     * @return The minimum amount admitted in the query response.
     */
    public double getMinAmount() {
        return minAmount;
    }

    /**
     * Operation result getter.
     *
     * @return The operation's result.
     */
    public String getOperationResult() {
        return operationResult;
    }

    /**
     * Operation type getter.
     *
     * @return The Operation's type that took place.
     */
    public String getOperationType() {
        return operationType == null ? "" : operationType;
    }

    /**
     * Order number getter.
     *
     * @return The operation's order number.
     */
    public String getOrderNum() {
        return orderNum == null ? "" : orderNum;
    }

    /**
     * Page number getter.
     *
     * @return The page number that represents the part of the total query.
     */
    public int getPage() {
        return page;
    }

    /**
     * Operation's start date getter.
     *
     * @return The operation's start date.
     */
    public Date getStartDate() {
        return startDate;
    }

    /**
     * Is centralizada operation getter.
     *
     * @return True in case of a centralized operation. False otherwise.
     */
    public boolean isCentralizada() {
        return centralizada;
    }

    /**
     * Desglose Marcas flag getter.
     *
     * @return True in case of a "desglose de marcas". False otherwise.
     */
    public boolean isDesgloseMarcas() {
        return desgloseMarcas;
    }

    /**
     * Desglose Turnos flag getter.
     *
     * @return True in case of a "desglose de turnos". False otherwise.
     */
    public boolean isDesgloseTurnos() {
        return desgloseTurnos;
    }

    /**
     * Card data setter.
     *
     * @param cardData The card data.
     */
    public void setCardData(String cardData) {
        this.cardData = cardData;
    }


    /**
     * Centralizada flag setter.
     * <p>
     * This field indicates if the operation is centralized or not.
     *
     * @param is_centralizada True if it is a centralized operation. False otherwise.
     */
    public void setCentralizada(boolean is_centralizada) {
        this.centralizada = is_centralizada;
    }

    /**
     * QueryResponse operation response code setter.
     *
     * @param codResponse The operation response code.
     */
    public void setCodResponse(String codResponse) {
        this.codResponse = codResponse;
    }


    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCurrencyAmount(String currencyAmount) {
        this.currencyAmount = currencyAmount;
    }

    public void setCurrencyRate(String currencyRate) {
        this.currencyRate = currencyRate;
    }

    /**
     * Desglose Marcas flag setter.
     * <p>
     * This field indicates if the operation has a "desglose de marcas" or not.
     *
     * @param desgloseMarcas True/False.
     */
    public void setDesgloseMarcas(boolean desgloseMarcas) {
        this.desgloseMarcas = desgloseMarcas;
    }

    /**
     * Setter about query with desglose turnos.
     *
     * @param desgloseTurnos Whether to request the "desglose de turnos" in the totals query.
     */
    public void setDesgloseTurnos(boolean desgloseTurnos) {
        this.desgloseTurnos = desgloseTurnos;
    }

    /**
     * Operation's end date setter.
     *
     * @param endDate The operation's end date.
     */
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * Expiration time setter.
     *
     * @param expirationTime The operation's expiration date.
     */
    public void setExpirationTime(String expirationTime) {
        this.expirationTime = expirationTime;
    }

    /**
     * Operation's RTS identifier setter.
     *
     * @param idRts The operation's RTS identifier.
     */
    public void setIdRts(String idRts) {
        this.idRts = idRts;
    }

    /**
     * Invoice setter.
     *
     * @param invoice The operation's invoice.
     */
    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    /**
     * Maximum amount setter.
     *
     * @param maxAmount The maximum amount admitted in the query response.
     */
    public void setMaxAmount(double maxAmount) {
        this.maxAmount = maxAmount;
    }

    /**
     * Minimum amount setter.
     *
     * @param minAmount The minimum amount admitted in the query response.
     */
    public void setMinAmount(double minAmount) {
        this.minAmount = minAmount;
    }

    /**
     * Operation result setter.
     *
     * @param operationResult The operation's result.
     */
    public void setOperationResult(String operationResult) {
        this.operationResult = operationResult;
    }

    /**
     * Operation type setter.
     *
     * @param operationType The operation's type that took place.
     */
    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    /**
     * Order number setter.
     *
     * @param orderNum The operation's order number.
     */
    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    /**
     * Page number setter.
     *
     * @param page The page number that represents the part of the total query.
     */
    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Operation's start date setter.
     *
     * @param startDate The operation's initial date.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    @Override
    public String toString() {
        return "RedCLSQueryData{" +
                "startDate=" + startDate +
                ", endDate=" + endDate +
                ", page=" + page +
                ", idRts='" + idRts + '\'' +
                ", maxAmount=" + maxAmount +
                ", minAmount=" + minAmount +
                ", operationType='" + operationType + '\'' +
                ", operationResult='" + operationResult + '\'' +
                ", cardData='" + cardData + '\'' +
                ", expirationTime='" + expirationTime + '\'' +
                ", orderNum='" + orderNum + '\'' +
                ", invoice='" + invoice + '\'' +
                ", codResponse='" + codResponse + '\'' +
                ", currency='" + currency + '\'' +
                ", currencyAmount='" + currencyAmount + '\'' +
                ", currencyRate='" + currencyRate + '\'' +
                '}';
    }
}
