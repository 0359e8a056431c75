/*
 * Shows a day's sales totals as horizontally scrolling shift pages and lets the user print or
 * share a PDF of the shift in view. When fragmentBecameVisible is called, totals for selectedDate
 * are fetched through QueryTotals behind a progress dialog. The result is stored in totalsResponse
 * and turned into adapter pages: one per shift on all-in-one devices, otherwise a single page
 * built from the response's overall counters. The date picker in the options menu changes
 * selectedDate and fetches again. The print/share item builds a PDF of the first visible shift,
 * then sends the file to a device-specific printer screen when butonPrint exists, or to a share
 * chooser otherwise.
 */
package es.melvono.lorlavan.mPOS.movil.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.application.MyApp;
import es.melvono.lorlavan.mPOS.movil.task.GeneratePDFTotalesTask;
import es.melvono.lorlavan.mPOS.movil.task.QueryTotals;
import es.melvono.lorlavan.mPOS.movil.task.callback.GeneratePDFBoletaTaskCallback;
import es.melvono.lorlavan.mPOS.movil.task.callback.TotalsCallback;
import es.melvono.lorlavan.mPOS.movil.ui.activity.PrinterActivityCastles;
import es.melvono.lorlavan.mPOS.movil.ui.activity.PrinterActivityDatecs;
import es.melvono.lorlavan.mPOS.movil.ui.activity.PrinterActivityFlypos;
import es.melvono.lorlavan.mPOS.movil.ui.activity.PrinterActivityX990;
import es.melvono.lorlavan.mPOS.movil.ui.activity.PrinterActivityYello;
import es.melvono.lorlavan.mPOS.movil.ui.adapter.TotalsTurnoAdapter;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyDialogFragment;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyProgressDialog;
import es.melvono.lorlavan.mPOS.movil.ui.customview.dialogcallback.OnDatePickerDialog;
import es.melvono.lorlavan.mPOS.movil.utils.PreferencesMpos;
import es.melvono.lorlavan.mPOS.movil.utils.ViewPagerChangeFragment;
import es.lorlavan.paysys.Operative.Managers.RedCLSTotalsQueryResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSTotalsTurno;

