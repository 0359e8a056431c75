/*
 * Wraps a VAT query request by country code. Each constructor stores codPais and builds a
 * ConsultaIvaDTO payload carrying it. errorIsParametersValid rejects only negative codes, and
 * generateJSON wraps a message in a MensajeDTO without any signature.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync;

import android.content.Context;

import com.google.gson.Gson;

import es.lorlavan.paysys.clientServicesSSM.RedCLSGenericLibraryData;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.BackupException;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.ConsultaIvaDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.MensajeDTO;

public class RedCLSConsultaIvaDTO extends RedCLSGenericLibraryData {

    private Context context;

    private int codPais;
    private ConsultaIvaDTO consultaIvaDTO;

    /**
     * Constructors without a codPais use 0, and those without a context leave it null. No method
     * here other than getContext reads the context.
     */
    public RedCLSConsultaIvaDTO() {
        codPais = 0;

        consultaIvaDTO = new ConsultaIvaDTO();
        consultaIvaDTO.setCodPais(codPais);
    }

    public RedCLSConsultaIvaDTO(int codPais, Context context) {
        this.codPais = codPais;
        this.context = context;

        consultaIvaDTO = new ConsultaIvaDTO();
        consultaIvaDTO.setCodPais(codPais);
    }

    public RedCLSConsultaIvaDTO(int codPais) {
        this.codPais = codPais;

        consultaIvaDTO = new ConsultaIvaDTO();
        consultaIvaDTO.setCodPais(codPais);
    }

    public RedCLSConsultaIvaDTO(Context context) {
        codPais = 0;
        this.context = context;

        consultaIvaDTO = new ConsultaIvaDTO();
        consultaIvaDTO.setCodPais(codPais);
    }


    public BackupException errorIsParametersValid() {

        // Zero passes, so a default-constructed request is valid. A code of -1 is rejected with
        // the generic indeterminate code.
        if (codPais < 0)
            return new BackupException("Parametro incorrecto: codPais", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        return null;
    }

    /**
     * Unlike the other request types, no login state is read and firma is never set, so the JSON
     * carries only the message as given. No exception is caught here.
     */
    public String generateJSON(String mensaje) {
        String json = null;
        Gson gson = new Gson();
        MensajeDTO mensajeDTO = new MensajeDTO();

        mensajeDTO.setMensaje(mensaje);

        json = gson.toJson(mensajeDTO);
        return json;
    }

    @Override
    public String generateXML() {
        return null;
    }

    public int getCodPais() {
        return codPais;
    }

    public void setCodPais(int codPais) {
        this.codPais = codPais;
    }

    public ConsultaIvaDTO getConsultaIvaDTO() {
        return consultaIvaDTO;
    }

    public void setConsultaIvaDTO(ConsultaIvaDTO consultaIvaDTO) {
        this.consultaIvaDTO = consultaIvaDTO;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }
}
