/*
 * Binds each PlanVo into a plan card showing the name, description, one checked line per detail
 * string, a price button, an optional tier offer line and a billing switch that flips prices
 * between annual and monthly. Tapping the card, its title bar, its details area or either price
 * button stores the plan in the static PaymentSummaryActivity.planVoStatic, sets its billing
 * period from the switch and starts PaymentSummaryActivity; taps on active plans do nothing.
 * Active plans show an "ACTIVE" label instead and hide the switch. The static
 * deepLinkedToPaymentSummary flag is not read here; PlansActivity reads and sets it.
 */
package com.allator.pro.subscription.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.R;
import com.allator.pro.apiManager.vo.PlanVo;
import com.allator.pro.subscription.PaymentSummaryActivity;
import com.allator.pro.utilities.Utility;

import java.util.List;

public class PlansAdapter extends RecyclerView.Adapter<PlansAdapter.MyViewHolder> {

    /**
     * The caller's list is kept as given, and both getItemCount and binding read it directly.
     */
    private List<PlanVo> planVos;
    private Activity activity;
    /**
     * Static, so its value outlives every adapter and activity instance for the life of the
     * process.
     */
    public static boolean deepLinkedToPaymentSummary;

    /**
     * Holds the card's views; both price buttons exist in the layout, and binding shows one and
     * hides the other.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tittleTextView, descriptionTextView;
        private Button subscribeButtonFilled, subscribeButtonEmpty;
        private View cardView;
        private Switch monthlySwitch;
        private LinearLayout dynamicTextViewsLinearLayout, billSwitch;
        private LinearLayout tittleBarLayout;
        private TextView offerText;

        public MyViewHolder(View view) {
            super(view);
            tittleTextView = view.findViewById(R.id.tittleText);
            descriptionTextView = view.findViewById(R.id.description);
            subscribeButtonFilled = view.findViewById(R.id.subscribeButtonFilled);
            subscribeButtonEmpty = view.findViewById(R.id.subscribeButtonEmpty);
            // The item root itself, so tapping anywhere on the card can start the payment flow.
            cardView = view;
            monthlySwitch = view.findViewById(R.id.monthlySwitch);
            dynamicTextViewsLinearLayout = view.findViewById(R.id.dynamicTextViews);
            billSwitch = view.findViewById(R.id.billSwitch);
            offerText = view.findViewById(R.id.offerText);
            tittleBarLayout = view.findViewById(R.id.tittleBarLayout);
        }
    }


    public PlansAdapter(List<PlanVo> planVos, Activity activity) {
        this.planVos = planVos;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.plan_adapter, parent, false);
        return new MyViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Every click listener below captures this planVo, so a tap acts on the plan that was
        // bound when the listener was set.
        PlanVo planVo = planVos.get(position);

        holder.tittleTextView.setText(planVo.getName());
        holder.descriptionTextView.setText(planVo.getDescription());

        // Add Views dynamically according to details in the plan.
        if (planVo.getDetails() != null) {
            // Creates one TextView per detail string, with a check icon on the left and the app
            // font, and appends it to the details container.
            for (String detail : planVo.getDetails()) {
                TextView textView = new TextView(activity);
                textView.setText(detail);
                textView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.check_2, 0, 0, 0);
                textView.setCompoundDrawablePadding(20);
                textView.setTextColor(activity.getResources().getColor(R.color.textColor));
                textView.setTypeface(ResourcesCompat.getFont(activity, R.font.avenir_font_family));
                holder.dynamicTextViewsLinearLayout.addView(textView);
            }
        }

        // Plan 8 shows the filled subscribe button, all others the empty one
        if (planVo.getId() == 8) {
            holder.subscribeButtonEmpty.setVisibility(View.GONE);
            holder.subscribeButtonFilled.setVisibility(View.VISIBLE);
        } else {
            holder.subscribeButtonEmpty.setVisibility(View.VISIBLE);
            holder.subscribeButtonFilled.setVisibility(View.GONE);
        }

        // The initial text uses the annual price, matching the switch's checked branch below; both
        // buttons get the same text because only one of them is visible.
        holder.subscribeButtonFilled.setText("$" + Utility.getFormattedNumber(planVo.getAnnualyPrice()) + "/month");
        holder.subscribeButtonEmpty.setText("$" + Utility.getFormattedNumber(planVo.getAnnualyPrice()) + "/month");


        // Button Texts Change According To Billing Switch
        holder.monthlySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked means annual billing: the buttons show the annual price per month, and
                // the offer line adds the annual price of the tier at index 1 followed by
                // "/month". Unchecked shows the monthly prices and the tier's monthly price
                // without "/month". Example: a tier with min 1, max 10 and unit name "users" reads
                // "+ $<price> for 1 - 10 users/month".
                if (b) {
                    holder.subscribeButtonEmpty.setText("$" + Utility.getFormattedNumber(planVo.getAnnualyPrice()) + "/month");
                    holder.subscribeButtonFilled.setText("$" + Utility.getFormattedNumber(planVo.getAnnualyPrice()) + "/month");

                    if (planVo.getTiers() != null && !planVo.getTiers().isEmpty()) {
                        holder.offerText.setVisibility(View.VISIBLE);
                        holder.offerText.setText("+ " + "$" + Utility.getFormattedNumber(planVo.getTiers().get(1).getAnnualyPrice()) + " for " + planVo.getTiers().get(1).getMin() +
                                " - " + planVo.getTiers().get(1).getMax() + " " + planVo.getTiers().get(1).getUnitName() + "/month");
                    } else
                        holder.offerText.setVisibility(View.GONE);

                } else {
                    holder.subscribeButtonFilled.setText("$" + Utility.getFormattedNumber(planVo.getMonthlyPrice()) + "/month");
                    holder.subscribeButtonEmpty.setText("$" + Utility.getFormattedNumber(planVo.getMonthlyPrice()) + "/month");

                    if (planVo.getTiers() != null && !planVo.getTiers().isEmpty()) {
                        holder.offerText.setVisibility(View.VISIBLE);
                        holder.offerText.setText("+ " + "$" + Utility.getFormattedNumber(planVo.getTiers().get(1).getMonthlyPrice()) + " for " + planVo.getTiers().get(1).getMin() +
                                " - " + planVo.getTiers().get(1).getMax() + " " + planVo.getTiers().get(1).getUnitName());
                    } else
                        holder.offerText.setVisibility(View.GONE);

                }
            }
        });

        // Button Actions
        holder.subscribeButtonFilled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inverse mapping of the switch: checked sets monthlyPlan to false (annual),
                // unchecked sets it to true. The plan reaches PaymentSummaryActivity through the
                // static planVoStatic field, not through intent extras, so that activity reads
                // whichever plan was stored last.
                if (!planVo.getActive()) {
                    PaymentSummaryActivity.planVoStatic = planVo;
                    if (holder.monthlySwitch.isChecked()) {
                        PaymentSummaryActivity.planVoStatic.setMonthlyPlan(false);
                    } else {
                        PaymentSummaryActivity.planVoStatic.setMonthlyPlan(true);
                    }
                    Intent intent = new Intent(v.getContext(), PaymentSummaryActivity.class);
                    v.getContext().startActivity(intent);
                }
            }
        });

        // Same action as the filled button; this is the button shown for every plan except id 8.
        holder.subscribeButtonEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!planVo.getActive()) {
                    PaymentSummaryActivity.planVoStatic = planVo;
                    if (holder.monthlySwitch.isChecked()) {
                        PaymentSummaryActivity.planVoStatic.setMonthlyPlan(false);
                    } else {
                        PaymentSummaryActivity.planVoStatic.setMonthlyPlan(true);
                    }
                    Intent intent = new Intent(v.getContext(), PaymentSummaryActivity.class);
                    v.getContext().startActivity(intent);
                }
            }
        });

        // Card taps repeat the same plan selection, so the whole card acts as one button.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!planVo.getActive()) {
                    PaymentSummaryActivity.planVoStatic = planVo;
                    if (holder.monthlySwitch.isChecked()) {
                        PaymentSummaryActivity.planVoStatic.setMonthlyPlan(false);
                    } else {
                        PaymentSummaryActivity.planVoStatic.setMonthlyPlan(true);
                    }
                    Intent intent = new Intent(v.getContext(), PaymentSummaryActivity.class);
                    v.getContext().startActivity(intent);
                }
            }
        });

        // The title bar and the details area have their own listeners with the same action,
        // because as clickable children they take taps that would otherwise not reach the card's
        // listener.
        holder.tittleBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!planVo.getActive()) {
                    PaymentSummaryActivity.planVoStatic = planVo;
                    if (holder.monthlySwitch.isChecked()) {
                        PaymentSummaryActivity.planVoStatic.setMonthlyPlan(false);
                    } else {
                        PaymentSummaryActivity.planVoStatic.setMonthlyPlan(true);
                    }
                    Intent intent = new Intent(v.getContext(), PaymentSummaryActivity.class);
                    v.getContext().startActivity(intent);
                }
            }
        });

        holder.dynamicTextViewsLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!planVo.getActive()) {
                    PaymentSummaryActivity.planVoStatic = planVo;
                    if (holder.monthlySwitch.isChecked()) {
                        PaymentSummaryActivity.planVoStatic.setMonthlyPlan(false);
                    } else {
                        PaymentSummaryActivity.planVoStatic.setMonthlyPlan(true);
                    }
                    Intent intent = new Intent(v.getContext(), PaymentSummaryActivity.class);
                    v.getContext().startActivity(intent);
                }
            }
        });

        // Active plans get white buttons reading "ACTIVE" and no billing switch. Their click
        // listeners above do nothing, because getActive is checked at the moment of the tap.
        if (planVo.getActive()) {
            holder.billSwitch.setVisibility(View.GONE);
            holder.subscribeButtonEmpty.setText("ACTIVE");
            holder.subscribeButtonEmpty.setBackgroundTintList(ContextCompat.getColorStateList(activity, R.color.white));
            holder.subscribeButtonEmpty.setTextColor(activity.getResources().getColor(R.color.blueButton));
            holder.subscribeButtonFilled.setText("ACTIVE");
            holder.subscribeButtonFilled.setBackgroundTintList(ContextCompat.getColorStateList(activity, R.color.white));
            holder.subscribeButtonFilled.setTextColor(activity.getResources().getColor(R.color.blueButton));
            holder.offerText.setVisibility(View.GONE);
        } else {
            holder.billSwitch.setVisibility(View.VISIBLE);
            holder.offerText.setVisibility(View.VISIBLE);
        }

        // Runs after the active branch and sets the offer line for every plan: when tiers exist it
        // shows the annual tier price from index 1, otherwise it hides the line.
        if (planVo.getTiers() != null && !planVo.getTiers().isEmpty()) {
            holder.offerText.setVisibility(View.VISIBLE);
            holder.offerText.setText("+ " + "$" + Utility.getFormattedNumber(planVo.getTiers().get(1).getAnnualyPrice()) + " for " + planVo.getTiers().get(1).getMin() +
                    " - " + planVo.getTiers().get(1).getMax() + " " + planVo.getTiers().get(1).getUnitName() + "/month");
        } else
            holder.offerText.setVisibility(View.GONE);

        try {
            // Color.parseColor accepts strings such as "#RRGGBB" and throws
            // IllegalArgumentException for an unrecognised string; the catch lets binding finish
            // and leaves the title bar's background unchanged.
            if (planVo.getColorCode() != null) {
                holder.tittleBarLayout.setBackgroundColor(Color.parseColor(planVo.getColorCode()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // Counts the list passed to the constructor, which PlansActivity fills with either the
        // filtered plans or the full sorted list.
        return planVos.size();
    }


}
