/*
 * Shows a CrediTPV loan's simulated terms and collects the one-time code needed to contract it.
 * onCreate reads the simulation result, NIF, amount and term from the launching intent, fills the
 * summary views and wires the buttons. Confirm checks the code, shows a progress dialog and starts
 * a CrediTPVTasks run with the shared callback. The callback closes that dialog and then either
 * opens the confirmation screen or shows the error text. The activity registers itself as the
 * application's current activity while resumed, and back asks before returning to the main screen.
 */
package es.melvono.lorlavan.mPOS.movil.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.application.MyApp;
import es.melvono.lorlavan.mPOS.movil.task.CrediTPVTasks;
import es.melvono.lorlavan.mPOS.movil.task.callback.CrediTPVCallback;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyDialogFragment;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyProgressDialog;
import es.melvono.lorlavan.mPOS.movil.ui.customview.dialogcallback.OnTwoButtonCallback;
import es.lorlavan.paysys.Operative.Managers.creditpv.RedCLSCrediTPVConsultaResponse;
import es.lorlavan.paysys.Operative.Managers.creditpv.RedCLSCrediTPVContratacionData;
import es.lorlavan.paysys.Operative.Managers.creditpv.RedCLSCrediTPVContratacionResponse;
import es.lorlavan.paysys.Operative.Managers.creditpv.RedCLSCrediTPVSimulacionResponse;

/**
 * Clase que muestra la pantalla para introducir el OTP al contratar un prestamo por CrediTPV
 */

public class CrediTPVOTPActivity extends BaseActionBarActivity {

    /**Contexto*/
    private Context context = null;

    /**Aplicacion*/
    private MyApp app = null;

    /**Dialogo de progreso*/
    private MyProgressDialog dialog;

    /**OTP recibida*/
    private EditText otpReceived;

    /**Plazo seleccionado*/
    private String plazo;

