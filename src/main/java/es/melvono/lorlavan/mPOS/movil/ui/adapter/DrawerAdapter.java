/*
 * Drives a one-item RecyclerView in the navigation drawer that holds the login form, and handles
 * the server answers that follow. A tap on the button, or the keyboard's done action, either logs
 * out when auto-login is saved, or checks the fields and starts a LoginTask. That task's answer
 * arrives in onLoginCallBack, which starts a profile request and then finishes directly, asks
 * which terminals to save, or starts an AutoLoginTask whose answer arrives in onAutoLoginCallBack.
 * Both endings store the session in MyApp and the preferences, then open the legal-conditions
 * screen or restart MposActivity. The single view holder, the preferences object created at bind
 * time and the login data are shared across these callbacks, so a bind must happen before any
 * login or logout call.
 */
package es.melvono.lorlavan.mPOS.movil.ui.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.application.MyApp;
import es.melvono.lorlavan.mPOS.movil.model.LoginResponse;
import es.melvono.lorlavan.mPOS.movil.task.AutoLoginTask;
import es.melvono.lorlavan.mPOS.movil.task.ForgotPass;
import es.melvono.lorlavan.mPOS.movil.task.LoginTask;
import es.melvono.lorlavan.mPOS.movil.task.LoginTransDisableLogin;
import es.melvono.lorlavan.mPOS.movil.task.LoginTransLogin;
import es.melvono.lorlavan.mPOS.movil.task.PerfilPetitionTask;
import es.melvono.lorlavan.mPOS.movil.task.callback.LoginCallback;
import es.melvono.lorlavan.mPOS.movil.task.callback.PerfilPetitionCallback;
import es.melvono.lorlavan.mPOS.movil.ui.activity.LegalActivity;
import es.melvono.lorlavan.mPOS.movil.ui.activity.MposActivity;
import es.melvono.lorlavan.mPOS.movil.ui.adapter.callback.OnRecyclerAdapterPositionClicked;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyDialogFragment;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyProgressDialog;
import es.melvono.lorlavan.mPOS.movil.ui.customview.dialogcallback.OnOneButtonCallback;
import es.melvono.lorlavan.mPOS.movil.ui.customview.dialogcallback.OnTwoButtonCallback;
import es.melvono.lorlavan.mPOS.movil.utils.PreferencesMpos;
import es.lorlavan.paysys.Operative.DTO.RedCLSLoginData;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;
import es.lorlavan.paysys.clientServicesSSM.RedCLSLoginSsmResponse;
import es.lorlavan.paysys.clientServicesSSM.RedCLSLoginTransAutoLoginData;
import es.lorlavan.paysys.clientServicesSSM.RedCLSMerchantData;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransLoginResponse;
import es.lorlavan.paysys.clientServicesSSM.termsandcond.RedCLSTermsAndConditionsManager;

import java.util.ArrayList;
import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

/**
 * Manages the navigation drawer login screen
 */
