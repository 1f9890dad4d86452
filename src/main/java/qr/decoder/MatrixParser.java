/*
 * Turns a Data Matrix bit matrix into its raw codeword bytes. The constructor checks the width,
 * looks up the Version for the full size, and copies the data regions out without their one-module
 * borders. readCodewords then walks that smaller matrix along diagonals and builds each byte from
 * eight modules, MSB first. readMask records every module already consumed, so the walk can skip
 * positions a corner or earlier shape covered. The mask is never cleared, so its state carries
 * over between calls on the same parser.
 */
package qr.decoder;

import com.google.zxing.FormatException;

import decoding.BitMatrix;

/**
 * Reads the codewords of a Data Matrix code from its bit matrix.
 */
final class MatrixParser {

    /**
     * Looked up from the full matrix's dimensions, before the region borders are removed.
     */
    private final Version version;
    /**
     * Holds the data regions only, with the borders removed; readCodewords uses this matrix and
     * its size.
     */
    private final BitMatrix bitMatrix;
    /**
     * Same size as bitMatrix; a set bit means that module has already gone into a codeword.
     */
    private final BitMatrix readMask;

    MatrixParser(BitMatrix bitMatrix) throws FormatException {
        int dimension = bitMatrix.getWidth();
        // The width must be even and between 8 and 144, so 9 or 146 throws FormatException. The
        // height is checked only later, against the version, in extractRegions.
        if (dimension < 8 || dimension > 144 || (dimension & 0x01) != 0) {
            throw FormatException.getFormatInstance();
        }
        // Must come before extractRegions, which takes its region sizes from version.
        this.version = parseVersion(bitMatrix);
        this.bitMatrix = extractRegions(bitMatrix);
        this.readMask = new BitMatrix(this.bitMatrix.getWidth(), this.bitMatrix.getHeight());
    }

    private BitMatrix extractRegions(BitMatrix bitMatrix) {
        int symbolSizeRows = version.getDimension();
        int symbolSizeColumns = version.getTotalWidth();

        // A mismatch throws IllegalArgumentException, which is unchecked, rather than
        // FormatException.
        if (bitMatrix.getHeight() != symbolSizeRows) {
            throw new IllegalArgumentException("Dimension of bitMatrix must match the version size");
        }

        int dataRegionSizeRows = version.getRegionHeight();
        int dataRegionSizeColumns = version.getRegionWidth();

        // Integer division drops the border rows. With 32 rows and a region height of 14, 32 / 14
        // gives 2 regions, and 2 × (14 + 2) accounts for all 32 rows.
        int numDataRegionsRow = symbolSizeRows / dataRegionSizeRows;
        int numDataRegionsColumn = symbolSizeColumns / dataRegionSizeColumns;

        int sizeDataRegionRow = numDataRegionsColumn * dataRegionSizeColumns;
        BitMatrix bitMatrixWithoutAlignment = new BitMatrix(sizeDataRegionRow, numDataRegionsRow * dataRegionSizeRows);
        for (int dataRegionRow = 0; dataRegionRow < numDataRegionsRow; ++dataRegionRow) {
            int dataRegionRowOffset = dataRegionRow * dataRegionSizeRows;
            for (int dataRegionColumn = 0; dataRegionColumn < numDataRegionsColumn; ++dataRegionColumn) {
                int dataRegionColumnOffset = dataRegionColumn * dataRegionSizeColumns;
                for (int i = 0; i < dataRegionSizeRows; ++i) {
                    // Each source region has one border module on every side, so region r starts
                    // at r*(height+2)+1. For height 14, region 1 reads source rows 17..30 into
                    // target rows 14..27.
                    int readRowOffset = dataRegionRow * (dataRegionSizeRows + 2) + 1 + i;
                    int writeRowOffset = dataRegionRowOffset + i;
                    for (int j = 0; j < dataRegionSizeColumns; ++j) {
                        int readColumnOffset = dataRegionColumn * (dataRegionSizeColumns + 2) + 1 + j;
                        // The new matrix starts all clear, so only set modules need copying.
                        if (bitMatrix.get(readColumnOffset, readRowOffset)) {
                            int writeColumnOffset = dataRegionColumnOffset + j;
                            bitMatrixWithoutAlignment.set(writeColumnOffset, writeRowOffset);
                        }
                    }
                }
            }
        }
        return bitMatrixWithoutAlignment;
    }

