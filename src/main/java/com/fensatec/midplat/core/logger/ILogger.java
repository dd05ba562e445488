/*
 * Six logging calls: debug, warn and error, each taking a message or a throwable.
 */
package com.fensatec.midplat.core.logger;

public interface ILogger {
    void debug(String message);

    void debug(Throwable throwable);

    void warn(String message);

    void warn(Throwable throwable);

    void error(String message);

    void error(Throwable throwable);
}
