/*
 * Covers the bus booking screens. The retailer's bus tile opens a coming-soon page, so the bus
 * fragments are loaded straight into the dashboard and driven from the date choice through the bus
 * list and the seat map to payment. The seat test checks each deck's seat layout and the footer's
 * count and price. Each selected seat adds 500, and switching decks clears the selection.
 */
package app.ss.multi.fragment.Retailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.ss.multi.Activity.Dashboard;
import app.ss.multi.AppTest;
import app.ss.multi.R;

public class BusTest extends AppTest {

    /**
     * Clicks the seat at index seat in one column of the seat map; tapping the same seat again
     * deselects it.
     */
    private static void tap(LinearLayout column, int seat) {
        column.getChildAt(seat).performClick();
    }

    /**
     * Checks that the footer is showing, then reads the count and price text exactly as displayed,
     * rupee sign included.
     */
    private static void assertFooter(bus_details seats, String count, String price) {
        assertEquals(View.VISIBLE, seats.footerLayout.getVisibility());
        assertEquals(count, seats.seatText.getText().toString());
        assertEquals(price, seats.priceText.getText().toString());
    }

    @Test
    public void busTileIsComingSoonAndBusPagesLeadFromDateToPayment() {
        Dashboard dashboard = loginAs(RETAILER);
        shown(dashboard).getView().findViewById(R.id.bus).performClick();
        waitForScreen(dashboard, comingsoon.class);

        // Loaded directly, because the tile never reaches the bus screens.
        dashboard.load_fragment(new bus());
        bus first = waitForScreen(dashboard, bus.class);
        SimpleDateFormat format = new SimpleDateFormat("d MMM,EEE", Locale.US);
        Calendar day = Calendar.getInstance();
        assertEquals(format.format(day.getTime()), first.calendarText.getText().toString());
        click(first, R.id.calIcon);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // Moves the picked date to tomorrow, so a change in the label proves the picker's choice
        // was applied.
        day.add(Calendar.DAY_OF_MONTH, 1);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(format.format(day.getTime()), first.calendarText.getText().toString());
        // Opened again, the picker still offers today.
        click(first, R.id.calIcon);
        DatePickerDialog again = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The minimum date does not move to the picked day, so days back to today stay selectable.
        assertTrue(again.getDatePicker().getMinDate() <= System.currentTimeMillis());
        again.dismiss();

        click(first, R.id.next);
        bus_list list = waitForScreen(dashboard, bus_list.class);
        click(list, R.id.filter);
        Dialog filter = ShadowDialog.getLatestDialog();
        assertTrue(filter.isShowing());
        // Tapping rl in the filter dialog dismisses it.
        bus_list.AlertDialog.rl.performClick();
        idle();
        assertFalse(filter.isShowing());

        RecyclerView rv = view(list, R.id.rv);
        // Without a measure and a layout the list has no view holders, and
        // findViewHolderForAdapterPosition returns null. A height of 1920 px gives the first row a
        // holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        bus_details seats = waitForScreen(dashboard, bus_details.class);
        // The footer stays hidden until a seat is picked.
        assertEquals(View.GONE, seats.footerLayout.getVisibility());
        tap(seats.leftSeatLayout, 0);
        assertFooter(seats, "Seat: 1", "\u20b9 500");
        click(seats, R.id.done);
        waitForScreen(dashboard, payment_bus.class);
    }

    @Test
    public void seatsToggleOnEachDeckAndADeckSwitchStartsTheCountAgain() {
        Dashboard dashboard = loginAs(RETAILER);
        dashboard.load_fragment(new bus_details());
        bus_details seats = waitForScreen(dashboard, bus_details.class);
        assertEquals(6, seats.leftSeatLayout.getChildCount());
        assertEquals(4, seats.rightSeatLayout.getChildCount());
        assertEquals(4, seats.rightBedLayout.getChildCount());
        tap(seats.leftSeatLayout, 0);
        tap(seats.rightSeatLayout, 1);
        tap(seats.rightBedLayout, 2);
        // Three seats from three columns: 3 × 500 = 1500.
        assertFooter(seats, "Seat: 3", "\u20b9 1500");
        // Tapping the first seat again drops it: 2 × 500 = 1000.
        tap(seats.leftSeatLayout, 0);
        assertFooter(seats, "Seat: 2", "\u20b9 1000");
        tap(seats.rightSeatLayout, 1);
        tap(seats.rightBedLayout, 2);
        assertEquals(View.GONE, seats.footerLayout.getVisibility());
        // A lower-deck seat is picked before the switch, so a hidden footer afterwards shows that
        // the selection was cleared.
        tap(seats.rightSeatLayout, 3);

        click(seats, R.id.upper);
        assertEquals(6, seats.leftSeatLayout.getChildCount());
        // The upper deck has no right seats and six right beds, where the lower deck has four of
        // each.
        assertEquals(0, seats.rightSeatLayout.getChildCount());
        assertEquals(6, seats.rightBedLayout.getChildCount());
        assertEquals(View.GONE, seats.footerLayout.getVisibility());
        tap(seats.leftSeatLayout, 5);
        tap(seats.rightBedLayout, 0);
        assertFooter(seats, "Seat: 2", "\u20b9 1000");
        tap(seats.rightBedLayout, 0);
        assertFooter(seats, "Seat: 1", "\u20b9 500");

        click(seats, R.id.lower);
        // Back on the lower deck the count starts from nothing again; the seat picked before the
        // first switch is not kept.
        assertEquals(View.GONE, seats.footerLayout.getVisibility());
        tap(seats.leftSeatLayout, 0);
        assertFooter(seats, "Seat: 1", "\u20b9 500");

        click(seats, R.id.info);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        // The info dialog closes from its own rl view.
        info.findViewById(R.id.rl).performClick();
        assertFalse(info.isShowing());
    }
}
