/*
 * Lists terminals in rows with a checkbox each and tracks which ones the user ticks. The
 * constructor builds one ModelClass per terminal to hold its checked flag by position, because row
 * views are recycled and cannot keep state. getView binds a row, rewires its checkbox listener to
 * the current position, then restores the stored flag. Ticked terminals collect in
 * selectedTerminals, which callers read through getSelectedTerminals.
 */
package es.melvono.lorlavan.mPOS.movil.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import es.melvono.lorlavan.mPOS.movil.R;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TerminalListAdapter extends ArrayAdapter<RedCLSTerminalData> {
    /**
     * Terminals currently ticked, in the order they were checked; the contains check keeps any
     * terminal from appearing twice.
     */
    private List<RedCLSTerminalData> selectedTerminals;
    /**
     * Checked state per position, index-aligned with the list passed to the constructor and built
     * only there.
     */
    private ArrayList<ModelClass> models;

    TerminalListAdapter(Context context, int resource, List<RedCLSTerminalData> terminals) {
        super(context, resource, terminals);
        selectedTerminals = new ArrayList<>();
        models = new ArrayList<>();
        for (int position = 0; position<terminals.size(); position++) {
            models.add(new ModelClass(position, terminals.get(position), false));
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated and its child
        // views are cached in a ViewHolder tag; later calls then skip findViewById.
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            holder = new ViewHolder();

            convertView = Objects.requireNonNull(inflater).inflate(R.layout.list_terminal_item, parent, false);

            holder.textViewFuc = convertView.findViewById(R.id.fuc);
            holder.textViewTerminal = convertView.findViewById(R.id.terminal);
            holder.textViewSN = convertView.findViewById(R.id.serianNumber);
            holder.textViewSNDesc = convertView.findViewById(R.id.serialNumberDescription);
            holder.checkBox = convertView.findViewById(R.id.checkbox);
            holder.terminalImage = convertView.findViewById(R.id.terminalImage);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A focusable checkbox would take focus from the ListView row and stop row clicks from
        // reaching the list.
        holder.checkBox.setFocusable(false);

        RedCLSTerminalData terminal = getItem(position);

        holder.terminalImage.setImageResource(terminal.getType()== 2?  R.mipmap.tpvpc : R.mipmap.tpvvirtual);
        holder.textViewFuc.setText(terminal.getFuc());
        holder.textViewTerminal.setText(terminal.getTerminal());

        // The serial line shows only for type 2 terminals with a non-empty serial. Otherwise both
        // the value and its label are hidden, so a recycled row does not keep an earlier
        // terminal's serial.
        if(terminal.getType()== 2 && terminal.getN_serie()!=null && !terminal.getN_serie().equals("")) {
            holder.textViewSN.setVisibility(View.VISIBLE);
            String serialNumberTxt = terminal.getN_serie()!=null? terminal.getN_serie() : "";
            holder.textViewSN.setText(serialNumberTxt);
            holder.textViewSNDesc.setVisibility(View.VISIBLE);
        }
        else{
            holder.textViewSNDesc.setVisibility(View.GONE);
            holder.textViewSN.setVisibility(View.GONE);
        }

        // The listener is replaced before setChecked so a recycled row's old listener, still bound
        // to its previous position, cannot rewrite that position's state. Unchecking removes the
        // terminal; checking adds it only if it is not already listed.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                models.get(position).selected = b;
                if (!b) {
                    selectedTerminals.remove(getItem(position));
                } else if (!selectedTerminals.contains(getItem(position))) {
                    selectedTerminals.add(getItem(position));
                }

            }
        });

        // If this changes the box, the new listener runs and writes back the same stored value, so
        // models and selectedTerminals stay consistent.
        holder.checkBox.setChecked(models.get(position).selected);
        return convertView;
    }

    /**
     * Returns the adapter's own list, not a copy, so it keeps reflecting later ticks.
     */
    List<RedCLSTerminalData> getSelectedTerminals() {
        return selectedTerminals;
    }

    /**
     * Keeps a terminal's checked flag alongside the terminal and its index.
     */
    private class ModelClass {
        int position;
        RedCLSTerminalData item;
        boolean selected;

        private ModelClass(int position, RedCLSTerminalData item, boolean selected) {
            this.position = position;
            this.item = item;
            this.selected = selected;
        }
    }

    private class ViewHolder{
        TextView textViewFuc;
        TextView textViewTerminal;
        CheckBox checkBox;
        ImageView terminalImage;
        TextView textViewSN;
        TextView textViewSNDesc;
    }

}
