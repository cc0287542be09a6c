/*
 * A TextView that renders HTML text and turns each anchor into a clickable span that calls the
 * OnLinkClickListener with the tapped view. The href is dropped, so the listener learns only that
 * some link in this view was tapped.
 */
package com.ixvovel.jssy.customview;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/** A TextView whose HTML anchors are shown as links that call an OnLinkClickListener. */
public class LinkView extends TextView {

	public interface OnLinkClickListener {
		void onLinkClick(View v);
	}

	private OnLinkClickListener mListener;

	public LinkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLinkClickListener(OnLinkClickListener l) {
		mListener = l;
	}

	/** Shows text, whose &lt;a&gt; parts become clickable links. */
	public void setLinkText(String text) {
		SpannableStringBuilder sb = new SpannableStringBuilder(Html.fromHtml(text));
		for (URLSpan span : sb.getSpans(0, sb.length(), URLSpan.class)) {
			int start = sb.getSpanStart(span), end = sb.getSpanEnd(span);
			// The URLSpan is removed so that a tap does not also open its address.
			sb.removeSpan(span);
			sb.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					// mListener is not checked for null, so it must be set before a link can be
					// tapped.
					mListener.onLinkClick(widget);
				}
			}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(sb);
		// LinkMovementMethod routes taps on the text to the clickable spans.
		setMovementMethod(LinkMovementMethod.getInstance());
	}
}
