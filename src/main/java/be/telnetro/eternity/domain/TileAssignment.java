/*
 * Places a tile on a board cell with a rotation and a fixed flag, and reports edge colors as seen
 * after rotation by delegating to Tile's rotation table. Its two edge-checking methods compare the
 * tile's side at position p (0 top, 1 right, 2 bottom, 3 left) with the neighbor's opposite side
 * at p + 2. They read neighbors through Board.getTileAssignment.
 */
package be.telnetro.eternity.domain;

public class TileAssignment {
    private int row;
    private int col;
    private int rotation;
    private final Tile tile;
    private boolean fixed;
    
    private int[][] edgecolors;

    /**
     * tile is assigned before setRotation, because setRotation reads the tile's edge count to
     * normalize the rotation.
     */
    public TileAssignment(int row, int col, int rotation, Tile tile, boolean fixed) {
        this.row = row;
        this.col = col;
        this.tile = tile;
        this.fixed = fixed;
        this.setRotation(rotation);
    }
    
    public TileAssignment(int row, int col, int rotation, Tile tile) {
       this(row,col,rotation,tile,false);
    }

    /**
     * Copies position, rotation and flag, but shares the same Tile object.
     */
    public TileAssignment(TileAssignment t) {
       this(t.row,t.col,t.rotation,t.tile,t.fixed);				
    }    

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getCol() {
        return col;
    }

    public void setCol(int col) {
        this.col = col;
    }

    public int getRotation() {
        return rotation;
    }

    /**
     * Wraps any integer into 0..3: 5 becomes 1, and -1 gives -1 from the Java remainder, which the
     * correction turns into 3.
     */
    public void setRotation(int rotation) {
        this.rotation = rotation % tile.getEdgeColors().length;
        if (this.rotation < 0) {
            this.rotation+=tile.getEdgeColors().length;
        }
    }

    public Tile getTile() {
        return tile;
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }
    
    /**
     * True when the side at pos shows color 0, the gray border color, after rotation.
     */
    public boolean isGray(int pos) {
        if (getColorAtPosition(pos)==0)
            return true;
        return false;
    }
    
    public int getColorAtPosition(int pos) {
        return tile.getColorAtPosition(rotation, pos);
    }
    
    /**
     * Checks only the side named by rot. It returns false when that side faces the board edge,
     * when the neighboring cell is empty, or when the colors differ. At most one neighbor is
     * looked up, so only one of the four tests below can succeed.
     */
    public boolean getCorrectEdgeInBoard(Board board,int rot) {
        TileAssignment topTa = null;
        TileAssignment rightTa = null;
        TileAssignment bottomTa = null;
        TileAssignment leftTa = null;
        int r = this.row;
        int c = this.col;
        if (r!=0&&rot==0) 
            topTa = board.getTileAssignment(r-1,c);                
        if (c!=board.getCols()-1&&rot==1) 
            rightTa = board.getTileAssignment(r,c+1);                
        if (r!=board.getRows()-1&&rot==2) 
            bottomTa = board.getTileAssignment(r+1,c);                
        if (c!=0&&rot==3) 
            leftTa = board.getTileAssignment(r,c-1);            
       if (topTa!=null&&this.getColorAtPosition(0)==topTa.getColorAtPosition(2)) {
             return true;
       }
       if (rightTa!=null&&this.getColorAtPosition(1)==rightTa.getColorAtPosition(3)) {
          return true;
       }
       if (bottomTa!=null&&this.getColorAtPosition(2)==bottomTa.getColorAtPosition(0)) {
                return true;
       }
       if (leftTa!=null&&this.getColorAtPosition(3)==leftTa.getColorAtPosition(1)) {
              return true;
       }
       return false;
    }
    
    /**
     * Counts matching sides against all existing neighbors. Sides on the board edge and sides next
     * to empty cells are never counted, so a corner cell scores at most 2 and an interior cell at
     * most 4.
     */
    public int getNrOfCorrectEdgesInBoard(Board board) {
        TileAssignment topTa = null;
        TileAssignment rightTa = null;
        TileAssignment bottomTa = null;
        TileAssignment leftTa = null;
        int r = this.row;
        int c = this.col;
        if (r!=0) 
            topTa = board.getTileAssignment(r-1,c);                
        if (c!=board.getCols()-1) 
            rightTa = board.getTileAssignment(r,c+1);                
        if (r!=board.getRows()-1) 
            bottomTa = board.getTileAssignment(r+1,c);                
        if (c!=0) 
            leftTa = board.getTileAssignment(r,c-1);            
   
      int nrOfCorrectEdges = 0;
      int totalNr = 0;
      if (topTa!=null) {
          totalNr++;
          if (this.getColorAtPosition(0)==topTa.getColorAtPosition(2)) {
             nrOfCorrectEdges++;
          }
      }
      if (rightTa!=null) {
          totalNr++;
          if (this.getColorAtPosition(1)==rightTa.getColorAtPosition(3)) {
              nrOfCorrectEdges++;
          }
      }
      if (bottomTa!=null) {
          totalNr++;
          if (this.getColorAtPosition(2)==bottomTa.getColorAtPosition(0)) {
                nrOfCorrectEdges++;
          }
      }
      if (leftTa!=null) {
           totalNr++;
           if (this.getColorAtPosition(3)==leftTa.getColorAtPosition(1)) {
              nrOfCorrectEdges++;
           }
      }     
      return nrOfCorrectEdges;
   }

}
