// Stand-in for the uni-app x runtime's UniError: errCode, errMsg, errSubject, data and cause.
package io.dcloud.uniapp;

public class UniError extends Exception implements IUniError {
    private Number errCode = 0;
    private String errMsg = "";
    private String errSubject = "";
    private Object data;
    private Throwable errCause;

    public UniError() {
    }

    public UniError(String errSubject, Number errCode, String errMsg) {
        this.errSubject = errSubject;
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    @Override public Number getErrCode() { return errCode; }
    @Override public void setErrCode(Number errCode) { this.errCode = errCode; }
    public String getErrMsg() { return errMsg; }
    public void setErrMsg(String errMsg) { this.errMsg = errMsg; }
    public String getErrSubject() { return errSubject; }
    public void setErrSubject(String errSubject) { this.errSubject = errSubject; }
    public Object getData() { return data; }
    public void setData(Object data) { this.data = data; }
    @Override public Throwable getCause() { return errCause; }
    public void setCause(Throwable cause) { this.errCause = cause; }
    @Override public String getMessage() { return errMsg; }
}
