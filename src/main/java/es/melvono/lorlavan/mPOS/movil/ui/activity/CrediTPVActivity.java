/*
 * Collects a NIF and an amount, sends a loan query through CrediTPVTasks and, on success, opens
 * CrediTPVSelectPrestamoActivity with the response and the entered values. The confirm button
 * validates with assertValues, shows a progress dialog and starts the task with the shared
 * callback field. When the response arrives, the callback cancels the dialog and switches to the
 * UI thread before touching any view. While resumed, the activity registers itself as MyApp's
 * current activity, and clears that reference on pause or destroy. A navigation drawer is built
 * from DrawerAdapter, and its item clicks are delegated to MyApp.
 */
package es.melvono.lorlavan.mPOS.movil.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.application.MyApp;
import es.melvono.lorlavan.mPOS.movil.task.CrediTPVTasks;
import es.melvono.lorlavan.mPOS.movil.task.callback.CrediTPVCallback;
import es.melvono.lorlavan.mPOS.movil.ui.adapter.DrawerAdapter;
import es.melvono.lorlavan.mPOS.movil.ui.adapter.callback.OnRecyclerAdapterPositionClicked;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyProgressDialog;
import es.lorlavan.paysys.Operative.Managers.creditpv.RedCLSCrediTPVConsultaData;
import es.lorlavan.paysys.Operative.Managers.creditpv.RedCLSCrediTPVConsultaResponse;
import es.lorlavan.paysys.Operative.Managers.creditpv.RedCLSCrediTPVContratacionResponse;
import es.lorlavan.paysys.Operative.Managers.creditpv.RedCLSCrediTPVSimulacionResponse;

public class CrediTPVActivity extends BaseActionBarActivity implements OnRecyclerAdapterPositionClicked {

	///////////////////////////////
	///////// VARIABLES ///////////
	///////////////////////////////

	// Context Activity
	private Context context = null;
	private MyApp app = null;
	/**
	 * Created in initDrawerView, which onCreate runs before onResume calls notifyDataSetChanged on
	 * it.
	 */
	private RecyclerView.Adapter mAdapter = null;
	/**
	 * Handed to MyApp on each drawer item click.
	 */
	private DrawerLayout drawer = null;

	// Casting de widgets
	private EditText dniValue;
	private EditText amountValue;
	/**
	 * A new dialog is created on each confirm that passes validation. The callback cancels the
	 * most recently created one.
	 */
	private MyProgressDialog dialog;
	private Toolbar toolbar;

