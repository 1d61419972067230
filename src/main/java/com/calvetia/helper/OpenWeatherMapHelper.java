package com.calvetia.helper;

import com.calvetia.util.LogUtil;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Calls the OpenWeatherMap API (current weather and daily forecast) at the address set from the
 * string resource {@code openweathermap_api_url}.
 */
public class OpenWeatherMapHelper {

    private static final String TAG = OpenWeatherMapHelper.class.getSimpleName();

    private static String sApiUrl;

    /** Sets the API's base address, e.g. http://host:port/data/2.5 */
    public static void setApiUrl(String apiUrl) {
        sApiUrl = apiUrl;
    }

    /** @return the current weather at the place, as JSON */
    public static String callCurrentWeatherApi(String latitude, String longitude) throws IOException {
        // setApiUrl must run before either call, because sApiUrl is read as a prefix on every
        // request.
        return get(sApiUrl + "/weather?lat=" + latitude + "&lon=" + longitude);
    }

    /** @return the daily forecast of dayCount days at the place, as JSON */
    public static String callDailyForecastApi(String latitude, String longitude, int dayCount)
            throws IOException {
        // cnt asks the service for dayCount days, for example 7 for a week of daily entries.
        return get(sApiUrl + "/forecast/daily?lat=" + latitude + "&lon=" + longitude
                + "&cnt=" + dayCount);
    }

    private static String get(String url) throws IOException {
        LogUtil.d(TAG, "[get] " + url);
        // Each call makes a new client and reads the whole body as UTF-8; network failures surface
        // as IOException.
        return EntityUtils.toString(new DefaultHttpClient().execute(new HttpGet(url)).getEntity(),
                "UTF-8");
    }

    public enum Weather {
        SUNNY("0"), CLOUDY("1"), RAIN("2"), SNOW("3");

        private final String code;

        Weather(String code) {
            this.code = code;
        }

        public String code() {
            return code;
        }

        /**
         * Returns null for an unknown code, and also for a null code, since equals(null) is false.
         */
        public static Weather fromCode(String code) {
            for (Weather weather : values()) {
                if (weather.code.equals(code)) return weather;
            }
            return null;
        }
    }

    /**
     * A response of either call: the current weather, or a forecast list of days.
     */
    public static class Response {

        private final JSONObject json;

        public Response(String json) throws JSONException {
            this.json = new JSONObject(json);
        }

        /** @return the condition id of the day at index (0 for the current weather) */
        public int getWeatherId(int index) {
            // Only a forecast carries its days under "list"; for the current weather the object
            // itself is used and index is ignored.
            JSONObject day = json.has("list") ? json.optJSONArray("list").optJSONObject(index) : json;
            return day.optJSONArray("weather").optJSONObject(0).optInt("id");
        }

        /** Maps an OpenWeatherMap condition id to its kind of weather. */
        public static Weather getWeather(int weatherId) {
            // The order matters: 600 to 699 must be taken as snow before the next test makes every
            // lower id rain, 800 is sunny, and anything else (for example 701 or 802) is cloudy.
            if (weatherId >= 600 && weatherId < 700) return Weather.SNOW;
            if (weatherId < 600) return Weather.RAIN;
            if (weatherId == 800) return Weather.SUNNY;
            return Weather.CLOUDY;
        }

        @Override
        public String toString() {
            return json.toString();
        }
    }
}
