/*
 * Holds one call from the history. All nine values are set once in the constructor, and the class
 * offers no setters. Six of the values have getters, which the list adapters read for display.
 */
package com.obvevex.ayapatalk.model;

/**
 * One call from the call history.
 */
public class CallHistoryBean {
    private String number;
    private String date;
    private String time;
    private String duration;
    private String name;
    private String callRef;
    private String charge;
    private String originNumber;
    private String serviceProvider;

    /**
     * Every parameter is a String, so passing two in the wrong order, such as date and time, still
     * compiles but stores them in the wrong fields.
     */
    public CallHistoryBean(String number, String date, String time, String duration, String name,
                           String callRef, String charge, String originNumber, String serviceProvider) {
        this.number = number;
        this.date = date;
        this.time = time;
        this.duration = duration;
        this.name = name;
        this.callRef = callRef;
        this.charge = charge;
        this.originNumber = originNumber;
        this.serviceProvider = serviceProvider;
    }

    public String getNumber() {
        return number;
    }

    public String getDate() {
        return date;
    }

    public String getDuration() {
        return duration;
    }

    public String getName() {
        return name;
    }

    public String getCallRef() {
        return callRef;
    }

    public String getCharge() {
        return charge;
    }
}
