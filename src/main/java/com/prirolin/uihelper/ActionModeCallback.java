/*
 * Drives a contextual action bar for one list position: it inflates the transaction_action menu
 * and reports the chosen action to an ActionModeListener as ACTION_EDIT, ACTION_DELETE or
 * ACTION_DONE together with that position.
 */
package com.prirolin.uihelper;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import com.prirolin.R;
import com.prirolin.listener.ActionModeListener;
import com.prirolin.model.Transaction;

public class ActionModeCallback implements ActionMode.Callback {
    Transaction transaction;
    private ActionModeListener listener;

    public final String ACTION_EDIT = "edit";
    public final String ACTION_DELETE = "delete";
    public final String ACTION_DONE = "done";

    private int position;

    public ActionModeCallback(ActionModeListener listener, Context context, int position) {
        this.position = position;
        this.listener = listener;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // false reports that the menu was left unchanged.
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.transaction_action, menu);
        return true;
    }

    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.edit_item:
                // Edit
                listener.onActionResponse(ACTION_EDIT, position);
                // Finishing the mode also leads to onDestroyActionMode, so after an edit or delete
                // the listener gets ACTION_DONE as a second call for the same position.
                mode.finish();
                return true;
            case R.id.delete_item:
                // Delete
                listener.onActionResponse(ACTION_DELETE, position);
                mode.finish();
                return true;
            default:
                break;
        }

        // Any other item is reported as unhandled and leaves the mode open.
        return false;
    }

    public void onDestroyActionMode(ActionMode mode) {
        if (mode != null) {
            listener.onActionResponse(ACTION_DONE, position);
        }
    }
}
