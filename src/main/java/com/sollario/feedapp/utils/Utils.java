/*
 * Static, stateless helpers for screen density, device memory, colours and URLs. isTablet builds
 * on getScreenSize and pxToDp. appendQueryParamToUrl uses the map overload of urlEncodeUTF8, which
 * encodes each key and value through the string overload.
 */
package com.sollario.feedapp.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.sollario.feedapp.models.Size;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    public static float dpToPx(Context context, float dp){
        // The factor is densityDpi over the 160 dpi baseline. At 480 dpi it is 3, so 10 dp gives
        // 30 px, and pxToDp divides by the same factor.
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    public static float pxToDp(Context context, float px) {
        return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    public static boolean isTablet(Context context){
        boolean isTablet = false;
        Size screenSize = getScreenSize(context);
        // The test is strictly greater than 600 dp. At 320 dpi, a 1200 px shortest side is exactly
        // 600 dp and is not counted as a tablet.
        if (screenSize != null && Utils.pxToDp(context,  screenSize.getShortestSide()) > 600){
            isTablet = true;
        }
        return isTablet;
    }

    public static Size getScreenSize(Context context){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        return new Size(screenWidth, screenHeight);
    }

    public static String getMemorySizeHumanized() {
        DecimalFormat df = new DecimalFormat("#.##");
        // The raw number is divided by successive powers of 1024, and the first quotient above 1
        // picks the label. For example, 2,000,000 gives about 1.907 at the second power and
        // returns "1.91 GB".
        int memSizeBytes = getMemorySizeInBytes();
        double memSizeKB = memSizeBytes / 1024.0;
        double memSizeMB = memSizeBytes / (1024.0 * 1024.0);
        double memSizeGB = memSizeBytes / (1024.0 * 1024.0 * 1024.0);

        if (memSizeGB > 1) {
            return df.format(memSizeGB).concat(" TB");
        } else if (memSizeMB > 1) {
            return df.format(memSizeMB).concat(" GB");
        } else if (memSizeKB > 1) {
            return df.format(memSizeKB).concat(" MB");
        } else {
            return df.format(memSizeBytes).concat(" KB");
        }
    }

    public static int getMemorySizeInBytes() {
        double ram = 0;
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            String load = reader.readLine();

            // Get the Number value from the string
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(load);

            String value = "";
            // Only the first line is read, and the loop keeps the last run of digits on it.
            while (m.find()) {
                value = m.group(1);
            }
            reader.close();

            ram = Double.parseDouble(value);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // On an IOException, ram stays 0 and 0 is returned. Values above Integer.MAX_VALUE are
        // clamped by the cast.
        return (int) ram;
    }

    public static int getColorFromHexString(String hexString){
        // Expects the hex text without the leading hash, so "FF0000" becomes "#FF0000".
        // Color.parseColor throws IllegalArgumentException on unparsable text, and this method
        // does not catch it.
        return Color.parseColor("#" + hexString);
    }

    public static String appendQueryParamToUrl(String url, HashMap<String, String> queryParamsMap) {
        try{

            URI uri = new URI(url);
            String oldQuery = uri.getRawQuery();
            StringBuilder queryBuilder = new StringBuilder();

            if (oldQuery != null) {
                queryBuilder.append(oldQuery);
            }
            String newQuery = Utils.urlEncodeUTF8(queryParamsMap);

            // An empty map, or one whose values are all empty, leaves the URL unchanged.
            if (!TextUtils.isEmpty(newQuery)) {
                if (queryBuilder.length() > 0) {
                    queryBuilder.append("&");
                }
                queryBuilder.append(newQuery);
                // The raw components are reassembled, so existing escapes are kept as they are.
                StringBuilder urlBuilder = new StringBuilder();
                if (uri.getScheme() != null) {
                    urlBuilder.append(uri.getScheme()).append(':');
                }
                if (uri.getRawAuthority() != null) {
                    urlBuilder.append("//").append(uri.getRawAuthority());
                }
                if (uri.getRawPath() != null) {
                    urlBuilder.append(uri.getRawPath());
                }
                urlBuilder.append('?').append(queryBuilder);
                if (uri.getRawFragment() != null) {
                    urlBuilder.append('#').append(uri.getRawFragment());
                }
                uri = new URI(urlBuilder.toString());
                url = uri.toString();
            }

        }catch (Exception ex){

        }

        return url;
    }

    static String urlEncodeUTF8(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new UnsupportedOperationException(e);
        }
    }

    static String urlEncodeUTF8(Map<?,?> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<?,?> entry : map.entrySet()) {
            // Entries whose value prints as empty are skipped. Pairs follow the map's iteration
            // order, which a HashMap does not tie to insertion order.
            if (!TextUtils.isEmpty(entry.getValue().toString())) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(String.format("%s=%s", Utils.urlEncodeUTF8(entry.getKey().toString()), Utils.urlEncodeUTF8(entry.getValue().toString())));
            }
        }
        return sb.toString();
    }

    public static int gbToBytes(int gb){
        // Multiplies by 1024 * 1024, so 2 gives 2,097,152. Results beyond Integer.MAX_VALUE are
        // clamped by the cast.
        return (int) (gb * (1024.0 * 1024.0));
    }
}
