/*
 * Lists ethnicity options with a checkbox each and keeps at most one of them selected. A tap marks
 * the tapped item, clears the flag on every other item and rebinds the whole list;
 * getSelectedEthnicityItem returns the first item still marked, or null.
 */
package com.quadalia.freescan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quadalia.freescan.R;
import com.quadalia.freescan.view.questionnaire.QuestionnaireUtils;

import java.util.ArrayList;

public class RaceAdapter  extends RecyclerView.Adapter<RaceAdapter.ViewHolder> {
    private ArrayList<EthnicityItem> raceItems;
    private Context context;

    public RaceAdapter(Context context, ArrayList<EthnicityItem> raceItems) {
        this.raceItems = raceItems;
        this.context = context;
    }

    /**
     * A list entry: the ethnicity shown and whether it is the chosen one.
     */
    public static class EthnicityItem{
        public QuestionnaireUtils.Ethnicity ethnicity;
        public boolean isSelected = false;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView labelRace;
        public CheckBox switchRace;

        public ViewHolder(View itemView) {
            super(itemView);
            labelRace = (TextView) itemView.findViewById(R.id.labelRace);
            switchRace = (CheckBox) itemView.findViewById(R.id.switchRace);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(context)
                .inflate(R.layout.list_item_race, parent, false);

        ViewHolder vh = new ViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final EthnicityItem raceItem = this.raceItems.get(position);

        // The label text is looked up from the enum constant's ordinal.
        holder.labelRace.setText(QuestionnaireUtils.getEthnicityStringByOrdinal(context,raceItem.ethnicity.ordinal()));
        holder.switchRace.setChecked(raceItem.isSelected);

        // Uses a click listener and not a checked-change listener, so the setChecked call during
        // binding cannot trigger it. Tapping a checked box keeps isSelected true, and the rebind
        // checks it again. If item 0 is selected and item 2 is tapped, item 2 becomes true and
        // items 0, 1 and 3 onward become false.
        holder.switchRace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                raceItem.isSelected = true;
                for(int i = 0; i < raceItems.size();i++){
                    if(i != position){
                        raceItems.get(i).isSelected = false;
                    }
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return raceItems.size();
    }

    /**
     * Scans from the start and returns the first selected item, or null if none has been tapped.
     */
    public EthnicityItem getSelectedEthnicityItem(){
        EthnicityItem ethnicityItem = null;
        for(int i = 0 ; i < raceItems.size();i++){
            if(raceItems.get(i).isSelected){
                ethnicityItem = raceItems.get(i);
                break;
            }
        }
        return ethnicityItem;
    }
}
