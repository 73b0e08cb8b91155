/*
 * Uploads one image file as a multipart request. upload rebuilds params, which also stores the
 * current server time in the inherited timestamp. It then wraps the file under the form field file
 * with the file's own name, and sends device, version, lang, params and timestamp as separate
 * request bodies through UploadPictureRest. setFile must be called first, because upload reads the
 * file's name.
 */
package app.service.request;

import com.zaltarix.http.other.model.PictureResult;
import com.zaltarix.http.other.rest.UploadPictureRest;

import io.reactivex.Observable;

import java.io.File;

import net.alveto.ServerClock;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import app.http.api.RestApi;
import app.http.BaseRequest;
import app.http.ParamsBuilder;
import response.ApiResponse;

/***
 * 图片上传的请求
 */
public class PictureUploadRequest extends BaseRequest {
    private final UploadPictureRest uploadPictureRest;
    private final RestApi requestFactory;

    private File file;

    public PictureUploadRequest(UploadPictureRest uploadPictureRest, RestApi requestFactory) {
        this.uploadPictureRest = uploadPictureRest;
        this.requestFactory = requestFactory;
    }

    public Observable<ApiResponse<PictureResult>> upload() {
        buildParams();
        // The file part is sent with the multipart/form-data media type rather than the image's
        // own type.
        RequestBody avatarReqBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), avatarReqBody);
        return uploadPictureRest.uploadPicture(toRequestBody(device)
                , toRequestBody(version)
                , toRequestBody(lang)
                , toRequestBody(params)
                , toRequestBody(String.valueOf(timestamp))
                , part);
    }

    public PictureUploadRequest setFile(File file) {
        this.file = file;
        return this;
    }

    protected void buildParams() {
        ParamsBuilder builder = new ParamsBuilder();
        builder.put("device", device);
        builder.put("version", version);
        builder.put("lang", lang);

        // The time comes from ServerClock in seconds, and this same value goes both into params
        // and into the timestamp part.
        timestamp = ServerClock.getInstance().getServerTimeSeconds();
        builder.put("timestamp", String.valueOf(timestamp));
        params = builder.build();
    }
}
