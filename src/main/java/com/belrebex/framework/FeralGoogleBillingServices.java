/*
 * Connects the game's native code to Google Play Billing. It queries product details, refreshes
 * and processes purchases, launches purchase flows, and consumes and acknowledges items, reporting
 * results through native methods and user notifications. Work is queued as Request objects in
 * mPendingRequests, keyed by an id whose ascending order sets the run order, and
 * ExecuteRequestsTask drains that queue on the task runner. A request that returns false stays at
 * the head and holds back the queue until a billing callback removes it with removePendingRequest
 * and calls executePendingRequest again. mTasksMutex guards the queue and the connection,
 * mPurchaseUpdateMutex serializes purchase-update handling with closing the pending-purchase
 * dialog, and a repeating background task follows purchases that are left pending.
 */
package com.belrebex.framework;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.belrebex.framework.fragments.FeralCommonDialog;
import com.belrebex.medieval2_android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

@Keep
public class FeralGoogleBillingServices implements w0.c_2, w0.g_2, w0.f_2 {
    private static final String LOG_TAG = "[BILLING_SERVICES] ";

    /**
     * Initial delay and period, in seconds, of the repeating BackgroundPurchasesTask once
     * addBackgroundPurchaseLocked schedules it.
     */
    public static final int PENDING_BG_TIMER_REPEAT_SECOND = 5;
    /**
     * Initial delay and period, in milliseconds, of the Timer that polls a pending purchase while
     * its dialog is open.
     */
    public static final int PENDING_TIMER_REPEAT_MILLISECOND = 1000;
    /**
     * Added to the value returned by Utilities.incrementCounter to form each purchase notification
     * id; for example, a counter value of 3 gives id 10003.
     */
    public static final int NOTIFICATION_ID_BASE = 10000;

    private final FeralGameActivity mActivity;
    private final FeralGooglePlayServices mGooglePlayServices;

    /**
     * Product ids from the activity, stored in lower case. requestPurchase, consumePurchase and
     * the acknowledge methods accept only ids found here, and refreshInAppProductsList queries
     * exactly this set.
     */
    private final List<String> mProductIDs;

    /**
     * Product details keyed by SkuDetails.getSku() and replaced wholesale on each successful
     * onSkuDetailsResponse; while the map is empty, refreshInAppPurchases and requestPurchase
     * queue a details query first.
     */
    private final Map<String, SkuDetails> mProductDetails;

    /**
     * Acknowledged purchases recorded by processPurchaseItems, one entry per token;
     * consumePurchase picks the purchase to consume from this list.
     */
    private final List<Purchase> mPurchasedList;
    /**
     * Purchases left pending after their dialog closed; BackgroundPurchasesTask polls them until
     * each one completes or disappears.
     */
    private final List<Purchase> mBgPendingPurchasesList;
    /**
     * Unacknowledged purchases keyed by token. Each stays here from the moment
     * processPurchaseItems hands it to nativeAcknowledgePurchase until an acknowledgement result
     * or failure removes it. While the map is not empty, triggerPurchaseCompletedCallback keeps
     * the progress dialog open.
     */
    private final Map<String, Purchase> mPendingAcknowledgedList;

    /**
     * Request queue keyed by request id; the TreeMap's ascending order is the run order. Product
     * details (100) run before purchase refresh (200), consume (300), purchase (400) and
     * acknowledge (500), and the requests under one id run first in, first out.
     */
    private final SortedMap<Integer, LinkedList<Request>> mPendingRequests;
    /**
     * Hash of the Play Games account id, computed in ExecuteRequestsTask and passed into the
     * purchase flow; it is null until an account id has been seen.
     */
    private String mObfuscatedAccountID;
    /**
     * Set by setPlayServicesOffline. When true, a missing account no longer leads to signIn and
     * queued requests run anyway.
     */
    private boolean mIsPlayServicesOffline;
    /**
     * True while the last queue run found no account id; requestPurchase then reports result 2
     * instead of launching.
     */
    private boolean mIsWaitingPlayServices;
    /**
     * Stops connectBillingClientLocked from starting a second connection before
     * onBillingSetupFinished or onBillingServiceDisconnected clears the flag.
     */
    private boolean mIsConnecting;
    /**
     * Reentry guard for ExecuteRequestsTask, cleared in its finally block.
     */
    private boolean mIsExecutingRequests;
    /**
     * SKU of the purchase whose flow is open. PurchasesUpdatedTask matches incoming purchases
     * against it, and it is cleared when that purchase finishes, is closed or fails to launch.
     */
    private String mCurrentPurchaseSKU;
    /**
     * The purchase request that holds the head of id 400 while its flow is open; it is taken out
     * of the queue with removePendingRequest once the purchase ends.
     */
    private Request mCurrentPurchaseRequest;
    /**
     * Polls a pending purchase every second while its dialog is shown; it is cancelled and cleared
     * when the purchase finishes or the dialog closes.
     */
    private Timer mCurrentPurchaseTimer;
    /**
     * Handle of the repeating BackgroundPurchasesTask, null when none is scheduled;
     * addBackgroundPurchaseLocked schedules a new one only while this is null.
     */
    private ScheduledFuture<?> mBgPendingPurchasesTask;
    /**
     * Dialog created by showProgressBar and dismissed by dismissProgressDialog; both touch it
     * inside runnables given to runWhenResumed or from callHideProgressBar.
     */
    private FeralCommonDialog mProgressDialog;
    /**
     * The single ExecuteRequestsTask instance, reused for every queue run.
     */
    private ExecuteRequestsTask mExecuteRequestTask;

    /**
     * Billing client created in connectBillingClientLocked and set to null on disconnect. Code
     * that uses it from other threads copies it to a local first, so a concurrent reset cannot
     * slip in between the check and the use.
     */
    private com.android.billingclient.api.a_2 mBillingClient;

    /**
     * Built on a single-thread scheduled executor. Queue changes, queue runs, connect, disconnect
     * and purchase updates are all submitted through its runAsync.
     */
    final TaskExecutor mTaskRunner;
    /**
     * Guards mPendingRequests and the connect and disconnect steps. The read lock is reentrant, so
     * a thread that already holds it can call hasPendingRequest.
     */
    private final ReadWriteLock mTasksMutex;
    /**
     * Serializes PurchasesUpdatedTask with onPendingPurchasesClose, which the pending-purchase
     * timer thread can call, so both never change the current purchase fields at once.
     */
    private final Object mPurchaseUpdateMutex;

    /**
     * Only stores collaborators and builds empty state; no billing connection is made until the
     * queue first runs and finds no client.
     */
    public FeralGoogleBillingServices(FeralGameActivity activity, FeralGooglePlayServices googlePlayServices) {
        mActivity = activity;
        mGooglePlayServices = googlePlayServices;

        mProductDetails = new HashMap<>();
        mPurchasedList = new ArrayList<>();
        mBgPendingPurchasesList = new ArrayList<>();
        mPendingAcknowledgedList = new HashMap<>();
        mPendingRequests = new TreeMap<>();

        mIsWaitingPlayServices = false;
        mIsConnecting = false;
        mCurrentPurchaseSKU = null;
        mCurrentPurchaseRequest = null;
        mCurrentPurchaseTimer = null;
        mProgressDialog = null;
        mExecuteRequestTask = null;

        mTaskRunner = new TaskExecutor(Executors.newSingleThreadScheduledExecutor());
        mTasksMutex = new ReentrantReadWriteLock();
        mPurchaseUpdateMutex = new Object();

        // Ids are lower-cased as they are copied. A null list leaves mProductIDs empty, so every
        // purchase or consume call is answered at once without being queued.
        String[] inAppProductsList = activity.getInAppProductsList();
        mProductIDs = new ArrayList<>();
        if (inAppProductsList != null) {
            for (String productID : inAppProductsList) {
                mProductIDs.add(productID.toLowerCase());
            }
        }
        mProductIDs.isEmpty();
    }

    /**
     * Handles the result of acknowledging one purchase. It reports success only when a fresh
     * lookup shows the purchase PURCHASED and acknowledged; otherwise it reports result code 8 for
     * the SKU.
     */
    public final class AcknowledgeResultTask implements Runnable {
        public final w0.d_2 billingResult;

        public final String sku;

        public final String purchaseToken;

        public final Purchase purchase;

        public AcknowledgeResultTask(w0.d_2 billingResult, String sku, String purchaseToken, Purchase purchase) {
            this.billingResult = billingResult;
            this.sku = sku;
            this.purchaseToken = purchaseToken;
            this.purchase = purchase;
        }

