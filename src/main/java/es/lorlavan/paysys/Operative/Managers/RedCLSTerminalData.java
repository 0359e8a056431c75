/*
 * Stores a terminal's configuration: merchant and terminal identifiers, device details, currency,
 * service list, user and keys. It moves this data between Android components as a Parcelable.
 * Values enter through the long constructor, the copy constructor or readFromParcel, and most
 * setters are private or protected. writeToParcel and readFromParcel handle the same 23 values in
 * the same order, so any change to one must be mirrored in the other. When
 * RedCLSConfigurationLibrary.getiEntorno() returns 0 and no merchant key is given, both key fields
 * get a fixed test key.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;
import es.lorlavan.paysys.clientServicesSSM.RedCLSUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Class with the configuration data of the terminal
 *
 */
public class RedCLSTerminalData  implements Parcelable {


	// ATTRIBUTES AND CONSTANTS
	public static final int TPV_VIRTUAL = 1;
    public static final int TPV_PC = 2;


	private String fuc = null;
    private String model = null;
    private String city = null;
    private String logKey = null;
	/**
	 * currency and type are boxed, yet the parcel methods move them with writeInt and readInt, and
	 * getType returns a plain int.
	 */
	private Integer currency = null;
    private String tpvType = null;

    private String pinpadType = null;

    private String serNum = null;
    private List<String> services = null;
    private String nSerie = null;
    private String terminal = null;
    private String manufacturer  = null;
    private String merchantName  = null;
    private Integer type  = null;
    private String csb  = null;
	/**
	 * terminalKey is package-private and merchantKey protected. Both have public getters but no
	 * setter, so they change only in the constructor and readFromParcel.
	 */
	String terminalKey = null;
	protected String merchantKey = null;
    private String currencyCode  = null;

	private String bluetoothId  = null;
	private String userSignature  = null;
	private RedCLSUser user = null;
	/**
	 * Kept as the text "false" by default, not as a boolean. Only setFirmaUnica and readFromParcel
	 * change it; the long constructor leaves the default.
	 */
	private String firmaUnica = "false";

	/**
	 * Set only by the package-private setter and readFromParcel; no constructor argument fills it.
	 */
	private String idTerminalE;

	/**
	 * Used by CREATOR; every field comes from readFromParcel.
	 */
	public RedCLSTerminalData(Parcel in) {
		readFromParcel(in);
	}

	public RedCLSTerminalData(RedCLSTerminalData terminalData){
		// Copies through the long constructor. logKey becomes "" rather than the source value,
		// firmaUnica returns to its default and idTerminalE stays null, since none of these are
		// passed. services and user are the same objects as in the source, not copies. The
		// test-key rule of the long constructor applies again if the source has no merchantKey.
		this(terminalData.getFuc(), terminalData.getModel(), terminalData.getCity(), "", terminalData.getCurrency(), terminalData.getTpvType(), terminalData.getPinpadType(),
				terminalData.getSerNum(), terminalData.getServices(), terminalData.getN_serie(), terminalData.getTerminal(), terminalData.getManufacturer(),
				terminalData.getMerchantName(), terminalData.getType(), terminalData.getCsb(), terminalData.merchantKey, terminalData.getCurrencyCode(),
				terminalData.getBluetoothId(), terminalData.getUserSignature(), terminalData.getUser(), terminalData.terminalKey);
	}


