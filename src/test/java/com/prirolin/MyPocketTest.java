package com.prirolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.prirolin.activity.AddCardActivity;
import com.prirolin.activity.AddStoreActivity;
import com.prirolin.activity.MenuPageActivity;
import com.prirolin.activity.MenuTabActivity;
import com.prirolin.dbhelper.PzDBHelper;
import com.prirolin.model.Card;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** My Pocket: cards, their transactions and barcodes, each job from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class MyPocketTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PzDBHelper db = new PzDBHelper(app);

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
        idle();
        return activity;
    }

    /** Home screen, then its My Pocket tile. */
    private MenuTabActivity pocket() {
        MenuPageActivity home = start(MenuPageActivity.class, null);
        home.findViewById(R.id.mypocket_imgv).performClick();
        return start(MenuTabActivity.class, shadowOf(home).getNextStartedActivity());
    }

    /** Whether the row's background leaves white while the looper runs (the highlight animation). */
    private static boolean flashes(RecyclerView rows, int position) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
            if (holder != null && ((CardView) holder.itemView).getCardBackgroundColor().getDefaultColor() != 0xffffffff) {
                return true;
            }
        }
        return false;
    }

    private static Intent nextForResult(Activity activity) {
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void addCardFromMyPocketSavesItAndHighlightsTheStore() throws Exception {
        MenuTabActivity tab = pocket();
        tab.findViewById(R.id.fab).performClick();
        idle();
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.cardtype_list);
        types.performItemClick(null, 0, 0);
        idle();
        Intent storeIntent = nextForResult(tab);
        assertEquals("L", storeIntent.getStringExtra("CardType"));

        AddStoreActivity stores = start(AddStoreActivity.class, storeIntent);
        StickyListHeadersListView list = stores.findViewById(R.id.listView1);
        EditText name = stores.findViewById(R.id.edit_store);
        name.setText("targ");
        waitFor(() -> list.getAdapter().getCount() == 1);
        name.setText("Acme Books");
        waitFor(() -> stores.findViewById(R.id.no_result_found).getVisibility() == View.VISIBLE);
        stores.findViewById(R.id.no_result_found).performClick();
        assertFalse(stores.isFinishing());
        Intent cardIntent = nextForResult(stores);
        assertEquals("Acme Books", cardIntent.getStringExtra("StoreName"));

        AddCardActivity add = start(AddCardActivity.class, cardIntent);
        ((EditText) add.findViewById(R.id.edit_card_number)).setText("12345");
        ((EditText) add.findViewById(R.id.edit_notes)).setText("front desk");
        shadowOf(add).clickMenuItem(R.id.action_save);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        shadowOf(stores).receiveResult(cardIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        assertTrue(stores.isFinishing());
        shadowOf(tab).receiveResult(storeIntent, Activity.RESULT_OK, shadowOf(stores).getResultIntent());
        RecyclerView rows = tab.findViewById(R.id.cardList);
        assertTrue(flashes(rows, 0));
        List<Card> cards = db.getCardListByStore("Acme Books");
        assertEquals(1, cards.size());
        assertEquals("12345", cards.get(0).getCardNumber());
        assertEquals("front desk", cards.get(0).getNotes());
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Acme Books", ((TextView) row.findViewById(R.id.text_store_name)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.loyalty_count)).getText().toString());
    }
}
