package com.belvitec.innotechgamesdk.model;

/**
 * The server's answer: a result code, its message and the data of the call.
 */
public class HttpResultModel<T> {
    public int code;
    public String msg;
    public T data;

    @Override
    public String toString() {
        return "HttpResultModel{code=" + code + ", msg='" + msg + "', data=" + data + "}";
    }
}
