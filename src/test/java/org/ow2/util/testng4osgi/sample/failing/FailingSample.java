package org.ow2.util.testng4osgi.sample.failing;

import org.testng.Assert;
import org.testng.annotations.Test;

/**
 * Sample test bundle: one test passes, one fails.
 */
public class FailingSample {

    @Test
    public void passes() {
    }

    @Test
    public void fails() {
        Assert.fail("Fails on purpose");
    }
}
