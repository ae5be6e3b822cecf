/*
 * Holds one puzzle piece: its id and the colors on its four edges in top, right, bottom, left
 * order, where color 0 marks a gray board edge. The constructor precomputes, for each of the four
 * rotations, which color ends up on each side, so a rotated lookup is a single array access.
 */
package be.telnetro.eternity.domain;

import java.io.Serializable;
import java.util.Arrays;

public class Tile  implements Serializable {
    
      private int id;
      private int[] edgeColors;
      private int[][] edgeColorMatrix;
      private boolean borderPiece;
      private boolean cornerPiece;
      
      public Tile(int id, int topColor, int rightColor,int bottomColor,int leftColor) {
          this.id =  id;
          edgeColors = new int[]{topColor,rightColor,bottomColor,leftColor};
          int gray = 0;
          for (int i=0;i<edgeColors.length;i++) {
              if (edgeColors[i]==0) gray++;
          }         
          // One gray edge makes a border piece and two or more make a corner piece, so every
          // corner is also a border piece.
          borderPiece = gray>0;          
          cornerPiece = gray>1;
          edgeColorMatrix = new int[4][4];
          for (int rotation =0; rotation < 4;rotation++) {
              for (int position=0;position < 4;position++) {
                  // Rotation counts clockwise quarter turns: at rotation 1 the top position shows
                  // edgeColors[3], the left color, and the right position shows the top color.
                  edgeColorMatrix[rotation][position] = edgeColors[(4+position-rotation)%4];
              }
          }
      }
      
      public int getId() {
          return id;
      }
      
      public int getTopColor() {
          return edgeColors[0];
      }
      
      public int getRightColor() {
          return edgeColors[1];
      }
      
      public int getBottomColor() {
          return edgeColors[2];
      }
      
      public int getLeftColor() {
          return edgeColors[3];
      }
      
      /**
       * Returns the internal array itself, so writing to it would not update edgeColorMatrix.
       */
      public int[] getEdgeColors() {
          return edgeColors;
      }
      
      public int getColorAtPosition(int rotation,int position) {
          return edgeColorMatrix[rotation][position];
      }
      
      public boolean isBorderPiece() {
          return borderPiece;          
      }
      
      public boolean isCornerPiece() {
          return cornerPiece;
      }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName()).append("[");
        sb.append("id=").append(id);
        sb.append(",edgeColors=").append(Arrays.toString(edgeColors));
        sb.append("]");
        return sb.toString();
    }
    
      
}
