/*
 * Turns a raw HTTP response body into an ApiResult, choosing the parse path from the declared
 * result type. For a parameterized ApiResult type, Gson reads the whole body, unless the data
 * argument is String and the resolved class is not a List, in which case the body text becomes the
 * data. For any other type, the body is read as a JSON object whose code, data and msg keys are
 * copied over, and the data is then converted to the raw class with Gson. Read and parse failures
 * are mostly recorded in msg instead of thrown.
 */
package app.network.parse;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import easyhttp.model.ApiResult;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import io.reactivex.functions.Function;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.TypeUtils;

/**
 * 转换服务端响应的数据
 */
public class JsonApiResultParser<T> implements Function<ResponseBody, ApiResult<T>> {
    protected Gson gson;
    protected Type resultType;//数据类型

    public JsonApiResultParser(Type resultType) {
        // Gson skips final, transient and static fields, so such fields of a data class are never
        // filled from JSON.
        this.gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).serializeNulls().create();
        this.resultType = resultType;
    }

    /**
     * Copies only the code, data and msg keys that are present into the given result and returns
     * it; a null or empty body gives null instead. data is stored as its string form, and a body
     * that is not a JSON object, or a non-numeric code, throws JSONException.
     */
    private ApiResult parseResult(String str, ApiResult apiResult) throws JSONException {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(str);
        if (jsonObject.has("code")) {
            apiResult.setCode(jsonObject.getInt("code"));
        }
        if (jsonObject.has("data")) {
            apiResult.setInfo(jsonObject.getString("data"));
        }
        if (jsonObject.has("msg")) {
            apiResult.setMsg(jsonObject.getString("msg"));
        }
        return apiResult;
    }

    @Override
    public ApiResult<T> apply(ResponseBody response) throws Exception {
        ApiResult apiResult = new ApiResult<>();
        // Any path that never sets a code returns -1.
        apiResult.setCode(-1);
        if (resultType instanceof ParameterizedType) {
            Type rawType = ((ParameterizedType) resultType).getRawType();
            if (ApiResult.class.isAssignableFrom((Class<?>) rawType)) {
                Type type = ((ParameterizedType) resultType).getActualTypeArguments()[0];
                Class dataClass = TypeUtils.resolveRawClass(type, 0);
                Class cls = TypeUtils.resolveRawClass(resultType, 0);
                try {
                    String str = response.string();
                    // Example: ApiResult<User> is parsed whole by Gson, while ApiResult<String>
                    // skips parsing and keeps the raw body with code 0.
                    if (List.class.isAssignableFrom(cls) || !dataClass.equals(String.class)) {
                        ApiResult parsed = gson.fromJson(str, resultType);
                        if (parsed != null) {
                            if (parsed.getInfo() == null) {
                                // A missing data value is replaced by a new instance of cls. That
                                // needs an accessible no-arg constructor; if there is none, the
                                // data stays null and the parsed result is kept.
                                try {
                                    parsed.setInfo(cls.newInstance());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            apiResult = parsed;
                        } else {
                            apiResult.setMsg("json is null");
                        }
                    } else {
                        apiResult.setInfo(str);
                        apiResult.setCode(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    apiResult.setMsg(e.getMessage());
                } finally {
                    response.close();
                }
            } else {
                apiResult.setMsg("ApiResult.class.isAssignableFrom(cls) err!!");
            }
        } else {
            try {
                String str = response.string();
                Class cls = TypeUtils.resolveRawClass(resultType, 0);
                // Here code and msg come from the JSON, but the data is the entire body, not the
                // data value.
                if (cls.equals(String.class)) {//返回是String类型
                    ApiResult parsed = parseResult(str, apiResult);
                    if (parsed != null) {
                        parsed.setInfo(str);
                        apiResult = parsed;
                    } else {
                        apiResult.setMsg("json is null");
                    }
                } else {
                    ApiResult parsed = parseResult(str, apiResult);
                    if (parsed != null) {
                        if (parsed.getInfo() != null) {
                            // The data value's string form is parsed a second time; a Gson syntax
                            // error is not among the caught types below and reaches the caller.
                            parsed.setInfo(gson.fromJson(parsed.getInfo().toString(), cls));
                        } else {
                            parsed.setMsg("ApiResult's data is null");
                        }
                        apiResult = parsed;
                    } else {
                        apiResult.setMsg("json is null");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                apiResult.setMsg(e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                apiResult.setMsg(e.getMessage());
            } finally {
                response.close();
            }
        }
        return apiResult;
    }
}
