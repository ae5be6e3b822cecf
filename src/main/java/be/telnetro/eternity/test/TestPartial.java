/*
 * Runs the same read-and-display sequence as the command-line visualizer, but with fixed inputs: a
 * problem file and a solution file named relative to the working directory, with tile images off.
 * Each file is checked for existence before the DAO builds a Board from the pair. The board is
 * shown in a window sized at 40 pixels per tile, with the matching-edge count in its title, and
 * closing the window ends the program.
 */
package be.telnetro.eternity.test;

import be.telnetro.eternity.domain.Board;
import be.telnetro.eternity.domain.CompetitionBoardDAO;
import be.telnetro.eternity.gui.BoardViewComponent;

import java.awt.Dimension;
import java.io.File;

import javax.swing.JFrame;

public class TestPartial {

    /**
     * Displays a fixed solution on screen.
     * <p>
     * The problem file, the solution file and the tile image setting
     * are hard-coded; the arguments are ignored.
     */
    public static void main(String[] args) {

        System.out.println("Started solution visualizer.\n");

        // Relative names are resolved against the directory the JVM starts in, so the run must
        // start in the folder that holds both files.
        String problemFilePath = "e2pieces.txt";
        String solutionFilePath = "e2pieces.txt-411.txt";
        
        //0 = "abstract" puzzles, 1 = "real" puzzles (drawn with tile images)
        String realPuzzle = "0";
        
       

        try {
            File problemFile = new File(problemFilePath);
            if (!problemFile.exists()) {
                System.err.println("File " + problemFilePath + " does not exist!");
                System.exit(1);
            }
            File solutionFile = new File(solutionFilePath);
            if (!solutionFile.exists()) {
                System.err.println("File " + solutionFilePath + " does not exist!");
                System.exit(1);
            }
            if (realPuzzle.compareTo("0") != 0 && realPuzzle.compareTo("1") != 0) {
                System.err.println("Third argument is not 0 or 1! It is:>" + realPuzzle+"<");
                System.exit(1);
            }

            CompetitionBoardDAO dao = new CompetitionBoardDAO();

            Board initialBoard = dao.readSolution(problemFile, solutionFile);
            System.out.println("Problem and solution read.\n" +
                "- Number of rows:\t" + initialBoard.getRows() + "\n" +
                "- Number of columns:\t" + initialBoard.getCols());

            JFrame frame = new JFrame();
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            BoardViewComponent component = new BoardViewComponent(frame);
            component.useTileImages = (realPuzzle.compareTo("0")!=0);
            // For example, 16 columns and 16 rows give a preferred size of 640 by 640 pixels,
            // which pack uses to size the frame.
            component.setPreferredSize(new Dimension(40 * initialBoard.getCols(), 40 * initialBoard.getRows()));
            // The count is computed once here, and both the title and the console line show this
            // same value.
            int nrCorrectEdges = initialBoard.calculateCorrectEdgePairs();
            frame.setTitle("Matching edges: " + nrCorrectEdges);
            System.out.println("Number of matching edges:\t" + nrCorrectEdges);
            component.update(initialBoard);
            frame.getContentPane().add(component);
            frame.setVisible(true);
            frame.pack();

        } catch (Exception e) {
            // Any exception is printed, and main returns without a non-zero exit status.
            e.printStackTrace();
        }
    }

    
}
