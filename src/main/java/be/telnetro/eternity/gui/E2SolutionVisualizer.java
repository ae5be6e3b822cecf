/*
 * Reads a puzzle definition and a solution from two files named on the command line, builds a
 * Board from them through CompetitionBoardDAO, and shows it in a Swing window whose title carries
 * the board's matching-edge count. The arguments are checked in order: the problem file must
 * exist, then the solution file, then the third argument must be exactly "0" or "1". Any failed
 * check prints a message and exits with status 1 before anything is read. The same count is also
 * written to standard output.
 */
package be.telnetro.eternity.gui;

import be.telnetro.eternity.domain.Board;
import be.telnetro.eternity.domain.CompetitionBoardDAO;

import java.awt.Dimension;
import java.io.File;

import javax.swing.JFrame;

/**
 * Application for visualizing solutions.
 * 
 */
public class E2SolutionVisualizer {

    /**
     * Displays a solution on screen.
     * <p>
     * First parameter is the problem definition file.
     * <p>
     * Second parameter is a solution file.
     * <p>
     * The third parameter indicates if we need to display tile images
     * (0=false, 1=true)
     */
    public static void main(String[] args) {

        System.out.println("Started solution visualizer.\n");

        String problemFilePath = args[0];
        String solutionFilePath = args[1];
        
        //0 = "abstract" puzzles, 1 = "real" puzzles (drawn with tile images)
        String realPuzzle = args[2];
        
       

        // All checks run before the DAO is created, so a bad argument stops the program before any
        // file is parsed.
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
            // compareTo returns 0 only for equal strings, so everything except the exact texts "0"
            // and "1" is rejected; " 1" or "true" also exits.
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
            // Only "0" or "1" can reach this point, so tile images are turned on only for "1".
            component.useTileImages = (realPuzzle.compareTo("0")!=0);
            // Each tile gets 40 by 40 pixels, so a board with 16 columns and 16 rows asks for 640
            // by 640.
            component.setPreferredSize(new Dimension(40 * initialBoard.getCols(), 40 * initialBoard.getRows()));
            int nrCorrectEdges = initialBoard.calculateCorrectEdgePairs();
            frame.setTitle("Matching edges: " + nrCorrectEdges);
            System.out.println("Number of matching edges:\t" + nrCorrectEdges);
            // The board is handed to the component before the component is added to the frame and
            // shown.
            component.update(initialBoard);
            frame.getContentPane().add(component);
            frame.setVisible(true);
            frame.pack();

        } catch (Exception e) {
            // Failures while reading the files or building the window are only printed, and no
            // exit status is set here.
            e.printStackTrace();
        }
    }
}
