/*
 * Builds small modal dialogs of several kinds (a message with one, two or three buttons, two
 * buttons with a checkbox, decimal amount entry, text entry, an image, a date picker) and routes
 * each button press to a callback supplied by the caller. A static factory stores the kind, the
 * texts and the data in the arguments Bundle and keeps the callback in fields. When the framework
 * asks for the dialog, createDialog reads that Bundle back, inflates the matching layout and wires
 * its buttons. Every shown factory also stores its callback in dialogListener, so one back-key
 * handler serves all kinds through the shared base interface. Most button handlers dismiss the
 * dialog before notifying their callback.
 */
package es.melvono.lorlavan.mPOS.movil.ui.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.ui.customview.dialogcallback.OnBaseDialogCallback;
import es.melvono.lorlavan.mPOS.movil.ui.customview.dialogcallback.OnDatePickerDialog;
import es.melvono.lorlavan.mPOS.movil.ui.customview.dialogcallback.OnEditTextOneButtonCallback;
import es.melvono.lorlavan.mPOS.movil.ui.customview.dialogcallback.OnImageDialogCallback;
import es.melvono.lorlavan.mPOS.movil.ui.customview.dialogcallback.OnNumericOneButtonCallback;
import es.melvono.lorlavan.mPOS.movil.ui.customview.dialogcallback.OnOneButtonCallback;
import es.melvono.lorlavan.mPOS.movil.ui.customview.dialogcallback.OnThreeButtonCallback;
import es.melvono.lorlavan.mPOS.movil.ui.customview.dialogcallback.OnTwoButtonCallback;
import es.melvono.lorlavan.mPOS.movil.utils.DecimalDigitsInputFilter;

import java.math.BigDecimal;
import java.util.Calendar;

public class MyDialogFragment extends DialogFragment {

    public static final String TAG = MyDialogFragment.class.getName();

    /**
     * Keys under which the factories write dialog data into the arguments Bundle and createDialog
     * reads it back.
     */
    private static final String TEXT = "dialog_text";
    private static final String TEXT_EDIT = "dialog_edit_text";
    private static final String TEXT_NUMERIC = "numeric_text";
    private static final String TEXT_BUTTON_ACCEPT = "button_accept_text";
    private static final String TEXT_BUTTON_CANCEL = "button_cancel_text";
    private static final String TEXT_BUTTON_MIDI = "button_midi_text";
    private static final String BITMAP = "bitmap";
    private static final String TITLE = "dialog_title";
    private static final String TYPE = "dialog_type";
    private static final String DATE_SELECTED = "date_selected";

    /**
     * Dialog kinds stored under TYPE; createDialog switches on them to pick the layout and wiring.
     * A missing kind reads as 0, which falls to the default branch and yields a dialog with no
     * content view.
     */
    private static final int TYPE_ONE_BUTTON = 1;
    private static final int TYPE_TWO_BUTTON = 2;
    private static final int TYPE_NUMERIC = 3;
    private static final int TYPE_EDIT_TEXT = 4;
    private static final int TYPE_IMAGE_VIEW = 5;
    private static final int TYPE_DATE_PICKER = 6;
    private static final int TYPE_TWO_BUTTON_CHECK = 7;
    private static final int TYPE_THREE_BUTTON = 8;

    /**
     * Holds the callback of whichever kind was built, typed through its base interface, and is
     * read only by the back-key handler. The typed fields below are set only by their matching
     * factory and stay null otherwise, and each click handler reads only its own field.
     */
    private OnBaseDialogCallback dialogListener = null;
    private OnOneButtonCallback onOneButton = null;
    private OnTwoButtonCallback onTwoButton = null;
    private OnThreeButtonCallback onThreeButton = null;
    private OnNumericOneButtonCallback onNumOneButton = null;
    private OnEditTextOneButtonCallback onEditOneButton = null;
    private OnImageDialogCallback onImageDialogCallback = null;
    private OnDatePickerDialog onDatePickerDialog = null;

