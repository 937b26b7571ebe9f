/*
 * Mutable record for one place-search result, with public fields for coordinates, address parts,
 * contact details and display strings, and no behaviour of its own.
 */
package com.lanrolix.Daum.Search;

public class Item {

    public String title;
    public double longitude;
    public double latitude;
    public String id;
    public String category;
    public String phone;
    public String address;
    public String newAddress;
    public String imageUrl;
    public String zipcode;
    public String si;
    public String gu;
    public String dong;
    public String sigungu;
    public String placeUrl;
    public String addressBCode;
    public boolean isLocSearch = false;
    public String direction;
    public double distance;
    public boolean isAddress;
    public String relationWords;
    public boolean isDaum = false;

    /**
     * Text forms of distance and duration, kept apart from the numeric distance field.
     */
    public String sDistance;
    public String sDuration;
}
