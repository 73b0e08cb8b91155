/*
 * Declares only form post, get and download, fewer calls than RxEasyHttp's ApiService.
 */
package easyhttp.api;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Stand-in for the HTTP library's ApiService (RxEasyHttp): the Retrofit calls its requests make.
 */
public interface ApiService {
    @FormUrlEncoded
    @POST
    Observable<ResponseBody> post(@Url String url, @FieldMap Map<String, String> maps);

    @GET
    Observable<ResponseBody> get(@Url String url, @QueryMap Map<String, String> maps);

    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String fileUrl);
}
