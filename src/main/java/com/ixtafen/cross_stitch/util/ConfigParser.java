/*
 * Reads a JSON document from a file or from an app asset, and flattens a nested JSON object into
 * maps keyed by integer. Both readers decode UTF-8, join the lines and build a JSONObject. They
 * return null when opening, reading or parsing fails, after printing the stack trace. parseInto
 * takes such an object and fills a map supplied by the caller.
 */
package com.ixtafen.cross_stitch.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json解析工具类
 */

public class ConfigParser {

    /**
     * Line breaks are dropped when the lines are joined. JSON tolerates this, since a string value
     * cannot contain a raw newline.
     */
    public static JSONObject parseFile(File file) {
        BufferedReader reader = null;
        InputStreamReader in = null;
        FileInputStream stream = null;
        JSONObject object = null;
        try {
            stream = new FileInputStream(file);
            in = new InputStreamReader(stream, "UTF-8");
            reader = new BufferedReader(in);
            StringBuilder builder = new StringBuilder();

            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            // Text that is not a JSON object throws JSONException. The broad catch below turns
            // this into a null result.
            object = new JSONObject(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            // Each stream is closed separately and close errors are ignored, so one failure does
            // not skip the remaining closes.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return object;
    }

    public static JSONObject parseAsset(Context context, String fileName) {
        InputStream stream = null;
        InputStreamReader in = null;
        BufferedReader reader = null;
        JSONObject object = null;
        try {
            // fileName is relative to the assets folder. A missing asset throws IOException, which
            // gives null.
            stream = context.getAssets().open(fileName);
            in = new InputStreamReader(stream, "UTF-8");
            reader = new BufferedReader(in);
            StringBuilder builder = new StringBuilder();

            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            object = new JSONObject(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return object;
    }

    /**
     * Expects every top-level key to be an integer string and every top-level value to be an
     * object. Inside each, string values are copied as they are, and other values are read as
     * objects whose entries become a string map. Example: {"3":{"name":"a","px":{"1":"#fff"}}}
     * puts 3 -> {name=a, px={1=#fff}} into output.
     */
    public static void parseInto(JSONObject object, Map output) {
        try {
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String firstKey = iterator.next();
                JSONObject first_level = object.getJSONObject(firstKey);
                Iterator<String> firstIterator = first_level.keys();
                Map firstMap = new HashMap<>();
                while (firstIterator.hasNext()) {
                    String secondKey = firstIterator.next();
                    Object secondObj = first_level.get(secondKey);
                    if (secondObj instanceof String) {
                        firstMap.put(secondKey, secondObj);
                    } else {
                        // A value that is neither a string nor an object, such as a number or
                        // array, fails this cast with ClassCastException.
                        JSONObject second_level = (JSONObject) secondObj;
                        Iterator<String> pixelIterator = second_level.keys();
                        Map pixelMap = new HashMap<>();
                        while (pixelIterator.hasNext()) {
                            String pixelKey = pixelIterator.next();
                            String pixelColor = second_level.getString(pixelKey);
                            pixelMap.put(pixelKey, pixelColor);
                        }
                        firstMap.put(secondKey, pixelMap);
                    }
                }
                // A non-numeric top-level key throws NumberFormatException out of this method,
                // since only JSONException is caught.
                output.put(Integer.parseInt(firstKey), firstMap);
            }
        } catch (JSONException e) {
            // A JSON error stops the walk, and entries already put into output stay there.
            e.printStackTrace();
        }
    }
}
