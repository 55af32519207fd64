package org.ow2.util.log;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the logger of the maker's library org.ow2.util.log, which can't be had. Each message
 * is a java.text.MessageFormat pattern with its arguments, handed on to java.util.logging (debug as
 * FINE). A Throwable given as the last argument is logged with its stack trace.
 */
public class Log {

    /**
     * Logger the messages are handed on to.
     */
    private final Logger logger;

    /**
     * Build a log that hands on to the given logger.
     * @param logger java.util.logging logger.
     */
    Log(final Logger logger) {
        this.logger = logger;
    }

    /**
     * @param pattern Message pattern.
     * @param args Arguments of the pattern, then maybe a Throwable.
     */
    public void debug(final String pattern, final Object... args) {
        log(Level.FINE, pattern, args);
    }

    /**
     * @param pattern Message pattern.
     * @param args Arguments of the pattern, then maybe a Throwable.
     */
    public void info(final String pattern, final Object... args) {
        log(Level.INFO, pattern, args);
    }

    /**
     * @param pattern Message pattern.
     * @param args Arguments of the pattern, then maybe a Throwable.
     */
    public void warn(final String pattern, final Object... args) {
        log(Level.WARNING, pattern, args);
    }

    /**
     * @param pattern Message pattern.
     * @param args Arguments of the pattern, then maybe a Throwable.
     */
    public void error(final String pattern, final Object... args) {
        log(Level.SEVERE, pattern, args);
    }

    /**
     * Format the message and hand it on.
     * @param level Level of the message.
     * @param pattern Message pattern.
     * @param args Arguments of the pattern, then maybe a Throwable.
     */
    private void log(final Level level, final String pattern, final Object... args) {
        if (this.logger.isLoggable(level)) {
            Object last = args.length > 0 ? args[args.length - 1] : null;
            Throwable thrown = last instanceof Throwable ? (Throwable) last : null;
            this.logger.logp(level, this.logger.getName(), null, MessageFormat.format(pattern, args), thrown);
        }
    }
}
