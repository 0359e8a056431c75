/*
 * Builds the signed XML body for a change-password request. The constructor looks up the stored
 * user info for the context and user in passData. When it is found, the constructor fills every
 * field: the old password becomes its signature, the new password is encrypted with encryptTdes
 * under a key built from the user, that signature and the current time, and device, app and
 * version values are collected. generateXML checks that every field is set, signs their
 * concatenation and wraps the fields in elements under the cambiopwd root. Each signature goes
 * through generateSignature, which chooses HMAC or SHA from the current login state.
 */
package es.lorlavan.paysys.clientServicesSSM;

import es.lorlavan.paysys.Operative.DTO.RedCLSChangePassData;
import es.lorlavan.paysys.Operative.Managers.RedCLSMerchantConfigurationManager;
import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSCifradoUtil;
import es.lorlavan.paysys.Utils.RedCLSTimeUtil;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.CifradoUtil;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.LTPreferences;

public class RedCLSChangePassSsmData extends RedCLSGenericLibraryData {

    private String TAG = this.getClass().getName();
    private String userId = null;
    private String pwd = null;
    private String newPwd = null;
    private String terId = null;
    private String appId = null;
    private String verSdk = null;
    private String verApp = null;
    private String operativeSystem = null;
    /**
     * -1 means "not set"; isParametersValid rejects any negative value, so this default blocks XML
     * generation until a real digit is stored.
     */
    private int controlDigit = -1;
    private String activationCode = null;

    /**
     * Kept for the object's lifetime because generateSignature reads its context on every call,
     * including the one made later from generateXML.
     */
    private RedCLSChangePassData passData;


    /**
     * passData must be assigned before any setter runs, since setPwd and setNewPwd call
     * generateSignature, which dereferences passData.
     */
    public RedCLSChangePassSsmData(RedCLSChangePassData passData) {
        super();
        this.passData = passData;
        // If no user info is found, no setter runs: the strings stay null and controlDigit stays
        // -1, so isParametersValid fails and generateXML returns null.
        RedCLSUserInfo redCLSUserInfo = RedCLSUserInfoManager.getInfo(passData.getContext(), passData.getUser());

        if (redCLSUserInfo != null) {
            // The context is set first because getVerApp, getNextDC and later generateXML all read
            // it back through getContext().
            setContext(passData.getContext());
            setUserId(redCLSUserInfo.getUserId());
            setPwd(passData.getOldPass(), redCLSUserInfo.getUserId());
            setNewPwd(passData.getUser(), passData.getOldPass(), redCLSUserInfo.getUserId(),passData.getNewPass());
            setTerId(redCLSUserInfo.getTerId());
            setAppId(redCLSUserInfo.getAppId());
            setVerSdk(RedCLSConfigurationLibrary.getVerSdk());
            setVerApp(RedCLSClientServicesSSMUtils.getVerApp(getContext()));
            setOperativeSystem(RedCLSClientServicesSSMUtils.getOperativeSystem());
            setControlDigit(redCLSUserInfo.getNextDC(getContext()));
            setActivationCode(redCLSUserInfo.getCodAct());
        }
    }
    
