/*
 * An empty class with no fields or methods, so instances carry no data.
 */
package com.seltavik.jkehrvip.modules.me.archives.state;

public class ArchivePlaceholder {

}
