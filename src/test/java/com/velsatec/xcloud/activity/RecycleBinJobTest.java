/*
 * Backs up contacts and messages twice, deleting one contact and one message between the two runs.
 * It then opens the recycle bin from the main list and checks three things: the two deletions are
 * listed, restoring the contact brings it back, and clearing empties the bin. backUp goes through
 * both dialogs and the transfer screen. It then waits for the running flag to drop and the cloud
 * spinner to hide, so each backup has ended before the next step starts.
 */
package com.velsatec.xcloud.activity;

import static com.velsatec.xcloud.engine.EngineTestSupport.INBOX;
import static com.velsatec.xcloud.engine.EngineTestSupport.addContact;
import static com.velsatec.xcloud.engine.EngineTestSupport.addSms;
import static com.velsatec.xcloud.engine.EngineTestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.velsatec.xcloud.AppTestSupport;
import com.velsatec.xcloud.R;
import com.velsatec.xcloud.datatransfer.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 5: rows that left the phone are listed in the bin, restored into the phone, or cleared. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class RecycleBinJobTest extends AppTestSupport {

    private void backUp(Activity main) throws Exception {
        tapUntilAsked(main.findViewById(R.id.backup_bt_backcup));
        confirm();
        confirm();
        open(next());
        // The running flag is polled first; only after it drops is the main screen resumed and its
        // cloud spinner waited on.
        await(() -> !Utils.getIsRunningState());
        pauseAndResume(main);
        await(() -> !main.findViewById(R.id.pb_cloud).isShown());
        // The looper runs a further half second after the spinner hides.
        idle(500);
    }

    private String text(Activity bin, int id, int position) {
        ExpandableListView list = bin.findViewById(R.id.expandablelistview);
        // position counts the list's visible children, so once group 0 is expanded, position 1 is
        // that group's first child and not the second group.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void goneRowsAreListedRestoredAndCleared() throws Exception {
        addContact("Ann", "555");
        long bob = addContact("Bob", "777");
        addSms(INBOX, "999", 1000L, "hello");
        addSms(INBOX, "998", 1500L, "gone soon");
        Activity main = signIn();
        backUp(main);
        // Bob is removed by his raw contact id and the 998 message by its date, so each module
        // loses exactly one row between the backups.
        app.getContentResolver().delete(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, bob), null, null);
        app.getContentResolver().delete(INBOX, "date=1500", null);
        backUp(main);

        RecyclerView rows = main.findViewById(R.id.main_list);
        await(() -> {
            // The bin is the second-to-last row; the click is repeated on every check until an
            // activity start has been recorded.
            rows.findViewHolderForAdapterPosition(rows.getAdapter().getItemCount() - 2).itemView.performClick();
            idle(500);
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        Activity bin = open(next());
        ExpandableListView list = bin.findViewById(R.id.expandablelistview);
        // Group 0 and group 1 each count one gone row: Bob, and the 998 message.
        await(() -> "(1)".equals(text(bin, R.id.tv_group_data_number, 0)));
        assertEquals("(1)", text(bin, R.id.tv_group_data_number, 1));
        list.expandGroup(0);
        idle(200);
        assertEquals("Bob", text(bin, R.id.tv_name, 1));
        // Bob's child row is selected before restore is tapped; a count of two means Ann plus the
        // restored Bob.
        list.performItemClick(list.getChildAt(1), 1, 0);
        bin.findViewById(R.id.tv_restore).performClick();
        await(() -> count(ContactsContract.RawContacts.CONTENT_URI, null) == 2);

        bin.findViewById(R.id.clear_bin).performClick();
        assertEquals(app.getString(R.string.clear_bin_message), confirm());
        await(() -> app.getString(R.string.clear_recycle_success).equals(toast()));
        // After clearing, group 1 reads (0) and the clear button is disabled.
        await(() -> "(0)".equals(text(bin, R.id.tv_group_data_number, 1)));
        assertFalse(bin.findViewById(R.id.clear_bin).isEnabled());
    }
}
