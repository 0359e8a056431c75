/*
 * Password change form: newInstance stores the user name and a configuration flag in static fields
 * rather than arguments, and onCreateView shows a user field only when no name was given. On
 * accept, every field must be filled, the new password must match its repetition and differ from
 * the current one, and then a RenewPassTask is run with this fragment as its RenewPassCallback.
 * onRenewPassCallBack hides the fragment on success or shows a dialog chosen by response code, and
 * the renew flag in PreferencesMpos is set to false both there and in onPause.
 */
package es.melvono.lorlavan.mPOS.movil.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.task.RenewPassTask;
import es.melvono.lorlavan.mPOS.movil.task.callback.RenewPassCallback;
import es.melvono.lorlavan.mPOS.movil.ui.activity.MposActivity;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyDialogFragment;
import es.melvono.lorlavan.mPOS.movil.ui.customview.dialogcallback.OnOneButtonCallback;
import es.melvono.lorlavan.mPOS.movil.utils.FragmentManagerMpos;
import es.melvono.lorlavan.mPOS.movil.utils.PreferencesMpos;
import es.lorlavan.paysys.Operative.DTO.RedCLSChangePassData;
import es.lorlavan.paysys.clientServicesSSM.RedCLSChangePassSsmResponse;

public class ChangePasswordFragment extends Fragment implements RenewPassCallback {

    /**
     * Static, so every instance shares the values from the latest newInstance call, and they stay
     * set in the process after this fragment is gone.
     */
    private static String userName;
    private static boolean config;

    private EditText oldPass = null;
    private EditText newPass = null;
    private EditText repeatNewPass = null;
    PreferencesMpos mposPref;

    public static ChangePasswordFragment newInstance(String name, boolean configuration) {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        userName = name;
        config = configuration;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);

        mposPref = new PreferencesMpos(getActivity());

        ((MposActivity)getActivity()).setNavigationIcon(R.mipmap.ic_volver_b);
        // With the configuration flag set, the header text becomes the change-the-password string.
        if (config) {
            TextView forgot_pass = (TextView) view.findViewById(R.id.txtView_1);
            forgot_pass.setText(getResources().getString(R.string.change_the_password));
        }

        final EditText etUser = (EditText) view.findViewById(R.id.et_user);
        // The user field is made visible only when no name was supplied; otherwise its visibility
        // is whatever the layout sets.
        if (userName == null) {
            etUser.setVisibility(View.VISIBLE);
        }
        oldPass = (EditText) view.findViewById(R.id.et_current_pass);
        newPass = (EditText) view.findViewById(R.id.et_new_pass);
        repeatNewPass = (EditText) view.findViewById(R.id.et_new_pass_rep);

