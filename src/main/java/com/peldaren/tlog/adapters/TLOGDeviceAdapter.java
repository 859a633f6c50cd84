/*
 * Lists the user's devices, each card showing last temperature, battery level, name and a
 * notification switch. A tap on a card opens DeviceInfoActivity for that device. Switch changes
 * and cleaning-button taps are not handled here: they are forwarded to the three callback
 * interfaces the host passes to the constructor, and the host decides what to persist or refresh.
 * The adapter never changes the list it is given.
 */
package com.peldaren.tlog.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.amplifyframework.datastore.generated.model.TLOGDevice;
import com.google.android.material.card.MaterialCardView;
import com.peldaren.tlog.Main.DeviceInfoActivity;
import com.peldaren.tlog.R;

import java.util.List;
import java.util.Locale;

public class TLOGDeviceAdapter extends RecyclerView.Adapter<TLOGDeviceAdapter.devicesRecyclerviewViewHolders> {

    private final List<TLOGDevice> devicesList;
    private final NotificationStatusUpdate notificationStateListener;
    private final CleaningClickListener cleaningClickListener;
    private final CleaningLongClickListener cleaningLongClickListener;

    /**
     * The context argument is not kept; activities are started from the clicked view's context
     * instead.
     */
    public TLOGDeviceAdapter(List<TLOGDevice> devicesList, Context context,
                             NotificationStatusUpdate notificationStateListener,
                             CleaningClickListener cleaningClickListener,
                             CleaningLongClickListener cleaningLongClickListener) {
        this.devicesList = devicesList;
        this.notificationStateListener = notificationStateListener;
        this.cleaningClickListener = cleaningClickListener;
        this.cleaningLongClickListener = cleaningLongClickListener;
    }

    @Override
    public devicesRecyclerviewViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_devices_recyclerview_item, parent, false);
        return new devicesRecyclerviewViewHolders(layoutView);
    }

    @Override
    public void onBindViewHolder(devicesRecyclerviewViewHolders holder, int position) {

        // A missing reading shows "--".
        if(devicesList.get(position).getLastTemp()==null){
            holder.lastTempTextView.setText("--");
        } else {

            Double temp = devicesList.get(position).getLastTemp();
            // Readings from -99 to 99 inclusive are printed with two decimals; anything outside
            // also shows "--". For example 123.4 becomes "--", while 21.456 is shown as "21.46".
            if(temp > 99 ||  temp < -99){
                holder.lastTempTextView.setText("--");
            } else {
                holder.lastTempTextView.setText(String.format(Locale.US, "%.02f", devicesList.get(position).getLastTemp()));
            }

        }

        if(devicesList.get(position).getBatteryPercentage()==null){
            holder.batteryPercentageTextView.setText("--");
        } else {
            // Battery is printed as a whole number under Locale.US, or "--" when it is absent.
            holder.batteryPercentageTextView.setText(String.format(Locale.US, "%d", devicesList.get(position).getBatteryPercentage()));
        }

        holder.deviceNameTextView.setText(devicesList.get(position).getDeviceName());

        // Remove any existing listener
        holder.notificationStateSwitch.setOnCheckedChangeListener(null);

        // Set the correct state for the switch
        boolean state = devicesList.get(position).getNotificationState();
        // The old listener was removed first because this holder may be recycled from another row.
        // Calling setChecked with that listener still attached would report a change for the wrong
        // device. The new listener forwards the checked state, the device and its position.
        holder.notificationStateSwitch.setChecked(state);

        // Set the listener for state changes
        holder.notificationStateSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> notificationStateListener.onNotificationStateChanged(isChecked, devicesList.get(position), position));


        // Passes the whole device under the extra key "tlogdevice", so the receiving screen must
        // read that same key.
        holder.materialCardView.setOnClickListener(v -> {
            Intent deviceIntent = new Intent(v.getContext(), DeviceInfoActivity.class);
            deviceIntent.putExtra("tlogdevice", devicesList.get(position));
            v.getContext().startActivity(deviceIntent);
        });


        // A short tap passes only the device id to the host.
        holder.cleaningButton.setOnClickListener(v -> {
            cleaningClickListener.onCleaningClick(devicesList.get(position).getId());
        });

        // Returning true consumes the long press, so the short-tap listener does not also fire.
        holder.cleaningButton.setOnLongClickListener(v -> {
            cleaningLongClickListener.onCleaningLongClick();
            return true;
        });


    }

    @Override
    public int getItemCount() {
        return devicesList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Holds each row's views, found once when the row is inflated; cardView is the tappable card.
     */
    public static class devicesRecyclerviewViewHolders extends RecyclerView.ViewHolder
    {
        TextView lastTempTextView, batteryPercentageTextView, deviceNameTextView;
        SwitchCompat notificationStateSwitch;
        MaterialCardView materialCardView;
        ImageButton cleaningButton;

        public devicesRecyclerviewViewHolders(View itemView) {
            super(itemView);

            lastTempTextView = itemView.findViewById(R.id.lastTempTextView);
            batteryPercentageTextView = itemView.findViewById(R.id.batteryPercentageTextView);
            deviceNameTextView = itemView.findViewById(R.id.deviceNameTextView);
            notificationStateSwitch = itemView.findViewById(R.id.notificationStateSwitch);
            materialCardView = itemView.findViewById(R.id.cardView);
            cleaningButton = itemView.findViewById(R.id.cleaningImageButton);

        }
    }

    /**
     * Implemented by the host to react when the user toggles a row's notification switch.
     */
    public interface NotificationStatusUpdate {
        void onNotificationStateChanged(boolean state, TLOGDevice device, int position);
    }

    /**
     * Receives the id of the device whose cleaning button was tapped.
     */
    public interface CleaningClickListener {
        void onCleaningClick(String deviceId);
    }

    /**
     * Receives a long press on any row's cleaning button, without saying which device it came
     * from.
     */
    public interface CleaningLongClickListener {
        void onCleaningLongClick();
    }


}
