/*
 * Starts E2SolutionVisualizer with a pieces file, a solution file and a draw mode, then checks the
 * frame it opens. For bad input it checks the exit code and message from a separate process
 * instead. All frames are disposed after each test so that shownFrame finds exactly one visible
 * frame.
 */
package be.telnetro.eternity.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Runs in Surefire's working directory, the repository root, beside e2pieces.txt and images/.
 */
public class E2SolutionVisualizerTest {

    /** The one visible frame that a start left open. */
    public static JFrame shownFrame() {
        // Frame.getFrames can also list frames that are hidden, so only the visible ones count.
        List<Frame> shown = Arrays.stream(Frame.getFrames()).filter(Frame::isVisible).toList();
        assertEquals(1, shown.size());
        return (JFrame) shown.get(0);
    }

    @AfterEach
    void dispose() {
        Arrays.stream(Frame.getFrames()).forEach(Frame::dispose);
    }

    @Test
    void showsTheSolutionWithItsMatchingEdges() {
        E2SolutionVisualizer.main(new String[] {"e2pieces.txt", "e2pieces.txt-411.txt", "0"});

        // The title reports 411 matching edges for this solution.
        assertEquals("Matching edges: 411", shownFrame().getTitle());
    }

    @Test
    void drawsTileImagesWithArgumentOne() {
        E2SolutionVisualizer.main(new String[] {"e2pieces.txt", "e2pieces.txt-411.txt", "1"});

        JFrame frame = shownFrame();
        assertEquals("Matching edges: 411", frame.getTitle());
        // The board view is the first component of the frame's content pane.
        BoardViewComponent view = (BoardViewComponent) frame.getContentPane().getComponent(0);
        BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
        view.paint(image.createGraphics());
        // The blank placeholder art is white; the coloured mode would fill this spot.
        assertEquals(0xFFFFFFFF, image.getRGB(view.getWidth() / 2 + 5, view.getHeight() / 2 + 10));
    }

    /** Starts the program in its own JVM, which must exit with 1, and returns what it printed. */
    private static String runFailing(String... args) throws IOException, InterruptedException {
        // Uses the same Java installation as the running tests.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        List<String> command = new ArrayList<String>(List.of(java, "-cp", "target/classes", E2SolutionVisualizer.class.getName()));
        command.addAll(List.of(args));
        // Merging stderr into stdout lets one read collect every message. Reading to the end
        // before waitFor keeps the child from blocking on a full pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The output is passed as the failure message, so a wrong exit code shows what the program
        // printed.
        assertEquals(1, process.waitFor(), output);
        return output;
    }

    @Test
    void missingFileOrBadModeExitsWithOne() throws Exception {
        // A missing pieces file, a missing solution file and a mode other than 0 or 1 each produce
        // their own message.
        assertTrue(runFailing("missing.txt", "e2pieces.txt-411.txt", "0").contains("File missing.txt does not exist!"));
        assertTrue(runFailing("e2pieces.txt", "missing.txt", "0").contains("File missing.txt does not exist!"));
        assertTrue(runFailing("e2pieces.txt", "e2pieces.txt-411.txt", "2").contains("Third argument is not 0 or 1! It is:>2<"));
    }
}
