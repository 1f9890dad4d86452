package app.barcode.detect;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.common.GridSampler;
import com.google.zxing.common.detector.MathUtils;
import com.google.zxing.common.detector.WhiteRectangleDetector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Detects a Data Matrix Code in an image.</p>
 */
public final class DataMatrixDetector {

  private final BitMatrix image;
  private final WhiteRectangleDetector rectangleDetector;

  /**
   * @param image detection will be done on the black pixels in the image
   */
  public DataMatrixDetector(BitMatrix image) throws NotFoundException {
    this.image = image;
    rectangleDetector = new WhiteRectangleDetector(image);
  }

  /**
   * Guesses the real top-right corner by pushing the given one outward by one module. c1 moves it
   * along the top edge and c2 along the right edge. The module size is an edge length divided by
   * dimension: a 100 px bottom edge with dimension 20 gives corr1 = 5 px. Returns null when both
   * candidates fall outside the image.
   */
  private ResultPoint correctTopRightRough(
      ResultPoint bottomLeft,
      ResultPoint bottomRight,
      ResultPoint topLeft,
      ResultPoint topRight,
      int dimension) {
    float corr1 = distance(bottomLeft, bottomRight) / (float)dimension;
    int norm = distance(topLeft, topRight);
    float cos1 = (topRight.getX() - topLeft.getX()) / norm;
    float sin1 = (topRight.getY() - topLeft.getY()) / norm;
    ResultPoint c1 = new ResultPoint(topRight.getX() + corr1 * cos1, topRight.getY() + corr1 * sin1);

    float corr2 = distance(bottomLeft, topLeft) / (float)dimension;
    norm = distance(bottomRight, topRight);
    float cos2 = (topRight.getX() - bottomRight.getX()) / norm;
    float sin2 = (topRight.getY() - bottomRight.getY()) / norm;
    ResultPoint c2 = new ResultPoint(topRight.getX() + corr2 * cos2, topRight.getY() + corr2 * sin2);

    if (!isInside(c1)) {
      if (isInside(c2)) {
        return c2;
      }
      // c1 not within image, and c2 not within image
      return null;
    }
    if (!isInside(c2)) {
      return c1;
    }

    // A square symbol should show the same count on its top and right edges. The candidate whose
    // two counts differ least wins, and a tie goes to c1.
    int l1 = Math.abs(transitionsBetween(topLeft, c1).getTransitions()
        - transitionsBetween(bottomRight, c1).getTransitions());
    int l2 = Math.abs(transitionsBetween(topLeft, c2).getTransitions()
        - transitionsBetween(bottomRight, c2).getTransitions());

    return l1 <= l2 ? c1 : c2;
  }

  /**
   * Rectangular form of correctTopRightRough: each edge is divided by its own dimension.
   */
  private ResultPoint correctTopRight(
      ResultPoint bottomLeft,
      ResultPoint bottomRight,
      ResultPoint topLeft,
      ResultPoint topRight,
      int dimensionTop,
      int dimensionRight) {
    float corr1 = distance(bottomLeft, bottomRight) / (float)dimensionTop;
    int norm = distance(topLeft, topRight);
    float cos1 = (topRight.getX() - topLeft.getX()) / norm;
    float sin1 = (topRight.getY() - topLeft.getY()) / norm;
    ResultPoint c1 = new ResultPoint(topRight.getX() + corr1 * cos1, topRight.getY() + corr1 * sin1);

    float corr2 = distance(bottomLeft, topLeft) / (float)dimensionRight;
    norm = distance(bottomRight, topRight);
    float cos2 = (topRight.getX() - bottomRight.getX()) / norm;
    float sin2 = (topRight.getY() - bottomRight.getY()) / norm;
    ResultPoint c2 = new ResultPoint(topRight.getX() + corr2 * cos2, topRight.getY() + corr2 * sin2);

    if (!isInside(c1)) {
      if (isInside(c2)) {
        return c2;
      }
      // c1 not within image, and c2 not within image
      return null;
    }
    if (!isInside(c2)) {
      return c1;
    }

    // Each candidate's score is how far each edge's transition count lies from its expected
    // dimension. The lower score wins, and a tie goes to c1.
    int l1 = Math.abs(dimensionTop - transitionsBetween(topLeft, c1).getTransitions())
        + Math.abs(dimensionRight - transitionsBetween(bottomRight, c1).getTransitions());
    int l2 = Math.abs(dimensionTop - transitionsBetween(topLeft, c2).getTransitions())
        + Math.abs(dimensionRight - transitionsBetween(bottomRight, c2).getTransitions());

    return l1 <= l2 ? c1 : c2;
  }

