// Stand-in for the real actuator DEVICE: a valve actuator behind an HM-10 style Bluetooth LE
// serial module, played on Robolectric's Bluetooth shadows. It advertises its name and address to
// scans, is bonded, accepts the GATT connection, serves the serial service and answers every command
// of shared/PROTOCOL.md from its own state, read from stubs/actuator.properties (or -Dactuator=FILE).
// It knows nothing of the app's classes.
package standin;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The actuator. Its state is a set of properties (the keys of the file, e.g. {@code name},
 * {@code position}, {@code diagnose.102}, {@code typenschild.software}); commands change it.
 *
 * <p>For tests: {@link #get}/{@link #set} a state value, {@link #setSilent} to answer nothing,
 * {@link #commands()} for the commands received so far.
 */
public final class Actuator {

    public static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    static final String DIVIDER = "--- ===========================================";
    static final List<String> NAMEPLATE = List.of(
            "software", "hardware", "spannung", "pruefname", "pruefdatum", "pruefzeit",
            "seriennummer", "projektnummer", "adveinfahrend", "advausfahrend",
            "dichtschließschritte", "schließkrafteinfahrend", "schließkraftausfahrend",
            "failsafeposition", "splitrangelow", "splitrangehigh", "maxmotorstrom");
    static final List<String> TRENDS = List.of(
            "hubShort", "hubMid", "hubLong", "yinShort", "yinMid", "yinLong",
            "tempShort", "tempMid", "tempLong", "histoHub", "histoYin", "histoTemp");

    private static final int MAX_CHUNK = 20;              // bytes per notification
    private static final int STEP = 5;                    // percent per position poll
    private static final long ADVERTISING_INTERVAL_MS = 1000;
    private static final int RSSI = -60;

    private final Properties state = new Properties();
    private final List<String> commands = Collections.synchronizedList(new ArrayList<>());
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Application application = RuntimeEnvironment.getApplication();
    private final Runnable advertising = this::advertise;
    private BluetoothDevice device;
    private String motion = "";                           // "", "+", "-" or "t"
    private int target;                                   // where "t" moves to

    /** The actuator of -Dactuator=FILE, by default stubs/actuator.properties. */
    public static Actuator fromFile() {
        return new Actuator(Path.of(System.getProperty("actuator", "stubs/actuator.properties")));
    }

    public Actuator(Path file) {
        try (Reader reader = Files.newBufferedReader(file, UTF_8)) {
            state.load(reader);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read actuator state " + file.toAbsolutePath(), e);
        }
    }

    /** Comes into range: bonded to the phone, advertising. Bluetooth must be enabled. */
    public void start() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(get("address"));
        shadowOf(device).setName(get("name"));
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        shadowOf(adapter).setBondedDevices(Set.of(device));
        advertise();
    }

    public BluetoothDevice device() {
        return device;
    }

    public String get(String key) {
        return state.getProperty(key);
    }

    public synchronized void set(String key, String value) {
        state.setProperty(key, value);
    }

    /** A silent actuator still takes (records, carries out) commands but sends no answer at all. */
    public void setSilent(boolean silent) {
        set("silent", String.valueOf(silent));
    }

    /** Every command received so far, without its "\r", oldest first. */
    public List<String> commands() {
        synchronized (commands) {
            return new ArrayList<>(commands);
        }
    }

    // ---- advertising ------------------------------------------------------------------------

    /** Shows the advertisement to every running scan, now and every second (an HM-10 advertises). */
    private void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner != null) {
            ScanResult result = scanResult();
            ShadowBluetoothLeScanner shadow = shadowOf(scanner);
            // startScan replays the stored results at once: keep exactly the current one there
            Set<ScanResult> stored = ReflectionHelpers.getField(shadow, "scanResults");
            stored.clear();
            shadow.addScanResult(result);
            for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadow.getActiveScans())) {
                ScanCallback callback = scan.scanCallback();
                if (callback != null && matches(scan.scanFilters(), result)) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
            for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                callback.onLeScan(device, RSSI, result.getScanRecord().getBytes());
            }
        }
        main.removeCallbacks(advertising);
        main.postDelayed(advertising, ADVERTISING_INTERVAL_MS);
    }

    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        return filters.isEmpty() || filters.stream().anyMatch(filter -> filter.matches(result));
    }

    private ScanResult scanResult() {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.writeBytes(new byte[] {2, ScanRecord.DATA_TYPE_FLAGS, 0x06});
        record.writeBytes(new byte[] {3, ScanRecord.DATA_TYPE_SERVICE_UUIDS_16_BIT_COMPLETE,
                (byte) 0xE0, (byte) 0xFF});                                   // service 0xFFE0
        byte[] name = get("name").getBytes(UTF_8);
        record.write(name.length + 1);
        record.write(ScanRecord.DATA_TYPE_LOCAL_NAME_COMPLETE);
        record.writeBytes(name);
        return new ScanResult(device, ScanRecord.parseFromBytes(record.toByteArray()), RSSI,
                SystemClock.elapsedRealtimeNanos());
    }

    // ---- connection -------------------------------------------------------------------------

    /** Runs inside the app's connectGatt: takes over the GATT's callback, serves the service. */
    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        Link link = new Link(gatt, shadow.getGattCallback());
        shadow.setGattCallback(link);
        shadow.addDiscoverableService(link.characteristic.getService());
        shadow.allowCharacteristicNotification(link.characteristic);
        shadow.notifyConnection(get("address"));
    }

    /**
     * One GATT connection. The shadow calls this callback synchronously; it hands every event on to
     * the app's callback through the main looper, and treats each write as received serial bytes.
     */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic characteristic;
        final StringBuilder received = new StringBuilder();
        String login = "";                                // "", "DIAG" or "REMOTE"

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
            BluetoothGattService service =
                    new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(characteristic);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            synchronized (Actuator.this) {
                login = "";
                received.setLength(0);
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    motion = "";
                }
            }
            main.post(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            main.post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            main.post(() -> app.onDescriptorWrite(g, descriptor, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            main.post(() -> app.onMtuChanged(g, mtu, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue();
            main.post(() -> app.onCharacteristicRead(g, c, value, status));
        }

        /** Called inside the app's writeCharacteristic, on the app's thread. */
        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (RuntimeEnvironment.getApplication() != application) {
                return;            // a thread left over from an earlier test in this JVM
            }
            byte[] value = c.getValue();
            main.post(() -> app.onCharacteristicWrite(g, c, status));
            if (value != null) {
                receive(new String(value, UTF_8));
            }
        }

        private void receive(String text) {
            synchronized (Actuator.this) {
                received.append(text);
                int end;
                while ((end = received.indexOf("\r")) >= 0) {
                    String command = received.substring(0, end).replace("\n", "");
                    received.delete(0, end + 1);
                    String answer = answer(this, command);
                    if (!Boolean.parseBoolean(get("silent"))) {
                        send(answer);
                    }
                }
            }
        }

        /** The answer as notifications of at most 20 bytes, each cut at a character boundary. */
        private void send(String answer) {
            String text = answer + "\r\nEND\r\n";
            int start = 0;
            while (start < text.length()) {
                int end = start;
                int bytes = 0;
                while (end < text.length()) {
                    int size = text.substring(end, end + 1).getBytes(UTF_8).length;
                    if (bytes + size > MAX_CHUNK) {
                        break;
                    }
                    bytes += size;
                    end++;
                }
                byte[] chunk = text.substring(start, end).getBytes(UTF_8);
                start = end;
                main.post(() -> {
                    // as the framework does: set the value, then the API 33 callback (whose
                    // default implementation calls the older two-argument one)
                    characteristic.setValue(chunk);
                    app.onCharacteristicChanged(gatt, characteristic, chunk);
                });
            }
        }
    }

    // ---- commands ---------------------------------------------------------------------------

    /** The answer to one command, without the closing END line. */
    private synchronized String answer(Link link, String command) {
        commands.add(command);
        if (command.startsWith("AT+NAME")) {
            return rename(command.substring(7));
        }
        if (command.startsWith("AT+PASS")) {
            return pairingPin(command.substring(7));
        }
        if (command.isEmpty()) {
            return "ERR";
        }
        char code = command.charAt(0);
        String argument = command.substring(1);
        if ("irfk".indexOf(code) >= 0 && link.login.isEmpty()
                || "+-#tzc".indexOf(code) >= 0 && !link.login.equals("REMOTE")) {
            return "LOGIN";
        }
        if ("0ih.+-#zc".indexOf(code) >= 0 && !argument.isEmpty()) {
            return "ERR";
        }
        switch (code) {
            case '0': return nameplate();
            case 'i': return diagnoseData();
            case 'h': return conditionMonitoring();
            case '.': return position();
            case '+':
            case '-': motion = String.valueOf(code); return "OK";
            case '#': motion = ""; return "OK";
            case 't': return moveTo(argument);
            case 'z': return "OK";
            case 'c': set("mode", "1".equals(get("mode")) ? "0" : "1"); return "M=" + get("mode");
            case 'p': return login(link, argument);
            case 'r': return splitRange(argument);
            case 'f': return failSafe(argument);
            case 'k': return specialFunctions(argument);
            default: return "ERR";
        }
    }

    private String nameplate() {
        List<String> lines = new ArrayList<>();
        for (String key : NAMEPLATE) {
            lines.add(key + "=" + get("typenschild." + key));
        }
        return String.join("\r\n", lines);
    }

    private String diagnoseData() {
        List<String> lines = new ArrayList<>(List.of("Diagnosedaten Antrieb", DIVIDER));
        state.stringPropertyNames().stream()
                .filter(key -> key.startsWith("diagnose."))
                .map(key -> key.substring(9))
                .sorted((a, b) -> Integer.compare(Integer.parseInt(a), Integer.parseInt(b)))
                .forEach(key -> lines.add(key + "=" + get("diagnose." + key)));
        return String.join("\r\n", lines);
    }

    private String conditionMonitoring() {
        List<String> lines = new ArrayList<>(List.of("Condition Monitoring Antrieb", DIVIDER));
        lines.add("auslesezeit=" + get("monitoring.auslesezeit"));
        for (String event : get("monitoring.events").split(";")) {
            if (!event.isBlank()) {
                lines.add("event=" + event.trim());
            }
        }
        for (String key : TRENDS) {
            lines.add(key + "=" + get("monitoring." + key));
        }
        return String.join("\r\n", lines);
    }

    /** The answer to the poll "."; a running movement goes one step further first. */
    private String position() {
        int position = Integer.parseInt(get("position"));
        if (motion.equals("+")) {
            position = Math.min(100, position + STEP);
        } else if (motion.equals("-")) {
            position = Math.max(0, position - STEP);
        } else if (motion.equals("t")) {
            position += Math.max(-STEP, Math.min(STEP, target - position));
        }
        if (position == 0 || position == 100 || motion.equals("t") && position == target) {
            motion = "";
        }
        set("position", String.valueOf(position));
        return "P=" + position + "\r\nM=" + get("mode");
    }

    private String moveTo(String percent) {
        Double value = number(percent);
        if (value == null) {
            return "ERR";
        }
        target = (int) Math.round(Math.max(0, Math.min(100, value)));
        motion = "t";
        return "OK";
    }

    private String login(Link link, String pin) {
        if (pin.equals(get("pin.diagnose"))) {
            link.login = "DIAG";
        } else if (pin.equals(get("pin.remote"))) {
            link.login = "REMOTE";
        } else {
            return "FAIL";
        }
        return link.login;
    }

    /** "r<upper>,<lower>": keys 16 and 15. */
    private String splitRange(String argument) {
        String[] values = argument.split(",", -1);
        if (values.length != 2 || number(values[0]) == null || number(values[1]) == null) {
            return "ERR";
        }
        set("diagnose.16", values[0].trim());
        set("diagnose.15", values[1].trim());
        return diagnoseData();
    }

    /** "f<n>": key 13, n a whole number from 0 to 102. */
    private String failSafe(String argument) {
        Double value = number(argument);
        if (value == null || value != Math.rint(value) || value < 0 || value > 102) {
            return "ERR";
        }
        set("diagnose.13", String.valueOf(value.intValue()));
        return "OK";
    }

    /** "k<n>": key 33, the special-function bits as hex + "H". */
    private String specialFunctions(String argument) {
        Double value = number(argument);
        if (value == null || value != Math.rint(value) || value < 0 || value > 255) {
            return "ERR";
        }
        set("diagnose.33", String.format("%02XH", value.intValue()));
        return diagnoseData();
    }

    private String rename(String name) {
        if (name.isEmpty()) {
            return "ERR";
        }
        set("name", name);
        shadowOf(device).setName(name);
        main.post(advertising);
        return "OK+Set:" + name;
    }

    private String pairingPin(String pin) {
        if (pin.isEmpty()) {
            return "ERR";
        }
        set("pin.pairing", pin);
        return "OK+Set:" + pin;
    }

    private static Double number(String text) {
        try {
            return Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
