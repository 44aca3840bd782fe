/*
 * Shared defaults: a 30-second timeout and a page size of 20.
 */
package app.http;

/**
 * 常量类
 */

public class Constants {
    public static final int DEFAULT_TIMEOUT_SECONDS = 30;
    public static final int DEFAULT_PAGE_SIZE = 20;
}
