package es.melvono.lorlavan.mPOS.movil.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;

import androidx.drawerlayout.widget.DrawerLayout;

import es.melvono.lorlavan.mPOS.movil.model.LoginResponse;
import es.melvono.lorlavan.mPOS.movil.ui.activity.PayingActivity;
import es.melvono.lorlavan.mPOS.movil.utils.PreferencesMpos;
import es.lorlavan.paysys.Operative.DTO.RedCLSLoginData;
import es.lorlavan.paysys.Operative.Managers.RedCLSPinPadManager;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;
import es.lorlavan.paysys.Utils.RedCLSConstantes;
import es.lorlavan.paysys.clientServicesSSM.RedCLSLoginSsmResponse;
import es.lorlavan.paysys.clientServicesSSM.RedCLSMerchantData;

import java.util.ArrayList;
import java.util.List;

/**
 * Application object: holds the session (login, chosen terminals, pin pad connection, profile
 * flags) and the resumed activity, and tells the device models apart.
 */
public class MyApp extends Application {

    private Activity currentActivity = null;
    private LoginResponse loginResponse = null;
    private RedCLSLoginData loginData = null;
    private RedCLSLoginSsmResponse loginSsmResponse = null;
    private RedCLSTerminalData terminalTPVPC = null;
    private RedCLSTerminalData terminalVirtual = null;
    private List<RedCLSTerminalData> terminalTPVPCList = new ArrayList<>();
    private List<RedCLSTerminalData> terminalVirtualList = new ArrayList<>();
    private String numSerialPinPad = null;
    private RedCLSPinPadManager redCLSPinPadManager = null;
    private boolean alipay = false;
    private boolean permitePreauto = false;
    private boolean permiteDevolSinOrigin = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // The environment chosen in the environment dialog is restored; with none stored the
        // library keeps its default (production).
        int entorno = new PreferencesMpos(this).getEnviroment();
        if (entorno >= 0) {
            RedCLSConfigurationLibrary.setiEntorno(entorno);
        }
        Constants.setLicenseCode();
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public LoginResponse getLoginResponse() {
        return loginResponse;
    }

    /**
     * Splits the terminals of every merchant into physical (TPVPC) and virtual ones; the first of
     * each list becomes the active terminal.
     */
    public void setLoginResponse(LoginResponse loginResponse) {
        this.loginResponse = loginResponse;
        terminalTPVPCList = new ArrayList<>();
        terminalVirtualList = new ArrayList<>();
        if (loginResponse != null && loginResponse.getRedCLSMerchantData() != null) {
            for (RedCLSMerchantData merchantData : loginResponse.getRedCLSMerchantData()) {
                for (RedCLSTerminalData terminalData : merchantData.getTerminalList()) {
                    if (terminalData.getType() == RedCLSTerminalData.TPV_PC) {
                        terminalTPVPCList.add(terminalData);
                    } else if (terminalData.getType() == RedCLSTerminalData.TPV_VIRTUAL) {
                        terminalVirtualList.add(terminalData);
                    }
                }
            }
        }
        terminalTPVPC = terminalTPVPCList.isEmpty() ? null : terminalTPVPCList.get(0);
        terminalVirtual = terminalVirtualList.isEmpty() ? null : terminalVirtualList.get(0);
    }

    public RedCLSLoginData getLoginData() {
        return loginData;
    }

    public void setLoginData(RedCLSLoginData loginData) {
        this.loginData = loginData;
    }

    public RedCLSLoginSsmResponse getLoginSsmResponse() {
        return loginSsmResponse;
    }

    public void setLoginSsmResponse(RedCLSLoginSsmResponse loginSsmResponse) {
        this.loginSsmResponse = loginSsmResponse;
    }

    public RedCLSTerminalData getTerminalTPVPC() {
        return terminalTPVPC;
    }

    /**
     * The pin pad manager is built with the terminal of its moment: on a change to another
     * terminal its connections are closed and it is dropped, so the next payment connects with
     * the new one. Setting the same terminal again keeps it.
     */
    public void setTerminalTPVPC(RedCLSTerminalData terminalTPVPC) {
        if (terminalTPVPC != this.terminalTPVPC && redCLSPinPadManager != null) {
            redCLSPinPadManager.cerrarConexiones();
            redCLSPinPadManager = null;
        }
        this.terminalTPVPC = terminalTPVPC;
    }

