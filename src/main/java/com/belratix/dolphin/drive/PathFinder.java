package com.belratix.dolphin.drive;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.List;

/**
 * This is the PathFinder class that helps plot somewhat optimal paths through obstacles.
 * 
 * To use it, first tell it the size of the grid on which it can navigate:
 * 
 * 	PathFinder pf = new PathFinder();
 *  pf.createMap(10,7);
 *  
 * Once you have a map, you need to record which grid points are solid (off-limits) and which ones are not. The entire
 * map after creation conatins no solid space, so if obstacles exist, you need to call:
 * 
 * 	pf.setMap(3,4,true);
 * 
 * Where the true is whether or not this grid point is to be considered solid and un-navigable.
 * 
 * After all solid spaces are set, calculate a path from one point to another:
 * 
 * 	PathFinder.Path p = new PathFinder.Path();
 * 	pf.findPath(0,0,5,6,p);
 * 
 * Where 0,0 is the start point and 5,6 is the destination. the Path object "p" now contains a list of points that can
 * be traversed from here to there. The path includes both the start point and the destination.
 *  
 * If possible, make your map spaces smaller, or make the squares smaller, using setGridRatio().
 * 
 */

public class PathFinder {
	
	/**
	 * A PathPoint is a single floating-point point on a path.
	 */
	public static class PathPoint {
		public float x;
		public float y;

		public PathPoint() {
			this.x = 0.0f;
			this.y = 0.0f;
		}
	}
	
	/**
	 * A Path is a series of points on a grid that are free to navigate, where you describe your path by setting two points and then obtaining a new Path.
	 */
	public static class Path {
		public List<PathPoint> points;
		public Path() {
			points = new LinkedList<PathPoint>();
		}
		public void clear() {
			points.clear();
		}
		public void add(float x, float y) {
			PathPoint temp = new PathPoint();
			temp.x = x;
			temp.y = y;
			
			// Points are inserted at the front because findPath adds them from the target back to
			// the start, so the finished list runs from start to target.
			points.add(0, temp);
		}
		/**
		 * An index outside the list returns a new point at (0,0) rather than throwing, so a
		 * missing point looks the same as a real origin point.
		 */
		public PathPoint get(long n) {
			PathPoint point;
			try {
				point = this.points.get((int)n);
			} catch(IndexOutOfBoundsException e) {
				point = new PathPoint();
			}
			return point;
		}
		/**
		 * An index outside the list is silently ignored.
		 */
		public void set(long n, float x_, float y_) {
			try {
				PathPoint p = this.points.get((int)n);
				p.x = x_;
				p.y = y_;
			} catch(IndexOutOfBoundsException e) {
				;
			}
		}

		/**
		 * Remove anything except the turns on this path.
		 * Every point whose step continues in the same direction as the previous step is removed.
		 */
		public void keepOnlyTurns() {
			// A point is removed when the step into it exactly equals the step out of it, so fewer
			// than three points are never changed. Example: (0,0),(1,0),(2,0),(3,1) becomes
			// (0,0),(2,0),(3,1), since both steps around (1,0) are (1,0).
			ListIterator<PathPoint> iter = this.points.listIterator();
			PathPoint last, next, last_normal, normal;
			if (iter.hasNext()) {
				last = iter.next();
				if (iter.hasNext()) {
					last_normal = new PathPoint();
					next = iter.next();
					last_normal.x = next.x - last.x;
					last_normal.y = next.y - last.y;
					last = next;
					while (iter.hasNext()) {
						next = iter.next();
						normal = new PathPoint();
						normal.x = next.x - last.x;
						normal.y = next.y - last.y;
						boolean ridofit = true;
						// Float steps must match exactly; any rounding difference keeps the point.
						if (normal.x != last_normal.x || normal.y != last_normal.y)
							ridofit = false;
						last = next;
						last_normal = normal;
						if (ridofit) {
							//step back over the point just read and remove the middle point
							iter.previous();
							iter.previous();
							iter.remove();
							iter.next();
						}
					}
				}
			}
		}
	}
	
	
	//if true, paths may also move diagonally
	public boolean enableDiagonals = false;

	//the four orthogonal neighbour offsets
	static public int[][] NEIGHBORS = { 
		{ -1, 0 } , { 0, -1} , {  1, 0 } , { 0, 1} 
	};
	
	/**
	 * The grid ratio is how many track segments make up one "space". 
	 * So if we have a map that is 5 units tall and wide, and you call 
	 * setGridRatio(3), then you can plot paths that contain points 
	 * with x and y values that end in .333333.
	 */
	protected float gridRatio;
	
	//where the paths will go from and to
	protected int startX, startY;
	protected int targetX, targetY;
	
	//the map itself
	protected boolean[] map;
	protected int width;
	protected int height;
	

