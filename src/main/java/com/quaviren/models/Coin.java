/*
 * Serializable bean of seven fields, read and written only through getters and setters, with a
 * toString that prints all of them in declaration order.
 */
package com.quaviren.models;

import java.io.Serializable;

public class Coin implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Field names start with a capital letter, but the accessors still follow the usual getName
     * and setName pattern.
     */
    private String Name;
    private String Description;
    /**
     * The amount is held as text and is never parsed or checked here, unlike the numeric Discount
     * and Coins.
     */
    private String Dollars;
    private double Discount;
    private int Coins;
    /**
     * Also plain text, and this class gives it no meaning of its own.
     */
    private String Paid;
    private String Appproductid;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getDollars() {
        return Dollars;
    }

    public void setDollars(String dollars) {
        Dollars = dollars;
    }

    public double getDiscount() {
        return Discount;
    }

    public void setDiscount(double discount) {
        Discount = discount;
    }

    public int getCoins() {
        return Coins;
    }

    public void setCoins(int coins) {
        Coins = coins;
    }

    public String getPaid() {
        return Paid;
    }

    public void setPaid(String paid) {
        Paid = paid;
    }

    public String getAppproductid() {
        return Appproductid;
    }

    public void setAppproductid(String appproductid) {
        Appproductid = appproductid;
    }

    @Override
    public String toString() {
        return "Coin [Name=" + Name + ", Description=" + Description + ", Dollars=" + Dollars +
                ", Discount=" + Discount + ", Coins=" + Coins + ", Paid=" + Paid + ", Appproductid=" +
                Appproductid + "]";
    }

}