    /**
     * Shortcut with no title and no button text; passing null for both keeps the layout's own
     * title and label, since createDialog overrides them only when they are non-null.
     */
    public static MyDialogFragment instanceOneBoton(String dialogText, OnOneButtonCallback onOneButton) {
        return instanceOneBoton(null, dialogText, null, onOneButton);
    }

    /**
     * A null title or textButton leaves the layout's title and button text as they are.
     */
    public static MyDialogFragment instanceOneBoton(String title, String dialogText, String textButton, OnOneButtonCallback onOneButton) {
        MyDialogFragment dialogFragment = new MyDialogFragment();
        Bundle params = new Bundle();
        params.putInt(TYPE, TYPE_ONE_BUTTON);
        params.putString(TITLE, title);
        params.putString(TEXT, dialogText);
        params.putString(TEXT_BUTTON_ACCEPT, textButton);
        dialogFragment.setArguments(params);
        dialogFragment.onOneButton = onOneButton;
        dialogFragment.dialogListener = onOneButton;
        return dialogFragment;
    }

    /**
     * A null cancel text likewise keeps the layout's label; the one callback receives both accept
     * and cancel presses.
     */
    public static MyDialogFragment instanceTwoButton(String title, String dialogText, String textButtonAccept, String textButtonCancel,
                                                     OnTwoButtonCallback onTwoButton) {
        MyDialogFragment dialogFragment = new MyDialogFragment();
        Bundle params = new Bundle();
        params.putInt(TYPE, TYPE_TWO_BUTTON);
        params.putString(TITLE, title);
        params.putString(TEXT, dialogText);
        params.putString(TEXT_BUTTON_ACCEPT, textButtonAccept);
        params.putString(TEXT_BUTTON_CANCEL, textButtonCancel);
        dialogFragment.setArguments(params);
        dialogFragment.onTwoButton = onTwoButton;
        dialogFragment.dialogListener = onTwoButton;
        return dialogFragment;
    }

    /**
     * Unlike the accept and cancel texts, textButtonMidi is applied even when null, because
     * initComponentsThreeButtons sets it unconditionally, so a null gives the middle button an
     * empty label.
     */
    public static MyDialogFragment instanceThreeButton(String title, String dialogText, String textButtonAccept, String textButtonMidi,
                                                       String textButtonCancel, OnThreeButtonCallback onThreeButton) {
        MyDialogFragment dialogFragment = new MyDialogFragment();
        Bundle params = new Bundle();
        params.putInt(TYPE, TYPE_THREE_BUTTON);
        params.putString(TITLE, title);
        params.putString(TEXT, dialogText);
        params.putString(TEXT_BUTTON_ACCEPT, textButtonAccept);
        params.putString(TEXT_BUTTON_CANCEL, textButtonCancel);
        params.putString(TEXT_BUTTON_MIDI, textButtonMidi);
        dialogFragment.setArguments(params);
        dialogFragment.onThreeButton = onThreeButton;
        dialogFragment.dialogListener = onThreeButton;
        return dialogFragment;
    }

    /**
     * Like instanceTwoButton but with the checkbox layout; the same OnTwoButtonCallback also
     * receives every checkbox change through checkboxSelected.
     */
    public static MyDialogFragment instanceTwoButtonWithCheck(String title, String dialogText, String textButtonAccept, String textButtonCancel,
                                                              OnTwoButtonCallback onTwoButton) {
        MyDialogFragment dialogFragment = new MyDialogFragment();
        Bundle params = new Bundle();
        params.putInt(TYPE, TYPE_TWO_BUTTON_CHECK);
        params.putString(TITLE, title);
        params.putString(TEXT, dialogText);
        params.putString(TEXT_BUTTON_ACCEPT, textButtonAccept);
        params.putString(TEXT_BUTTON_CANCEL, textButtonCancel);
        dialogFragment.setArguments(params);
        dialogFragment.onTwoButton = onTwoButton;
        dialogFragment.dialogListener = onTwoButton;
        return dialogFragment;
    }

