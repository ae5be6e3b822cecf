/*
 * Swing panel that draws a board as a grid of tiles, each split into four colored triangles or
 * four images, outlines mismatched edges in red and lets the user edit the layout with the mouse.
 * update installs a board and builds its color table, and paintComponent recomputes cell sizes
 * from the panel size and draws. The mouse handlers turn pixel positions into cells using those
 * same sizes. A left-button drag moves a non-fixed tile, swapping it with the tile at the drop
 * cell, and a right click rotates one.
 */
package be.telnetro.eternity.gui;

import be.telnetro.eternity.domain.Board;
import be.telnetro.eternity.domain.TileAssignment;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Random;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.MouseInputListener;

public class BoardViewComponent extends JPanel implements MouseInputListener {

    private Board board;
    /**
     * Indexed by color number and filled in update.
     */
    private Color[] colors;
    private BufferedImage[] tileImages;
    /**
     * Pixel width and height of one cell, recomputed on every paint and reused by the mouse
     * handlers to map coordinates to cells.
     */
    double tileSizeX=0;
    double tileSizeY=0;
    /**
     * Number of adjacent cell pairs on the board, set in update.
     */
    int optimalMatches;
    JFrame jFrame;
    /**
     * Must be true before update is called so that tileImages gets loaded; otherwise drawTile
     * finds no images.
     */
    public boolean useTileImages = false;
    
    public BoardViewComponent(JFrame jFrame) {
        this.jFrame = jFrame;
        addMouseMotionListener(this);
        addMouseListener(this);
    }