    /**Callback Credi TPV*/
    CrediTPVCallback  callback = new CrediTPVCallback() {

        @Override
        public void onSimulacionPrestamoBack(RedCLSCrediTPVSimulacionResponse result) {
            //NO necesario
        }

        @Override
        public void onConsultaPrestamoBack(RedCLSCrediTPVConsultaResponse consultaResponse) {
            //No necesario
        }

        // Receives the contracting outcome of the request started by the confirm button; it relies
        // on that click having already created the dialog field it cancels.
        @Override
        public void onContratacionPrestamoBack(RedCLSCrediTPVContratacionResponse result) {
            dialog.cancel();
            // Status 0 is the only value treated as success; any other status keeps the user on
            // this screen to try again with a corrected code.
            if(result.getStatus() == 0) {
                Intent i = new Intent(CrediTPVOTPActivity.this, CrediTPVConfirmationActivity.class);
                // The confirmation screen gets the contracting response and the term string, which
                // is kept in a field so this callback can forward it.
                i.putExtra("RedCLSCrediTPVContratacionResponse", result);
                i.putExtra("PLAZO",plazo);
                startActivity(i);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                // Finishing removes this screen from the back stack, so going back from the
                // confirmation does not return to code entry.
                finish();
            }
            else{
                // The progress dialog is already closed above, so this toast with the failure
                // message is the only feedback shown.
                Toast.makeText(CrediTPVOTPActivity.this,result.getMsgKO(),Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Kept so the inner listeners can build the progress dialog without holding a separate
        // reference to the activity.
        context = this;
        app = (MyApp) getApplicationContext();
        setContentView(R.layout.activity_creditpv_otp);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays while the code
        // and loan terms are visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        //Cabecera general
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        //Variable de la cantidad solicitada
        TextView amountRequested = (TextView)findViewById(R.id.amountRequested);

        //OTP recibida
        otpReceived=(EditText)findViewById(R.id.otpReceived);

        //Cuota que se debe devolver
        TextView cuotaValue = (TextView)findViewById(R.id.cuotaValue);

        //Comision
        TextView comisionValue = (TextView)findViewById(R.id.comisionValue);

        //TAE
        TextView taeValue = (TextView)findViewById(R.id.taeValue);

        //Variable de la opcion elegida de cuota
        CheckBox checkPlazo = (CheckBox)findViewById(R.id.checkPlazo);

        //Se oculta el boton del check
        checkPlazo.setButtonDrawable(new ColorDrawable(0));
        //Espaciado del texto
        checkPlazo.setPadding(65,0,0,0);

        //Extras
        RedCLSCrediTPVSimulacionResponse result =(RedCLSCrediTPVSimulacionResponse) getIntent().getExtras().getParcelable("RedCLSCrediTPVSimulacionResponse");
        // The simulation result and the NIF, AMOUNT and PLAZO extras must all be present; NIF and
        // amount are final because the confirm listener captures them for the request.
        final String nif = getIntent().getExtras().getString("NIF");
        final String amount = getIntent().getExtras().getString("AMOUNT");
        plazo = getIntent().getExtras().getString("PLAZO");

        // The amount is shown as received, but the term label drops its first two characters, e.g.
        // a PLAZO of abcd displays cd, so PLAZO must be at least two characters long.
        amountRequested.setText(amount);
        //Se muestra el plazo sin sus dos primeros caracteres
        checkPlazo.setText(plazo.substring(2));
        // The instalment gets the euros string appended, and commission and TAE get a percent
        // sign, all taken as returned by the simulation.
        cuotaValue.setText(result.getCuota()+getResources().getString(R.string.euros));
        comisionValue.setText(result.getComision()+"%");
        taeValue.setText(result.getTae()+"%");

        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the screen at once, unlike back, which asks for confirmation
                // first.
                finish();
                overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
            }
        });

        //Boton al que se llama cuando quiere solicitar el prestamo
        findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // Whitespace-only input counts as empty, and the same trimmed text is what gets
               // sent.
               if(otpReceived.getText().toString().trim().length()>0){
                   otpReceived.setError(null);
                   // The keyboard is hidden from whichever view has focus before the progress
                   // dialog appears; with no focused view this step is skipped.
                   View view = getCurrentFocus();
                   if(view != null){
                       InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                       if(inputMgr != null){
                           inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
                       }
                   }
                   // The dialog is stored in the field because the callback cancels it when the
                   // task reports back.
                   dialog = new MyProgressDialog(context, getString(R.string.please_wait), false);
                   dialog.show();
                   // The request combines the application's terminal with the NIF, amount and term
                   // from the intent and the trimmed code.
                   RedCLSCrediTPVContratacionData data = new RedCLSCrediTPVContratacionData(app.getTerminalTPVPC(), nif, amount, plazo, otpReceived.getText().toString().trim());
                   new CrediTPVTasks(CrediTPVOTPActivity.this, data, callback, 2).execute();
               }
               else{
                   // An empty code puts an error on the field and sends no request.
                   otpReceived.setError(getResources().getString(R.string.field_cannot_be_empty));
               }


            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        app.setCurrentActivity(this);
    }

    /**
     * Clears the application's current-activity reference only if it still points here, so a
     * screen that already registered itself in its own onResume is not wiped.
     */
    private void clearReferences(){
        if (this.equals(app.getCurrentActivity()))
            app.setCurrentActivity(null);
    }

    @Override
    protected void onPause() {
        // Clearing on pause as well as on destroy stops the application from treating this screen
        // as current once it leaves the foreground.
        clearReferences();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        clearReferences();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar home item finishes the screen, and the event is still passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation: yes returns to MposActivity and closes this screen, while no
        // or dismissing the dialog leaves everything as it is.
        MyDialogFragment.instanceTwoButton(getString(R.string.creditpv), getString(R.string.cancelCredit),
                getString(android.R.string.yes), getString(android.R.string.no), new OnTwoButtonCallback() {
                    @Override
                    public void onBackPressed() {
                    }

                    @Override
                    public void buttonAceptarPressed() {
                        Intent i = new Intent(context, MposActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        finish();
                        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);

                    }

                    @Override
                    public void buttonCancelPressed() {
                    }

                    @Override
                    public void checkboxSelected(boolean activated) {
                    }

                }).show(CrediTPVOTPActivity.this);
    }
}
