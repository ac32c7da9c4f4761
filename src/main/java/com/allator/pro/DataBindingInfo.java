/*
 * Declares an empty public class with no fields, methods or constructors of its own.
 */
package com.allator.pro;

public class DataBindingInfo {
}
