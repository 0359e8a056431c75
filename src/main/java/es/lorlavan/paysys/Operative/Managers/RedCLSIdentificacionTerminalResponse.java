/*
 * Holds a terminal identification result (a response code, its description and a desafio string),
 * and Gson maps its fields to and from the JSON keys responseCode, responseDescription and
 * desafio.
 */
package es.lorlavan.paysys.Operative.Managers;

import com.google.gson.annotations.SerializedName;

public class RedCLSIdentificacionTerminalResponse {
    @SerializedName("responseCode")
    private String responseCode;
    @SerializedName("responseDescription")
    private String responseDescription;
    @SerializedName("desafio")
    private String desafio;

    /**
     * Package-private, so only code in this package can construct it. setResponseCode is the only
     * public setter, so the description and desafio stay as constructed or as Gson filled them by
     * reflection.
     */
    RedCLSIdentificacionTerminalResponse(String codigo, String descripcion, String desafio) {
        this.setResponseCode(codigo);
        this.setResponseDescription(descripcion);
        this.setDesafio(desafio);
    }

    private void setDesafio(String desafio) {
        this.desafio = desafio;
    }

    private void setResponseDescription(String description) {
        this.responseDescription = description;
    }

    public String getDesafio() {
        return desafio;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseDescription() {
        return responseDescription;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String toString() {
        return "RedCLSIdentificacionTerminalResponse{, responseCode='" + this.getResponseCode() + '\'' + ", responseDescription='" + this.getResponseDescription() + '\'' + ", desafio='" + this.getDesafio() + '\'' + '}';
    }
}
