package be.telnetro.eternity.domain;

import java.util.HashSet;
import java.util.Set;

/**
 * Solved arrangements for the tests. Every inner edge has a colour of its own and the outside is
 * gray, so each tile fits in one place with one rotation only.
 */
public class Puzzles {

    /** Tiles of a solved rows x cols arrangement at rotation 0, ids from 1 in row-major order. */
    public static Tile[][] solvedTiles(int rows, int cols) {
        Tile[][] tiles = new Tile[rows][cols];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int top = r == 0 ? 0 : vertical(rows, cols, r - 1, c);
                int bottom = r == rows - 1 ? 0 : vertical(rows, cols, r, c);
                int left = c == 0 ? 0 : horizontal(cols, r, c - 1);
                int right = c == cols - 1 ? 0 : horizontal(cols, r, c);
                tiles[r][c] = new Tile(r * cols + c + 1, top, right, bottom, left);
            }
        }
        return tiles;
    }

    /** The edge between (r,c) and (r,c+1). */
    private static int horizontal(int cols, int r, int c) {
        return 1 + r * (cols - 1) + c;
    }

    /** The edge between (r,c) and (r+1,c). */
    private static int vertical(int rows, int cols, int r, int c) {
        return 1 + rows * (cols - 1) + r * cols + c;
    }

    /** The solved board, with the corner at (0,0) fixed. */
    public static Board solvedBoard(int rows, int cols) {
        Tile[][] tiles = solvedTiles(rows, cols);
        Set<Tile> all = new HashSet<Tile>();
        Set<TileAssignment> placed = new HashSet<TileAssignment>();
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                all.add(tiles[r][c]);
                placed.add(new TileAssignment(r, c, 0, tiles[r][c], r == 0 && c == 0));
            }
        }
        return new Board(rows, cols, rows * (cols - 1) + (rows - 1) * cols + 1, all, placed);
    }
}
