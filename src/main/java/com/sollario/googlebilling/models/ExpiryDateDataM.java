package com.sollario.googlebilling.models;

/** A subscription period as a Calendar field and the amount of it. */
public class ExpiryDateDataM {
    /**
     * A java.util.Calendar field constant, such as Calendar.MONTH.
     */
    public int dateField;
    /**
     * How many units of dateField one period spans.
     */
    public int dateInterval;
}
