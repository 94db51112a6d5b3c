package com.sollario.googlelicensing;

public class Listeners {

    /** The answer of a licence check, with the licensed account when the server names one. */
    public interface LicenceListener {
        /**
         * SimpleChecker passes null as accountId to every one of these.
         */
        void success(int responseCode, String accountId);

        void failed(int responseCode, String accountId);

        void developerError(int responseCode, String accountId);
    }
}
