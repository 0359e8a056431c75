/*
 * Holds the data of a currency conversion choice as strings: the original amount and currency, the
 * converted amount and currency details, commission and rate figures, several display literals,
 * plus one boolean flag. It moves between Android components as a Parcelable. An instance comes
 * either from the protected no-argument constructor, after which code in the same package fills it
 * through the mostly package-private setters, or from CREATOR, which rebuilds it from a Parcel.
 * writeToParcel and readFromParcel share one fixed field order, and both must keep it. The public
 * string constants are key names offered to other code; nothing in this class reads them.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

public class RedCLSDccSelectionData implements Parcelable
{

    /**
     * Leaves every string null and the flag false, so the object means nothing until the setters
     * run. Being protected, it can be called only from this package or a subclass.
     */
    protected RedCLSDccSelectionData()
    {

    }


    /**
     * Key names exposed for other code. No method here looks them up; the fields below are filled
     * only through setters or from a Parcel.
     */
    public static final String ORIGINAL_AMOUNT = "ImporteOriginal";
    public static final String ORIGINAL_CURRENCY = "MonedaOriginal";
    public static final String CURRENCY_CHANGE_AMOUNT = "ImporteDivisa";
    public static final String CURRENCY_CHANGE_CODE = "CodigoDivisa";
    public static final String CURRENCY_CHANGE_NAME = "NombreDivisa";
    public static final String CURRENCY_CHANGE_SYMBOL = "SimboloDivisa";
    public static final String PERCENTAGE_COMMISSION = "PorcentajeComision";
    /**
     * A second spelling of the commission key, differing from PERCENTAGE_COMMISSION by one letter
     * and kept as its own constant.
     */
    public static final String PERCENTAGE_COMMISSIONWRONGSPELL = "PocentajeComision";
    public static final String CURRENCY_RATE_WITH_COMMISSION = "TasaDivisaConComision";
    public static final String CURRENCY_RATE_WITH_OUT_COMMISSION = "TasaDivisaSinComision";
    public static final String NAME_ENT_TERM_ACT = "NombreEntTermAct";
    public static final String DEC_TASA_DIVISA = "DecTasaDivisa";
    public static final String DIF_CAMBIO = "DiferencialCambio";
    public static final String TASA_DIVISA = "tasaDivisa";
    public static final String BANCO = "Banco";
    /**
     * Has the same text as CURRENCY_RATE_WITH_OUT_COMMISSION, so either constant matches the same
     * key.
     */
    public static final String TASA_DIVISA_SIN_COMISION = "TasaDivisaSinComision";

    public static final String LIN_LIN_TRANS = "LinLitTrans";
    public static final String LIN_MARCA = "LinMarca";
    public static final String LIN_MARKUP = "LinMarkUp";
    public static final String LIN_LIT_COMISION = "LinLitComision";
    public static final String LIN_LIT_ENTIDAD = "LinLitEntidad";
    public static final String LIN_CAMBIO = "LinCambio";
    public static final String LIN_LIT_INF_CAMBIO = "LinLitInfCambio";
    public static final String LIN_LIT_DIVISA = "LinLitDivisa";
    public static final String LIN_LIT_INF = "LinLitInf";


    public static final String DATOS_DCC = "DatosDCC";

    public static final String ECB_PERCENT ="PorcentajeECB";
    public static final String ECB_DATE_CHANGE = "FechaValidezCambio";

    /**
     * Every amount, rate and percentage is kept as the string it was set with. Nothing here
     * parses, formats or validates it, and null means the value was never set or arrived as null.
     */
    private String originalAmount = null;
    private String originalCurrency = null;
    private String currencyChangeAmount = null;
    private String currencyChangeCode = null;
    private String currencyChangeName = null;
    private String currencyChangeSymbol = null;
    private String percentageCommission = null;
    private String currencyRateWithCommission = null;
    private String currencyRateWithOutCommission = null;
    private String nameEntTermAct = null;

    /**
     * Free-text literals kept apart from the figures. Five of them have public setters, while
     * literalLinCambio, literalLinLitInfCambio and literalLinLitDivisa can be set only from inside
     * the package.
     */
    private String literalLinLitTrans = null;
    private String literalLinMarca = null;
    private String literalLinMarkUp = null;
    private String literalLinLitComision = null;
	private String literalLinLitEntidad = null;
	private String literalLinCambio = null;
	private String literalLinLitInfCambio = null;
	private String literalLinLitDivisa = null;

    private String decTasaConversion;

    private String banco;

    private String diferencialCambio;

    private String tasaConversion;

    private String importeEnDivisa;

    private String codISODivisa;

    /**
     * The only non-string field. It defaults to false and crosses a Parcel as an int.
     */
    private boolean porcentajeECB;

    private String fechaValidezCambio;

    private String exchangeRate;

    private String margenPorcentual;

    /**
     * Prints all 28 fields, with a null shown as the text null. The last four are read through
     * their getters, which return the same field values.
     */
    @Override
    public String toString() {
        return "RedCLSDccSelectionData{" +
                "originalAmount='" + originalAmount + '\'' +
                ", originalCurrency='" + originalCurrency + '\'' +
                ", currencyChangeAmount='" + currencyChangeAmount + '\'' +
                ", currencyChangeCode='" + currencyChangeCode + '\'' +
                ", currencyChangeName='" + currencyChangeName + '\'' +
                ", currencyChangeSymbol='" + currencyChangeSymbol + '\'' +
                ", percentageCommission='" + percentageCommission + '\'' +
                ", currencyRateWithCommission='" + currencyRateWithCommission + '\'' +
                ", currencyRateWithOutCommission='" + currencyRateWithOutCommission + '\'' +
                ", nameEntTermAct='" + nameEntTermAct + '\'' +
                ", decTasaConversion='" + decTasaConversion + '\'' +
                ", banco='" + banco + '\'' +
                ", diferencialCambio='" + diferencialCambio + '\'' +
                ", tasaConversion='" + tasaConversion + '\'' +
                ", importeEnDivisa='" + importeEnDivisa + '\'' +
                ", codISODivisa='" + codISODivisa + '\'' +
                ", literalLinLitTrans='" + literalLinLitTrans + '\'' +
                ", literalLinMarca='" + literalLinMarca + '\'' +
                ", literalLinMarkUp='" + literalLinMarkUp + '\'' +
                ", literalLinLitComision='" + literalLinLitComision + '\'' +
                ", literalLinLitEntidad='" + literalLinLitEntidad + '\'' +
                ", literalLinCambio='" + literalLinCambio + '\'' +
                ", literalLinLitInfCambio='" + literalLinLitInfCambio + '\'' +
                ", literalLinLitDivisa='" + literalLinLitDivisa + '\'' +
                ", porcentajeECB='" + isPorcentajeECB() + '\'' +
                ", FechaValidezCambio='" + getFechaValidezCambio() + '\'' +
                ", ExchangeRate='" + getExchangeRate() + '\'' +
                ", MargenPorcentual='" + getMargenPorcentual() + '\'' +
                '}';
    }

    /**
     * Package-private setters like this one let only package code fill the object; readFromParcel
     * also restores state through them.
     */
    void setOriginalAmount(String originalAmount) {
        this.originalAmount = originalAmount;
    }

    void setOriginalCurrency(String originalCurrency) {
        this.originalCurrency = originalCurrency;
    }

    void setCurrencyChangeAmount(String currencyChangeAmount) {
        this.currencyChangeAmount = currencyChangeAmount;
    }

    void setCurrencyChangeCode(String currencyChangeCode) {
        this.currencyChangeCode = currencyChangeCode;
    }

    void setCurrencyChangeName(String currencyChangeName) {
        this.currencyChangeName = currencyChangeName;
    }

    void setCurrencyChangeSymbol(String currencyChangeSymbol) {
        this.currencyChangeSymbol = currencyChangeSymbol;
    }

    void setPercentageCommission(String percentageCommission) {
        this.percentageCommission = percentageCommission;
    }

    void setCurrencyRateWithCommission(String currencyRateWithCommission) {
        this.currencyRateWithCommission = currencyRateWithCommission;
    }

    void setCurrencyRateWithOutCommission(String currencyRateWithOutCommission) {
        this.currencyRateWithOutCommission = currencyRateWithOutCommission;
    }

    void setNameEntTermAct(String nameEntTermAct) {
        this.nameEntTermAct = nameEntTermAct;
    }

    public boolean isPorcentajeECB() {
        return porcentajeECB;
    }

    void setPorcentajeECB(boolean porcentajeECB) {
        this.porcentajeECB = porcentajeECB;
    }

    void setFechaValidezCambio(String fechaValidezCambio) {
        this.fechaValidezCambio = fechaValidezCambio;
    }

    void setDecTasaConversion(String decTasaConversion) {
        this.decTasaConversion = decTasaConversion;
    }

    void setBanco(String banco) {
        this.banco = banco;
    }

    /**
     * Public, unlike most setters here, so code outside the package can change this value after
     * the object is built; setImporteEnDivisa and setCodISODivisa are public in the same way.
     */
    public void setDiferencialCambio(String diferencialCambio) {
        this.diferencialCambio = diferencialCambio;
    }

    void setTasaConversion(String tasaConversion) {
        this.tasaConversion = tasaConversion;
    }

    public void setImporteEnDivisa(String importeEnDivisa) {
        this.importeEnDivisa = importeEnDivisa;
    }

    public void setCodISODivisa(String codISODivisa) {
        this.codISODivisa = codISODivisa;
    }

    public String getOriginalAmount() {
        return originalAmount;
    }

    public String getOriginalCurrency() {
        return originalCurrency;
    }

    public String getCurrencyChangeAmount() {
        return currencyChangeAmount;
    }

    public String getCurrencyChangeCode() {
        return currencyChangeCode;
    }

    public String getCurrencyChangeName() {
        return currencyChangeName;
    }

    public String getCurrencyChangeSymbol() {
        return currencyChangeSymbol;
    }

    public String getPercentageCommission() {
        return percentageCommission;
    }

    public String getCurrencyRateWithCommission() {
        return currencyRateWithCommission;
    }

    public String getCurrencyRateWithOutCommission() {
        return currencyRateWithOutCommission;
    }

    public String getNameEntTermAct()
    {
        return nameEntTermAct;
    }

    public String getDecTasaConversion()
    {
        return decTasaConversion;
    }

    public String getBanco()
    {
        return banco;
    }


    public String getDiferencialCambio()
    {
        return diferencialCambio;
    }


    public String getTasaConversion()
    {
        return tasaConversion;
    }


    public String getImporteEnDivisa()
    {
        return importeEnDivisa;
    }

    public String getCodISODivisa()
    {
        return codISODivisa;
    }

    void setMargenPorcentual(String margenPorcentual) {
        this.margenPorcentual = margenPorcentual;
    }

    void setLiteralLinCambio(String literalLinCambio) {
        this.literalLinCambio = literalLinCambio;
    }

    void setLiteralLinLitInfCambio(String literalLinLitInfCambio) {
        this.literalLinLitInfCambio = literalLinLitInfCambio;
    }
    void setLiteralLinLitDivisa(String literalLinLitDivisa) {
        this.literalLinLitDivisa = literalLinLitDivisa;
    }

    void setExchangeRate(String exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public String getLiteralLinLitTrans() {
        return literalLinLitTrans;
    }

    /**
     * The five literal setters from here on are public, unlike the three literal setters above.
     */
    public void setLiteralLinLitTrans(String literalLinLitTrans) {
        this.literalLinLitTrans = literalLinLitTrans;
    }

    public String getLiteralLinMarca() {
        return literalLinMarca;
    }

    public void setLiteralLinMarca(String literalLinMarca) {
        this.literalLinMarca = literalLinMarca;
    }

    public String getLiteralLinMarkUp() {
        return literalLinMarkUp;
    }

    public void setLiteralLinMarkUp(String literalLinMarkUp) {
        this.literalLinMarkUp = literalLinMarkUp;
    }

    public String getLiteralLinLitComision() {
        return literalLinLitComision;
    }

    public void setLiteralLinLitComision(String literalLinLitComision) {
        this.literalLinLitComision = literalLinLitComision;
    }
    public String getLiteralLinLitEntidad() {
        return literalLinLitEntidad;
    }

    public void setLiteralLinLitEntidad(String literalLinLitEntidad) {
        this.literalLinLitEntidad = literalLinLitEntidad;
    }
    public String getLiteralLinCambio() {
        return literalLinCambio;
    }

    public String getLiteralLinLitInfCambio() {
        return literalLinLitInfCambio;
    }


    public String getLiteralLinLitDivisa() {
        return literalLinLitDivisa;
    }


    public String getFechaValidezCambio() {
        return fechaValidezCambio;
    }

    public String getExchangeRate() {
        return exchangeRate;
    }

    public String getMargenPorcentual() {
        return margenPorcentual;
    }


    /**
     * Returns 0 because the parcel holds only strings and one int, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the 28 values in exactly the order writeToParcel wrote them. A Parcel carries no field
     * names, so reordering, adding or removing a read without the matching write shifts every
     * later value into the wrong field.
     */
    private void readFromParcel(Parcel in)
    {
        setOriginalAmount(in.readString());
        setOriginalCurrency(in.readString());
        setCurrencyChangeAmount(in.readString());
        setCurrencyChangeCode(in.readString());
        setCurrencyChangeName(in.readString());
        setCurrencyChangeSymbol(in.readString());
        setPercentageCommission(in.readString());
        setCurrencyRateWithCommission(in.readString());
        setCurrencyRateWithOutCommission(in.readString());
        setNameEntTermAct(in.readString());
        // The literals come in the order Cambio, Comision, Entidad, InfCambio, Marca, MarkUp,
        // Trans, Divisa. This differs from the declaration order but matches writeToParcel.
        setLiteralLinCambio(in.readString());
		setLiteralLinLitComision(in.readString());
		setLiteralLinLitEntidad(in.readString());
        setLiteralLinLitInfCambio(in.readString());
		setLiteralLinMarca(in.readString());
		setLiteralLinMarkUp(in.readString());
        setLiteralLinLitTrans(in.readString());
		setLiteralLinLitDivisa(in.readString());
        // The flag was written as 1 or 0; any other int also reads back as false.
        setPorcentajeECB(in.readInt() == 1);
        setFechaValidezCambio(in.readString());
        setDecTasaConversion(in.readString());
        setBanco(in.readString());
        setDiferencialCambio(in.readString());
        setTasaConversion(in.readString());
        setImporteEnDivisa(in.readString());
        setCodISODivisa(in.readString());
        setMargenPorcentual(in.readString());
        setExchangeRate(in.readString());
    }

    /**
     * Writes 27 strings and one int in a fixed sequence. A null string passes through writeString
     * and comes back as null from readString. The flags argument i is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int i)
    {
        dest.writeString(getOriginalAmount());
        dest.writeString(getOriginalCurrency());
        dest.writeString(getCurrencyChangeAmount());
        dest.writeString(getCurrencyChangeCode());
        dest.writeString(getCurrencyChangeName());
        dest.writeString(getCurrencyChangeSymbol());
        dest.writeString(getPercentageCommission());
        dest.writeString(getCurrencyRateWithCommission());
        dest.writeString(getCurrencyRateWithOutCommission());
        dest.writeString(getNameEntTermAct());
        dest.writeString(getLiteralLinCambio());
		dest.writeString(getLiteralLinLitComision());
		dest.writeString(getLiteralLinLitEntidad());
        dest.writeString(getLiteralLinLitInfCambio());
		dest.writeString(getLiteralLinMarca());
		dest.writeString(getLiteralLinMarkUp());
        dest.writeString(getLiteralLinLitTrans());
		dest.writeString(getLiteralLinLitDivisa());
        // Parcel gets the boolean as an int, 1 for true and 0 for false, which readFromParcel
        // tests with == 1.
        dest.writeInt(isPorcentajeECB() ? 1 : 0);
        dest.writeString(getFechaValidezCambio());
        dest.writeString(getDecTasaConversion());
        dest.writeString(getBanco());
        dest.writeString(getDiferencialCambio());
        dest.writeString(getTasaConversion());
        dest.writeString(getImporteEnDivisa());
        dest.writeString(getCodISODivisa());
        dest.writeString(getMargenPorcentual());
        dest.writeString(getExchangeRate());
    }

    /**
     * Android finds this field by name to rebuild instances, so it has to stay public, static and
     * named CREATOR.
     */
    public static final Parcelable.Creator<RedCLSDccSelectionData> CREATOR = new Parcelable.Creator()
    {

        @Override
        public RedCLSDccSelectionData createFromParcel(Parcel in)
        {
            // Delegates to the Parcel constructor, which fills every field through readFromParcel.
            return new RedCLSDccSelectionData(in);
        }


        @Override
        public RedCLSDccSelectionData[] newArray(int i) {
            // Returns an array of i null slots for the Parcel machinery to fill.
            return new RedCLSDccSelectionData[i];
        }

    };

    /**
     * Starts from the default field values and overwrites all of them from the parcel. The parcel
     * must therefore have been written by writeToParcel; any other layout leaves the fields
     * misaligned.
     */
    protected RedCLSDccSelectionData(Parcel in)
    {
        readFromParcel(in);
    }
}
