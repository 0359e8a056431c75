/*
 * Wraps a category query request. A constructor fills a ConsultaCategoriaDTO payload from the
 * merchant code and category parameters. errorIsParametersValid checks the merchant code and,
 * outside the CODIGO_ACTIVADO login state, the user's activation code and signature. generateJSON
 * signs a caller-supplied message and serialises it with Gson. The stored context and terminalData
 * feed both methods, and later setter calls do not refresh the payload.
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
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.BackupException;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.ConsultaCategoriaDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.MensajeDTO;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.CifradoUtil;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.LTPreferences;

public class RedCLSConsultaCategoriasDTO extends RedCLSGenericLibraryData {

    private Context context;

    private RedCLSTerminalData terminalData;
    private String fuc;
    private int idCategoria;
    private int codIdioma;
    private int catPadre;
    /**
     * Built once per constructor; setIdCategoria, setCodIdioma and setCatPadre change only the
     * wrapper fields, not this payload.
     */
    private ConsultaCategoriaDTO consultaCategoriaDTO;

    public RedCLSConsultaCategoriasDTO(Context context, RedCLSTerminalData terminalData, String fuc, int idCategoria, int codIdioma, int catPadre) {
        this.context = context;
        this.terminalData = terminalData;
        this.fuc = fuc;
        this.idCategoria = idCategoria;
        this.codIdioma = codIdioma;
        this.catPadre = catPadre;

        consultaCategoriaDTO = new ConsultaCategoriaDTO();
        consultaCategoriaDTO.setFuc(fuc);
        consultaCategoriaDTO.setIdCategoria(idCategoria);
        consultaCategoriaDTO.setCodIdioma(codIdioma);
        consultaCategoriaDTO.setCatPadre(catPadre);
    }

    /**
     * Short constructor: the payload gets idCategoria 0 and codIdioma 0, while catPadre is never
     * set on it. The wrapper's idCategoria, codIdioma and catPadre all stay at the int default 0.
     */
    public RedCLSConsultaCategoriasDTO(String fuc, RedCLSTerminalData terminalData, Context context) {
        this.fuc = fuc;
        this.terminalData = terminalData;
        this.context = context;

        consultaCategoriaDTO = new ConsultaCategoriaDTO();
        consultaCategoriaDTO.setFuc(fuc);
        consultaCategoriaDTO.setIdCategoria(0);
        consultaCategoriaDTO.setCodIdioma(0);
    }

    /**
     * Returns null when valid. Unlike the sale request, nothing beyond the merchant code and login
     * credentials is checked, so any category, language or parent value passes, negative ones
     * included.
     */
    public BackupException errorIsParametersValid() {

        // Procesamos los parametros
        BackupException backupReturn = null;
        String fuc = getFuc();
        String userActivationCode = null;
        String userSignature = null;

        // A null or empty merchant code is kept and returned at the end, and the credential checks
        // are skipped.
        if (fuc == null || fuc.isEmpty()) {
            backupReturn = new BackupException(BackupErrorType.STATUS_KO_BKP_ERROR_PARAMETROS_FUC);
        } else {
            LoginTransState currentState = RedCLSMerchantConfigurationManager.getCurrentLoginTransState(context);
            // Credentials are checked in order, activation code first and user signature second,
            // so with both missing only the activation code error is reported.
            if (currentState != LoginTransState.CODIGO_ACTIVADO) {
                userActivationCode = terminalData.getUser().getActivationCode(getContext());
                userSignature = terminalData.getUserSignature();

                if (userActivationCode == null || userActivationCode.isEmpty()) {
                    return new BackupException("Parametro incorrecto terminal:userActivationCode", BackupErrorType.STATUS_KO_BKP_ERROR_PARAMETROS_TERMINAL.getErrCode());
                } else if (userSignature == null || userSignature.isEmpty()) {
                    return new BackupException("Parametro incorrecto terminal:userSignature", BackupErrorType.STATUS_KO_BKP_ERROR_PARAMETROS_TERMINAL.getErrCode());
                }
            }
        }
        return backupReturn;
    }

    public String generateJSON(String mensaje) {
        String json = null;
        Gson gson = new Gson();
        MensajeDTO mensajeDTO = new MensajeDTO();

        mensajeDTO.setMensaje(mensaje);

        String dataToSign;
        LoginTransState currentState = RedCLSMerchantConfigurationManager.getCurrentLoginTransState(context);
        // This branch is the reverse of the sale request's: in CODIGO_ACTIVADO only the message is
        // signed, and in any other state the license, device identifier, bundle, activation code
        // and user signature are appended. With the algorithm choice below, activation yields an
        // HMAC of the bare message and any other state a SHA of the extended string.
        if (currentState == LoginTransState.CODIGO_ACTIVADO) {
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
            // The state is read again and the same HMAC-or-SHA choice applies. Any exception
            // leaves json null, and the method then returns null.
            currentState = RedCLSMerchantConfigurationManager.getCurrentLoginTransState(context);
            if (currentState == LoginTransState.CODIGO_ACTIVADO) {
                // Replaces the manager's shared static context with this one; the change outlives
                // the call.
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

    public int getCatPadre() {
        return catPadre;
    }

    public void setCatPadre(int catPadre) {
        this.catPadre = catPadre;
    }

    public int getCodIdioma() {
        return codIdioma;
    }

    public void setCodIdioma(int codIdioma) {
        this.codIdioma = codIdioma;
    }

    public ConsultaCategoriaDTO getConsultaCategoriaDTO() {
        return consultaCategoriaDTO;
    }

    public void setConsultaCategoriaDTO(ConsultaCategoriaDTO consultaCategoriaDTO) {
        this.consultaCategoriaDTO = consultaCategoriaDTO;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    public String getFuc() {
        return fuc;
    }

    public void setFuc(String fuc) {
        this.fuc = fuc;
    }

    public int getIdCategoria() {
        return idCategoria;
    }

    public void setIdCategoria(int idCategoria) {
        this.idCategoria = idCategoria;
    }

    public RedCLSTerminalData getTerminalData() {
        return terminalData;
    }

    public void setTerminalData(RedCLSTerminalData terminalData) {
        this.terminalData = terminalData;
    }
}