	/**
	 * These are theh nodes in the internal pathfinding algorithm.
	 */
	public static class Node {
		/**x and y are the position of this node, parentX and parentY are it's parent. F,G,H are the internal calculations to help find the best path. 
		 */
		public int x, y, parentX, parentY;
		public boolean open; //set when the node is added to the open list
		/**
		 * G is the summed step cost from the start, H the estimate to the target, and F = G + H
		 * picks the next node to expand.
		 */
		public long F, G, H;
		
		public static Node make() { return new Node(); }
		private Node() {
		}
		
		public void reset() {
			x = y = parentX = parentY = -1;
			F = G = H = 0;
		}
		@Override
		public Node clone() {
			Node rtn = make();
			rtn.x = x;
			rtn.y = y;
			rtn.open = open;
			rtn.parentX = parentX;
			rtn.parentY = parentY;
			rtn.F = F;
			rtn.G = G;
			rtn.H = H;
			return rtn;
		}
	}
	
	//internal math of the algorith,
	protected Node[] nodeMap; //map corresponds to, and points to, nodes
	protected List<Node> nodes;
	protected List<Node> closedNodes;
	
	public PathFinder() { 
		map = null;
		nodeMap = null;
		width = height = 0;
		
		nodes = new LinkedList<Node>();
		closedNodes = new LinkedList<Node>();
		
		gridRatio = 1.0f;
	}
	
	/**
	 * Sets the relation between a grid square and one unit of position (1,1).
	 */
	public void setGridRatio(float ratio) {
		// Zero or negative ratios are ignored, which keeps the divisions by gridRatio in findPath
		// and keepAwayFroomWalls away from zero.
		if (ratio > 0.0f) this.gridRatio = ratio;
	};
	public float gridRatio() { return this.gridRatio;};
	
	/**
	 * Return true if anywhere around position (x,y) in the grid (including that position) is solid.
	 */
	public boolean anySurrounding(int x, int y) {
		// Off-map cells count as solid, so any position on the map edge returns true.
		return (map != null && (getMap(x,y) || 
							 getMap(x + 1, y) || getMap(x - 1, y) |
							 getMap(x, y + 1) || getMap(x, y - 1)));
	};
	
	public int getWidth() { return width; }
	public int getHeight() { return height; }
	
	public void freeMap() {
		map = null;
		nodeMap = null;
		width = height = 0;
	}

