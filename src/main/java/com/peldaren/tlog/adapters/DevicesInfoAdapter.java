/*
 * Shows a list of temperature log entries in a RecyclerView, one row per entry, with its
 * temperature and creation time. Binding formats the temperature and converts the stored timestamp
 * into the device's local time before display. The adapter keeps the caller's list by reference
 * and reads its size on every count.
 */
package com.peldaren.tlog.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.amplifyframework.datastore.generated.model.TemperatureLog;
import com.peldaren.tlog.R;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

public class DevicesInfoAdapter extends RecyclerView.Adapter<DevicesInfoAdapter.devicesRecyclerviewViewHolders>
{
    Context mContext;
    List<TemperatureLog> deviceInfoList;

    public DevicesInfoAdapter(List<TemperatureLog> deviceInfoList, Context context) {
        this.deviceInfoList = deviceInfoList;
        this.mContext = context;
    }

    @Override
    public devicesRecyclerviewViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_devices_info_recyclerview_item, parent, false);
        return new devicesRecyclerviewViewHolders(layoutView);
    }

    /**
     * java.time needs API 26. The temperature is printed with two decimals under Locale.US, so 4.5
     * becomes "4.50" with a dot on any device locale.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onBindViewHolder(devicesRecyclerviewViewHolders holder, int position) {

        //set temperature
        holder.currentTemperatureTextView.setText(String.format(Locale.US,"%.02f", deviceInfoList.get(position).getTemp()));

        //dateTime conversion
        String dateTime = deviceInfoList.get(position).getCreatedAt();
        // The creation time must be a date, a literal 'T', a time with exactly three fraction
        // digits and an offset read by X, which accepts "Z" or a numeric offset. Any other shape
        // makes parse throw during binding.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSX");
        OffsetDateTime offsetDateTime = OffsetDateTime.parse(dateTime, formatter);
        // The instant is moved into the device's zone before the zone is dropped. For example, a
        // time of 14:05:00.000Z shows as 3:05 PM on a device at +01:00.
        ZonedDateTime zonedDateTime = offsetDateTime.atZoneSameInstant(ZoneId.systemDefault()); // Convert to local time
        LocalDateTime localDateTime = zonedDateTime.toLocalDateTime(); // Extract LocalDateTime
        DateTimeFormatter displayFormatter = DateTimeFormatter.ofPattern("d MMM yyyy, h:mm a", Locale.getDefault()); // Use desired format
        holder.dateAndTimeTextView.setText(localDateTime.format(displayFormatter));
    }


    @Override
    public int getItemCount() {
        return deviceInfoList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Looks up the two text views once per inflated row, so binding only sets text.
     */
    public static class devicesRecyclerviewViewHolders extends RecyclerView.ViewHolder
    {
        TextView currentTemperatureTextView;
        TextView dateAndTimeTextView;

        public devicesRecyclerviewViewHolders(View itemView)
        {
            super(itemView);

            currentTemperatureTextView = itemView.findViewById(R.id.current_temprature);
            dateAndTimeTextView = itemView.findViewById(R.id.date);
        }

    }
}
