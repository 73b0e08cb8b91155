package callback;

import easyhttp.callback.ApiCallback;

/**
 * A download's callback (RxEasyHttp's DownloadProgressCallBack): progress while the file is
 * written, then the saved file's path.
 */
public abstract class DownloadCallback<T> extends ApiCallback<T> {

    @Override
    public void onSuccess(T t) {
    }

    @Override
    public void onComplete() {
    }

    public abstract void onProgress(long totalSize, long downSize, boolean isCache);

    public abstract void onComplete(String path);
}
