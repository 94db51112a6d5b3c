/*
 * A Flutter plugin on the "Amember" channel that connects Dart to a membership service.
 * "initializeAmember" creates the service, "userRegistration" registers user fields against one
 * publication, and "purchaseRegistration" sends store purchase tokens. Each call is posted to
 * mHandler, so the work runs on that Handler's thread and result is answered later. Initialization
 * has to come first, because the other two calls reply with an error while mFlutteraMemberService
 * is null. A successful purchase registration is not answered on result; it is pushed back to Dart
 * as an "aMemberPurchaseSuccess" call for each product.
 */
package com.sollario.feedapp;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.sollario.feedapp.subscriptions.FlutteraMemberService;
import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;
import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class AmemberServicePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler
{
    protected Context ctx;
    /**
     * Null until initializeAmember runs. Calling it again replaces the service.
     */
    protected FlutteraMemberService mFlutteraMemberService;

    private static final String TAG = "AmemberServicePlugin";
    private static final String CHANNEL_NAME = "Amember";

    public static MethodChannel channel;
    protected Handler mHandler;


    private void init(BinaryMessenger messenger, Context context) {
        ctx = context;
        mHandler = new Handler();
        channel = new MethodChannel(messenger, CHANNEL_NAME);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        try {
            // Unknown method names get no reply on result.
            switch (call.method) {
                case "initializeAmember":
                    // Because the work is posted, this catch sees only errors raised while
                    // posting. Each handler method catches its own exceptions.
                    mHandler.post(() ->initaMemberService(result, call));
                    break;
                case "userRegistration":
                    mHandler.post(() ->userRegistration(result, call));
                    break;
                case "purchaseRegistration":
                    mHandler.post(() ->purchaseRegistration(result, call));
                    break;
            }
        }  catch (Throwable ex) {
            ex.printStackTrace();

            result.error(
                    "IOException encountered",
                    call.method,
                    ex);
        }
    }

    protected void initaMemberService(MethodChannel.Result result, MethodCall call){
        try{
            mFlutteraMemberService=new FlutteraMemberService(ctx, null, null);
            result.success(true);
        }catch(Throwable ex){
            ex.printStackTrace();
            result.error(
                    "Error",
                    "Unable to initialize aMember Service",
                    null);
        }
    }

    protected void userRegistration(MethodChannel.Result result, MethodCall call) {
        try {
            if(mFlutteraMemberService!=null){
                String publicationGuid = (String) call.argument("publicationGuid");
                // Expected to be the text of a JSON object of field names to values.
                String registeredDataMap = (String) call.argument("registrationData");

                if(!TextUtils.isEmpty(publicationGuid) && !TextUtils.isEmpty(registeredDataMap)){
                    HashMap<String,String> registeredModel = new HashMap<>();
                    // Entries with an empty key or value are dropped: {"email":"a@b","name":""}
                    // keeps only email.
                    JSONObject jsonObject = new JSONObject(registeredDataMap);
                    for (Iterator<String>  it = jsonObject.keys(); it.hasNext();) {
                        String key = it.next();
                        if(!TextUtils.isEmpty(key)){
                            String value = jsonObject.getString(key);
                            if(!TextUtils.isEmpty(value)){
                                registeredModel.put(key,value);
                            }
                        }
                    }
                    // If no usable field remains, the generic registration error is returned.
                    if(registeredModel.size()>0){
                        Set<String> publicationSet = new HashSet<>();
                        publicationSet.add(publicationGuid);
                        // The set holds the single GUID, so the array always has exactly one
                        // element.
                        String[] publicationsToRegister = publicationSet.toArray(new String[publicationSet.size()]);

                        mFlutteraMemberService.registerUser(registeredModel, new Listeners.Listener_SubscriptionRegister() {
                            @Override
                            public void successful() {
                                if (result != null) {
                                    result.success("Success");
                                }
                            }

                            @Override
                            public void failed(SubscriptionService.REGISTER_FAILURE failure, String message) {
                                if (result != null) {
                                    result.error(
                                            "Error",
                                            message,
                                            null);
                                }
                            }
                        }, publicationsToRegister);
                    }else{
                        result.error("Error", ctx.getString(R.string.aMember_error_register), null);
                    }
                }else{
                    result.error("Error", ctx.getString(R.string.aMember_error_register), null);
                }
            }else{
                result.error("Error", ctx.getString(R.string.aMember_error_register), null);
            }
        } catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }

    protected void purchaseRegistration(MethodChannel.Result result, MethodCall call) {
        try {
            if(mFlutteraMemberService!=null){
                String accessToken = (String) call.argument("accessToken");
                // Dart maps decoded by the standard message codec arrive as HashMap. Keys are
                // product IDs and values are purchase tokens.
                HashMap<String,String> purchaseReceipt = (HashMap<String, String>) call.argument("purchaseData");

                if(!TextUtils.isEmpty(accessToken) && purchaseReceipt!=null){
                    HashMap<String, PS_PurchaseReceipt> purchaseReceipts = new HashMap<>();
                    Set<String> keys = purchaseReceipt.keySet();

                    for (String key : keys) {
                        String token = purchaseReceipt.get(key);
                        // Entries with an empty product ID or token are skipped, and the product
                        // ID is used both as the receipt key and as its productId.
                        if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(token)) {
                            PS_PurchaseReceipt receipt = new PS_PurchaseReceipt();
                            receipt.productId = key;
                            receipt.token = token;
                            purchaseReceipts.put(key, receipt);
                        }
                    }

                    if(purchaseReceipts.size()>0){
                        com.sollario.feedapp.utilities.Listeners.aMemberPurchaseRegListener listener = new com.sollario.feedapp.utilities.Listeners.aMemberPurchaseRegListener() {
                            @Override
                            public void onPurchaseRegistered(String productID) {
                                onPurchaseRegSuccess(productID);
                            }
                        };
                        // result is not answered on this path; success arrives later through
                        // onPurchaseRegSuccess.
                        mFlutteraMemberService.obtainPurchasesToRegister(accessToken, purchaseReceipts, listener);
                    }else{
                        result.error("Error", "Unable to send Purchase reciept", null);
                    }
                }else{
                    result.error("Error", "Unable to send Purchase reciept", null);
                }
            }else{
                result.error("Error", "Unable to send Purchase reciept", null);
            }
        } catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }

    /**
     * Sends {"productID": id} to Dart over the static channel, and does nothing if the plugin has
     * been detached.
     */
    protected void onPurchaseRegSuccess(String productID) {
        try {
            if (channel != null) {
                Map<String, String> map = new HashMap<>();
                map.put("productID", productID);
                channel.invokeMethod("aMemberPurchaseSuccess", map);
            }
        }catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        init(flutterPluginBinding.getBinaryMessenger(),flutterPluginBinding.getApplicationContext());
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        channel = null;
    }
}
