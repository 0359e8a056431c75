/*
 * Lists the loan terms offered by a CrediTPV consultation so that one can be chosen. onCreate
 * reads the consultation response, NIF and amount from the launching intent and turns each offered
 * term into a row of term, TAE, commission and instalment. It hands the rows to
 * CrediTPVCuotasAdapter together with the terminal, NIF and amount. The activity itself handles no
 * row clicks; it only tracks itself as the application's current activity and asks before leaving
 * through back.
 */
package es.melvono.lorlavan.mPOS.movil.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.application.MyApp;
import es.melvono.lorlavan.mPOS.movil.ui.adapter.CrediTPVCuotasAdapter;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyDialogFragment;
import es.melvono.lorlavan.mPOS.movil.ui.customview.dialogcallback.OnTwoButtonCallback;
import es.melvono.lorlavan.mPOS.movil.utils.RedCLSCrediTPVCuotaResult;
import es.lorlavan.paysys.Operative.Managers.creditpv.RedCLSCrediTPVConsultaResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase que muestra la lista de cuotas del prestamo solicitado
 */

public class CrediTPVSelectPrestamoActivity extends BaseActionBarActivity {

    /**Aplicacion*/
    private MyApp app = null;

    /**Cantidad solicitada*/
    private TextView amountRequested;

    /**Lista de las cuotas que se deben mostrar*/
    private ListView listCuota;

    /**Cabecera general*/
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        app = (MyApp) getApplicationContext();
        setContentView(R.layout.activity_creditpv_prestamo);
        // The secure flag keeps the loan offers out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // The toolbar is shown without a title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        amountRequested = (TextView)findViewById(R.id.amountRequested);
        listCuota =(ListView)findViewById(R.id.listCuotas);

        //Extras
        RedCLSCrediTPVConsultaResponse result = (RedCLSCrediTPVConsultaResponse)getIntent().getExtras().getParcelable("RedCLSCrediTPVConsultaResponse");
        // NIF and amount are read only to show the amount and to pass both to the adapter; neither
        // is used elsewhere in this class.
        final String nif = getIntent().getExtras().getString("NIF");
        final String amount = getIntent().getExtras().getString("AMOUNT");

        //Cantidad solicitada
        amountRequested.setText(""+amount);

        //Lista de Cuotas que muestra el resultado de la consulta
        final List<RedCLSCrediTPVCuotaResult> listaCuotas = new ArrayList<RedCLSCrediTPVCuotaResult>();

        // Each of the four slots becomes a row only when its term is non-null, and slot order is
        // kept; e.g. with only terms 1 and 3 set the list has two rows, slot 1 then slot 3. TAE
        // and commission get a percent sign and the instalment a euro sign.
        if (result.getPlazo1()!=null){
            listaCuotas.add(new RedCLSCrediTPVCuotaResult(result.getPlazo1(),result.getTae1()+"%",
                    result.getComision1()+"%",result.getCuota1()+"\u20AC"));
        }
        if (result.getPlazo2()!=null){
            listaCuotas.add(new RedCLSCrediTPVCuotaResult(result.getPlazo2(),result.getTae2()+"%",
                    result.getComision2()+"%",result.getCuota2()+"\u20AC"));
        }
        if (result.getPlazo3()!=null){
            listaCuotas.add(new RedCLSCrediTPVCuotaResult(result.getPlazo3(),result.getTae3()+"%",
                    result.getComision3()+"%",result.getCuota3()+"\u20AC"));
        }
        if (result.getPlazo4()!=null){
            listaCuotas.add(new RedCLSCrediTPVCuotaResult(result.getPlazo4(),result.getTae4()+"%",
                    result.getComision4()+"%",result.getCuota4()+"\u20AC"));
        }

        //Se carga los datos en el adaptador
        CrediTPVCuotasAdapter adapter = new CrediTPVCuotasAdapter(CrediTPVSelectPrestamoActivity.this,R.layout.view_credi_prestamo_table_item,listaCuotas,app.getTerminalTPVPC(),nif,amount);
        // The adapter receives the terminal and the NIF and amount along with the rows, so
        // whatever happens on selection is driven from there.
        listCuota.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        app.setCurrentActivity(this);
    }

    /**
     * Clears the application's reference only if it still points here, so a screen that already
     * registered itself in its own onResume keeps it.
     */
    private void clearReferences(){
        if (this.equals(app.getCurrentActivity()))
            app.setCurrentActivity(null);
    }

    @Override
    protected void onPause() {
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

        // The toolbar home item finishes the screen, and the event still goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back asks before abandoning the loan: yes opens MposActivity with the clear-task flag
        // and finishes this screen, while the other dialog callbacks do nothing.
        MyDialogFragment.instanceTwoButton(getString(R.string.creditpv), getString(R.string.cancelCredit),
                getString(android.R.string.yes), getString(android.R.string.no), new OnTwoButtonCallback() {
                    @Override
                    public void onBackPressed() {
                    }

                    @Override
                    public void buttonAceptarPressed() {
                        Intent i = new Intent(CrediTPVSelectPrestamoActivity.this, MposActivity.class);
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

                }).show(CrediTPVSelectPrestamoActivity.this);
    }
}
