package es.lorlavan.paysys.clientServicesSSM;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSCifradoUtil;
import es.lorlavan.paysys.Utils.RedCLSJSONParser;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransLoginResponse;
import es.lorlavan.paysys.iTPVPC.RedCLSiTPVPCUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase que representa la respuesta a una petición de login.
 *
 * <p>Su estructura es.:</p>
 * <p>
 * Parcel Data: <br/>
 * -----------<br/>
 * user<br/>
 * pwd<br/>
 * terminalIdDb<br/>
 * versionTYC<br/>
 * urlTYC<br/>
 * daysExpire<br/>
 * userType<br/>
 * csbList<br/>
 * <p>
 * merchantList (List of Merchants){<br/>
 * fuc<br/>
 * services (List of Services)<br/>
 * terminalList(<br/>
 * fuc<br/>
 * model<br/>
 * city<br/>
 * logKey<br/>
 * currency<br/>
 * typeTPV<br/>
 * typePInPad<br/>
 * serNum<br/>
 * services (List of Services)<br/>
 * n_serie<br/>
 * terminal<br/>
 * manufacturer<br/>
 * merchantName<br/>
 * type<br/>
 * csb<br/>
 * merchantKey<br/>
 * currency code<br/>
 * mac bluetooth<br/>
 * user<br/>
 * )<br/>
 * merchantNameOfficial<br/>
 * merchantNameReduced<br/>
 * merchantKey<br/>
 * merchantTycAccepted<br/>
 * }
 */
