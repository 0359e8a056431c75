/*
 * Wraps a sale registration request. The constructor copies every argument into fields and into an
 * AltaVentaDTO payload. errorIsParametersValid checks the fields in a fixed order and returns the
 * first failure as a BackupException. generateJSON wraps a caller-supplied message string in a
 * MensajeDTO, adds a signature and serialises it with Gson. Both methods read the login state from
 * RedCLSMerchantConfigurationManager through the stored Context, so context and terminalData must
 * be set before either is called. The payload is filled only at construction; later setter calls
 * change only the wrapper's own fields.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync;

import android.content.Context;

import com.google.gson.Gson;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Operative.Managers.RedCLSDateQueryResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSMerchantConfigurationManager;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;
import es.lorlavan.paysys.clientServicesSSM.LoginTransState;
import es.lorlavan.paysys.clientServicesSSM.RedCLSGenericLibraryData;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.AltaVentaDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.BackupException;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.DataProductoVenta;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.MensajeDTO;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.CifradoUtil;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.LTPreferences;

import java.util.List;

public class RedCLSAltaVentaDTO extends RedCLSGenericLibraryData {

    /**
     * Passed to every lookup below of login state, user activation code, device data and cipher
     * preferences, and to the manager's static context before an HMAC signature.
     */
    private Context context;

    private RedCLSTerminalData terminalData;
    private String fuc;
    private int terminal;
    private String order;
    private int tipo;
    private long fechaVenta;
    private char estado;
    private char sistema_procesa;
    private int moneda;
    private double importe_inicial;
    private double importe_sinIva;
    private double descuento;
    private double importe_propina;
    private double importe_final;
    private double latitud;
    private double longitud;
    private List<DataProductoVenta> listaProductos;
    /**
     * Built once in the constructor from the arguments. The field setters below never update it,
     * so values changed after construction reach validation but not this payload, unless
     * setAltaVentaDTO replaces it.
     */
    private AltaVentaDTO altaVentaDTO;

    /**
     * Full constructor: stores all eighteen arguments and copies every sale value, including the
     * net amount, discount, tip and coordinates, into a fresh AltaVentaDTO. Context and
     * terminalData go only to the wrapper, not to the payload.
     */
    public RedCLSAltaVentaDTO(Context context, RedCLSTerminalData terminalData, String fuc, int terminal, String order, int tipo, long fechaVenta, char estado, char sistema_procesa, int moneda, double importe_inicial, double importe_sinIva, double descuento, double importe_propina, double importe_final, double latitud, double longitud, List<DataProductoVenta> listaProductos) {
        this.context = context;
        this.terminalData = terminalData;
        this.fuc = fuc;
        this.terminal = terminal;
        this.order = order;
        this.tipo = tipo;
        this.fechaVenta = fechaVenta;
        this.estado = estado;
        this.sistema_procesa = sistema_procesa;
        this.moneda = moneda;
        this.importe_inicial = importe_inicial;
        this.importe_sinIva = importe_sinIva;
        this.descuento = descuento;
        this.importe_propina = importe_propina;
        this.importe_final = importe_final;
        this.latitud = latitud;
        this.longitud = longitud;
        this.listaProductos = listaProductos;

        altaVentaDTO = new AltaVentaDTO();
        altaVentaDTO.setFuc(fuc);
        altaVentaDTO.setTerminal(terminal);
        altaVentaDTO.setOrder(order);
        altaVentaDTO.setTipo(tipo);
        altaVentaDTO.setFechaVenta(fechaVenta);
        altaVentaDTO.setEstado(estado);
        altaVentaDTO.setSistema_procesa(sistema_procesa);
        altaVentaDTO.setMoneda(moneda);
        altaVentaDTO.setImporte_inicial(importe_inicial);
        altaVentaDTO.setImporte_final(importe_final);
        altaVentaDTO.setListaProductos(listaProductos);
        altaVentaDTO.setImporte_sinIva(importe_sinIva);
        altaVentaDTO.setDescuento(descuento);
        altaVentaDTO.setImporte_propina(importe_propina);
        altaVentaDTO.setLatitud(latitud);
        altaVentaDTO.setLongitud(longitud);
    }

    /**
     * Short constructor without net amount, discount, tip or coordinates. Those wrapper fields
     * keep the double default 0.0, and the matching payload setters are never called, so the
     * payload holds whatever AltaVentaDTO starts with for them.
     */
    public RedCLSAltaVentaDTO(Context context, RedCLSTerminalData terminalData, String fuc, int terminal, String order, int tipo, long fechaVenta, char estado, char sistema_procesa, int moneda, double importe_inicial, double importe_final, List<DataProductoVenta> listaProductos) {
        this.context = context;
        this.terminalData = terminalData;
        this.fuc = fuc;
        this.terminal = terminal;
        this.order = order;
        this.tipo = tipo;
        this.fechaVenta = fechaVenta;
        this.estado = estado;
        this.sistema_procesa = sistema_procesa;
        this.moneda = moneda;
        this.importe_inicial = importe_inicial;
        this.importe_final = importe_final;
        this.listaProductos = listaProductos;

        altaVentaDTO = new AltaVentaDTO();
        altaVentaDTO.setFuc(fuc);
        altaVentaDTO.setTerminal(terminal);
        altaVentaDTO.setOrder(order);
        altaVentaDTO.setTipo(tipo);
        altaVentaDTO.setFechaVenta(fechaVenta);
        altaVentaDTO.setEstado(estado);
        altaVentaDTO.setSistema_procesa(sistema_procesa);
        altaVentaDTO.setMoneda(moneda);
        altaVentaDTO.setImporte_inicial(importe_inicial);
        altaVentaDTO.setImporte_final(importe_final);
        altaVentaDTO.setListaProductos(listaProductos);
    }

    /**
     * Returns null when every check passes, otherwise a BackupException for the first rule that
     * fails. The checks run in a fixed order, so terminal 0 with an empty order reports the
     * terminal error and never the order one. Values are read through the getters, so it is the
     * setter-updated fields that get validated, not the payload.
     */
    public BackupException errorIsParametersValid() {

        // Procesamos los parametros
        BackupException backupReturn = null;
        String fuc = getFuc();
        String userActivationCode = null;
        String userSignature = null;

        // A null or empty merchant code is the one failure kept in backupReturn instead of
        // returned at once. It skips every other check and is returned at the end.
        if (fuc == null || fuc.isEmpty()) {
            backupReturn = new BackupException(BackupErrorType.STATUS_KO_BKP_ERROR_PARAMETROS_FUC);
        } else {
            LoginTransState currentState = RedCLSMerchantConfigurationManager.getCurrentLoginTransState(context);
            // The activation code and user signature are required only when the login state is
            // anything other than CODIGO_ACTIVADO. In that state both checks are skipped and
            // validation goes straight to the sale fields.
            if (currentState != LoginTransState.CODIGO_ACTIVADO) {
                userActivationCode = terminalData.getUser().getActivationCode(getContext());
                userSignature = terminalData.getUserSignature();

                if (userActivationCode == null || userActivationCode.isEmpty()) {
                    return new BackupException("Parametro incorrecto terminal:userActivationCode", BackupErrorType.STATUS_KO_BKP_ERROR_PARAMETROS_TERMINAL.getErrCode());
                } else if (userSignature == null || userSignature.isEmpty()) {
                    return new BackupException("Parametro incorrecto terminal:userSignature", BackupErrorType.STATUS_KO_BKP_ERROR_PARAMETROS_TERMINAL.getErrCode());
                }
            }
            int terminal = getTerminal();
            String order = getOrder();
            int tipo = getTipo();
            char estado = getEstado();
            char sistema_procesa = getSistema_procesa();
            double importe_inicial = getImporte_inicial();
            double importe_final = getImporte_final();
            long fechaVenta = getFechaVenta();
            List<DataProductoVenta> listaProductos = getListaProductos();

            // Numeric limits: terminal and tipo must be at least 1, and fechaVenta must be
            // positive, so a sale date of 0 fails.
            if (terminal < 1) {
                return new BackupException(BackupErrorType.STATUS_KO_BKP_ERROR_PARAMETROS_TERMINAL);
            } else if (order.isEmpty()) {
                return new BackupException(BackupErrorType.STATUS_KO_BKP_ERROR_PARAMETROS_ORDER);
            } else if (tipo < 1) {
                return new BackupException(BackupErrorType.STATUS_KO_BKP_ERROR_PARAMETROS_TIPO);
            } else if (!Character.isLetter(estado)) {
                return new BackupException(BackupErrorType.STATUS_KO_BKP_ERROR_PARAMETROS_ESTADO);
            } else if (!Character.isDigit(sistema_procesa)) {
                return new BackupException("Error en dato: sistema_procesa", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            } else if (fechaVenta <= 0) {
                return new BackupException(BackupErrorType.STATUS_KO_BKP_ERROR_PARAMETROS_FECHAVENTA);
            } else if (listaProductos.isEmpty()) {
                return new BackupException("Error en dato: listaProductos", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            } else if (importe_inicial == 0) {
                return new BackupException(BackupErrorType.STATUS_KO_BKP_ERROR_PARAMETROS_IMPORTEINICIAL);
            } else if (importe_final == 0) {
                return new BackupException(BackupErrorType.STATUS_KO_BKP_ERROR_PARAMETROS_IMPORTEFINAL);
            }
        }
        return backupReturn;
    }

    /**
     * Builds the signed envelope: mensaje goes in unchanged, a signature is added as firma, and
     * Gson serialises both. If signing or serialising throws, the catch leaves json unset and the
     * method returns null.
     */
    public String generateJSON(String mensaje) {
        String json = null;
        Gson gson = new Gson();
        MensajeDTO mensajeDTO = new MensajeDTO();

        mensajeDTO.setMensaje(mensaje);

        String dataToSign;

        LoginTransState currentState = RedCLSMerchantConfigurationManager.getCurrentLoginTransState(context);
        // In this class, when the state is not CODIGO_ACTIVADO the message alone is signed. When
        // it is, the app license, device identifier, app bundle, activation code and user
        // signature are appended in that order with no separator, so any null among them is
        // concatenated as the text "null".
        if (currentState != LoginTransState.CODIGO_ACTIVADO) {
            dataToSign = mensajeDTO.getMensaje();
        } else {
            String appLicense = RedCLSConfigurationLibrary.getAppLicense();
            String dispositiveIdentifier = terminalData.getUser().getUniqueDispositiveIdentifier(getContext());
            String appBundle = terminalData.getUser().getAppBundle(getContext());
            String userActivationCode = terminalData.getUser().getActivationCode(getContext());
            String userSignature = terminalData.getUserSignature();

            dataToSign = mensajeDTO.getMensaje() + appLicense + dispositiveIdentifier + appBundle + userActivationCode + userSignature;
        }

        String signature;
        try {
            // The login state is read again and picks the algorithm: CODIGO_ACTIVADO uses an HMAC
            // keyed with the cipher from LTPreferences, and any other state uses
            // BackupCommonUtils.SHA. Combined with the branch above, activation gives an HMAC of
            // the extended string and any other state a SHA of the bare message.
            currentState = RedCLSMerchantConfigurationManager.getCurrentLoginTransState(context);
            if (currentState == LoginTransState.CODIGO_ACTIVADO) {
                // Overwrites the manager's shared static context with this instance's context
                // before the HMAC runs. The assignment persists after this call and is seen by
                // every user of that static field.
                RedCLSMerchantConfigurationManager.context = context;
                signature = CifradoUtil.firmaDatosHMAC(dataToSign, LTPreferences.getInstance(context).getCipher());
            } else {
                signature = BackupCommonUtils.SHA(dataToSign);
            }

            mensajeDTO.setFirma(signature);
            json = gson.toJson(mensajeDTO);
        } catch (Exception e) {
            RedCLSDateQueryResponse response = new RedCLSDateQueryResponse(new RedCLSProcesoErroneoException(e, "Error in encryption signatura", 1008));
        }
        return json;
    }

    @Override
    public String generateXML() {
        return null;
    }

    public AltaVentaDTO getAltaVentaDTO() {
        return altaVentaDTO;
    }

    public void setAltaVentaDTO(AltaVentaDTO altaVentaDTO) {
        this.altaVentaDTO = altaVentaDTO;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    public double getDescuento() {
        return descuento;
    }

    public void setDescuento(double descuento) {
        this.descuento = descuento;
    }

    public char getEstado() {
        return estado;
    }

    public void setEstado(char estado) {
        this.estado = estado;
    }

    public long getFechaVenta() {
        return fechaVenta;
    }

    public void setFechaVenta(long fechaVenta) {
        this.fechaVenta = fechaVenta;
    }

    public String getFuc() {
        return fuc;
    }

    public void setFuc(String fuc) {
        this.fuc = fuc;
    }

    public double getImporte_final() {
        return importe_final;
    }

    public void setImporte_final(double importe_final) {
        this.importe_final = importe_final;
    }

    public double getImporte_inicial() {
        return importe_inicial;
    }

    public void setImporte_inicial(double importe_inicial) {
        this.importe_inicial = importe_inicial;
    }

    public double getImporte_propina() {
        return importe_propina;
    }

    public void setImporte_propina(double importe_propina) {
        this.importe_propina = importe_propina;
    }

    public double getImporte_sinIva() {
        return importe_sinIva;
    }

    public void setImporte_sinIva(double importe_sinIva) {
        this.importe_sinIva = importe_sinIva;
    }

    public double getLatitud() {
        return latitud;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public List<DataProductoVenta> getListaProductos() {
        return listaProductos;
    }

    public void setListaProductos(List<DataProductoVenta> listaProductos) {
        this.listaProductos = listaProductos;
    }

    public double getLongitud() {
        return longitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    public int getMoneda() {
        return moneda;
    }

    public void setMoneda(int moneda) {
        this.moneda = moneda;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public char getSistema_procesa() {
        return sistema_procesa;
    }

    public void setSistema_procesa(char sistema_procesa) {
        this.sistema_procesa = sistema_procesa;
    }

    public int getTerminal() {
        return terminal;
    }

    public void setTerminal(int terminal) {
        this.terminal = terminal;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public RedCLSTerminalData getTerminalData() {
        return terminalData;
    }

    public void setTerminalData(RedCLSTerminalData terminalData) {
        this.terminalData = terminalData;
    }
}
