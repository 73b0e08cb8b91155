/*
 * Reads back the chunked JSON that RecordUploader sends: an outer JSON array of strings, each of
 * which is itself a JSON array. parseGpsSessions turns quoted "lat,lng" entries into GpsSession
 * objects. The other three methods flatten the chunks, in order, into one list of strings. Every
 * method returns null for a null or empty input string.
 */
package workout3;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zaltarix.data.GpsSession;

import app.util3.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class SessionJsonParser {

   
    /**
     * Decodes the outer array, then decodes each chunk as a list of strings and splits every entry
     * on the comma. Entries that do not split into exactly two parts are skipped, and a part that
     * is not a number makes Double.parseDouble throw NumberFormatException. For example,
     * ["[\"1.5,2.5\"]"] yields one session at 1.5, 2.5.
     */
    public static List<GpsSession> parseGpsSessions(String jsonSessions) {

        if (TextUtils.isEmpty(jsonSessions)) {
            return null;
        }

        List<GpsSession> tormentSessions = new ArrayList<>();

        List<String> tempStringSession = JsonUtils.fromJsonType(jsonSessions
                , new TypeToken<List<String>>() {
                }.getType());


        for (int i = 0, size = tempStringSession.size(); i < size; i++) {
            List<String> list = JsonUtils.fromJsonType(tempStringSession.get(i)
                    , new TypeToken<List<String>>() {
                    }.getType());

            for (String str : list) {
                String[] data = str.split(",");
                if (data.length == 2) {
                    double latitude = Double.parseDouble(data[0]);
                    double longitude = Double.parseDouble(data[1]);
                    GpsSession session = new GpsSession(latitude, longitude);
                    tormentSessions.add(session);
                }
            }
        }

        return tormentSessions;
    }

    /**
     * Returns null when the outer array decodes to null or empty. Otherwise it concatenates every
     * non-empty chunk in order: ["[\"a\",\"b\"]","[\"c\"]"] becomes a, b, c. Chunks that decode to
     * null or empty are skipped.
     */
    public static List<String> parseChunkList(String jsonSessions) {

        if (TextUtils.isEmpty(jsonSessions)) {
            return null;
        }

        List<String> tempStringSession = JsonUtils.fromJsonType(jsonSessions
                , new TypeToken<List<String>>() {
                }.getType());

        List<String> tormentSessions = null;

        if (tempStringSession != null && tempStringSession.size() > 0) {
            tormentSessions = new ArrayList<>();

            for (String tempStr : tempStringSession) {
                List<String> list = JsonUtils.fromJsonType(tempStr
                        , new TypeToken<List<String>>() {
                        }.getType());

                if (list != null && list.size() > 0) {
                    tormentSessions.addAll(list);
                }
            }

        }

        return tormentSessions;
    }

    /**
     * Same steps and result as parseChunkList.
     */
    public static List<String> parseChunkedStrings(String jsonSessions) {
        if (TextUtils.isEmpty(jsonSessions)) {
            return null;
        }

        List<String> tempStringSession = JsonUtils.fromJsonType(jsonSessions
                , new TypeToken<List<String>>() {
                }.getType());

        List<String> tormentSessions = null;

        if (tempStringSession != null && tempStringSession.size() > 0) {
            tormentSessions = new ArrayList<>();

            for (String tempStr : tempStringSession) {
                List<String> list = JsonUtils.fromJsonType(tempStr
                        , new TypeToken<List<String>>() {
                        }.getType());

                if (list != null && list.size() > 0) {
                    tormentSessions.addAll(list);
                }
            }

        }
        return tormentSessions;
    }

    /**
     * Same steps and result as parseChunkList.
     */
    public static List<String> parseStringChunks(String jsonSessions){

        if(TextUtils.isEmpty(jsonSessions)){
            return null;
        }

        List<String> tempSessions = JsonUtils.fromJsonType(jsonSessions
                , new TypeToken<List<String>>(){}.getType());

        List<String> realSessions = null;

        if(tempSessions!=null && tempSessions.size()>0){
            realSessions = new ArrayList<>();

            for(String tempStr : tempSessions){
                List<String> list = JsonUtils.fromJsonType(tempStr,
                        new TypeToken<List<String>>(){}.getType());

                if(list!=null && list.size()>0){
                    realSessions.addAll(list);
                }
            }
        }

        return realSessions;
    }
}
