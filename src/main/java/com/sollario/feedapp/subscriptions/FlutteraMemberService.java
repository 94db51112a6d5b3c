/*
 * Registers a user's existing store purchases with aMember Pro by reusing the flow inherited from
 * AmemberProService. obtainPurchasesToRegister stores the listener and subscription id, marks the
 * session logged in, copies the receipts and starts the inherited product-list fetch. A call to
 * checkPurchaseReciepts with isFirstCall true keeps only receipts whose product maps to an aMember
 * product and stacks them. Receipts are then posted one at a time, and each success in
 * onReceiptHandlerSuccess notifies the listener and pops the next receipt until the stack is
 * empty.
 */
package com.sollario.feedapp.subscriptions;

import android.content.Context;
import android.text.TextUtils;

import com.sollario.feedapp.utilities.Listeners;
import com.sollario.httputils.simple.SimpleResponse;
import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;
import com.sollario.subscriptionservice.subscription.service.thirdparty.amember.AmemberProService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class FlutteraMemberService extends AmemberProService {
    /**
     * Receives the store productId of each receipt that aMember accepts.
     */
    protected Listeners.aMemberPurchaseRegListener mAmemberPurchaseRegListener;
    /**
     * Receipts waiting to be queued. It is set to null once they have been stacked.
     */
    protected ArrayList<PS_PurchaseReceipt> mPurchases;

    public FlutteraMemberService(Context context, AppConfig_SubscriptionModule config, com.sollario.subscriptionservice.subscription.component.Listeners.Listener_Services aSubsListener) {
        super(context,config,aSubsListener);
    }

    public void obtainPurchasesToRegister(String aSubsId, HashMap<String,PS_PurchaseReceipt> aPurchases, Listeners.aMemberPurchaseRegListener aListener){
        try {
            mAmemberPurchaseRegListener = aListener;
            mAccessT = aSubsId;
            isLoggedIn = true;
            mPurchases = new ArrayList<>();

            //We will now need to attempt to iterate through them and register the amember order ID based from the google receipt ID
            for (Map.Entry<String, PS_PurchaseReceipt> entry : aPurchases.entrySet()) {
                mPurchases.add(entry.getValue());
            }

            obtainAmemberProductsList();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }


    //Used specifically to only move receipts over
    @Override
    protected void checkPurchaseReciepts(boolean isFirstCall) {
        try {
            if (isFirstCall){
                // A null or empty list queues nothing, and the call ends without posting.
                if (mPurchases != null && mPurchases.size() > 0) {
                    toProcess = new Stack<>();
                    PS_PurchaseReceipt mTemp = null;
                    for (PS_PurchaseReceipt receipt : mPurchases) {
                        String aMemberProdId = getAmemberProductId(receipt.productId);
                        // Receipts whose product has no aMember id are dropped.
                        if (!TextUtils.isEmpty(aMemberProdId)) {
                            // mTemp is the same object held in the caller's map, so the caller's
                            // receipt also has its orderId overwritten.
                            mTemp = receipt;
                            //Important, amember product ID stored here in place of the order ID
                            mTemp.orderId = aMemberProdId;
                            toProcess.add(mTemp);
                        }
                    }
                    //We have found new receipts to push, push them to our Amember Pro
                    if (!toProcess.empty()) {
                        // Clearing the list means a later call with isFirstCall true finds nothing
                        // and does not stack the same receipts again.
                        mPurchases = null;
                        checkPurchaseReciepts(false);
                    }
                }
            }else {
                if (toProcess != null) {
                    // An empty stack ends the chain. Setting toProcess to null makes any further
                    // call with false do nothing.
                    if (toProcess.empty()) {
                        toProcess = null;
                    } else {
                        // The stack is last-in, first-out: if A then B were stacked, B is posted
                        // first, and A follows after B succeeds.
                        PS_PurchaseReceipt receipt = toProcess.pop();
                        postReceiptId(receipt);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onReceiptHandlerSuccess(PS_PurchaseReceipt aReceipt, SimpleResponse aResponse) {
        try {
            String mProdId = aReceipt.productId;
            if(mAmemberPurchaseRegListener != null){
                // The listener gets the store productId, because orderId now holds the aMember
                // product id.
                mAmemberPurchaseRegListener.onPurchaseRegistered(mProdId);
            }
            checkPurchaseReciepts(false);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
}
