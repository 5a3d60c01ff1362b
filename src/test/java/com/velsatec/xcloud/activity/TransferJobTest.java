package com.velsatec.xcloud.activity;

import static com.velsatec.xcloud.engine.EngineTestSupport.addContact;
import static com.velsatec.xcloud.engine.EngineTestSupport.addEvent;
import static com.velsatec.xcloud.engine.EngineTestSupport.clear;
import static com.velsatec.xcloud.engine.EngineTestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsatec.misdk.utils.Configuration;
import com.velsatec.xcloud.AppTestSupport;
import com.velsatec.xcloud.R;
import com.velsatec.xcloud.application.XCloudApplications;
import com.velsatec.xcloud.datatransfer.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/** Job 4: the transfer screen shows each module's progress and end state; a failed one is retried. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class TransferJobTest extends AppTestSupport {

    /** The transfer row of the module, found by its name. */
    private static View row(Activity screen, int name) {
        ViewGroup list = screen.findViewById(R.id.expandablelistview);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_progress_name);
            if (text != null && screen.getString(name).contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String status(Activity screen, int name) {
        View row = row(screen, name);
        if (row == null) {
            return null;
        }
        TextView status = row.findViewById(R.id.tv_item_status);
        TextView desc = row.findViewById(R.id.tv_progress);
        return (status.isShown() ? status.getText() : desc.getText()).toString();
    }

    /** The row's end text (size | time) once the module is done, else null. */
    private static String done(Activity screen, int name) {
        String status = status(screen, name);
        return status != null && status.contains(" | ") ? status : null;
    }

    @Test
    public void eachModuleEndsWithItsStateAndAFailedUploadIsRetried() throws Exception {
        addContact("Ann", "555");
        Activity main = signIn();
        tapUntilAsked(main.findViewById(R.id.backup_bt_backcup));
        confirm();
        confirm();
        Intent intent = next();
        // the cloud store cannot be reached while the upload runs
        System.setProperty(Configuration.SERVER_URL_SETTING, "http://127.0.0.1:1");
        Activity transfer = open(intent);
        await(() -> app.getString(R.string.result_fail).equals(status(transfer, R.string.contact_module)));
        await(() -> app.getString(R.string.transfer_not_exist_local_data).equals(status(transfer, R.string.message_module)));
        // the main screen's bar tells the backup failed
        TextView bar = main.findViewById(R.id.tv_transfer_progressbar);
        await(() -> (app.getString(R.string.backup_fail) + ", " + app.getString(R.string.transfer_click))
                .contentEquals(bar.getText()));

        System.setProperty(Configuration.SERVER_URL_SETTING, cloud.url());
        row(transfer, R.string.contact_module).findViewById(R.id.tv_retry_progress).performClick();
        confirm();
        await(() -> done(transfer, R.string.contact_module));
    }

    /** The transfer screen for the calendar alone, as the main screen starts it. */
    private static Intent calendarTransfer(String type) {
        return new Intent("com.velsatec.xcloud.transfer").putExtra("transfer_type", type)
                .putStringArrayListExtra("checked_item_list", new ArrayList<>(Collections.singletonList("calendar")));
    }

    @Test
    public void calendarIsUploadedWholeOnItsBackupResultAndComesBack() throws Exception {
        addEvent("Dentist", 1700000000000L);
        addEvent("Football", 1700003600000L);
        Activity main = signIn();
        Activity backup = open(calendarTransfer("backup"));
        String uploaded = await(() -> done(backup, R.string.calendar_module));
        // the row's size is the whole file's, read when the backup reported its result
        File file = new File(Utils.getFilePath(app, "calendar"));
        assertTrue(uploaded, uploaded.startsWith(Utils.getFileSize(app, file.length()) + " | ") && file.length() > 0);

        // the cloud's copy comes back: the main screen asks the cloud anew, the local copy is gone
        await(() -> {
            pauseAndResume(main);
            return XCloudApplications.getmCloudMap() != null && XCloudApplications.getmCloudMap().containsKey("calendar");
        });
        assertTrue(file.delete());
        clear(CalendarContract.Events.CONTENT_URI);
        Activity restore = open(calendarTransfer("restore"));
        await(() -> done(restore, R.string.calendar_module));
        assertEquals(1, count(CalendarContract.Events.CONTENT_URI, "title='Dentist'"));
        assertEquals(1, count(CalendarContract.Events.CONTENT_URI, "title='Football'"));
    }
}
