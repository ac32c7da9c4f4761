package com.allator.pro.apiManager;

import java.util.List;
import java.util.Map;

/**
 * Envelope of every API response: one object in data, or several in list, and an error map
 * (e.g. with "detailsMessage") when the call failed.
 */
public class ResponseWrapper<T> {

    private T data;
    private List<T> list;
    private Map<String, Object> error;

    public T getData() {
        return data;
    }

    public List<T> getList() {
        return list;
    }

    public Map<String, Object> getError() {
        return error;
    }

}
