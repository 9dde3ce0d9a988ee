/*
 * Centred dialog for entering a new transaction against a card or editing an existing one, with
 * the mode taken from the "Action" argument. In add mode it reads a Card from the DialogListener
 * and warns when the typed amount exceeds the card's balance. In edit mode it reads a Transaction
 * and prefills the fields. Save, Add More and Update each build a Transaction from the fields,
 * validate the amount, and hand it back through onDialogResponse with the matching tag. The date
 * field opens a picker whose result is written back using Constants.dateFormat.
 */
package com.prirolin.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.prirolin.R;
import com.prirolin.listener.DialogListener;
import com.prirolin.model.Card;
import com.prirolin.model.Transaction;
import com.prirolin.utils.Constants;
import com.prirolin.utils.DecimalDigitsInputFilter;

import java.util.Calendar;
import java.util.Date;

public class TransactionDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Accepted values for the "Action" argument; any value other than ADDTRANSACTION is handled as
     * an edit by updateObject and configureLayout.
     */
    public static final String ADDTRANSACTION = "add";
    public static final String EDITTRANSACTION = "edit";
    public static final String ADDMORE = "addmore";
    /**
     * Tags sent with each completed transaction so the listener can tell which button produced it.
     */
    public static final String SAVE = "save";
    public static final String UPDATE = "update";
    public static final int REQUESTCODE = 22;

    private TextView textTitle;
    private EditText editTransDate, editTransAmount, editTransDetails;
    private Button btnSave, btnAddMore, btnUpdate;
    private MyDatePickerDialog datePicker;

    private DialogListener dialogListener;
    private String action;
    private Transaction transaction;
    private Card card;
    /**
     * The card balance captured in add mode, used by the amount watcher to flag over-balance
     * entries.
     */
    private double cardAmount;

    public static TransactionDialog newInstance(String action) {
        TransactionDialog transactionDialog = new TransactionDialog();
        Bundle bundle = new Bundle();
        bundle.putString("Action", action);
        transactionDialog.setArguments(bundle);
        return transactionDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArgumentData();

        // Same resolution as the search dialog: a target fragment that is not a DialogListener
        // leaves the listener null, and without a target the activity is cast directly.
        if (getTargetFragment() != null) {
            try {
                dialogListener = (DialogListener) getTargetFragment();
            } catch (ClassCastException ignored) {

            }
        } else {
            dialogListener = (DialogListener) getActivity();
        }
    }

    private void getArgumentData() {
        Bundle bundle = getArguments();
        action = bundle.getString("Action");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Full width, height fitted to the content, and centred vertically.
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        return dialog;
    }

    @Override
    protected void onDialogView(View contentView) {
        // A blank Transaction is the default. updateObject replaces it in edit mode, and
        // configureLayout reads it, so this order must be kept.
        transaction = new Transaction();
        updateObject();
        initDatePicker();
        findViewById(contentView);
        configureLayout();
    }

    private void updateObject() {
        // Also called again after Save and Add More so cardAmount reflects whatever card the
        // listener returns at that point.
        if (action.equals(ADDTRANSACTION)) {
            card = (Card) dialogListener.getObject();
            cardAmount = card.getAmount();
        } else {
            transaction = (Transaction) dialogListener.getObject();
        }
    }

    private void findViewById(View contentView) {
        textTitle = (TextView) contentView.findViewById(R.id.text_title);
        btnSave = (Button) contentView.findViewById(R.id.btn_save);
        btnAddMore = (Button) contentView.findViewById(R.id.btn_add_more);
        btnUpdate = (Button) contentView.findViewById(R.id.btn_update);
        editTransDate = (EditText) contentView.findViewById(R.id.edit_trans_datetime);
        editTransAmount = (EditText) contentView.findViewById(R.id.edit_trans_amount);
        editTransDetails = (EditText) contentView.findViewById(R.id.edit_trans_comment);

        // The amount field accepts input only through DecimalDigitsInputFilter, configured with 15
        // and 2.
        InputFilter filter = new DecimalDigitsInputFilter(15, 2);
        InputFilter[] filters = new InputFilter[]{filter};
        editTransAmount.setFilters(filters);

        btnSave.setOnClickListener(this);
        btnAddMore.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        editTransDate.setOnClickListener(this);

        editTransAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String amount = editTransAmount.getText().toString();
                try {
                    if (!amount.equals("")) {
                        double transAmount = Double.parseDouble(amount);
                        // Only add mode compares against the balance. For example, with a balance
                        // of 100.0, typing 150 shows the error and typing 90 clears it.
                        // getTransactionObject does not consult this error.
                        if (action.equals(ADDTRANSACTION) && transAmount > cardAmount) {
                            editTransAmount.setError("More than current balance");
                        } else {
                            editTransAmount.setError(null);
                        }
                    }
                } catch (NumberFormatException e) {
                    // Text that will not parse, such as a lone ".", clears the field in both
                    // modes. The resulting empty text is skipped on the next call.
                    editTransAmount.setText(null);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void configureLayout() {
        // Add mode defaults the date to today and hides Update. Edit mode fills every field from
        // the loaded transaction and leaves Update as the only action button.
        if (action.equals(ADDTRANSACTION)) {
            textTitle.setText("Add Transaction");
            Date date = new Date();
            editTransDate.setText(Constants.dateFormat.format(date));
            btnUpdate.setVisibility(View.GONE);
        } else {
            textTitle.setText("Edit Transaction");
            editTransDate.setText(transaction.getTransDate());
            editTransAmount.setText(String.valueOf(transaction.getTransAmount()));
            editTransDetails.setText(transaction.getTransDetails());
            btnSave.setVisibility(View.GONE);
            btnAddMore.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_save) {
            Transaction newTransaction = getTransactionObject();
            if (newTransaction != null) {
                dialogListener.onDialogResponse(getDialog(), newTransaction, SAVE);
                updateObject();
                getDialog().dismiss();
            }
        } else if (id == R.id.btn_add_more) {
            editTransAmount.requestFocus();
            Transaction newTransaction = getTransactionObject();
            if (newTransaction != null) {
                dialogListener.onDialogResponse(getDialog(), newTransaction, ADDMORE);
                clearTransaction();
                updateObject();
            }
        } else if (id == R.id.btn_update) {
            Transaction newTransaction = getTransactionObject();
            if (newTransaction != null) {
                dialogListener.onDialogResponse(getDialog(), newTransaction, UPDATE);
                clearTransaction();
            }
        } else if (id == R.id.edit_trans_datetime) {
            datePicker.show();
        }
    }

    private Transaction getTransactionObject() {
        String transAmount = editTransAmount.getText().toString().trim();
        // A fresh object is built on each call, so the loaded transaction is only read from, never
        // changed.
        Transaction transaction = new Transaction();

        transaction.setTransDate(editTransDate.getText().toString().trim());
        transaction.setTransAmount(editTransAmount.getText().toString().trim());
        transaction.setTransDetails(editTransDetails.getText().toString().trim());
        if (action.equals(ADDTRANSACTION)) {
            transaction.setCardId(card.getCardId());
        } else if (action.equals(EDITTRANSACTION)) {
            transaction.setCardId(this.transaction.getCardId());
            transaction.setTransId(this.transaction.getTransId());
        }
        // Returns null after setting an error for an empty amount, or for one that parses to zero,
        // such as "0.00". Any other parsed value, including one above the balance, is accepted.
        if (transAmount.length() > 0) {
            double amount = Double.parseDouble(transAmount);
            if (amount != 0)
                return transaction;
            else editTransAmount.setError("Enter an Amount");
        } else {
            editTransAmount.setError("Please Enter An Amount");
        }
        return null;
    }

    private void initDatePicker() {
        Calendar calendar = Calendar.getInstance();
        // The picker opens on today's date and reports the user's choice to datePickerListener.
        datePicker = new MyDatePickerDialog(getActivity(), datePickerListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), MyDatePickerDialog.NEW_DATE_PICKER);
    }

    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            Calendar calendar = Calendar.getInstance();
            // DatePicker reports months starting at zero, which matches Calendar.set, so the
            // values pass straight through. The current time of day is kept.
            calendar.set(year, month, day);
            editTransDate.setText(Constants.dateFormat.format(calendar.getTime()));
            // The picker's title is set to the chosen date so it shows the current selection when
            // reopened.
            TransactionDialog.this.datePicker.setTitle(Constants.dateFormat.format(calendar.getTime()));
        }
    };

    /**
     * Leaves the date untouched so consecutive entries share it.
     */
    public void clearTransaction() {
        editTransAmount.setText("");
        editTransDetails.setText("");
    }

    @Override
    protected int getLayout() {
        return R.layout.transaction_dialog;
    }
}