        @Override
        public final void run() {
            // Default result, kept when the acknowledgement code is non-zero or the fresh lookup
            // does not show an acknowledged purchase.
            int resultCode = 8;

            if (billingResult.a == 0) {
                purchase.getOrderId();

                // Re-reads the purchase by token instead of using the held object, which was
                // recorded while it was still unacknowledged.
                Purchase purchaseItem = queryPurchaseItem(purchaseToken);
                boolean needsHandling = ((purchaseItem != null) && purchaseItem.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchaseItem.isAcknowledged());

                if (needsHandling) {
                    // The acknowledged purchase is processed like any other: it is added to
                    // mPurchasedList and passed to nativeProcessPurchaseItems.
                    processPurchaseItems(billingResult, Collections.singletonList(purchaseItem), false);
                } else {
                    if (purchaseItem != null) {
                        getPurchaseSkuID(purchaseItem);
                        purchaseItem.getPurchaseState();
                        purchaseItem.isAcknowledged();
                    }
                }

                if (needsHandling) {
                    resultCode = 0;
                }
            }

            // Removed before reporting so that, when this was the last pending acknowledgement,
            // triggerPurchaseCompletedCallback sees an empty map and hides the progress dialog.
            mPendingAcknowledgedList.remove(purchaseToken);

            triggerPurchaseCompletedCallback(resultCode, sku);
        }
    }

    /**
     * Drains the request queue in id order while the billing client is usable. Otherwise it first
     * asks for sign-in or a connection and leaves the queue untouched for a later run.
     */
    public final class ExecuteRequestsTask implements Runnable {
        @Override
        public final void run() {
            mTasksMutex.readLock().lock();

            try {
                // Runs nothing if another run holds the flag or the queue is empty.
                if (mIsExecutingRequests || mPendingRequests.isEmpty() == true) {
                    return;
                }

                mIsExecutingRequests = true;

                // The account is resolved on every run; a null account id marks the service as
                // waiting on Play services.
                String accountID = mGooglePlayServices.getAccountId();
                mIsWaitingPlayServices = (accountID == null);

                if (accountID != null) {
                    // The account id's bytes are hashed with hashMD5 from the activity's cipher
                    // before the value is stored or passed to native code.
                    mObfuscatedAccountID = mActivity.getCipher().hashMD5(accountID.getBytes());

                    nativeSetObfuscatedAccountID(mObfuscatedAccountID);
                }

                // While waiting for an account and not offline, only sign-in is requested, and
                // onPlayServicesConnected reruns the queue once an account id exists. When
                // offline, the run falls through to the billing branches without an account.
                if (mIsWaitingPlayServices == true && mIsPlayServicesOffline == false) {
                    mGooglePlayServices.signIn();
                } else if (mBillingClient != null && mBillingClient.b() == true) {
                    boolean stopProcessing = false;
                    // Each pass takes the lowest id. Requests under one id run in order, and a
                    // request whose call returns false stops the whole run while staying at the
                    // head. Example: with 100:[details] and 400:[purchase], the details request
                    // returns false, so the purchase waits until onSkuDetailsResponse removes id
                    // 100 and reruns the queue.
                    while (mPendingRequests.isEmpty() == false && stopProcessing == false) {
                        int requestId = mPendingRequests.firstKey();

                        LinkedList<Request> requestList = mPendingRequests.get(requestId);
                        if (requestList != null) {
                            while (requestList.isEmpty() == false && stopProcessing == false) {
                                Request currentRequest = requestList.getFirst();

                                // A head already marked finished is waiting for an outside result,
                                // so it is not called again and the run stops.
                                if (currentRequest.finished == false) {
                                    try {
                                        stopProcessing = !((Boolean) currentRequest.call());

                                        if (stopProcessing == false) {
                                            requestList.removeFirst();
                                        }
                                    } catch (Throwable e) {
                                        // A request that throws, an Error included, is dropped so
                                        // that it cannot stall the queue.
                                        requestList.removeFirst();
                                        e.printStackTrace();
                                    }
                                } else {
                                    stopProcessing = true;
                                }
                            }
                        }

                        // The list for this id is now empty or was null, so the id itself is
                        // removed from the map.
                        if (stopProcessing == false) {
                            // A ReentrantReadWriteLock cannot upgrade a read lock in place, so the
                            // read lock is released before the write lock is taken. Taking the
                            // read lock again before releasing the write lock is the allowed
                            // downgrade, and it keeps the loop under a read lock for its next
                            // pass.
                            mTasksMutex.readLock().unlock();
                            mTasksMutex.writeLock().lock();
                            {
                                mPendingRequests.remove(requestId);
                            }
                            mTasksMutex.readLock().lock();
                            mTasksMutex.writeLock().unlock();
                        }
                    }
                } else {
                    // With no usable client, connectBillingClient submits a connection, and
                    // onBillingSetupFinished reruns the queue when setup succeeds.
                    connectBillingClient();
                }

            } finally {
                // Cleared here, not only on the normal path, so that a throw outside
                // request.call() (sign-in, hashing, a native call) cannot stop the queue for good.
                mIsExecutingRequests = false;
                mTasksMutex.readLock().unlock();
            }
        }
    }

    /**
     * Handles one purchase-update callback on the task runner. It processes the purchases, settles
     * the purchase whose flow is open, and releases that purchase's queued request.
     */
    public final class PurchasesUpdatedTask implements Runnable {
        /** The billing services the pending-purchase dialog's listener (CallbackAdapter) reports to. */
        public final FeralGoogleBillingServices outer = FeralGoogleBillingServices.this;
        public final w0.d_2 billingResult;
        public final List<Purchase> purchases;

        public PurchasesUpdatedTask(w0.d_2 billingResult, List<Purchase> purchases) {
            this.billingResult = billingResult;
            this.purchases = purchases;
        }

        @Override
        public final void run() {
            synchronized (mPurchaseUpdateMutex) {
                int resultCode = billingResult.a;

                getBillingResultDebugMsg(billingResult);

                // Set when the open purchase has reached an end state; its timer, queued request
                // and SKU are then cleared and the queue is rerun.
                boolean finishCurrentPurchase = false;

                if (resultCode == 0) {
                    processPurchaseItems(billingResult, purchases, false);

                    // Only the first purchase whose SKU matches the open one is examined, because
                    // the loop breaks after it.
                    if (purchases != null && mCurrentPurchaseSKU != null) {
                        for (Purchase thisPurchase : purchases) {
                            String thisSKU = getPurchaseSkuID(thisPurchase);

                            if (mCurrentPurchaseSKU.equals(thisSKU)) {
                                // Purchase in progress has succeeded
                                if (thisPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    // Report completion once it has been acknowledged
                                    if (thisPurchase.isAcknowledged()) {
                                        triggerPurchaseCompletedCallback(0, mCurrentPurchaseSKU);
                                    }

                                    // An unacknowledged purchase still counts as finished here:
                                    // processPurchaseItems has already passed it to
                                    // nativeAcknowledgePurchase, and AcknowledgeResultTask reports
                                    // it after acknowledgement.
                                    finishCurrentPurchase = true;
                                } else if (thisPurchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                    // finishCurrentPurchase stays false on this branch, so the
                                    // purchase request keeps holding id 400 and the queue stays
                                    // blocked until onPendingPurchasesClose ends it.
                                    String purchaseToken = thisPurchase.getPurchaseToken();

                                    // The spinner opened by requestPurchase has no close button
                                    // and no listener, and showProgressBar would only update its
                                    // text. So it is dismissed first, letting a new dialog be
                                    // built with the listener and a close button.
                                    hideProgressBar();

                                    showProgressBar(R.string.RemoteResources_IAPProcessingPendingBody,
                                            new CallbackAdapter(this, purchaseToken, 1));

                                    // Any earlier timer is cancelled so that only one poll runs at
                                    // a time.
                                    if (mCurrentPurchaseTimer != null) {
                                        mCurrentPurchaseTimer.cancel();
                                    }

                                    // Polls the purchase state every second
                                    mCurrentPurchaseTimer = new Timer();
                                    mCurrentPurchaseTimer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            Purchase thisPurchase = queryPurchaseItem(purchaseToken);

                                            // If the purchase is gone or its state is unspecified
                                            if (thisPurchase == null || thisPurchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                                                // Then close the popup
                                                onPendingPurchasesClose(purchaseToken);
                                            }
                                        }
                                    }, PENDING_TIMER_REPEAT_MILLISECOND, PENDING_TIMER_REPEAT_MILLISECOND);
                                }
                                break;
                            }
                        }
                    }
                } else if (resultCode == 6 && mCurrentPurchaseRequest == null) {
                    // Bring the game activity back to the front
                    Intent mStartActivity = new Intent(mActivity, mActivity.getClass());
                    // CLEAR_TOP closes activities stacked above a running instance of the game
                    // activity. startActivityIfNeeded with request code 0 starts it only when a
                    // new instance is needed.
                    mStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mActivity.startActivityIfNeeded(mStartActivity, 0);
                } else {
                    // Any other code, including 6 while a purchase request is open, is mapped to
                    // the game's result values. For example, 7 maps to 4 and 1 maps to 3, and
                    // neither shows a notification; codes missing from the switch map to 9.
                    resultCode = getResultFromBillingResponse(resultCode);

                    if (mCurrentPurchaseSKU != null) {
                        triggerPurchaseCompletedCallback(resultCode, mCurrentPurchaseSKU);
                        mCurrentPurchaseSKU = null;

                        finishCurrentPurchase = true;
                    }
                }

