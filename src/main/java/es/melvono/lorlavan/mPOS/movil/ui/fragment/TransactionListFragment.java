/*
 * Searches transactions with the filter held in the fields, shows the result in a RecyclerView,
 * and turns the shown list into a PDF to share or print. fragmentBecameVisible and
 * onFilterFinished both lead to searchTransactions, which shows a progress dialog and starts
 * SearchTransactionTask with this fragment as callback. onSearchFinished and
 * onSearchFinishedWithError move to the UI thread, close that dialog and, on success, replace the
 * list and its adapter. onCreateView must run before any search, since it sets the default date
 * range. The share/print menu item goes through generateList, which may ask for storage permission
 * first and then builds the PDF with callbackShare or callbackPrint.
 */
package es.melvono.lorlavan.mPOS.movil.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.application.MyApp;
import es.melvono.lorlavan.mPOS.movil.model.Transaction;
import es.melvono.lorlavan.mPOS.movil.task.GeneratePDFBoletaMovimientoTask;
import es.melvono.lorlavan.mPOS.movil.task.SearchTransactionTask;
import es.melvono.lorlavan.mPOS.movil.task.callback.GeneratePDFBoletaTaskCallback;
import es.melvono.lorlavan.mPOS.movil.task.callback.SearchTransactionTaskCallback;
import es.melvono.lorlavan.mPOS.movil.ui.activity.PrinterActivityCastles;
import es.melvono.lorlavan.mPOS.movil.ui.activity.PrinterActivityFlypos;
import es.melvono.lorlavan.mPOS.movil.ui.activity.PrinterActivityX990;
import es.melvono.lorlavan.mPOS.movil.ui.activity.PrinterActivityYello;
import es.melvono.lorlavan.mPOS.movil.ui.adapter.RecyclerTransactionAdapter;
import es.melvono.lorlavan.mPOS.movil.ui.adapter.callback.OnRecyclerAdapterPositionClicked;
import es.melvono.lorlavan.mPOS.movil.ui.customview.FilterView;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyProgressDialog;
import es.melvono.lorlavan.mPOS.movil.utils.FragmentManagerMpos;
import es.melvono.lorlavan.mPOS.movil.utils.TimeUtil;
import es.melvono.lorlavan.mPOS.movil.utils.ViewPagerChangeFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

/**
 * Transactions page: searches cash, card and pay-by-link operations with the last filter chosen
 * in the FilterView (by default the last days of every kind), lists them, opens a row's detail,
 * and shares or prints the list as a PDF.
 */
