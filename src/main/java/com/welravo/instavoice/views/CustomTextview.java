/*
 * Recovers when measuring styled text throws IndexOutOfBoundsException. onMeasure catches the
 * exception. For Spanned text it copies the text into a builder and pads spans with spaces one
 * span at a time, re-measuring after each, and stops at the first success. It then tries to remove
 * each added space again, keeping only those whose removal makes measuring fail. If spacing never
 * works, or the text is not Spanned, the text is replaced by its plain string without spans. Every
 * attempt goes through applyText, which changes the shown text before measuring.
 */
package com.welravo.instavoice.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;

import com.welravo.instavoice.contacts.Engine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CustomTextview extends AppCompatTextView {
	public CustomTextview(Context context) {
		super(context);
	}

	public CustomTextview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomTextview(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Chooses the recovery path after a failed measure. Styled text gets the space-insertion
	 * attempt on a builder copy, so its spans survive the edits; anything else is measured as a
	 * plain string.
	 */
	private void fixOnMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		boolean debugLog = Engine.debugLog;
		CharSequence text = getText();
		if (debugLog) {
			Engine.getInstance().getLogger().debug("CustomTextview:: fixOnMeasure::entry ::text: " + text);
		}
		if (text instanceof Spanned) {
			fixSpannedWithSpaces(new SpannableStringBuilder(text), widthMeasureSpec, heightMeasureSpec);
		} else {
			if (Engine.debugLog) {
				Engine.getInstance().getLogger().debug("CustomTextview:: fixOnMeasure::The text isn't a Spanned. call fallbackToString");
			}
			fallbackToString(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Undoes the spaces added by addSpacesAroundSpansUntilFixed one at a time, re-measuring after
	 * each removal. A removal that makes measuring throw again is reverted by reinserting the
	 * space at the same index. Spaces after spans go first, then spaces before spans.
	 */
	private void removeUnneededSpaces(int widthMeasureSpec, int heightMeasureSpec, SpannableStringBuilder sb, FixResult fixResult) {
		boolean needReset = true;
		Iterator<Object> it = fixResult.spacedAfter.iterator();
		while (it.hasNext()) {
			Object span = it.next();
			int spanEnd = sb.getSpanEnd(span);
			// The recorded after-space sits right at the span's current end, so deleting [end,
			// end+1) removes exactly that one character.
			sb.delete(spanEnd, spanEnd + 1);
			try {
				applyText(sb, widthMeasureSpec, heightMeasureSpec);
			} catch (IndexOutOfBoundsException e) {
				if (Engine.debugLog) {
					Engine.getInstance().getLogger().debug("CustomTextview::removeUnneededSpaces::exception1: ignored: " + e);
				}
				sb.insert(spanEnd, " ");
			}
		}

		Iterator<Object> it2 = fixResult.spacedBefore.iterator();
		while (it2.hasNext()) {
			Object span2 = it2.next();
			int spanStart = sb.getSpanStart(span2);
			// The before-space sits just ahead of the span start; for a span starting at 5, the
			// character at index 4 is deleted.
			sb.delete(spanStart - 1, spanStart);
			try {
				applyText(sb, widthMeasureSpec, heightMeasureSpec);
				needReset = false;
			} catch (IndexOutOfBoundsException e2) {
				if (Engine.debugLog) {
					Engine.getInstance().getLogger().debug("CustomTextview::removeUnneededSpaces::exception2: ignored: " + e2);
				}
				int i = spanStart - 1;
				sb.insert(i, " ");
				needReset = true;
			}

		}
		if (Engine.debugLog) {
			Engine.getInstance().getLogger().debug("CustomTextview::removeUnneededSpaces::needReset::  " + needReset);
		}
		// applyText sets the text before measuring, so a failed trial leaves the view showing the
		// trial string; setText(sb) puts the final builder back. needReset starts true, so when no
		// before-spaces were recorded the builder is always set here.
		if (needReset) {
			setText(sb);
		}
	}

	private void fixSpannedWithSpaces(SpannableStringBuilder sb, int widthMeasureSpec, int heightMeasureSpec) {
		if (Engine.debugLog) {
			Engine.getInstance().getLogger().debug("CustomTextview:: fixSpannedWithSpaces::entry");
		}
		long t0 = System.currentTimeMillis();
		FixResult fixResult = addSpacesAroundSpansUntilFixed(sb, widthMeasureSpec, heightMeasureSpec);
		// A measure succeeded, so try stripping spaces that turned out not to be needed; otherwise
		// the spans are given up.
		if (fixResult.applied) {
			if (Engine.debugLog) {
				Engine.getInstance().getLogger().debug("CustomTextview:: fixSpannedWithSpaces:: remove remove unneeded spaces");
			}
			removeUnneededSpaces(widthMeasureSpec, heightMeasureSpec, sb, fixResult);
		} else {
			fallbackToString(widthMeasureSpec, heightMeasureSpec);
		}
		if (Engine.debugLog) {
			long diff = System.currentTimeMillis() - t0;
			Engine.getInstance().getLogger().debug("CustomTextview:: fixSpannedWithSpaces::fixSpannedWithSpaces() duration in ms: " + diff);
		}
	}

	/**
	 * Sets the text and measures it again with both measure specs.
	 */
	private void applyText(CharSequence text, int widthMeasureSpec, int heightMeasureSpec) {
		// The text is replaced before measuring, so if super.onMeasure throws, the view keeps this
		// trial text and the caller decides what to restore.
		setText(text);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Outcome of the space-insertion pass. applied tells whether a measure finally succeeded, and
	 * the lists name the spans that got a space before or after them. The lists are null when not
	 * applied, and they are only read after a success.
	 */
	private static class FixResult {
		public final boolean applied;
		public final List<Object> spacedAfter;
		public final List<Object> spacedBefore;

		private FixResult(boolean applied, List<Object> spacedBefore, List<Object> spacedAfter) {
			this.applied = applied;
			this.spacedBefore = spacedBefore;
			this.spacedAfter = spacedAfter;
		}

		public static FixResult unfixed() {
			return new FixResult(false, null, null);
		}

		public static FixResult fixed(List<Object> spacedBefore, List<Object> spacedAfter) {
			return new FixResult(true, spacedBefore, spacedAfter);
		}
	}

	/**
	 * Walks every span in order and pads it with spaces, trying a full measure after each span.
	 * The spaces accumulate, so the trial for the third span also carries the spaces added for the
	 * first two. Returns at the first measure that does not throw.
	 */
	private FixResult addSpacesAroundSpansUntilFixed(SpannableStringBuilder sb, int widthMeasureSpec, int heightMeasureSpec) {
		if (Engine.debugLog) {
			Engine.getInstance().getLogger().debug("CustomTextview:: addSpacesAroundSpansUntilFixed::entry");
		}
		Object[] spans = sb.getSpans(0, sb.length(), Object.class);
		List<Object> spacedBefore = new ArrayList<>(spans.length);
		List<Object> spacedAfter = new ArrayList<>(spans.length);
		for (Object span : spans) {
			int start = sb.getSpanStart(span);
			if (needsSpaceAt(sb, start - 1)) {
				sb.insert(start, " ");
				spacedBefore.add(span);
			}
			// The end is read after the possible insertion at the start, so it already reflects
			// the shift. For a span over 2..4 in "abcdef", a space goes in at 2, the span then
			// ends at 5, and 'e' there triggers a second space.
			int end = sb.getSpanEnd(span);
			if (needsSpaceAt(sb, end)) {
				sb.insert(end, " ");
				spacedAfter.add(span);
			}
			try {
				applyText(sb, widthMeasureSpec, heightMeasureSpec);
				boolean debugLog = Engine.debugLog;
				if (debugLog) {
					Engine.getInstance().getLogger().debug("CustomTextview:: addSpacesAroundSpansUntilFixed:: issue has been fixed");
				}
				return FixResult.fixed(spacedBefore, spacedAfter);
			} catch (IndexOutOfBoundsException e) {
				if (Engine.debugLog) {
					Engine.getInstance().getLogger().error("CustomTextview:: addSpacesAroundSpansUntilFixed::IndexOutOfBoundsException" + "::notFixed " + e);
				}
			}
		}
		if (Engine.debugLog) {
			Engine.getInstance().getLogger().debug("CustomTextview:: addSpacesAroundSpansUntilFixed::Could not fix the Spanned by adding spaces around spans");
		}
		return FixResult.unfixed();
	}

	/**
	 * True only for an in-range index holding a non-space character, so nothing is added at the
	 * text's edges or next to an existing space.
	 */
	private boolean needsSpaceAt(CharSequence sb, int i) {
		return i >= 0 && i < sb.length() && sb.charAt(i) != ' ';
	}

	/**
	 * Last resort: measures the plain string, which drops all spans. An exception from this
	 * measure is caught neither here nor in onMeasure.
	 */
	private void fallbackToString(int widthMeasureSpec, int heightMeasureSpec) {
		if (Engine.debugLog) {
			Engine.getInstance().getLogger().debug("CustomTextview::fallbackToString::Fallback to unspanned text");
		}
		applyText(getText().toString(), widthMeasureSpec, heightMeasureSpec);
	}


	/**
	 * A successful super.onMeasure inside applyText records the measured size, so the recovery
	 * path needs no setMeasuredDimension call of its own.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} catch (IndexOutOfBoundsException e) {
			// Measuring spanned text can fail; retry with spaces around spans or plain text
			if (Engine.debugLog) {
				Engine.getInstance().getLogger().error("CustomTextview:: onMeasure::IndexOutOfBoundsException:: " + e);
			}
			fixOnMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