                if (finishCurrentPurchase) {
                    if (mCurrentPurchaseTimer != null) {
                        mCurrentPurchaseTimer.cancel();
                        mCurrentPurchaseTimer = null;
                    }

                    if (mCurrentPurchaseRequest != null) {
                        // The purchase request was left finished at the head of id 400; removing
                        // it lets the queue move on.
                        removePendingRequest(400, mCurrentPurchaseRequest);
                        mCurrentPurchaseRequest = null;
                    }

                    mCurrentPurchaseSKU = null;

                    executePendingRequest();
                }
            }
        }
    }

    /**
     * Polls purchases that were left pending after their dialog closed. It notifies success when
     * one becomes PURCHASED and failure when one is no longer returned, and it cancels its own
     * schedule once nothing is left.
     */
    public final class BackgroundPurchasesTask implements Runnable {
        @Override
        public final void run() {
            // Read once: a disconnect can drop the client between a check and its use, and a throw
            // here would stop this repeating task for good.
            com.android.billingclient.api.a_2 billingClient = mBillingClient;
            if (billingClient != null) {
                int listSize = mBgPendingPurchasesList.size();

                Purchase.a_2 result = billingClient.c();
                List<Purchase> purchases = result.a;

                // On a non-zero result nothing changes, and the next period tries again.
                if (result.b.a == 0) {
                    // An empty or null list means every tracked purchase has vanished, so each one
                    // gets a failure notification.
                    if (purchases == null || purchases.size() <= 0) {
                        for (Purchase pendingPurchase : mBgPendingPurchasesList) {
                            showPurchaseNotification(getPurchaseSkuID(pendingPurchase), false);
                        }

                        mBgPendingPurchasesList.clear();
                    } else {
                        // Starts with all tracked purchases; each one found among the returned
                        // purchases is taken out, so what remains was not returned. Example:
                        // tracked A and B, with A returned PURCHASED and B PENDING. Both leave
                        // this list, A is dropped with a success notice, and B is kept for the
                        // next poll.
                        List<Purchase> pendingToRemove = new ArrayList<>(mBgPendingPurchasesList);

                        for (Purchase purchase : purchases) {
                            String purchaseToken = purchase.getPurchaseToken();

                            // Iterate over a copy, since completed purchases are removed from the list
                            for (Purchase pendingPurchase : new ArrayList<>(mBgPendingPurchasesList)) {
                                if (pendingPurchase.getPurchaseToken().equals(purchaseToken)) {
                                    pendingToRemove.remove(pendingPurchase);

                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        mBgPendingPurchasesList.remove(pendingPurchase);
                                        showPurchaseNotification(getPurchaseSkuID(purchase), true);
                                    }
                                }
                            }
                        }

                        // Tracked purchases that were not returned at all are dropped with a
                        // failure notification; for example, if only A came back, B ends up here.
                        if (pendingToRemove.isEmpty() == false) {
                            mBgPendingPurchasesList.removeAll(pendingToRemove);

                            for (Purchase purchase : pendingToRemove) {
                                showPurchaseNotification(getPurchaseSkuID(purchase), false);
                            }
                        }
                    }

                    // cancel(false) lets a run in progress finish instead of interrupting it, and
                    // clearing the handle lets addBackgroundPurchaseLocked schedule a new task
                    // later.
                    if (mBgPendingPurchasesList.isEmpty() == true && mBgPendingPurchasesTask != null) {
                        mBgPendingPurchasesTask.cancel(false);
                        mBgPendingPurchasesTask = null;
                    }
                }
            }
        }
    }

    /**
     * Creates a billing client once per connection attempt, under the write lock. A
     * product-details query is also queued so details are refreshed on each connection;
     * sendRequest drops it if one is already waiting.
     */
    private void connectBillingClientLocked() {
        mTasksMutex.writeLock().lock();

        try {
            // While a connection attempt is in flight, further calls do nothing; the flag is
            // cleared by onBillingSetupFinished or onBillingServiceDisconnected.
            if (mIsConnecting == false) {
                mIsConnecting = true;

                refreshInAppProductsList();

                if (mActivity == null) {
                    throw new IllegalArgumentException("Please provide a valid Context.");
                }

                // The client is stored before d(this) is called, so the queue run started by
                // onBillingSetupFinished finds it.
                com.android.billingclient.api.b_2 billingClient = new com.android.billingclient.api.b_2(true, mActivity, this);
                mBillingClient = billingClient;
                billingClient.d(this);
            }

        } finally {
            mTasksMutex.writeLock().unlock();
        }
    }

    /**
     * Static entry point that reports result 1 for the SKU through
     * triggerRequestPurchaseCompleted.
     */
    public static void triggerRequestPurchaseCallback(final FeralGoogleBillingServices billingServices, final String SKUid) {
        billingServices.triggerRequestPurchaseCompleted(SKUid);
    }

    /**
     * Sorts purchases by state. Acknowledged PURCHASED ones are recorded and sent to
     * nativeProcessPurchaseItems in one array, unacknowledged PURCHASED ones go once each to
     * nativeAcknowledgePurchase, and other states are ignored. Each call makes exactly one
     * nativeProcessPurchaseItems call: either with the array or with (false, null, false) when
     * there is nothing to complete.
     */
    private void processPurchaseItems(w0.d_2 billingResult, List<Purchase> purchases, boolean queriedPurchaseItems) {
        int result = billingResult.a;
        boolean finishProcessing = true;

        if (purchases != null) {
            List<Purchase> purchasesToComplete = new ArrayList<>(purchases.size());

            // Codes 0 and 7 both count as success. Example: two purchases under code 0, one
            // acknowledged and one not. Native code gets success true and a one-element array, and
            // the second purchase goes to nativeAcknowledgePurchase.
            boolean success = (result == 0 || result == 7);

            int numPurchases = purchases.size();

            for (Purchase purchase : purchases) {
                String purchaseToken = purchase.getPurchaseToken();
                String productID = getPurchaseSkuID(purchase);
                int purchaseState = purchase.getPurchaseState();
                boolean isAcknowledged = purchase.isAcknowledged();
                String purchaseOrderID = purchase.getOrderId();
                String accountID = "";
                if (purchase.getAccountIdentifiers() != null) {
                    accountID = purchase.getAccountIdentifiers().a;
                }

                if (purchaseState == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
                    if (isAcknowledged == true) {
                        // A purchase seen again replaces its earlier entry instead of adding a
                        // duplicate.
                        removePurchasedItem(purchaseToken);
                        mPurchasedList.add(purchase);
                        purchasesToComplete.add(purchase);
                    } else if (mPendingAcknowledgedList.containsKey(purchaseToken) == false) {
                        mPendingAcknowledgedList.put(purchaseToken, purchase);

                        nativeAcknowledgePurchase(purchase);
                    }
                }
            }

            if (purchasesToComplete.isEmpty() == false) {
                finishProcessing = false;

                nativeProcessPurchaseItems(success, purchasesToComplete.toArray(new Purchase[0]), queriedPurchaseItems);
            }
        }

        if (finishProcessing == true) {
            nativeProcessPurchaseItems(false, null, false);
        }
    }

    /**
     * Looks a purchase up by token in the list returned by the client's c(). Returns null when
     * there is no client, the result code is non-zero, the list is empty or no token matches.
     */
    private Purchase queryPurchaseItem(String purchaseToken) {
        // The client is dropped on a disconnect; the purchase then counts as not found.
        com.android.billingclient.api.a_2 billingClient = mBillingClient;
        if (billingClient == null) {
            return null;
        }
        Purchase.a_2 result = billingClient.c();
        List<Purchase> purchases = result.a;

        if (result.b.a == 0) {
            if (purchases != null && purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    String thisToken = purchase.getPurchaseToken();

                    if (thisToken.equals(purchaseToken)) {
                        return purchase;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Clears the connecting flag either way. On code 0 the queue is rerun; otherwise the failure
     * is treated as a disconnect, so the next queue run tries a new connection.
     */
    @Override
    public void onBillingSetupFinished(w0.d_2 billingResult) {
        getBillingResultDebugMsg(billingResult);

        mIsConnecting = false;

        if (billingResult.a == 0) {
            executePendingRequest();
        } else {
            onBillingServiceDisconnected();
        }
    }

    /**
     * Drops the client. The queue is not rerun here, so reconnection waits for the next
     * executePendingRequest.
     */
    @Override
    public void onBillingServiceDisconnected() {
        mBillingClient = null;
        mIsConnecting = false;
    }

    /**
     * Moves handling off the callback's thread and onto the task runner.
     */
    @Override
    public void onPurchasesUpdated(w0.d_2 billingResult, List<Purchase> mPurchases) {
        mTaskRunner.runAsync(new PurchasesUpdatedTask(billingResult, mPurchases));
    }

    /**
     * Returns the purchase's first SKU, or an empty string when it has none.
     */
    private String getPurchaseSkuID(Purchase purchase) {
        ArrayList<String> productIDs = purchase.getSkus();

        return productIDs.isEmpty() == false ? productIDs.get(0) : "";
    }

    /**
     * Ends the open purchase when its pending dialog is closed or its poll finds it gone. The
     * result is 9 if the purchase no longer exists or its state is unspecified. Otherwise the
     * result is 6, which shows no notification, and the purchase is passed to
     * startBackgroundPurchasesUpdate.
     */
    public void onPendingPurchasesClose(String purchaseToken) {
        synchronized (mPurchaseUpdateMutex) {
            // The timer is cancelled first so its poll cannot close the same purchase again.
            if (mCurrentPurchaseTimer != null) {
                mCurrentPurchaseTimer.cancel();
                mCurrentPurchaseTimer = null;
            }

            // A second close after the purchase has already ended finds no request and only stops
            // the timer.
            if (mCurrentPurchaseRequest != null) {
                int resultCode;

                Purchase mPurchase = queryPurchaseItem(purchaseToken);
                // If the purchase doesn't exist or its state is unspecified
                if ((mPurchase == null || mPurchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE)) {
                    resultCode = 9;
                } else {
                    startBackgroundPurchasesUpdate(mPurchase);

                    resultCode = 6;
                }

                triggerPurchaseCompletedCallback(resultCode, mCurrentPurchaseSKU);

                removePendingRequest(400, mCurrentPurchaseRequest);
                mCurrentPurchaseRequest = null;

                mCurrentPurchaseSKU = null;

                executePendingRequest();
            }
        }
    }

    /**
     * The single path that reports a purchase result to native code. The dialog is hidden only
     * when no acknowledgement is pending, and a notification is shown for every result except 6, 4
     * and 3, with the success text only for 0. Example: result 8 hides the dialog if the map is
     * empty and shows a failure notice.
     */
    private void triggerPurchaseCompletedCallback(int result, String SKUid) {
        if (mPendingAcknowledgedList.isEmpty()) {
            hideProgressBar();
        }

        if (result != 6 && result != 4 && result != 3) {
            showPurchaseNotification(SKUid, result == 0);
        }

        nativeRequestPurchaseCompleted(result, SKUid);
    }

    /**
     * Reports result 1 for the SKU; requestPurchase uses it when the product has no details.
     */
    private void triggerRequestPurchaseCompleted(String SKUid) {
        triggerPurchaseCompletedCallback(1, SKUid);
    }

    /**
     * Tracks the purchase and starts the repeating poll if none is scheduled; the first check runs
     * after the 5 second delay.
     */
    private void addBackgroundPurchaseLocked(Purchase purchase) {
        mBgPendingPurchasesList.add(purchase);

        if (mBgPendingPurchasesTask == null) {
            mBgPendingPurchasesTask = mTaskRunner.scheduleWithDelay(new BackgroundPurchasesTask(), PENDING_BG_TIMER_REPEAT_SECOND, PENDING_BG_TIMER_REPEAT_SECOND, TimeUnit.SECONDS);
        }
    }

    public static void addBackgroundPurchase(final FeralGoogleBillingServices billingServices, Purchase purchase) {
        billingServices.addBackgroundPurchaseLocked(purchase);
    }

    /**
     * Runs a PurchaseJobRunnable for the purchase on the task runner, with 0 as its third
     * argument.
     */
    private void startBackgroundPurchasesUpdate(Purchase purchase) {
        mTaskRunner.runAsync(new PurchaseJobRunnable(this, purchase, 0));
    }

    /**
     * True only when the id is present with a non-empty list; an id whose list is empty but not
     * yet removed counts as idle.
     */
    private boolean hasPendingRequest(int requestID) {
        mTasksMutex.readLock().lock();

        try {
            return (mPendingRequests.containsKey(requestID) && (mPendingRequests.get(requestID) != null && mPendingRequests.get(requestID).isEmpty() == false));
        } finally {
            mTasksMutex.readLock().unlock();
        }
    }

    /**
     * A unit of queued work. execute returns true when the request is done and can be removed, or
     * false when it must wait for an outside result. call records a false result as finished, so
     * ExecuteRequestsTask stops at that request without calling it again.
     */
    public abstract static class Request implements Callable<Object> {
        public boolean finished;

        public Request() {
            finished = false;
        }

        public abstract boolean execute();

        @Override
        public final Object call() {
            // Example: when execute returns false, finished becomes true and call returns false,
            // so the runner stops and keeps the request at the head.
            finished = (execute() == false);
            return !finished;
        }
    }

    /**
     * A request that knows its billing services. Consume and acknowledge requests are of this
     * type, because their callbacks (ConsumePurchaseCallback, PurchaseTask) report back through it.
     */
    public abstract class BillingSession extends Request {
        public final FeralGoogleBillingServices billing = FeralGoogleBillingServices.this;
    }

    /**
     * Drops the purchase with this token from the purchased list, so that the list holds each
     * purchase once and no consumed one.
     */
    final void removePurchasedItem(String purchaseToken) {
        mPurchasedList.removeIf(purchase -> purchase.getPurchaseToken().equals(purchaseToken));
    }

    /**
     * Adds a request on the task runner, under the write lock. With ignoreDuplicates true the
     * request is always appended to its id's list; with false it is added only when the id has no
     * list yet, so a second request of that kind is dropped while one is queued. An added request
     * starts a queue run; a dropped one runs callback instead, if one is given.
     */
    private void sendRequest(int requestID, boolean ignoreDuplicates, Request request, Runnable callback) {
        mTaskRunner.runAsync(() -> {
            final boolean requestAdded;
            mTasksMutex.writeLock().lock();
            try {
                if (ignoreDuplicates || mPendingRequests.containsKey(requestID) == false) {
                    if (mPendingRequests.containsKey(requestID) == false) {
                        mPendingRequests.put(requestID, new LinkedList<Request>());
                    }
                    mPendingRequests.get(requestID).add(request);
                    requestAdded = true;
                } else {
                    requestAdded = false;
                }
            } finally {
                mTasksMutex.writeLock().unlock();
            }

            if (requestAdded) {
                executePendingRequest();
            } else if (callback != null) {
                callback.run();
            }
        });
    }

    /**
     * Removes one request, or the whole id when request is null. Example: with id 400 holding [A,
     * B], removing A keeps id 400 with [B], and removing B after that deletes id 400. The work
     * goes through runAsync rather than inline because a caller inside a queue run holds the read
     * lock, and taking the write lock on that same thread would block.
     */
    final void removePendingRequest(int requestID, Request request) {
        mTaskRunner.runAsync(() -> {
            mTasksMutex.writeLock().lock();
            try {
                if (mPendingRequests.containsKey(requestID)) {
                    if (request != null) {
                        List<Request> requestList = mPendingRequests.get(requestID);
                        if (requestList != null) {
                            requestList.remove(request);
                        }

                        if (requestList != null && requestList.isEmpty() == false) {
                            return;
                        }
                    }
                    mPendingRequests.remove(requestID);
                }
            } finally {
                mTasksMutex.writeLock().unlock();
            }
        });
    }

    /**
     * Every run reuses the one ExecuteRequestsTask, and its mIsExecutingRequests flag refuses
     * overlapping runs.
     */
    final void executePendingRequest() {
        if (mExecuteRequestTask == null) {
            mExecuteRequestTask = new ExecuteRequestsTask();
        }
        mTaskRunner.runAsync(mExecuteRequestTask);
    }

    /**
     * Skipped while a connection attempt is in flight. Otherwise the client's a() is called and
     * the reference dropped, so the next queue run reconnects.
     */
    private void disconnectLocked() {
        mTasksMutex.writeLock().lock();
        try {
            if (!mIsConnecting && mBillingClient != null) {
                mBillingClient.a();
                mBillingClient = null;
            }
        } finally {
            mTasksMutex.writeLock().unlock();
        }
    }

    /**
     * Submits the disconnect to the task runner, where it takes the write lock.
     */
    public void disconnect() {
        mTaskRunner.runAsync(() -> disconnectLocked());
    }

    /**
     * Submits the connection attempt to the task runner; connectBillingClientLocked ignores it
     * while another attempt is in flight.
     */
    private void connectBillingClient() {
        mTaskRunner.runAsync(() -> connectBillingClientLocked());
    }

    /**
     * Posts its work through runWhenResumed, and a message id of 0 means the generic please-wait
     * text. The first call creates the dialog, with a close button only when a listener is given;
     * later calls only change its text and keep the first dialog's listener and buttons.
     */
    private void showProgressBar(int messageID, final FeralCommonDialog.DialogResultListener resultListener) {
        mActivity.runWhenResumed(true, () -> {
            int msgID = messageID != 0 ? messageID : R.string.RemoteResources_PleaseWait;

            if (mProgressDialog == null) {
                String dialogButton = resultListener != null ? mActivity.getResources().getString(R.string.GenericUI_CloseWindow) : null;

                mProgressDialog = FeralCommonDialog.showDialog(0, mActivity, resultListener, -1.0f, null, mActivity.getResources().getString(R.string.RemoteResources_IAPProcessingTitle), mActivity.getReplacedString(msgID), dialogButton, 1);
            } else {
                mProgressDialog.updateProgress(mActivity.getReplacedString(msgID), null, -1.0f, 0);
            }
        });
    }

    private void hideProgressBar() {
        // Always posted, and mProgressDialog is checked on the UI thread: showProgressBar creates
        // the dialog there, later than this executor thread may look, so an earlier check would
        // miss a dialog that is about to open and leave it open.
        mActivity.runWhenResumed(true, new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Static entry point that dismisses the dialog on the calling thread instead of posting.
     */
    public static void callHideProgressBar(final FeralGoogleBillingServices billingServices) {
        billingServices.dismissProgressDialog();
    }

    /**
     * Clearing the field lets the next showProgressBar create a fresh dialog.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();

            mProgressDialog = null;
        }
    }

    /**
     * Reports a finished consume to native code, with false as the third argument.
     */
    private static void consumePurchaseCompleted(String productID, String purchaseToken) {
        nativeConsumePurchaseCompleted(productID, purchaseToken, false);
    }

    public static void notifyConsumePurchaseCompleted(String productID, String purchaseToken) {
        consumePurchaseCompleted(productID, purchaseToken);
    }

    /**
     * Uses the product title from mProductDetails when it is known, and the SKU itself otherwise,
     * in place of {name}. Example: the SKU "gold" with no details gives a body with "gold" where
     * {name} was.
     */
    private void showPurchaseNotification(String SKUid, boolean succeeded) {
        String gameName = SKUid;

        SkuDetails skuDetails = mProductDetails.get(SKUid);
        if (skuDetails != null) {
            gameName = skuDetails.getTitle();
        }

        int notificationID = NOTIFICATION_ID_BASE + Utilities.incrementCounter();

        String title;
        String body;

        if (succeeded) {
            title = mActivity.getResources().getString(R.string.RemoteResources_IAPNotificationCompletedTitle);

            body = mActivity.getResources().getString(R.string.RemoteResources_IAPNotificationCompletedBody);
        } else {
            title = mActivity.getResources().getString(R.string.RemoteResources_IAPNotificationFailedTitle);

            body = mActivity.getResources().getString(R.string.RemoteResources_IAPNotificationFailedBody);
        }

        body = body.replace("{name}", gameName);

        mActivity.sendNotification(title, body, notificationID);
    }

    /**
     * Formats a billing result as "(code) message"; a code of 7 with the message "x" gives "(7)
     * x".
     */
    final String getBillingResultDebugMsg(w0.d_2 billingResult) {
        String result = "";

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("(");
        stringBuilder.append(billingResult.a);
        stringBuilder.append(") ");
        stringBuilder.append(billingResult.b);

        result = stringBuilder.toString();

        return result;
    }

    /**
     * Consumes a purchased item.
     * @param purchaseToken a {@link String} with the token of the purchase to consume, or null to consume any purchase of the product.
     */
    @Keep
    public void consumePurchase(final String SKUid, final String purchaseToken) {
        // Reports the consume back to native code; it is run directly when the product is unknown.
        Runnable requestCallbackTask = new Runnable() {
            @Override
            public void run() {
                notifyConsumePurchaseCompleted(SKUid, purchaseToken);
            }
        };

        // Unknown products are answered at once without touching the queue.
        if (mProductIDs.contains(SKUid)) {
            Request request = new BillingSession() {
                @Override
                public boolean execute() {
                    String consumePurchaseToken = null;

                    // Picks the first purchase in mPurchasedList with this SKU and, when a token
                    // is given, with that token.
                    Iterator<Purchase> iterator = mPurchasedList.iterator();
                    while (iterator.hasNext()) {
                        Purchase thisPurchasedItem = iterator.next();
                        String thisPurchaseToken = thisPurchasedItem.getPurchaseToken();
                        String thisSKUid = getPurchaseSkuID(thisPurchasedItem);

                        if (thisSKUid.equals(SKUid) == true) {
                            if (purchaseToken == null || purchaseToken.equals(thisPurchaseToken) == true) {
                                consumePurchaseToken = thisPurchaseToken;
                                break;
                            }
                        }
                    }

                    // Stays false on every path that found a purchase, so the request remains
                    // finished at the head of id 300 and blocks later ids until it is removed;
                    // only the no-match case returns true.
                    boolean success = false;

                    if (consumePurchaseToken != null) {
                        w0.e consumeParams = new w0.e();
                        consumeParams.a = consumePurchaseToken;

                        ConsumePurchaseCallback consumePurchaseCallback = new ConsumePurchaseCallback(this, SKUid, this);
                        com.android.billingclient.api.b_2 billingClient = (com.android.billingclient.api.b_2) mBillingClient;

                        w0.d_2 billingResult;
                        // A disconnect drops the client; that counts as not connected.
                        if (billingClient == null || !billingClient.b()) {
                            billingResult = w0.l_2.j;
                        } else {
                            // When i returns non-null, the callback is not called here and the
                            // request returns. Otherwise the result from g() goes to the callback
                            // straight away.
                            if (billingClient.i(new w0.s_2(billingClient, consumeParams, consumePurchaseCallback), 30000L, new w0.w_2(consumePurchaseCallback, consumeParams, 0), billingClient.e()) != null) {
                                return success;
                            }
                            billingResult = billingClient.g();
                        }

                        consumePurchaseCallback.a(billingResult, consumeParams.a);
                    } else {
                        // With no matching purchase, native code is told at once with a null
                        // token, and the request is removed as done.
                        nativeConsumePurchaseCompleted(SKUid, null, false);
                        success = true;
                    }

                    return success;
                }
            };

            // ignoreDuplicates is true, so several consumes queue up in call order under id 300.
            sendRequest(300, true, request, requestCallbackTask);

        } else {
            mTaskRunner.runAsync(requestCallbackTask);
        }
    }

    /**
     * Queries the details of the in-app products.
     */
    @Keep
    public void refreshInAppProductsList() {
        // The request returns false on every path, so it stays finished at the head of id 100. It
        // holds back all later ids until onSkuDetailsResponse removes id 100 and reruns the queue.
        Request request = new Request() {
            @Override
            public boolean execute() {
                List<String> productsList = new ArrayList<>(mProductIDs);
                w0.g_2 productDetailsListener = FeralGoogleBillingServices.this;
                com.android.billingclient.api.b_2 client = (com.android.billingclient.api.b_2) mBillingClient;

                w0.d_2 built;

                do {
                    // A disconnect drops the client; that counts as not connected.
                    if (client == null || !client.b()) {
                        built = w0.l_2.j;
                        break;
                    }

                    if (!TextUtils.isEmpty("inapp")) {
                        ArrayList<w0.m_2> arrayList = new ArrayList<>();
                        // An empty id throws, and ExecuteRequestsTask then drops this request, so
                        // the query is not sent on that run.
                        for (String productId : productsList) {
                            if (TextUtils.isEmpty(productId)) {
                                throw new IllegalArgumentException("SKU must be set.");
                            }
                            arrayList.add(new w0.m_2(productId));
                        }
                        // When i returns null, the result from g() is passed to
                        // onSkuDetailsResponse with a null list, which counts as a failure.
                        // Otherwise the request returns without calling the listener itself.
                        if (client.i(new w0.v_2(client, "inapp", arrayList, productDetailsListener), 30000L, new w0.x_2(productDetailsListener, 0), client.e()) == null) {
                            built = client.g();

                            break;
                        }
                        return false;
                    }

                    int logLevel = b3.i_2.a;
                    built = w0.l_2.e;

                    break;
                } while (false);

                // Paths that break out of the loop report their result here with no details;
                // onSkuDetailsResponse then sends null to native code and clears id 100.
                productDetailsListener.onSkuDetailsResponse(built, null);

                return false;
            }
        };

        // ignoreDuplicates is false, so a second details query is dropped while one is still
        // queued.
        sendRequest(100, false, request, null);
    }

    /**
     * Queries the active purchases and processes them.
     */
    @Keep
    public void refreshInAppPurchases() {
        // Details are queued first when missing. Id 100 runs and blocks before id 200, so
        // purchases are processed only after the details response has arrived.
        if (mProductDetails.isEmpty()) {
            refreshInAppProductsList();
        }

        Request request = new Request() {
            @Override
            public boolean execute() {
                Purchase.a_2 result = mBillingClient.c();

                List<Purchase> purchases = result.a;

                if (result.b.a == 0) {
                    if (purchases != null && purchases.size() > 0) {
                        // Passes true as queriedPurchaseItems; an empty or null list makes no
                        // native call at all.
                        processPurchaseItems(result.b, purchases, true);
                    }
                }

                // Always reports done, so the request is removed after one run.
                return true;
            }
        };

        sendRequest(200, false, request, null);
    }

    /**
     * Checks whether consume, purchase or acknowledge requests are pending.
     * @return boolean indicating if it is busy or not.
     */
    public boolean isBusy() {
        // The read lock is reentrant, and hasPendingRequest takes it again. Only consume, purchase
        // and acknowledge ids are counted, so a queued details query or purchase refresh does not
        // make the service busy.
        mTasksMutex.readLock().lock();

        try {
            // Don't wait on check
            return hasPendingRequest(300) || hasPendingRequest(400) || hasPendingRequest(500);
        } finally {
            mTasksMutex.readLock().unlock();
        }
    }

    /**
     * Starts the purchase of a specific product ID.
     * @param productID a {@link String} specifying the ID of the requested product.
     */
    @Keep
    public void requestPurchase(final String productID) {
        // Reports failure for an unknown product; it is run on the task runner when the id is not
        // in mProductIDs.
        Runnable failedRequestCallback = new TaskDispatcher(FeralGoogleBillingServices.this, productID, 1);

        if (mProductIDs.contains(productID)) {
            if (mProductDetails.isEmpty() == true) {
                refreshInAppProductsList();
            }

            Request request = new Request() {
                @Override
                public boolean execute() {
                    int resultCode;

                    // Without an account, result 2 is reported and the request is removed.
                    if (mIsWaitingPlayServices == false) {
                        mProductDetails.isEmpty();

                        final SkuDetails skuDetails = mProductDetails.get(productID);
                        if (skuDetails == null) {
                            // the requested product is not available
                            triggerRequestPurchaseCompleted(productID);
                            return true;
                        }

                        // Set before the launch so that PurchasesUpdatedTask can match the
                        // purchase and release this request.
                        mCurrentPurchaseSKU = skuDetails.getSku();
                        mCurrentPurchaseRequest = this;

                        // Shows a spinner without a close button while the flow starts.
                        showProgressBar(0, null);

                        ArrayList<SkuDetails> skuDetailsParamsList = new ArrayList<>();
                        skuDetailsParamsList.add(skuDetails);

                        String obfuscatedAccountID = mObfuscatedAccountID;

                        // Validate the billing flow parameters
                        if (skuDetailsParamsList.isEmpty()) {
                            throw new IllegalArgumentException("Details of the products must be provided.");
                        }
                        if (skuDetailsParamsList.contains(null)) {
                            throw new IllegalArgumentException("SKU cannot be null.");
                        }
                        // The list holds the single entry built above, so these checks pass
                        // without throwing.
                        if (skuDetailsParamsList.size() > 1) {
                            SkuDetails firstParamsDetails = skuDetailsParamsList.get(0);
                            String paramsType = firstParamsDetails.getType();
                            int paramsCount = skuDetailsParamsList.size();
                            for (int i = 0; i < paramsCount; i++) {
                                SkuDetails otherDetails = skuDetailsParamsList.get(i);
                                if (!paramsType.equals("play_pass_subs") && !otherDetails.getType().equals("play_pass_subs")
                                        && !paramsType.equals(otherDetails.getType())) {
                                    throw new IllegalArgumentException("SKUs should have the same type.");
                                }
                            }
                            String paramsPackageName = firstParamsDetails.zzd();
                            int paramsPackageCount = skuDetailsParamsList.size();
                            for (int i = 0; i < paramsPackageCount; i++) {
                                SkuDetails otherDetails = skuDetailsParamsList.get(i);
                                if (!paramsType.equals("play_pass_subs") && !otherDetails.getType().equals("play_pass_subs")
                                        && !paramsPackageName.equals(otherDetails.zzd())) {
                                    throw new IllegalArgumentException("All SKUs must have the same package name.");
                                }
                            }
                        }

                        // b carries the hashed account id, which later becomes the "accountId"
                        // extra, and g holds the product list used for the launch.
                        com.android.billingclient.api.d_2 billingFlowParams = new com.android.billingclient.api.d_2();
                        billingFlowParams.a = !skuDetailsParamsList.get(0).zzd().isEmpty();
                        billingFlowParams.b = obfuscatedAccountID;
                        billingFlowParams.d = null;
                        billingFlowParams.c = null;
                        billingFlowParams.e = 0;
                        billingFlowParams.g = new ArrayList<>(skuDetailsParamsList);
                        billingFlowParams.h = false;
                        b3.p_2 emptyParamsIterator = b3.r_2.e;
                        billingFlowParams.f = b3.b_2.h;

                        Activity activity = mActivity;
                        com.android.billingclient.api.b_2 billingClient = (com.android.billingclient.api.b_2) mBillingClient;

                        // Launch the billing flow
                        w0.d_2 billingResult;
                        // The labeled blocks route every outcome to one billingResult. break
                        // launchFlow keeps a result that was already reported, or a successful
                        // launch. break serviceError passes the result to billingClient.f below,
                        // and falling out of serviceDisconnected sets result j first.
                        launchFlow:
                        {
                            serviceError:
                            {
                                serviceDisconnected:
                                {
                                    // A disconnect drops the client; that counts as not
                                    // connected.
                                    if (billingClient != null && billingClient.b()) {
                                        ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
                                        skuDetailsList.addAll(billingFlowParams.g);
                                        b3.r_2 productDetailsParamsList = billingFlowParams.f;
                                        Iterator<SkuDetails> iterator = skuDetailsList.iterator();
                                        SkuDetails firstSkuDetails = iterator.hasNext() ? iterator.next() : null;
                                        b3.p_2 productIterator = (b3.p_2) productDetailsParamsList.listIterator(0);
                                        com.android.billingclient.api.c_2 firstProductParams = (com.android.billingclient.api.c_2) (productIterator.hasNext()
                                                ? productIterator.next() : null);
                                        Objects.requireNonNull(firstSkuDetails);
                                        String sku = firstSkuDetails.getSku();
                                        String skuType = firstSkuDetails.getType();

                                        validation:
                                        {
                                            // Each check against a client flag picks a fixed
                                            // failure result and leaves through validation and
                                            // serviceError; only the last branch builds the
                                            // launch.
                                            if (skuType.equals("subs") && !billingClient.h) {
                                                int logLevel = b3.i_2.a;
                                                billingResult = w0.l_2.l;
                                            } else if ((billingFlowParams.h || billingFlowParams.b != null || billingFlowParams.d != null
                                                    || billingFlowParams.e != 0 || billingFlowParams.a) && !billingClient.j) {
                                                int logLevel = b3.i_2.a;
                                                billingResult = w0.l_2.f;
                                            } else if (skuDetailsList.size() > 1 && !billingClient.o) {
                                                int logLevel = b3.i_2.a;
                                                billingResult = w0.l_2.m;
                                            } else if (!productDetailsParamsList.isEmpty() && !billingClient.p) {
                                                int logLevel = b3.i_2.a;
                                                billingResult = w0.l_2.o;
                                            } else {
                                                boolean alternativeBilling = billingClient.r;
                                                // When r is set but j is not, the launch is skipped
                                                // and result p is reported.
                                                if (!alternativeBilling || billingClient.j) {
                                                    Handler handler;
                                                    Callable callable;
                                                    if (billingClient.j) {
                                                        boolean pendingPurchasesSupported = billingClient.k;
                                                        boolean pendingPurchasesEnabled = billingClient.q;
                                                        String libraryVersion = billingClient.b;
                                                        int logLevel = b3.i_2.a;
                                                        // Extras sent with the launch; only non-empty values
                                                        // are added, so an unset account id adds no
                                                        // "accountId" key.
                                                        Bundle extraParams = new Bundle();
                                                        extraParams.putString("playBillingLibraryVersion", libraryVersion);
                                                        int prorationMode = billingFlowParams.e;
                                                        if (prorationMode != 0) {
                                                            extraParams.putInt("prorationMode", prorationMode);
                                                        }
                                                        if (!TextUtils.isEmpty(billingFlowParams.b)) {
                                                            extraParams.putString("accountId", billingFlowParams.b);
                                                        }
                                                        if (!TextUtils.isEmpty(billingFlowParams.d)) {
                                                            extraParams.putString("obfuscatedProfileId", billingFlowParams.d);
                                                        }
                                                        if (billingFlowParams.h) {
                                                            extraParams.putBoolean("vr", true);
                                                        }
                                                        if (!TextUtils.isEmpty(null)) {
                                                            extraParams.putStringArrayList("skusToReplace",
                                                                    new ArrayList<>(Arrays.asList(new String[]{null})));
                                                        }
                                                        if (!TextUtils.isEmpty(billingFlowParams.c)) {
                                                            extraParams.putString("oldSkuPurchaseToken", billingFlowParams.c);
                                                        }
                                                        if (!TextUtils.isEmpty(null)) {
                                                            extraParams.putString("oldSkuPurchaseId", null);
                                                        }
                                                        if (!TextUtils.isEmpty(null)) {
                                                            extraParams.putString("paymentsPurchaseParams", null);
                                                        }
                                                        if (pendingPurchasesSupported && pendingPurchasesEnabled) {
                                                            extraParams.putBoolean("enablePendingPurchases", true);
                                                        }
                                                        if (alternativeBilling) {
                                                            extraParams.putBoolean("enableAlternativeBilling", true);
                                                        }
                                                        if (!skuDetailsList.isEmpty()) {
                                                            ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                                            ArrayList<String> offerIdTokens = new ArrayList<>();
                                                            ArrayList<String> offerIds = new ArrayList<>();
                                                            ArrayList<Integer> offerTypes = new ArrayList<>();
                                                            ArrayList<String> serializedDocIds = new ArrayList<>();
                                                            boolean hasOfferIdTokens = false;
                                                            boolean hasOfferIds = false;
                                                            boolean hasOfferTypes = false;
                                                            boolean hasSerializedDocIds = false;
                                                            // Offer values are collected for every product, but
                                                            // each list is added only if at least one entry is
                                                            // non-empty; for example, one product with an empty
                                                            // offer token adds no SKU_OFFER_ID_TOKEN_LIST.
                                                            for (SkuDetails details : skuDetailsList) {
                                                                if (!details.zzf().isEmpty()) {
                                                                    skuDetailsTokens.add(details.zzf());
                                                                }
                                                                String offerIdToken = details.zzc();
                                                                String offerId = details.zzb();
                                                                int offerType = details.zza();
                                                                String serializedDocId = details.zze();
                                                                offerIdTokens.add(offerIdToken);
                                                                hasOfferIdTokens |= !TextUtils.isEmpty(offerIdToken);
                                                                offerIds.add(offerId);
                                                                hasOfferIds |= !TextUtils.isEmpty(offerId);
                                                                offerTypes.add(Integer.valueOf(offerType));
                                                                hasOfferTypes |= offerType != 0;
                                                                hasSerializedDocIds |= !TextUtils.isEmpty(serializedDocId);
                                                                serializedDocIds.add(serializedDocId);
                                                            }
                                                            if (!skuDetailsTokens.isEmpty()) {
                                                                extraParams.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                                            }
                                                            if (hasOfferIdTokens) {
                                                                extraParams.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                                            }
                                                            if (hasOfferIds) {
                                                                extraParams.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                                                            }
                                                            if (hasOfferTypes) {
                                                                extraParams.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                                                            }
                                                            if (hasSerializedDocIds) {
                                                                extraParams.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds);
                                                            }
                                                            if (skuDetailsList.size() > 1) {
                                                                ArrayList<String> additionalSkus = new ArrayList<>(skuDetailsList.size() - 1);
                                                                ArrayList<String> additionalSkuTypes = new ArrayList<>(skuDetailsList.size() - 1);
                                                                for (int i = 1; i < skuDetailsList.size(); i++) {
                                                                    additionalSkus.add(skuDetailsList.get(i).getSku());
                                                                    additionalSkuTypes.add(skuDetailsList.get(i).getType());
                                                                }
                                                                extraParams.putStringArrayList("additionalSkus", additionalSkus);
                                                                extraParams.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                                            }
                                                        } else {
                                                            ArrayList<String> additionalSkus = new ArrayList<>(productDetailsParamsList.size() - 1);
                                                            ArrayList<String> additionalSkuTypes = new ArrayList<>(productDetailsParamsList.size() - 1);
                                                            ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                                            ArrayList<String> offerIdTokens = new ArrayList<>();
                                                            if (productDetailsParamsList.size() > 0) {
                                                                com.android.billingclient.api.c_2 productParams = (com.android.billingclient.api.c_2) productDetailsParamsList.get(0);
                                                                throw null;
                                                            }
                                                            extraParams.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                                            if (!skuDetailsTokens.isEmpty()) {
                                                                extraParams.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                                            }
                                                            if (!additionalSkus.isEmpty()) {
                                                                extraParams.putStringArrayList("additionalSkus", additionalSkus);
                                                                extraParams.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                                            }
                                                        }
                                                        // With offer tokens present and m unset, result n is
                                                        // reported instead of launching.
                                                        if (extraParams.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !billingClient.m) {
                                                            billingResult = w0.l_2.n;
                                                            break validation;
                                                        }
                                                        boolean hasSkuPackageName;
                                                        if (!TextUtils.isEmpty(firstSkuDetails.zzd())) {
                                                            extraParams.putString("skuPackageName", firstSkuDetails.zzd());
                                                            hasSkuPackageName = true;
                                                        } else {
                                                            if (firstProductParams != null) {
                                                                throw null;
                                                            }
                                                            hasSkuPackageName = false;
                                                        }
                                                        if (!TextUtils.isEmpty(null)) {
                                                            extraParams.putString("accountName", null);
                                                        }
                                                        // A PROXY_PACKAGE extra on the game activity's
                                                        // intent is forwarded, together with that package's
                                                        // version name or "package not found".
                                                        Intent activityIntent = activity.getIntent();
                                                        if (activityIntent == null) {
                                                            int intentLogLevel = b3.i_2.a;
                                                        } else if (!TextUtils.isEmpty(activityIntent.getStringExtra("PROXY_PACKAGE"))) {
                                                            String proxyPackage = activityIntent.getStringExtra("PROXY_PACKAGE");
                                                            extraParams.putString("proxyPackage", proxyPackage);
                                                            try {
                                                                extraParams.putString("proxyPackageVersion",
                                                                        billingClient.e.getPackageManager()
                                                                        .getPackageInfo(proxyPackage, 0).versionName);
                                                            } catch (PackageManager.NameNotFoundException e) {
                                                                extraParams.putString("proxyPackageVersion",
                                                                        "package not found");
                                                            }
                                                        }
                                                        // Example: with p unset, n set and a package name
                                                        // present, the value is 15; with none of p, n or k
                                                        // set and h false, it is 6.
                                                        int apiVersion;
                                                        if (billingClient.p && !productDetailsParamsList.isEmpty()) {
                                                            apiVersion = 17;
                                                        } else if (billingClient.n && hasSkuPackageName) {
                                                            apiVersion = 15;
                                                        } else if (billingClient.k) {
                                                            apiVersion = 9;
                                                        } else {
                                                            apiVersion = billingFlowParams.h ? 7 : 6;
                                                        }
                                                        callable = new w0.q_2(billingClient, apiVersion, sku, skuType, billingFlowParams, extraParams);
                                                        handler = billingClient.c;
                                                    } else {
                                                        callable = new w0.t_2(billingClient, sku, skuType);
                                                        handler = billingClient.c;
                                                    }
                                                    // The result is awaited for at most 5000 ms. A
                                                    // timeout or cancellation gives result k, and any
                                                    // other exception falls through to result j.
                                                    Future future = billingClient.i(callable, 5000L, null, handler);
                                                    try {
                                                        Bundle buyIntentBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                                        int responseCode = b3.i_2.a(buyIntentBundle);
                                                        String debugMessage = b3.i_2.d(buyIntentBundle);
                                                        // A non-zero code in the returned bundle is reported
                                                        // through f here, and the launch block is left so
                                                        // the code is not reported twice.
                                                        if (responseCode != 0) {
                                                            int logLevel = b3.i_2.a;
                                                            billingResult = new w0.d_2();
                                                            billingResult.a = responseCode;
                                                            billingResult.b = debugMessage;
                                                            billingClient.f(billingResult);
                                                            break launchFlow;
                                                        }
                                                        // The buy intent from the bundle is started through
                                                        // ProxyBillingActivity.
                                                        Intent intent = new Intent(activity, ProxyBillingActivity.class);
                                                        intent.putExtra("BUY_INTENT",
                                                                (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
                                                        activity.startActivity(intent);
                                                    } catch (TimeoutException | CancellationException e) {
                                                        int logLevel = b3.i_2.a;
                                                        billingResult = w0.l_2.k;
                                                        break serviceError;
                                                    } catch (Exception e) {
                                                        int logLevel = b3.i_2.a;
                                                        break serviceDisconnected;
                                                    }
                                                    billingResult = w0.l_2.i;
                                                    break launchFlow;
                                                }
                                                int logLevel = b3.i_2.a;
                                                billingResult = w0.l_2.p;
                                            }
                                        }
                                        break serviceError;
                                    }
                                }
                                // Reached when there was no client or billingClient.b() was
                                // false, or when the launch threw anything other than a timeout
                                // or a cancellation.
                                billingResult = w0.l_2.j;
                            }
                            // Without a client the failure is reported below only.
                            if (billingClient != null) {
                                billingClient.f(billingResult);
                            }
                        }

                        resultCode = billingResult.a;
                        String accountID = mObfuscatedAccountID;

                        getBillingResultDebugMsg(billingResult);

                        // A successful launch keeps this request finished at the head of id 400.
                        // PurchasesUpdatedTask or onPendingPurchasesClose removes it when the
                        // purchase ends.
                        if (resultCode == 0) {
                            return false;
                        }

                        // No purchase update will finish this launch. Clearing the current purchase
                        // keeps the failure that billingClient.f also posts to onPurchasesUpdated
                        // from being reported a second time.
                        mCurrentPurchaseSKU = null;
                        mCurrentPurchaseRequest = null;

                        // The billing code is mapped to the game's result values; for example, 7
                        // becomes 4.
                        resultCode = getResultFromBillingResponse(resultCode);
                    } else {
                        resultCode = 2;
                    }

                    // Returning true removes the request at once.
                    triggerPurchaseCompletedCallback(resultCode, productID);

                    return true;
                }
            };

            sendRequest(400, true, request, failedRequestCallback);

        } else {
            mTaskRunner.runAsync(failedRequestCallback);
        }
    }

    /**
     * Acknowledges a purchase that is waiting for acknowledgement.
     */
    @Keep
    private void acknowledgePurchase(final String productID, final String purchaseToken) {
        // A request is queued only for a purchase waiting in mPendingAcknowledgedList, of a known
        // product, with a matching SKU and not yet acknowledged; any other call does nothing.
        final Purchase pendingPurchase = mPendingAcknowledgedList.get(purchaseToken);
        if (mProductIDs.contains(productID) && pendingPurchase != null && getPurchaseSkuID(pendingPurchase).equals(productID) && pendingPurchase.isAcknowledged() == false) {
            Request request = new BillingSession() {
                @Override
                public boolean execute() {
                    String accountID = getPurchaseSkuID(pendingPurchase);
                    String purchaseOrderID = pendingPurchase.getOrderId();

                    String pendingPurchaseToken = pendingPurchase.getPurchaseToken();

                    if (pendingPurchaseToken == null) {
                        throw new IllegalArgumentException("Purchase token must be set");
                    }

                    w0.b_2 acknowledgePurchaseResponseListener = new w0.b_2();
                    acknowledgePurchaseResponseListener.a = pendingPurchaseToken;

                    PurchaseTask acknowledgeCallback = new PurchaseTask(this, productID, purchaseToken, pendingPurchase);
                    com.android.billingclient.api.b_2 billingClient = (com.android.billingclient.api.b_2) mBillingClient;

                    w0.d_2 billingResult;
                    // A disconnect drops the client; that counts as not connected.
                    if (billingClient == null || !billingClient.b()) {
                        billingResult = w0.l_2.j;
                    } else if (TextUtils.isEmpty(acknowledgePurchaseResponseListener.a)) {
                        int logLevel = b3.i_2.a;
                        billingResult = w0.l_2.g;
                    } else if (!billingClient.k) {
                        billingResult = w0.l_2.b;
                    } else {
                        // When i returns non-null, the callback is not called here; in every other
                        // case it gets the failure or g() result straight away. The request
                        // returns true either way, so unlike a consume it never holds the queue.
                        if (billingClient.i(new w0.r_2(billingClient, acknowledgePurchaseResponseListener, acknowledgeCallback), 30000L, new w0.p_2(acknowledgeCallback, 0), billingClient.e()) != null) {
                            return true;
                        }
                        billingResult = billingClient.g();
                    }

                    acknowledgeCallback.a(billingResult);

                    return true;
                }
            };

            sendRequest(500, true, request, null);
        }
    }

    /**
     * Reports a failed acknowledgement of a pending purchase.
     */
    @Keep
    public void acknowledgePurchaseFailed(final String productID, final String purchaseToken) {
        // Applies the same checks as acknowledgePurchase before giving up on the purchase.
        final Purchase pendingPurchase = mPendingAcknowledgedList.get(purchaseToken);
        if (mProductIDs.contains(productID) && pendingPurchase != null && getPurchaseSkuID(pendingPurchase).equals(productID) && pendingPurchase.isAcknowledged() == false) {
            // Removed before reporting so the dialog closes when this was the last pending
            // acknowledgement; result 8 then shows a failure notice.
            mPendingAcknowledgedList.remove(purchaseToken);
            triggerPurchaseCompletedCallback(8, productID);
        }
    }

    /**
     * Going offline while waiting for an account reruns the queue, which then skips sign-in and
     * runs requests without an account.
     */
    public void setPlayServicesOffline(boolean offline) {
        mIsPlayServicesOffline = offline;

        if (offline && mIsWaitingPlayServices) {
            executePendingRequest();
        }
    }

    /**
     * Reruns the queue only when it was waiting for an account and an account id is now available.
     */
    public void onPlayServicesConnected() {
        if (mIsWaitingPlayServices) {
            if (mGooglePlayServices.getAccountId() != null) {
                executePendingRequest();
            }
        }
    }

    /**
     * Maps a billing response code to the game's result value, with unlisted codes giving 9.
     * Examples: -3 and -1 give 2, -2 and 5 give 7, 4 gives 1, and 8 gives 5.
     */
    private int getResultFromBillingResponse(int responseCode) {
        int result = 9;

        switch (responseCode) {
            case -3:
                result = 2;
                break;
            case -2:
                result = 7;
                break;
            case -1:
                result = 2;
                break;
            case 0:
                result = 0;
                break;
            case 1:
                result = 3;
                break;
            case 4:
                result = 1;
                break;
            case 5:
                result = 7;
                break;
            case 7:
                result = 4;
                break;
            case 8:
                result = 5;
                break;
            default:
                result = 9;
        }

        return result;
    }

    //### Native methods

    private static native void nativeAcknowledgePurchase(final Purchase purchase);

    /**
     * Also called directly by the consume request when no purchase matches, with a null token.
     */
    static native void nativeConsumePurchaseCompleted(String productID, String purchaseToken, boolean queriedPurchaseItem);

    /**
     * Called exactly once per processPurchaseItems call, with either the purchases to complete or
     * (false, null, false).
     */
    private static native void nativeProcessPurchaseItems(boolean success, Purchase[] purchases, boolean queriedPurchaseItems);

    /**
     * Receives the new details array, or null when the details query failed.
     */
    private static native void nativeProductDetails(SkuDetails[] products);

    private static native void nativeRequestPurchaseCompleted(int result, String SKUid);

    private static native void nativeSetObfuscatedAccountID(String obfuscatedAccountID);

    /**
     * On code 0 with a list, the details map is rebuilt from that list. Any other outcome leaves
     * the map unchanged and passes null to native code. Either way, id 100 is removed whole, which
     * unblocks the queue, and the queue is rerun.
     */
    @Override
    public void onSkuDetailsResponse(w0.d_2 billingResult, List<SkuDetails> skuDetails) {
        int result = billingResult.a;
        getBillingResultDebugMsg(billingResult);

        boolean success = result == 0 && skuDetails != null;

        if (success) {
            mProductDetails.clear();

            for (SkuDetails currentSkuDetails : skuDetails) {
                currentSkuDetails.getSku();
                currentSkuDetails.getTitle();

                mProductDetails.put(currentSkuDetails.getSku(), currentSkuDetails);
            }
        }

        SkuDetails productDetailsArray[] = (success ? skuDetails.toArray(new SkuDetails[0]) : null);

        nativeProductDetails(productDetailsArray);

        removePendingRequest(100, null);

        executePendingRequest();
    }
}
