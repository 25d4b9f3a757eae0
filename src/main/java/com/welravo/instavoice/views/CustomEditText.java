/*
 * Keeps an EditText usable when measuring its spanned text throws IndexOutOfBoundsException. On
 * such a throw, onMeasure works on a copy of the text and adds spaces before and after spans, one
 * span at a time, re-setting and re-measuring after each until a measure succeeds. It then tries
 * to remove each added space again, putting back any whose removal makes measuring throw. If no
 * spacing helps, the text becomes a plain string and its spans are dropped. Pasting runs emoticon
 * image-span conversion on the result.
 */
package com.welravo.instavoice.views;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.utility.EmoticonManager;

import java.util.ArrayList;
import java.util.List;

public class CustomEditText extends EditText {

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The SpannableStringBuilder copy lets spaces be inserted and removed without touching the
     * current Editable until setText.
     */
    private void fixOnMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        Editable text = getText();

        if (Engine.debugLog) {
            Engine.getInstance().getLogger().debug("CustomEditText:: fixOnMeasure::entry ::text: " + text);
        }

        if (text instanceof Spanned) {
            fixSpannedWithSpaces(new SpannableStringBuilder(text), widthMeasureSpec, heightMeasureSpec);
        } else {
            if (Engine.debugLog) {
                Engine.getInstance().getLogger().debug("CustomEditText:: fixOnMeasure::The text isn't a Spanned. call fallbackToString");
            }
            fallbackToString(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * End spaces are tried first, then start spaces; each removal is measured and undone if it
     * throws. needReset starts true so the text is set again when there were no start spaces or
     * the last removal failed, which leaves the widget holding the builder's restored contents.
     */
    private void removeUnneededSpaces(int widthMeasureSpec, int heightMeasureSpec, SpannableStringBuilder ssb, SpanSpacingResult spanSpacingResult) {

        for (Object spannable : spanSpacingResult.spanEndSpaces) {
            // Span positions in the builder follow earlier deletions, so the space after each span
            // is found again at its current end.
            int spanEnd = ssb.getSpanEnd(spannable);
            ssb.delete(spanEnd, spanEnd + 1);

            try {
                setTextSafely(ssb, widthMeasureSpec, heightMeasureSpec);

            } catch (IndexOutOfBoundsException e) {

                if (Engine.debugLog) {
                    Engine.getInstance().getLogger().debug("CustomEditText::removeUnneededSpaces::exception1: ignored: " + e);
                }
                ssb.insert(spanEnd, " ");
            }
        }

        boolean needReset = true;

        for (Object spannable : spanSpacingResult.spanStartSpaces) {
            int spanStart = ssb.getSpanStart(spannable);
            // The added start space sits just before the span, at spanStart − 1.
            ssb.delete(spanStart - 1, spanStart);

            try {
                setTextSafely(ssb, widthMeasureSpec, heightMeasureSpec);
                needReset = false;
            } catch (IndexOutOfBoundsException e) {
                if (Engine.debugLog) {
                    Engine.getInstance().getLogger().debug("CustomEditText::removeUnneededSpaces::exception2: ignored: " + e);
                }

                ssb.insert(spanStart - 1, " ");
                needReset = true;
            }
        }

        if (Engine.debugLog) {
            Engine.getInstance().getLogger().debug("CustomEditText::removeUnneededSpaces::needReset::  " + needReset);
        }

        if (needReset) {
            setText(ssb);
        }
    }


    /**
     * Falls back to plain text only when adding spaces never gives a successful measure.
     */
    private void fixSpannedWithSpaces(SpannableStringBuilder ssb, int widthMeasureSpec, int heightMeasureSpec) {

        if (Engine.debugLog) {
            Engine.getInstance().getLogger().debug("CustomEditText:: fixSpannedWithSpaces::entry");
        }

        long startMs = System.currentTimeMillis();

        SpanSpacingResult spacingResult = addSpacesAroundSpansUntilFixed(ssb, widthMeasureSpec, heightMeasureSpec);

        if (spacingResult.fixed) {

            if (Engine.debugLog) {
                Engine.getInstance().getLogger().debug("CustomEditText:: fixSpannedWithSpaces:: remove remove unneeded spaces");
            }

            // the issue was fixed, now do the opposite and remove all the unneeded spaces
            removeUnneededSpaces(widthMeasureSpec, heightMeasureSpec, ssb, spacingResult);

        } else {

            // we could not fix it, fall back to plain text
            fallbackToString(widthMeasureSpec, heightMeasureSpec);

        }

        if (Engine.debugLog) {
            long endMs = System.currentTimeMillis();
            long duration = endMs - startMs;
            Engine.getInstance().getLogger().debug("CustomEditText:: fixSpannedWithSpaces::fixSpannedWithSpaces() duration in ms: " + duration);
        }
    }


    /**
     * Sets the text and measures with the given specs. Callers rely on IndexOutOfBoundsException
     * from the measure escaping to them.
     */
    private void setTextSafely(CharSequence text, int widthMeasureSpec, int heightMeasureSpec) {
        setText(text);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Out-of-range indexes count as "no gap needed", so a span at the very start or end of the
     * text gets no space on that side.
     */
    private boolean isNotSpaceAt(CharSequence s, int index) {
        return index >= 0 && index < s.length() && s.charAt(index) != ' ';
    }

    /**
     * Spans are processed in the order getSpans returns them, and each one changes the builder
     * cumulatively. The method returns after the first successful measure, so later spans stay
     * untouched. A span with non-space characters on both sides gets two spaces and is recorded in
     * both lists.
     */
    private SpanSpacingResult addSpacesAroundSpansUntilFixed(SpannableStringBuilder ssb, int widthMeasureSpec, int heightMeasureSpec) {

        if (Engine.debugLog) {
            Engine.getInstance().getLogger().debug("CustomEditText:: addSpacesAroundSpansUntilFixed::entry");
        }
        Object[] spannables = ssb.getSpans(0, ssb.length(), Object.class);

        List<Object> spanStartSpaces = new ArrayList<>(spannables.length);
        List<Object> spanEndSpaces = new ArrayList<>(spannables.length);

        for (Object spannable : spannables) {
            int spanStart = ssb.getSpanStart(spannable);
            int indexOfPrevSpace = spanStart - 1;
            if (isNotSpaceAt(ssb, indexOfPrevSpace)) {
                ssb.insert(spanStart, " ");
                spanStartSpaces.add(spannable);
            }

            // Read after the start insertion, because that insertion may have shifted the span.
            int spanEnd = ssb.getSpanEnd(spannable);
            int indexOfNextSpace = spanEnd;
            if (isNotSpaceAt(ssb, indexOfNextSpace)) {
                ssb.insert(spanEnd, " ");
                spanEndSpaces.add(spannable);
            }

            try {
                setTextSafely(ssb, widthMeasureSpec, heightMeasureSpec);
                if (Engine.debugLog) {
                    Engine.getInstance().getLogger().debug("CustomEditText:: addSpacesAroundSpansUntilFixed:: issue has been fixed");
                }
                return SpanSpacingResult.fixedWith(spanStartSpaces, spanEndSpaces);
            } catch (IndexOutOfBoundsException e) {
                // could not fix the issue - continue to fix the other spans
                if (Engine.debugLog) {
                    Engine.getInstance().getLogger().warn("CustomEditText:: addSpacesAroundSpansUntilFixed::IndexOutOfBoundsException::notFixed " + e);
                }
            }
        }

        if (Engine.debugLog) {
            Engine.getInstance().getLogger().debug("CustomEditText:: addSpacesAroundSpansUntilFixed::Could not fix the Spanned by adding spaces around spans");
        }

        return SpanSpacingResult.notFixed();
    }

    /**
     * toString drops every span; an exception from this measure is not caught here.
     */
    private void fallbackToString(int widthMeasureSpec, int heightMeasureSpec) {

        if (Engine.debugLog) {
            Engine.getInstance().getLogger().debug("CustomEditText::fallbackToString::Fallback to unspanned text");
        }
        setTextSafely(getText().toString(), widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure pass that threw is not retried here; the fix measures again after each text change.
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (IndexOutOfBoundsException e) {
            if (Engine.debugLog) {
                Engine.getInstance().getLogger().warn("CustomEditText:: onMeasure::IndexOutOfBoundsException:: " + e);
            }
            // The exception is swallowed, and the fix methods set the measured dimensions through
            // their own super.onMeasure calls.
            fixOnMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The base paste runs first, so the pasted characters are already in getText when image
        // spans are added.
        boolean result = super.onTextContextMenuItem(id);

        switch (id) {

            case android.R.id.paste: {
                if (Engine.debugLog) {
                    Engine.getInstance().getLogger().debug("CustomEditText::onTextContextMenuItem::paste");
                }
                EmoticonManager.instance.addImageSpans(this.getText(), this.getContext());
                break;
            }

            default:
                break;
        }

        return result;
    }

    /**
     * notFixed carries null lists; they are read only when fixed is true.
     */
    private static class SpanSpacingResult {

        public final boolean fixed;
        public final List<Object> spanStartSpaces;
        public final List<Object> spanEndSpaces;

        private SpanSpacingResult(boolean fixed, List<Object> spanStartSpaces, List<Object> spanEndSpaces) {
            this.fixed = fixed;
            this.spanStartSpaces = spanStartSpaces;
            this.spanEndSpaces = spanEndSpaces;
        }

        public static SpanSpacingResult notFixed() {
            return new SpanSpacingResult(false,null,  null);
        }

        public static SpanSpacingResult fixedWith(List<Object> spanStartSpaces, List<Object> spanEndSpaces) {
            return new SpanSpacingResult(true, spanStartSpaces, spanEndSpaces);
        }

    }
}
