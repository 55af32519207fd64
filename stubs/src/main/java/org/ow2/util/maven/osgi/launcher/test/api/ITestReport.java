package org.ow2.util.maven.osgi.launcher.test.api;

/**
 * Stand-in for the maker's test API, which can't be had: the outcome of a run.
 */
public interface ITestReport {

    /**
     * @return true when every test passed.
     */
    boolean success();
}
