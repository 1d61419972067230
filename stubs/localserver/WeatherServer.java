/*
 * Replaces the OpenWeatherMap API: answers its current-weather (/data/2.5/weather) and
 * daily-forecast (/data/2.5/forecast/daily) calls from the weather it holds per place and day,
 * which the run or test sets with setWeather. A place without weather gets 404.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class WeatherServer extends LocalServer {

    /** The port of the string resource openweathermap_api_url. */
    public static final int PORT = 8767;

    /** condition ids per "lat,lon" and day (0 today) */
    private final Map<String, Map<Integer, Integer>> weather = new HashMap<>();

    public WeatherServer() throws IOException {
        super(PORT);
    }

    /** Sets the OpenWeatherMap condition id (e.g. 800 clear, 500 rain) of a place on a day. */
    public synchronized void setWeather(String latitude, String longitude, int day, int conditionId) {
        weather.computeIfAbsent(latitude + "," + longitude, k -> new HashMap<>()).put(day, conditionId);
    }

    @Override
    protected synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = query(exchange);
        // Exact text match; OpenWeatherMap answers any coordinates with a nearby place.
        Map<Integer, Integer> days = weather.get(params.get("lat") + "," + params.get("lon"));
        String path = exchange.getRequestURI().getPath();
        if (days == null || !days.containsKey(0)) {
            reply(exchange, 404, "{\"cod\":\"404\",\"message\":\"city not found\"}");
        } else if (path.endsWith("/weather")) {
            reply(exchange, 200, day(days.get(0)));
        } else if (path.endsWith("/forecast/daily")) {
            StringBuilder list = new StringBuilder();
            int count = Integer.parseInt(params.getOrDefault("cnt", "7"));
            for (int day = 0; day < count && days.containsKey(day); day++) {
                list.append(day == 0 ? "" : ",").append(day(days.get(day)));
            }
            reply(exchange, 200, "{\"cod\":\"200\",\"list\":[" + list + "]}");
        } else {
            reply(exchange, 404, "{\"cod\":\"404\"}");
        }
    }

    private static String day(int conditionId) {
        // Only the condition id; real responses carry temperatures too.
        return "{\"weather\":[{\"id\":" + conditionId + "}]}";
    }
}
