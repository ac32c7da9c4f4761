/*
 * Two request origins, PRO and WEB, with no added behaviour.
 */
package com.allator.pro.apiManager.enums;

public enum RequestedFrom {
    PRO,WEB;
}