    /**
     * Takes three modules from the left of the bottom row and five from the top-right corner. The
     * first module read ends up as bit 7.
     */
    private int readCornerA(int numRows, int numColumns) {
        int currentByte = 0;
        currentByte = currentByte << 1 | (readModule(numRows - 1, 0, numRows, numColumns) ? 1 : 0);
        currentByte = currentByte << 1 | (readModule(numRows - 1, 1, numRows, numColumns) ? 1 : 0);
        currentByte = currentByte << 1 | (readModule(numRows - 1, 2, numRows, numColumns) ? 1 : 0);
        currentByte = currentByte << 1 | (readModule(0, numColumns - 2, numRows, numColumns) ? 1 : 0);
        currentByte = currentByte << 1 | (readModule(0, numColumns - 1, numRows, numColumns) ? 1 : 0);
        currentByte = currentByte << 1 | (readModule(1, numColumns - 1, numRows, numColumns) ? 1 : 0);
        currentByte = currentByte << 1 | (readModule(2, numColumns - 1, numRows, numColumns) ? 1 : 0);
        currentByte = currentByte << 1 | (readModule(3, numColumns - 1, numRows, numColumns) ? 1 : 0);
        return currentByte;
    }

    /**
     * Takes three modules from the bottom of column 0, four from the right end of row 0, and one
     * from row 1 of the last column.
     */
    private int readCornerB(int numRows, int numColumns) {
        int currentByte = 0;
        currentByte = currentByte << 1 | (readModule(numRows - 3, 0, numRows, numColumns) ? 1 : 0);
        currentByte = currentByte << 1 | (readModule(numRows - 2, 0, numRows, numColumns) ? 1 : 0);
        currentByte = currentByte << 1 | (readModule(numRows - 1, 0, numRows, numColumns) ? 1 : 0);
        currentByte = currentByte << 1 | (readModule(0, numColumns - 4, numRows, numColumns) ? 1 : 0);
        currentByte = currentByte << 1 | (readModule(0, numColumns - 3, numRows, numColumns) ? 1 : 0);
        currentByte = currentByte << 1 | (readModule(0, numColumns - 2, numRows, numColumns) ? 1 : 0);
        currentByte = currentByte << 1 | (readModule(0, numColumns - 1, numRows, numColumns) ? 1 : 0);
        currentByte = currentByte << 1 | (readModule(1, numColumns - 1, numRows, numColumns) ? 1 : 0);
        return currentByte;
    }

    /**
     * Takes the two bottom corners, then a two-row by three-column block at the top-right corner.
     */
    private int readCornerC(int numRows, int numColumns) {
        int currentByte = 0;
        currentByte = currentByte << 1 | (readModule(numRows - 1, 0, numRows, numColumns) ? 1 : 0);
        currentByte = currentByte << 1 | (readModule(numRows - 1, numColumns - 1, numRows, numColumns) ? 1 : 0);
        currentByte = currentByte << 1 | (readModule(0, numColumns - 3, numRows, numColumns) ? 1 : 0);
        currentByte = currentByte << 1 | (readModule(0, numColumns - 2, numRows, numColumns) ? 1 : 0);
        currentByte = currentByte << 1 | (readModule(0, numColumns - 1, numRows, numColumns) ? 1 : 0);
        currentByte = currentByte << 1 | (readModule(1, numColumns - 3, numRows, numColumns) ? 1 : 0);
        currentByte = currentByte << 1 | (readModule(1, numColumns - 2, numRows, numColumns) ? 1 : 0);
        currentByte = currentByte << 1 | (readModule(1, numColumns - 1, numRows, numColumns) ? 1 : 0);
        return currentByte;
    }

    /**
     * Takes the same top-right modules as readCornerA, but its first three come from the bottom of
     * column 0 instead of the bottom row.
     */
    private int readCornerD(int numRows, int numColumns) {
        int currentByte = 0;
        currentByte = currentByte << 1 | (readModule(numRows - 3, 0, numRows, numColumns) ? 1 : 0);
        currentByte = currentByte << 1 | (readModule(numRows - 2, 0, numRows, numColumns) ? 1 : 0);
        currentByte = currentByte << 1 | (readModule(numRows - 1, 0, numRows, numColumns) ? 1 : 0);
        currentByte = currentByte << 1 | (readModule(0, numColumns - 2, numRows, numColumns) ? 1 : 0);
        currentByte = currentByte << 1 | (readModule(0, numColumns - 1, numRows, numColumns) ? 1 : 0);
        currentByte = currentByte << 1 | (readModule(1, numColumns - 1, numRows, numColumns) ? 1 : 0);
        currentByte = currentByte << 1 | (readModule(2, numColumns - 1, numRows, numColumns) ? 1 : 0);
        currentByte = currentByte << 1 | (readModule(3, numColumns - 1, numRows, numColumns) ? 1 : 0);
        return currentByte;
    }

    // Positions outside the symbol wrap around to the opposite side; every read module is marked in the mask.
    private boolean readModule(int row, int column, int numRows, int numColumns) {
        if (row < 0) {
            row += numRows;
            // With 10 rows, (10+4)&7 is 6, so a read at row -1 moves to row 9 and its column
            // shifts by 4-6 = -2.
            column += 4 - ((numRows + 4) & 0x07);
        }
        if (column < 0) {
            column += numColumns;
            // The same wrap applies to columns, using the column count. A position negative in
            // both coordinates goes through both adjustments.
            row += 4 - ((numColumns + 4) & 0x07);
        }
        // The module is marked before it is read, so the walk's readMask check at a later anchor
        // sees that it is taken.
        readMask.set(column, row);
        return bitMatrix.get(column, row);
    }

