/*
 * Checks what volume purchases and the unlimited subscription unlock on the volumes screen. Each
 * test sets owned products and prices on the purchasing service through setOwned and setPrice
 * before or during the run, then reads the rows through VolumesTest's start, row, text, play and
 * idle helpers. The service is reset both before and after every test.
 */
package velroren.cryptograms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static velroren.cryptograms.VolumesTest.idle;
import static velroren.cryptograms.VolumesTest.play;
import static velroren.cryptograms.VolumesTest.row;
import static velroren.cryptograms.VolumesTest.start;
import static velroren.cryptograms.VolumesTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import velroren.cryptograms.activities.SubscriptionInfoActivity;
import velroren.cryptograms.activities.VolumesActivity;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * Running on both sides of each test keeps ownership and prices set by one test from reaching
     * the next, whatever order the tests run in.
     */
    @Before
    @After
    public void unpaid() {
        PurchasingService.reset();
    }

    /**
     * Row indexes count from the top of the list, so which volume a row shows depends on whether
     * the unlimited row is present first.
     */
    static int buyButton(VolumesActivity screen, int index) {
        return row(screen, index).findViewById(R.id.buyButton).getVisibility();
    }

    /**
     * Sends a down and an up event at the button's centre point to the row instead of calling
     * performClick on the button, so the tap goes through the row's own touch dispatch. idle lets
     * the buy flow's posted work finish before the caller checks the row.
     */
    static void tapBuy(VolumesActivity screen, int index) {
        View button = row(screen, index).findViewById(R.id.buyButton);
        float x = button.getLeft() + button.getWidth() / 2f;
        float y = button.getTop() + button.getHeight() / 2f;
        row(screen, index).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        row(screen, index).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    // buying a volume unlocks it only when owned, and it stays unlocked
    @Test
    public void buyingVolumeUnlocksOnlyWhenOwned() {
        VolumesActivity screen = start();
        // With nothing owned, tapping buy leaves row 1 locked and the screen's volume title
        // unchanged.
        tapBuy(screen, 1);
        assertEquals(View.VISIBLE, buyButton(screen, 1));
        assertEquals("Volume 1", text(screen, R.id.mode_volume_title));

        // Once this entitlement is owned, a second tap on buy hides row 1's button and shows 9
        // puzzles, while row 2 stays locked; opening row 1 then selects the second volume, passed
        // as manifestItem 2.
        PurchasingService.setOwned("cryptov2", ProductType.ENTITLED);
        tapBuy(screen, 1);
        assertEquals(View.GONE, buyButton(screen, 1));
        assertEquals("9", text(row(screen, 1), R.id.puzzles_count));
        assertEquals(View.VISIBLE, buyButton(screen, 2));

        row(screen, 1).performClick();
        assertEquals("Volume 2", text(screen, R.id.mode_volume_title));
        assertEquals(2, play(screen).intent.getIntExtra("manifestItem", -1));

        // After the service forgets the purchase, a freshly started screen still shows row 1
        // unlocked, so the unlock outlives the purchasing service's state.
        PurchasingService.reset();
        assertEquals(View.GONE, buyButton(start(), 1));
    }

    // an owned subscription unlocks every volume and shows the unlimited row and its info button
    @Test
    public void subscriptionUnlocksAllVolumes() {
        // With the subscription owned before the screen starts, the unlimited row comes first, the
        // later volume rows show no buy button, and the list holds four rows.
        PurchasingService.setOwned("cryptounlimited", ProductType.SUBSCRIPTION);
        VolumesActivity screen = start();
        assertEquals("Unlimited puzzles", text(row(screen, 0), R.id.name));
        assertEquals(View.GONE, buyButton(screen, 2));
        assertEquals(View.GONE, buyButton(screen, 3));
        assertEquals(4, screen.<androidx.recyclerview.widget.RecyclerView>findViewById(R.id.recycler_view)
                .getAdapter().getItemCount());

        row(screen, 0).performClick();
        assertEquals("Unlimited puzzles", text(screen, R.id.mode_volume_title));
        // Playing from the unlimited row passes manifestItem 0.
        assertEquals(0, play(screen).intent.getIntExtra("manifestItem", -1));

        row(screen, 0).findViewById(R.id.iv_unlimited_puzzles_info).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
    }

    // store prices on the buy buttons and the subscription row; learn more
    @Test
    public void pricesAndLearnMore() {
        // Prices set before the screen starts appear on the buy buttons; a volume with no price
        // keeps the plain "Buy" label, and row 3 carries the subscription's price.
        PurchasingService.setPrice("cryptov2", "$1.99");
        PurchasingService.setPrice("cryptounlimited", "$2.99/month");
        VolumesActivity screen = start();
        assertEquals("$1.99", text(row(screen, 1), R.id.buyButton));
        assertEquals("Buy", text(row(screen, 2), R.id.buyButton));
        assertEquals("$2.99/month", text(row(screen, 3), R.id.tv_subscription_price));

        row(screen, 3).findViewById(R.id.btn_learn_more_subscription).performClick();
        Intent learnMore = shadowOf(screen).getNextStartedActivity();
        assertEquals(SubscriptionInfoActivity.class.getName(), learnMore.getComponent().getClassName());
        // The learn-more screen must stay open once set up rather than finishing itself at once.
        assertFalse(Robolectric.buildActivity(SubscriptionInfoActivity.class, learnMore).setup().get().isFinishing());
    }
}
