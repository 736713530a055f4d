/* Stand-in for com.androidnetworking.common.Priority: the request priorities the app names. */
package com.androidnetworking.common;

public enum Priority {
    LOW, MEDIUM, HIGH, IMMEDIATE
}
