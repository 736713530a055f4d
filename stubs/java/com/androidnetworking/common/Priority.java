/* Stand-in for com.androidnetworking.common.Priority: the request priority the app names. */
package com.androidnetworking.common;

public enum Priority {
    MEDIUM
}