public class TransactionListFragment extends Fragment implements ViewPagerChangeFragment,
        OnRecyclerAdapterPositionClicked, SearchTransactionTaskCallback {

    private MyApp app;
    private RecyclerView recyclerView;
    private TextView emptyList;
    private FilterView filterView;
    private MyProgressDialog dialog;
    /**
     * Replaced by each successful search; onPositionClicked and generateList read it, so both act
     * on the list last shown. It starts empty, so the share item before any search only shows the
     * no-movements toast.
     */
    private List<Transaction> transactions = new ArrayList<>();
    /**
     * Asked for in generateList under request code 3.
     */
    private String[] permsAccess = {Manifest.permission.READ_EXTERNAL_STORAGE};

    //--- Last filter: same defaults as the FilterView
    private Calendar calendarFrom;
    private Calendar calendarUntil;
    private int paymentMethod = 0;
    private int transactionType = 0;
    private String reference = "";
    private String order = "";
    private boolean onlyThisTerminal = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transaction_list, container, false);
        // Kept for the default date range, the menu icon, generateList and callbackPrint.
        app = (MyApp) Objects.requireNonNull(getActivity()).getApplication();

        recyclerView = view.findViewById(R.id.transactionList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        emptyList = view.findViewById(R.id.emptyList);
        filterView = view.findViewById(R.id.filterView);
        // Gives the FilterView this fragment, so its search button can call onFilterFinished.
        filterView.setListFragment(getActivity(), this);
        filterView.updateButtonsVisibility();

        // Default range ends today at 23:59:59 and starts at 00:00:00 one day back on all-in-one
        // devices, six days back otherwise. For example, on a Thursday: Wednesday to Thursday (two
        // days), or the previous Friday to Thursday (seven days).
        calendarUntil = Calendar.getInstance();
        calendarUntil.set(Calendar.HOUR_OF_DAY, 23);
        calendarUntil.set(Calendar.MINUTE, 59);
        calendarUntil.set(Calendar.SECOND, 59);
        calendarFrom = Calendar.getInstance();
        calendarFrom.add(Calendar.DATE, app.isAllinOneDevice() ? -1 : -6);
        calendarFrom.set(Calendar.HOUR_OF_DAY, 0);
        calendarFrom.set(Calendar.MINUTE, 0);
        calendarFrom.set(Calendar.SECOND, 0);
        return view;
    }

    /**
     * Runs the search again each time the page is shown, so the list follows the session (the
     * terminals change with login and logout).
     */
    @Override
    public void fragmentBecameVisible() {
        // Without a view the calendars and filterView from onCreateView may not be set, and
        // searchTransactions needs them.
        if (getView() == null) {
            return;
        }
        Objects.requireNonNull(getActivity()).setTitle(getString(R.string.transactions_fragment_title));
        filterView.updateButtonsVisibility();
        searchTransactions();
    }

    /**
     * Called by the FilterView's search button.
     */
    public void onFilterFinished(Calendar from, Calendar until, int paymentMethod, int transactionType,
                                 String reference, String order, boolean onlyThisTerminal) {
        // Kept so that later searches, such as when the page is shown again, repeat this filter
        // instead of the defaults.
        this.calendarFrom = from;
        this.calendarUntil = until;
        this.paymentMethod = paymentMethod;
        this.transactionType = transactionType;
        this.reference = reference;
        this.order = order;
        this.onlyThisTerminal = onlyThisTerminal;
        searchTransactions();
    }

    private void searchTransactions() {
        // A search started while one runs (the detail closing asks for one, so does the page
        // shown again) takes the place of its progress dialog.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new MyProgressDialog(getActivity(), getString(R.string.loadingMovements), false);
        dialog.show();
        // The calendars go in as Dates. The result comes back through onSearchFinished or
        // onSearchFinishedWithError, called from the task's background thread.
        new SearchTransactionTask(getActivity(), calendarFrom.getTime(), calendarUntil.getTime(), paymentMethod,
                transactionType, onlyThisTerminal, this, order, reference).execute();
    }

    @Override
    public void onSearchFinished(final ArrayList<Transaction> transactionList) {
        // The UI may only be touched on the main thread. requireNonNull throws if the fragment is
        // no longer attached when the result arrives.
        Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This is the dialog of the latest searchTransactions call.
                dialog.dismiss();
                transactions = transactionList;
                // The adapter gets the same list instance that onPositionClicked indexes, so a
                // row's position maps to its transaction.
                recyclerView.setAdapter(new RecyclerTransactionAdapter(getActivity(), transactions,
                        TransactionListFragment.this));
                // The empty-list text shows only when the search returns zero rows.
                emptyList.setVisibility(transactions.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * The task reports this from its background thread.
     */
    @Override
    public void onSearchFinishedWithError() {
        Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                Toast.makeText(getActivity(), getString(R.string.errorLoadingMovements), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A row opens its detail in the sub-screen container.
     */
    @Override
    public void onPositionClicked(View view, int position) {
        // Positions outside the current list are ignored, so a stale click cannot read past its
        // end.
        if (position >= 0 && position < transactions.size()) {
            // The detail goes on top in R.id.frameChange. The true argument is passed with the
            // slide-in and slide-out animations.
            FragmentManagerMpos.addFragment(Objects.requireNonNull(getActivity()).getSupportFragmentManager(),
                    new TransactionDetailFragment(transactions.get(position)), R.id.frameChange, true,
                    R.anim.right_slide_in, R.anim.right_slide_out);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.transaction_filter_menu, menu);
        // All-in-one devices print the list instead of sharing it.
        if (app.isAllinOneDevice() && app.isDeviceSupportedForPrint()) {
            menu.findItem(R.id.menu_shareList).setIcon(R.mipmap.ic_print);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_filter) {
            // Shown and animated only when hidden, so repeated taps do not replay the slide.
            if (filterView.getVisibility() != View.VISIBLE) {
                filterView.setVisibility(View.VISIBLE);
                filterView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down));
            }
            return true;
        } else if (item.getItemId() == R.id.menu_shareList) {
            generateList();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void generateList() {
        // Checks run in order: empty list, then storage permission (runtime permissions exist from
        // API 23), then PDF generation.
        if (transactions.isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.noMovements), Toast.LENGTH_LONG).show();
        } else if (Objects.requireNonNull(getActivity()).getPackageManager().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                getActivity().getPackageName()) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT > 22) {
            // Nothing is generated now; onRequestPermissionsResult calls generateList again if the
            // user grants the permission.
            ActivityCompat.requestPermissions(getActivity(), permsAccess, 3);
        } else {
            // One flag picks the callback and is passed to the task, so the PDF and its use agree.
            boolean print = app.isAllinOneDevice() && app.isDeviceSupportedForPrint();
            new GeneratePDFBoletaMovimientoTask(getActivity(), transactions, app.getTerminalTPVPC(),
                    app.getMerchantName(), print ? callbackPrint : callbackShare,
                    TimeUtil.getDate_dd_MM_yyyy(calendarFrom.getTime()),
                    TimeUtil.getDate_dd_MM_yyyy(calendarUntil.getTime()), print).execute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a grant on code 3 retries. generateList checks the list and permission again, and a
        // denial does nothing.
        if (requestCode == 3 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            generateList();
        }
    }

    private GeneratePDFBoletaTaskCallback callbackShare = new GeneratePDFBoletaTaskCallback() {
        @Override
        public void onGeneratedBoleta(File pdf) {
            // The PDF goes out as a stream attached to a send intent.
            // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the Uri.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.movementsList));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(Objects.requireNonNull(getActivity()), getActivity().getPackageName() + ".provider", pdf);
            } else {
                uri = Uri.fromFile(pdf);
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(intent);
        }
    };

    /**
     * The built-in printer of the device, as in the transaction detail.
     */
    private GeneratePDFBoletaTaskCallback callbackPrint = new GeneratePDFBoletaTaskCallback() {
        @Override
        public void onGeneratedBoleta(File pdf) {
            Class<?> printer;
            // The first matching device wins; any device not matched above uses
            // PrinterActivityFlypos.
            if (app.isX990()) {
                printer = PrinterActivityX990.class;
            } else if (app.isCastles1000F()) {
                printer = PrinterActivityCastles.class;
            } else if (app.isYello()) {
                printer = PrinterActivityYello.class;
            } else {
                printer = PrinterActivityFlypos.class;
            }
            Intent intent = new Intent(getActivity(), printer);
            // The PDF's absolute path goes to the printer activity under the "ticketURL" key.
            intent.putExtra("ticketURL", "" + pdf.getAbsolutePath());
            startActivity(intent);
        }
    };
}
