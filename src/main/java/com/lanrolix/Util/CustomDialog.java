/*
 * Builds popup dialogs from an inflated layout with a title, up to three buttons and one body.
 * Builder collects text, listeners and content views through chained setters, and create inflates
 * the layout, fills or hides each part and returns the dialog. The inflated view is kept in the
 * static dialogView, which getButton reads, so getButton returns buttons of the most recently
 * created dialog, whichever instance it is called on.
 */
package com.lanrolix.Util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanrolix.R;
import com.lanrolix.StaticObj;

public class CustomDialog extends Dialog {

	private static View     dialogView;

	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Maps the DialogInterface button constants to the layout's button ids; any other value
	 * returns null.
	 */
	public Button getButton(int nId) {

		switch(nId) {
		case DialogInterface.BUTTON_POSITIVE:
			return (Button)dialogView.findViewById(R.id.positiveButton);

		case DialogInterface.BUTTON_NEGATIVE:
			return (Button)dialogView.findViewById(R.id.negativeButton);

		case DialogInterface.BUTTON_NEUTRAL:
			return (Button)dialogView.findViewById(R.id.neutralButton);
		}

		return null;
	}

	/**
	 * Setters return the builder for chaining and can be called in any order before create; a
	 * later call overwrites the earlier value.
	 */
	public static class Builder {
		private Context                         context;
		private String                          title;
		private String                          message;
        private SpannableStringBuilder          spannableMessage;
        /**
         * 0 means keep the layout's text size; only a positive value overrides it.
         */
        private int                             messageTextSize = 0;
		private String                          messageHtml;
		private String                          positiveButtonText;
		private String                          negativeButtonText;
		private String                          neutralButtonText;
		private View                            contentView;       // custom content
		private View                            listContentView;   // custom content
		private DialogInterface.OnClickListener positiveListener;  // positive Listener
		private DialogInterface.OnClickListener negativeListener;  // negative Listener
		private DialogInterface.OnClickListener neutralListener;   // neutral Listener
		private DialogInterface.OnKeyListener   keyListener;       // KeyListener
		/**
		 * Layout inflated by create; the one-argument constructor takes it from
		 * StaticObj.nPopUpLayout.
		 */
		private int                             layoutResId;

		public Builder(Context context) {
			this.context = context;
			layoutResId = StaticObj.nPopUpLayout;
		}

		public Builder(Context context, int layoutId) {
			this.context = context;
			layoutResId = layoutId;
		}

		public CustomDialog create() {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

			// The dialog uses R.style.Dialog whatever layout is chosen.
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);

			// Inflated without a parent, so the wrap-content parameters given next decide the
			// view's size in the dialog.
			dialogView = inflater.inflate(layoutResId, null);
			dialog.addContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// A null title hides the title view instead of leaving it empty.
			if (title != null) {
				((TextView) dialogView.findViewById(R.id.popup_title)).setText(title);
			} else {
				((TextView) dialogView.findViewById(R.id.popup_title)).setVisibility(View.GONE);
			}

