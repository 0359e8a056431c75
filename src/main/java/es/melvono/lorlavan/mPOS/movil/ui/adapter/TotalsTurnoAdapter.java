/*
 * Feeds a RecyclerView of cards, one per shift totals record, each holding two pie charts for
 * transaction counts and amounts. onBindViewHolder fills both charts for the card's position and
 * replaces zero values with a tiny constant so every entry is present; the two value formatters
 * print that constant back as zero. Tapping any slice builds a map from operation label to
 * per-brand totals and opens a dialog whose expandable list shows each non-empty group already
 * expanded. Chart and text sizes depend on MyApp device flags read when each holder is created.
 * The context must be an Activity, because the dialog inflates through it.
 */
package es.melvono.lorlavan.mPOS.movil.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.application.MyApp;
import es.lorlavan.paysys.Operative.Managers.RedCLSTotalsBrand;
import es.lorlavan.paysys.Operative.Managers.RedCLSTotalsTurno;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class TotalsTurnoAdapter extends RecyclerView.Adapter<TotalsTurnoAdapter.MyViewHolder> {
    private LayoutInflater inflater;
    private List<RedCLSTotalsTurno> turnos;
    private Context context;
    /**
     * Holder most recently created by onCreateViewHolder; each creation overwrites it, and it is
     * null until the first one.
     */
    private MyViewHolder myViewHolder;
    /**
     * Used in place of a zero count or amount. Both formatters compare against this exact value
     * and print it as 0. With 3 authorised and 0 refused, the refused entry gets 0.005f and its
     * label reads 0.
     */
    private static final float DEFAULTFLOATVALUE = 0.005f;
    private MyApp app;

    public TotalsTurnoAdapter(Context context, List<RedCLSTotalsTurno> turnos, MyApp app){
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.app = app;
        this.turnos = turnos;
    }

    /**
     * Builds five count entries in a fixed order: authorised, refused, refunds, preauthorisations,
     * confirmations. Each zero count becomes DEFAULTFLOATVALUE, and the colour array is applied to
     * the entries by index.
     */
    private void updateTotalOperationsGraph(RedCLSTotalsTurno turno, MyViewHolder viewHolder){

        List<PieEntry> data = new ArrayList<>();

        data.add(new PieEntry(turno.getAuthorizations().getAuthorizedTransactions() == 0 ? DEFAULTFLOATVALUE : turno.getAuthorizations().getAuthorizedTransactions(),
                context.getResources().getString(R.string.totalsOpAuthorized)));
        data.add(new PieEntry(turno.getAuthorizations().getRefusalsTransactions() == 0 ? DEFAULTFLOATVALUE : turno.getAuthorizations().getRefusalsTransactions(),
                context.getResources().getString(R.string.totalsOpDenied)));
        data.add(new PieEntry(turno.getRefunds().getAuthorizedTransactions() == 0 ? DEFAULTFLOATVALUE : turno.getRefunds().getAuthorizedTransactions(),
                context.getResources().getString(R.string.totalsOpRefund)));
        float preAuthValue = turno.getPreauthorizations().getAuthorizedTransactions() == 0 ? DEFAULTFLOATVALUE : turno.getPreauthorizations().getAuthorizedTransactions();
        data.add(new PieEntry(preAuthValue,
                context.getResources().getString(R.string.totalsPreauto)));
        float confirmationValue = turno.getConfirmations().getAuthorizedTransactions() != 0 ? turno.getConfirmations().getAuthorizedTransactions() : DEFAULTFLOATVALUE;
        data.add(new PieEntry(confirmationValue,
                context.getResources().getString(R.string.totalsConfirm)));

        PieDataSet dataSet = new PieDataSet(data, "");
        dataSet.setColors(ColorTemplate.createColors(context.getResources(), new int[] {R.color.ColorTotalsAuthorized,
                R.color.ColorTotalsRefund, R.color.ColorTotalsDenied, R.color.ColorTotalsPreauto, R.color.ColorTotalsConfirm}));
        // OperationsValueFormatter's output does not use the digits passed here; it prints each
        // count truncated to int.
        dataSet.setValueFormatter(new OperationsValueFormatter((int) turno.getRefunds().getAmountAuthorizations()));
        PieData pieData = new PieData(dataSet);
        pieData.setValueTextColor(Color.WHITE);
        pieData.setValueTextSize(12f);

        viewHolder.graphTotalOperations.setData(pieData);
        viewHolder.graphTotalOperations.setDrawEntryLabels(false);
        // Replays the 2000 ms reveal animation on every bind.
        viewHolder.graphTotalOperations.animateY(2000);

        // Clears any gesture listener; slice taps are handled by the value-selected listener set
        // in onBindViewHolder.
        viewHolder.graphTotalOperations.setOnChartGestureListener(null);
    }

    /**
     * Builds four amount entries in the order authorised, refunds, preauthorisations,
     * confirmations; refusals get no amount entry. Each zero amount becomes DEFAULTFLOATVALUE.
     */
    private void updateAmountsOperationsGraph(RedCLSTotalsTurno turno, MyViewHolder viewHolder){
        List<PieEntry> data = new ArrayList<>();
        PieDataSet dataSet = new PieDataSet(data, "");

        data.add(new PieEntry(turno.getAuthorizations().getAmountAuthorizations() == 0 ? DEFAULTFLOATVALUE : (float) turno.getAuthorizations().getAmountAuthorizations(),
                context.getResources().getString(R.string.totalsOpAuthorizedAmount)));
        data.add(new PieEntry(turno.getRefunds().getAmountAuthorizations() == 0 ? DEFAULTFLOATVALUE :  (float) turno.getRefunds().getAmountAuthorizations(),
                context.getResources().getString(R.string.totalsOpRefund)));
        data.add(new PieEntry(turno.getPreauthorizations().getAmountAuthorizations() == 0 ? DEFAULTFLOATVALUE : (float) turno.getPreauthorizations().getAmountAuthorizations(),
                context.getResources().getString(R.string.totalsPreauto)));
        float confirmationValue = turno.getConfirmations().getAmountAuthorizations() != 0 ? (float) turno.getConfirmations().getAmountAuthorizations() : DEFAULTFLOATVALUE;
        data.add(new PieEntry(confirmationValue,
                context.getResources().getString(R.string.totalsConfirm)));

        dataSet.setColors(ColorTemplate.createColors(context.getResources(), new int[] {R.color.ColorTotalsAuthorized,
                R.color.ColorTotalsDenied, R.color.ColorTotalsPreauto, R.color.ColorTotalsConfirm}));
        // AmountValueFormatter swaps the format built from this digit count for its own
        // two-decimal pattern.
        dataSet.setValueFormatter(new AmountValueFormatter((int) turno.getRefunds().getAmountAuthorizations()));
        PieData pieData = new PieData(dataSet);
        pieData.setValueTextColor(Color.WHITE);
        pieData.setValueTextSize(10f);

        viewHolder.graphTotalAmounts.setData(pieData);
        viewHolder.graphTotalAmounts.setDrawEntryLabels(false);
        viewHolder.graphTotalAmounts.animateY(2000);
    }

    /**
     * Opens the brand dialog only when at least one operation type has brand rows. Empty lists are
     * removed from a copy, so the caller's map stays unchanged. The inflate call casts context to
     * Activity, so the adapter must be built with an Activity context.
     */
    private void showBrandDetail( Map<String, List<RedCLSTotalsBrand>> map){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View alertCustomdialog = ((Activity) context).getLayoutInflater().inflate(R.layout.totals_brand_dialog, null, false);
        ExpandableListView brandListView = alertCustomdialog.findViewById(R.id.brandList);
        Map<String, List<RedCLSTotalsBrand>> reviewMap = new HashMap<>(map);

        // Iterating the original map while removing from the copy avoids a
        // ConcurrentModificationException.
        for(Map.Entry<String, List<RedCLSTotalsBrand>> o :  map.entrySet()){
            if(o.getValue().isEmpty())
                reviewMap.remove(o.getKey());
        }

        // When every list is empty no dialog appears, and the tap has no visible effect.
        if(reviewMap.size() > 0) {
            brandListView.setAdapter(new TotalsExpandableListAdapter(reviewMap));

            builder.setView(alertCustomdialog);
            builder.create();
            // The shown dialog is kept so the close button can dismiss it.
            final AlertDialog alertD = builder.show();

            alertCustomdialog.findViewById(R.id.closeBrandDetails).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertD.dismiss();
                }
            });
        }

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Gives each card at least the parent's measured width, so one card is as wide as the
        // RecyclerView.
        View view = inflater.inflate(R.layout.view_totals_graph, parent, false);
        view.setMinimumWidth(parent.getMeasuredWidth());
        // Kept for getCurrentCardViewPosition.
        myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    /**
     * Reads the position tag of the holder created last, which onBindViewHolder sets. A holder
     * must have been created and bound first, or the field access or the unboxing cast fails.
     */
    public int getCurrentCardViewPosition(){
        return (int) myViewHolder.cardView.getTag();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Both charts are rebuilt from scratch on every bind, because recycled holders still carry
        // the previous card's data.
        updateAmountsOperationsGraph(turnos.get(position), holder);
        updateTotalOperationsGraph(turnos.get(position), holder);
        // Tags the card with its adapter position for getCurrentCardViewPosition.
        holder.cardView.setTag(position);
        // Any slice on either chart opens the same brand detail for this card. The selected entry
        // and highlight are not used, and position is the value captured at bind time.
        holder.graphTotalAmounts.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                clickShowBrandDetail(position);
            }

            @Override
            public void onNothingSelected() {

            }
        });

        holder.graphTotalOperations.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                clickShowBrandDetail(position);
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * Gathers per-brand totals for four operation types, keyed by their display labels; refusals
     * get no group. Because the map is a HashMap, group order in the dialog follows key hashing,
     * not this insertion order.
     */
    private void clickShowBrandDetail(int position){
        Map<String, List<RedCLSTotalsBrand>> mapBrands = new HashMap<>();
        mapBrands.put(context.getResources().getString(R.string.totalsOpAuthorized),
                turnos.get(position).getAuthorizations().getRedCLSTotalsBrands());
        mapBrands.put(context.getResources().getString(R.string.totalsOpRefund), turnos.get(position).getRefunds().getRedCLSTotalsBrands());
        mapBrands.put(context.getResources().getString(R.string.totalsPreauto), turnos.get(position).getPreauthorizations().getRedCLSTotalsBrands());
        mapBrands.put(context.getResources().getString(R.string.totalsConfirm), turnos.get(position).getConfirmations().getRedCLSTotalsBrands());
        showBrandDetail(mapBrands);
    }

    @Override
    public int getItemCount() {
        return turnos.size();
    }

    // De RecyclerView
    class MyViewHolder extends RecyclerView.ViewHolder {
        private PieChart graphTotalOperations;
        private PieChart graphTotalAmounts;
        private TextView numOpTotalsGraphTitle;
        private TextView amountTotalsGraphTitle;
        private CardView cardView;

        /**
         * As an inner class it reads app and context directly. Graph titles are hidden on
         * all-in-one devices, and both charts get the shared styling.
         */
        private MyViewHolder(View itemView) {
            super(itemView);
            graphTotalOperations = itemView.findViewById(R.id.graphTotalOperations);
            graphTotalAmounts = itemView.findViewById(R.id.graphTotalAmounts);
            numOpTotalsGraphTitle = itemView.findViewById(R.id.numOpTotalsGraphTitle);
            amountTotalsGraphTitle = itemView.findViewById(R.id.amountTotalsGraphTitle);
            numOpTotalsGraphTitle.setVisibility(app.isAllinOneDevice() ? View.GONE : View.VISIBLE);
            amountTotalsGraphTitle.setVisibility(app.isAllinOneDevice() ? View.GONE : View.VISIBLE);
            cardView = itemView.findViewById(R.id.card_view);

            configureChart(graphTotalOperations);
            configureChart(graphTotalAmounts);
        }

        /**
         * Heights in dp are converted to pixels by screen density; for example, 175 dp at density
         * 2.0 gives 350 px, and -1 is MATCH_PARENT. A device flagged both all-in-one and Carbon
         * ends with the Carbon sizes, because that block runs second.
         */
        private void configureChart(PieChart chart) {
            if (app.isAllinOneDevice()){
                chart.setLayoutParams(new FrameLayout.LayoutParams(-1, (int) (175 * context.getResources().getDisplayMetrics().density)));
                chart.setEntryLabelTextSize(12f);
            }

            if (app.isCarbon()) {
                chart.setLayoutParams(new FrameLayout.LayoutParams(-1, (int) (275 * context.getResources().getDisplayMetrics().density)));
                chart.setEntryLabelTextSize(14f);
            }

            // The description text is turned off and the hole is transparent, so the card
            // background shows through the ring.
            chart.getDescription().setEnabled(false);
            chart.setTransparentCircleColor(Color.BLACK);
            chart.setTransparentCircleAlpha(110);
            chart.setTransparentCircleRadius(55f);
            chart.setDrawHoleEnabled(true);
            chart.setHoleColor(Color.TRANSPARENT);
            chart.setHoleRadius(55f);
            chart.setDrawCenterText(false);
            chart.setEntryLabelColor(Color.BLACK);

            Legend legend = chart.getLegend();
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
            legend.setDrawInside(false);
            legend.setWordWrapEnabled(true);

            if (app.isCarbon())
                legend.setTextSize(14f);

            // Rotation is off, so a drag does not turn the pie while slices can still be tapped.
            chart.setRotationEnabled(false);
            chart.setStateListAnimator(null);
        }
    }

    // De ExpandableListView
    class TotalsExpandableListAdapter extends BaseExpandableListAdapter {

        /**
         * Group titles copied from the map's keys; group positions index this list.
         */
        private List<String> expandableListTitle;
        private Map<String, List<RedCLSTotalsBrand>> expandableListDetail;

        /**
         * Keeps a reference to the given map, not a copy.
         */
        TotalsExpandableListAdapter(Map<String, List<RedCLSTotalsBrand>> mapBrands) {
            this.expandableListTitle  = new ArrayList<>(mapBrands.keySet());
            this.expandableListDetail = mapBrands;
        }

        @Override
        public Object getChild(int listPosition, int expandedListPosition) {
              // Finds the group's key by position, then the brand at the child position;
              // requireNonNull fails at once if a title has no list.
              return Objects.requireNonNull(this.expandableListDetail.get(this.expandableListTitle.get(listPosition))).get(expandedListPosition);
        }

        @Override
        public long getChildId(int listPosition, int expandedListPosition) {
            return expandedListPosition;
        }

        @Override
        public View getChildView(int listPosition, int expandedListPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // A child row shows the brand name, its authorised amount followed by a euro sign, and
            // its authorised and denied counts.
            RedCLSTotalsBrand totalBrand  = (RedCLSTotalsBrand) getChild(listPosition, expandedListPosition);
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) Objects.requireNonNull(context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.totals_brand_list_child, parent, false);
            }

            ((TextView) convertView.findViewById(R.id.brandName)) .setText(totalBrand.getName());
            ((TextView) convertView.findViewById(R.id.amountAuthorizedBrandOperations)) .setText(totalBrand.getAmountTransactionsAuthorized() + " €");
            ((TextView) convertView.findViewById(R.id.numBrandOperationsAutorized)).setText(totalBrand.getNumAuthorizedTransactions());
            ((TextView) convertView.findViewById(R.id.numBrandOperationsDenied)).setText(totalBrand.getNumDeniedTransactions());

            return convertView;
        }

        @Override
        public int getChildrenCount(int listPosition) {
            // Every list here is non-empty, because showBrandDetail drops empty ones before
            // building this adapter.
            return Objects.requireNonNull(this.expandableListDetail.get(this.expandableListTitle.get(listPosition))).size();
        }

        @Override
        public Object getGroup(int listPosition) {
            return this.expandableListTitle.get(listPosition);
        }

        @Override
        public int getGroupCount() {
            return this.expandableListTitle.size();
        }

        @Override
        public long getGroupId(int listPosition) {
            // Group and child ids are plain positions; hasStableIds returns false, so the list
            // does not rely on them across data changes.
            return listPosition;
        }

        /**
         * Expands each group as it is drawn, so the dialog opens with every brand list visible;
         * parent must be the ExpandableListView.
         */
        @Override
        public View getGroupView(int listPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            ((ExpandableListView) parent).expandGroup(listPosition);
            String listTitle = (String) getGroup(listPosition);

            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) Objects.requireNonNull(context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = Objects.requireNonNull(layoutInflater).inflate(R.layout.totals_brand_list_header, parent, false);
            }
            TextView listTitleTextView = convertView.findViewById(R.id.totalType);
            listTitleTextView.setText(listTitle);

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int listPosition, int expandedListPosition) {
           // Child rows are display-only and cannot be selected.
           return false;
        }
    }

    /**
     * Formats amount values. The zero constant prints as 0 €, and any other value uses a grouped
     * two-decimal pattern followed by the euros string resource.
     */
    class AmountValueFormatter extends DefaultValueFormatter{

        private AmountValueFormatter(int digits) {
            super(digits);
            // Replaces the parent's digit-based format, so output always has two decimals; 1234.5
            // becomes 1,234.50 with the default locale's separators.
            mFormat = new DecimalFormat("###,###,##0.00");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            // Exact float equality holds because the entry stores the very constant
            // DEFAULTFLOATVALUE.
            if (value == DEFAULTFLOATVALUE)
                return  "0" + " €";
            return mFormat.format(value) + context.getResources().getString(R.string.euros);
        }
    }

    class OperationsValueFormatter extends DefaultValueFormatter{

        private OperationsValueFormatter(int digits) {
            super(digits);
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            if (value == DEFAULTFLOATVALUE)
                return  "0";
            // Counts are whole numbers, so the cast drops the fraction: 12.0f prints 12.
            return String.valueOf((int)value);
        }
    }
}
