/*
 * Callback through which a caller hands over a target file and learns whether something wrote it.
 */
package com.zentarix.client.ui;

import java.io.File;

/**
 * Fills a given file, e.g. the player writes a snapshot of the shown frame to it. Answers true when
 * the file was written.
 */
public interface FileSelector {
    boolean accept(File file);
}
