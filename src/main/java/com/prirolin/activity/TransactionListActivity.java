/*
 * Shows the transactions of one card in a single-choice list and keeps the card's stored balance
 * in step when a transaction is edited or deleted; the card id and store name come from the
 * launching intent. A tap starts an action mode through ActionModeCallback, which answers through
 * onActionResponse. Its "edit" answer opens TransactionDialog, which reads the tapped row through
 * getObject and replies through onDialogResponse. The field transaction holds the last tapped row,
 * and every edit and delete acts on it, so a row must be tapped first. On leaving, the result is
 * RESULT_OK after a delete or any dialog reply, otherwise RESULT_CANCELED.
 */
package com.prirolin.activity;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;

import com.prirolin.R;
import com.prirolin.adapter.TransactionAdapter;
import com.prirolin.dialog.TransactionDialog;
import com.prirolin.listener.ActionModeListener;
import com.prirolin.listener.DialogListener;
import com.prirolin.model.Card;
import com.prirolin.model.Transaction;
import com.prirolin.uihelper.ActionModeCallback;
import com.prirolin.uihelper.TransactionUIHelper;
import com.prirolin.utils.ImageUtils;

import java.util.List;

public class TransactionListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener,ActionModeListener,DialogListener{

    private ListView transLv;
    String storeName;
    /**
     * selectedPosition is the row whose action mode is open (-1 for none); lastPosition is a row
     * whose mode was closed with "done", so that tapping it again reopens the mode.
     */
    private int cardId,selectedPosition=-1,lastPosition;
    /**
     * Set by a delete or by any dialog reply; decides between RESULT_OK and RESULT_CANCELED when
     * the screen is left.
     */
    private boolean isUpdated =false;
    Transaction transaction;
    private LinearLayout noTransLayout;
    ActionMode actionMode;
    ActionModeCallback actionModeCallback;
    TransactionAdapter transactionAdapter;
    TransactionUIHelper transactionHelper;
    List<Transaction> transactionList;
    Resources resource;
    private ActionBar actionBar;
    Toolbar toolbar;
    public static final int UPDATETRANS=1690;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_transaction_layout);
        actionMode=null;
        transactionHelper=new TransactionUIHelper(TransactionListActivity.this);
        // Must come after transactionHelper is built, because getArgumentData loads the list
        // through it.
        getArgumentData();
    }

    private void getArgumentData(){
        // Gives -1 when the intent carries no card id, and that value is passed as it is to the
        // lookup.
        cardId=this.getIntent().getIntExtra("CardId",-1);
        storeName=this.getIntent().getStringExtra("StoreName");
        findViewById();
        // The adapter does not exist yet, so this only fills transactionList, which the adapter
        // below then wraps.
        populateCardTransList();
        transactionAdapter= new TransactionAdapter(this,-1,transactionList);
        transLv.setAdapter(transactionAdapter);
        transLv.setOnItemClickListener(this);
        checkforEmptyTransaction();
    }

    /**
     * Reloads the card's rows into transactionList. Once the adapter exists, it also clears the
     * adapter and re-adds each row; callers still call notifyDataSetChanged afterwards.
     */
    private List<Transaction> populateCardTransList(){
        transactionList=null;
        transactionList=transactionHelper.getTransactionByCardId(cardId);
        if(transactionAdapter!=null){
            transactionAdapter.clear();
            for(Transaction transaction:transactionList){
                transactionAdapter.add(transaction);
            }
        }
        return transactionList;
    }

    /**
     * Binds the toolbar, the list and the empty-state layout; storeName must already be read,
     * since the title comes from it.
     */
    private void findViewById(){
        toolbar=(Toolbar) findViewById(R.id.app_tool_bar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        actionBar.setTitle(storeName);

        ImageUtils.setCustomToolbar(this, toolbar, storeName);

        transLv=(ListView)findViewById(R.id.trans_list);
        noTransLayout=(LinearLayout)findViewById(R.id.layout_transcation_not_available);
    }


    /**
     * Shows the empty-state layout when the list is null or has no rows, and hides it otherwise.
     */
    private void checkforEmptyTransaction(){
        if(transactionList!=null && transactionList.size() >0){
            noTransLayout.setVisibility(View.GONE);
        }else{
            noTransLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An action mode starts only when the checked row differs from selectedPosition, so tapping
     * the row whose mode is open does nothing. Example: tapping row 2 sets selectedPosition to 2
     * and opens the mode; "done" sets lastPosition to 2; tapping row 2 again resets
     * selectedPosition to -1, and since 2 differs from -1 the mode reopens.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (lastPosition == position) {
            selectedPosition = -1;
        }
        // Kept for getObject and for the edit and delete paths.
        transaction = (Transaction) adapterView.getItemAtPosition(position);
        transLv.setItemChecked(position, true);

        if( transLv.getCheckedItemPosition() != selectedPosition){

            actionModeCallback =new ActionModeCallback(this,this,position);
            selectedPosition = position;
            // Cleared so that an older "done" row cannot reset the new selection.
            lastPosition=-1;
            actionMode = startSupportActionMode(actionModeCallback);
        }
    }

    /**
     * Every reply closes the mode, so actionMode must be open here. "edit" and "delete" clear
     * selectedPosition so the same row can start a mode again; "done" unchecks the row and records
     * it in lastPosition.
     */
    @Override
    public void onActionResponse(String response,int position) {
        if("edit".equals(response)){
            TransactionDialog.newInstance(response).show(getSupportFragmentManager(),response);
            selectedPosition = -1;
        }else if("delete".equals(response)){
            deleteTransaction();
            selectedPosition = -1;
            isUpdated = true;
        }else if("done".equals(response)){
            transLv.setItemChecked(position,false);
            lastPosition = position;
        }
        actionMode.finish();
        actionMode = null;
    }

    @Override
    public void onDialogResponse(DialogInterface dialog,Object obj,String response) {
        if(response == "yes"){
            deleteTransaction();
        }else if(response.equals("update")){
            Transaction updTrans = (Transaction)obj;
            // dbAmount is the edited amount and currentAmount the stored one. Example: a balance
            // of 100 with 40 edited to 30 gives a diff of 10 and a balance of 110; editing 40 to
            // 50 gives 90.
            double dbAmount = updTrans.getTransAmount();
            double currentAmount = transaction.getTransAmount();
            long updateId = transactionHelper.updateTranscationInfo(transaction.getTransId(), updTrans);
            if( updateId == 1){
                Card card = transactionHelper.getCardInfo(transaction.getCardId());
                double cardAmount = card.getAmount();
                // apply the difference between the old and the new amount to the card balance.
                if(currentAmount > dbAmount){
                    double diff =  currentAmount - dbAmount;
                    cardAmount += diff;
                }else{
                    double diff = dbAmount - currentAmount;
                    cardAmount -= diff;
                }
                transactionHelper.updateCardAmount(card.getCardId(), cardAmount);
            }
            // The list is reloaded even when the update did not return 1; clearing the choices
            // leaves no row checked.
            transactionList.clear();
            transactionList = populateCardTransList();
            transactionAdapter.notifyDataSetChanged();
            transLv.clearChoices();
            Toast.makeText(TransactionListActivity.this,"Success",Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        }else {
            deleteTransaction();
            dialog.dismiss();
        }
        // Set whatever the reply, so leaving the screen reports RESULT_OK.
        isUpdated = true;

    }

    @Override
    public Object getObject() {
        return transaction;
    }

    /**
     * Once the delete succeeds, the transaction's amount is credited back to the card. Example:
     * balance 100 and a transaction of 25 give 125.
     */
    private void deleteTransaction(){
        int tranId =transaction.getTransId();
        // Only a return of 1 counts as success; any other value leaves the list and the balance
        // untouched.
        long deleteId=transactionHelper.deleteCardTranscation(tranId);
        if(deleteId == 1){
            transactionList =populateCardTransList();
            transactionAdapter.notifyDataSetChanged();
            checkforEmptyTransaction();

            Card card = transactionHelper.getCardInfo(cardId);
            // The amount is read from the in-memory row, so it is still there after the stored row
            // is gone.
            double dbAmount =transaction.getTransAmount();
            double cardAmount=card.getAmount();
            cardAmount +=dbAmount;
            transactionHelper.updateCardAmount(cardId, cardAmount);
        }
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open action mode; only the next press leaves the screen.
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        } else {
            if(isUpdated){
                setResult(RESULT_OK);
            }else{
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button uses the same result rule as back, but leaves even while an action mode is
        // open.
        switch (item.getItemId()) {
            case android.R.id.home:
                if(isUpdated){
                    setResult(RESULT_OK);
                }else{
                    setResult(RESULT_CANCELED);
                }
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
