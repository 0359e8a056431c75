/*
 * Builds the settings screen and wires each row to its action: the terminal-change and password
 * fragments, the legal-conditions activity, a confirmed support phone call, and Bluetooth pinpad
 * and printer pickers. setAvailablePinpadsAndPrinters sorts the bonded Bluetooth devices into the
 * connectedPinpads list and the connectedPrinters name-to-address map. It runs on resume and
 * before each picker opens, and the show methods then bind those collections to the two list views
 * through PinpadsAdapter. A picked pinpad or printer is written to PreferencesMpos, and the pinpad
 * also to MyApp; onCreateView reads the stored values back on the next creation. Views, app and
 * preferences are set in onCreateView, so the show methods and click handlers rely on it having
 * run first.
 */
package es.melvono.lorlavan.mPOS.movil.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.application.MyApp;
import es.melvono.lorlavan.mPOS.movil.ui.activity.CrediTPVActivity;
import es.melvono.lorlavan.mPOS.movil.ui.activity.LegalActivity;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyDialogFragment;
import es.melvono.lorlavan.mPOS.movil.ui.customview.SimpleLayoutAnimated;
import es.melvono.lorlavan.mPOS.movil.ui.customview.dialogcallback.OnTwoButtonCallback;
import es.melvono.lorlavan.mPOS.movil.utils.FragmentManagerMpos;
import es.melvono.lorlavan.mPOS.movil.utils.PreferencesMpos;
import es.melvono.lorlavan.mPOS.movil.utils.ViewPagerChangeFragment;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.clientServicesSSM.RedCLSMerchantData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class ConfigurationFragment extends Fragment implements ViewPagerChangeFragment {

    /**
     * Both stay null until onCreateView runs, which is why fragmentBecameVisible and
     * clearReferences check them before use.
     */
    private PreferencesMpos preferences = null;
    private MyApp app = null;
    private ListView list, listPrinter;
    private TextView pinpadSelected, printerSelected, crediTPV;
    private SimpleLayoutAnimated layoutSelectPinpad, layoutSelectPrinter;

    /**
     * Both start empty, so the pickers show the no-device text while Bluetooth is off or absent.
     * Each refresh with Bluetooth on replaces them with new collections rather than clearing them.
     */
    private List<String> connectedPinpads = new ArrayList<>();
    private ArrayMap<String, String> connectedPrinters = new ArrayMap<>();

    /**
     * Passed to requestPermissions with request code 1, both from the support dialog and again
     * after a result that is not a grant.
     */
    protected String[] perms = { Manifest.permission.CALL_PHONE };

    public static ConfigurationFragment newInstance() {
        return new ConfigurationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu is called, and that callback removes every menu item
        // while this fragment's menu is prepared.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_configuration, container, false);
        // MyApp supplies the terminal lists, the login data and the device flags that decide which
        // rows are hidden below.
        app = (MyApp) getActivity().getApplicationContext();
        preferences = new PreferencesMpos(getActivity());

        pinpadSelected = (TextView) v.findViewById(R.id.pinpadSelected);
        pinpadSelected.setText(preferences.getSerialNumber());

        printerSelected = (TextView) v.findViewById(R.id.printerSelected);
        // The stored printer id is split on "/#" and only the first part is shown. For "NAME/#ID"
        // the label reads "NAME", and a value without "/#" is shown whole.
        if (preferences.getPrinterId() != null) {
            String[] split = preferences.getPrinterId().split("/#");
            printerSelected.setText(split[0]);
        }

        crediTPV = (TextView) v.findViewById(R.id.layoutCrediTPV);
        crediTPV.setVisibility(View.GONE);
        crediTPV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), CrediTPVActivity.class);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            }
        });

        v.findViewById(R.id.layoutChangeTerminal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The change-terminal screen opens only when the TPVPC list or the virtual
                // terminal list has entries. With both empty, a toast is shown instead.
                if(app.getTerminalTPVPCList().isEmpty() && app.getTerminalVirtualList().isEmpty()){
                    Toast.makeText(getActivity(),getResources().getString(R.string.error_login_tpvpc_terminal), Toast.LENGTH_LONG).show();
                }else {
                    FragmentManagerMpos.addFragment(getActivity().getSupportFragmentManager(),
                            ChangeTerminalFragment.newInstance(), R.id.frameChange, true,
                            R.anim.right_slide_in, R.anim.right_slide_out);
                }
            }
        });

        TextView layoutLegalConditions = (TextView) v.findViewById(R.id.layoutLegalConditions);
        // All-in-one devices hide the legal-conditions row. Elsewhere the row needs login data,
        // and without it shows the same toast as the terminal row.
        if(app.isAllinOneDevice()){
            layoutLegalConditions.setVisibility(View.GONE);
        } else {
            layoutLegalConditions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (app.getLoginData() != null) {
                        startLegalActivity();
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.error_login_tpvpc_terminal), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        v.findViewById(R.id.layoutChangePassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangePasswordFragment();
            }
        });

        LinearLayout layoutSupport = (LinearLayout) v.findViewById(R.id.layoutSupport);
        if(app.isAllinOneDevice()){
            layoutSupport.setVisibility(View.GONE);
        } else {
            layoutSupport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyDialogFragment.instanceTwoButton(getString(R.string.support),
                            "¿Desea llamar a la línea de soporte "+getString(R.string.app_name)+"?",
                            getString(android.R.string.ok),
                            getString(android.R.string.cancel),
                            new OnTwoButtonCallback() {
                                @Override
                                public void buttonAceptarPressed() {
                                    // On API levels above 22, a missing CALL_PHONE permission is
                                    // requested, and the call is then placed from
                                    // onRequestPermissionsResult. On level 22 and below, or once
                                    // the permission is granted, the call intent starts straight
                                    // away.
                                    if (getActivity().getPackageManager().checkPermission(Manifest.permission.CALL_PHONE,
                                            getActivity().getPackageName()) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT > 22) {
                                        ActivityCompat.requestPermissions(getActivity(), perms, 1);
                                    } else {
                                        String uri = "tel:" + getResources().getString(R.string.supportPhone);
                                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                                        startActivity(intent);
                                    }
                                }
                                @Override
                                public void buttonCancelPressed() {}
                                @Override
                                public void checkboxSelected(boolean isChecked) {}
                                @Override
                                public void onBackPressed() {}
                            }).show(getActivity().getSupportFragmentManager(), "");
                }
            });
        }

        layoutSelectPinpad = (SimpleLayoutAnimated) v.findViewById(R.id.layoutSelectPinpad);
        list = (ListView) v.findViewById(R.id.pinpadList);
        layoutSelectPrinter = (SimpleLayoutAnimated) v.findViewById(R.id.layoutSelectPrinter);
        listPrinter = (ListView) v.findViewById(R.id.printerList);

        LinearLayout layoutPinpad = (LinearLayout) v.findViewById(R.id.layoutPinpad);
        layoutPinpad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refreshes the bonded devices before toggling, so the list includes pairings made
                // since the last resume. A second tap on the row hides the open picker.
                setAvailablePinpadsAndPrinters();
                if (layoutSelectPinpad.getVisibility() != View.VISIBLE) {
                    showPinpadsList();
                } else {
                    layoutSelectPinpad.setVisibility(View.GONE);
                }
            }
        });

        LinearLayout layoutPrinter = (LinearLayout) v.findViewById(R.id.layoutPrinter);
        layoutPrinter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAvailablePinpadsAndPrinters();
                if (layoutSelectPrinter.getVisibility() != View.VISIBLE) {
                    showPrinterList();
                } else {
                    layoutSelectPrinter.setVisibility(View.GONE);
                }
            }
        });

        // Hides the device pickers and the password row on all-in-one devices. This block must
        // stay before the isYello check, which shows the printer row again.
        if(app.isAllinOneDevice()){
            layoutSelectPinpad.setVisibility(View.GONE);
            layoutSelectPrinter.setVisibility(View.GONE);
            layoutPinpad.setVisibility(View.GONE);
            layoutPrinter.setVisibility(View.GONE);
            v.findViewById(R.id.layoutChangePassword).setVisibility(View.GONE);
        }

        if (app.isYello()) {
            layoutPrinter.setVisibility(View.VISIBLE);
        }

        return v;
    }

    /**
     * Adds ChangePasswordFragment for the stored user name into frameChange. It is called from the
     * password row and from fragmentBecameVisible when a renewal is due.
     */
    public void showChangePasswordFragment() {
        FragmentManagerMpos.addFragment(getActivity().getSupportFragmentManager(),
                ChangePasswordFragment.newInstance(preferences.getUserName(),true),
                R.id.frameChange, true,R.anim.right_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant places the support call. Any other result, including an empty grantResults
        // array, requests the permission again with the same code.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            String uri = "tel:" + getResources().getString(R.string.supportPhone);
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
            startActivity(intent);
        } else {
            ActivityCompat.requestPermissions(getActivity(), perms, 1);
        }
    }

    private void startLegalActivity() {
        // Does nothing when no login response is held. Otherwise the legal screen receives the
        // terms URL, the session of the first terminal of the first merchant (null if that
        // terminal has no user), an empty merchant list, both login objects and SHOWACCEPT set to
        // false.
        if (app.getLoginSsmResponse() != null) {

            String urlTYC = app.getLoginSsmResponse().getUrlTYC();
            RedCLSTerminalData terminal = (RedCLSTerminalData) ((RedCLSMerchantData) app.getLoginSsmResponse().getMerchantList()
                    .get(0)).getTerminalList().get(0);
            String mSession = terminal.getUser() != null ? terminal.getUser().getJsession() : null;

            Bundle arguments = new Bundle();
            arguments.putString("PDFURL", urlTYC);
            arguments.putString("SESION", mSession);
            arguments.putStringArrayList("MERCHANTS", new ArrayList<String>());
            arguments.putParcelable("LOGINDATA", app.getLoginData());
            arguments.putParcelable("LOGINRESPONSE", app.getLoginSsmResponse());
            arguments.putBoolean("SHOWACCEPT", false);

            Intent intent = new Intent(getActivity(), LegalActivity.class);
            intent.putExtras(arguments);

            startActivity(intent);
            Objects.requireNonNull(this.getActivity()).overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the device collections each time the screen resumes, so pickers opened later
        // start from the current pairings.
        setAvailablePinpadsAndPrinters();
    }

    /**
     * Clears MyApp's current-activity reference only when it points at this fragment's host
     * activity. app is fetched again here if onCreateView has not set it yet.
     */
    private void clearReferences(){
        if(app == null){
            app = (MyApp) getActivity().getApplicationContext();
        }
        Activity currActivity = app.getCurrentActivity();
        if (currActivity != null) {
            try {
                if (currActivity.equals(getActivity()))
                    app.setCurrentActivity(null);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        // Runs on both pause and destroy. A second run finds the reference already cleared or
        // pointing elsewhere, and leaves it as it is.
        clearReferences();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        clearReferences();
        super.onDestroy();
    }

    private void setAvailablePinpadsAndPrinters() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, or with Bluetooth turned off, both collections keep their previous
        // contents.
        if (mBluetoothAdapter == null) {
            // Device does not support Bluetooth
        } else if (mBluetoothAdapter.isEnabled()) {
            Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
            connectedPinpads = new ArrayList<>();
            connectedPrinters = new ArrayMap<>();

            // A bonded device whose name contains MP-B20, DPP, T10 or T12 is a printer and is
            // keyed by name to its address; every other name is a pinpad. For example, a device
            // named "XT12A" goes to printers. Two printers with the same name keep only the last
            // address put, while duplicate pinpad names are both listed.
            for (BluetoothDevice device : bondedDevices) {
                if (device.getName().contains("MP-B20") || device.getName().contains("DPP")
                        || device.getName().contains("T10") || device.getName().contains("T12")) {
                    connectedPrinters.put(device.getName(), device.getAddress());
                } else {
                    connectedPinpads.add(device.getName());
                }
            }
            // Sorting makes the pinpad rows, and so the click positions used below, alphabetical.
            Collections.sort(connectedPinpads);
        } else {
            Log.e("BT not enabled", "el bluetooth está apagado");
        }
    }

    public void showPinpadsList() {
        list.setAdapter(new ConfigurationFragment.PinpadsAdapter(getActivity(), connectedPinpads, R.layout.adapter_drawer_item));
        // An empty list only writes the no-pinpads text and leaves the picker hidden. Otherwise
        // the label is blanked while the picker is open, and a click fills it with the chosen
        // name.
        if (connectedPinpads.isEmpty()) {
            pinpadSelected.setText(getResources().getString(R.string.noPinpads));
        } else {
            pinpadSelected.setText("");
            layoutSelectPinpad.setVisibility(View.VISIBLE);
        }

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen name goes both to MyApp and to preferences; onCreateView shows the
                // preferences value next time.
                String pinpadName = connectedPinpads.get(position);
                pinpadSelected.setText(pinpadName);
                app.setNumSerialPinPad(pinpadName);
                preferences.setSerialNumber(pinpadName);
                layoutSelectPinpad.setVisibility(View.GONE);
            }
        });
    }

    public void showPrinterList() {
        List<String> printerNames = new ArrayList<>();
        // Rows come from the key set, which ArrayMap iterates in index order, so a clicked
        // position matches keyAt and valueAt below.
        printerNames.addAll(connectedPrinters.keySet());
        listPrinter.setAdapter(new ConfigurationFragment.PinpadsAdapter(getActivity(), printerNames, R.layout.adapter_drawer_item));
        if (connectedPrinters.isEmpty()) {
            printerSelected.setText(getResources().getString(R.string.noPrinters));
        } else {
            printerSelected.setText("");
            layoutSelectPrinter.setVisibility(View.VISIBLE);
        }

        listPrinter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String printerId = connectedPrinters.valueAt(position);
                String printerName = connectedPrinters.keyAt(position);
                printerSelected.setText(printerName);
                // Saves both name and address. onCreateView later shows only the part of the
                // stored id before "/#".
                preferences.setPrinterId(printerName, printerId);
                layoutSelectPrinter.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Serves both pickers: each row gets the text at its position and the same Bluetooth icon.
     */
    public class PinpadsAdapter extends ArrayAdapter<String> {

        private int resId;
        private List<String> pinpadList;
        private Context context;

        PinpadsAdapter(Context c, List<String> objects, int textViewResourceId) {
            super(c, textViewResourceId, objects);
            context = c;
            this.pinpadList = objects;
            this.resId = textViewResourceId;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            LayoutInflater inflater = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A recycled convertView is reused, and only a missing one is inflated, without
            // attaching it to the parent.
            if (convertView == null) {
                view = inflater.inflate(resId, null);
            }
            view.setBackgroundResource(android.R.color.transparent);
            view.setContentDescription(getString(R.string.configContentDescription));

            TextView rowText = (TextView) view.findViewById(R.id.rowText);
            rowText.setText(pinpadList.get(position));

            ImageView rowIcon = (ImageView) view.findViewById(R.id.rowIcon);
            // The icon is looked up by name among the mipmap resources at runtime, not through a
            // generated id.
            rowIcon.setImageResource(getResources().getIdentifier("ic_config_bluetooth", "mipmap",
                    getActivity().getPackageName()));

            return view;
        }

    }

    @Override
    public void fragmentBecameVisible() {
        // preferences is null until onCreateView runs, so a call before then does nothing. After
        // that, a due password renewal opens the change-password screen.
        if(preferences != null && preferences.haveToRenewPass()){
            showChangePasswordFragment();
        }
    }
}
