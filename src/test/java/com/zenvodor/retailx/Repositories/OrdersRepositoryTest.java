/*
 * Robolectric tests of OrdersViewModel's cart totals and of the orders it writes to and reads from
 * FirebaseFirestore.getInstance(). line() builds a line item whose product carries one empty
 * ShopItemModel, so a price edit has a shop item to write the sale price to; order() wraps one
 * such line. Each test works on the order at index 0 of getOrders(). The resume test idles the
 * main looper so Firestore callbacks reach the LiveData before it is read.
 */
package com.zenvodor.retailx.Repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.zenvodor.retailx.Models.LineItem;
import com.zenvodor.retailx.Models.OrderModel;
import com.zenvodor.retailx.Models.ProductModel;
import com.zenvodor.retailx.Models.ShopItemModel;
import com.zenvodor.retailx.Singletons.GlobalData;
import com.zenvodor.retailx.ViewModels.OrdersViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OrdersRepositoryTest {
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    private static LineItem line(String barcode, int qty, int price) {
        ProductModel product = ProductsRepositoryTest.product("p-" + barcode, "சோப்பு", barcode);
        // One shop item on the first variant, so updateLineItemPrice has a sale price to set.
        product.getVariants().get(0).setShop_items(new ArrayList<>(Arrays.asList(new ShopItemModel())));
        // Amount is qty times price.
        return new LineItem("item " + barcode, qty, price, qty * price, barcode, product);
    }

    private static OrderModel order(String shopId, String status, String updatedAt) {
        OrderModel order = new OrderModel();
        order.setShop_id(shopId);
        order.setStatus(status);
        order.setUpdated_at_timestamp(updatedAt);
        // The barcode joins shop id and status, so the seeded orders' lines differ.
        order.getLineItems().add(line(shopId + status, 1, 100));
        return order;
    }

    private DocumentSnapshot stored(String id) {
        // Reads the saved order document synchronously.
        return db.collection("orders").document(id).get().getResult();
    }

    @Test
    public void totalsFollowAddQtyPriceAmountAndRemove() {
        OrdersViewModel vm = new OrdersViewModel();
        OrderModel order = vm.getOrders().getValue().get(0);
        LineItem first = line("t-1", 2, 150);
        vm.addLineItem(first, 0);
        vm.addLineItem(line("t-2", 1, 120), 0);
        // 2 × 150 + 1 × 120 = 420.
        assertEquals(420, order.getTotal());
        // the cart passes (line, order, value); qty arrives times 100
        vm.updateLineItemQty(0, 0, 500);
        // 500 means qty 5: 5 × 150 = 750, and the total is 750 + 120 = 870.
        assertEquals(750, (int) first.getAmount());
        assertEquals(870, order.getTotal());
        // New price 200: 5 × 200 = 1000, the shop item's sale price follows, and the total is
        // 1120.
        vm.updateLineItemPrice(0, 0, 200);
        assertEquals(1000, (int) first.getAmount());
        assertEquals(200, first.getProduct().getVariants().get(0).getShop_items().get(0).getSale_price());
        assertEquals(1120, order.getTotal());
        // A typed amount sets price = amount / qty: 1500 / 5 = 300, and the total is 1620.
        vm.updateLineItemAmount(0, 0, 1500);
        assertEquals(300, (int) first.getPrice());
        assertEquals(1620, order.getTotal());
        vm.removeLineItem(1, 0);
        assertEquals(1500, order.getTotal());
        // a line at qty 0 keeps its price when its amount is typed
        vm.updateLineItemQty(0, 0, 0);
        // At qty 0 the price stays 300, and the total becomes the typed 600.
        vm.updateLineItemAmount(0, 0, 600);
        assertEquals(300, (int) first.getPrice());
        assertEquals(300, first.getProduct().getVariants().get(0).getShop_items().get(0).getSale_price());
        assertEquals(600, order.getTotal());
    }

    @Test
    public void clearOrderSavesItAsCancelledAndTwentyFiveLinesInSimplifiedForm() {
        OrdersViewModel vm = new OrdersViewModel();
        OrderModel small = vm.getOrders().getValue().get(0);
        vm.addLineItem(line("c-1", 1, 100), 0);
        // The one-line order is saved as cancelled with its bill_image_urls kept.
        vm.clearOrder(0);
        assertEquals("cancelled", stored(small.getId()).getString("status"));
        assertNotNull(stored(small.getId()).get("bill_image_urls"));
        OrderModel large = vm.getOrders().getValue().get(0);
        // A new empty order takes index 0 in place of the cleared one.
        assertTrue(large != small && large.getLineItems().isEmpty());

        for (int i = 0; i < 25; i++)
            vm.addLineItem(line("c-l" + i, 1, 100), 0);
        vm.clearOrder(0);
        DocumentSnapshot doc = stored(large.getId());
        assertEquals("cancelled", doc.getString("status"));
        // At 25 lines the saved order has no bill_image_urls field, while all 25 lines are kept.
        assertNull(doc.get("bill_image_urls"));
        assertEquals(25, doc.toObject(OrderModel.class).getLineItems().size());
    }

    @Test
    public void theLatestOrderIsResumedFromTheCacheOnlyWhileBuilding() {
        db.collection("orders").document("b-old").set(order("shop-b", "building", "2024/01/01 10:00:00"));
        db.collection("orders").document("b-new").set(order("shop-b", "building", "2024/02/01 10:00:00"));
        // Newer than both shop-b orders but in another shop, so it must not be picked.
        db.collection("orders").document("x-newer").set(order("shop-x", "building", "2024/03/01 10:00:00"));
        db.collection("orders").document("c-building").set(order("shop-c", "building", "2024/01/01 10:00:00"));
        // shop-c's newest order is complete, with an older building order beneath it.
        db.collection("orders").document("c-sent").set(order("shop-c", "complete", "2024/02/01 10:00:00"));

        GlobalData.getInstance().setShop_id("shop-b");
        OrdersViewModel vm = new OrdersViewModel();
        vm.getOrders();
        vm.getLatestBuildingOrder(0);
        // Runs pending main-looper work so the resume reaches the LiveData.
        shadowOf(Looper.getMainLooper()).idle();
        OrderModel resumed = vm.getOrders().getValue().get(0);
        // The newest shop-b order in building status is resumed with its one line.
        assertEquals("b-new", resumed.getId());
        assertEquals(1, resumed.getLineItems().size());

        GlobalData.getInstance().setShop_id("shop-c");
        // For shop-c the newest order is not building, so the older building order is not taken
        // either.
        vm.getLatestBuildingOrder(0);
        shadowOf(Looper.getMainLooper()).idle();
        OrderModel fresh = vm.getOrders().getValue().get(0);
        assertNotEquals("c-building", fresh.getId());
        assertNotEquals("c-sent", fresh.getId());
        // A fresh, empty order is used instead.
        assertTrue(fresh.getLineItems().isEmpty());
    }
}
