/*
 * Shows terminals in a spinner using the same row layout as the list adapter, with its checkbox
 * hidden. getView draws the selected row of the closed spinner; it reuses convertView but looks up
 * every child view again on each call. getDropDownView inflates a new row for each entry of the
 * open list. Both pick the terminal image by type and show the serial number only for type 2
 * terminals with a non-empty serial. The terminal list is held both by the ArrayAdapter and in the
 * terminals field, so one position reads the same entry from either.
 */
package es.melvono.lorlavan.mPOS.movil.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import es.melvono.lorlavan.mPOS.movil.R;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;


public class TerminalSpinnerAdapter extends ArrayAdapter<RedCLSTerminalData> {
    /**
     * Maps each terminal to its index in the constructor's list; a terminal equal to an earlier
     * one replaces that entry's index with its later position.
     */
    private HashMap<RedCLSTerminalData, Integer> mIdMap = new HashMap<>();
    private List<RedCLSTerminalData> selectedTerminals;
    private List<RedCLSTerminalData> terminals;

    boolean isloginMixed;

    public TerminalSpinnerAdapter(Context context, int resource, List<RedCLSTerminalData> terminals, boolean isloginMixed) {
        super(context, resource, terminals);
        this.isloginMixed = isloginMixed;
        this.selectedTerminals = new ArrayList<>();
        this.terminals = terminals;
        for (int i = 0; i < terminals.size(); ++i) {
            mIdMap.put(terminals.get(i), i);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused as given, but with no ViewHolder tag each child is found again
        // by id on every bind.
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_terminal_item, parent, false);
        }

        TextView    textViewFuc = convertView.findViewById(R.id.fuc);
        TextView    textViewTerminal = convertView.findViewById(R.id.terminal);
        CheckBox    checkBox = convertView.findViewById(R.id.checkbox);
        // The shared layout's checkbox is hidden; choosing here is the spinner's single selection.
        checkBox.setVisibility(View.GONE);
        ImageView   terminalImage = convertView.findViewById(R.id.terminalImage);
        TextView    textViewSN = convertView.findViewById(R.id.serianNumber);
        TextView    textViewSNDesc = convertView.findViewById(R.id.serialNumberDescription);
        // Type 2 gets the tpvpc image and any other type gets tpvvirtual; terminals.get and
        // getItem both read the list passed to the constructor.
        terminalImage.setImageResource(terminals.get(position).getType()== 2?  R.mipmap.tpvpc : R.mipmap.tpvvirtual);

        RedCLSTerminalData terminal = getItem(position);

        textViewFuc.setText(terminal.getFuc());
        textViewTerminal.setText(terminal.getTerminal());

        // Both branches set visibility explicitly, so a recycled view does not keep the previous
        // terminal's serial line.
        if(terminal.getType()== 2 && terminal.getN_serie()!=null && !terminal.getN_serie().equals("")) {
            textViewSN.setVisibility(View.VISIBLE);
            textViewSN.setText(terminal.getN_serie());
            textViewSNDesc.setVisibility(View.VISIBLE);
        }
        else{
                textViewSNDesc.setVisibility(View.GONE);
                textViewSN.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a fresh row is inflated for every drop-down entry, so each
        // entry starts from the layout's default visibilities.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.list_terminal_item, parent, false);

        TextView    textViewFuc = convertView.findViewById(R.id.fuc);
        TextView    textViewTerminal = convertView.findViewById(R.id.terminal);

        CheckBox    checkBox = convertView.findViewById(R.id.checkbox);
        checkBox.setVisibility(View.GONE);

        ImageView terminalImage = convertView.findViewById(R.id.terminalImage);
        TextView    textViewSNDesc = convertView.findViewById(R.id.serialNumberDescription);
        TextView    textViewSN = convertView.findViewById(R.id.serianNumber);
        // Looked up by the same id as textViewSNDesc, so both names point to the one view.
        TextView    textViewSNLabel = convertView.findViewById(R.id.serialNumberDescription);

        terminalImage.setImageResource(terminals.get(position).getType()== 2?  R.mipmap.tpvpc : R.mipmap.tpvvirtual);

        RedCLSTerminalData terminal = getItem(position);

        textViewFuc.setText(terminal.getFuc());
        textViewTerminal.setText(terminal.getTerminal());

        // Same rule as getView: the serial line and its label appear only for type 2 with a
        // non-null, non-empty serial.
        if (terminal.getType()== 2 && terminal.getN_serie()!=null && !terminal.getN_serie().equals("")) {
            textViewSN.setText(terminal.getN_serie());
            textViewSN.setVisibility(View.VISIBLE);
            textViewSNLabel.setVisibility(View.VISIBLE);
        } else{
            textViewSNDesc.setVisibility(View.GONE);
            textViewSN.setVisibility(View.GONE);
            textViewSNLabel.setVisibility(View.GONE);
        }

        return convertView;
    }

}
