/*
 * Supplies a shared shell for custom dialogs: onCreateDialog builds a title-less Dialog from the
 * subclass's getLayout, then hands the inflated view to onDialogView so the subclass can find and
 * wire its widgets. Subclasses call super.onCreateDialog and then size the window. getListAdapter
 * and onBindView give list-based subclasses an ArrayAdapter whose rows are built by overriding
 * onBindView.
 */
package com.prirolin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;

import androidx.fragment.app.DialogFragment;

import com.prirolin.R;

import java.util.List;

public abstract class BaseDialogFragment extends DialogFragment {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    }

	protected abstract int getLayout();

	protected abstract void onDialogView(View view);

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater)
				getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the root's own layout params are not applied; the size
		// comes from window settings such as the setLayout calls subclasses make after super.
		View view = inflater.inflate(getLayout(), null);
		dialog.setContentView(view);
		// Runs after setContentView, so the widgets looked up inside onDialogView already belong
		// to the dialog.
		onDialogView(view);
		// A fully transparent background replaces the default dialog frame, so only the layout's
		// own background shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		return dialog;
	}
	
	/**
	 * Get List Adapter of Custom List
	 */
	protected <T> ArrayAdapter<T> getListAdapter(final int layout, final List<T> items){
		return  new ArrayAdapter<T>(getActivity(), layout, items) {
			@Override
			public int getCount() {
				return items.size();
			}
			
			@Override
			public T getItem(int position) {
				return items.get(position);
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// convertView is ignored, so every row is a fresh inflation from onBindView rather
				// than a recycled view.
				return onBindView(position, layout, parent, getItem(position));
			}
		};
	}
	
	/**
	 * On Row Bind View 
	 * 
	 * @param position
	 * @param layout
	 * @param parent
	 * @param item
	 */
	protected View onBindView(int position, int layout, ViewGroup parent, Object item) {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is false: the parent supplies layout params, but the list adds the row
		// itself.
		return inflater.inflate(layout, parent, false);
	}
}