    /**
     * Reads eight modules whose bottom-right module is (row, column): two from row-2, three from
     * row-1 and three from row. (row, column) becomes the lowest bit, and any module above or left
     * of the matrix wraps through readModule.
     */
    private int readUtahShape(int row, int column, int numRows, int numColumns) {
        int currentByte = 0;
        currentByte = currentByte << 1 | (readModule(row - 2, column - 2, numRows, numColumns) ? 1 : 0);
        currentByte = currentByte << 1 | (readModule(row - 2, column - 1, numRows, numColumns) ? 1 : 0);
        currentByte = currentByte << 1 | (readModule(row - 1, column - 2, numRows, numColumns) ? 1 : 0);
        currentByte = currentByte << 1 | (readModule(row - 1, column - 1, numRows, numColumns) ? 1 : 0);
        currentByte = currentByte << 1 | (readModule(row - 1, column, numRows, numColumns) ? 1 : 0);
        currentByte = currentByte << 1 | (readModule(row, column - 2, numRows, numColumns) ? 1 : 0);
        currentByte = currentByte << 1 | (readModule(row, column - 1, numRows, numColumns) ? 1 : 0);
        currentByte = currentByte << 1 | (readModule(row, column, numRows, numColumns) ? 1 : 0);
        return currentByte;
    }

    private static Version parseVersion(BitMatrix bitMatrix) throws FormatException {
        int numRows = bitMatrix.getHeight();
        int numColumns = bitMatrix.getWidth();
        return Version.getVersionForDimensions(numRows, numColumns);
    }

    Version getVersion() {
        return version;
    }

    byte[] readCodewords() throws FormatException {

        // Sized to the version's total codeword count; the walk must fill it exactly, which is
        // checked at the end.
        byte[] result = new byte[version.getTotalCodewords()];
        int resultOffset = 0;

        // The walk starts at row 4, column 0 of the extracted matrix. Each step moves two rows up
        // and two columns right, or the reverse.
        int row = 4;
        int column = 0;

        int numRows = bitMatrix.getHeight();
        int numColumns = bitMatrix.getWidth();

        boolean corner1Read = false;
        boolean corner2Read = false;
        boolean corner3Read = false;
        boolean corner4Read = false;

        // Walks the matrix diagonally, reading special corner shapes where they apply
        do {
            // Each corner case fires at most once, guarded by its flag, and takes the place of a
            // diagonal pass at that position. Corner B needs a column count not divisible by 4
            // (e.g. 10), C a multiple of 8 (e.g. 16), and D remainder 4 modulo 8 (e.g. 12), so B
            // and D never both apply.
            if ((row == numRows) && (column == 0) && !corner1Read) {
                result[resultOffset++] = (byte) readCornerA(numRows, numColumns);
                row -= 2;
                column += 2;
                corner1Read = true;
            } else if ((row == numRows - 2) && (column == 0) && ((numColumns & 0x03) != 0) && !corner2Read) {
                result[resultOffset++] = (byte) readCornerB(numRows, numColumns);
                row -= 2;
                column += 2;
                corner2Read = true;
            } else if ((row == numRows + 4) && (column == 2) && ((numColumns & 0x07) == 0) && !corner3Read) {
                result[resultOffset++] = (byte) readCornerC(numRows, numColumns);
                row -= 2;
                column += 2;
                corner3Read = true;
            } else if ((row == numRows - 2) && (column == 0) && ((numColumns & 0x07) == 4) && !corner4Read) {
                result[resultOffset++] = (byte) readCornerD(numRows, numColumns);
                row -= 2;
                column += 2;
                corner4Read = true;
            } else {

                do {
                    // Skips anchors outside the matrix and anchors already marked, so no module is
                    // emitted twice.
                    if ((row < numRows) && (column >= 0) && !readMask.get(column, row)) {
                        result[resultOffset++] = (byte) readUtahShape(row, column, numRows, numColumns);
                    }
                    row -= 2;
                    column += 2;
                } while ((row >= 0) && (column < numColumns));
                // Moves one row down and three columns right of where the upward loop stopped,
                // which is the start of the downward diagonal.
                row += 1;
                column += 3;

                do {
                    if ((row >= 0) && (column < numColumns) && !readMask.get(column, row)) {
                        result[resultOffset++] = (byte) readUtahShape(row, column, numRows, numColumns);
                    }
                    row += 2;
                    column -= 2;
                } while ((row < numRows) && (column >= 0));
                // Moves three rows down and one column right to start the next upward diagonal.
                // The outer loop ends only when both row and column are past the matrix.
                row += 3;
                column += 1;
            }
        } while ((row < numRows) || (column < numColumns));

        // Any count other than the version's total throws FormatException instead of returning a
        // partly filled array.
        if (resultOffset != version.getTotalCodewords()) {
            throw FormatException.getFormatInstance();
        }
        return result;
    }

}
