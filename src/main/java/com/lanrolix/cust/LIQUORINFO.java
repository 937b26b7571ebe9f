/*
 * Mutable holder for one drink entry: an integer type, a name, a cup string, an integer count and
 * two double values, all set by the constructor and changeable through setters.
 */
package com.lanrolix.cust;

/**
 * Alcohol Information Class
 *
 */
public class LIQUORINFO {

    int type;
    String name;
    double alcohol;

    String cup;
    int drink;
    /**
     * No relation between alcohol, drink and drinkingAlcohol is computed or checked; each holds
     * whatever the caller passed.
     */
    double drinkingAlcohol;

    public LIQUORINFO(int type, String name, double alcohol, String cup,
                      int drink, double drinkingAlcohol) {
        super();
        this.type = type;
        this.name = name;
        this.alcohol = alcohol;
        this.cup = cup;
        this.drink = drink;
        this.drinkingAlcohol = drinkingAlcohol;
    }

    public double getdAlcohol() {
        return alcohol;
    }

    public double getdDrinkingAlcohol() {
        return drinkingAlcohol;
    }

    public int getnDrink() {
        return drink;
    }

    public int getnType() {
        return type;
    }

    public String getsCup() {
        return cup;
    }

    public String getsName() {
        return name;
    }

    public void setdAlcohol(double alcohol) {
        this.alcohol = alcohol;
    }

    public void setdDrinkingAlcohol(double drinkingAlcohol) {
        this.drinkingAlcohol = drinkingAlcohol;
    }

    public void setnDrink(int drink) {
        this.drink = drink;
    }

    public void setnType(int type) {
        this.type = type;
    }

    public void setsCup(String cup) {
        this.cup = cup;
    }

    public void setsName(String name) {
        this.name = name;
    }

}
