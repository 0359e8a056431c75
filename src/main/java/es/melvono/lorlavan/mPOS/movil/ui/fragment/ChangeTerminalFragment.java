/*
 * Terminal chooser: two spinners list copies of the physical and virtual terminal lists held by
 * MyApp and preselect the terminal MyApp currently has for each kind. Each selection is written
 * straight back to MyApp through its setter, with no separate confirm step. An empty list hides
 * its spinner, but that spinner still gets its adapter and selection.
 */
package es.melvono.lorlavan.mPOS.movil.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.application.MyApp;
import es.melvono.lorlavan.mPOS.movil.ui.activity.MposActivity;
import es.melvono.lorlavan.mPOS.movil.ui.adapter.TerminalSpinnerAdapter;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;

import java.util.ArrayList;
import java.util.List;

public class ChangeTerminalFragment extends Fragment {
    MyApp myApp;
    public static ChangeTerminalFragment newInstance() {
        return new ChangeTerminalFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_change_terminal, container, false);
        myApp = (MyApp) getActivity().getApplication();
        ((MposActivity)getActivity()).setNavigationIcon(R.mipmap.ic_volver_b);
        Spinner spinnerTerminalPC = (Spinner) view.findViewById(R.id.spinnerTerminalPC);
        Spinner spinnerTerminalVirtual = (Spinner) view.findViewById(R.id.spinnerTerminalVirtual);

        // Copies into new ArrayLists, so each adapter and the position search work on their own
        // list rather than the one MyApp returns.
        List<RedCLSTerminalData> listTpvPc = new ArrayList<>(myApp.getTerminalTPVPCList());
        List<RedCLSTerminalData> listVirtualPc = new ArrayList<>(myApp.getTerminalVirtualList());
        // An empty list only hides its spinner; the adapter, selection and listener are still
        // applied to it below.
        if (listTpvPc.isEmpty()) {
            spinnerTerminalPC.setVisibility(View.GONE);
        }
        if (listVirtualPc.isEmpty()) {
            spinnerTerminalVirtual.setVisibility(View.GONE);
        }
        TerminalSpinnerAdapter adapterTpvPc = new TerminalSpinnerAdapter(getActivity(), spinnerTerminalPC.getId(), listTpvPc, false);
        TerminalSpinnerAdapter adapterTpvVirtual = new TerminalSpinnerAdapter(getActivity(), spinnerTerminalVirtual.getId(), listVirtualPc, false);


        spinnerTerminalPC.setAdapter(adapterTpvPc);
        spinnerTerminalVirtual.setAdapter(adapterTpvVirtual);

        // Preselects the entry matching MyApp's current terminal, using the index from
        // searchTerminalPosition.
        spinnerTerminalPC.setSelection(searchTerminalPosition(listTpvPc, myApp.getTerminalTPVPC()));
        spinnerTerminalVirtual.setSelection(searchTerminalPosition(listVirtualPc, myApp.getTerminalVirtual()));
        // The chosen item becomes MyApp's current physical terminal as soon as the spinner reports
        // a selection.
        spinnerTerminalPC.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                RedCLSTerminalData terminalData = (RedCLSTerminalData)spinnerTerminalPC.getItemAtPosition(position);
                myApp.setTerminalTPVPC(terminalData);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        // Same as the physical spinner, but it sets MyApp's virtual terminal.
        spinnerTerminalVirtual.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                RedCLSTerminalData terminalData = (RedCLSTerminalData)spinnerTerminalVirtual.getItemAtPosition(position);
                myApp.setTerminalVirtual(terminalData);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        return view;
    }

    /**
     * Linear search matching on fuc, terminal and type together; it returns the first matching
     * index, or the list size when nothing matches. Example: a match at index 1 of three gives 1,
     * and no match gives 3.
     */
    private int searchTerminalPosition(List<RedCLSTerminalData> totalData, RedCLSTerminalData terminalData) {
        int i = 0;
        for (; i < totalData.size(); i++) {
            RedCLSTerminalData actualTerminal = totalData.get(i);
            if (actualTerminal.getFuc().equals(terminalData.getFuc()) &&
                    actualTerminal.getTerminal().equals(terminalData.getTerminal()) &&
                    actualTerminal.getType() == terminalData.getType()) {
                break;
            }
        }
        return i;
    }


}
