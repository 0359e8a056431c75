/*
 * Copies the user type and merchant list out of either of two login response types, together with
 * a user name supplied by the caller, into one object. The rest of the app reads it and can update
 * it through its setters.
 */
package es.melvono.lorlavan.mPOS.movil.model;

import es.lorlavan.paysys.clientServicesSSM.RedCLSLoginSsmResponse;
import es.lorlavan.paysys.clientServicesSSM.RedCLSMerchantData;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransLoginResponse;

import java.util.List;

public class LoginResponse {
    private int diasCad;
    private int tipoUsuario;
    private List<RedCLSMerchantData> redCLSMerchantData;
    private String usuario = null;

    /**
     * Fills diasCad from getDaysExpire. The username comes from the caller, not from the response.
     */
    public LoginResponse(RedCLSLoginSsmResponse loginBSO, String username){
        this.diasCad = loginBSO.getDaysExpire();
        this.tipoUsuario = loginBSO.getUserType();
        this.redCLSMerchantData = loginBSO.getMerchantList();
        this.usuario = username;
    }

    /**
     * This response type supplies no expiry days, so diasCad keeps its default 0 for logins built
     * here unless setDiasCad is called later.
     */
    public LoginResponse(RedCLSLoginTransLoginResponse transLoginResponse, String username) {
        this.tipoUsuario = transLoginResponse.getUserType();
        this.redCLSMerchantData = transLoginResponse.getMerchantList();
        this.usuario = username;
    }

    public int getDiasCad() {
        return diasCad;
    }

    public void setDiasCad(int loginResponse) {
        this.diasCad = loginResponse;
    }

    public int getTipoUsuario() {
        return tipoUsuario;
    }

    public void setTipoUsuario(int loginResponse) {
        this.tipoUsuario = loginResponse;
    }

    public List<RedCLSMerchantData> getRedCLSMerchantData() {
        return redCLSMerchantData;
    }

    public void setRedCLSMerchantData(List<RedCLSMerchantData> loginResponse) {
        this.redCLSMerchantData = loginResponse;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }
}
