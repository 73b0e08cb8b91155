/*
 * FileProvider subclass with no members, so all of its behaviour comes from androidx FileProvider.
 */
package com.norrero;

import androidx.core.content.FileProvider;

public class ZaltaRixFileProvider extends FileProvider {
}
