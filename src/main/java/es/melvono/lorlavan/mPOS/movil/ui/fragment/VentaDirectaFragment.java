/*
 * Amount-entry screen. A numeric keypad and keyboard input build a decimal amount in textTotal,
 * and a watcher trims it to six integer and two decimal digits. Three mutually exclusive toggles
 * set selectedOperative. The pay button checks the amount and, on some devices, the reference,
 * then opens either a payment-method dialog or PayingActivity. The options menu reprints the last
 * stored invoice on a device-specific printer activity, or closes the shift through
 * CierreTurnoTask. onCreateView wires every view once and caches the inflated view, and the other
 * methods rely on the fields it fills.
 */
package es.melvono.lorlavan.mPOS.movil.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.application.MyApp;
import es.melvono.lorlavan.mPOS.movil.task.CierreTurnoTask;
import es.melvono.lorlavan.mPOS.movil.task.callback.CierreTurnoCallBack;
import es.melvono.lorlavan.mPOS.movil.ui.activity.MposActivity;
import es.melvono.lorlavan.mPOS.movil.ui.activity.PayingActivity;
import es.melvono.lorlavan.mPOS.movil.ui.activity.PrinterActivityCastles;
import es.melvono.lorlavan.mPOS.movil.ui.activity.PrinterActivityDatecs;
import es.melvono.lorlavan.mPOS.movil.ui.activity.PrinterActivityFlypos;
import es.melvono.lorlavan.mPOS.movil.ui.activity.PrinterActivityX990;
import es.melvono.lorlavan.mPOS.movil.ui.activity.PrinterActivityYello;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyPaymentMethodDialog;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyProgressDialog;
import es.melvono.lorlavan.mPOS.movil.ui.customview.ReferenceEdittext;
import es.melvono.lorlavan.mPOS.movil.utils.AmountFormatUtil;
import es.melvono.lorlavan.mPOS.movil.utils.DecimalDigitsInputFilter;
import es.melvono.lorlavan.mPOS.movil.utils.ExpandCollapseExtention;
import es.melvono.lorlavan.mPOS.movil.utils.PreferencesMpos;
import es.melvono.lorlavan.mPOS.movil.utils.ViewPagerChangeFragment;
import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;

import java.util.Locale;
import java.util.Objects;

/**
 * The view pager calls fragmentBecameVisible, which resets the fields and refreshes which
 * operation toggles are shown.
 */
public class VentaDirectaFragment extends Fragment implements ViewPagerChangeFragment {

    private AmountFormatUtil amountFormatUtil = null;
    private Button button1, button2, button3, button4, button5, button6, button7, button8, button9, button0, buttonPunto, buttonClear = null;
    TextView textTotal = null;
    private View view = null;
    private MyApp myApp = null;
    //Se lo inicializo a 0 por ser la opción venta por defecto
    private int selectedOperative = 0;
    private PreferencesMpos mposPref;
    /**
     * Package-private so that other classes in this package, such as the toggle listeners, can
     * read and change its visibility.
     */
    LinearLayout layoutPreauto;
    private ReferenceEdittext textReference;
    /**
     * Shared by the Yello print flow and the shift-close flow; onActivityResult and the close
     * callback dismiss whichever one was stored last.
     */
    private MyProgressDialog dialog;
    private ToggleButton checkVenta;
    private ToggleButton checkPreauto;
    private ToggleButton checkDevolucion;
    private FloatingActionButton fabPaymentOptions;

