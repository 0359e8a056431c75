/*
 * Provides a transaction filter panel that inflates its own layout and collects a date range, one
 * payment method, one transaction type, reference and order text and a this-terminal-only flag.
 * Date buttons open a picker dialog, and two groups of toggles act like radio buttons through
 * shared listeners that store the chosen code. The search button checks the range against the
 * terminals known to MyApp and passes every value to TransactionListFragment.onFilterFinished.
 * Searching, cancelling or pressing back in the picker clears the inputs and slides the panel out.
 * setListFragment must be called before a date button or search is used, because both dereference
 * listFragment.
 */
package es.melvono.lorlavan.mPOS.movil.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.application.MyApp;
import es.melvono.lorlavan.mPOS.movil.ui.customview.dialogcallback.OnDatePickerDialog;
import es.melvono.lorlavan.mPOS.movil.ui.fragment.TransactionListFragment;
import es.melvono.lorlavan.mPOS.movil.utils.PreferencesMpos;

import java.util.Calendar;

/**
 * Builds everything in init from each constructor, so all child views and default dates exist as
 * soon as the view is created.
 */
public class FilterView extends RelativeLayout {
	
	private MyApp myApp = null;

	/**
	 * Tells onDateChangePressed and changeDate which of the two dates is being set.
	 */
	private static final int TYPE_FROM = 0;
	private static final int TYPE_UNTIL = 1;

	private EditText filterReference;
	private EditText filterOrder;

	private CheckBox checkOnlyThisTerminal;
	private CheckBox checkRememberTerminalChoice;

	/**
	 * Both dates start in init and are replaced by the picker callback or changeDate;
	 * searchTransactions moves their time to 23:59:59 in place.
	 */
	private Calendar calendarFrom = null;
	private Calendar calendarUntil = null;

	private Button buttonSelectFromDate = null;
	private Button buttonSelectUntilDate = null;

	private ToggleButton toggleAll, toggleCard, toggleCash, togglePaygold, toggleAlipay;
	private ToggleButton toggleTypeAll,   toggleTypePayment,   toggleTypeRefund, toggleConfirm, togglePreauto;

	private Context context;

	private TransactionListFragment listFragment;

	/**
	 * Codes taken from the listeners' Javadoc mappings; they start at 0 (the "all" choice) because
	 * int fields default to zero.
	 */
	private int selectedPaymentToogle;
	private int selectedTransactionType;

	private PreferencesMpos mposPrefs;

	
	public FilterView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public FilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public FilterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	/**
	 * Also replaces the context used for toasts, animations and preferences from then on.
	 */
	public void setListFragment(Context context, TransactionListFragment listFragment) {
		this.listFragment = listFragment;
		this.context = context;
	}
	
	public void updateButtonsVisibility() {
		

		// Checking this fires listenerTransactionType, which sets selectedTransactionType to 0 and
		// unchecks the other type toggles.
		toggleTypeAll.setChecked(true);
		
		// Card, pre-authorisation and confirmation toggles appear only when a TPVPC terminal is
		// present; Paygold appears only when a virtual terminal is present.
		toggleCard.setVisibility( myApp.getTerminalTPVPC() != null ?
				View.VISIBLE : View.GONE );
		
		togglePreauto.setVisibility( myApp.getTerminalTPVPC() != null ?
				View.VISIBLE : View.GONE );
		
		toggleConfirm.setVisibility( myApp.getTerminalTPVPC() != null ?
				View.VISIBLE : View.GONE );
		
		togglePaygold.setVisibility( myApp.getTerminalVirtual() != null ?
				View.VISIBLE : View.GONE );
	}
	
	private void init() {

		// Inflates filter_view directly into this layout; every findViewById below searches inside
		// it.
		final View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.filter_view, this);

		myApp = (MyApp) context.getApplicationContext();
		
		//Inicializar valores de fecha, por defecto seis días de antigüedad para MPOS y un día para All-In-One.
		calendarFrom = Calendar.getInstance();
		// Default start date goes back one day on All-in-One devices and six days otherwise, while
		// the end date stays at now.
		if (myApp.isAllinOneDevice()) {
			calendarFrom.add(Calendar.DATE, -1);
		} else {
			calendarFrom.add(Calendar.DATE, -6);
		}

		calendarUntil = Calendar.getInstance();

