/*
 * Shows a checkout summary for the plan held in the static planVoStatic and lets the user pick the
 * billing cycle, add the employee tier, apply a coupon and go on to card selection. onCreate reads
 * intent extras to preset the two switches and an optional coupon, then calls setUpDetails to fill
 * in the name, cycle, next billing date and totals. The monthly switch listener writes the cycle
 * back onto the shared plan and recomputes through setUpDetails. checkCoupon asks the API to
 * validate the code and then overwrites the totals with discounted figures. The pay handler stores
 * the unit count on the shared plan before opening ListCardActivity.
 */
package com.allator.pro.subscription;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.enums.PlanTierMode;
import com.allator.pro.apiManager.vo.CouponVo;
import com.allator.pro.apiManager.vo.PlanTierVo;
import com.allator.pro.apiManager.vo.PlanVo;
import com.allator.pro.more.ChatWithUsWebActivity;
import com.allator.pro.payments.ListCardActivity;
import com.allator.pro.utilities.Utility;

import java.util.Calendar;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Most state lives on the shared planVoStatic, whose monthly flag and coupon id this screen
 * changes while it runs, so every price shown here depends on that flag.
 */
public class PaymentSummaryActivity extends AppCompatActivity {

    /**
     * Must be set before this activity starts, because onCreate calls setMonthlyPlan on it without
     * a null check even though setUpDetails does check.
     */
    public static PlanVo planVoStatic;
    ImageButton backBtn;
    TextView planNameTextView, billingCycleTextView, nextBillingDateTextView, totalAmountTextView, discountTextView,minUser,maxUser;
    EditText couponCodeEditText;
    Button applyButton, payButton, chatButton;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * The plan's second tier, at index 1, set in setUpDetails and never cleared, so a value from
     * an earlier call stays for later calls.
     */
    PlanTierVo planTierVo;
    private EditText employeeCountEditText;
    /**
     * Changes only through the employee switch listener, which setUpDetails attaches when the tier
     * mode is RANGE. The listener is not attached yet when onCreate first sets that switch.
     */
    private boolean employeeSwitchSelected = false;
    /**
     * monthlySwitch is inverted: checked means annual billing and unchecked means monthly.
     */
    Switch monthlySwitch, employeeSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_summary);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        backBtn = findViewById(R.id.backBtn);
        planNameTextView = findViewById(R.id.planName);
        billingCycleTextView = findViewById(R.id.billingCycle);
        nextBillingDateTextView = findViewById(R.id.nextBillingDate);
        totalAmountTextView = findViewById(R.id.totalAmount);
        couponCodeEditText = findViewById(R.id.couponCode);
        applyButton = findViewById(R.id.applyButton);
        payButton = findViewById(R.id.payButton);
        discountTextView = findViewById(R.id.discountText);
        chatButton = findViewById(R.id.chatButton);
        employeeCountEditText = findViewById(R.id.employeeCount);
        monthlySwitch = findViewById(R.id.monthlySwitch);
        employeeSwitch = findViewById(R.id.employeeSwitch);
        minUser = findViewById(R.id.minUser);
        maxUser = findViewById(R.id.maxUser);
        Utility.setupUI(findViewById(R.id.parent), PaymentSummaryActivity.this);
        // Listeners go on before the switches are set, so a setChecked call below that changes the
        // monthly switch already runs its listener, which recomputes through setUpDetails.
        setUpListeners();
        monthlySwitch.setChecked(false);
        employeeSwitch.setChecked(false);
        // An extra couponType containing "Annually" opens the screen on annual billing. Any other
        // value, or no extra, leaves it monthly.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("couponType") &&
                Objects.requireNonNull(getIntent().getExtras().getString("couponType")).contains("Annually"))
            monthlySwitch.setChecked(true);

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("empEnabled") &&
                Objects.requireNonNull(getIntent().getExtras().getString("empEnabled")).contains("true"))
            employeeSwitch.setChecked(true);

        // The monthly listener fires only when the switch state changes, so the flag is written
        // here directly to match the switch in every case.
        planVoStatic.setMonthlyPlan(!monthlySwitch.isChecked());
        setUpDetails();
        // The coupon from the intent is checked after setUpDetails, so its discounted totals
        // replace the plain totals just drawn.
        if (getIntent().getExtras() != null)
            if (getIntent().getExtras().containsKey("couponCode")) {
                couponCodeEditText.setText(getIntent().getExtras().getString("couponCode"));
                boolean monthlyPlan = planVoStatic.getMonthlyPlan();
                checkCoupon(couponCodeEditText.getText().toString(), planVoStatic.getId(), monthlyPlan);
            }
    }

    /**
     * Recomputes every label from planVoStatic's monthly flag and the employee selection. It is
     * called from onCreate and again on each monthly switch change.
     */
    @SuppressLint("SetTextI18n")
    private void setUpDetails() {
        if (planVoStatic != null) {
            planNameTextView.setText(planVoStatic.getName());
            Calendar calendar = Calendar.getInstance();
            // Everything that might throw, such as reading index 1 of a one-tier list, is inside
            // this try. On an exception the calendar may not have been moved, and the next billing
            // date then shows today.
            try {
                if (planVoStatic.getTiers() != null && !planVoStatic.getTiers().isEmpty()) {
                    planTierVo = planVoStatic.getTiers().get(1);
                    if (planTierVo.getMode().equals(PlanTierMode.RANGE)) {
                        // Missing bounds default to 0 and 6, so the label reads "0 - 6" followed
                        // by the unit name.
                        if (planTierVo.getMax()==null){
                            planTierVo.setMax(6);
                        }
                        if (planTierVo.getMin()==null){
                            planTierVo.setMin(0);
                        }
                        minUser.setText("Single User");
                        maxUser.setText(planTierVo.getMin()+" - "+planTierVo.getMax() +" "+planTierVo.getUnitName());

                        // The annual price is multiplied by 12 for the yearly total. For example,
                        // a base of 8 and a tier of 2 give (8 + 2) * 12 = 120.
                        if (planVoStatic.getMonthlyPlan()) {
                            totalAmountTextView.setText("$" + Utility.getFormattedNumber(planVoStatic.getMonthlyPrice() + planTierVo.getMonthlyPrice()));
                            payButton.setText("Pay $" + Utility.getFormattedNumber(planVoStatic.getMonthlyPrice() + planTierVo.getMonthlyPrice()));

                        } else {
                            totalAmountTextView.setText("$" + Utility.getFormattedNumber((planVoStatic.getAnnualyPrice() + planTierVo.getAnnualyPrice()) * 12));
                            payButton.setText("Pay $" + Utility.getFormattedNumber((planVoStatic.getAnnualyPrice() + planTierVo.getAnnualyPrice()) * 12));
                        }
                        // Set again on each call, so the newest listener replaces the old one.
                        // Toggling clears any coupon text and discount line, because the shown
                        // discount no longer fits the new total.
                        employeeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                employeeSwitchSelected = isChecked;
                                couponCodeEditText.setText("");
                                discountTextView.setText("");
                                if (isChecked) {//employee plus price
                                    if (planVoStatic.getMonthlyPlan()) {
                                        totalAmountTextView.setText("$" + Utility.getFormattedNumber(planVoStatic.getMonthlyPrice() + planTierVo.getMonthlyPrice()));
                                        payButton.setText("Pay $" + Utility.getFormattedNumber(planVoStatic.getMonthlyPrice() + planTierVo.getMonthlyPrice()));
                                    }else {
                                        totalAmountTextView.setText("$" + Utility.getFormattedNumber((planVoStatic.getAnnualyPrice() + planTierVo.getAnnualyPrice())* 12));
                                        payButton.setText("Pay $" + Utility.getFormattedNumber((planVoStatic.getAnnualyPrice() + planTierVo.getAnnualyPrice()) * 12));
                                    }

                                } else {
                                    if (planVoStatic.getMonthlyPlan()) {
                                        totalAmountTextView.setText("$" + Utility.getFormattedNumber(planVoStatic.getMonthlyPrice()));
                                        payButton.setText("Pay $" + Utility.getFormattedNumber(planVoStatic.getMonthlyPrice()));

                                    } else {
                                        totalAmountTextView.setText("$" + Utility.getFormattedNumber(planVoStatic.getAnnualyPrice() * 12));
                                        payButton.setText("Pay $" + Utility.getFormattedNumber(planVoStatic.getAnnualyPrice() * 12));
                                    }
                                }
                            }
                        });
                    }
                }
                // This block sets the billing cycle label and date and picks the final totals.
                // Tier prices are added only when employeeSwitchSelected is true, and the due date
                // moves one month ahead for monthly billing or one year ahead for annual.
                if (planTierVo != null) {
                    if (employeeSwitchSelected) {
                        if (planVoStatic.getMonthlyPlan()) {
                            calendar.add(Calendar.MONTH, 1);
                            billingCycleTextView.setText("Monthly");
                            totalAmountTextView.setText("$" + Utility.getFormattedNumber(planVoStatic.getMonthlyPrice() + planTierVo.getMonthlyPrice()));
                            payButton.setText("Pay $" + Utility.getFormattedNumber(planVoStatic.getMonthlyPrice() + planTierVo.getMonthlyPrice()));

                        } else {
                            calendar.add(Calendar.YEAR, 1);
                            billingCycleTextView.setText("Annually");
                            totalAmountTextView.setText("$" + Utility.getFormattedNumber((planVoStatic.getAnnualyPrice() + planTierVo.getAnnualyPrice()) * 12));
                            payButton.setText("Pay $" + Utility.getFormattedNumber((planVoStatic.getAnnualyPrice() + planTierVo.getAnnualyPrice()) * 12));
                        }
                    } else {
                        if (planVoStatic.getMonthlyPlan()) {
                            calendar.add(Calendar.MONTH, 1);
                            billingCycleTextView.setText("Monthly");
                            totalAmountTextView.setText("$" + Utility.getFormattedNumber(planVoStatic.getMonthlyPrice()));
                            payButton.setText("Pay $" + Utility.getFormattedNumber(planVoStatic.getMonthlyPrice()));
                        } else {
                            calendar.add(Calendar.YEAR, 1);
                            billingCycleTextView.setText("Annually");
                            totalAmountTextView.setText("$" + Utility.getFormattedNumber(planVoStatic.getAnnualyPrice() * 12));
                            payButton.setText("Pay $" + Utility.getFormattedNumber(planVoStatic.getAnnualyPrice() * 12));
                        }
                    }
                } else {
                    if (planVoStatic.getMonthlyPlan()) {
                        calendar.add(Calendar.MONTH, 1);
                        billingCycleTextView.setText("Monthly");
                        totalAmountTextView.setText("$" + Utility.getFormattedNumber(planVoStatic.getMonthlyPrice()));
                        payButton.setText("Pay $" + Utility.getFormattedNumber(planVoStatic.getMonthlyPrice()));
                    } else {
                        calendar.add(Calendar.YEAR, 1);
                        billingCycleTextView.setText("Annually");
                        totalAmountTextView.setText("$" + Utility.getFormattedNumber(planVoStatic.getAnnualyPrice() * 12));
                        payButton.setText("Pay $" + Utility.getFormattedNumber(planVoStatic.getAnnualyPrice() * 12));

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            nextBillingDateTextView.setText(Utility.getDateOnly(calendar.getTimeInMillis()));
            // The employee option is shown only when a tier was found, now or on an earlier call,
            // since planTierVo is never reset.
            if (planTierVo != null) {
                findViewById(R.id.employeeSwitchLay).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.employeeSwitchLay).setVisibility(View.GONE);
            }
            // Logged on every call, so each monthly switch change logs this event again.
            mFirebaseAnalytics.logEvent("PLAN_SUMMARY_SCREEN", Utility.getFireBaseParams());
        }
    }

    /**
     * Wires the back, pay, apply coupon and chat buttons, the employee count field and the monthly
     * switch.
     */
    private void setUpListeners() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With employees included, the unit count is one past the tier maximum. For
                // example, max 6 gives 7 units. Without them, a count left on the shared plan by
                // an earlier tap is cleared.
                if (employeeSwitch.isChecked()) {
                    // When the tier has no maximum, the unit count on the plan is left unchanged.
                    if (planTierVo.getMax() != null) {
                        planVoStatic.setNumberOfUnits(planTierVo.getMax() + 1);
                    }
                } else {
                    planVoStatic.setNumberOfUnits(null);
                }
                Intent payIntent = new Intent(PaymentSummaryActivity.this, ListCardActivity.class);
                payIntent.putExtra("fromMore", false);
                startActivity(payIntent);
            }
        });
        // An empty code only shows a toast and makes no network call.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!couponCodeEditText.getText().toString().isEmpty()) {
                    boolean monthlyPlan = planVoStatic.getMonthlyPlan();
                    checkCoupon(couponCodeEditText.getText().toString(), planVoStatic.getId(), monthlyPlan);
                } else {
                    Toast.makeText(PaymentSummaryActivity.this, "Please enter a coupon code!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ChatWithUsWebActivity.class);
                v.getContext().startActivity(intent);
            }
        });
        employeeCountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable s) {

                // Clearing the field leaves the last shown amount as it was.
                if (s.length() == 0) {
                    // Do nothing if no text
                } else if (planVoStatic.getTiers() != null && !planVoStatic.getTiers().isEmpty()) {
                    if (planVoStatic.getMonthlyPlan()) {
                        totalAmountTextView.setText("Pay $" + Utility.getFormattedNumber(planVoStatic.getMonthlyPrice() + (Long.parseLong(s.toString()) * planVoStatic.getTiers().get(1).getMonthlyPrice())));
                    } else {
                        totalAmountTextView.setText("Pay $" + Utility.getFormattedNumber(planVoStatic.getAnnualyPrice() + (Long.parseLong(s.toString()) * planVoStatic.getTiers().get(1).getAnnualyPrice())));
                    }
                }
            }
        });
        // Flips the shared plan's billing cycle, then drops a stored coupon id, because the coupon
        // was validated for the other cycle. setUpDetails runs before the coupon field and
        // discount line are cleared.
        monthlySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    planVoStatic.setMonthlyPlan(false);
                } else {
                    planVoStatic.setMonthlyPlan(true);
                }
                if (planVoStatic.getCoupon() != null) {
                    // An empty coupon string is left on the plan as it is. Only a non-empty one is
                    // set to null.
                    if (!planVoStatic.getCoupon().isEmpty()) {
                        planVoStatic.setCoupon(null);
                    }
                }
                setUpDetails();
                couponCodeEditText.setText("");
                discountTextView.setText("");
            }
        });
    }

    /**
     * Validates a coupon against the plan id and cycle, then shows the discount and the new total.
     * The employee count sent is 5 when the employee switch is on and 0 otherwise.
     */
    private void checkCoupon(String couponCode, Long planId, Boolean monthly) {
        // The loading dialog is dismissed in both onResponse and onFailure, so it closes whatever
        // the result.
        Dialog loadingDialog = Utility.loadingDialog(this);
        Call<ResponseWrapper<CouponVo>> request = ApiClient.getClient(PaymentSummaryActivity.this).create(ApiInterface.class).checkCoupon(couponCode, planId, monthly,employeeSwitch.isChecked() ? 5 : 0);
        request.enqueue(new Callback<ResponseWrapper<CouponVo>>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<ResponseWrapper<CouponVo>> call, Response<ResponseWrapper<CouponVo>> response) {
                Utility.dismissProgressDialog(loadingDialog);
                // An unsuccessful response, or one with no data, only closes the dialog and
                // changes nothing on screen.
                if (response.isSuccessful() && response.body().getData() != null) {
                    CouponVo couponVo = response.body().getData();
                    if (couponCode != null) {
                        // A missing valid flag counts as invalid, so the error popup is shown.
                        if (couponVo.getValid() == null) {
                            couponVo.setValid(false);
                        }
                        if (couponVo.getValid()) {
                            // The coupon id is stored on the shared plan so the next screens can
                            // see it.
                            planVoStatic.setCoupon(couponVo.getId());
                            double totalDiscount = 0, totalPrice = 0;
                            if (employeeSwitch.isChecked()) {
                                try {
                                    // percentOff takes priority over amount. When neither is set,
                                    // both totals stay 0.
                                    if (couponVo.getPercentOff() != null) {
                                        if (!planVoStatic.getMonthlyPlan()) {
                                            // Here the percent is taken of the base plan price
                                            // alone and then subtracted from base plus tier. For
                                            // example, an annual base of 10, a tier of 5 and 20
                                            // percent give a discount of 120 / 100 * 20 = 24 and a
                                            // total of 180 - 24 = 156.
                                            totalDiscount = ((planVoStatic.getAnnualyPrice() * 12)) / 100 * couponVo.getPercentOff();
                                            totalPrice = (planVoStatic.getAnnualyPrice() + planTierVo.getAnnualyPrice()) * 12;
                                            totalPrice = totalPrice - totalDiscount;
                                        } else {
                                            totalDiscount = planVoStatic.getMonthlyPrice() / 100 * couponVo.getPercentOff();
                                            totalPrice = planVoStatic.getMonthlyPrice() + planTierVo.getMonthlyPrice();
                                            totalPrice = totalPrice - totalDiscount;
                                        }
                                    } else if (couponVo.getAmount() != null) {
                                        if (planVoStatic.getMonthlyPlan()) {
                                            totalDiscount = couponVo.getAmount();
                                            totalPrice = planVoStatic.getMonthlyPrice() + planTierVo.getMonthlyPrice();
                                            totalPrice = totalPrice - totalDiscount;
                                        } else {
                                            totalDiscount = couponVo.getAmount();
                                            totalPrice = (planVoStatic.getAnnualyPrice() + planTierVo.getAnnualyPrice()) * 12;
                                            totalPrice = totalPrice - totalDiscount;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    totalPrice = 0;
                                }
                            } else {
                                // Without the employee tier, the discount applies to the base
                                // price only. For example, a monthly price of 20 with 25 percent
                                // gives 20 / 100 * 25 = 5, and 15 to pay.
                                if (couponVo.getPercentOff() != null) {
                                    if (planVoStatic.getMonthlyPlan()) {
                                        totalDiscount = planVoStatic.getMonthlyPrice() / 100 * couponVo.getPercentOff();
                                        totalPrice = planVoStatic.getMonthlyPrice();
                                    } else {
                                        totalDiscount = (planVoStatic.getAnnualyPrice() * 12) / 100 * couponVo.getPercentOff();
                                        totalPrice = planVoStatic.getAnnualyPrice() * 12;
                                    }
                                } else if (couponVo.getAmount() != null) {
                                    if (planVoStatic.getMonthlyPlan()) {
                                        totalDiscount = couponVo.getAmount();
                                        totalPrice = planVoStatic.getMonthlyPrice();
                                    } else {
                                        totalDiscount = couponVo.getAmount();
                                        totalPrice = planVoStatic.getAnnualyPrice() * 12;
                                    }
                                }
                                // This subtraction covers both the percent and the fixed amount
                                // cases above.
                                totalPrice = totalPrice - totalDiscount;
                            }
                            // The discounted figures replace the total label and the pay button
                            // text until the next switch change or recompute clears them.
                            discountTextView.setText("$" + Utility.getFormattedNumber(totalDiscount) + " discount applied for coupon code " + couponCode + ".\nNow you pay only $" + Utility.getFormattedNumber(totalPrice));
                            payButton.setText("Pay $" + Utility.getFormattedNumber(totalPrice));
                            totalAmountTextView.setText("$" + Utility.getFormattedNumber(totalPrice));
                        } else {
                            // The rejected code is cleared from the field before the popup is
                            // shown.
                            couponCodeEditText.setText("");
                            showErrorPopup();
                        }
                    } else {
                        couponCodeEditText.setText("");
                        showErrorPopup();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<CouponVo>> call, Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                Log.e("Error", t.toString());
            }
        });
    }

    /**
     * Shows a one-button dialog saying the coupon is invalid. The negative button is hidden, and
     * the positive button or a cancel closes it.
     */
    private void showErrorPopup() {
        final Dialog dialogue = new Dialog(new ContextThemeWrapper(PaymentSummaryActivity.this, R.style.dialogAnimation));
        dialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogue.setContentView(R.layout.custom_alrert_dialogue);
        dialogue.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogue.setCancelable(true);
        dialogue.getWindow().setGravity(Gravity.CENTER);
        dialogue.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView title = dialogue.findViewById(R.id.tilltle);
        TextView description = dialogue.findViewById(R.id.description);
        Button pb = dialogue.findViewById(R.id.positivebutton);
        Button nb = dialogue.findViewById(R.id.negativebutton);
        title.setText(R.string.invalid_coupon);
        description.setText(R.string.invalid_coupon_message);
        nb.setVisibility(View.GONE);
        pb.setText(getString(R.string.okay));
        pb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogue.dismiss();
            }
        });
        dialogue.show();
    }

}
