/*
 * Holds one subscription plan's terms and derives the discounted price from price and discount
 * rate. All fields are set in the constructor, and no setters exist.
 */
package com.zennera.wheresmystaff.core.objects;

import com.zennera.wheresmystaff.lib_zennera.core.util.MathUtils;

public class SubscriptionPlan {
    private int id;
    private String name;
    private int maxEmployees;
    private double price;
    private double discountRate;
    private String description;
    private boolean realTime;

    public SubscriptionPlan(int id, String name, int maxEmployees, double price, double discountRate, String description, boolean realTime) {
        this.id = id;
        this.name = name;
        this.maxEmployees = maxEmployees;
        this.price = price;
        this.discountRate = discountRate;
        this.description = description;
        this.realTime = realTime;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getMaxEmployees() {
        return maxEmployees;
    }

    public double getPrice() {
        return price;
    }

    public double getDiscountRate() {
        return discountRate;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The rate is a fraction: price 10.00 and rate 0.15 gives 10 - 1.5 = 8.5 before
     * MathUtils.round with 2; a rate of 15 would give a negative price.
     */
    public double getDiscountedPrice() {
        return MathUtils.round(getPrice() - (getPrice() * getDiscountRate()), 2);
    }
}