        Button acceptButton = (Button) view.findViewById(R.id.button_accept);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // areFieldsEmpty returns true only when all three fields have text, so the nested
                // checks run in order: all filled, then passwords consistent.
                if (areFieldsEmpty()) {
                    if (areFieldsCorrect()) {
                        if (userName == null) {
                            // The typed name is written into the static field, so later accepts in
                            // this process reuse it even if the field is edited afterwards.
                            userName = etUser.getText().toString().trim();
                        }
                        ChangePasswordFragment.this.callRenewPassword(userName);
                    }
                }
            }
        });

        return view;
    }

    /**
     * Devuelve true si todos los campos estan rellenos; marca con error los que esten vacios.
     */
    public boolean areFieldsEmpty() {
        // Every field is checked with no early return, so each empty field gets its error in the
        // same press.
        boolean out = true;
        if (oldPass.getText().toString().equals("")) {
            oldPass.setError(getString(R.string.field_cannot_be_empty));
            out = false;
        }
        if (newPass.getText().toString().equals("")) {
            newPass.setError(getString(R.string.field_cannot_be_empty));
            out = false;
        }
        if (repeatNewPass.getText().toString().equals("")) {
            repeatNewPass.setError(getString(R.string.field_cannot_be_empty));
            out = false;
        }
        return out;
    }

    /**
     * Example: current "a", new "b", repeat "b" returns true; new "a", repeat "a" flags both new
     * fields as equal to the current one; new "b", repeat "c" flags them as different. Both error
     * paths return false.
     */
    public boolean areFieldsCorrect() {
        if (repeatNewPass.getText().toString().contentEquals(newPass.getText().toString())) {
            if (repeatNewPass.getText().toString().contentEquals(oldPass.getText().toString())) {

                newPass.setError(getString(R.string.error_pass_current));
                repeatNewPass.setError(getString(R.string.error_pass_current));
            } else
                return true;
        } else {
            newPass.setError(getString(R.string.error_different_pass));
            repeatNewPass.setError(getString(R.string.error_different_pass));
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Writes false through renewPass each time the fragment pauses, whether or not a change
        // was sent.
        mposPref.renewPass(false);
    }


    public void callRenewPassword(String user) {
        String oldPassSend = oldPass.getText().toString() + "";
        String newPassSend = newPass.getText().toString() + "";
        RedCLSChangePassData changePassData = new RedCLSChangePassData(getActivity(), user, oldPassSend, newPassSend);

        // This fragment is passed as the callback, so the result arrives in onRenewPassCallBack.
        new RenewPassTask(changePassData, this).execute();
    }

    @Override
    public void onRenewPassCallBack(RedCLSChangePassSsmResponse redCLSChangePassSsmResponse) {

        String strMsgDialog;
        PreferencesMpos prefs= new PreferencesMpos(getActivity());
        // Replaces the instance made in onCreateView, so onPause later writes through this new
        // one.
        mposPref = prefs;
        prefs.renewPass(false);
        // Only a non-null response with code 0 counts as success; a null response goes to the
        // general error message.
        if (redCLSChangePassSsmResponse != null && (redCLSChangePassSsmResponse.getCode() == 0)) {
            Toast.makeText(getActivity(), getString(R.string.pass_changed_correctly), Toast.LENGTH_SHORT).show();
            FragmentManagerMpos.hideFragment(getActivity().getSupportFragmentManager(), this);
            // The side drawer is opened only when autologin is off; with autologin the fragment is
            // just hidden.
            if (!prefs.isAutologinActivated())
                // Sin autologin se abre el menu lateral
                ((MposActivity) getActivity()).openDrawer();
        } else {
            if (redCLSChangePassSsmResponse != null) {
                int code = redCLSChangePassSsmResponse.getCode();
                // Codes 42 and 43 get specific messages for the current and new password; 41 and
                // every other code share the general error.
                switch (code) {
                    case 41:
                        strMsgDialog = getString(R.string.error_general);
                        break;
                    case 42:
                        strMsgDialog = getString(R.string.incorrect_current_password);
                        break;
                    case 43:
                        strMsgDialog = getString(R.string.incorrect_new_password);
                        break;
                    default:
                        strMsgDialog = getString(R.string.error_general);
                        break;
                }
            } else {
                strMsgDialog = getString(R.string.error_general);
            }

            // Both back and accept hide this fragment, so the form closes after any failure
            // message.
            MyDialogFragment dialogFragment = MyDialogFragment.instanceOneBoton(
                    getString(R.string.info),
                    strMsgDialog,
                    null,
                    new OnOneButtonCallback() {
                        @Override
                        public void onBackPressed() {
                            FragmentManagerMpos.hideFragment(getActivity().getSupportFragmentManager(), ChangePasswordFragment.this);
                        }

                        @Override
                        public void buttonAceptarPressed() {
                            FragmentManagerMpos.hideFragment(getActivity().getSupportFragmentManager(), ChangePasswordFragment.this);
                        }
                    });

            dialogFragment.show(getActivity().getSupportFragmentManager(), null);
        }
    }

}
