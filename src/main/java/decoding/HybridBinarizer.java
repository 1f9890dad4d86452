package decoding;

import com.google.zxing.Binarizer;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;

/**
 * Local thresholding binarizer: a black point is estimated for every 8x8 block and each block is
 * thresholded against the average black point of the surrounding 5x5 blocks.
 */
public final class HybridBinarizer extends ApiClientProvider {

  private BitMatrix matrix;

  public HybridBinarizer(LuminanceSource source) {
    super(source);
  }

  /**
   * Returns one black point per 8x8 block, indexed [row][column]. Blocks in the last row or column
   * are shifted back to start 8 pixels before the edge, so they never read past the image. Width
   * and height must be at least 8.
   */
  private static int[][] computeBlackPoints(byte[] luminances, int subWidth, int subHeight, int width, int height) {
    int maxYOffset = height - 8;
    int maxXOffset = width - 8;
    int[][] blackPoints = new int[subHeight][subWidth];
    for (int y = 0; y < subHeight; y++) {
      // y << 3 is y * 8. For example, with height 45 the last block row y = 5 would start at 40,
      // so it is clamped to 37.
      int yOffset = y << 3;
      if (yOffset > maxYOffset) {
        yOffset = maxYOffset;
      }
      for (int x = 0; x < subWidth; x++) {
        int xOffset = x << 3;
        if (xOffset > maxXOffset) {
          xOffset = maxXOffset;
        }
        int sum = 0;
        int min = 0xFF;
        int max = 0;
        for (int yy = 0, offset = yOffset * width + xOffset; yy < 8; yy++, offset += width) {
          for (int xx = 0; xx < 8; xx++) {
            int pixel = luminances[offset + xx] & 0xFF;
            sum += pixel;
            // still looking for good contrast
            if (pixel < min) {
              min = pixel;
            }
            if (pixel > max) {
              max = pixel;
            }
          }
          // short-circuit min/max tests once dynamic range is met
          if (max - min > 24) {
            // finish the rest of the rows quickly
            for (yy++, offset += width; yy < 8; yy++, offset += width) {
              for (int xx = 0; xx < 8; xx++) {
                sum += luminances[offset + xx] & 0xFF;
              }
            }
          }
        }

        // The default estimate is the average of the values in the block.
        int average = sum >> 6;
        if (max - min <= 24) {
          // Low variation within the block: it is taken as a light block and half its minimum is used.
          average = min / 2;

          if (y > 0 && x > 0) {
            // Blocks with neighbours use the weighted average of the neighbouring black points
            // when it is above the block's minimum.
            int averageNeighborBlackPoint =
                (blackPoints[y - 1][x] + (2 * blackPoints[y][x - 1]) + blackPoints[y - 1][x - 1]) / 4;
            if (min < averageNeighborBlackPoint) {
              average = averageNeighborBlackPoint;
            }
          }
        }
        blackPoints[y][x] = average;
      }
    }
    return blackPoints;
  }

  private static void calculateBlackBlocks(byte[] luminances, int subWidth, int subHeight, int width, int height,
                                           int[][] blackPoints, BitMatrix matrix) {
    int maxYOffset = height - 8;
    int maxXOffset = width - 8;
    for (int y = 0; y < subHeight; y++) {
      int yOffset = y << 3;
      if (yOffset > maxYOffset) {
        yOffset = maxYOffset;
      }
      // Keeps the 5x5 window inside the grid, so rows 0 and 1 use the window centred on row 2.
      // This needs at least 5 block rows and columns, which the 40-pixel minimum gives.
      int top = clamp(y, 2, subHeight - 3);
      for (int x = 0; x < subWidth; x++) {
        int xOffset = x << 3;
        if (xOffset > maxXOffset) {
          xOffset = maxXOffset;
        }
        int left = clamp(x, 2, subWidth - 3);
        int sum = 0;
        for (int z = -2; z <= 2; z++) {
          int[] blackRow = blackPoints[top + z];
          sum += blackRow[left - 2] + blackRow[left - 1] + blackRow[left] + blackRow[left + 1] + blackRow[left + 2];
        }
        // 25 is the number of black points in the 5x5 window.
        int average = sum / 25;
        fillBlock(luminances, xOffset, yOffset, average, width, matrix);
      }
    }
  }

  private static void fillBlock(byte[] luminances, int xOffset, int yOffset, int threshold, int stride, BitMatrix matrix) {
    for (int y = 0, offset = yOffset * stride + xOffset; y < 8; y++, offset += stride) {
      for (int x = 0; x < 8; x++) {
        // Comparison needs to be <= so that black == 0 pixels are black even if the threshold is 0.
        if ((luminances[offset + x] & 0xFF) <= threshold) {
          matrix.set(xOffset + x, yOffset + y);
        }
      }
    }
  }

  private static int clamp(int value, int min, int max) {
    return value < min ? min : value > max ? max : value;
  }

  @Override
  public Binarizer createBinarizer(LuminanceSource source) {
    return new HybridBinarizer(source);
  }

  @Override
  public BitMatrix b() throws NotFoundException {
    // The matrix is computed once, and later calls return the same instance.
    if (matrix != null) {
      return matrix;
    }
    final LuminanceSource source = e();
    final int width = source.d();
    final int height = source.a();
    // Below 40 pixels there are fewer than 5 blocks per side, too few for the 5x5 window.
    if (width >= 40 && height >= 40) {
      byte[] luminances = source.b();
      // Partial blocks round up: width 45 gives 5 full blocks plus one partial, so subWidth is 6.
      int subWidth = width >> 3;
      if ((width & 0x07) != 0) {
        subWidth++;
      }
      int subHeight = height >> 3;
      if ((height & 0x07) != 0) {
        subHeight++;
      }
      final int[][] blackPoints = computeBlackPoints(luminances, subWidth, subHeight, width, height);

      BitMatrix newMatrix = new BitMatrix(width, height);
      calculateBlackBlocks(luminances, subWidth, subHeight, width, height, blackPoints, newMatrix);
      // Assigned only once it is fully filled.
      this.matrix = newMatrix;
    } else {
      // If the image is too small, fall back to the superclass.
      this.matrix = super.b();
    }
    return this.matrix;
  }
}
