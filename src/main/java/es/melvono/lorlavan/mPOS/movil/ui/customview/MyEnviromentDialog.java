/*
 * Shows a chooser of runtime environments that cannot be cancelled. Each choice button passes an
 * integer environment code to setConfigurationData, which gives the code to the payment library
 * configuration, saves it in preferences, calls Constants.setLicenseCode and closes the dialog.
 * The cancel button closes the dialog without changing anything.
 */
package es.melvono.lorlavan.mPOS.movil.ui.customview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.application.Constants;
import es.melvono.lorlavan.mPOS.movil.application.MyApp;
import es.melvono.lorlavan.mPOS.movil.utils.PreferencesMpos;
import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;

public class MyEnviromentDialog extends ProgressDialog {

    private Activity activity = null;
    private MyApp myApp = null;

    public MyEnviromentDialog(Activity context) {
        super(context);
        this.activity = context;
        this.myApp = (MyApp) context.getApplicationContext();
    }

    @Override
    public void show() {
        // The layout is set after super.show(), and the listeners are attached after it, because
        // the buttons are found in that layout through the window. ColorDrawable(0) makes the
        // window background fully transparent.
        super.show();
        setContentView(R.layout.dialog_enviroment_selection);
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        getWindow().findViewById(R.id.button_desa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setConfigurationData(0);
            }
        });
        getWindow().findViewById(R.id.button_inte).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setConfigurationData(1);
            }
        });
        getWindow().findViewById(R.id.button_ccal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setConfigurationData(3);
            }
        });
        getWindow().findViewById(R.id.button_prod).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setConfigurationData(0);
            }
        });
        getWindow().findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * The code is applied to the library and saved in preferences before Constants.setLicenseCode
     * runs, and the dialog is dismissed only after all three steps.
     */
    private void setConfigurationData(int integration) {
        PreferencesMpos preferencesMpos = new PreferencesMpos(getContext());
        RedCLSConfigurationLibrary.setiEntorno(integration);
        preferencesMpos.setEnviroment(integration);
        Constants.setLicenseCode();
        dismiss();
    }
}
