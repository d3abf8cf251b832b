/*
 * Checks GamePaymentInfo's two helpers. verify accepts only a non-null info with a non-empty
 * orderId. withOrderId returns a separate object with the new id and fills in amount from
 * goodsCount and price.
 */
package im.yixin.gamesdk.base.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamePaymentInfoTest {

    @Test
    public void verifyNeedsAnOrderId() {
        GamePaymentInfo info = new GamePaymentInfo();
        assertFalse(GamePaymentInfo.verify(null));
        assertFalse(GamePaymentInfo.verify(info));
        info.orderId = "";
        assertFalse(GamePaymentInfo.verify(info));
        info.orderId = "o1";
        assertTrue(GamePaymentInfo.verify(info));
    }

    @Test
    public void withOrderIdCopiesAndFillsTheAmountFromCountAndPrice() {
        GamePaymentInfo info = new GamePaymentInfo();
        info.orderId = "old";
        info.goodsCount = 3;
        info.price = 6.0;
        GamePaymentInfo copy = info.withOrderId("new");
        assertNotSame(info, copy);
        assertEquals("old", info.orderId);
        assertEquals("new", copy.orderId);
        // With amount not set, 3 × 6.0 gives 18.0. The source object ends up with the same amount,
        // so withOrderId writes it back into the original too.
        assertEquals(18.0, copy.amount, 0.0);
        assertEquals(18.0, info.amount, 0.0);

        info.amount = 5.0;
        // Once amount is set to 5.0 it is kept, not recomputed as 3 × 6.0.
        assertEquals(5.0, info.withOrderId("x").amount, 0.0);
    }
}