    /**
     * Rejects an empty or non-positive amount by showing an error on textTotal. Otherwise the
     * route depends on the device: all-in-one devices need a logged-in TPVPC terminal and send no
     * reference, while other devices first check the reference length. In each case operative 0
     * opens MyPaymentMethodDialog, and any other value starts PayingActivity on the activity with
     * request code 2.
     */
    View.OnClickListener onClickListenerPay = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (textTotal.length() > 0) {
                // The keypad and the PerfectDecimal watcher keep the text to digits and at most
                // one leading dot, so the text parses as a double; "0." parses to 0.0 and is then
                // rejected by the amount > 0 check.
                double amount = Double.valueOf(textTotal.getText().toString());
                // Locale.US keeps a dot as the separator; a comma locale would write "12,50",
                // which the next Double.valueOf on a later click could not parse. For example,
                // 12.5 becomes "12.50".
                String visible = String.format(Locale.US, "%.2f", amount);
                textTotal.setText(visible);
                int amnt = amountFormatUtil.getFormatedAmountAsInteger(amount);
                if (amount > 0) {

                    if (myApp.isAllinOneDevice()) {
                        if (myApp.getTerminalTPVPC() != null) {
                            // Marks this as a normal in-app payment, not one started from another
                            // app.
                            mposPref.setApp2AppOperation(false);

                            if (myApp.isAlipay()) {
                                // The keyboard is hidden before the dialog or activity appears.
                                final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(textReference.getWindowToken(), 0);

                                //Si está marcada la opción Venta se mantiene el comportamiento de Click en Cobrar.
                                if (selectedOperative == 0) {

                                    MyPaymentMethodDialog d = new MyPaymentMethodDialog(getActivity(), amnt, "", selectedOperative);
                                    d.show();
                                } else {
                                    Intent intent = new Intent(getActivity(), PayingActivity.class);
                                    intent.putExtra("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.AMOUNT", amnt);
                                    intent.putExtra("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.PAYMENT_TYPE", 1);
                                    intent.putExtra("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.INVOICE", "");
                                    intent.putExtra("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.SELECTED_OPERATIVE", selectedOperative);

                                Objects.requireNonNull(getActivity()).startActivityForResult(intent, 2);
                                getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                                }
                            } else {
                                // Only this branch clears the amount before launching
                                // PayingActivity; the Alipay and reference branches keep it on
                                // screen.
                                textTotal.setText("");
                                Intent intent = new Intent(getActivity(), PayingActivity.class);
                                intent.putExtra("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.AMOUNT", amnt);
                                intent.putExtra("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.PAYMENT_TYPE", 1);
                                intent.putExtra("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.INVOICE", "");
                                intent.putExtra("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.SELECTED_OPERATIVE", selectedOperative);

                               Objects.requireNonNull(getActivity()).startActivityForResult(intent, 2);

                                getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                            }
                        } else {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.error_login_tpvpc_terminal), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        //Si no es un dispositivo todo en uno se sigue con el proceso MPOS/Lorlavan.
                        //Validamos el campo referencia
                        int referencialength = textReference.getText().toString().trim().length();

                        // An empty reference is allowed. Otherwise the trimmed length must be 4 to
                        // 12: "ABC" (3) fails, "ABCD" (4) passes, and a 13-character reference
                        // fails.
                        if ((referencialength != 0) && (referencialength < 4 || referencialength > 12)) {
                            textReference.setError(getResources().getString(R.string.referenceSizeError));
                            textReference.announceForAccessibility(getResources().getString(R.string.referenceSizeError));
                        } else {
                            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(textReference.getWindowToken(), 0);

                            //0 corresponde a la opción venta
                            if (selectedOperative == 0) {
                                MyPaymentMethodDialog d = new MyPaymentMethodDialog(getActivity(), amnt, textReference.getText().toString().trim(), selectedOperative);
                                d.show();
                            } else {
                                Intent intent = new Intent(getActivity(), PayingActivity.class);
                                intent.putExtra("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.AMOUNT", amnt);
                                intent.putExtra("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.PAYMENT_TYPE", 1);
                                intent.putExtra("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.INVOICE", textReference.getText().toString().trim());
                                intent.putExtra("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.SELECTED_OPERATIVE", selectedOperative);

                               Objects.requireNonNull(getActivity()).startActivityForResult(intent, 2);

                                getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                            }

                        }
                    }

                } else {
                    // The warning drawable must have bounds before setError(CharSequence,
                    // Drawable) can draw it, so it is sized to its intrinsic size.
                    Drawable icon = ContextCompat.getDrawable(getActivity(), R.mipmap.ic_warning);
                    icon.setBounds(new Rect(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight()));
                    textTotal.setError(getString(R.string.amount_cannot_be_null), icon);
                    textReference.announceForAccessibility(getString(R.string.amount_cannot_be_null));
                }
            } else {
                Drawable icon = ContextCompat.getDrawable(getActivity(), R.mipmap.ic_warning);
                icon.setBounds(new Rect(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight()));
                textTotal.setError(getString(R.string.amount_cannot_be_null), icon);
            }
        }
    }; //END onClickListenerPay

    @Override
    public void onResume() {
        super.onResume();
        // Both fields are also cleared again inside fragmentBecameVisible; that call additionally
        // refreshes the toggle visibility every time the fragment resumes.
        textTotal.setText("");
        textReference.setText("");
        fragmentBecameVisible();
    }

    public static VentaDirectaFragment newInstance() {
        // Created without arguments; all state is set up in onCreateView.
        VentaDirectaFragment fragment = new VentaDirectaFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu, onPrepareOptionsMenu and
        // onOptionsItemSelected are not called.
        setHasOptionsMenu(true);



    }

    private void setAccessibility() {

        // When touch exploration is on, the hint is removed and a content description is set,
        // leaving the description as the field's spoken text.
        if (isExploreByTouchEnabled()) {
            textReference.setHint(null);
            textReference
                    .setContentDescription(getResources().getString(R.string.enterReferenceContentDescription));
        }
    }

    private boolean isExploreByTouchEnabled() {
        // requireNonNull throws if the fragment has no context, so this must only run while the
        // fragment is attached, as it does from onCreateView.
        AccessibilityManager manager = (AccessibilityManager) Objects.requireNonNull(getContext()).getSystemService(Context.ACCESSIBILITY_SERVICE);
        boolean isAccessiblityEnabled = manager != null && manager.isEnabled();

        return isAccessiblityEnabled && manager != null && manager.isTouchExplorationEnabled();


    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view means inflation and all listener wiring happen once per fragment
        // instance; later calls return the same view and keep its state.
        if (view == null) {

            view = inflater.inflate(R.layout.fragment_venta_directa, container, false);

            amountFormatUtil = new AmountFormatUtil();
             // myApp and mposPref are first assigned here, and the pay listener, the menu handlers
             // and fragmentBecameVisible all use them afterwards.
             myApp = (MyApp) Objects.requireNonNull(getActivity()).getApplicationContext();
            mposPref = new PreferencesMpos(getActivity());
            LinearLayout layoutReference = (LinearLayout) view.findViewById(R.id.layoutReference);
            textReference = view.findViewById(R.id.textReference);
            // Sets the IME action to NEXT with an empty label; the editor-action listener below
            // only reacts to that action id.
            textReference.setImeActionLabel("", EditorInfo.IME_ACTION_NEXT);
            checkPreauto = view.findViewById(R.id.checkPreauto);
            checkVenta = view.findViewById( R.id.checkVenta);
            checkDevolucion = view.findViewById( R.id.checkDevolucion);

            // fabPaymentOptions is only looked up and wired when Build.MODEL contains "Carbon"; on
            // other models the field stays null.
            if (Build.MODEL.contains("Carbon")) {
                fabPaymentOptions = view.findViewById(R.id.fabPaymentOptions);
                fabPaymentOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // layoutPreauto is assigned further down, but this runs only on click,
                        // after onCreateView has finished. Only GONE expands; VISIBLE or INVISIBLE
                        // collapses.
                        if (layoutPreauto.getVisibility() == View.GONE) {
                            ExpandCollapseExtention.expand(layoutPreauto);
                        } else {
                            ExpandCollapseExtention.collapse(layoutPreauto);
                        }
                    }
                });
            }

            TextView textToggleOptionSelected = view.findViewById(R.id.textToggleOptionSelected);
            layoutPreauto = view.findViewById(R.id.layoutPreauto);


            // The three toggles act like radio buttons. A ToggleButton flips its own state on
            // click, so each listener sets all three states explicitly; clicking the selected one
            // again leaves it checked. The selected label is shown in upper case using the default
            // locale.
            checkPreauto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedOperative = 1;
                    checkVenta.setChecked(false);
                    checkPreauto.setChecked(true);
                    checkDevolucion.setChecked(false);
                    textToggleOptionSelected.setText(checkPreauto.getText().toString().toUpperCase(Locale.getDefault()));
                }
            });
            checkVenta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedOperative = 0;
                    checkVenta.setChecked(true);
                    checkPreauto.setChecked(false);
                    checkDevolucion.setChecked(false);
                    textToggleOptionSelected.setText(checkVenta.getText().toString().toUpperCase(Locale.getDefault()));
                }
            });

            checkDevolucion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedOperative = 2;
                    checkVenta.setChecked(false);
                    checkPreauto.setChecked(false);
                    checkDevolucion.setChecked(true);
                    textToggleOptionSelected.setText(checkDevolucion.getText().toString().toUpperCase(Locale.getDefault()));
                }
            });


            // All-in-one devices hide the reference field and its label, and the pay listener
            // sends an empty reference for them.
            if (myApp.isAllinOneDevice()) {
                textReference.setVisibility(View.GONE);
                view.findViewById(R.id.referenceSale).setVisibility(View.GONE);
            }

            setAccessibility();

            // Returning false leaves the action unconsumed, so the default handling for NEXT still
            // runs after the error or toast.
            textReference.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int id, KeyEvent keyEvent) {
                    if (id == EditorInfo.IME_ACTION_NEXT) {
                        if ((textReference.getText().toString().trim()).equalsIgnoreCase("")) {
                            textReference.setError("Please enter some thing!!!");
                        } else {
                            Toast.makeText(getActivity(), "Notnull", Toast.LENGTH_SHORT).show();
                        }
                    }
                    return false;
                }
            });

            textTotal = view.findViewById(R.id.text_resultado_total);
            textTotal.setContentDescription(getString(R.string.enteredAmountContentDescription) + "0" + getString(R.string.eurosContentDescriptions));
            // Caps typing at 6 integer and 2 decimal digits; the watcher below enforces the same
            // limits on text set from code.
            textTotal.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(6, 2)});
            textTotal.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every change, including the programmatic setText calls from the keypad,
                    // clears the error, keeps focus on the amount, and resets its spoken
                    // description.
                    textTotal.setError(null);
                    textTotal.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    textTotal.requestFocus();
                    textTotal.setContentDescription( getString( R.string.enteredAmountContentDescription ) + " "+ getString( R.string.eurosContentDescriptions ) );
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // setText is only called when trimming changed the text. setText runs this
                    // watcher again, and the second pass finds nothing to trim, so the recursion
                    // stops. For example, "1.257" becomes "1.25".
                    String original = textTotal.getText().toString();
                    if (!original.isEmpty()) {
                        String newStr = PerfectDecimal(original);
                        if (!newStr.equals(original))
                            textTotal.setText(newStr);
                    }
                }
            });

            textReference.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The error is cleared as soon as the length is 0 or between 4 and 12; the pay
                    // listener shows it again if a bad length remains.
                    if ((s.length() == 0) || (s.length() >= 4 && s.length() <= 12))
                        textReference.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            ImageButton buttonPay = view.findViewById(R.id.button_pay);
            buttonPay.setOnClickListener(onClickListenerPay);

            // Another app can start the host activity with the payment-request action, an "amount"
            // double and an "invoice" string. The fields are filled, and a positive converted
            // amount is passed straight to MposActivity.payApp2App. That cast requires the host
            // activity to be MposActivity.
            Intent intent = getActivity().getIntent();
            String mAction = intent.getAction();
            if (mAction != null) {
                if (mAction.equalsIgnoreCase("es.lorlavan.paysys.mPOSLorlavan_PAYMENT_REQUEST")) {
                    double mAmountD = intent.getDoubleExtra("amount", 0);
                    int mAmount = new AmountFormatUtil().getFormatedAmountAsInteger(mAmountD);
                    textTotal.setText(String.valueOf(mAmountD));
                    textReference.setText(intent.getStringExtra("invoice"));

                    if (mAmount > 0) {
                        ((MposActivity) getActivity()).payApp2App(mAmount, intent.getStringExtra("invoice"));
                    } else {
                        textTotal.setError(getString(R.string.amount_cannot_be_null));
                    }


                }
            }
            // Shown on every device, although textReference inside it may already be GONE on
            // all-in-one devices.
            layoutReference.setVisibility(View.VISIBLE);

            ImageButton buttonCancel = view.findViewById(R.id.button_cancel);
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textTotal.setText("");
                }
            });

            // Each digit button goes through buttonNumberClicked; the watcher then trims any
            // excess digits.
            button0 = view.findViewById(R.id.button_0);
            button0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buttonNumberClicked(0);
                }
            });

            button1 = view.findViewById(R.id.button_1);
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buttonNumberClicked(1);
                }
            });

            button2 = view.findViewById(R.id.button_2);
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buttonNumberClicked(2);
                }
            });

            button3 = view.findViewById(R.id.button_3);
            button3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buttonNumberClicked(3);
                }
            });

            button4 = view.findViewById(R.id.button_4);
            button4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buttonNumberClicked(4);
                }
            });

            button5 = view.findViewById(R.id.button_5);
            button5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buttonNumberClicked(5);
                }
            });

            button6 = view.findViewById(R.id.button_6);
            button6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buttonNumberClicked(6);
                }
            });

            button7 = view.findViewById(R.id.button_7);
            button7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buttonNumberClicked(7);
                }
            });

            button8 = view.findViewById(R.id.button_8);
            button8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buttonNumberClicked(8);
                }
            });

            button9 = view.findViewById(R.id.button_9);
            button9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buttonNumberClicked(9);
                }
            });

            buttonPunto = view.findViewById(R.id.button_punto);
            buttonPunto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty amount becomes "0." instead of ".". A second dot is ignored,
                    // because only text without a dot gets one appended.
                    if (textTotal.getText().toString().length() == 0) {
                        textTotal.setText("0.");
                    } else if (!textTotal.getText().toString().contains(".")) { //Ahora puede contener uno o dos decimales
                        textTotal.setText(textTotal.getText().toString().concat("."));
                    }
                }
            });

            buttonClear = view.findViewById(R.id.button_delete);

            buttonClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A single character, including "0", clears the field. Longer text loses its
                    // last character, so "12.5" becomes "12.".
                    if (textTotal.getText().toString().length() == 1) {
                        textTotal.setText("");
                    } else if (!textTotal.getText().toString().contentEquals("0") && textTotal.getText().toString().length() > 0) {
                        textTotal.setText(textTotal.getText().toString().substring(0, textTotal.getText().toString().length() - 1));
                    }
                }
            });

            buttonClear.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so the normal click (delete one
                    // character) does not also fire.
                    textTotal.setText("");
                    return true;
                }
            });
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Physical size comes from pixels divided by dpi. For example, 1080x1920 at 440 dpi
            // gives 2.45 x 4.36 inches, a diagonal of about 5.0, so the device is not a tablet.
            float yInches = metrics.heightPixels / metrics.ydpi;
            float xInches = metrics.widthPixels / metrics.xdpi;
            double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);

            boolean mIsTablet = diagonalInches >= 6.5; // 6.5inch device or bigger is a TABLET

            // Keypad buttons are resized only on phones that are not all-in-one devices; tablets
            // and all-in-one devices keep the sizes from the layout.
            if (!myApp.isAllinOneDevice() && !mIsTablet) {
                adjustButtonsSizeToLayoutSize();
            }
        }
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The items are null-checked because the menu may not contain them; only items that exist
        // are hidden.
        if (menu.findItem(R.id.menu_share) != null) {
            menu.findItem(R.id.menu_share).setVisible(false);
        }
        if (menu.findItem(R.id.menuPrint) != null) {
            menu.findItem(R.id.menuPrint).setVisible(false);
        }
        if (menu.findItem(R.id.menu_shareList) != null) {
            menu.findItem(R.id.menu_shareList).setVisible(false);
        }
        if (menu.findItem(R.id.menu_filter) != null) {
            menu.findItem(R.id.menu_filter).setVisible(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_ventadirecta, menu);

        // menuPrintItem and menuCloseTurn come from menu_ventadirecta, inflated just above, so
        // findItem finds them here.
        if (!myApp.isDeviceSupportedForPrint()) {
            menu.findItem(R.id.menuPrintItem).setVisible(false);
        }

        if (!myApp.isAllinOneDevice()) {
            menu.findItem(R.id.menuCloseTurn).setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menuPrintItem: {
                // Printing needs a stored last invoice. Devices are checked in order: Castles,
                // X990, Yello, then the printer id containing "DPP", "T10" or "T12". The first
                // match gets the invoice as "ticketURL"; if nothing matches, no activity starts.
                if (mposPref.getLastinvoice().length() > 0) {
                    if(myApp.isCastles1000F()) {
                        Intent ppa = new Intent(getActivity(), PrinterActivityCastles.class);
                        ppa.putExtra("ticketURL", "" + mposPref.getLastinvoice());
                        startActivity(ppa);
                    }else if(myApp.isX990()) {
                        Intent ppa = new Intent(getActivity(), PrinterActivityX990.class);
                        ppa.putExtra("ticketURL", "" + mposPref.getLastinvoice());
                        startActivity(ppa);
                    } else if(myApp.isYello()) {
                        // Only the Yello path shows a progress dialog and uses
                        // startActivityForResult (request 200), so onActivityResult can dismiss
                        // the dialog when printing returns.
                        dialog=new MyProgressDialog(getActivity(), getResources().getString(R.string.printing),false);
                        dialog.show();
                        Intent ppa = new Intent(getActivity(), PrinterActivityYello.class);
                        ppa.putExtra("ticketURL", "" + mposPref.getLastinvoice());
                        startActivityForResult(ppa,200);
                    }else if(mposPref.getPrinterId().contains( "DPP" ) ) {
                        Intent ppa = new Intent( getActivity(), PrinterActivityDatecs.class );
                        ppa.putExtra( "ticketURL", "" + mposPref.getLastinvoice() );
                        startActivity( ppa );
                    } else if(mposPref.getPrinterId().contains( "T10" ) || mposPref.getPrinterId().contains( "T12" )) {
                        Intent ppa = new Intent( getActivity(), PrinterActivityFlypos.class );
                        ppa.putExtra( "ticketURL", "" + mposPref.getLastinvoice() );
                        startActivity( ppa );
                        Objects.requireNonNull(getActivity()).overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );
                    }
                    // About one second later the stored invoice is cleared whichever branch ran,
                    // so a later print request shows noInvoicesToPrint until a new invoice is
                    // stored.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            mposPref.setLstinvoice("");
                        }
                    }, 1000);
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.noInvoicesToPrint), Toast.LENGTH_LONG).show();
                }

                break;
            }
            case R.id.menuCloseTurn: {
                // Closing the shift needs a logged-in TPVPC terminal; otherwise only an error
                // toast is shown.
                if (myApp.getTerminalTPVPC() != null) {
                    dialog = new MyProgressDialog(getActivity(), getString(R.string.please_wait), false);
                    dialog.show();

                    CierreTurnoCallBack cierreTurnoCallBack = new CierreTurnoCallBack() {
                        @Override
                        public void onCierreTurnoFinish(final boolean turnoCerrado) {

                            // The callback switches to the UI thread before showing the toast and
                            // dismissing the dialog, since views may only be touched there.
                            // getActivity() must still be non-null when the callback arrives.
                            getActivity().runOnUiThread(
                                    new Runnable() {

                                        @Override
                                        public void run() {
                                            String strMsg;
                                            if (turnoCerrado) {
                                                strMsg = getString(R.string.closeTurnSuccess);
                                            } else {
                                                strMsg = getString(R.string.closeTurnError);
                                            }

                                            Toast.makeText(getContext(), strMsg, Toast.LENGTH_LONG).show();
                                            dialog.dismiss();
                                        }
                                    }
                            );
                        }
                    };
                    new CierreTurnoTask(myApp.getTerminalTPVPC(), cierreTurnoCallBack).execute();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_login_tpvpc_terminal), Toast.LENGTH_LONG).show();
                }
                break;
            }
            default:
                break;
        }
        // Handled items still return the superclass result, which for Fragment is false unless
        // overridden.
        return super.onOptionsItemSelected(item);
    }

    private void adjustButtonsSizeToLayoutSize() {
        // Uses the resources' display metrics, not the window metrics measured in onCreateView.
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        final View layoutButtons = view.findViewById(R.id.keyboard_button);

        final Runnable adjustButtonsRunnable = new Runnable() {
            private static final int VERTICAL_MARGIN_DP = 5;
            private static final int HORIZONTAL_PADDING_DP = 40;
            // Each keypad row is sized as if it held 3.5 buttons, leaving spare room on each side
            // for margins.
            private static final double SCREEN_ADJUST_SECURITY_FACTOR = 3.5;

            @Override
            public void run() {
                int buttonWidth;
                int buttonHeight;
                int verticalMarginPixels;
                int horizontalPaddingPixels;
                int adjustedLayoutWidth;
                int adjustedLayoutHeight;
                float density = metrics.density;

                // A density of exactly 3.0 is raised to 3.5, which makes the margin and padding
                // larger on those screens.
                if (density == 3.0)
                    density = 3.5f;

                verticalMarginPixels = (int) (density * VERTICAL_MARGIN_DP);

                horizontalPaddingPixels = (int) (density * HORIZONTAL_PADDING_DP);

                // Example at density 3.0 (used as 3.5): margin 17, padding 140. A 1080x1200 layout
                // gives width 940. Because 1200 > 940, the height becomes 940 - 140 = 800. Button
                // width is 940 / 3.5 = 268 and height is 800 / 3.5 = 228, so both are set to 228.
                adjustedLayoutWidth = layoutButtons.getWidth() - horizontalPaddingPixels;
                adjustedLayoutHeight = layoutButtons.getHeight();


                buttonWidth = (int) (adjustedLayoutWidth / SCREEN_ADJUST_SECURITY_FACTOR);
                if (adjustedLayoutHeight > adjustedLayoutWidth) {
                    // This reduces to width minus padding, so in a tall layout the usable height
                    // follows the width instead of the real height.
                    adjustedLayoutHeight = adjustedLayoutHeight - (adjustedLayoutHeight - adjustedLayoutWidth) - horizontalPaddingPixels;
                }

                buttonHeight = (int) (adjustedLayoutHeight / SCREEN_ADJUST_SECURITY_FACTOR);

                // Seteamos el ancho o el alto según el diámetro más pequeño que haya resultado. De esta forma nos quedarán
                // todos los botones con el mismo tamaño
                if (buttonWidth != buttonHeight) {
                    if (buttonWidth > buttonHeight)
                        buttonWidth = buttonHeight;
                    else
                        buttonHeight = buttonWidth;
                }

                // One LayoutParams instance is shared by all twelve buttons. It is applied from a
                // posted Runnable, because the layout only reports real sizes after it has been
                // measured.
                LinearLayout.LayoutParams editTextLayoutParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
                editTextLayoutParams.setMargins(verticalMarginPixels, verticalMarginPixels, verticalMarginPixels, verticalMarginPixels);
                try {
                    button1.setLayoutParams(editTextLayoutParams);
                    button2.setLayoutParams(editTextLayoutParams);
                    button3.setLayoutParams(editTextLayoutParams);
                    button4.setLayoutParams(editTextLayoutParams);
                    button5.setLayoutParams(editTextLayoutParams);
                    button6.setLayoutParams(editTextLayoutParams);
                    button7.setLayoutParams(editTextLayoutParams);
                    button8.setLayoutParams(editTextLayoutParams);
                    button9.setLayoutParams(editTextLayoutParams);
                    buttonPunto.setLayoutParams(editTextLayoutParams);
                    button0.setLayoutParams(editTextLayoutParams);
                    buttonClear.setLayoutParams(editTextLayoutParams);
                } catch (NoSuchMethodError er) {
                    // If setLayoutParams is missing at runtime, the existing params of each button
                    // are resized in place. Any failure there, such as null params, is logged and
                    // the buttons keep their layout sizes.
                    try {
                        // Si no se pueden asignar nuevos LayoutParams se modifican los existentes
                        button1.getLayoutParams().height = buttonHeight;
                        button1.getLayoutParams().width = buttonWidth;

                        button2.getLayoutParams().height = buttonHeight;
                        button2.getLayoutParams().width = buttonWidth;

                        button3.getLayoutParams().height = buttonHeight;
                        button3.getLayoutParams().width = buttonWidth;

                        button4.getLayoutParams().height = buttonHeight;
                        button4.getLayoutParams().width = buttonWidth;

                        button5.getLayoutParams().height = buttonHeight;
                        button5.getLayoutParams().width = buttonWidth;

                        button6.getLayoutParams().height = buttonHeight;
                        button6.getLayoutParams().width = buttonWidth;

                        button7.getLayoutParams().height = buttonHeight;
                        button7.getLayoutParams().width = buttonWidth;

                        button8.getLayoutParams().height = buttonHeight;
                        button8.getLayoutParams().width = buttonWidth;

                        button9.getLayoutParams().height = buttonHeight;
                        button9.getLayoutParams().width = buttonWidth;

                        button0.getLayoutParams().height = buttonHeight;
                        button0.getLayoutParams().width = buttonWidth;

                        buttonClear.getLayoutParams().height = buttonHeight;
                        buttonClear.getLayoutParams().width = buttonWidth;

                        buttonPunto.getLayoutParams().height = buttonHeight;
                        buttonPunto.getLayoutParams().width = buttonWidth;

                    } catch (Exception er2) {
                        Log.e("Exception", "Cannot add butons layout params");
                    }
                }
            }
        };

        // post runs the Runnable after the current layout pass, when getWidth and getHeight return
        // measured values instead of 0.
        layoutButtons.post(adjustButtonsRunnable);
    }


    public void buttonNumberClicked(int number) {
        String result;
        // A lone "0" or "0.00" is replaced by the digit instead of extended: "0" + 5 gives "5",
        // while "1.2" + 5 gives "1.25".
        if ((textTotal.getText().toString().contentEquals("0")) || (textTotal.getText().toString().contentEquals("0.00"))) {
            result = number + "";
        } else {
            result = textTotal.getText().toString() + number;
        }
        textTotal.setText(result);
    }

    /**
     * Trims the text to its allowed prefix and never pads it. A leading dot gets a zero, so ".5"
     * becomes "0.5". Digits before the first dot stop at six, so "1234567" becomes "123456". After
     * the dot, the third non-dot character ends the result, so "1.234" becomes "1.23". str must be
     * non-empty, which the watcher checks before calling.
     */
    private String PerfectDecimal(String str) {
        StringBuilder text = new StringBuilder();
        int NumberOfDigits = 0;
        int NumberOfDigitsDec = 0;

        boolean hasDecimal = false;
        final char zero = '0'; //the character 0
        if (str.charAt(0) == '.') {
            str = zero + str;
        }
        final int size = str.length();

        for (int i = 0; i < size; i++) {
            char thisChar = str.charAt(i);
            // Como máximo 6 dígitos enteros y 2 decimales
            if ((thisChar != '.') && (hasDecimal == false)) {
                NumberOfDigits += 1;
                if (NumberOfDigits > 6) {
                    return text.toString();
                }
            } else if (thisChar == '.') {
                hasDecimal = true;
            } else {
                NumberOfDigitsDec += 1;
                if (NumberOfDigitsDec > 2) { //Si hay más de 2 decimales
                    return text.toString();
                }
            }
            text.append(thisChar);
        }
        return text.toString();
    }

    @Override
    public void fragmentBecameVisible() {
        // Only textTotal and textReference are null-checked. Any exception from the later lines,
        // including a null pointer before onCreateView has run, is caught and logged, so callers
        // never see it.
        try {
            if(textTotal!=null)
            textTotal.setText( "" );
            if(textReference!=null)
            textReference.setText( "" );
            Objects.requireNonNull(getActivity()).setTitle( getString( R.string.direct_sale_fragment_title ) );
            checkPreauto.setVisibility(myApp.permitePreauto()? View.VISIBLE : View.GONE);
            checkDevolucion.setVisibility(myApp.permiteDevolSinOrigin()? View.VISIBLE : View.GONE);
            // The toggle row is shown when at least one of the two optional operations is
            // permitted.
            layoutPreauto.setVisibility(myApp.permitePreauto() || myApp.permiteDevolSinOrigin()? View.VISIBLE : View.GONE);

            // Runs after the permission check, so when getiEntorno() returns 2 the refund toggle
            // stays hidden even if refunds are permitted.
            if(RedCLSConfigurationLibrary.getiEntorno()==2)checkDevolucion.setVisibility(View.GONE);


        } catch (Exception e) {
            Log.d( "error", "imposible actualizar campos" );
        }
    }

    public void fragmentBecameVisibleFromApp2App(int amount, String invoice) {
        // Turns the integer amount back into a double and fills both fields without starting a
        // payment; String.valueOf on 12.5 shows "12.5".
        Double amountDouble = amountFormatUtil.getAmountAsDouble(amount);
        textTotal.setText(String.valueOf(amountDouble));
        textReference.setText(invoice);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dismisses whichever progress dialog is showing, whatever the request or result code, so
        // the Yello print dialog closes when any activity result arrives.
        if((dialog!=null)&&( dialog!=null &&  dialog.isShowing()) ) {
            dialog.dismiss();
        }
    }
}
