/*
 * Drives BoardViewComponent by painting into an off-screen image and calling its mouse handlers
 * directly with built events. The show method hands the board to the view, sizes it and paints
 * once before any event. The tests then check rotations, swaps and red mismatch marks on the board
 * the view edits.
 */
package be.telnetro.eternity.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import be.telnetro.eternity.domain.Board;
import be.telnetro.eternity.domain.Puzzles;
import be.telnetro.eternity.domain.Tile;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * A 4x4 solved board painted at 400x400, so each cell is 100 pixels square.
 */
class BoardViewComponentTest {

    private final JFrame frame = new JFrame();
    private final BoardViewComponent view = new BoardViewComponent(frame);
    private final Board board = Puzzles.solvedBoard(4, 4);

    @AfterEach
    void dispose() {
        // Disposes the frame so that each test's window resources are released.
        frame.dispose();
    }

    private BufferedImage paint() {
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        view.paint(image.createGraphics());
        return image;
    }

    private MouseEvent event(int id, int x, int y, int button) {
        // The event has no timestamp and no modifiers, a click count of 1, no popup trigger and
        // the given button.
        return new MouseEvent(view, id, 0, 0, x, y, 1, false, button);
    }

    private void drag(int fromX, int fromY, int toX, int toY) {
        view.mousePressed(event(MouseEvent.MOUSE_PRESSED, fromX, fromY, MouseEvent.BUTTON1));
        view.mouseDragged(event(MouseEvent.MOUSE_DRAGGED, toX, toY, MouseEvent.BUTTON1));
        // Painting between the drag and the release runs the paint code while a drag is in
        // progress.
        paint();
        view.mouseReleased(event(MouseEvent.MOUSE_RELEASED, toX, toY, MouseEvent.BUTTON1));
    }

    private void show() {
        view.update(board);
        view.setSize(400, 400);
        paint();
    }

    @Test
    void rightClickTurnsAFreeTileAndLeavesAFixedOne() {
        show();

        // (150,150) is the centre of cell (1,1) and (50,50) is the centre of the fixed corner
        // (0,0); a right click turns only the free tile.
        view.mouseClicked(event(MouseEvent.MOUSE_CLICKED, 150, 150, MouseEvent.BUTTON3));
        view.mouseClicked(event(MouseEvent.MOUSE_CLICKED, 50, 50, MouseEvent.BUTTON3));

        assertEquals(1, board.getTileAssignment(1, 1).getRotation());
        assertEquals(0, board.getTileAssignment(0, 0).getRotation());
    }

    @Test
    void leftDragSwapsTwoFreeTilesAndAFixedTileStays() {
        show();
        Tile fixed = board.getTileAssignment(0, 0).getTile();
        Tile a = board.getTileAssignment(1, 1).getTile();
        Tile b = board.getTileAssignment(1, 2).getTile();

        // The first drag swaps (1,1) and (1,2); dragging from the fixed corner onto (1,1) changes
        // nothing.
        drag(150, 150, 250, 150);
        drag(50, 50, 150, 150);
        // Dropped beyond the panel's right edge, then onto the fixed tile: nothing moves.
        drag(150, 150, 450, 150);
        drag(150, 150, 50, 50);

        // Only the first drag took effect, so a and b end up swapped.
        assertSame(b, board.getTileAssignment(1, 1).getTile());
        assertSame(a, board.getTileAssignment(1, 2).getTile());
        assertSame(fixed, board.getTileAssignment(0, 0).getTile());
    }

    @Test
    void onlyInnerMismatchesAreDrawnRed() {
        show();
        int red = Color.RED.getRGB();

        BufferedImage matching = paint();
        for (int y = 0; y < 400; y++) {
            // On the solved board, no pixel in the rightmost column, along the outer gray sides,
            // may be red.
            assertNotEquals(red, matching.getRGB(399, y), "right border at y=" + y);
        }

        board.getTileAssignment(1, 1).setRotation(1);
        // After (1,1) is turned, (200,150) is the middle of its shared edge with (1,2), and that
        // edge must now be red.
        assertEquals(red, paint().getRGB(200, 150));
    }
}
