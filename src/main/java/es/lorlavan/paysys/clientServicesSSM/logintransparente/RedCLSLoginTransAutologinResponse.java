/*
 * Holds an autologin reply as a result code, a description and an inner datosActivacion with the
 * activation details. The no-arg constructor leaves datosActivacion null, while the five-argument
 * one fills only datosActivacion, leaving code and desc to be set through setters. Both classes
 * provide a toString for printing.
 */
package es.lorlavan.paysys.clientServicesSSM.logintransparente;

import java.io.Serializable;

/**
 * Clase que gestiona los datos de respuesta a la peticion de autologin
 *
 */
public class RedCLSLoginTransAutologinResponse implements Serializable {
    private static final long serialVersionUID = 8730856959016539376L;
    private int code;
    private String desc;
    private datosActivacion datosActivacion;

    public RedCLSLoginTransAutologinResponse() {
    }

    /**
     * The argument order differs from datosActivacion's constructor: tipo comes before idSolicitud
     * here and after it there. The int idSolicitud is widened to long.
     */
    public RedCLSLoginTransAutologinResponse(String codAct, String fuc, String terminal, int tipo, int idSolicitud ){
        this.datosActivacion = new datosActivacion(codAct, fuc, terminal, idSolicitud, tipo);

    }

    @Override
    public String toString() {
        // Fields are appended without separators, so a default object prints as
        // "RedCLSLoginTransAutologinResponse{datosActivacion=nullcode=0desc=null}".
        return new StringBuffer("")
                .append("RedCLSLoginTransAutologinResponse{")
                .append("datosActivacion=").append(datosActivacion)
                .append("code=").append(code)
                .append("desc=").append(desc)
                .append('}')
                .toString();
    }

    public int getCode() {
        return code;
    }

    public void setCode(int codigoError) {
        this.code = codigoError;
    }

    public datosActivacion getDatosActivacion() {
        return datosActivacion;
    }


    public String getDesc() {
        return desc;
    }

    public void setDesc(String descripcionError) {
        this.desc = descripcionError;
    }

    /**
     * An inner, non-static class, so each instance is tied to an enclosing response; in this code
     * it is built only by the outer five-argument constructor.
     */
    public class datosActivacion {

        private int tipo = -1;
        private String codAct;
        private String fuc;
        private String terminal;
        private long idSolicitud;

        public datosActivacion(String codAct, String fuc, String terminal, long idSolicitud, int tipo) {
            this.codAct = codAct;
            this.fuc = fuc;
            this.terminal = terminal;
            this.tipo = tipo;
            this.idSolicitud = idSolicitud;
        }

        public String getCodAct() {
            return codAct;
        }

        public String getFuc() {
            return fuc;
        }

        public long getIdSolicitud() {
            return idSolicitud;
        }

        public String getTerminal() {
            return terminal;
        }

        public int getTipo() {
            return tipo;
        }

        @Override
        public String toString() {
            return new StringBuffer("")
                    .append("codAct='").append(codAct).append('\'')
                    .append(", fuc='").append(fuc).append('\'')
                    .append(", terminal='").append(terminal).append('\'')
                    .append(", idSolicitud=").append(idSolicitud)
                    .append(", tipo=").append(tipo)
                    .append('}')
                    .toString();
        }
    }
}
