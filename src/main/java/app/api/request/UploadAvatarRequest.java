/*
 * Uploads an avatar image as a multipart request through UserAvatarRest. Callers set the file and
 * then call upload. upload builds params with a server-clock timestamp and sends each text value
 * as its own request body beside the file part.
 */
package app.api.request;

import okhttp3.RequestBody;

import com.zaltarix.http.user.model.AvatarResult;
import com.zaltarix.http.user.rest.UserAvatarRest;

import response.ApiResponse;
import app.http.BaseRequest;
import app.http.ParamsBuilder;
import net.alveto.ServerClock;
import app.user.api.UserApi;

import io.reactivex.Observable;

import java.io.File;

import okhttp3.MediaType;

import okhttp3.MultipartBody;

public class UploadAvatarRequest extends BaseRequest {
    private final UserAvatarRest avatarApi;
    private final UserApi store;

    private File avatarFile;

    public UploadAvatarRequest(UserAvatarRest avatarApi, UserApi store) {
        this.store = store;
        this.avatarApi = avatarApi;
    }

    protected void buildParams() {
        ParamsBuilder buildParams = new ParamsBuilder();
        buildParams.put("device", device);
        buildParams.put("version", version);
        buildParams.put("lang", lang);
        buildParams.put("token", token);
        // The timestamp is stored in the inherited field so that upload sends the same value
        // inside params and as a separate part.
        timestamp = ServerClock.getInstance().getServerTimeSeconds();
        buildParams.put("timestamp", String.valueOf(timestamp));
        params = buildParams.build();
    }

    public Observable<ApiResponse<AvatarResult>> upload() {
        buildParams();
        // setAvatarFile must run first: with a null file this throws a NullPointerException
        // instead of returning an Observable. The part is named "file" and carries the file's own
        // name.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), avatarFile);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", avatarFile.getName(), requestFile);
        return avatarApi.uploadUserAvatar(toRequestBody(device),
                toRequestBody(version),
                toRequestBody(lang),
                toRequestBody(params),
                toRequestBody(token),
                toRequestBody(String.valueOf(timestamp)),
                body);
    }



    public UploadAvatarRequest setAvatarFile(File avatarFile) {
        this.avatarFile = avatarFile;
        return this;
    }

}