	// CONSTRUCTOR
	public RedCLSTerminalData(String customer_PAN, String model, String city, String keysCVV, int fuccurrency, String cardId, String idPinpad,
	                          String serNum, List<String> services, String n_serie, String terminal, String manufacturer, String merchantName,
	                          int type, String csb, String merchantKey, String currencyCode,
	                          String bluetoothId,
	                          String userSignature,
	                          RedCLSUser user,
	                          String terminalKey) {
		// Argument names differ from the fields: customer_PAN goes to fuc, keysCVV to logKey,
		// fuccurrency to currency, cardId to tpvType and idPinpad to pinpadType.
		super();

	    this.setFuc(customer_PAN);
		this.setModel(model);
		this.setCity(city);
		this.setLogKey(keysCVV);
		this.setCurrency(fuccurrency);
		this.setTpvType(cardId);
		this.setPinpadType(idPinpad);
		this.setSerNum(serNum);
		this.setServices(services);
		this.setN_serie(n_serie);
		this.setTerminal(terminal);
		this.setManufacturer(manufacturer);
		this.setMerchantName(merchantName);
		this.setTypeValue(type);
		this.setCsb(csb);
	    this.merchantKey = merchantKey;
	    this.terminalKey = terminalKey;

		//En desarrollo, sin clave de comercio, se usan claves de prueba
		if (RedCLSConfigurationLibrary.getiEntorno() == 0 && merchantKey == null) {
			// This also overrides any terminalKey passed in. With getiEntorno() 0, merchantKey
			// null and terminalKey "K1", both key fields end up equal to the fixed test key and
			// "K1" is dropped.
			terminalKey = "AAABBB";
			this.merchantKey = terminalKey;
			this.terminalKey = terminalKey;
		}

		this.setCurrencyCode(currencyCode);
		setBluetoothId(bluetoothId);
		setUserSignature(userSignature);
		setUser(user);

	}


	private void setCity(String city) {
		this.city = city;
	}

	private void setFuc(String customer_PAN) {
		this.fuc = customer_PAN;
	}

	/**
	 * Stores an int into the Integer field; the protected setType takes an Integer instead.
	 */
	private void setTypeValue(int type) {
		this.type = type;

	}

	private void setCurrency(Integer currency) {
		this.currency = currency;
	}

	private void setCsb(String csb) {
		this.csb = csb;

	}

	private void setTerminal(String terminal) {
		this.terminal = terminal;

	}

	private void setLogKey(String keysCVV) {
		this.logKey = keysCVV;
	}

