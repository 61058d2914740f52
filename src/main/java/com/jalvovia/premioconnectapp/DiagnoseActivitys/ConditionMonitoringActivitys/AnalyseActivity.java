/*
 * Shows condition-monitoring analysis as two charts read from the ConditionMonitoringData
 * singleton: a line chart of hub, yin and temperature trends over a short, mid or long window, and
 * a column histogram of either hub/yin or temperature. Both are inflated on demand and inserted
 * into horizontalLinearLayout at fixed child positions, 2 for the trend chart and 7 for the
 * histogram. In live mode onCreate shows the spinner, sends "h" through BluetoothCommunication and
 * waits for the "Analyse anzeigen" notification, whose handler builds both charts on the main
 * thread via updateList. In demo mode the charts are built at once. getAxisData fills the shared
 * hubDataToSet, yinDataToSet and tempDataToSet arrays that createTrenddiagramm plots, so it must
 * run before the plotting loops.
 */
package com.jalvovia.premioconnectapp.DiagnoseActivitys.ConditionMonitoringActivitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.jalvovia.premioconnectapp.DataFromBle.ConditionMonitoringData;
import com.jalvovia.premioconnectapp.Helper.BluetoothCommunication;
import com.jalvovia.premioconnectapp.Helper.BluetoothCommunicationHelper;
import com.jalvovia.premioconnectapp.Helper.NotificationCenter;
import com.jalvovia.premioconnectapp.R;
import com.jalvovia.premioconnectapp.ThreeFrontTabActivitys.DiagnoseTabActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * Every chart swap removes and inserts at child index 2 or 7 of horizontalLinearLayout, so those
 * positions must stay reserved for the trend chart and the histogram in the inflated layout.
 */
public class AnalyseActivity extends AppCompatActivity {

