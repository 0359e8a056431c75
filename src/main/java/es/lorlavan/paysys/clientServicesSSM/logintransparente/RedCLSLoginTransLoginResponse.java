/*
 * Turns a JSON object into login data. The base class reads code and description first, then
 * getDataFromJson copies the terminal id, the terms URL and version, a numeric user type and a
 * nested list of merchants, each holding its own terminals. getJsonArrayListMerchant walks the
 * outer array and calls getJsonArrayListTerminal for each entry, passing the merchant key down so
 * every terminal records it. The stored Context is handed to the RedCLSUser built for each
 * terminal, so it must be set before parsing; setJsession later pushes one session value into all
 * of those users.
 */
package es.lorlavan.paysys.clientServicesSSM.logintransparente;

import android.content.Context;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSJSONParser;
import es.lorlavan.paysys.clientServicesSSM.RedCLSGenericLibraryResponse;
import es.lorlavan.paysys.clientServicesSSM.RedCLSMerchantData;
import es.lorlavan.paysys.clientServicesSSM.RedCLSUser;
import es.lorlavan.paysys.iTPVPC.RedCLSiTPVPCUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class RedCLSLoginTransLoginResponse extends RedCLSGenericLibraryResponse implements Serializable {

	private static final String TAG = "RedCLSLoginTransLoginResponse";

	/**
	 * JSON key names looked up in the top-level object, in each merchant entry and in each
	 * terminal entry.
	 */
	private static final String TERMINAL_ID_DB = "terminalId";
	private static final String MERCHANT_LIST = "listaComercios";
	private static final String TERMINAL_LIST = "listaTerm";
	private static final String SERVICES_MERCHANT = "servicios";
	private static final String MERCHANT_NAME = "nomCom";
	private static final String MERCHANT_NAME_COMPLETE = "nombreOficial";
	private static final String MERCHANT_NAME_REDUCED = "nombreReducido";
	private static final String MERCHANT_MERCHANT_KEY = "claveComercio";
	private static final String MERCHANT_TYC_ACCEPTED = "terminosAceptados";
	private static final String LOGKEY = "claveLog";
	private static final String CURRENCY = "moneda";
	private static final String TPV_TYPE = "tipoTpv";
	private static final String PINPAD_TYPE = "tipoPinPad";
	private static final String SERNUM = "serNum";
	private static final String N_SERIE = "n_serie";

	private static final String BLUETOOTH_ID = "idBluetooth";

	private static final String TERMINAL = "terminal";
	private static final String MANUFACTURER = "fabr";
	private static final String TYPE = "tipo";
	private static final String CSB = "csb";
	private static final String FUC = "fuc";
	private static final String MERCHANT_KEY = "claveCom";
	private static final String CURRENCY_CODE = "cod_moneda";
	private static final String MODEL = "model";
	private static final String CITY = "ciudad";
	private static final String VERS_PUP = "versPUP";
	private static final String USER_TYPE = "tipoUsuario";
	private static final String TYC_URL_DB = "urlTYC";
	private static final String TYC_VERSION_ID_DB = "versionTYC";

	/**
	 * Passed to every RedCLSUser created while parsing terminals; it is null until setContext runs
	 * in a constructor.
	 */
	private Context context = null;

	/**
	 * Stays empty when the JSON has no terminalId key.
	 */
	private String terminalIdDb = "";

	/**
	 * Null when the JSON has no merchant list key. An empty list means the key was present but no
	 * entry could be read.
	 */
	private List<RedCLSMerchantData> merchantList = null;

	private String urlTYC;
	private String versionTYC;
	/**
	 * Stays -1 until a numeric user type is parsed.
	 */
	private Integer userType = -1;
	private List<String> csbList = null;

	public RedCLSLoginTransLoginResponse(Context context) {
		super();
		setContext(context);
	}

	/**
	 * Builds an error-only response with no JSON parsing, so the merchant list stays null and the
	 * other fields keep their defaults. A null exception leaves code and desc untouched.
	 */
	public RedCLSLoginTransLoginResponse(Context context, RedCLSProcesoErroneoException ex) {
		super();
		setContext(context);
		// Si viene informado el código y la descripción
		if (ex != null) {
			this.setCode(ex.getErrorCode());
			this.setDesc(ex.getMsgReturn());
		}
	}

	public RedCLSLoginTransLoginResponse(JSONObject json, Context context) {
		super();
		// Context is set first because getDataFromJson, through getJsonArrayListTerminal, creates
		// a RedCLSUser from it for each terminal.
		setContext(context);
		this.getDataFromJson(json);
	}

	public List<RedCLSMerchantData> getMerchantList() {
		return merchantList;
	}

	public String getTerminalIdDb() {
		return terminalIdDb;
	}

	public String getUrlTYC() {
		return urlTYC;
	}

	public Integer getUserType() {
		return userType;
	}

	public String getVersionTYC() {
		return versionTYC;
	}

	/**
	 * Gives every terminal's user the same session value, and does nothing when no merchant list
	 * was parsed. Terminals built by getJsonArrayListTerminal always carry a user, so for parsed
	 * data the inner call reaches a real object.
	 */
	public void setJsession(String jsession) {
		if (this.merchantList != null){
			for (RedCLSMerchantData merchant : this.merchantList) {
				List<RedCLSTerminalData> terminals = merchant.getTerminalList();
				for (RedCLSTerminalData terminal : terminals) {
					terminal.getUser().setJsession(jsession);
				}
			}
		}
	}

	protected void setMerchantList(List<RedCLSMerchantData> merchantList) {
		this.merchantList = merchantList;
	}


	protected void setTerminalIdDb(String terminalIdDb) {
		this.terminalIdDb = terminalIdDb;
	}


	private void setUrlTYC(String urlTYC) {
		this.urlTYC = urlTYC;
	}

	protected void setUserType(Integer userType) {
		this.userType = userType;
	}

	private void setVersionTYC(String versionTYC) {
		this.versionTYC = versionTYC;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer("RedCLSLoginTransLoginResponse{");
		sb.append("context=").append(context);
		sb.append(", terminalIdDb='").append(terminalIdDb).append('\'');
		sb.append(", userType=").append(userType);
		sb.append(", csbList=").append(csbList);
		sb.append(", merchantList=").append(merchantList);
		sb.append(", code=").append(getCode());
		sb.append(", desc=").append(getDesc());
		sb.append('}');
		return sb.toString();
	}

	private Context getContext() {
		return context;
	}

	private void setContext(Context context) {
		this.context = context;
	}

	protected List<String> getCsbList() {
		return csbList;
	}

	/**
	 * Fills the java objects vars with the ones in the JSON
	 * @param jobject
	 */
	@Override
	protected void getDataFromJson(JSONObject jobject) {
		// Runs the parent first so code and description are filled before the login-specific
		// fields.
		super.getDataFromJson(jobject);
		String userTypeS;
		// Each field is overwritten only when its key is present, so a partial JSON keeps the
		// defaults for everything else.
		if (jobject.has(TERMINAL_ID_DB)){
			setTerminalIdDb(RedCLSJSONParser.getJsonString(jobject, TERMINAL_ID_DB));
		}
		if (jobject.has(MERCHANT_LIST)) {
			// This can return null if reading the key throws, which leaves merchantList null just
			// as if the key were absent.
			List<RedCLSMerchantData> terminalListAux = getJsonArrayListMerchant(jobject, MERCHANT_LIST);
			setMerchantList(terminalListAux);
		}
		if (jobject.has(TYC_URL_DB)) {
			setUrlTYC(RedCLSJSONParser.getJsonString(jobject, TYC_URL_DB));
		}
		if (jobject.has(TYC_VERSION_ID_DB)) {
			setVersionTYC(RedCLSJSONParser.getJsonString(jobject, TYC_VERSION_ID_DB));
		}
		if (jobject.has(USER_TYPE)) {
			userTypeS = RedCLSJSONParser.getJsonString(jobject, USER_TYPE);
			// Values that isNumeric rejects leave userType at -1, while "3" becomes 3.
			if (RedCLSiTPVPCUtils.isNumeric(userTypeS)) {
				setUserType(Integer.parseInt(userTypeS));
			}
		}
	}

	/**
	 * Builds a small JSON holding only code and desc. With org.json, putting a null value removes
	 * the key, so a null desc yields no "desc" entry. A put failure is swallowed and the partly
	 * filled object is still returned.
	 */
	public JSONObject getJSonFronDataError() {
		JSONObject jobject = new JSONObject();
		try {
			jobject.put("code", getCode());
			jobject.put("desc", getDesc());
		} catch (JSONException ignored) {
		}
		return jobject;
	}

	/**
	 * Returns an empty list when the key is missing, null only when reading the key throws, and
	 * otherwise one RedCLSMerchantData per array entry, in array order.
	 */
	protected List<RedCLSMerchantData> getJsonArrayListMerchant(JSONObject jobject, String key) {
		List<RedCLSMerchantData> jsonArrayListElement = new ArrayList<>();
		try {
			if (!jobject.has(key)) {
				return jsonArrayListElement;
			}
			if (jobject.get(key) == null) {
				return jsonArrayListElement;
			}
		} catch (JSONException e) {
			Log.e(TAG,"Exception parsing the JSON - MerchantList",e);
			return null;
		}
		// Parse errors inside the list keep the merchants read so far
		try {
			// If the value is not a JSON array this throws, and the empty list is returned.
			JSONArray jsonArray = jobject.getJSONArray(key);
			String merchantKey;
			List<RedCLSTerminalData> merchantListAux;
			for (int i = 0; i < jsonArray.length(); i++) {
				merchantKey = RedCLSJSONParser.getJsonString(jsonArray.getJSONObject(i),MERCHANT_MERCHANT_KEY);
				merchantListAux = getJsonArrayListTerminal(jsonArray.getJSONObject(i), TERMINAL_LIST, merchantKey);
				String completeName = RedCLSJSONParser.getJsonString(jsonArray.getJSONObject(i), MERCHANT_NAME_COMPLETE);
				String reducedName = RedCLSJSONParser.getJsonString(jsonArray.getJSONObject(i), MERCHANT_NAME_REDUCED);
				// Boolean.valueOf yields true only for "true" in any letter case; any other text,
				// or a null string, gives false.
				boolean tycAccepted = Boolean.valueOf(RedCLSJSONParser.getJsonString(jsonArray.getJSONObject(i), MERCHANT_TYC_ACCEPTED));
				// The full constructor needs both names. If either is null, for example when only
				// nombreOficial is present, the merchant is built without names and without
				// merchantKey.
				if (completeName != null && reducedName != null) {
					jsonArrayListElement.add(new RedCLSMerchantData("", null, merchantListAux, completeName, reducedName, merchantKey, tycAccepted));
				} else {
					jsonArrayListElement.add(new RedCLSMerchantData("", null, merchantListAux, tycAccepted));
				}
			}
		} catch (JSONException ignored) {
		}
		return jsonArrayListElement;
	}

	/**
	 * Builds one RedCLSTerminalData per entry of the terminal array. A missing key or non-array
	 * value is logged and yields an empty list, and an error on entry i keeps terminals 0 to i-1.
	 */
	protected List<RedCLSTerminalData> getJsonArrayListTerminal(JSONObject jobject, String key, String merchantKey) {
		List<RedCLSTerminalData> jsonArrayListElement = new ArrayList<>();
		try {
			JSONArray jsonArray = jobject.getJSONArray(key);
			for (int i = 0; i < jsonArray.length(); i++) {
				String fuc = RedCLSJSONParser.getJsonString(jsonArray.getJSONObject(i), FUC);
				String model = RedCLSJSONParser.getJsonString(jsonArray.getJSONObject(i), MODEL);
				String city = RedCLSJSONParser.getJsonString(jsonArray.getJSONObject(i), CITY);
				String logkey = RedCLSJSONParser.getJsonString(jsonArray.getJSONObject(i), LOGKEY);
				Integer currency = RedCLSJSONParser.getJsonInt(jsonArray.getJSONObject(i), CURRENCY);
				String tpvType = RedCLSJSONParser.getJsonString(jsonArray.getJSONObject(i), TPV_TYPE);
				String pinpadType = RedCLSJSONParser.getJsonString(jsonArray.getJSONObject(i), PINPAD_TYPE);
				String serNum = RedCLSJSONParser.getJsonString(jsonArray.getJSONObject(i), SERNUM);

				ArrayList<String> services = RedCLSJSONParser.getJsonArrayListString(jsonArray.getJSONObject(i), SERVICES_MERCHANT);
				String nserie = RedCLSJSONParser.getJsonString(jsonArray.getJSONObject(i), N_SERIE);

				String terminal = RedCLSJSONParser.getJsonString(jsonArray.getJSONObject(i), TERMINAL);
				String fabr = RedCLSJSONParser.getJsonString(jsonArray.getJSONObject(i), MANUFACTURER);
				String nomCom = RedCLSJSONParser.getJsonString(jsonArray.getJSONObject(i), MERCHANT_NAME);
				Integer tipo = RedCLSJSONParser.getJsonInt(jsonArray.getJSONObject(i), TYPE);
				String csb = RedCLSJSONParser.getJsonString(jsonArray.getJSONObject(i), CSB);
				String merchant = RedCLSJSONParser.getJsonString(jsonArray.getJSONObject(i), MERCHANT_KEY);
				String currencyCode = RedCLSJSONParser.getJsonString(jsonArray.getJSONObject(i), CURRENCY_CODE);
				String bluetoothId = RedCLSJSONParser.getJsonString(jsonArray.getJSONObject(i),BLUETOOTH_ID);
				// Each terminal gets its own user, built from the stored context and that
				// terminal's fuc; setJsession later updates these users.
				RedCLSUser user = new RedCLSUser(context, fuc);
				// merchantKey comes from the enclosing merchant entry, while merchant is the
				// terminal's own claveCom value.
				RedCLSTerminalData data = new RedCLSTerminalData(fuc, model, city, logkey,
						currency, tpvType, pinpadType, serNum, services, nserie, terminal, fabr, nomCom,
						tipo, csb, merchant, currencyCode, bluetoothId, "", user, merchantKey);
				jsonArrayListElement.add(data);
			}
		} catch (JSONException e) {
			Log.e(TAG,"Exception parsing the JSON - TerminalList",e);
		}
		return jsonArrayListElement;
	}
}
