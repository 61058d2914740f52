/*
 * Drives a device-control screen that sends one-character commands through a shared
 * BluetoothCommunication instance and animates a movable view to mirror the reported position.
 * Button presses map to commands, several of them behind confirmation dialogs, and outside demo
 * mode a background loop sends '.' every three seconds. Position updates arrive as
 * NotificationCenter notifications whose handlers hop to the main looper and call setPosition,
 * which turns a percentage stored in BluetoothCommunicationHelper into a vertical offset inside
 * the background image. In demo mode an AsyncTaskRunner steps the stored position instead of
 * talking to a device. State is shared through the BluetoothCommunicationHelper singleton, notably
 * canAskPosition, which dialogs and lifecycle callbacks clear and set.
 */
package com.jalvovia.premioconnectapp.ThreeFrontTabActivitys;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.jalvovia.premioconnectapp.Helper.BluetoothCommunication;
import com.jalvovia.premioconnectapp.Helper.BluetoothCommunicationHelper;
import com.jalvovia.premioconnectapp.Helper.BluetoothLeService;
import com.jalvovia.premioconnectapp.Helper.NotificationCenter;
import com.jalvovia.premioconnectapp.Helper.SampleGattAttributes;
import com.jalvovia.premioconnectapp.R;
import com.jalvovia.premioconnectapp.ScanBle.ScanbleActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.UUID;

/**
 * The poll loop and the demo runners run on background threads and read this instance's fields,
 * such as plusMinus and BCom, while the screen is alive.
 */
