/*
 * Flutter plugin on the "PuzzlerSDK" channel that opens a puzzle screen and starts puzzle
 * downloads for the Dart side. The channel is created when the plugin attaches to the engine. The
 * plugin registers itself as handler only once an activity is attached, because both calls need
 * the Activity to start intents, reach the cache directory and check the network. The channel
 * lives in a static field, which engine detach clears.
 */
package com.sollario.feedapp;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.sollario.feedapp.model.PuzzleModel;
import com.sollario.feedapp.puzzle.WebViewPuzzleActivity;
import com.sollario.feedapp.utilities.PuzzleDownload;
import com.sollario.utilities.NetworkUtils;

import io.flutter.Log;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.HashMap;

public class PuzzlerSDKLauncher implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler  {
    private static final String CHANNEL_NAME = "PuzzlerSDK";

    /**
     * Static, so it holds the most recently created channel across plugin instances;
     * onDetachedFromEngine sets it to null.
     */
    public static MethodChannel channel;

    private Activity activity;

    private static void init(final BinaryMessenger messenger) {
        channel = new MethodChannel(messenger, CHANNEL_NAME);

    }

    /**
     * Relies on init having already created the channel; it runs again after a configuration
     * change to pick up the new activity.
     */
    private void createMethodChannel(final Activity currActivity) {
        activity = currActivity;
        channel.setMethodCallHandler(this);
    }


    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {

        try {
            switch (call.method) {
                // Expects a map argument; Gson binds its keys to PuzzleModel fields by name, and
                // the model reaches WebViewPuzzleActivity under the "data" extra.
                case "loadpuzzle":
                    android.util.Log.d("puzzler", call.arguments.toString());

                    // Round-trips the channel map through JSON so Gson can bind it to PuzzleModel;
                    // a non-map argument throws and the caller gets an error result.
                    PuzzleModel model = new Gson().fromJson(new Gson().toJson((HashMap) call.arguments), PuzzleModel.class);
                    Intent intent = new Intent(activity, WebViewPuzzleActivity.class);
                    intent.putExtra("data", model);
                    activity.startActivity(intent);
                    result.success(true);
                    android.util.Log.i("he","");
                    break;
                // Replies true whether or not a download starts, including when the map has no
                // puzzleUrl key.
                case "downloadPuzzles":
                    Log.e("PuzzlerDebug","downloadPuzzles "+call.arguments.toString());
                    HashMap map = (HashMap)call.arguments;
                    if(map != null && map.containsKey("puzzleUrl")){
                        Log.e("PuzzlerDebug", (String) map.get("puzzleUrl"));
                        savePuzzle((String) map.get("puzzleUrl"));
                    }
                    result.success(true);
                    break;
                default:
                    break;
            }
        }catch (Throwable tr){tr.printStackTrace(); result.error("error", tr.getMessage(), null);}
    }

    /**
     * Downloads a puzzle only if the cache has no entry named after the URL's last path segment.
     * Example: "a/b/xyz" yields "xyz" and checks cacheDir/xyz. A string without '/' uses the whole
     * string, since lastIndexOf returns -1 and the substring starts at 0.
     */
    private void savePuzzle(String puzzleURL) {
        try{
            String uuid = puzzleURL.substring(puzzleURL.lastIndexOf('/') + 1,puzzleURL.length());
            File cacheDir = new File(activity.getCacheDir(), uuid);
            if(!cacheDir.exists()){
                // With no connection the user sees a short no_internet toast and nothing is
                // fetched; a later call retries the check.
                if (NetworkUtils.isConnected(activity)) {
                    PuzzleDownload puzzleDownload = new PuzzleDownload(activity);
                    puzzleDownload.execute(puzzleURL);
                } else {
                    Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        }catch (Throwable tr){tr.printStackTrace();}
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        init(flutterPluginBinding.getBinaryMessenger());
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        channel = null;
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // The activity stored here is what onMethodCall uses for startActivity and what savePuzzle
        // uses for the cache directory and connectivity check.
        createMethodChannel(binding.getActivity());
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // While the activity is null, calls throw inside the try and the result is answered with an error.
        activity = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        createMethodChannel(binding.getActivity());
    }

    @Override
    public void onDetachedFromActivity() {
        activity = null;
    }
}
