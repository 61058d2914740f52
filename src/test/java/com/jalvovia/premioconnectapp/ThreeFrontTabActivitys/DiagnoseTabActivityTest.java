/*
 * Robolectric tests of the diagnose tab. After connecting and logging in with the diagnose PIN,
 * each of five buttons must open its screen and Back must return to the tab; then the toolbar's
 * status icon and info dialog are checked. In demo mode only the status icon is checked.
 */
package com.jalvovia.premioconnectapp.ThreeFrontTabActivitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;

import com.jalvovia.premioconnectapp.AppTestBase;
import com.jalvovia.premioconnectapp.DiagnoseActivitys.ConditionMonitoringActivitys.StatistikActivity;
import com.jalvovia.premioconnectapp.DiagnoseActivitys.EinausgaengeActivity;
import com.jalvovia.premioconnectapp.DiagnoseActivitys.EinstellungenActivity;
import com.jalvovia.premioconnectapp.DiagnoseActivitys.StatusmeldungenActivity;
import com.jalvovia.premioconnectapp.DiagnoseActivitys.TypenschildActivity;
import com.jalvovia.premioconnectapp.R;

import org.junit.Test;

import java.util.Map;

public class DiagnoseTabActivityTest extends AppTestBase {

    @Test
    public void fiveButtonsOpenTheDiagnoseScreensBesideInfoAndConnectedIcon() {
        connect();
        login(actuator.get("pin.diagnose"));
        phone.click("navigation_dashboard");
        // Map.of has no fixed iteration order, so every pass returns to the tab and asserts it,
        // keeping each button's check independent of the others.
        Map<String, Class<? extends Activity>> screens = Map.of(
                "testdiagnose", TypenschildActivity.class,
                "einausgängeButton", EinausgaengeActivity.class,
                "einstellungenButton", EinstellungenActivity.class,
                "statusmeldungenButton", StatusmeldungenActivity.class,
                "statistikButton", StatistikActivity.class);
        screens.forEach((button, screen) -> {
            phone.click(button);
            assertScreen(screen);
            phone.back();
            assertScreen(DiagnoseTabActivity.class);
        });

        // While connected, the status item shows the connected icon and is disabled; in demo mode
        // below, it shows the not-connected icon and stays enabled.
        ActionMenuItemView status = view(R.id.menu_info_status);
        assertEquals(R.drawable.icon_bluetoothconnected_kopie, iconOf(status));
        assertFalse(status.isEnabled());

        phone.menu("menu_info_diagnose");
        // Inflating the dialog's own layout takes the expected first text from the resources
        // instead of repeating it here; the dump must show it right after the dialog heading.
        ViewGroup info = (ViewGroup) LayoutInflater.from(screen()).inflate(R.layout.custom_diagnose_info, null);
        assertTrue(phone.screen(), phone.screen()
                .contains("dialog:\n  \"" + ((TextView) info.getChildAt(0)).getText()));
        phone.ok();
        // After OK, no dialog remains in the screen dump.
        assertFalse(phone.screen(), phone.screen().contains("dialog:"));
    }

    @Test
    public void inDemoModeTheStatusIconShowsNoConnection() {
        demo();
        phone.click("navigation_dashboard");
        ActionMenuItemView status = view(R.id.menu_info_status);
        assertEquals(R.drawable.icon_bluetoothnotconnected, iconOf(status));
        assertTrue(status.isEnabled());
    }

    /**
     * Robolectric's drawable shadow reports which resource the item's icon was created from.
     */
    private static int iconOf(ActionMenuItemView item) {
        return shadowOf(item.getItemData().getIcon()).getCreatedFromResId();
    }
}