import java.io.File;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class TotalsFragment extends Fragment implements ViewPagerChangeFragment {

    public final String TAG = TotalsFragment.class.getName();
    /**
     * Host activity, captured in onCreateView; the query task, the PDF task, the preferences and
     * the printer intents all use it.
     */
    private Context context=null;

    /**
     * sliderTurn holds the "shift X of Y" label and is hidden on devices that are not all-in-one.
     */
    private TextView sliderTurn, titleFrom;

    /**
     * Set only by updateDateTextfield, first with the current time in onCreateView, so
     * onCreateView must run before fragmentBecameVisible or the menu handlers read it.
     */
    private Date selectedDate;

    /**
     * Replaced on every query and in the Yello print branch; onActivityResult dismisses whichever
     * instance is current.
     */
    private MyProgressDialog dialog;

    /**
     * Non-null only on all-in-one devices that support printing; when it is set, generateTicket
     * picks the print callback instead of the share callback.
     */
    private MenuItem butonPrint;

    /**
     * Latest query result, stored even when it is null or carries a KO message; generateTicket
     * reads its shift list.
     */
    private RedCLSTotalsQueryResponse totalsResponse;

    private RecyclerView recyclerView;

    private MyApp app;

    /**
     * Requested with request code 3 when generateTicket finds the read permission missing.
     */
    private String [] permsAccess = new String [] {Manifest.permission.READ_EXTERNAL_STORAGE};
    public static TotalsFragment newInstance() {
        return new TotalsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Without this the fragment's filter and print items would not be added to the toolbar.
        setHasOptionsMenu(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_totals, container, false);

        context = getActivity();

        app = (MyApp) Objects.requireNonNull(getActivity()).getApplication();

        titleFrom = view.findViewById(R.id.titleFrom);
        sliderTurn = view.findViewById(R.id.sliderTurn);

        // Other devices get a single synthesized page, so the shift label is hidden for them.
        if(!app.isAllinOneDevice()){
            sliderTurn.setVisibility(View.GONE);
        }

        recyclerView = view.findViewById(R.id.recycler);

        // Defaults the title to today and, as a side effect, initialises selectedDate.
        updateDateTextfield(Calendar.getInstance());

        // Forces the toolbar to rebuild so onCreateOptionsMenu adds this fragment's items.
        getActivity().invalidateOptionsMenu();

        return view;
    }

    @Override
    public void fragmentBecameVisible() {

        // Fetching again on every visit keeps the totals current when the user pages back here.
        doTotalsTransactions(selectedDate);

    }
    private void doTotalsTransactions(Date date){

        // A new dialog per request; it is shown only in queryTotals, so nothing appears when there
        // is no terminal.
        dialog = new MyProgressDialog(getActivity(), getResources().getString(R.string.loadingTotals), false);

        // Being offline only warns; the query is still tried whenever a terminal is configured.
        if (!app.isOnline(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.noInternetToShowMovements), Toast.LENGTH_SHORT).show();
        }

        if (app.getTerminalTPVPC() != null) {
            queryTotals(date);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_login_tpvpc_terminal), Toast.LENGTH_LONG).show();
        }

    }
    @Override
    public void onResume(){
        super.onResume();

        // The print item is hidden while printing; coming back from a printer screen makes it
        // visible again.
        if (null != butonPrint && !butonPrint.isVisible()) {
            butonPrint.setVisible(true);
        }

    }


    /**
     * The task's callback may run off the main thread, so all view work is posted with
     * runOnUiThread; requireNonNull throws if the fragment has been detached before the result
     * arrives.
     */
    private void queryTotals(Date date) {
        dialog.show();

        new QueryTotals(context, app.getTerminalTPVPC(), date , new TotalsCallback() {
            @Override
            public void onTotalsFinished(final RedCLSTotalsQueryResponse consultationResponse){
                Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        totalsResponse = consultationResponse;

                        dialog.cancel();

                        // Success here means a non-null response with no KO message; the status
                        // code is checked afterwards in updateViewPagerItems.
                        if (null != totalsResponse && null == totalsResponse.getMsgKO()) {

                            updateViewPagerItems(totalsResponse);
                        } else {
                            if (!app.isOnline(getActivity())) {
                                Toast.makeText(getActivity(), getString(R.string.noInternetToShowMovements), Toast.LENGTH_SHORT).show();
                            } else {
                                // When the response itself is null the error toast gets an empty
                                // suffix.
                                Toast.makeText(getActivity(), getString(R.string.error_general) + " :" + (totalsResponse != null ? totalsResponse.getMsgKO() : ""), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        }).execute();
    }

    private void updateViewPagerItems(RedCLSTotalsQueryResponse totalsResponse) {
        // Only status 0 rebuilds the list; any other status leaves the previous adapter and label
        // in place.
        if (totalsResponse.getStatus() == 0) {
            TotalsTurnoAdapter adapterTotals;

            if(app.isAllinOneDevice()){

                adapterTotals = new TotalsTurnoAdapter(getActivity(), totalsResponse.getTurnosList(), app);
            }else{

                // The response's overall counters are copied into one RedCLSTotalsTurno so the
                // same adapter can show them as a single page.
                RedCLSTotalsTurno totalsTurno = new RedCLSTotalsTurno();
                totalsTurno.setAuthorizations(totalsResponse.getAuthorizations());
                totalsTurno.setConfirmations(totalsResponse.getConfirmations());
                totalsTurno.setPreauthorizations(totalsResponse.getPreauthorizations());
                totalsTurno.setRefunds(totalsResponse.getRefunds());

                List<RedCLSTotalsTurno> totalsTurnos = new ArrayList<>();
                totalsTurnos.add(0,totalsTurno);

                adapterTotals = new TotalsTurnoAdapter(getActivity(), totalsTurnos, app);
            }


            recyclerView.setAdapter(adapterTotals);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // The label follows the first visible page once scrolling stops: with 3 shifts
                    // and index 1 first visible, "X" becomes "2" and "Y" becomes "3".
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        String text;
                        int pos = getCurrentItem();
                        if (Objects.requireNonNull(recyclerView.getAdapter()).getItemCount()>1) {
                            text = getString(R.string.turno_de).
                                    replace("X", pos + 1 + "")
                                    .replace("Y", "" + recyclerView.getAdapter().getItemCount());
                        } else {
                            // With one page the label is the turno string plus the page number,
                            // for example suffix "1" for index 0.
                            text = getString(R.string.turno) + (pos + 1);
                        }
                        sliderTurn.setText(text);
                    }
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                    // Snaps the list on every scroll event: moving right or standing still (dx >=
                    // 0) aims at the last visible item, moving left aims at the first, so the list
                    // settles on a whole page.
                    final LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                        private static final float MILLISECONDS_PER_INCH = 100f;

                        @Override
                        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                            // Milliseconds per pixel is 100 divided by the screen density; at 400
                            // dpi that gives 0.25 ms per pixel, or 100 ms per inch.
                            return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
                        }
                    };

                    if(dx>=0) {
                        smoothScroller.setTargetPosition(layoutManager.findLastVisibleItemPosition());
                    } else {
                        smoothScroller.setTargetPosition(layoutManager.findFirstVisibleItemPosition());
                    }
                    layoutManager.startSmoothScroll(smoothScroller);
                }
            });

            String text;

            // Sets the label for the first page right after rebuilding, before any scroll event
            // fires.
            if (recyclerView.getAdapter().getItemCount() > 1) {
                text = getString(R.string.turno_de).replace("X", 1 + "").replace("Y", "" + recyclerView.getAdapter().getItemCount());
            } else {
                text = getString(R.string.turno) + 1;
            }

            sliderTurn.setText(text);

        }
    }

    private int getCurrentItem() {

        // Both the label and the shift chosen for the PDF come from this index; RecyclerView
        // reports NO_POSITION (-1) when nothing is laid out.
        return ((LinearLayoutManager) Objects.requireNonNull(recyclerView.getLayoutManager())).findFirstVisibleItemPosition();
    }

    private void updateDateTextfield(Calendar date) {
        // Calendar.MONTH runs from 0 to 11, matching the indexes of the default locale's month
        // names.
        String month = new DateFormatSymbols().getMonths()[date.get(Calendar.MONTH)];

        // Fills #DAY and #MONTH and upper-cases the month's first letter, so "marzo" becomes
        // "Marzo".
        String title = getResources().getString(R.string.totalsDate)
                .replace("#DAY", String.valueOf(date.get(Calendar.DAY_OF_MONTH)))
                .replace("#MONTH", String.valueOf(month.charAt(0)).toUpperCase() + month.substring(1));

        // selectedDate changes only here, so the title and the queried day stay in step.
        selectedDate = date.getTime();

        titleFrom.setText(title);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clearing first removes any items already in the menu before this fragment's menu is
        // inflated.
        menu.clear();
        inflater.inflate(R.menu.transaction_filter_menu, menu);

        // Only all-in-one devices have the share item turned into a print item; on other devices
        // butonPrint stays null, so the PDF is shared rather than printed.
        if(app.isAllinOneDevice()){

            if (app.isDeviceSupportedForPrint()) {
                menu.findItem(R.id.menu_shareList).setVisible(true);
                menu.findItem(R.id.menu_shareList).setIcon(R.mipmap.ic_print);
                butonPrint = menu.findItem(R.id.menu_shareList);
            } else {
                menu.findItem(R.id.menu_shareList).setVisible(false);
            }
        }
        menu.findItem(R.id.menu_filter).setVisible(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.menu_shareList);
        if (item != null) {
            // On devices that support printing the item is re-enabled each time the menu is
            // prepared; it is never hidden here.
            if (app.isDeviceSupportedForPrint())
                item.setVisible(true).setEnabled(true);
        }

        MenuItem mFilter = menu.findItem(R.id.menu_filter);
        if (mFilter != null) {
            mFilter.setVisible(true).setEnabled(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        Calendar calendar = Calendar.getInstance();
        // Seeds the picker with the day already shown.
        calendar.setTime(selectedDate);

        if (id == R.id.menu_filter) {

            OnDatePickerDialog callbackDatePicker = new OnDatePickerDialog() {
                @Override
                public void onDateSelected(Calendar calendar) {
                    // Updates the title and selectedDate before fetching the chosen day.
                    updateDateTextfield(calendar);
                    doTotalsTransactions(calendar.getTime());
                }

                @Override
                public void onBackPressed() {
                    Log.d("onBackPressed","onBackPressed");
                }
            };
            MyDialogFragment
                    .instanceDatePicker(calendar, callbackDatePicker)
                    .show((AppCompatActivity) getActivity());

        }
        if (id == R.id.menu_shareList) {

            // On all-in-one devices the item stays hidden until onResume, or a failure path, shows
            // it again.
            if (app.isAllinOneDevice()) {
                if (butonPrint != null) {
                    butonPrint.setVisible(false);
                }else{
                    menuItem.setVisible(false);
                }
                generateTicket();

            } else {
                generateTicket();
            }

        }

        // Both menu branches fall through to the superclass result.
        return super.onOptionsItemSelected(menuItem);
    }

    private void generateTicket() {

        // The runtime check runs only above API 22; when the permission has to be requested, this
        // call returns without building the PDF.
        if ((Objects.requireNonNull(getActivity()).getPackageManager().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) && Build.VERSION.SDK_INT > 22) {
            ActivityCompat.requestPermissions(getActivity(), permsAccess, 3);
        } else {
            GeneratePDFTotalesTask generatePDF = null;
            // A non-empty shift list is required; otherwise the print item is restored, an error
            // is shown and the totals are fetched again.
            if (totalsResponse != null && !totalsResponse.getTurnosList().isEmpty()) {

                // Prints the shift at the first visible position, with the print callback when
                // butonPrint exists and the share callback otherwise.
                generatePDF = new GeneratePDFTotalesTask(context, app.getTerminalTPVPC(), (RedCLSTotalsTurno) totalsResponse.getTurnosList().get(getCurrentItem()), (null != butonPrint) ? callbackPrint : callback, true);
                generatePDF.execute();

            } else {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (null != butonPrint) {
                            butonPrint.setVisible(true);
                        }
                        Toast.makeText(getActivity(), getResources().getString(R.string.printingError), Toast.LENGTH_LONG).show();
                    }
                });

                doTotalsTransactions(selectedDate);

            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the Yello branch starts its screen from the fragment itself, so its result lands
        // here and closes the printing dialog; the Castles and X990 branches start from the
        // activity, so their results go to the activity.
        dialog.dismiss();

    }

    /**
     * Share path: the generated PDF is handed to sendBoleta.
     */
    private GeneratePDFBoletaTaskCallback callback = new GeneratePDFBoletaTaskCallback() {
        @Override
        public void onGeneratedBoleta(File fichero) {
            sendBoleta(fichero);
        }
    };

    private GeneratePDFBoletaTaskCallback callbackPrint = new GeneratePDFBoletaTaskCallback() {
        @Override
        public void onGeneratedBoleta(File fichero) {

            // Printer choice falls through in order: Castles, X990 and Yello device checks, then
            // the stored printer id containing "DPP", then "T10" or "T12"; the first match wins,
            // and with no match the print item is restored and a toast is shown.
            if(app.isCastles1000F()){
                Intent intent = new Intent(context, PrinterActivityCastles.class);
                intent.putExtra("ticketURL", fichero.getAbsolutePath() + "");
                Objects.requireNonNull(getActivity()).startActivityForResult(intent, 200);
            }
            else if(app.isX990()){
                Intent intent = new Intent(context, PrinterActivityX990.class);
                intent.putExtra("ticketURL", fichero.getAbsolutePath() + "");
                Objects.requireNonNull(getActivity()).startActivityForResult(intent, 200);
            }
            else if (app.isYello()) {
                // Only this branch shows a printing dialog, which onActivityResult closes.
                dialog = new MyProgressDialog(getActivity(), getResources().getString(R.string.printing), false);
                dialog.show();
                Intent intent = new Intent(context, PrinterActivityYello.class);
                intent.putExtra("ticketURL", fichero.getAbsolutePath() + "");
                startActivityForResult(intent, 200);
            } else if (new PreferencesMpos(context).getPrinterId().contains("DPP")) {
                // Datecs and Flypos screens start without a result, so no dialog is shown and none
                // needs closing.
                Intent intent = new Intent(context, PrinterActivityDatecs.class);
                intent.putExtra("ticketURL", fichero.getAbsolutePath() + "");
                startActivity(intent);
            } else if( (new PreferencesMpos(context).getPrinterId().contains("T10")) || (new PreferencesMpos(context).getPrinterId().contains("T12")) ){
                Intent intent = new Intent(context, PrinterActivityFlypos.class);
                intent.putExtra("ticketURL", fichero.getAbsolutePath() + "");
                startActivity(intent);
            } else{
                if (null != butonPrint) {
                    butonPrint.setVisible(true);
                }
                Toast.makeText(
                        context,
                        getResources().getString(R.string.printingErrorPrinterNotFound),
                        Toast.LENGTH_LONG)
                .show();
            }
        }
    };

    private void sendBoleta(File pdf) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.totalsQuery));

        // Lets the receiving app read the content URI attached below.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Uri uri;

        // From API 24 the file is exposed through the FileProvider with authority packageName +
        // ".provider"; older versions pass a plain file URI.
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(Objects.requireNonNull(getActivity()), getActivity().getPackageName() + ".provider", pdf);
        } else {
            uri = Uri.fromFile(pdf);
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        startActivity(intent);
    }


}
