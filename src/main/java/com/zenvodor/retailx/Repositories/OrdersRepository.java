/*
 * Keeps a working list of orders, one per slot index, and republishes it through the given
 * MutableLiveData after each change. Line-item edits update the line amount and the order total
 * together; the total moves by the difference of the int-truncated old and new amounts. Writes go
 * to the Firestore orders collection, in simplified form at 25 or more line items. Clearing an
 * order, or saving a complete one, resets its slot to a blank order. Loaders pad the list to the
 * slot, fill it asynchronously and fall back to a blank order with a fresh id.
 */
package com.zenvodor.retailx.Repositories;

import android.app.Activity;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;
import com.zenvodor.retailx.Helpers.MiscHelper;
import com.zenvodor.retailx.Models.LineItem;
import com.zenvodor.retailx.Models.OrderModel;
import com.zenvodor.retailx.Models.OrderSimplifiedModel;
import com.zenvodor.retailx.Models.ShopItemModel;
import com.zenvodor.retailx.Models.VariantModel;
import com.zenvodor.retailx.Singletons.FirestoreInstanceForUse;
import com.zenvodor.retailx.Singletons.GlobalData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class OrdersRepository {
    /**
     * Working orders, indexed by every order_idx parameter; methods mutate these objects in place
     * and republish this same list.
     */
    private List<OrderModel> orders = new ArrayList<OrderModel>();
    private CollectionReference ordersRef = FirestoreInstanceForUse.getInstance().getOrdersRef();
    private CollectionReference shopItemRef = FirestoreInstanceForUse.getInstance().getShopItemRef();
    private CollectionReference orderIndexesRef = FirestoreInstanceForUse.getInstance().getOrderIndexesRef();

    /**
     * Guarantees slot 0 exists: on an empty list it adds one blank order stamped with the current
     * shop id, otherwise the list is returned untouched.
     */
    public List<OrderModel> getOrders() {
        if(orders.size() == 0) {
            OrderModel order = new OrderModel();
            order.setShop_id(GlobalData.getInstance().getShop_id());
            orders.add(order);
        }
        return orders;
    }

    /**
     * An index past the end is ignored. An order with at least one line item is first written to
     * Firestore as cancelled, while an empty one is simply dropped; either way the slot is reset
     * to a blank order.
     */
    public void clearOrder(MutableLiveData<List<OrderModel>> mOrders, int order_idx) {
        if(this.orders.size() > order_idx) {
            OrderModel order = this.orders.get(order_idx);
            if (order.getLineItems() != null && order.getLineItems().size() > 0) {
                String time = MiscHelper.dateTimeFormatted();
                order.setUpdated_at_timestamp(time);
                // An existing creation time is kept; only a never-saved order gets the same time
                // for both stamps.
                if (order.getCreated_at_timestamp() == null) {
                    order.setCreated_at_timestamp(time);
                }

                order.setStatus("cancelled");

                // The write needs a document id, so an order without one gets a fresh unique id
                // here.
                if (order.getId() == null) {
                    order.setId(MiscHelper.uniqueId());
                }

                // At 25 or more line items the order is stored as an OrderSimplifiedModel built
                // from it; below that the full OrderModel is written.
                if (order.getLineItems().size() >= 25) {
                    OrderSimplifiedModel simplifiedOrder = new OrderSimplifiedModel();
                    OrderSimplifiedModel.formatSimplifiedOrderFromOrder(order, simplifiedOrder);
                    ordersRef.document(order.getId()).set(simplifiedOrder);
                } else {
                    ordersRef.document(order.getId()).set(order);
                }
            }

            OrderModel blankOrder = new OrderModel();
            blankOrder.setShop_id(GlobalData.getInstance().getShop_id());
            this.orders.set(order_idx, blankOrder);
            mOrders.setValue(this.orders);
        }
    }

    /**
     * No bounds checks: an out-of-range order_idx throws, and the order's line-item list must be
     * non-null. The total grows by the amount truncated to int, so an amount of 12.7 adds 12.
     */
    public void addLineItem(MutableLiveData<List<OrderModel>> mOrders, LineItem item, int order_idx) {
        OrderModel order = this.orders.get(order_idx);
        order.setTotal(order.getTotal() + (int)item.getAmount());
        order.getLineItems().add(item);

        mOrders.setValue(this.orders);
    }

    /**
     * Does nothing when mOrders is null or either index is out of range.
     */
    public void updateLineItemQty(MutableLiveData<List<OrderModel>> mOrders, int line_idx, int order_idx, float newQty) {
        if(mOrders != null) {
            if (this.orders.size() > order_idx && this.orders.get(order_idx).getLineItems() != null && this.orders.get(order_idx).getLineItems().size() > line_idx) {
                OrderModel order = this.orders.get(order_idx);
                LineItem line = this.orders.get(order_idx).getLineItems().get(line_idx);
                // The incoming value is divided by 100 and truncated, so 250 becomes quantity 2
                // and 99 becomes 0.
                int changed_qty = (int)(newQty/(100f));

                line.setQty(changed_qty);
                double old_amount = line.getAmount();
                // The amount is recomputed from the new quantity: with price 30 and quantity 2 it
                // becomes 60, and if the old amount was 90 the total drops by 30.
                line.setAmount(line.getQty()*line.getPrice());

                order.setTotal(order.getTotal() - (int)old_amount + (int)line.getAmount());

                mOrders.setValue(this.orders);
            }
        }
    }

    public void updateLineItemDescription(MutableLiveData<List<OrderModel>> mOrders, int line_idx, int order_idx, String newDescription) {
        if(mOrders != null) {
            if(this.orders.size() > order_idx && this.orders.get(order_idx).getLineItems() != null && this.orders.get(order_idx).getLineItems().size() > line_idx) {
                this.orders.get(order_idx).getLineItems().get(line_idx).setDescription(newDescription);
                mOrders.setValue(this.orders);
            }
        }
    }

    /**
     * Sets a new unit price and copies it into the sale price and both wholesale prices of the
     * first shop item of the product's first variant, which must exist. Returns null on every
     * path.
     */
    public Task<Void> updateLineItemPrice(MutableLiveData<List<OrderModel>> mOrders, int line_idx, int order_idx, int newPrice) {
        if(mOrders != null) {
            if(this.orders.size() > order_idx && this.orders.get(order_idx).getLineItems() != null && this.orders.get(order_idx).getLineItems().size() > line_idx) {
                OrderModel order = this.orders.get(order_idx);
                LineItem line = this.orders.get(order_idx).getLineItems().get(line_idx);

                VariantModel variant = line.getProduct().getVariants().get(0);
                ShopItemModel si = variant.getShop_items().get(0);
                si.setSale_price(newPrice);
                si.setWholesale_price1(newPrice);
                si.setWholesale_price2(newPrice);

                Log.d("price_update_debug", "UpdateLineItemPrice Repository Cart");

                double old_amount = line.getAmount();

                line.setPrice(newPrice);
                // The amount is rounded, then the total moves by the difference of the
                // int-truncated old and new amounts.
                line.setAmount(Math.round(line.getPrice() * line.getQty()));

                order.setTotal(order.getTotal() - (int)old_amount + (int)line.getAmount());

                mOrders.setValue(this.orders);
            }
        }

        return null;
    }

    /**
     * The caller fixes the line amount and the unit price is derived from it. Returns null on
     * every path.
     */
    public Task<Void> updateLineItemAmount(MutableLiveData<List<OrderModel>> mOrders, int line_idx, int order_idx, int newAmount) {
        if(mOrders != null) {
            if(this.orders.size() > order_idx && this.orders.get(order_idx).getLineItems() != null && this.orders.get(order_idx).getLineItems().size() > line_idx) {
                OrderModel order = this.orders.get(order_idx);
                LineItem line = this.orders.get(order_idx).getLineItems().get(line_idx);

                double old_amount = line.getAmount();

                line.setAmount(newAmount);
                // Unit price is derived from the amount: 100 over qty 3 gives 33. A zero quantity
                // has no unit price to derive, so the line keeps its price.
                int updatedUnitPrice = line.getQty() == 0 ? (int)line.getPrice() : (int)Math.round(line.getAmount()/line.getQty());
                line.setPrice(updatedUnitPrice);

                // The derived unit price goes into the same shop-item fields a price edit sets, so
                // the product carries the new price.
                VariantModel variant = line.getProduct().getVariants().get(0);
                ShopItemModel si = variant.getShop_items().get(0);
                si.setSale_price(updatedUnitPrice);
                si.setWholesale_price1(updatedUnitPrice);
                si.setWholesale_price2(updatedUnitPrice);

                Log.d("price_update_debug", "UpdateLineItemAmount Repository Cart");

                order.setTotal(order.getTotal() - (int)old_amount + (int)line.getAmount());

                mOrders.setValue(this.orders);
            }
        }

        return null;
    }

    /**
     * Any failure, such as an out-of-range index, is caught and logged; the list is then neither
     * changed nor republished.
     */
    public void removeLineItem(MutableLiveData<List<OrderModel>> mOrders, int line_idx, int order_idx) {
        try {
            OrderModel order = this.orders.get(order_idx);
            List<LineItem> lineItems = order.getLineItems();
            LineItem line = lineItems.get(line_idx);
            order.setTotal(order.getTotal() - (int)line.getAmount());
            lineItems.remove(line_idx);

            mOrders.setValue(this.orders);
        } catch(Exception ex){
            Log.d("orders", ex.toString());
        }
    }

    /**
     * Unlike the single-index version, this one does not catch failures.
     */
    public void removeLineItem(MutableLiveData<List<OrderModel>> mOrders, List<Integer> line_idxs, int order_idx) {
        OrderModel order = this.orders.get(order_idx);
        List<LineItem> lineItems = order.getLineItems();
        // Removes from the last listed index backwards. With ascending indexes such as [1, 3],
        // index 3 goes before 1, so the earlier removal cannot shift the later one.
        for(int i = line_idxs.size() - 1; i >= 0; i--) {
            int line_idx = line_idxs.get(i);
            LineItem line = lineItems.get(line_idx);
            order.setTotal(order.getTotal() - (int)line.getAmount());
            lineItems.remove(line_idx);
        }

        mOrders.setValue(this.orders);
    }

    /**
     * Returns at once. The stamping, the write and any slot reset happen on a new thread, and the
     * result is published with postValue, which LiveData allows off the main thread.
     */
    public void saveOrderToDb(OrderModel order, int order_idx, MutableLiveData<List<OrderModel>> mOrders) {
        Thread thread = new Thread(() -> {
            // Re-stamps the shop id, keeps any creation time and always refreshes the update time.
            order.setShop_id(GlobalData.getInstance().getShop_id());
            String currentTimestamp = MiscHelper.dateTimeFormatted();
            if (order.getCreated_at_timestamp() == null) {
                order.setCreated_at_timestamp(currentTimestamp);
            }
            order.setUpdated_at_timestamp(currentTimestamp);

            if(order.getId() == null) {
                order.setId(MiscHelper.uniqueId());
            }

            // A complete order is written and its slot reset to a blank order for the next sale.
            // Any other status is only written, and the slot keeps the order.
            if(order.getStatus() != null && order.getStatus().equals("complete")) {
                if (order.getLineItems().size() >= 25) {
                    OrderSimplifiedModel simplifiedOrder = new OrderSimplifiedModel();
                    OrderSimplifiedModel.formatSimplifiedOrderFromOrder(order, simplifiedOrder);
                    // Only this write logs its outcome; the other writes here are not observed.
                    ordersRef.document(order.getId()).set(simplifiedOrder).addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            Log.d("order_save", "saved "+simplifiedOrder.getId());
                        } else {
                            Log.d("order_save", "failed");
                            if (task.getException() != null) {
                                Log.d("order_save", task.getException().toString());
                            }
                        }
                    });
                }
                else {
                    ordersRef.document(order.getId()).set(order);
                }

                OrderModel blankOrder = new OrderModel();
                blankOrder.setShop_id(GlobalData.getInstance().getShop_id());
                this.orders.set(order_idx, blankOrder);

                mOrders.postValue(this.orders);
            }
            else {
                if (order.getLineItems().size() >= 25) {
                    OrderSimplifiedModel simplifiedOrder = new OrderSimplifiedModel();
                    OrderSimplifiedModel.formatSimplifiedOrderFromOrder(order, simplifiedOrder);
                    ordersRef.document(order.getId()).set(simplifiedOrder);
                }
                else {
                   ordersRef.document(order.getId()).set(order);
                }
            }
        });

        thread.start();
    }

    /**
     * Pads the list with blank orders until order_idx exists, so index 2 on a one-item list adds
     * two blanks. It then reads the order document and fills the slot asynchronously. A failed
     * read, a null snapshot or no object each put a blank order with a fresh id in the slot.
     */
    public void getOrderById(String id, int order_idx, boolean fromWhatsapp, boolean needNewId, MutableLiveData<List<OrderModel>> mOrders) {
        while(order_idx >= this.orders.size()) {
            OrderModel order = new OrderModel();
            order.setShop_id(GlobalData.getInstance().getShop_id());
            this.orders.add(order);
        }

        ordersRef.document(id).get().addOnCompleteListener(task -> {
            // The completion listener runs on the main thread, where Tasks.await is not allowed,
            // so the rest runs on a new thread and publishes with postValue.
            Thread t = new Thread(() -> {
                if(task.isSuccessful()) {
                    DocumentSnapshot docsnap = task.getResult();
                    if(docsnap != null) {
                        OrderModel order = docsnap.toObject(OrderModel.class);
                        if(order != null) {
                            // An order opened this way gets a new id and is re-priced from this
                            // shop's current shop items.
                            if(fromWhatsapp) {
                                order.setId(MiscHelper.uniqueId());
                                order.setLoaded_from_whatsapp(true);

                                List<LineItem> line_items = order.getLineItems();
                                List<Task<QuerySnapshot>> taskList = new ArrayList<>();
                                HashMap<String, ShopItemModel> sis = new HashMap<>();

                                for(LineItem item : line_items) {
                                    String barcode_id = item.getBarcode_id();
                                    // Starts one query per line item for shop items with the same
                                    // barcode in the current shop. All queries are started before
                                    // any is awaited, so they run concurrently.
                                    taskList.add(
                                            shopItemRef.whereEqualTo("barcode_id", barcode_id).whereEqualTo("shop_id", GlobalData.getInstance().getShop_id()).get()
                                    );
                                }

                                for(Task<QuerySnapshot> task_i : taskList) {
                                    try {
                                        // A failed query is only printed here. Reading its result
                                        // below then throws and is logged, so that line keeps its
                                        // stored price.
                                        Tasks.await(task_i);
                                    } catch (ExecutionException e) {
                                        e.printStackTrace();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                for(Task<QuerySnapshot> task_i : taskList) {
                                    try {
                                        List<DocumentSnapshot> docsns = task_i.getResult().getDocuments();
                                        if(docsns.size() > 0) {
                                            // Only the first match per barcode is used, and lines
                                            // sharing a barcode share one entry.
                                            ShopItemModel si = docsns.get(0).toObject(ShopItemModel.class);
                                            sis.put(si.getBarcode_id(), si);
                                        }
                                    } catch (Exception ex) {
                                        Log.d("load_prices_error", ex.toString());
                                    }
                                }

                                // The total is rebuilt from zero over every line, and unmatched
                                // lines still count with their stored amount. A repriced line at
                                // 40 times 3 plus an unmatched line of 25 gives 145.
                                order.setTotal(0);
                                for(LineItem item : line_items) {
                                    try {
                                        String barcode_id = item.getBarcode_id();
                                        if(sis.containsKey(barcode_id)) {
                                            ShopItemModel si = sis.get(barcode_id);
                                            if(si != null) {
                                                item.setPrice(si.getSale_price());
                                                item.setAmount(si.getSale_price() * item.getQty());
                                                ArrayList<ShopItemModel> listSi = new ArrayList<>();
                                                listSi.add(si);
                                                // The matched shop item replaces the first variant's
                                                // shop items, so later price edits on this line
                                                // change that object.
                                                item.getProduct().getVariants().get(0).setShop_items(listSi);
                                            }
                                        }
                                    }
                                    catch(Exception ex) {
                                        Log.d("load_prices_error", ex.toString());
                                    }

                                    order.setTotal(order.getTotal() + (int)item.getAmount());
                                }
                            }
                            else {
                                // Otherwise the stored id is kept unless the caller asks for a new
                                // one, in which case later saves go to a separate document.
                                if(needNewId) {
                                    order.setId(MiscHelper.uniqueId());
                                }
                                else {
                                    order.setId(order.getId());
                                }
                            }
                            this.orders.set(order_idx, order);
                            mOrders.postValue(this.orders);
                        }
                        else {
                            OrderModel blankOrder = new OrderModel();
                            blankOrder.setShop_id(GlobalData.getInstance().getShop_id());
                            blankOrder.setId(MiscHelper.uniqueId());
                            this.orders.set(order_idx, blankOrder);

                            mOrders.postValue(this.orders);
                        }
                    }
                    else {
                        OrderModel blankOrder = new OrderModel();
                        blankOrder.setShop_id(GlobalData.getInstance().getShop_id());
                        blankOrder.setId(MiscHelper.uniqueId());
                        this.orders.set(order_idx, blankOrder);

                        mOrders.postValue(this.orders);
                    }
                }
                else {
                    OrderModel blankOrder = new OrderModel();
                    blankOrder.setShop_id(GlobalData.getInstance().getShop_id());
                    blankOrder.setId(MiscHelper.uniqueId());
                    this.orders.set(order_idx, blankOrder);

                    mOrders.postValue(this.orders);
                }
            });

            t.start();
        });
    }

    /**
     * Reads only the local Firestore cache for this shop's most recently updated order and resumes
     * it if its status is building. Any other status, or no result, leaves a blank order with a
     * fresh id. If the cache query fails, the slot stays as it was.
     */
    public void getLatestBuildingOrder(int order_idx, MutableLiveData<List<OrderModel>> mOrders) {
        while(order_idx >= this.orders.size()) {
            OrderModel order = new OrderModel();
            order.setShop_id(GlobalData.getInstance().getShop_id());
            this.orders.add(order);
        }
        ordersRef.whereEqualTo("shop_id", GlobalData.getInstance().getShop_id()).orderBy("updated_at_timestamp", Query.Direction.DESCENDING).limit(1).get(Source.CACHE).addOnCompleteListener(task -> {
            if(task.isSuccessful()) {
                List<DocumentSnapshot> docsnapl = task.getResult().getDocuments();
                if(docsnapl != null && docsnapl.size() > 0) {
                    OrderModel order = docsnapl.get(0).toObject(OrderModel.class);
                    if(order != null && "building".equals(order.getStatus())) {
                        // The document id is copied in so later saves overwrite this same
                        // document.
                        order.setId(docsnapl.get(0).getId());
                        this.orders.set(order_idx, order);

                        mOrders.setValue(this.orders);
                    }
                    else {
                        OrderModel blankOrder = new OrderModel();
                        blankOrder.setShop_id(GlobalData.getInstance().getShop_id());
                        blankOrder.setId(MiscHelper.uniqueId());
                        this.orders.set(order_idx, blankOrder);

                        mOrders.setValue(this.orders);
                    }
                }
                else {
                    OrderModel blankOrder = new OrderModel();
                    blankOrder.setShop_id(GlobalData.getInstance().getShop_id());
                    blankOrder.setId(MiscHelper.uniqueId());
                    this.orders.set(order_idx, blankOrder);

                    mOrders.setValue(this.orders);
                }
            }
        });
    }

    /**
     * Lists the most recent complete orders sent to a phone number, newest first and at most
     * number_of_orders. The result goes to mOrders as a new list and leaves the working orders
     * untouched.
     */
    public void getReceivedOrdersListToDisplay(MutableLiveData<List<OrderModel>> mOrders, int number_of_orders, Activity activity) {
        String customer_phone = "";
        // Some user numbers are mapped to one fixed recipient number; any other user queries by
        // their own number.
        if(GlobalData.getInstance().getUser().getPhone_number().contains("1234567890") || GlobalData.getInstance().getUser().getPhone_number().contains("5550000001") || GlobalData.getInstance().getUser().getPhone_number().contains("5550000002") || GlobalData.getInstance().getUser().getPhone_number().contains("5550000003")) {
            customer_phone = "+915550000005";
        }
        else if(GlobalData.getInstance().getUser().getPhone_number().contains("555000004")) {
            customer_phone = "+915550000005";
        }
        else {
            customer_phone = GlobalData.getInstance().getUser().getPhone_number();
        }
        ordersRef.whereEqualTo("order_sent_to_phone", customer_phone).whereEqualTo("status", "complete").orderBy("updated_at_timestamp", Query.Direction.DESCENDING).limit(number_of_orders).get().addOnCompleteListener(task -> {
            if(task.isSuccessful()) {
                List<OrderModel> orders = new ArrayList<OrderModel>();

                // A failed query publishes nothing, and a successful one with no documents
                // publishes an empty list.
                List<DocumentSnapshot> docsnapl = task.getResult().getDocuments();
                if(docsnapl != null) {
                    for (int i = 0; i < docsnapl.size(); i++) {
                        OrderModel order = docsnapl.get(i).toObject(OrderModel.class);
                        order.setId(docsnapl.get(i).getId());
                        orders.add(order);
                    }

                    mOrders.setValue(orders);
                }
            }
        });
    }

    /**
     * Same result shape as the received list, but read from the order index collection for the
     * current shop and published as a new list.
     */
    public void getOrdersListToDisplay(MutableLiveData<List<OrderModel>> mOrders, int number_of_orders) {
        orderIndexesRef.whereEqualTo("shop_id", GlobalData.getInstance().getShop_id()).whereEqualTo("status", "complete").orderBy("updated_at_timestamp", Query.Direction.DESCENDING).limit(number_of_orders).get().addOnCompleteListener(task -> {
            if(task.isSuccessful()) {
                List<DocumentSnapshot> docsnapl = task.getResult().getDocuments();
                List<OrderModel> orders = new ArrayList<OrderModel>();
                if(docsnapl != null) {
                    for (int i = 0; i < docsnapl.size(); i++) {
                        OrderModel order = docsnapl.get(i).toObject(OrderModel.class);
                        order.setId(docsnapl.get(i).getId());
                        orders.add(order);
                    }

                    mOrders.setValue(orders);
                }
            }
        });
    }

    /**
     * Opens a live listener on the latest complete order for this shop sent to a fixed number and
     * pushes each changed document into live. Each change overwrites the value, so with several
     * changes in one snapshot the last one wins. The registration is stored on the shared
     * Firestore singleton.
     */
    public void getLatestLiveOrder(MutableLiveData<OrderModel> live) {
        try {
            ListenerRegistration reg = ordersRef.whereEqualTo("order_sent_to_phone", "+915550000005").whereEqualTo("status", "complete")
                    .whereEqualTo("shop_id", GlobalData.getInstance().getShop_id())
                    .orderBy("updated_at_timestamp", Query.Direction.DESCENDING).limit(1)
                    .addSnapshotListener((queryDocumentSnapshots, error) -> {
                        if (error != null) {
                            Log.d("order_status", error.toString());
                        } else {
                            try {
                                Log.d("order_status", "task successful");
                                if (queryDocumentSnapshots != null) {
                                    for (DocumentChange dc : queryDocumentSnapshots.getDocumentChanges()) {
                                        OrderModel order = dc.getDocument().toObject(OrderModel.class);
                                        order.setId(dc.getDocument().getId());
                                        live.setValue(order);
                                    }
                                } else {
                                    Log.d("order_status", "failed");
                                }
                            } catch (Exception ex) {
                                Log.d("order_status", ex.toString());
                            }
                        }
                    });
            FirestoreInstanceForUse.getInstance().setLiveOrderListenerRegistration(reg);
        }
        catch(Exception ex) {
            Log.d("order_status", ex.toString());
        }
    }

    /**
     * Writes the status change straight to Firestore without touching the working list. status
     * must be non-null, and complete also marks processing as placed. The same 25-item rule picks
     * the simplified or full document.
     */
    public void changeOrderStatus(OrderModel order, String status) {
        order.setStatus(status);

        if(status.equals("complete")) {
            order.setProcessing_status("placed");
        }
        order.setUpdated_at_timestamp(MiscHelper.dateTimeFormatted(1000));
        if(order.getId() == null) {
            order.setId(MiscHelper.uniqueId());
        }
        if(order.getLineItems().size() >= 25) {
            OrderSimplifiedModel simplifiedOrder = new OrderSimplifiedModel();
            OrderSimplifiedModel.formatSimplifiedOrderFromOrder(order, simplifiedOrder);
            ordersRef.document(order.getId()).set(simplifiedOrder);
        }
        else {
            ordersRef.document(order.getId()).set(order);
        }
    }

    /**
     * These three delegate to the order's own bill image methods and republish the list; order_idx
     * is not range-checked.
     */
    public void addBillImage(MutableLiveData<List<OrderModel>> mOrders, String image_path, int order_idx) {
        this.orders.get(order_idx).addBillImage(image_path);

        mOrders.setValue(this.orders);
    }

    public void editBillImage(MutableLiveData<List<OrderModel>> mOrders, String image_path, int image_idx, int order_idx) {
        this.orders.get(order_idx).editBillImage(image_path, image_idx);

        mOrders.setValue(this.orders);
    }

    public void removeBillImage(MutableLiveData<List<OrderModel>> mOrders, int image_idx, int order_idx) {
        this.orders.get(order_idx).removeBillImage(image_idx);

        mOrders.setValue(this.orders);
    }
}
