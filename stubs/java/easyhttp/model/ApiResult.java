package easyhttp.model;

/**
 * Stand-in for the HTTP library's ApiResult (RxEasyHttp): the server's {code, msg, data} envelope;
 * code 0 is success.
 */
public class ApiResult<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getInfo() {
        return data;
    }

    public void setInfo(T data) {
        this.data = data;
    }

    public boolean isOk() {
        return code == 0;
    }
}
