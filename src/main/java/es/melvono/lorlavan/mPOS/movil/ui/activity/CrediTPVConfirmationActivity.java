/*
 * Shows the result of a loan contract, taken from the RedCLSCrediTPVContratacionResponse
 * parcelable and the PLAZO extra of the launching intent, and lets the user share a PDF receipt.
 * The send button runs GeneratePDFBoletaTask with the response and the merchant name. Its callback
 * hands the file to sendBoleta, which builds an ACTION_SEND intent. Back goes to MposActivity
 * rather than to the previous screen, and while resumed the activity registers itself as MyApp's
 * current activity.
 */
package es.melvono.lorlavan.mPOS.movil.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.application.MyApp;
import es.melvono.lorlavan.mPOS.movil.task.GeneratePDFBoletaTask;
import es.melvono.lorlavan.mPOS.movil.task.callback.GeneratePDFBoletaTaskCallback;
import es.melvono.lorlavan.mPOS.movil.utils.TimeUtil;
import es.lorlavan.paysys.Operative.Managers.creditpv.RedCLSCrediTPVContratacionResponse;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CrediTPVConfirmationActivity extends BaseActionBarActivity {

	///////////////////////////////
	/////// VARIABLES /////////////
	///////////////////////////////
	
	// Context Activity
	private Context context = null;
	private MyApp app = null;
	

	// Variables internas
	private RedCLSCrediTPVContratacionResponse respuesta;
	
	// Widgets
	private TextView operationDate;
	private TextView operationHour;
	private TextView merchantName;
	private TextView merchantFuc;
	private TextView merchantTerminal;
	private EditText otpReceived;
	private TextView amountRequested;
	private Toolbar toolbar;

	///////////////////////////////
	/////// INIT //////////////////
	///////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		app = (MyApp) getApplicationContext();
		
		setContentView(R.layout.activity_creditpv_otp_confirm);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);

		toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		Bundle extras = getIntent().getExtras();
		// The intent must carry the response under this key, because its getters are called below
		// without checks.
		respuesta = (RedCLSCrediTPVContratacionResponse) extras.getParcelable("RedCLSCrediTPVContratacionResponse");

		// Casting
		merchantFuc = (TextView) findViewById(R.id.txt_merchantname);
		merchantName = (TextView) findViewById(R.id.txt_boleta_name);
		merchantTerminal = (TextView) findViewById(R.id.txt_tpv);
		operationDate = (TextView) findViewById(R.id.txt_date);
		operationHour = (TextView) findViewById(R.id.txt_hour);
		TextView operationNumberPrestamo = (TextView) findViewById(R.id.txt_nPrest);
		TextView info=(TextView) findViewById(R.id.info);
		info.setText(getResources().getString(R.string.moreInfoCredi));
		amountRequested = (TextView) findViewById(R.id.txt_amount_requested);
		TextView operationNumber = (TextView) findViewById(R.id.txt_op);
		// Operacion
		TextView plazo = (TextView) findViewById(R.id.txt_plazo);
		TextView cuota = (TextView) findViewById(R.id.txt_cuota);
		TextView comision = (TextView) findViewById(R.id.txt_comision);
		TextView tae = (TextView) findViewById(R.id.txt_tae);
		TextView importeComision = (TextView) findViewById(R.id.txt_importe_comision);

		// The merchant name comes from MyApp's terminal, which must not be null. The other values
		// shown, apart from PLAZO, come from the response.
		merchantName.setText(app.getTerminalTPVPC().getMerchantName());
		merchantFuc.setText(respuesta.getComercio());
		merchantTerminal.setText(respuesta.getTerminal() + "");
		operationNumber.setText(respuesta.getPedido() + "");
		// The yyyyMMdd HHmmss pattern is passed to TimeUtil, which splits the operation date into
		// the date and hour fields.
		SimpleDateFormat sdf= new SimpleDateFormat("yyyyMMdd HHmmss",Locale.getDefault());
		operationDate.setText("" + TimeUtil.getFechaSoap(respuesta.getFechaOperacion(), sdf));
		operationHour.setText("" + TimeUtil.getHoraSoap(respuesta.getFechaOperacion(), sdf));
		// Operacion
		operationNumberPrestamo.setText(respuesta.getNprestamo());
		amountRequested.setText(respuesta.getImporteAnticipo());
		// The term is read from the intent extras, not from the response.
		plazo.setText(getIntent().getExtras().getString("PLAZO"));
		// The instalment and the paid amount get the euros string appended, while the commission
		// and TAE get a percent sign.
		cuota.setText(respuesta.getCuota()
				+ getResources().getString(R.string.euros));
		comision.setText(respuesta.getComision() + "%");
		tae.setText(respuesta.getTae() + "%");
		importeComision.setText(respuesta.getImporteAbonado()
				+ getResources().getString(R.string.euros));

		Button sendBoletaButton = (Button) findViewById(R.id.button_send);
		sendBoletaButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				generateBoletaPDF();
			}
		});
	}

	///////////////////////////////
	/////// AUX ///////////////////
	///////////////////////////////
	
	public void generateBoletaPDF() {
		// Generation is asynchronous, so sendBoleta runs only from the callback once the file
		// exists.
		new GeneratePDFBoletaTask(context, respuesta, app.getTerminalTPVPC().getMerchantName(),
				new GeneratePDFBoletaTaskCallback() {
					@Override
					public void onGeneratedBoleta(File path) {
						sendBoleta(path);
					}
				}, false).execute();

	}

	public void sendBoleta(File path) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		// An empty recipient array leaves the address for the user to enter in the chosen app.
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{});
		// Fills the subject template: every #IMPORTE# is replaced by the advance amount and every
		// #FUC# by the merchant code. For example, "#IMPORTE# #FUC#" with 150 and 999 becomes "150
		// 999".
		sendIntent.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.boletaCrediSubject).replace("#IMPORTE#", respuesta.getImporteAnticipo()).replace("#FUC#", respuesta.getComercio()));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,
					getPackageName() + ".provider", path));
		} else {
			sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(path));
		}
		startActivity(sendIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		app.setCurrentActivity(this);
		// Any keyboard left open by a focused view is hidden each time the screen resumes.
		View view = CrediTPVConfirmationActivity.this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Unsets MyApp's reference only while it still points to this activity.
	 */
	private void clearReferences(){
		if (this.equals(app.getCurrentActivity())) {
			app.setCurrentActivity(null);
		}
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
		// Home finishes this screen, and the event is still passed to the superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed(){
		// Back starts MposActivity and finishes this screen with a left slide, instead of
		// returning to the previous CrediTPV step.
		Intent myIntent = new Intent(context, MposActivity.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(myIntent);
		finish();
		overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
	}
}
