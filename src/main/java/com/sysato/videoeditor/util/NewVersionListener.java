/*
 * Single callback signalling that a newer app version exists, with no details.
 */
package com.sysato.videoeditor.util;

public interface NewVersionListener {

    public void existNewVersion();
}
