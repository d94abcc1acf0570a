/*
 * Builds one card per subscription plan through the static create method, the only way in since
 * the constructor is private. It inflates layout_plan and writes the plan's name, description and
 * numbers into the text views found by PlanViewHolder. It then gives the card a fixed height and a
 * width that depends on the screen. A click anywhere on the card passes that same plan to the
 * caller's callback.
 */
package com.zennera.wheresmystaff.ui.cards;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennera.wheresmystaff.core.objects.SubscriptionPlan;
import com.zennera.wheresmystaff.lib_external.views.TypefaceTextView;
import com.zennera.wheresmystaff.lib_zennera.androidz.utils.DisplayUtils;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Callbacks;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Consumer;
import com.zennera.wheresmystaff_realtime.R;

public class PlanView {
	private View root;
	private PlanViewHolder holder;
	private Context context;

	private PlanView(Context context, final SubscriptionPlan plan, Consumer<SubscriptionPlan> planSelectedCallback) {
		this.context = context;
		// Inflated with no parent, so the layout's own root size is not applied; applySize sets
		// the size afterwards with LinearLayout params, which suit a LinearLayout container.
		this.root = View.inflate(context, R.layout.layout_plan, null);
		this.holder = new PlanViewHolder(this.root);

		this.bindPlan(plan);
		this.applySize();

		this.root.setOnClickListener(
				new PlanClickListener(plan, planSelectedCallback)
		);
	}

	public static View create(Context context, SubscriptionPlan plan, Consumer<SubscriptionPlan> planSelectedCallback) {
		return new PlanView(context, plan, planSelectedCallback).getView();
	}

	private void bindPlan(SubscriptionPlan plan) {
		this.holder.title.setText(plan.getName());
		this.holder.info.setText(plan.getDescription());
		// Numbers are shown with String.valueOf, without currency or rounding.
		this.holder.price.setText(String.valueOf(plan.getPrice()));
		this.holder.discount.setText(String.valueOf(plan.getDiscountRate()));
		this.holder.maxEmployees.setText(String.valueOf(plan.getMaxEmployees()));
		this.holder.total.setText(String.valueOf(plan.getDiscountedPrice()));
	}

	private void applySize() {
		DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();

		// The height is fixed at 347dp, converted to pixels for this screen.
		int height = DisplayUtils.dpToPx(this.context, 347);
		// Screen width in dp, e.g. 1080px at density 3 gives 360dp, which is over 260, so the card
		// becomes 260dp (780px). A 720px screen at density 3 gives 240dp, so the card becomes
		// 190dp (570px), leaving 50dp of margin.
		int width = Math.round(metrics.widthPixels / metrics.density);

		if(width > 260)
			width = DisplayUtils.dpToPx(this.context, 260);
		else
			width = DisplayUtils.dpToPx(this.context, width - 50);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				width,
				height
		);

		this.root.setLayoutParams(params);
	}

	public View getView() {
		return this.root;
	}

	private static class PlanViewHolder {
		public TextView title;
		public TextView info;
		public TextView price;
		public TextView maxEmployees;
		public TextView discount;
		public TextView total;
		TypefaceTextView registerButton;

		public PlanViewHolder(View root) {
			this.title = (TextView)root.findViewById(R.id.tv_plan_title);
			this.info = (TextView)root.findViewById(R.id.tv_info);
			this.price = (TextView)root.findViewById(R.id.tv_price_price);
			this.maxEmployees = (TextView)root.findViewById(R.id.tv_price_max_employee);
			this.discount = (TextView)root.findViewById(R.id.tv_price_discount);
			this.total = (TextView)root.findViewById(R.id.tv_price_total);

			this.registerButton = (TypefaceTextView)root.findViewById(R.id.tv_register);
		}
	}

	/**
	 * Holds the plan it was built with, so each card reports its own plan, not a shared one.
	 */
	private static class PlanClickListener implements View.OnClickListener {
		private SubscriptionPlan plan;
		private Consumer<SubscriptionPlan> callback;

		public PlanClickListener(SubscriptionPlan plan, Consumer<SubscriptionPlan> callback) {
			this.plan = plan;
			this.callback = callback;
		}

		@Override
		public void onClick(View view) {
			Callbacks.accept(callback, plan);
		}
	}
}
