/*
 * Reads a text file from the app's assets into one string, returning null if opening or reading
 * fails.
 */
package com.syrevel.valroto.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {
    public static String getStringFromFile(String filePath, Context context) {
        String stringToReturn = null;

        AssetManager assetManager = context.getApplicationContext().getAssets();
        InputStream is;
        try {
            is = assetManager.open(filePath);
            // No charset is given, so the platform default charset decodes the bytes.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder total = new StringBuilder();
            String line;
            // readLine strips line terminators and they are not added back, so a file with lines
            // "a" and "b" comes back as "ab".
            while ((line = reader.readLine()) != null) {
                total.append(line);
            }
            reader.close();
            stringToReturn = total.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return stringToReturn;
    }
}
