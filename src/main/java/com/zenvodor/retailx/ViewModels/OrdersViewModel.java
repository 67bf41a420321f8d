/*
 * Keeps the orders being built as a LiveData list and forwards every edit, save and lookup to
 * OrdersRepository together with that list. Line item and bill image edits name an order by its
 * index in the list and an item by its index within that order. Lists meant for display go into a
 * separate orders_to_display holder, and the latest live order has a holder of its own.
 */
package com.zenvodor.retailx.ViewModels;

import android.app.Activity;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.android.gms.tasks.Task;
import com.zenvodor.retailx.Models.LineItem;
import com.zenvodor.retailx.Models.OrderModel;
import com.zenvodor.retailx.Repositories.OrdersRepository;

import java.util.List;

public class OrdersViewModel extends ViewModel {

    /**
     * Orders under construction; most methods hand this holder to the repository so that it works
     * on the same list observers see.
     */
    private MutableLiveData<List<OrderModel>> orders;

    private MutableLiveData<List<OrderModel>> orders_to_display;

    private MutableLiveData<OrderModel> latest_live_order;

    private OrdersRepository ordersRepository = new OrdersRepository();

    /**
     * Unlike the other getters, this one fetches the list synchronously and stores it with
     * setValue, which LiveData allows only on the main thread.
     */
    public MutableLiveData<List<OrderModel>> getOrders(){
        if(orders == null){
            orders = new MutableLiveData<>();
        }

        orders.setValue(ordersRepository.getOrders());

        return orders;
    }

    public void clearOrder(int index){
        if(orders == null){
            orders = new MutableLiveData<>();
        }
        ordersRepository.clearOrder(orders, index);
    }

    public void addLineItem(LineItem lineItem, int index){
        if(orders == null){
            orders = new MutableLiveData<>();
        }

        ordersRepository.addLineItem(orders, lineItem, index);
    }

    /**
     * Unlike addLineItem, this method does not create the holder, and neither do the others that
     * skip the null check; getOrders or another creating call should run first, or the repository
     * is handed null.
     */
    public void updateLineItemQty(int lineItem_index, int order_index, int lineItemQty){
        ordersRepository.updateLineItemQty(orders, lineItem_index, order_index, lineItemQty);
    }

    public void updateLineItemDescription(int lineItem_index, int order_index, String new_description){
        ordersRepository.updateLineItemDescription(orders, lineItem_index, order_index, new_description);
    }

    /**
     * Returns the repository's Task so the caller can act when it completes; it shares its log tag
     * with updateLineItemAmount.
     */
    public Task<Void> updateLineItemPrice(int lineItem_index, int order_index, int new_price){
        Log.d("price_update_debug", "UpdateLineItemPrice ViewModel");
        return ordersRepository.updateLineItemPrice(orders, lineItem_index, order_index, new_price);
    }

    public Task<Void> updateLineItemAmount(int lineItem_index, int order_index, int new_amount){
        Log.d("price_update_debug", "UpdateLineItemAmount ViewModel");
        return ordersRepository.updateLineItemAmount(orders, lineItem_index, order_index, new_amount);
    }

    public void removeLineItem(int lineItem_index, int order_index){
        if(orders == null){
            orders = new MutableLiveData<>();
        }

        ordersRepository.removeLineItem(orders, lineItem_index, order_index);

    }

    /**
     * Overload that takes several line item indices of one order and removes them in a single
     * repository call.
     */
    public void removeLineItem(List<Integer> to_remove, int order_index){
        if(orders == null){
            orders = new MutableLiveData<>();
        }

        ordersRepository.removeLineItem(orders, to_remove, order_index);

    }

    public void saveOrderToDb(OrderModel orderModel, int index){
        ordersRepository.saveOrderToDb(orderModel, index, orders);
    }

    /**
     * The flags are passed through unchanged, and nothing is returned, so any loaded order can
     * reach callers only through the orders holder.
     */
    public void getOrderById(String order_id, int index, boolean from_whatsapp, boolean need_new_id){
        ordersRepository.getOrderById(order_id, index, from_whatsapp, need_new_id, orders);
    }

    public void getLatestBuildingOrder(int index){
        ordersRepository.getLatestBuildingOrder(index, orders);
    }

    /**
     * Shares orders_to_display with getOrdersListToDisplay, so whichever of the two ran last
     * decides what that holder's observers are fed next.
     */
    public MutableLiveData<List<OrderModel>> getReceivedOrdersListToDisplay(int number_of_orders, Activity mActivity){
        if(orders_to_display == null){
            orders_to_display = new MutableLiveData<>();
        }
        ordersRepository.getReceivedOrdersListToDisplay(orders_to_display, number_of_orders, mActivity);
        return orders_to_display;
    }

    public MutableLiveData<List<OrderModel>> getOrdersListToDisplay(int number_of_orders){
        if(orders_to_display == null){
            orders_to_display = new MutableLiveData<>();
        }
        ordersRepository.getOrdersListToDisplay(orders_to_display, number_of_orders);
        return orders_to_display;
    }

    public MutableLiveData<OrderModel> getLatestLiveOrder(){

        if(latest_live_order == null){
            latest_live_order = new MutableLiveData<>();
        }

        ordersRepository.getLatestLiveOrder(latest_live_order);

        return latest_live_order;
    }

    /**
     * Takes the order object itself rather than an index and passes no LiveData, so this class
     * does not notify observers of orders about the change.
     */
    public void changeOrderStatus(OrderModel order, String status){
        ordersRepository.changeOrderStatus(order, status);
    }

    /**
     * Bill image methods locate the order by its index in orders; editBillImage and
     * removeBillImage also take the image's position within that order.
     */
    public void addBillImage(String image_address, int index){
        ordersRepository.addBillImage(orders, image_address, index);
    }

    public void editBillImage(String bill_address, int billImageIndex, int orderIndex){
        ordersRepository.editBillImage(orders, bill_address, billImageIndex, orderIndex);
    }

    public void removeBillImage(int position, int orderIndex){
        ordersRepository.removeBillImage(orders, position, orderIndex);
    }

}