	public void createMap(int w, int h) {
		freeMap();
		width = w;
		height = h;
		// Cells are stored row by row: index x + width * y.
		map = new boolean[width*height];
		nodeMap = new Node[width*height];
		
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				setMap(i, j, false);
			}
		}
	}
	
	//set a grid point as being solid or not
	public void setMap(int x, int y, boolean isSolid) {	if (map != null && x >= 0 && y >= 0 && x < width && y < height) { int n = x + width * y; map[n] = isSolid; } };
	//returns solid if position is a wall, or off the side of the map anywhere
	public boolean getMap(int x, int y) { return (map != null && x >= 0 && y >= 0 && x < width && y < height) ? map[x + width * y] : true; };
	
	//calculate the internala movement cost between a node and it's direct parent
	private void calculateCost(Node node) {
		// A node without a parent, such as the start, keeps G, H and F at zero.
		if (node != null && node.parentX >= 0 && node.parentY >= 0 && nodeMap != null) {
			int n = node.parentX + node.parentY * width;
			if (n < width * height) {
				Node parent = nodeMap[n];
				if (parent != null) {
					// A diagonal step costs 14 and an orthogonal step 10, about 10 times 1 and the
					// square root of 2.
					node.G = 14;
					if ((node.parentX != node.x && node.parentY == node.y) ||
						(node.parentX == node.x && node.parentY != node.y)) {
						node.G = 10;
					}
					node.G += parent.G;
					// H is twice the squared distance. Example: 3 across and 4 down gives
					// 2*(9+16)=50, far more than one 10-cost step, so the search leans strongly
					// toward the target.
					node.H = 2*((node.x - targetX) * (node.x - targetX) + (node.y - targetY) * (node.y - targetY));
					node.F = node.G + node.H;
				}
			}
		}
	};
	
	//returns the newly created Node
	private Node addNode(int x,int y, Node parent) {
		Node check = null;
		if (map != null) {
			int n = x + width * y;
			if (n < width * height) { 
				check = nodeMap[n];
				if (check != null) {
					if (parent != null) {
						// The new parent is tried on a copy, which replaces the stored node only
						// when it gives a lower G.
						Node temp = check.clone();
						temp.parentX = parent.x;
						temp.parentY = parent.y;
						calculateCost(temp);
						
						if (temp.G < check.G) {
							nodeMap[n] = temp;
						}
					}
				} else {
					Node temp = Node.make();
					// New nodes go to the front of the open list. On equal F the selection keeps
					// the first one found, which is the newest.
					nodes.add(0, temp);
					temp.x = x;
					temp.y = y;
					temp.open = true;
					if (parent != null) {
						temp.parentX = parent.x;
						temp.parentY = parent.y;
						calculateCost(temp);
					}
					
					nodeMap[n] = temp;
					check = temp;
				}
			}
		}
		return check;
	};
	
	//find a path from (x1,y1) to (x2,y2)
	public boolean findPath(float x1, float y1, float x2, float y2, /*out*/Path path) {
		// Allows at most one expansion per grid cell.
		return findPath(x1,y1,x2,y2,path,width*height,true);
	};
	
	
	private boolean findPath(float x1, float y1, float x2, float y2, /*out*/Path path, int passes, boolean reset) {
		path.clear();
		// No map fails. Equal start and end succeed with an empty path. A solid or off-map
		// endpoint fails.
		if (map == null || nodeMap == null) return false;
		if (x1 == x2 && y1 == y2) return true;
		// Coordinates are truncated to cells by the int cast, so 2.7 is cell 2.
		if (getMap((int)x1, (int)y1) || getMap((int)x2, (int)y2)) return false;
		
		if (reset) {
			targetX = (int)x2;
			targetY = (int)y2;
			nodes.clear();
			closedNodes.clear();
			
			int n = width * height;
			for (int i = 0; i < n; ++i) {
				nodeMap[i] = null;
			}
		}
		int x = (int)x1;
		int y = (int)y1;
		//add the first node, and then draw all node's off of that
		Node parent = addNode(x, y, null);
		long quitIterator = 0;
		do {
			closedNodes.add(0,parent);
			nodes.remove(parent);
			// Puts this exact object back in nodeMap, since addNode may have stored a cheaper copy
			// there.
			nodeMap[parent.x + parent.y * width] = parent;

			// A diagonal is taken only when both orthogonal cells beside it are free, so paths
			// never cut a solid corner.
			if (enableDiagonals) {
				//north-west
				if (!getMap(x-1,y-1) && !getMap(x,y-1) && !getMap(x-1,y)) addNode(x - 1, y-1, parent);
				//south-west
				if (!getMap(x-1,y+1) && !getMap(x,y+1) && !getMap(x-1,y)) addNode(x - 1, y+1, parent);
				//north-east
				if (!getMap(x+1,y-1) && !getMap(x,y-1) && !getMap(x+1,y)) addNode(x + 1, y-1, parent);
				//south-east
				if (!getMap(x+1,y+1) && !getMap(x,y+1) && !getMap(x+1,y)) addNode(x + 1, y+1, parent);
			}
			//north
			if (!getMap(x, y - 1)) addNode(x, y - 1, parent);
			//south
			if (!getMap(x, y + 1)) addNode(x, y + 1, parent);
			//west
			if (!getMap(x - 1, y)) addNode(x - 1, y, parent);
			//east
			if (!getMap(x + 1, y)) addNode(x + 1, y, parent);

			//pick the open node with the lowest cost
            Node lowest = null;
            // Each pass scans the whole open list.
            for (Node node : nodes){
            	if (lowest == null || node.F < lowest.F) lowest = node;
            }
            // An empty open list means the target cannot be reached.
            if (lowest == null) return false;
			parent = lowest;
			x = parent.x;
			y = parent.y;
			// The path is rebuilt from the target by following parent coordinates through nodeMap.
			// The ends keep the exact requested coordinates. Inner points are cells divided by
			// gridRatio, so with ratio 2 cell (3,4) becomes (1.5,2.0).
			if (x == targetX && y == targetY) {
				Node current = parent;
				do {					
					if (parent == current) path.add(x2/gridRatio, y2/gridRatio);
					else path.add(x/gridRatio, y/gridRatio);
					
					x = current.parentX;
					y = current.parentY;
					current = nodeMap[width * y + x];
				} while (x != (int)x1 || y != (int)y1);
				path.add(x1/gridRatio, y1/gridRatio);
				return true;
			}
			quitIterator++;
        } while (quitIterator <= passes);
        return false;
	}
	
	//shove away from walls
	public void keepAwayFroomWalls(Path path) {
		if (map == null || path == null || path.points == null || path.points.size() == 0) return;
		int x, y;
		int size = path.points.size();
		// Starts at index 1, so the first point is never moved.
		for (int i = 1; i < size; i++) {
			PathPoint point = path.points.get(i);
			if (point == null) continue;
			x = (int)(point.x * gridRatio);
			y = (int)(point.y * gridRatio);
			
			// A point beside a wall moves one cell (1/gridRatio units) away, but only if the cell
			// it moves into has nothing solid around it.
			if (getMap(x + 1, y) && !this.anySurrounding(x - 1, y)) point.x -= 1.0f / gridRatio;
			if (getMap(x - 1, y) && !this.anySurrounding(x + 1, y)) point.x += 1.0f / gridRatio;
			if (getMap(x, y + 1) && !this.anySurrounding(x, y - 1)) point.y -= 1.0f / gridRatio;
			if (getMap(x, y - 1) && !this.anySurrounding(x, y + 1)) point.y += 1.0f / gridRatio;
		}
	};

}
