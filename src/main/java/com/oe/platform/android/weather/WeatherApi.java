/*
 * Fetches weather over HTTP and turns it into shared app state. fetchWeather builds a GET URL from
 * coordinates kept in AppConfig.unknownWeather and passes the response to handleWeatherResponse.
 * That method checks the JSON, writes temperature, unit and condition code back onto the same
 * object, maps the whole reply onto WeatherInfo, stores it in AppConfig.weatherInfo and then
 * notifies the registered WeatherListener objects. parseResponse is a separate helper for replies
 * carrying an "rspCode" field; it reports failures as integer codes, with optional toasts.
 */
package com.oe.platform.android.weather;

import com.google.gson.Gson;
import com.oe.platform.android.callback.BoolCallback;
import com.oe.platform.android.callback.IntCallback;
import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.entity.WeatherInfo;
import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AppHelper;
import com.dalvetec.utils.CallbackList;
import com.ws.utils.http.ErrorCodes;
import com.ws.utils.http.HttpClient;
import com.ws.utils.http.HttpMethod;
import com.ws.utils.http.HttpRequest;
import com.ws.utils.http.HttpResponse;

import okhttp3.MediaType;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherApi {

    public static final MediaType JSON_TYPE = MediaType.parse("application/json");
    private static final String TAG = WeatherApi.class.getSimpleName();
    private static HttpClient requester = HttpClient.getInstance();
    /**
     * Every listener registered here is called after each load that yields a WeatherInfo.
     */
    public static CallbackList<WeatherListener> listeners = new CallbackList<>();
    /** The weather service's address; the setting weather.apiUrl points it elsewhere. */
    public static String baseUrl = System.getProperty("weather.apiUrl", "https://weatherapi.market.xiaomi.com");

    /**
     * Failure codes sent to the callback: 3 for a non-success HTTP status, 5 for an unreadable
     * body, 1 for a body that is not JSON, 2 for a missing rspCode, and otherwise the nonzero
     * rspCode itself. On success the callback is not called and the JSON object is returned. The
     * flag only controls whether toasts are shown.
     */
    public static JSONObject parseResponse(Response response, boolean bool, IntCallback intCallback) {
        IntCallback callback;
        if (intCallback == null) {
            callback = code -> ignoreCode(code);
        } else {
            callback = intCallback;
        }
        JSONObject json;
        if (response.isSuccessful()) {
            String body;
            try {
                // If reading the body throws, body becomes null and the flow takes the code 5
                // path.
                body = response.body().string();
            } catch (Exception ex) {
                ex.printStackTrace();
                body = null;
            }
            if (body != null) {
                try {
                    json = new JSONObject(body);
                } catch (JSONException e2) {
                    e2.printStackTrace();
                    if (bool) {
                        AppHelper.showToast(AppHelper.getString2(R.string.response_body_format_error));
                    }
                    callback.onResponse(1);
                    return null;
                }
            } else if (bool) {
                AppHelper.showToast(AppHelper.getString2(R.string.response_body_empty));
                callback.onResponse(5);
                return null;
            } else {
                callback.onResponse(5);
                return null;
            }
        } else if (bool) {
            AppHelper.showToast(String.format(AppHelper.getString2(R.string.http_wrong_status), Integer.valueOf(response.code()), response.message()));
            callback.onResponse(3);
            return null;
        } else {
            callback.onResponse(3);
            return null;
        }

        // Integer.MIN_VALUE marks an absent or non-numeric rspCode so it cannot be confused with a
        // valid 0. For example, {"rspCode":7,"errDispMsg":"x"} shows the toast "x" and reports 7,
        // while {"rspCode":0} returns the object.
        int code = json.optInt("rspCode", Integer.MIN_VALUE);
        if (code == Integer.MIN_VALUE) {
            if (bool) {
                AppHelper.showToast(AppHelper.getString2(R.string.no_response_code));
            }
            callback.onResponse(2);
            return null;
        } else if (code != 0) {
            String optString = json.optString("errDispMsg", AppHelper.getString2(R.string.unknown_error));
            if (bool) {
                AppHelper.showToast(optString);
            }
            callback.onResponse(code);
            return null;
        } else {
            return json;
        }
    }

    private static void notifyListener(WeatherInfo weatherInfo, com.oe.platform.android.weather.WeatherApi.WeatherListener weatherListener) {
        weatherListener.onWeatherLoaded(weatherInfo);
    }

    /**
     * Requests the weather for the coordinates stored in AppConfig.unknownWeather (humidity = latitude, windSpeed = longitude), which must be
     * set beforehand. The callback gets true only when the result has been stored.
     */
    public static void fetchWeather(BoolCallback callback) {
        // A null callback becomes a no-op, so the handler can call it without checking.
        BoolCallback target = callback == null ? (flag -> ignoreFlag(flag)) : callback;
        String url = baseUrl + "/wtr-v3/weather/all?"
                + "latitude=" + AppConfig.unknownWeather.humidity + "&longitude="
                + AppConfig.unknownWeather.windSpeed
                + "&isLocated=true&days=1&appKey=YOUR_APP_KEY&sign=YOUR_SIGN&alpha=false&isGlobal=false&locale=zh-cn";

        // The response is handled by handleWeatherResponse, which always reports back through
        // target.
        requester.execute(new HttpRequest(HttpMethod.GET, url, null), response -> handleWeatherResponse(target, response));
    }

    /**
     * Any exception, a failed response, an errCode field, or a missing current or temperature
     * object all lead to false. The fields of AppConfig.unknownWeather are only written after
     * these checks pass.
     */
    private static void handleWeatherResponse(final BoolCallback callback, HttpResponse response) {
        try {
            if (response.isSuccess()) {
                JSONObject json = response.json;
                // An "errCode" field counts as failure even when "current" is also present.
                if (json.has("errCode") || !json.has("current")) {
                    callback.onResponse(false);
                    return;
                }
                JSONObject current = json.getJSONObject("current");
                if (!current.has("temperature")) {
                    callback.onResponse(false);
                    return;
                }
                JSONObject temp = current.getJSONObject("temperature");
                // Double.MIN_VALUE is the smallest positive double, so a missing value is stored
                // as a number just above zero, not a negative sentinel.
                AppConfig.unknownWeather.temperature = temp.optDouble("value", Double.MIN_VALUE);
                AppConfig.unknownWeather.unit = temp.optString(
                        "unit",
                        "℃"
                );
                // A missing condition code is stored as 99.
                AppConfig.unknownWeather.code = current.optInt("weather", 99);

                // The whole reply, not only "current", is mapped onto WeatherInfo; a null result
                // leaves the previous AppConfig.weatherInfo in place and sends no listener event.
                final WeatherInfo weatherInfo = new Gson().fromJson(json.toString(), WeatherInfo.class);
                if (weatherInfo != null) {
                    AppConfig.weatherInfo = weatherInfo;
                }
                // The caller gets true before the listeners are notified.
                callback.onResponse(true);
                if (weatherInfo != null) {
                    listeners.dispatch(listener -> {
                        notifyListener(weatherInfo, listener);
                    });
                }
                return;
            }
        } catch (Exception ignored) {
        }
        // Reached after a non-success response or any exception, including a JSON lookup failure
        // after the checks above.
        callback.onResponse(false);
    }

    private static void ignoreCode(int code) {
    }

    private static void ignoreFlag(boolean z) {
    }

    /**
     * Receives each WeatherInfo that handleWeatherResponse has stored in AppConfig.weatherInfo.
     */
    public interface WeatherListener {
        void onWeatherLoaded(WeatherInfo weatherInfo);
    }
}
