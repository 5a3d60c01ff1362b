/*
 * Exercises the SD-card backup screen reached from a Settings row. It toggles module switches,
 * backs up to the card, and reads the vCard and vCalendar files it wrote. It then clears the call
 * log and calendar and restores them from the card. Last, it checks that a backup with the FM
 * module checked still ends with the processed message. The RemovableCard shadow makes SDCardUtils
 * report a fixed card path for the whole class. tap presses a button, accepts the confirm dialog
 * that backup shows, and returns the toast that follows.
 */
package com.velsatec.xcloud.activity;

import static com.velsatec.xcloud.engine.EngineTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velsatec.xcloud.AppTestSupport;
import com.velsatec.xcloud.R;
import com.velsatec.xcloud.datatransfer.utils.SDCardUtils;
import com.velsatec.xcloud.datatransfer.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 8: the SD-card screen, from the Settings row: backup of the checked modules, restore of call log and calendar. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SdCardScreenJobTest.RemovableCard.class)
public class SdCardScreenJobTest extends AppTestSupport {

    /** The host's mount table is not the device's: this device has a removable card mounted. */
    @Implements(value = SDCardUtils.class, isInAndroidSdk = false)
    public static class RemovableCard {
        @Implementation
        protected static String getSDCardPath() {
            return "/mnt/sdcard2";
        }
    }

    private static View row(Activity screen, int listId, int textId, int name) {
        ListView list = screen.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every child is expected to have the given text view; rows are matched on their
            // displayed name.
            if (screen.getString(name).contentEquals(((TextView) list.getChildAt(i).findViewById(textId)).getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + screen.getString(name));
    }

    private static String tap(Activity screen, int button) {
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        // Only the backup button raises a dialog, recognised by its resource entry name; restore
        // goes straight on to the toast.
        if ("backup_bt_backcup".equals(screen.getResources().getResourceEntryName(button))) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // Toasts were reset before the click, so the awaited text is the one this tap produced.
        return await(ShadowToast::getTextOfLatestToast);
    }

    @Test
    public void settingsRowOpensTheScreenThatBacksUpToTheCardAndRestoresCallLogAndCalendar() throws Exception {
        addContact("Ann", "555");
        addCall("111", 3000L, CallLog.Calls.INCOMING_TYPE, 30);
        addEvent("Dentist", 1700000000000L);
        // SMS is turned off in the main screen's stored selection, so the check after the backup
        // can show the SD screen left that selection alone.
        Utils.setSettings(app, "xcloud_selected", Utils.SMS_SELECTED, false);
        Activity settings = open(new Intent(app, SettingsActivity.class));
        ListView rows = settings.findViewById(R.id.lv_settings);
        View sdRow = row(settings, R.id.lv_settings, R.id.settings_name, R.string.settings_sd_backup_restore);
        // The row is clicked at its own list position, which is what a user tap passes.
        rows.performItemClick(sdRow, rows.getPositionForView(sdRow), 0);
        Activity sd = open(next());
        assertTrue(sd instanceof SDCardBackupActivity);

        // After this tap the calendar is among the modules backed up, as the calendar.vcs check
        // below shows.
        row(sd, R.id.backup_listview, R.id.item_name, R.string.calendar_module).findViewById(R.id.item_switch).performClick();
        assertEquals(app.getString(R.string.processed_backup), tap(sd, R.id.backup_bt_backcup));
        String card = Utils.getSDcardBackupStoragePath(app);
        // The card path is read back from Utils, and the written vCard carries Ann's number as a
        // TEL;CELL line.
        assertTrue(Utils.readFromFile(card + "/contact/contact.vcf").contains("TEL;CELL:555"));
        assertTrue(Utils.readFromFile(card + "/calendar/calendar.vcs").contains("SUMMARY:Dentist"));
        // the main screen's selection is its own
        assertFalse(Utils.getSettings(app, "xcloud_selected", Utils.SMS_SELECTED));

        // Call log and calendar are emptied, so the counts below can only come from the card.
        clear(CallLog.Calls.CONTENT_URI);
        clear(CalendarContract.Events.CONTENT_URI);
        assertEquals(app.getString(R.string.processed_restore), tap(sd, R.id.backup_bt_restore));
        assertEquals(1, count(CallLog.Calls.CONTENT_URI, "number='111' AND duration=30"));
        assertEquals(1, count(CalendarContract.Events.CONTENT_URI, "title='Dentist'"));

        // FM has no card composer: checked alone, it is skipped rather than crashing the backup
        for (int name : new int[] {R.string.contact_module, R.string.message_module, R.string.calllog_module,
                R.string.calendar_module, R.string.fm_module}) {
            // Each click inverts one switch, so the result depends on the states left by the
            // earlier steps.
            row(sd, R.id.backup_listview, R.id.item_name, name).findViewById(R.id.item_switch).performClick();
        }
        // With that selection the backup still reports the processed message.
        assertEquals(app.getString(R.string.processed_backup), tap(sd, R.id.backup_bt_backcup));
    }
}
