/*
 * Single-method filter callback that decides whether a given file is accepted.
 */
package com.zentarix.client.ui;

import java.io.File;

public interface ArchiveListener {
    boolean accept(File file);
}
