/*
 * Builds a dialog with no title whose window is a vertical stack: the caller's view above one
 * horizontal row of at most two buttons. Builder only stores the view, the labels and the
 * listeners, and create assembles the layout from them, so every setter must be called before
 * create. Each button calls its listener with the dialog and BUTTON_NEGATIVE or BUTTON_POSITIVE.
 */
package com.pelvolix.ksbmerchant.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 自定义对话框: the given view above a row of its buttons
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private View contentView;
		private String positiveButtonText, negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// A window feature has to be requested before content is set, so this call must stay
			// ahead of setContentView below.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			// A content view must have been set before create, because it is added as the first
			// child of the stack.
			layout.addView(contentView);
			LinearLayout buttons = new LinearLayout(context);
			// The negative button is added before the positive one, so it comes first in the row.
			addButton(dialog, buttons, negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			addButton(dialog, buttons, positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			layout.addView(buttons);
			dialog.setContentView(layout);
			return dialog;
		}

		private void addButton(final CustomDialog dialog, LinearLayout buttons, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A null label skips that button, so a builder given neither label shows an empty row.
			if (text == null) {
				return;
			}
			Button button = new Button(context);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click does not close the dialog itself; the listener has to dismiss it
					// if that is wanted.
					listener.onClick(dialog, which);
				}
			});
			// A width of 0 with weight 1 shares the row evenly: a single button fills it, and two
			// buttons take half each.
			buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
