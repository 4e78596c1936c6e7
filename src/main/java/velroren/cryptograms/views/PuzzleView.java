/*
 * Renders a cryptogram quote as a grid of letter cells on an offscreen bitmap, and turns taps,
 * pinches and keyboard calls into entries in a QuoteEditor. setQuote must run before the first
 * measure. onMeasure calls relayout, which shrinks text sizes until layoutQuote fits the height,
 * then computes tap rectangles, builds the cell bitmaps and redraws every cell into
 * offscreenBitmap, which onDraw copies to the screen. Entries are kept as an ordered list of
 * PuzzleMove objects, so undo and state restore clear the editor and replay that list. The
 * keyboard, state listener and puzzle state must be set before letters are entered, the active
 * cell is drawn or the puzzle is solved.
 */
package velroren.cryptograms.views;

import velroren.cryptograms.App;
import velroren.cryptograms.R;
import velroren.cryptograms.data.models.PuzzleMove;
import velroren.cryptograms.data.models.PuzzleState;
import velroren.cryptograms.data.models.Quote;
import velroren.cryptograms.data.models.QuoteEditor;
import velroren.cryptograms.utils.CanvasUtils;
import velroren.cryptograms.utils.Stopwatch;
import velroren.cryptograms.utils.preferences.PuzzlePreferences;
import velroren.cryptograms.views.gesture.PinchDetector;
import velroren.cryptograms.views.gesture.PinchListener;
import velroren.cryptograms.views.keyboard.KeyboardController;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PuzzleView extends View implements PinchListener {

  /**
   * Size of every per-character layout array, so a quote may not be longer than this many
   * characters.
   */
  private static final int MAX_LETTERS = 300;
  private final Context context;
  /**
   * Row each quote character is placed on, filled by layoutQuote; rows never decrease along the
   * quote.
   */
  private final int[] lineIndex = new int[MAX_LETTERS];
  /**
   * Horizontal space each character takes, including spacing, as computed by layoutQuote.
   */
  private final int[] charWidths = new int[MAX_LETTERS];
  /**
   * X position of each character within its row, measured from the left margin.
   */
  private final int[] charOffset = new int[MAX_LETTERS];
  private Typeface letterTypeface;
  private Typeface frequencyTypeface;
  private Typeface fixedTypeface;
  private Typeface accentTypeface;
  private int letterTextSize;
  private int frequencyTextSize;
  private int fixedTextSize;
  private int padding;
  private int frequencyHeight;
  private int spacing;
  private int lineHeight;
  private int cellHeight;
  private int margin;
  /**
   * Vertical space left after all rows are stacked; a negative value means the layout does not
   * fit.
   */
  private int slack;
  private int topOffset;
  private int lineCount;
  private int cellWidth;
  private Stopwatch stopwatch;
  private Bitmap gridBitmap;
  private Bitmap selectedBitmap;
  private Bitmap activeBitmap;
  private Bitmap offscreenBitmap;
  private Rect[] cellBounds;
  private Canvas canvas;
  private Paint paint;
  private int lastWidth;
  private int lastHeight;
  /**
   * Zoom factor; the view height is defaultSize times this, kept between 0.5 and 3.0 by onScale
   * and persisted in preferences.
   */
  private float scale;
  private int defaultSize;
  /**
   * Forces the next onMeasure to relayout even when the size is unchanged; set by init and
   * setQuote.
   */
  private boolean needsMeasure;
  /**
   * Becomes true once a pinch is tracked during the current gesture, so lifting the finger does
   * not also select a cell.
   */
  boolean touchHandled = false;
  private boolean showFrequencies = true;

  private Toast toast;

  private int foregroundColor;
  private int backgroundColor;
  private int hintCount = 0;
  private boolean autoSolve;

  private OnStateChangedListener stateListener;
  private KeyboardController keyboard;
  private PuzzleState puzzleState;

  private QuoteEditor quoteEditor;
  private Quote quote;
  /**
   * Entries in the order made; a deletion is stored as a move whose letter is a space.
   */
  private List<PuzzleMove> moves;
  /**
   * Letters currently entered, as one-character strings, used to press the matching keyboard keys.
   */
  private HashSet<String> usedLetters;

  public PuzzleView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    init();
  }

  public PuzzleView(Context context) {
    super(context);
    this.context = context;
    init();
  }

  private void init() {
    defaultSize = getResources().getDimensionPixelSize(R.dimen.puzzle_view_default_size);
    scale = PuzzlePreferences.getPuzzleZoom(getContext());
    lastWidth = 0;
    lastHeight = 0;

    paint = new Paint(Paint.FAKE_BOLD_TEXT_FLAG);
    paint.setAntiAlias(true);

    // Rects are allocated once and mutated by computeCellRects, so each relayout does no
    // allocation for them.
    cellBounds = new Rect[MAX_LETTERS];
    for (int i = 0; i < MAX_LETTERS; i++) {
      cellBounds[i] = new Rect();
    }

    moves = new ArrayList<>();
    usedLetters = new HashSet<>();

    foregroundColor = ContextCompat.getColor(context, R.color.puzzle_foreground);
    backgroundColor = ContextCompat.getColor(context, R.color.puzzle_background);

    needsMeasure = true;

    final PinchDetector detector = new PinchDetector(this);

    setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        v.performClick();
        // Each new gesture starts unhandled; a pinch marks it handled, and only the ACTION_UP of a
        // gesture with no pinch reaches handleTouch, so a tap selects on lift. Returning true
        // keeps the whole gesture coming to this listener.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          touchHandled = false;
        }
        detector.onTouchEvent(event);
        if (detector.isTracking()) {
          touchHandled = true;
          return true;
        }

        if (!touchHandled) {
          switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
              handleTouch(event);
              break;
          }
        }
        return true;
      }
    });
  }

  public void setQuote(Quote quote, char... cipherCharacters) {
    this.quote = quote;
    // The editor calls back into renderCell when a cell changes and into removeLetter when an
    // entry is replaced or deleted.
    quoteEditor = new QuoteEditor(cipherCharacters, quote.getQuotation());
    quoteEditor.setRenderCallback(new QuoteEditor.RenderCallback() {
      public void viewRenderCell(int index) {
        renderCell(index);
      }

      public void viewDeletedChar(char previousOccupant) {
        removeLetter(previousOccupant);
      }
    });
    // reset clears the new editor and the move list; needsMeasure then makes the next onMeasure
    // lay out the new quote.
    reset();
    hintCount = 0;
    autoSolve = false;
    restartTimer();
    needsMeasure = true;
  }

  private void loadTypefaces() {
    if (letterTypeface == null) {
      letterTypeface = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD);
    }

    if (frequencyTypeface == null) {
      frequencyTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    }

    if (fixedTypeface == null) {
      fixedTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC);
    }

    if (accentTypeface == null) {
      accentTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    }

    // Sizes are reset to their starting values on each call, so every relayout restarts its
    // shrinking from full size.
    letterTextSize = CanvasUtils.spToPx(36);
    frequencyTextSize = CanvasUtils.spToPx(20);
    fixedTextSize = CanvasUtils.spToPx(32);
  }

  private void setupSpacing(int width) {
    paint.setTypeface(letterTypeface);
    paint.setTextSize(letterTextSize);

    lineHeight = (int) paint.getFontSpacing();
    cellHeight = lineHeight;
    // Margin is a fortieth of the width, e.g. 27 px for 1080; spacing is a quarter of the width of
    // "M" and padding half the font spacing.
    margin = width / 40;
    spacing = (int) (paint.measureText("M") / 4);
    padding = (int) (paint.getFontSpacing() / 2);

    paint.setTypeface(frequencyTypeface);
    paint.setTextSize(frequencyTextSize);
    frequencyHeight = (int) paint.getFontSpacing();
  }

  // Splits the quote into lines and computes each character's horizontal offset;
  // returns false if the result does not fit the available height.
  private boolean layoutQuote(int width, int measuredWidth, int measureHeight, boolean wiggleRoom) {
    // Word wrapping: a letter or punctuation mark opens a word at lastSpaceIndex; at each space
    // the open word's width is summed, and if count plus that sum reaches width, the word and
    // space move to a new row and count restarts at their widths. Example: width 500, count 420,
    // word 120 gives 540, so the word wraps and count becomes 120 plus the space.
    int row = 0;
    int count = 0;
    int lastSpaceIndex = 0;
    boolean lastWasSpace = false;
    boolean isOpen = false;
    paint.setTypeface(letterTypeface);
    paint.setTextSize(letterTextSize);
    boolean fits = true;

    // With wiggleRoom a space is half a cell wide; relayout passes false, so a space is a full
    // cell plus spacing, e.g. 68 px for cellWidth 60 and spacing 8, or 38 px with wiggleRoom.
    int characterSpacingVal = wiggleRoom ? 2 : 1;
    int spaceWidth = (int) paint.measureText("M");
    // A cell is one and a half widths of "M", e.g. 40 px gives 60.
    cellWidth = (int) (spaceWidth * 1.5);

    for (int i = 0; i < quoteEditor.length(); i++) {
      char c = quoteEditor.quoteAt(i);
      lineIndex[i] = row;

      if (Character.isLetter(c)) {
        charWidths[i] = cellWidth + spacing;

        if (!isOpen) {
          lastSpaceIndex = i;
          isOpen = true;
        }

        lastWasSpace = true;
      } else if (' ' == c) {
        charWidths[i] = (cellWidth / characterSpacingVal) + spacing;

        if (i > 0) {
          // A space after a non-letter loses that character's width, floored at zero, so
          // punctuation plus space takes no more than a plain space: space 68 after a comma of 20
          // becomes 48.
          if (!Character.isLetter(quoteEditor.quoteAt(i - 1))) {
            charWidths[i] = charWidths[i] - charWidths[i - 1];
            if (charWidths[i] < 0) {
              charWidths[i] = 0;
            }
          }
        }

        int sum = 0;
        if (isOpen) {
          for (int j = lastSpaceIndex; j < i; j++) {
            sum += charWidths[j];
          }
        }

        if (!(count + sum < width || !isOpen)) {
          count = sum;
          count += charWidths[i];

          row += 1;
          lineIndex[i] = row;

          for (int j = lastSpaceIndex; j < i; j++) {
            lineIndex[j] = row;
          }
        } else {
          count += sum;
          count += charWidths[i];
        }

        isOpen = false;
        lastWasSpace = false;
      } else {
        // Other characters take their real glyph width plus spacing and join the open word, so
        // punctuation wraps together with its word.
        charWidths[i] = (int) (paint.measureText(String.valueOf(c)) + spacing);

        if (lastWasSpace) {
          if (i + 1 > quoteEditor.length() && !Character.isLetter(quoteEditor.quoteAt(i + 1))) {
            lastWasSpace = false;
          }
        }

        lineIndex[i] = row;

        if (!isOpen) {
          lastSpaceIndex = i;
          isOpen = true;
        }
      }
    }

    // The last word has no trailing space, so it is checked here; note this test wraps only when
    // strictly wider than width.
    if (isOpen) {
      int sum = 0;

      for (int i = lastSpaceIndex; i < quoteEditor.length(); i++) {
        sum += charWidths[i];
      }

      if (count + sum > width) {
        row += 1;

        for (int i = lastSpaceIndex; i < quoteEditor.length(); i++) {
          lineIndex[i] = row;
        }
      }
    }

    lineCount = row + 1;

    // Second pass: offsets add up along a row; when a character's row is ahead, sum resets, row
    // advances and i-- revisits that character until row catches up.
    row = 0;
    int sum = 0;
    for (int i = 0; i < quoteEditor.length(); i++) {
      if (lineIndex[i] == row) {
        charOffset[i] = sum;
        sum += charWidths[i];
      } else if (row < lineIndex[i]) {
        sum = 0;
        row += 1;
        i--;
      }
    }

    paint.setTypeface(fixedTypeface);
    paint.setTextSize(fixedTextSize);

    // Top offset is a fortieth of the full view width, e.g. 27 px for 1080.
    topOffset = measuredWidth / 40;
    computeSlack(measuredWidth, measureHeight);

    if (slack < 0) {
      fits = false;
    }

    return fits;
  }

  private void createBitmaps(int width, int height) {
    // The screen-sized bitmap is only reallocated when the size changes, recycling the old one
    // first; the three cell bitmaps are rebuilt every time because cellWidth and cellHeight follow
    // the text size.
    if (offscreenBitmap == null || offscreenBitmap.getWidth() != width ||
        offscreenBitmap.getHeight() != height) {
      if (offscreenBitmap != null) {
        offscreenBitmap.recycle();
        offscreenBitmap = null;
      }
      offscreenBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
    }

    activeBitmap = Bitmap.createBitmap(cellWidth, cellHeight, Bitmap.Config.RGB_565);
    Canvas offscreenCanvas = new Canvas(activeBitmap);
    offscreenCanvas.drawColor(ContextCompat.getColor(context, R.color.primary_color));

    // Anti-aliasing is off while plotting single pixels so the dots stay crisp, and is restored at
    // the end.
    paint.setAntiAlias(false);
    paint.setStrokeWidth(0);

    gridBitmap = Bitmap.createBitmap(cellWidth, cellHeight, Bitmap.Config.RGB_565);
    offscreenCanvas = new Canvas(gridBitmap);
    offscreenCanvas.drawColor(backgroundColor);
    paint.setColor(foregroundColor);

    // Plain cells get a dotted border: every second pixel along all four edges.
    for (int i = 0; i < cellWidth; i += 2) {
      offscreenCanvas.drawPoint(i, 0, paint);
      offscreenCanvas.drawPoint(i, cellHeight - 1, paint);
    }

    for (int i = 0; i < cellHeight; i += 2) {
      offscreenCanvas.drawPoint(0, i, paint);
      offscreenCanvas.drawPoint(cellWidth - 1, i, paint);
    }

    selectedBitmap = Bitmap.createBitmap(cellWidth, cellHeight, Bitmap.Config.RGB_565);
    offscreenCanvas = new Canvas(selectedBitmap);
    offscreenCanvas.drawColor(ContextCompat.getColor(context, R.color.puzzle_selected));

    paint.setAntiAlias(true);
  }

  private void computeSlack(int width, int height) {
    // Each row needs a letter line, a cell, padding and, when shown, a frequency line. Example:
    // height 1000, topOffset 27, four rows of 50, 50, 25 and 30 leave 1000 - 27 - 200 - 200 - 100
    // - 120 = 353.
    slack = height - topOffset - (lineHeight * lineCount) - (cellHeight * lineCount) - (padding * lineCount);

    // if "show frequencies" is enabled
    if (showFrequencies) {
      // reduce slack for frequencies as well
      slack -= frequencyHeight * lineCount;
    }

    // if not enough room...
    if (slack < 0) {
      topOffset = width / 40;

      slack = height - topOffset - (lineHeight * lineCount) - (cellHeight * lineCount) - (padding * lineCount);

      // if "show frequencies" is enabled
      if (showFrequencies) {
        // reduce slack for frequencies as well
        slack -= frequencyHeight * lineCount;
      }

      if (slack < 0) {
        topOffset = width / 40;

        slack = height - topOffset - (lineHeight * lineCount) - (cellHeight * lineCount) - (padding * lineCount);

        // if "show frequencies" is enabled
        if (showFrequencies) {
          // reduce slack for frequencies as well
          slack -= frequencyHeight * lineCount;
        }
      }
    }
  }

  private Stopwatch getTimer() {
    // Created lazily so restoring state can set timer values whether or not setQuote has run.
    if (stopwatch != null) {
      return stopwatch;
    }

    stopwatch = new Stopwatch();
    return stopwatch;
  }

  private void relayout(int width, int height) {
    loadTypefaces();
    boolean success = false;

    // Each failed pass shrinks letter and fixed text by one, and frequency text only when the new
    // fixed size is odd, so it shrinks about half as fast: 32 to 31 shrinks it, 31 to 30 does not.
    // The loop ends only when layoutQuote reports a fit.
    while (!success) {
      setupSpacing(width);
      success = layoutQuote(width - (margin * 2), width, height, false);

      if (!success) {
        letterTextSize--;

        fixedTextSize--;
        if (fixedTextSize % 2 > 0) { frequencyTextSize--; }
      }
    }

    // These steps need the final cellWidth and cellHeight from the last layout pass, and the
    // canvas must wrap the new bitmap before redrawAll draws into it.
    computeCellRects();
    createBitmaps(width, height);
    canvas = new Canvas(offscreenBitmap);
    redrawAll();
  }

  private void computeCellRects() {
    for (int i = 0; i < quoteEditor.length(); i++) {
      if (quoteEditor.isLetterAt(i)) {
        // A row's top is topOffset plus one cell, one letter line, padding and, when shown, a
        // frequency line per earlier row.
        int topOffsetVal = topOffset + (lineIndex[i] * cellHeight) + (lineIndex[i] * lineHeight) + (padding * lineIndex[i]);

        if (showFrequencies) {
          topOffsetVal += lineIndex[i] * frequencyHeight;
        }

        // Each letter's rect reaches spacing beyond the cell on both sides, so neighbouring rects
        // overlap by spacing and handleTouch picks the lower index; a word's first and last cells
        // reach a further half spacing outward.
        cellBounds[i].left = (charOffset[i] + margin) - spacing;
        if (i == 0 || !quoteEditor.isLetterAt(i - 1)) {
          cellBounds[i].left -= spacing / 2;
        }

        cellBounds[i].right = charOffset[i] + margin + cellWidth + spacing;
        if (i == quoteEditor.length() - 1 || !quoteEditor.isLetterAt(i + 1)) {
          cellBounds[i].right += spacing / 2;
        }

        // Vertically the rect covers the cell, the cipher line and any frequency line, plus a
        // quarter of padding above and below.
        cellBounds[i].top = (int) (topOffsetVal - (padding * 0.25));
        cellBounds[i].bottom = (int) (topOffsetVal + cellHeight + lineHeight + (showFrequencies ? frequencyHeight : 0) + (padding * 0.25));
      }
    }
  }

  private void redrawAll() {
    if (canvas != null) {
      // The whole offscreen canvas is cleared before every cell is redrawn.
      canvas.drawColor(backgroundColor);
    }

    for (int i = 0; i < quoteEditor.length(); i++) {
      renderCell(i);
    }

    // A puzzle that is already auto-solved keeps the keyboard hidden after any full redraw; the
    // keyboard must be set in that case.
    if (autoSolve) {
      keyboard.setKeyboardVisibility(View.GONE);
    }
  }

  void renderCell(int index) {
    // Before the first layout there is nothing to draw into, so editor callbacks are ignored.
    if (offscreenBitmap == null) {
      return;
    }

    paint.setTypeface(letterTypeface);
    paint.setTextSize(letterTextSize);

    int topOffsetVal = topOffset + (lineIndex[index] * cellHeight) + (lineIndex[index] * lineHeight) + (padding * lineIndex[index]);

    if (showFrequencies) {
      topOffsetVal += lineIndex[index] * frequencyHeight;
    }

    if (quoteEditor.isLetterAt(index)) {
      drawCell(index, topOffsetVal);
    } else {
      drawFixedCell(index, topOffsetVal);
    }

    // invalidate schedules onDraw, which copies the updated bitmap to the screen.
    invalidate();
  }

  // redraws every cell holding the same quote character as the given one
  private void refreshMatchingCells(int index) {
    // selectCell and the select methods call this for both the old and new active cells, so the
    // old group is repainted plain and the new one highlighted.
    char letter = quoteEditor.quoteAt(index);
    for (int i = 0; i < quoteEditor.length(); i++) {
      if (quoteEditor.quoteAt(i) == letter) {
        renderCell(i);
      }
    }
  }

  private void clearEntries() {
    // The keyboard may not be set yet, so its keys are released only when present.
    quoteEditor.clear();
    usedLetters.clear();
    if (keyboard != null) {
      keyboard.releaseAllKeys();
    }
    redrawAll();
  }

  private void replayMoves() {
    // Rebuilds all entries from scratch; a move with a space letter is a deletion, anything else
    // is entered. The keyboard must already be set.
    clearEntries();

    for (PuzzleMove move : moves) {
      int j = move.getIndex();
      char character = move.getLetter();

      if (character == ' ') {
        quoteEditor.delete(j);
      } else {
        usedLetters.add(String.valueOf(character));
        quoteEditor.enter(j, character);
      }
    }

    keyboard.pressKeysByLabel(new ArrayList<>(usedLetters));

    invalidate();
  }

  public void reset() {
    clearEntries();
    moves.clear();
    invalidate();
  }

  boolean handleTouch(MotionEvent evt) {
    // Only a letter cell that is not already active selects; taps on the active cell, on
    // punctuation or between rects return false.
    int x = (int) evt.getX();
    int y = (int) evt.getY();

    for (int i = 0; i < quoteEditor.length(); i++) {
      if (cellBounds[i].contains(x, y) && quoteEditor.getActive() != i && quoteEditor.isLetterAt(i)) {
        App.getSoundManager().play(context, 4);
        selectCell(i);
        return true;
      }
    }

    return false;
  }

  private void selectCell(int index) {
    int oldIndex = quoteEditor.getActive();
    // The old group is repainted only when the selection really changes; the new group is always
    // repainted.
    if (index != oldIndex) {
      quoteEditor.setActive(index);
      refreshMatchingCells(oldIndex);
    }
    refreshMatchingCells(index);
  }

  // Draws a letter cell: its background, the typed letter, the cipher letter and the frequency.
  private void drawCell(int index, int topOffsetVal) {
    // Letters start a sixth of a cell in from its left edge, e.g. 10 px for a 60 px cell.
    int x = charOffset[index] + margin + cellWidth / 6;
    char originalLetter = quoteEditor.getAt(index);

    // Order matters: the word band, then the cell bitmap over it, then the text on top.
    drawWordHighlight(charOffset[index], topOffsetVal);
    drawCellBackground(index, topOffsetVal);

    paint.setStyle(Paint.Style.FILL_AND_STROKE);

    // centers the text placement
    int baseline = (int) ((cellHeight / 2 + topOffsetVal) + Math.abs(paint.ascent() / 2)) + cellHeight;

    // draw the letter, if there is one
    if (originalLetter != ' ') {
      int color = paint.getColor();

      // The typed letter on the active cell takes the background color to contrast with its fill;
      // the previous color is restored for the cipher letter.
      if (index == quoteEditor.getActive() && !autoSolve) {
        paint.setColor(backgroundColor);
      }

      // ascent()/2 centers typed letters vertically
      canvas.drawText("" + originalLetter, x, topOffsetVal + cellHeight / 2 + CanvasUtils.measureAscent(originalLetter, paint) / 2, paint);
      paint.setColor(color);
    }

    // draw cipher letter
    canvas.drawText("" + quoteEditor.cipherAt(index), x, baseline, paint);

    // display the letter frequency, if enabled
    if (showFrequencies) {
      drawFrequency(index, baseline);
    }
  }

  // Draws a cell that holds no letter, such as punctuation.
  private void drawFixedCell(int index, int topOffsetVal) {
    // Bounds come from the quotation string at the same index, so the glyph's ink starts exactly
    // at the computed x after subtracting bounds.left.
    Rect bounds = new Rect();
    paint.setTextAlign(Paint.Align.LEFT);
    paint.getTextBounds(quote.getQuotation(), index, index + 1, bounds);

    // The ascent of '?' sets the vertical position so all non-letter characters share one
    // baseline.
    canvas.drawText("" + quoteEditor.quoteAt(index), (charOffset[index] + margin + (spacing / 2)) - bounds.left, topOffsetVal + cellHeight / 2 + CanvasUtils.measureAscent('?', paint) / 2, paint);
  }

  private void drawWordHighlight(int offset, int topOffsetVal) {
    paint.setTextAlign(Paint.Align.LEFT);
    paint.setColor(ContextCompat.getColor(context, R.color.puzzle_word));
    paint.setStyle(Paint.Style.FILL);

    // Bands of neighbouring letters overlap by spacing, so a word shows as one continuous block; a
    // full-width space leaves a gap of one cell between words.
    this.canvas.drawRect(
        offset + margin - spacing,
        (float) (topOffsetVal - (padding * 0.25)),
        offset + margin + cellWidth + spacing,
        (float) (topOffsetVal + cellHeight + lineHeight + (showFrequencies ? frequencyHeight : 0) + (padding * 0.25)),
        paint
    );
  }

  private void drawCellBackground(int index, int topOffsetVal) {
    paint.setColor(foregroundColor);
    paint.setStyle(Paint.Style.STROKE);

    Bitmap cellBitmap = null;
    // The active cell also reports its top minus margin to the listener, which must be set before
    // that cell is drawn; cells sharing its cipher letter get the selected fill.
    if (!autoSolve) {
      // the cell under the cursor
      if (index == quoteEditor.getActive()) {
        cellBitmap = activeBitmap;
        stateListener.onScrolled(topOffsetVal - margin);
      } else if (quoteEditor.cipherAt(index) == quoteEditor.cipherAt(quoteEditor.getActive())) { // the same cipher letter as the cell under the cursor
        cellBitmap = selectedBitmap;
      } else { // a plain cell
        cellBitmap = gridBitmap;
      }
    } else { // auto-solved: every cell is drawn plain
      cellBitmap = gridBitmap;
    }

    this.canvas.drawBitmap(cellBitmap, charOffset[index] + margin, topOffsetVal, paint);
  }

  // Draws how often the cell's letter occurs in the quote.
  private void drawFrequency(int index, int topOffsetVal) {
    // The y passed in is the cipher baseline, so the count sits one frequency line lower, centred
    // under the cell.
    paint.setTypeface(frequencyTypeface);
    paint.setTextSize(frequencyTextSize);
    paint.setTextAlign(Paint.Align.CENTER);

    canvas.drawText(String.valueOf(quoteEditor.frequencyAt(index)), charOffset[index] + margin + (cellWidth / 2), topOffsetVal + frequencyHeight + spacing / 2, paint);
  }

  // A letter that is no longer entered leaves usedLetters and its key is released.
  void removeLetter(char previousOccupant) {
    // Reached through the editor's render callback when an entry is replaced or deleted; the
    // keyboard must be set.
    usedLetters.remove(String.valueOf(previousOccupant));
    keyboard.releaseKey(previousOccupant);
    invalidate();
  }

  public void autoSolve() {
    // The flag is set first so the redraws triggered by the editor draw every cell plain.
    autoSolve = true;
    quoteEditor.autoSolve();
    keyboard.setKeyboardVisibility(View.GONE);
  }

  public boolean isAutoSolved() {
    return autoSolve;
  }

  public boolean hasNoLetters() {
    return quoteEditor.isEmpty();
  }

  public void pauseTimer() {
    getTimer().pause();
  }

  public void resumeTimer() {
    getTimer().start();
  }

  public void setKeyboard(KeyboardController keyboard) {
    this.keyboard = keyboard;
  }

  public void setOnStateChangedListener(OnStateChangedListener listener) {
    stateListener = listener;
  }

  public void setPuzzleState(PuzzleState puzzleState) {
    this.puzzleState = puzzleState;
  }

  public void undo() {
    // An empty history makes undo a no-op; otherwise the last move is dropped and the rest
    // replayed onto a cleared editor.
    if (moves.isEmpty()) {
      return;
    }

    moves.remove(moves.size() - 1);

    App.getSoundManager().play(context, 2);

    replayMoves();
  }

  @Override public void onDraw(Canvas canvas) {
    // Exceptions from the copy are printed, not propagated.
    try {
      canvas.drawBitmap(offscreenBitmap, 0.0f, 0.0f, paint);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    try {
      int width = MeasureSpec.getSize(widthMeasureSpec);
      int height;

      // Height ignores the measure spec and comes from the zoom, e.g. a default of 800 px at scale
      // 1.5 gives 1200.
      height = (int) (defaultSize * scale);

      // Layout is redone only for a new quote, a new width or a new zoom height; needsMeasure is
      // cleared only after this succeeds.
      if (needsMeasure || width != lastWidth || height != lastHeight) {
        relayout(width, height);
        lastWidth = width;
        lastHeight = height;
      }

      setMeasuredDimension(width, height);
      needsMeasure = false;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void selectNext() {
    int oldActive = quoteEditor.getActive();

    // Nothing happens on the last index; the editor is told the candidate index and both the new
    // and old groups are repainted.
    if (oldActive < quoteEditor.length() - 1) {
      int newActive = oldActive + 1;
      quoteEditor.setNextActive(newActive);
      refreshMatchingCells(newActive);

      refreshMatchingCells(oldActive);
    }
  }

  public void selectPrevious() {
    int oldActive = quoteEditor.getActive();

    if (oldActive > 0) {
      int newActive = oldActive - 1;
      quoteEditor.setPreviousActive(newActive);
      refreshMatchingCells(newActive);

      refreshMatchingCells(oldActive);
    }
  }

  public void deleteLetter() {
    App.getSoundManager().play(context, 0);

    // The deletion is recorded as a space move before it is applied, which is how replayMoves
    // recognises it.
    PuzzleMove m = new PuzzleMove(
        quoteEditor.getActive(),
        ' '
    );

    moves.add(m);
    quoteEditor.delete(quoteEditor.getActive());
  }

  public void typeLetter(char letter) {
    enterLetter(quoteEditor.getActive(), letter, true);
  }

  public void hint() {
    int indexOfHint = quoteEditor.getActive();
    hintCount++;

    // Starting at the active cell, cells already holding the right letter are skipped, using
    // nextChar once the puzzle is full and nextEmpty before that; the found cell then gets its
    // right letter like a typed one.
    while (quoteEditor.getAt(indexOfHint) == quoteEditor.quoteAt(indexOfHint)) {
      if (quoteEditor.isFull()) {
        indexOfHint = quoteEditor.nextChar(indexOfHint);
      } else {
        indexOfHint = quoteEditor.nextEmpty(indexOfHint);
      }
    }

    enterLetter(indexOfHint, quoteEditor.quoteAt(indexOfHint), true);
  }

  private void enterLetter(int index, char letter, boolean saveMove) {
    int soundId;

    // A full grid either finishes the puzzle or shows the not-correct toast; the sound plays only
    // for saved moves.
    quoteEditor.enter(index, letter);
    if (quoteEditor.isFull()) {
      if (quoteEditor.isCorrect()) {
        // won!
        soundId = 6;
        finishPuzzle();
      } else {
        soundId = 3;
        showNotCorrectToast();
      }
    } else {
      soundId = 1;
    }

    if (saveMove) {
      App.getSoundManager().play(context, soundId);
    }

    // The move is stored only while the puzzle is still wrong, so the winning entry is not added
    // to the history.
    if (saveMove && !quoteEditor.isCorrect()) {
      moves.add(new PuzzleMove(
          index,
          letter)
      );
    }

    usedLetters.add(String.valueOf(letter));
    keyboard.pressKeysByLabel(new ArrayList<>(usedLetters));
    invalidate();
  }

  private void finishPuzzle() {
    long duration = getTimer().stop();
    // Milliseconds are rounded to the nearest second: 61499 gives 61 and 61500 gives 62.
    int solveTime = (int) (duration + 500) / 1000;
    puzzleState.setSecondsTaken(solveTime);

    puzzleState.setHintCount(hintCount);

    stateListener.onSolved(solveTime, hintCount);
  }

  @SuppressLint("ShowToast")
  private void showNotCorrectToast() {
    // The toast is built once and reused on every wrong full grid.
    if (toast == null) {
      toast = Toast.makeText(getContext(), R.string.not_correct, Toast.LENGTH_SHORT);
      toast.setGravity(Gravity.CENTER, 0, 0);
    }
    toast.show();
  }

  private void restartTimer() {
    getTimer().reset();
    if (keyboard != null) {
      keyboard.releaseAllKeys();
    }
  }

  @Override protected void onRestoreInstanceState(Parcelable state) {
    // Reads the keys written by onSaveInstanceState; moves come back from JSON through a Gson type
    // token, then the puzzle is re-solved or the moves replayed, which needs the editor and
    // keyboard already set. The wrapped parent state is unpacked before being passed on.
    if (state instanceof Bundle) {
      Bundle bundle = (Bundle) state;
      Gson gson = new Gson();

      state = bundle.getParcelable("superState");
      getTimer().setStartTime(bundle.getLong("timer_start"));
      getTimer().setElapsed(bundle.getLong("timer_cached"));

      hintCount = bundle.getInt("hint");
      moves = gson.fromJson(
          bundle.getString("moves"),
          new com.google.gson.reflect.TypeToken<ArrayList<PuzzleMove>>() {
          }.getType());

      autoSolve = bundle.getBoolean("autosolve");
      if (autoSolve) {
        autoSolve();
      } else {
        replayMoves();
      }
    }
    super.onRestoreInstanceState(state);
  }

  @Override protected Parcelable onSaveInstanceState() {
    // Keys here must match those read in onRestoreInstanceState; moves are stored as a JSON
    // string.
    Bundle bundle = new Bundle();
    Gson gson = new Gson();

    bundle.putParcelable("superState", super.onSaveInstanceState());
    bundle.putLong("timer_start", stopwatch.getStartTime());
    bundle.putLong("timer_cached", stopwatch.getElapsed());

    bundle.putInt("hint", hintCount);
    bundle.putString("moves", gson.toJson(moves));
    bundle.putBoolean("autosolve", autoSolve);

    return bundle;
  }

  public void setShowFrequencies(boolean showFrequencies) {
    // Frequency lines change every row's height, so an existing layout is redone at the current
    // size; before the first layout the next onMeasure handles it.
    if (showFrequencies == this.showFrequencies) return;

    this.showFrequencies = showFrequencies;
    if (offscreenBitmap != null) {
      relayout(getWidth(), getHeight());
      invalidate();
    }
  }

  @Override
  public void onScale(float scaleBegin, float scaleEnd) {
    // Each pinch callback steps the zoom by 0.1 toward the pinch direction, then clamps: 2.95 plus
    // 0.1 becomes 3.0. requestLayout then makes onMeasure apply the new height.
    if (scaleBegin < scaleEnd) {
      scale = (float) (scale + 0.1);
    } else {
      scale = (float) (scale - 0.1);
    }

    if (scale > 3.0f) {
      scale = 3.0f;
    }

    if (scale < 0.5f) {
      scale = 0.5f;
    }

    PuzzlePreferences.setPuzzleZoom(getContext(), scale);

    this.requestLayout();
  }

  /**
   * onScrolled receives the active cell's top minus the margin; onSolved receives the rounded
   * solve time in seconds and the hint count.
   */
  public interface OnStateChangedListener {
    void onScrolled(int topOffset);

    void onSolved(int solveTimeSeconds, int hintsUsed);
  }

}
