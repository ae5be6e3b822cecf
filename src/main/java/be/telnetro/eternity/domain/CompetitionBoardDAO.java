/*
 * Reads puzzle instances and solutions from text files into Board objects, and writes a board's
 * placement back out. readInstances scans a folder and hands each puzzle file, with its companion
 * hint file when one exists, to readInstance, which parses the tile list and the fixed placements.
 * writeInstance and readSolution share one format: one line per cell in row-major order, holding a
 * zero-based tile id and a rotation. readSolution converts those ids back to the one-based ids
 * readInstance gives tiles.
 */
package be.telnetro.eternity.domain;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeMap;

public class CompetitionBoardDAO {

    /**
     * Returns boards keyed by file name, and the TreeMap keeps them in name order.
     */
    public Map<String, Board> readInstances(File folder) throws IOException {

        Map<String, Board> instances = new TreeMap<String, Board>();
        for (File f : folder.listFiles()) {
            // Any file whose name contains "hint" is skipped as a puzzle, because it serves only
            // as the hint for another file.
            if (!f.isFile() || f.getName().contains("hint")) {
                continue;
            }
            // The hint file sits next to the puzzle; for example, a puzzle named p1.txt pairs with
            // p1-hint.txt.
            File f2 = new File(f.getAbsolutePath().replace(".txt", "-hint.txt"));
            Board board = null;
            if (f2.exists()) {
                board = readInstance(f, f2);
            }
            else {
                board = readInstance(f, null);
            }
            instances.put(f.getName(),board);
        } 
        return instances;
    }
    
    /**
     * The first line gives the column count, then the row count. Each later line, up to the first
     * blank line or the end of the file, is one tile, and tiles get ids 1, 2, 3 and so on in file
     * order.
     */
    public Board readInstance(File prob, File hint) throws FileNotFoundException {
        Scanner sc = null;
        try {
            sc = new Scanner(prob);
            String line = sc.nextLine().trim();
            String[] split = line.split(" +");
            int cols = Integer.parseInt(split[0]);
            int rows = Integer.parseInt(split[1]);

            Map<Integer, Tile> tiles = new HashMap<Integer, Tile>();
            int id = 1;
            int maxColor = 0;
            while (sc.hasNextLine()) {
                line = sc.nextLine().trim();
                if (line.isEmpty()) {
                    break;
                }
                split = line.split(" +");
                // Tile lines list edges as bottom, left, top, right, and they are reordered here
                // into Tile's top, right, bottom, left.
                int bottomColor = Integer.parseInt(split[0]);
                int leftColor = Integer.parseInt(split[1]);
                int topColor = Integer.parseInt(split[2]);
                int rightColor = Integer.parseInt(split[3]);
                Tile tile = new Tile(id++, topColor, rightColor, bottomColor, leftColor);
                // Tracks the highest color so the board gets maxColor + 1 colors, covering values
                // 0 through maxColor; for example, colors up to 22 give 23.
                maxColor = Math.max(maxColor, Math.max(Math.max(topColor, bottomColor), Math.max(rightColor, leftColor)));
                tiles.put(tile.getId(), tile);
            }
            Set<TileAssignment> fixed = new HashSet<TileAssignment>();
            
            // Hint lines hold row, column, tile id and rotation. Row and column are one-based in
            // the file, and the tile id uses the ids assigned above, so "1 1 5 2" fixes tile 5 at
            // (0,0) with rotation 2.
            if (hint != null && hint.exists()) {                
                Scanner sc2 = null;
                try {
                line = null;
                sc2 = new Scanner(hint);
                while (sc2.hasNextLine()) {
                    line = sc2.nextLine().trim();
                if (line.isEmpty()) {
                    break;
                }
                split = line.split(" +");
                int row = Integer.parseInt(split[0])-1;
                int col = Integer.parseInt(split[1])-1;
                int tileId = Integer.parseInt(split[2]);
                int rotation = Integer.parseInt(split[3]);
                TileAssignment ta = new TileAssignment(row,col,rotation,tiles.get(tileId),true);
                fixed.add(ta);
                }}
                finally {
                     if (sc2 != null) {
                        sc2.close();
                    }
                }
            }
            else {
                // without hints the first corner tile is fixed in the top left position
                Tile fixedCorner = null;
                Iterator<Tile> it = tiles.values().iterator();
                // Advances to the first tile flagged as a corner in the HashMap's iteration order;
                // if no tile is a corner, it.next() throws NoSuchElementException.
                while (!(fixedCorner = it.next()).isCornerPiece()) {
                }
                TileAssignment ta = new TileAssignment(0, 0, 0, fixedCorner, true);
                fixed.add(ta);
            }
            // Board takes rows before cols, the reverse of the header order.
            Board board = new Board(rows, cols, maxColor + 1, new HashSet<Tile>(tiles.values()), fixed);
            return board;
        } finally {
            if (sc != null) {
                sc.close();
            }
        }
    }
    
    
      /**
       * Reads without hints, so a corner tile ends up fixed at the top left.
       */
      public Board readInstance(File file) throws FileNotFoundException {
          return readInstance(file,null);
      }
      
