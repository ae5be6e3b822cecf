/*
 * Checks how a tile tests its edges against neighbouring tiles on a board, and how rotation maps
 * the tile's sides to positions.
 */
package be.telnetro.eternity.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TileAssignmentTest {

    @Test
    void correctEdgesCountOnlyMatchingPlacedNeighbours() {
        Board board = Puzzles.solvedBoard(3, 3);
        TileAssignment top = board.getTileAssignment(0, 1);
        board.removeTileAssignment(0, 2);
        // With (0,2) empty and (1,1) turned half round, tile (0,1) shows each case once: a gray
        // top, a missing right neighbour, a mismatched bottom and a matching left.
        board.getTileAssignment(1, 1).setRotation(2);

        assertFalse(top.getCorrectEdgeInBoard(board, 0), "border side");
        assertFalse(top.getCorrectEdgeInBoard(board, 1), "empty neighbour");
        assertFalse(top.getCorrectEdgeInBoard(board, 2), "mismatch");
        assertTrue(top.getCorrectEdgeInBoard(board, 3), "match");
        assertEquals(1, top.getNrOfCorrectEdgesInBoard(board));
        // (1,0) still matches (0,0) above and (2,0) below, but not the turned (1,1).
        assertEquals(2, board.getTileAssignment(1, 0).getNrOfCorrectEdgesInBoard(board));
    }

    @Test
    void setRotationWrapsNegativeAndLargeValues() {
        TileAssignment ta = new TileAssignment(0, 0, -1, new Tile(1, 1, 2, 3, 4));
        assertEquals(3, ta.getRotation());
        // Rotation -1 wraps to 3. The tile's colours are top 1, right 2, bottom 3 and left 4. With
        // rotation 3, position 2 shows side (2-3) mod 4 = 3, the left colour 4.
        assertEquals(4, ta.getColorAtPosition(2));

        ta.setRotation(9);
        assertEquals(1, ta.getRotation());
        // 9 mod 4 = 1, and position 1 then shows side 0, the top colour 1.
        assertEquals(1, ta.getColorAtPosition(1));
    }
}
