package com.elrorio.inet;

/**
 * The size of a session's terminal: columns and rows in characters, width and height in
 * pixels, as a terminal request and a window change send them.
 */
public class TerminalSize {

    private final int columns;
    private final int rows;
    private final int width;
    private final int height;

    /**
     * The values are stored as given, with no range check. The argument order is columns, rows,
     * width, then height, and swapping two of them would go unnoticed.
     */
    public TerminalSize(int columns, int rows, int width, int height) {
        this.columns = columns;
        this.rows = rows;
        this.width = width;
        this.height = height;
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