	void setIdTerminalE(String idTerminalE) {
		this.idTerminalE = idTerminalE;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected String getBluetoothId() {
		return bluetoothId;
	}

	public String getCity() {
		return city;
	}

	public String getCsb() {
		return csb;
	}

	public Integer getCurrency() {
		return currency;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public String getFirmaUnica() {
		return firmaUnica;
	}

	public String getFuc() {
		return fuc;
	}

	public String getIdTerminalE() {
		return idTerminalE;
	}

	protected String getManufacturer() {
		return manufacturer;
	}

	public String getMerchantKey() {
		return merchantKey;
	}

	public String getMerchantName() {
		return merchantName;
	}

	protected String getModel() {
		return model;
	}

	public String getN_serie() {
		return nSerie;
	}

	protected String getPinpadType() {
		return pinpadType;
	}

	public String getSerNum() {
		return serNum;
	}

	public List<String> getServices() {
		return services;
	}

	public String getTerminal() {
		return terminal;
	}

	public String getTerminalKey() {
		return terminalKey;
	}

	protected String getTpvType() {
		return tpvType;
	}

	public int getType() {
		return type;
	}

	public RedCLSUser getUser() {
		return user;
	}

	public String getUserSignature() {
		return userSignature;
	}

	/**
	 * Public, so it can also overwrite an existing instance. The fields are read in
	 * writeToParcel's order.
	 */
	public void readFromParcel(Parcel in) {
		this.setFuc(in.readString());
		this.setModel(in.readString());
		this.setCity(in.readString());
		this.logKey = in.readString();
		this.setCurrency(in.readInt());
		this.setTpvType(in.readString());
		this.setPinpadType(in.readString());
		this.setSerNum(in.readString());
		// services gets a fresh list first, because readStringList fills a given list rather than
		// returning a new one.
		this.setServices(new ArrayList<String>());
		in.readStringList(getServices());
		this.setN_serie(in.readString());
		this.setTerminal(in.readString());
		this.setManufacturer(in.readString());
		this.setMerchantName(in.readString());
		this.setTypeValue(in.readInt());
		this.setCsb(in.readString());
		this.merchantKey = in.readString();
		this.setCurrencyCode(in.readString());
		this.setBluetoothId(in.readString());
		this.setUserSignature(in.readString());

		// The user is read with this class's loader so that the RedCLSUser Parcelable class can be
		// resolved.
		this.setUser((RedCLSUser)in.readParcelable(RedCLSTerminalData.class.getClassLoader()));
		this.terminalKey = in.readString();
		// firmaUnica and idTerminalE come last, after terminalKey, matching the tail of
		// writeToParcel.
		this.setFirmaUnica(in.readString());
		setIdTerminalE(in.readString());
	}

	protected void setBluetoothId(String bluetoothId) {
		this.bluetoothId = bluetoothId;
	}

	protected void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public void setFirmaUnica(String firmaUnica) {
		this.firmaUnica = firmaUnica;
	}

	protected void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	protected void setModel(String model) {
		this.model = model;
	}

	protected void setN_serie(String n_serie) {
		this.nSerie = n_serie;
	}

	protected void setPinpadType(String pinpadType) {
		this.pinpadType = pinpadType;
	}

	protected void setSerNum(String serNum) {
		this.serNum = serNum;
	}

	public void setServices(List<String> services) {
		this.services = services;
	}

	protected void setTpvType(String tpvType) {
		this.tpvType = tpvType;
	}

	protected void setType(Integer type) {
		this.type = type;
	}

	public void setUser(RedCLSUser user) {
		this.user = user;
	}

	public void setUserSignature(String userSignature) {
		this.userSignature = userSignature;
	}

	@Override
	public String toString() {
		// Prints every field except merchantKey, terminalKey, firmaUnica and idTerminalE.
		final StringBuffer sb = new StringBuffer("RedCLSTerminalData{");
		sb.append("fuc='").append(fuc).append('\'');
		sb.append(", model='").append(model).append('\'');
		sb.append(", city='").append(city).append('\'');
		sb.append(", logKey='").append(logKey).append('\'');
		sb.append(", currency=").append(currency);
		sb.append(", tpvType='").append(tpvType).append('\'');
		sb.append(", pinpadType='").append(pinpadType).append('\'');
		sb.append(", serNum='").append(serNum).append('\'');
		sb.append(", services=").append(services);
		sb.append(", n_serie='").append(nSerie).append('\'');
		sb.append(", terminal='").append(terminal).append('\'');
		sb.append(", manufacturer='").append(manufacturer).append('\'');
		sb.append(", merchantName='").append(merchantName).append('\'');
		sb.append(", type=").append(type);
		sb.append(", csb='").append(csb).append('\'');
		sb.append(", currencyCode='").append(currencyCode).append('\'');
		sb.append(", bluetoothId='").append(bluetoothId).append('\'');
		sb.append(", userSignature='").append(userSignature).append('\'');
		sb.append(", user=").append(user);
		sb.append('}');
		return sb.toString();
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is the layout readFromParcel reads back. Values are written with no
		// version tag, so both methods must change together.
		dest.writeString(getFuc());
		dest.writeString(getModel());
		dest.writeString(getCity());
		dest.writeString(logKey);
		// currency and, below, type go out as ints through unboxing.
		dest.writeInt(getCurrency());
		dest.writeString(getTpvType());
		dest.writeString(getPinpadType());
		dest.writeString(getSerNum());
		dest.writeStringList(getServices());
		dest.writeString(getN_serie());
		dest.writeString(getTerminal());
		dest.writeString(getManufacturer());
		dest.writeString(getMerchantName());
		dest.writeInt(getType());
		dest.writeString(getCsb());
		dest.writeString(merchantKey);
		dest.writeString(getCurrencyCode());
		dest.writeString(getBluetoothId());
		dest.writeString(getUserSignature());
		// Writes the user as a nested Parcelable, passing the flags through.
		dest.writeParcelable(getUser(), flags);
		dest.writeString(terminalKey);
		dest.writeString(getFirmaUnica());
		dest.writeString(getIdTerminalE());
	}

	/**
	 * Factory the platform uses to rebuild instances from a Parcel, through the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<RedCLSTerminalData> CREATOR = new Parcelable.Creator<RedCLSTerminalData>() {
		public RedCLSTerminalData createFromParcel(Parcel in) {
			return new RedCLSTerminalData(in);
		}

		public RedCLSTerminalData[] newArray(int size) {
			return new RedCLSTerminalData[size];
		}
	};


}
