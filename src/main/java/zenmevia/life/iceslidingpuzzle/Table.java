/*
 * Holds one puzzle board as lists of cell indices, one list per block kind, and flattens them into
 * a 10 by 10 grid of block codes. Callers fill the lists, net and puck, then call setArray, which
 * rebuilds tableArray from scratch; each index encodes row * 10 + col.
 */
package zenmevia.life.iceslidingpuzzle;

import java.util.ArrayList;

public class Table {
    /**
     * Each list holds cell indices from 0 to 99; hintList and starList are not written into the
     * grid by setArray.
     */
    public ArrayList<Integer> brickList = new ArrayList<>();
    public ArrayList<Integer> leftTopList = new ArrayList<>();
    public ArrayList<Integer> rightTopList = new ArrayList<>();
    public ArrayList<Integer> leftBottomList = new ArrayList<>();
    public ArrayList<Integer> rightBottomList = new ArrayList<>();
    public ArrayList<Integer> verticalList = new ArrayList<>();
    public ArrayList<Integer> horizontalList = new ArrayList<>();
    public ArrayList<Integer> portalList = new ArrayList<>();
    public ArrayList<Integer> hintList = new ArrayList<>();
    public ArrayList<Integer> starList = new ArrayList<>();
    /**
     * Single cell indices; both start at 0, so if neither is set both land on the top-left cell.
     */
    public int net, puck;
    /**
     * Indexed as [row][col] and written only by setArray.
     */
    public int tableArray[][] = new int[10][10];

    // Empty block is 200
    // Brick block is 201
    // Left top corner block is 202
    // Right top corner block is 203
    // Left bottom corner block is 204
    // Right bottom corner block is 205
    // Portal block is 206
    // Net block is 207
    // Puck block is 208
    // Horizontal static block is 209
    // Vertical static block is 210
    static final int EMPTY = 200;
    static final int BRICK = 201;
    static final int LEFT_TOP = 202;
    static final int RIGHT_TOP = 203;
    static final int LEFT_BOTTOM = 204;
    static final int RIGHT_BOTTOM = 205;
    static final int PORTAL = 206;
    static final int NET = 207;
    static final int PUCK = 208;
    static final int HORIZONTAL_STATIC = 209;
    static final int VERTICAL_STATIC = 210;

    /**
     * Clears every cell to EMPTY, then paints each list in a fixed order, so an index listed twice
     * keeps the code of the list painted last; the puck is painted after the net and wins if they
     * share a cell.
     */
    public void setArray() {
        int row, col;

        for (row = 0; row < 10; row++) {
            for (col = 0; col < 10; col++) {
                tableArray[row][col] = EMPTY;
            }
        }

        for (int index : portalList) {
            // Index 47 maps to row 4, column 7; an index below 0 or above 99 throws
            // ArrayIndexOutOfBoundsException.
            tableArray[index / 10][index % 10] = PORTAL;
        }

        for (int index : brickList) {
            tableArray[index / 10][index % 10] = BRICK;
        }

        for (int index : leftBottomList) {
            tableArray[index / 10][index % 10] = LEFT_BOTTOM;
        }

        for (int index : rightBottomList) {
            tableArray[index / 10][index % 10] = RIGHT_BOTTOM;
        }

        for (int index : leftTopList) {
            tableArray[index / 10][index % 10] = LEFT_TOP;
        }

        for (int index : rightTopList) {
            tableArray[index / 10][index % 10] = RIGHT_TOP;
        }

        for (int index : horizontalList) {
            tableArray[index / 10][index % 10] = HORIZONTAL_STATIC;
        }

        for (int index : verticalList) {
            tableArray[index / 10][index % 10] = VERTICAL_STATIC;
        }

        tableArray[net / 10][net % 10] = NET;
        tableArray[puck / 10][puck % 10] = PUCK;
    }
}