  /**
   * Distance rounded to the nearest whole pixel.
   */
  private static int distance(ResultPoint a, ResultPoint b) {
    return MathUtils.round(ResultPoint.distance(a, b));
  }

  /**
   * A missing key counts as zero, so the first call stores 1.
   */
  private static void increment(Map<ResultPoint, Integer> table, ResultPoint key) {
    Integer value = table.get(key);
    table.put(key, value == null ? 1 : 1 + value);
  }

  private boolean isInside(ResultPoint p) {
    return p.getX() >= 0 && p.getX() < image.getWidth()
        && p.getY() > 0 && p.getY() < image.getHeight();
  }

  /**
   * Transforms the image in the quadrilateral between the given corners into a rectangular grid image,
   * with one black/white pixel per data cell in the original (detected) image, and with no background gap between
   * the data cells.
   *
   * @param bits image containing the Data Matrix Code
   * @param topLeft corner of the Data Matrix Code quadrilateral
   * @param bottomLeft corner of the Data Matrix Code quadrilateral
   * @param bottomRight corner of the Data Matrix Code quadrilateral
   * @param topRight corner of the Data Matrix Code quadrilateral
   * @return transformed image
   * @throws NotFoundException
   */
  private static BitMatrix sampleGrid(BitMatrix bits,
                                      ResultPoint topLeft,
                                      ResultPoint bottomLeft,
                                      ResultPoint bottomRight,
                                      ResultPoint topRight,
                                      int dimensionX,
                                      int dimensionY) throws NotFoundException {
    GridSampler transform =
        GridSampler.getInstance();
    // The destination points are cell centres at 0.5 offsets, so each output pixel samples the
    // middle of one module. Both point lists run top-left, top-right, bottom-right, bottom-left
    // and must stay in the same order.
    return transform.sampleGrid(bits,
        dimensionX,
        dimensionY,
        0.5f,
        0.5f,
        dimensionX - 0.5f,
        0.5f,
        dimensionX - 0.5f,
        dimensionY - 0.5f,
        0.5f,
        dimensionY - 0.5f,
        topLeft.getX(),
        topLeft.getY(),
        topRight.getX(),
        topRight.getY(),
        bottomRight.getX(),
        bottomRight.getY(),
        bottomLeft.getX(),
        bottomLeft.getY());
  }

  /**
   * Bresenham walk between the two points, with coordinates truncated to int. Steep lines swap
   * axes so the loop always steps along the longer axis. The start pixel sets the reference color,
   * and the loop stops before sampling the end pixel.
   */
  private ResultPointTransitions transitionsBetween(ResultPoint from, ResultPoint to) {
    // Walks the line between the points and counts black/white changes
    int fromX = (int) from.getX();
    int fromY = (int) from.getY();
    int toX = (int) to.getX();
    int toY = (int) to.getY();
    boolean steep = Math.abs(toY - fromY) > Math.abs(toX - fromX);
    if (steep) {
      int temp = fromX;
      fromX = fromY;
      fromY = temp;
      temp = toX;
      toX = toY;
      toY = temp;
    }

    int dx = Math.abs(toX - fromX);
    int dy = Math.abs(toY - fromY);
    // Starting at -dx/2 makes y step at the midpoint. With dx=10 and dy=3, error goes -5, -2, +1,
    // so y steps on the third pixel.
    int error = -dx / 2;
    int ystep = fromY < toY ? 1 : -1;
    int xstep = fromX < toX ? 1 : -1;
    int transitions = 0;
    boolean inBlack = image.get(steep ? fromY : fromX, steep ? fromX : fromY);
    for (int x = fromX, y = fromY; x != toX; x += xstep) {
      boolean isBlack = image.get(steep ? y : x, steep ? x : y);
      if (isBlack != inBlack) {
        transitions++;
        inBlack = isBlack;
      }
      error += dy;
      if (error > 0) {
        // Stops the walk once y has already reached its end row.
        if (y == toY) {
          break;
        }
        y += ystep;
        error -= dx;
      }
    }
    return new ResultPointTransitions(from, to, transitions);
  }

