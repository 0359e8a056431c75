/*
 * Carries the merchant data returned by the login and moves it between Android components as a
 * Parcelable. The Parcel constructor must read the fields in exactly the order writeToParcel
 * writes them, since a Parcel has no field names. Changing, adding or reordering a field means
 * changing both methods together.
 */
package es.lorlavan.paysys.clientServicesSSM;

import android.os.Parcel;
import android.os.Parcelable;

import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;

import java.util.List;

/**
 * Datos de un comercio devueltos por el login: fuc, servicios, terminales, nombres, clave del
 * comercio y si ha aceptado los términos y condiciones. Viaja en un Parcel dentro de
 * RedCLSLoginSsmResponse, así que readFromParcel lee en el orden en que escribe writeToParcel.
 */
public class RedCLSMerchantData implements Parcelable {

	private String fuc = null;
	private List<String> services = null;
	private List<RedCLSTerminalData> terminalList = null;
	private String merchantName = null;
	private String merchantNameReduced = null;
	private String merchantKey = null;
	private boolean acceptTYC = false;

	public RedCLSMerchantData(String fuc, List<String> services, List<RedCLSTerminalData> terminalList, boolean acceptTYC) {
		// Leaves the merchant name, short name and key null; they are still written to and read
		// back from the Parcel as nulls.
		this(fuc, services, terminalList, null, null, null, acceptTYC);
	}

	/**
	 * @param merchantKey clave del comercio ("clavePp")
	 */
	public RedCLSMerchantData(String fuc, List<String> services, List<RedCLSTerminalData> terminalList, String merchantName,
							  String merchantNameReduced, String merchantKey, boolean acceptTYC) {
		this.fuc = fuc;
		this.services = services;
		this.terminalList = terminalList;
		this.merchantName = merchantName;
		this.merchantNameReduced = merchantNameReduced;
		this.merchantKey = merchantKey;
		this.acceptTYC = acceptTYC;
	}

	protected RedCLSMerchantData(Parcel in) {
		this.fuc = in.readString();
		// A null list written by writeStringList comes back as null here, not as an empty list;
		// the typed list on the next line behaves the same way.
		this.services = in.createStringArrayList();
		this.terminalList = in.createTypedArrayList(RedCLSTerminalData.CREATOR);
		this.merchantName = in.readString();
		this.merchantNameReduced = in.readString();
		this.merchantKey = in.readString();
		// The boolean travels as an int: 1 reads as true, and any other value reads as false.
		this.acceptTYC = in.readInt() == 1;
	}

	public String getFuc() {
		return fuc;
	}

	public List<String> getServices() {
		return services;
	}

	public List<RedCLSTerminalData> getTerminalList() {
		return terminalList;
	}

	public boolean isAcceptTYC() {
		return acceptTYC;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fuc);
		dest.writeStringList(services);
		dest.writeTypedList(terminalList);
		dest.writeString(merchantName);
		dest.writeString(merchantNameReduced);
		dest.writeString(merchantKey);
		dest.writeInt(acceptTYC ? 1 : 0);
	}

	/**
	 * Android finds this static CREATOR by reflection to rebuild the object; createFromParcel
	 * delegates to the protected Parcel constructor.
	 */
	public static final Parcelable.Creator<RedCLSMerchantData> CREATOR = new Parcelable.Creator<RedCLSMerchantData>() {
		public RedCLSMerchantData createFromParcel(Parcel in) {
			return new RedCLSMerchantData(in);
		}

		public RedCLSMerchantData[] newArray(int size) {
			return new RedCLSMerchantData[size];
		}
	};
}
