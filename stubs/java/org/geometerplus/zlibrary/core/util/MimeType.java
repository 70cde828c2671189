// Stand-in for the text engine, written from this app's calls.
package org.geometerplus.zlibrary.core.util;

/**
 * Empty; FBReader's MimeType carries a name and type constants.
 */
public final class MimeType {
}
