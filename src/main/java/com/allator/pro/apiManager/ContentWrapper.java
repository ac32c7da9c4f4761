package com.allator.pro.apiManager;

import java.io.Serializable;
import java.util.List;

/**
 * One page of results; the items are in content. Serializable because CustomerHistoryVo holds
 * pages and travels in a Bundle.
 */
public class ContentWrapper<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<T> content;

    public List<T> getContent() {
        return content;
    }

    public void setContent(List<T> content) {
        this.content = content;
    }

}
