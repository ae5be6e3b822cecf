/*
 * Checks CompetitionBoardDAO on small files written to a JUnit temporary directory. It covers
 * reading a problem with and without a hint file, reading a whole directory, and writing a board
 * and reading it back as a solution. A problem file starts with the number of columns and then
 * rows, followed by one tile per line with its four colours.
 */
package be.telnetro.eternity.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompetitionBoardDAOTest {

    // 3 columns, 2 rows; the line after the blank line is not a tile.
    private static final String PROBLEM = "3 2\n0 0 7 1\n1 2 3 4\n0 5 6 0\n8 0 2 3\n\n9 9 9 9\n";

    @TempDir
    Path dir;

    private final CompetitionBoardDAO dao = new CompetitionBoardDAO();

    private File write(String name, String text) throws IOException {
        return Files.writeString(dir.resolve(name), text).toFile();
    }

    @Test
    void readInstanceReadsSizeTilesAndFixesACornerWithoutHint() throws IOException {
        Board board = dao.readInstance(write("p.txt", PROBLEM));

        assertEquals(2, board.getRows());
        assertEquals(3, board.getCols());
        assertEquals(4, board.getTiles().size());
        // The largest colour in the tile lines is 8, and counting from 0 gives 9 colours; the 9s
        // after the blank line do not count.
        assertEquals(9, board.getNrOfColors());
        // Ids follow the line order from 1, so id 2 is "1 2 3 4", and its four values are read as
        // bottom, left, top and right.
        Tile inner = board.getTiles().stream().filter(t -> t.getId() == 2).findFirst().get();
        assertEquals(1, inner.getBottomColor());
        assertEquals(2, inner.getLeftColor());
        assertEquals(3, inner.getTopColor());
        assertEquals(4, inner.getRightColor());

        // Without a hint, only one corner tile is placed and fixed at (0,0), turned so its gray
        // sides face top and left.
        assertEquals(1, board.getTileAssignments().size());
        TileAssignment corner = board.getTileAssignment(0, 0);
        assertTrue(corner.isFixed());
        assertTrue(corner.getTile().isCornerPiece());
        assertTrue(corner.isGray(0) && corner.isGray(3));
    }

    @Test
    void readInstanceFixesTheHintTilesAt1BasedPositions() throws IOException {
        // The hint line "1 2 2 3" reads as row 1, column 2 (1-based), tile id 2, rotation 3, so
        // the tile lands at (0,1). With a hint, no corner is fixed at (0,0).
        Board board = dao.readInstance(write("p.txt", PROBLEM), write("p-hint.txt", "1 2 2 3\n"));

        assertNull(board.getTileAssignment(0, 0));
        TileAssignment hinted = board.getTileAssignment(0, 1);
        assertEquals(2, hinted.getTile().getId());
        assertEquals(3, hinted.getRotation());
        assertTrue(hinted.isFixed());
    }

    @Test
    void readInstancesReadsEachProblemWithItsHintSortedByName() throws IOException {
        write("b.txt", PROBLEM);
        write("a.txt", PROBLEM);
        write("a-hint.txt", "1 2 2 3\n");

        // Problem files come back keyed by file name, in name order. A -hint.txt file is not an
        // entry of its own but is applied to the problem with the same base name.
        Map<String, Board> instances = dao.readInstances(dir.toFile());

        assertEquals(List.of("a.txt", "b.txt"), List.copyOf(instances.keySet()));
        assertEquals(2, instances.get("a.txt").getTileAssignment(0, 1).getTile().getId());
        assertNull(instances.get("a.txt").getTileAssignment(0, 0));
        assertTrue(instances.get("b.txt").getTileAssignment(0, 0).isFixed());
    }

    @Test
    void writeInstanceThenReadSolutionGivesBackTheBoard() throws IOException {
        Tile[][] tiles = Puzzles.solvedTiles(3, 4);
        // The header "4 3" means four columns and three rows; the tiles are written in row-major
        // order so their ids match the board's.
        StringBuilder problem = new StringBuilder("4 3\n");
        for (Tile[] row : tiles) {
            for (Tile t : row) {
                problem.append(t.getBottomColor() + " " + t.getLeftColor() + " " + t.getTopColor() + " " + t.getRightColor() + "\n");
            }
        }
        File problemFile = write("p.txt", problem.toString());
        Board board = Puzzles.solvedBoard(3, 4);
        // Turning one tile checks that rotations survive the round trip.
        board.getTileAssignment(1, 2).setRotation(2);
        File solution = dir.resolve("s.txt").toFile();

        dao.writeInstance(board, solution);
        Board read = dao.readSolution(problemFile, solution);

        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 4; c++) {
                assertEquals(board.getTileAssignment(r, c).getTile().getId(), read.getTileAssignment(r, c).getTile().getId());
                assertEquals(board.getTileAssignment(r, c).getRotation(), read.getTileAssignment(r, c).getRotation());
                assertEquals(r == 0 && c == 0, read.getTileAssignment(r, c).isFixed());
            }
        }
        assertEquals(board.calculateCorrectEdgePairs(), read.calculateCorrectEdgePairs());
        // A 3x4 board has 3*3+2*4 = 17 inner pairs; the turned tile at (1,2) has four neighbours,
        // which leaves 13.
        assertEquals(13, read.calculateCorrectEdgePairs());

        List<String> lines = Files.readAllLines(solution.toPath());
        // Entry 5 of the solution is 1*4+1 in row-major order, so it belongs to cell (1,1). A "*"
        // there reads back as an empty cell, leaving 11 of the 12 assignments.
        lines.set(5, "*");
        Files.write(solution.toPath(), lines);
        Board withEmpty = dao.readSolution(problemFile, solution);
        assertNull(withEmpty.getTileAssignment(1, 1));
        assertEquals(11, withEmpty.getTileAssignments().size());
    }
}
