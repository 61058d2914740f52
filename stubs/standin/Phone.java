// Stand-in for the Android HOST: a user with a phone. Under Robolectric it switches Bluetooth on,
// brings the actuator stand-in into range, launches the app's launcher activity and then taps,
// types, waits and reads the screen like a person would, keeping the activity back stack itself.
// Used by the start command (AppHost) and by tests. It knows the app only through its manifest
// and its resources (ids by name), never through its classes.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone and its user. Every action ends with the main looper idle and the app's own
 * startActivity / finish calls carried out on the back stack.
 *
 * <p>Views are named by resource entry name ("RechtlichesWeiterButton") or by visible text
 * ("Weiter"); a name that is both is taken as the id.
 */
public final class Phone {

    private static final long SLICE_MS = 100;
    private static final String PERMISSION_DIALOG = "android.content.pm.action.REQUEST_PERMISSIONS";

    private final Actuator actuator;
    private final Application application = RuntimeEnvironment.getApplication();
    private final String packageName = application.getPackageName();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<String> notes = new ArrayList<>();
    private Intent outgoing;
    private Intent outgoingBefore;
    private int toastsBefore;
    private final List<ShadowActivity.PermissionsRequest> answered = new ArrayList<>();

    /** A phone next to the actuator of -Dactuator=FILE (default stubs/actuator.properties). */
    public Phone() {
        this(Actuator.fromFile());
    }

    public Phone(Actuator actuator) {
        this.actuator = actuator;
    }

    public Actuator actuator() {
        return actuator;
    }

