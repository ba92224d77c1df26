/*
 * execCmd runs its string through a shell, so pipes and quotes work; it returns standard output
 * and leaves the exit status in execResult.
 */
package com.test.rebuilttool.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MTUtilsTest {

    @Test
    public void execRunsThroughShellAndKeepsExitCode() {
        // grep keeps only the "a b" line, and its trailing newline is part of the returned text.
        assertEquals("a b\n", MTUtils.execCmd("printf 'a b\\nc\\n' | grep \"a b\""));
        assertEquals(0, MTUtils.execResult);
        MTUtils.execCmd("exit 3");
        assertEquals(3, MTUtils.execResult);
    }
}
