/*
 * Tests what happens around actuator communication: screen blocking and the spinner while an
 * answer is awaited, the release after six seconds, the periodic position poll, and demo mode
 * sending nothing. blocked reads the rendered screen text for the touch-ignore marker, and
 * spinning reads the progress bar of the current screen. commandsFrom returns the commands the
 * actuator received from a given index on, so a test records the count first and then inspects
 * only newer commands.
 */
package com.jalvovia.premioconnectapp.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jalvovia.premioconnectapp.AppTestBase;
import com.jalvovia.premioconnectapp.DiagnoseActivitys.TypenschildActivity;
import com.jalvovia.premioconnectapp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class BluetoothCommunicationTest extends AppTestBase {

    private boolean blocked() {
        return phone.screen().contains("(the window ignores touches)");
    }

    private boolean spinning() {
        return view(R.id.progressBar).getVisibility() == View.VISIBLE;
    }

    private List<String> commandsFrom(int start) {
        List<String> commands = actuator.commands();
        return commands.subList(start, commands.size());
    }

    @Test
    public void silentActuatorBlocksTheScreenUntilTheTimerGivesItBackAfterSixSeconds() {
        connect();
        phone.click("navigation_dashboard");
        actuator.setSilent(true);
        phone.click("testdiagnose");
        assertScreen(TypenschildActivity.class);
        assertTrue(phone.screen(), blocked() && spinning());
        // The screen is still blocked at 5 s but released by 7 s, which places the timeout between
        // those two marks.
        phone.waitSeconds(5);
        assertTrue(phone.screen(), blocked() && spinning());
        phone.waitSeconds(2);
        assertFalse(phone.screen(), blocked() || spinning());
    }

    @Test
    public void answerGivesTheScreenBackAtOnceAndStopsTheTimer() {
        connect();
        phone.click("navigation_dashboard");
        phone.click("testdiagnose");
        assertFalse(phone.screen(), blocked() || spinning());
        // Counts log entries under tag "test", so the next check can show that none are added once
        // the answer has come.
        int ticks = ShadowLog.getLogsForTag("test").size();
        phone.waitSeconds(1);
        assertEquals(ticks, ShadowLog.getLogsForTag("test").size());
    }

    @Test
    public void positionPollSkippedWhileTheControlTabIsPausedOrAnAnswerIsAwaited() {
        connect();
        phone.click("navigation_notifications");
        int start = actuator.commands().size();
        // 3.5 s on the notifications tab must send nothing; after back to the control tab, the
        // same wait must yield a "." command.
        phone.waitSeconds(3.5);
        assertEquals(List.of(), commandsFrom(start));

        phone.back();
        phone.waitSeconds(3.5);
        assertTrue(commandsFrom(start).contains("."));

        // While the answer to the stop command "#" is outstanding, the commands after start must
        // be only "#", so no "." poll is sent in that time.
        actuator.setSilent(true);
        start = actuator.commands().size();
        phone.click("deviceControll_StopButton");
        phone.waitSeconds(3.5);
        assertEquals(List.of("#"), commandsFrom(start));
    }

    @Test
    public void demoModeSendsNothingAndLeavesTheScreenTouchable() {
        demo();
        phone.click("navigation_notifications");
        phone.click("berichtButton");
        phone.ok();
        assertFalse(phone.screen(), blocked() || phone.screen().contains("permission asked") || phone.screen().contains("dialog:"));
        assertNull(phone.outgoing());
        assertEquals(List.of(), actuator.commands());
    }
}
