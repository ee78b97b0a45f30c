package com.cynenix.micms.utils;

/**
 * util.FileUtils under the name of the utils package.
 */
public class FileUtils extends com.cynenix.micms.util.FileUtils {
}