    /**
     * The same function signs the old password, builds part of the encryption key in setNewPwd and
     * produces the hc checksum, so all three use the same mode for a given login state.
     */
    private String generateSignature(String generationSignatures){

        LTPreferences preferences = LTPreferences.getInstance(passData.getContext());
        try {
            // The login state is read on each call, so the mode is fixed when each signature is
            // made, not when the object is created.
            if (RedCLSMerchantConfigurationManager.getCurrentLoginTransState(passData.getContext()) == LoginTransState.CODIGO_ACTIVADO) {
                generationSignatures = CifradoUtil.firmaDatosHMAC(generationSignatures, preferences.getCipher());
            } else {
                generationSignatures = RedCLSCifradoUtil.SHA(generationSignatures);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: Imposible setNewPwd");
        }
        return generationSignatures;
    }

    private String getAppId() {
        return appId;
    }

    private int getControlDigit() {
        return controlDigit;
    }

    private String getNewPwd() {
        return newPwd;
    }

    private String getOperativeSystem() {
        return operativeSystem;
    }

    private String getPwd() {
        return pwd;
    }

    private String getTerId() {
        return terId;
    }

    private String getUserId() {
        return userId;
    }

    private String getVerApp() {
        return verApp;
    }

    private String getVerSdk() {
        return verSdk;
    }

    private void setAppId(String appId) {
        this.appId = appId;
    }

    private void setControlDigit(int controlDigit) {
        this.controlDigit = controlDigit;
    }


    /**
     * The key is usuario (the user from passData) plus the signature of pwd + userId plus a
     * timestamp. With usuario "ana", signature "H" and time "T", newPwd is encrypted under
     * "anaHT".
     */
    private void setNewPwd(String usuario, String pwd, String userId, String newPwd) {

        String inputHashed = generateSignature(pwd + userId);

        StringBuilder sb = new StringBuilder();
        RedCLSTimeUtil util = new RedCLSTimeUtil(0);
        String time;
        // Repeats getFormattedDate until it returns a non-null value, so the key always ends with
        // a time string.
        do {
            time = util.getFormattedDate();
        } while (time == null);
        String newPwdAux = RedCLSCifradoUtil.encryptTdes(newPwd,sb.append(usuario).append(inputHashed).append(time).toString());
        // A null result leaves newPwd null, which makes isParametersValid fail and generateXML
        // return null.
        if (newPwdAux != null) {
            this.newPwd =  newPwdAux;
        } else {
            this.newPwd = null;
            Log.e(TAG, "Exception: Imposible setNewPwd because failed pre-processing");
        }
    }

    private void setOperativeSystem(String operativeSystem) {
        this.operativeSystem = operativeSystem;
    }

    /**
     * Stores the signature of oldPwd followed by userId, for example of "secretU1" for "secret"
     * and "U1". setNewPwd recomputes the same value for its key.
     */
    private void setPwd(String oldPwd, String userId) {
        String inputHashed = generateSignature(oldPwd + userId);
        this.pwd = inputHashed;
    }

    private void setTerId(String terId) {
        this.terId = terId;
    }

    private void setUserId(String userId) {
        this.userId = userId;
    }

    private void setVerApp(String verApp) {
        this.verApp = verApp;
    }

    private void setVerSdk(String verSdk) {
        this.verSdk = verSdk;
    }

    @Override
    public String generateXML() {

        String xml = null;
        if (!isParametersValid()) {
            return xml;
        }
        // The order matters because the checksum covers this exact concatenation. controlDigit is
        // appended as decimal text, pwd appears both second and last, and the license, device id,
        // bundle and activation code are signed but not sent as elements.
        String input = getUserId() + getPwd() +getNewPwd() + getTerId() + getAppId() + getVerSdk()
                + getVerApp() + getOperativeSystem() + getControlDigit() + RedCLSConfigurationLibrary.getAppLicense() + RedCLSClientServicesSSMUtils.getUniqueDispotiveIdentifier(getContext())
                + RedCLSClientServicesSSMUtils.getAppBundle(getContext()) + getActivationCode() + getPwd();
        String hash = generateSignature(input);

        StringBuilder sb = new StringBuilder();
        // Without a hash nothing is built and null is returned.
        if (hash != null) {
            xml = sb.append("<").append(RedCLSClientServicesSSMUtils.CHANGE_PASS_PARAMETER_SSM).append(">")
                    .append("<userId>").append(getUserId()).append("</userId>")
                    .append("<pwd>").append(getPwd()).append("</pwd>")
                    .append("<newPwd>").append(getNewPwd()).append("</newPwd>")
                    .append("<terId>").append(getTerId()).append("</terId>")
                    .append("<appId>").append(getAppId()).append("</appId>")
                    .append("<verSdk>").append(getVerSdk()).append("</verSdk>")
                    .append("<verApp>").append(getVerApp()).append("</verApp>")
                    .append("<so>").append(getOperativeSystem()).append("</so>")
                    .append("<dc>").append(getControlDigit()).append("</dc>")
                    .append("<hc>").append(hash).append("</hc>")
                    .append("</").append(RedCLSClientServicesSSMUtils.CHANGE_PASS_PARAMETER_SSM).append(">")
                    .toString();
        }

        return xml;
    }

    protected String getActivationCode() {
        return activationCode;
    }

    /**
     * Only null strings and a negative control digit are rejected; empty strings pass.
     */
    boolean isParametersValid() {
        if (getUserId() == null || getPwd() == null || getNewPwd() == null || getTerId() == null
                || getAppId() == null || getVerSdk() == null || getVerApp() == null
                || getOperativeSystem() == null || getControlDigit() < 0 || getActivationCode() == null) {
            return false;
        }
        return true;
    }

    protected void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    @Override
    public String toString() {
        return "RedCLSChangePassSsmData{" +
                ", userId='" + userId + '\'' +
                ", pwd='" + pwd + '\'' +
                ", newPwd='" + newPwd + '\'' +
                ", terId='" + terId + '\'' +
                ", appId='" + appId + '\'' +
                ", verSdk='" + verSdk + '\'' +
                ", verApp='" + verApp + '\'' +
                ", operativeSystem='" + operativeSystem + '\'' +
                ", controlDigit=" + controlDigit +
                ", activationCode='" + activationCode + '\'' +
                ", passData=" + passData +
                '}';
    }
}
