/*
 * Declares one method through which an implementer logs itself under a given tag.
 */
package com.gartenex.dinsowmini.lib.utils;

public interface ILoggable {

    void log(String tag);
}