    /**
     * dialogText is stored under TITLE, so it appears in the title view of the numeric layout
     * rather than as a message body. The entry field always starts empty.
     */
    public static MyDialogFragment instanceOneBotonNumeric(String dialogText, OnNumericOneButtonCallback onNumOneButton) {
        MyDialogFragment dialogFragment = new MyDialogFragment();
        Bundle params = new Bundle();
        params.putInt(TYPE, TYPE_NUMERIC);
        params.putString(TITLE, dialogText);
        params.putInt(TEXT_NUMERIC, 0);
        dialogFragment.setArguments(params);
        dialogFragment.onNumOneButton = onNumOneButton;
        dialogFragment.dialogListener = onNumOneButton;
        return dialogFragment;
    }

    /**
     * The bitmap travels as a Parcelable in the arguments; a null title keeps the layout's title.
     */
    public static MyDialogFragment instanceImageView(String title, Bitmap bitmap, OnImageDialogCallback imageDialogCallback) {
        MyDialogFragment dialogFragment = new MyDialogFragment();
        Bundle params = new Bundle();
        params.putInt(TYPE, TYPE_IMAGE_VIEW);
        params.putString(TITLE, title);
        params.putParcelable(BITMAP, bitmap);
        dialogFragment.setArguments(params);
        dialogFragment.onImageDialogCallback = imageDialogCallback;
        dialogFragment.dialogListener = imageDialogCallback;
        return dialogFragment;
    }

    /**
     * dateSelected is stored as a Serializable; when it is null, the picker stays on its default
     * date.
     */
    public static MyDialogFragment instanceDatePicker(Calendar dateSelected, OnDatePickerDialog datePickerDialog) {
        MyDialogFragment dialogFragment = new MyDialogFragment();
        Bundle params = new Bundle();
        params.putInt(TYPE, TYPE_DATE_PICKER);
        params.putSerializable(DATE_SELECTED, dateSelected);
        dialogFragment.setArguments(params);
        dialogFragment.onDatePickerDialog = datePickerDialog;
        dialogFragment.dialogListener = datePickerDialog;
        return dialogFragment;
    }

