/*
 * Lists pairable devices, each with an image, a pairing status and two buttons whose jobs depend
 * on the device's pair flag. For a paired device the left button calls onUnPairClick and the right
 * one onSettingClick; for an unpaired device they call onInstructionClick and onPairClick. Click
 * handlers are attached on every bind and capture the device bound at that moment, replacing the
 * handlers a recycled holder had before. Each handler reads pair when clicked, so a flag changed
 * without a rebind changes which callback fires while the button text stays the same.
 */
package com.quadalia.freescan.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalia.freescan.R;
import com.quadalia.freescan.models.FreescanPairDevice;

import java.util.ArrayList;

public class FreescanPairDeviceAdapter extends RecyclerView.Adapter<FreescanPairDeviceAdapter.ViewHolder> {
    private ArrayList<FreescanPairDevice> freescanPairDevices;
    private Context context;
    /**
     * Each button click calls this directly, so it has to be supplied to the constructor.
     */
    private OptionClickListener optionClickListener;
    /**
     * Each callback receives the device object from the list, so changes made to it show after the
     * list is rebound.
     */
    public interface OptionClickListener{
        void onInstructionClick(final FreescanPairDevice device);
        void onSettingClick(final FreescanPairDevice device);
        void onPairClick(final FreescanPairDevice device);
        void onUnPairClick(final FreescanPairDevice device);
    }
    public FreescanPairDeviceAdapter(Context context,ArrayList<FreescanPairDevice> freescanPairDevices,OptionClickListener listener) {
        this.freescanPairDevices = freescanPairDevices;
        this.context = context;
        this.optionClickListener = listener;
    }

    /**
     * Holds the views of one list_item_production row, found once when the holder is created.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgDevice;
        public TextView labelName;
        public TextView labelPairStatus;
        public Button  btnLeft;
        public Button btnRight;

        public ViewHolder(View itemView) {
            super(itemView);
            imgDevice = (ImageView) itemView.findViewById(R.id.img_device);
            labelName = (TextView) itemView.findViewById(R.id.label_device_name);
            labelPairStatus = (TextView) itemView.findViewById(R.id.label_pairing_status);
            btnLeft = (Button) itemView.findViewById(R.id.btn_left);
            btnRight = (Button) itemView.findViewById(R.id.btn_right);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(context)
                .inflate(R.layout.list_item_production, parent, false);

        ViewHolder vh = new ViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final FreescanPairDevice freescanPairDevice = this.freescanPairDevices.get(position);
        // resImg is used as a drawable resource id.
        holder.imgDevice.setImageResource(freescanPairDevice.resImg);

        holder.labelName.setText(freescanPairDevice.name);
        // Both branches set the status text, both button texts, the left button background and the
        // name visibility, so a recycled row keeps nothing from the device it showed before.
        if (freescanPairDevice.pair) {
            holder.labelPairStatus.setText(context.getString(R.string.device_paired));
            holder.btnLeft.setText(context.getString(R.string.unpair_device));
            holder.btnRight.setText(context.getString(R.string.device_event_setting));
            holder.btnLeft.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_round_red_light));
            holder.labelName.setText(freescanPairDevice.name);
            holder.labelName.setVisibility(View.VISIBLE);
        } else {
            holder.labelPairStatus.setText(context.getString(R.string.device_unpaired));
            // The name is shown only for paired devices; for unpaired ones its label is GONE and
            // gives up its space.
            holder.labelName.setVisibility(View.GONE);
            holder.btnLeft.setText(context.getString(R.string.device_instruction));
            holder.btnRight.setText(R.string.pair_device);
            holder.btnLeft.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_round_green_light));
        }

        holder.btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice between unpair and instructions is made from the flag at click time,
                // not from what the button currently says.
                if(freescanPairDevice.pair){
                    optionClickListener.onUnPairClick(freescanPairDevice);
                }else{
                    optionClickListener.onInstructionClick(freescanPairDevice);
                }
            }
        });
        holder.btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(freescanPairDevice.pair){
                    optionClickListener.onSettingClick(freescanPairDevice);
                }else{
                    optionClickListener.onPairClick(freescanPairDevice);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return freescanPairDevices.size();
    }
}
