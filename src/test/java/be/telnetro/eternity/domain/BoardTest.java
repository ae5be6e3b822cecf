/*
 * Exercises Board's search, fill, shuffle, scoring and edit methods on solved boards from Puzzles.
 * In those boards every inner edge has its own colour, so a full board with every inner pair
 * correct can only be the solution. Most tests run a search or a change, then check the result
 * with assertFullAndInPlace or with edge-pair counts. A rows x cols board has
 * rows*(cols-1)+(rows-1)*cols inner pairs. Each Random is seeded, so a run takes the same path
 * each time.
 */
package be.telnetro.eternity.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.junit.jupiter.api.Test;

class BoardTest {

    /** Every cell filled, each tile once, on a cell of its kind, gray sides facing out. */
    private static void assertFullAndInPlace(Board board) {
        // Set.add returns false for a tile already seen, which catches a tile placed twice;
        // comparing the set with getTiles at the end then catches a tile left out.
        Set<Tile> seen = new HashSet<Tile>();
        int rows = board.getRows(), cols = board.getCols();
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                TileAssignment ta = board.getTileAssignment(r, c);
                assertNotNull(ta, "empty cell " + r + "," + c);
                assertTrue(seen.add(ta.getTile()), "tile placed twice: " + ta.getTile());
                // A corner tile must sit on a corner cell and a border tile on a border cell, and
                // the reverse must hold as well.
                assertEquals(board.isAtCorner(ta), ta.getTile().isCornerPiece());
                assertEquals(board.isAtBorder(ta), ta.getTile().isBorderPiece());
                // Side indices run clockwise from the top: 0 top, 1 right, 2 bottom, 3 left; each
                // side lying on the board's outer edge must be gray.
                assertTrue((r != 0 || ta.isGray(0)) && (c != cols - 1 || ta.isGray(1))
                        && (r != rows - 1 || ta.isGray(2)) && (c != 0 || ta.isGray(3)), "gray side in at " + r + "," + c);
            }
        }
        assertEquals(board.getTiles(), seen);
    }

    @Test
    void initializeDFSLinearSolvesASolvablePuzzle() {
        Board board = Puzzles.solvedBoard(5, 5);

        // A 5x5 board has 5*4+4*5 = 40 inner pairs, so 40 means the search reached the solution
        // within its 60 000 ms limit.
        board.initializeDFS(new Random(1), 60_000, Board.DFS.LINEAR);

        assertFullAndInPlace(board);
        assertEquals(40, board.calculateCorrectEdgePairs());
    }

    @Test
    void initializeDFSFramedSearchesEveryCell() {
        Board board = Puzzles.solvedBoard(8, 8);

        board.initializeDFS(new Random(1), 60_000, Board.DFS.FRAMED);

        // An 8x8 board has 8*7*2 = 112 inner pairs, so the framed order has to place and match
        // every cell, the inner ones included.
        assertEquals(112, board.calculateCorrectEdgePairs());
    }

    @Test
    void dfsADDrawsEachCellFromTheListOfItsColour() {
        Board board = Puzzles.solvedBoard(4, 4);
        // Cells with odd r+c go to black and cells with even r+c to white, like a chessboard. The
        // fixed corner (0,0) is left out, leaving 8 black and 7 white tiles for 15 cells listed
        // row by row.
        List<Tile> black = new ArrayList<Tile>(), white = new ArrayList<Tile>();
        List<int[]> coords = new ArrayList<int[]>();
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                if (r + c > 0) {
                    ((r + c) % 2 != 0 ? black : white).add(board.getTileAssignment(r, c).getTile());
                    coords.add(new int[] {r, c});
                }
            }
        }
        // A search that times out at once only sets up the search state.
        board.initializeDFS(new Random(1), -1, Board.DFS.LINEAR);
        // Clears every tile except the fixed corner, so dfsAD starts from a board that is empty
        // apart from (0,0).
        board.removeAllNonFixedAssignments();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // dfsAD reports its progress on System.out, so the output is captured here. The finally
        // block puts System.out back even when the search throws.
        System.setOut(new PrintStream(printed));
        try {
            board.dfsAD(coords, black, white, 0, System.currentTimeMillis(), 60_000);
        } finally {
            System.setOut(out);
        }

        // Depth 15 is the number of listed cells, so this message shows that every cell was filled
        // from the list of its own colour.
        assertTrue(printed.toString().contains("New best depth: 15("), printed.toString());
    }

    @Test
    void initializeDFSFillsTheBoardInEveryOrder() {
        for (Board.DFS order : Board.DFS.values()) {
            Board board = Puzzles.solvedBoard(12, 12);
            Tile fixed = board.getTileAssignment(0, 0).getTile();

            // A 20 ms limit on 144 tiles may end the search before it finds a solution. Even so,
            // for each order in the enum the board must come out full and legal, with the corner
            // tile unmoved and still fixed.
            board.initializeDFS(new Random(7), 20, order);

            assertFullAndInPlace(board);
            assertSame(fixed, board.getTileAssignment(0, 0).getTile(), order.name());
            assertTrue(board.getTileAssignment(0, 0).isFixed(), order.name());
        }
    }

    @Test
    void initializeDFSBischopNeedsASquareBoard() {
        Board board = Puzzles.solvedBoard(4, 5);

        // The test expects a NullPointerException when the BISCHOP order runs on a non-square 4x5
        // board.
        assertThrows(NullPointerException.class, () -> board.initializeDFS(new Random(1), 10, Board.DFS.BISCHOP));
    }

    @Test
    void initializeRandomlyFillsEveryEmptyCell() {
        Board board = Puzzles.solvedBoard(5, 6);
        // Only the fixed corner remains, so initializeRandomly has 29 of the 30 cells to fill.
        board.removeAllNonFixedAssignments();

        board.initializeRandomly(new Random(2));

        assertFullAndInPlace(board);
    }

    @Test
    void shuffleOfASearchedBoardKeepsTilesCornersAndBorder() {
        Board board = Puzzles.solvedBoard(6, 6);
        board.initializeDFS(new Random(3), 60_000, Board.DFS.LINEAR);
        Tile[] corners = {board.getTileAssignment(0, 0).getTile(), board.getTileAssignment(0, 5).getTile(),
                board.getTileAssignment(5, 0).getTile(), board.getTileAssignment(5, 5).getTile()};

        // The four corner tiles must stay put through the shuffle. Fewer than the 6*5*2 = 60 pairs
        // of the solved board may remain correct, so the shuffle must have moved or turned at
        // least one tile.
        board.shuffle(10, 10, new Random(4));

        assertFullAndInPlace(board);
        assertSame(corners[0], board.getTileAssignment(0, 0).getTile());
        assertSame(corners[1], board.getTileAssignment(0, 5).getTile());
        assertSame(corners[2], board.getTileAssignment(5, 0).getTile());
        assertSame(corners[3], board.getTileAssignment(5, 5).getTile());
        assertTrue(board.calculateCorrectEdgePairs() < 60);
    }

    @Test
    void scoresOnASolvedBoardAndAfterOneInnerTileIsTurned() {
        Board board = Puzzles.solvedBoard(6, 6);

        // Baselines for the solved 6x6 board: 24 pairs among the 4x4 inner cells and 20 pairs
        // around the ring of 20 border cells. It also has 25 two-by-two windows (5x5 positions),
        // 16 three-by-three windows (4x4 positions), 9 four-by-four windows (3x3 positions) and
        // one 6x6 window.
        assertEquals(60, board.calculateCorrectEdgePairs());
        assertEquals(24, board.calculateCorrectEdgePairsInner());
        assertEquals(20, board.calculateCorrectEdgePairsForBorder());
        assertEquals(36, board.calculateCompletelyCorrectTiles());
        assertEquals(25, board.calculateCorrectSquareRegions());
        assertEquals(16, board.calculateCorrectTripleSquareRegions());
        assertEquals(16.0, board.calculatePartiallyCorrectTripleSquareRegions(), 1e-9);
        assertEquals(9, board.calculateCorrectQuatroSquareRegions());
        assertEquals(1, board.calculateCorrectUniversalSquareRegions(6));
        assertEquals(0, board.GetColorAbsDiffValue());

        // (2,2) touches four inner cells; a quarter turn breaks its four edge pairs.
        board.getTileAssignment(2, 2).setRotation(1);

        // Turning (2,2) spoils four pairs, and with them the tile itself and its four neighbours,
        // so 5 of the 36 tiles are no longer completely correct.
        assertEquals(56, board.calculateCorrectEdgePairs());
        assertEquals(20, board.calculateCorrectEdgePairsInner());
        assertEquals(20, board.calculateCorrectEdgePairsForBorder());
        assertEquals(31, board.calculateCompletelyCorrectTiles());
        // (2,2) lies in 4 two-by-two windows, in 9 of the 16 three-by-three windows and in all 9
        // four-by-four windows, giving 21, 7 and 0.
        assertEquals(21, board.calculateCorrectSquareRegions());
        assertEquals(7, board.calculateCorrectTripleSquareRegions());
        // Each broken edge lies inside six 3x3 windows: 24 of 12 edges lost.
        assertEquals(14.0, board.calculatePartiallyCorrectTripleSquareRegions(), 1e-9);
        assertEquals(0, board.calculateCorrectQuatroSquareRegions());
        // The universal count with size n must agree with the fixed-size counts for n = 2, 3 and
        // 4.
        assertEquals(board.calculateCorrectSquareRegions(), board.calculateCorrectUniversalSquareRegions(2));
        assertEquals(board.calculateCorrectTripleSquareRegions(), board.calculateCorrectUniversalSquareRegions(3));
        assertEquals(board.calculateCorrectQuatroSquareRegions(), board.calculateCorrectUniversalSquareRegions(4));
        assertTrue(board.GetColorAbsDiffValue() > 0);
    }

    @Test
    void addAndRemoveKeepFixedTilesAndTurnBorderTilesOut() {
        Board board = Puzzles.solvedBoard(4, 4);
        TileAssignment atOneOne = board.getTileAssignment(1, 1);
        // removeTileAssignment hands back the removed assignment and leaves the cell empty.
        TileAssignment moved = board.removeTileAssignment(1, 2);
        assertNull(board.getTileAssignment(1, 2));

        // Adding onto an occupied cell returns the assignment it displaced and puts the new tile
        // in its place.
        assertSame(atOneOne, board.addTileAssignment(new TileAssignment(1, 1, 0, moved.getTile())));
        assertSame(moved.getTile(), board.getTileAssignment(1, 1).getTile());

        TileAssignment border = board.removeTileAssignment(0, 1);
        // Adding onto an empty cell returns null. Although rotation 2 was asked for, the tile is
        // turned so that its gray side faces the top edge.
        assertNull(board.addTileAssignment(new TileAssignment(0, 1, 2, border.getTile())));
        assertTrue(board.getTileAssignment(0, 1).isGray(0));

        TileAssignment fixed = board.getTileAssignment(0, 0);
        // Adding onto the fixed corner and removing it must both fail with a RuntimeException.
        assertThrows(RuntimeException.class, () -> board.addTileAssignment(new TileAssignment(0, 0, 0, atOneOne.getTile())));
        assertThrows(RuntimeException.class, () -> board.removeTileAssignment(0, 0));
        board.removeAllNonFixedAssignments();
        // After clearing, the fixed corner is the only assignment left.
        assertEquals(Set.of(fixed), board.getTileAssignments());
    }

    @Test
    void copyKeepsPlacementsAndIsIndependent() {
        Board board = Puzzles.solvedBoard(4, 4);
        // The copy constructor must carry over the tiles, the rotations and the fixed flag.
        Board copy = new Board(board);

        assertEquals(board.calculateCorrectEdgePairs(), copy.calculateCorrectEdgePairs());
        assertTrue(copy.getTileAssignment(0, 0).isFixed());
        copy.getTileAssignment(1, 1).setRotation(1);
        copy.removeTileAssignment(2, 2);

        // Turning and removing tiles in the copy must leave the original untouched; the 4x4
        // original still scores 4*3*2 = 24.
        assertEquals(0, board.getTileAssignment(1, 1).getRotation());
        assertNotNull(board.getTileAssignment(2, 2));
        assertEquals(24, board.calculateCorrectEdgePairs());
    }
}