public class DeviceControlTabActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = DeviceControlTabActivity.class.getSimpleName();
    private int[] RGBFrame = {0,0,0};

    private BluetoothGattCharacteristic characteristicTX;
    private BluetoothGattCharacteristic characteristicRX;
    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    private TextView positionLabel;
    public static final UUID HM_RX_TX = UUID.fromString(SampleGattAttributes.HM_RX_TX);
    private ImageButton deviceControll_downButton, deviceControll_upButton;
    private Button deviceControll_stopButton, deviceControll_percentButton, deviceControll_initialisierenButton, deviceControll_automaticManuellButton;
    private boolean mConnected = false;
    private BluetoothCommunication BCom;
    private BluetoothLeService mBluetoothLeService;
    private final String LIST_NAME = "NAME";
    private final String LIST_UUID = "UUID";
    private Menu menuu;
    FrameLayout frameLayout, faltenbalk;
    /**
     * Vertical targets are percentages of the background image height: a device position of 0 %
     * lands at upper100 (42.45) and 100 % at upper100 minus diff, which equals lower0 (35.47).
     */
    double upper100 = 42.45;
    double lower0 = 35.47;
    /**
     * diff is the span between the two marks (42.45 - 35.47 = 6.98) and scales a 0..100 position
     * into that band.
     */
    double diff = 6.98;
    /**
     * percent, backGroundHeight and placeToBeY are scratch results shared by setFaltenbalk,
     * setPosition and setPositionDemo; both animation listeners read placeToBeY when an animation
     * ends, so it holds whichever target was computed last.
     */
    double percent;
    double backGroundHeight;
    double placeToBeY;
    /**
     * Direction for the demo runner: 'plus', 'minus' or 'stop'; any value other than the first two
     * makes a running loop return.
     */
    private String plusMinus = "";
    AsyncTaskRunner runner;
    ImageView backgroundImageView;
    double place = 0;
    /**
     * Target for faltenbalk as a percentage of the background height, before setFaltenbalk
     * subtracts diff from it.
     */
    double faltenbalkSoll = 37.6;
    public DeviceControlTabActivity() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_activity_devicecontroll);
        // Records the current screen by its TAG; the Disconnected handler checks this value
        // against ScanbleActivity.TAG before showing the login alert.
        BluetoothCommunicationHelper.getInstance().aktuelleActivity = TAG;

        // A fresh BluetoothCommunication is created only when the helper flags a new connection;
        // otherwise the existing instance is reused.
        if(BluetoothCommunicationHelper.getInstance().isNewConnection()) {
            BCom = BluetoothCommunication.createNewInstance(getApplicationContext());
        }else{
            BCom = BluetoothCommunication.getInstance(getApplicationContext());
        }
        final Intent intent = getIntent();
        // Name and address come from the launching intent and overwrite what the shared instance
        // held; a missing extra yields null.
        BCom.mDeviceName = intent.getStringExtra(EXTRAS_DEVICE_NAME);
        BCom.mDeviceAddress = intent.getStringExtra(EXTRAS_DEVICE_ADDRESS);
        BluetoothCommunicationHelper.getInstance().deviceControlTabActivity = this;
        BluetoothCommunicationHelper.getInstance().aktuelleActivityInstance = this;

        deviceControll_automaticManuellButton = findViewById(R.id.deviceControll_AutomaticManuellButton);
        deviceControll_upButton = findViewById(R.id.deviceControll_UpButton);
        deviceControll_downButton = findViewById(R.id.deviceControll_DownButton);
        deviceControll_stopButton = findViewById(R.id.deviceControll_StopButton);
        deviceControll_percentButton = findViewById(R.id.deviceControll_PercentButton);
        deviceControll_initialisierenButton = findViewById(R.id.deviceControll_InitialisierenButton);
        frameLayout = findViewById(R.id.movableImageView);
        faltenbalk = findViewById(R.id.faltenbalk);
        this.backgroundImageView = findViewById(R.id.backgrpundImageView);
        // Before the first layout pass the view has no size, so this usually reads 0; every
        // positioning method reads the height again.
        this.backGroundHeight = this.backgroundImageView.getHeight();
        positionLabel = findViewById(R.id.positionLabel);

        // Waits for layout so setFaltenbalk sees the real image height; the work is posted to the
        // main looper instead of running inside the layout callback.
        backgroundImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Handler handler = new Handler(getApplicationContext().getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setFaltenbalk();
                    }
                });
                faltenbalk.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Polling runs only outside demo mode; in demo mode AsyncTaskRunner changes the position
        // locally.
        if(!(BluetoothCommunicationHelper.getInstance().isDemoMode)){
            // Poll the device position every 3 seconds
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The loop ends once this screen is destroyed, which frees the serial
                        // executor. onPause only clears canAskPosition and does not stop it.
                        while (true) {
                            // The sleep comes first, so the first poll goes out three seconds
                            // after the screen is created.
                            Thread.sleep(3000);
                            if (isDestroyed()) {
                                break;
                            }
                            // '.' is the poll command; this loop itself does not check
                            // canAskPosition before sending it.
                            BCom.makeChange(".",DeviceControlTabActivity.this);
                        }
                    } catch (Exception e) {
                        Log.i("Exception:", e.toString());
                    }
                }
            });
        }
        setupListener();
        // Applies the stored automatic/manual state so the control buttons start enabled or
        // disabled to match.
        switchButtonState(BluetoothCommunicationHelper.getInstance().isAutomaticManuell());


        // The second setTitle call replaces the plain title with the same text wrapped in a black
        // font tag.
        if(BluetoothCommunicationHelper.getInstance().isDemoMode) {
            getSupportActionBar().setTitle("DEMO");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(Html.fromHtml("<font color=\"black\">" + "DEMO" +"</font>"));
        } else{
            getSupportActionBar().setTitle(BCom.mDeviceName);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(Html.fromHtml("<font color=\"black\">" + BCom.mDeviceName +"</font>"));
        }

        BottomNavigationView navigation = findViewById(R.id.bottom_navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Marks the first tab as this screen; the listener below returns false, so taps on other
        // tabs do not move the checked mark.
        navigation.getMenu().getItem(0).setChecked(true);


        // Handlers are registered last, once BCom and the views they use are assigned.
        setNotification();




    }

    /**
     * Places faltenbalk at a fixed height: percent is diff/100*100, i.e. 6.98, so the target is
     * 37.6 - 6.98 = 30.62 % of the background height; for a 1000 px image placeToBeY is 306.2. The
     * zero-length animation with fillAfter only serves to trigger MyAnimationListenerFalztenbalk,
     * which commits the target as a top margin.
     */
    private void setFaltenbalk() {
        this.backGroundHeight = this.backgroundImageView.getHeight();
        this.percent = diff/100 * 100;
        this.placeToBeY = (backGroundHeight/100) * (faltenbalkSoll - this.percent);
        // TranslateAnimation takes offsets relative to the view, so the current Y is subtracted
        // from the absolute target.
        double deltaY = placeToBeY - faltenbalk.getY();

        TranslateAnimation animation = new TranslateAnimation( 0,0,0,(float) deltaY);
        animation.setDuration(0);  // animation duration
        animation.setFillAfter(true);
        animation.setAnimationListener(new MyAnimationListenerFalztenbalk());

        faltenbalk.startAnimation(animation);
    }

    /**
     * Binds notification names to handlers on the default NotificationCenter; code that posts a
     * name, such as AsyncTaskRunner or the faltenbalk listener, runs the matching handler.
     */
    private void setNotification() {
        NotificationCenter.defaultCenter().addFucntionForNotification("Test",new Runnable() {
            @Override
            public void run() {

            }
        });
        NotificationCenter.defaultCenter().addFucntionForNotification("setPosition",new Runnable() {
            @Override
            public void run() {
                // The demo runner posts this from its own thread, so the animation is posted to
                // the main looper.
                Handler handler = new Handler(getApplicationContext().getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setPosition();
                    }
                });
            }
        });
        // Posted by MyAnimationListenerFalztenbalk once faltenbalk is placed, in live and demo
        // mode alike, so the movable view is sent to the 100 % position.
        NotificationCenter.defaultCenter().addFucntionForNotification("setPositionDemo100",new Runnable() {
            @Override
            public void run() {
                setPositionDemo(100);
            }
        });
        // Switches the status icon to not-connected and, unless the helper says the scan screen is
        // current, shows the login alert, ignoring any failure to show it; menuu must already be
        // set by onCreateOptionsMenu.
        NotificationCenter.defaultCenter().addFucntionForNotification("Disconnected",new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler(getApplicationContext().getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        menuu.findItem(R.id.menu_info_status).setIcon(getApplicationContext().getDrawable(R.drawable.icon_bluetoothnotconnected));
                        if(BluetoothCommunicationHelper.getInstance().aktuelleActivity != ScanbleActivity.TAG){
                            try {
                                showAlertPleaseLogin();
                            } catch (Exception e){

                            }
                        }
                    }
                });
            }
        });
        // Restores the connected icon on the main looper; like Disconnected it depends on menuu.
        NotificationCenter.defaultCenter().addFucntionForNotification("Connected",new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler(getApplicationContext().getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        menuu.findItem(R.id.menu_info_status).setIcon(getApplicationContext().getDrawable(R.drawable.icon_bluetoothconnected_kopie));

                    }
                });
            }
        });
        // Reconnects through BCom's BLE service with the address taken from the intent in
        // onCreate.
        NotificationCenter.defaultCenter().addFucntionForNotification("Initialize",new Runnable() {
            @Override
            public void run() {
                BCom.mBluetoothLeService.connect(BCom.mDeviceAddress);
            }
        });
        // Shows the login alert on the main looper, which also pauses position requests until OK
        // is pressed.
        NotificationCenter.defaultCenter().addFucntionForNotification("PleaseLogin",new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler(getApplicationContext().getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAlertPleaseLogin();
                    }
                });
            }
        });
    }
    /**
     * Moves the movable view to the stored position. The helper's position string is parsed, and
     * 100 is used if parsing throws. The target is (upper100 - diff*p/100) % of the background
     * height: p = 50 on an 800 px image gives 42.45 - 3.49 = 38.96 %, i.e. 311.68 px. The view
     * slides there over one second and MyAnimationListener then fixes it in place and updates the
     * label.
     */
    public void setPosition() {

        double percent = 100.0;
        try{
            // Double.valueOf trims surrounding whitespace, so a trailing carriage return from the
            // device still parses.
            percent = Double.valueOf(BluetoothCommunicationHelper.getInstance().getPosition());
        } catch (Exception e) {

        }

        this.backGroundHeight = this.backgroundImageView.getHeight();
        this.percent = diff/100 * percent;
        this.placeToBeY = (backGroundHeight/100) * (upper100 - this.percent);
        double deltaY = placeToBeY - frameLayout.getY();

        TranslateAnimation animation = new TranslateAnimation( 0,0,0,(float) deltaY);
        animation.setDuration(1000);  // animation duration
        // Without fillAfter the view snaps back when the animation ends, so the listener has to
        // move it through layout params or the move is lost.
        animation.setFillAfter(false);
        animation.setAnimationListener(new MyAnimationListener());

        frameLayout.startAnimation(animation);
    }
    /**
     * Same mapping as setPosition with the percentage passed in, so there is no parse or fallback;
     * 100 yields 42.45 - 6.98 = 35.47 % of the height and 0 yields 42.45 %.
     */
    public void setPositionDemo(double _percent) {
        this.backGroundHeight = this.backgroundImageView.getHeight();
        this.percent = diff/100 * _percent;
        this.placeToBeY = (backGroundHeight/100) * (upper100 - this.percent);
        double deltaY = placeToBeY - frameLayout.getY();

        TranslateAnimation animation = new TranslateAnimation( 0,0,0,(float) deltaY);
        animation.setDuration(1000);  // animation duration
        animation.setFillAfter(false);
        animation.setAnimationListener(new MyAnimationListener());

        frameLayout.startAnimation(animation);
    }

    /**
     * Commits faltenbalk's zero-length move and then asks for the movable view to be placed at 100
     * %.
     */
    private class MyAnimationListenerFalztenbalk implements Animation.AnimationListener
    {
        @Override
        public void onAnimationEnd(Animation animation) {
            //Change button attributes to new place and don't forget to clear animation before that
            faltenbalk.clearAnimation();
            // New params carry only the current size; left, right and bottom margins become 0 and
            // the previous params on faltenbalk are replaced.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(faltenbalk.getWidth(), faltenbalk.getHeight());
            // The cast truncates the fractional pixel, e.g. 306.2 becomes 306.
            layoutParams.setMargins(0, (int) placeToBeY, 0,0);

            faltenbalk.setLayoutParams(layoutParams);
            NotificationCenter.defaultCenter().postNotification("setPositionDemo100");

        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
        @Override
        public void onAnimationStart(Animation animation) {
        }

    }

    /**
     * Ends each position animation by making the move permanent and showing the position text.
     */
    private class MyAnimationListener implements Animation.AnimationListener
    {
        @Override
        public void onAnimationEnd(Animation animation) {
            //Change button attributes to new place and don't forget to clear animation before that
            frameLayout.clearAnimation();
            // Same layout replacement as for faltenbalk, using the shared placeToBeY.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(frameLayout.getWidth(), frameLayout.getHeight());
            layoutParams.setMargins(0, (int) placeToBeY, 0,0);


            frameLayout.setLayoutParams(layoutParams);

            // Carriage returns are stripped and '%' appended; text of seven or more characters,
            // such as '97.00001%', is not shown and the label keeps its old value, while '100.0%'
            // (six) is shown.
            String PositionText = BluetoothCommunicationHelper.getInstance().getPosition().replace("\r","") + "%";
            if(PositionText.length() < 7){
                positionLabel.setText(PositionText);
            }



        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
        @Override
        public void onAnimationStart(Animation animation) {
        }

    }
    /**
     * Registers another layout listener, so each return to the screen re-places faltenbalk and,
     * through its listener, resends the movable view to 100 %; on first start onCreate has
     * registered one as well. Position requests are allowed again after onPause cleared them.
     */
    @Override
    public void onResume() {
        super.onResume();
        backgroundImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Handler handler = new Handler(getApplicationContext().getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setFaltenbalk();
                    }
                });
                faltenbalk.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        setCanAskPosition(true);

    }
    /**
     * Shows a non-cancelable dialog from the custompleaselogin layout; canAskPosition stays false
     * until OK is pressed. It builds views, so callers off the main thread post it there, as the
     * notification handlers do.
     */
    public void showAlertPleaseLogin(){
        LayoutInflater inflater = LayoutInflater.from(DeviceControlTabActivity.this);
        View subView = inflater.inflate(R.layout.custompleaselogin, null);

        setCanAskPosition(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(DeviceControlTabActivity.this);
        builder.setView(subView);
        builder.setCancelable(false).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        setCanAskPosition(true);
                    }
                });
        AlertDialog alertD = builder.create();
        alertD.show();
    }
    /**
     * Same pattern as showAlertPleaseLogin with the customloginfailed layout.
     */
    public void showAlertLoginFailed(){
        LayoutInflater inflater = LayoutInflater.from(DeviceControlTabActivity.this);
        View subView = inflater.inflate(R.layout.customloginfailed, null);

        setCanAskPosition(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(DeviceControlTabActivity.this);
        builder.setView(subView);
        builder.setCancelable(false).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        setCanAskPosition(true);
                    }
                });
        AlertDialog alertD = builder.create();
        alertD.show();
    }

    /**
     * Wires the control buttons. Outside demo mode each action becomes a one-character command
     * through BCom; in demo mode the same buttons drive AsyncTaskRunner or setPositionDemo.
     * Confirmation dialogs clear canAskPosition while they are open.
     */
    private void setupListener() {
        deviceControll_automaticManuellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater li = LayoutInflater.from(DeviceControlTabActivity.this);
                View subView = li.inflate(R.layout.custommanuel, null);


                setCanAskPosition(false);
                AlertDialog.Builder builder = new AlertDialog.Builder(DeviceControlTabActivity.this);
                builder.setView(subView);

                builder.setCancelable(false).setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Live mode sends 'c' and records it as lastControll, leaving the
                                // button state untouched here; demo mode flips the stored state
                                // directly.
                                if(!BluetoothCommunicationHelper.getInstance().isDemoMode) {
                                    BluetoothCommunication.getInstance(getApplicationContext()).makeChange("c",  DeviceControlTabActivity.this);
                                    BluetoothCommunicationHelper.getInstance().lastControll = "c";
                                }else{
                                    switchButtonState(!BluetoothCommunicationHelper.getInstance().isAutomaticManuell());
                                }
                                dialog.dismiss();
                            }
                        }).setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        setCanAskPosition(true);
                                    }
                                });
                AlertDialog alertD = builder.create();
                // In demo mode, switching back from the enabled state needs no confirmation: the
                // dialog is built but shown only in the other cases.
                if(BluetoothCommunicationHelper.getInstance().isAutomaticManuell() && BluetoothCommunicationHelper.getInstance().isDemoMode){
                    switchButtonState(!BluetoothCommunicationHelper.getInstance().isAutomaticManuell());
                } else {
                    alertD.show();
                }
            }
        });

        // Returning false lets the button's own touch handling continue. Live mode sends '-' on
        // press and '#' on release; other actions such as moves are only logged.
        deviceControll_downButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Demo mode starts a new runner on every touch event, press, move and release
                // alike; AsyncTask instances use the serial executor by default, so extra runners
                // wait behind the looping one.
                if(BluetoothCommunicationHelper.getInstance().isDemoMode) {
                    plusMinus = "minus";
                    runner = new AsyncTaskRunner();
                    runner.execute("start");

                }else{
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    setCanAskPosition(true);
                    BCom.makeChange("-", DeviceControlTabActivity.this);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    setCanAskPosition(true);
                    BCom.makeChange("#", DeviceControlTabActivity.this);
                }
                Log.i("TOUCHEVENT", "" + motionEvent.getAction());
                }
                return false;
            }
        });
        // In demo mode cancel(true) interrupts the runner's sleep, which it catches and carries
        // on; the loop ends on its next check because plusMinus becomes 'stop'. Live mode sends
        // '#'.
        deviceControll_stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(BluetoothCommunicationHelper.getInstance().isDemoMode) {
                    if (runner != null) {
                        runner.cancel(true);
                        if (runner.isCancelled()) {
                            Log.i("RUNNER", "Runner :" + runner.isCancelled());
                        } else {
                            Log.i("RUNNER", "Runner :" + runner.isCancelled());
                        }
                    }
                    plusMinus = "stop";
                }else{
                    setCanAskPosition(true);
                    BCom.makeChange("#", DeviceControlTabActivity.this);

                }
            }
        });
        // Mirror of the down button: '+' on press, '#' on release, and 'plus' for the demo runner.
        deviceControll_upButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(BluetoothCommunicationHelper.getInstance().isDemoMode){
                    plusMinus = "plus";
                    runner = new AsyncTaskRunner();
                    runner.execute("start");

                }else{
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    setCanAskPosition(true);
                    BCom.makeChange("+", DeviceControlTabActivity.this);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    setCanAskPosition(true);
                    BCom.makeChange("#", DeviceControlTabActivity.this);
                }
                Log.i("TOUCHEVENT", "" + motionEvent.getAction());
                }
                return false;
            }
        });
        // Asks for a target percentage. Cancel resumes position requests; the OK handler does not
        // touch canAskPosition.
        deviceControll_percentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater li = LayoutInflater.from(DeviceControlTabActivity.this);
                View subView = li.inflate(R.layout.custompercent, null);


                setCanAskPosition(false);
                AlertDialog.Builder builder = new AlertDialog.Builder(DeviceControlTabActivity.this);
                builder.setView(subView);
                final EditText userInput = subView.findViewById(R.id.editTextDialogUserInput);
                builder.setCancelable(false).setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if(!BluetoothCommunicationHelper.getInstance().isDemoMode) {
                                    // Live mode hands the raw text to the helper's percent field
                                    // and sends 't'; no parsing or range check happens here.
                                    BluetoothCommunicationHelper.getInstance().percent = userInput.getText().toString();
                                    BCom.makeChange("t", DeviceControlTabActivity.this);
                                }else{
                                    // Demo input must parse as a double; empty or non-numeric
                                    // text leaves the position as it is.
                                    try {
                                        // Demo accepts any number: 150 maps to 42.45 - 10.47 =
                                        // 31.98 % of the height, above the 100 % mark.
                                        setPositionDemo(Double.parseDouble(userInput.getText().toString()));
                                        BluetoothCommunicationHelper.getInstance().setPosition(userInput.getText().toString());
                                        positionLabel.setText(userInput.getText().toString() + " %");
                                    } catch (NumberFormatException e) {
                                    }
                                }
                            }
                        })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        setCanAskPosition(true);
                                    }
                                });
                AlertDialog alertD = builder.create();
                alertD.show();
            }
        });
        // A confirmed initialisation sends 'z' in both modes; only Cancel sets canAskPosition
        // again.
        deviceControll_initialisierenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater li = LayoutInflater.from(DeviceControlTabActivity.this);
                View subView = li.inflate(R.layout.custominitialisieren, null);

                setCanAskPosition(false);
                AlertDialog.Builder builder = new AlertDialog.Builder(DeviceControlTabActivity.this);
                builder.setView(subView);
                builder.setCancelable(false).setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                BCom.makeChange("z", DeviceControlTabActivity.this);
                            }
                        })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        setCanAskPosition(true);
                                    }
                                });
                AlertDialog alertD = builder.create();
                alertD.show();
            }
        });
    }
    /**
     * Stores the flag on the helper singleton shared across screens; dialogs clear it while open,
     * onPause clears it, and onResume and switchButtonState set it.
     */
    public void setCanAskPosition(boolean canAskPosition) {
        BluetoothCommunicationHelper.getInstance().canAskPosition = canAskPosition;
    }
    /**
     * true enables the up, down, stop, percent and initialise controls with a black tint and shows
     * the manuel string on the toggle; false disables them with the primary dark tint and shows
     * automatic. The toggle itself stays enabled. The stored flag changes at once on the calling
     * thread, while the view updates are posted to the main looper so callers on other threads are
     * allowed.
     */
    public void switchButtonState(boolean state) {
        BluetoothCommunicationHelper.getInstance().setAutomaticManuell(state);
        Handler handler = new Handler(getApplicationContext().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(state) {
                    deviceControll_automaticManuellButton.setText(getResources().getString(R.string.manuel));
                    deviceControll_downButton.setColorFilter(Color.BLACK);
                    deviceControll_upButton.setColorFilter(Color.BLACK);
                }else{
                    deviceControll_automaticManuellButton.setText(getResources().getString(R.string.automatic));
                    deviceControll_downButton.setColorFilter(getColor(R.color.colorPrimaryDark));
                    deviceControll_upButton.setColorFilter(getColor(R.color.colorPrimaryDark));
                }
                deviceControll_upButton.setEnabled(state);
                deviceControll_downButton.setEnabled(state);
                deviceControll_stopButton.setEnabled(state);
                deviceControll_percentButton.setEnabled(state);
                deviceControll_initialisierenButton.setEnabled(state);
                setCanAskPosition(true);
            }
        });
    }
    private void clearUI() {

    }
    @Override
    protected void onPause() {
        super.onPause();
        setCanAskPosition(false);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    public void updateConnectionState(int i){
        runOnUiThread(new Runnable() {
           @Override
           public void run() {
           }
        });
    }
    /**
     * Keeps the menu in menuu for the Connected and Disconnected handlers. When the helper already
     * reports a connection, the status item gets the connected icon and is disabled so it cannot
     * be tapped.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menuu = menu;
        getMenuInflater().inflate(R.menu.controll_info_menu, menu);
        menu.findItem(R.id.menu_info_status).setVisible(true);
        if(BluetoothCommunicationHelper.getInstance().isConnected()){
            menu.findItem(R.id.menu_info_status).setIcon(getApplicationContext().getDrawable(R.drawable.icon_bluetoothconnected_kopie));
            menu.findItem(R.id.menu_info_status).setVisible(true);
            menu.findItem(R.id.menu_info_status).setEnabled(false);
        }
        return true;
    }
    /**
     * Home returns to ScanbleActivity with FLAG_ACTIVITY_CLEAR_TOP, so activities above an
     * existing scan screen in the task, this one included, are finished.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_info_controll:
                showInfoControll();
                return true;
            case android.R.id.home:
                Intent intent = new Intent(DeviceControlTabActivity.this, ScanbleActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Shows the custom_device_controll layout in a non-cancelable dialog with a single OK; unlike
     * the other dialogs it leaves canAskPosition alone.
     */
    private void showInfoControll(){
        LayoutInflater li = LayoutInflater.from(DeviceControlTabActivity.this);
        View subView = li.inflate(R.layout.custom_device_controll, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(DeviceControlTabActivity.this);
        builder.setView(subView);
        builder.setCancelable(false).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertD = builder.create();
        alertD.show();

    }
    /**
     * Sends '0' for any view that uses this activity as its click listener.
     */
    @Override
    public void onClick(View view) {
        BCom.makeChange("0", DeviceControlTabActivity.this);
    }
    /**
     * Opens DiagnoseTabActivity or DatenaustauschTabActivity without a transition. Returning false
     * keeps the tapped item unselected in the bar.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_dashboard:
                    if(!(BluetoothCommunicationHelper.getInstance().isDemoMode)) {
                        // In live mode the tab opens only for a bonded device; otherwise the tap does
                        // nothing.
                        if(BluetoothCommunicationHelper.getInstance().mConnectedBluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                            Intent intent = new Intent(DeviceControlTabActivity.this, DiagnoseTabActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                        }
                    }else{
                        Intent intent = new Intent(DeviceControlTabActivity.this, DiagnoseTabActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                    }
                    break;
                case R.id.navigation_notifications:
                    if(!(BluetoothCommunicationHelper.getInstance().isDemoMode)) {
                        // Same bond check as for the dashboard tab; mConnectedBluetoothDevice must
                        // be set in live mode.
                        if(BluetoothCommunicationHelper.getInstance().mConnectedBluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {

                            Intent intent = new Intent(DeviceControlTabActivity.this, DatenaustauschTabActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                        }
                    }else{

                        Intent intent = new Intent(DeviceControlTabActivity.this, DatenaustauschTabActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                    }
                    break;
            }
            return false;
        }

    };


    /**
     * Simulates movement in demo mode: every 1.2 s it reads the helper's position, steps it by 3
     * in the plusMinus direction and posts setPosition. The bound is checked before the step, so
     * 98 becomes 101 and 2 becomes -1. The loop returns only when plusMinus is neither 'plus' nor
     * 'minus'.
     */
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            while(true) {
                try {
                    Thread.sleep(1200);
                }catch (Exception e){
                }
                // The stored position must parse as a double; values this runner writes, such as
                // '53.0', do.
                double percent = Double.parseDouble(BluetoothCommunicationHelper.getInstance().getPosition());
                if(plusMinus.equals("plus")){
                    if(percent < 100) {

                        BluetoothCommunicationHelper.getInstance().setPosition("" + (percent + 3));

                        // Each step triggers a one-second animation, shorter than the 1.2 s step,
                        // so one move finishes before the next begins.
                        NotificationCenter.defaultCenter().postNotification("setPosition");


                    }
                }else if(plusMinus.equals("minus")){
                    if(percent > 0) {
                        BluetoothCommunicationHelper.getInstance().setPosition("" + (percent - 3));
                        NotificationCenter.defaultCenter().postNotification("setPosition");

                    }
                }else{
                    Log.e("Animation Demo-Modus" , "Undefinierter Zustand von weder plus noch minus");
                    return null;
                }
                isCancelled();
            }
        }


        @Override
        protected void onPostExecute(String s) {

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(String... text) {

        }
    }



}