    /** Bluetooth on, storage mounted, the actuator in range, then the app started from its launcher icon. */
    public void start() {
        beginStep();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        actuator.start();
        System.setProperty("robolectric.bindRealServices", "true");
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch == null) {
            throw new IllegalStateException("the manifest names no launcher activity for " + packageName);
        }
        launch(launch);
        settle();
    }

    // ---- the user's actions ----------------------------------------------------------------

    /** Taps a view (by id or text), a list row (by its text) or a bottom navigation item. */
    public void click(String idOrText) {
        beginStep();
        View view = find(idOrText);
        if (view == null) {
            clickRow(idOrText);
        } else if (touchable(view)) {
            View row = rowOf(view);
            if (row != null) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            } else {
                // A tap is a performClick on the target without any MotionEvent, so an
                // OnTouchListener on the view never sees it. On Android a finger sends ACTION_DOWN
                // and ACTION_UP first, and a listener that consumes them keeps the click from
                // happening.
                clickableOf(view).performClick();
            }
        }
        settle();
    }

    /** Puts a finger down on a view (MotionEvent ACTION_DOWN). */
    public void press(String id) {
        touch(id, MotionEvent.ACTION_DOWN);
    }

    /** Lifts the finger from a view (MotionEvent ACTION_UP). */
    public void release(String id) {
        touch(id, MotionEvent.ACTION_UP);
    }

    /** Types into a text field of the screen or of the shown dialog, replacing its text. */
    public void type(String id, String text) {
        beginStep();
        View view = require(id);
        if (!(view instanceof EditText)) {
            throw new IllegalArgumentException("'" + id + "' is no text field\n" + screen());
        }
        if (touchable(view)) {
            // The whole text is set in one setText call, not through the keyboard's edits, so a
            // TextWatcher sees one change of the entire text.
            view.requestFocus();
            ((EditText) view).setText(text);
        }
        settle();
    }

    /** The positive button of the shown dialog. */
    public void ok() {
        dialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    /** The negative button of the shown dialog. */
    public void cancel() {
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
    }

    /** An options menu item of the action bar, by resource entry name. */
    public void menu(String id) {
        beginStep();
        selectMenuItem(idOf(id));
        settle();
    }

    /** The action bar's Up arrow. */
    public void up() {
        beginStep();
        if (!hasUpArrow(current())) {
            notes.add("no Up arrow on this screen: nothing happens");
        } else {
            selectMenuItem(android.R.id.home);
        }
        settle();
    }

    /** The system Back button. */
    public void back() {
        beginStep();
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            current().onBackPressed();
        }
        settle();
    }

    /** Lets time pass: the main looper's clock and real time (for the app's own threads) together. */
    public void waitSeconds(double seconds) {
        beginStep();
        long slices = Math.max(1, Math.round(seconds * 1000 / SLICE_MS));
        for (long i = 0; i < slices; i++) {
            try {
                Thread.sleep(SLICE_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SLICE_MS));
            settle();
        }
    }

    /** Answers the last permission request as a user tapping Allow. */
    public void allow() {
        answerPermission(true);
    }

    /** Answers the last permission request as a user tapping Deny; from then on Android tells the app to explain. */
    public void deny() {
        answerPermission(false);
    }

    private void answerPermission(boolean allow) {
        beginStep();
        Activity activity = current();
        ShadowActivity.PermissionsRequest request = pendingPermission();
        if (request == null) {
            throw new IllegalStateException("no permission request to answer\n" + screen());
        }
        answered.add(request);
        if (allow) {
            // All requested permissions are granted or denied together with one answer. Android
            // asks about each permission group in turn and lets the user answer each one
            // separately.
            shadowOf(application).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(application).denyPermissions(request.requestedPermissions);
            for (String permission : request.requestedPermissions) {
                // The rationale flag stays true however often the user denies. Since Android 11, a
                // second denial makes shouldShowRequestPermissionRationale false again, and the
                // system no longer shows the dialog.
                shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
            }
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
    }

    /** A PNG of the screen: the activity's window and a shown dialog over it. */
    public void shot(String file) {
        View decor = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f,
                    (decor.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        Path path = Path.of(file);
        try {
            if (path.getParent() != null) {
                Files.createDirectories(path.getParent());
            }
            try (OutputStream out = Files.newOutputStream(path)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- what the user sees ----------------------------------------------------------------

    /** The resumed activity (null once the app has closed its last one). */
    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The last intent that left the app (a chooser, ACTION_VIEW, ACTION_SEND ...), or null. */
    public Intent outgoing() {
        return outgoing;
    }

    /**
     * The screen as text: the resumed activity, its title and shown views, a shown dialog, a
     * pending permission request, and what the last action brought: toasts, notes, an intent that
     * left the app.
     */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity activity = current();
        if (activity == null) {
            out.append("screen: (the app has no activity left: home screen)\n");
        } else {
            String name = activity.getClass().getName();
            out.append("screen: ").append(name.startsWith(packageName + ".")
                    ? name.substring(packageName.length() + 1) : name).append('\n');
            out.append("title: ").append(title(activity)).append('\n');
            if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) {
                out.append("(the window ignores touches)\n");
            }
            describe(activity.getWindow().getDecorView(), out);
            Dialog dialog = dialog();
            if (dialog != null) {
                out.append("dialog:\n");
                describe(dialog.getWindow().getDecorView(), out);
            }
            ShadowActivity.PermissionsRequest request = pendingPermission();
            if (request != null) {
                out.append("permission asked: ").append(String.join(", ", request.requestedPermissions))
                        .append(" (allow / deny)\n");
            }
        }
        List<Toast> toasts = shadowOf(application).getShownToasts();
        for (Toast toast : toasts.subList(Math.min(toastsBefore, toasts.size()), toasts.size())) {
            out.append("toast: ").append((Object) ReflectionHelpers.getField(shadowOf(toast), "text"))
                    .append('\n');
        }
        for (String note : notes) {
            out.append("note: ").append(note).append('\n');
        }
        if (outgoing != outgoingBefore) {
            out.append("left the app: ").append(describe(outgoing)).append('\n');
        }
        return out.toString();
    }

    // ---- back stack ------------------------------------------------------------------------

    private void beginStep() {
        notes.clear();
        outgoingBefore = outgoing;
        toastsBefore = shadowOf(application).getShownToasts().size();
    }

    /** Idles the main looper and carries out the app's startActivity and finish calls. */
    private void settle() {
        // Gives up after 100 rounds in which activities keep starting or finishing. Android sets
        // no such limit.
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    remove(i);
                    changed = true;
                }
            }
            Intent intent;
            while ((intent = shadowOf(application).getNextStartedActivity()) != null) {
                open(intent);
                changed = true;
            }
            if (!changed) {
                return;
            }
        }
        throw new IllegalStateException("the app keeps starting or finishing activities");
    }

    private void open(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = application.getPackageManager().resolveActivity(intent, 0);
            if (info != null) {
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        if (PERMISSION_DIALOG.equals(intent.getAction())) {
            // The system permission screen is never opened as an activity, so the app's activity
            // stays resumed while the request is pending. On Android it is paused under the
            // permission dialog until the user answers.
            return;                                     // the system's dialog: see allow()
        }
        if (component != null && component.getPackageName().equals(packageName)) {
            launch(new Intent(intent).setComponent(component));
        } else {
            // An intent for another app is only recorded: no activity opens and the app's activity
            // is neither paused nor stopped, unlike on Android. An implicit intent that nothing
            // resolves lands here too, where Android's startActivity throws
            // ActivityNotFoundException.
            outgoing = intent;
        }
    }

    private void launch(Intent intent) {
        String className = intent.getComponent().getClassName();
        ActivityInfo info;
        try {
            info = application.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("ActivityNotFoundException: " + className
                    + " is not declared in AndroidManifest.xml");
        }
        // FLAG_ACTIVITY_CLEAR_TOP: the activities above the found one go; a standard one started
        // without FLAG_ACTIVITY_SINGLE_TOP goes too and a new instance takes its place
        int cleared = stack.size();
        // Only FLAG_ACTIVITY_CLEAR_TOP changes where an activity goes. A singleTop activity
        // already on top still gets a new instance, unlike on Android, which calls onNewIntent on
        // it. FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TASK have no effect, since there is
        // one stack and no tasks.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass().getName().equals(className)) {
                    if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                            || info.launchMode != ActivityInfo.LAUNCH_MULTIPLE) {
                        bringBack(i, intent);
                        return;
                    }
                    cleared = i;
                    break;
                }
            }
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(className).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no class " + className, e);
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        List<ActivityController<? extends Activity>> gone = new ArrayList<>(stack.subList(cleared, stack.size()));
        for (ActivityController<? extends Activity> controller : gone) {
            controller.get().finish();
        }
        if (below != null) {
            below.topActivityResumed(false).pause();
        }
        stack.subList(cleared, stack.size()).clear();
        stack.add(Robolectric.buildActivity(type, intent).setup());
        if (below != null) {
            below.stop();
        }
        for (int i = gone.size() - 1; i >= 0; i--) {
            gone.get(i).destroy();
        }
    }

    /** FLAG_ACTIVITY_CLEAR_TOP: the activities above index go, the one there gets the intent. */
    private void bringBack(int index, Intent intent) {
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        ActivityController<? extends Activity> found = stack.get(index);
        top.topActivityResumed(false).pause();
        if (found == top) {
            found.newIntent(intent).resume().topActivityResumed(true);
            return;
        }
        List<ActivityController<? extends Activity>> above = new ArrayList<>(stack.subList(index + 1, stack.size()));
        stack.subList(index + 1, stack.size()).clear();
        found.restart().newIntent(intent).resume().topActivityResumed(true);
        top.stop();
        for (int i = above.size() - 1; i >= 0; i--) {
            above.get(i).destroy();
        }
    }

    /** Takes a finished activity off the stack; the one below comes back if it was on top. */
    private void remove(int index) {
        // No result is handed back: when an activity started with startActivityForResult finishes,
        // the one below is resumed without onActivityResult. Android delivers the result before
        // resuming it.
        ActivityController<? extends Activity> gone = stack.remove(index);
        boolean wasTop = index == stack.size();
        if (wasTop) {
            gone.topActivityResumed(false).pause();
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).restart().resume().topActivityResumed(true);
            }
        }
        gone.stop().destroy();
    }

    // ---- finding views ---------------------------------------------------------------------

    private View find(String idOrText) {
        Dialog dialog = dialog();
        List<View> roots = new ArrayList<>();
        if (dialog != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(current().getWindow().getDecorView());
        int id = idOf(idOrText);
        for (View root : roots) {
            View view = id == 0 ? null : root.findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        for (View root : roots) {
            for (View view : shownViews(root)) {
                if (view instanceof TextView && matches(((TextView) view).getText(), idOrText)) {
                    return view;
                }
            }
        }
        return null;
    }

    private View require(String idOrText) {
        View view = find(idOrText);
        if (view == null) {
            throw new IllegalArgumentException("no view '" + idOrText + "' on the screen\n" + screen());
        }
        return view;
    }

    private static boolean matches(CharSequence text, String wanted) {
        if (text == null) {
            return false;
        }
        String value = text.toString().trim();
        return value.equals(wanted) || Arrays.asList(value.split("\n")).contains(wanted);
    }

    private int idOf(String name) {
        int id = application.getResources().getIdentifier(name, "id", packageName);
        return id != 0 ? id : application.getResources().getIdentifier(name, "id", "android");
    }

    /** A list row whose texts (or item) match, taken from the adapter: it need not be laid out. */
    private void clickRow(String text) {
        for (View view : shownViews(current().getWindow().getDecorView())) {
            if (view instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view;
                Adapter adapter = list.getAdapter();
                for (int position = 0; adapter != null && position < adapter.getCount(); position++) {
                    View row = adapter.getView(position, null, list);
                    boolean hit = matches(String.valueOf(adapter.getItem(position)), text);
                    for (View child : allViews(row)) {
                        hit |= child instanceof TextView && matches(((TextView) child).getText(), text);
                    }
                    if (hit) {
                        if (touchable(list)) {
                            list.performItemClick(row, position, adapter.getItemId(position));
                        }
                        return;
                    }
                }
            }
        }
        throw new IllegalArgumentException("no view or row '" + text + "' on the screen\n" + screen());
    }

    private static View rowOf(View view) {
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.getParent() instanceof AdapterView) {
                return child;
            }
        }
        return null;
    }

    /** What a finger on this view taps: the view or its nearest clickable ancestor. */
    private static View clickableOf(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable()) {
                return v;
            }
        }
        return view;
    }

    /** False (and a note) when a real finger would do nothing: disabled view, untouchable window. */
    private boolean touchable(View view) {
        View target = clickableOf(view);
        if (!target.isEnabled()) {
            notes.add("'" + label(target) + "' is disabled: nothing happens");
            return false;
        }
        Activity activity = current();
        boolean inActivity = target.getRootView() == activity.getWindow().getDecorView();
        if (inActivity && dialog() != null) {
            notes.add("a dialog covers the screen: nothing happens");
            return false;
        }
        if (inActivity && (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) {
            notes.add("the window ignores touches (FLAG_NOT_TOUCHABLE): nothing happens");
            return false;
        }
        return true;
    }

    private void touch(String id, int action) {
        beginStep();
        View view = require(id);
        if (touchable(view)) {
            float x = view.getWidth() / 2f;
            float y = view.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            // The event goes straight to the view, not down from the window's root, so no parent
            // can intercept it. On Android a ViewGroup's onInterceptTouchEvent sees the touch
            // first and can take it.
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
    }

    // ---- dialogs, menus, permissions -------------------------------------------------------

    /** The dialog shown over the resumed activity, if any. */
    private Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            Activity owner = activityOf(dialog.getContext());
            if (dialog.isShowing() && (owner == null || owner == current())) {
                return dialog;
            }
        }
        return null;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void dialogButton(int which) {
        beginStep();
        Dialog dialog = dialog();
        if (dialog == null) {
            throw new IllegalStateException("no dialog is shown\n" + screen());
        }
        View button;
        try {
            Method getButton = dialog.getClass().getMethod("getButton", int.class);
            button = (View) getButton.invoke(dialog, which);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(dialog.getClass().getName() + " has no buttons", e);
        }
        if (button == null || !button.isShown()) {
            throw new IllegalStateException("the dialog has no such button\n" + screen());
        }
        button.performClick();
        settle();
    }

    /** Taps an item of the action bar's menu (the toolbar's own menu where there is one). */
    private void selectMenuItem(int id) {
        Activity activity = current();
        Menu menu = toolbarMenu(activity.getWindow().getDecorView());
        MenuItem item = menu == null ? null : menu.findItem(id);
        if (id == android.R.id.home || menu == null) {
            shadowOf(activity).clickMenuItem(id);
        } else if (item == null) {
            throw new IllegalArgumentException("no menu item '" + entryName(id) + "'\n" + screen());
        } else if (!item.isVisible() || !item.isEnabled()) {
            notes.add("menu item '" + item.getTitle() + "' is hidden or disabled: nothing happens");
        } else {
            activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        }
    }

    private static Menu toolbarMenu(View root) {
        for (View view : allViews(root)) {
            if (view.getClass().getSimpleName().equals("Toolbar")) {
                try {
                    return (Menu) view.getClass().getMethod("getMenu").invoke(view);
                } catch (ReflectiveOperationException e) {
                    return null;
                }
            }
        }
        return null;
    }

    private static boolean hasUpArrow(Activity activity) {
        try {
            Object bar = activity.getClass().getMethod("getSupportActionBar").invoke(activity);
            if (bar != null) {
                int options = (int) bar.getClass().getMethod("getDisplayOptions").invoke(bar);
                return (options & android.app.ActionBar.DISPLAY_HOME_AS_UP) != 0;
            }
        } catch (ReflectiveOperationException e) {
            // not an AppCompatActivity: look at the framework action bar
        }
        return activity.getActionBar() != null
                && (activity.getActionBar().getDisplayOptions() & android.app.ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    private ShadowActivity.PermissionsRequest pendingPermission() {
        Activity activity = current();
        ShadowActivity.PermissionsRequest request =
                activity == null ? null : shadowOf(activity).getLastRequestedPermission();
        return answered.contains(request) ? null : request;
    }

    // ---- text dump -------------------------------------------------------------------------

    private static String title(Activity activity) {
        try {
            Object bar = activity.getClass().getMethod("getSupportActionBar").invoke(activity);
            if (bar != null) {
                return String.valueOf(bar.getClass().getMethod("getTitle").invoke(bar));
            }
        } catch (ReflectiveOperationException e) {
            // not an AppCompatActivity
        }
        return String.valueOf(activity.getTitle());
    }

    /**
     * One line per shown view that has text or can be tapped, top to bottom, left to right; a tap
     * target's id in brackets (for a label, the id of the item it belongs to).
     */
    private void describe(View root, StringBuilder out) {
        for (View view : shownViews(root)) {
            View target = clickableOf(view);
            boolean interactive = target.isClickable() && rowOf(view) == null || view instanceof EditText;
            String id = interactive && target.getId() > 0 ? entryName(target.getId()) : null;
            String text = view instanceof TextView ? ((TextView) view).getText().toString().trim() : "";
            StringBuilder line = new StringBuilder("  ");
            if (id != null) {
                line.append('[').append(id).append("] ");
            }
            if (view instanceof AdapterView) {
                String list = view.getId() > 0 ? entryName(view.getId()) : null;
                line.setLength(2);
                line.append(list == null ? "" : "[" + list + "] ").append(view.getClass().getSimpleName())
                        .append(" (rows: ").append(((AdapterView<?>) view).getCount()).append(')');
            } else if (!text.isEmpty() || view instanceof EditText || view instanceof CompoundButton) {
                line.append('"').append(text.replace("\n", " / ")).append('"');
                CharSequence hint = ((TextView) view).getHint();
                if (view instanceof EditText && text.isEmpty() && hint != null) {
                    line.append(" (hint: ").append(hint).append(')');
                }
                if (view instanceof CompoundButton) {
                    line.append(((CompoundButton) view).isChecked() ? " [on]" : " [off]");
                }
            } else if (view instanceof ProgressBar) {
                line.append("ProgressBar (spinning)");
            } else if (view == target && id != null && !hasTextChild(view)) {
                line.append(view.getClass().getSimpleName());
                if (view.getContentDescription() != null) {
                    line.append(" \"").append(view.getContentDescription()).append('"');
                }
            } else {
                continue;
            }
            if (!target.isEnabled() || !view.isEnabled()) {
                line.append(" (disabled)");
            }
            out.append(line).append('\n');
        }
    }

    private String entryName(int id) {
        try {
            return application.getResources().getResourceEntryName(id);
        } catch (android.content.res.Resources.NotFoundException e) {
            return null;
        }
    }

    private static boolean hasTextChild(View view) {
        for (View child : allViews(view)) {
            if (child != view && child instanceof TextView && child.isShown()
                    && ((TextView) child).getText().length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The shown views under root in reading order: each group's children line by line (children
     * side by side form a line), top to bottom, each line left to right, each child followed by
     * its own views.
     */
    private static List<View> shownViews(View root) {
        List<View> views = new ArrayList<>();
        addShown(root, views);
        return views;
    }

    private static void addShown(View view, List<View> views) {
        if (!view.isShown()) {
            return;
        }
        views.add(view);
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        List<View> children = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            children.add(group.getChildAt(i));
        }
        children.sort(Comparator.comparingInt(View::getTop));
        int start = 0;
        while (start < children.size()) {
            int end = start + 1;
            int bottom = children.get(start).getBottom();
            while (end < children.size() && children.get(end).getTop() < bottom) {
                bottom = Math.max(bottom, children.get(end).getBottom());
                end++;
            }
            List<View> line = new ArrayList<>(children.subList(start, end));
            line.sort(Comparator.comparingInt(View::getLeft));
            for (View child : line) {
                addShown(child, views);
            }
            start = end;
        }
    }

    private static List<View> allViews(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) views.get(i);
                for (int c = 0; c < group.getChildCount(); c++) {
                    views.add(group.getChildAt(c));
                }
            }
        }
        return views;
    }

    private String label(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText().toString();
        }
        String id = view.getId() > 0 ? entryName(view.getId()) : null;
        return id != null ? id : view.getClass().getSimpleName();
    }

    private static String describe(Intent intent) {
        StringBuilder out = new StringBuilder();
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            out.append("chooser \"").append(intent.getCharSequenceExtra(Intent.EXTRA_TITLE)).append("\" for ");
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (inner != null) {
                intent = inner;
            }
        }
        out.append(intent.getAction());
        if (intent.getType() != null) {
            out.append(" type=").append(intent.getType());
        }
        if (intent.getData() != null) {
            out.append(" data=").append(intent.getData());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : new java.util.TreeSet<>(extras.keySet())) {
                Object value = extras.get(key);
                String text = value instanceof Object[] ? Arrays.toString((Object[]) value) : String.valueOf(value);
                out.append("\n  ").append(key.replace("android.intent.extra.", "EXTRA_")).append('=').append(text);
            }
        }
        return out.toString();
    }
}