	/**
	 * Must run after toolbar is assigned, because the toggle binds the drawer to it. syncState
	 * aligns the toggle icon with the drawer's current state.
	 */
	private void initDrawerView() {
		RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		mRecyclerView.setHasFixedSize(true);
		mAdapter = new DrawerAdapter(this, CrediTPVActivity.this, this);
		mRecyclerView.setAdapter(mAdapter);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLayoutManager);
		drawer = (DrawerLayout) findViewById(R.id.drawerLayout);
		ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(CrediTPVActivity.this,
				drawer, toolbar,  R.string.open_drawer, R.string.close_drawer) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
			}
		};
		drawer.addDrawerListener(drawerToggle);
		drawerToggle.syncState();
	}

	///////////////////////////////
	///////// CALLBACKS ///////////
	///////////////////////////////

	CrediTPVCallback callback = new CrediTPVCallback() {
		@Override
		public void onConsultaPrestamoBack(
				RedCLSCrediTPVConsultaResponse respuesta) {
			// Cancelled before posting to the UI thread, so the dialog closes on both success and
			// failure.
			dialog.cancel();
			CrediTPVActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Status 0 is success. Any other value shows the response's KO message and
					// leaves the user on this screen to try again.
					if (respuesta.getStatus() == 0) {
						Intent myIntent = new Intent(CrediTPVActivity.this,
								CrediTPVSelectPrestamoActivity.class);
						myIntent.putExtra(
								"RedCLSCrediTPVConsultaResponse",
								respuesta);
						// NIF and AMOUNT are read again from the fields and trimmed. The query
						// parameters were built from the untrimmed text.
						myIntent.putExtra(
								"NIF",
								dniValue.getText()
										.toString().trim());
						myIntent.putExtra(
								"AMOUNT",
								amountValue.getText()
										.toString().trim());
						startActivity(myIntent);
						overridePendingTransition(R.anim.right_slide_in,
								R.anim.right_slide_out);
						// Finishing removes this screen, so back from the selection screen does
						// not return here.
						finish();
					} else {
						Toast toast1 =
								Toast.makeText(CrediTPVActivity.this,
										respuesta.getMsgKO(), Toast.LENGTH_LONG);
						toast1.show();
					}
				}
			});
		}

		// Only the query response is acted on by this screen.
		@Override
		public void onSimulacionPrestamoBack(
				RedCLSCrediTPVSimulacionResponse respuesta) {
			//NADA

		}

		@Override
		public void onContratacionPrestamoBack(
				RedCLSCrediTPVContratacionResponse respuesta) {
			//NADA
		}
	};

	///////////////////////////////
	///////// INIT ////////////////
	///////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		app = (MyApp) getApplicationContext();

		setContentView(R.layout.activity_creditpv);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);

		toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
		initDrawerView();
		dniValue = (EditText) findViewById(R.id.dniValue);
		amountValue = (EditText) findViewById(R.id.amountValue);
		View cancelButton = findViewById(R.id.button_cancel);
		View confirmButton = findViewById(R.id.button_confirm);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel returns to MposActivity and finishes this screen, with a left slide.
				Intent myIntent = new Intent(context, MposActivity.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(myIntent);
				finish();
				overridePendingTransition(R.anim.left_slide_in,
						R.anim.left_slide_out);
			}
		});
		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden whenever a view has focus, whether or not validation then
				// passes.
				View view = CrediTPVActivity.this.getCurrentFocus();
				if (view != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				if (assertValues()) {

					// Errors from an earlier failed attempt are cleared only once every check
					// passes.
					dniValue.setError(null);
					amountValue.setError(null);
					dialog = new MyProgressDialog(context, getString(R.string.please_wait), false);
					dialog.show();
					// Built from the untrimmed field text and MyApp's terminal, which assertValues
					// has already checked is not null.
					RedCLSCrediTPVConsultaData parametros = new RedCLSCrediTPVConsultaData(
							app.getTerminalTPVPC(), dniValue.getText()
							.toString(), amountValue.getText().toString());
					CrediTPVTasks myPusher = new CrediTPVTasks(
							CrediTPVActivity.this, parametros, callback,
							0);
					myPusher.execute();
				}
			}
		});
	}

	///////////////////////////////
	///////// AUX /////////////////
	///////////////////////////////

	public boolean assertValues() {
		// Checks stop at the first failure, so at most one error shows: empty NIF, then empty
		// amount, then missing terminal. Length is measured without trimming, so "  " (length 2)
		// passes as non-empty.
		if (dniValue.getText().toString().length() <= 0) {
			dniValue.setError(getResources().getString(R.string.field_cannot_be_empty));
			return false;
		} else if (amountValue.getText().toString().length() <= 0) {
			amountValue.setError(getResources().getString(R.string.field_cannot_be_empty));
			return false;
		} else if (app.getTerminalTPVPC() == null) {
			Toast toast1 = Toast.makeText(this, getResources().getString(R.string.error_login_tpvpc_terminal),
					Toast.LENGTH_LONG);
			toast1.show();
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		app.setCurrentActivity(this);
		mAdapter.notifyDataSetChanged();
	}

	private void clearReferences(){
		// Clears the reference only if it still points to this activity. A newer activity that
		// registered in its own onResume is therefore not unset when this one pauses afterwards.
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
	public void onPositionClicked(View view, int position) {
		// Drawer clicks are handled by MyApp, given the position and the drawer.
		app.onPositionClicked(position, drawer);
	}

}