    public static final String TAG = AnalyseActivity.class.getSimpleName();

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        // Opens the protocol or statistics screen without a transition animation; any other item,
        // including the Analyse tab, does nothing.
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_protokoll:
                    Intent intent = new Intent(AnalyseActivity.this, ProtokollActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    break;
                case R.id.navigation_statistik:
                    Intent stati = new Intent(AnalyseActivity.this, StatistikActivity.class);
                    stati.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(stati);
                    break;
            }
            // Returning false tells BottomNavigationView not to mark the tapped item as selected,
            // so the Analyse item checked in onCreate stays highlighted while the other screen is
            // opened.
            return false;
        }
    };

    public ProgressBar getSpinner() {
        return spinner;
    }

    /**
     * Hidden in onCreate and shown only while live data is awaited; the notification handler hides
     * it again.
     */
    private ProgressBar spinner;
    LineChartView lineChartView;
    private ColumnChartView barChartView;
    /**
     * Overwritten with time labels from getAxisData every time a trend chart is built, before the
     * label loop reads it, so the month names are not what appears on the axis.
     */
    String[] axisData = {"Jan", "Feb", "Mar", "Apr", "May", "June", "July", "Aug", "Sept", "Oct", "Nov", "Dec"};
    int[] yAxisData = {50, 20, 15, 30, 20, 60, 15, 40, 45, 10, 90, 18};
    private ColumnChartData bardata;

    LinearLayout horizontalLinearLayout;
    ScrollView scrollViewAnalyse;

    /**
     * Settings for createHistogramm: axes are attached and named, and columns carry no value
     * labels.
     */
    private boolean hasAxes = true;
    private boolean hasAxesNames = true;
    private boolean hasLabels = false;
    private boolean hasLabelForSelected = false;
    /**
     * Written by getAxisData as the scaled source values and read by createTrenddiagramm; all
     * three arrays share the length of the shortest source array.
     */
    double[] hubDataToSet;
    double[] yinDataToSet;
    double[] tempDataToSet;
    TextView trendHubTextView;
    TextView trendYinTextView;
    TextView trendTempTextView;

    TextView histoHubTextView;
    TextView histoYinTextView;
    TextView histoTextView;

    Button trendShortButton;
    Button trendMiddleButton;
    Button trendLongButton;

    Button histoHubYinButton;
    Button histoTempButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.condition_monitoring_analyse_activity);
        // Registers this screen's name and instance with the shared helper before any command is
        // sent, so code reacting to Bluetooth traffic can tell which activity is in front.
        BluetoothCommunicationHelper.getInstance().aktuelleActivity = TAG;
        BluetoothCommunicationHelper.getInstance().aktuelleActivityInstance = this;


        getSupportActionBar().setTitle("Analyse");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        spinner = findViewById(R.id.progressBar);

        spinner.setVisibility(View.GONE);

        histoTextView = findViewById(R.id.histoTextView);
        histoHubTextView = findViewById(R.id.histoHubTextView);
        histoYinTextView = findViewById(R.id.histoYinTextView);


        trendHubTextView = findViewById(R.id.trendHubtextView);
        trendYinTextView = findViewById(R.id.trendYinTextView);
        trendTempTextView = findViewById(R.id.trendTempTextView);

        histoHubYinButton = findViewById(R.id.histoHubYinButton);
        histoTempButton = findViewById(R.id.histoTempButton);
        trendShortButton = findViewById(R.id.trendShort);
        trendMiddleButton = findViewById(R.id.trendMiddle);
        trendLongButton = findViewById(R.id.trendLong);

        trendShortButton.setOnClickListener(trendButtonOnClickListener);
        trendMiddleButton.setOnClickListener(trendButtonOnClickListener);
        trendLongButton.setOnClickListener(trendButtonOnClickListener);

        histoTempButton.setOnClickListener(histoButtonOnClickListener);
        histoHubYinButton.setOnClickListener(histoButtonOnClickListener);


        horizontalLinearLayout = findViewById(R.id.horizontalScrollViewLayout);
        scrollViewAnalyse = findViewById(R.id.scrollviewAnalyse);

        // Live mode defers chart creation until the device answers; demo mode draws right away
        // from whatever the data singleton already holds.
        if(!BluetoothCommunicationHelper.getInstance().isDemoMode) {
            getSpinner().setVisibility(View.VISIBLE);
            // The spinner stays visible until the "Analyse anzeigen" notification arrives and its
            // handler hides it.
            BluetoothCommunication.getInstance(this).makeChange("h", this);
        } else {
            // addView with an index inserts before the child at that position, so the trend chart
            // goes in first and the histogram's index 7 is counted with the trend chart already
            // present.
            horizontalLinearLayout.addView(createTrenddiagramm(0),2);
            horizontalLinearLayout.addView(createHistogramm(0),7);
        }

        ConditionMonitoringData data = ConditionMonitoringData.getInstance();
        double[] hubShort = data.getHubShort();
        double[] hubMid = data.getHubMid();
        double[] hubLong = data.getHubLong();

        double[] yinShort = data.getYinShort();
        double[] yinMid = data.getYinMid();
        double[] yinLong = data.getYinLong();

        double[] tempShort = data.getTempShort();
        double[] tempMid = data.getTempMid();
        double[] tempLong = data.getTempLong();
        List<String> test = new ArrayList<>();
        test.add("sdsd");


        BottomNavigationView navView = findViewById(R.id.bottom_navigation_analyse);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        horizontalLinearLayout.getLayoutParams();
        Menu menu = navView.getMenu();
        // Item 2 is the Analyse tab; checking it marks this screen as current in the bottom bar.
        MenuItem menuItem = menu.getItem(2);
        menuItem.setChecked(true);
        // The notification may fire off the UI thread, so the work is posted to the main looper
        // because Android views may only be changed from the thread that created them.
        NotificationCenter.defaultCenter().addFucntionForNotification("Analyse anzeigen", new Runnable() {
            @Override
            public void run() {

                Handler mainHandler = new Handler(getApplicationContext().getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                         // Clears FLAG_NOT_TOUCHABLE so the window accepts touches again before
                         // the charts are rebuilt.
                         getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                         spinner.setVisibility(View.GONE);
                         updateList();
                    }
                });

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id)
        {
            // The up arrow returns to DiagnoseTabActivity; FLAG_ACTIVITY_CLEAR_TOP finishes any
            // activities above an existing instance of it in the task instead of stacking a new
            // copy.
            case android.R.id.home:
                Intent intent = new Intent(this, DiagnoseTabActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return  true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the histogram in place: child 7 is removed first and the new chart is inserted at
     * the same index, so the other children keep their positions.
     */
    private View.OnClickListener histoButtonOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Button b = (Button)v;

            horizontalLinearLayout.removeViewAt(7);
            // Only the hub/yin button selects type 0; any other clicked view falls through to the
            // temperature histogram.
            if(b.getId() == histoHubYinButton.getId()) {
                View histoHubYinLayout = createHistogramm(0);
                horizontalLinearLayout.addView(histoHubYinLayout, 7);
                histoTextView.setText("      Hub \n Hub/Yin in %");
            } else {
                View histoTempYinLayout = createHistogramm(1);
                horizontalLinearLayout.addView(histoTempYinLayout, 7);
                histoTextView.setText("   Temp \n Temperatur");
            }
        }
    };

    /**
     * Replaces the trend chart at child 2 with one for the chosen window: short maps to 0, mid to
     * 1, and long or any other view to 2; the legend texts are set to match.
     */
    private View.OnClickListener trendButtonOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Button b = (Button)v;

            horizontalLinearLayout.removeViewAt(2);
            if(b.getId() == trendShortButton.getId()) {
                trendHubTextView.setText("shortHub");
                trendYinTextView.setText("shortYin");
                trendTempTextView.setText("shortTemp");
                View mTrendDiagramm = createTrenddiagramm(0);
                horizontalLinearLayout.addView(mTrendDiagramm, 2);
            } else if (b.getId() == trendMiddleButton.getId()) {
                trendHubTextView.setText("midHub");
                trendYinTextView.setText("midYin");
                trendTempTextView.setText("midTemp");
                View mTrendDiagramm = createTrenddiagramm(1);
                horizontalLinearLayout.addView(mTrendDiagramm, 2);
            } else {
                trendHubTextView.setText("longHub");
                trendYinTextView.setText("longYin");
                trendTempTextView.setText("longTemp");
                View mTrendDiagramm = createTrenddiagramm(2);
                horizontalLinearLayout.addView(mTrendDiagramm, 2);
            }
        }
    };

    /**
     * Picks the source arrays by window, 0 short, 1 mid and anything else long, with a label step
     * of 30 for short and mid and 12 for long. All three series are cut to the length of the
     * shortest one, scaled into the shared fields, and one time label per point is returned.
     * Example with 4 points and step 30: labels are built as "0", "-30", "-60", "-90" and returned
     * as "-90", "-60", "-30", "0".
     */
    private String[] getAxisData(int trendSize){
        ConditionMonitoringData data = ConditionMonitoringData.getInstance();
        double[] hub;
        double[] yin;
        double[] temp;
        int zeitIncreaser;

        if(trendSize == 0) {
            hub = data.getHubShort();
            yin = data.getYinShort();
            temp = data.getTempShort();
            zeitIncreaser = 30;
        } else if (trendSize == 1) {
            hub= data.getHubMid();
            yin = data.getYinMid();
            temp = data.getTempMid();
            zeitIncreaser = 30;
        } else  {
            hub = data.getHubLong();
            yin = data.getYinLong();
            temp = data.getTempLong();
            zeitIncreaser = 12;
        }
        // Taking the shortest array keeps every index valid for all three series; longer arrays
        // lose their tail entries.
        double[] dataToCreateChart  = getSmallestArray(hub , yin, temp);
        hubDataToSet = new double[dataToCreateChart.length];
        yinDataToSet = new double[dataToCreateChart.length];
        tempDataToSet = new double[dataToCreateChart.length];
        List<String> liste = new ArrayList<>();
        // zeit starts at 0 and drops by the step each pass, so each label is a non-positive
        // multiple of zeitIncreaser.
        for(int i = 0, zeit = 0;i <dataToCreateChart.length;i++) {
            // Raw values are divided by 100, so a raw 4250 is plotted as 42.5.
            hubDataToSet[i] = hub[i]/100;
            yinDataToSet[i] = yin[i]/100;
            tempDataToSet[i] = temp[i]/100;
            liste.add(zeit + "");
            zeit -=zeitIncreaser;
        }
        // labels run from the oldest (most negative) time up to 0
        Collections.reverse(liste);
        // Only the labels are reversed; the value arrays keep their source order, so point i is
        // drawn under the i-th label of the reversed list.
        return  liste.toArray(new String[0]);

    }

    /**
     * Needs at least one argument because arrays[0] is the starting candidate. On equal lengths the
     * earlier argument wins.
     */
    private double[] getSmallestArray(double[]  ...arrays) {
        // The loop also compares arrays[0] with itself, which never replaces it because the test
        // is strict.
        double[] smallestArray = arrays[0];
        for(double[] candidate: arrays){
            if(candidate.length < smallestArray.length) {
                smallestArray = candidate;
            }
        }
        return  smallestArray;
    }

    /**
     * Child count 9 is taken to mean both charts are already in place, so they are replaced;
     * otherwise they are inserted. Starting from 7 children, the first insert makes 8, the second
     * check fails and the histogram is added, giving 9. A later call then finds 9 twice and swaps
     * both charts.
     */
    private void updateList() {

        if(horizontalLinearLayout.getChildCount() == 9){
            horizontalLinearLayout.removeViewAt(2);
            horizontalLinearLayout.addView(createTrenddiagramm(0), 2);
        } else {
            horizontalLinearLayout.addView(createTrenddiagramm(0), 2);
        }

        // Checked after the trend step, so a replaced trend chart leaves the count at 9 and the
        // histogram is swapped rather than added.
        if(horizontalLinearLayout.getChildCount() == 9){
            horizontalLinearLayout.removeViewAt(7);
            horizontalLinearLayout.addView(createHistogramm(0), 7);
        } else {
            horizontalLinearLayout.addView(createHistogramm(0), 7);
        }

        // Asks the scroll view to re-measure and redraw, since its content changed height after
        // children were added or replaced.
        scrollViewAnalyse.computeScroll();
        scrollViewAnalyse.requestLayout();
        scrollViewAnalyse.invalidate();
        scrollViewAnalyse.refreshDrawableState();

    }

    /**
     * Builds a line chart with three series, hub in green, yin in red and temperature in yellow,
     * and colours the legend text views to match. getAxisData must run first because the point
     * loops read the fields it fills. If anything throws, the catch block rebuilds the chart for
     * the short window.
     */
    private View createTrenddiagramm(int trendSize) {
        try {
            axisData = getAxisData(trendSize);
            LayoutInflater inflater = (LayoutInflater) getBaseContext()
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the root's layout parameters are not applied here; the
            // caller attaches the view with addView.
            View mTrendLayout = inflater.inflate(R.layout.line_chart, null);
            lineChartView = mTrendLayout.findViewById(R.id.chart);
            List yAxisValues = new ArrayList();
            List yAxisValuesYin = new ArrayList();
            List yAxisValuesTemp = new ArrayList();
            List axisValues = new ArrayList();
            // X positions are the indices 0 to n-1, and each gets the matching time label, so
            // points and labels line up by index.
            for (int i = 0; i < axisData.length; i++) {
                axisValues.add(i, new AxisValue(i).setLabel(axisData[i]));
            }
            Line line = new Line(yAxisValues).setColor(Color.GREEN);
            trendHubTextView.setTextColor(Color.GREEN);
            line.setStrokeWidth(4);
            line.setPointRadius(4);
            line.setHasLines(true);
            // Point values are drawn only when a point is selected, which keeps the three
            // overlapping lines readable.
            line.setHasLabelsOnlyForSelected(true);
            for (int i = 0; i < hubDataToSet.length; i++) {
                yAxisValues.add(new PointValue(i, (float) hubDataToSet[i]));
            }
                Line lineYin = new Line(yAxisValuesYin).setColor(Color.RED);

                trendYinTextView.setTextColor(Color.RED);
                lineYin.setStrokeWidth(4);
                lineYin.setPointRadius(4);
                lineYin.setHasLines(true);
                lineYin.setHasLabelsOnlyForSelected(true);

                for (int ii = 0; ii < yinDataToSet.length; ii++) {
                    yAxisValuesYin.add(new PointValue(ii, (float) yinDataToSet[ii]));
                }

                Line lineTemp = new Line(yAxisValuesTemp).setColor(Color.YELLOW);

                trendTempTextView.setTextColor(Color.YELLOW);
                lineTemp.setStrokeWidth(4);
                lineTemp.setPointRadius(4);
                lineTemp.setHasLines(true);
                lineTemp.setHasLabelsOnlyForSelected(true);

                for (int iii = 0; iii < tempDataToSet.length; iii++) {
                    yAxisValuesTemp.add(new PointValue(iii, (float) tempDataToSet[iii]));
                }

                List lines = new ArrayList();
                lines.add(line);
                lines.add(lineYin);
                lines.add(lineTemp);

                LineChartData data = new LineChartData();
                data.setLines(lines);

                Axis axis = new Axis();
                axis.setName(getResources().getString(R.string.zeitinsekunden));
                axis.setValues(axisValues);
                axis.setTextSize(12);
                axis.setTextColor(Color.parseColor("#03A9F4"));
                data.setAxisXBottom(axis);
                data.getAxisXBottom().setHasTiltedLabels(true);

                Axis yAxis = new Axis();
                yAxis.setName(getResources().getString(R.string.hubweginprozent));
                yAxis.setTextColor(Color.parseColor("#03A9F4"));
                yAxis.setTextSize(16);
                data.setAxisYLeft(yAxis);

                // Lets the user zoom both axes; the maximum viewport set below still bounds how
                // far out they can zoom.
                lineChartView.setZoomType(ZoomType.HORIZONTAL_AND_VERTICAL);
                lineChartView.setLineChartData(data);

                // Starts from the data-derived bounds and fixes the top at 100, so the y range
                // reaches 100 even when every value is lower, for example a highest point of 42.5.
                // Setting the current viewport too makes the first view show that full range.
                Viewport viewport = new Viewport(lineChartView.getMaximumViewport());
                viewport.top = 100;
                lineChartView.setMaximumViewport(viewport);
                lineChartView.setCurrentViewport(viewport);
            return mTrendLayout;
        }  catch (Exception e) {
                 trendHubTextView.setText("shortHub");
                 trendYinTextView.setText("shortYin");
                 trendTempTextView.setText("shortTemp");
                axisData = getAxisData(0);
                LayoutInflater inflater = (LayoutInflater) getBaseContext()
                        .getSystemService(LAYOUT_INFLATER_SERVICE);
                View mTrendLayout = inflater.inflate(R.layout.line_chart, null);
                lineChartView = mTrendLayout.findViewById(R.id.chart);
                List yAxisValues = new ArrayList();
                List yAxisValuesYin = new ArrayList();
                List yAxisValuesTemp = new ArrayList();
                List axisValues = new ArrayList();
                for (int i = 0; i < axisData.length; i++) {
                    axisValues.add(i, new AxisValue(i).setLabel(axisData[i]));
                }
                Line line = new Line(yAxisValues).setColor(Color.GREEN);
                trendHubTextView.setTextColor(Color.GREEN);
                line.setStrokeWidth(4);
                line.setPointRadius(4);
                line.setHasLines(true);
                line.setHasLabelsOnlyForSelected(true);
                for (int i = 0; i < hubDataToSet.length; i++) {
                    yAxisValues.add(new PointValue(i, (float) hubDataToSet[i]));
                }
                Line lineYin = new Line(yAxisValuesYin).setColor(Color.RED);

                trendYinTextView.setTextColor(Color.RED);
                lineYin.setStrokeWidth(4);
                lineYin.setPointRadius(4);
                lineYin.setHasLines(true);
                lineYin.setHasLabelsOnlyForSelected(true);

                for (int ii = 0; ii < yinDataToSet.length; ii++) {
                    yAxisValuesYin.add(new PointValue(ii, (float) yinDataToSet[ii]));
                }

                Line lineTemp = new Line(yAxisValuesTemp).setColor(Color.YELLOW);

                trendTempTextView.setTextColor(Color.YELLOW);
                lineTemp.setStrokeWidth(4);
                lineTemp.setPointRadius(4);
                lineTemp.setHasLines(true);
                lineTemp.setHasLabelsOnlyForSelected(true);

                for (int iii = 0; iii < tempDataToSet.length; iii++) {
                    yAxisValuesTemp.add(new PointValue(iii, (float) tempDataToSet[iii]));
                }

                List lines = new ArrayList();
                lines.add(line);
                lines.add(lineYin);
                lines.add(lineTemp);

                LineChartData data = new LineChartData();
                data.setLines(lines);

                Axis axis = new Axis();
                axis.setName(getResources().getString(R.string.zeitinsekunden));
                axis.setValues(axisValues);
                axis.setTextSize(12);
                axis.setTextColor(Color.parseColor("#03A9F4"));
                data.setAxisXBottom(axis);
                data.getAxisXBottom().setHasTiltedLabels(true);

                Axis yAxis = new Axis();
                yAxis.setName(getResources().getString(R.string.hubweginprozent));
                yAxis.setTextColor(Color.parseColor("#03A9F4"));
                yAxis.setTextSize(16);
                data.setAxisYLeft(yAxis);

                lineChartView.setZoomType(ZoomType.HORIZONTAL_AND_VERTICAL);
                lineChartView.setLineChartData(data);

                Viewport viewport = new Viewport(lineChartView.getMaximumViewport());
                viewport.top = 100;
                lineChartView.setMaximumViewport(viewport);
                lineChartView.setCurrentViewport(viewport);
                return mTrendLayout;
            }



    }

    /**
     * Builds one column per axis label, ten in both modes. Type 0 gives each column a red hub and
     * a yellow yin subcolumn; any other value gives one blue temperature subcolumn. Each histogram
     * array is read at indices 0 to 9 and divided by 100, so each must hold at least ten non-null
     * entries.
     */
    private View createHistogramm(int typeHorizontal) {
        LayoutInflater inflater = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View mHistogrammview = inflater.inflate(R.layout.bar_chart, null);
        barChartView = mHistogrammview.findViewById(R.id.barchart);
        String[] axisHistoData;
        axisHistoData = getArrayForAxis(typeHorizontal);

        List axisHistoValues = new ArrayList();

        for (int i = 0; i < axisHistoData.length; i++) {
            axisHistoValues.add(i, new AxisValue(i).setLabel(axisHistoData[i]));
        }


        Double[] yAxisHistoHubData = getHistoHubData();
        Double[] yAxisHistoYinData = getHistoYinData();
        Double[] yAxisHistoTempData =  getHistoTempData();

        List<Column> columns = new ArrayList<>();
        List<SubcolumnValue> values;

        for (int i = 0; i < axisHistoData.length; ++i) {

            values = new ArrayList<>();
            // This loop runs exactly once per column; the legend colours and texts are set again
            // on every column with the same values.
            for (int j = 0; j < 1; ++j) {
                if(typeHorizontal == 0) {
                    values.add(new SubcolumnValue(yAxisHistoHubData[i].floatValue()/100).setColor(Color.RED));
                    values.add(new SubcolumnValue(yAxisHistoYinData[i].floatValue()/100).setColor(Color.YELLOW));
                    histoHubTextView.setTextColor(Color.RED);
                    histoHubTextView.setText("Hub");
                    histoYinTextView.setVisibility(View.VISIBLE);
                    histoYinTextView.setTextColor(Color.YELLOW);
                } else {
                    // Temperature mode reuses the hub legend view for its single series.
                    values.add(new SubcolumnValue(yAxisHistoTempData[i].floatValue()/100).setColor(Color.BLUE));
                    histoHubTextView.setTextColor(Color.BLUE);
                    histoHubTextView.setText("Temperatur");
                    // INVISIBLE hides the yin legend but keeps its space, unlike
                    // GONE.
                    histoYinTextView.setVisibility(View.INVISIBLE);

                }


            }

            Column column = new Column(values);
            // With hasLabels false, column values appear neither always nor on selection, since
            // labels-only-for-selected is also off.
            column.setHasLabels(hasLabels);
            column.setHasLabelsOnlyForSelected(false);
            columns.add(column);
        }
        bardata = new ColumnChartData(columns);

        // The x-axis category labels are set only when hasAxesNames is true, so turning names off
        // also drops the bucket labels.
        if (hasAxes) {
            Axis xAxis = new Axis();
            Axis yAxis = new Axis().setHasLines(true);;

            if (hasAxesNames) {
                xAxis.setValues(axisHistoValues);
                if(typeHorizontal == 0){
                    xAxis.setName(getResources().getString(R.string.hubyininprozent));
                    yAxis.setName(getResources().getString(R.string.anzhalbetriebsminuten));
                } else {
                    xAxis.setName("Temperatur");
                    yAxis.setName(getResources().getString(R.string.anzhalbetriebsminuten));
                }
            }
            bardata.setAxisXBottom(xAxis);
            bardata.setAxisYLeft(yAxis);
        } else {
            bardata.setAxisXBottom(null);
            bardata.setAxisYLeft(null);
        }

        barChartView.setColumnChartData(bardata);
        // Zoom is turned off so the ten fixed buckets always fill the chart width.
        barChartView.setZoomEnabled(false);
        return mHistogrammview;
    }

    /**
     * Both label arrays have ten entries, matching the column count in createHistogramm; type 0
     * gets percentage buckets and any other value gets temperature ranges.
     */
    private  String[] getArrayForAxis(int typeHorizontal) {
        String[] histotextarrayForTemp = {"0-12°C", "13-24°C", "25-36°C", "37-48°C", "49-60°C", "61-72°C","73-84°C","85-96°C","97-108°C", "109-120°C"};
        String[] histotextarray = {"0%", ">0-5%", "5-20%", "20-35%", "35-50%", "50-65%", "65-80%", "80-95%", "95<100%", "100%"};
        if(typeHorizontal == 0) {
            return histotextarray;
        } else {
            return histotextarrayForTemp;
        }

    }

    /**
     * Returns boxed Double values, so createHistogramm unboxes each element with floatValue.
     */
    private Double[] getHistoHubData() {
        ConditionMonitoringData data = ConditionMonitoringData.getInstance();
        return data.getHistoHub();

    }


    private Double[] getHistoYinData() {
        ConditionMonitoringData data = ConditionMonitoringData.getInstance();
        return data.getHistoYin();

    }

    private Double[] getHistoTempData() {
        ConditionMonitoringData data = ConditionMonitoringData.getInstance();
        return data.getHistoTemp();
    }

    /**
     * Shows a short toast with the selected column value's string form; deselection does nothing.
     */
    private ColumnChartOnValueSelectListener columnChartOnValueSelectListener = new ColumnChartOnValueSelectListener() {
        @Override
        public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {
            Toast.makeText(AnalyseActivity.this, "Selected: " + value, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onValueDeselected() {

        }
    };


    /**
     * Converts the default display's pixel width to density-independent pixels and rounds to the
     * nearest int; for example, 1080 px at density 2.625 gives 411.43, returned as 411.
     */
    public static int getScreenWidthInDPs(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        int widthInDp = Math.round(metrics.widthPixels / metrics.density);
        return widthInDp;
    }
}
