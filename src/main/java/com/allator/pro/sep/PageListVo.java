/*
 * Holds the page list that Gson parses from the Graph accounts response.
 */
package com.allator.pro.sep;

import java.util.List;

public class PageListVo {

    private List<PageVo> data;

    public List<PageVo> getData() {
        return data;
    }
}