    /**
     * Builds a plain Dialog with no window title that ignores touches outside it. All texts and
     * data are read up front, and keys that this kind never wrote come back as null.
     */
    public Dialog createDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        // getArguments() is used without a null check, so the instance needs the Bundle that one
        // of the factories sets before the framework builds the dialog.
        int typeDialog = getArguments().getInt(TYPE);
        String title = getArguments().getString(TITLE);
        String textDialog = getArguments().getString(TEXT);
        String textDialogEdit = getArguments().getString(TEXT_EDIT);
        String textAccept = getArguments().getString(TEXT_BUTTON_ACCEPT);
        String textCancel = getArguments().getString(TEXT_BUTTON_CANCEL);
        String textMidi = getArguments().getString(TEXT_BUTTON_MIDI);
        Bitmap bitmap = getArguments().getParcelable(BITMAP);
        Calendar dateSelected = (Calendar) getArguments().getSerializable(DATE_SELECTED);
        switch (typeDialog) {
            case TYPE_ONE_BUTTON:
                // Accept dismisses first and then notifies. The message is set even when it is
                // null, but the title is set only when one was given.
                dialog.setContentView(R.layout.dialog_custom_onebotton);
                Button botonaceptar = dialog.findViewById(R.id.botonaceptar);
                if (textAccept != null) {
                    botonaceptar.setText(textAccept);
                }
                botonaceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (onOneButton != null) {
                            onOneButton.buttonAceptarPressed();
                        }
                    }
                });
                TextView textoMensaje = dialog.findViewById(R.id.textomensaje);
                textoMensaje.setText(textDialog);
                if (title != null) {
                    TextView titleText = dialog.findViewById(R.id.text_title);
                    titleText.setText(title);
                }
                break;
            case TYPE_TWO_BUTTON:
                dialog.setContentView(R.layout.dialog_custom_twobutton);
                // Passing null for the view makes the helper look every view up in the dialog, and
                // false skips the checkbox wiring.
                initComponentsTwoButtons(dialog, null, title, textDialog, textAccept, textCancel, false);
                break;
            case TYPE_TWO_BUTTON_CHECK:
                dialog.setContentView(R.layout.dialog_custom_twobutton_and_check);
                // true makes the helper also wire the rememberData checkbox to checkboxSelected.
                initComponentsTwoButtons(dialog, null, title, textDialog, textAccept, textCancel, true);
                break;
            case TYPE_THREE_BUTTON:
                dialog.setContentView(R.layout.dialog_custom_threebutton);
                initComponentsThreeButtons(dialog, null, title, textDialog, textAccept, textMidi, textCancel);
                break;
            case TYPE_NUMERIC:
                dialog.setContentView(R.layout.dialog_custom_numeric);
                final EditText numericEditText = dialog.findViewById(R.id.texto_numerico);
                InputFilter[] filterArray = new InputFilter[1];
                // Limits what can be typed into the amount field; the meaning of the two arguments
                // is decided inside DecimalDigitsInputFilter.
                filterArray[0] = new DecimalDigitsInputFilter(7, 2);
                numericEditText.setFilters(filterArray);
                numericEditText.setText("");
                if (title != null) {
                    TextView resultText = dialog.findViewById(R.id.text_title);
                    resultText.setText(title);
                }
                Button aceptarButton = dialog.findViewById(R.id.botonaceptar);
                if (textAccept != null) {
                    aceptarButton.setText(textAccept);
                }
                aceptarButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Blank input or a lone dot shows the error and keeps the dialog open: "
                        // " or "." stay open, while "12.5" dismisses and reports BigDecimal 12.5.
                        // Any text that passes this check but that BigDecimal cannot parse lands
                        // in the catch, which reports zero instead.
                        if (!numericEditText.getText().toString().trim().equals("") &&
                                !numericEditText.getText().toString().trim().equals(".")) {
                            dismiss();
                            try {
                                // Parses the untrimmed text, whereas the check above trimmed it.
                                BigDecimal returnText = new BigDecimal(numericEditText.getText().toString());
                                // If the callback is null, this call throws and is caught, and the
                                // catch then sees null and reports nothing. If the callback itself
                                // throws, it is called a second time with zero.
                                onNumOneButton.buttonAceptarPressed(returnText);
                            } catch (Exception e) {
                                if (onNumOneButton != null) {
                                    onNumOneButton.buttonAceptarPressed(new BigDecimal(0.00));
                                }
                            }
                        } else {
                            numericEditText.setError(getString(R.string.incorrect_amount));
                        }
                    }
                });
                break;
            case TYPE_EDIT_TEXT:
                // Prefills the field from TEXT_EDIT. Accept hides the soft keyboard and reports
                // the text, but it does not dismiss the dialog itself.
                dialog.setContentView(R.layout.dialog_custom_edit_text);
                final EditText textoComentario = dialog.findViewById(R.id.edit_text);
                textoComentario.setText(textDialogEdit);
                if (title != null) {
                    TextView resultText = dialog.findViewById(R.id.text_title);
                    resultText.setText(title);
                }
                Button aceptarButtonEdit = dialog.findViewById(R.id.botonaceptar);
                if (textAccept != null) {
                    aceptarButtonEdit.setText(textAccept);
                }
                aceptarButtonEdit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // getSystemService can return null, hence the check; the keyboard is
                        // hidden using the window token of the text field.
                        InputMethodManager inputMethod = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMethod != null) {
                            inputMethod.hideSoftInputFromWindow(textoComentario.getWindowToken(), 0);
                        }
                        try {
                            String returnText = textoComentario.getText().toString();
                            // If the callback is null, the call throws, the catch finds it null,
                            // and nothing is reported. If the callback itself throws, it is called
                            // again with an empty string.
                            onEditOneButton.buttonAceptarPressed(returnText);
                        } catch (Exception e) {
                            if (onEditOneButton != null) {
                                onEditOneButton.buttonAceptarPressed("");
                            }
                        }

                    }
                });
                break;
            case TYPE_IMAGE_VIEW:
                dialog.setContentView(R.layout.dialog_custom_image_view);
                Button botonAceptarImageDialog = dialog.findViewById(R.id.botonaceptar);
                if (textAccept != null) {
                    botonAceptarImageDialog.setText(textAccept);
                }
                botonAceptarImageDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (onImageDialogCallback != null) {
                            onImageDialogCallback.buttonAceptarPressed();
                        }
                    }
                });

                ImageView imageView = dialog.findViewById(R.id.image_view);
                // A null bitmap from the arguments just leaves the image view empty.
                imageView.setImageBitmap(bitmap);

                if (title != null) {
                    TextView titleText = dialog.findViewById(R.id.text_title);
                    titleText.setText(title);
                }
                break;
            case TYPE_DATE_PICKER:
                dialog.setContentView(R.layout.dialog_custom_date_picker);
                final DatePicker datePicker = dialog.findViewById(R.id.date_picker);
                if (dateSelected != null) {
                    // Calendar and DatePicker both count months from 0, so the month passes
                    // through without adjustment, both here and when it is read back below.
                    datePicker.updateDate(dateSelected.get(Calendar.YEAR),
                            dateSelected.get(Calendar.MONTH),
                            dateSelected.get(Calendar.DAY_OF_MONTH));
                }
                Button botonAceptarDatePicker = dialog.findViewById(R.id.botonaceptar);
                botonAceptarDatePicker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        // Starts from the current instant, so the time of day stays as it is now;
                        // only the day, month and year are replaced with the picked values.
                        Calendar calendar = Calendar.getInstance();
                        int day = datePicker.getDayOfMonth();
                        int month = datePicker.getMonth();
                        int year = datePicker.getYear();
                        calendar.set(Calendar.DAY_OF_MONTH, day);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.YEAR, year);
                        onDatePickerDialog.onDateSelected(calendar);
                    }
                });
                break;
            default:
                break;
        }
        dialog.setCancelable(false);
        // Returning true consumes the back key, so this replaces the default back handling for
        // every kind: it dismisses the dialog and then reports onBackPressed to the shared
        // listener if one is set. All other keys return false and are handled normally.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    if (dialogListener != null) {
                        dialogListener.onBackPressed();
                    }
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }


    //region Ciclo de vida del DialogFragment
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The framework gets its dialog from createDialog, so the arguments must already be set
        // when the fragment is shown.
        return createDialog();
    }

    /**
     * Starts a thread whose only job is to post the show call onto the activity's UI thread, using
     * an empty tag. The method returns at once, and the dialog appears on a later pass of the main
     * thread.
     */
    public void show(final AppCompatActivity activity) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            show(activity.getSupportFragmentManager(), "");
                        }
                    });
                }
            }).start();
        } catch (NullPointerException npE) {
            npE.printStackTrace();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // An IllegalStateException from the fragment transaction, for example after the
            // FragmentManager has saved its state, is printed and swallowed, so the dialog is
            // simply not shown.
            super.show(manager, tag);
        } catch (IllegalStateException illegalStateE) {
            illegalStateE.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
    //endregion

    public void initComponentsTwoButtons(Dialog dialog, View view, String title, String dialogText, String textAccept, String textCancel,
                                         boolean rememberData) {
        // Each view is looked up in dialog when it is non-null and otherwise in view, so callers
        // pass one of the two; createDialog always passes the dialog. Both buttons dismiss and
        // then notify.
        Button aceptarButton = (dialog != null) ? (Button) dialog.findViewById(R.id.botonaceptar) :
                (Button) view.findViewById(R.id.botonaceptar);
        if (textAccept != null) {
            aceptarButton.setText(textAccept);
        }
        aceptarButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (onTwoButton != null) {
                    onTwoButton.buttonAceptarPressed();
                }
            }
        });

        Button cancelarButton = (dialog != null) ? (Button) dialog.findViewById(R.id.botoncancelar) :
                (Button) view.findViewById(R.id.botoncancelar);
        if (textCancel != null) {
            cancelarButton.setText(textCancel);
        }
        cancelarButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (onTwoButton != null) {
                    onTwoButton.buttonCancelPressed();
                }
            }
        });

        TextView textoMensaje = (dialog != null) ? (TextView) dialog.findViewById(R.id.textomensaje) :
                (TextView) view.findViewById(R.id.textomensaje);
        // The message text is set even when it is null, while the title is set only when it is
        // given.
        textoMensaje.setText(dialogText);

        if (title != null) {
            TextView titleText = (dialog != null) ? (TextView) dialog.findViewById(R.id.text_title) :
                    (TextView) view.findViewById(R.id.text_title);
            titleText.setText(title);
        }
        if (rememberData) {
            CheckBox checkBoxRemember = (dialog != null) ? (CheckBox) dialog.findViewById(R.id.rememberData) :
                    (CheckBox) view.findViewById(R.id.rememberData);
            // Checkbox changes are forwarded right away and do not close the dialog, so the
            // callback learns the state before any button is pressed.
            checkBoxRemember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (onTwoButton != null) {
                        onTwoButton.checkboxSelected(isChecked);
                    }
                }
            });
        }
    }

    /**
     * Uses the same dialog-or-view lookup as the two-button helper. The accept, cancel and message
     * views are used without null checks, whereas the middle button is optional.
     */
    public void initComponentsThreeButtons(Dialog dialog, View view, String title, String dialogText, String textAccept, String textMidi,
                                           String textCancel) {
        Button aceptarButton = (dialog != null) ? (Button) dialog.findViewById(R.id.botonaceptar) :
                (Button) view.findViewById(R.id.botonaceptar);
        if (textAccept != null) {
            aceptarButton.setText(textAccept);
        }
        aceptarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onThreeButton != null) {
                    onThreeButton.buttonAceptarPressed();
                }
            }
        });
        Button cancelarButton = (dialog != null) ? (Button) dialog.findViewById(R.id.botoncancelar) :
                (Button) view.findViewById(R.id.botoncancelar);
        if (textCancel != null) {
            cancelarButton.setText(textCancel);
        }
        cancelarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onThreeButton != null) {
                    onThreeButton.buttonCancelPressed();
                }
            }
        });
        Button midiButton = (dialog != null) ? (Button) dialog.findViewById(R.id.botonmidi) :
                (Button) view.findViewById(R.id.botonmidi);
        // The middle button is wired only when the layout contains it; its text is set even when
        // null, which leaves the label empty.
        if (midiButton != null) {
            midiButton.setText(textMidi);
            midiButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (onThreeButton != null) {
                        onThreeButton.buttonMiddlePressed();
                    }
                }
            });
        }
        TextView textoMensaje = (dialog != null) ? (TextView) dialog.findViewById(R.id.textomensaje) :
                (TextView) view.findViewById(R.id.textomensaje);
        textoMensaje.setText(dialogText);

        if (title != null) {
            TextView titleText = (dialog != null) ? (TextView) dialog.findViewById(R.id.text_title) :
                    (TextView) view.findViewById(R.id.text_title);
            titleText.setText(title);
        }
    }
}
