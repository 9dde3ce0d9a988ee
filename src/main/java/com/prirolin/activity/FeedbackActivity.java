/*
 * Feedback form that collects a five-level rating, an email, a comment and which app features were
 * used, then posts them as one JSON object. onCreate builds the rating radio buttons and feature
 * check boxes in code. onClick reads them back, encodes the check boxes as a bitmask and starts a
 * PzAsyncTask tagged "post_feedback" while a progress dialog shows. A completed "post_feedback"
 * reply, or any failure, dismisses the dialog, shows a toast and closes the screen.
 */
package com.prirolin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.prirolin.R;
import com.prirolin.aysntask.PzAsyncTask;
import com.prirolin.listener.ServiceCallbackListener;
import com.prirolin.utils.Common;
import com.prirolin.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, ServiceCallbackListener {

    private ProgressDialog dialog;
    private static final String TAG=FeedbackActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        dialog = Common.getProgressDialog(this);
        findViewById(R.id.btn_feedback).setOnClickListener(this);

        LayoutInflater inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.grp_option);
        radioGroup.setOnCheckedChangeListener(this);
        // The three arrays are parallel: index i gives a button's label, the rating stored under
        // R.id.rating and its icon, so they must keep the same length and order.
        String[] feedbackOptionName = new String[]{"Love it", "Like it", "Good", "Not Bad", "Bad"};
        int[] feedbackOptionValue = new int[]{5, 4, 3, 2, 1};
        int images[] = new int[]{R.drawable.love_it, R.drawable.like_it, R.drawable.good, R.drawable.not_bad, R.drawable.bad};

        for (int i = 0; i < feedbackOptionName.length; i++) {
            RadioButton button = new RadioButton(this);
            Drawable img = getResources().getDrawable(images[i]);
            // setCompoundDrawables draws using the drawable's existing bounds, so these 90x90
            // pixel bounds are what give the icon a size.
            img.setBounds(0, 0, 90, 90);
            button.setCompoundDrawables(null, img, null, null);
            button.setBackground(getResources().getDrawable(R.drawable.selector_grey_bg));
            // A transparent button drawable hides the radio circle so only the icon and label
            // show.
            button.setButtonDrawable(android.R.color.transparent);
            button.setGravity(Gravity.CENTER);
            button.setTag(feedbackOptionName[i]);
            button.setText(feedbackOptionName[i]);
            // The keyed tag holds the integer that onClick sends as "stars", separate from the
            // plain tag holding the label.
            button.setTag(R.id.rating,feedbackOptionValue[i]);
            button.setTextColor(getResources().getColor(R.color.tabbar_text));
            radioGroup.addView(button);
        }

        LinearLayout checkBoxesLayout = (LinearLayout) findViewById(R.id.feature_layout);

        // One shared weight-1 params object is used for every check box, so the boxes split the
        // row equally. The separators keep their own inflated params.
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                1.0f);
        String[] featureNames = new String[]{"My Pocket", "Coupons and Deals", "Discounted Gift Cards"};
        for (int i = 0; i < featureNames.length; i++) {
            CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.simple_list_item_check_1, checkBoxesLayout, false);
            checkBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            checkBox.setPadding(5, 2, 5, 2);
            checkBox.setText(featureNames[i]);
            checkBoxesLayout.addView(checkBox, layoutParams);
            // A separator goes only between boxes, so three features give five children: box,
            // line, box, line, box.
            if (i < featureNames.length - 1)
                checkBoxesLayout.addView(inflater.inflate(R.layout.v_line, checkBoxesLayout, false));
        }

    }

    @Override
    public void onClick(View view) {

        RadioGroup rgGroup = (RadioGroup) findViewById(R.id.grp_option);
        int checkedId = rgGroup.getCheckedRadioButtonId();

        // -1 means no rating button is checked, and nothing is sent.
        if (checkedId == -1) {
            ToastUtil.makeToast(this, "Please select any one option");
            return;

        }

        // The value sent comes from feedbackOptionValue through the tag, not from the button's
        // position or view id.
        int stars= (int) rgGroup.findViewById(checkedId).getTag(R.id.rating);

        LinearLayout layout = (LinearLayout) findViewById(R.id.feature_layout);
        // index counts only check boxes and skips separators, so bit i matches the i-th entry of
        // featureNames. For example, checking the first and third boxes gives 1 | 4 = 5.
        int index = 0;
        int featureHash = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof CheckBox) {
                if (((CheckBox) layout.getChildAt(i)).isChecked()) {
                    featureHash = featureHash | (1 << index);
                }
                index++;
            }
        }
        // If a put or the package lookup throws, the exception is printed and whatever was already
        // put is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("stars", stars);
            jsonObject.put("email",((EditText)findViewById(R.id.edit_mail)).getText().toString());
            jsonObject.put("description",((EditText)findViewById(R.id.edit_comment)).getText().toString());
            jsonObject.put("features_used",featureHash);
            jsonObject.put("platform","Android-"+Build.VERSION.RELEASE);
            jsonObject.put("app_version",getPackageManager().getPackageInfo(getPackageName(),0).versionName);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        System.out.println("####jsonObject " + jsonObject.toString());

        dialog.show();
        // The JSON text is the only argument, and the tag routes the reply back to onCompleted.
        new PzAsyncTask(this, this, "post_feedback", null).execute(new String[]{jsonObject.toString()});
    }

    @Override
    public void onCompleted(String tagValue, String serviceData) {
        if (tagValue.equals("post_feedback")) {
            Log.d(TAG, "####Post Feedback Response " + serviceData);
            dialog.dismiss();
            ToastUtil.makeToast(this, "Thank You for your valuable feedback", Gravity.CENTER);
            finish();
        }
    }

    @Override
    public void onFailure(String tagName, String message) {
        dialog.dismiss();
        ToastUtil.makeToast(this, "Failed to Post", Gravity.CENTER);
        finish();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
        String text = String.valueOf(radioButton.getText());
        String tag = (String) radioButton.getTag();
    }
}
