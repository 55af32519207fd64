package org.ow2.util.log;

import java.util.logging.Logger;

/**
 * Stand-in for the log factory of the maker's library org.ow2.util.log, which can't be had: it gives
 * a Log that hands on to the java.util.logging logger named after the class.
 */
public final class LogFactory {

    /**
     * No instance.
     */
    private LogFactory() {
    }

    /**
     * @param clazz Class that logs.
     * @return Log of that class.
     */
    public static Log getLog(final Class<?> clazz) {
        return new Log(Logger.getLogger(clazz.getName()));
    }
}