    /**
     * Both this method and paintComponent synchronize on the panel, so a paint never sees a new
     * board with the old color table.
     */
    public synchronized void update(Board board) {
        this.board = board;
        colors = new Color[board.getNrOfColors()];
        tileImages = new BufferedImage[board.getNrOfColors()];
        // Counts internal edges: rows*(cols-1) side-by-side pairs plus cols*(rows-1) stacked
        // pairs, so a 4x4 board gives 12 + 12 = 24.
        optimalMatches = board.getRows()*(board.getCols()-1)+board.getCols()*(board.getRows()-1);
        colors[0] = Color.GRAY;
        if (useTileImages)
           tileImages[0] = ImageUtilities.getBufferedImage("images/0.png",this);
        // Seed 0 makes the random colors the same on every update and every run, so each color
        // keeps its look; color 0, the gray border, is set separately above.
        Random rnd = new Random(0);
        for (int i = 1; i < board.getNrOfColors(); i++) {
            colors[i] = new Color(rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
            if (useTileImages)
               tileImages[i] = ImageUtilities.getBufferedImage("images/"+i+".png",this);
        }
        repaint();
    }

    @Override
    protected synchronized void paintComponent(Graphics g) {
        super.paintComponent(g);
        RenderingHints renderHints
                  = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
        renderHints.put(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);      
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHints(renderHints);
        g2.setStroke(new BasicStroke(1));
        if (board != null) {
             // Cell size follows the current panel size and is kept as doubles so the board fills
             // the panel exactly.
             tileSizeX = 1.0 * getWidth() / board.getCols();
             tileSizeY = 1.0 * getHeight() / board.getRows();
                for (int r = 0; r < board.getRows(); r++) {
                    for (int c = 0; c < board.getCols(); c++) {
                        double rx = tileSizeX * c;
                        double ry = tileSizeY * r;
                        drawTile(g2,r,c,rx,ry,1);
                    }
                }
            g2.setColor(Color.BLACK);
            // rows + 1 and cols + 1 lines include the outer frame, and width-1 and height-1 keep
            // the last pixel inside the panel.
            for (int i=0;i<board.getRows()+1;i++) {
                g2.drawLine(0, (int) (tileSizeY * i), (getWidth()-1),(int) (tileSizeY * i));
            }
                       
            for (int i=0;i<board.getCols()+1;i++) {
                g2.drawLine((int) (tileSizeX * i), 0, (int) (tileSizeX * i),(getHeight()-1));
            }
            
            // mark mismatching top and right edges in red
            g2.setColor(Color.RED);
            g2.setStroke(new BasicStroke(3));
            for (int r = 0; r < board.getRows(); r++) {
                for (int c = 0; c < board.getCols(); c++) {
                    double rx = tileSizeX * c;
                    double ry = tileSizeY * r;
                    TileAssignment ta = board.getTileAssignment(r,c);
                    if (ta!=null) {
                        // Only the top (rot 0) and right (rot 1) sides are tested, so each shared
                        // edge is checked once, from the tile below it or to its left. Top-row and
                        // right-column sides face the board edge and are skipped. An empty
                        // neighbor cell counts as a mismatch.
                        for (int rot = 0; rot < 2;rot++) {
                            if (!ta.getCorrectEdgeInBoard(board,rot)) {
                                if (rot==0&&r!=0) {
                                    g2.drawLine((int)(tileSizeX * c),(int )(tileSizeY * r),(int) (tileSizeX * (c+1)), (int)(tileSizeY * (r)));
                                }    
                                if (rot==1&&c!=board.getCols()-1) {
                                    g2.drawLine((int)(tileSizeX * (c+1)),(int )(tileSizeY * r),(int) (tileSizeX * (c+1)), (int)(tileSizeY * (r+1)));
                                }  
                            }                                                            
                        }
                   }
                }
            }
             // While dragging, the origin cell is outlined red and the cell under the cursor blue.
             // A 70 percent opaque copy of the tile follows the cursor, held at the point where it
             // was grabbed.
             if (buttonDown) {
                   g2.setStroke(new BasicStroke(3));
                   g2.setColor(Color.RED);
                   g2.drawRect((int) (selectedCol * tileSizeX), (int) (selectedRow * tileSizeY), (int) tileSizeX, (int) tileSizeY);
                   g2.setColor(Color.BLUE);
                   g2.drawRect((int) (currentCol * tileSizeX), (int) (currentRow * tileSizeY), (int) tileSizeX, (int) tileSizeY);
                   drawTile(g2, selectedRow, selectedCol, (currentX-offsetFromLeft), (currentY-offsetFromTop), 0.7);              
             }
          }
        
        
    }
    
    /**
     * Draws the tile at cell (r, c) with its top-left corner at pixel (rx, ry), so the same method
     * serves both the grid and the dragged copy.
     */
    private void drawTile(Graphics2D g2,int r,int c,double rx,double ry,double alpha) {
          TileAssignment ta = board.getTileAssignment(r,c);
          if (ta==null) return;
          int[] edgecolors = ta.getTile().getEdgeColors();
          for (int i = 0; i < edgecolors.length; i++) {
                // Maps screen side i back to the tile's own edge, as Tile's rotation table does:
                // at rotation 1 the top side (i = 0) shows edge 3, the left color.
                int index = i - ta.getRotation();
                if (index < 0 ) {
                      index+=edgecolors.length;
                }
                index%=edgecolors.length;
                if (useTileImages) {
                     BufferedImage image = tileImages[edgecolors[index]];
                     AffineTransform xform = new AffineTransform();
                     xform.translate(rx, ry);
                     // Moves the origin to the cell centre and scales the image to the cell width
                     // by half the cell height. It then rotates by (i + 2) quarter turns so the
                     // image runs from the centre out to side i, and the last translate centres
                     // the image across that side.
                     xform.translate(tileSizeX/2,tileSizeY/2);                 
                     xform.scale(tileSizeX/image.getWidth(), (tileSizeY/2)/image.getHeight());
                     xform.rotate((i+2)*Math.PI/2);
                     xform.translate(-image.getWidth()/2, 0);
                     g2.drawImage(image, xform, null);
                 } else {
                    Color color = Color.white;
                    // Negative colors are drawn white.
                    if (edgecolors[index] >= 0) {
                          color = colors[edgecolors[index]];                    
                    }                    
                    Polygon p = new Polygon();
                    // Each side is a triangle from its two cell corners to the centre: 0 top, 1
                    // right, 2 bottom, 3 left.
                    switch (i) {
                        case 0 : {
                            p.addPoint((int) (rx), (int) (ry));
                            p.addPoint((int) (rx+tileSizeX), (int) (ry));
                            p.addPoint((int) (rx + tileSizeX * 0.5), (int) (ry + tileSizeY * 0.5));                          
                            break;
                        }
                        case 1: {
                            p.addPoint((int) (rx+tileSizeX), (int) (ry));
                            p.addPoint((int) (rx + tileSizeX), (int) (ry+tileSizeY));
                            p.addPoint((int) (rx + tileSizeX * 0.5), (int) (ry + tileSizeY * 0.5));                           
                            break;
                        }
                        case 2: {
                            p.addPoint((int) (rx + tileSizeX), (int) (ry+tileSizeY));
                            p.addPoint((int) (rx), (int) (ry+tileSizeY));
                            p.addPoint((int) (rx + tileSizeX * 0.5), (int) (ry + tileSizeY * 0.5));                          
                            break;
                        }
                        case 3: {
                            p.addPoint((int) (rx), (int) (ry+tileSizeY));
                            p.addPoint((int) (rx), (int) (ry));
                            p.addPoint((int) (rx + tileSizeX * 0.5), (int) (ry + tileSizeY * 0.5));                         
                            break;
                        }
                    }
                    // An alpha of 1 gives full opacity, 255, and the drag copy's 0.7 gives 178.
                    Color color2 = new Color(color.getRed(),color.getGreen(),color.getBlue(),(int)(255*alpha));
                    g2.setColor(color2);
                    g2.fillPolygon(p);
                 }
                
            }
            if (ta.isFixed()) {
                // fixed tiles get a red dot in the centre
                g2.setColor(Color.RED);
                // The radius is a fixed 5 pixels, whatever the cell size.
                double cx = (rx + tileSizeX * 0.5), cy = (ry + tileSizeY * 0.5), cr = 5;

            g2.fillOval((int) (cx - cr), (int) (cy - cr), (int) (cr * 2), (int) (cr * 2));
            }
        
    }
    @Override
    public void mouseClicked(MouseEvent e) {
        if (board == null) {
            return;
        }
        // A right click turns a non-fixed tile a quarter turn clockwise, and setRotation wraps 3
        // back to 0.
        if (e.getButton() ==MouseEvent.BUTTON3) {
            int c = (int) (e.getX() / tileSizeX);
            int r = (int) (e.getY() / tileSizeY);
            TileAssignment ta = board.getTileAssignment(r, c);
            if (ta == null || ta.isFixed()) {
                return;
            }
            ta.setRotation(ta.getRotation() + 1);
            repaint();
        }
        
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }
    /**
     * buttonDown is true only while a movable tile is being dragged with the left button.
     */
    boolean buttonDown=false;
    /**
     * selectedRow and selectedCol are the drag's origin cell; currentRow and currentCol are the
     * cell under the cursor.
     */
    int selectedRow;
    int selectedCol;
    int currentRow;
    int currentCol;
    /**
     * Offsets of the grab point inside the tile, in pixels.
     */
    double offsetFromTop;
    double offsetFromLeft;
    double currentX;
    double currentY;
    

    @Override
    public void mousePressed(MouseEvent e) {
        // Only the left button starts a drag, and pressing an empty or fixed cell cancels it
        // below.
        if (e.getButton() !=MouseEvent.BUTTON1) {
            return;
        }
        buttonDown = true;
        if (board == null) {
            return;
        }
        this.selectedCol = (int) (e.getX() / tileSizeX);
        this.selectedRow = (int) (e.getY() / tileSizeY);
        TileAssignment pressed = board.getTileAssignment(selectedRow, selectedCol);
        if (pressed == null || pressed.isFixed()) {
            buttonDown = false;
            return;
        }
        currentCol = selectedCol;
        currentRow = selectedRow;
        this.currentX = e.getX();
        this.currentY = e.getY();
        // Example: with 50-pixel cells, a press at x = 130 selects column 2 with offset 30, so the
        // dragged copy is drawn at x - 30 and starts exactly over its cell.
        this.offsetFromLeft = e.getX() % (int) tileSizeX;       
        this.offsetFromTop = e.getY() % (int)tileSizeY;       
        repaint();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // addTileAssignment returns the tile it displaced, which moves to the origin cell, so a
        // drop onto an occupied cell swaps the two tiles. A drop outside the board or onto a fixed
        // tile moves nothing.
        if (this.buttonDown&&board!=null&&currentRow>=0&&currentRow<board.getRows()&&currentCol>=0&&currentCol<board.getCols()
                &&(board.getTileAssignment(currentRow, currentCol)==null||!board.getTileAssignment(currentRow, currentCol).isFixed())) {
            // move the dragged tile and swap it with the tile at the drop position
            TileAssignment selected = board.removeTileAssignment(selectedRow, selectedCol);
            selected.setCol(currentCol);
            selected.setRow(currentRow);           
            // The origin cell was emptied first, so a displaced tile can be put there and a drop
            // back on the origin cell restores the tile in place.
            TileAssignment old = board.addTileAssignment(selected);
            if (old!=null) {
               old.setCol(selectedCol);
               old.setRow(selectedRow);
               board.addTileAssignment(old);
            }            
        }
        // Clearing buttonDown here ends the drag even when the drop was rejected, and the repaint
        // removes the floating copy.
        buttonDown = false;        
        repaint();
        
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (board == null) {
            return;
        }
        // Updates both the target cell for the drop and the pixel position where the floating tile
        // is drawn.
        currentCol = (int) (e.getX() / tileSizeX);
        currentRow = (int) (e.getY() / tileSizeY);
        currentX = e.getX();
        currentY = e.getY();
        repaint();
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        if (board == null) {
            return;
        }
        // Tracks the cell under the cursor without a drag; paint uses it only while buttonDown is
        // set.
        currentCol = (int) (e.getX() / tileSizeX);
        currentRow = (int) (e.getY() / tileSizeY);
        repaint();
    }
}