			// Each button follows the same rule: a null text hides it, and a listener, when set,
			// is called with this dialog and the matching BUTTON_ constant, so one listener can
			// tell the three buttons apart.
			if (positiveButtonText != null) {
				((Button) dialogView.findViewById(R.id.positiveButton)).setText(positiveButtonText);
				if (positiveListener != null) {
					((Button) dialogView.findViewById(R.id.positiveButton)).setOnClickListener(
							new View.OnClickListener() {
						public void onClick(View v) {
							positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
			} else {
				dialogView.findViewById(R.id.positiveButton).setVisibility(View.GONE);
			}

			if (negativeButtonText != null) {
				((Button) dialogView.findViewById(R.id.negativeButton)).setText(negativeButtonText);
				if (negativeListener != null) {
					((Button) dialogView.findViewById(R.id.negativeButton)).setOnClickListener(
							new View.OnClickListener() {
						public void onClick(View v) {
							negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			} else {
				dialogView.findViewById(R.id.negativeButton).setVisibility(View.GONE);
			}

			if (neutralButtonText != null) {
				((Button) dialogView.findViewById(R.id.neutralButton)).setText(neutralButtonText);
				if (neutralListener != null) {
					((Button) dialogView.findViewById(R.id.neutralButton)).setOnClickListener(
							new View.OnClickListener() {
						public void onClick(View v) {
							neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
						}
					});
				}
			} else {
				dialogView.findViewById(R.id.neutralButton).setVisibility(View.GONE);
			}

			// Only one body is used, picked in this order: plain message, HTML message, spannable
			// message, custom content view, list content view; for example, setting both a message
			// and a content view shows only the message. A list content view hides the scroll
			// container and shows list_content instead.
			if (message != null) {

				TextView textView = (TextView)dialogView.findViewById(R.id.popup_content);
                // The single-argument setTextSize interprets the value in scaled pixels.
                if(messageTextSize > 0) {
                    textView.setTextSize(messageTextSize);
                }

				((TextView) dialogView.findViewById(R.id.popup_content)).setText(message);

			} else if (messageHtml != null) {

				TextView textView = (TextView)dialogView.findViewById(R.id.popup_content);
                if(messageTextSize > 0) {
                    textView.setTextSize(messageTextSize);
                }

				((TextView) dialogView.findViewById(R.id.popup_content)).setText(Html.fromHtml(messageHtml));

			} else if(spannableMessage != null) {

                // The spannable text is appended, not set, so it follows whatever text the layout
                // already put in popup_content.
                TextView textView = (TextView)dialogView.findViewById(R.id.popup_content);
                if(messageTextSize > 0) {
                    textView.setTextSize(messageTextSize);
                }

				((TextView) dialogView.findViewById(R.id.popup_content)).append(spannableMessage);

			}else if (contentView != null) {
				((LinearLayout) dialogView.findViewById(R.id.content)).removeAllViews();
				((LinearLayout) dialogView.findViewById(R.id.content))
				        .addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			} else if (listContentView != null) {
				((LinearLayout) dialogView.findViewById(R.id.content)).removeAllViews();
				((ScrollView) dialogView.findViewById(R.id.content_scroll)).setVisibility(View.GONE);

				((LinearLayout) dialogView.findViewById(R.id.list_content)).removeAllViews();
				((LinearLayout) dialogView.findViewById(R.id.list_content)).setVisibility(View.VISIBLE);
				((LinearLayout) dialogView.findViewById(R.id.list_content))
				        .addView(listContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			// Set only when given, so otherwise the dialog keeps its default key handling.
			if (keyListener != null) {
				dialog.setOnKeyListener(keyListener);
			}

			// The configured view becomes the dialog's content once all parts are set.
			dialog.setContentView(dialogView);

			Window dialogWindow = dialog.getWindow();
			// Colour 0 is fully transparent, so only the layout's own background is drawn around
			// the content.
			dialogWindow.setBackgroundDrawable(new ColorDrawable(0));

			return dialog;
		}

		public Builder setContentView(View v) {
			contentView = v;
			return this;
		}

		public Builder setListContentView(View v) {
			listContentView = v;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		public Builder setMessage(SpannableStringBuilder text) {
			spannableMessage = text;
            // This overload resets the size to 0, while setMessage(String) keeps any size set
            // earlier.
            messageTextSize = 0;
			return this;
		}

        public Builder setMessage(SpannableStringBuilder text, int textSize) {
            spannableMessage = text;
            messageTextSize = textSize;
            return this;
        }

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(String message, int textSize) {
			this.message = message;
			messageTextSize = textSize;
			return this;
		}

		/**
		 * Used only when no plain message is set; create renders it with Html.fromHtml.
		 */
		public Builder setMessageHtml(String message) {
			messageHtml = message;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {

			this.negativeButtonText = (String) context.getText(negativeButtonText);
			// A null listener keeps the button visible but attaches no click handler from this
			// builder.
			negativeListener = listener;

			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			negativeListener = listener;
			return this;
		}

		public Builder setNeutralButton(int neutralButtonText, OnClickListener listener) {
			this.neutralButtonText = (String) context.getText(neutralButtonText);
			neutralListener = listener;
			return this;
		}

		public Builder setNeutralButton(String neutralButtonText, OnClickListener listener) {
			this.neutralButtonText = neutralButtonText;
			neutralListener = listener;
			return this;
		}

		public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
			keyListener = onKeyListener;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {

			this.positiveButtonText = (String) context.getText(positiveButtonText);
			positiveListener = listener;

			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {

			this.positiveButtonText = positiveButtonText;
			positiveListener = listener;

			return this;
		}

		public Builder setTitle(int title) {

			this.title = (String) context.getText(title);

			return this;
		}

		public Builder setTitle(String title) {

			this.title = title;
			return this;
		}
	}
}
