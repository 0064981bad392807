/*
 * Holds static helpers for assets, colors and the network. It reads JSON files from app assets and
 * maps word-type names to background colors, building the color table lazily in a static map. It
 * also posts form fields and parses a JSON reply, and fetches plain text or JSON over HTTP GET.
 * Network calls block the calling thread until they finish or fail.
 */
package com.valbevan.wordventure;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.util.Log;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.Maps;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    private static HashMap<String, Long> wordTypes = new HashMap<String, Long>();

    private static HashMap<String, Integer> wordTypeColors = null;
    static final HttpTransport HTTP_TRANSPORT = new NetHttpTransport();
    static final JsonFactory JSON_FACTORY = new JacksonFactory();
    /**
     * 255 makes every word-type color fully opaque.
     */
    private static int backgroundAlpha = 255;
    /**
     * The content server's addresses: a paid pack's content, and the list of packs on offer.
     */
    public static String storyPackURL =
            "https://dev.wordgame.example/appcontent/savingsestimator/DummyWordventureEndpoint.php";
    public static String storyPackListURL =
            "https://dev.wordgame.example/appcontent/savingsestimator/DummyWordventurePackList.php";

    /**
     * Reads the asset and decodes it as UTF-8 before parsing. Any IO or parse failure is logged,
     * and null is returned rather than thrown.
     */
    public static JSONObject loadJSONFromFile(AssetManager assetManager, String fileName) {
        JSONObject jObject = null;
        try {
            InputStream is = assetManager.open(fileName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            String json = new String(buffer, StandardCharsets.UTF_8);


            jObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("loadJSONFromFile", e.getMessage());
        } catch (IOException ex) {
            Log.e("loadJSONFromFile", ex.getMessage());
        }
        return jObject;

    }

    /**
     * The table is built on the first call and then reused for the life of the process. Any name
     * not in the table gets the Verb color.
     */
    public static Integer getWordTypeColor(AssetManager assets, String wordTypeName)
    {
        if (wordTypeColors == null)
        {
            wordTypeColors = new HashMap<>();
            wordTypeColors.put("Noun", Color.argb(backgroundAlpha, 249, 207, 206));
            wordTypeColors.put("Verb", Color.argb(backgroundAlpha, 212, 250, 205));
            wordTypeColors.put("Adjective", Color.argb(backgroundAlpha, 204, 207, 253));
            wordTypeColors.put("Adverb", Color.argb (backgroundAlpha, 255, 252, 207));
            wordTypeColors.put("Exclamation", Color.argb (backgroundAlpha, 249, 210, 254)); // pink/purpleish
            wordTypeColors.put("Shape", Color.argb(backgroundAlpha, 212, 253, 254));


            // Extra word types in this asset borrow the color of an existing entry. For example,
            // {"wordType": "X", "mapping": "Noun"} gives X the Noun color. Entries are applied in
            // order, so a mapping may also name an alias added earlier.
            JSONObject jObject = loadJSONFromFile(assets, "wordTypeColors.json");

            try {
                JSONArray jsonArray = jObject.getJSONArray("content");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // If the mapping name is unknown, null is stored for the alias, and the later
                    // lookup falls back to Verb.
                    wordTypeColors.put(jsonObject.getString("wordType"), wordTypeColors.get(jsonObject.getString("mapping")));
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        Integer c = wordTypeColors.get(wordTypeName);
        // A null result, whether from an unknown name or an alias stored as null, is replaced by
        // the Verb color.
        if(c == null)
        {
            c = wordTypeColors.get("Verb");
        }
        return c;
    }

    /**
     * Asks the pack endpoint for a pack's content, sending the platform, the product identifier
     * and the receipt as form fields. Any failure is logged and yields null.
     */
    public static JSONObject getJSonStoryPack(final String productIdentifier, final String receipt) {
        JSONObject jObj = null;

        Map<String, Object> data = Maps.newHashMap();
        data.put("platform", "android");
        data.put("productidentifier", productIdentifier);
        data.put("receipt", receipt);
        try
        {
            jObj = postFormParams(storyPackURL, data);
        }
        catch (Exception e)
        {
            Log.d("Json",e.getMessage());
        }


        return jObj;
    }

    /**
     * Build and execute a Post request to the URL specified,
     * posting a simple list of key/value strings in the Url
     * @param url the full url endpoint to be called
     * @param keyValues a map of the keys and values to post
     * @return JSONObject containing the response
     * @throws IOException
     */
    public static JSONObject postFormParams(String url, Map<String, Object> keyValues) throws IOException {
        // A new factory is made per call; its initializer puts a JSON parser on each request,
        // which parseAs below needs.
        HttpRequestFactory requestFactory = HTTP_TRANSPORT.createRequestFactory(
                new HttpRequestInitializer() {
                    @Override
                    public void initialize(HttpRequest request) {
                        request.setParser(new JsonObjectParser(JSON_FACTORY));
                    }
                });

        // The map becomes an application/x-www-form-urlencoded body.
        UrlEncodedContent content = new UrlEncodedContent(keyValues);

        Log.d("HA", "encoded content: " + content.getData().toString());

        HttpRequest request = requestFactory.buildPostRequest(getGenericURL(url), content);

        // A response with a non-success status makes execute throw HttpResponseException, an
        // IOException, which propagates to the caller.
        com.google.api.client.http.HttpResponse response = request.execute();

        GenericJson json = response.parseAs(GenericJson.class);
        // The parsed reply is turned back into text and re-parsed as an org.json object; if that
        // text does not parse, the error is logged and null is returned.
        String sjson = json.toString();

        JSONObject obj = null;

        try {
            obj = new JSONObject(sjson);
        } catch (Exception e) {
            Log.d("JSON error",e.getMessage());
        }


        return obj;

    }

    public static GenericUrl getGenericURL(String url)
    {
        return new GenericUrl(url);
    }

    /**
     * Only the connect wait is capped, at 3000 ms. The body is decoded with the platform's default
     * charset.
     */
    public static String fetchStringFromURL(String url) throws IOException  {
        URL theURL = new URL(url);
        URLConnection con = theURL.openConnection();
        con.setConnectTimeout(3000);

        BufferedReader in = new BufferedReader(
                new InputStreamReader(
                        con.getInputStream()));
        String inputLine;

        StringBuilder sbResponse = new StringBuilder();

        try {
            while ((inputLine = in.readLine()) != null) {
                // Lines are joined without their line breaks, so "a\nb" comes back as "ab", which
                // is harmless for JSON.
                sbResponse.append(inputLine);
            }
        } finally {
            // The reader is closed in finally, so the connection's stream is released even if
            // reading throws.
            in.close();
        }

        return sbResponse.toString();
    }

    public static JSONObject fetchJsonObjectFromURL(String url) throws IOException, JSONException
    {
        String raw = fetchStringFromURL(url);
        // A body that is not a JSON object, such as an array, throws JSONException.
        return new JSONObject(raw);
    }

    public static JSONArray fetchJsonArrayFromURL(String url) throws IOException, JSONException
    {
        String raw = fetchStringFromURL(url);
        // This variant expects the body to be a top-level JSON array.
        return new JSONArray(raw);
    }


}
