/*
 * Checks the main screen after sign-in: the account label, the module rows and their switches, the
 * ad icon, and the backup and restore buttons that lead through confirm dialogs into the transfer
 * screen. Rows are found by their displayed name, not by their position, and a row's state is read
 * from its Switch. The second test runs backup, a return to the main screen to watch the overall
 * bar, and then a restore after the phone's contacts are deleted. Each step there depends on the
 * transfer before it having finished.
 */
package com.velsatec.xcloud.activity;

import static com.velsatec.xcloud.engine.EngineTestSupport.addContact;
import static com.velsatec.xcloud.engine.EngineTestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.velsatec.xcloud.AppTestSupport;
import com.velsatec.xcloud.R;
import com.zero.iad.core.AdTestSupport;
import com.zero.iad.core.ui.activity.TAdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Job 3: the main screen, its rows, account, ads, and the way into the transfer screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdTestSupport.NoGifDecoder.class)
public class MainScreenJobTest extends AppTestSupport {

    /**
     * Only the RecyclerView's attached children are searched, so a row that is not laid out ends
     * in the AssertionError.
     */
    private static View row(Activity main, int name) {
        RecyclerView list = main.findViewById(R.id.main_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.item_name);
            // Children that have no item_name view are skipped by the null check.
            if (text != null && main.getString(name).contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + main.getString(name));
    }

    private static boolean checked(Activity main, int name) {
        return ((Switch) row(main, name).findViewById(R.id.item_switch)).isChecked();
    }

    @Test
    public void rowsAccountAndAdShowAndSwitchesStayAcrossRestarts() throws Exception {
        Activity main = signIn();
        assertEquals(phone, ((TextView) main.findViewById(R.id.tv_login)).getText().toString());
        RecyclerView list = main.findViewById(R.id.main_list);
        // Rows are looked up only after the adapter's first item has view type 1.
        await(() -> list.getAdapter().getItemViewType(0) == 1);
        // The message switch starts on, and clicking its row, not the switch itself, turns it off.
        assertTrue(checked(main, R.string.message_module));
        row(main, R.string.message_module).performClick();
        assertFalse(checked(main, R.string.message_module));

        // A second main activity reads the switches anew: message is still off and contacts still
        // on, so the choice outlasts the first screen.
        Activity again = open(new Intent(app, XCloudMainActivity.class));
        assertFalse(checked(again, R.string.message_module));
        assertTrue(checked(again, R.string.contact_module));

        again.findViewById(R.id.ad_show_icon).performClick();
        // Only the class of the started intent is compared; the ad activity is never opened.
        assertEquals(TAdActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void backupAndRestoreRunThroughTheTransferScreenAndTheBarFollows() throws Exception {
        // One contact gives both the backup and the later restore something to carry.
        addContact("Ann", "555");
        Activity main = signIn();
        tapUntilAsked(main.findViewById(R.id.backup_bt_backcup));
        // Two dialogs in a row: the mobile-data warning, then the backup confirmation; confirm
        // returns the message of each.
        assertEquals(app.getString(R.string.gprs_warning), confirm());
        assertEquals(app.getString(R.string.backup_dialog_message), confirm());
        Intent transfer = next();
        assertEquals("backup", transfer.getStringExtra(XCloudMainActivity.INTENT_TRANSFER_TYPE));
        // containsAll means the checked list must hold at least these three names, and may hold
        // more.
        assertTrue(transfer.getStringArrayListExtra(XCloudMainActivity.INTENT_CHECKED_LIST).containsAll(
                Arrays.asList("contacts_new", "message_new", "callRecording_new")));
        // back on the main screen while the transfer runs: the overall bar shows and follows it
        pauseAndResume(main);
        // The overall bar is already shown after pause and resume, before the transfer activity is
        // even opened.
        assertTrue(main.findViewById(R.id.main_transfer_progressbar).isShown());
        open(transfer);
        TextView bar = main.findViewById(R.id.tv_transfer_progressbar);
        // The finished text is the processed-backup string and the tap hint, joined by a comma and
        // a space.
        await(() -> bar.getText().toString().equals(app.getString(R.string.processed_backup) + ", "
                + app.getString(R.string.transfer_click)));

        pauseAndResume(main);
        TextView info = main.findViewById(R.id.tv_backup_info);
        await(info::isShown);
        assertTrue(info.getText().toString().startsWith(app.getString(R.string.backup_info)));

        // A null selection deletes every raw contact, so only the restore can bring the count back
        // to one.
        app.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        tapUntilAsked(main.findViewById(R.id.backup_bt_restore));
        confirm();
        transfer = next();
        assertEquals("restore", transfer.getStringExtra(XCloudMainActivity.INTENT_TRANSFER_TYPE));
        open(transfer);
        await(() -> bar.getText().toString().startsWith(app.getString(R.string.processed_restore)));
        // Exactly one raw contact afterwards means Ann came back once and was not duplicated.
        assertEquals(1, count(ContactsContract.RawContacts.CONTENT_URI, null));
    }
}
