package org.ow2.util.maven.osgi.launcher.test.api;

import java.io.File;

/**
 * Stand-in for the maker's test API, which can't be had: how the test-launcher program wants the
 * tests run.
 */
public interface ITestConfiguration {

    /**
     * @return Folder where the reports are written.
     */
    File getOutputDirectory();
}
