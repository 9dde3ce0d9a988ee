/*
 * Static helpers used across screens: network and camera checks, account and screen-size lookup,
 * media path lookup, dialogs and snackbars, demo overlays, clipboard copy, password visibility,
 * and text styled with spans. Each method works at once on the Context, views or system services
 * passed in and keeps nothing between calls; the only stored state is the lazily created
 * singleton. The Theme enum and the constants group style resources, the dialog answers sent to
 * DialogListener and the geofence values.
 */
package com.prirolin.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.prirolin.R;
import com.prirolin.activity.AddCardActivity;
import com.prirolin.activity.CardViewPagerActivity;
import com.prirolin.activity.MenuPageActivity;
import com.prirolin.activity.MenuTabActivity;
import com.prirolin.listener.DialogListener;
import com.prirolin.model.ScreenSize;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.Locale;

@SuppressWarnings("deprecation")
public class Common {

	/**
	 * Maps each letter to a style resource, read through res.
	 */
	public enum Theme {
		L(R.style.LoyaltyTheme), C(R.style.CouponTheme), G(R.style.GiftTheme);

		public int res;

		private Theme(int res) {
			this.res = res;
		}
	}

	/**
	 * showAlertDialog passes these strings to DialogListener.onDialogResponse to tell the positive
	 * button from the negative one.
	 */
	public static final String YES = "yes";
	public static final String NO = "no";

	public static final long Delay = 3000;
	public static final long NEVER_EXPIRE = -1;

	private static final long GEOFENCE_EXPIRATION_IN_HOURS = 12;
	public static final float GEOFENCE_RADIUS = 300000;

	/**
	 * 12 × 60 × 60 × 1000 = 43,200,000 ms; the hours constant is a long, so the product is
	 * computed in long arithmetic.
	 */
	public static final long GEOFENCE_EXPIRATION_IN_MILLISECONDS = GEOFENCE_EXPIRATION_IN_HOURS * 60 * 60 * 1000;
	private static Common common = null;

	public static Common getInstance() {
		if (common == null) {
			common = new Common();
		}
		return common;
	}

