package app.download;

import b8.SchedulerProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

import io.reactivex.disposables.Disposable;

import m8.FileData;

import q3.ApiCallback;

import app.network.parse.RetryWithDelay;

import app.callback.DownloadSubscriber;

import x3.ResponseTransformer;

public class DownloadRequest extends BaseRequest<DownloadRequest> {

    public DownloadRequest(String url) {
        super(url);
    }

    private String fileName;
    private String filePath;

    /**
     * DownLoad Api
     */
    public <T> Disposable download(ApiCallback<T> callback) {
        // The cast is needed because prepare() returns the base type. fileName and filePath are
        // read here, so both setters must be called before download(). Unless isCacheOnly is set,
        // the request runs on the background scheduler and results arrive on the result scheduler.
        // retryWhen resubscribes, which repeats the whole download.
        return ((DownloadRequest) prepare()).build()
                .compose(new ObservableTransformer<FileData,FileData>() {
                    @Override
                    public ObservableSource<FileData> apply(Observable<FileData> upstream) {
                        if (isCacheOnly){
                            return upstream;
                        }else {
                            return upstream
                                    .subscribeOn(SchedulerProvider.backgroundScheduler())
                                    .unsubscribeOn(SchedulerProvider.backgroundScheduler())
                                    .observeOn(SchedulerProvider.resultScheduler());
                        }
                    }
                })
                .compose(new ResponseTransformer<>())
                .retryWhen(new RetryWithDelay(maxRetries, delayMillis, increaseMillis))
                .subscribeWith(new DownloadSubscriber<>(context, fileName,filePath, callback));
    }


    /**
     * Only the URL is used. The stream yields the raw FileData, and download() adds scheduling,
     * transformation and retry.
     */
    protected Observable<FileData> build() {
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
