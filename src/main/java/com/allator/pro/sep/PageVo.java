package com.allator.pro.sep;

/**
 * Gson model of one entry of the Graph "/{userId}/accounts" answer (PageListVo.data). The field
 * names are the Graph JSON keys.
 */
public class PageVo {

    private String id;
    private String name;
    private String category;
    private String access_token;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getAccess_token() {
        return access_token;
    }
}
