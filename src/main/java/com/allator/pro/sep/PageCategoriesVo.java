package com.allator.pro.sep;

/**
 * One Facebook page category from Graph "/fb_page_categories" (id, name, api_enum). CreatePageActivity
 * also keeps the list in the preferences as Gson JSON.
 */
public class PageCategoriesVo {

    private String id;
    private String name;
    private String api_enum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApi_enum() {
        return api_enum;
    }

    public void setApi_enum(String api_enum) {
        this.api_enum = api_enum;
    }

    /**
     * ArrayAdapter's filter and the AutoCompleteTextView match and show items by this text.
     */
    @Override
    public String toString() {
        return name;
    }
}
