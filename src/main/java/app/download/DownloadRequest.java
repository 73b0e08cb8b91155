/*
 * Downloads the file at url into storage: build() asks apiManager for the raw ResponseBody stream,
 * and download() adds thread scheduling, ResponseTransformer and delayed retry before
 * DownloadSubscriber receives the body together with fileName and filePath. The setters return
 * this for chaining and must be called before download(), since the fields are read when the
 * subscriber is created.
 */
package app.download;

import easyhttp.request.BaseRequest;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;

import easyhttp.callback.ApiCallback;

import app.network.parse.RetryWithDelay;

import app.callback.DownloadSubscriber;

import easyhttp.transformer.ResponseTransformer;

public class DownloadRequest extends BaseRequest<DownloadRequest> {

    public DownloadRequest(String url) {
        super(url);
    }

    /**
     * Both stay null unless the setters are called; the values are passed to DownloadSubscriber as
     * they are.
     */
    private String fileName;
    private String filePath;

    /**
     * DownLoad Api
     */
    public <T> Disposable download(ApiCallback<T> callback) {
        return ((DownloadRequest) prepare()).build()
                .compose(new ObservableTransformer<ResponseBody,ResponseBody>() {
                    @Override
                    public ObservableSource<ResponseBody> apply(Observable<ResponseBody> upstream) {
                        // With isCacheOnly the stream keeps the caller's threads; otherwise
                        // subscription, disposal and delivery all run on the io scheduler so the
                        // file write stays off the main thread.
                        if (isCacheOnly){
                            return upstream;
                        }else {
                            return upstream
                                    .subscribeOn(Schedulers.io())
                                    .unsubscribeOn(Schedulers.io())
                                    .observeOn(Schedulers.io());
                        }
                    }
                })
                .compose(new ResponseTransformer<>())
                .retryWhen(new RetryWithDelay(maxRetries, delayMillis, increaseMillis))
                .subscribeWith(new DownloadSubscriber<>(context, fileName,filePath, callback));
    }


    /**
     * Only the URL is used. The stream yields the raw ResponseBody, and download() adds scheduling,
     * transformation and retry.
     */
    protected Observable<ResponseBody> build() {
        return apiManager.downloadFile(url);
    }

    /**
     * 自定义文件存储路径
     */
    public DownloadRequest setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }
    /**
     * 自定义文件名
     */
    public DownloadRequest setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }
}
