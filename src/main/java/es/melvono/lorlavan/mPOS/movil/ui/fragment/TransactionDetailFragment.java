/*
 * Shows the details of one stored transaction and offers the follow-up operations that fit it.
 * transaction.getTipo() picks the layout: 0 for card-terminal data, 1 for virtual data, 2 for
 * cash. Refund, pre-authorisation confirm, replace and cancel each run as a background task. Each
 * task's callback shows a result dialog, and that dialog's buttons refresh the activity's
 * transaction list and hide this fragment. Receipts are built by GeneratePDFBoletaMovimientoTask
 * and then either shared through an ACTION_SEND intent (callback) or passed to a device-specific
 * printer activity (callbackPrint). onCreateView sets myApp and onResume sets context, so the
 * lifecycle order matters, and storage-permission request codes 2 and 3 record whether a share or
 * a print was asked for.
 */
package es.melvono.lorlavan.mPOS.movil.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.application.MyApp;
import es.melvono.lorlavan.mPOS.movil.model.Transaction;
import es.melvono.lorlavan.mPOS.movil.task.BoletaFinancieraTask;
import es.melvono.lorlavan.mPOS.movil.task.GeneratePDFBoletaMovimientoTask;
import es.melvono.lorlavan.mPOS.movil.task.PreautorizationTransaction;
import es.melvono.lorlavan.mPOS.movil.task.RefundTask;
import es.melvono.lorlavan.mPOS.movil.task.callback.BoletaFinanciera_Callback;
import es.melvono.lorlavan.mPOS.movil.task.callback.GeneratePDFBoletaTaskCallback;
import es.melvono.lorlavan.mPOS.movil.task.callback.PreautoCallback;
import es.melvono.lorlavan.mPOS.movil.task.callback.RefundTaskCallback;
import es.melvono.lorlavan.mPOS.movil.ui.activity.MposActivity;
import es.melvono.lorlavan.mPOS.movil.ui.activity.PrinterActivityCastles;
import es.melvono.lorlavan.mPOS.movil.ui.activity.PrinterActivityDatecs;
import es.melvono.lorlavan.mPOS.movil.ui.activity.PrinterActivityFlypos;
import es.melvono.lorlavan.mPOS.movil.ui.activity.PrinterActivityX990;
import es.melvono.lorlavan.mPOS.movil.ui.activity.PrinterActivityYello;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyDialogFragment;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyProgressDialog;
import es.melvono.lorlavan.mPOS.movil.ui.customview.dialogcallback.OnNumericOneButtonCallback;
import es.melvono.lorlavan.mPOS.movil.ui.customview.dialogcallback.OnOneButtonCallback;
import es.melvono.lorlavan.mPOS.movil.ui.customview.dialogcallback.OnTwoButtonCallback;
import es.melvono.lorlavan.mPOS.movil.utils.FragmentManagerMpos;
import es.melvono.lorlavan.mPOS.movil.utils.PreferencesMpos;
import es.lorlavan.paysys.Operative.Managers.RedCLSConfirmationResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSQueryTicketCloudData;
import es.lorlavan.paysys.Operative.Managers.RedCLSQueryTicketCloudResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSRefundData;
import es.lorlavan.paysys.Operative.Managers.RedCLSRefundResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSTransactionData;
import es.lorlavan.paysys.Operative.Managers.RedCLSVirtualPaymentResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSVirtualRefundData;
import es.lorlavan.paysys.Operative.Managers.RedCLSVirtualTransactionData;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSCurrencyUtils;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *
 * Clase que informa de todos los datos de la transaccion
 *
 */
public class TransactionDetailFragment extends Fragment implements RefundTaskCallback {

	public static final String TAG = TransactionDetailFragment.class.getName();
	/**
	 * The transaction being shown. Only the one-argument constructor sets it, and onCreateView
	 * reads it without a null check, so it must be set before the view is created.
	 */
	private Transaction transaction;
	/**
	 * Owning activity, cast and stored in onResume. It stays null until then, yet refund toasts,
	 * ticket generation and the printer intents all read it.
	 */
	private MposActivity context = null;
	/**
	 * Application object, assigned in onCreateView. onResume, onCreateOptionsMenu and
	 * onPrepareOptionsMenu all read it, so they rely on the view having been created first.
	 */
	private MyApp myApp = null;
	/**
	 * Amount dialog opened by the default refund listener. It is kept in a field so the dialog's
	 * own back handler can dismiss it.
	 */
	private MyDialogFragment refundDialog;
	/**
	 * Rows that setDataCashTransaction makes invisible, because cash sales have no card,
	 * authorisation, result or merchant data.
	 */
	private LinearLayout layoutMerchant,layoutCard, layoutOpAut,layoutAuth, laoyutResult;
	private TextView textMerchant, textTPV, textAmount, textAutCard, textAuth, textDate,
	textHour,textOp, textTransactionType, textResult,txt_auth_reference, referenceTitle, opTitle,devolucionTxt,textTitleCard;
	/**
	 * Chooses how callbackPrint starts non-Yello printer activities on all-in-one devices. It is
	 * true after the print menu item is used (plain startActivity). It is false after printing
	 * from the refund result dialog (startActivityForResult with code 199).
	 */
	private boolean clickPrintButton;
	/**
	 * Date and time formats for getFecha(), created in onCreateView with the default locale.
	 */
	private SimpleDateFormat  dateFormatFecha, dateFormatHora;
	/**
	 * Print menu item. It is stored only on all-in-one devices that support printing. It is hidden
	 * while a ticket is being produced and shown again on some failure paths.
	 */
	private MenuItem butonPrint;
	/**
	 * Storage permission asked for before any receipt PDF is generated, whether for sharing or for
	 * printing.
	 */
	private String permsAccess[] = {Manifest.permission.READ_EXTERNAL_STORAGE};
	private Button buttonRefund;
	private Button btnConfirm, btnReplace;
	/**
	 * Progress dialog shown while a cloud ticket is fetched or while a Yello printer activity
	 * runs. The print/share callbacks and onActivityResult dismiss it.
	 */
	private MyProgressDialog dialog;
	private TextView textFUCTitle;

	/**
	 * Package-private constructor that supplies the transaction to display.
	 */
	TransactionDetailFragment(Transaction transaction) {
		this.transaction = transaction;
	}

