package com.prirolin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Single-choice list dialog. The host activity must implement AlertDialogListener, or attaching
 * throws ClassCastException.
 */
public class AlertDialogRadio extends DialogFragment{
	
	/**
	 * All Constant String Defined here
	 */
	protected static final String TAG = AlertDialogRadio.class.getSimpleName();
	private static final String TITLE = "title";
	private static final String DATA_LIST = "data-list";

	public AlertDialogListener dialogListener;
	/**
	 * Get Instance of class
	 * @return AlertDialogRadio
	 */
	public static AlertDialogRadio getInstance(String title, String[] arrData) {
		// Title and items go into the arguments Bundle so they are still there when the framework
		// re-creates the fragment.
		AlertDialogRadio dialog = new AlertDialogRadio();
		Bundle data = new Bundle();
		data.putString(TITLE, title);
		data.putStringArray(DATA_LIST, arrData);
		dialog.setArguments(data);
		return dialog;
	}

	/**
	 * Initialize Alert Dialog Listener
	 * @param context
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			dialogListener = (AlertDialogListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement AlertPositiveListener");
		}

	}

	/**
	 * Create Alert Dialog AlertDialogRadio
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		/**
		 * Initialize AlertDialog Builder
		 */
		Context context = getActivity();
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		// A missing title shows as an empty title, not a crash.
		dialog.setTitle(getArguments().getString(TITLE) != null ? getArguments().getString(TITLE) : "");
		// Row 0 starts checked. With a null listener, tapping a row only moves the check mark; the
		// choice is read when OK is pressed.
		dialog.setSingleChoiceItems(getArguments().getStringArray(DATA_LIST),0, null);
        
		/**
		 * Set Positive button ok
		 */
		dialog.setPositiveButton("OK", positiveListener);

		/**
		 * Set Negative button cancel
		 */
		dialog.setNegativeButton("Cancel", negativeListener);
		
		/**create dialog*/
		AlertDialog alertDialog = dialog.create();
		// Neither an outside touch nor the back key closes the dialog, so only OK or Cancel ends
		// it.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(false);
		return alertDialog;
	}

	/**
	 * Positive button click listener
	 */
	DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int id) {
			// This is the index of the checked row in the array passed to getInstance.
			int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
			dialogListener.onPositiveClick(position);
			dialogListener = null;
		}
	};

	/**
	 * Negative button click listener
	 */
	DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int id) {
			dialogListener.onNegativeClick();
			dialogListener = null;
		}
	};

	/**
	 * AlertDialog Listener Interface
	 * 
	 */
	public interface AlertDialogListener {
		void onPositiveClick(int position);

		void onNegativeClick();
	}

	/**
	 * Destroy
	 */
	@Override
	public void onDestroy() {
		// A destroy without an answer calls onNegativeClick. After OK or Cancel the listener is
		// already null, and a rotation re-creates the dialog, so neither calls it again.
		if (dialogListener != null && !getActivity().isChangingConfigurations())
			dialogListener.onNegativeClick();
		super.onDestroy();
	}
}
