/*
 * Draws the text line by line from the view's Layout and stretches every line except the last of a
 * paragraph to the content width. onDraw trims trailing whitespace from each line, then either
 * draws it at the layout's left offset or hands it to drawJustified. drawJustified splits the
 * spare width between words, or between code points when the line has no space after its first
 * character. Without a layout, normal TextView drawing is used.
 */
package cn.dradaria.weather.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose lines fill the full width: the spare room of each line is spread over the
 * spaces between its words, or between its characters when it has no spaces (Chinese text). The
 * last line of each paragraph keeps its natural width.
 */
public class JustifyTextView extends TextView {

    public JustifyTextView(Context context) {
        super(context);
    }

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JustifyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout == null) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        // super.onDraw is skipped, so the current state color and drawable state are put on the
        // paint here.
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        String text = getText().toString();
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();

        canvas.save();
        // Moves the canvas past the padding into the text area, so drawJustified's x positions
        // start at 0.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        int lineCount = layout.getLineCount();
        for (int i = 0; i < lineCount; i++) {
            int start = layout.getLineStart(i);
            int end = Math.min(layout.getLineEnd(i), text.length());
            String line = text.substring(start, end);
            float baseline = layout.getLineBaseline(i);
            // Tested before stripEnd, which would remove the newline.
            boolean paragraphEnd = i == lineCount - 1 || line.endsWith("\n");
            line = stripEnd(line);
            // A single character has no gap to widen.
            if (paragraphEnd || line.length() < 2) {
                canvas.drawText(line, layout.getLineLeft(i), baseline, paint);
            } else {
                drawJustified(canvas, line, baseline, width, paint);
            }
        }
        canvas.restore();
    }

    private static String stripEnd(String line) {
        int end = line.length();
        while (end > 0 && Character.isWhitespace(line.charAt(end - 1))) {
            end--;
        }
        return line.substring(0, end);
    }

    private void drawJustified(Canvas canvas, String line, float baseline, int width, TextPaint paint) {
        // Example: width 300 and text width 260 give spare 40; with three words, each gap is one
        // space width plus 20.
        float spare = width - paint.measureText(line);
        if (spare <= 0) {
            canvas.drawText(line, 0, baseline, paint);
            return;
        }
        if (line.indexOf(' ') > 0) {
            // Consecutive spaces give empty words, and each one still takes a gap.
            String[] words = line.split(" ");
            float gap = spare / (words.length - 1) + paint.measureText(" ");
            float x = 0;
            for (String word : words) {
                canvas.drawText(word, x, baseline, paint);
                x += paint.measureText(word) + gap;
            }
            return;
        }
        // Counting code points keeps a surrogate pair as one character; five characters with spare
        // 40 give a gap of 10.
        int count = line.codePointCount(0, line.length());
        if (count < 2) {
            canvas.drawText(line, 0, baseline, paint);
            return;
        }
        float gap = spare / (count - 1);
        float x = 0;
        for (int i = 0; i < line.length(); ) {
            int next = line.offsetByCodePoints(i, 1);
            String c = line.substring(i, next);
            canvas.drawText(c, x, baseline, paint);
            x += paint.measureText(c) + gap;
            i = next;
        }
    }
}
