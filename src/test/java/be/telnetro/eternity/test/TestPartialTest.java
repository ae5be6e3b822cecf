/*
 * Runs TestPartial with no arguments and checks, through shownFrame, that it opens a single frame
 * titled with 411 matching edges. Every frame is disposed after the test.
 */
package be.telnetro.eternity.test;

import static org.junit.jupiter.api.Assertions.assertEquals;

import be.telnetro.eternity.gui.E2SolutionVisualizerTest;

import java.awt.Frame;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TestPartialTest {

    @AfterEach
    void dispose() {
        Arrays.stream(Frame.getFrames()).forEach(Frame::dispose);
    }

    @Test
    void showsTheFixedPairFromTheWorkingDirectory() {
        TestPartial.main(new String[0]);

        assertEquals("Matching edges: 411", E2SolutionVisualizerTest.shownFrame().getTitle());
    }
}
