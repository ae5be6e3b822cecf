/*
 * Holds an edge-matching puzzle as a rows×cols grid of tile placements plus a tile-to-placement
 * map, and offers ways to fill it and to score it. Placements go through addTileAssignment and
 * removeTileAssignment, which keep grid and map in step, auto-rotate corner and border pieces so
 * their gray (0) sides face the board edge, and refuse to touch fixed placements. initializeDFS
 * clears non-fixed tiles, builds a visiting order of empty cells, runs a time-limited backtracking
 * search (dfs) that keeps a snapshot of the deepest partial board, then pads the remaining cells
 * with leftover tiles of the right kind. initializeRandomly and shuffle produce and perturb full
 * boards, and the calculate methods count matching edges or fully matching windows. Sides are
 * numbered 0 top, 1 right, 2 bottom, 3 left throughout.
 */
package be.telnetro.eternity.domain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class Board {
	// rows and cols define the size of the board
	private int rows; 
	private int cols;
	// This puzzle has a certain number of colors
	private int nrOfColors;
	// This puzzle has set of tiles
	private Set<Tile> tiles;
	/**
	 * Partition of tiles by kind, filled by createTileSubsets; the corner test runs first, so a
	 * tile that reports both corner and border goes only into cornerTiles.
	 */
	private Set<Tile> innerTiles;
	private Set<Tile> cornerTiles;
	private Set<Tile> borderNotCornerTiles;
	// TileAssignments represent where a Tile is placed:
	private TileAssignment[][] tileAssignments;
	// ... and a map to find its location when we only have a Tile
	private Map<Tile,TileAssignment> tileAssignmentMap;
	// ... where certain TileAssignments are fixed and cannot be removed or replaced
	private Set<TileAssignment> fixedTileAssignments;

	/**
	 * Orders in which initializeDFS visits the empty cells; each branch there gives the exact
	 * traversal.
	 */
	public enum DFS {LINEAR,SNAKE,INVERSESNAKE,RANDOM,FRAMED,DOUBLELINEAR,BISCHOP,DOUBLELINEAR2,BLACKANDWHITE,QUATROLINEAR,INNER};
	
	/**
	 * Builds the board from the tile set and optional preset placements. Each preset is copied and
	 * entered in both grid and map, and fixed ones are also recorded so later removal or
	 * replacement of them throws. A null assignedTiles gives an empty board.
	 */
	public Board(int rows, int cols, int nrOfColors, Set<Tile> tiles, Set<TileAssignment> assignedTiles){
		this.rows = rows; this.cols = cols;
		this.nrOfColors = nrOfColors;
		this.tiles = tiles;
		tileAssignments = new TileAssignment[rows][cols]; // all null
		tileAssignmentMap = new HashMap<Tile,TileAssignment>();
		fixedTileAssignments = new HashSet<TileAssignment>();
		innerTiles = new HashSet<Tile>(); cornerTiles = new HashSet<Tile>(); borderNotCornerTiles = new HashSet<Tile>();
		// Must run after the three subset sets are created, since it only adds to them.
		createTileSubsets(); // Sets up the above 3 variables

		if (assignedTiles != null) {
			for (TileAssignment ta: assignedTiles){
				TileAssignment tileAssignment = new TileAssignment(ta);
				// Presets go straight into grid and map rather than through addTileAssignment;
				// autoRotate turns corner and border ones so their gray sides face the board edge.
				autoRotate(tileAssignment);
				tileAssignments[ta.getRow()][ta.getCol()] = tileAssignment;
				tileAssignmentMap.put(tileAssignment.getTile(), tileAssignment);
				if (tileAssignment.isFixed()){
					fixedTileAssignments.add(tileAssignment);
				}
			}
		}
	}
	
	/**
	 * Each tile lands in exactly one subset: corner test first, then border, otherwise inner.
	 */
	private void createTileSubsets(){
		for (Tile tile: tiles){
			if (tile.isCornerPiece()) {
				cornerTiles.add(tile);
			} else if (tile.isBorderPiece()){
				borderNotCornerTiles.add(tile);
			} else {
				innerTiles.add(tile);
			}
		}

	}
	
	/**
	 * Copy with new placement objects, so placing or removing tiles on the copy does not touch the
	 * source board's grid or map; the tile set itself is shared.
	 */
	public Board(Board board){
		this.rows = board.rows; this.cols = board.cols;
		this.nrOfColors = board.nrOfColors;
		this.tiles = board.tiles; // shared, not copied
		tileAssignments = new TileAssignment[rows][cols];
		tileAssignmentMap = new HashMap<Tile,TileAssignment>();
		fixedTileAssignments = new HashSet<TileAssignment>();
		
		for (int r = 0;r < rows; r++) {
			for (int c=0; c < cols; c++){
				if (board.tileAssignments[r][c] != null){
					TileAssignment tileAssignment = new TileAssignment(board.tileAssignments[r][c]);
					tileAssignments[r][c] = tileAssignment;
					tileAssignmentMap.put(tileAssignment.getTile(), tileAssignment);
					if (tileAssignment.isFixed()){
						fixedTileAssignments.add(tileAssignment);
					}
				}
			}
		}
		// shuffle draws its border tiles from this set, so the copy gets its own instance.
		borderNotCornerTiles = new HashSet<Tile>(board.borderNotCornerTiles);
	}
	
	/**
	 * Clears each non-fixed placement through removeTileAssignment, so the map is updated too;
	 * fixed ones stay. The column count is read from the first row, so the board needs at least
	 * one row.
	 */
	public void removeAllNonFixedAssignments(){
		for (int i = 0; i < tileAssignments.length;i++){
			for (int j = 0; j < tileAssignments[0].length;j++){
				TileAssignment ta = tileAssignments[i][j]; 
				if (ta != null && !ta.isFixed()){
					removeTileAssignment(i,j);
				}
			}
		}
	}
	
	/**
	 * Search state shared by initializeDFS, dfs and dfsAD: the deepest partial board found and its
	 * depth, colour tallies, node and per-depth visit counts, and the search start time used for
	 * speed output.
	 */
	private int bestDepth = 0;
	private TileAssignment[][] best;
	/**
	 * Per-colour edge counts of placed tiles on black and on white squares (see isBlack) and over
	 * all tiles; the index is colour minus one, gray is not counted.
	 */
	private int[] currentColorsBlack;
	private int[] currentColorsWhite;
	private int[] totalColors;
	private long nodesVisited;
	/**
	 * Histogram: depthVisited[d] counts calls of dfs or dfsAD at depth d.
	 */
	private int[] depthVisited;
	private long dfsStartTime;
	private Random rand;
	/**
	 * Runs a time-limited backtracking search from the fixed placements, then completes the board.
	 * Steps: clear non-fixed tiles, build the visiting order for the chosen sequence, reset search
	 * state, run dfs, copy the best snapshot into the grid, and pad empty cells with unused tiles
	 * of the matching kind.
	 */
	public void initializeDFS(Random rnd, long timeOutInMillis, DFS sequence){
		
		removeAllNonFixedAssignments();

		// Only empty cells, after clearing the ones that are not fixed, are listed, so the search
		// never visits a fixed cell; a cell's index in this list is the depth at which dfs fills
		// it.
		List<int[]> coords = new ArrayList<int[]>(rows*cols);
		// LINEAR is row-major order; RANDOM shuffles the same cells with the caller's Random, so
		// one seed gives a repeatable order.
		if (sequence == DFS.LINEAR || sequence == DFS.RANDOM){
			for (int r = 0;r < rows; r++) {
				for (int c=0; c < cols; c++){
					if (tileAssignments[r][c] == null)
						coords.add(new int[] {r,c});
				}
			}
			if (sequence == DFS.RANDOM)
				Collections.shuffle(coords, rnd);

		} else if (sequence == DFS.INNER){
			// INNER lists interior cells only, row-major; border and corner cells are left to the
			// padding step after the search.
			for (int r = 1;r < rows-1; r++) {
				for (int c=1; c < cols-1; c++){
					if (tileAssignments[r][c] == null)
						coords.add(new int[] {r,c});
				}
			}
			if (sequence == DFS.RANDOM)
				Collections.shuffle(coords, rnd);
		} else if (sequence == DFS.DOUBLELINEAR2){

			// DOUBLELINEAR2 alternates a top-half cell read left to right with its point mirror in
			// the bottom half read right to left. On a 4x4 board: (0,0),(3,3),(0,1),(3,2),...
			// ending with (1,3),(2,0).
			for (int r = 0; r < rows/2; r++){
				for (int c=0; c < cols; c++){
					if (tileAssignments[r][c] == null)
						coords.add(new int[] {r,c});
					if (tileAssignments[rows-1-r][cols-1-c] == null)
						coords.add(new int[] {rows-1-r,cols-1-c});
				}
			}

		} else if (sequence == DFS.BLACKANDWHITE){
			// BLACKANDWHITE lists every cell with even row+col first, row-major, then every cell
			// with odd row+col.
			for (int r = 0; r < rows; r++){
				for (int c = 0; c < cols; c++){
					if ((r+c)%2 == 0 && tileAssignments[r][c] == null)
						coords.add(new int[] {r,c});
				}
			}
			for (int r = 0; r < rows; r++){
				for (int c = 0; c < cols; c++){
					if ((r+c)%2 != 0 && tileAssignments[r][c] == null)
						coords.add(new int[] {r,c});
				}
			}
		} else if (sequence == DFS.BISCHOP){
			// BISCHOP walks anti-diagonals from the top-left corner; a board whose row and column
			// counts differ makes it throw a NullPointerException.
			if (rows != cols)
				throw new NullPointerException("Bischop dfs requires square board");
			// Upper-left triangle, diagonal d holding the cells with row+col == d. For 3x3: (0,0);
			// (0,1),(1,0); (0,2),(1,1),(2,0).
			for (int d = 0; d < rows; d++){
				for (int i = 0; i <= d; i++){
					int r = i, c = d-i;
					if (tileAssignments[r][c] == null)
						coords.add(new int[] {r,c});
				}
			}
			// Lower-right triangle with diagonals shrinking toward the far corner; for 3x3, d=1
			// gives (2,1),(1,2) and d=0 gives (2,2).
			for (int d = rows-2; d >= 0; d--){
				for (int i = 0; i <= d; i++){
					int r = rows-i-1, c = rows-d+i-1;
					if (tileAssignments[r][c] == null)
						coords.add(new int[] {r,c});
				}
			}
		} else if (sequence == DFS.QUATROLINEAR){
			// QUATROLINEAR lists the first quarter of rows forward, the last quarter backward, the
			// second quarter forward, the third quarter backward. With 16 rows: rows 0-3, then
			// 15-12, then 4-7, then 11-8; each backward row starts from the last column.
			for (int r = 0; r < rows/4; r++){
				for (int c = 0; c < cols; c++){
					if (tileAssignments[r][c] == null)
						coords.add(new int[] {r,c});
				}
			}
			for (int r = rows-1; r >= rows-rows/4; r--){
				for (int c = cols-1; c >= 0; c--){
					if (tileAssignments[r][c] == null)
						coords.add(new int[] {r,c});
				}
			}
			for (int r = rows/4; r < rows/2; r++){
				for (int c = 0; c < cols; c++){
					if (tileAssignments[r][c] == null)
						coords.add(new int[] {r,c});
				}
			}
			for (int r = rows-rows/4-1; r >= rows/2; r--){
				for (int c = cols-1; c >= 0; c--){
					if (tileAssignments[r][c] == null)
						coords.add(new int[] {r,c});
				}
			}

		} else if (sequence == DFS.DOUBLELINEAR){
			// DOUBLELINEAR lists the rows above the split row 12 in row-major order, then the
			// remaining rows backward from the bottom-right corner; the board needs at least 12
			// rows.
			int splitRow = 12;
			for (int r = 0; r < splitRow; r++){
				for (int c = 0; c < cols; c++){
					if (tileAssignments[r][c] == null)
						coords.add(new int[] {r,c});
				}
			}
			for (int r = rows-1; r >= splitRow; r--) {
				for (int c=cols-1; c >= 0; c--){
					if (tileAssignments[r][c] == null)
						coords.add(new int[] {r,c});
				}
			}
		} else if (sequence == DFS.FRAMED){
			// FRAMED lists a band three cells wide around the edge first, then the interior. Top
			// band: column pairs from the middle outward, e.g. for 16 columns column 7 then 8,
			// then 6 then 9, each as rows 0-2.
			int frameWidth = 3;
			for (int c = cols/2 - 1; c >= 0; c--) {
				for (int f = 0; f < frameWidth; f++){
					if (tileAssignments[f][c] == null)
						coords.add(new int[] {f,c});
				}
				for (int f = 0; f < frameWidth; f++){
					if (tileAssignments[f][cols-1-c] == null)
						coords.add(new int[] {f,cols-1-c});
				}
			}
			// Side bands: for each row between the top and bottom bands, the three cells at the
			// left edge, then the three at the right edge.
			for (int r = frameWidth; r < rows-frameWidth; r++) {
				for (int f = 0; f < frameWidth; f++){
					if (tileAssignments[r][f] == null)
						coords.add(new int[] {r,f});
				}
				for (int f = 0; f < frameWidth; f++){
					if (tileAssignments[r][cols-1-f] == null)
						coords.add(new int[] {r,cols-1-f});
				}
			}
			// Bottom band: column pairs from the outside toward the middle, each as rows rows-1
			// down to rows-3.
			for (int c = 0; c < cols/2; c++) {
				for (int f = 0; f < frameWidth; f++){
					if (tileAssignments[rows-1-f][c] == null)
						coords.add(new int[] {rows-1-f,c});
				}
				for (int f = 0; f < frameWidth; f++){
					if (tileAssignments[rows-1-f][cols-1-c] == null)
						coords.add(new int[] {rows-1-f,cols-1-c});
				}
			}

			// Interior beyond index frameWidth, row-major. The two loops after it add row
			// frameWidth and column frameWidth, the only cells outside the frame not listed yet.
			for (int r = frameWidth+1; r < rows-frameWidth; r++) {
				for (int c = frameWidth+1; c < cols-frameWidth; c++){
					if (tileAssignments[r][c] == null)
						coords.add(new int[] {r,c});
				}
			}
			for (int c = frameWidth; c < cols-frameWidth; c++) {
				if (tileAssignments[frameWidth][c] == null)
					coords.add(new int[] {frameWidth,c});
			}
			for (int r = frameWidth+1; r < rows-frameWidth; r++) {
				if (tileAssignments[r][frameWidth] == null)
					coords.add(new int[] {r,frameWidth});
			}
		} else if (sequence == DFS.SNAKE || sequence == DFS.INVERSESNAKE) {
			// SNAKE lists cells in an inward spiral. First column top to bottom, then i cycles
			// through bottom row left to right, right column upward, top row right to left, next
			// column downward, shrinking cl, cu, rl or ru after each side. For 3x3:
			// (0,0),(1,0),(2,0),(2,1),(2,2),(1,2),(0,2),(0,1),(1,1).
			int cl = 0, cu = cols-1, rl = 0, ru = rows-1, i = 1;
			for (int r=rl; r <= ru; r++) {
				if (tileAssignments[r][cl] == null)
					coords.add(new int[] {r,cl});
			}
			cl++;
			while (cl <= cu && rl <= ru){
				if (i % 4 == 0){
					for (int r=rl;r<=ru;r++){
						if (tileAssignments[r][cl] == null)
							coords.add(new int[] {r,cl});
					}
					cl++;
				} else if (i % 4 == 1){
					for (int c=cl;c<=cu;c++){
						if (tileAssignments[ru][c] == null)
							coords.add(new int[] {ru,c});
					}
					ru--;
				} else if (i % 4 == 2){
					for (int r=ru; r>=rl; r--){
						if (tileAssignments[r][cu] == null)
							coords.add(new int[] {r,cu});
					}
					cu--;
				} else if (i % 4 == 3){
					for (int c=cu; c>=cl; c--){
						if (tileAssignments[rl][c] == null)
							coords.add(new int[] {rl,c});
					}
					rl++;
				}
				i++;
			}
			// INVERSESNAKE reverses the list, so the spiral starts at the centre and ends at the
			// top-left corner.
			if (sequence == DFS.INVERSESNAKE) Collections.reverse(coords);
		}

		// Depth-first algorithm, using above coords array
		best = new TileAssignment[rows][cols];
		bestDepth = 0;
		rand = rnd;		
		currentColorsBlack = new int[nrOfColors];
		currentColorsWhite = new int[nrOfColors];
		totalColors = new int[nrOfColors];
					
		// Count how often each color occurs over all tiles
		for (Tile tile: tiles)
			for (int color: tile.getEdgeColors())
				if (color != 0)
					totalColors[color-1]++;

		// Indexed by depth 0 to coords.size(); coords never holds more cells than there are tiles
		// when the tile set fills the board.
		depthVisited = new int[tiles.size()+1];

		// Tiles still to place: all tiles minus those already in the grid, which after clearing
		// are the fixed ones. Shuffling with rnd makes the try order, and so the outcome, depend
		// on the seed.
		List<Tile> toDo = new ArrayList<Tile>(tiles);
		for (TileAssignment ta : tileAssignmentMap.values()) {
			toDo.remove(ta.getTile());
			// The edge colours of each placed tile are tallied by the square colour of its cell.
			if (isBlack(ta)) {
				for (int color: ta.getTile().getEdgeColors())
					if (color != 0)
						currentColorsBlack[color-1]++;
			} else {
				for (int color: ta.getTile().getEdgeColors())
					if (color != 0)
						currentColorsWhite[color-1]++;
			}
		}
		Collections.shuffle(toDo, rnd);
		
		nodesVisited = 0;
		dfsStartTime = System.currentTimeMillis();
		// startTime and dfsStartTime are taken at the same moment: the first bounds the whole
		// search by timeOutInMillis, the second feeds the speed log.
		dfs(coords,toDo,0,System.currentTimeMillis(),timeOutInMillis);
		System.out.println("Visited nodes count: " + nodesVisited);
		System.out.println("Depth visited: ");
		for (int i=0;i< depthVisited.length;i++){
			if (depthVisited[i] > 0)
				System.out.println(i+"\t"+depthVisited[i]);
		}

		// Pad partly-filled board -> fill the empty positions with the remaining tiles of the right type
		Set<Tile> toDoCornerPieces = new HashSet<Tile>();
		Set<Tile> toDoBorderPieces = new HashSet<Tile>();
		Set<Tile> toDoInnerPieces = new HashSet<Tile>();

		// Sort all tiles by kind, then strike out those in the snapshot, leaving the unused ones
		// for padding. Removal is keyed on the kind of the cell; dfs only places a tile in a cell
		// of its own kind.
		for (Tile t: tiles){
			if (t.isCornerPiece())
				toDoCornerPieces.add(t);
			else if (t.isBorderPiece())
				toDoBorderPieces.add(t);
			else
				toDoInnerPieces.add(t);
		}

		for (int r=0;r<rows;r++){
			for (int c=0;c<cols;c++){
				// Copy the snapshot into the grid cell by cell; its entries are the same
				// TileAssignment objects dfs placed.
				TileAssignment ta = best[r][c];
				tileAssignments[r][c] = ta;
				if (ta != null) {
					if (isAtCorner(ta))
						toDoCornerPieces.remove(ta.getTile());
					else if (isAtBorder(ta))
						toDoBorderPieces.remove(ta.getTile());
					else
						toDoInnerPieces.remove(ta.getTile());
				}
			}
		}

		// Pad each empty cell from the pool matching its position: corners and borders are
		// auto-rotated to put gray on the outer sides, inner tiles get a random rotation.
		// it.next() throws NoSuchElementException if a pool runs dry.
		for (int r=0;r<rows;r++){
			for (int c=0;c<cols;c++){
				if (tileAssignments[r][c] == null){
					if ((r == 0 && c == 0) || (r == 0 && c == cols-1) || r == rows-1 && c == 0 || r == rows -1 && c == cols -1){
						Iterator<Tile> it = toDoCornerPieces.iterator();
						tileAssignments[r][c] = new TileAssignment(r,c,0,it.next()); autoRotate(tileAssignments[r][c]);
						it.remove();
					} else if (r == 0 || r == rows-1 || c == 0 || c == cols-1){
						Iterator<Tile> it = toDoBorderPieces.iterator();
						tileAssignments[r][c] = new TileAssignment(r,c,0,it.next()); autoRotate(tileAssignments[r][c]);
						it.remove();
					} else {
						Iterator<Tile> it = toDoInnerPieces.iterator();
						tileAssignments[r][c] = new TileAssignment(r,c,rnd.nextInt(4),it.next());
						it.remove();
					}
				}
			}
		}
		// The grid was written directly above, so the tile map is brought back in step with it.
		for (TileAssignment ta : getTileAssignments())
			tileAssignmentMap.put(ta.getTile(), ta);

	}
	
	public void dfs(List<int[]> coords, List<Tile> toDo, int currentDepth, long startTime, long timeOut){

		// Counted before the end test, so complete fills also show up at the last depth.
		depthVisited[currentDepth]++;
		if (currentDepth == coords.size()){
			return;
		}

		int[] coord = coords.get(currentDepth);
		int row = coord[0], col = coord[1];

		for (int i = 0; i < toDo.size(); i++){
			nodesVisited++;
			// Progress is printed every 10 million nodes; nodes per millisecond equals thousands
			// of nodes per second, and the +1 keeps the divisor above zero.
			if (nodesVisited % 10_000_000 == 0){
				long totalTimeInMillis = System.currentTimeMillis()-dfsStartTime+1;
				System.out.println("Evaluated: " + (nodesVisited/1_000_000) + "M nodes\t" + "DFS speed: " + (nodesVisited / totalTimeInMillis) + " K nodes/s");
			}
			// startTime is the start of the whole search, not of this call, so the limit covers
			// the full run; once it is passed each level breaks out and the recursion unwinds.
			long delta = System.currentTimeMillis() - startTime;
			if (delta > timeOut){
				break;
			}

			// Taking the tile out keeps deeper levels from reusing it; index i is used below to
			// put it back in place.
			Tile t = toDo.remove(i);

			boolean testTile = true;
			// Only try tiles whose type (corner, border or inner) fits the position;
			// for testTile=false the rotation loops are skipped and the tile is not placed.
			if (row == 0 && col == 0){
				if (!t.isCornerPiece())
					testTile = false;
			} else if (row == 0 && col == cols-1){
				if (!t.isCornerPiece())
					testTile = false;
			} else if (row == 0 && col != 0 && col != cols -1){
				if (!t.isBorderPiece() || t.isCornerPiece())
					testTile = false;
			} else if (row == rows-1 && col == 0){
				if (!t.isCornerPiece())
					testTile = false;
			} else if (row == rows-1 && col == cols-1){
				if (!t.isCornerPiece())
					testTile = false;
			} else if (row == rows-1 && col != 0 && col != cols -1){
				if (!t.isBorderPiece() || t.isCornerPiece())
					testTile = false;
			} else if (col == 0 && row != 0 && row != rows -1){
				if (!t.isBorderPiece() || t.isCornerPiece())
					testTile = false;
			} else if (col == cols-1 && row != 0 && row != rows -1){
				if (!t.isBorderPiece() || t.isCornerPiece())
					testTile = false;
			} else if (row != 0 && row != rows -1 && col != 0 && col != cols -1){
				if (t.isBorderPiece() || t.isCornerPiece())
					testTile = false;
			}
			
			if (testTile) {
				// Sides are tested in the order left, top, right, bottom, nested, so a rotation is
				// dropped at the first mismatch. Example: a cell in column 0 needs leftColor == 0,
				// and its top must equal the bottom colour of the tile above when that cell is
				// filled.
				for (int rot = 0; rot < 4; rot++){
					
					int leftColor = t.getColorAtPosition(rot,3);
					if ((col == 0 || tileAssignments[row][col-1] == null || leftColor == tileAssignments[row][col-1].getColorAtPosition(1)) 
							&& (col != 0 || leftColor == 0)) {
						int topColor = t.getColorAtPosition(rot,0);
						if ((row == 0 || tileAssignments[row-1][col] == null || topColor == tileAssignments[row-1][col].getColorAtPosition(2))
								&& (row != 0 || topColor == 0)) {
							int rightColor = t.getColorAtPosition(rot,1);
							if ((col == cols-1 || tileAssignments[row][col+1] == null || rightColor == tileAssignments[row][col+1].getColorAtPosition(3))
									&& (col != cols-1 || rightColor == 0)) {
								int bottomColor = t.getColorAtPosition(rot,2);
								if ((row == rows-1 || tileAssignments[row+1][col] == null || bottomColor == tileAssignments[row+1][col].getColorAtPosition(0))
										&& (row != rows-1 || bottomColor == 0)) {
									
									TileAssignment ta = new TileAssignment(row,col,rot,t);
									addTileAssignment(ta);

									// The snapshot copies references to the current placements;
									// since dfs undoes moves by clearing cells rather than
									// changing the objects, the snapshot keeps showing this deeper
									// board.
									if (currentDepth+1 > bestDepth){
										best = new TileAssignment[rows][cols];
										for (int r = 0; r < rows; r++)
											for (int c = 0; c < cols; c++)
												best[r][c] = tileAssignments[r][c];
										bestDepth = currentDepth + 1;
										System.out.println("New best depth: " + bestDepth + "(Nodes visited: " + nodesVisited +")");
									}
									// Checked again so no deeper call starts once the time limit
									// has passed.
									delta = System.currentTimeMillis() - startTime;
									if (delta < timeOut)
										dfs(coords,toDo,currentDepth+1,startTime,timeOut);
									// Undo this placement before the next rotation is tried; the
									// cell is never fixed because only empty cells were listed.
									removeTileAssignment(row, col);
								}
							}
						}
					}
				}
			}

			toDo.add(i,t);

		}
	}

	
	/**
	 * Fills each empty cell with unused tiles and leaves existing placements as they are: interior
	 * cells first with inner tiles at a random rotation, then edge cells with corner and border
	 * tiles turned so gray faces outward. Which tile goes where follows HashSet iteration order,
	 * not rnd, and a pool that runs out makes it.next() throw.
	 */
	public void initializeRandomly(Random rnd){
		// Store a list of the assigned tiles
		Set<Tile> assignedTiles = new HashSet<Tile>();
		for (int r = 0;r < rows;r++) {
			for (int c=0; c < cols; c++) {
				if (tileAssignments[r][c] != null){
					assignedTiles.add(tileAssignments[r][c].getTile());
				}
			}
		}

		// Pools of tiles by kind; the removeAll calls below strike out the tiles already on the
		// board.
		Set<Tile> toDoCornerPieces = new HashSet<Tile>();
		Set<Tile> toDoBorderPieces = new HashSet<Tile>();
		Set<Tile> toDo = new HashSet<Tile>();
		for (Tile tile: tiles){
			if (tile.isCornerPiece()) {
				toDoCornerPieces.add(tile);
			} else if (tile.isBorderPiece()){
				toDoBorderPieces.add(tile);
			} else {
				toDo.add(tile);
			}
		}
		toDoCornerPieces.removeAll(assignedTiles);
		toDoBorderPieces.removeAll(assignedTiles);
		toDo.removeAll(assignedTiles);
	
		for (int r = 1;r < rows-1;r++) {
			for (int c=1; c < cols-1; c++){
				if (getTileAssignment(r, c) == null){
					Iterator<Tile> it = toDo.iterator();
					Tile tile = it.next();
					it.remove();
					TileAssignment ta = new TileAssignment(r,c,rnd.nextInt(4),tile);
					addTileAssignment(ta);
				}
			}
		}
		
		
		
		// Edge cells only: interior cells and cells already filled are skipped.
		for (int r = 0;r < rows;r++) {
			for (int c=0; c < cols; c++) {
				if (r > 0 && r < rows-1 && c > 0 && c < cols-1){
					continue;
				}
				
				if (getTileAssignment(r, c) != null) 
					continue;
				
				if (r == 0 && c == 0 || (r == 0 && c == cols-1) || (r == rows-1 && c == 0) || (r == rows-1 && c == cols -1)){
					
					Iterator<Tile> it = toDoCornerPieces.iterator();
					Tile tile = it.next();
					it.remove();
					// indexGray ends at the first gray edge that comes right after the coloured
					// ones, walking the edges in order; the modulo lets the walk wrap from the
					// last edge to the first. For edges [5,7,0,0] the first loop stops at once and
					// the second walks 0, 1 and stops at 2; for [0,5,7,0] it skips edge 0 and
					// stops at 3.
					int indexGray = 0;
					// Skip the leading gray edges
					while (tile.getEdgeColors()[indexGray] == 0) {indexGray++;}
					// Then find the first gray edge following the colored ones
					while (tile.getEdgeColors()[indexGray] != 0) {indexGray++; indexGray %= tile.getEdgeColors().length;}
					// Rotation r shows edge (s - r) mod 4 on side s, so 3 - indexGray at the
					// top-left puts that gray edge on the left and the next edge, the other gray
					// one, on top. For [5,7,0,0] this gives rotation 1: top shows edge 3 and left
					// shows edge 2, both 0. addTileAssignment then runs autoRotate on the result.
					int rotation = 0;
					if (r == 0){
						if (c == 0){
							rotation = 3-indexGray;
						} else {
							rotation = 0-indexGray;
						}
					} else {
						if (c==0){
							rotation = 2-indexGray;
						} else {
							rotation = 1-indexGray;
						}
					}
					TileAssignment ta = new TileAssignment(r,c,rotation,tile);
					addTileAssignment(ta);

					
				} else if (r == 0 || r == rows-1 || c == 0 || c == cols-1){
					// We must check that the border colors (0) are on the border
					Iterator<Tile> it = toDoBorderPieces.iterator();
					Tile tile = it.next();
					it.remove();
					
					// Index of the first gray edge
					int indexGray = 0;
					while (tile.getEdgeColors()[indexGray] != 0) {indexGray++;}
					// Minus indexGray puts the first gray edge on top, since side 0 shows edge (0
					// - r) mod 4; the offsets 2, 3 and 1 move it to bottom, left and right.
					// Example: gray at edge 2 in the right column gives rotation -1, so side 1
					// shows edge 2.
					int rotation = 0;
					
					// attach to position r,c and going in direction [r,c+1] (which is the default direction)
					// r=0:					0
					// r=rows-1 :			0 + 2
					// c=0:					0 + 3
					if (r == 0) 		rotation = 0 - indexGray;
					else if (r == rows-1) 	rotation = 2-indexGray;
					else if (c == 0) 	rotation = 3-indexGray;
					else {
						assert c == cols-1;
						rotation = 1-indexGray;
					}
					
					TileAssignment ta = new TileAssignment(r,c,rotation,tile);
					addTileAssignment(ta);
					
				} 

			}
		}

	}
	

	public int getRows(){return rows;}
	public int getCols(){return cols;}
	public int getNrOfColors() {return nrOfColors;}
	public void setNrOfColors(int nrOfColors){this.nrOfColors = nrOfColors;}
	
	/**
	 * These getters hand out the board's own sets, not copies.
	 */
	public Set<Tile> getTiles() {return tiles;}
	public Set<Tile> getInnerTiles() {return innerTiles;}
	public Set<Tile> getCornerTiles() {return cornerTiles;}
	public Set<Tile> getBorderNotCornerTiles() {return borderNotCornerTiles;}
	/**
	 * Builds a new set of the filled cells on each call, so changing the set leaves the board
	 * alone, while changing an element changes the board.
	 */
	public Set<TileAssignment> getTileAssignments() {
		Set<TileAssignment> assignments = new HashSet<TileAssignment>(); 
		for (int row=0;row<rows;row++){
			for (int col=0;col<cols;col++){
				if (tileAssignments[row][col] != null){
					assignments.add(tileAssignments[row][col]);
				}
			}
		}
		return assignments;
	}
	public Set<TileAssignment> getFixedTileAssignments() {return fixedTileAssignments;}
	
	public TileAssignment getTileAssignment(int row, int col){
		return tileAssignments[row][col];
	}
	/**
	 * Looks the tile up in the map; null when the tile has no entry.
	 */
	private TileAssignment getTileAssignment(Tile tile){
		return tileAssignmentMap.get(tile);
	}
	
	/**
	 * Places ta, auto-rotating corner and border pieces to suit the cell, and returns the previous
	 * occupant or null. A fixed occupant makes it throw before anything changes. The old tile's
	 * map entry is dropped before ta's is added, so putting the same tile back in its cell keeps
	 * its entry.
	 */
	public TileAssignment addTileAssignment(TileAssignment ta){
		TileAssignment old = tileAssignments[ta.getRow()][ta.getCol()];
		if (old != null && old.isFixed()){
			throw new RuntimeException("Tile at row=" + old.getRow() + ", col=" + old.getCol() + " is fixed and cannot be replaced");
		}
		autoRotate(ta);
		tileAssignments[ta.getRow()][ta.getCol()] = ta;
		if (old != null)
			tileAssignmentMap.remove(old.getTile());
		tileAssignmentMap.put(ta.getTile(), ta);
		return old;
	}
	/**
	 * Clears a cell and its map entry and returns what was there. The cell must be filled, since
	 * an empty one makes old.isFixed() throw NullPointerException; a fixed one throws
	 * RuntimeException.
	 */
	public TileAssignment removeTileAssignment(int row, int col){
		TileAssignment old = tileAssignments[row][col];
		if (old.isFixed()){
			throw new RuntimeException("Tile at row=" + row + ", col=" + col + " is fixed and cannot be removed");
		}
		tileAssignments[row][col] = null;
		tileAssignmentMap.remove(old.getTile());
		return old;
	}
	
	/**
	 * Turns ta a quarter step at a time until its gray sides face the board edge of its cell;
	 * inner pieces keep their rotation. The loops in the helpers end only if some rotation puts
	 * gray on the needed sides.
	 */
	public void autoRotate(TileAssignment ta){
		if (ta.getTile().isCornerPiece()){
			autoRotateCornerPiece(ta);
		} else if (ta.getTile().isBorderPiece()){
			autoRotateBorderPiece(ta);
		} // Inner pieces don't matter.
	}
	/**
	 * Tests row 0, last row, last column, then column 0 in that order; a border piece on an
	 * interior cell keeps its rotation.
	 */
	private void autoRotateBorderPiece(TileAssignment ta){
		if (ta.getRow() == 0){
			while (!ta.isGray(0)){
				ta.setRotation(ta.getRotation()+1);
			}
			return;
		}
		if (ta.getRow() == rows-1){
			while (!ta.isGray(2)){
				ta.setRotation(ta.getRotation()+1);
			}
			return;
		}
		if (ta.getCol() == cols-1){
			while (!ta.isGray(1)){
				ta.setRotation(ta.getRotation()+1);
			}
			return;
		}
		if (ta.getCol() == 0){
			while (!ta.isGray(3)){
				ta.setRotation(ta.getRotation()+1);
			}
			return;
		}
		
	}
	/**
	 * Needs both outer sides gray at once, e.g. top (0) and left (3) at the top-left corner; a
	 * corner piece on a non-corner cell keeps its rotation.
	 */
	private void autoRotateCornerPiece(TileAssignment ta){
		if (ta.getRow() == 0 && ta.getCol() == 0){
			while (!(ta.isGray(0) && ta.isGray(3))){
				ta.setRotation(ta.getRotation()+1);
			}
			return;
		}
		if (ta.getRow() == rows-1 && ta.getCol() == 0){
			while (!(ta.isGray(2) && ta.isGray(3))){
				ta.setRotation(ta.getRotation()+1);
			}
			return;
		}
		if (ta.getRow() == 0 && ta.getCol() == cols-1){
			while (!(ta.isGray(0) && ta.isGray(1))){
				ta.setRotation(ta.getRotation()+1);
			}
			return;
		}
		if (ta.getRow() == rows-1 && ta.getCol() == cols-1){
			while (!(ta.isGray(2) && ta.isGray(1))){
				ta.setRotation(ta.getRotation()+1);
			}
			return;
		}
	}
	
	public boolean isAtBorder(TileAssignment ta){
		if (ta.getRow() == 0 || ta.getCol() == 0 || ta.getRow() == rows-1 || ta.getCol() == cols-1 ){
			return true;
		}
		return false;
	}
	public boolean isAtCorner(TileAssignment ta){
		if ((ta.getRow() == 0 && ta.getCol() == 0) || (ta.getRow() == 0 && ta.getCol() == cols-1) ||
				(ta.getRow() == rows-1 && ta.getCol() == 0) || ( ta.getRow() == rows-1 && ta.getCol() == cols-1) ){
			return true;
		}
		return false;		
	}

	/**
	 * Checkerboard colouring: black when row+col is even, so (0,0) and (1,1) are black and (0,1)
	 * is white.
	 */
	private boolean isBlack(int row, int col) {
		if (row%2==0){
			if (col%2 == 0)
				return true;
			return false;
		}
		if (col %2 == 1)
			return true;
		return false;
	}
	private boolean isBlack(TileAssignment ta){
		return isBlack(ta.getRow(), ta.getCol());
	}
	private boolean isWhite(TileAssignment ta) {
		return !isBlack(ta);
	}
	
	
	/**
	 * Counts cells whose every placed neighbour matches on the shared side; off-board sides and
	 * empty neighbours are not checked, so a tile on the edge can count and a cell with no placed
	 * neighbour counts as 0 of 0. An empty cell beside a placed one makes ta.getColorAtPosition
	 * throw.
	 */
	public int calculateCompletelyCorrectTiles(){
		// calculate completely correct squares
		int completelyCorrectTiles = 0;
		for (int r=0;r<rows;r++){
			for (int c=0;c<cols;c++){
				TileAssignment ta = tileAssignments[r][c];
				TileAssignment topTa = null, rightTa = null, bottomTa = null, leftTa = null;
				if (r != 0) topTa = tileAssignments[r-1][c];
				if (c != cols-1) rightTa = tileAssignments[r][c+1];
				if (r != rows-1) bottomTa = tileAssignments[r+1][c];
				if (c != 0) leftTa = tileAssignments[r][c-1];
				int nrOfCorrectEdges = 0, totalNr = 0;
				if (topTa != null){
					totalNr++;
					if (ta.getColorAtPosition(0) == topTa.getColorAtPosition(2))
						nrOfCorrectEdges++;
				}
				if (rightTa != null){
					totalNr++;
					if (ta.getColorAtPosition(1) == rightTa.getColorAtPosition(3))
						nrOfCorrectEdges++;
				}
				if (bottomTa != null){
					totalNr++;
					if (ta.getColorAtPosition(2) == bottomTa.getColorAtPosition(0))
						nrOfCorrectEdges++;
				}
				if (leftTa != null){
					totalNr++;
					if (ta.getColorAtPosition(3) == leftTa.getColorAtPosition(1))
						nrOfCorrectEdges++;
				}
				if (nrOfCorrectEdges == totalNr)
					completelyCorrectTiles++;
			}
		}
		return completelyCorrectTiles;
	}
	/**
	 * Counts 2x2 windows whose four internal edges all match; there are (rows-1)*(cols-1) windows,
	 * 225 on a 16x16 board. Every cell must be filled.
	 */
	public int calculateCorrectSquareRegions(){
		int nrOfCorrectSquareRegions = 0;
		for (int r=0;r<rows-1;r++){
			for (int c=0;c<cols-1;c++){
				
				TileAssignment topLeftTa = tileAssignments[r][c];
				TileAssignment topRightTa = tileAssignments[r][c+1];
				TileAssignment bottomLeftTa = tileAssignments[r+1][c];
				TileAssignment bottomRightTa = tileAssignments[r+1][c+1];
				int nrOfCorrectEdgesInSquare = 0;
				if (topLeftTa.getColorAtPosition(1) == topRightTa.getColorAtPosition(3))
					nrOfCorrectEdgesInSquare++;
				if (topLeftTa.getColorAtPosition(2) == bottomLeftTa.getColorAtPosition(0))
					nrOfCorrectEdgesInSquare++;
				if (topRightTa.getColorAtPosition(2) == bottomRightTa.getColorAtPosition(0))
					nrOfCorrectEdgesInSquare++;
				if (bottomLeftTa.getColorAtPosition(1) == bottomRightTa.getColorAtPosition(3))
					nrOfCorrectEdgesInSquare++;
				
				if (nrOfCorrectEdgesInSquare == 4)
					nrOfCorrectSquareRegions++;

			}
		}
		return nrOfCorrectSquareRegions;
	}
	/**
	 * Same count for 3x3 windows: six horizontal and six vertical internal edges, all 12 of which
	 * must match.
	 */
	public int calculateCorrectTripleSquareRegions(){
		int nrOfCorrectSquareRegions = 0;
		for (int r=0;r<rows-2;r++){
			for (int c=0;c<cols-2;c++){
				
				TileAssignment A = tileAssignments[r][c];
				TileAssignment B = tileAssignments[r][c+1];
				TileAssignment C = tileAssignments[r][c+2];
				TileAssignment D = tileAssignments[r+1][c];
				TileAssignment E = tileAssignments[r+1][c+1];
				TileAssignment F = tileAssignments[r+1][c+2];
				TileAssignment G = tileAssignments[r+2][c];
				TileAssignment H = tileAssignments[r+2][c+1];
				TileAssignment I = tileAssignments[r+2][c+2];
				
				int nrOfCorrectEdgesInSquare = 0;
				if (A.getColorAtPosition(1) == B.getColorAtPosition(3))
					nrOfCorrectEdgesInSquare++;
				if (B.getColorAtPosition(1) == C.getColorAtPosition(3))
					nrOfCorrectEdgesInSquare++;
				if (D.getColorAtPosition(1) == E.getColorAtPosition(3))
					nrOfCorrectEdgesInSquare++;
				if (E.getColorAtPosition(1) == F.getColorAtPosition(3))
					nrOfCorrectEdgesInSquare++;
				if (G.getColorAtPosition(1) == H.getColorAtPosition(3))
					nrOfCorrectEdgesInSquare++;
				if (H.getColorAtPosition(1) == I.getColorAtPosition(3))
					nrOfCorrectEdgesInSquare++;
				
				if (A.getColorAtPosition(2) == D.getColorAtPosition(0))
					nrOfCorrectEdgesInSquare++;
				if (B.getColorAtPosition(2) == E.getColorAtPosition(0))
					nrOfCorrectEdgesInSquare++;
				if (C.getColorAtPosition(2) == F.getColorAtPosition(0))
					nrOfCorrectEdgesInSquare++;
				if (D.getColorAtPosition(2) == G.getColorAtPosition(0))
					nrOfCorrectEdgesInSquare++;
				if (E.getColorAtPosition(2) == H.getColorAtPosition(0))
					nrOfCorrectEdgesInSquare++;
				if (F.getColorAtPosition(2) == I.getColorAtPosition(0))
					nrOfCorrectEdgesInSquare++;
				
				if (nrOfCorrectEdgesInSquare == 12)
					nrOfCorrectSquareRegions++;

			}
		}
		return nrOfCorrectSquareRegions;
	}
	/**
	 * Like the 3x3 count, but each window adds its share of matching edges, so 9 of 12 adds 0.75;
	 * the total lies between 0 and (rows-2)*(cols-2).
	 */
	public double calculatePartiallyCorrectTripleSquareRegions(){
		double nrOfCorrectSquareRegions = 0;
		for (int r=0;r<rows-2;r++){
			for (int c=0;c<cols-2;c++){
				
				TileAssignment A = tileAssignments[r][c];
				TileAssignment B = tileAssignments[r][c+1];
				TileAssignment C = tileAssignments[r][c+2];
				TileAssignment D = tileAssignments[r+1][c];
				TileAssignment E = tileAssignments[r+1][c+1];
				TileAssignment F = tileAssignments[r+1][c+2];
				TileAssignment G = tileAssignments[r+2][c];
				TileAssignment H = tileAssignments[r+2][c+1];
				TileAssignment I = tileAssignments[r+2][c+2];
				
				int nrOfCorrectEdgesInSquare = 0;
				if (A.getColorAtPosition(1) == B.getColorAtPosition(3))
					nrOfCorrectEdgesInSquare++;
				if (B.getColorAtPosition(1) == C.getColorAtPosition(3))
					nrOfCorrectEdgesInSquare++;
				if (D.getColorAtPosition(1) == E.getColorAtPosition(3))
					nrOfCorrectEdgesInSquare++;
				if (E.getColorAtPosition(1) == F.getColorAtPosition(3))
					nrOfCorrectEdgesInSquare++;
				if (G.getColorAtPosition(1) == H.getColorAtPosition(3))
					nrOfCorrectEdgesInSquare++;
				if (H.getColorAtPosition(1) == I.getColorAtPosition(3))
					nrOfCorrectEdgesInSquare++;
				
				if (A.getColorAtPosition(2) == D.getColorAtPosition(0))
					nrOfCorrectEdgesInSquare++;
				if (B.getColorAtPosition(2) == E.getColorAtPosition(0))
					nrOfCorrectEdgesInSquare++;
				if (C.getColorAtPosition(2) == F.getColorAtPosition(0))
					nrOfCorrectEdgesInSquare++;
				if (D.getColorAtPosition(2) == G.getColorAtPosition(0))
					nrOfCorrectEdgesInSquare++;
				if (E.getColorAtPosition(2) == H.getColorAtPosition(0))
					nrOfCorrectEdgesInSquare++;
				if (F.getColorAtPosition(2) == I.getColorAtPosition(0))
					nrOfCorrectEdgesInSquare++;
				nrOfCorrectSquareRegions += (double)nrOfCorrectEdgesInSquare/12;

			}
		}
		return nrOfCorrectSquareRegions;
	}
	
	/**
	 * 4x4 windows with 24 internal edges.
	 */
	public int calculateCorrectQuatroSquareRegions(){
		int nrOfCorrectSquareRegions = 0;
		for (int r=0;r<rows-3;r++){
			for (int c=0;c<cols-3;c++){
				
				TileAssignment A = tileAssignments[r][c];
				TileAssignment B = tileAssignments[r][c+1];
				TileAssignment C = tileAssignments[r][c+2];
				TileAssignment D = tileAssignments[r][c+3];
				TileAssignment E = tileAssignments[r+1][c];
				TileAssignment F = tileAssignments[r+1][c+1];
				TileAssignment G = tileAssignments[r+1][c+2];
				TileAssignment H = tileAssignments[r+1][c+3];
				TileAssignment I = tileAssignments[r+2][c];
				TileAssignment J = tileAssignments[r+2][c+1];
				TileAssignment K = tileAssignments[r+2][c+2];
				TileAssignment L = tileAssignments[r+2][c+3];
				TileAssignment M = tileAssignments[r+3][c];
				TileAssignment N = tileAssignments[r+3][c+1];
				TileAssignment O = tileAssignments[r+3][c+2];
				TileAssignment P = tileAssignments[r+3][c+3];
		
				int nrOfCorrectEdgesInSquare = 0;

				// Twelve horizontal pairs are checked here, twelve vertical pairs after them.
				if (A.getColorAtPosition(1) == B.getColorAtPosition(3))
					nrOfCorrectEdgesInSquare++;
				if (B.getColorAtPosition(1) == C.getColorAtPosition(3))
					nrOfCorrectEdgesInSquare++;
				if (C.getColorAtPosition(1) == D.getColorAtPosition(3))
					nrOfCorrectEdgesInSquare++;
				if (E.getColorAtPosition(1) == F.getColorAtPosition(3))
					nrOfCorrectEdgesInSquare++;
				if (F.getColorAtPosition(1) == G.getColorAtPosition(3))
					nrOfCorrectEdgesInSquare++;
				if (G.getColorAtPosition(1) == H.getColorAtPosition(3))
					nrOfCorrectEdgesInSquare++;
				if (I.getColorAtPosition(1) == J.getColorAtPosition(3))
					nrOfCorrectEdgesInSquare++;
				if (J.getColorAtPosition(1) == K.getColorAtPosition(3))
					nrOfCorrectEdgesInSquare++;
				if (K.getColorAtPosition(1) == L.getColorAtPosition(3))
					nrOfCorrectEdgesInSquare++;
				if (M.getColorAtPosition(1) == N.getColorAtPosition(3))
					nrOfCorrectEdgesInSquare++;
				if (N.getColorAtPosition(1) == O.getColorAtPosition(3))
					nrOfCorrectEdgesInSquare++;
				if (O.getColorAtPosition(1) == P.getColorAtPosition(3))
					nrOfCorrectEdgesInSquare++;
				
				if (A.getColorAtPosition(2) == E.getColorAtPosition(0))
					nrOfCorrectEdgesInSquare++;
				if (B.getColorAtPosition(2) == F.getColorAtPosition(0))
					nrOfCorrectEdgesInSquare++;
				if (C.getColorAtPosition(2) == G.getColorAtPosition(0))
					nrOfCorrectEdgesInSquare++;
				if (D.getColorAtPosition(2) == H.getColorAtPosition(0))
					nrOfCorrectEdgesInSquare++;
				if (E.getColorAtPosition(2) == I.getColorAtPosition(0))
					nrOfCorrectEdgesInSquare++;
				if (F.getColorAtPosition(2) == J.getColorAtPosition(0))
					nrOfCorrectEdgesInSquare++;
				if (G.getColorAtPosition(2) == K.getColorAtPosition(0))
					nrOfCorrectEdgesInSquare++;
				if (H.getColorAtPosition(2) == L.getColorAtPosition(0))
					nrOfCorrectEdgesInSquare++;
				if (I.getColorAtPosition(2) == M.getColorAtPosition(0))
					nrOfCorrectEdgesInSquare++;
				if (J.getColorAtPosition(2) == N.getColorAtPosition(0))
					nrOfCorrectEdgesInSquare++;
				if (K.getColorAtPosition(2) == O.getColorAtPosition(0))
					nrOfCorrectEdgesInSquare++;
				if (L.getColorAtPosition(2) == P.getColorAtPosition(0))
					nrOfCorrectEdgesInSquare++;
				
				if (nrOfCorrectEdgesInSquare == 24)
					nrOfCorrectSquareRegions++;

			}
		}
		return nrOfCorrectSquareRegions;
	}
	
	/**
	 * General n x n version: n rows of n-1 horizontal pairs plus n-1 rows of n vertical pairs give
	 * 2n(n-1) edges, 12 for n=3 and 24 for n=4, as in the fixed-size methods. With n=1 there are
	 * no edges and every cell counts.
	 */
	public int calculateCorrectUniversalSquareRegions(int n){
		int nrOfCorrectSquareRegions = 0;
		int totalCountPerRegion = 2*n*(n-1);
		for (int r=0;r<rows-(n-1);r++){
			for (int c=0;c<cols-(n-1);c++){
				
				int nrOfCorrectEdgesInSquare = 0;
				for (int x=r;x<r+n;x++){
					for (int y=c;y<c+n-1;y++){
						TileAssignment ta1 = tileAssignments[x][y];
						TileAssignment ta2 = tileAssignments[x][y+1];
						if (ta1.getColorAtPosition(1) == ta2.getColorAtPosition(3))
							nrOfCorrectEdgesInSquare++;
					}
				}
				for (int x=r;x<r+n-1;x++){
					for (int y=c;y<c+n;y++){
						TileAssignment ta1 = tileAssignments[x][y];
						TileAssignment ta2 = tileAssignments[x+1][y];
						if (ta1.getColorAtPosition(2) == ta2.getColorAtPosition(0))
							nrOfCorrectEdgesInSquare++;
					}
				}
				if (nrOfCorrectEdgesInSquare == totalCountPerRegion)
					nrOfCorrectSquareRegions++;

			}
		}
		return nrOfCorrectSquareRegions;
	}
	
	
	/**
	 * Counts matching horizontal and vertical neighbour pairs, skipping pairs with an empty cell.
	 * Colours are read from the tile directly: side s under rotation r shows edge (s - r + 4) mod
	 * 4, so rotation 1 puts edge 0 on the right. A full 16x16 board has 2*16*15 = 480 pairs.
	 */
	public int calculateCorrectEdgePairs(){
		int correctPairs = 0;
		// ROWS (left - right neighbor)
		for (int r=0;r<rows;r++){
			for (int c=0;c<cols-1;c++){
				
				TileAssignment left = tileAssignments[r][c];
				TileAssignment right = tileAssignments[r][c+1];
				if (left != null && right != null) {
					int[] leftEdgeColors = left.getTile().getEdgeColors();
					int[] rightEdgeColors = right.getTile().getEdgeColors();
					// Adding the length keeps the value non-negative before the modulo, for
					// rotations up to that length.
					int leftColorIndex = (1-left.getRotation()+leftEdgeColors.length) %leftEdgeColors.length;
					int leftTileColor = leftEdgeColors[leftColorIndex];
					int rightColorIndex = (3-right.getRotation()+rightEdgeColors.length) %rightEdgeColors.length;
					int rightTileColor = rightEdgeColors[rightColorIndex];
					if (leftTileColor == rightTileColor)
						correctPairs++;
				}
			}
		}
		// COLS (top - bottom neighbor)
		for (int c=0;c<cols;c++){
			for (int r=0;r<rows-1;r++){
				
				
				TileAssignment top = tileAssignments[r][c];
				TileAssignment bottom = tileAssignments[r+1][c];
				if (top != null && bottom != null) {
					int[] topEdgeColors = top.getTile().getEdgeColors();
					int[] bottomEdgeColors = bottom.getTile().getEdgeColors();
					int topColorIndex = (2-top.getRotation()+topEdgeColors.length) %topEdgeColors.length;
					int topTileColor = topEdgeColors[topColorIndex];
					int bottomColorIndex = (0-bottom.getRotation()+bottomEdgeColors.length) %bottomEdgeColors.length;
					int bottomTileColor = bottomEdgeColors[bottomColorIndex];
					if (topTileColor == bottomTileColor)
						correctPairs++;
				}
			}
		}
		return correctPairs;
	}
	/**
	 * Same count limited to pairs whose two cells are both interior: horizontal pairs end at
	 * column cols-2, vertical pairs at row rows-2.
	 */
	public int calculateCorrectEdgePairsInner(){
		int correctPairs = 0;
		// ROWS (left - right neighbor)
		for (int r=1;r<rows-1;r++){
			for (int c=1;c<cols-2;c++){
				
				TileAssignment left = tileAssignments[r][c];
				TileAssignment right = tileAssignments[r][c+1];
				if (left != null && right != null) {
					int[] leftEdgeColors = left.getTile().getEdgeColors();
					int[] rightEdgeColors = right.getTile().getEdgeColors();
					int leftColorIndex = (1-left.getRotation()+leftEdgeColors.length) %leftEdgeColors.length;
					int leftTileColor = leftEdgeColors[leftColorIndex];
					int rightColorIndex = (3-right.getRotation()+rightEdgeColors.length) %rightEdgeColors.length;
					int rightTileColor = rightEdgeColors[rightColorIndex];
					if (leftTileColor == rightTileColor)
						correctPairs++;
				}
			}
		}
		// COLS (top - bottom neighbor)
		for (int c=1;c<cols-1;c++){
			for (int r=1;r<rows-2;r++){
				
				
				TileAssignment top = tileAssignments[r][c];
				TileAssignment bottom = tileAssignments[r+1][c];
				if (top != null && bottom != null) {
					int[] topEdgeColors = top.getTile().getEdgeColors();
					int[] bottomEdgeColors = bottom.getTile().getEdgeColors();
					int topColorIndex = (2-top.getRotation()+topEdgeColors.length) %topEdgeColors.length;
					int topTileColor = topEdgeColors[topColorIndex];
					int bottomColorIndex = (0-bottom.getRotation()+bottomEdgeColors.length) %bottomEdgeColors.length;
					int bottomTileColor = bottomEdgeColors[bottomColorIndex];
					if (topTileColor == bottomTileColor)
						correctPairs++;
				}
			}
		}
		return correctPairs;
	}
	/**
	 * Only pairs along the board edge: horizontal pairs in the top and bottom rows, vertical pairs
	 * in the first and last columns.
	 */
	public int calculateCorrectEdgePairsForBorder(){
		int correctPairs = 0;
		// ROWS (left - right neighbor)
		for (int r=0;r<rows;r++){
			for (int c=0;c<cols-1;c++){
				
				if (r == 0 || r == rows -1){
					TileAssignment left = tileAssignments[r][c];
					TileAssignment right = tileAssignments[r][c+1];
					if (left != null && right != null) {
						int[] leftEdgeColors = left.getTile().getEdgeColors();
						int[] rightEdgeColors = right.getTile().getEdgeColors();
						int leftColorIndex = (1-left.getRotation()+leftEdgeColors.length) %leftEdgeColors.length;
						int leftTileColor = leftEdgeColors[leftColorIndex];
						int rightColorIndex = (3-right.getRotation()+rightEdgeColors.length) %rightEdgeColors.length;
						int rightTileColor = rightEdgeColors[rightColorIndex];
						if (leftTileColor == rightTileColor)
							correctPairs++;
					}
				}
			}
		}
		// COLS (top - bottom neighbor)
		for (int c=0;c<cols;c++){
			for (int r=0;r<rows-1;r++){
				if (c == 0 || c == cols -1){
					
					TileAssignment top = tileAssignments[r][c];
					TileAssignment bottom = tileAssignments[r+1][c];
					if (top != null && bottom != null) {
						int[] topEdgeColors = top.getTile().getEdgeColors();
						int[] bottomEdgeColors = bottom.getTile().getEdgeColors();
						int topColorIndex = (2-top.getRotation()+topEdgeColors.length) %topEdgeColors.length;
						int topTileColor = topEdgeColors[topColorIndex];
						int bottomColorIndex = (0-bottom.getRotation()+bottomEdgeColors.length) %bottomEdgeColors.length;
						int bottomTileColor = bottomEdgeColors[bottomColorIndex];
						if (topTileColor == bottomTileColor)
							correctPairs++;
					}
				}
			}
		}
		return correctPairs;
	}
	
	
	/**
	 * Tallies per colour and side how often each colour appears on cells with odd row+col, under
	 * their own side, and on the other cells, under the opposite side, then sums the absolute
	 * differences. A black cell's right colour and its white right-hand neighbour's left colour
	 * fall into the same bucket [colour][1], so matched pairs cancel. Every cell must be filled.
	 */
	public int GetColorAbsDiffValue(){
	
		int colorBlack[][] = new int[nrOfColors][4];
		int colorWhite[][] = new int[nrOfColors][4];
		for (int z=0;z<nrOfColors;z++){
			for (int rot=0;rot<4;rot++){
				colorBlack[z][rot] = 0;
				colorWhite[z][rot] = 0;
			}
		}
		
		for (int r=0;r<rows;r++){
			for (int c=0;c<cols;c++){
				TileAssignment ta = tileAssignments[r][c];
				if (r%2 == 0 && c %2 != 0 || r%2 != 0 && c%2 == 0) {
					// black
					colorBlack[ta.getColorAtPosition(0)][0]++;
					colorBlack[ta.getColorAtPosition(1)][1]++;
					colorBlack[ta.getColorAtPosition(2)][2]++;
					colorBlack[ta.getColorAtPosition(3)][3]++;
				} else {
					// white: counted under the opposite side, the side of a black neighbour it faces
					colorWhite[ta.getColorAtPosition(0)][2]++;
					colorWhite[ta.getColorAtPosition(1)][3]++;
					colorWhite[ta.getColorAtPosition(2)][0]++;
					colorWhite[ta.getColorAtPosition(3)][1]++;
				}
			}
		}
		
		int absDiff = 0;
		for (int z=0;z<nrOfColors;z++){
			int diff = 0;
			for (int rot=0;rot<4;rot++){
				diff += Math.abs(colorBlack[z][rot]-colorWhite[z][rot]);
			}
			absDiff += diff;
		}
		return absDiff;
	}
	
	
	/**
	 * Performs innerSwaps swaps of two interior tiles and borderSwaps swaps of two non-corner
	 * border tiles, giving each moved tile a random rotation; corners stay put.
	 */
	public void shuffle(int innerSwaps, int borderSwaps, Random rand){
		// Inner-Swap
		for (int i=0;i<innerSwaps;i++){
			
			// The second cell's row and column are both drawn to differ from the first, so the two
			// cells always differ; this needs at least two interior rows and columns, or a
			// do-while loop never ends.
			int r1 = 1 + rand.nextInt(rows-2);
			int c1 = 1 + rand.nextInt(cols-2);
			int r2 = 0, c2 = 0;
			do {
				r2 = 1 + rand.nextInt(rows-2);
			} while (r1 == r2);
			do {
				c2 = 1 + rand.nextInt(cols-2);
			} while (c1 == c2);
	
			TileAssignment ta1 = getTileAssignment(r1, c1);
			TileAssignment ta2 = getTileAssignment(r2, c2);

			TileAssignment newTa1 = new TileAssignment(ta2.getRow(),ta2.getCol(),rand.nextInt(4),ta1.getTile());
			TileAssignment newTa2 = new TileAssignment(ta1.getRow(),ta1.getCol(),rand.nextInt(4),ta2.getTile());
			// Both are removed first: adding newTa1 over ta2 while ta1 still sits in the grid
			// would let the second add drop newTa1's map entry, which is keyed by ta1's tile. A
			// fixed tile makes removeTileAssignment throw.
			removeTileAssignment(r1,c1);
			removeTileAssignment(r2,c2);
			addTileAssignment(newTa1);
			addTileAssignment(newTa2);
			
		}
		// Border pieces swap
		for (int i=0;i<borderSwaps;i++){
			
			// The first tile is taken out of the list before the second is drawn, so they differ.
			// Both must be on the board, since their cells come from the tile map.
			List<Tile> borderTileList = new ArrayList<Tile>(borderNotCornerTiles);
			Tile tile1 = borderTileList.remove(rand.nextInt(borderTileList.size()));
			Tile tile2 = borderTileList.remove(rand.nextInt(borderTileList.size()));
	
			TileAssignment ta1 = getTileAssignment(tile1);
			TileAssignment ta2 = getTileAssignment(tile2);
			
			// For border tiles the random rotation is only a start: addTileAssignment auto-rotates
			// them to face gray outward at the new cell.
			TileAssignment newTa1 = new TileAssignment(ta2.getRow(),ta2.getCol(),rand.nextInt(4),ta1.getTile());
			TileAssignment newTa2 = new TileAssignment(ta1.getRow(),ta1.getCol(),rand.nextInt(4),ta2.getTile());
			removeTileAssignment(ta1.getRow(),ta1.getCol());
			removeTileAssignment(ta2.getRow(),ta2.getCol());
			addTileAssignment(newTa1);
			addTileAssignment(newTa2);
			
		}
	
	}
	
	
	
	public void dfsAD(List<int[]> coords, List<Tile> toDoBlack, List<Tile> toDoWhite, int currentDepth, long startTime, long timeOut){

		depthVisited[currentDepth]++;
		if (currentDepth == coords.size()){
			return;
		}

		int[] coord = coords.get(currentDepth);
		int row = coord[0], col = coord[1];

		List<Tile> toDo = null;
		if (row%2 == 0 && col %2 != 0 || row%2 != 0 && col%2 == 0) {
			toDo = toDoBlack;
		} else {
			toDo = toDoWhite;
		}
	
		for (int i = 0; i < toDo.size(); i++){
			nodesVisited++;
			if (nodesVisited % 10_000_000 == 0){
				long totalTimeInMillis = System.currentTimeMillis()-dfsStartTime+1;
				System.out.println("Evaluated: " + (nodesVisited/1_000_000) + "M nodes\t" + "DFS speed: " + (nodesVisited / totalTimeInMillis) + " K nodes/s");
			}
			long delta = System.currentTimeMillis() - startTime;
			if (delta > timeOut){
				break;
			}
	
			Tile t = toDo.remove(i);

			boolean testTile = true;
			// Only try tiles whose type (corner, border or inner) fits the position;
			// for testTile=false the rotation loops are skipped and the tile is not placed.
			if (row == 0 && col == 0){
				if (!t.isCornerPiece())
					testTile = false;
			} else if (row == 0 && col == cols-1){
				if (!t.isCornerPiece())
					testTile = false;
			} else if (row == 0 && col != 0 && col != cols -1){
				if (!t.isBorderPiece() || t.isCornerPiece())
					testTile = false;
			} else if (row == rows-1 && col == 0){
				if (!t.isCornerPiece())
					testTile = false;
			} else if (row == rows-1 && col == cols-1){
				if (!t.isCornerPiece())
					testTile = false;
			} else if (row == rows-1 && col != 0 && col != cols -1){
				if (!t.isBorderPiece() || t.isCornerPiece())
					testTile = false;
			} else if (col == 0 && row != 0 && row != rows -1){
				if (!t.isBorderPiece() || t.isCornerPiece())
					testTile = false;
			} else if (col == cols-1 && row != 0 && row != rows -1){
				if (!t.isBorderPiece() || t.isCornerPiece())
					testTile = false;
			} else if (row != 0 && row != rows -1 && col != 0 && col != cols -1){
				if (t.isBorderPiece() || t.isCornerPiece())
					testTile = false;
			}
			
			if (testTile) {
				for (int rot = 0; rot < 4; rot++){
					
					int leftColor = t.getColorAtPosition(rot,3);
					if ((col == 0 || tileAssignments[row][col-1] == null || leftColor == tileAssignments[row][col-1].getColorAtPosition(1)) 
							&& (col != 0 || leftColor == 0)) {
						int topColor = t.getColorAtPosition(rot,0);
						if ((row == 0 || tileAssignments[row-1][col] == null || topColor == tileAssignments[row-1][col].getColorAtPosition(2))
								&& (row != 0 || topColor == 0)) {
							int rightColor = t.getColorAtPosition(rot,1);
							if ((col == cols-1 || tileAssignments[row][col+1] == null || rightColor == tileAssignments[row][col+1].getColorAtPosition(3))
									&& (col != cols-1 || rightColor == 0)) {
								int bottomColor = t.getColorAtPosition(rot,2);
								if ((row == rows-1 || tileAssignments[row+1][col] == null || bottomColor == tileAssignments[row+1][col].getColorAtPosition(0))
										&& (row != rows-1 || bottomColor == 0)) {
									
									TileAssignment ta = new TileAssignment(row,col,rot,t);
									addTileAssignment(ta);

									if (currentDepth+1 > bestDepth){
										best = new TileAssignment[rows][cols];
										for (int r = 0; r < rows; r++)
											for (int c = 0; c < cols; c++)
												best[r][c] = tileAssignments[r][c];
										bestDepth = currentDepth + 1;
										System.out.println("New best depth: " + bestDepth + "(Nodes visited: " + nodesVisited +")");
									}
									delta = System.currentTimeMillis() - startTime;
									if (delta < timeOut)
										dfsAD(coords,toDoBlack,toDoWhite,currentDepth+1,startTime,timeOut);
									removeTileAssignment(row, col);
								}
							}
						}
					}
				}
			}

			// The tile goes back into the list it came from, at the same index.
			toDo.add(i,t);

		}
	}

}