public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.MyViewHolder> implements LoginCallback {

    /**
     * Created in onBindViewHolder, not in the constructor, so clickLoginButon, logout,
     * onAutoLoginCallBack and manageLoginError all depend on a bind having happened first.
     */
    private PreferencesMpos mposPref;
    private Context context;
    private MyApp app;
    /**
     * Credentials of the login in progress, set by doLogin or autoLogin and read later by
     * onAutoLoginFinished and onLoginFinished to store the user name and login data.
     */
    private RedCLSLoginData loginData;
    private OnRecyclerAdapterPositionClicked callBack;
    /**
     * Set only when showTerminalSelector builds its dialog; clickLogin reads its adapter to find
     * which terminals were ticked.
     */
    private ListView terminalListView;
    /**
     * Replaced each time an auto-login task starts; onAutoLoginCallBack dismisses it on its first
     * line, so every path that starts that task creates the dialog first.
     */
    private MyProgressDialog progressDialog = null;
    /**
     * Counts retry prompts after an auto-login answer with code -1. It is private and only
     * incremented here, so at most three prompts appear during the adapter's life; after that, the
     * error dialog is shown instead.
     */
    private int counterRetriesAutologin = 0;
    private AppCompatActivity appCompatActivity;
    /**
     * The last holder made by onCreateViewHolder; with a single item, this is the login form that
     * every other method reads and writes.
     */
    private MyViewHolder holder;

    //region LifeCycle
    /**
     * Creates a drawer adapter
     *
     * @param context         the app context
     * @param callBack        the callback for the interface
     * @param appCompatActivity the view
     */
    public DrawerAdapter(final Context context, final OnRecyclerAdapterPositionClicked callBack,
                         AppCompatActivity appCompatActivity) {
        // The application object must be a MyApp for this cast to work, and later casts require
        // the context to be an Activity.
        this.app = (MyApp) context.getApplicationContext();
        this.context = context;
        this.callBack = callBack;
        // Later cast to MposActivity to switch fragments, so the drawer must live in that activity
        // for logout and the profile callback to work.
        this.appCompatActivity = appCompatActivity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Inflated without attaching, because the RecyclerView attaches it itself; the whole
        // drawer content is this one login layout.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_login, parent, false);
        // Kept so that methods called outside binding, such as logout or the server callbacks, can
        // reach the form fields.
        holder = new MyViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // A fresh preferences object on every bind, so a notifyDataSetChanged after login re-reads
        // the saved user and the auto-login flag.
        this.mposPref = new PreferencesMpos(context);

        // With auto-login saved, the form is locked: the box stays checked, the password field
        // shows a fixed row of asterisks, and user, password and checkbox cannot be edited.
        if (mposPref.isAutologinActivated()) {
            holder.checkSaveData.setChecked(true);
            holder.textPasswd.setText("********");
            holder.textUser.setEnabled(false);
            holder.textPasswd.setEnabled(false);
            holder.checkSaveData.setFocusable(false);
            holder.checkSaveData.setEnabled(false);
        }
        // Prefills the saved user name only when one exists, so an empty or missing name leaves
        // whatever is typed.
        if (mposPref.getUserName()!=null && !mposPref.getUserName().equals("")) {
            holder.textUser.setText(mposPref.getUserName());
        }

        // The button becomes a close-session button, matching clickLoginButon, which logs out
        // instead of logging in while the flag is set.
        if(mposPref.isAutologinActivated()){
            holder.btnLogin.setText(context.getResources().getString(R.string.loginClose));
            holder.btnLogin.setContentDescription(context.getResources().getString(R.string.loginClose));
        }

        // On all-in-one devices the save-data choice is never offered, and once auto-login is
        // active the button is hidden, so the session cannot be closed from the drawer there.
        if(app.isAllinOneDevice()){
            holder.checkSaveData.setVisibility(View.GONE);

            if(mposPref.isAutologinActivated()){
                holder.btnLogin.setVisibility(View.GONE);
            }
        }

        // Set on every bind; replacing the listener is harmless because it always delegates to
        // clickLoginButon, which reads the current flag.
        holder.btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLoginButon();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Always exactly one item, the login form.
        return 1;
    }
    //endregion

    /**
     * View holder that describes each navigation drawer item
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private EditText textUser, textPasswd;
        private CheckBox checkSaveData;
        private Button btnLogin, forgotPassButton;
        private TextView merchantName, appVersion;

        /**
         * Constructor de la Clase, donde se realizan la inicializacion de los componentes
         *
         * @param view el layout del login
         */
        MyViewHolder(final View view) {
            super(view);
            // A click on the form's background is forwarded to the activity's callback with this
            // item's position, which is always 0 here.
            view.setClickable(true);
            view.setOnClickListener(this);
            this.textUser = view.findViewById(R.id.ed_text_user);
            this.textPasswd = view.findViewById(R.id.ed_text_passwd);
            this.checkSaveData = view.findViewById(R.id.checkSaveData);
            this.merchantName = view.findViewById(R.id.welcomeText);
            this.appVersion = view.findViewById(R.id.appVersion);
            forgotPassButton=view.findViewById(R.id.forgotPassButton);
            // Hidden from the start, so the listener below only runs if something makes the button
            // visible again.
            forgotPassButton.setVisibility(View.GONE);
            forgotPassButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the reset request with the typed user name; with an empty field it
                    // only shows an inline error and no request is made.
                    if(!textUser.getText().toString().isEmpty()) {
                        new ForgotPass(context, textUser.getText().toString()).execute();
                    }else{
                        textUser.setError("Can't be empty");
                    }
                }
            });
            this.textUser.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            this.textPasswd.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                    // Only the done action is handled; it is consumed even when validation fails,
                    // so the keyboard does not act on it further, while other actions return false
                    // and keep their default behaviour.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if (fieldsNotEmpty()) {
                            doLogin();
                        }
                        return true;
                    }
                    return false;
                }
            });

            btnLogin = view.findViewById(R.id.button_login);

            String versionCode;
            String versionName;

            try {
                // Reads this package's version. For example, code 12 and name 1.4 give "12 - 1.4",
                // and the environment suffix is added below.
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionCode = info.versionCode + "";
                versionName = info.versionName;
                String version = versionCode + " - " + versionName;
                ((Activity) context).getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                // Environment 2 adds no suffix. Environment 1 gives "12 - 1.4 - Inte" and 3 gives
                // "12 - 1.4 - CCAL", while any other value leaves only a trailing " - ".
                if(RedCLSConfigurationLibrary.getiEntorno()!=2){

                    version+=" - ";
                    switch (RedCLSConfigurationLibrary.getiEntorno()) {
                        case 1: //INTE
                            version = version + "Inte";
                            break;
                        case 3: //CCAL
                            version = version + "CCAL";
                            break;
                    }
                }
                appVersion.setText(version);
            } catch (PackageManager.NameNotFoundException exeption) {
                // If the package cannot be found, the label is left empty instead of failing the
                // construction.
                appVersion.setText("");
            }

            try {

                ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

                // Hides the version label while the soft keyboard is open, so it does not cover
                // the form. The pan mode set just before is the input mode left in effect,
                // overriding the resize mode set above.
                KeyboardVisibilityEvent.setEventListener((Activity) context, new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean isOpen) {
                        appVersion.setVisibility(isOpen ? View.GONE : View.VISIBLE);
                    }
                });

            } catch (Exception e) {
                // If registering the listener fails, the label simply stays visible all the time.
                appVersion.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(final View view) {
            // getLayoutPosition gives the position as currently laid out, which is always 0 for
            // this single-item list.
            callBack.onPositionClicked(view, getLayoutPosition());
        }


    }

    /**
     * Does the logout
     */
    public void logout(){
        // Tells the server to disable transparent login, then clears local state. The local reset
        // does not wait for that task to finish.
        new LoginTransDisableLogin(context).execute();
        mposPref.setAutologinActivated(false);
        // Clears the session data held in MyApp before the form is reset, so no screen keeps using
        // the old login.
        app.clearData();
        holder.textUser.setText("");
        holder.textPasswd.setText("");
        holder.btnLogin.setContentDescription(context.getResources().getString(R.string.login));
        holder.textUser.setEnabled(true);
        holder.textPasswd.setEnabled(true);
        // Unlocks and unchecks the save-data box that onBindViewHolder locked while auto-login was
        // active.
        holder.checkSaveData.setChecked(false);
        holder.checkSaveData.setFocusable(true);
        holder.checkSaveData.setEnabled(true);
        holder.btnLogin.setText(context.getString(R.string.log_in));
        // Resets the profile permissions that onLoginCallBack's profile request had set, so the
        // next user starts with none of them.
        app.setAlipay(false);
        app.setPermitePreauto(false);
        app.setPermiteDevolSinOrigin(false);
        ((MposActivity)appCompatActivity).changeToVentaDirectaFragment();
    }
    /**
     * Validates the login form
     *
     * @return true if all fields in the login form have data
     */
    private boolean fieldsNotEmpty() {
        boolean isValid = true;
        // Both fields are checked before returning, so an empty user and an empty password show
        // their errors at the same time.
        if (holder.textUser.getText().toString().contentEquals("")) {
            holder.textUser.setError(context.getString(R.string.field_cannot_be_empty));
            // The accessibility event announces the field with the error to screen readers.
            holder.textUser.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            isValid = false;
        }
        if (holder.textPasswd.getText().toString().contentEquals("")) {
            isValid = false;
            holder.textPasswd.setError(context.getString(R.string.field_cannot_be_empty));
            holder.textPasswd.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
        return isValid;
    }

    /**
     * Called when the drawer opens, so typing and screen-reader focus start on the user field.
     */
    public void setUserFocusOnMenuOpen(){
        holder.textUser.requestFocus();
        holder.textUser.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    /**
     * Proceeds to make the login
     */
    private void doLogin() {
        //Ocultamos el teclado al loguearnos
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            // If nothing has focus, getCurrentFocus returns null and this line throws; the catch
            // below logs it and login goes on with the keyboard still open.
            IBinder windowToken = ((Activity) context).getCurrentFocus().getWindowToken();
            if (((Activity) context).getCurrentFocus() != null && windowToken != null) {
                imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (NullPointerException e) {
            Log.w("Error login", "cannot hide keyboard on login data");
        }

        // Builds the credentials from the form and keeps them in the field, because
        // onLoginFinished and onAutoLoginFinished read them back after the server answers.
        loginData = new RedCLSLoginData(context, holder.textUser.getText().toString(), holder.textPasswd.getText().toString());
        // The task reports back through onLoginCallBack, since this adapter is passed as the
        // callback.
        final LoginTask loginTask = new LoginTask(loginData, this);
        loginTask.execute();
    }


    /**
     * Shows the dialog that enables the terminal selection needed for the auto-login
     *
     * @param loginResponse the server login response
     */
    private void showTerminalSelector(final RedCLSLoginSsmResponse loginResponse) {
        // Not cancelable by back press or outside touch, so the user must choose either the save
        // button or cancel.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_terminal_selector);
        dialog.setCancelable(false);
        terminalListView = dialog.findViewById(R.id.ListViewTerminals);
        List<RedCLSMerchantData> merchantList = loginResponse.getMerchantList();
        // Flattens all merchants' terminals into one list, so the user chooses among every
        // terminal regardless of merchant.
        List<RedCLSTerminalData> terminals = new ArrayList();
        for (RedCLSMerchantData merchantData : merchantList) {
            terminals.addAll(merchantData.getTerminalList());
        }
        ViewGroup.LayoutParams params = terminalListView.getLayoutParams();
        // The height is in pixels, scaled by screen density. With density 2, three terminals give
        // 3 + 360 = 363, and eight terminals give 8 + 600 = 608, so lists longer than five rows
        // stop growing and scroll.
        if (terminals.size() > 5) {
            params.height = terminals.size() + (int) (300 * context.getResources().getDisplayMetrics().density);
        } else {
            params.height = terminals.size() + (int) (60 * terminals.size() * context.getResources().getDisplayMetrics().density);
        }
        terminalListView.setLayoutParams(params);
        terminalListView.requestLayout();
        terminalListView.setAdapter(new TerminalListAdapter(context, terminalListView.getId(), terminals));

        dialog.findViewById(R.id.rememberDataButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Runs the auto-login setup before closing the dialog. clickLogin reads the ticked
                // terminals from the list adapter, which still exists at that point.
                clickLogin(loginResponse, terminals);
                dialog.cancel();
            }
        });

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Cancelling leaves the login unfinished: no auto-login task starts and
                // onLoginFinished is not called from here.
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Proceeds to make the login
     *
     * @param loginResponse the server response to the login
     * @param terminals     the list of terminals
     */
    private void clickLogin(final RedCLSLoginSsmResponse loginResponse, final List<RedCLSTerminalData> terminals) {

        // Nothing happens when the response has no merchant list; the progress dialog is not shown
        // and no task starts.
        if (loginResponse.getMerchantList() != null) {

            List<RedCLSTerminalData> checkedTerminalsList = ((TerminalListAdapter) terminalListView.getAdapter()).getSelectedTerminals();
            // If no terminal is ticked, all terminals are saved. For example, with four terminals
            // and none ticked, all four are sent.
            if (checkedTerminalsList == null || checkedTerminalsList.size() == 0) {
                checkedTerminalsList = terminals;
            }

            // The credentials are read again from the form, so they must still hold what was typed
            // when LoginTask ran.
            RedCLSLoginData loginData = new RedCLSLoginData(context, holder.textUser.getText().toString(), holder.textPasswd.getText().toString());
            // The last argument is passed as false, as in onLoginCallBack's all-in-one path; its
            // meaning is defined by the library class.
            RedCLSLoginTransAutoLoginData autoLoginData = new RedCLSLoginTransAutoLoginData(context, checkedTerminalsList, loginData, loginResponse,false);
            progressDialog = new MyProgressDialog(context, null, false);
            progressDialog.show();
            // Stored in MyApp before the task starts, so the session data is in place when the
            // auto-login answer arrives.
            app.setLoginData(loginData);
            AutoLoginTask autoLoginTask = new AutoLoginTask(autoLoginData, this,context);
            autoLoginTask.execute();
        }

    }


    /**
     * Logs in again, without credentials, with the terminals saved for auto-login; the answer
     * ends as the auto-login does, with the user saved then.
     */
    public void autoLogin() {
        // Uses the credentials saved by an earlier onAutoLoginFinished instead of the form, so
        // this works while the fields are locked.
        loginData = new PreferencesMpos(context).getLoginData();
        app.setLoginData(loginData);
        progressDialog = new MyProgressDialog(context, null, false);
        progressDialog.show();
        new LoginTransLogin(context, this).execute();
    }

    /**
     * Proceeds to finish Autologin event
     *
     * @param pref              the Application preferences
     * @param autologinResponse the server auto-login response response
     */
    private void onAutoLoginFinished(final PreferencesMpos pref, final RedCLSLoginTransLoginResponse autologinResponse) {

        // The user name comes from the login data, not the form, because during a saved auto-login
        // the form may not hold the real credentials.
        LoginResponse respuesta = new LoginResponse(autologinResponse, loginData.getUser());

        pref.setUserName(loginData.getUser() + "");

        // Saving the login data here is what lets autoLogin later log in again without typing.
        pref.setLoginData(loginData);



        app.setLoginResponse(respuesta);
        //se pone en el menu del drawer el nombre del comercio
        setMerchantName();

        // Rebinding is posted to the UI thread, and it picks up the new user name because
        // onBindViewHolder re-reads the preferences.
        appCompatActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });



        // Set after the rebind is posted. If the rebind runs after this line, the form shows the
        // locked auto-login state; the order between them is not enforced here.
        pref.setAutologinActivated(true);
        app.setLoginSsmResponse(new RedCLSLoginSsmResponse(autologinResponse));

        List<RedCLSMerchantData> merchantDatas = autologinResponse.getMerchantList();
        // The library returns the merchants whose terms are not yet accepted; only a non-empty
        // list together with an unaccepted local flag opens the legal screen.
        List<String> merchantList = RedCLSTermsAndConditionsManager.dameListaComerciosSinAceptar(merchantDatas);

        if (!pref.areLegalConditionsAccepted() && merchantList.size() > 0) {

            Intent intent = new Intent(context, LegalActivity.class);

            ArrayList<String> merchantsToAccept = new ArrayList<>();
            merchantsToAccept.addAll(merchantList);
            Bundle extras = new Bundle();
            extras.putString("PDFURL", autologinResponse.getUrlTYC());
            // The session id is taken from the first terminal of the first merchant and sent to
            // the legal screen together with the list of merchants to accept.
            String session = ((RedCLSTerminalData) merchantDatas.get(0).getTerminalList().get(0)).getUser().getJsession();
            extras.putString("SESION", session);
            extras.putStringArrayList("MERCHANTS", merchantsToAccept);
            extras.putParcelable("LOGINDATA", app.getLoginData());
            extras.putParcelable("LOGINRESPONSE", new RedCLSLoginSsmResponse(autologinResponse));
            extras.putBoolean("SHOWACCEPT", true);
            intent.putExtras(extras);

            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
        } else {


            Intent intent = new Intent(context, MposActivity.class);
            // MposActivity is restarted to show the logged-in state with the clear-task flag set
            // on the intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);

        }

    }

    /**
     * Handles the result of the {@link AutoLoginTask}.
     *
     * @param listaResultados the server auto-login response
     */
    @Override
    public void onAutoLoginCallBack(RedCLSLoginTransLoginResponse listaResultados) {
        // Dismissed before the result is checked, so the spinner closes on success and on every
        // error path.
        progressDialog.dismiss();
        // Only code 0 counts as success; a null answer or any other code takes the error path.
        if (listaResultados != null && listaResultados.getCode() == 0) {

            onAutoLoginFinished(mposPref, listaResultados);

        } else {
            // The saved auto-login is dropped only when the device is online, so a failure caused
            // by lost connectivity keeps the saved login for the next attempt.
            if (app.isOnline((Activity) context)) {
                mposPref.setAutologinActivated(false);
            }
            if (listaResultados != null) {
                // Code -1 offers a retry. For example, the first three such answers each show the
                // retry dialog, and the fourth goes to manageLoginError with the generic
                // auto-login message.
                if (listaResultados.getCode() == -1) {
                    // De esta manera aseguro un reintento de 3
                    if (this.counterRetriesAutologin < 3) {
                        this.counterRetriesAutologin++;
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MyDialogFragment.
                                        instanceTwoButton("Error Autologin",
                                                context.getResources().getString(R.string.errorAutologin),
                                                context.getResources().getString(R.string.acceptOK),
                                                context.getResources().getString(R.string.cancel),
                                                new OnTwoButtonCallback() {
                                                    @Override
                                                    public void buttonAceptarPressed() {
                                                        // Retry goes through clickLoginButon. If the flag
                                                        // was just cleared because the device was online, it
                                                        // validates the form and logs in again; if it is
                                                        // still set, it logs out instead.
                                                        clickLoginButon();

                                                    }

                                                    @Override
                                                    public void buttonCancelPressed() {

                                                    }

                                                    @Override
                                                    public void checkboxSelected(boolean checked) {

                                                    }

                                                    @Override
                                                    public void onBackPressed() {
                                                        //do nothing
                                                    }
                                                });
                            }
                        });

                    } else {
                        manageLoginError(context.getString(R.string.errorAutologin), listaResultados.getCode());
                    }
                } else {
                    // Other server codes pass the server's own description, which manageLoginError
                    // may replace for known codes.
                    manageLoginError(listaResultados.getDesc(), listaResultados.getCode());
                }
            } else {
                // A null answer is reported as code 1008 with the generic error text; no mapping
                // in manageLoginError matches 1008, so the generic text is shown as is.
                manageLoginError(context.getString(R.string.error_general), 1008);
            }

        }
    }

    /**
     * The same button toggles: with auto-login saved it closes the session, otherwise it logs in,
     * but only after both fields pass validation.
     */
    private void clickLoginButon(){
        if(!mposPref.isAutologinActivated()) {
            if (fieldsNotEmpty()) {
                doLogin();
            }
        }
        else{
            logout();
        }
    }

    /**
     * Proceeds to finish login event
     *
     * @param pref          the Application preferences
     * @param loginResponse the server login response
     */
    private void onLoginFinished(final PreferencesMpos pref, final RedCLSLoginSsmResponse loginResponse) {

        // Rebinds first so the form reflects the current preferences. When the response is null or
        // not code 0, this rebind is all the method does.
        notifyDataSetChanged();

        if (loginResponse != null && loginResponse.getCode() == 0) {

            // The displayed user name comes from the form, while the stored name comes from the
            // login data built from that same form in doLogin.
            LoginResponse respuesta = new LoginResponse(loginResponse, holder.textUser.getText().toString());

            pref.setUserName(loginData.getUser() + "");

            app.setLoginResponse(respuesta);
            app.setLoginSsmResponse(loginResponse);
            app.setLoginData(loginData);
            List<RedCLSMerchantData> merchantDatas = loginResponse.getMerchantList();
            List<String> merchantList = RedCLSTermsAndConditionsManager.dameListaComerciosSinAceptar(merchantDatas);
            //esperamos a mostrar los TyC en el login de la tablet para aceptar los TyC //
            boolean showLegalActivity = !pref.areLegalConditionsAccepted() && merchantList.size() > 0
                    && !app.isAllinOneDevice() && RedCLSConfigurationLibrary.getiEntorno()!=0;
            if (showLegalActivity) {

                Intent intent = new Intent(context, LegalActivity.class);

                ArrayList<String> merchantsToAccept = new ArrayList<>();
                merchantsToAccept.addAll(merchantList);
                Bundle extras = new Bundle();
                extras.putString("PDFURL", loginResponse.getUrlTYC());
                // The session id is added only when the whole chain down to the first terminal's
                // session is present; otherwise the legal screen receives no session extra.
                if (merchantDatas.get(0) != null && merchantDatas.get(0).getTerminalList().get(0) != null &&
                        merchantDatas.get(0).getTerminalList().get(0).getUser() != null &&
                        merchantDatas.get(0).getTerminalList().get(0).getUser().getJsession() != null) {
                    String session = merchantDatas.get(0).getTerminalList().get(0).getUser().getJsession();
                    extras.putString("SESION", session);
                }

                extras.putStringArrayList("MERCHANTS", merchantsToAccept);
                extras.putParcelable("LOGINDATA", loginData);
                extras.putParcelable("LOGINRESPONSE", loginResponse);
                extras.putBoolean("SHOWACCEPT", true);
                intent.putExtras(extras);

                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);

            } else {

                // Closes any open PIN pad connections before MposActivity is restarted.
                if (app.getRedCLSPinPadManager() != null) {
                    app.getRedCLSPinPadManager().cerrarConexiones();
                }
                Intent intent = new Intent(context, MposActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            }

        }

    }

    /**
     * Proceeds to start the {@link AutoLoginTask} if all preconditions are met
     *
     * @param loginSsmResponse the server login response
     */
    @Override
    public void onLoginCallBack(RedCLSLoginSsmResponse loginSsmResponse) {
        // On success, a profile request always starts first; the rest of the login continues in
        // parallel without waiting for it.
        if (loginSsmResponse != null && loginSsmResponse.getCode() == 0) {

            // Obtenemos los datos de Perfil y los insertamos en la app.
            // Comenzamos la tarea asincrona.

            RedCLSTerminalData redCLSTerminalData = loginSsmResponse.getMerchantList().get(0).getTerminalList().get(0);
            // The profile is requested for the first terminal of the first merchant. Its answer
            // sets the payment permissions in MyApp and then switches the activity to the
            // direct-sale fragment.
            PerfilPetitionTask perfilPetitionTask = new PerfilPetitionTask(redCLSTerminalData,
                    new PerfilPetitionCallback() {
                        @Override
                        public void onPerfilFinished(boolean isAlipay, boolean isPermitePreauto, boolean permiteDevolSinOrigin) {

                            app.setAlipay(isAlipay);
                            app.setPermitePreauto(isPermitePreauto);
                            app.setPermiteDevolSinOrigin(permiteDevolSinOrigin);

                            // Terminada la tarea de PerfilPetitionTask, invocamos a changeToVentaDirectaFragment.
                            ((MposActivity)appCompatActivity).changeToVentaDirectaFragment();

                        }
                    });
            perfilPetitionTask.execute();

            // On all-in-one devices outside environment 0, every terminal of every merchant is
            // registered for auto-login without asking, so the answer arrives in
            // onAutoLoginCallBack.
            if (app.isAllinOneDevice() && RedCLSConfigurationLibrary.getiEntorno() != 0) {

                if (loginSsmResponse.getMerchantList() != null && loginSsmResponse.getMerchantList().size() > 0) {

                    List<RedCLSTerminalData> terminalDatas = new ArrayList<>();
                    for (RedCLSMerchantData merchantData : loginSsmResponse.getMerchantList()) {
                        terminalDatas.addAll(merchantData.getTerminalList());
                    }

                    // This local login data shadows the field; the field still holds the data
                    // doLogin built from the same form, which onAutoLoginFinished reads later.
                    RedCLSLoginData loginData = new RedCLSLoginData(context, holder.textUser.getText().toString(), holder.textPasswd.getText().toString());
                    RedCLSLoginTransAutoLoginData autoLoginData = new RedCLSLoginTransAutoLoginData(loginData.getContext(), terminalDatas, loginData, loginSsmResponse,false);
                    progressDialog = new MyProgressDialog(context, null, false);
                    progressDialog.show();
                    app.setLoginData(loginData);
                    app.setLoginSsmResponse(loginSsmResponse);

                    AutoLoginTask autoLoginTask = new AutoLoginTask(autoLoginData, this,context);
                    autoLoginTask.execute();

                } else {
                    // An all-in-one login with an empty or missing merchant list finishes as a
                    // plain login.
                    onLoginFinished(mposPref, loginSsmResponse);
                }
            } else {
                // On other devices the save-data box decides: checked means choosing terminals for
                // auto-login, unchecked means finishing as a plain login.
                if (holder.checkSaveData.isChecked()) {
                    showTerminalSelector(loginSsmResponse);
                } else {
                    onLoginFinished(mposPref, loginSsmResponse);
                }
            }
        } else {
            if (loginSsmResponse != null) {
                manageLoginError(loginSsmResponse.getDesc(), loginSsmResponse.getCode());
            } else {
                // A null answer is reported with the generic message and code 1008.
                manageLoginError(context.getString(R.string.error_general), 1008);
            }
        }
    }

    /**
     * Check if there are terminals belonging to CSB 0081
     *
     * @param merchantList the terminal list in the response
     * @return true if the terminals are in CSB 0081
     */
    private boolean check0081Terminals(final List<RedCLSMerchantData> merchantList) {
        boolean result = false;
        for (final RedCLSMerchantData merchantData : merchantList) {
            for (final RedCLSTerminalData terminalData : merchantData.getTerminalList()) {
                if (terminalData.getCsb().equalsIgnoreCase("0081")) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Shows the dialog to warn the user that he has to download the new 0081 version
     *
     * @param pref              app preferences
     * @param autologinResponse the server response
     * @param loginResponse     the server response
     */
    private void show0081newAppDialog(final PreferencesMpos pref, final RedCLSLoginTransLoginResponse autologinResponse,
                                      final RedCLSLoginSsmResponse loginResponse) {
        MyDialogFragment.instanceTwoButtonWithCheck(context.getString(R.string.info),
                context.getString(R.string.downloadnew0081app), context.getString(R.string.download),
                context.getString(android.R.string.cancel),
                new OnTwoButtonCallback() {
                    @Override
                    public void buttonAceptarPressed() {
                        if (autologinResponse != null) {
                            onAutoLoginFinished(pref, autologinResponse);
                        } else if (loginResponse != null) {
                            onLoginFinished(pref, loginResponse);
                        }
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.newapp")));
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.newapp")));
                        }
                    }

                    @Override
                    public void buttonCancelPressed() {
                        if (autologinResponse != null) {
                            onAutoLoginFinished(pref, autologinResponse);
                        } else if (loginResponse != null) {
                            onLoginFinished(pref, loginResponse);
                        }
                    }

                    @Override
                    public void checkboxSelected(boolean checked) {
                        pref.show0081Dialog(!checked);
                    }

                    @Override
                    public void onBackPressed() {
                        //do nothing
                    }
                }

        ).show(appCompatActivity.getSupportFragmentManager(), null);
    }


    /**
     * Manage error to get server message if its possible
     *
     * @param message the message to display in the dialog
     * @param code the error code
     */
    private void manageLoginError(String message, final int code) {
        // Known codes replace the server text. 25 means the password must be renewed, 26, 11 and 1
        // a wrong password, 44 an unknown user and 28 a locked user; any other code keeps the
        // message it was given.
        switch (code) {
            case 25:
                if(app.isAllinOneDevice()) {
                    message = context.getString(R.string.error_pwd_login);
                }
                else{
                    message = context.getString(R.string.error_renew_password);
                }
                // Remembers in the preferences that the password must be renewed, on every device
                // type.
                mposPref.renewPass(true);
                break;
            case 26: case 11: case 1:
                message = context.getString(R.string.error_pwd_login);
                break;
            case 44:
                message = context.getString(R.string.error_incorrect_user_login);
                break;
            case 28:
                message = context.getString(R.string.error_user_locked);
                break;

            default:

        }


        MyDialogFragment errorDialog = MyDialogFragment.instanceOneBoton(context.getString(R.string.info), message, null, new OnOneButtonCallback() {
            @Override
            public void buttonAceptarPressed() {
                // After code 25 on a non-all-in-one device, the user name is saved and the
                // change-password screen opens; on all-in-one devices the dialog only closes.
                if(code==25){//error password
                    if(!app.isAllinOneDevice()) {
                        mposPref.setUserName(holder.textUser.getText().toString());
                        ((MposActivity) appCompatActivity).changeToChangePassFragment();
                    }
                }else{//otro error
                    // For other codes on all-in-one devices, the login goes on with the response
                    // stored in MyApp. onLoginFinished only proceeds if that response exists and
                    // has code 0.
                    if(app.isAllinOneDevice()) {
                        //se continua igualemente
                        onLoginFinished(mposPref, app.getLoginSsmResponse());
                    }
                }
            }

            @Override
            public void onBackPressed() {
                //do nothing
            }
        });
        errorDialog.show(appCompatActivity.getSupportFragmentManager(), null);
    }

    /**
     * Prints the merchant name
     */
    public void setMerchantName() {
        // Nothing is shown while MyApp has no merchant name; otherwise the label is made visible
        // on the UI thread with the welcome text followed by the name.
        if (app.getMerchantName() != null) {
            appCompatActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    holder.merchantName.setVisibility(View.VISIBLE);
                    String welcome = context.getString(R.string.welcome) + app.getMerchantName();
                    holder.merchantName.setText(welcome);
                }
            });
        }
    }

}