public class RedCLSLoginSsmResponse extends RedCLSGenericLibraryResponse implements
        Parcelable {
    /**
     * Private identifier fo the Tag Used in the logs messages
     */
    private static final String TAG = "RedCLSLoginSsmResponse";

    /**
     * User type identifier for merchant users
     */
    public static final int MERCHANT_USER = 2;

    /**
     * User type identifier for terminal users
     */
    public static final int TERMINAL_USER = 3;

    /**
     * Parceleable definition attribute
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public RedCLSLoginSsmResponse createFromParcel(Parcel parcel) {
            return new RedCLSLoginSsmResponse(parcel);
        }

        @Override
        public RedCLSLoginSsmResponse[] newArray(int size) {
            return new RedCLSLoginSsmResponse[size];
        }
    };
    /**
     * Private Identifier for the "claveLog" Terminal
     */
    private static final String LOGKEY = "claveLog";
    /**
     * Private Identifier for the "fuc" Terminal
     */
    private static final String FUC = "fuc";
    /**
     * Private Identifier for the "model" Terminal
     */
    private static final String MODEL = "model";
    /**
     * Private Identifier for the "ciudad" Terminal
     */
    private static final String CITY = "ciudad";
    /**
     * Private Identifier for the "moneda" Terminal
     */
    private static final String CURRENCY = "moneda";
    /**
     * Private Identifier for the "tipoTpv" Terminal
     */
    private static final String TPV_TYPE = "tipoTpv";
    /**
     * Private Identifier for the "tipoPinPad" Terminal
     */
    private static final String PINPAD_TYPE = "tipoPinPad";
    /**
     * Private Identifier for the "serNum" Terminal
     */
    private static final String SERNUM = "serNum";
    /**
     * Private Identifier for the "servicios" Terminal
     */
    private static final String SERVICES = "servicios";
    /**
     * Private Identifier for the "n_serie" Terminal
     */
    private static final String N_SERIE = "n_serie";
    /**
     * Private Identifier for the "terminal" Terminal
     */
    private static final String TERMINAL = "terminal";
    /**
     * Private Identifier for the "fabr" Terminal
     */
    private static final String MANUFACTURER = "fabr";
    /**
     * Private Identifier for the "nomCom" Terminal
     */
    private static final String MERCHANT_NAME = "nomCom";
    /**
     * Private Identifier for the "tipo" Terminal
     */
    private static final String TYPE = "tipo";
    /**
     * Private Identifier for the "csb" Terminal
     */
    private static final String CSB = "csb";
    /**
     * Private Identifier for the "claveCom" Terminal
     */
    private static final String MERCHANT_KEY = "claveCom";
    /**
     * Private Identifier for the "cod_moneda" Terminal
     */
    private static final String CURRENCY_CODE = "cod_moneda";
    /**
     * Private Identifier for the "idBluetooth" Terminal
     */
    private static final String BLUETOOTH_ID = "idBluetooth";
    /**
     * Private Identifier for the "versPUP" version of the PUP embedded in the response
     */
    private static final String VERS_PUP = "versPUP";

    /**
     * Private Identifier for the "id" Fuc
     */
    private static final String FUC_MERCHANT = "id";

    /**
     * Private Identifier for the "servicios" Servicios del comercio
     */
    private static final String SERVICES_MERCHANT = "servicios";

    /**
     * Private Identifier for the "nombreOficial" Nombre oficial del comercio
     */
    private static final String MERCHANT_NAME_COMPLETE = "nombreOficial";

    /**
     * Private Identifier for the "nombreReducido" Nombre reducado del comercio
     */
    private static final String MERCHANT_NAME_REDUCED = "nombreReducido";

    /**
     * Private Identifier for the "terminosAceptados" Terminos aceptados
     */
    private static final String MERCHANT_TYC_ACCEPTED = "terminosAceptados";

    /**
     * Private Identifier for the "claveComercio" Clave de codificacion del comercio
     */
    private static final String MERCHANT_MERCHANT_KEY = "claveComercio";

    /*****************************************
     ** LOGIN VERSION 1 PARAMETERS
     *****************************************/
    /**
     * Private Identifier for the "diasCad" Days of expiration
     */
    private static final String DAYS_EXPIRE = "diasCad";
    /**
     * Private Identifier for the "tipoUsuario" User type
     */
    private static final String USER_TYPE = "tipoUsuario";
    /**
     * Private Identifier for the "terminalId" Terminal identifier
     */
    private static final String TERMINAL_ID_DB = "terminalId";
    /**
     * Private Identifier for the "versionTYC" Terms and conditions version
     */
    private static final String TYC_VERSION_ID_DB = "versionTYC";
    /**
     * Private Identifier for the "urlTYC" Terms and conditions URL
     */
    private static final String TYC_URL_DB = "urlTYC";

    /*****************************************
     ** LOGIN VERSION 1 PARAMETERS
     *****************************************/
    private static final String CSB_LIST = "listaCsb";
    private static final String TERMINAL_LIST = "listaTerm";
    private static final String MERCHANT_LIST = "listaComercios";

    /** Attribute User */
    private String user = "";

    /** Attribute Password */
    private String pwd = "";

    /** Android Context */
    private Context context = null;

    /**
     * Attribute "terminalIdDb"
     * <p>
     * <i>from version 1 of the JSON response of the Login</i>
     */
    private String terminalIdDb = "";

    /**
     * Attribute "daysExpire"
     * <p>
     * <i>from version 1 of the JSON response of the Login</i>
     */
    private Integer daysExpire = -1;

    /**
     * Attribute "userType"
     * <p>
     * <i>from version 1 of the JSON response of the Login</i>
     */
    private Integer userType = -1;

    /**
     * Attribute List of CSB Array
     * <p>
     * <i>from version 1 of the JSON response of the Login</i>
     */
    private List<String> csbList = null;

    /**
     * Attribute List of Merchants
     * <p>
     * <i>from version 1 of the JSON response of the Login</i>
     */
    private List<RedCLSMerchantData> merchantList = null;

    /**
     * Codigo Version Terminos y Condiciones
     */
    private String versionTYC;
    /**
     * Url donde estan los Terminos y Condiciones
     */
    private String urlTYC;

    /******************************************************************************************
     * N U E V A S   L I B R E R I A S   T R A N S P A R E N T E S   J A V A   L O G I N
     ******************************************************************************************/
    /**
     * Constructor sin parametros para la instanciacion de los resultados en una Clase
     */
    public RedCLSLoginSsmResponse() {
        super();
    }

    /**
     * Constructor para la obtencion de los datos del Login.
     *
     * @param user    Usuario Con el que se realiza la verificacion
     * @param pwd     Password de Codificacion Empleada en el proceso
     * @param context Contexto de la Aplicación Android
     */
    protected RedCLSLoginSsmResponse(String pwd, Context context, String user) {
        super();
        setPwd(pwd);
        setContext(context);
        setUser(user);
    }

    /**
     * Constructor de la clase RedCLSLoginSsmResponse a partir de una excepcion de proceso erroneo.
     */
    public RedCLSLoginSsmResponse(RedCLSProcesoErroneoException rce) {
        setCode(rce.getErrorCode());
        setDesc(rce.getMsgReturn());
    }

    /**
     * Constructor de la clase RedCLSLoginSsmResponse a partir de los datos de un terminal.
     */
    public RedCLSLoginSsmResponse(RedCLSTerminalData rctd, String clavePp) {
        this.merchantList = new ArrayList<RedCLSMerchantData>();
        List<RedCLSTerminalData> terminalList = new ArrayList<RedCLSTerminalData>();
        // Generamos su terminal relacionado
        terminalList.add(rctd);
        // Generamos el comercio relacionado con el nombre generico del terminal
        RedCLSMerchantData rcmd = new RedCLSMerchantData(rctd.getFuc(), null, terminalList, rctd.getMerchantName(),
                rctd.getMerchantName(), clavePp, false);
        this.merchantList.add(rcmd);
        // Contestamos todo de calle con un codigo OK
        setCode(0);
        setDesc("Operación realizada correctamente");
    }

    /**
     * Constructor de la clase RedCLSLoginSsmResponse a partir de la respuesta del login transparente.
     */
    public RedCLSLoginSsmResponse(RedCLSLoginTransLoginResponse loginTransResponse) {
        this.terminalIdDb = loginTransResponse.getTerminalIdDb();
        this.versionTYC = loginTransResponse.getVersionTYC();
        this.urlTYC = loginTransResponse.getUrlTYC();
        this.userType = loginTransResponse.getUserType();
        this.merchantList = loginTransResponse.getMerchantList();
    }

    /******************************************************************************************
     * M E T O D O S   G E N E R I C O S
     ******************************************************************************************/

    /**
     * Metodo para obtener los datos de la respuesta con un JSON
     *
     * @param jLoginResponse JSON que contiene los datos de la respuesta del login.
     */
    @Override
    protected void getDataFromJson(JSONObject jLoginResponse) {

        // Primero obtiene los datos comunes a todas las versiones del JSON de respuesta del Login de los Servicios
        // Web.
        super.getDataFromJson(jLoginResponse);


        // A continuación se obtienen los datos específicos de la versión 1 del JSON de respuesta del Login de
        // los Servicios Web
        try {
            // Identificador único del terminal existente en la base de datos de los servicios Web de Client
            // Services SSM
            setTerminalIdDb(RedCLSJSONParser.getJsonString(jLoginResponse, TERMINAL_ID_DB));
            // Días de expiración de las claves de codificación del terminal
            setDaysExpire(RedCLSJSONParser.getJsonInt(jLoginResponse, DAYS_EXPIRE));
            // Lista de los CSB del terminal.
            if (jLoginResponse.has(CSB_LIST)) {
                if (jLoginResponse.get(CSB_LIST) != null) {
                    ArrayList<String> csbList = RedCLSJSONParser.getJsonArrayListString(jLoginResponse, CSB_LIST);
                    setCsbList(csbList);
                }
            }
            // Se obtiene la listas de comercios.
            if (jLoginResponse.has(MERCHANT_LIST)) {
                List<RedCLSMerchantData> listMerchants =
                        getJsonArrayListMerchant(jLoginResponse, MERCHANT_LIST);
                setMerchantList(listMerchants);
            }

            // Url donde se encuentran los Terminos y Condiciones de la versión y del tipo de terminal
            setUrlTYC(RedCLSJSONParser.getJsonString(jLoginResponse, TYC_URL_DB));
            // Version de la de los Terminos y Condiciones de la versión y del tipo de terminal
            setVersionTYC(RedCLSJSONParser.getJsonString(jLoginResponse, TYC_VERSION_ID_DB));

            // Tipo de Usuario
            Object obj = jLoginResponse.get(USER_TYPE);
            if (obj instanceof Integer) {
                setUserType(RedCLSJSONParser.getJsonInt(jLoginResponse, USER_TYPE));
            } else if (obj instanceof String) {
                // Obtenemos el valor del objeto para comprobarlo y parsearlo
                String userTypeValue = RedCLSJSONParser.getJsonString(jLoginResponse, USER_TYPE);
                if (RedCLSiTPVPCUtils.isNumeric(userTypeValue)) {
                    setUserType(Integer.parseInt(userTypeValue));
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * Metodo que devuelve el resultado en una cadena de caracteres
     *
     * @return String con los datos de la clase en formato texto.
     */
    public String getStringRepresentation() {
        String strRep = "Expire: " + this.getDaysExpire() + "\nUser Type: " + this.getUserType() + "\nCode: " +
                this.getCode() + "\nDesc: " + this.getDesc() + "\nOperation: " + this.getOperation();
        return strRep;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("RedCLSLoginSsmResponse{");
        sb.append("user='").append(user).append('\'');
        sb.append(", pwd='").append(pwd).append('\'');
        sb.append(", terminalIdDb='").append(terminalIdDb).append('\'');
        sb.append(", daysExpire=").append(daysExpire);
        sb.append(", userType=").append(userType);
        sb.append(", csbList=").append(csbList);
        sb.append(", merchantList=").append(merchantList);
        sb.append(", code=").append(getCode());
        sb.append(", desc=").append(getDesc());
        sb.append('}');
        return sb.toString();
    }

    /******************************************************************************************
     * M E T O D O S   I N T E R N O S   E S P E C I F I C O S
     ******************************************************************************************/

    /**
     * Metodo para tranformar un JSON en una lista de objetos de tipo Merchant.<br/>
     * El formato del JSON que se envía es...
     *
     * @param jObj       JSON con el arrya de Merchants a convertir
     * @param nMerchants Cabecera del JSON para identificar el array
     * @return Objecto Lista con el Array de Merchants creado a partir del JSON.
     */
    private List<RedCLSMerchantData> getJsonArrayListMerchant(JSONObject jObj, String nMerchants) {

        List<RedCLSMerchantData> mdl = new ArrayList<RedCLSMerchantData>();

        try {
            // Obtiene el array concatenado
            JSONArray tData = jObj.getJSONArray(nMerchants);
            // Recorre el JSONObject y fabrica el array con los terminales
            // correspondientes al merchant
            for (int i = 0; i < tData.length(); i++) {

                String cPpMerchant = this.processMerchantKey(RedCLSJSONParser.getJsonString(
                        tData.getJSONObject(i), RedCLSLoginSsmResponse.MERCHANT_MERCHANT_KEY));
                String fuc = RedCLSJSONParser.getJsonString(tData.getJSONObject(i),
                        RedCLSLoginSsmResponse.FUC_MERCHANT);
                ArrayList<String> servicios = RedCLSJSONParser.getJsonArrayListString(tData.getJSONObject(i),
                        RedCLSLoginSsmResponse.SERVICES_MERCHANT);

                // El JSON debe ser decodificado por terminal
                List<RedCLSTerminalData> mdln = this.getJsonArrayListTerminal(tData.getJSONObject(i),
                        RedCLSLoginSsmResponse.TERMINAL_LIST, cPpMerchant);

                String merchantName = RedCLSJSONParser.getJsonString(tData.getJSONObject(i),
                        RedCLSLoginSsmResponse.MERCHANT_NAME_COMPLETE);
                String merchantNameReduced = RedCLSJSONParser.getJsonString(tData.getJSONObject(i),
                        RedCLSLoginSsmResponse.MERCHANT_NAME_REDUCED);

                boolean mta = Boolean.valueOf(RedCLSJSONParser.getJsonString(tData.getJSONObject(i),
                        RedCLSLoginSsmResponse.MERCHANT_TYC_ACCEPTED));

                RedCLSMerchantData mdl_i;

                if ((merchantName != null) && (merchantNameReduced != null) && (cPpMerchant != null)) {
                    mdl_i = new RedCLSMerchantData(fuc, servicios, mdln, merchantName, merchantNameReduced,
                            cPpMerchant, mta);
                } else {
                    mdl_i = new RedCLSMerchantData(fuc, servicios, mdln, mta);
                }
                mdl.add(mdl_i);
            }

        } catch (JSONException je) {
            mdl = null;
        }

        return mdl;
    }

    /**
     * Metodo para tranformar un JSON en una lista de objetos de tipo Terminal.<br/>
     * El formato del JSON que se envía es...
     *
     * @param jObj       JSON con el arrya de Terminales a convertir
     * @param nTerminals Cabecera del JSON para identificar el array
     * @param clavePP    Clave de cifrado de pin-pad
     * @return Objecto Lista con el Array de Terminales creado a nartir del JSON.
     */
    private List<RedCLSTerminalData> getJsonArrayListTerminal(JSONObject jObj, String nTerminals, String clavePP) {

        List<RedCLSTerminalData> tdl =
                new ArrayList<RedCLSTerminalData>();

        try {
            // Obtiene el array concatenado
            JSONArray tData = jObj.getJSONArray(nTerminals);

            // Recorre el JSONObject y fabrica el array con los terminales
            // correspondientes al merchant
            for (int i = 0; i < tData.length(); i++) {

                // Datos comunes
                String fuc = RedCLSJSONParser.getJsonString(tData.getJSONObject(i),
                        RedCLSLoginSsmResponse.FUC);
                String model = RedCLSJSONParser.getJsonString(tData.getJSONObject(i),
                        RedCLSLoginSsmResponse.MODEL);
                String city = RedCLSJSONParser.getJsonString(tData.getJSONObject(i),
                        RedCLSLoginSsmResponse.CITY);
                String logKey = RedCLSJSONParser.getJsonString(tData.getJSONObject(i),
                        RedCLSLoginSsmResponse.LOGKEY);
                Integer currency = RedCLSJSONParser.getJsonInt(tData.getJSONObject(i),
                        RedCLSLoginSsmResponse.CURRENCY);
                String typeTPV = RedCLSJSONParser.getJsonString(tData.getJSONObject(i),
                        RedCLSLoginSsmResponse.TPV_TYPE);
                String typePInPad = RedCLSJSONParser.getJsonString(tData.getJSONObject(i),
                        RedCLSLoginSsmResponse.PINPAD_TYPE);
                String serNum = RedCLSJSONParser.getJsonString(tData.getJSONObject(i),
                        RedCLSLoginSsmResponse.SERNUM);
                ArrayList<String> serServicios = RedCLSJSONParser.getJsonArrayListString(
                        tData.getJSONObject(i), RedCLSLoginSsmResponse.SERVICES);
                String n_serie = RedCLSJSONParser.getJsonString(tData.getJSONObject(i),
                        RedCLSLoginSsmResponse.N_SERIE);
                String terminal = RedCLSJSONParser.getJsonString(tData.getJSONObject(i),
                        RedCLSLoginSsmResponse.TERMINAL);
                String manufacturer = RedCLSJSONParser.getJsonString(tData.getJSONObject(i),
                        RedCLSLoginSsmResponse.MANUFACTURER);
                String merchantName = RedCLSJSONParser.getJsonString(tData.getJSONObject(i),
                        RedCLSLoginSsmResponse.MERCHANT_NAME);
                Integer type = RedCLSJSONParser.getJsonInt(tData.getJSONObject(i),
                        RedCLSLoginSsmResponse.TYPE);
                String csb = RedCLSJSONParser.getJsonString(tData.getJSONObject(i),
                        RedCLSLoginSsmResponse.CSB);
                String merchantKey = this.processMerchantKey(RedCLSJSONParser.getJsonString(tData.getJSONObject(i),
                        RedCLSLoginSsmResponse.MERCHANT_KEY));
                String currencyCode = RedCLSJSONParser.getJsonString(tData.getJSONObject(i),
                        RedCLSLoginSsmResponse.CURRENCY_CODE);
                String macBTD = RedCLSJSONParser.getJsonString(tData.getJSONObject(i),
                        RedCLSLoginSsmResponse.BLUETOOTH_ID);

                RedCLSUser user = new RedCLSUser(this.context, this.getUser());

                RedCLSTerminalData tdli = new RedCLSTerminalData(fuc, model, city, logKey,
                        currency, typeTPV, typePInPad, serNum, serServicios,
                        n_serie, terminal, manufacturer, merchantName, type,
                        csb, merchantKey, currencyCode, macBTD, this.getPwd(), user, clavePP);

                tdl.add(tdli);
            }
        } catch (JSONException je) {
            Log.e(RedCLSLoginSsmResponse.TAG,
                    "Exception parsing the JSON - TerminalList", je);
        }
        return tdl;
    }

    /**
     * Metodo para la tranformación de la clave de comercio cifrada en claro.
     *
     * @param merchantKey Clave de comercio cifrada.
     * @return String con la clave de comercio en claro.
     */
    private String processMerchantKey(String merchantKey) {
        // Doble codificacion de las claves
        String ret = RedCLSCifradoUtil.decipherTdes(
                merchantKey,
                RedCLSConfigurationLibrary.getAppLicense() + RedCLSClientServicesSSMUtils.getUniqueDispotiveIdentifier(getContext()) +
                        RedCLSClientServicesSSMUtils.getAppBundle(getContext()) +
                        RedCLSUserInfoManager.getInfo(getContext(), getUser()).getCodAct() + this.getPwd());
        return ret;
    }

    /*****************************************
     ** SETTER METHODS
     *****************************************/

    /**
     * @param pwd
     */
    private void setPwd(String pwd) {
        this.pwd = pwd;
    }

    /**
     * @param user
     */
    private void setUser(String user) {
        this.user = user;
    }

    protected void setJsession(String jsession) {
        if (this.merchantList != null) {
            for (RedCLSMerchantData merchant : this.merchantList) {
                for (RedCLSTerminalData terminal : merchant.getTerminalList()) {
                    terminal.getUser().setJsession(jsession);
                }
            }
        }
    }

    /**
     * @param context
     */
    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * @param daysExpire
     */
    protected void setDaysExpire(Integer daysExpire) {
        this.daysExpire = daysExpire;
    }

    /**
     * @param TerminalList
     */
    protected void setMerchantList(List<RedCLSMerchantData> TerminalList) {
        this.merchantList = TerminalList;
    }

    /**
     * @param terminalIdDb
     */
    protected void setTerminalIdDb(String terminalIdDb) {
        this.terminalIdDb = terminalIdDb;
    }

    /**
     * @param tycVersion
     */
    private void setVersionTYC(String tycVersion) {
        this.versionTYC = tycVersion;
    }

    protected void setCsbList(ArrayList<String> stringArray) {
        this.csbList = stringArray;
    }

    /**
     * @param tycUrl
     */
    private void setUrlTYC(String tycUrl) {
        this.urlTYC = tycUrl;
    }

    /**
     * @param user_type
     */
    protected void setUserType(Integer user_type) {
        this.userType = user_type;
    }

    /*****************************************
     ** INNER GETTER METHODS
     *****************************************/

    /**
     * @return Context
     */
    private Context getContext() {
        return context;
    }

    /**
     * @return String
     */
    private String getUser() {
        return user;
    }

    /**
     * @return String
     */
    protected String getPwd() {
        return pwd;
    }

    /*****************************************
     ** PUBLIC GETTER METHODS
     *****************************************/

    /**
     * @return Integer
     */
    public Integer getDaysExpire() {
        return daysExpire;
    }

    /**
     * @return List
     */
    public List<RedCLSMerchantData> getMerchantList() {
        return merchantList;
    }

    /**
     * @return Integer
     */
    public Integer getUserType() {
        return userType;
    }

    /**
     * @return String
     */
    public String getVersionTYC() {
        return versionTYC;
    }

    /**
     * @return String
     */
    public String getUrlTYC() {
        return urlTYC;
    }

    /**
     * @return String
     */
    protected String getTerminalIdDb() {
        return terminalIdDb;
    }

    /**
     * @return List
     */
    protected List<String> getCsbList() {
        return csbList;
    }

    /*****************************************
     ** INHERIT GETTER METHODS
     *****************************************/

    /**
     * No special contents; always 0
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the response data to the Parcel
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{this.user, this.pwd, this.terminalIdDb, this.versionTYC, this.urlTYC});
        dest.writeIntArray(new int[]{this.daysExpire, this.userType});

        dest.writeList(this.csbList);
        dest.writeList(this.merchantList);
    }

    /**
     * Constructor for Parcelable
     *
     * @param p
     */
    public RedCLSLoginSsmResponse(Parcel p) {
        String[] aS = new String[5];
        p.readStringArray(aS);
        this.user = aS[0];
        this.pwd = aS[1];
        this.terminalIdDb = aS[2];
        this.versionTYC = aS[3];
        this.urlTYC = aS[4];

        int[] aI = new int[2];
        p.readIntArray(aI);
        this.daysExpire = aI[0];
        this.userType = aI[1];

        this.csbList = p.readArrayList(String.class.getClassLoader());

        List<RedCLSMerchantData> TerminalList =
                new ArrayList<RedCLSMerchantData>();
        p.readList(TerminalList, RedCLSMerchantData.class.getClassLoader());
        this.merchantList = TerminalList;
    }
}