	public static boolean isNetworkOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// True only when there is an active network and it reports connected; with no active
		// network the && stops before the second getActiveNetworkInfo call.
		return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
	}

	/**
	 * Builds a non-cancelable dialog with a fixed message and returns it without showing it, so
	 * the caller decides when to call show().
	 */
	public static ProgressDialog getProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("Please Wait for a while...");
		dialog.setCancelable(false);
		dialog.dismiss();
		return dialog;
	}

	public static String[] getAccountType(Context context) {
		AccountManager am = AccountManager.get(context);
		// Only accounts of type "com.google" are read; the result has one name per account and is
		// an empty array when there are none.
		Account[] arrAccounts = am.getAccountsByType("com.google");
		String[] accountNames = new String[arrAccounts.length];
		for (int i = 0; i < arrAccounts.length; i++) {
			accountNames[i] = arrAccounts[i].name;
		}
		return accountNames;
	}

	/**
	 * Width and height are in pixels, taken from the current resources' display metrics.
	 */
	public static ScreenSize getScreenSize(Context context) {
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = context.getResources().getDisplayMetrics().heightPixels;
		return new ScreenSize(width, height);
	}

	public static String getRealPathFromURI(Context context, Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			// A null cursor makes the next line throw NullPointerException, which the catch turns
			// into a null return; the finally block still runs and closes any cursor that was
			// opened, even after the return.
			cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(proj[0]);
			cursor.moveToFirst();

			return cursor.getString(column_index);
		} catch (NullPointerException e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public static Snackbar showSnackBar(View view, String message, String buttonName, View.OnClickListener listener) {
		// Shown before it is returned, so the caller gets a live snackbar it can dismiss or
		// update.
		Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
		snackbar.setAction(buttonName, listener);
		snackbar.show();
		return snackbar;
	}

	public static boolean isDeviceSupportCamera(Context context) {
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only an empty string fails: "   " passes. The id must belong to an EditText, or the cast
	 * throws. On failure the error text is set and focus moves to the field.
	 */
	public static boolean isEditValidated(Activity activity, int layoutId, String message) {
		EditText editText = (EditText) activity.findViewById(layoutId);
		if (editText.getText().toString().isEmpty()) {
			editText.setError(message);
			editText.requestFocus();
			return false;
		}
		return true;
	}

	public static void showAlertDialog(Context context, final DialogListener dialogListener, String posLabel, String negLabel,
			String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
		builder.setMessage(message);
		builder.setPositiveButton(posLabel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both buttons do nothing extra when dialogListener is null; otherwise the
				// listener gets the dialog, a null view and YES or NO.
				if (dialogListener != null) {
					dialogListener.onDialogResponse(dialog, null, Common.YES);
				}
			}
		});
		builder.setNegativeButton(negLabel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialogListener != null) {
					dialogListener.onDialogResponse(dialog, null, Common.NO);
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}

	public static void showDemo(Context context, FrameLayout frameLayout) {
		// The cast is outside the try, so context must implement View.OnClickListener; that
		// listener handles the overlay's "got it" button.
		final View.OnClickListener listener = ((View.OnClickListener) context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with attachToRoot false, so the overlay is added only in a matching branch; any
		// other context leaves frameLayout unchanged. The first matching instanceof check picks
		// the image.
		final View view = inflater.inflate(R.layout.demo_frame_layout, frameLayout, false);
		view.findViewById(R.id.btn_got_it).setOnClickListener(listener);
		try {
			if (context instanceof MenuPageActivity) {
				ImageView imageView = (ImageView) view.findViewById(R.id.img_demo);
				imageView.setImageResource(R.drawable.home_demo_500);
				frameLayout.addView(view);
			} else if (context instanceof MenuTabActivity) {
				ImageView imageView = (ImageView) view.findViewById(R.id.img_demo);
				imageView.setImageResource(R.drawable.summary_demo);
				frameLayout.addView(view);
			} else if (context instanceof AddCardActivity) {
				ImageView imageView = (ImageView) view.findViewById(R.id.img_demo);
				imageView.setImageResource(R.drawable.barcode_demo_500);
				frameLayout.addView(view);
			} else if (context instanceof CardViewPagerActivity) {
				ImageView imageView = (ImageView) view.findViewById(R.id.img_demo);
				imageView.setImageResource(R.drawable.swipe_card_demo);
				frameLayout.addView(view);
			}
		} catch (ClassCastException e) {
		}
	}

	public static void callWebIntent(Context context, String url) {
		// Errors such as ActivityNotFoundException, when no app handles the URL, are printed and
		// not passed on.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// to copy the coupon code to clip board
	public static void copyText(Context context, String text) {
		// Below API 11 (Honeycomb) only the older android.text.ClipboardManager exists; newer
		// devices take a ClipData with a plain-text label.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("text label", text);
			clipboard.setPrimaryClip(clip);
		}
		// The toast is shown on both API paths, after the copy.
		ToastUtil.makeToast(context, "Coupon Code copied to clipboard. Paste it upon check out");
	}

	public static void setShowPassword(View view, boolean checked) {
		// Both choices keep TYPE_CLASS_TEXT; only the variation flips between visible and masked
		// password.
		if (checked) {
			((TextView) view).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			((TextView) view).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}

	/**
	 * Parameters :<br/>
	 * TextView textView -> which needs to highlight the search text<br/>
	 * String fulltext   -> full complete text from where the sub string to be found<br/>
	 * String subtext    -> the text you want to get highlighted
	 */
	public static void highlightColor(Context context, TextView textView, String fulltext,
			String subtext) {
		// Case-insensitive search in the default locale for the first match only: fulltext "Hello
		// World" and subtext "world" give sIndex 6 and eIndex 11.
		int sIndex = fulltext.toLowerCase(Locale.getDefault()).indexOf(
				subtext.toLowerCase(Locale.getDefault()));
		int eIndex = sIndex + subtext.length();
		// When subtext is absent the TextView keeps its old text; eIndex is unused in that case.
		if (sIndex != -1) {
			Spannable spanText = new SpannableString(fulltext);
			// A single empty state set matches every view state, so the span is red in all states.
			ColorStateList colorStateList = new ColorStateList(new int[][] {
					new int[] {} }, new int[] { context.getResources().getColor(R.color.red) });
			// Size -1 keeps the text size and the null family keeps the typeface family; only the
			// style turns bold and the color changes.
			spanText.setSpan(new TextAppearanceSpan(null, Typeface.BOLD, -1, colorStateList, null),
					sIndex, eIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(spanText);
		}
	}

	public static void applyStatusBarTheme(Activity activity, int resId) {
		// The status bar and navigation bar are both tinted with the same color resource.
		SystemBarTintManager tintManager = new SystemBarTintManager(activity);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		tintManager.setTintColor(activity.getResources().getColor(resId));
	}

	public static CharSequence applyWaterMark(Context context) {
		CustomTypefaceSpan pocketTypefaceSpan = new CustomTypefaceSpan("", MyTypeface.getBrandTypeface(context));
		CustomTypefaceSpan zeeTypefaceSpan = new CustomTypefaceSpan("", MyTypeface.getBrandTypeface(context));
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
		stringBuilder.append("Shared Using ");
		SpannableString pocketString = new SpannableString("Pocket");
		// The span end indices 6 and 3 equal the lengths of the two literals; if a literal
		// changes, its end index must change too, or setSpan throws or leaves part of the word
		// unstyled.
		pocketString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.green)), 0, 6, 0);
		pocketString.setSpan(pocketTypefaceSpan, 0, 6, 0);
		stringBuilder.append(pocketString);
		SpannableString zeeString = new SpannableString("Zee");
		zeeString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.medium_grey)), 0, 3, 0);
		zeeString.setSpan(zeeTypefaceSpan, 0, 3, 0);
		stringBuilder.append(zeeString);
		return stringBuilder;
	}

	public static CharSequence applyDateSpan(Context context, String headerString, String dateString) {
		CustomTypefaceSpan mTypefaceSpan = new CustomTypefaceSpan("", MyTypeface.getOpenSansLightTypeface(context));
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
		// The newline puts the date on its own line under the header.
		stringBuilder.append(headerString + "\n");
		SpannableString sizeString = new SpannableString(dateString);
		sizeString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.action_bar_color)), 0, dateString.length(),
				0);
		// The date is drawn at 75% of the TextView size (16sp text becomes 12sp), in the light
		// typeface and the action bar color, across its whole length.
		sizeString.setSpan(new RelativeSizeSpan(.75f), 0, dateString.length(), 0);
		sizeString.setSpan(mTypefaceSpan, 0, dateString.length(), 0);
		stringBuilder.append(sizeString);
		return stringBuilder;
	}
}
