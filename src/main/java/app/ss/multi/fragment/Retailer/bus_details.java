/*
 * Shows a two-deck bus seat map where the user taps seats to select them, and a footer shows how
 * many are selected and a price. onCreateView looks up the views, sets the seat count for each
 * column, marks the lower deck active and builds its seats. The deck buttons restyle themselves
 * and rebuild the seat columns through set_lower_seats or set_upper_seats. Each seat is an
 * ImageView whose tag records whether it is selected, and every tap listener updates the shared
 * selectedCount and the footer from it. The info area opens a dialog that closes on a tap, and
 * Done loads payment_bus into the Dashboard.
 */
package app.ss.multi.fragment.Retailer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ss.multi.Activity.Dashboard;
import app.ss.multi.Classes.ReplaceFont;
import app.ss.multi.R;

import java.util.ArrayList;

public class bus_details extends Fragment {
    View rootView;

    /**
     * The three seat columns are filled with generated images and emptied by every deck rebuild
     * before new seats are added. footerLayout holds the seat and price texts and is hidden while
     * no seat is selected.
     */
    LinearLayout leftSeatLayout, rightSeatLayout, footerLayout,rightBedLayout;
    RelativeLayout infoLayout;
    Dashboard dashboard;
    /**
     * Holds "lower" or "upper". It is set by onCreateView and by both deck buttons, but it is read
     * only once, in onCreateView, to pick the first deck to build.
     */
    String selectedDeck;

    Button lowerButton, upperButton, doneButton;

    /**
     * Selected seats of the deck shown. Seat taps change it, a deck rebuild resets it, and the
     * footer's seat count and price are derived from it.
     */
    int selectedCount = 0;

    TextView seatText,priceText;

    /**
     * Seat indexes chosen per deck. Only taps in the upper deck's left column add to or remove
     * from upperSelectedSeats, keyed by the seat's index within that column (0 to 5). Every other
     * column changes only selectedCount.
     */
    ArrayList<Integer> lowerSelectedSeats = new ArrayList<>();
    ArrayList<Integer> upperSelectedSeats = new ArrayList<>();

    /**
     * The info dialog shown by the info area. It is built once per view creation, so its container
     * exists when onCreateView attaches the dismiss listener.
     */
    private AlertDialog dialog;
    /**
     * Seat images per column: the lower deck has 6 left, 4 right and 4 bed seats, and the upper
     * deck has 6 left and 6 bed seats. They size the arrays and loops in the set_ methods.
     */
    Integer lowerLeftCount,lowerRightCount,lowerBedCount,upperLeftCount,upperBedCount;

