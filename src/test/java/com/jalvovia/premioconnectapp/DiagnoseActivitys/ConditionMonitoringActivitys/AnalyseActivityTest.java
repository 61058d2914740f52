/*
 * Checks the analysis screen's trend line chart and histogram column chart against the actuator's
 * monitoring value lists, for a live login and for demo mode. Expected values are derived from the
 * same semicolon-separated actuator entries by scaled. The charts are read back from their
 * hellocharts models by trend, histogram and labels, so the comparison is between plain lists of
 * floats and strings. openLive connects, logs in with the diagnose PIN and opens the screen from
 * the statistics screen, accepting its confirmation dialog.
 */
package com.jalvovia.premioconnectapp.DiagnoseActivitys.ConditionMonitoringActivitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jalvovia.premioconnectapp.AppTestBase;
import com.jalvovia.premioconnectapp.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;

public class AnalyseActivityTest extends AppTestBase {
    /**
     * Ten x-axis labels from -270 to 0 in steps of 30. The mid trend reuses them, while the long
     * trend steps by 12.
     */
    private static final List<String> SHORT_STEPS =
            List.of("-270", "-240", "-210", "-180", "-150", "-120", "-90", "-60", "-30", "0");

    @Test
    public void analysisShowsTheShortTrendAndTheHubYinHistogram() {
        openLive();
        // Three lines in the order hub, Yin, temperature, each already divided by 100.
        assertEquals(List.of(scaled("hubShort"), scaled("yinShort"), scaled("tempShort")), trend());
        assertEquals(SHORT_STEPS, labels(trendChart().getLineChartData().getAxisXBottom()));
        assertEquals(List.of(scaled("histoHub"), scaled("histoYin")), histogram());
        // Only the first bucket label is checked; the hub/Yin histogram starts at 0%.
        assertEquals("0%", labels(histogramChart().getColumnChartData().getAxisXBottom()).get(0));
        // The spinner must be gone once both charts are built.
        assertEquals(View.GONE, view(R.id.progressBar).getVisibility());
    }

    @Test
    public void trendButtonsShowTheMidAndLongTrend() {
        openLive();
        // Each trend button swaps the legend texts and all three lines together, so both are
        // asserted after every press.
        phone.click("trendLong");
        assertEquals(List.of("longHub", "longYin", "longTemp"), legend());
        assertEquals(List.of(scaled("hubLong"), scaled("yinLong"), scaled("tempLong")), trend());
        assertEquals(List.of("-108", "-96", "-84", "-72", "-60", "-48", "-36", "-24", "-12", "0"),
                labels(trendChart().getLineChartData().getAxisXBottom()));
        phone.click("trendMiddle");
        assertEquals(List.of("midHub", "midYin", "midTemp"), legend());
        assertEquals(List.of(scaled("hubMid"), scaled("yinMid"), scaled("tempMid")), trend());
        assertEquals(SHORT_STEPS, labels(trendChart().getLineChartData().getAxisXBottom()));
        phone.click("trendShort");
        assertEquals(List.of("shortHub", "shortYin", "shortTemp"), legend());
        assertEquals(List.of(scaled("hubShort"), scaled("yinShort"), scaled("tempShort")), trend());
    }

    @Test
    public void histogramButtonsSwitchBetweenTemperatureAndHubYin() {
        openLive();
        phone.click("histoTempButton");
        assertEquals(List.of(scaled("histoTemp")), histogram());
        // In temperature mode there is a single series. The tenth bucket label is the top range,
        // and the second legend text is hidden because only one quantity is plotted.
        assertEquals("109-120°C", labels(histogramChart().getColumnChartData().getAxisXBottom()).get(9));
        assertEquals("Temperatur", text(R.id.histoHubTextView));
        assertEquals(View.INVISIBLE, view(R.id.histoYinTextView).getVisibility());
        phone.click("histoHubYinButton");
        assertEquals(List.of(scaled("histoHub"), scaled("histoYin")), histogram());
        assertEquals(View.VISIBLE, view(R.id.histoYinTextView).getVisibility());
    }

    @Test
    public void demoBuildsBothChartsFromTheStoredData() {
        demo();
        openFromStatistics();
        // Demo mode builds the charts from stored data: three empty lines and two series of ten
        // zeros, with no command sent to the actuator.
        assertEquals(List.of(List.of(), List.of(), List.of()), trend());
        List<Float> zeros = List.of(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f);
        assertEquals(List.of(zeros, zeros), histogram());
        assertTrue(actuator.commands().isEmpty());
    }

    /**
     * The live path needs the diagnose login, or the statistics screen asks for it instead of
     * leading on.
     */
    private void openLive() {
        connect();
        login(actuator.get("pin.diagnose"));
        openFromStatistics();
    }

    private void openFromStatistics() {
        openFromStatistics("navigation_analyse", AnalyseActivity.class);
    }

    /** An actuator value list divided by 100, as the charts plot it. */
    private List<Float> scaled(String key) {
        List<Float> values = new ArrayList<>();
        // Each entry is divided by 100, so "1250;300" yields [12.5, 3.0]. An unparsable entry
        // throws NumberFormatException and fails the test.
        for (String raw : actuator.get("monitoring." + key).split(";")) {
            values.add(Float.parseFloat(raw) / 100);
        }
        return values;
    }

    private LineChartView trendChart() {
        return view(R.id.chart);
    }

    private ColumnChartView histogramChart() {
        return view(R.id.barchart);
    }

    /**
     * Only y values are compared, in line order and then point order; the x positions come from
     * the axis labels instead.
     */
    private List<List<Float>> trend() {
        List<List<Float>> lines = new ArrayList<>();
        for (Line line : trendChart().getLineChartData().getLines()) {
            List<Float> points = new ArrayList<>();
            for (PointValue point : line.getValues()) {
                points.add(point.getY());
            }
            lines.add(points);
        }
        return lines;
    }

    /** One list per subcolumn series across the ten columns. */
    private List<List<Float>> histogram() {
        // Transposes columns into series: subcolumn i of every column goes to series i. For
        // example, columns (a1,b1),(a2,b2) give [[a1,a2],[b1,b2]].
        List<List<Float>> series = new ArrayList<>();
        for (Column column : histogramChart().getColumnChartData().getColumns()) {
            List<SubcolumnValue> values = column.getValues();
            for (int i = 0; i < values.size(); i++) {
                // A series list is created the first time a column has a subcolumn at that index,
                // so the series count equals the widest column.
                if (series.size() <= i) {
                    series.add(new ArrayList<>());
                }
                series.get(i).add(values.get(i).getValue());
            }
        }
        return series;
    }

    private static List<String> labels(Axis axis) {
        List<String> labels = new ArrayList<>();
        for (AxisValue value : axis.getValues()) {
            // getLabelAsChars returns the label as a char array, turned into a String for list
            // comparison.
            labels.add(new String(value.getLabelAsChars()));
        }
        return labels;
    }

    /**
     * Legend order hub, Yin, temperature matches the line order that trend returns.
     */
    private List<String> legend() {
        return List.of(text(R.id.trendHubtextView), text(R.id.trendYinTextView), text(R.id.trendTempTextView));
    }
}