      /**
       * Writes one line per cell, row by row, as the tile id minus one and the rotation, which
       * readSolution reads back. Every cell must hold an assignment.
       */
      public void writeInstance(Board board,File f) throws FileNotFoundException {
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(f);
            for (int row = 0; row < board.getRows(); row++) {
                for (int col = 0; col < board.getCols(); col++) {
                    TileAssignment ta  = board.getTileAssignment(row, col);
                    pw.println(ta.getTile().getId()-1 + " " + ta.getRotation());
                }
            }                    
        } finally {
            if (pw!=null)  pw.close(); 
        }
        
      }
      
      /**
       * Builds the board from the puzzle file without hints, then replaces its placements with
       * those in the solution file.
       */
      public Board readSolution(File problemFile, File solutionFile) throws FileNotFoundException {
          Board board = readInstance(problemFile,null);
          Map<String,String> matrix = new HashMap<String,String>();
          // Clears the fixed flag on every assignment and drops the corner that readInstance fixed
          // at (0,0), so only positions from the solution file remain on the board.
          for (TileAssignment ta : board.getTileAssignments()) {
              if (ta.isFixed()) {
                 ta.setFixed(false);
              }
          }
          board.removeTileAssignment(0,0);
          Scanner sc = new Scanner(solutionFile);
          try {
          for (int row = 0; row < board.getRows(); row++) {
              for (int col = 0; col < board.getCols(); col++) {
                  boolean fixed = false;
                  // Only the piece at the top left corner is marked fixed.
                  if (row==0&&col==0)
                       fixed = true;
                  if (sc.hasNextLine()) {

                      String line = sc.nextLine();
                      // "*" marks an empty position
                      if (line.compareTo("*") == 0) {
                          continue;
                      }
                          String[] parts = line.split(" ");
                          // Solution ids are zero-based, so adding one gives the id readInstance
                          // assigned; for example, "0 3" is tile 1 at rotation 3.
                          int id = Integer.parseInt(parts[0]) + 1;
                          int rot = Integer.parseInt(parts[1]);
                          Tile foundTile = null;
                          // Linear search over the board's tiles for the matching id.
                          for (Tile tile : board.getTiles()) {
                              if (tile.getId() == id) {
                                  foundTile = tile;
                              }
                          }
                          TileAssignment ta = new TileAssignment(row, col, rot, foundTile, fixed);
                          board.addTileAssignment(ta);
                  } else {
                      // A short file leaves the remaining cells empty. This break ends the current
                      // row, and the check below ends the outer loop.
                      break;
                  }
              }
              if (!sc.hasNextLine()) break;
          }
          } finally {
              sc.close();
          }
          return board;
      }
  
}