		((ImageButton) view.findViewById(R.id.button_search)).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						searchTransactions();
					}
				}
		);

		((ImageButton) view.findViewById(R.id.buttonCancel)).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						dismissView();
					}
				}
		);

		buttonSelectFromDate = ((Button) view.findViewById(R.id.buttonSelectFromDate));
		buttonSelectUntilDate = ((Button) view.findViewById(R.id.buttonSelectUntilDate));
		
		checkOnlyThisTerminal = (CheckBox) view.findViewById(R.id.checkOnlyThisTerminal);
		checkRememberTerminalChoice = (CheckBox) view.findViewById(R.id.checkRememberTerminalChoice);

		mposPrefs = new PreferencesMpos(context);
		// The stored remember flag is read twice: once for the remember box and once to pre-check
		// the this-terminal box.
		checkRememberTerminalChoice.setChecked(mposPrefs.getRememberTerminalChoice());
		
		//Check onlyThisTerminal if the terminal choice is remembered.
		if (mposPrefs.getRememberTerminalChoice()) {
			checkOnlyThisTerminal.setChecked(true);
		}
		
		//Compound listener to save result.
		checkRememberTerminalChoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
				// Stores true only when both boxes are checked at the moment the remember box
				// changes; ticking remember with this-terminal unticked saves false.
				mposPrefs.setRememberTerminalChoice(checked && checkOnlyThisTerminal.isChecked());
			}
		});

		filterReference = (EditText) view.findViewById(R.id.filterReference);
		filterOrder = (EditText) view.findViewById(R.id.filterOrder);

		//Cargo Fecha por defecto.
		int year = calendarFrom.get(Calendar.YEAR);
		int month = calendarFrom.get(Calendar.MONTH);
		int day = calendarFrom.get(Calendar.DAY_OF_MONTH);
		// MONTH is zero-based in Calendar, so one is added for display, giving day/month/year.
		String dateFrom = day + "/" + (month + 1) + "/" + year;
		((Button) view.findViewById(R.id.buttonSelectFromDate)).setText(dateFrom);

		//set date listener for date change button
		buttonSelectFromDate.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				onDateChangePressed(TYPE_FROM);
			}
		});

		//set date listener for date change button
		buttonSelectUntilDate.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				onDateChangePressed(TYPE_UNTIL);
			}
		});

		// These calls must come after the button lookups and after calendarFrom is set, because
		// changeDate writes button text and reads calendarFrom.
		changeDate(TYPE_FROM, calendarFrom);
		changeDate(TYPE_UNTIL, calendarUntil);

		//Cargo Parámetros Toggle de pagos.
		toggleAll = (ToggleButton) view.findViewById(R.id.toggleAll);
		toggleCash = (ToggleButton) view.findViewById(R.id.toggleCash);
		toggleCard = (ToggleButton) view.findViewById(R.id.toggleCard);
		togglePaygold = (ToggleButton) view.findViewById(R.id.togglePaygold);
		toggleAlipay = (ToggleButton) view.findViewById(R.id.toggleAlipay);
		toggleAlipay.setVisibility(View.VISIBLE);
		// Añado el listener a todos los botones
		toggleAll.setOnCheckedChangeListener(listenerPaymentType);
		toggleCash.setOnCheckedChangeListener(listenerPaymentType);
		toggleCard.setOnCheckedChangeListener(listenerPaymentType);
		togglePaygold.setOnCheckedChangeListener(listenerPaymentType);
		toggleAlipay.setOnCheckedChangeListener(listenerPaymentType);

		//Cargo Parámetros Toggle de tipo de operación.
		toggleTypeAll = (ToggleButton) view.findViewById(R.id.toggleTypeAll);
		toggleTypePayment = (ToggleButton) view.findViewById(R.id.toggleTypePay);
		toggleTypeRefund = (ToggleButton) view.findViewById(R.id.toggleTypeRefund);
		togglePreauto = (ToggleButton) view.findViewById(R.id.togglePreauto);
		toggleConfirm = (ToggleButton) view.findViewById(R.id.toggleConfirm);
		// Add listeners to all options toggles
		toggleTypeAll.setOnCheckedChangeListener(listenerTransactionType);
		toggleTypePayment.setOnCheckedChangeListener(listenerTransactionType);
		toggleTypeRefund.setOnCheckedChangeListener(listenerTransactionType);
		togglePreauto.setOnCheckedChangeListener(listenerTransactionType);
		toggleConfirm.setOnCheckedChangeListener(listenerTransactionType);

		// All-in-One devices hide the reference field, the cash toggle and the payment method
		// section.
		if (myApp.isAllinOneDevice()) {
			view.findViewById(R.id.layoutFilterReference).setVisibility(View.GONE);
			toggleCash.setVisibility(View.GONE);
			view.findViewById(R.id.layoutPaymentMethod).setVisibility(View.GONE);
		}

	}

	/**
	 * Sets one of the two dates and its button text; only this path runs the until-date checks, as
	 * the picker callback assigns the fields directly.
	 */
	private void changeDate(int dateType, Calendar selectedDate) {

		int year = selectedDate.get(Calendar.YEAR);
		int month = selectedDate.get(Calendar.MONTH);
		int day = selectedDate.get(Calendar.DAY_OF_MONTH);

		if (dateType == TYPE_FROM) {

			calendarFrom = selectedDate;
			String dateFrom = day + "/" + (month + 1) + "/" + year;
			buttonSelectFromDate.setText(dateFrom);

		} else {

			// Whole days between the two dates: the millisecond difference divided by 86,400,000,
			// truncated toward zero. An end date six days after the start gives 6.
			int days = (int) ((selectedDate.getTimeInMillis() -
					calendarFrom.getTimeInMillis()) / (1000 * 60 * 60 * 24));

			// With a virtual terminal, a gap of 15 days or more shows a toast but does not stop
			// the date being applied.
			if (myApp.getTerminalVirtual() != null && days >= 15) {
				Toast.makeText(context, context.getString(R.string.error_wrong_dates_virtual),
						Toast.LENGTH_SHORT).show();
			}

			// The until date is stored whenever it is after the start or the day count is at most
			// 30; otherwise the field and the button keep their old values.
			if (selectedDate.after(calendarFrom)
					|| days <= 30) {
				calendarUntil = selectedDate;
				String dateUntil = day + "/" + (month + 1) + "/" + year;
				buttonSelectUntilDate.setText(dateUntil);
			}
		}
	}

	private void onDateChangePressed(final int type) {

		// Seeds the picker with the current calendar of the chosen type and shows it on the list
		// fragment's activity, cast to AppCompatActivity.
		MyDialogFragment.instanceDatePicker(type == TYPE_FROM ? calendarFrom : calendarUntil, new OnDatePickerDialog() {

					@Override
					public void onDateSelected(Calendar year) {

						int selectedYear = year.get(Calendar.YEAR);
						int selectedMonth = year.get(Calendar.MONTH);
						int selectedDay = year.get(Calendar.DAY_OF_MONTH);
						
						String date = selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear;

						if (type == TYPE_FROM) {
							buttonSelectFromDate.setText(date);
							// Stores the Calendar the dialog returns as the new from date.
							calendarFrom = year;
						} else if (type == TYPE_UNTIL) {
							buttonSelectUntilDate.setText(date);
							calendarUntil = year;
						}
					}

					@Override
					public void onBackPressed() {

						// Backing out of the picker closes the whole filter panel, not just the
						// dialog.
						dismissView();
					}
				}
		).show((AppCompatActivity) listFragment.getActivity());
	}

	private void searchTransactions() {

		// Both dates are moved to 23:59:59 on their own day, so the difference below counts whole
		// days with no time-of-day offset.
		calendarFrom.set(calendarFrom.get(Calendar.YEAR), calendarFrom.get(Calendar.MONTH), calendarFrom.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
		calendarUntil.set(calendarUntil.get(Calendar.YEAR), calendarUntil.get(Calendar.MONTH), calendarUntil.get(Calendar.DAY_OF_MONTH), 23, 59, 59);

		// Start minus end, so the value is negative when the start is earlier: a start six days
		// before the end gives -6.
		int days = (int) ((calendarFrom.getTimeInMillis() -
				calendarUntil.getTimeInMillis()) / (1000 * 60 * 60 * 24));

		// Virtual terminals reject a span of 15 days or more in either direction, so -6 passes and
		// -15 is refused.
		if (myApp.getTerminalVirtual() != null && Math.abs(days) >= 15) {
			Toast.makeText(context,

					context.getString(R.string.error_wrong_dates_virtual), Toast.LENGTH_SHORT).show();
		} else if (myApp.getTerminalTPVPC() != null && calendarUntil.before(calendarFrom)
				&& days > 30) {
			Toast.makeText(context, context.getString(R.string.error_wrong_dates), Toast.LENGTH_SHORT).show();
		} else {

			// The reference is trimmed and the order text is passed as typed; the panel closes
			// only after a successful hand-off.
			listFragment.onFilterFinished(calendarFrom, calendarUntil, selectedPaymentToogle, selectedTransactionType,
					filterReference.getText().toString().trim(), filterOrder.getText().toString(),
					checkOnlyThisTerminal.isChecked());

			dismissView();
		}
	}

	/**
	 * Empties both text fields and unchecks every non-"all" toggle in both groups, then plays
	 * slide_up.
	 */
	private void dismissView() {

		//Clean filters
		filterReference.setText("");
		filterOrder.setText("");

		changeTogglePaymentTypeChecks(0);
		changeToggleTransactionTypeChecks(0);

		Animation slide = AnimationUtils.loadAnimation(context, R.anim.slide_up);
		slide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// Hiding waits for the animation to end so the slide stays visible.
				setVisibility(GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		startAnimation(slide);
	}

	/**
	 * Listener de cambios en los botones de tipo de pago.
	 * Valores: 0 todos, 1 efectivo, 2 tarjeta, 3 Paygold, 4 Alipay.
	 */
	private CompoundButton.OnCheckedChangeListener listenerPaymentType = new CompoundButton.OnCheckedChangeListener() {
		// Reacts only when a toggle becomes checked; the listener calls that uncheck the others
		// arrive with isChecked false and change nothing, so the last checked toggle's code is
		// kept.
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {

				if (buttonView.getId() == toggleAll.getId()) {
					selectedPaymentToogle = 0;
				} else if (buttonView.getId() == toggleCash.getId()) {
					selectedPaymentToogle = 1;
				} else if (buttonView.getId() == toggleCard.getId()) {
					selectedPaymentToogle = 2;
				} else if (buttonView.getId() == toggleAlipay.getId()) {
					// Alipay maps to 4 and Paygold to 3, matching the Javadoc, even though they
					// are tested in the other order.
					selectedPaymentToogle = 4;
				} else if (buttonView.getId() == togglePaygold.getId()) {
					selectedPaymentToogle = 3;
				}
				changeTogglePaymentTypeChecks(selectedPaymentToogle);
			}
		}
	};

	/**
	 * Listener de cambios en los botones del tipo de transaccion.
	 * Valores: 0 todas, 1 pago, 2 devolución, 5 preautorización, 6 confirmación.
	 */
	private CompoundButton.OnCheckedChangeListener listenerTransactionType = new CompoundButton.OnCheckedChangeListener() {
		// Same radio logic as the payment listener; the type codes skip 3 and 4, so
		// pre-authorisation is 5 and confirmation is 6.
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {

				if (buttonView.getId() == toggleTypeAll.getId()) {
					selectedTransactionType = 0;
				} else if (buttonView.getId() == toggleTypePayment.getId()) {
					selectedTransactionType = 1;
				} else if (buttonView.getId() == toggleTypeRefund.getId()) {
					selectedTransactionType = 2;
				} else if (buttonView.getId() == togglePreauto.getId()) {
					selectedTransactionType = 5;
				} else if (buttonView.getId() == toggleConfirm.getId()) {
					selectedTransactionType = 6;
				}
				changeToggleTransactionTypeChecks(selectedTransactionType);
			}
		}
	};

	/**
	 * Cambio el toggle de estado.
	 */
	private void changeTogglePaymentTypeChecks(int tipo) {
		switch (tipo) {
			case 0: {
				toggleCash.setChecked(false);
				toggleCard.setChecked(false);
				togglePaygold.setChecked(false);
				toggleAlipay.setChecked(false);
				break;
			}
			case 1: {
				toggleAll.setChecked(false);
				toggleCard.setChecked(false);
				togglePaygold.setChecked(false);
				toggleAlipay.setChecked(false);
				break;
			}
			case 2: {
				toggleAll.setChecked(false);
				toggleCash.setChecked(false);
				togglePaygold.setChecked(false);
				toggleAlipay.setChecked(false);
				break;
			}
			case 3: {
				toggleAll.setChecked(false);
				toggleCard.setChecked(false);
				toggleCash.setChecked(false);
				toggleAlipay.setChecked(false);
				break;
			}
			case 4: {
				toggleAll.setChecked(false);
				toggleCash.setChecked(false);
				togglePaygold.setChecked(false);
				toggleCard.setChecked(false);
				break;
			}
		}
	}

	/**
	 * Cambio el toggle de estado.
	 */
	private void changeToggleTransactionTypeChecks(int tipo) {
		switch (tipo) {
			case 0: {
				toggleTypePayment.setChecked(false);
				toggleTypeRefund.setChecked(false);
				toggleConfirm.setChecked(false);
				togglePreauto.setChecked(false);
				break;
			}
			case 1: {
				toggleTypeAll.setChecked(false);
				toggleTypeRefund.setChecked(false);
				toggleConfirm.setChecked(false);
				togglePreauto.setChecked(false);
				break;
			}
			case 2: {
				toggleTypePayment.setChecked(false);
				toggleTypeAll.setChecked(false);
				toggleConfirm.setChecked(false);
				togglePreauto.setChecked(false);
				break;
			}
			case 6: {
				toggleTypeAll.setChecked(false);
				toggleTypePayment.setChecked(false);
				toggleTypeRefund.setChecked(false);
				togglePreauto.setChecked(false);
				break;
			}
			case 5: {
				toggleTypeAll.setChecked(false);
				toggleTypePayment.setChecked(false);
				toggleTypeRefund.setChecked(false);
				toggleConfirm.setChecked(false);
				break;
			}
		}
	}
}