	/**
	 * No-argument constructor. It leaves transaction null.
	 */
	public TransactionDetailFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers for options menu callbacks, so onCreateOptionsMenu and onPrepareOptionsMenu
		// run for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-read on every resume, so the stored reference follows the current activity.
		context = (MposActivity) getActivity();
		Objects.requireNonNull(getActivity()).setTitle(getResources().getString(R.string.operationDetailContentDescription));
		// Devices that are not all-in-one get a back arrow. A NullPointerException while setting
		// it is only logged. All-in-one devices keep the drawer icon.
		if (!myApp.isAllinOneDevice()){
			try {
				((MposActivity) getActivity()).setNavigationIcon(R.mipmap.ic_volver_b);
			}catch (NullPointerException e){
				Log.e("TransactionDetail", "cannot set menu icon");
			}
		}else {
			((MposActivity)getActivity()).setNavigationIcon(R.mipmap.ic_drawer);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		// Inflates the layout without attaching it; the framework attaches the returned view to
		// the container.
		View view = inflater.inflate(R.layout.fragment_transaction_detail, container, false);
		// Must come before the switch below, because every setData method reads terminal or
		// merchant data from myApp.
		myApp= (MyApp) Objects.requireNonNull(getActivity()).getApplication();
		//Formatos de fecha y hora
		dateFormatFecha = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
		dateFormatHora = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		//Textviews
		textMerchant = (TextView) view.findViewById(R.id.txt_merchant);
		// Each field lookup below stores a view that the setData methods later fill or hide
		// depending on the transaction type.
		textTPV = (TextView) view.findViewById(R.id.txt_tpv);
		textAmount = (TextView) view.findViewById(R.id.txt_amount);
		textAutCard = (TextView) view.findViewById(R.id.txt_auth_card);
		textTitleCard =(TextView)view.findViewById(R.id.info_auth_card);
		textFUCTitle = (TextView)view.findViewById(R.id.textviewFuc);
		textDate = (TextView) view.findViewById(R.id.txt_date);
		textHour = (TextView) view.findViewById(R.id.txt_hour);
		textOp = (TextView) view.findViewById(R.id.txt_op);
		textAuth = (TextView) view.findViewById(R.id.txt_auth);
		textTransactionType = (TextView) view.findViewById(R.id.txt_tipo_tran);
		textResult = (TextView) view.findViewById(R.id.txt_result);
		txt_auth_reference =(TextView)view.findViewById(R.id.txt_auth_reference);
		devolucionTxt = (TextView)view.findViewById(R.id.devolucion);

		//linear layout
		layoutCard = (LinearLayout) view.findViewById(R.id.layoutCard);
		layoutOpAut = (LinearLayout) view.findViewById(R.id.layoutOpAut);
		layoutAuth = (LinearLayout) view.findViewById(R.id.layoutAuth);
		laoyutResult = (LinearLayout) view.findViewById(R.id.laoyutResult);
		layoutMerchant = (LinearLayout) view.findViewById(R.id.layoutMerchant);

		//render accessibility
		referenceTitle = (TextView) view.findViewById(R.id.info_auth_reference);
		opTitle = (TextView)view.findViewById(R.id.textviewOp);
		// Spoken description for accessibility; the visible title is set separately by the setData
		// methods.
		opTitle.setContentDescription("Detalles de operacion");
		// Default reference title, upper-cased with the device locale. Refund transactions replace
		// it and cash transactions hide it.
		referenceTitle.setText(getResources().getString(R.string.reference).toUpperCase(Locale.getDefault()));
		//transaction confirm
		btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
		//transaction replace
		btnReplace = (Button) view.findViewById(R.id.btnReplace);
		//Botones devolucion
		buttonRefund = (Button) view.findViewById(R.id.btn_refund);
		// Default refund behaviour. setDataTPVPCTransaction replaces this listener for authorised
		// pre-authorisations, where the same button cancels instead.
		buttonRefund.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The entered amount goes to devolucion together with the original amount, which
				// is the upper limit. Type 0 passes the card amount string. Type 1 turns the
				// virtual amount into text by concatenating it with "". Any other type ignores the
				// amount.
				refundDialog = MyDialogFragment.instanceOneBotonNumeric(getString(R.string.insert_amount_refund), new OnNumericOneButtonCallback() {
					@Override
					public void buttonAceptarPressed(BigDecimal editDialogText) {
						if (transaction.getTipo() == 0) {
							devolucion(transaction.getRedCLSTransactionData().getAmount(), editDialogText, transaction);
						}
						else if (transaction.getTipo() == 1){
							devolucion(transaction.getRedCLSVirtualTransactionData().getAmount() + "", editDialogText, transaction);
						}
					}

					@Override
					public void onBackPressed() {
						refundDialog.dismiss();
					}
				});

				refundDialog.setCancelable(true);
				refundDialog.show(Objects.requireNonNull(getActivity()).getSupportFragmentManager(), null);
			}
		});

		// Fills the fields for the transaction type. Any value other than 0, 1 or 2 leaves the
		// layout as inflated.
		switch (transaction.getTipo()) {
			case 0:
				setDataTPVPCTransaction(transaction);
				break;
			case 1:
				//quitamos esto
				view.findViewById(R.id.textviewType).setVisibility(View.GONE);
				setDataTPVVirtualTransaction(transaction);
				break;
			case 2:
				// setDataCashTransaction sets only the type, reference and visibility, so
				// merchant, date, time and amount are filled right after it here.
				setDataCashTransaction(transaction);
				textMerchant.setText(myApp.getMerchantName());
				textDate.setText(dateFormatFecha.format(transaction.getFecha()));
				textHour.setText(dateFormatHora.format(transaction.getFecha()));
				// Displayed amount is getAmountToShow() followed by the currency string resource.
				String stringAmount = transaction.getAmountToShow() + getString(R.string.euros);
				textAmount.setText(stringAmount);
				break;
			default:
				break;
		}
		// Forces onPrepareOptionsMenu to run again, so items belonging to other screens are hidden
		// for this detail view.
		getActivity().invalidateOptionsMenu();
		return view;
	}

	/**
	 * Fills the card-terminal fields and picks the action buttons by comparing the data's type and
	 * result strings. Preauthorised operations get confirm, replace and cancel handlers that each
	 * start a PreautorizationTransaction.
	 */
	private void setDataTPVPCTransaction(final Transaction transactionTPVPC) {
		final RedCLSTransactionData transactionData = transactionTPVPC.getRedCLSTransactionData();
		// A card brand of "99" is treated the same as the Alipay flag and shows the Alipay label
		// instead of the sale text.
		if ((transactionData.getCardBrand() != null && transactionData.getCardBrand().equals("99")) || transactionData.isAlipayOperation()){
			textTransactionType.setText(R.string.transaction_done_with_alipay);
		}
		else{
			textTransactionType.setText(transactionTPVPC.getSaleText(transactionData, getActivity()));
		}
		// Field filling is wrapped so that an exception only logs a warning. Fields after the
		// failing one stay empty, but the button logic below still runs.
		try{
			textMerchant.setText(myApp.getTerminalTPVPC().getFuc());
			textDate.setText(dateFormatFecha.format(transactionTPVPC.getFecha()));
			textHour.setText(dateFormatHora.format(transactionTPVPC.getFecha()));
			String stringAmount = transactionTPVPC.getAmountToShow() + getString(R.string.euros);
			textAmount.setText(stringAmount);
			textTPV.setText(transactionData.getTerminal());
			textAutCard.setText(transactionData.getCard());
			textOp.setText(transactionData.getOrder());
			textAuth.setText(transactionData.getAutorizationNumber());
			textResult.setText(transactionData.getResult());
			txt_auth_reference.setText(transactionData.getInvoice());
		}
		catch (Exception e){
			Log.w("Exception", "cannot set transactionData text");
		}

		try {
			// The refund status line is used only by virtual transactions.
			devolucionTxt.setVisibility(View.GONE);
			// Refund is offered for any "Autorizacion", or for a "Confirmacion" whose result is
			// exactly "AUTORIZADA". These comparisons are case-sensitive, while the
			// pre-authorisation check below ignores case.
			if (transactionData.getType().equals("Autorizacion")
					|| (transactionData.getType().equals("Confirmacion")
							&& transactionData.getResult().equals("AUTORIZADA"))) {
				buttonRefund.setVisibility(View.VISIBLE);
			}
			else if(transactionData.getType().equalsIgnoreCase("PreAutorizacion") && transactionData.getResult().equalsIgnoreCase("Autorizada")){
				btnConfirm.setVisibility(View.VISIBLE);
				btnReplace.setVisibility(View.VISIBLE);

				btnReplace.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MyDialogFragment refundDialog = MyDialogFragment.instanceOneBotonNumeric(getString(R.string.insert_amount_refund),
								new OnNumericOneButtonCallback() {
									@Override
									public void buttonAceptarPressed(BigDecimal editDialogText) {
										// Operation code 3 is used for replacement, with the
										// amount from the dialog converted to double.
										PreautorizationTransaction replace = new PreautorizationTransaction(getContext(), myApp.getTerminalTPVPC(), transactionData,
												3, editDialogText.doubleValue(), new PreautoCallback() {
											@Override
											public void onConfirmacionFinished(RedCLSConfirmationResponse redCLSconfirmationResponse) {
												Log.d("ConfirmationFinish", "onConfirmacionFinished");
											}

											@Override
											public void onAnulacionFinished(String result) {
												Log.d("AnulationFinish", "onAnulacionFinished");
											}

											@Override
											public void onReemplazoFinished(String result) {
												// The reply arrives as a raw XML string and is
												// logged before being parsed.
												Log.e("MENSAJE REMPLAZO", result);
												// The message starts as a generic replace error, so
												// a reply with neither a resultado nor a mensaje tag
												// is reported as an error.
												String message = getResources().getString(R.string.replaceError);
												try {
													XmlPullParser xpp = Xml.newPullParser();
													xpp.setInput(new StringReader(result));
													int eventType = xpp.getEventType();
													while (eventType != XmlPullParser.END_DOCUMENT) {
														// Text "Autorizada" inside a resultado tag (any
														// case) gives success. Other text gives an error
														// with that text appended. Tags are processed in
														// order and later ones overwrite the message:
														// resultado Autorizada followed by a mensaje tag
														// ends as an error with the mensaje text.
														if (eventType == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("resultado")) {
															// Steps from the start tag to its content. The
															// next() call at the bottom of the loop then moves
															// past that content.
															eventType = xpp.next();
															if (eventType == XmlPullParser.TEXT) {
																String resultado = xpp.getText();
																if (resultado.equalsIgnoreCase("Autorizada"))
																	message = getResources().getString(R.string.replaceSuccesfull);
																else
																	message = getResources().getString(R.string.replaceError) + ": " + resultado;
															}
														} else if (eventType == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("mensaje")) {
															eventType = xpp.next();
															if (eventType == XmlPullParser.TEXT) {
																message = getResources().getString(R.string.replaceError) + ": " + xpp.getText();
															}
														}
														eventType = xpp.next();
													}
												} catch (XmlPullParserException e) {
													// A malformed reply is shown raw, after the
													// cancellation error string.
													message = getResources().getString(R.string.cancellationError) + ": " + result;
												} catch (IOException e) {
													message = getResources().getString(R.string.cancellationError) + ": " + result;
												}
												// Either button of the result dialog refreshes the
												// list and hides this detail view.
												MyDialogFragment informationDialog = MyDialogFragment.instanceOneBoton(message, new OnOneButtonCallback() {
													@Override
													public void buttonAceptarPressed() {
														finishAndUpdateList();
													}

													@Override
													public void onBackPressed() {
														finishAndUpdateList();
													}
												});
												informationDialog.show(Objects.requireNonNull(getActivity()).getSupportFragmentManager(), null);
											}
										});
										// Runs the replacement in the background; only
										// onReemplazoFinished reacts to it.
										replace.execute();
									}

									@Override
									public void onBackPressed() {
										Log.d("onBackPressed", "onBackPressed");
									}
								});
						refundDialog.show(Objects.requireNonNull(getActivity()).getSupportFragmentManager(), null);
					}
				});

				btnConfirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MyDialogFragment refundDialog = MyDialogFragment.instanceOneBotonNumeric(getString(R.string.insert_amount_refund),
								new OnNumericOneButtonCallback() {
									@Override
									public void buttonAceptarPressed(BigDecimal editDialogText) {
										// Operation code 5 is used for confirmation, with the
										// entered amount as double.
										PreautorizationTransaction confirmation = new PreautorizationTransaction(getContext(), myApp.getTerminalTPVPC(), transactionData,
												5, editDialogText.doubleValue(), new PreautoCallback() {
											@Override
											public void onConfirmacionFinished(RedCLSConfirmationResponse redCLSconfirmationResponse) {
												MyDialogFragment informationDialog = null;
												String message;
												// Success is judged only by getResult() being
												// non-null, whatever its value. On failure the text
												// from getMsgKO() is appended.
												if (null != redCLSconfirmationResponse.getResult()) {
													message = getResources().getString(R.string.confirmationSuccesfull);
												} else {
													message = getResources().getString(R.string.confirmationError) + " - " + redCLSconfirmationResponse.getMsgKO();
												}
												if(null != redCLSconfirmationResponse.getResult()){
													// When the device can print, the dialog's second
													// button prints the confirmation receipt. The other
													// paths only close the view.
													if (myApp.isDeviceSupportedForPrint()) {
														informationDialog = MyDialogFragment.instanceTwoButton(getString(R.string.confirmacion), message,
																getString(android.R.string.ok), getString(R.string.print), new OnTwoButtonCallback() {
																	@Override
																	public void buttonAceptarPressed() {
																		finishAndUpdateList();
																	}

																	@Override
																	public void buttonCancelPressed() {
																		// The receipt is built from the confirmation
																		// response plus the card from the stored
																		// transaction. callbackPrint then starts the printer
																		// activity.
																		GeneratePDFBoletaMovimientoTask generatePDFBoletaMovimientoTask = new GeneratePDFBoletaMovimientoTask(getActivity(), redCLSconfirmationResponse, callbackPrint, transaction.getRedCLSTransactionData().getCard());
																		generatePDFBoletaMovimientoTask.execute();
																	}

																	@Override
																	public void onBackPressed() {
																		finishAndUpdateList();
																	}

																	@Override
																	public void checkboxSelected(boolean isSelected) {
																		Log.d("checkboxSelected", "checkboxSelected");
																	}
																});
													}
													else {
														informationDialog = MyDialogFragment.instanceOneBoton(getString(R.string.confirmacion), message,
																getString(android.R.string.ok), new OnOneButtonCallback() {
																	@Override
																	public void buttonAceptarPressed() {
																		finishAndUpdateList();
																	}

																	@Override
																	public void onBackPressed() {
																		finishAndUpdateList();
																	}
																});
													}
												}
												else {
													informationDialog = MyDialogFragment.instanceOneBoton(getString(R.string.confirmacion), message,
															getString(android.R.string.ok), new OnOneButtonCallback() {
																@Override
																public void buttonAceptarPressed() {
																	finishAndUpdateList();
																}

																@Override
																public void onBackPressed() {
																	finishAndUpdateList();
																}
															});
												}
												informationDialog.show(Objects.requireNonNull(getActivity()).getSupportFragmentManager(), null);
											}

											@Override
											public void onAnulacionFinished(String result) {
												Log.d("onAnulacionFinished", "onAnulacionFinished");
											}

											@Override
											public void onReemplazoFinished(String result) {
												Log.d("onReemplazoFinished", "onReemplazoFinished");
											}
										});
										confirmation.execute();
									}

									@Override
									public void onBackPressed() {
										Log.d("onBackPressed", "onBackPressed");
									}
								});
						refundDialog.show(Objects.requireNonNull(getActivity()).getSupportFragmentManager(), null);
					}
				});
				// For pre-authorisations the refund button becomes a cancel button, and the refund
				// listener from onCreateView is replaced.
				buttonRefund.setText(getString(R.string.anular));
				buttonRefund.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only onAnulacionFinished reacts. The other two callbacks just log.
						PreautoCallback preautoCallback = new PreautoCallback() {
							@Override
							public void onConfirmacionFinished(RedCLSConfirmationResponse response) {
								Log.d("onConfirmacionFinished", "onConfirmacionFinished");
							}

							@Override
							public void onReemplazoFinished(String response) {
								Log.d("onReemplazoFinished", "onReemplazoFinished");
							}

							@Override
							public void onAnulacionFinished(String result) {
								Log.e("response msg", ""+result);
								// Same parsing scheme as the replacement reply, but only the
								// resultado tag is read.
								String message = getResources().getString(R.string.cancellationError);
								try {
									XmlPullParser xpp = Xml.newPullParser();
									xpp.setInput(new StringReader(result));
									int eventType = xpp.getEventType();
									while (eventType != XmlPullParser.END_DOCUMENT) {
										if(eventType == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("resultado")) {
											eventType = xpp.next();
											if (eventType == XmlPullParser.TEXT) {
												String resultado = xpp.getText();
												if (resultado.equalsIgnoreCase("Autorizada"))
													message = getResources().getString(R.string.cancellationSuccesfull);
												else
													message = getResources().getString(R.string.cancellationError) + ": "  + resultado;
											}
										}
										eventType = xpp.next();
									}
								} catch (XmlPullParserException e) {
									message = getResources().getString(R.string.cancellationError) + ": " + result;
								} catch (IOException e) {
									message = getResources().getString(R.string.cancellationError) + ": " + result;
								}
								MyDialogFragment informationDialog = MyDialogFragment.instanceOneBoton(message, new OnOneButtonCallback() {
									@Override
									public void buttonAceptarPressed() {
										finishAndUpdateList();
									}

									@Override
									public void onBackPressed() {
										finishAndUpdateList();
									}
								});
								informationDialog.show(Objects.requireNonNull(getActivity()).getSupportFragmentManager(), null);
							}
						};
						// Operation code 6 cancels the full original amount, parsed from the
						// stored amount string with Double.valueOf.
						PreautorizationTransaction cancellation = new PreautorizationTransaction(getContext(), myApp.getTerminalTPVPC(), transactionData,
								6, Double.valueOf(transactionData.getAmount()), preautoCallback);
						cancellation.execute();
					}
				});
			} else {
				// Other types or results hide refund and confirm. The replace button's visibility
				// is not changed here.
				buttonRefund.setVisibility(View.GONE);
				btnConfirm.setVisibility(View.GONE);
			}
			// Refund records relabel the reference as the original operation and show the result
			// upper-cased.
			if (transactionData.getType().equals("Devolucion")){
				referenceTitle.setText(getResources().getString(R.string.originalOp));
				textResult.setText(transactionData.getResult().toUpperCase(Locale.getDefault()));
			}
		}catch(Exception e){
			Log.e("Exception", "error settingTPVPC Data", e);
		}
	}

	/**
	 * Asks the activity to refresh its transaction list, then hides this fragment. The result
	 * dialogs call this after every operation.
	 */
	private void finishAndUpdateList() {
		((MposActivity) Objects.requireNonNull(getActivity())).updateTransactionListFragment();
		FragmentManagerMpos.hideFragment(getActivity().getSupportFragmentManager(), this);
	}

	/**
	 * Checks the entered refund amount against the original amount, then starts a RefundTask whose
	 * callbacks are this fragment's onRefundFinished or onVirtualRefundFinished.
	 */
	private void devolucion(String stringAmount, BigDecimal editDialogText, Transaction transaction) {
		// Starts at zero, so if the original amount cannot be parsed any non-zero refund is
		// rejected as too large.
		BigDecimal maxAmount = BigDecimal.valueOf(Double.valueOf(0));
		try {
			// First attempt treats a comma as the decimal mark, for example "12,50" becomes
			// "12.50", which parses to 12.50.
			stringAmount = stringAmount.replace(",", ".");
			maxAmount = new BigDecimal(stringAmount);
		}catch (NumberFormatException e1) {
			stringAmount = stringAmount.replace(".", "").replace(",", ".");
			try {
				maxAmount = new BigDecimal(stringAmount);
			}catch (NumberFormatException e2){
				Log.e("Exception", "cannotSet maxamount", e1);
			}
		}

		// Rounds the limit to cents with HALF_UP before comparing: 12.505 becomes 12.51.
		maxAmount = maxAmount.setScale(2, RoundingMode.HALF_UP);
		if (editDialogText.equals(BigDecimal.ZERO)) {
			Toast.makeText(getActivity(), getString(R.string.incorrect_amount), Toast.LENGTH_LONG).show();
		} else if (editDialogText.compareTo(maxAmount) > 0){
			Toast.makeText(context, R.string.amount_refund_bigger, Toast.LENGTH_SHORT).show();
		} else if (transaction.getTipo() == 0) {
			RedCLSTransactionData transactionDataToSend = transaction.getRedCLSTransactionData();
			// The refund request reuses the original transaction data with its amount set to the
			// entered value.
			transactionDataToSend.setAmount(editDialogText.doubleValue());
			RedCLSRefundData refundData = new RedCLSRefundData(myApp.getTerminalTPVPC(), transactionDataToSend);
			// Card refunds fill the second argument and leave the virtual slot null. This fragment
			// is both the host and the callback.
			RefundTask refundTask = new RefundTask(this, refundData, null, this);
			refundTask.execute();
		}
		else if (transaction.getTipo() == 1){
			RedCLSVirtualTransactionData transactionDataToSend = transaction.getRedCLSVirtualTransactionData();
			transactionDataToSend.setAmount(editDialogText.doubleValue());
			RedCLSVirtualRefundData refundData = new RedCLSVirtualRefundData(myApp.getTerminalVirtual(), transactionDataToSend);
			// Virtual refunds leave the card slot null and use the virtual terminal.
			RefundTask refundTask = new RefundTask(this, null, refundData, this);
			refundTask.execute();
		}
	}

	/**
	 * Fills the virtual layout. The operation title becomes the reference, the authorisation row
	 * is hidden, and the card row shows the merchant name. The status line describes the state,
	 * and refunds are not offered.
	 */
	private void setDataTPVVirtualTransaction(final Transaction transaction) {
		opTitle.setText(getResources().getString(R.string.reference).toUpperCase(Locale.getDefault()));
		textTransactionType.setText(R.string.transaction_done_with_paygold);
		layoutOpAut.setVisibility(View.GONE);
		try{
			textMerchant.setText(myApp.getTerminalVirtual().getFuc());
			textTPV.setText(transaction.getRedCLSVirtualTransactionData().getTerminal());
			textDate.setText(dateFormatFecha.format(transaction.getFecha()));
			textHour.setText(dateFormatHora.format(transaction.getFecha()));
			textOp.setText(transaction.getRedCLSVirtualTransactionData().getOrder());
			buttonRefund.setVisibility(View.GONE);
			textAutCard.setText(transaction.getRedCLSVirtualTransactionData().getAuthorizationCode());
			textTitleCard.setText(R.string.merchant);
			textAutCard.setText(myApp.getTerminalVirtual().getMerchantName());
			textFUCTitle.setText(R.string.merchantRed);
			devolucionTxt.setVisibility(View.VISIBLE);
			txt_auth_reference.setText(transaction.getRedCLSVirtualTransactionData().getOrder());
			textResult.setText(transaction.getTransactionTypeTPVVirtualString(Objects.requireNonNull(getActivity())));
			//mostramos estado de la devolucion
			switch (transaction.getRedCLSVirtualTransactionData().getState()) {
				case "A":
					devolucionTxt.setText(R.string.authenticationStarted);
					break;
				case "F":
					Integer responseCode = transaction.getRedCLSVirtualTransactionData().getResponse();
					// State F with a response code of 99 or more shows an error text, except for
					// codes 900 and 400. For example, 0 shows finalized and 9915 shows canceled.
					if (responseCode >= 99 && responseCode != 900 && responseCode != 400) {
						devolucionTxt.setText(getStringErrorVirtual(transaction.getRedCLSVirtualTransactionData().getResponse()));
					} else {
						devolucionTxt.setText(getString(R.string.finalized));
					} break;
				case "E":
					devolucionTxt.setText(R.string.transactionsFormatError);
					break;
				case "P":
					devolucionTxt.setText(R.string.inProcess);
					break;
				case "T":
					devolucionTxt.setText(R.string.noResponse);
					break;
				case "S":
					// State S with type "38" gets its own text; every other type reads as
					// requested.
					if (transaction.getRedCLSVirtualTransactionData().getType().equalsIgnoreCase("38")) {
						devolucionTxt.setText(R.string.noEnd);
					} else {
						devolucionTxt.setText(R.string.requested);
					}
					break;
				case "I":
					devolucionTxt.setText(R.string.specialIncidence);
					break;
				case "W":
					devolucionTxt.setText(R.string.temporalState);
					break;
				default:
					devolucionTxt.setText("-");
					break;
			}
			String stringAmount = transaction.getAmountToShow() + getString(R.string.euros);
			textAmount.setText(stringAmount);
		}
		catch (Exception e){
			Log.e("Exception", "Error setDataTPVVirtualTransaction", e);
		}
	}

	/**
	 * Maps the virtual response codes 9915, 9928, 9929 and 915 to the canceled text. Any other
	 * code shows as the result label plus the number, for example 190 becomes "<result>: 190".
	 */
	private String getStringErrorVirtual(int resultCode) {
		String result;
		if (resultCode == 9915 || resultCode == 9928 || resultCode == 9929 || resultCode == 915) {
			result = getString(R.string.canceled);
		}
		else {
			result = getString(R.string.result) + ": " + resultCode;
		}

		return result;
	}

	private void setDataCashTransaction(Transaction trans) {
		//Transation Type
		textTransactionType.setText(R.string.transaction_done_with_cash);
		buttonRefund.setVisibility(View.GONE);
		//Referencia
		opTitle.setText(getResources().getString(R.string.reference).toUpperCase(Locale.getDefault()));
		// Fallback reference is the sale's date and time as 14 digits, used only when no cash
		// reference is stored.
		SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		String stringOp = trans.getReferenceCash() == null ? "" + formatDate.format(trans.getFecha()) : trans.getReferenceCash();
		textOp.setText(stringOp);
		//Invisibles
		referenceTitle.setVisibility(View.GONE);
		// INVISIBLE keeps these rows' space in the layout, while the reference title and status
		// line are removed with GONE.
		layoutCard.setVisibility(View.INVISIBLE);
		layoutAuth.setVisibility(View.INVISIBLE);
		laoyutResult.setVisibility(View.INVISIBLE);
		layoutMerchant.setVisibility(View.INVISIBLE);
		devolucionTxt.setVisibility(View.GONE);

	}

	@Override
	public void onVirtualRefundFinished(RedCLSVirtualPaymentResponse result) {
		String message;
		try {
			// Response code "0" means success. A null response or null code throws, is caught, and
			// is reported as a refund error.
			message = result.getResponseCode().equals("0") ? getResources().getString(R.string.correctRefund) : getResources().getString(R.string.errorRefund);
		}catch (NullPointerException e){
			message = getResources().getString(R.string.errorRefund);
		}
		// Both buttons close the detail view and refresh the list, whatever the outcome.
		MyDialogFragment informationDialog = MyDialogFragment.instanceOneBoton(message, new OnOneButtonCallback() {
			@Override
			public void buttonAceptarPressed() {
				finishAndUpdateList();
			}

			@Override
			public void onBackPressed() {
				finishAndUpdateList();
			}
		});
		informationDialog.show(Objects.requireNonNull(getActivity()).getSupportFragmentManager(), null);
	}

	@Override
	public void onRefundFinished(final RedCLSRefundResponse result) {
		String message;
		try{
			// Success needs the result to equal "Autorizada" exactly. On failure, getMsgKO() is
			// appended after a space when present.
			if (result.getResult() == null || !result.getResult().equals("Autorizada")) {
				if (null != result.getMsgKO()) {
					message = getResources().getString(R.string.errorRefund) + ' ' + result.getMsgKO();
				} else
					message = getResources().getString(R.string.errorRefund);
			} else {
				message = getResources().getString(R.string.correctRefund);
			}
		}
		catch (NullPointerException e){
			message = getResources().getString(R.string.errorRefund);
		}
		MyDialogFragment informationDialog = null;
		// Only a successful refund offers printing, and only on devices that support it.
		if(null != result.getResult() && result.getResult().equals("Autorizada")){
			if (myApp.isDeviceSupportedForPrint()) {
				informationDialog = MyDialogFragment.instanceTwoButton(getString(R.string.refund), message,
						getString(android.R.string.ok), getString(R.string.print), new OnTwoButtonCallback() {
							@Override
							public void buttonAceptarPressed() {
								finishAndUpdateList();
							}

							@Override
							public void buttonCancelPressed() {
								// Marks that printing came from this dialog, so callbackPrint
								// starts non-Yello printers with startActivityForResult and code
								// 199.
								clickPrintButton = false;
								generateTicketRefund(result, callbackPrint);
							}

							@Override
							public void onBackPressed() {
								finishAndUpdateList();
							}

							@Override
							public void checkboxSelected(boolean isSelected) {
							Log.d("checkboxSelected", "checkboxSelected");
							}
						});
			}
			else {
				informationDialog = MyDialogFragment.instanceOneBoton(getString(R.string.refund), message,
						getString(android.R.string.ok), new OnOneButtonCallback() {
							@Override
							public void buttonAceptarPressed() {
								finishAndUpdateList();
							}

							@Override
							public void onBackPressed() {
								finishAndUpdateList();
							}
						});
			}
		}
		else {
			// The failure dialog uses the acceptOK label, and both buttons refresh the list and
			// hide this fragment.
			informationDialog = MyDialogFragment.instanceOneBoton(getString(R.string.refund), message, getString(R.string.acceptOK), new OnOneButtonCallback() {
				@Override
				public void buttonAceptarPressed() {
					((MposActivity) Objects.requireNonNull(getActivity())).updateTransactionListFragment();
					FragmentManagerMpos.hideFragment(getActivity().getSupportFragmentManager(),
							TransactionDetailFragment.this);
				}

				@Override
				public void onBackPressed() {
					((MposActivity) Objects.requireNonNull(getActivity())).updateTransactionListFragment();
					FragmentManagerMpos.hideFragment(getActivity().getSupportFragmentManager(),
							TransactionDetailFragment.this);
				}
			});
		}
		informationDialog.show(Objects.requireNonNull(getActivity()).getSupportFragmentManager(), null);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflates the share/print menu. On all-in-one devices without printing, both items are
		// hidden. With printing, the print item is kept in butonPrint; on other devices butonPrint
		// stays null.
		inflater.inflate(R.menu.transaction_share_menu, menu);
		if(myApp.isAllinOneDevice()){
			if (!myApp.isDeviceSupportedForPrint()) {
				menu.findItem(R.id.menu_share).setVisible(false);
				menu.findItem(R.id.menuPrint).setVisible(false);
			}
			else{
				butonPrint = menu.findItem(R.id.menuPrint);
			}
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Hides items from the list screens (list share, filter) and the home item. Share is also
		// hidden on all-in-one devices, so it only appears on other devices.
		MenuItem item = menu.findItem(R.id.menu_shareList);
		if (item != null) {
			item.setVisible(false).setEnabled(false);
		}
		item = menu.findItem(R.id.menu_share);
		if (myApp.isAllinOneDevice() && item != null) {
			item.setVisible(false).setEnabled(false);
		}
		item = menu.findItem(R.id.menu_filter);
		if (item != null) {
			item.setVisible(false).setEnabled(false);
		}

		item = menu.findItem(android.R.id.home);
		if (item != null) {
			item.setVisible(false).setEnabled(false);
		}

		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Builds a refund receipt for printing from the refund response. Without storage permission on
	 * API 23 or later, it asks with code 3, and a later grant runs generateTicket for printing
	 * rather than this method.
	 */
	private void generateTicketRefund(RedCLSRefundResponse result, GeneratePDFBoletaTaskCallback callback) {
		int hasReadPermission = Objects.requireNonNull(getActivity()).getPackageManager().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, context.getPackageName());
		if(hasReadPermission != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT > 22){
			ActivityCompat.requestPermissions(getActivity(), permsAccess, 3);
		}
		else {
			GeneratePDFBoletaMovimientoTask generatePDFBoletaMovimientoTask = new GeneratePDFBoletaMovimientoTask
					(context, transaction, myApp.getTerminalTPVPC(), myApp.getMerchantName(), callback, true, result, transaction.getRedCLSTransactionData().getCard());
			generatePDFBoletaMovimientoTask.execute();
		}
	}

	/**
	 * Produces a receipt PDF for the current transaction and hands it to the callback, with print
	 * passed through. Without storage permission on API 23 or later, it only requests it and
	 * returns; onRequestPermissionsResult calls back here.
	 */
	private void generateTicket(final GeneratePDFBoletaTaskCallback callback, boolean print) {
		int hasReadPermission = Objects.requireNonNull(getActivity()).getPackageManager().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, context.getPackageName());
		if(hasReadPermission != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT > 22){
			// request code 3 for printing, 2 for sharing
			ActivityCompat.requestPermissions(getActivity(), permsAccess, print ? 3 : 2);
		}
		else {
			GeneratePDFBoletaMovimientoTask generatePDFBoletaMovimientoTask;
			switch (transaction.getTipo()) {
				case 0:
					final RedCLSTransactionData transactionData = transaction.getRedCLSTransactionData();
					// When the transaction belongs to the configured terminal, the extended ticket
					// is first fetched from the cloud by its RTS identifier, behind a progress
					// dialog. Otherwise the PDF is built from local data.
					if(transactionData.getTerminal().equalsIgnoreCase(myApp.getTerminalTPVPC().getTerminal())) {
						dialog = new MyProgressDialog(getActivity(), getResources().getString(R.string.generatingTicket), false);
						dialog.show();
						BoletaFinancieraTask task = new BoletaFinancieraTask(new RedCLSQueryTicketCloudData(myApp.getTerminalTPVPC(), transactionData.getIdentifierRTS()), new BoletaFinanciera_Callback() {
							@Override
							public void boletaExtendidaResult(final RedCLSQueryTicketCloudResponse result) {
								// If the cloud reply has data with a type, a refund is built from
								// the local transaction with the card from the cloud. Any other
								// type is built from the cloud response.
								if(result.getTransactionData() != null && result.getTransactionData().getType() != null) {
									GeneratePDFBoletaMovimientoTask generatePDFBoletaMovimientoTask = null;
									if(result.getTransactionData().getType().equalsIgnoreCase("Devolucion")){
										generatePDFBoletaMovimientoTask = new GeneratePDFBoletaMovimientoTask
												(context, transaction, myApp.getTerminalTPVPC(), myApp.getMerchantName(), callback, print, result.getTransactionData().getCard());
									}
									else{
										generatePDFBoletaMovimientoTask = new GeneratePDFBoletaMovimientoTask
												(context, transaction, result, myApp.getTerminalTPVPC(), myApp.getMerchantName(), callback, print);
									}
									generatePDFBoletaMovimientoTask.execute();
								}
								else{
									// Without usable cloud data, the print item is restored, the
									// progress dialog closed and an error shown. This runs on the
									// UI thread because the task may call back on another thread.
									Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (butonPrint != null) {
												butonPrint.setVisible(true);
											}
											dialog.dismiss();
											Toast.makeText(getActivity(), getResources().getString(R.string.printingError), Toast.LENGTH_LONG).show();
										}
									}
									);
								}
							}
						});
						task.execute();
					}
					else{
							generatePDFBoletaMovimientoTask = new GeneratePDFBoletaMovimientoTask
								(context, transaction, myApp.getTerminalTPVPC(), myApp.getMerchantName(), callback, print, transactionData.getCard());
						generatePDFBoletaMovimientoTask.execute();
					}
					break;
				case 1:
					// Virtual transactions are built with the virtual terminal and an empty card
					// string.
					generatePDFBoletaMovimientoTask = new GeneratePDFBoletaMovimientoTask
							(context, transaction, myApp.getTerminalVirtual(), myApp.getMerchantName(), callback, print,"");
					generatePDFBoletaMovimientoTask.execute();
					break;
				case 2:
					// Cash receipts need only the merchant name.
					generatePDFBoletaMovimientoTask = new GeneratePDFBoletaMovimientoTask
							(context, transaction, myApp.getMerchantName(), callback, print);
					generatePDFBoletaMovimientoTask.execute();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
			case R.id.menu_share:
				// Share builds a PDF without printing and sends it through the share callback.
				generateTicket(callback, false);
				break;
			case R.id.menuPrint:
				// Hides print while the ticket is produced to block repeated taps. Where no print
				// item was stored, the tapped item itself is hidden.
				if (butonPrint!= null){
					butonPrint.setVisible(false);
				}
				else{
					item.setVisible(false);
				}
				// All-in-one devices other than Yello print directly. Other devices need a saved
				// printer id first, otherwise a toast asks to save one.
				if(myApp.isAllinOneDevice() && !myApp.isYello()){
					this.clickPrintButton = true;
					generateTicket(callbackPrint, true);
				}
				else{
					if (new PreferencesMpos(context).getPrinterId() != null) {
						generateTicket(callbackPrint, true);
					} else {
						Toast.makeText(context, getString(R.string.needToSavePrinter), Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
		}
		// The superclass result is returned even for handled items.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Called once the receipt PDF is generated, for printing. It closes any progress dialog, then
	 * chooses a printer activity and passes the file path as the "ticketURL" extra.
	 */
	private GeneratePDFBoletaTaskCallback callbackPrint = new GeneratePDFBoletaTaskCallback(){
		@Override
		public void onGeneratedBoleta(File result) {
			if (null != dialog && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (myApp.isAllinOneDevice()){
				if(result != null && result.getAbsolutePath() != null && !result.getAbsolutePath().isEmpty()){
					Intent intent;
					// All-in-one models are checked in order: X990, Castles, Yello, and otherwise
					// Flypos.
					if (myApp.isX990()) {
						intent = new Intent(context, PrinterActivityX990.class);
					} else if (myApp.isCastles1000F()){
						intent = new Intent(context, PrinterActivityCastles.class);
					} else if (myApp.isYello()) {
						// Yello shows its own progress dialog and starts for result with code 200
						// from the fragment. onActivityResult then dismisses the dialog.
						dialog = new MyProgressDialog(getActivity(), getResources().getString(R.string.printing), false);
						dialog.show();
						intent = new Intent(context, PrinterActivityYello.class);
						intent.putExtra("ticketURL", ""+result.getAbsolutePath());
						startActivityForResult(intent, 200);
					}
					else intent = new Intent(context, PrinterActivityFlypos.class);

					if (!myApp.isYello()){
						intent.putExtra("ticketURL", ""+result.getAbsolutePath());
						// Printing from the refund dialog waits for a result with code 199 through
						// the activity. Printing from the menu just starts the activity.
						if (!clickPrintButton){
							Objects.requireNonNull(getActivity()).startActivityForResult(intent, 199);
						} else {
							Objects.requireNonNull(getActivity()).startActivity(intent);
						}
					}

				} else {
					butonPrint.setVisible(true);
					Toast.makeText(context, getResources().getString(R.string.printingError), Toast.LENGTH_LONG).show();
				}
			}
			else {
				// External printers are chosen by the saved printer id: an id containing "DPP"
				// uses the Datecs activity, one containing "T10" or "T12" uses the Flypos
				// activity, and any other id shows printer-not-found.
				if (new PreferencesMpos(context).getPrinterId().contains("DPP")){
					Intent intent = new Intent(context, PrinterActivityDatecs.class);
					intent.putExtra("ticketURL", ""+result.getAbsolutePath());
					startActivity(intent);
				}
				else if (new PreferencesMpos(context).getPrinterId().contains("T10") ||
						new PreferencesMpos(context).getPrinterId().contains("T12")) {
					Intent intent = new Intent(context, PrinterActivityFlypos.class);
					intent.putExtra("ticketURL", ""+result.getAbsolutePath());
					startActivity(intent);
				}else {
					Toast.makeText(context, getResources().getString(R.string.printingErrorPrinterNotFound), Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	/**
	 * Called once the receipt PDF is generated, for sharing. It builds a subject line by
	 * transaction type and passes the file to sendBoleta. An unknown type only logs and shares
	 * nothing.
	 */
	private GeneratePDFBoletaTaskCallback callback = new GeneratePDFBoletaTaskCallback() {
		@Override
		public void onGeneratedBoleta(File result) {
			if (null != dialog && dialog.isShowing()) {
				dialog.dismiss();
			}
			String subject = "";
			switch (transaction.getTipo()) {
				case 0:
			String stringTransactionDone;
					// Card refunds describe the refunded amount. Other card operations name the
					// amount, the currency code and the card.
					if (transaction.getRedCLSTransactionData().getType().equalsIgnoreCase("Devolucion")) {
				stringTransactionDone = getString(R.string.devolucion)+" de "+transaction.getImporte()+" "+getString(R.string.euros)+". "
						+getString(R.string.transaction_done_with_card)+".";
						subject = stringTransactionDone;
			}
					else {
				stringTransactionDone = getString(R.string.boleta_concept_1)+" "+transaction.getRedCLSTransactionData().getAmount()
						+" "+RedCLSCurrencyUtils.getCurrencyCode(transaction.getRedCLSTransactionData().getCurrency())+" "
						+getString(R.string.boleta_concept_2)+" "+transaction.getRedCLSTransactionData().getCard();
						subject = stringTransactionDone;
					}
					break;
				case 1:
					String stringTransactionDoneV;
					// For virtual transactions, type "3" gets the refund wording and any other
					// type gets the sale wording.
					if (transaction.getRedCLSVirtualTransactionData().getType().equalsIgnoreCase("3")){
						stringTransactionDoneV = getString(R.string.devolucion)+" de "
								+ transaction.getImporte()+getString(R.string.euros) +". "
								+ getString(R.string.transaction_done_with_paygold)+".";
						subject = stringTransactionDoneV;
					}
					else{
						stringTransactionDoneV = getString(R.string.boleta_concept_1)+" "+transaction.getImporte()
								+" "+RedCLSCurrencyUtils.getCurrencyCode(transaction.getRedCLSVirtualTransactionData().getCurrency())+". "
								+getString(R.string.transaction_done_with_paygold)+".";
						subject = stringTransactionDoneV;
					}
					break;
				case 2:
					String stringTransactionDoneC = getString(R.string.boleta_concept_1)+" "+transaction.getImporte()+" "+getString(R.string.euros)
							+". "+getString(R.string.transaction_done_with_cash)+".";
					subject = stringTransactionDoneC;
					break;
				default:
					Log.d("Error", "Not default type");
					return;
			}
			sendBoleta(result, subject);
		}
	};

	/**
	 * Opens the system share sheet with the receipt file attached and the given subject.
	 */
	private void sendBoleta(File result, String subject){
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		if(Build.VERSION.SDK_INT >= 24){
			shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName()+".provider", result));
		}
		else{
			shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(result));
		}
		startActivity(shareIntent);
	}


	/**
	 * Resumes ticket generation after a permission answer. Code 2 shares and any other code
	 * prints, so the code 3 sent by generateTicketRefund also leads to a normal print.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
			generateTicket(requestCode == 2 ? callback : callbackPrint, requestCode == 2 ? false : true);
		}
		else{
			// If permission is denied, an info dialog is shown. Either button asks again with code
			// 2, so a later grant follows the share path.
			MyDialogFragment informationDialog = MyDialogFragment.instanceOneBoton(getString(R.string.info),
					getString(R.string.ReadPermisionRejected), null, new OnOneButtonCallback() {
				@Override
				public void buttonAceptarPressed() {
					ActivityCompat.requestPermissions(Objects.requireNonNull(getActivity()), permsAccess, 2);
				}

				@Override
				public void onBackPressed() {
					ActivityCompat.requestPermissions(Objects.requireNonNull(getActivity()), permsAccess, 2);
				}
			});
			informationDialog.show(Objects.requireNonNull(getActivity()).getSupportFragmentManager(), null);

		}
	}

	/**
	 * Closes the progress dialog shown before the Yello printer activity started, whatever the
	 * request or result code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		dialog.dismiss();
	}
}
