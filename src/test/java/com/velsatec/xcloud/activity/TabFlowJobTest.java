/*
 * Runs the tab flow. openTabs fakes the running task list, opens the launch activity and then the
 * activity it starts, which must be XCloudMainTabActivity. One test uploads a contacts file in an
 * older JSON form under contacts_old. It checks that the cloud tab counts it and that the local
 * contacts_new database holds its number. The other test backs up a contact, a message and a call,
 * and waits for every transfer item to reach state 1. It then checks the cloud tab's counts and
 * restores all three into the emptied providers.
 */
package com.velsatec.xcloud.activity;

import static com.velsatec.xcloud.engine.EngineTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.velsatec.cloudsdk.YunDataStore;
import com.velsatec.misdk.CloudTestSupport;
import com.velsatec.xcloud.AppTestSupport;
import com.velsatec.xcloud.R;
import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.velsatec.xcloud.model.TransferItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;
import java.util.List;

/** Job 9: the tab flow, from its launch screen to the cloud tab backing up and restoring. */
@RunWith(RobolectricTestRunner.class)
public class TabFlowJobTest extends AppTestSupport {

    private XCloudMainTabActivity openTabs() throws Exception {
        // the system reports the app's task in front
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The reported top activity is the tab screen's component.
        task.topActivity = new ComponentName(app, XCloudMainTabActivity.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        open(new Intent(app, XCloudLaunchActivity.class));
        // The cast fails if the launch screen starts anything other than the tab screen.
        return (XCloudMainTabActivity) open(next());
    }

    @Test
    public void contactsOfTheOldFormatInTheCloudAreFetchedIntoTheBackupAndCounted() throws Exception {
        signIn();
        File old = new File(app.getCacheDir(), "old_contacts");
        // The JSON holds one contact, Lee, with the number 999.
        Utils.writeToFile("[{\"mVCardEntry\":{\"mNameData\":{\"displayName\":\"Lee\"},"
                + "\"mPhoneList\":[{\"mNumber\":\"999\",\"mType\":2}]}}]", old.getPath());
        CloudTestSupport.Wait upload = new CloudTestSupport.Wait();
        // The file goes up under the contacts_old key through YunDataStore directly; the Wait
        // callback's result must have error number 0.
        new YunDataStore(app).upload("contacts_old", old.getPath(), 7, upload);
        assertEquals(0, upload.await().mErrorNo);

        XCloudMainTabActivity tabs = openTabs();
        // The contact row's count reads (1) once the old-format file has been fetched and counted.
        await(() -> "(1)".contentEquals(cloudCount(tabs, R.string.contact_module).getText()));
        // The fetched contact lands in the local contacts_new database, where one data row has
        // data1 equal to 999.
        assertEquals(1, rows(Utils.getFilePath(app, "contacts_new"), "data", "data1='999'"));
    }

    @Test
    public void launchOpensTheTabsThatBackUpAndRestoreEveryCheckedModule() throws Exception {
        addContact("Ann", "555");
        addSms(INBOX, "777", 1000L, "hi");
        addCall("111", 3000L, CallLog.Calls.INCOMING_TYPE, 30);
        signIn();
        XCloudMainTabActivity tabs = openTabs();
        // a tap before the cloud info has come back only asks to wait
        ShadowDialog.reset();
        // Each check taps backup and idles 600 ms until some dialog has been shown; resetting
        // ShadowDialog first keeps an older dialog from counting.
        await(() -> {
            tabs.findViewById(R.id.backup_bt_backcup).performClick();
            idle(600);
            return ShadowDialog.getLatestDialog();
        });
        // confirm dismisses the first dialog, and then the positive button of the latest alert
        // dialog is pressed.
        confirm();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(200);
        // Once confirmed, the pager moves to page 1, whose processing list holds one item per
        // module, three in all.
        assertEquals(1, tabs.getViewPager().getCurrentItem());
        List<TransferItem> items = tabs.getTransferFragment().getProcessingList();
        assertEquals(3, items.size());
        // The backup is taken as done only when all three items reach state 1.
        await(() -> items.stream().allMatch(item -> item.getState() == 1));
        tabs.onBackPressed();
        // the cloud tab shows what the cloud now holds of each module; each upload queries the
        // cloud, and a query made while an earlier one runs gets that one's answer (the cloud SDK
        // runs one request per address), so the user comes back to the tab, which queries anew
        await(() -> {
            pauseAndResume(tabs);
            // Message and call log must both read (1) on the same check.
            return "(1)".contentEquals(cloudCount(tabs, R.string.message_module).getText())
                    && "(1)".contentEquals(cloudCount(tabs, R.string.calllog_module).getText());
        });

        clear(ContactsContract.RawContacts.CONTENT_URI);
        clear(INBOX);
        clear(CallLog.Calls.CONTENT_URI);
        idle(600);
        tabs.findViewById(R.id.backup_bt_restore).performClick();
        // Restore needs a single confirm, where backup needed two.
        confirm();
        List<TransferItem> restored = tabs.getTransferFragment().getProcessingList();
        assertEquals(3, restored.size());
        await(() -> restored.stream().allMatch(item -> item.getState() == 1));
        // Each provider holds exactly its one row again after the restore.
        assertEquals(1, count(ContactsContract.RawContacts.CONTENT_URI, null));
        assertEquals(1, count(INBOX, "body='hi'"));
        assertEquals(1, count(CallLog.Calls.CONTENT_URI, "number='111'"));
    }

    /**
     * Finds the module's count view in the cloud list by the row's item_text, and throws if no
     * visible row matches.
     */
    private static TextView cloudCount(Activity tabs, int module) {
        ListView list = tabs.findViewById(R.id.cloud_main_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (tabs.getString(module).contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.item_text)).getText())) {
                return list.getChildAt(i).findViewById(R.id.item_number);
            }
        }
        throw new AssertionError("no row " + tabs.getString(module));
    }
}