    /**
     * Runs after onCreateView has returned, so getView() is the inflated bus_details tree,
     * including any seat images already added to it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) getView());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bus_details, container, false);
        // Passes the SERIF family name and the Open Sans asset path to ReplaceFont.
        // onActivityCreated later calls ReplaceFont again on the inflated tree.
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");

        leftSeatLayout = rootView.findViewById(R.id.left_seat);
        rightSeatLayout = rootView.findViewById(R.id.right_seat);
        footerLayout = rootView.findViewById(R.id.footer);
        rightBedLayout = rootView.findViewById(R.id.right_bed);
        infoLayout = rootView.findViewById(R.id.info);
        lowerButton = rootView.findViewById(R.id.lower);
        upperButton = rootView.findViewById(R.id.upper);
        doneButton = rootView.findViewById(R.id.done);

        seatText = rootView.findViewById(R.id.seat);
        priceText = rootView.findViewById(R.id.price);

        dialog = new AlertDialog(getContext(),android.R.style.Theme_Translucent_NoTitleBar);

        // The counts must be assigned before set_lower_seats runs below, because it sizes its
        // arrays from them. A null count would throw on unboxing inside that column's try block
        // and leave the column empty.
        lowerLeftCount = 6;
        lowerRightCount = 4;
        lowerBedCount = 4;

        upperLeftCount = 6;
        upperBedCount = 6;

        // The cast requires the host activity to be a Dashboard. The heading belongs to the
        // activity, so this fragment overwrites whatever text it held.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Bus Tickets");
        dashboard.heading.setTextSize(16);

        // The lower deck starts active. Only the lower button gets the active colours here, and
        // the upper button keeps its layout styling until the user switches decks.
        selectedDeck = "lower";
        lowerButton.setBackgroundResource(R.color.active);
        lowerButton.setTextColor(getResources().getColor(R.color.white));

        // This is always true at this point, because selectedDeck was set to "lower" just above.
        if(selectedDeck.contentEquals("lower"))
        {
                set_lower_seats();
        }

        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });

        // A tap on the dialog's R.id.rl view closes the dialog again.
        dialog.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

            // Switching decks restyles both buttons and rebuilds the seat columns. That clears
            // every visible selection and resets selectedCount to 0. Tapping the deck that is
            // already active also rebuilds it.
            lowerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedDeck = "lower";

                    lowerButton.setBackgroundResource(R.color.active);
                    lowerButton.setTextColor(getResources().getColor(R.color.white));

                    upperButton.setBackgroundResource(R.color.validity);
                    upperButton.setTextColor(getResources().getColor(R.color.black));
                    set_lower_seats();
                }
            });

                upperButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedDeck = "upper";

                        upperButton.setBackgroundResource(R.color.active);
                        upperButton.setTextColor(getResources().getColor(R.color.white));

                        lowerButton.setBackgroundResource(R.color.validity);
                        lowerButton.setTextColor(getResources().getColor(R.color.black));
                        set_upper_seats();
                    }
                });

                    // payment_bus is created with its no-argument constructor, and no seat count,
                    // price or seat list is passed to it here.
                    doneButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            payment_bus b = new payment_bus();
                            ((Dashboard)getActivity()).load_fragment(b);
                        }
                    });

        return rootView;
    }

    /**
     * Rebuilds the lower deck. It empties all three columns, zeroes selectedCount and hides the
     * footer. Then it fills the left column with 6 tall seats, the right column with 4 short seats
     * and the bed column with 4 tall seats. Each column has its own try block, so an exception in
     * one column is printed and the other columns are still built.
     */
    private void set_lower_seats()
    {
        leftSeatLayout.removeAllViews();
        rightSeatLayout.removeAllViews();
        rightBedLayout.removeAllViews();
        // The count must be reset together with the view removal. The old images and their
        // selections are gone, and a stale count would make the first new tap show a wrong seat
        // count and price.
        selectedCount = 0;
        footerLayout.setVisibility(View.GONE);

        try {
                // The seat size comes from scalable dimension resources. The same 5sdp value is
                // read for both the top and the bottom margin.
                int w = getResources().getDimensionPixelSize(R.dimen._40sdp);
                int h = getResources().getDimensionPixelSize(R.dimen._57sdp);

                int mt_1 = getResources().getDimensionPixelSize(R.dimen._5sdp);
                int mb_1 = getResources().getDimensionPixelSize(R.dimen._5sdp);

                // Each listener captures this array so a tap can read and change its own image
                // through iv[finalI]. finalI copies the loop index because the anonymous class can
                // only use a final local.
                final ImageView[] iv = new ImageView[lowerLeftCount];
                for (int i = 0; i < lowerLeftCount; i++) {
                    iv[i] = new ImageView(getContext());
                    iv[i].setImageResource(R.drawable.ic_vertical_rectangle_with_frame);

                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(w, h);
                    llp.setMargins(0, mt_1, 0, mb_1);
                    iv[i].setLayoutParams(llp);
                    iv[i].setScaleType(ImageView.ScaleType.FIT_XY);

                    // The tag is the seat's selection state: "sel_false" means free and "sel_true"
                    // means selected. The tap handler always flips the tag and the drawable
                    // together.
                    iv[i].setTag("sel_false");

                    leftSeatLayout.addView(iv[i]);

                    final int finalI = i;
                    iv[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggles this seat and moves the shared count by one. For example,
                            // tapping three free seats gives selectedCount 3, so the footer reads
                            // "Seat: 3" and the price is 3 * 500 = 1500 after the currency sign.
                            // Tapping one of them again drops the count to 2 and the price to
                            // 1000.
                            if (iv[finalI].getTag().toString().contentEquals("sel_false")) {
                                iv[finalI].setImageResource(R.drawable.ic_vertical_rectangle_with_frame_green);
                                iv[finalI].setTag("sel_true");
                                selectedCount++;
                            } else if (iv[finalI].getTag().toString().contentEquals("sel_true")) {
                                iv[finalI].setImageResource(R.drawable.ic_vertical_rectangle_with_frame);
                                iv[finalI].setTag("sel_false");
                                selectedCount--;
                            }
                            // The footer is shown only while at least one seat is selected. When
                            // the count reaches 0 the footer is hidden and its texts are left as
                            // they were.
                            if (selectedCount > 0) {
                                footerLayout.setVisibility(View.VISIBLE);

                                seatText.setText("Seat: " + selectedCount);
                                priceText.setText("\u20b9 " + (selectedCount * 500));
                            }

                                    else
                                    {
                                        if (selectedCount <= 0) {
                                            footerLayout.setVisibility(View.GONE);
                                        }
                            }
                        }
                    });
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                // The right column uses smaller seats with only a bottom margin, so the seats
                // stack without a gap above the first one.
                int w = getResources().getDimensionPixelSize(R.dimen._35sdp);
                int h = getResources().getDimensionPixelSize(R.dimen._30sdp);

                int mt_1 = getResources().getDimensionPixelSize(R.dimen._5sdp);
                int mb_1 = getResources().getDimensionPixelSize(R.dimen._5sdp);

                // Uses the same toggle and footer logic as the left column, with the plain and
                // green rectangle drawables.
                final ImageView[] iv = new ImageView[lowerRightCount];

                for(int i = 0;i<lowerRightCount;i++)
                {
                    iv[i] = new ImageView(getContext());
                    iv[i].setImageResource(R.drawable.ic_rectangle_);

                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(w,h);
                    llp.setMargins(0,0,0,mb_1);
                    iv[i].setLayoutParams(llp);
                    iv[i].setScaleType(ImageView.ScaleType.FIT_XY);

                    iv[i].setTag("sel_false");

                    rightSeatLayout.addView(iv[i]);
                    final int finalI = i;
                    iv[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (iv[finalI].getTag().toString().contentEquals("sel_false")) {
                                iv[finalI].setImageResource(R.drawable.ic_rectangle_green);
                                iv[finalI].setTag("sel_true");
                                selectedCount++;
                            } else if (iv[finalI].getTag().toString().contentEquals("sel_true")) {
                                iv[finalI].setImageResource(R.drawable.ic_rectangle_);
                                iv[finalI].setTag("sel_false");
                                selectedCount--;
                            }

                            if(selectedCount>0) {
                                footerLayout.setVisibility(View.VISIBLE);

                                seatText.setText("Seat: "+selectedCount);
                                priceText.setText("\u20b9 "+(selectedCount*500));
                            }
                            else
                            {
                                if (selectedCount <= 0) {
                                    footerLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                // The bed column uses the framed drawables of the left column, at 40 by 55 sdp
                // instead of 40 by 57.
                int w = getResources().getDimensionPixelSize(R.dimen._40sdp);
                int h = getResources().getDimensionPixelSize(R.dimen._55sdp);

                int mt_1 = getResources().getDimensionPixelSize(R.dimen._5sdp);
                int mb_1 = getResources().getDimensionPixelSize(R.dimen._5sdp);

                final ImageView[] iv = new ImageView[lowerBedCount];

                for(int i = 0;i<lowerBedCount;i++)
                {
                    iv[i] = new ImageView(getContext());
                    iv[i].setImageResource(R.drawable.ic_vertical_rectangle_with_frame);

                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(w,h);
                    llp.setMargins(0,mt_1,0,mb_1);
                    iv[i].setLayoutParams(llp);
                    iv[i].setScaleType(ImageView.ScaleType.FIT_XY);

                    iv[i].setTag("sel_false");

                    rightBedLayout.addView(iv[i]);
                    final int finalI = i;
                    iv[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (iv[finalI].getTag().toString().contentEquals("sel_false")) {
                                iv[finalI].setImageResource(R.drawable.ic_vertical_rectangle_with_frame_green);
                                iv[finalI].setTag("sel_true");
                                selectedCount++;
                            } else if (iv[finalI].getTag().toString().contentEquals("sel_true")) {
                                iv[finalI].setImageResource(R.drawable.ic_vertical_rectangle_with_frame);
                                iv[finalI].setTag("sel_false");
                                selectedCount--;
                            }

                            if (selectedCount > 0) {
                                footerLayout.setVisibility(View.VISIBLE);

                                seatText.setText("Seat: " + selectedCount);
                                priceText.setText("\u20b9 " + (selectedCount * 500));
                            } else {
                                if (selectedCount <= 0) {
                                    footerLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
    }

    /**
     * Rebuilds the upper deck in the same way as set_lower_seats, but fills only two columns: 6
     * left seats and 6 bed seats, both 40 by 55 sdp. The right column is emptied and stays empty
     * on this deck.
     */
    private void set_upper_seats()
    {
        leftSeatLayout.removeAllViews();
        rightSeatLayout.removeAllViews();
        rightBedLayout.removeAllViews();
        selectedCount = 0;
        footerLayout.setVisibility(View.GONE);

        try
        {
            int w = getResources().getDimensionPixelSize(R.dimen._40sdp);
            int h = getResources().getDimensionPixelSize(R.dimen._55sdp);

            int mt_1 = getResources().getDimensionPixelSize(R.dimen._5sdp);
            int mb_1 = getResources().getDimensionPixelSize(R.dimen._5sdp);

            final ImageView[] iv = new ImageView[upperLeftCount];

            for(int i = 0;i<upperLeftCount;i++)
            {
                iv[i] = new ImageView(getContext());
                iv[i].setImageResource(R.drawable.ic_vertical_rectangle_with_frame);

                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(w,h);
                llp.setMargins(0,mt_1,0,mb_1);
                iv[i].setLayoutParams(llp);
                iv[i].setScaleType(ImageView.ScaleType.FIT_XY);

                iv[i].setTag("sel_false");

                leftSeatLayout.addView(iv[i]);
                final int finalI = i;
                iv[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(iv[finalI].getTag().toString().contentEquals("sel_false")) {
                            iv[finalI].setImageResource(R.drawable.ic_vertical_rectangle_with_frame_green);
                            iv[finalI].setTag("sel_true");
                            selectedCount++;
                            // Stores the seat's index within this column, 0 to 5. Deselecting
                            // removes the same value again, so the list holds each selected left
                            // seat once.
                            upperSelectedSeats.add(Integer.valueOf(finalI));
                        }
                        else if(iv[finalI].getTag().toString().contentEquals("sel_true"))
                        {
                            iv[finalI].setImageResource(R.drawable.ic_vertical_rectangle_with_frame);
                            iv[finalI].setTag("sel_false");
                            selectedCount--;
                            if(upperSelectedSeats.size()>=0) {
                                // remove the seat number itself, not the entry at that position
                                upperSelectedSeats.remove(Integer.valueOf(finalI));
                            }
                        }

                        if(selectedCount>0) {
                            footerLayout.setVisibility(View.VISIBLE);

                            seatText.setText("Seat: "+selectedCount);
                            priceText.setText("\u20b9 "+(selectedCount*500));
                        }
                        else
                        {
                            if (selectedCount <= 0) {
                                footerLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            int w = getResources().getDimensionPixelSize(R.dimen._40sdp);
            int h = getResources().getDimensionPixelSize(R.dimen._55sdp);

            int mt_1 = getResources().getDimensionPixelSize(R.dimen._5sdp);
            int mb_1 = getResources().getDimensionPixelSize(R.dimen._5sdp);

            final ImageView[] iv = new ImageView[upperBedCount];

            // Bed seats on this deck update only selectedCount and the footer, not
            // upperSelectedSeats.
            for(int i = 0;i<upperBedCount;i++)
            {
                iv[i] = new ImageView(getContext());
                iv[i].setImageResource(R.drawable.ic_vertical_rectangle_with_frame);

                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(w,h);
                llp.setMargins(0,mt_1,0,mb_1);
                iv[i].setLayoutParams(llp);
                iv[i].setScaleType(ImageView.ScaleType.FIT_XY);

                iv[i].setTag("sel_false");

                rightBedLayout.addView(iv[i]);
                final int finalI = i;
                iv[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                            public void onClick(View v) {
                            if(iv[finalI].getTag().toString().contentEquals("sel_false")) {
                                iv[finalI].setImageResource(R.drawable.ic_vertical_rectangle_with_frame_green);
                                iv[finalI].setTag("sel_true");
                                selectedCount++;
                            }
                            else if(iv[finalI].getTag().toString().contentEquals("sel_true"))
                            {
                                iv[finalI].setImageResource(R.drawable.ic_vertical_rectangle_with_frame);
                                iv[finalI].setTag("sel_false");
                                selectedCount--;
                            }

                            if(selectedCount>0) {
                                footerLayout.setVisibility(View.VISIBLE);

                                seatText.setText("Seat: "+selectedCount);
                                priceText.setText("\u20b9 "+(selectedCount*500));
                            }
                            else
                            {
                                if (selectedCount <= 0) {
                                    footerLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Dialog with the bus_info_dialog layout. container is its R.id.rl view, which the fragment
     * uses to close the dialog on a tap.
     */
    public static class AlertDialog extends Dialog {

        RelativeLayout container;

        /**
         * setContentView runs in the constructor, so container is already found once the dialog is
         * created, before show is ever called.
         */
        public AlertDialog(Context context,int theme) {
            super(context, theme);
            setContentView(R.layout.bus_info_dialog);

            container = findViewById(R.id.rl);
        }
    }
}
