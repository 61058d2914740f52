/*
 * Shows a stored event log as list rows. Row 0 is a header with the current time. Every other row
 * is a "offset,code" string: its timestamp is worked out from the device's readout value and the
 * adapter's reference date, its text comes from EventCodes, and a colour swatch is picked by
 * matching the code against fixed code lists. The adapter reads its own values list for counts and
 * items, and setValues swaps that list.
 */
package com.jalvovia.premioconnectapp.Helper;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvovia.premioconnectapp.DataFromBle.ConditionMonitoringData;
import com.jalvovia.premioconnectapp.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Each entry in values is expected to be an "offset,code" pair of integers, except index 0, which
 * is only a placeholder for the header row.
 */
public class CustomListVIewAdapterPrtokoll extends ArrayAdapter<String> {
    /**
     * Event codes grouped by swatch colour, used as indexes into EventCodes; a code in none of
     * these lists gets a transparent swatch.
     */
    int[] redEvents = {18,19,20,22,23,24,41};
    int[] greenEvents = {3};
    int[] yellowEvents = {2,26,27,28,29,30};
    int[] blueEvents = {5};
    int[] orangeEvents = {6,10};
    private final Context context;
    private ArrayList<String>  values;
    /**
     * Reference "now" for event timestamps. It defaults to the moment the adapter is created and
     * can be replaced through setToday, for example to fix the time at readout.
     */
    private Date today = new Date();

    public Date getToday() {
        return today;
    }

    public void setToday(Date today) {
        this.today = today;
    }

    public CustomListVIewAdapterPrtokoll(Context context, ArrayList<String> values) {
        super(context, -1, values);
        this.context = context;
        this.values = values;
    }

    /**
     * Inflates a new row on every call and ignores convertView, so each scroll rebuilds the row
     * from its string.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // Position 0 always shows the header, so values.get(0) is never rendered as an event.
        if (position == 0){
            return getFirstrowView(inflater,parent);
        }else{
            View rowView = inflater.inflate(R.layout.protokoll_layout, parent, false);
            String input = values.get(position);
            // A string without a comma gives a blank row instead of failing on the missing code.
            if (input.split(",").length==1){
                return rowView;
            }
            String offsetTime = input.split(",")[0];
            String code = input.split(",")[1];
            // In demo mode a fixed readout value is used; otherwise the status data's
            // "auslesezeit" is parsed, and a non-integer value throws NumberFormatException.
            int auslesezeit = Integer.parseInt(BluetoothCommunicationHelper.getInstance().isDemoMode ? "9918410" : ConditionMonitoringData.getInstance().getStatusData().get("auslesezeit").toString());
            final TextView eventLabel = rowView.findViewById(R.id.eventLabel);
            TextView dateLabel = rowView.findViewById(R.id.datumAndTime);
            ImageView colorImage = rowView.findViewById(R.id.colorImage);

            // Worked example: auslesezeit 1000 and offset 400 give eventTime 600, which is treated
            // as seconds, so the row shows the reference date minus 10 minutes.
            long eventTime = auslesezeit - Integer.parseInt(offsetTime);
            long now = getToday().getTime();
            now = now / 1000;
            now = now - eventTime;
            Date date = new Date(now*1000);
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            dateLabel.setText(format.format(date));

            int code_Int = Integer.parseInt(code);
            eventLabel.setText(EventCodes.getCode(code_Int));

            // The colour lists share no codes, so this order of checks decides nothing. Code 3
            // gives green and code 41 gives red.
            if (contains(greenEvents,code_Int) ){
                colorImage.setBackgroundColor(Color.GREEN);
            }else if(contains(redEvents,code_Int)){
                colorImage.setBackgroundColor(Color.RED);
            }else if(contains(yellowEvents,code_Int)){
                colorImage.setBackgroundColor(Color.YELLOW);
            }else if(contains(orangeEvents,code_Int)){
                colorImage.setBackgroundColor(Color.rgb(255,165,0));
            }else if(contains(blueEvents,code_Int)){
                colorImage.setBackgroundColor(Color.BLUE);
            }else {
                colorImage.setBackgroundColor(Color.TRANSPARENT);
            }

            return rowView;
        }


    }
    /**
     * Linear scan that does not stop at the first match; it returns false for an empty array.
     */
    public boolean contains(final int[] array, final int key) {
        boolean found = false;
        for(final int i : array){
          if(key == i){
            found = true;
          }
        }
        return found;
    }
    /**
     * The count includes the header slot at index 0, so n stored strings give one header and n-1
     * event rows.
     */
    @Override
    public int getCount(){
        return values.size();
    }

    @Override
    public String getItem(int position){
        return values.get(position);
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    public void addAll(String... items) {
        super.addAll(items);
    }

    public void notifyDataSetChanged(){
        super.notifyDataSetChanged();

    }
    /**
     * clear() empties the previously held list object itself before the reference is swapped. The
     * caller must still call notifyDataSetChanged to redraw.
     */
    public void setValues(ArrayList<String> values){
        clear();
        this.values = values;
    }

    /**
     * Empties values directly and does not notify the list view.
     */
    @Override
    public void clear(){
        values.clear();
    }

    /**
     * The header time comes from the device clock through Calendar, not from today, so it can
     * differ from the reference date used by the event rows.
     */
    private View getFirstrowView(LayoutInflater inflater, ViewGroup parent){
        View rowView = inflater.inflate(R.layout.protokoll_layout_topcell, parent, false);
        TextView auslesezeit = rowView.findViewById(R.id.auslesezeitLabel);
        TextView timeBack = rowView.findViewById(R.id.timeBackLabel);

        TextView name = rowView.findViewById(R.id.nameLabel);
        String time = "";
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        time = dateFormat.format(date);
        auslesezeit.setText(inflater.getContext().getString(R.string.auslesezeit) + time);
        timeBack.setText(R.string.timeBack);
        name.setText(R.string.nameprotokoll);
        return rowView;
    }
}