    public RedCLSTerminalData getTerminalVirtual() {
        return terminalVirtual;
    }

    public void setTerminalVirtual(RedCLSTerminalData terminalVirtual) {
        this.terminalVirtual = terminalVirtual;
    }

    public List<RedCLSTerminalData> getTerminalTPVPCList() {
        return terminalTPVPCList;
    }

    public List<RedCLSTerminalData> getTerminalVirtualList() {
        return terminalVirtualList;
    }

    /**
     * Starts from the pin pad saved in the configuration.
     */
    public String getNumSerialPinPad() {
        if (numSerialPinPad == null) {
            numSerialPinPad = new PreferencesMpos(this).getSerialNumber();
        }
        return numSerialPinPad;
    }

    public void setNumSerialPinPad(String numSerialPinPad) {
        this.numSerialPinPad = numSerialPinPad;
    }

    public RedCLSPinPadManager getRedCLSPinPadManager() {
        return redCLSPinPadManager;
    }

    public void setRedCLSPinPadManager(RedCLSPinPadManager redCLSPinPadManager) {
        this.redCLSPinPadManager = redCLSPinPadManager;
    }

    /**
     * Name of the merchant of the active terminal, physical first; null while logged out.
     */
    public String getMerchantName() {
        if (terminalTPVPC != null) {
            return terminalTPVPC.getMerchantName();
        }
        return terminalVirtual != null ? terminalVirtual.getMerchantName() : null;
    }

    public boolean isAlipay() {
        return alipay;
    }

    public void setAlipay(boolean alipay) {
        this.alipay = alipay;
    }

    public boolean permitePreauto() {
        return permitePreauto;
    }

    public void setPermitePreauto(boolean permitePreauto) {
        this.permitePreauto = permitePreauto;
    }

    public boolean permiteDevolSinOrigin() {
        return permiteDevolSinOrigin;
    }

    public void setPermiteDevolSinOrigin(boolean permiteDevolSinOrigin) {
        this.permiteDevolSinOrigin = permiteDevolSinOrigin;
    }

    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm != null ? cm.getActiveNetworkInfo() : null;
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Logout: forgets the login, the terminals and the pin pad connection.
     */
    public void clearData() {
        if (redCLSPinPadManager != null) {
            redCLSPinPadManager.cerrarConexiones();
        }
        redCLSPinPadManager = null;
        numSerialPinPad = null;
        loginData = null;
        loginSsmResponse = null;
        setLoginResponse(null);
    }

    /**
     * On all-in-one devices the pin pad app prints its own copy of the receipt; when control comes
     * back, the payment still open in PayingActivity is carried to its end.
     */
    public void getControlAfterTicketCopy() {
        if (isAllinOneDevice() && currentActivity instanceof PayingActivity && !currentActivity.isFinishing()) {
            ((PayingActivity) currentActivity).onPaymentFinished(PayingActivity.PAYMENT_TYPE_CARD);
        }
    }

    /**
     * A tap on the drawer's login form outside its fields hides the keyboard.
     */
    public void onPositionClicked(int position, DrawerLayout drawer) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && drawer != null) {
            imm.hideSoftInputFromWindow(drawer.getWindowToken(), 0);
        }
    }

    /**
     * Terminals with a built-in pin pad and printer, as the payment library tells them apart.
     */
    public boolean isAllinOneDevice() {
        return RedCLSConstantes.isAllinOneDevice();
    }

    public boolean isCastles1000F() {
        return Build.MANUFACTURER.equalsIgnoreCase("Castles");
    }

    public boolean isX990() {
        return Build.MODEL.equalsIgnoreCase("X990");
    }

    public boolean isYello() {
        return Build.MODEL.contains("Yello") || Build.MODEL.contains("Y7");
    }

    public boolean isCarbon() {
        return Build.MODEL.contains("Carbon");
    }

    public boolean isDeviceSupported() {
        return isAllinOneDevice();
    }

    public boolean isDeviceSupportedForPrint() {
        return isAllinOneDevice();
    }
}
