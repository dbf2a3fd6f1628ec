/*
 * Custom View that breaks its text into lines of words during onMeasure and draws those stored
 * lines in onDraw, so drawing relies on a measure pass at the current width. Setters that change
 * how text is measured request layout as well as a redraw, while alignment and colour only redraw.
 */
package cn.prironor.app.justifiedText;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws text wrapped at word boundaries, stretching the gaps between words so every line but a
 * paragraph's last fills the width. Align.RIGHT is meant for right-to-left text: a line's first
 * word is drawn at the right and a paragraph's last line sits at the right edge.
 */
public class JustifiedTextView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private Paint.Align alignment = Paint.Align.LEFT;
    private int lineSpacing;
    /**
     * Filled by breakLines alongside stretch: entry i of each describes line i.
     */
    private final List<List<String>> lines = new ArrayList<>();
    // false for a paragraph's last line, which keeps normal word gaps
    private final List<Boolean> stretch = new ArrayList<>();

    public JustifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    public void setAlignment(Paint.Align alignment) {
        this.alignment = alignment;
        invalidate();
    }

    // Extra pixels between lines.
    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
        requestLayout();
        invalidate();
    }

    public void setTypeFace(Typeface typeface) {
        paint.setTypeface(typeface);
        requestLayout();
        invalidate();
    }

    public void setTextSize(int unit, float size) {
        paint.setTextSize(TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    private void breakLines(int maxWidth) {
        lines.clear();
        stretch.clear();
        float space = paint.measureText(" ");
        // Each newline starts a paragraph, and a blank one yields an empty line; trailing newlines
        // vanish because String.split drops trailing empty strings, so "a\n\nb\n" gives three
        // lines.
        for (String paragraph : text.split("\n")) {
            List<String> line = new ArrayList<>();
            float width = 0;
            for (String word : paragraph.trim().split("\\s+")) {
                if (word.isEmpty()) {
                    continue;
                }
                float wordWidth = paint.measureText(word);
                // Greedy fill: a word starts a new line only when the current line is not empty,
                // so a word wider than maxWidth still gets a line of its own.
                if (!line.isEmpty() && width + space + wordWidth > maxWidth) {
                    lines.add(line);
                    stretch.add(true);
                    line = new ArrayList<>();
                }
                width = line.isEmpty() ? wordWidth : width + space + wordWidth;
                line.add(word);
            }
            lines.add(line);
            stretch.add(false);
        }
    }

    private float lineHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        breakLines(width - getPaddingLeft() - getPaddingRight());
        int n = lines.size();
        // n lines have n - 1 gaps between them: 3 lines of 20 px with 4 px spacing give 68 px,
        // plus padding.
        int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(n * lineHeight() + Math.max(0, n - 1) * lineSpacing);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float space = paint.measureText(" ");
        // ascent is negative, so subtracting it puts the first baseline one ascent below the top
        // padding.
        float y = getPaddingTop() - paint.getFontMetrics().ascent;
        paint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < lines.size(); i++) {
            List<String> words = lines.get(i);
            int n = words.size();
            float wordsWidth = 0;
            for (String word : words) {
                wordsWidth += paint.measureText(word);
            }
            // Stretched lines share out the leftover width: a 300 px line with 240 px of words in
            // 4 words gets 20 px gaps; n > 1 avoids dividing by zero for a single word.
            float gap = stretch.get(i) && n > 1 ? (width - wordsWidth) / (n - 1) : space;
            float lineWidth = wordsWidth + gap * Math.max(0, n - 1);
            // A stretched line's lineWidth equals the width (240 + 3 × 20 = 300), so alignment
            // only moves unstretched lines.
            float x = getPaddingLeft() + (alignment == Paint.Align.LEFT ? 0
                    : alignment == Paint.Align.RIGHT ? width - lineWidth : (width - lineWidth) / 2);
            for (int j = 0; j < n; j++) {
                // For RIGHT the words are taken last-first from the left edge, which puts the
                // line's first word at the right.
                String word = words.get(alignment == Paint.Align.RIGHT ? n - 1 - j : j);
                canvas.drawText(word, x, y, paint);
                x += paint.measureText(word) + gap;
            }
            y += lineHeight() + lineSpacing;
        }
    }
}