  /**
   * <p>Detects a Data Matrix Code in an image.</p>
   *
   * @return {@link DetectorResult} encapsulating results of detecting a Data Matrix Code
   * @throws NotFoundException if no Data Matrix Code can be found
   */
  public DetectorResult detect() throws NotFoundException {
    // Get the most likely "corners" at which the Data Matrix tag might lie
    ResultPoint[] cornerPoints = rectangleDetector.detect();
    ResultPoint pointA = cornerPoints[0];
    ResultPoint pointB = cornerPoints[1];
    ResultPoint pointC = cornerPoints[2];
    ResultPoint pointD = cornerPoints[3];

    // Point A and D are across the diagonal from one another,
    // as are B and C. Count the color transitions along the four sides.
    List<ResultPointTransitions> transitions = new ArrayList<ResultPointTransitions>(4);
    transitions.add(transitionsBetween(pointA, pointB));
    transitions.add(transitionsBetween(pointA, pointC));
    transitions.add(transitionsBetween(pointB, pointD));
    transitions.add(transitionsBetween(pointC, pointD));
    // The two solid edges of the finder L have the fewest transitions, so they sort first.
    Collections.sort(transitions, new TransitionsComparator());

    // Take the two sides with the fewest transitions
    ResultPointTransitions lSideOne = transitions.get(0);
    ResultPointTransitions lSideTwo = transitions.get(1);

    // The corner shared by both sides is counted twice
    Map<ResultPoint, Integer> pointCount = new HashMap<ResultPoint, Integer>();
    increment(pointCount, lSideOne.getFrom());
    increment(pointCount, lSideOne.getTo());
    increment(pointCount, lSideTwo.getFrom());
    increment(pointCount, lSideTwo.getTo());

    ResultPoint firstEnd = null;
    ResultPoint sharedCorner = null;
    ResultPoint secondEnd = null;
    for (Map.Entry<ResultPoint, Integer> entry : pointCount.entrySet()) {
      ResultPoint point = entry.getKey();
      // The shared corner is the only point with a count of 2. If the two chosen sides are
      // opposite each other, no point reaches 2 and detection fails below.
      if (entry.getValue() == 2) {
        sharedCorner = point;
      } else {
        if (firstEnd == null) {
          firstEnd = point;
        } else {
          secondEnd = point;
        }
      }
    }

    if (firstEnd == null || sharedCorner == null || secondEnd == null) {
      throw NotFoundException.getNotFoundInstance();
    }

    ResultPoint[] corners = { firstEnd, sharedCorner, secondEnd };
    // orderBestPatterns puts the right-angle corner in the middle and fixes the turning direction,
    // so the shared L corner becomes bottomLeft.
    ResultPoint.orderBestPatterns(corners);
    ResultPoint bottomRight = corners[0];
    ResultPoint bottomLeft = corners[1];
    ResultPoint topLeft = corners[2];

    // The detected corner that ends neither side is the top right one
    ResultPoint topRight;
    // pointCount holds exactly the three L corners, so the one detected point missing from it is
    // the top right.
    if (!pointCount.containsKey(pointA)) {
      topRight = pointA;
    } else if (!pointCount.containsKey(pointB)) {
      topRight = pointB;
    } else if (!pointCount.containsKey(pointC)) {
      topRight = pointC;
    } else {
      topRight = pointD;
    }

    int dimensionTop = transitionsBetween(topLeft, topRight).getTransitions();
    int dimensionRight = transitionsBetween(bottomRight, topRight).getTransitions();
    // Counts are rounded up to even and then increased by 2. For example, 17 becomes 18 and then
    // 20.
    if ((dimensionTop & 0x01) == 1) { // odd
      dimensionTop += 1;
    }
    dimensionTop += 2;
    if ((dimensionRight & 0x01) == 1) { // odd
      dimensionRight += 1;
    }
    dimensionRight += 2;

    BitMatrix bits;
    ResultPoint correctedTopRight;

    // Treated as square when neither side exceeds 1.75 times the other. Sides 20 and 34 count as
    // square (136 < 140); sides 20 and 36 are rectangular (144 >= 140).
    if (4 * dimensionTop < 7 * dimensionRight && 4 * dimensionRight < 7 * dimensionTop) {
      // The matrix is square
      correctedTopRight = correctTopRightRough(bottomLeft, bottomRight, topLeft, topRight,
          dimensionRight < dimensionTop ? dimensionRight : dimensionTop);
      // A null result keeps the uncorrected corner.
      if (correctedTopRight != null) {
        topRight = correctedTopRight;
      }

      // The counts are taken again after the corner moved. The larger count plus one, rounded up
      // to even, sizes both axes: counts 17 and 18 give 19, then 20.
      int dimensionCorrected = Math.max(transitionsBetween(topLeft, topRight).getTransitions(),
          transitionsBetween(bottomRight, topRight).getTransitions()) + 1;
      if ((dimensionCorrected & 0x01) == 1) {
        dimensionCorrected += 1;
      }

      bits = sampleGrid(image, topLeft, bottomLeft, bottomRight, topRight, dimensionCorrected, dimensionCorrected);
    } else {
      // The matrix is rectangular
      correctedTopRight = correctTopRight(bottomLeft, bottomRight, topLeft, topRight,
          dimensionTop, dimensionRight);
      if (correctedTopRight != null) {
        topRight = correctedTopRight;
      }


      // Each axis is counted separately and rounded up to even, with no +1 here.
      int dimensionCorrectedX = transitionsBetween(topLeft, topRight).getTransitions();
      if ((dimensionCorrectedX & 0x01) == 1) { // odd
        dimensionCorrectedX += 1;
      }
      int dimensionCorrectedY = transitionsBetween(bottomRight, topRight).getTransitions();
      if ((dimensionCorrectedY & 0x01) == 1) { // odd
        dimensionCorrectedY += 1;
      }

      bits = sampleGrid(image, topLeft, bottomLeft, bottomRight, topRight, dimensionCorrectedX, dimensionCorrectedY);
    }


    return new DetectorResult(bits, new ResultPoint[]{topLeft, bottomLeft, bottomRight, topRight});
  }

  private static final class TransitionsComparator implements Serializable, Comparator<ResultPointTransitions> {
    @Override
    public int compare(ResultPointTransitions a, ResultPointTransitions b) {
      // Transition counts are never negative, so the subtraction cannot overflow.
      return a.getTransitions() - b.getTransitions();
    }
  }

  private static final class ResultPointTransitions {

    private final ResultPoint from;
    private final ResultPoint to;
    private final int transitions;

    ResultPoint getFrom() {
      return from;
    }

    ResultPoint getTo() {
      return to;
    }

    int getTransitions() {
      return transitions;
    }

    @Override
    public String toString() {
      return from + "/" + to + '/' + transitions;
    }

    private ResultPointTransitions(ResultPoint from, ResultPoint to, int transitions) {
      this.from = from;
      this.to = to;
      this.transitions = transitions;
    }
  }

}
