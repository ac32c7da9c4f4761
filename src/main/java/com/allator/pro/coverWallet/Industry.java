package com.allator.pro.coverWallet;

/**
 * One entry of the industry lists (ApiInterface.getIndustries and getSubIndustries). The slug of
 * an industry names it in the sub-industry path; the uuid of a sub-industry goes into the quote
 * as subindustry_uuid.
 */
public class Industry {

    private String uuid;
    private String name;
    private String slug;

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }
}
