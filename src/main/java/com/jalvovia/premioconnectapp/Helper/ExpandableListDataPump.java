/*
 * Builds the grouped key/value pairs for an expandable diagnosis list from the DiagnoseData
 * singleton's string map. Some values are shown as they are read from their keys. Others are
 * computed: stroke, actuating time and speed come from the diameter (key 10), travel (key 20) and
 * speed setting (key 28), and the average duty ratio is parsed from two "Xy Xd Xh Xm" durations.
 * Every computed value reads the map again, so it reflects the data loaded at the time of the
 * call.
 */
package com.jalvovia.premioconnectapp.Helper;

import android.content.Context;

import com.jalvovia.premioconnectapp.DataFromBle.DiagnoseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandableListDataPump {
    /**
     * The groups go into a HashMap, which does not keep insertion order, so the caller decides the
     * order of the groups. Every computation is called with 18 as mediumTemp and 3 as
     * Druckstufe_Neg.
     */
    public static HashMap<String, List<HelperCustomHashMap>> getData(Context context) {
        HashMap<String, List<HelperCustomHashMap>> expandableListDetail = new HashMap<>();

        List<HelperCustomHashMap> armaturendaten = new ArrayList<>();
        // String.format without a Locale uses the device's default locale, so the decimal
        // separator may be a comma.
        armaturendaten.add(createHashMap("ArmaturenHub", String.format("%.1f mm", getArmaturnHub(18,3))));
        armaturendaten.add(createHashMap("Stellzeit", String.format("%.2f sec", getStellzeit(18,3))));
        armaturendaten.add(createHashMap("Stellgeschwindigkeit", String.format("%.2f mm/sec",getStellgeschw(18,3))));
        armaturendaten.add(createHashMap("Zähler Vollhübe",zählerVollhübe()));
        armaturendaten.add(createHashMap("Summe Verfahrweg", getSummeVerfahrweg(18,3)));

        List<HelperCustomHashMap> zeiten = new ArrayList<>();
        zeiten.add(createHashMap("Betriebszeit",getValueFromDiagnose("81")));
        zeiten.add(createHashMap("Motorlaufzeit",getValueFromDiagnose("55")));
        zeiten.add(createHashMap("Zeit Handmodus",getValueFromDiagnose("88")));
        zeiten.add(createHashMap("Heizdauer",getValueFromDiagnose("43")));
        zeiten.add(createHashMap("Durchschnittliche ED",getDurschnitt()));

        List<HelperCustomHashMap> zähler = new ArrayList<>();
        zähler.add(createHashMap("Zähler Power On",getValueFromDiagnose("80")));
        zähler.add(createHashMap("Zähler Warmstarts",getValueFromDiagnose("87")));
        zähler.add(createHashMap("Zähler Initläufe",getValueFromDiagnose("86")));
        zähler.add(createHashMap("Zähler Motorstarts",getValueFromDiagnose("54")));
        zähler.add(createHashMap("Zähler Richtungswechsel",getValueFromDiagnose("53")));
        zähler.add(createHashMap("Zähler Kraftschalter einfahrend",getValueFromDiagnose("51")));
        zähler.add(createHashMap("Zähler Kraftschalter ausfahrend",getValueFromDiagnose("52")));
        zähler.add(createHashMap("Zähler Heizung ein",getValueFromDiagnose("42")));

        expandableListDetail.put("Armaturendaten", armaturendaten);
        expandableListDetail.put("Zeiten", zeiten);
        expandableListDetail.put("Zähler", zähler);

        return expandableListDetail;
    }

    /**
     * Uses the same factors as getArmaturnHub but the full travel, divided by getStellzeit.
     * Example: diameter 106, travel 1000 and setting 2 give 6000/1586.556/8, about 0.47 mm/sec. A
     * zero Stellzeit yields Infinity or NaN.
     */
    private static double getStellgeschw(double mediumTemp, double Druckstufe_Neg){
        int durchmesser =0;
        double verfahrweg = 0;
        if (getValueFromDiagnose("10") != null){
            durchmesser = Integer.parseInt(getValueFromDiagnose("10").replace(" ",""));
        }
        if (getValueFromDiagnose("20") != null){
            verfahrweg = Double.valueOf(DiagnoseData.getInstance().getDD().get("20"));
        }
        // Only a diameter of exactly 106 selects the first factor row; any other value, including
        // a missing key (0), selects the second.
        int durchmesser_index = (durchmesser == 106 ? 0 : 1);
        double[][]  durchmesser_faktor = {{88.142,2.0,1.2},  {218.121,4.0,4.1}};

        double ergebnis = 1.0/mediumTemp/durchmesser_faktor[durchmesser_index][0]*durchmesser_faktor[durchmesser_index][1]*Druckstufe_Neg*verfahrweg/getStellzeit(mediumTemp,Druckstufe_Neg);
        return ergebnis;
    }

    /**
     * Travel is read only when key 28 is present as well, so without a speed setting the result is
     * 0/0.
     */
    private static double getStellzeit(double MediumTemp,double Druckstufe_Neg){
        double verfahrweg = 0;
        double divider = 0;
        if (getValueFromDiagnose("20") != null && getValueFromDiagnose("28") != null){
            verfahrweg = Double.valueOf(DiagnoseData.getInstance().getDD().get("20"));
        }
        if (getValueFromDiagnose("28") != null){
            int stellgeschw = Integer.parseInt(getValueFromDiagnose("28"));
            // Speed settings not listed here, such as 3, leave divider at 0, which makes the
            // result Infinity or NaN.
            switch (stellgeschw){
                case 0:
                    divider = 660;
                    break;
                case 1:
                    divider = 2600;
                    break;
                case 2:
                    divider = 1250;
                    break;
                case 4:
                    divider = 1000;
                    break;
            }
        }
        // Worked example: travel 1000 with setting 2 gives 1000/1250/18*3*60 = 8.0 sec.
        double  ergebnis = (verfahrweg / divider / MediumTemp * Druckstufe_Neg * 60);
        return ergebnis;
    }
    private static String getSummeVerfahrweg(double mediumTemp, double Druckstufe_Neg){
        double fvalue = 0;
        if  (DiagnoseData.getInstance().getDD().get("50") != null){
            String value = DiagnoseData.getInstance().getDD().get("50").replace(" ","");
            fvalue = Double.valueOf(value);
        }
        // The full strokes (key 50) times the Armaturenhub in mm, in metres: 1523 strokes of
        // 1.377 mm give "2.10 m".
        return String.format("%.2f m",fvalue*getArmaturnHub(mediumTemp,Druckstufe_Neg)/1000);
    }
    /**
     * Stroke in mm: the travel minus six times the diameter, scaled by the selected factors.
     * Example: diameter 106 and travel 1000 give 6*364/(18*88.142), about 1.377, shown as "1.4
     * mm".
     */
    private static double getArmaturnHub(double mediumTemp, double Druckstufe_Neg)
    {

        int durchmesser =0;
        double verfahrweg = 0;
        if (getValueFromDiagnose("10") != null){
              durchmesser = Integer.parseInt(getValueFromDiagnose("10").replace(" ",""));
        }
        if (getValueFromDiagnose("20") != null){
            verfahrweg = Double.valueOf(DiagnoseData.getInstance().getDD().get("20"));
        }
            int durchmesser_index = (durchmesser == 106 ? 0 : 1);

            double[][]  durchmesser_faktor = {{88.142,2.0,1.2},  {218.121,4.0,4.1}};

            double ergebnis = 1.0 / mediumTemp / durchmesser_faktor[durchmesser_index][0] * durchmesser_faktor[durchmesser_index][1] * Druckstufe_Neg * (verfahrweg - durchmesser * 2 * 3);
            return ergebnis;

    }
    // ratio of motor running time to operating time, both given as "Xy Xd Xh Xm"
    private static String getDurschnitt(){
        String[] betriebsZeit;
        if (getValueFromDiagnose("81") != null){
            // Turns "1y 2d 3h 4m" into "1+2+3+4" and splits it into four numbers.
            betriebsZeit = getValueFromDiagnose("81").replace("y ","+").replace("d ","+").replace("h ","+").replace("m","").split("\\+");
        }else {
            betriebsZeit = new String[]{"0","0","0","0"};
        }
        int betriebsMinuten = 0;
        // Each duration is converted to minutes using 365-day years, so 1y 2d 3h 4m is
        // 525600+2880+180+4 minutes.
        if (betriebsZeit.length > 2)
        {
            int jahre = Integer.parseInt(betriebsZeit[0]);
             betriebsMinuten = jahre * 365 * 24 * 60 + Integer.parseInt(betriebsZeit[1]) * 24 * 60 + Integer.parseInt(betriebsZeit[2]) * 60 + Integer.parseInt(betriebsZeit[3]);
        }
        String[] motorlaufzeit;
        if (getValueFromDiagnose("55") != null){
            motorlaufzeit = getValueFromDiagnose("55").replace("y ","+").replace("d ","+").replace("h ","+").replace("m","").split("\\+");
        }else {
            motorlaufzeit = new String[]{"0","0","0","0"};
        }
        int motorlaufzeitMinuten = 0;
        if (motorlaufzeit.length > 2)
        {
             motorlaufzeitMinuten = Integer.parseInt(motorlaufzeit[0]) * 365 * 24 * 60 + Integer.parseInt(motorlaufzeit[1]) * 24 * 60 + Integer.parseInt(motorlaufzeit[2]) * 60 + Integer.parseInt(motorlaufzeit[3]);
        }

        Double betriebsMinutenDouble = new Double(betriebsMinuten);
        Double motorlaufzeitDouble = new Double(motorlaufzeitMinuten);
        // Example: 14400 operating minutes and 720 motor minutes give "0.0500". With no operating
        // time the division is 0/0 or x/0, and the result is formatted as "NaN" or "Infinity".
        Double ergebnis = motorlaufzeitDouble / betriebsMinutenDouble;

        return String.format("%.4f",ergebnis);
    }

    public static HelperCustomHashMap createHashMap(String name, String Value){
        return new HelperCustomHashMap(name,Value);
    }
    /**
     * Callers treat a null result as a missing value and fall back to 0.
     */
    private static String getValueFromDiagnose(String key){
        return DiagnoseData.getInstance().getDD().get(key);
    }
    /**
     * Full-stroke counter from key 50 with spaces removed, or "0" when the key is missing.
     */
    private static String zählerVollhübe(){

        String s = DiagnoseData.getInstance().getDD().get("50");
        if (s!=null){
            s = s.replace(" ","");

        }else {
            s ="0";
        }
        return s;
    }
}
