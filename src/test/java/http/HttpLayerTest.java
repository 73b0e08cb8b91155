package http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.reflect.TypeToken;
import com.zaltarix.StandInServers;
import com.zaltarix.http.user.model.LoginResult;
import com.zaltarix.rxbus.RxBus;
import com.zaltarix.rxbus.event.LoginStatusEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import api.ApiConfig;
import api.ApiConfig2;
import api.ApiHost;
import app.network.parse.JsonApiResultParser;
import app.user.api.UserApi;
import callback.ApiCallback2;
import callback.DownloadCallback;
import easyhttp.exception.ApiException;
import easyhttp.model.ApiResult;
import io.reactivex.subscribers.TestSubscriber;
import net.alveto.ParamSigner;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.ResponseBody;
import response.ApiResponse;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        // Serves the checked-in data folder, which the download test also reads to compare bytes.
        server = StandInServers.start(new File("stubs/server/data"));
    }

    @After
    public void stop() {
        StandInServers.stop(server);
    }

    @Test
    public void loginThroughUserApiComesBackParsed() {
        // blockingFirst waits on this thread for the parsed reply.
        ApiResponse<LoginResult> response = new UserApi(new ApiConfig(ApiHost.getBaseUrl())).login()
                .setLoginType("4").setUuid("rider-1").setNick("Rider").setVersion("1.0.0").setLang("en")
                .login().blockingFirst();
        assertEquals(0, response.getCode());
        assertEquals("Rider", response.getData().getNick());
        assertFalse(response.getData().getToken().isEmpty());
    }

    /** The signer signs what is sent; a failure code reaches onError with the server's message. */
    @Test
    public void signedClientRequestFailsWithServerMessage() throws Exception {
        List<Request> sent = new ArrayList<>();
        // Each outgoing request is recorded so the first one's form body can be checked below.
        HttpClient.getInstance().addParamSigner(new ParamSigner()).addInterceptor(chain -> {
            sent.add(chain.request());
            return chain.proceed(chain.request());
        });
        AtomicReference<ApiException> error = new AtomicReference<>();
        HttpClient.post(ApiConfig2.getBaseUrl() + "user/login").params("loginType", "3")
                .params("name", "nobody@example.org").params("password", "pw")
                .execute(new ApiCallback2<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                    }

                    @Override
                    public void onError(ApiException e) {
                        error.set(e);
                    }
                });
        // Polls up to 500 times 10 ms, about five seconds, idling the main looper each time so the
        // callback posted there runs; stops as soon as onError has set the error.
        for (int i = 0; i < 500 && error.get() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Code 105 and its message come from the server's answer for an unknown account.
        assertEquals(105, error.get().getCode());
        assertEquals("account does not exist", error.get().getMessage());

        FormBody body = (FormBody) sent.get(0).body();
        // The TreeMap orders the fields by name, the order the signature is rebuilt in.
        TreeMap<String, String> fields = new TreeMap<>();
        for (int i = 0; i < body.size(); i++) {
            fields.put(body.name(i), body.value(i));
        }
        String sign = fields.remove("sign");
        // The check against 23, the prefix's length, puts an ampersand between pairs but not after
        // the prefix: fields a=1 and b=2 give the prefix followed by a=1&b=2.
        StringBuilder joined = new StringBuilder("SIGN_SECRET_PLACEHOLDER");
        for (String key : fields.keySet()) {
            joined.append(joined.length() > 23 ? "&" : "").append(key).append('=').append(fields.get(key));
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest(joined.toString().getBytes("UTF-8"));
        // %032x gives 32 lowercase hex digits, padding back the leading zeros that BigInteger
        // drops.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), sign);
        assertEquals("android", fields.get("device"));
        assertFalse(fields.get("timestamp").isEmpty());
    }

    @Test
    public void deadTokenAnswerReachesReLogin() {
        // Subscribed before the call so the event published during it is caught.
        TestSubscriber<LoginStatusEvent> events = RxBus.get().toFlowable(LoginStatusEvent.class).test();
        ApiResponse<LoginResult> response = new UserApi(new ApiConfig(ApiHost.getBaseUrl()))
                .acquireUserInfo("stale-token", "10001", "86").fetchUserInfo().blockingFirst();
        // 103 answers the stale token; exactly one LoginStatusEvent with code 2 must follow.
        assertEquals(103, response.getCode());
        events.assertValueCount(1);
        assertEquals(2, events.values().get(0).code);
    }

    @Test
    public void downloadSavesTheFileAndReportsItsPath() throws Exception {
        File dir = Files.createTempDirectory("dl").toFile();
        AtomicReference<String> path = new AtomicReference<>();
        // The file goes under the given folder and name and onComplete reports that path; onError
        // stores a marked message so the polling also stops on failure.
        HttpClient.download(ApiConfig2.getBaseUrl() + "files/channels.txt").setFilePath(dir.getPath())
                .setFileName("ch.txt").download(new DownloadCallback<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onError(ApiException e) {
                        path.set("error " + e.getMessage());
                    }

                    @Override
                    public void onProgress(long totalSize, long downSize, boolean isCache) {
                    }

                    @Override
                    public void onComplete(String pathFile) {
                        path.set(pathFile);
                    }
                });
        // Same polling as the signed request: up to about five seconds, idling the main looper so
        // the callback runs.
        for (int i = 0; i < 500 && path.get() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        File saved = new File(dir, "ch.txt");
        assertEquals(saved.getPath(), path.get());
        // Byte for byte the same as the server's source file.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/channels.txt").toPath()),
                Files.readAllBytes(saved.toPath()));
    }

    /** A successful answer without data stays successful when the data type is a list. */
    @Test
    public void successWithoutDataForAListKeepsTheServersCode() throws Exception {
        // The nested type ApiResult of List of LoginResult is built with TypeToken because generic
        // types are erased; a null data field in a code 0 answer must leave the result's code and
        // message as sent.
        ApiResult<List<LoginResult>> result = new JsonApiResultParser<List<LoginResult>>(TypeToken.getParameterized(
                ApiResult.class, TypeToken.getParameterized(List.class, LoginResult.class).getType()).getType())
                .apply(ResponseBody.create(null, "{\"code\":0,\"msg\":\"ok\",\"data\":null}"));
        assertEquals(0, result.getCode());
        assertEquals("ok", result.getMsg());
    }
}
